/*
 * Builds the shake preference screen from ShakePreferences, lists every action plus a "not
 * assigned" entry for the shake key, and opens ShakeOptionsController from the sensitivity item.
 * onResume refills the switch and the chosen action from the stored settings each time the screen
 * comes back. The switch saves the settings at once and broadcasts a reset to the shake listener.
 * Choosing an action removes the old shake binding, adds the new one unless the choice is
 * "_clear", and saves in the background.
 */
package com.gardatro.gui.options.shake;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.actions.Action;
import com.gardatro.actions.ActionContainer;
import com.gardatro.components.options.Options;
import com.gardatro.hotkeys.shake.BroadShakeCommander;
import com.astroplayerdarfm.R;

import unnamed.ExceptionLogger;
import unnamed.KeyActions;
import unnamed.OptionsStore;
import unnamed.ShakePreferences;

/**
 * Shake options: the on/off switch (Options.shakeEnabled), the action bound to the shake key, and
 * the sensitivity screen (ShakeOptionsController).
 */
public class ShakePreferenceActivity extends AstroPlayerPreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	ShakePreferences shakePrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.SHAKE_OPTIONS);
		shakePrefs = new ShakePreferences(this, getPreferenceManager());
		setPreferenceScreen(shakePrefs.rootScreen);

		String[] actionNames = ActionContainer.getActionNames();
		// One slot more than there are actions, for the entry at index 0.
		String[] labels = new String[actionNames.length + 1];
		String[] values = new String[actionNames.length + 1];
		// Index 0 is "not assigned"; its value "_clear" removes the binding.
		labels[0] = getString(R.string.NOT_ASSIGNED);
		values[0] = "_clear";
		for (int i = 0; i < actionNames.length; i++) {
			// Entry i + 1 holds action i, so the first action lands at index 1.
			labels[i + 1] = Action.getLocalizedString(actionNames[i], this);
			values[i + 1] = actionNames[i];
		}
		shakePrefs.actionPreference.setEntries(labels);
		shakePrefs.actionPreference.setEntryValues(values);

		shakePrefs.sensitivityPreference.setIntent(new Intent(this, ShakeOptionsController.class));
		shakePrefs.activatePreference.setOnPreferenceChangeListener(this);
		shakePrefs.actionPreference.setOnPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, since the sensitivity screen can switch shaking on or off.
		shakePrefs.activatePreference.setChecked(Options.shakeEnabled);
		String actionName = findShakeAction();
		if (actionName != null) {
			shakePrefs.actionPreference.setValue(actionName);
			shakePrefs.actionPreference.setSummary(Action.getLocalizedString(actionName, this));
		} else {
			shakePrefs.actionPreference.setValue("_clear");
			shakePrefs.actionPreference.setSummary(getString(R.string.SETUP_SHAKE_ACTION_DESCRIPTION));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Saved with saveSettings, not the background save, before the reset broadcast goes out.
		if (preference == shakePrefs.activatePreference) {
			Options.shakeEnabled = (Boolean) newValue;
			OptionsStore.saveSettings(this);
			Intent reset = new Intent("ShakeManager.ACTION");
			reset.putExtra("COMMAND", BroadShakeCommander.COMMAND_RESET);
			sendBroadcast(reset);
		} else if (preference == shakePrefs.actionPreference) {
			String action = (String) newValue;
			shakePrefs.actionPreference.setSummary(action.equals("_clear")
					? getString(R.string.SETUP_SHAKE_ACTION_DESCRIPTION)
					: Action.getLocalizedString(action, this));
			// The old binding goes first, whatever it was; for "_clear" nothing is added back.
			OptionsStore.removeOption(KeyActions.KeyAction.keyShake, "");
			if (!action.equals("_clear"))
				OptionsStore.addOption(action, KeyActions.KeyAction.keyShake, "");
			OptionsStore.saveSettingsInBackground(this);
		}
		// Every change is accepted, so the list keeps the chosen value.
		return true;
	}

	/** The last action, in getActionNames order, whose option value holds the shake key. */
	private String findShakeAction() {
		// Stays null when no action holds the shake key, which onResume shows as not assigned.
		String found = null;
		for (String actionName : ActionContainer.getActionNames()) {
			try {
				// An action whose values cannot be read is logged and skipped, and the search goes
				// on with the next one.
				for (String key : OptionsStore.getOptionValues(actionName))
					if (key.equals(KeyActions.KeyAction.keyShake.name()))
						found = actionName;
			} catch (Exception e) {
				ExceptionLogger.logException(e);
			}
		}
		return found;
	}
}
