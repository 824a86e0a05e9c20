/*
 * Builds the full settings hierarchy for an Android preference UI as plain Java objects instead of
 * inflating it from XML. The constructor stores the manager and context and then runs two steps in
 * order. First, createPreferences instantiates every screen and item and sets its layout, title,
 * summary and, for two lists, entries. Second, attachPreferences nests those objects under
 * rootScreen and its sub-screens. Each node is kept in a public field so other code can reach it
 * after construction, for example to add keys, listeners or children. No key, default value or
 * dependency is set here, and two branches depend on static flags read once while the tree is
 * built.
 */
package unnamed;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.gardatro.Strings;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.rewindinterval.IntervalDialogPreference;
import com.gardatro.gui.video.options.OptionsController;
import com.astroplayerdarfm.R;

public class SettingsPreferenceTree {
  
  /**
   * Every public field below is assigned exactly once in createPreferences. Because the
   * constructor runs that method, each field is non-null once the object exists. Most of them are
   * also placed into the tree by attachPreferences; the field is the only handle callers get to a
   * given node.
   */
  public ListPreference         languageSetting;
  public ListPreference         systemInfoFontSize;
  public ListPreference         lyricFontSize;
  public ListPreference         headerFontSize;
  public ListPreference         trackInfoFontSize;
  public ListPreference         musicViewRating;
  public ListPreference         customCoverArtOptions;
  public ListPreference         tapScreenSettings;
  public ListPreference         backButtonSettings;
  public CheckBoxPreference     showLyricsAutomatically;
  public CheckBoxPreference     wifiCoverDownload;
  public Preference             customCoverArtCurrentFile;
  public Preference             removeCoverArt;
  public CheckBoxPreference     tagScannerFixEncoding;
  public CheckBoxPreference     oneSkin;
  public CheckBoxPreference     rememberTrackPosition;
  public CheckBoxPreference     continuesPlaying;
  public CheckBoxPreference     autoBookmarks;
  public CheckBoxPreference     autoBackup;
  public CheckBoxPreference     autoRewindAfterCall;
  /**
   * The IntervalDialogPreference fields are built with only a context. Their stored value and
   * dialog range come from that class, not from anything set in this file.
   */
  public IntervalDialogPreference afterCallRewindInterval;
  public CheckBoxPreference     autoRewindOnBookmark;
  public IntervalDialogPreference  longPauseRewindDelay;
  public CheckBoxPreference     autoRewindOnLongPause;
  public IntervalDialogPreference  longPauseRewindInterval;
  public IntervalDialogPreference  bookmarkRewindInterval;
  public CheckBoxPreference     pieMenuControl;
  public CheckBoxPreference     pieMenuLabels;
  public CheckBoxPreference     customLockScreenHome;
  public CheckBoxPreference     drawTextLockScreen;
  public CheckBoxPreference     advancePrevBehaviour;
  public CheckBoxPreference     activateFlip;
  public IntervalDialogPreference  forwardRewindInterval;
  public CheckBoxPreference     activateLockScreen;
  /**
   * The PreferenceScreen fields are containers. Tapping one opens its own list, so where a screen
   * is added in attachPreferences decides how deep its children sit.
   */
  public PreferenceScreen       userInterfaceScreen;
  public PreferenceScreen       namePatternEditorScreen;
  public PreferenceScreen       playbackSpeedScreen;
  public PreferenceScreen       coverArtDownloadScreen;
  public PreferenceScreen       backupScreen;
  public PreferenceScreen       actionsScreen;
  public PreferenceScreen       hotkeysAndActionsScreen;
  public PreferenceScreen       shakeOptionsScreen;
  public Preference             backupRotationPref;
  public ListPreference         backupRotation;
  public PreferenceScreen       videoScreen;
  public CheckBoxPreference     backgroundVideoPlayback;
  public CheckBoxPreference     subtitlesSettings;
  public PreferenceScreen       scrobblingScreen;
  public PreferenceScreen       charsetListScreen;
  public PreferenceScreen       lockScreenScreen;
  public PreferenceScreen       tagScannerScreen;
  public PreferenceScreen       notificationsScreen;
  /**
   * Top of the tree. It gets no layout, title or summary here, unlike every other node.
   * attachPreferences gives it ten section screens in a fixed order, with the lock screen section
   * slotted in before the tag scanner when its condition holds.
   */
  public PreferenceScreen       rootScreen;
  
  public Preference             forceRescan;
  
  public CheckBoxPreference     pauseIconVisible;
  public CheckBoxPreference     startPlayer;
  
  public PreferenceScreen menuConfigurationScreen;
  public CheckBoxPreference     allowCoverArtDownload;
  
  public PreferenceScreen       bookmarksAndResumingScreen;
  public PreferenceScreen       podcastsScreen;
  
  public PreferenceScreen       generalScreen;
  public PreferenceScreen       headsetScreen;
  public CheckBoxPreference     startByHeadset;
  public CheckBoxPreference     beepSignal;
  public CheckBoxPreference     headsetPlugResume;
  public ListPreference         clickDelays;
  public PreferenceScreen       headsetHotkeysScreen;
  
  public PreferenceScreen       behaviorScreen;
  public CheckBoxPreference     skipExitConfirmation;
  public CheckBoxPreference     skipDeleteFromSdCardConfirmation;
  public CheckBoxPreference     skipDeleteHotkey;
  public CheckBoxPreference     skipHotkeyConflict;
  public Preference             resetLockScreenActions;
  
  /**
   * Used while building the tree. Every screen in the hierarchy is created through this one
   * manager, so they all share it.
   */
  private PreferenceManager preferenceManager;
  /**
   * The same context is passed to every preference constructor and to every getString call. A null
   * context therefore fails on the very first getString call in createPreferences.
   */
  private Context context; 
  
