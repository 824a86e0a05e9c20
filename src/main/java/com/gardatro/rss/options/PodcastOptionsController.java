/*
 * Podcast settings screen: it copies the static Options values into a PodcastPreferenceScreen,
 * keeps dependent rows in step as the user toggles them, and writes widget values back into
 * Options on every pause. onCreate builds the screen and fills it from Options through loadOptions
 * before binding listeners. Choosing the download folder launches FileListActivity, and
 * validateFolder checks the returned path before it is shown. saveOptions persists everything
 * through OptionsStore and notifies DarfmSync with the static instance.
 */
package com.gardatro.rss.options;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.astroplayerdarfm.R;

import java.io.File;

import unnamed.DarfmSync;
import unnamed.ExceptionLogger;
import unnamed.OptionsStore;
import unnamed.PlayerServiceClient;
import unnamed.PodcastPreferenceScreen;
import unnamed.StringUtils;

public class PodcastOptionsController extends AstroPlayerPreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Last created screen; set at the end of onCreate and passed to DarfmSync in saveOptions.
	 */
	private static PodcastOptionsController instance;
	/**
	 * Holds the preference widgets; null until onCreate runs, which onResume checks for.
	 */
	PodcastPreferenceScreen preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.PODCASTS_OPTIONS_DESCRIPTION);
		
		preferences = new PodcastPreferenceScreen(this, getPreferenceManager());
		loadOptions();
		bindListeners();
		this.setPreferenceScreen(preferences.screen);
		instance = this;
	}

	/**
	 * Re-reads Options each time the screen returns to the foreground, and uses auto-download to
	 * enable or disable the notification and interval rows to match.
	 */
	@Override
	protected void onResume() {
		if (preferences != null) {
			preferences.downloadOnWifi.setChecked(Options.podcastDownloadOnlyWhenWiFi);
			preferences.autoDownload.setChecked(Options.podcastAutoDownload);
			preferences.showNotification.setEnabled(Options.podcastAutoDownload);
			preferences.showNotification.setChecked(Options.showDownloadsNotification);
			preferences.updateInterval.setEnabled(Options.podcastAutoDownload);
			preferences.sortToName.setChecked(Options.sortToName);
		}
		super.onResume();
	}

	/**
	 * Every pause writes the widgets back to Options and to storage, so leaving the screen is what
	 * commits most settings.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveOptions();
	}

	/**
	 * Returning false rejects the new value and the widget keeps its old one; any preference not
	 * matched below is rejected too.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// isChecked() still reports the previous state while the change is being handled
		if (preference.equals(preferences.sortToName)) {
			Options.sortToName = !preferences.sortToName.isChecked();
		} else if (preference.equals(preferences.updateInterval)) {
			// Null or negative numbers are rejected; zero passes here, but saveOptions only stores
			// an update interval above zero.
			Integer updateInterval = preferences.updateInterval.getIntValue();
			if ((updateInterval == null) || (updateInterval.intValue() < 0)) return false;
		} else if (preference.equals(preferences.downloadLastInterval)) {
			Integer v = preferences.downloadLastInterval.getIntValue();
			if ((v == null) || (v.intValue() < 0)) return false;
		} else if (preference.equals(preferences.autoDownload)) {
			// Turning auto-download on enables the notification and interval rows; turning it off
			// disables both and also unchecks the notification.
			Options.podcastAutoDownload = !preferences.autoDownload.isChecked();
			if (!preferences.autoDownload.isChecked()) {
				preferences.showNotification.setEnabled(true);
				preferences.updateInterval.setEnabled(true);
			} else {
				preferences.showNotification.setEnabled(false);
				preferences.showNotification.setChecked(false);
				preferences.updateInterval.setEnabled(false);
			}
		} else if (preference.equals(preferences.autoRemove)) {
			// Also pushed to the player service at once, rather than waiting for onPause.
			Options.podcastAutoRemove = !preferences.autoRemove.isChecked();
			PlayerServiceClient.setPodcastAutoRemoveOption(Options.podcastAutoRemove);
		} else if (preference.equals(preferences.showNotification)) {
			Options.showDownloadsNotification = !preferences.showNotification.isChecked();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Only the download folder row handles clicks. Request code 1 here is the one matched in
	 * onActivityResult.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == preferences.downloadFolder) {
			startActivityForResult(new Intent(FileListActivity.PICK_FOLDER, null, this, FileListActivity.class), 1);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An unusable folder (validateFolder returns null) leaves the summary unchanged. Otherwise
		// the summary, which saveOptions later reads back as the folder, is updated and settings
		// are saved at once.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String filePath = validateFolder(data.getStringExtra("resultFilePath"));
				if (filePath == null) break;
				String oldValue = preferences.downloadFolder.getSummary().toString();
				preferences.downloadFolder.setSummary(filePath);
				OptionsStore.saveSettings(this);
				onFolderChanged(oldValue, filePath);
				break;
			}
		}
	}

	private void onFolderChanged(String oldValue, String newValue) {
	}

	/**
	 * Each widget value is copied into Options. The folder comes from the row summary after
	 * validateFolder, and Options keeps the old folder if validation fails.
	 */
	private void saveOptions() {
		String oldFolder = Options.podcastDownloadFolder;
		String folder = validateFolder(preferences.downloadFolder.getSummary().toString());
		if (folder != null)Options.podcastDownloadFolder = folder;

		if (oldFolder.equals(Options.podcastDownloadFolder) == false) {
		}
		boolean oldDownloadOnWifi = Options.podcastDownloadOnlyWhenWiFi;
		Options.podcastDownloadOnlyWhenWiFi = preferences.downloadOnWifi.isChecked();

		if (oldDownloadOnWifi != Options.podcastDownloadOnlyWhenWiFi) {
		}
		boolean oldShowNotification = Options.showDownloadsNotification;
		Options.showDownloadsNotification = preferences.showNotification.isChecked();
		
		if (oldShowNotification != Options.showDownloadsNotification) {
		}
		
		boolean oldAutoDownload = Options.podcastAutoDownload;
		Options.podcastAutoDownload = preferences.autoDownload.isChecked();
		
		if (oldAutoDownload != Options.podcastAutoDownload) {
		}
		
		Integer updateInterval = preferences.updateInterval.getIntValue();
		if (updateInterval != null && updateInterval.intValue() > 0) {
			// The widget holds minutes and Options holds milliseconds: 30 minutes becomes 30 * 60
			// * 1000 = 1,800,000.
			Options.podcastUpdateInterval = updateInterval.intValue() * 60 * 1000;
		}

		Integer dw = preferences.downloadLastInterval.getIntValue();
		if (dw != null) {
			Options.updateSubscriptionCount = dw.intValue();
		}
		
		boolean oldSort = Options.sortToName;
		if (oldSort != preferences.sortToName.isChecked()) {
			Options.sortToName = preferences.sortToName.isChecked();
		}
		
		// Persisting happens after every Options field is updated, so one save captures them all.
		OptionsStore.saveSettings(this);
		DarfmSync.onOptionsChanged(instance);
	}

    /** Strips trailing separators and makes sure the folder exists, falling back to a path under /mnt. */
    private String validateFolder(String folder) {
		// For example, with "/sdcard/pods//" the index backs up past both slashes to 11, giving
		// "/sdcard/pods". The result is null for empty input, when both locations fail, or when
		// the File calls throw.
		String result = null;
		if (StringUtils.isEmpty(folder) == false) {
			int i = folder.length() - 1;
			while ((i >= 0) && ((folder.charAt(i) == '/') || (folder.charAt(i) == '\\')))
				i--;
			String f = folder.substring(0, i + 1);
			try {
				File fF = new File(f);
				if (fF.exists() == false) {
					if (fF.mkdirs() == false) {
						fF = new File("/mnt" + f);
						if ((fF.exists() == true) || (fF.mkdirs() == true))
							result = "/mnt" + f;
					} else result = f;
				} else result = f;
			} catch (Exception e) {
			    ExceptionLogger.logException(e);
			}
		}
		return result;
	}

	/**
	 * autoDownload and autoRemove get click listeners too, but onPreferenceClick returns false for
	 * them, so their default toggling goes ahead.
	 */
	private void bindListeners() {
		preferences.downloadFolder.setOnPreferenceClickListener(this);
		preferences.updateInterval.setOnPreferenceChangeListener(this);
		preferences.downloadLastInterval.setOnPreferenceChangeListener(this);
		preferences.autoDownload.setOnPreferenceChangeListener(this);
		preferences.autoRemove.setOnPreferenceChangeListener(this);

		preferences.autoDownload.setOnPreferenceClickListener(this);
		preferences.autoRemove.setOnPreferenceClickListener(this);
	}

	private void loadOptions() {
		preferences.downloadFolder.setSummary(Options.podcastDownloadFolder);

		preferences.sortToName.setEnabled(true);
		preferences.sortToName.setChecked(Options.sortToName);
		preferences.downloadOnWifi.setChecked(Options.podcastDownloadOnlyWhenWiFi);
		preferences.autoDownload.setChecked(Options.podcastAutoDownload);
		preferences.autoRemove.setChecked(Options.podcastAutoRemove);
		preferences.showNotification.setChecked(Options.showDownloadsNotification);
		if (preferences.autoDownload.isChecked()) {
			preferences.showNotification.setEnabled(true);
			preferences.updateInterval.setEnabled(true);
		} else {
			preferences.showNotification.setEnabled(false);
			preferences.updateInterval.setEnabled(false);
		}
		// Stored milliseconds are shown as whole minutes: 1,800,000 / 60000 = 30, and any
		// remainder under a minute is dropped.
		preferences.updateInterval.setIntValue(Options.podcastUpdateInterval / (60 * 1000));
		preferences.updateInterval.setTitle(R.string.PODCASTS_UPDATE_INTERVAL);
		preferences.downloadLastInterval.setIntValue(Options.updateSubscriptionCount);
		preferences.downloadLastInterval.setTitle(R.string.DOWNLOAD_LAST);
	}
}
