package unnamed;

import android.graphics.BitmapFactory;

/**
 * Options for decoding cover images.
 */
public class DecodeOptions extends BitmapFactory.Options {
}
