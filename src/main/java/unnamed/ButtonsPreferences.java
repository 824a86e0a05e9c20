/*
 * Builds a root preference screen in the constructor and, once addCategories is called, two child
 * screens under it titled from the BUTTONS and HOTKEYS strings.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.astroplayerdarfm.R;

public class ButtonsPreferences {
	
	public PreferenceScreen rootScreen;
	public PreferenceScreen buttonsScreen;
	public PreferenceScreen hotkeysScreen;
	
	PreferenceManager preferenceManager;
	private Context context;
	
	public ButtonsPreferences(Context context, PreferenceManager preferenceManager) {
		this.context = context;
		this.preferenceManager = preferenceManager;
		rootScreen = preferenceManager.createPreferenceScreen(context);
		
	}
	
	/**
	 * Call after construction; each call creates a fresh pair, replaces the two fields and adds
	 * the new screens to rootScreen again.
	 */
	public void addCategories() {
		buttonsScreen = preferenceManager.createPreferenceScreen(context);
		buttonsScreen.setLayoutResource(R.layout.preference);
		buttonsScreen.setTitle(R.string.BUTTONS);
		
		hotkeysScreen = preferenceManager.createPreferenceScreen(context);
		hotkeysScreen.setLayoutResource(R.layout.preference);
		hotkeysScreen.setTitle(R.string.HOTKEYS);
		
		rootScreen.addPreference(buttonsScreen);
		rootScreen.addPreference(hotkeysScreen);
	}
	
}
