/*
 * Builds the scrobbling preference screen in code through ScrobblingPreferences, fills it from the
 * Options fields, and registers itself as change listener for the five editable items and as click
 * listener for the login test and account items. Each change writes the matching Options field,
 * saves all settings in the background and tells the player service to check scrobbling. The
 * account, password, login test and Wi-Fi items are enabled only while the type is "internal". The
 * password is kept only as an MD5 hash, and the field refuses the typed text.
 */
package com.gardatro.gui.options.scrobbling;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import unnamed.AppConfig;
import unnamed.DialogUtils2;
import unnamed.InternalScrobbler;
import unnamed.Md5Util;
import unnamed.OptionsStore;
import unnamed.PlayerServiceClient;
import unnamed.ScrobblerOptions;
import unnamed.ScrobblingPreferences;

/**
 * Scrobbling options over ScrobblingPreferences: on/off, internal or external scrobbler, account
 * name and password (kept as its MD5), Wi-Fi only, and a login test. Each change is saved at once
 * and handed to the running player.
 */
public class ScrobblingOptions extends AstroPlayerPreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Built in onCreate; the listener methods compare the incoming preference with its fields to
	 * tell which item changed.
	 */
	ScrobblingPreferences scrobblingPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.SCROBBLING_SETTINGS_TITLE);
		scrobblingPrefs = new ScrobblingPreferences(getPreferenceManager().createPreferenceScreen(this), this);
		setPreferenceScreen(scrobblingPrefs.screen);

		ScrobblerOptions types = new ScrobblerOptions(this);
		// Display names and stored values come from ScrobblerOptions in matching order.
		scrobblingPrefs.typePref.setEntries(types.displayNames);
		scrobblingPrefs.typePref.setEntryValues(types.valueNames);

		scrobblingPrefs.activatePref.setChecked(Options.scrobblingActive);
		scrobblingPrefs.typePref.setValue(Options.scrobblingType);
		scrobblingPrefs.usernamePref.setText(Options.scrobblingUser);
		scrobblingPrefs.wifiOnlyPref.setChecked(Options.scrobbleOnlyOnWifi);
		// Applied here for the stored type, and again in onPreferenceChange whenever the type
		// changes.
		setInternalEnabled("internal".equals(Options.scrobblingType));

		scrobblingPrefs.activatePref.setOnPreferenceChangeListener(this);
		scrobblingPrefs.typePref.setOnPreferenceChangeListener(this);
		scrobblingPrefs.usernamePref.setOnPreferenceChangeListener(this);
		scrobblingPrefs.passwordPref.setOnPreferenceChangeListener(this);
		scrobblingPrefs.wifiOnlyPref.setOnPreferenceChangeListener(this);
		scrobblingPrefs.testConnectionPref.setOnPreferenceClickListener(this);
		scrobblingPrefs.accountPref.setOnPreferenceClickListener(this);
		// Store page of the external scrobbler app: the market mode's details link followed by
		// that app's package name.
		scrobblingPrefs.downloadAppPref.setIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(AppConfig.marketMode.getDetailsLink() + "fm.last.android")));
	}

	/** Account, password, login test and Wi-Fi only serve the internal scrobbler alone. */
	private void setInternalEnabled(boolean internal) {
		scrobblingPrefs.usernamePref.setEnabled(internal);
		scrobblingPrefs.passwordPref.setEnabled(internal);
		scrobblingPrefs.testConnectionPref.setEnabled(internal);
		scrobblingPrefs.wifiOnlyPref.setEnabled(internal);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the preference keep the new value; only the password returns false.
		boolean store = true;
		if (preference == scrobblingPrefs.activatePref) {
			Options.scrobblingActive = (Boolean) newValue;
		} else if (preference == scrobblingPrefs.typePref) {
			Options.scrobblingType = (String) newValue;
			setInternalEnabled("internal".equals(newValue));
		} else if (preference == scrobblingPrefs.usernamePref) {
			// Only the Options copy is trimmed; the text item keeps what was typed.
			Options.scrobblingUser = ((String) newValue).trim();
		} else if (preference == scrobblingPrefs.passwordPref) {
			// Only the hash is kept; the field itself stays empty.
			Options.scrobblingPasswordMD5 = Md5Util.md5((String) newValue);
			store = false;
		} else if (preference == scrobblingPrefs.wifiOnlyPref) {
			Options.scrobbleOnlyOnWifi = (Boolean) newValue;
		}
		// Runs for any preference that reaches here, even one matched by none of the branches
		// above.
		OptionsStore.saveSettingsInBackground(this);
		// the running player takes the new settings at once
		PlayerServiceClient.checkScrobbling();
		return store;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == scrobblingPrefs.testConnectionPref) {
			// The login posts its own toast when it fails.
			new Thread(new Runnable() {
				public void run() {
					// The login runs on its own thread, so the OK toast is posted rather than
					// shown from here.
					if (InternalScrobbler.getInstance(ScrobblingOptions.this).login())
						DialogUtils2.postToast(R.string.OK, ScrobblingOptions.this);
				}
			}).start();
			return true;
		} else if (preference == scrobblingPrefs.accountPref) {
			// The user name is URI-encoded so spaces or slashes stay inside one path segment.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.last.fm/user/" + Uri.encode(Options.scrobblingUser))));
			return true;
		}
		// Returning false leaves other clicks, such as the download item's intent, to the default
		// handling.
		return false;
	}
}
