/*
 * Headset settings: three checkboxes and a click-sensitivity list, mirrored into static Options
 * fields. onResume copies the Options values into the widgets, and onPreferenceChange writes the
 * user's choices back. Beep and sensitivity changes are saved at once; the other two set
 * settingsChanged and are saved in onPause. A separate preference opens NewSettingsActivity with
 * the extra settings_type set to 3.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.gardatro.components.options.Options;
import com.gardatro.darfm.options.NewSettingsActivity;
import com.astroplayerdarfm.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HeadsetSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference startByHeadsetPreference;
    private CheckBoxPreference headsetPlugResumePreference;
    private CheckBoxPreference beepSignalPreference;
    private ListPreference sensitivityPreference;

    private boolean settingsChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.darfm_headset_options);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Preference setupHeadsetButtons = findPreference("setupHeadsetButtons");
        // Only this preference is null-checked; the four looked up below must exist in the XML.
        if(setupHeadsetButtons != null) {
            setupHeadsetButtons.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent settingsIntent = new Intent(getActivity(), NewSettingsActivity.class);
                    settingsIntent.putExtra("settings_type", 3);

                    startActivity(settingsIntent);

                    return true;
                }
            });
        }

        startByHeadsetPreference = (CheckBoxPreference) findPreference("startByHeadset");
        headsetPlugResumePreference = (CheckBoxPreference) findPreference("headsetPlugResume");
        beepSignalPreference = (CheckBoxPreference) findPreference("beepSignal");
        sensitivityPreference = (ListPreference) findPreference("doubleAndTripleClicksSensitivity");

        // Entries are filled here, once, before onResume selects the current value among them.
        populateSensitivityEntries(sensitivityPreference);

        startByHeadsetPreference.setOnPreferenceChangeListener(this);
        headsetPlugResumePreference.setOnPreferenceChangeListener(this);
        beepSignalPreference.setOnPreferenceChangeListener(this);
        sensitivityPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        startByHeadsetPreference.setChecked(Options.isStartByHeadsetClick);
        headsetPlugResumePreference.setChecked(Options.headsetPlugResume);
        beepSignalPreference.setChecked(Options.isBeepSignal);
        // The int delay becomes a string to match the string entry values; a delay outside 300 to
        // 1000 in steps of 100 matches no entry.
        sensitivityPreference.setValue(Options.doubleOrTripleClickDelay + "");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Set for every change; the sensitivity branch clears it again because that branch has
        // already saved.
        settingsChanged = true;
        if(preference.equals(startByHeadsetPreference)) {
            Options.isStartByHeadsetClick = (Boolean)newValue;
        } else if(preference.equals(headsetPlugResumePreference)) {
            Options.headsetPlugResume = (Boolean) newValue;
        } else if(preference.equals(beepSignalPreference)) {
            Options.isBeepSignal = (Boolean)newValue;
            OptionsStore.saveSettingsInBackground(getActivity());
        } else if(preference.equals(sensitivityPreference)) {
            // Entries are all numeric strings, so "500" parses to 500 ms.
            Options.doubleOrTripleClickDelay = Integer.valueOf((String) newValue);
            OptionsStore.saveSettingsInBackground(getActivity());
            settingsChanged = false;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (settingsChanged) {
            settingsChanged = false;

            // One background save covers any start-by-headset or plug-resume changes made while
            // the screen was shown.
            OptionsStore.saveSettingsInBackground(getActivity());
        }
    }

    private void populateSensitivityEntries(ListPreference preference) {
        String[] sensitivityOptions = new String[8];
        for(int i = 0; i < sensitivityOptions.length; i++) {
            // Evaluated left to right, so the int sum is formed before the string join: i=0 gives
            // "300" and i=7 gives "1000". The same strings serve as both labels and values.
            sensitivityOptions[i] = 300 + 100 * i + "";
        }

        preference.setEntries(sensitivityOptions);
        preference.setEntryValues(sensitivityOptions);
    }


}
