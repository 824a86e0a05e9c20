/*
 * Asks whether to restore from automatic backups and, if the user agrees, runs the restore off the
 * main thread. It then reports the outcome with a toast and hands over to the media browser.
 * Declining or cancelling the dialog goes straight to the media browser. The running RestoreTask
 * survives configuration changes as the retained non-configuration instance. The progress bar's
 * visibility is carried across in the saved-state bundle.
 */
package com.gardatro.gui.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.List;

import unnamed.ConfirmDialogFragment;
import unnamed.DatabaseManager;

public class AutoRestoreActivity
		extends FragmentActivity
		implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	private ProgressBar progressBar;
	/**
	 * Static, so the flag is shared by all instances. It is also written to and read from the
	 * bundle when the activity is recreated.
	 */
	private static boolean progressBarIsShowing = false;
	private RestoreTask restoreTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_restore_layout);
		progressBar = (ProgressBar) findViewById(R.id.restoreProgressBar);

		// A fresh start shows the confirmation dialog. A recreation instead reattaches any running
		// task and restores the progress bar state.
		if (savedInstanceState == null) {
			progressBar.setVisibility(View.GONE);
			ConfirmDialogFragment.newInstance(R.string.AUTO_RESTORE_TITLE,
					R.string.AUTO_RESTORE_MESSAGE, android.R.drawable.ic_dialog_info, R.string.YES, R.string.NO)
					.show(getSupportFragmentManager(), "dialog");
		} else {
			restoreTask = (RestoreTask) getLastCustomNonConfigurationInstance();
			if (restoreTask != null) {
				// Re-pointing the task at the new instance makes the finishing toast, the progress
				// bar and the navigation act on the activity now on screen.
				restoreTask.activity = this;
			}
			// getBoolean returns false when the key is absent. This matches onSaveInstanceState,
			// which writes the key only when the flag is true.
			progressBarIsShowing = savedInstanceState.getBoolean("progressBarIsShowing");

			if (progressBarIsShowing) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private void openMediaBrowser() {
		Intent i = new Intent(this, MediaBrowserTabActivity.class);
		// CLEAR_TOP together with the skipAutoRestore extra lets the media browser open without
		// routing back here. finish removes this screen from the back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("skipAutoRestore", true);
		startActivity(i);
		finish();
	}

	private boolean tryRestoreBackups() {
		return restoreFromAnyFile(DatabaseManager.listAutoBackups(), this);
	}

	/**
	 * Tries the files in list order and stops at the first one for which restoreBackup returns 0.
	 * An empty list, or nonzero results for every file, gives false.
	 */
	private boolean restoreFromAnyFile(List<String> fileNames, Activity activity) {
		for (String fileName : fileNames) {
			File file = new File(fileName);
			boolean result = BackupController.restoreBackup(file, activity) == 0;
			if (result) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		openMediaBrowser();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button starts the background restore and shows the progress bar. The
		// negative button leaves immediately; other button codes are ignored.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				progressBar.setVisibility(View.VISIBLE);
				progressBarIsShowing = true;
				restoreTask = new RestoreTask();
				restoreTask.execute();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				openMediaBrowser();
				break;
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return restoreTask;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (progressBarIsShowing) {
			outState.putBoolean("progressBarIsShowing", progressBarIsShowing);
		}
		super.onSaveInstanceState(outState);
	}

	class RestoreTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Starts as the creating activity; onCreate replaces it after a recreation.
		 */
		AutoRestoreActivity activity = AutoRestoreActivity.this;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a background thread; the Boolean result is delivered to onPostExecute on the
			// main thread.
			return restoreInBackground(params);
		}

		protected Boolean restoreInBackground(Void... params) {
			return tryRestoreBackups();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showRestoreResult(result);
		}

		protected void showRestoreResult(Boolean result) {
			// Hides the progress bar and clears the flag before showing the result toast.
			// Navigation to the media browser follows for both success and failure.
			activity.progressBar.setVisibility(View.GONE);
			progressBarIsShowing = false;

			if (result) {
				Toast.makeText(activity, R.string.AUTO_RESTORED, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.AUTO_NOT_RESTORED, Toast.LENGTH_SHORT).show();
			}
			activity.openMediaBrowser();
		}
	}
}
