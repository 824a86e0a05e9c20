/*
 * Builds the screen for choosing a text charset and writes the choice into shared Options fields.
 * onCreate resolves a default charset from the device locale's country and passes it to
 * CharsetPreferences. It then sends clicks from the fixed rows and every grouped row to
 * onPreferenceClick. Each choice sets Options.userCharsetEncoding, useSystemCharsetEncoding and
 * changeEncoding, saves in the background, and refreshes the selected row's title.
 */
package com.gardatro.gui.options.encoding;

import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.components.options.Options;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.CharsetPreferences;
import unnamed.CharsetResolver;
import unnamed.DisplayOptions;
import unnamed.OptionsStore;
import unnamed.DialogUtils2;

public class EncodingController extends AstroPlayerPreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	protected String countryCode;
	protected String defaultCharset;
	protected CharsetPreferences encodingPrefs;
	private DisplayOptions encodingNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before CharsetPreferences is built, because defaultCharset is passed to its
		// constructor.
		detectCountryEncoding();
		encodingPrefs = new CharsetPreferences(getPreferenceManager(), this, defaultCharset);
		encodingNames = new DisplayOptions(this);
		bindClickListeners();

		setPreferenceScreen(encodingPrefs.rootScreen);
	}

	private void detectCountryEncoding() {
		CharsetResolver charsetResolver = new CharsetResolver();
		countryCode = Locale.getDefault().getCountry();

		// A country the resolver does not support gets a fixed charset name, so defaultCharset is
		// never left null.
		if (charsetResolver.isCountrySupported(countryCode)) {
			defaultCharset = charsetResolver.getCharsetForCountry(countryCode);
		} else {
			// windows
			defaultCharset = "Windows-1251";
		}
	}

	private void bindClickListeners() {
		encodingPrefs.selectedPref.setOnPreferenceClickListener(this);
		encodingPrefs.defaultPref.setOnPreferenceClickListener(this);
		encodingPrefs.localePref.setOnPreferenceClickListener(this);

		for (ArrayList<Preference> prefset : encodingPrefs.groupedPrefs) {

			for (Preference item : prefset) {
				item.setOnPreferenceClickListener(this);
			}
		}
	}

	/** {@inheritDoc} */
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		return false;
	}

	/** {@inheritDoc} */
	public boolean onPreferenceClick(Preference preference) {
		if (encodingPrefs.selectedPref == preference) {
			Toast.makeText(this,
					"Curently selected " + encodingPrefs.getSelectedEncoding() + " encoding", Toast.LENGTH_SHORT).show();

		} else if (encodingPrefs.defaultPref == preference) {
			// The default and locale rows store the same charset and differ only in
			// useSystemCharsetEncoding: true here, false for the locale row.
			Options.userCharsetEncoding = defaultCharset;
			Options.useSystemCharsetEncoding = true;
			Options.changeEncoding = true;

			OptionsStore.saveSettingsInBackground(this);
			updateSelectedTitle();
		} else if (encodingPrefs.localePref == preference) {
			Options.userCharsetEncoding = defaultCharset;
			Options.useSystemCharsetEncoding = false;
			Options.changeEncoding = true;

			OptionsStore.saveSettingsInBackground(this);
			updateSelectedTitle();
		} else {
			// Any other row is a charset entry, and its displayed title is the key into
			// encodingNames.encodings. A title missing from that map falls back to the default
			// charset with the system flag set.
			String key = preference.getTitle().toString();
			if (encodingNames.encodings.containsKey(key)) {
				Options.userCharsetEncoding = encodingNames.encodings.get(key);
				Options.useSystemCharsetEncoding = false;
				Options.changeEncoding = true;
				OptionsStore.saveSettingsInBackground(this);
			}

			else {
				Options.userCharsetEncoding = defaultCharset;
				Options.useSystemCharsetEncoding = true;
				Options.changeEncoding = true;
				OptionsStore.saveSettingsInBackground(this);
			}
			updateSelectedTitle();
			DialogUtils2.postToast("2131231444"+encodingPrefs.getSelectedEncoding(), this);
		}
		// Every click counts as handled, including the selected row, which changes no option and
		// only shows a toast.
		return true;
	}

	public void updateSelectedTitle() {
		encodingPrefs.selectedPref.setTitle("Selected: " + encodingPrefs.getSelectedEncoding());
	}

}
