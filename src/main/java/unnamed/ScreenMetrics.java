/*
 * Holds display metrics in static fields shared app-wide and derives sizes from them: a scale
 * factor from the theme's cover drawable, a status bar height and a density bucket name.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Window;

/**
 * scale Graphics metrics here
 */
public class ScreenMetrics {
	public static int defaultSize = 64;
	
	public static float density = 1;
	/**
	 * -1 means not yet measured; after a failed decode it stays -1, so the next call retries and
	 * this call returns -1/480.
	 */
	private static float baseWidth = -1;
	
	/**
	 * Return a scale factor for screen resolution:
	 * the width of the theme's cover drawable divided by 480.
	 */
	public static float getScaleFactor(Context context)
	{
		if (baseWidth == -1f)
		{
			try 
			{
				Bitmap sampleBitmap = BitmapFactory.decodeResource(context.getResources(),ThemeResources.getInstance(context).coverResId);
				int sampleWidth = sampleBitmap.getWidth();
				sampleBitmap.recycle();
				baseWidth = sampleWidth;
			} catch (Exception e) {
	    		ExceptionLogger.logException(e, true);
	    	}
		}
		
		return baseWidth /480f;
	}
	
	public static int getStatusBarHeight(Activity activity)
	{
		Rect rectgle= new Rect();
		Window window= activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int statusBarHeight= rectgle.top;
		
		if (statusBarHeight == 0) {
			float bHeight = 38f;
			// Fallback when the visible frame starts at 0: 38 px scaled, for example 57 px at a
			// factor of 1.5.
			statusBarHeight = (int) (bHeight * getScaleFactor(activity));
		}
		
		return statusBarHeight;
	}
	
	public static String getDensityBucket() {
		String bucket = "";
		
		// Only exact float matches count; any other density gives an empty string.
		if (density == 1.5f) {
			bucket = "hdpi";
		} else if (density == (3f/4f)) {
			bucket = "ldpi";
		} else if (density == 1f) {
			bucket = "mdpi";
		} else if (density == 2f) {
			bucket = "xhdpi";
		}
		
		return bucket;
	}
}
