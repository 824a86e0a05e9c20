package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts of the device.
 */
public class DeviceUtils {

	/**
	 * A tablet has a large or extra large screen.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
