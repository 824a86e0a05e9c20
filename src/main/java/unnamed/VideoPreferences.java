/*
 * Builds a video settings screen with two categories: playback, holding a background playback
 * checkbox, and screen, holding list choices for the tap action and the back button action. The
 * constructor creates every preference and then attaches it, so the public fields are ready as
 * soon as the object exists. The back button summary ends with the lowercased label of the running
 * player's current callback action, or the UNDEFINED string when there is none.
 */
package unnamed;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.gardatro.Strings;
import com.gardatro.gui.video.options.OptionsController;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

public class VideoPreferences {
	public PreferenceScreen preferenceScreen;
	
	private PreferenceCategory playbackCategory;
	private PreferenceCategory screenCategory;	
	
	private Context context;
	
	public CheckBoxPreference backgroundPlaybackPref;
	public ListPreference tapScreenPref;
	public ListPreference backButtonPref;
	private PreferenceManager preferenceManager;	
	
	/**
	 * Both labels are used as entries and as entry values, so the value the list stores is the
	 * localized label text itself, in this order.
	 */
	public static String[] getTapActions(Context context)
	{
		String[] actions = { context.getString(R.string.TAP_SETTINGS_SHOW_CONTROL_PANEL),
				context.getString(R.string.TAP_SETTINGS_SHOW_CONTROL_PANEL_AND_PLAY_PAUSE),
		};
		
		return actions;
	}
	
	public static String[] getBackActions(Context context)
	{
		
		String[] actions = { context.getString(R.string.BACK_BUTTON_SETTINGS_ACTION_GO_TO_MAIN_SKIN),
				context.getString(R.string.BACK_BUTTON_SETTINGS_ACTION_HIDE),
		};
		
		return actions;
	}
	
	/**
	 * Everything is built inside the constructor, so the context and preference manager must be
	 * usable by then.
	 */
	public VideoPreferences(Context context, PreferenceManager preferenceManager)
	{
		this.context = context;
		this.preferenceManager = preferenceManager;
		init();
	}
	
	private void init()
	{		
		// buildPreferences must run first, because addPreferences only attaches the objects it
		// creates and would meet null fields otherwise.
		this.buildPreferences();
		this.addPreferences();
	}
	
	private void buildPreferences()
	{
		preferenceScreen = this.preferenceManager.createPreferenceScreen(this.context);
		this.playbackCategory = new PreferenceCategory (this.context);
		this.playbackCategory.setTitle(R.string.VIDEO_PLAYBACK);
		
		this.screenCategory = new PreferenceCategory (this.context);
		this.screenCategory.setTitle(R.string.SCREEN_SETTINGS);
		
		this.backgroundPlaybackPref = new CheckBoxPreference (this.context);
		this.backgroundPlaybackPref.setLayoutResource(R.layout.preference);
		backgroundPlaybackPref.setTitle(Strings.getResource(this.context.getString(R.string.BACKGROUND_VIDEO_PLAYBACK_TITLE)));
		backgroundPlaybackPref.setSummary(this.context.getString(R.string.BACKGROUND_VIDEO_PLAYBACK_SUMMARY));
		
		// Both list preferences share the preference layout resource; no key or default value is
		// set on them here.
		this.tapScreenPref = new StyledListPreference(context);
		
		this.tapScreenPref.setLayoutResource(R.layout.preference);
		tapScreenPref.setTitle(R.string.TAP_SCREEN_SETTINGS_TITLE);
		tapScreenPref.setSummary(this.context.getString(R.string.TAP_SCREEN_SETTINGS_SUMMARY));
		tapScreenPref.setEntries(VideoPreferences.getTapActions(this.context));
		tapScreenPref.setEntryValues(VideoPreferences.getTapActions(this.context));
		
		// Stays as the UNDEFINED string when the service is not running or its label is blank.
		String firstButtonAction = this.context.getString(R.string.UNDEFINED);
		
		if (PlayerService.isRunning()) {
			// The player's callback value is the key into the map of second labels, and the label
			// is lowercased only when it is not blank.
			String label = (String) OptionsController.indexToSecondLabels(context).get(PlayerService.getInstance().getCallbackValue());
			if (!StringUtils.isBlank(label)) {
				firstButtonAction = label.toLowerCase();
			}
		}
			
		this.backButtonPref = new StyledListPreference(context);
		
		this.backButtonPref.setLayoutResource(R.layout.preference);
		backButtonPref.setTitle(R.string.BACK_BUTTON_SETTINGS_TITLE);
		backButtonPref.setSummary(this.context.getString(R.string.BACK_BUTTON_SETTINGS_SUMMARY) + " " + firstButtonAction);
		backButtonPref.setEntries(VideoPreferences.getBackActions(this.context));
		backButtonPref.setEntryValues(VideoPreferences.getBackActions(this.context));
	}
	
	private void addPreferences()
	{
		// Each category is added to the screen before its children, giving the order playback
		// first, then screen.
		this.preferenceScreen.addPreference(this.playbackCategory);
		this.playbackCategory.addPreference(this.backgroundPlaybackPref);
		
		this.preferenceScreen.addPreference(this.screenCategory);
		this.screenCategory.addPreference(this.tapScreenPref);
		this.screenCategory.addPreference(this.backButtonPref);
	}
}
