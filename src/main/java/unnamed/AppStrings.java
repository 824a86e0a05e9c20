/*
 * Reads facts about the app and other apps from the PackageManager. init() copies the app's
 * version name, version code and debug flag into DialogUtils' static fields. getVersionName falls
 * back to the version name cached there.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Application facts read from the package: version and debug flag, installed applications.
 */
public class AppStrings {

	/**
	 * Fills DialogUtils' version fields and debug flag from the package.
	 */
	public static void init(Context context) {
		// True when the app is built with the debuggable flag set in its application info.
		DialogUtils.isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			DialogUtils.appVersion = info.versionName;
			DialogUtils.versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the failure is logged and the version fields keep whatever
			// values they already held.
			ExceptionLogger.logException(e);
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to the version name that init() cached.
			return DialogUtils.appVersion;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Succeeds for any installed package with this name; an unknown name throws
			// NameNotFoundException, which means false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showDialog(Dialog dialog) {
		DialogUtils.showDialog(dialog);
	}
}
