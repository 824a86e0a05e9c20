/*
 * Shows the general settings screen, where the player mode chooses between the standard and
 * advanced player. onCreate maps Options.useExperimentalPlayerMode to the list value and records
 * it in lastPlayerMode. onPreferenceChange updates the summary, sets Options.equalizerMode, and
 * shows the equalizer row only for the advanced player. onPause applies and saves a mode change.
 * The equalizer row opens EqSettingsController, and the playback speed row opens
 * PlaybackSpeedOptions through its intent.
 */
package com.gardatro.gui.options.general;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.equalizer.EqSettingsController;
import com.gardatro.gui.options.playbackspeed.PlaybackSpeedOptions;
import com.astroplayerdarfm.R;

import unnamed.EqualizerSettings;
import unnamed.OptionsStore;
import unnamed.PlayerPreferences;
import unnamed.PlayerServiceClient;

public class GeneralController extends AstroPlayerPreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	private PlayerPreferences generalPrefs;
	private String lastPlayerMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.GENERAL);

		generalPrefs = new PlayerPreferences(getPreferenceManager(), this);
		generalPrefs.playerModePreference.setOnPreferenceChangeListener(this);
		generalPrefs.equalizerPreference.setOnPreferenceClickListener(this);
		generalPrefs.playbackSpeedPreference.setIntent(new Intent(this, PlaybackSpeedOptions.class));

		if (Options.useExperimentalPlayerMode) {
			generalPrefs.playerModePreference.setValue(getString(R.string.ADVANCED_PLAYER));
			generalPrefs.playerModePreference.setSummary(getString(R.string.ADVANCED_PLAYER));
		} else {
			generalPrefs.playerModePreference.setValue(getString(R.string.STANDARD_PLAYER));
			generalPrefs.playerModePreference.setSummary(getString(R.string.STANDARD_PLAYER));
		}

		// Baseline for applySettings: a mode change is applied only when the list value differs
		// from this on pause.
		lastPlayerMode = generalPrefs.playerModePreference.getValue();
		
		setPreferenceScreen(generalPrefs.settingsScreen);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result;

		if (preference == generalPrefs.equalizerPreference) {
			startActivity(new Intent(this, EqSettingsController.class));
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		applySettings();
	}

	private void applySettings() {
		boolean needed = false;

		String mode = generalPrefs.playerModePreference.getValue();
		// Updating lastPlayerMode stops a later pause from applying the same change twice.
		if (mode != null && !mode.equals(lastPlayerMode)) {
			lastPlayerMode = mode;
			Options.useExperimentalPlayerMode = lastPlayerMode.equals(getString(R.string.ADVANCED_PLAYER));
			needed = true;
			
			// A mode switch resets the player service's equalizer and current track, then applies
			// the new mode through EqualizerSettings, before the options are saved.
			PlayerServiceClient.resetEqualizer();
			PlayerServiceClient.resetCurrentTrack();
			EqualizerSettings.applyPlayerModeOne(this);
		}
		
		if (needed) {
			OptionsStore.saveSettings(this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result;

		if (preference.equals(generalPrefs.playerModePreference)) {
			generalPrefs.playerModePreference.setSummary((String) newValue);
			if (newValue.toString().equals(getString(R.string.ADVANCED_PLAYER))) {
				// The equalizer mode goes into Options at once. It reaches storage only through
				// the save in applySettings, which runs when the mode differs from lastPlayerMode.
				Options.equalizerMode = "mpg123";
				generalPrefs.settingsScreen.addPreference(generalPrefs.equalizerPreference);
			} else { // standard
				Options.equalizerMode = "android";
				generalPrefs.settingsScreen.removePreference(generalPrefs.equalizerPreference);
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
