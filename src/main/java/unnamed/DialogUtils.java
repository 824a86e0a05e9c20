package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.astroplayerdarfm.R;

/**
 * Application-wide dialog, toast and version helpers. The version fields are filled by
 * AppStrings.init, run by setActivity (AppInitializer) and by the player service.
 */
public class DialogUtils {

	public static boolean debugEnabled = false;
	public static boolean isDebug = false;
	public static String appVersion = "";
	public static int versionCode = -1;

	private static Activity activity;

	public static void setActivity(Activity activity) {
		DialogUtils.activity = activity;
		AppStrings.init(activity);
	}

	public static void show(Dialog dialog) {
		showDialog(dialog);
	}

	/**
	 * Shows the dialog on the UI thread, unless its activity is already finishing.
	 */
	public static void showDialog(final Dialog dialog) {
		if (dialog == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Activity owner = getOwner(dialog);
				if (owner == null || !owner.isFinishing()) {
					dialog.show();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void dismissDialog(final Dialog dialog) {
		if (dialog == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dialog.dismiss();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

	private static Activity getOwner(Dialog dialog) {
		if (dialog.getOwnerActivity() != null) {
			return dialog.getOwnerActivity();
		}
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return activity;
	}

	public static void showToast(Context context, String message, int toastType) {
		Toast.makeText(context, message, toastType).show();
	}

	/**
	 * @return false when no application can open the address
	 */
	public static boolean openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static String getAppName(Context context) {
		return context.getString(R.string.app_name);
	}

	public static String getVersionName(Context context) {
		return AppStrings.getVersionName(context);
	}

	public static String getNotificationTitle(Context context) {
		return getAppName(context);
	}

	/**
	 * Text shown where a track has neither artist nor title, or no track is loaded.
	 */
	public static String getDefaultText(Context context) {
		return getAppName(context);
	}
}
