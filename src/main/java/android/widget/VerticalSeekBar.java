/*
 * Turns the platform SeekBar upright by swapping width and height when sizing and measuring,
 * turning the canvas before the normal drawing, and mapping the finger's y position to progress
 * with its own touch handling. onTouchEvent never calls SeekBar's touch handling, so it sends the
 * start and stop tracking calls to the listener itself. After each progress change the size is
 * reported again, so the thumb position is worked out anew.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SeekBar drawn and dragged upright: the bottom is 0, the top is the maximum. The change
 * listener gets the start and stop of a drag, and each progress change on the way.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Own copy of the listener, because the touch handling below bypasses SeekBar's and must make
     * the start and stop tracking calls here.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the height as the width and the other way round, so SeekBar lays its track along
        // the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back, so a
        // bar measured W long and H thick takes H wide by W tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Together with the translate, a drawing point (x, y) lands at (y, height − x), so the
        // track's start at x = 0 sits on the bottom edge and its end at x = height on the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Reports the current size again so the thumb position is worked out for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar refuses the gesture, so neither the listener nor the progress is touched.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start tracking comes before the first progress change of the drag.
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled drag ends tracking but leaves the progress where the last move put it.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // An enabled bar consumes every event, whatever its action.
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        // A bar that is not laid out yet has height 0, and skipping it avoids dividing by zero.
        if (height > 0) {
            // The y value is clamped to 0..height and inverted because y grows downward; for max
            // 100 and height 200, y = 50 gives 100 − 25 = 75, and a finger below the bar gives 0.
            float y = Math.max(0, Math.min(height, event.getY()));
            setProgress(getMax() - (int) (getMax() * y / height));
        }
    }
}
