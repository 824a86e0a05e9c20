package com.gardatro.components.options;

import unnamed.AppConfig;
import unnamed.KeyActions;
import unnamed.StorageUtil;
import unnamed.ButtonNames;

/**
 * Holds list of application settings.
 */

public class Options {
    /**
     * Every field here is a mutable static shared by the whole process. Only isStereo2Mono and
     * gaplessPlayback are volatile, so a write to any other field from one thread has no
     * visibility guarantee for another. These three fields have no initializer and start as null,
     * 0 and null.
     */
    public static String feedlyAccessToken;
    public static long feedlyExpiresIn;
    public static String feedlyRefreshToken;
    /** user specified variables */
    /**
     * use external VegaView to show trackView
     * also set <code>externalVegaViewName</code>
     */
    public static boolean externalVegaView = false;
    
    /**
     * name of external VegaView
     */
    public static String externalVegaViewName = "";
    
    /** use internal trackView*/
    public static boolean newVegaViewEnabled = true;
    public static boolean darFmMode = true;
    /** use trackView or TabHost*/
    public static boolean showMusicView = false;
    /** portrait orientation trackView file name*/
    public static String customViewFileNamePortrait = AppConfig.appDir + "/skins/dar_fm/dar_fm.xml";
    /** landscape orientation trackView file name*/
    public static String customViewFileNameLandscape = AppConfig.appDir + "/skins/dar_fm/dar_fm.xml";
    /** default track seek interval */
    public static int seekInterval = 30;
    /** flag to download album cover art implicitly; not user specified */
    public static boolean coverDownloadFlag = false;
    /** auto download for DAR FM */
    public static boolean DARFMAutoDownload = true;
    /** menu */
    /** use pie view on main MenuView? */
    public static boolean menuMainPieViewEnabled = false;

    public static boolean sortToName = false;
    public static String isOldVersion = "";
    /** single/twice click action swap in view*/
    public static boolean switchPodcastClicks = true;

    
    
    /** automatically backup database */
    public static boolean autoBackup = true;
    /** time stamp of last Astro player backup */
    public static long lastBackup = 0;
    /** time period between backups in milliseconds */
    public static int autoBackupInterval = 86400000; // a day
    /** how many last backups to keep in storage when backup */
    public static int autoBackupRotationMode = 2; // keep last 2
    public static boolean darFmUse = false;
    /** synchronize with DAR FM automatically */
    public static boolean darFmAutoSync = true;
    /** for DAR FM synchronization */
    public static String darFmUserName = "";
    /** for DAR FM synchronization */
    public static String darFmPassword = "";
    /** address of the recordings service's sign-in */
    public static String darFmLoginUrl = "https://shop.mp3tunes.com";
    /** address of the recordings service's locker data */
    public static String darFmApiUrl = "http://ws.dar.fm";
    /** address of the Feedly API */
    public static String feedlyUrl = "https://cloud.feedly.com";
    /** address of the feedback collector */
    public static String feedbackUrl = "http://feedback.example";
    /** address of the crash-report collector */
    public static String crashReportUrl = "http://www.player.example";
    /** step for changing playback speed */
    public static float playbackSpeedIncrement = 0.05f;
    /** maximum playback speed */
    public static float playbackMaxSpeed = 2.5f;
    /** current track folder path to show */
    public static String mediaFolder = "ASTROPLAYER.STORAGE.ROOT.HOME";
    /** show lyrics automatically */
    public static boolean showLyricAutomatically = false;
    /** resume playback when headset is plugged in? */
    public static boolean headsetPlugResume = false;
    
