/*
 * Hotkey settings with twelve list preferences, one for each hardware key (wired headset,
 * Bluetooth play/pause, next, previous) and click count (single, double, triple). Every list
 * offers a "not assigned" entry followed by each action from ActionContainer. Current bindings are
 * found by inverting each action's option list from OptionsStore into keyActionMap, keyed by
 * KeyAction name plus a click postfix. A selection rewrites that one binding in OptionsStore and
 * saves it in the background right away. In onActivityCreated, the entry arrays and the map must
 * be built before setupPreference, which reads both.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.gardatro.actions.Action;
import com.gardatro.actions.ActionContainer;
import com.astroplayerdarfm.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.KeyActions.KeyAction;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HeadsetHotkeysSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private ListPreference headsetSinglePreference;
    private ListPreference headsetDoublePreference;
    private ListPreference headsetTriplePreference;
    private ListPreference bluetoothPlayPauseSinglePreference;
    private ListPreference bluetoothPlayPauseDoublePreference;
    private ListPreference bluetoothPlayPauseTriplePreference;
    private ListPreference bluetoothNextSinglePreference;
    private ListPreference bluetoothNextDoublePreference;
    private ListPreference bluetoothNextTriplePreference;
    private ListPreference bluetoothPreviousSinglePreference;
    private ListPreference bluetoothPreviousDoublePreference;
    private ListPreference bluetoothPreviousTriplePreference;

    /**
     * Key is the KeyAction enum name plus "", "Double" or "Triple" (keyHeadset with "Double" gives
     * "keyHeadsetDouble"); value is the bound action name. If two actions list the same key, the
     * one later in getActionNames wins.
     */
    private Map<String, String> keyActionMap;
    /**
     * Parallel to entryValues: index 0 is the "not assigned" row, and index i+1 holds the
     * localized label of action i.
     */
    private String[] entryNames;
    private String[] entryValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.darfm_headset_hotkeys_options);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headsetSinglePreference = (ListPreference) findPreference("keyHeadsetSingle");
        headsetDoublePreference = (ListPreference) findPreference("keyHeadsetDouble");
        headsetTriplePreference = (ListPreference) findPreference("keyHeadsetTriple");
        bluetoothPlayPauseSinglePreference = (ListPreference) findPreference("keyBluetoothPlayPauseSingle");
        bluetoothPlayPauseDoublePreference = (ListPreference) findPreference("keyBluetoothPlayPauseDouble");
        bluetoothPlayPauseTriplePreference = (ListPreference) findPreference("keyBluetoothPlayPauseTriple");
        bluetoothNextSinglePreference = (ListPreference) findPreference("keyBluetoothNextSingle");
        bluetoothNextDoublePreference = (ListPreference) findPreference("keyBluetoothNextDouble");
        bluetoothNextTriplePreference = (ListPreference) findPreference("keyBluetoothNextTriple");
        bluetoothPreviousSinglePreference = (ListPreference) findPreference("keyBluetoothPreviousSingle");
        bluetoothPreviousDoublePreference = (ListPreference) findPreference("keyBluetoothPreviousDouble");
        bluetoothPreviousTriplePreference = (ListPreference) findPreference("keyBluetoothPreviousTriple");

        buildActionEntries(ActionContainer.getActionNames());

        mapKeysToActions();

        // An empty postfix means single click, so its key is the bare enum name.
        setupPreference(headsetSinglePreference, KeyAction.keyHeadset, "");
        setupPreference(headsetDoublePreference, KeyAction.keyHeadset, "Double");
        setupPreference(headsetTriplePreference, KeyAction.keyHeadset, "Triple");
        setupPreference(bluetoothPlayPauseSinglePreference, KeyAction.keyBluetoothPlayPause, "");
        setupPreference(bluetoothPlayPauseDoublePreference, KeyAction.keyBluetoothPlayPause, "Double");
        setupPreference(bluetoothPlayPauseTriplePreference, KeyAction.keyBluetoothPlayPause, "Triple");
        setupPreference(bluetoothNextSinglePreference, KeyAction.keyBluetoothNext, "");
        setupPreference(bluetoothNextDoublePreference, KeyAction.keyBluetoothNext, "Double");
        setupPreference(bluetoothNextTriplePreference, KeyAction.keyBluetoothNext, "Triple");
        setupPreference(bluetoothPreviousSinglePreference, KeyAction.keyBluetoothPrevious, "");
        setupPreference(bluetoothPreviousDoublePreference, KeyAction.keyBluetoothPrevious, "Double");
        setupPreference(bluetoothPreviousTriplePreference, KeyAction.keyBluetoothPrevious, "Triple");
    }

    @Override
    public void onResume() {
        // Nothing is reloaded here; values are read only once, in onActivityCreated.
        super.onResume();

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.equals(headsetSinglePreference)) {
            assignAction(headsetSinglePreference, KeyAction.keyHeadset, "", (String) newValue);
        } else if (preference.equals(headsetDoublePreference)) {
            assignAction(headsetDoublePreference, KeyAction.keyHeadset, "Double", (String) newValue);
        } else if(preference.equals(headsetTriplePreference)) {
            assignAction(headsetTriplePreference, KeyAction.keyHeadset, "Triple", (String) newValue);
        } else if(preference.equals(bluetoothPlayPauseSinglePreference)) {
            assignAction(bluetoothPlayPauseSinglePreference, KeyAction.keyBluetoothPlayPause, "", (String) newValue);
        } else if(preference.equals(bluetoothPlayPauseDoublePreference)) {
            assignAction(bluetoothPlayPauseDoublePreference, KeyAction.keyBluetoothPlayPause, "Double", (String) newValue);
        } else if(preference.equals(bluetoothPlayPauseTriplePreference)) {
            assignAction(bluetoothPlayPauseTriplePreference, KeyAction.keyBluetoothPlayPause, "Triple", (String) newValue);
        } else if(preference.equals(bluetoothNextSinglePreference)) {
            assignAction(bluetoothNextSinglePreference, KeyAction.keyBluetoothNext, "", (String) newValue);
        } else if(preference.equals(bluetoothNextDoublePreference)) {
            assignAction(bluetoothNextDoublePreference, KeyAction.keyBluetoothNext, "Double", (String) newValue);
        } else if(preference.equals(bluetoothNextTriplePreference)) {
            assignAction(bluetoothNextTriplePreference, KeyAction.keyBluetoothNext, "Triple", (String) newValue);
        } else if(preference.equals(bluetoothPreviousSinglePreference)) {
            assignAction(bluetoothPreviousSinglePreference, KeyAction.keyBluetoothPrevious, "", (String) newValue);
        } else if(preference.equals(bluetoothPreviousDoublePreference)) {
            assignAction(bluetoothPreviousDoublePreference, KeyAction.keyBluetoothPrevious, "Double", (String) newValue);
        } else if(preference.equals(bluetoothPreviousTriplePreference)) {
            assignAction(bluetoothPreviousTriplePreference, KeyAction.keyBluetoothPrevious, "Triple", (String) newValue);
        } else {
            return false;
        }

        return true;
    }

    private void assignAction(ListPreference preference, KeyAction keyAction, String multiClickPostfix, String actionName) {
        // The value is set here as well, and the listener then returns true for the same value.
        preference.setSummary(Action.getLocalizedString(actionName, getActivity()));
        preference.setValue(actionName);

        // "_clear" is the sentinel stored in entryValues[0] for the "not assigned" row.
        if(actionName.equals("_clear")) {
            clearAssignment(keyAction, multiClickPostfix);
        } else {
            saveAssignment(keyAction, multiClickPostfix, actionName);
        }

    }

    private void setupPreference(ListPreference preference, KeyAction keyAction, String multiClickPostfix) {
        preference.setEntries(entryNames);
        preference.setEntryValues(entryValues);

        preference.setOnPreferenceChangeListener(this);

        loadCurrentAction(preference, keyAction, multiClickPostfix);
    }

    private void loadCurrentAction(ListPreference preference, KeyAction keyAction, String multiClickPostfix) {
        // For example, keyBluetoothNext with "Triple" gives "keyBluetoothNextTriple", which
        // matches the keys stored in keyActionMap.
        String key = keyAction.name() + multiClickPostfix;

        String actionName = keyActionMap.get(key);

        if(actionName != null) {
            preference.setValue(actionName);
            preference.setSummary(Action.getLocalizedString(actionName, getActivity()));
        } else {
            // With no binding, the "not assigned" row is selected and the summary is left blank.
            preference.setValue("_clear");
            preference.setSummary("");
        }
    }

    private void buildActionEntries(final String[] actionNames) {
        // One extra slot for the sentinel row, so 5 actions give arrays of length 6.
        entryNames = new String[actionNames.length + 1];
        entryValues = new String[actionNames.length + 1];

        entryNames[0] = getString(R.string.NOT_ASSIGNED);
        entryValues[0] = "_clear";

        for (int i = 0; i < actionNames.length; i++) {
            String name = actionNames[i];

            entryNames[i + 1] = Action.getLocalizedString(name, getActivity());
            entryValues[i + 1] = name;
        }
    }

    private void mapKeysToActions() {
        // The action list is fetched again here rather than reusing the array passed to
        // buildActionEntries.
        String[] actionNames = ActionContainer.getActionNames();

        keyActionMap = new HashMap<>();

        for (String actionName : actionNames) {
            String[] actionOptions;
            try {
                actionOptions = OptionsStore.getOptionValues(actionName);
            } catch (Exception ex) {
                // An action whose options cannot be read is logged and skipped, so any keys it
                // holds show as unassigned.
                ExceptionLogger.logException(ex);
                continue;
            }

            for (String option : actionOptions) {
                // Only options beginning with "key" are key bindings; other options of the action
                // are ignored.
                if (option.startsWith("key")) {
                    keyActionMap.put(option, actionName);
                }
            }
        }
    }

    private void saveAssignment(KeyAction keyAction, String multiClickPostfix, String actionName) {
        // always remove the previous action
        OptionsStore.removeOption(keyAction, multiClickPostfix);
        // Runs after the removal for the same key and postfix, so the new action becomes that
        // key's binding.
        OptionsStore.addOption(actionName, keyAction, multiClickPostfix);
        // Saved on every selection, not deferred to onPause as in the other settings fragments.
        OptionsStore.saveSettingsInBackground(getActivity());
    }

    private void clearAssignment(KeyAction keyAction, String multiClickPostfix) {
        // Clearing only removes the binding; no action is added in its place.
        OptionsStore.removeOption(keyAction, multiClickPostfix);
        OptionsStore.saveSettingsInBackground(getActivity());
    }
}
