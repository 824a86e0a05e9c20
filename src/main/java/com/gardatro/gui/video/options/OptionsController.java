/*
 * Shows video playback options on a preference screen built by VideoPreferences. It fills the
 * screen from PlayerService when created and writes it back to PlayerService on pause, but only if
 * the user changed something. The list preferences hold labels while PlayerService works with
 * indexes 0 and 1, so the static helpers translate in both directions. They use the first two
 * entries of the tap and back action arrays.
 */
package com.gardatro.gui.video.options;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.util.HashMap;

import unnamed.VideoPreferences;

public class OptionsController extends AstroPlayerPreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	VideoPreferences prefs;
	/**
	 * Set by a change to any of the three bound preferences; saveSettings writes back only when it
	 * is set.
	 */
	private boolean changed;

	
    /**
     * Maps index 0 and 1 to the first two tap action labels, so an index of 1 yields the second
     * entry of getTapActions; any other index looks up to null.
     */
    public static HashMap<Integer,String> indexToFirstLabels(Context context){
    	HashMap<Integer,String> map = new HashMap<Integer,String>();
    	map.put(0, VideoPreferences.getTapActions(context)[0]);
    	map.put(1, VideoPreferences.getTapActions(context)[1]);
    	return map;
    }

    /**
     * Inverse of indexToFirstLabels, so a label read back from the list returns the index it came
     * from; a label other than the first two looks up to null.
     */
    public static HashMap<String,Integer> firstLabelsToIndex(Context context){
    	HashMap<String,Integer> map = new HashMap<String,Integer>();
    	map.put(VideoPreferences.getTapActions(context)[0], 0);
    	map.put(VideoPreferences.getTapActions(context)[1], 1);
    	return map;
    }
    
    public static HashMap<Integer,String> indexToSecondLabels(Context context){
    	HashMap<Integer,String> map = new HashMap<Integer,String>();
    	map.put(0, VideoPreferences.getBackActions(context)[0]);
    	map.put(1, VideoPreferences.getBackActions(context)[1]);
    	return map;
    }

    public static HashMap<String,Integer> secondLabelsToIndex(Context context){
    	HashMap<String,Integer> map = new HashMap<String,Integer>();
    	map.put(VideoPreferences.getBackActions(context)[0], 0);
    	map.put(VideoPreferences.getBackActions(context)[1], 1);
    	return map;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = new VideoPreferences(this, getPreferenceManager());
		setPreferenceScreen(prefs.preferenceScreen);
		
		// Both run after setPreferenceScreen because they reach into the preferences that call
		// installs.
		loadSettings();
		bindListeners();
	}
	
	@Override
	protected void onPause() {
		saveSettings();
		
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    changed = true;  
  		
        // Only the back button preference gets a live summary: the fixed summary text, a space,
        // then the chosen value in lower case.
        if ( preference.equals(prefs.backButtonPref) ) {
        	prefs.backButtonPref.setSummary(getString(R.string.BACK_BUTTON_SETTINGS_SUMMARY) + " " + newValue.toString().toLowerCase() );
        }
        
		return true;
	}
	
	private void loadSettings() {
		PlayerService.getInstance().notifyNextTrack();
		
		prefs.backgroundPlaybackPref.setChecked(PlayerService.getInstance().isCallbackPlaying());
		prefs.tapScreenPref.setValue( indexToFirstLabels(this).get(PlayerService.getInstance().getPlayerState()) );
		prefs.backButtonPref.setValue( indexToSecondLabels(this).get(PlayerService.getInstance().getCallbackValue()) );
	}
	
	private void bindListeners() {
    	 prefs.backgroundPlaybackPref.setOnPreferenceChangeListener(this);
    	 prefs.tapScreenPref.setOnPreferenceChangeListener(this);
    	 prefs.backButtonPref.setOnPreferenceChangeListener(this);
	}
	
	private void saveSettings() {
		
		// When no preference changed, leaving the screen sends nothing to PlayerService.
		if (changed) {
			PlayerService.getInstance().notifyShuffleChanged(prefs.backgroundPlaybackPref.isChecked());
			PlayerService.getInstance().notifyPlayIndex( firstLabelsToIndex(this).get(prefs.tapScreenPref.getValue()) );
			PlayerService.getInstance().notifySeekTo( secondLabelsToIndex(this).get(prefs.backButtonPref.getValue()) );
			
			PlayerService.getInstance().notifyPrevTrack();
		}
	}
	
}