	/** Label for using the system charset encoding */
	public static boolean useSystemCharsetEncoding=true;
	/** encoding name used when {@link #useSystemCharsetEncoding} is false */
	public static String userCharsetEncoding = "";
	/** do not show confirmation dialog when hide application */
    public static boolean skipExitHideConfirmationAutoExit = false;
	/** do not show confirmation dialog when quit application */
    public static boolean skipExitHideConfirmation = false;
    /** do not show confirmation dialog when delete a track from the SD card */
    public static boolean skipDeleteFromSdCardConfirmation = false;
    /** do not show confirmation dialog when delete a control */
    public static boolean skipDeleteControlConfirmation = false;
    /** do not show confirmation dialog when warning about a hotkey conflict */
    public static boolean skipHotkeyConflictConfirmation = false;
    /** default album art view */
    public static boolean showDefaultMusicColor = true;
    /** sleep timer */
    public static int sleepTime = 60;
    /** visibility of repeat and shuffle buttons */
	public static boolean isRepeatShuffleButtonsVisible = false;
	/** whether is shuffled playing occurring? */
	public static boolean shuffle = false;
	/** playlist repeat type */
	public static int repeatType = 0;
	/** remember position in current track, to resume playing later */
	public static boolean rememberTrackPosition = true;
	/**
	 * Defaults to true, unlike most playback flags in this class.
	 */
	public static boolean continuesPlaying = true;
	/** scrobbling enabled */
	public static boolean scrobblingActive = false;
	public static String scrobblingType = "external";
	/** scrobbling service (like www.last.fm) user-name */
	public static String scrobblingUser = "";
	/** scrobbling service (like www.last.fm) password MD5 */
	public static String scrobblingPasswordMD5 = "";
	/** address of the scrobbling service's 1.2.1 handshake (tests point it at the stand-in) */
	public static String scrobblingServerUrl = "http://post.audioscrobbler.com";



	public static boolean useExperimentalPlayerMode = false;
	/**
	 * Starts at 1.0. With playbackSpeedIncrement at 0.05 and playbackMaxSpeed at 2.5, reaching the
	 * maximum takes (2.5 - 1.0) / 0.05 = 30 steps. These fields hold no bound themselves, so any
	 * limit depends on the code that changes the speed.
	 */
	public static float playbackSpeed = 1.0f;
	/** use custom view in portrait orientation */
	public static boolean customViewPortrait = true;
	/** use custom view in landscape orientation */
	public static boolean customViewLandscape = true;
	/** path to folder with skins */
	public static String customViewsFolder = AppConfig.appDir + "/skins";
	/** widget id token */
	public static int widgetId = -1;
	/** widget on home screen ready status*/
	public static boolean widgetOn = false;
	/** hide title bar in movie screen? */
	public static boolean noTitle = true;
	/** index of current tab in settings of movie screen */
	public static int currentTabSettingsForVideoScreen = 0;
	/** use background playing in video screen */
	public static boolean backgroundVideoPlayback = true;
	/**for change subtitles visibility in movie screen */
	public static boolean subtitlesEnabled = true;
	/** current back button setting of movie screen */
	public static int currentBackButtonSettingsForVideoScreen = 0;


	/** Label for equalizer mode visualized to user */
	public static String equalizerMode = "android";
	/** number of equalizer bands */
	public static int equalizerBandsNumber = 5;
	/** equalizer enabled */
	public static boolean isEqualizerEnabled = false;
	/** turns bass boost feature on */
	public static boolean isBassBoostEnabled = false;
	/** turns virtualizer audio effect on */
	public static boolean isVirtualizerEnabled = false;
	public static String eqCustomPresetName = "";
	public static float preAmp = 1.0f;
	/**
	 * Twenty band fields exist although equalizerBandsNumber defaults to 5. Every band starts at
	 * 1.0f, the same value as preAmp.
	 */
	public static float eqBand1 = 1.0f, eqBand2 = 1.0f, eqBand3 = 1.0f, eqBand4 = 1.0f, eqBand5 = 1.0f, eqBand6 = 1.0f, eqBand7 = 1.0f,
			eqBand8 = 1.0f, eqBand9 = 1.0f, eqBand10 = 1.0f, eqBand11 = 1.0f, eqBand12 = 1.0f, eqBand13 = 1.0f,
			eqBand14 = 1.0f, eqBand15 = 1.0f, eqBand16 = 1.0f, eqBand17 = 1.0f, eqBand18 = 1.0f, eqBand19 = 1.0f,
			eqBand20 = 1.0f;


	/** menu */
	public static String menuOrder = "";
	/** menu */
	public static String menuPlaylistOrder = "";
	/** menu */
	public static String menuPlaybackSpeedOrder = "";

	
	/**
	 * format variables for creating track titles.
	 */
	public static String pattern = "%artist% - %title%";

