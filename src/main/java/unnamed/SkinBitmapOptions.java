package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding options for skin images read from storage: full colour, unscaled, so a skin's pixels
 * are shown as drawn.
 */
public class SkinBitmapOptions extends BitmapFactory.Options {

    public SkinBitmapOptions() {
        inPreferredConfig = Bitmap.Config.ARGB_8888;
        inScaled = false;
        inDither = false;
    }
}
