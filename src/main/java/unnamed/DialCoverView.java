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

public class DialCoverView extends ImageButton {
  private double pointerInset;
  private ArrayList<Point> touchPoints;
  private Point lastPoint;
  private double angleDelta;
  private double angle;
  private Bitmap backgroundBitmap;
  private Bitmap progressBitmap;
  private Bitmap pointerBitmap;
  private double radius;
  private boolean tracking;
  private DialCoverListener listener;
  private double pointerRadius;
  private double pointerAngle; // Initial angle of the pointer.
  private int pointerWidth;
  private int pointerHeight;
  private boolean dragging;

  /**
   * pointerBitmap and backgroundBitmap must be non-null; both are dereferenced here.
   */
  public DialCoverView(Context context, double angle, Bitmap backgroundBitmap, Bitmap progressBitmap, Bitmap pointerBitmap) {
    super(context);
    this.dragging = false;
    setAngle(angle);

    this.backgroundBitmap = backgroundBitmap;
    this.progressBitmap = progressBitmap;
    this.pointerBitmap = pointerBitmap;

    this.touchPoints = new ArrayList<Point>();

    this.pointerWidth = pointerBitmap.getWidth();
    this.pointerHeight = pointerBitmap.getHeight();
    // Integer division, so a 60 px pointer gives an inset of 10. Each view keeps its own inset,
    // taken from its own pointer bitmap.
    pointerInset = this.pointerHeight / 6;

    // Half the background's width.
    this.radius = (backgroundBitmap.getWidth() / 2);

    // The pointerRadius is 60 %.
    this.pointerRadius = (0.6 * this.radius - (this.pointerWidth / 2));
    // The arctan of pointerRadius and pointerHeight / 2 yields
    // the initial angle, measured from the horizontal.
    pointerAngle = Math.acos(pointerRadius / (Math.sqrt(Math.pow(pointerRadius, 2) + Math.pow(pointerHeight / 2, 2))));
    // setAngle ran before the bitmaps were assigned, which works only because getAngleRange is
    // static; this clamp pulls the initial value into [-52, 232].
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
    // Inverse of setAngle: internal -52 reads as 284, internal 232 reads as 0.
    return (getAngleRange() - (angle - -52));
  }

  public void setAngle(double value) {
    // Value 0 maps to 232 and value 284 maps to -52.
    angle = getAngleRange() - value + -52;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawBitmap(backgroundBitmap, getBgLeft(), getBgTop(), null);
    canvas.save();
    Path circlePath = new Path();
    RectF circleBounds = new RectF(getBgLeft(), getBgTop(), getBgRight(), getBgBottom());
    // The arc starts at 128 degrees, clockwise from 3 o'clock, and grows clockwise in whole steps
    // of 7.47. A value of 100 gives 100 - 2.89 = 97.11. The maximum of 284 gives 283.86, ending
    // near 52 degrees, which leaves a gap centred on 6 o'clock.
    circlePath.addArc(circleBounds, (float) 128, (float) (getAngle() - (getAngle() % 7.47)));
    circlePath.lineTo(getWidth() / 2, getHeight() / 2);
    canvas.clipPath(circlePath);
    canvas.drawBitmap(progressBitmap, getBgLeft(), getBgTop(), null);
    canvas.restore();

    // Rotate the pointer.
    canvas.save();
    // Negated because canvas rotation is clockwise-positive while the touch-derived angle grows
    // counterclockwise.
    canvas.rotate(-(float) angle, getWidth() / 2, getHeight() / 2);
    canvas.drawBitmap(pointerBitmap, getLeftTopCornerOfPointerX(), getLeftTopCornerOfPointerY(), null);
    canvas.restore();

  }

  private int getLeftTopCornerOfPointerX() {
    return (getWidth() / 2) + (int) (pointerRadius * Math.cos(pointerAngle));
  }
  private int getLeftTopCornerOfPointerY() {
    return (getHeight() / 2) - (int) (pointerRadius * Math.sin(pointerAngle)) - (int) pointerInset;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int touchX = (int) getTouchOffsetX(ev);
    int touchY = (int) getTouchOffsetY(ev);
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A press outside the circle is ignored until the next DOWN.
        if ((touchX * touchX) + (touchY * touchY) > radius * radius) {
          tracking = false;
        } else {
          // Keeps a scrolling parent from intercepting the drag; undone on UP or CANCEL.
          getParent().requestDisallowInterceptTouchEvent(true);
          tracking = true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        touchPoints.clear();
        dragging = false;
        // Runs even for gestures that never tracked; the listener must already be set.
        notifyListener();
        tracking = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (tracking) {
          // The first MOVE only seeds the reference point, so no angle change happens until the
          // second.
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
            // create a new point with the latest touch
            // event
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

  /**
   * Called whenever the dial angle changes.
   */
  public interface DialCoverListener {
    void onDialChanged();
  }

  /**
   * Sets the listener notified of dial changes.
   */
  public void setAction(DialCoverListener l) {
    listener = l;
  }

  /**
   * Calls onDialChanged, then invalidates the view.
   */
  public void notifyListener() {
    listener.onDialChanged();
    invalidate();
  }

  private void clampAngle() {
    // 284 - 52 = 232, the internal angle that reads back as value 0.
    if (angle > 284 - Math.abs(-52))
      angle = 284 - Math.abs(-52);
    if (angle < -52)
      angle = -52;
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
   * Uses two Points to add the delta angle to the current angle member.
   */
  private void accumulateAngle(Point oldPoint, Point newPoint) {
    // For example, moving from (10, 0) to (10, 1) adds about 5.71 degrees.
    angleDelta = Math.toDegrees(normalizedAtan2(newPoint.y, newPoint.x) - normalizedAtan2(oldPoint.y, oldPoint.x));
    // Deltas of 30 degrees or more are dropped, which discards the near-360 jump when a drag
    // crosses the negative x axis.
    if (Math.abs(angleDelta) < 30.0d)
      angle += angleDelta;
  }

  public static double getAngleRange() {
    return Math.abs(284 - 0);
  }
}
