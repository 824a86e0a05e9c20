/*
 * Settings screen for automatic downloads. An action-bar Switch turns the feature on or off and
 * greys out the two preferences below it, while the notification checkbox and update-interval
 * dialog write straight into static Options fields. onCreate loads the preference XML and
 * onActivityCreated looks up the preferences and registers listeners. onResume then refreshes them
 * from Options each time the screen returns. Any change sets settingsChanged, and onPause uses it
 * to save and sync on a background thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.rewindinterval.IntervalDialogPreference;
import com.astroplayerdarfm.R;

public class AutoDownloadSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {

    private CheckBoxPreference notificationPreference;
    private IntervalDialogPreference intervalPreference;
    Switch autoDownloadSwitch;

    /**
     * Set by both listeners and cleared in onPause, so a save and sync happens only after
     * something was changed.
     */
    private boolean settingsChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.darfm_autodownload_options);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // findPreference returns null for a key absent from the XML, which would make the listener
        // calls below throw; the casts assume the XML types match.
        notificationPreference = (CheckBoxPreference) findPreference("showDownloadsNotification");
        intervalPreference = (IntervalDialogPreference) findPreference("subscriptionUpdateInterval");

        notificationPreference.setOnPreferenceChangeListener(this);
        intervalPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items already in the menu before this fragment's actions are
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.darfm_autodownload_actions, menu);
        autoDownloadSwitch = (Switch) menu.findItem(R.id.switcher).getActionView();
        // The listener is attached before setChecked, so when the stored value differs from the
        // Switch's current state, onCheckedChanged runs and also sets settingsChanged.
        autoDownloadSwitch.setOnCheckedChangeListener(this);
        autoDownloadSwitch.setChecked(Options.DARFMAutoDownload);
    }

    @Override
    public void onResume() {
        super.onResume();

        setPreferencesEnabled(Options.DARFMAutoDownload);
        notificationPreference.setChecked(Options.DARFMshowDownloadsNotification);
        // The interval is kept in milliseconds but shown in minutes: 3,600,000 / 60,000 = 60, and
        // integer division drops any leftover seconds.
        intervalPreference.setValue(Options.podcastUpdateInterval / (60 * 1000));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.equals(notificationPreference)) {
            Options.DARFMshowDownloadsNotification = (Boolean) newValue;
        } else if (preference.equals(intervalPreference)) {
            // Minutes back to milliseconds: 15 becomes 900,000. The product is computed in int, so
            // values above 35791 minutes would overflow.
            Options.podcastUpdateInterval = ((Integer) newValue) * 60 * 1000;
        }


        // Reached for any preference, including ones matched by neither branch; returning true
        // lets the preference keep the new value.
        settingsChanged = true;
        return true;
    }

    /**
     * When disabled, both preferences show the turn-off reason as their summary; when enabled, the
     * interval summary is cleared.
     */
    private void setPreferencesEnabled(boolean enabled) {
        notificationPreference.setEnabled(enabled);
        intervalPreference.setEnabled(enabled);

        if (enabled) {
            notificationPreference.setSummary(R.string.DARFM_SHOW_NOTIFICATION_DESCRIPTION);
            intervalPreference.setSummary(null);
        } else {
            notificationPreference.setSummary(R.string.DARFM_AUTO_DOWNLOAD_TURN_OFF_REASON);
            intervalPreference.setSummary(R.string.DARFM_AUTO_DOWNLOAD_TURN_OFF_REASON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (settingsChanged) {
            // Cleared before the thread starts, so a later pause without new edits does not save
            // again.
            settingsChanged = false;

            // Saving and syncing run off the main thread. They use the activity captured here, so
            // a later detach of the fragment does not affect them.
            final Activity activity = getActivity();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (activity != null) {
                        // Settings are saved before the sync runs.
                        OptionsStore.saveSettings(activity);
                        DarfmSync.sync(activity);
                    }
                }

            }).start();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Options is updated at once; persisting waits for onPause.
        Options.DARFMAutoDownload = isChecked;
        setPreferencesEnabled(isChecked);
        settingsChanged = true;
    }
}
