package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageButton;

import java.util.ArrayList;

public class RotaryDialView extends ImageButton {
  private static double pointerInset;
  private static final double BAR_SEGMENT_ANGLE = 7.52;
  private ArrayList<Point> touchPoints;
  private Point lastPoint;
  private double angleDelta;
  private double angle;
  private Bitmap backgroundBitmap;
  private Bitmap progressBitmap;
  private Bitmap pointerBitmap;
  private double radius;
  private boolean tracking;
  private DialListener listener;
  private double pointerRadius;
  private double pointerAngle; // Initial angle of the pointer.
  private int pointerWidth;
  private int pointerHeight;
  private boolean dragging;

  /**
   * The view expects a background bitmap wider than the pointer; radius, pointer placement and the
   * touch area all derive from its width.
   */
  public RotaryDialView(Context context, double angle, Bitmap backgroundBitmap, Bitmap progressBitmap, Bitmap pointerBitmap) {
    super(context);
    this.dragging = false;
    setAngle(angle);
    this.backgroundBitmap = backgroundBitmap;
    this.progressBitmap = progressBitmap;
    this.pointerBitmap = pointerBitmap;
    this.touchPoints = new ArrayList<>();
    if (pointerBitmap != null) {
      this.pointerWidth = pointerBitmap.getWidth();
      this.pointerHeight = pointerBitmap.getHeight();
    }
    // Integer division: a 60 px tall pointer gives an inset of 10. The field is static, so the
    // last view constructed sets it for every instance.
    pointerInset = this.pointerHeight / 6;
    // This is 86.4 % of the background's radius.
    this.radius = (backgroundBitmap.getWidth() / 2) * 0.864;
    // The pointerRadius is 60 %.
    this.pointerRadius = (0.6 * this.radius - (this.pointerWidth / 2));
    // The arctan of pointerRadius and pointerHeight / 2 yields
    // the initial angle, measured from the horizontal.
    pointerAngle = Math.acos(pointerRadius / (Math.sqrt(Math.pow(pointerRadius, 2) + Math.pow(pointerHeight / 2, 2))));
    // setAngle ran before the bitmaps were assigned, which works only because getAngleRange is
    // static; this clamp pulls an out-of-range initial value back into [-53, 233].
    clampAngle();
    setClickable(false);
    setMinimumHeight(backgroundBitmap.getHeight());
    setMinimumWidth(backgroundBitmap.getWidth());
    // Transparent background.
    Drawable alphaBg = new ColorDrawable();
    alphaBg.setAlpha(0);
    setBackgroundDrawable(alphaBg);
  }

  public double getAngle() {
    // Inverse of setAngle: internal -53 reads as 286, internal 233 reads as 0, so counterclockwise
    // turning lowers the value.
    return (getAngleRange() - (angle - -53));
  }

  public void setAngle(double value) {
    // Value 0 maps to 233 and value 286 maps to -53; clampAngle keeps the value within [0, 286].
    angle = getAngleRange() - value + -53;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawBitmap(backgroundBitmap, getBgLeft(), getBgTop(), null);
    canvas.save();
    // We mod the angle by BAR_SEGMENT_ANGLE in order to
    // round to the most recent bar segment border.
    Path circlePath = new Path();
    RectF circleBounds = new RectF(getBgLeft(), getBgTop(), getBgRight(), getBgBottom());
    // Sweep runs from about -143 to +143 degrees around 12 o'clock. For a value of 100: 100 % 7.52
    // = 2.24, so the sweep is 100 - 143 - 2.24 = -45.24.
    circlePath.addArc(circleBounds, 270, (float)(getAngle() - (getAngleRange() / 2) - (getAngle() % BAR_SEGMENT_ANGLE))); // Start always at 12 o'clock.
    // Close the wedge at the center.
    circlePath.lineTo(getWidth() / 2, getHeight() / 2);
    canvas.clipPath(circlePath);
    canvas.drawBitmap(progressBitmap, getBgLeft(), getBgTop(), null);
    canvas.restore();
    // Rotate the pointer.
    canvas.save();
    // Canvas rotation is clockwise-positive, so negating turns the pointer counterclockwise as the
    // internal angle grows, matching the y-up touch offsets.
    canvas.rotate(-(float) angle, getWidth() / 2, getHeight() / 2);
    canvas.drawBitmap(pointerBitmap, getLeftTopCornerOfPointerX(), getLeftTopCornerOfPointerY(), null);
    canvas.restore();
  }

