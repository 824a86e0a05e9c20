/*
 * Draws a seek bar as a band between two arcs and turns touches on that band into progress values.
 * onDraw passes getProgress() to drawProgress, which scales it to a sweep, fills the whole track
 * from the background bitmap and the swept part from the progress bitmap, each through a
 * BitmapShader shifted by the offset. onTouchEvent passes touches that isInsideRing accepts to
 * updateProgressFromPoint, which turns the touch angle into progress and reports it only to the
 * stored listener; this class never calls setProgress, so the drawn arc moves only when progress
 * is set elsewhere.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.gardatro.MainActivity;

public class CircularSeekBar extends SeekBar {

    private Paint thumbPaint = new Paint();
    private boolean dragging = false;

    /**
     * Angles are in degrees, clockwise as in Canvas arcs; arcs run back from startAngle by up to
     * arcSweep, and touch angles are mapped so startAngle gives 0 and endAngle gives getMax().
     */
    private int arcSweep = 127, startAngle = 91, endAngle = -37;
    private int radius = 330, centerX = 175, centerY = 175;
    /**
     * Arc ends at half the radius, fixed in the constructor; isInsideRing uses them as the lower x
     * and y bounds of the touchable box.
     */
    private Point startPoint, endPoint;
    private boolean touchEnabled = true;
    /**
     * Both start as empty boxes at (10,10), so the ring has no size until setOutRect and
     * setInnerRect replace them.
     */
    private RectF innerRect = null, outerRect = null;
    private Path arcPath;
    private SeekBar.OnSeekBarChangeListener changeListener;
    private Bitmap progressBitmap;
    private Bitmap backgroundBitmap;
    private int offsetX, offsetY;

    public CircularSeekBar(Context c, int arcSweep, int startAngle,
                           int endAngle, int radius, int centerX, int centerY, boolean touchEnabled) {

        super(c);
        this.arcSweep = arcSweep;
        this.startAngle = startAngle;
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        this.endAngle = endAngle;
        this.touchEnabled = touchEnabled;

        innerRect = new RectF(10, 10, 10, 10);
        outerRect = new RectF(10, 10, 10, 10);

        arcPath = new Path();

        float[] mLight = {0, -1, 0.5f};
        EmbossMaskFilter mEmboss = new EmbossMaskFilter(
                mLight, 0.8f, 15, 1);

        thumbPaint.setColor(0xffff0000);
        thumbPaint.setMaskFilter(mEmboss);

        // Example with radius 330 and centre (175,175): startAngle 91 gives (172,340) and endAngle
        // -37 gives (307,76).
        startPoint = polarPoint(centerX, centerY, radius / 2, startAngle);
        endPoint = polarPoint(centerX, centerY, radius / 2, endAngle);
    }

    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        this.drawProgress(canvas, getProgress());
        canvas.restore();
    }

    private void startDrag() {
        dragging = true;
    }

    private void stopDrag() {
        dragging = false;
    }

    public void updateFromEvent(MotionEvent event) {
        updateProgressFromPoint(event.getX(), event.getY());
    }

    /**
     * getAction() is compared unmasked, so multi-touch pointer actions inside the ring match no
     * case yet are still reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean value = false;

        // Touches outside the ring are not handled, except a release or cancel that ends a drag
        // begun inside it.
        if (touchEnabled && isEnabled()
                && isInsideRing((int) event.getX(), (int) event.getY())) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    if (changeListener != null) {
                        changeListener.onStartTrackingTouch(this);
                    }
                    setPressed(true);
                    startDrag();
                    updateFromEvent(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    updateFromEvent(event);
                    break;

                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        updateFromEvent(event);
                        stopDrag();
                        setPressed(false);
                    } else {
                        // A release inside the ring with no drag running, as when a finger went
                        // down outside and slid in, still sets progress from the release point
                        // like a tap.
                        startDrag();
                        updateFromEvent(event);
                        stopDrag();
                    }

                    // Sent for every release inside the ring, even one without a matching
                    // onStartTrackingTouch.
                    if (changeListener != null) {
                        changeListener.onStopTrackingTouch(this);
                    }
                    invalidate();
                    break;

                // A cancel ends the drag without telling the listener that tracking stopped.
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        stopDrag();
                        setPressed(false);
                    }
                    invalidate();
                    break;
            }
            value = true;
        } else if (dragging && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Ends a drag whose finger left the ring; only a release, not a cancel, notifies the
            // listener.
            stopDrag();
            setPressed(false);
            if (changeListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                changeListener.onStopTrackingTouch(this);
            }
            invalidate();
            value = true;
        }

        return value;
    }

    /**
     * Both branches take the signed angle between the touch vector and a reference vector as
     * atan(cross/dot) in degrees, so the raw angle lies in -90..90, then send (startAngle -
     * angle)·getMax()/(startAngle - endAngle), truncated and not clamped to 0..getMax().
     */
    private synchronized void updateProgressFromPoint(float xPos, float yPos) {
        // In portrait the centre is (radius/2, radius/2) and the reference vector points straight
        // right, so the angle reduces to atan(dy/dx); centerX and centerY are not used here.
        if (MainActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            double px = (double) xPos;
            double py = (double) yPos;
            double ex = (double) radius; //end x
            double ey = (double) (radius / 2); //end y
            double cx = (double) (radius / 2); //center x
            double cy = (double) (radius / 2); //center Y

            double angle = 57.295776f * Math.atan(((ex - cx) * (py - cy)
                    - (px - cx) * (ey - cy))
                    / ((px - cx) * (ex - cx) + (py - cy) * (ey - cy)));

            // Example: radius 330 and a touch at (250,250) give dx = dy = 85 and angle 45; with
            // angles 91 and -37 and max 100 the listener gets (91-45)·100/128 = 35.9, sent as 35.
            // Touches above the centre line become 0.
            if (angle < 0) {
                angle += 180;
            }
            if (yPos < radius / 2) {
                angle = 0;
            }

            if (changeListener != null) {
                changeListener.onProgressChanged(this, (int) ((startAngle - angle)
                        * getMax() / (startAngle - endAngle)), true);
            }
        } else {
            // In landscape the reference vector points from the centre to the point 120 units out
            // at -5 degrees.
            Point endPoint = polarPoint(centerX, centerY, 240 / 2, -5);

            double px = (double) xPos;
            double py = (double) yPos;
            double ex = (double) endPoint.x; //end x
            double ey = (double) endPoint.y; //end y
            double cx = (double) centerX; //center x
            double cy = (double) centerY; //center Y

            float angle = 57.295776f * (float) Math.atan(((ex - cx) * (py - cy)
                    - (px - cx) * (ey - cy))
                    / ((px - cx) * (ex - cx) + (py - cy) * (ey - cy)));

            // Angles below -38 are folded up by 180 and capped at 90, and touches higher than the
            // point 174 units out at -37 degrees are forced to -37.
            if (angle < -38) {
                angle += 180;
            }

            if (angle > 90) {
                angle = 90;
            }

            endPoint = polarPoint(centerX, centerY, 348 / 2, -37);

            if (yPos < endPoint.y) {
                angle = -37;
            }

            if (changeListener != null) {
                changeListener.onProgressChanged(this, (int) (((float) (startAngle - angle)
                        * (float) getMax() / (float) (startAngle - endAngle))), true);
            }
        }
    }

    /**
     * The truncated distance from the centre must lie in 91..radius/2+50, and the point must lie
     * in the box from (startPoint.x, endPoint.y) up to but excluding radius on each axis; with the
     * constructor example that is distance 91..215, x 172..329 and y 76..329.
     */
    public boolean isInsideRing(int x, int y) {
        boolean insideRingX = false,
                insideRingY = false,
                insideRing;

        int dist = (int) Math.sqrt((x - centerX)
                * (x - centerX) + (y - centerY) * (y - centerY));

        // Touchable band between a fixed inner distance and the outer edge
        insideRing = dist >= 91
                && dist <= radius / 2 + 5 * 10;

        if (x >= startPoint.x && x < radius) {
            insideRingX = true;
        }
        if (y >= endPoint.y && y < radius) {
            insideRingY = true;
        }

        return insideRing && insideRingX && insideRingY;
    }

    /**
     * sweep is computed in int arithmetic, so arcSweep 127, progress 50 and max 100 give 63, not
     * 63.5; a max of 0 gives 0 instead of dividing by zero. The full track is drawn first so the
     * progress arc paints over it.
     */
    private void drawProgress(Canvas canvas, int progress) {

        float sweep;

        if (getMax() - 0 > 0) {
            sweep = arcSweep * progress / (getMax() - 0);
        } else {
            sweep = 0;
        }
        drawTrack(canvas, startAngle, arcSweep, thumbPaint);
        drawProgressArc(canvas, startAngle, sweep);
    }

    /**
     * Nothing is drawn for sweeps of zero or less or wider than arcSweep. The path follows the
     * outer arc back from start, then the inner arc forward, with arcTo joining them by straight
     * lines; the shape's size equals its bounds, so the path is used unscaled.
     */
    private void drawTrack(Canvas canvas, float start, float degrees, Paint p) {
        if ((degrees <= 0.0f) || (degrees > arcSweep)) {
            return;
        }

        arcPath.reset();

        arcPath.arcTo(outerRect, start, -degrees);
        arcPath.arcTo(innerRect, start - degrees, degrees);

        PathShape shape = new PathShape(arcPath,
                canvas.getWidth(),
                canvas.getHeight());

        BitmapShader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setScale(1, 1);
        matrix.preTranslate(offsetX, offsetY);
        shader.setLocalMatrix(matrix);

        ShapeDrawable sd = new ShapeDrawable(shape);
        sd.getPaint().setShader(shader);
        sd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        sd.draw(canvas);
    }

    /**
     * A progress above getMax() yields a sweep wider than arcSweep, so no progress arc is drawn at
     * all.
     */
    private void drawProgressArc(Canvas canvas, float start, float degrees) {

        if ((degrees <= 0.0f) || (degrees > arcSweep)) {
            return;
        }

        arcPath.reset();

        arcPath.arcTo(outerRect, start, -degrees);
        arcPath.arcTo(innerRect, start - degrees, degrees);

        PathShape shape = new PathShape(arcPath,
                canvas.getWidth(),
                canvas.getHeight());

        BitmapShader shader = new BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setScale(1, 1);
        matrix.preTranslate(offsetX, offsetY);
        shader.setLocalMatrix(matrix);

        ShapeDrawable sd = new ShapeDrawable(shape);
        sd.getPaint().setShader(shader);
        sd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        sd.draw(canvas);
    }

    /**
     * Degrees are converted to radians; since screen y grows downward, positive angles fall below
     * the centre, as in Canvas arcs. Both coordinates are rounded.
     */
    private Point polarPoint(int centerX, int centerY, int radius, float angle) {
        Point p = new Point();

        double angleRadians = 0.01745329251994329500 * angle;

        int px = (int) Math.round((double) centerX
                + ((double) radius * Math.cos(angleRadians)));

        int py = (int) Math.round((double) centerY
                + ((double) radius * Math.sin(angleRadians)));

        p.x = px;
        p.y = py;

        return p;
    }

    public void setProgressBitmap(Bitmap value) {
        this.progressBitmap = value;
    }

    public void setProgressBackground(Bitmap value) {
        this.backgroundBitmap = value;
    }


    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setInnerRect(RectF rect) {
        this.innerRect = rect;
    }

    public void setOutRect(RectF rect) {
        outerRect = rect;
    }

    /**
     * A null listener is ignored, so a set listener cannot be cleared; super is not called.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        if (l != null) {
            changeListener = l;
        }
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return changeListener;
    }
}
