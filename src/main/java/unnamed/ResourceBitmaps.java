package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources at a requested size.
 */
public class ResourceBitmaps {

	/**
	 * Decodes the resource subsampled by the largest power of two that keeps it at least the asked
	 * size, then scales it down to fit inside width x height with its aspect ratio. A side of 0 or
	 * less sets no limit. Returns null when the resource can't be decoded.
	 */
	public static Bitmap decodeScaled(Resources res, int resId, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);

		int limitW = width > 0 ? width : Integer.MAX_VALUE;
		int limitH = height > 0 ? height : Integer.MAX_VALUE;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= limitW && opts.outHeight / (sample * 2) >= limitH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, opts);
		if (bitmap == null) {
			return null;
		}
		return MediaUtils2.scaleBitmap(bitmap, limitW, limitH);
	}
}
