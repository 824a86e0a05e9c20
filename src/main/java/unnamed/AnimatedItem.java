package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One slice of the pie menu: an icon, an optional label and the slice it covers (start angle and
 * sweep, in radians, clockwise from three o'clock). A tap on the slice calls its listener.
 */
public class AnimatedItem {

    public interface RadialMenuItemListener {
        void onClick(AnimatedItem item);
    }

    private final Drawable icon;
    private final String title;
    private final int level;
    private float startAngle;
    private float sweep;
    private RadialMenuItemListener listener;

    public AnimatedItem(Drawable icon, String title, int level) {
        this.icon = icon;
        this.title = title;
        this.level = level;
    }

    public void setPosition(float startAngle, float sweep) {
        this.startAngle = startAngle;
        this.sweep = sweep;
    }

    public void setListener(RadialMenuItemListener listener) {
        this.listener = listener;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getSweep() {
        return sweep;
    }

    /** True when the angle (radians, any turn) lies in this item's slice. */
    public boolean contains(double angle) {
        double twoPi = Math.PI * 2;
        double a = ((angle - startAngle) % twoPi + twoPi) % twoPi;
        return a < sweep;
    }

    public void performClick() {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
