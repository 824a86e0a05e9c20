/*
 * Counts app runs and, once a run and time threshold is passed, leads the user through a chain of
 * dialogs. The enjoy question leads to the rate dialog on yes and to the feedback dialog on no.
 * Agreeing to rate or to give feedback sets Options.noRatePrompt, which stops all later counting
 * and prompting. Cancelling any dialog, or declining feedback, calls postponeRatePrompt instead.
 * Every change is persisted with OptionsStore.saveSettingsInBackground.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

public class RatePrompt {
	/**
	 * Each call counts and saves one run. The dialog needs executionCount of at least 10 × factor
	 * and a time at least factor × 3 days after Options.startUsing. With factor 1 that is 10 runs
	 * and 3 days (259,200,000 ms). After one postpone, factor 5 needs 50 runs and 15 days.
	 */
	public static void maybeShowRatePrompt(final Context context) {
		if (!Options.noRatePrompt) {
			Options.executionCount++;

			OptionsStore.saveSettingsInBackground(context);

			if (Options.executionCount >= Options.executionCountFactor * 10) {
				if (System.currentTimeMillis() >= Options.startUsing + Options.executionCountFactor * 3 * 24 * 60 * 60 * 1000) {
					showEnjoyDialog(context);
				}
			}
		}
	}

	public static void showEnjoyDialog(final Context context) {
		// Not gated by noRatePrompt, so a direct call always shows the dialog.
		new MaterialDialog.Builder(context)
		.content(String.format(context.getString(R.string.enjoing_app), context.getString(R.string.app_name)))
		.positiveText(context.getString(R.string.yes) + " " + new String(Character.toChars(0x2764)))
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {				
				showRateDialog(context);
			}
		})
		.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				postponeRatePrompt(context);				
			}
		})
		.negativeText(context.getString(R.string.no))
		.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				showFeedbackDialog(context);
			}
		})
		.show();
	}

	public static void showRateDialog(final Context context) {
		new MaterialDialog.Builder(context)
		.content(context.getString(R.string.rate_prompt))
		.positiveText(context.getString(R.string.five_star))
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				// Set and saved before the store page opens, so prompting stays off even when no
				// app can open it.
				Options.noRatePrompt = true;
				OptionsStore.saveSettingsInBackground(context);

				Toast.makeText(context, R.string.rate_hint, Toast.LENGTH_LONG).show();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// No app on the device can open the store page.
				}
			}

		})
		.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				postponeRatePrompt(context);				
			}
		})
		.negativeText(context.getString(R.string.no))
		.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				showFeedbackDialog(context);
			}

		})
		.show();
	}

	public static void showFeedbackDialog(final Context context) {
		new MaterialDialog.Builder(context)
		.content(context.getString(R.string.feedback_prompt))
		.positiveText(context.getString(R.string.ok_sure))
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				Options.noRatePrompt = true;
				OptionsStore.saveSettingsInBackground(context);

				// The feedback text passed to DeviceInfo.sendEmail is built from the app name and
				// a resource string.
				DeviceInfo.sendEmail(context, context.getString(R.string.app_name) + " " + context.getString(R.string.feedback_about_app_after_no_rate));				
			}
		})
		.cancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				postponeRatePrompt(context);				
			}
		})
		.negativeText(context.getString(R.string.no_thanks))
		.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				postponeRatePrompt(context);
			}
		})
		.show();
	}

	public static void postponeRatePrompt(Context context) {
		// Each postpone multiplies the factor by 5, so the thresholds go 1, 5, 25 times the base.
		// Resetting the count makes runs start again from zero.
		Options.executionCountFactor *= 5;
		Options.executionCount = 0;

		OptionsStore.saveSettingsInBackground(context);
	}
}