  /**
   * All work happens inside the constructor, so the tree is complete and fully nested before the
   * caller sees the object. A failure in any step, such as a bad resource id or the back-button
   * label lookup, aborts construction entirely.
   */
  public SettingsPreferenceTree (PreferenceManager preferenceManager, Context context) {
    this.context = context;
    this.preferenceManager = preferenceManager;
    this.buildPreferences();
  }
  
  /**
   * The order matters. attachPreferences reads every field, so running it before createPreferences
   * would hit null fields and throw a NullPointerException on the first addPreference call.
   */
  private void buildPreferences () {
    this.createPreferences();
    this.attachPreferences();
  }
  
  /**
   * Each node gets the same R.layout.preference row layout. Titles come either from a resource id
   * or from Strings.getResource applied to an already resolved string. Summaries are resolved to
   * text right away with context.getString. All displayed text is therefore fixed to the resources
   * active at construction and changes only if these setters run again. The creation order here
   * does not affect display order; that is decided in attachPreferences.
   */
  private void createPreferences () {
    // PreferenceScreen has no public constructor, so every screen in this method comes from
    // preferenceManager.createPreferenceScreen, while leaf items are created with new.
    this.headsetScreen = this.preferenceManager.createPreferenceScreen (context);
    this.headsetScreen.setLayoutResource (R.layout.preference);
    this.headsetScreen.setTitle(R.string.HEADSET_TITLE);
    this.headsetScreen.setSummary(context.getString(R.string.HEADSET_DESCRIPTION));
    
    this.startByHeadset = new CheckBoxPreference (context);
    this.startByHeadset.setLayoutResource (R.layout.preference);
    this.startByHeadset.setTitle(R.string.START_BY_HEADSET_TITLE);
    this.startByHeadset.setSummary(context.getString(R.string.START_BY_HEADSET_DESCRIPTION));
    
    this.beepSignal = new CheckBoxPreference(context);
    this.beepSignal.setLayoutResource (R.layout.preference);
    // Unlike most neighbours, the title does not pass the resource id to setTitle. It passes the
    // resolved string through Strings.getResource first. Keep this wrapper where it appears,
    // because changing it changes which text is shown.
    this.beepSignal.setTitle(Strings.getResource((context.getString(R.string.BEEP_SIGNAL))));
    this.beepSignal.setSummary(context.getString(R.string.BEEP_SIGNAL_DESCRIPTION));
    
    // StyledListPreference is used where a plain ListPreference field is declared, so callers see
    // only the base type. In this file only tapScreenSettings and backButtonSettings get entries;
    // the other lists, including this one, receive theirs outside this class.
    this.clickDelays = new StyledListPreference (context);
    this.clickDelays.setLayoutResource (R.layout.preference);
    this.clickDelays.setTitle(R.string.CLICK_DELAYS_TITLE);
    this.clickDelays.setSummary(context.getString(R.string.CLICK_DELAYS_DESCRIPTION));
    
    this.headsetPlugResume = new CheckBoxPreference (context);
    this.headsetPlugResume.setLayoutResource (R.layout.preference);
    this.headsetPlugResume.setTitle(R.string.HEADSET_PLUG_RESUME_TITLE);
    this.headsetPlugResume.setSummary(context.getString(R.string.HEADSET_PLUG_RESUME_DESCRIPTION));
    
    // This screen ends up as the first child of headsetScreen. No items are added to it in this
    // class.
    this.headsetHotkeysScreen = this.preferenceManager.createPreferenceScreen (context);
    this.headsetHotkeysScreen.setLayoutResource (R.layout.preference);
    this.headsetHotkeysScreen.setTitle(R.string.HEADSET_HOTKEYS_TITLE);
    this.headsetHotkeysScreen.setSummary(context.getString(R.string.HEADSET_HOTKEYS_DESCRIPTION));

    // This screen is always created, but attachPreferences adds it to actionsScreen only when
    // ShakeManager.enabled is true. Otherwise the field holds a screen that sits outside the tree.
    this.shakeOptionsScreen = this.preferenceManager.createPreferenceScreen  (context);
    this.shakeOptionsScreen.setLayoutResource (R.layout.preference);
    this.shakeOptionsScreen.setTitle(Strings.getResource(context.getString(R.string.SHAKE_OPTIONS)));
    this.shakeOptionsScreen.setSummary(context.getString(R.string.SHAKE_OPTIONS_DESCRIPTION));
    
    // generalScreen becomes the second section of rootScreen, yet attachPreferences adds no
    // children to it in this class.
    this.generalScreen = this.preferenceManager.createPreferenceScreen (context);
    this.generalScreen.setLayoutResource (R.layout.preference);
    this.generalScreen.setTitle(R.string.GENERAL);
    this.generalScreen.setSummary(context.getString(R.string.GENERAL_DESCRIPTION));
    
    this.showLyricsAutomatically = new CheckBoxPreference(context);
    this.showLyricsAutomatically.setLayoutResource(R.layout.preference);
    this.showLyricsAutomatically.setTitle(R.string.SHOW_LYRICS_AUTOMATICLY_TITLE);
    this.showLyricsAutomatically.setSummary(context.getString(R.string.SHOW_LYRICS_AUTOMATICLY_DESCRIPTION));
    
    this.oneSkin = new CheckBoxPreference (context);
    this.oneSkin.setLayoutResource (R.layout.preference);
    this.oneSkin.setTitle(R.string.ONESKIN);
    this.oneSkin.setSummary(context.getString(R.string.ONESKIN_DESCRIPTION));
    
    this.advancePrevBehaviour = new CheckBoxPreference (context);
    this.advancePrevBehaviour.setLayoutResource (R.layout.preference);
    this.advancePrevBehaviour.setTitle(R.string.ADVANCE_PREV_BEHAVIOUR_TITLE); 
    this.advancePrevBehaviour.setSummary(context.getString(R.string.ADVANCE_PREV_BEHAVIOUR_DESCRIPTION));
         
    // The language picker is a LanguagePreference stored in a ListPreference field. Any behaviour
    // beyond the title and summary set here comes from that subclass.
    this.languageSetting = new LanguagePreference(context);
    this.languageSetting.setLayoutResource (R.layout.preference);
    this.languageSetting.setTitle(R.string.LANGUAGE_TITLE);
    this.languageSetting.setSummary(context.getString(R.string.LANGUAGE_DESCRIPTION));
    
    // This item and the two after it get a title but no summary here. All three are placed under
    // coverArtDownloadScreen.
    this.customCoverArtOptions = new StyledListPreference (context);
    this.customCoverArtOptions.setLayoutResource (R.layout.preference);
    this.customCoverArtOptions.setTitle(R.string.CUSTOM_COVER_ART_OPTIONS_TITLE);
    
    this.customCoverArtCurrentFile = new Preference(context);
    this.customCoverArtCurrentFile.setLayoutResource (R.layout.preference);
    this.customCoverArtCurrentFile.setTitle(R.string.CUSTOM_COVER_ART_CURRENTFILE_TITLE);
    
    this.removeCoverArt = new Preference(context);
    this.removeCoverArt.setLayoutResource (R.layout.preference);
    this.removeCoverArt.setTitle(R.string.REMOVE_COVER_ART);
    
    // Placed under userInterfaceScreen, but no children are added to it in this class.
    this.charsetListScreen = this.preferenceManager.createPreferenceScreen (context);
    this.charsetListScreen.setLayoutResource (R.layout.preference);
    this.charsetListScreen.setTitle(R.string.CHARSET_LIST_TITLE);
    this.charsetListScreen.setSummary(context.getString(R.string.CHARSET_LIST_DESCRIPTION));
    
    this.musicViewRating = new StyledListPreference(context);
    this.musicViewRating.setLayoutResource(R.layout.preference);
    this.musicViewRating.setTitle(R.string.MUSICVIEW_RATING_TITLE);
    this.musicViewRating.setSummary(context.getString(R.string.MUSICVIEW_RATING_DESCRIPTION));
    
    this.coverArtDownloadScreen = this.preferenceManager.createPreferenceScreen (context);
    this.coverArtDownloadScreen.setLayoutResource (R.layout.preference);
    this.coverArtDownloadScreen.setTitle(R.string.COVERART_DOWNLOAD);
    this.coverArtDownloadScreen.setSummary(context.getString(R.string.COVERART_DOWNLOAD_DESCRIPTION));
    
    this.tagScannerScreen = this.preferenceManager.createPreferenceScreen (context);
    this.tagScannerScreen.setLayoutResource (R.layout.preference);
    this.tagScannerScreen.setTitle(R.string.TAGSCANNER_SETTINGS);
    this.tagScannerScreen.setSummary(context.getString(R.string.TAGSCANNER_SETTINGS_DESCRIPTION));
    
    // The only toggle on the tag scanner screen. forceRescan is added after it, so the checkbox
    // appears first.
    this.tagScannerFixEncoding = new CheckBoxPreference (context);
    this.tagScannerFixEncoding.setLayoutResource(R.layout.preference);
    this.tagScannerFixEncoding.setTitle(R.string.TAGSCANNER_FIX_ENCODING);
    this.tagScannerFixEncoding.setSummary(context.getString(R.string.TAGSCANNER_FIX_ENCODING_DESCRIPTION));
    
    // Section four of rootScreen. Its five children are added in attachPreferences: the three
    // checkboxes built just below, plus the bookmark rewind pair built further down.
    this.bookmarksAndResumingScreen = this.preferenceManager.createPreferenceScreen (context);
    this.bookmarksAndResumingScreen.setLayoutResource (R.layout.preference);
    this.bookmarksAndResumingScreen.setTitle(R.string.BOOKMARKS_AND_RESUMING);
    this.bookmarksAndResumingScreen.setSummary(context.getString(R.string.BOOKMARKS_AND_RESUMING_DESCRIPTION));
    
    // attached to bookmarksAndResumingScreen 
    this.rememberTrackPosition = new CheckBoxPreference(context);
    this.rememberTrackPosition.setLayoutResource(R.layout.preference);
    this.rememberTrackPosition.setTitle(R.string.REMEMBER_TRACK_POSITION_TITLE);
    this.rememberTrackPosition.setSummary(context.getString(R.string.REMEMBER_TRACK_POSITION_DESCRIPTION));
    this.continuesPlaying = new CheckBoxPreference (context);
    this.continuesPlaying.setLayoutResource(R.layout.preference);
    this.continuesPlaying.setTitle(R.string.CONTINUES_PLAYING_TITLE);
    this.continuesPlaying.setSummary(context.getString(R.string.CONTINUES_PLAYING_DESCRIPTION));
    this.autoBookmarks = new CheckBoxPreference (context);
    this.autoBookmarks.setLayoutResource(R.layout.preference);
    this.autoBookmarks.setTitle(Strings.getResource (context.getString(R.string.AUTO_BOOKMARKS)));
    this.autoBookmarks.setSummary(context.getString(R.string.AUTO_BOOKMARKS_DESCRIPTION));
  
    //attached to userInterfaceScreen
    this.menuConfigurationScreen = this.preferenceManager.createPreferenceScreen (context);
    this.menuConfigurationScreen.setLayoutResource (R.layout.preference);
    this.menuConfigurationScreen.setTitle(R.string.MENU_CONFIGURATION);
    this.menuConfigurationScreen.setSummary(context.getString(R.string.MENU_CONFIGURATION_DESCRIPTION));
    
    // playback speed menu configuration
    this.playbackSpeedScreen = this.preferenceManager.createPreferenceScreen (context);
    this.playbackSpeedScreen.setLayoutResource (R.layout.preference);
    // attachPreferences puts this screen inside menuConfigurationScreen. That places it three
    // levels below the root: root, then user interface, then menu configuration, then playback
    // speed.
    this.playbackSpeedScreen.setTitle(Strings.getResource (context.getString(R.string.PLAYBACK_SPEED_MENU)));
    this.playbackSpeedScreen.setSummary(context.getString(R.string.PLAYBACK_SPEED_MENU_CONFIGURATION_DESCRIPTION));
    
    this.pieMenuControl = new CheckBoxPreference(context);
    this.pieMenuControl.setLayoutResource(R.layout.preference);
    this.pieMenuControl.setTitle(R.string.MAIN_MENU_PIE_CONTROL);
    this.pieMenuControl.setSummary(context.getString(R.string.MAIN_MENU_PIE_CONTROL_DESCRIPTION));
    
    this.pieMenuLabels = new CheckBoxPreference(context);
    this.pieMenuLabels.setLayoutResource(R.layout.preference);
    this.pieMenuLabels.setTitle(R.string.MAIN_MENU_PIE_LABELS_ENABLED);
    this.pieMenuLabels.setSummary(context.getString(R.string.MAIN_MENU_PIE_LABELS_ENABLED_DESCRIPTION));
    
    // Built among the user-interface items, but attachPreferences nests it under behaviorScreen.
    // It holds pauseIconVisible and the four skip toggles created below.
    this.notificationsScreen = this.preferenceManager.createPreferenceScreen (context);
    this.notificationsScreen.setLayoutResource (R.layout.preference);
    this.notificationsScreen.setTitle(R.string.NOTIFICATIONS);
    this.notificationsScreen.setSummary(context.getString(R.string.NOTIFICATIONS_DESCRIPTION));
    
    // Always built and always filled with six items in attachPreferences. Whether users can reach
    // it depends on the condition checked there.
    this.lockScreenScreen = this.preferenceManager.createPreferenceScreen (context);
    this.lockScreenScreen.setLayoutResource (R.layout.preference);
    this.lockScreenScreen.setTitle(R.string.CUSTOM_LOCK_SCREEN);
    this.lockScreenScreen.setSummary(context.getString(R.string.CUSTOM_LOCK_SCREEN_DESCRIPTION));
    
    this.userInterfaceScreen = this.preferenceManager.createPreferenceScreen (context);
    this.userInterfaceScreen.setLayoutResource (R.layout.preference);
    this.userInterfaceScreen.setTitle(R.string.USER_INTERFACE);
    this.userInterfaceScreen.setSummary(context.getString(R.string.USER_INTERFACE_DESCRIPTION));
  
    this.behaviorScreen = this.preferenceManager.createPreferenceScreen (context);
    this.behaviorScreen.setLayoutResource (R.layout.preference);
    this.behaviorScreen.setTitle(R.string.BEHAVIOR);
    this.behaviorScreen.setSummary(context.getString(R.string.BEHAVIOR_DESCRIPTION));
  
    this.actionsScreen = this.preferenceManager.createPreferenceScreen (context);
    this.actionsScreen.setLayoutResource (R.layout.preference);
    this.actionsScreen.setTitle(R.string.ACTIONS_SCREEN);
    this.actionsScreen.setSummary(context.getString(R.string.ACTIONS_SCREEN_DESCRIPTION));

    // The only child of actionsScreen that is added unconditionally first. It gets no summary
    // here.
    this.hotkeysAndActionsScreen = this.preferenceManager.createPreferenceScreen (context);
    this.hotkeysAndActionsScreen.setLayoutResource (R.layout.preference);
    this.hotkeysAndActionsScreen.setTitle(R.string.HOTKEYS_AND_ACTIONS);
  
    // scrobblingScreen and podcastsScreen become sections eight and six of rootScreen. Neither
    // gets children in this class.
    this.scrobblingScreen = this.preferenceManager.createPreferenceScreen (context);
    this.scrobblingScreen.setLayoutResource (R.layout.preference);
    this.scrobblingScreen.setTitle(R.string.SCROBBLING_SETTINGS_TITLE);
    this.scrobblingScreen.setSummary(context.getString(R.string.SCROBBLING_SETTINGS_DESCRIPTION));
    
    this.podcastsScreen = this.preferenceManager.createPreferenceScreen (context);
    this.podcastsScreen.setLayoutResource (R.layout.preference);
    this.podcastsScreen.setTitle(R.string.PODCASTS);
    this.podcastsScreen.setSummary(context.getString(R.string.PODCASTS_OPTIONS_DESCRIPTION));
    
    this.namePatternEditorScreen = this.preferenceManager.createPreferenceScreen  (context);
    this.namePatternEditorScreen.setLayoutResource (R.layout.preference);
    this.namePatternEditorScreen.setTitle(R.string.NAME_PATTERN_EDITOR);
    
    // This call runs before Options.pattern is read on the next line. Keep that order if these
    // lines move.
    TrackPatternDialog.parseTokens();
    // The summary is the current pattern text itself, not a resource string. It is captured once
    // here and does not follow later edits to Options.pattern unless setSummary is called again.
    this.namePatternEditorScreen.setSummary(Options.pattern);
    
    this.backupScreen = this.preferenceManager.createPreferenceScreen (context);
    this.backupScreen.setLayoutResource (R.layout.preference);
    this.backupScreen.setTitle(R.string.BACKUP);
    this.backupScreen.setSummary(context.getString(R.string.BACKUP_DESCRIPTION));
    
    // The four skip toggles below all go to notificationsScreen, not behaviorScreen, even though
    // they are built next to behaviour items.
    this.skipExitConfirmation = new CheckBoxPreference (context);
    this.skipExitConfirmation.setLayoutResource(R.layout.preference);
    this.skipExitConfirmation.setTitle(R.string.SKIP_EXIT_CONFIRMATION_TITLE);
    this.skipExitConfirmation.setSummary(context.getString(R.string.SKIP_EXIT_CONFIRMATION_DESCRIPTION));
    
    this.skipDeleteFromSdCardConfirmation = new CheckBoxPreference (context);
    this.skipDeleteFromSdCardConfirmation.setLayoutResource(R.layout.preference);
    this.skipDeleteFromSdCardConfirmation.setTitle(R.string.SKIP_DELETE_FROM_SD_CARD_CONFIRMATION_TITLE);
    this.skipDeleteFromSdCardConfirmation.setSummary(context.getString(R.string.SKIP_DELETE_FROM_SD_CARD_CONFIRMATION_DESCRIPTION));
      
    this.skipDeleteHotkey = new CheckBoxPreference (context);
    this.skipDeleteHotkey.setLayoutResource(R.layout.preference);
    this.skipDeleteHotkey.setTitle(R.string.SKIP_DELETE_HOTKEY_TITLE);
    this.skipDeleteHotkey.setSummary(context.getString(R.string.SKIP_DELETE_HOTKEY_DESCRIPTION));
          
    this.skipHotkeyConflict = new CheckBoxPreference (context);
    this.skipHotkeyConflict.setLayoutResource(R.layout.preference);
    this.skipHotkeyConflict.setTitle(R.string.SKIP_HOTKEY_CONFLICT_TITLE);
    this.skipHotkeyConflict.setSummary(context.getString(R.string.SKIP_HOTKEY_CONFLICT_DESCRIPTION));
  
      // The root screen is created here, after most of its children already exist. This is fine,
      // because nothing is attached until attachPreferences runs.
      rootScreen  = preferenceManager.createPreferenceScreen(context);
      pauseIconVisible = new CheckBoxPreference(context);    
      pauseIconVisible.setLayoutResource(R.layout.preference);
      pauseIconVisible.setTitle(R.string.IS_PAUSE_ICON_VISIBLE);
      pauseIconVisible.setSummary(context.getString(R.string.IS_PAUSE_ICON_VISIBLE_DESCRIPTION));
      startPlayer = new CheckBoxPreference(context);    
      startPlayer.setLayoutResource(R.layout.preference);
      startPlayer.setTitle(R.string.START_PLAYER_TITLE);
      startPlayer.setSummary(context.getString(R.string.START_PLAYER_SUMMARY));
  
      // This toggle and the Wi-Fi toggle that follows become the first two children of
      // coverArtDownloadScreen, ahead of the three custom cover art items.
      allowCoverArtDownload = new CheckBoxPreference(context);
      allowCoverArtDownload.setLayoutResource(R.layout.preference);
      allowCoverArtDownload.setTitle(Strings.getResource (context.getString(R.string.ALLOW_COVERART_DOWNLOAD)));
      allowCoverArtDownload.setSummary(context.getString(R.string.ALLOW_COVERART_DOWNLOAD_DESCRIPTION));
      wifiCoverDownload = new CheckBoxPreference(context);
      wifiCoverDownload.setLayoutResource(R.layout.preference);
      wifiCoverDownload.setTitle(Strings.getResource (context.getString(R.string.WI_FI_COVER_TITLE)));
      wifiCoverDownload.setSummary(context.getString(R.string.WI_FI_COVER_DESCRIPTION));

      // A plain Preference with no checkbox or value, placed after the fix-encoding toggle on the
      // tag scanner screen. Any action on tap has to be wired by the caller.
      forceRescan = new Preference(context);
      forceRescan.setLayoutResource(R.layout.preference);
      forceRescan.setTitle(R.string.FORCE_RESCAN);
      forceRescan.setSummary(context.getString(R.string.FORCE_RESCAN_DESCRIPTION));
      
      autoBackup = new CheckBoxPreference(context);
      autoBackup.setLayoutResource(R.layout.preference);

      autoBackup.setTitle(R.string.AUTO_BACKUP);
      autoBackup .setSummary(context.getString(R.string.AUTO_BACKUP_DESCRIPTION));
      
      // This item and backupRotation get identical titles and summaries. Only backupRotation is
      // added to backupScreen, so this one is reached only through its field.
      backupRotationPref = new Preference (context);
      backupRotationPref.setLayoutResource(R.layout.preference);
      backupRotationPref.setTitle(Strings.getResource (context.getString(R.string.BACKUP_ROTATION)));
      backupRotationPref.setSummary(context.getString(R.string.BACKUP_ROTATION_DESCRIPTION));
      
      backupRotation = new StyledListPreference(context);
      backupRotation.setLayoutResource(R.layout.preference);
      backupRotation.setTitle(Strings.getResource (context.getString(R.string.BACKUP_ROTATION)));
      backupRotation.setSummary(context.getString(R.string.BACKUP_ROTATION_DESCRIPTION));
      
      // The first child of lockScreenScreen. It is followed there by the two font sizes, the home
      // and draw-text toggles, and the reset item.
      activateLockScreen = new CheckBoxPreference (context);
      activateLockScreen.setLayoutResource(R.layout.preference);
      activateLockScreen.setTitle(R.string.ACTIVATE_LOCK_SCREEN);
      activateLockScreen.setSummary(context.getString(R.string.ACTIVATE_LOCK_SCREEN_DESCRIPTION));
      
      activateFlip = new CheckBoxPreference (context);
      activateFlip.setLayoutResource(R.layout.preference);
      activateFlip.setTitle(R.string.ACTIVATE_FLIP);
      activateFlip.setSummary(context.getString(R.string.ACTIVATE_FLIP_DESCRIPTION));
      
      // The four font size lists are split across two screens. The track info and system info
      // sizes go to lockScreenScreen, while the header and lyric sizes go to userInterfaceScreen.
      trackInfoFontSize = new StyledListPreference(context);
      trackInfoFontSize.setLayoutResource(R.layout.preference);
      trackInfoFontSize.setTitle(R.string.TRACK_INFO_FONT_SIZE);
      trackInfoFontSize.setSummary(context.getString(R.string.TRACK_INFO_FONT_SIZE_DESCRIPTION));
      
      headerFontSize = new StyledListPreference(context);
      headerFontSize.setLayoutResource(R.layout.preference);
      headerFontSize.setTitle(R.string.HEADER_FONT_SIZE);
      headerFontSize.setSummary(context.getString(R.string.HEADER_FONT_SIZE_DESCRIPTION));
      
      lyricFontSize = new StyledListPreference(context);
      lyricFontSize.setLayoutResource(R.layout.preference);
      lyricFontSize.setTitle(R.string.LYRIC_FONT_SIZE);
      lyricFontSize.setSummary(context.getString(R.string.LYRIC_FONT_SIZE_DESCRIPTION));
      
      systemInfoFontSize = new StyledListPreference(context);
      systemInfoFontSize.setLayoutResource(R.layout.preference);
      systemInfoFontSize.setTitle(R.string.SYSTEM_INFO_FONT_SIZE);
      systemInfoFontSize.setSummary(context.getString(R.string.SYSTEM_INFO_FONT_SIZE_DESCRIPTION));

      resetLockScreenActions = new Preference(context);
      resetLockScreenActions.setLayoutResource(R.layout.preference);
      resetLockScreenActions.setTitle(R.string.RESET_LOCKSCREEN_ACTIONS);
      resetLockScreenActions.setSummary(context.getString(R.string.RESET_LOCKSCREEN_ACTIONS_DESCRIPTION));
  
      // Added to behaviorScreen right after showLyricsAutomatically and before
      // advancePrevBehaviour.
      forwardRewindInterval = new IntervalDialogPreference(context);
      forwardRewindInterval.setLayoutResource(R.layout.preference);
      forwardRewindInterval.setTitle(R.string.FORWARD_REWIND_INTERVAL_TITLE);
      forwardRewindInterval.setSummary(context.getString(R.string.FORWARD_REWIND_INTERVAL_DESCRIPTION));

      // Each auto-rewind toggle is paired with interval items: after call with one interval, long
      // pause with a delay and an interval, and bookmark with one interval. No setDependency call
      // links them, so each interval stays editable whatever its toggle holds, unless other code
      // adds a dependency.
      autoRewindAfterCall = new CheckBoxPreference(context);
      autoRewindAfterCall.setLayoutResource(R.layout.preference);
      autoRewindAfterCall.setTitle(R.string.AUTO_REWIND_AFTER_CALL_TITLE);
      autoRewindAfterCall.setSummary(context.getString(R.string.AUTO_REWIND_AFTER_CALL_DESCRIPTION));
      
      afterCallRewindInterval = new IntervalDialogPreference(context);
      afterCallRewindInterval.setLayoutResource(R.layout.preference);
      afterCallRewindInterval.setTitle(R.string.AFTER_CALL_REWIND_INTERVAL_TITLE);
      afterCallRewindInterval.setSummary(context.getString(R.string.AFTER_CALL_REWIND_INTERVAL_DESCRIPTION));
      
      autoRewindOnLongPause = new CheckBoxPreference(context);
      autoRewindOnLongPause.setLayoutResource(R.layout.preference);
      autoRewindOnLongPause.setTitle(Strings.getResource (context.getString(R.string.AUTO_REWIND_ON_LONG_PAUSE_TITLE)));
      autoRewindOnLongPause.setSummary(context.getString(R.string.AUTO_REWIND_ON_LONG_PAUSE_DESCRIPTION));
      
      // The long pause group has two intervals: this delay and the rewind interval that follows.
      // Both are added to behaviorScreen after autoRewindOnLongPause, in that order.
      longPauseRewindDelay = new IntervalDialogPreference(context);
      longPauseRewindDelay.setLayoutResource(R.layout.preference);
      longPauseRewindDelay.setTitle(R.string.AUTO_REWIND_ON_LONG_PAUSE_DELAY_TITLE);
      longPauseRewindDelay.setSummary(context.getString(R.string.AUTO_REWIND_ON_LONG_PAUSE_DELAY_DESCRIPTION));
      
      longPauseRewindInterval = new IntervalDialogPreference(context);
      longPauseRewindInterval.setLayoutResource(R.layout.preference);
      longPauseRewindInterval.setTitle(R.string.AUTO_REWIND_ON_LONG_PAUSE_INTERVAL_TITLE);
      longPauseRewindInterval.setSummary(context.getString(R.string.AUTO_REWIND_ON_LONG_PAUSE_INTERVAL_DESCRIPTION));
  
      // The bookmark pair goes to bookmarksAndResumingScreen, not behaviorScreen, after the three
      // resume checkboxes.
      autoRewindOnBookmark = new CheckBoxPreference(context);
      autoRewindOnBookmark.setLayoutResource(R.layout.preference);
      autoRewindOnBookmark.setTitle(Strings.getResource (context.getString(R.string.AUTO_REWIND_ON_OPENING_BOOKMARK_TITLE)));
      autoRewindOnBookmark.setSummary(context.getString(R.string.AUTO_REWIND_ON_OPENING_BOOKMARK_DESCRIPTION));
      
      bookmarkRewindInterval = new IntervalDialogPreference(context);
      bookmarkRewindInterval.setLayoutResource(R.layout.preference);
      bookmarkRewindInterval.setTitle(R.string.AUTO_REWIND_ON_OPENING_BOOKMARK_INTERVAL_TITLE);
      bookmarkRewindInterval.setSummary(context.getString(R.string.AUTO_REWIND_ON_OPENING_BOOKMARK_INTERVAL_DESCRIPTION));

      drawTextLockScreen = new CheckBoxPreference(context);
      drawTextLockScreen.setLayoutResource(R.layout.preference);
      drawTextLockScreen.setTitle(R.string.DRAW_TEXT_LOCK_SCREEN);
      drawTextLockScreen.setSummary(context.getString(R.string.DRAW_TEXT_LOCK_SCREEN_DESCRIPTION));
      customLockScreenHome = new CheckBoxPreference(context);
      customLockScreenHome.setLayoutResource(R.layout.preference);
      customLockScreenHome.setTitle(R.string.CUSTOM_LOCK_SCREEN_HOME);
      customLockScreenHome.setSummary(context.getString(R.string.CUSTOM_LOCK_SCREEN_HOME_DESCRIPTION));
      
      // Section seven of rootScreen. It holds the subtitle and background playback toggles and the
      // two action lists built below.
      this.videoScreen = this.preferenceManager.createPreferenceScreen (context);
      this.videoScreen.setLayoutResource (R.layout.preference);
      this.videoScreen.setTitle(R.string.VIDEO);
      this.videoScreen.setSummary(context.getString(R.string.VIDEO_DESCRIPTION));
      
      // The subtitles toggle gets a title but no summary in this file.
      this.subtitlesSettings = new CheckBoxPreference(context);
      this.subtitlesSettings.setLayoutResource(R.layout.preference);
      this.subtitlesSettings.setTitle(R.string.SUBTITLES_SETTINGS_TITLE);
      
      this.backgroundVideoPlayback = new CheckBoxPreference(context);
      this.backgroundVideoPlayback.setLayoutResource(R.layout.preference);
      this.backgroundVideoPlayback.setTitle(Strings.getResource (context.getString(R.string.BACKGROUND_VIDEO_PLAYBACK_TITLE)));
      this.backgroundVideoPlayback.setSummary(context.getString(R.string.BACKGROUND_VIDEO_PLAYBACK_SUMMARY));
      
      this.tapScreenSettings = new StyledListPreference(context);
      this.tapScreenSettings.setLayoutResource(R.layout.preference);
      this.tapScreenSettings.setTitle(R.string.TAP_SCREEN_SETTINGS_TITLE);
      this.tapScreenSettings.setSummary(context.getString(R.string.TAP_SCREEN_SETTINGS_SUMMARY));
      
      // Labels and stored values come from the same getTapActions call, so the persisted value is
      // exactly the text shown to the user. For example, choosing the entry labelled X stores X.
      // Any change to those labels changes what matching stored values must look like.
      this.tapScreenSettings.setEntries(VideoPreferences.getTapActions(context));
      this.tapScreenSettings.setEntryValues(VideoPreferences.getTapActions(context));
      
      this.backButtonSettings = new StyledListPreference(context);
      this.backButtonSettings.setLayoutResource(R.layout.preference);
      this.backButtonSettings.setTitle(R.string.BACK_BUTTON_SETTINGS_TITLE);
      // The summary is the resolved description, a space, and the lower-cased label found at
      // position Options.currentBackButtonSettingsForVideoScreen in indexToSecondLabels. For
      // example, a description "On back:" and a label "Exit" give "On back: exit". If that option
      // does not select a label, the lookup or the toLowerCase call throws, and construction
      // fails. toLowerCase here uses the default locale. The text is computed once, so changing
      // the option later does not refresh this summary by itself.
      String summery = context.getString(R.string.BACK_BUTTON_SETTINGS_SUMMARY) + " " + OptionsController.indexToSecondLabels(context)
          .get(Options.currentBackButtonSettingsForVideoScreen).toLowerCase();
      this.backButtonSettings.setSummary(summery);
      // As with the tap list, entries and values share one source, so the stored value is the
      // label text itself.
      this.backButtonSettings.setEntries(VideoPreferences.getBackActions(context));
      this.backButtonSettings.setEntryValues(VideoPreferences.getBackActions(context));
  }