	/** download cover art only over Wi-Fi */
    public static boolean onlyWiFiCoverDownload = true;
	public static boolean fixEncoding = false;
	/**
	 * is it the first time to run tag scanner?
	 */
	public static boolean tagScannerFirstRun=true;
	/**
	 * first run of AstroPlayer?
	 */
	public static boolean firstRun=true;
	public static boolean enableVolumeControls=false;
	/**
	 * Each action string is a space-separated list of button and key names bound to that action. A
	 * suffix such as "Double", "Triple" or "Long" is joined with no space to the last name only.
	 * Here only the Bluetooth play/pause entry carries "Double"; the two buttons before it have no
	 * suffix.
	 */
	public static String actionSaveBookmark=ButtonNames.ExtendedButton.buttonBookmark+" "+ButtonNames.ExtendedButton.buttonLockScreenRight+" "+KeyActions.KeyAction.keyBluetoothPlayPause+"Double";
	/**
	 * A single name built with name() and no suffix, unlike the joined lists above.
	 */
	public static String actionUnlock=ButtonNames.ExtendedButton.buttonLockScreenDown.name();
	public static String actionNextTrack=ButtonNames.ExtendedButton.buttonNext+" "+ButtonNames.ExtendedButton.buttonLockScreenUp+" "+KeyActions.KeyAction.keyBluetoothNext+" "+KeyActions.KeyAction.keyHeadset+"Double";
	public static String actionOpenEq=ButtonNames.ExtendedButton.buttonEq.name();
	public static String actionFastForward=ButtonNames.ExtendedButton.buttonFastForward.name();
	public static String actionOpenPlaylists=ButtonNames.ExtendedButton.buttonLibrary.name();
	public static String actionToggleScreenLyrics=ButtonNames.ExtendedButton.buttonLyrics.name();
	/**
	 * "Long" attaches to the more button only; the add button entry carries no suffix.
	 */
	public static String actionOpenFiles=ButtonNames.ExtendedButton.buttonAdd+" "+ButtonNames.ExtendedButton.buttonMore+"Long";
	public static String actionToggleRepeat=ButtonNames.ExtendedButton.buttonRepeat.name();
	public static String actionToggleShuffle=ButtonNames.ExtendedButton.buttonShuffle.name();
	public static String actionPreviousTrack=ButtonNames.ExtendedButton.buttonPrevious+" "+KeyActions.KeyAction.keyBluetoothPrevious+" "+KeyActions.KeyAction.keyHeadset+"Triple";
	public static String actionChangeView=ButtonNames.ExtendedButton.buttonHeader+"Long";
	public static String actionOpenFullScreenCoverArt=ButtonNames.ExtendedButton.buttonCover.name();
	public static String actionOpenFullScreenLyrics=ButtonNames.ExtendedButton.buttonLyrics+"Long";
	/**
	 * The same key appears in several actions, told apart only by the suffix. The headset key has
	 * no suffix here, "Double" in actionNextTrack and "Triple" in actionPreviousTrack. Bluetooth
	 * play/pause has no suffix here and "Double" in actionSaveBookmark.
	 */
	public static String actionPlayPause=ButtonNames.ExtendedButton.buttonPlayPause+" "+ButtonNames.ExtendedButton.buttonLockScreenLeft+" "+KeyActions.KeyAction.keyHeadset+" "+KeyActions.KeyAction.keyBluetoothPlayPause;
	public static String actionRewind=ButtonNames.ExtendedButton.buttonRewind.name();
	public static String actionShowHistoryActionsDialog=ButtonNames.ExtendedButton.buttonBookmark+"Long";
	public static String actionShowPlaybackSpeedScreen=ButtonNames.ExtendedButton.buttonPlayPause+"Long";
	public static String actionToolTipCurrentTrack=ButtonNames.ExtendedButton.buttonHeader.name();
	/**
	 * An empty string holds no names, so this action and the other empty ones below start with no
	 * bindings.
	 */
	public static String actionOptions="";
	public static String actionShowBookmarks="";
	public static String actionShowPodcasts="";
	public static String actionShowHistory="";
	public static String actionQuickHelp="";
	public static String actionSleepTimer="";
	public static String actionQuit="";
	public static String actionSelectSkin="";
	public static String actionUndo="";
	public static String actionCoverPrevious=ButtonNames.ExtendedButton.buttonCoverPrevious.name();
	public static String actionCoverNext=ButtonNames.ExtendedButton.buttonCoverNext.name();
	public static String actionRedo="";
	public static String actionGoToTrackStart=ButtonNames.ExtendedButton.buttonPrevious+"Long";
	public static String actionRenewSleepTimer="";
	public static String actionVolumeDown="";
	public static String actionVolumeUp="";
	public static String actionGoTo="";
	/** current play icon visible */
	public static boolean isPauseIconVisible = true;
	
	/*Podcasts download manager settings section*/
	
