/*
 * Lets the user bind an action to single, double and triple presses of the wired headset button
 * and of the Bluetooth play/pause, next and previous buttons. onCreate builds the list entries
 * from ActionContainer's action names and reads current bindings from OptionsStore into
 * keyToAction. It then fills each of the twelve list preferences. A change calls saveHotkey, which
 * updates the row, removes or replaces the binding, and saves in the background. The entry value
 * "_clear" stands for no action.
 */
package com.gardatro.gui.options.headset;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.actions.Action;
import com.gardatro.actions.ActionContainer;
import com.astroplayerdarfm.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ExceptionLogger;
import unnamed.HeadsetButtonPreferences;
import unnamed.KeyActions;
import unnamed.OptionsStore;

public class HeadsetHotkeysPreferenceActivity extends AstroPlayerPreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	HeadsetButtonPreferences headsetPrefs;
	/**
	 * Parallel arrays: actionTitles[i] is the label shown for actionValues[i], the value each list
	 * stores.
	 */
	private String[] actionTitles;
	private String[] actionValues;
	private Map<String, String> keyToAction; // map of keys to action names

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headsetPrefs = new HeadsetButtonPreferences(this, getPreferenceManager());

		setPreferenceScreen(headsetPrefs.screen);
		setTitle(R.string.HEADSET_HOTKEYS_TITLE);

		// Both must run before the setupHotkeyPreference calls, which need actionTitles and
		// actionValues for their entries and keyToAction for their current values.
		loadActions();
		buildKeyMap();
		
		// load keys
		setupHotkeyPreference(headsetPrefs.wiredSingleClick, KeyActions.KeyAction.keyHeadset, "");
		// The suffix is appended to the key's enum name to form the option name. This row looks up
		// "keyHeadsetDouble", while the single-click row uses the bare "keyHeadset".
		setupHotkeyPreference(headsetPrefs.wiredDoubleClick, KeyActions.KeyAction.keyHeadset, "Double");
		setupHotkeyPreference(headsetPrefs.wiredTripleClick, KeyActions.KeyAction.keyHeadset, "Triple");

		setupHotkeyPreference(headsetPrefs.bluetoothPlayPauseSingle, KeyActions.KeyAction.keyBluetoothPlayPause, "");
		setupHotkeyPreference(headsetPrefs.bluetoothPlayPauseDouble, KeyActions.KeyAction.keyBluetoothPlayPause, "Double");
		setupHotkeyPreference(headsetPrefs.bluetoothPlayPauseTriple, KeyActions.KeyAction.keyBluetoothPlayPause, "Triple");

		setupHotkeyPreference(headsetPrefs.bluetoothNextSingle, KeyActions.KeyAction.keyBluetoothNext, "");
		setupHotkeyPreference(headsetPrefs.bluetoothNextDouble, KeyActions.KeyAction.keyBluetoothNext, "Double");
		setupHotkeyPreference(headsetPrefs.bluetoothNextTriple, KeyActions.KeyAction.keyBluetoothNext, "Triple");

		setupHotkeyPreference(headsetPrefs.bluetoothPreviousSingle, KeyActions.KeyAction.keyBluetoothPrevious, "");
		setupHotkeyPreference(headsetPrefs.bluetoothPreviousDouble, KeyActions.KeyAction.keyBluetoothPrevious, "Double");
		setupHotkeyPreference(headsetPrefs.bluetoothPreviousTriple, KeyActions.KeyAction.keyBluetoothPrevious, "Triple");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true for each of the twelve rows lets the list keep the value; any other
		// preference is rejected.
		boolean result = true;

		if (preference.equals(headsetPrefs.wiredSingleClick)) {
			saveHotkey(headsetPrefs.wiredSingleClick, KeyActions.KeyAction.keyHeadset, "", (String) newValue);

		} else if (preference.equals(headsetPrefs.wiredDoubleClick)) {
			saveHotkey(headsetPrefs.wiredDoubleClick, KeyActions.KeyAction.keyHeadset, "Double", (String) newValue);

		} else if (preference.equals(headsetPrefs.wiredTripleClick)) {
			saveHotkey(headsetPrefs.wiredTripleClick, KeyActions.KeyAction.keyHeadset, "Triple", (String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothPlayPauseSingle)) {
			saveHotkey(headsetPrefs.bluetoothPlayPauseSingle, KeyActions.KeyAction.keyBluetoothPlayPause, "",
					(String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothPlayPauseDouble)) {
			saveHotkey(headsetPrefs.bluetoothPlayPauseDouble, KeyActions.KeyAction.keyBluetoothPlayPause, "Double",
					(String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothPlayPauseTriple)) {
			saveHotkey(headsetPrefs.bluetoothPlayPauseTriple, KeyActions.KeyAction.keyBluetoothPlayPause, "Triple",
					(String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothNextSingle)) {
			saveHotkey(headsetPrefs.bluetoothNextSingle, KeyActions.KeyAction.keyBluetoothNext, "", (String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothNextDouble)) {
			saveHotkey(headsetPrefs.bluetoothNextDouble, KeyActions.KeyAction.keyBluetoothNext, "Double",
					(String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothNextTriple)) {
			saveHotkey(headsetPrefs.bluetoothNextTriple, KeyActions.KeyAction.keyBluetoothNext, "Triple",
					(String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothPreviousSingle)) {
			saveHotkey(headsetPrefs.bluetoothPreviousSingle, KeyActions.KeyAction.keyBluetoothPrevious, "",
					(String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothPreviousDouble)) {
			saveHotkey(headsetPrefs.bluetoothPreviousDouble, KeyActions.KeyAction.keyBluetoothPrevious, "Double",
					(String) newValue);

		} else if (preference.equals(headsetPrefs.bluetoothPreviousTriple)) {
			saveHotkey(headsetPrefs.bluetoothPreviousTriple, KeyActions.KeyAction.keyBluetoothPrevious, "Triple",
					(String) newValue);

		} else {
			result = false;
		}

		return result;
	}

	private void saveHotkey(ListPreference pref, KeyActions.KeyAction key, String suffix, String actionName) {
		pref.setSummary(Action.getLocalizedString(actionName, this));
		pref.setValue(actionName);

		// "_clear" is the value of the first list entry and only removes the binding.
		if (actionName.equals("_clear")) {
			clearKey(key, suffix);
		} else {
			assignKey(key, suffix, actionName);
		}
	}

	private void setupHotkeyPreference(ListPreference pref, KeyActions.KeyAction defaultKey, String suffix) {
		pref.setEntries(actionTitles);
		pref.setEntryValues(actionValues);
		pref.setOnPreferenceChangeListener(this);
		loadHotkeyValue(pref, defaultKey, suffix);
	}
	
	private void loadHotkeyValue(ListPreference pref, KeyActions.KeyAction key, String suffix) {
		// For example, keyBluetoothNext with suffix "Triple" looks up "keyBluetoothNextTriple".
		// With no entry, the row shows the "_clear" value and an empty summary.
		String actionName = keyToAction.get(key.name() + suffix);

		if (actionName != null) {
			pref.setValue(actionName);
			pref.setSummary(Action.getLocalizedString(actionName, this));
		} else {
			// No action assigned
			pref.setValue("_clear");
			pref.setSummary("");
		}
	}
	
	private void loadActions() {
		String[] actionNames = ActionContainer.getActionNames();
		fillActionLists(actionNames);
	}
	

	private void fillActionLists(String[] actionNames) {
		// One extra slot holds the not-assigned entry at index 0. Three action names give arrays
		// of length four, with the names at indices 1 to 3.
		actionTitles = new String[actionNames.length + 1];
		actionValues = new String[actionNames.length + 1];

		actionTitles[0] = getString(R.string.NOT_ASSIGNED);
		actionValues[0] = "_clear";

		for (int i = 0; i < actionNames.length; i++) {
			String actionName = actionNames[i];
			actionTitles[i + 1] = Action.getLocalizedString(actionName, this);
			actionValues[i + 1] = actionName;
		}
	}

	private void buildKeyMap() {
		String[] actionNames = ActionContainer.getActionNames();
		keyToAction = new HashMap<String, String>();

		for (String actionName : actionNames) {
			String[] actionOptions;
			try {
				// An action whose option values cannot be read is logged and skipped, so its
				// bindings are absent and their rows show as not assigned.
				actionOptions = OptionsStore.getOptionValues(actionName);
			} catch (Exception e) {
				ExceptionLogger.logException(e);
				continue;
			}
			for (String optionName : actionOptions) {
				// Only option values starting with "key" are bindings. If two actions claim the
				// same key, the later action in getActionNames order overwrites the earlier one.
				if (optionName.startsWith("key")) {
					keyToAction.put(optionName, actionName);
				}
			}
		}
	}

	private void assignKey(KeyActions.KeyAction key, String suffix, String actionName) {
		// The current binding for this key and suffix is removed before the new action is added,
		// so the new action replaces it.
		OptionsStore.removeOption(key, suffix);
		OptionsStore.addOption(actionName, key, suffix);
		OptionsStore.saveSettingsInBackground(this);
	}

	private void clearKey(KeyActions.KeyAction key, String suffix) {
		OptionsStore.removeOption(key, suffix);
		// Saves without adding an option, leaving the key and suffix unbound.
		OptionsStore.saveSettingsInBackground(this);
	}
}