  /**
   * Android lists a group's children in the order they are added, so the call order in this method
   * is the display order. The numbered comments record the positions of the first nine root
   * sections. Sub-screens can be filled before or after they are added to their parent, because
   * nothing is shown until the hierarchy is bound.
   */
  private void attachPreferences () {
    this.rootScreen.addPreference(this.userInterfaceScreen);   // 1
    this.rootScreen.addPreference(this.generalScreen);         // 2
    this.rootScreen.addPreference(this.behaviorScreen);        // 3
    this.rootScreen.addPreference(this.bookmarksAndResumingScreen);   // 4
    this.rootScreen.addPreference(this.actionsScreen);         // 5
    this.rootScreen.addPreference(this.podcastsScreen);        // 6
    this.rootScreen.addPreference(this.videoScreen);           // 7
    this.rootScreen.addPreference(this.scrobblingScreen);      // 8
    this.rootScreen.addPreference(this.backupScreen);          // 9
    
    // The lock screen section is added only when Options.astroLockScreen is true and
    // AppConfig.isKindle() returns false. Both are read once, so later changes to either do not
    // add or remove it. When added, it becomes the tenth section, between backup and tag scanner.
    if (Options.astroLockScreen && !AppConfig.isKindle()) {
      this.rootScreen.addPreference(this.lockScreenScreen);
    }

    // Always the last root section, whether or not the lock screen section was added before it.
    this.rootScreen.addPreference(this.tagScannerScreen);   
    
    // backupScreen gets the automatic backup toggle followed by the rotation list.
    this.backupScreen.addPreference(autoBackup);          
    this.backupScreen.addPreference(backupRotation);
    this.bookmarksAndResumingScreen.addPreference(rememberTrackPosition);
    this.bookmarksAndResumingScreen.addPreference(continuesPlaying);   
    this.bookmarksAndResumingScreen.addPreference(autoBookmarks);    
    this.bookmarksAndResumingScreen.addPreference(autoRewindOnBookmark);
    this.bookmarksAndResumingScreen.addPreference(bookmarkRewindInterval);
  
    // The pie menu toggles come first, then the nested playback speed screen, so it appears last
    // in the menu configuration list.
    this.menuConfigurationScreen.addPreference(pieMenuControl);
    this.menuConfigurationScreen.addPreference(pieMenuLabels);
    this.menuConfigurationScreen.addPreference(playbackSpeedScreen);
    
    // Five children are added here. coverArtDownloadScreen itself is added last under
    // userInterfaceScreen.
    this.coverArtDownloadScreen.addPreference(allowCoverArtDownload);
    this.coverArtDownloadScreen.addPreference(wifiCoverDownload);
    this.coverArtDownloadScreen.addPreference(customCoverArtOptions);
    this.coverArtDownloadScreen.addPreference(customCoverArtCurrentFile);
    this.coverArtDownloadScreen.addPreference(removeCoverArt);
    
    this.tagScannerScreen.addPreference(tagScannerFixEncoding);
    this.tagScannerScreen.addPreference(forceRescan);
     
    // notificationsScreen is filled here and later added as the second child of behaviorScreen.
    this.notificationsScreen.addPreference(pauseIconVisible);
    this.notificationsScreen.addPreference(skipExitConfirmation);
    this.notificationsScreen.addPreference(skipDeleteFromSdCardConfirmation);
    this.notificationsScreen.addPreference(skipDeleteHotkey);
    this.notificationsScreen.addPreference(skipHotkeyConflict);
    // These six children are added even when the lock screen section was not attached to
    // rootScreen above. In that case they exist but are not reachable from the root.
    this.lockScreenScreen.addPreference(activateLockScreen); 
    
    this.lockScreenScreen.addPreference(trackInfoFontSize); 
    this.lockScreenScreen.addPreference(systemInfoFontSize);
    this.lockScreenScreen.addPreference(customLockScreenHome);
    this.lockScreenScreen.addPreference(drawTextLockScreen);
    this.lockScreenScreen.addPreference(resetLockScreenActions);
    
    // behaviorScreen ends up with nine entries in this order: startPlayer, the notifications
    // sub-screen, lyrics, the forward/rewind interval, advance-previous, the after-call toggle and
    // its interval, then the long pause toggle with its delay and interval.
    this.behaviorScreen.addPreference(startPlayer); 
    
    this.behaviorScreen.addPreference(notificationsScreen); 
    this.behaviorScreen.addPreference(showLyricsAutomatically);
    this.behaviorScreen.addPreference(forwardRewindInterval);

    this.behaviorScreen.addPreference(advancePrevBehaviour);
    this.behaviorScreen.addPreference(autoRewindAfterCall);
    this.behaviorScreen.addPreference(afterCallRewindInterval);
    this.behaviorScreen.addPreference(autoRewindOnLongPause);
    this.behaviorScreen.addPreference(longPauseRewindDelay);
    this.behaviorScreen.addPreference(longPauseRewindInterval);
  
    // The shake screen is appended only when ShakeManager.enabled is true at construction time.
    // Otherwise actionsScreen holds just the hotkeys and headset screens.
    this.actionsScreen.addPreference(hotkeysAndActionsScreen);
    this.actionsScreen.addPreference(headsetScreen);
    if (ShakeManager.enabled) {
      this.actionsScreen.addPreference(shakeOptionsScreen);
    }
    
    // The user interface section gets eight entries in this order: language, charset screen, the
    // one-skin toggle, two font size lists, then three sub-screens for name pattern, menu
    // configuration and cover art.
    this.userInterfaceScreen.addPreference(languageSetting);
    this.userInterfaceScreen.addPreference(charsetListScreen);
    this.userInterfaceScreen.addPreference(oneSkin);
    this.userInterfaceScreen.addPreference(headerFontSize);
    this.userInterfaceScreen.addPreference(lyricFontSize);
    this.userInterfaceScreen.addPreference(namePatternEditorScreen);
    this.userInterfaceScreen.addPreference(menuConfigurationScreen);
    this.userInterfaceScreen.addPreference(coverArtDownloadScreen);

    // The four video items are shown in the order they were built.
    this.videoScreen.addPreference(subtitlesSettings);
    this.videoScreen.addPreference(backgroundVideoPlayback);
    this.videoScreen.addPreference(tapScreenSettings);
    this.videoScreen.addPreference(backButtonSettings);

    // The headset hotkeys sub-screen is listed first, followed by the start, plug-resume, beep and
    // click-delay settings.
    this.headsetScreen.addPreference(headsetHotkeysScreen);
    this.headsetScreen.addPreference(startByHeadset);     
    this.headsetScreen.addPreference(headsetPlugResume);
    this.headsetScreen.addPreference(beepSignal);
    this.headsetScreen.addPreference(clickDelays);
  }
  
}
