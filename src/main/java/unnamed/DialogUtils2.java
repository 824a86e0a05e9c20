/*
 * Static helpers that build AlertDialogs, toasts and vibration feedback. Most methods return a
 * created dialog that the caller must still show(). createOptionCheckboxDialog,
 * createCheckboxDialog and createThreeButtonDialog return the Builder instead. The
 * createListDialog overloads all end in the one that takes a cancel listener, and
 * createSetRingtoneDialog builds on them. One Vibrator is cached in a static field shared by every
 * caller, and postToast defers its toast through a MainHandler.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

/**
 * This class contains static methods to build various standard dialogs.
 * 
 */
public class DialogUtils2 {

	/**
	 * Android vibration pattern of alternating off and on durations in milliseconds: a 500 ms
	 * wait, 20 ms on, 100 ms off, 60 ms on, 100 ms off. Callers pass repeat index -1 so it plays
	 * once.
	 */
	public static long[] vibratePattern = { 500, 20, 100, 60, 100 };

	/**
	 * Cache filled by getVibrator.
	 */
	private static Vibrator vibrator = null;

	public static AlertDialog.Builder newDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public static Dialog createInfoDialog(Context context, String title,
			String message) {
		AlertDialog.Builder builder = newDialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// A null listener leaves the button to simply dismiss the dialog.
		builder.setPositiveButton(context.getString(R.string.OK), null);
		AlertDialog alert = builder.create();
		return alert;
	}

