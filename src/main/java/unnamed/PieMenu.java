/*
 * Keeps an ordered list of items and a center point, and asks the overlay view to redraw after
 * every change to items, center or touch state. onTouchEvent and draw share the open flag and the
 * selected item: touch handling sets them, and draw reads them to pick each slice's paint or to
 * draw nothing. Hit testing and drawing measure angles in the same frame, clockwise from the
 * positive x axis on screen, so the slice that is drawn is the slice that reacts. setOverlay must
 * be called before redraws happen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.malinskiy.ccontrols.RenderOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie (radial) menu drawn by a RenderOverlay around a center point. It shows open; a touch
 * highlights the slice under the finger by its angle from the center, and lifting the finger on a
 * slice runs that item. Lifting it in the hole or outside the ring closes the pie.
 */
public class PieMenu implements RenderOverlay.Renderer {

    private final List<AnimatedItem> items = new ArrayList<AnimatedItem>();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float innerRadius;
    private final float outerRadius;
    private final int iconSize;
    /**
     * Stays at (0,0) until setCenter is called. The object is kept as given, not copied.
     */
    private Point center = new Point();
    /**
     * Null until setOverlay is called; until then invalidate does nothing.
     */
    private View overlay;
    private boolean open = true;
    /**
     * The slice under the finger, drawn with selectedPaint; null when no slice is under it.
     */
    private AnimatedItem selected;

    public PieMenu(Context context) {
        // Sizes are given in dp and turned into pixels. At density 2 the hole has radius 80 px,
        // the ring reaches 280 px and icons are 64 px square.
        float density = context.getResources().getDisplayMetrics().density;
        innerRadius = 40 * density;
        outerRadius = 140 * density;
        iconSize = (int) (32 * density);
        slicePaint.setColor(0xE0303030);
        selectedPaint.setColor(0xE03399CC);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setOverlay(View overlay) {
        this.overlay = overlay;
    }

    public void setCenter(Point center) {
        this.center = center;
        invalidate();
    }

    public void addItem(AnimatedItem item) {
        items.add(item);
        invalidate();
    }

    public void clearItems() {
        items.clear();
        selected = null;
        invalidate();
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Handles down, move, up and cancel, redraws, and returns true; any other action returns false
     * without a redraw.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reopens the pie before the hit test, because findItem returns null while the pie
                // is shut.
                open = true;
                selected = findItem(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                selected = findItem(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                AnimatedItem item = findItem(event.getX(), event.getY());
                // The highlight is cleared before the item runs, so the next redraw shows no slice
                // selected.
                selected = null;
                if (item != null) {
                    item.performClick();
                } else {
                    // Lifting the finger in the hole, outside the ring, or on a gap between items
                    // closes the pie; draw then paints nothing until the next down event.
                    open = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                selected = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** The item whose slice holds the point, or null in the hole, outside the ring or when shut. */
    private AnimatedItem findItem(float x, float y) {
        // For center (100,100) and a touch at (100,200) the distance is 100. At density 2 that
        // lies between 80 and 280, so the angle is checked.
        double dx = x - center.x;
        double dy = y - center.y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (!open || distance < innerRadius || distance > outerRadius) {
            return null;
        }
        // atan2 gives radians from -π to π, and screen y grows downward, so the touch above gives
        // π/2, straight down. The first item in list order whose contains accepts the angle wins.
        double angle = Math.atan2(dy, dx);
        for (AnimatedItem item : items) {
            if (item.contains(angle)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!open) {
            return;
        }
        // The square that bounds the outer circle. drawArc with useCenter true draws full wedges
        // to the center, and the hole painted afterwards covers their inner parts.
        RectF ring = new RectF(center.x - outerRadius, center.y - outerRadius, center.x + outerRadius, center.y + outerRadius);
        for (AnimatedItem item : items) {
            // Item angles are in radians and Canvas wants degrees, also measured clockwise from
            // three o'clock, so each wedge lines up with findItem's test.
            float start = (float) Math.toDegrees(item.getStartAngle());
            float sweep = (float) Math.toDegrees(item.getSweep());
            canvas.drawArc(ring, start, sweep, true, item == selected ? selectedPaint : slicePaint);
            // A second pass draws the wedge's outline over the fill with the stroked paint.
            canvas.drawArc(ring, start, sweep, true, linePaint);
            // The icon sits at the middle angle on the mid radius; with radii 80 and 280 that
            // radius is 180 px.
            double middle = item.getStartAngle() + item.getSweep() / 2;
            float radius = (innerRadius + outerRadius) / 2;
            int cx = (int) (center.x + radius * Math.cos(middle));
            int cy = (int) (center.y + radius * Math.sin(middle));
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.setBounds(cx - iconSize / 2, cy - iconSize / 2, cx + iconSize / 2, cy + iconSize / 2);
                icon.draw(canvas);
            }
            if (item.getTitle() != null) {
                // The title is centered on the icon's x, and its baseline is half an icon plus one
                // text size below the icon's center.
                canvas.drawText(item.getTitle(), cx, cy + iconSize / 2 + textPaint.getTextSize(), textPaint);
            }
        }
        // The hole is painted last and is fully opaque, so it hides the wedge tips inside
        // innerRadius.
        Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        hole.setColor(0xFF000000);
        canvas.drawCircle(center.x, center.y, innerRadius, hole);
    }

    private void invalidate() {
        if (overlay != null) {
            overlay.invalidate();
        }
    }
}
