/*
 * Image button that draws only a white text label and forwards image changes to a separate target
 * view. onDraw calls drawLabel without the inherited drawing, so this button never draws an image
 * itself. The image setters reach the target only when it is an ImageButton.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

public class TextImageButton extends ImageButton {


    /**
     * While this is null or not an ImageButton, forwarded image calls are dropped.
     */
    View target = null;

    private String text = "";

    public TextImageButton(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        if (target instanceof ImageButton) {
            ((ImageButton) target).setImageResource(resId);
        }

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (target instanceof ImageButton) {
            ((ImageButton) target).setImageDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLabel(canvas);

    }

    public void setText(String text) {
        this.text = text;
    }

    private void drawLabel(Canvas canvas) {

        // An empty label draws nothing.
        if (!StringUtils.isEmpty(text)) {
            Paint paint = new Paint();
            int textSize = 14;
            paint.setAntiAlias(true);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);

            Rect bounds = canvas.getClipBounds();
            paint.setTextSize(textSize);
            // The baseline y is taken from the clip width: a 100 px wide clip gives (100 - 14) / 2
            // = 43. The text starts 10 px from the left.
            int height = (bounds.width() - textSize) / 2;

            canvas.save();
            canvas.drawText(text, 10, height, paint);
            canvas.restore();
        }

    }
}