	/** folder where podcasts should be downloaded */
	public static String podcastDownloadFolder=StorageUtil.externalStorageRoot+"/astroplayerstorage";
	/**
	 * Computed once at class initialization from StorageUtil.podcastsDirectory, while
	 * podcastDownloadFolder comes from StorageUtil.externalStorageRoot. Neither folder
	 * follows later changes to those fields.
	 */
	public static String DARFMDownloadFolder=StorageUtil.podcastsDirectory+"/DARfm";
	/** start podcasts download only during Wi-Fi connection */
	public static boolean podcastDownloadOnlyWhenWiFi = true;
	/** auto download a podcast to new episodes */
	public static boolean podcastAutoDownload = false;
	/** auto remove played podcast from download */
	public static boolean podcastAutoRemove = false;
	/** show notification while podcasts are downloading */
	public static boolean showDownloadsNotification = false;
	public static boolean DARFMshowDownloadsNotification = false;
	/** download podcast articles */
	public static boolean downloadPodcastArticles = false;
	/** period in milliseconds between updates of podcasts items */
	public static int podcastUpdateInterval = 3600000;
	

	/**
	 * Defaults to false, while astroUnlockHomeButton below defaults to true.
	 */
	public static boolean astroLockScreen=false;
	public static boolean astroUnlockHomeButton=true;
	
	public static int updateSubscriptionCount = 3;
	
	public static String actionForward1min=ButtonNames.ExtendedButton.button1minForward.name();
	public static String actionRewind1min=ButtonNames.ExtendedButton.button1minRewind.name();
	public static String actionForward2min=ButtonNames.ExtendedButton.button2minForward.name();
	public static String actionRewind2min=ButtonNames.ExtendedButton.button2minRewind.name();
	public static String actionForward3min=ButtonNames.ExtendedButton.button3minForward.name();
	public static String actionRewind3min=ButtonNames.ExtendedButton.button3minRewind.name();
	/**
	 * Bluetooth next is bound three ways: with no suffix in actionNextTrack, with "Double" here,
	 * and with "Triple" in actionForward30sec. The previous key follows the same pattern in
	 * actionPreviousTrack, actionRewind15sec and actionRewind30sec.
	 */
	public static String actionForward15sec=ButtonNames.ExtendedButton.button15secForward+" "+KeyActions.KeyAction.keyBluetoothNext+"Double";
	public static String actionRewind15sec=ButtonNames.ExtendedButton.button15secRewind+" "+KeyActions.KeyAction.keyBluetoothPrevious+"Double";
	public static String actionInputGoTo=ButtonNames.ExtendedButton.buttonGoTo.name();
	public static String actionSelectSkinFromCode=ButtonNames.ExtendedButton.buttonSelectSkin.name();
	public static String actionBookmarkContextMenu=ButtonNames.ExtendedButton.buttonBookmarkContextMenu.name();
	public static String actionStop=ButtonNames.ExtendedButton.buttonStop.name();
	public static String actionBeginPlayList=ButtonNames.ExtendedButton.buttonGoToBeginPlayList.name();
	public static String actionViewCoverArtGallery=ButtonNames.ExtendedButton.buttonOpenGallery.name();
	public static String actionNextPlayList=ButtonNames.ExtendedButton.buttonNextPlaylist.name();
	public static String actionPrevPlayList=ButtonNames.ExtendedButton.buttonPrevPlaylist.name();
	/**
	 * Two names with no suffix. The more button also appears with "Long" in actionOpenFiles, so
	 * its plain and long forms are bound to different actions.
	 */
	public static String actionMusicBrowser=ButtonNames.ExtendedButton.buttonMusicBrowser+" "+ButtonNames.ExtendedButton.buttonMore;
	public static String actionSetLike=ButtonNames.ExtendedButton.buttonSetLike.name();
	public static String actionSoundControl=ButtonNames.ExtendedButton.buttonSoundControl.name();
	/** delete files from SD card */
    public static boolean isDeleteFromSDCard = true;
    /** animated track caption */
    public static boolean isTrackTitleScrollable = false;
    public static boolean isAdvancedPrevBehavour = true;
    
    /** automatically start playing when headset click ?*/
    public static boolean isStartByHeadsetClick = true;
    
    /** interface language */
    public static String language = "English";
    public static int mediaLibraryVisibility = 447;
	public static int lockScreenTrackInfoFontSizeMedium = 14;
	public static int lockScreenSystemInfoFontSizeMedium = 34;
	public static int headerFontSize = 14;
	
	/** rating indicator showing*/
	public static String showRatingInMusicView = "indicator";

	/**
	 * Off by default, while rememberTrackPosition defaults to true.
	 */
	public static boolean autoBookmark = false;
	/** expand cover art */
	public static boolean isExpandCoverArt = true;
	
