/*
 * Reads the device's release, model and product names from Build, puts them into a mail to the
 * contact address, and checks whether a service class is among the running services.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Facts about the device and its Android release.
 */
public class DeviceInfo {

	public static final int sdkVersion = Build.VERSION.SDK_INT;

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getProductName() {
		return Build.PRODUCT;
	}

	/**
	 * Opens the mail application with a message to the contact address.
	 */
	public static void sendEmail(Context context, String subject) {
		// A mailto address with ACTION_SENDTO limits the choice to mail applications.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.contactEmail));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, "\n\nAndroid " + getAndroidVersion() + ", " + getPhoneModel()
				+ ", " + getProductName());
		// Lets a context that is not an activity start the mail screen; if no application handles
		// it, the exception is only logged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ExceptionLogger.logException(e);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no cap on the returned list; matching is by fully qualified class
		// name, and the first match returns true.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
