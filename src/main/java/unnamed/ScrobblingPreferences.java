/*
 * Creates the scrobbling preference items for a given screen and adds them in display order:
 * activation, scrobbler type, optional app download, username, password, connection test, account
 * link and Wi-Fi-only. Every item uses the R.layout.preference layout, and titles and summaries
 * come from string resources. No entries, stored values or click handlers are set here; the public
 * fields give callers access to add them.
 */
package unnamed;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.astroplayerdarfm.R;

/**
 * Encapsulates preferences for the scrobbling settings
 */
public class ScrobblingPreferences {
	
	public PreferenceScreen screen;
	public CheckBoxPreference activatePref;
	public CheckBoxPreference wifiOnlyPref;
	public EditTextPreference usernamePref;
	public EditTextPreference passwordPref;
	public Preference testConnectionPref;
	public Preference accountPref;
	public Preference downloadAppPref;
	public ListPreference typePref;
	
	public ScrobblingPreferences(PreferenceScreen screen, Context context){
		this.screen = screen;

		activatePref = new CheckBoxPreference(context);
		activatePref.setLayoutResource(R.layout.preference);
		activatePref.setTitle(R.string.SCROBBLING_ACTIVATE_TITLE);
		activatePref.setSummary(context.getString(R.string.SCROBBLING_ACTIVATE_DESCRIPTION));

		wifiOnlyPref = new CheckBoxPreference(context);
		wifiOnlyPref.setLayoutResource(R.layout.preference);
		wifiOnlyPref.setTitle(R.string.SCROBBLING_USE_WITH_WIFI_ONLY);
		wifiOnlyPref.setSummary(context.getString(R.string.SCROBBLING_USE_WITH_WIFI_ONLY_DESCRIPTION));

		// A StyledListPreference with no entries or values set here. The caller has to supply them
		// before the list dialog can open, because a ListPreference without entries cannot show
		// its choices.
		typePref = new StyledListPreference(context);
		typePref.setLayoutResource(R.layout.preference);
		typePref.setTitle(R.string.SCROBBLING_TYPE_TITLE);
		typePref.setSummary(context.getString(R.string.SCROBBLING_TYPE_DESCRIPTION));

		usernamePref = new EditTextPreference(context);
		usernamePref.setLayoutResource(R.layout.preference);
		usernamePref.setTitle(R.string.SCROBBLING_USERNAME_TITLE);
		usernamePref.setSummary(context.getString(R.string.SCROBBLING_USERNAME_DESCRIPTION));
		usernamePref.setDialogTitle(R.string.SCROBBLING_USERNAME_TITLE);

		passwordPref = new EditTextPreference(context);
		passwordPref.setLayoutResource(R.layout.preference);
		passwordPref.setTitle(R.string.SCROBBLING_PASSWORD_TITLE);
		passwordPref.setSummary(context.getString(R.string.SCROBBLING_PASSWORD_DESCRIPTION));
		passwordPref.setDialogTitle(R.string.SCROBBLING_PASSWORD_TITLE);
		// ORs the password variation into the existing input type, so typed text is masked and the
		// other input flags are kept.
		passwordPref.getEditText().setInputType(passwordPref.getEditText().getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		testConnectionPref = new Preference(context);
		testConnectionPref.setLayoutResource(R.layout.preference);
		testConnectionPref.setTitle(context.getString(R.string.SCROBBLING_TEST_CONNECTION_TITLE));
		testConnectionPref.setSummary(R.string.SCROBBLING_TEST_CONNECTION_DESCRIPTION);

		accountPref = new Preference(context);
		accountPref.setLayoutResource(R.layout.preference);
		accountPref.setTitle(R.string.SCROBBLING_GO_TO_YOUR_ACCOUNT_TITLE);
		accountPref.setSummary(context.getString(R.string.SCROBBLING_GO_TO_YOUR_ACCOUNT_DESCRIPTION));

		downloadAppPref = new Preference(context);
		downloadAppPref.setLayoutResource(R.layout.preference);
		downloadAppPref.setTitle(R.string.DOWNLOAD_LASTFM_APP_TITLE);
		downloadAppPref.setSummary(context.getString(R.string.DOWNLOAD_LASTFM_APP_DESCRIPTION));

		// These calls, not the creation order above, set the display order; the Wi-Fi-only box
		// comes last.
		screen.addPreference(activatePref);
		screen.addPreference(typePref);
		// downloadAppPref is always created but is added to the screen only when a market is
		// available, so the field can hold an item that is never shown.
		if (AppConfig.marketMode.isMarketAvailable())
			screen.addPreference(downloadAppPref);
		screen.addPreference(usernamePref);
		screen.addPreference(passwordPref);
		screen.addPreference(testConnectionPref);
		screen.addPreference(accountPref);
		screen.addPreference(wifiOnlyPref);	
	}
}