	/** cover view mode */
	public static String customCoverMode = "custom_nocover";
	/**
	 * Copied from AppConfig.noCoverCustomFile when this class is initialized. A later change to
	 * that field is not reflected here.
	 */
	public static String customCoverPath = AppConfig.noCoverCustomFile;
	
	/**
	 * shakeSensitivity and shakeVibration below hold values even while shaking is disabled.
	 * actionRandomTrack is bound to the shake key by default.
	 */
	public static boolean shakeEnabled = false;
	public static float shakeSensitivity = 0.35f;
	public static boolean shakeVibration = true;
	
	public static boolean flipPlaylistView = false;
	public static boolean startPlayer = false;
	
	/**
	 * Built with name() from buttonEmpt, so it is not an empty string like the unbound actions
	 * above.
	 */
	public static String actionEmpty = ButtonNames.ExtendedButton.buttonEmpt.name();
	
	/** Google Reader account */
    public static String googleReaderAccount=null;
    
    public static boolean shakeWorksIfPlayOnly=false;
    
    /** rewind the track when resuming playing after pause */
    public static boolean rewindOnPause=false;
    /** delay before rewinding on pause */
	public static int delayRewindOnPause = 0;
	/** rewind interval */
	public static int intervalRewindOnPause=10;
	/** rewind the track after a call */
    public static boolean rewindOnCall=true;
	/** rewind interval */
	public static int intervalRewindOnCall=10;
	/** rewind the track when a bookmark is opened */
    public static boolean rewindOnBookmark=false;
	/** rewind interval */
	public static int intervalRewindOnBookmark=10;
	
	/** use pitch correction? */
    public static boolean usePitchCorrection=true;
	
    /**
     * first run of encoding setting page of the application?
     */
    public static boolean firstRunEncoding=true;
    public static boolean changeEncoding=false;
    /**
	 * draw text on the lock screen
	 */
	public static boolean drawTextInLockscreen=true;

	/**
	 * convert stereo audio to mono?
	 */
	public static volatile boolean isStereo2Mono = false;
    /**
     * gapless playback between tracks
     */
    public static volatile boolean gaplessPlayback = false;
    /** menu */
    public static boolean menuMainPieViewLablesEnabled=true;
    public static boolean saveSkinWithOrientation=true;
    /** scrobble only under Wi-Fi*/
    public static boolean scrobbleOnlyOnWifi = true;
    public static boolean isBeepSignal=true;
	/**
	 * lyrics font size
	 */
	public static int lyricFontSize=14;
	public static String favoriteSkin = "";
	public static boolean vegaDesignVersionFirstRun=true;
	/**
	 * These four values start at 0, 0, 35 and 0.
	 */
	public static int nativeLibBassEffectLevel = 0;
	public static int nativeLibTrebleEffectLevel = 0;
	public static int nativeLibBalance = 35;
	public static int nativeLibTrebleAngle = 0;
	/** notify about codecs */
	public static boolean notifyMessageAboutCodecs = true;
	public static boolean showStartHelpGallery = true;
	public static int doubleOrTripleClickDelay = 800;
	/**
	 * A single key name with no suffix.
	 */
	public static String actionRandomTrack = KeyActions.KeyAction.keyShake.name();
	/**
	 * This binding and the one below use "Triple"; the "Double" forms of the same Bluetooth keys
	 * belong to the 15-second actions.
	 */
	public static String actionForward30sec=KeyActions.KeyAction.keyBluetoothNext+"Triple";
	public static String actionRewind30sec=KeyActions.KeyAction.keyBluetoothPrevious+"Triple";
	/**
	 * Starts false; executionCount, executionCountFactor and startUsing below start at 0, 1 and
	 * the clock time when this class is initialized.
	 */
	public static boolean noRatePrompt = false;
	/** use in recommendation for rate application */
	public static int executionCount = 0;
	/** use in recommendation for rate application */
	public static int executionCountFactor = 1;
	/** use in recommendation for rate application */
	public static long startUsing = System.currentTimeMillis();
	
    /**
     * Static initializers and field initializers run once, in source order, when the class is
     * first initialized. This block must stay below the declaration of useExperimentalPlayerMode.
     * If it were placed above it, the field's own "= false" would run afterwards and undo the
     * override for the DAR build.
     */
    static
    {
    	// enable this mode only for DAR FM
    	if (AppConfig.isDarVersion()) useExperimentalPlayerMode = true;
    }
}
