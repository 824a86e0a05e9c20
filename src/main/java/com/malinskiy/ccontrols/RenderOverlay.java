package com.malinskiy.ccontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent full-size view that draws its renderers (the pie menu) over the screen. Written
 * from its callers in this program: MenuActivity adds it to its layout and adds one renderer.
 */
public class RenderOverlay extends View {

    /** Something drawn by the overlay; it asks the overlay to redraw through the view it is given. */
    public interface Renderer {
        void setOverlay(View overlay);

        void draw(Canvas canvas);
    }

    private final List<Renderer> renderers = new ArrayList<Renderer>();

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        renderer.setOverlay(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Renderer renderer : renderers) {
            renderer.draw(canvas);
        }
    }
}
