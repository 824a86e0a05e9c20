/*
 * Shows the equalizer settings screen and keeps the equalizer mode, band count and stereo-to-mono
 * flag in Options. onCreate seeds each row from Options. onPreferenceChange updates summaries and
 * shows or hides the band-count row by mode. onPause compares the screen with Options and saves
 * only when something differs.
 */
package com.gardatro.gui.options.equalizer;

import android.os.Bundle;
import android.preference.Preference;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import unnamed.EqualizerPreferences;
import unnamed.OptionsStore;

public class EqSettingsController extends AstroPlayerPreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	private EqualizerPreferences eqPrefs;
	private int bandsCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.EQUALIZER_SETTINGS);

		eqPrefs = new EqualizerPreferences(getPreferenceManager(), this);

		eqPrefs.equalizerPref.setOnPreferenceChangeListener(this);
		eqPrefs.boundsPref.setOnPreferenceChangeListener(this);

		int bands = Options.equalizerBandsNumber;

		eqPrefs.boundsPref.setValue(Integer.toString(bands));
		String summary = bands + " " + getString(R.string.BANDS);
		eqPrefs.boundsPref.setSummary(summary);
		// Band count on entry. onPreferenceChange writes new counts straight into Options, so
		// saveSettings detects a band change by comparing against this snapshot.
		bandsCount = bands;

		// Any stored mode other than "android" selects index 1, the mpg123 entry.
		if ("android".equals(Options.equalizerMode)) {
			eqPrefs.equalizerPref.setValueIndex(0);
			eqPrefs.equalizerPref.setSummary(getString(R.string.EQUALIZER_ANDROID));
		} else {
			eqPrefs.equalizerPref.setValueIndex(1);
			eqPrefs.equalizerPref.setSummary(getString(R.string.EQUALIZER_MPG123));
		}

		eqPrefs.stereoPref.setChecked(Options.isStereo2Mono);
		eqPrefs.stereoPref.setOnPreferenceClickListener(this);

		setPreferenceScreen(eqPrefs.equalizerScreen);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		saveSettings();
	}

	private void saveSettings() {
		boolean needToSave = false;
		String mode = eqPrefs.equalizerPref.getValue();
		// A null list value leaves the stored mode untouched, and an equal value does not trigger
		// a save.
		if (mode != null && !Options.equalizerMode.equals(mode)) {
			Options.equalizerMode = mode;
			needToSave = true;
		}

		if (bandsCount != Options.equalizerBandsNumber) {
			needToSave = true;
		}

		boolean stereo = eqPrefs.stereoPref.isChecked();
		if (Options.isStereo2Mono != stereo) {
			Options.isStereo2Mono = stereo;
			needToSave = true;
		}

		if (needToSave) {
			OptionsStore.saveSettings(this);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.equals(eqPrefs.equalizerPref)) {
			// Band count applies only to the android equalizer, so the row is removed for mpg123
			// and added back otherwise. Returning true lets the list store the new mode, which
			// saveSettings later copies into Options.
			if (newValue.equals("mpg123")) {
				eqPrefs.equalizerPref.setSummary(getString(R.string.EQUALIZER_MPG123));
				eqPrefs.equalizerScreen.removePreference(eqPrefs.boundsPref);
			} else { // android
				eqPrefs.equalizerPref.setSummary(getString(R.string.EQUALIZER_ANDROID));
				eqPrefs.equalizerScreen.addPreference(eqPrefs.boundsPref);
			}
			return true;

		} else if (preference.equals(eqPrefs.boundsPref)) {
			// Parses the chosen entry value; a non-numeric value would throw NumberFormatException
			// here.
			Options.equalizerBandsNumber = Integer.valueOf((String) newValue);
			eqPrefs.boundsPref.setValue((String) newValue);
			eqPrefs.boundsPref.setSummary(newValue + " " + getString(R.string.BANDS));
			return true;
		}
		return false;
	}
}
