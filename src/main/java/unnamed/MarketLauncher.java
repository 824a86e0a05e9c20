package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.astroplayerdarfm.R;

/**
 * Opens app pages in the store named by AppConfig.marketMode.
 */
public class MarketLauncher {

	/** Opens the page of the key app that unlocks the full version. */
	public static void openMarket(Activity activity) {
		showApp(activity, "com.astroplayerkey");
	}

	public static void showThisApp(Activity activity) {
		showApp(activity, activity.getPackageName());
	}

	public static void launchMarket(Activity activity, String packageName) {
		showApp(activity, packageName);
	}

	/**
	 * Opens the store page of the package; without a store, or without an app that opens its
	 * links, a toast tells the user.
	 */
	public static void showApp(Context context, String packageName) {
		if (AppConfig.marketMode.isMarketAvailable()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.marketMode.getDetailsLink() + packageName));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				ExceptionLogger.logException(e);
			}
		}
		DialogUtils2.postToast(String.format(context.getString(R.string.UNABLE_TO_PURCHASE_HINT),
				AppConfig.marketMode.getMarketName()), context);
	}
}
