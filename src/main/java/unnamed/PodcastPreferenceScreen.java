/*
 * Builds the podcast settings screen in code. The constructor creates a PreferenceScreen from the
 * given PreferenceManager, then creates and labels each preference with the shared preference
 * layout. Finally it adds seven of them to the screen. The fields are public, so code holding this
 * object can reach the screen and each preference after construction.
 */
package unnamed;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.gardatro.Strings;
import com.gardatro.gui.options.rewindinterval.IntervalDialogPreference;
import com.astroplayerdarfm.R;

public class PodcastPreferenceScreen {
  /**
   * Created by the PreferenceManager, it holds the preferences in the order they are added at the
   * end of the constructor.
   */
  public PreferenceScreen screen;
  /**
   * It gets a layout and title but, unlike the other preferences, is not added to screen by this
   * constructor.
   */
  public Preference downloadFolder;
  public CheckBoxPreference sortToName;
  public CheckBoxPreference downloadOnWifi;
  public CheckBoxPreference autoDownload;
  public CheckBoxPreference autoRemove;
  public CheckBoxPreference showNotification;
  public IntervalDialogPreference updateInterval;
  public IntervalDialogPreference downloadLastInterval;
  
  public PodcastPreferenceScreen(final Context context, final PreferenceManager prefMan) {
    //podcasts
    this.screen = prefMan.createPreferenceScreen(context);
        
    this.downloadFolder  = new Preference(context);
    this.downloadFolder.setLayoutResource(R.layout.preference);
    this.downloadFolder.setTitle(R.string.PODCASTS_DOWNLOAD_FOLDER);
    
    this.sortToName = new CheckBoxPreference(context);
    this.sortToName.setLayoutResource(R.layout.preference);
    this.sortToName.setTitle(R.string.SORT_TO_NAME);
    this.sortToName.setSummary(context.getString(R.string.SORT_TO_NAME_DESCRIPTION));

    this.downloadOnWifi = new CheckBoxPreference(context);
    this.downloadOnWifi.setLayoutResource(R.layout.preference);
    this.downloadOnWifi.setTitle(R.string.DOWNLOAD_WHEN_WIFI);
    this.downloadOnWifi.setSummary(context.getString(R.string.DOWNLOAD_WHEN_WIFI_DESCRIPTION));
    
    this.autoDownload = new CheckBoxPreference(context);
    this.autoDownload.setLayoutResource(R.layout.preference);
    // The title passes the resolved resource string through Strings.getResource, while most other
    // titles are set straight from a resource id. autoRemove does the same.
    this.autoDownload.setTitle(Strings.getResource(context.getString(R.string.PODCAST_AUTO_DOWNLOAD)));
    this.autoDownload.setSummary(context.getString(R.string.PODCAST_AUTO_DOWNLOAD_DESCRIPTION));
    
    this.autoRemove = new CheckBoxPreference(context);
    this.autoRemove.setLayoutResource(R.layout.preference);
    this.autoRemove.setTitle(Strings.getResource(context.getString(R.string.PODCAST_AUTO_REMOVE)));
    this.autoRemove.setSummary(context.getString(R.string.PODCAST_AUTO_REMOVE_DESCRIPTION));
    
    this.showNotification  = new CheckBoxPreference(context);
    this.showNotification.setLayoutResource(R.layout.preference);
    this.showNotification.setTitle(R.string.SHOW_NOTIFICATION);
    this.showNotification.setSummary(context.getString(R.string.SHOW_NOTIFICATION_DESCRIPTION));
    
    this.updateInterval = new IntervalDialogPreference(context);
    this.updateInterval.setLayoutResource(R.layout.preference);
    this.updateInterval.setTitle(R.string.PODCASTS_UPDATE_INTERVAL);
    this.updateInterval.setDialogTitle(R.string.PODCASTS_UPDATE_INTERVAL);
    this.updateInterval.setUnit(context.getString(R.string.MIN));
    
    this.downloadLastInterval = new IntervalDialogPreference(context);
    // This sets a minimum of 1 on this preference; updateInterval gets no such call.
    this.downloadLastInterval.setMinValue(1);
    this.downloadLastInterval.setLayoutResource(R.layout.preference);
    this.downloadLastInterval.setTitle(R.string.DOWNLOAD_LAST);
    // The dialog title is an empty string rather than a resource, unlike updateInterval.
    this.downloadLastInterval.setDialogTitle("");
    this.downloadLastInterval.setUnit(context.getString(R.string.EPISODES));
    
    // Preferences are added in this order, which under the group's default ordering-as-added is
    // the order they are listed in.
    this.screen.addPreference(this.sortToName);
    this.screen.addPreference(this.downloadOnWifi);
    this.screen.addPreference(this.autoDownload);
    this.screen.addPreference(this.autoRemove);
    this.screen.addPreference(this.showNotification);
    this.screen.addPreference(this.updateInterval);
    this.screen.addPreference(this.downloadLastInterval);
  }
}