  private int getLeftTopCornerOfPointerX() {
    return (getWidth() / 2) + (int) (pointerRadius * Math.cos(pointerAngle));
  }

  private int getLeftTopCornerOfPointerY() {
    return (getHeight() / 2) -
           (int) (pointerRadius * Math.sin(pointerAngle)) -
           (int) pointerInset;
  }

  private float getTouchOffsetX(MotionEvent ev) {
    return ev.getX() - (getWidth() / 2);
  }

  // Offset from the view center, with y pointing up.
  private float getTouchOffsetY(MotionEvent ev) {
    return (getHeight() / 2) - ev.getY();
  }

  private int getBgLeft() {
    return ((getWidth() - backgroundBitmap.getWidth()) / 2);
  }

  private int getBgTop() {
    return ((getHeight() - backgroundBitmap.getHeight()) / 2);
  }

  private int getBgRight() {
    return ((getWidth() + backgroundBitmap.getWidth()) / 2);
  }

  private int getBgBottom() {
    return ((getHeight() + backgroundBitmap.getHeight()) / 2);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int touchX = (int) getTouchOffsetX(ev);
    int touchY = (int) getTouchOffsetY(ev);
    // getAction is not masked, so secondary-pointer down and up events fall to the default case.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A press outside the radius is ignored for the whole gesture, since every MOVE is checked
        // against tracking.
        if ((touchX * touchX) + (touchY * touchY) > radius * radius) {
          tracking = false;
        } else {
          // Stops a scrolling parent from taking the drag while the dial is turning; released
          // again on UP or CANCEL.
          getParent().requestDisallowInterceptTouchEvent(true);
          tracking = true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        touchPoints.clear();
        dragging = false;
        // Fires even when the press started outside the dial; a listener must be set before any
        // touch reaches the view.
        notifyListener();
        tracking = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (tracking) {
          // The first MOVE only records a reference point; the angle changes from the second MOVE
          // onward.
          if (touchPoints.size() < 2) {
            // only keep track of the recent most 2 points
            if (touchPoints.size() == 0) {
              lastPoint = new Point(touchX, touchY);
              touchPoints.add(0, lastPoint);
            } else {
              Point point = new Point(touchX, touchY);
              touchPoints.add(1, point);
              accumulateAngle(lastPoint, point);
              clampAngle();
              notifyListener();
            }
          } else {
              // remove the older recorded point
              touchPoints.remove(lastPoint);
              // the remaining point becomes the reference point
              lastPoint = touchPoints.get(0);
              // create a new point with the latest touch event
              Point point = new Point(touchX, touchY);
              touchPoints.add(point);
              accumulateAngle(lastPoint, point);
              clampAngle();
              notifyListener();
          }
        }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Called whenever the dial angle changes.
   */
  public interface DialListener {
    void onDialChanged();
  }

  /**
   * Sets the listener notified of dial changes.
   */
  public void setAction(DialListener l) {
    listener = l;
  }

  /**
   * Calls onDialChanged, then invalidates the view.
   */
  public void notifyListener() {
    listener.onDialChanged();
    invalidate();
  }

  private void clampAngle(){
    // Upper bound 286 - 53 = 233 is the internal angle for a value of 0.
    if (angle > 286 - Math.abs(-53))
  		angle = 286 - Math.abs(-53);
    if (angle < -53)
  		angle = -53;
  }

  /**
   * Returns Math.atan2 (in radians), shifted by a full turn when below -90.
   */
  private static double normalizedAtan2(double y, double x) {
    double returnValue = Math.atan2(y, x);
    if (returnValue < -90)
      returnValue += 2 * Math.PI;
    return returnValue;
  }

  /**
   * Uses two Points to add the delta angle to the current angle
   * member.
   */
  private void accumulateAngle(Point oldPoint, Point newPoint) {
    // Difference of two polar angles in degrees. Example: (10, 0) to (10, 1) gives about +5.71.
    angleDelta = Math.toDegrees(normalizedAtan2(newPoint.y, newPoint.x) -
                                normalizedAtan2(oldPoint.y, oldPoint.x));
    // Steps of 30 degrees or more are dropped. This skips the jump of nearly 360 when a drag
    // crosses the negative x axis, and also skips very fast flicks.
    if (Math.abs(angleDelta) < 30.0d) {
      angle += angleDelta;
    }
  }

  public static double getAngleRange() {
    return Math.abs(286 - 0);
  }

  public static double getBAR_SEGMENT_ANGLE() {
    return BAR_SEGMENT_ANGLE;
  }
}
