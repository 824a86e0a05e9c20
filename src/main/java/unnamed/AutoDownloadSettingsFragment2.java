/*
 * Preference screen for download, sync and playback options. onCreate inflates the XML.
 * onActivityCreated finds each preference by key, wires click listeners that open
 * NewSettingsActivity or a folder picker, and registers this fragment as change listener for six
 * checkboxes. onResume copies the static Options values into the checkboxes and rewrites the
 * auto-download title. Checkbox changes write back to Options and set a flag so that onPause saves
 * once in the background. Picking a new download folder rewrites stored feed and article paths,
 * clears media tables, requeues articles and restarts the file system observer.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;

import com.gardatro.components.options.Options;
import com.gardatro.darfm.options.NewSettingsActivity;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.gardatro.tagger.FileSystemObserverService;
import com.astroplayerdarfm.R;

import java.util.Collection;

@TargetApi(14)
public class AutoDownloadSettingsFragment2 extends PreferenceFragment implements
		OnPreferenceChangeListener {

	private CheckBoxPreference autoDownloadOnlyWhenWiFiPreference;
	private CheckBoxPreference autoSyncDARFMPreference;
	private CheckBoxPreference autoRemovePreference;
	private CheckBoxPreference rememberTrackPositionPreference;
	private CheckBoxPreference previousActionBehaviorPreference;
	private CheckBoxPreference continuesPlayingPreference;
	private Preference downloadFolderPref;
	private Preference autoDownloadPref;
	/**
	 * Set by onPreferenceChange; onPause clears it and saves, so several toggles cost one save.
	 */
	private boolean settingsChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.darfm_options);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findPreference needs the XML already loaded in onCreate; the keys must match it, or
		// these fields are null and later calls fail.
		autoDownloadOnlyWhenWiFiPreference = (CheckBoxPreference) findPreference("autoDownloadOnlyWhenWiFi");
		autoSyncDARFMPreference = (CheckBoxPreference) findPreference("autoSyncDARfm");
		autoRemovePreference = (CheckBoxPreference) findPreference("autoRemove");
		rememberTrackPositionPreference = (CheckBoxPreference) findPreference("rememberTrackPosition");
		continuesPlayingPreference = (CheckBoxPreference) findPreference("continuesPlaying");
		previousActionBehaviorPreference = (CheckBoxPreference) findPreference("previousActionBehavior");
		autoDownloadPref = findPreference("autoDownload");
		// Appends " ()" so the title always has a "(" for onResume to cut at; without it indexOf
		// returns -1 and subSequence(0, -1) throws.
		autoDownloadPref.setTitle(autoDownloadPref.getTitle()+ " ()");
		autoDownloadPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), NewSettingsActivity.class);
	    		// This entry, the headset entry and the shake entry all open the same activity and
	    		// differ only in the settings_type extra.
	    		intent.putExtra("settings_type", 1);
	    		startActivity(intent);
				return true;
			}
		});
		downloadFolderPref = (Preference) findPreference("downloadFolder");
		downloadFolderPref.setSummary(Options.DARFMDownloadFolder);
		downloadFolderPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent loadIntent = new Intent(FileListActivity.PICK_FOLDER,
						null, getActivity(), FileListActivity.class);
				// Request code 1 is the case handled in onActivityResult.
				startActivityForResult(loadIntent, 1);
				return true;
			}
		});
		
		Preference headsetPref = (Preference) findPreference("headset");
		headsetPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), NewSettingsActivity.class);
	    		intent.putExtra("settings_type", 2);
	    		startActivity(intent);
				return true;
			}
		});
		
		Preference shakePref = (Preference) findPreference("shake");
		shakePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getActivity(), NewSettingsActivity.class);
	    		intent.putExtra("settings_type", 4);
	    		startActivity(intent);
				return true;
			}
		});
		
		
		Preference aboutPref = (Preference) findPreference("about");
		Context c = getActivity().getApplicationContext();
		String versionCode = AppStrings.getVersionName(c);
		// The summary joins the app name string, " v", the version name and a fixed suffix.
		aboutPref.setSummary(c.getString(R.string.DARFM) +" v"+ versionCode + " 2131231424");

		autoDownloadOnlyWhenWiFiPreference.setOnPreferenceChangeListener(this);
		autoSyncDARFMPreference.setOnPreferenceChangeListener(this);
		autoRemovePreference.setOnPreferenceChangeListener(this);
		rememberTrackPositionPreference.setOnPreferenceChangeListener(this);
		continuesPlayingPreference.setOnPreferenceChangeListener(this);
		previousActionBehaviorPreference.setOnPreferenceChangeListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Options is static, so values are re-read on every resume and pick up changes made on the
		// sub-screens.
		autoDownloadOnlyWhenWiFiPreference.setChecked(Options.podcastDownloadOnlyWhenWiFi);
		autoSyncDARFMPreference.setChecked(Options.darFmAutoSync);
		autoRemovePreference.setChecked(Options.podcastAutoRemove);
		rememberTrackPositionPreference.setChecked(Options.rememberTrackPosition);
		continuesPlayingPreference.setChecked(Options.continuesPlaying);
		previousActionBehaviorPreference.setChecked(Options.isAdvancedPrevBehavour);
		
			String autoDownloadState = getString(R.string.OFF);
			if((Options.DARFMAutoDownload)){
				autoDownloadState = getString(R.string.ON);
			}
			// Keeps the title up to its first "(" and appends the state: "X ()" becomes "X (ON)".
			// Any "(" earlier in the title text would cut it short.
			autoDownloadPref.setTitle(autoDownloadPref.getTitle().subSequence(0, autoDownloadPref.getTitle().toString().indexOf("(")) + "(" + autoDownloadState +")");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {

				if (data.hasExtra("resultFilePath")
						&& getActivity() != null) {
					String newFolderPath = data
							.getStringExtra("resultFilePath");
					final Context appContext = getActivity()
							.getApplicationContext();
					final Collection<Feed> feeds = FeedDAO.getFeeds(
							appContext, true);
					for (Feed feed : feeds) {
						Collection<Article> articles = feed.getArticles();
						if (articles != null) {
							for (Article article : articles) {
								// String.replace swaps every occurrence of the old folder, not
								// only a prefix: with old "/a" and new "/b", "/a/f/x.mp3" becomes
								// "/b/f/x.mp3".
								article.setAbsolutePath(article
										.getAbsolutePath().replace(
												Options.DARFMDownloadFolder,
												newFolderPath));
							}
							// Each feed's articles are saved asynchronously, and only when the
							// feed has an article collection.
							ArticleDao.updateAbsolutePathsAsync(appContext,
									feed.getArticles());
						}
						feed.setPath(feed.getPath().replace(
								Options.DARFMDownloadFolder, newFolderPath));
					}
					// Update paths in database
					FeedDAO.updateFeedPaths(appContext, feeds, false);

					// The option is changed only after all the replacements, which still need the
					// old folder value.
					Options.DARFMDownloadFolder = newFolderPath;
					OptionsStore.saveSettings(getActivity());
					downloadFolderPref.setSummary(Options.DARFMDownloadFolder);
					// Empties T_MEDIA and T_FILEBROWSER and sets every article's state to
					// STATE_INQUEUE.
					DatabaseManager.getInstance(appContext).execute(
							new DatabaseTask() {

								@Override
								public Object run(SQLiteDatabase db) {
									db.delete("T_MEDIA", null, null);
									db.delete("T_FILEBROWSER",
											null, null);
									ContentValues values = new ContentValues();
									values.put("state",
											Integer.valueOf(Article.STATE_INQUEUE));
									db.update("articles", values,
											null, null);
									return null;
								}
							}, false);
					

					// Stopping and then starting the service with the same intent restarts it with
					// the updated Options.
					appContext.stopService(FileSystemObserverService
							.createIntent(appContext));
					appContext.startService(FileSystemObserverService
							.createIntent(appContext));

				}
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Each branch casts newValue to Boolean, which matches the CheckBoxPreference values. Any
		// other preference routed here only sets the flag.
		if (preference.equals(autoDownloadOnlyWhenWiFiPreference)) {
			Options.podcastDownloadOnlyWhenWiFi = (Boolean) newValue;
		} else if (preference.equals(autoSyncDARFMPreference)) {
			Options.darFmAutoSync = (Boolean) newValue;
		} else if (preference.equals(autoRemovePreference)) {
			Options.podcastAutoRemove = (Boolean) newValue;
		} else if (preference.equals(rememberTrackPositionPreference)) {
			Options.rememberTrackPosition = (Boolean) newValue;
		} else if (preference.equals(continuesPlayingPreference)) {
			Options.continuesPlaying = (Boolean) newValue;
		} else if (preference.equals(previousActionBehaviorPreference)) {
			Options.isAdvancedPrevBehavour = (Boolean) newValue;
		}
		// Returning true lets the checkbox accept and persist the new value.
		settingsChanged = true;
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag is cleared before the save call so the next pause saves only after new changes.
		if (settingsChanged) {
			settingsChanged = false;
			OptionsStore.saveSettingsInBackground(getActivity());
		}

	}

}