	public static AlertDialog createErrorDialog(Context context, String message) {
		AlertDialog.Builder builder = newDialogBuilder(context);
		builder.setTitle(context.getString(R.string.ERROR_TITLE));
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(context.getString(R.string.OK), null);
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * Returns the toast already shown, so the caller can cancel it early.
	 */
	public static Toast showToast(int messageResId, Context context) {
		Toast toast = Toast.makeText(context, messageResId, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	public static void postToast(final String message, final Context context) {

		// The toast is queued on the handler instead of shown at once. A null context or message
		// is checked only when the Runnable runs and then skips the toast.
		MainHandler handler = new MainHandler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (context != null && message != null) {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void postToast(final int messageResId, final Context context) {

		MainHandler handler = new MainHandler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (context != null) {
					Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void toastAndVibrate(String string, Context context) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
		Vibrator v = getVibrator(context);
		// Repeat index -1 means the pattern plays once and does not loop.
		v.vibrate(vibratePattern, -1);
	}

	public static void toastAndVibrate(int stringId, Context context) {
		Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
		Vibrator v = getVibrator(context);
		v.vibrate(vibratePattern, -1);
	}

	/**
	 * Gets the shared vibrator instance, caching and instantiating when
	 * necessary.
	 */
	public static Vibrator getVibrator(Context context) {
		// Only the first caller's context is used to fetch the service; later calls return the
		// same instance whatever context they pass.
		if (vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}

	/**
	 * Creates a yes/no dialog with a checkbox that writes its state to the
	 * boolean field of Options named by key and saves the settings.
	 */
	public static AlertDialog.Builder createOptionCheckboxDialog(final Context context, final String title,
																 final String message, final String optionName, final boolean optionValue,
																 final OnClickListener yesListener, final String key) {
		// Writes through reflection. key must name a public static boolean field of Options,
		// because setBoolean gets null as its target. A missing field or a field of another type
		// throws, and the exception is only logged, so the checkbox still toggles but nothing
		// changes.
		OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				try {
					Options.class.getField(key).setBoolean(null, isChecked);
					// The save runs on every toggle, independent of the Yes and No buttons, so the
					// option keeps its new value even when the dialog is answered No.
					OptionsStore.saveSettingsInBackground(context);
				} catch (Exception e) {
					ExceptionLogger.logException(e);
				}
			}
		};

		return createCheckboxDialog(context, title, message, optionName, optionValue, yesListener, onCheckedChangeListener);

	}

	public static AlertDialog.Builder createCheckboxDialog(Context context, String title, String message, String optionName, boolean optionValue,
														   OnClickListener yesListener, OnCheckedChangeListener checkedChangeListener) {

		// The checkbox becomes the dialog's custom view under the message, starting in the
		// optionValue state.
		CheckBox checkbox = new CheckBox(context);
		checkbox.setText(optionName);
		checkbox.setChecked(optionValue);
		checkbox.setOnCheckedChangeListener(checkedChangeListener);

		return newDialogBuilder(context).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setMessage(message)
				.setPositiveButton(context.getString(R.string.YES), yesListener)
				.setNegativeButton(context.getString(R.string.NO), null).setView(checkbox);
	}

	public static AlertDialog.Builder createThreeButtonDialog(Context context, String title, String message, OnClickListener okListener,
			OnClickListener neutralListener, OnClickListener cancelListener) {

		// The buttons are labelled EXIT, HIDE and CANCEL in positive, neutral and negative slots.
		// A null listener only dismisses.
		return newDialogBuilder(context).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setMessage(message)
				.setPositiveButton(context.getString(R.string.EXIT), okListener).setNeutralButton(context.getString(R.string.HIDE), neutralListener)
				.setNegativeButton(context.getString(R.string.CANCEL), cancelListener);
	}

	public static Dialog createExitDialog(Context context, String title, String message, OnClickListener yesListener) {
		AlertDialog.Builder builder = newDialogBuilder(context);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.EXIT), yesListener);
		AlertDialog alert = builder.create();
		return alert;
	}

	public static Dialog createConfirmDialog(Context context, String title, String message, OnClickListener yesListener) {
		return createConfirmDialog(context, title, message, yesListener, false);
	}

	/**
	 * allowExit only changes the negative button's label from CANCEL to NO. Either button
	 * dismisses without a callback.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message, OnClickListener yesListener, boolean allowExit) {
		AlertDialog.Builder builder = newDialogBuilder(context);
		builder.setTitle(title);
		// A null message leaves a dialog with just the title, icon and buttons.
		if (message != null) {
			builder.setMessage(message);
		}
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(context.getString(R.string.YES), yesListener);
		if (!allowExit) {
			builder.setNegativeButton(context.getString(R.string.CANCEL), null);
		} else {
			builder.setNegativeButton(context.getString(R.string.NO), null);
		}		
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * Each string resource id is resolved in order, so the position given to onClickListener
	 * equals the index into optionsIds.
	 */
	public static Dialog createListDialog(Context context, String title, Integer[] optionsIds, OnClickListener onClickListener) {
		String[] optionsStrings = new String[optionsIds.length];
		for (int i = 0; i < optionsIds.length; i++) {
			optionsStrings[i] = context.getString(optionsIds[i]);
		}
		return createListDialog(context, title, optionsStrings, onClickListener);
	}

	public static Dialog createListDialog(Context context, String title, String[] optionsStrings, OnClickListener onClickListener) {
		return createListDialog(context, title, optionsStrings, onClickListener, null);
	}

	public static Dialog createListDialog(final Context context, String title, String[] optionsStrings, OnClickListener onClickListener,
										  OnCancelListener onCancelListener) {
		// Below SDK level 11 the app's own row layout is used; from 11 on, the platform's
		// simple_list_item_1 row.
		int resid = Build.VERSION.SDK_INT < 11 ? R.layout.context_menu_item : android.R.layout.simple_list_item_1;
		AlertDialog listDialog = new AlertDialog.Builder(context).setTitle(title)
				.setAdapter(new ArrayAdapter<String>(context, resid, optionsStrings), onClickListener)
				.setOnCancelListener(onCancelListener).create();
		return listDialog;
	}

	public static Dialog createViewDialog(Context context, String title, View view, OnClickListener okListener) {
		return createViewDialog(context, title, null, view, okListener);
	}

	/**
	 * message may be null, as the shorter overload passes it.
	 */
	public static Dialog createViewDialog(Context context, String title, String message, View view, OnClickListener okListener) {
		AlertDialog.Builder builder = newDialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(context.getString(R.string.OK), okListener);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// Whenever the view gains focus, the soft keyboard is forced visible for this dialog's
		// window.
		view.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		return dialog;
	}

	public static Dialog createSetRingtoneDialog(final Activity activity, final String filePath) {
		String dialogTitle = activity.getString(R.string.SET_RINGTONE_AS);
		// The order of these ids fixes the which values handled below: 0 default, 1 notification,
		// 2 alarm, 3 per contact.
		Integer[] optionsIds = new Integer[] { R.string.SET_AS_DEFAULT, R.string.SET_AS_NOTIFICATION,
				R.string.SET_AS_ALARM, R.string.SET_TO_PERSON };

		// Positions 0 to 2 go straight to ActivityNavigator.assignRingtone as its type argument. Position
		// 3 hands the file to an external contacts app, or offers its store page when that app is
		// missing.
		OnClickListener listener = new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						ActivityNavigator.assignRingtone(activity, filePath, 0);

						break;
					case 1:
						ActivityNavigator.assignRingtone(activity, filePath, 1);

						break;
					case 2:
						ActivityNavigator.assignRingtone(activity, filePath, 2);

						break;
					case 3:
						// startActivityForResult uses request code 6, so the answer arrives in the
						// activity's onActivityResult under that code.
						if (AppStrings.isAppInstalled(activity, "com.ringstation")) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName("com.ringstation", "com.ringstation.gui.assigncontact.ContactsTabActivity");
							intent.putExtra("FILE_TO_ASSIGN_RINGTONE", filePath);
							intent.putExtra("EXTERNAL_PROGRAMM", 1);
							activity.startActivityForResult(intent, 6);
						} else {
							OnClickListener yesListener = new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									MarketLauncher.launchMarket(activity, "com.ringstation");
								}

							};

							// This prompt is shown at once, unlike the list dialog this method
							// returns. allowExit true labels its negative button NO.
							createConfirmDialog(activity, activity.getString(R.string.INSTALL_RINGSTATION),
									activity.getString(R.string.DESCRIPTION_INSTALL_RINGSTATION), yesListener, true).show();
						}

						break;
				}
			}
		};
		return DialogUtils2.createListDialog(activity, dialogTitle, optionsIds, listener);
	}
}
