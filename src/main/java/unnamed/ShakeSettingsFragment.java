/*
 * Preference screen for the shake gesture: an enable checkbox and a list that picks which action a
 * shake triggers. populateActionEntries fills the list with "_clear" first, then every action from
 * ActionContainer. onResume reads the current state from Options and from OptionsStore key
 * bindings. onPreferenceChange either saves the enable flag and broadcasts a reset, or rebinds the
 * shake key to the chosen action. A sensitivity entry, when present, opens ShakeOptionsController.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;

import com.gardatro.actions.Action;
import com.gardatro.actions.ActionContainer;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.shake.ShakeOptionsController;
import com.gardatro.hotkeys.shake.BroadShakeCommander;
import com.astroplayerdarfm.R;

public class ShakeSettingsFragment extends PreferenceFragment implements OnPreferenceChangeListener{

	private ListPreference shakeActionPref;
	private CheckBoxPreference shakeEnabledPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.darfm_shake_options);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		shakeEnabledPref = (CheckBoxPreference) findPreference("activateShake");
		
		shakeActionPref = (ListPreference) findPreference("setupShakeAction");
		// The entries must exist before onResume calls setValue, so the stored value matches an
		// entry.
		populateActionEntries(shakeActionPref, ActionContainer.getActionNames());

		Preference manageShakeSensitivity = (Preference) findPreference("shakeSensitivity");
		// Only this preference is null-checked; the other two are assumed present in the XML.
		if (manageShakeSensitivity != null) {
			manageShakeSensitivity.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(), ShakeOptionsController.class);
					// parentTag receives the simple class name, "ShakeSettingsFragment".
					intent.putExtra("parentTag", ShakeSettingsFragment.this.getClass().getSimpleName());
					startActivity(intent);
					return true;
				}
			});
		}

		shakeEnabledPref.setOnPreferenceChangeListener(this);
		shakeActionPref.setOnPreferenceChangeListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		shakeEnabledPref.setChecked(Options.shakeEnabled);

		// Scans every action's key bindings, so the list always reflects OptionsStore rather than
		// the list's own stored value.
		String shakeActionName = findAssignedShakeAction();
		if (shakeActionName != null) {
			shakeActionPref.setValue(shakeActionName);
			shakeActionPref.setSummary(Action.getLocalizedString(shakeActionName, getActivity()));
		} else {
			// "_clear" is the first entry added by populateActionEntries and stands for no action.
			shakeActionPref.setValue("_clear");
			shakeActionPref.setSummary(getString(R.string.SETUP_SHAKE_ACTION_DESCRIPTION));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.equals(shakeEnabledPref)) {
			Options.shakeEnabled = (Boolean) newValue;
			// The flag is saved right away, unlike the action choice, which saves in the
			// background.
			OptionsStore.saveSettings(getActivity());
			// The "ShakeManager.ACTION" broadcast carries COMMAND_RESET under the "COMMAND" extra.
			Intent resetShakeDetectionBroadcast = new Intent(
					"ShakeManager.ACTION");
			resetShakeDetectionBroadcast.putExtra("COMMAND",
					BroadShakeCommander.COMMAND_RESET);
			getActivity().sendBroadcast(resetShakeDetectionBroadcast);
		} else if (preference.equals(shakeActionPref)) {
			
			final String setupAction = (String) newValue;
			
			shakeActionPref.setSummary(setupAction.equals("_clear")
					? getString(R.string.SETUP_SHAKE_ACTION_DESCRIPTION)
					: Action.getLocalizedString(setupAction, getActivity()));
			
			shakeActionPref.setValue(setupAction);

			// The shake key is removed before it is re-added, so it stays bound to at most one
			// action.
			if (setupAction.equals("_clear")) {
				OptionsStore.removeOption(KeyActions.KeyAction.keyShake, "");
			} else {
				OptionsStore.removeOption(KeyActions.KeyAction.keyShake, "");
				OptionsStore.addOption(setupAction, KeyActions.KeyAction.keyShake, "");
			}
			OptionsStore.saveSettingsInBackground(getActivity());
		}
		return true; // Returning true tells the Android system to (persist) as
						// the new value
	}

	// Returns the last action whose assigned keys include the shake key, or null
	private String findAssignedShakeAction() {
		// If two actions list the shake key, the one later in getActionNames order wins. An action
		// whose values throw is logged and skipped.
		String ret = null;
		for (String currentActionName : ActionContainer.getActionNames()) {
			String[] actionKeys;
			try {
				actionKeys = OptionsStore
						.getOptionValues(currentActionName);
			} catch (Exception e) {
				ExceptionLogger.logException(e);
				continue;
			}
			for (String key : actionKeys) {
				if (key.equals(KeyActions.KeyAction.keyShake.name())) {
					ret = currentActionName;
				}
			}
		}
		return ret;
	}

	private void populateActionEntries(ListPreference lp, String[] actionNames) {

		String notAssignedString = getString(R.string.NOT_ASSIGNED);
		String notAssignedActionName = "_clear";
		// The arrays are one longer than the action list, with slot 0 for "not assigned": three
		// actions give four entries.
		String[] actionLabels = new String[actionNames.length + 1];
		String[] actionValues = new String[actionNames.length + 1];

		actionLabels[0] = notAssignedString;
		actionValues[0] = notAssignedActionName;

		for (int i = 0; i < actionNames.length; i++) {
			String actionName = actionNames[i];
			actionLabels[i + 1] = Action.getLocalizedString(actionName,
					getActivity());
			actionValues[i + 1] = actionName;
		}

		lp.setEntries(actionLabels);
		lp.setEntryValues(actionValues);

	}

}
