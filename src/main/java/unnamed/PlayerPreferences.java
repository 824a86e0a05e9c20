/*
 * Builds a settings screen with a player mode list and a playback speed entry, adding an equalizer
 * entry only when Options.useExperimentalPlayerMode is set. The flag is read once, at
 * construction, so changing it later does not change this screen. The public fields give code
 * holding this object each preference and the screen.
 */
package unnamed;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.gardatro.Strings;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

public class PlayerPreferences {
	Context context;
	PreferenceManager preferenceManager;
	
	public ListPreference playerModePreference;
	public Preference equalizerPreference;
	public PreferenceScreen playbackSpeedPreference;
	
	public PreferenceScreen settingsScreen;

	public PlayerPreferences(PreferenceManager preferenceManager, Context context) {		
		this.context = context;
		this.preferenceManager = preferenceManager;
		buildPreferences();
	}

	private void buildPreferences() {
		equalizerPreference = new Preference(context);
		equalizerPreference.setLayoutResource(R.layout.preference);
		equalizerPreference.setTitle(Strings.getResource(context.getString(R.string.EQUALIZER_SETTINGS))); 
	
		playerModePreference = new StyledListPreference(context);
		playerModePreference.setLayoutResource(R.layout.preference);
		playerModePreference.setTitle(R.string.SELECT_PLAYER_MODE); 
		
		// The same localized strings serve as both labels and stored values, so the saved value is
		// the label text in the current language.
		String entries[] = {context.getString(R.string.STANDARD_PLAYER) , 
							context.getString(R.string.ADVANCED_PLAYER)};		
		
		playerModePreference.setEntryValues(entries);
		playerModePreference.setEntries(entries);
				
		// A nested screen with only a title and summary set here; this class adds no children to
		// it.
		playbackSpeedPreference = preferenceManager.createPreferenceScreen(context);
		playbackSpeedPreference.setLayoutResource(R.layout.preference);
		playbackSpeedPreference.setTitle(R.string.PLAYBACK_SPEED);
		playbackSpeedPreference.setSummary(context.getString(R.string.PLAYBACK_SPEED_DESCRIPTION));
	
		settingsScreen = preferenceManager.createPreferenceScreen(context);
		settingsScreen.addPreference(playerModePreference);
		settingsScreen.addPreference(playbackSpeedPreference);
		if (Options.useExperimentalPlayerMode)
			settingsScreen.addPreference(equalizerPreference);
	}
}
