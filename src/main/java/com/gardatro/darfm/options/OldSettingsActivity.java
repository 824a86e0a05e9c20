/*
 * Runs a preference screen that mirrors fields of the static Options object. onCreate inflates the
 * XML, finds each preference by key and registers this activity as its change listener. onResume
 * copies the current Options values into the widgets every time the screen returns.
 * onPreferenceChange writes each edit back to Options and sets settingsChanged, which onPause uses
 * to save and sync on a background thread. Picking a new download folder rewrites the stored feed
 * and article paths, clears cached media tables, resets article states and restarts the
 * file-system observer service.
 */
package com.gardatro.darfm.options;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.gui.options.headset.HeadsetHotkeysPreferenceActivity;
import com.gardatro.gui.options.rewindinterval.IntervalDialogPreference;
import com.gardatro.gui.options.shake.ShakePreferenceActivity;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.gardatro.tagger.FileSystemObserverService;
import com.astroplayerdarfm.R;

import java.util.Collection;

import unnamed.DarfmSync;
import unnamed.OptionsStore;
import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.ArticleDao;
import unnamed.FeedDAO;

public class OldSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	/**
	 * Each checkbox is bound one-to-one to a boolean Options field, read in onResume and written
	 * in onPreferenceChange.
	 */
	private CheckBoxPreference downloadOnlyWhenWiFiPref,
	                           autoSyncPref,
	                           autoRemovePref,
	                           rememberPositionPref,
	                           continuesPlayingPref,
	                           previousActionPref,
	                           autoDownloadPref,
	                           showNotificationPref,
		                       startByHeadsetPref,
		                       headsetResumePref,
		                       beepSignalPref;

	/**
	 * Shown in minutes, while Options keeps the interval in milliseconds.
	 */
	private IntervalDialogPreference updateIntervalPref;
	
	private Preference downloadFolderPref;

	private ListPreference clickSensitivityPref;

	/**
	 * Set by any preference change and cleared in onPause once a save is scheduled.
	 */
	private boolean settingsChanged = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keys must match those in darfm_options. A key missing from the XML leaves its field
		// null, and the listener registration below then throws.
		addPreferencesFromResource(R.xml.darfm_options);
		downloadOnlyWhenWiFiPref = (CheckBoxPreference) findPreference("autoDownloadOnlyWhenWiFi");
		autoSyncPref = (CheckBoxPreference) findPreference("autoSyncDARfm");
		autoRemovePref = (CheckBoxPreference) findPreference("autoRemove");
		rememberPositionPref = (CheckBoxPreference) findPreference("rememberTrackPosition");
		continuesPlayingPref = (CheckBoxPreference) findPreference("continuesPlaying");
		previousActionPref = (CheckBoxPreference) findPreference("previousActionBehavior");
		autoDownloadPref = (CheckBoxPreference) findPreference("autoDownload");
		showNotificationPref = (CheckBoxPreference) findPreference("showDownloadsNotification");
		updateIntervalPref = (IntervalDialogPreference) findPreference("subscriptionUpdateInterval");
		startByHeadsetPref = (CheckBoxPreference) findPreference("startByHeadset");
		headsetResumePref = (CheckBoxPreference) findPreference("headsetPlugResume");
		beepSignalPref = (CheckBoxPreference) findPreference("beepSignal");
		Preference shakePref = findPreference("shake");
		Preference headsetPref = findPreference("setupHeadsetButtons");
		clickSensitivityPref = (ListPreference) findPreference("doubleAndTripleClicksSensitivity");
		// These two entries only open separate activities, so they have no value to track and get
		// no change listener.
		headsetPref.setIntent(new Intent(this, HeadsetHotkeysPreferenceActivity.class));
		shakePref.setIntent(new Intent(this, ShakePreferenceActivity.class));
		
		downloadOnlyWhenWiFiPref.setOnPreferenceChangeListener(this);
		autoSyncPref.setOnPreferenceChangeListener(this);
		autoRemovePref.setOnPreferenceChangeListener(this);
		rememberPositionPref.setOnPreferenceChangeListener(this);
		continuesPlayingPref.setOnPreferenceChangeListener(this);
		previousActionPref.setOnPreferenceChangeListener(this);
		autoDownloadPref.setOnPreferenceChangeListener(this);
		showNotificationPref.setOnPreferenceChangeListener(this);
		updateIntervalPref.setOnPreferenceChangeListener(this);
		startByHeadsetPref.setOnPreferenceChangeListener(this);
		headsetResumePref.setOnPreferenceChangeListener(this);
		beepSignalPref.setOnPreferenceChangeListener(this);
		clickSensitivityPref.setOnPreferenceChangeListener(this);

		downloadFolderPref = findPreference("downloadFolder");
		downloadFolderPref.setSummary(Options.DARFMDownloadFolder);
		downloadFolderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(FileListActivity.PICK_FOLDER, null, OldSettingsActivity.this, FileListActivity.class);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(intent, 1);
				return true;
			}
		});

		populateSensitivityOptions(clickSensitivityPref);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without the path extra leaves every setting unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data.hasExtra("resultFilePath"))
		{
			String newPath = data.getStringExtra("resultFilePath");

			Context context = getApplicationContext();

			Collection<Feed> feeds = FeedDAO.getFeeds(context, true);

			// move feed and article paths into the newly chosen download folder
			for (Feed feed : feeds)
			{
				Collection<Article> articles = feed.getArticles();
				if (articles != null) {
					for (Article article : articles) {
						// String.replace swaps every occurrence of the old folder. With old
						// "/sdcard/darfm" and new "/mnt/x", "/sdcard/darfm/f1/a.mp3" becomes
						// "/mnt/x/f1/a.mp3".
						article.setAbsolutePath(article.getAbsolutePath().replace(Options.DARFMDownloadFolder, newPath));
					}
					ArticleDao.updateAbsolutePathsAsync(context, feed.getArticles());
				}
				feed.setPath(feed.getPath().replace(Options.DARFMDownloadFolder, newPath));
			}

			// Feeds are written back only after all their paths have been rewritten in memory.
			FeedDAO.updateFeedPaths(context, feeds, false);

			// Options is updated only after the loops, because every replace call above needs the
			// old folder value.
			Options.DARFMDownloadFolder = newPath;
			downloadFolderPref.setSummary(Options.DARFMDownloadFolder);
			OptionsStore.saveSettingsInBackground(this);

			// clear cached media listings and reset the state of all articles
			DatabaseManager.getInstance(context)
					.execute(new DatabaseTask()
					{
						@Override
						public Object run(SQLiteDatabase db) {
							// Neither delete nor update has a where clause, so both cached tables
							// are emptied and every article row is set to STATE_INQUEUE.
							db.delete("T_MEDIA", null, null);
							db.delete("T_FILEBROWSER", null, null);

							ContentValues articleContentValues = new ContentValues();
							articleContentValues.put("state", Article.STATE_INQUEUE);
							db.update("articles", articleContentValues, null, null);

							return null;
						}
					}, false);

			// Stopping and then starting the service restarts the observer after the folder
			// change.
			context.stopService( FileSystemObserverService.createIntent(context) );
			context.startService( FileSystemObserverService.createIntent(context) );
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		downloadOnlyWhenWiFiPref.setChecked(Options.podcastDownloadOnlyWhenWiFi);
		autoSyncPref.setChecked(Options.darFmAutoSync);
		autoRemovePref.setChecked(Options.podcastAutoRemove);
		rememberPositionPref.setChecked(Options.rememberTrackPosition);
		continuesPlayingPref.setChecked(Options.continuesPlaying);
		previousActionPref.setChecked(Options.isAdvancedPrevBehavour);
		autoDownloadPref.setChecked(Options.DARFMAutoDownload);
		showNotificationPref.setChecked(Options.DARFMshowDownloadsNotification);
		// Converts milliseconds to minutes, for example 3,600,000 becomes 60.
		updateIntervalPref.setValue(Options.podcastUpdateInterval / (60 * 1000));
		startByHeadsetPref.setChecked(Options.isStartByHeadsetClick);
		headsetResumePref.setChecked(Options.headsetPlugResume);
		beepSignalPref.setChecked(Options.isBeepSignal);
		// ListPreference values are strings. A delay that is not one of the values from
		// populateSensitivityOptions matches no entry.
		clickSensitivityPref.setValue(Options.doubleOrTripleClickDelay + "");
	}
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// The first matching preference wins. newValue is a Boolean for the checkboxes, an Integer
		// for the interval and a String for the click-sensitivity list.
		if (preference.equals(downloadOnlyWhenWiFiPref))
		{
			Options.podcastDownloadOnlyWhenWiFi = (Boolean)newValue;
		}
		else if (preference.equals(autoSyncPref))
		{			
			Options.darFmAutoSync = (Boolean)newValue;			
		}
		else if (preference.equals(autoRemovePref))
		{			
			Options.podcastAutoRemove = (Boolean)newValue;
		}
		else if (preference.equals(rememberPositionPref))
		{
			Options.rememberTrackPosition = (Boolean)newValue;
		}
		else if (preference.equals(continuesPlayingPref))
		{
			Options.continuesPlaying = (Boolean)newValue;
		}
		else if (preference.equals(previousActionPref))
		{
			Options.isAdvancedPrevBehavour = (Boolean)newValue;
		}
		else if (preference.equals(autoDownloadPref))
		{
			Options.DARFMAutoDownload = (Boolean) newValue;
			// The summaries tell the user whether the notification and interval settings take
			// effect, since both depend on auto-download.
			if ((Boolean) newValue) {
				showNotificationPref.setSummary(R.string.DARFM_SHOW_NOTIFICATION_DESCRIPTION);
				updateIntervalPref.setSummary(null);
			} else {
				showNotificationPref.setSummary(R.string.DARFM_AUTO_DOWNLOAD_TURN_OFF_REASON);
				updateIntervalPref.setSummary(R.string.DARFM_AUTO_DOWNLOAD_TURN_OFF_REASON);
			}
		}
		else if (preference.equals(showNotificationPref))
		{
			Options.DARFMshowDownloadsNotification = (Boolean) newValue;
		}
		else if (preference.equals(updateIntervalPref))
		{
			// Converts minutes to milliseconds, for example 15 becomes 900,000. Values above
			// 35,791 minutes exceed int range.
			Options.podcastUpdateInterval = ((Integer) newValue) * 60 * 1000;
		}
		else if (preference.equals(startByHeadsetPref))
		{
			Options.isStartByHeadsetClick = (Boolean) newValue;
		}
		else if (preference.equals(headsetResumePref))
		{
			Options.headsetPlugResume = (Boolean) newValue;
		}
		else if (preference.equals(beepSignalPref))
		{
			Options.isBeepSignal = (Boolean) newValue;
			// Beep and click sensitivity are saved at once, in addition to the save in onPause.
			OptionsStore.saveSettingsInBackground(this);
		}
		else if (preference.equals(clickSensitivityPref)) {
			Options.doubleOrTripleClickDelay = Integer.valueOf((String) newValue);
			OptionsStore.saveSettingsInBackground(this);
			settingsChanged = false;
		}
		// This runs after every branch, so any change, including the click-sensitivity one that
		// cleared the flag just above, leaves it true. Returning true accepts the value so the
		// preference stores it.
		settingsChanged = true;
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (settingsChanged) {
			// The flag is cleared before the thread starts, so later pauses do not save again
			// unless something changed.
			settingsChanged = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The settings are saved before the sync starts, on the same thread.
					OptionsStore.saveSettings(OldSettingsActivity.this);
					DarfmSync.sync(OldSettingsActivity.this);
				}
			}).start();
		}
	}

	/**
	 * Builds eight values from 300 to 1000 in steps of 100 (i = 7 gives 1000). The same array
	 * serves as entries and values, so the displayed text equals the stored value.
	 */
	private void populateSensitivityOptions(ListPreference listPreference) {
		String array[] = new String[8];
		for (int i = 0; i < array.length; i++) {
			array[i] = "" + (300 + i * 100);
		}
		listPreference.setEntries(array);
		listPreference.setEntryValues(array);
	}
}
