/*
 * Runs background playback as an Android service that clients can bind to and start, and that owns
 * one static playback engine, the current playlist cursor and the current track id. Commands
 * arrive through PlayerServiceBinder, start intents and registered broadcast receivers. All of
 * them lead to handleAction, playNext, playPrevious or playPosition, which pick a cursor row by
 * repeat and shuffle rules and pass its track to playTrack and openTrack. openTrack chooses an
 * engine from the path, prepares it and restores a stored position. Engine swaps take a write lock
 * while getPlayer reads under the read lock, and setup must run once to create the wake lock and
 * apply options. State changes reach clients through a RemoteCallbackList, sticky broadcasts,
 * widgets and the notification.
 */
package com.gardatro.playback;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.gardatro.components.options.Options;
import com.gardatro.file.SDCardEventReciever;
import com.gardatro.gui.rss.SubscriptionHelper;
import com.gardatro.gui.video.VideoActivity;
import com.gardatro.hotkeys.HeadsetIntentReceiver;
import com.gardatro.hotkeys.HeadsetPlugReceiver;
import com.gardatro.hotkeys.shake.BroadShakeCommander;
import com.gardatro.playback.mpg.MpgLib;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.rss.Feed;
import com.gardatro.tagger.FileSystemObserverService;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.ActionSettings;
import unnamed.DeviceInfo;
import unnamed.AngleConverter;
import unnamed.AppConfig;
import unnamed.AppStrings;
import unnamed.ArticleDao;
import unnamed.FileTypeUtils;
import unnamed.AudioFocusHelper;
import unnamed.AutoBackup;
import unnamed.BassBoostWrapper;
import unnamed.StoppableTask;
import unnamed.Bookmark;
import unnamed.BookmarkDao;
import unnamed.BookmarkManager;
import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.DialogUtils2;
import unnamed.EqualizerSettings;
import unnamed.ExceptionLogger;
import unnamed.EqualizerWrapper;
import unnamed.FeedDAO;
import unnamed.FileUtils2;
import unnamed.FlacMediaPlayer;
import unnamed.ForegroundCompat;
import unnamed.InternalScrobbler;
import unnamed.TrackRepository;
import unnamed.LocaleUtils;
import unnamed.MediaPlayerWrapper;
import unnamed.MediaQuery;
import unnamed.MediaScanHelper;
import unnamed.MiniPlayerNotification;
import unnamed.MpgMediaPlayer;
import unnamed.OptionsStore;
import unnamed.CoverArt;
import unnamed.PlayerEngine;
import unnamed.PlayerServiceCallback;
import unnamed.PlaylistHelper;
import unnamed.PlaylistDao;
import unnamed.PlaylistFactory;
import unnamed.PropertyStore;
import unnamed.RadioMediaPlayer;
import unnamed.RemoteControlClientWrapper;
import unnamed.RemoteControlHelper;
import unnamed.ScrobbleBroadcaster;
import unnamed.Scrobbler;
import unnamed.ShuffleOrder;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.TimeFormatter;
import unnamed.Track;
import unnamed.VirtualizerWrapper;
import unnamed.WidgetUpdater;

/**
 * Most playback state is static and so is shared by every instance in the process, while playlist,
 * cursor and track are per instance. The instance field is set in onCreate and gives other code a
 * handle on the live service.
 */
public class PlayerService extends Service {
    /**
     * Guards the static player reference: releasePlayer and the select methods take the write
     * lock, while getPlayer and direct readers take the read lock. Reentrancy lets
     * selectSystemPlayer call releasePlayer while already holding the write lock. A writer may
     * also take the read lock, so configurePlayer's getPlayer calls work inside the select
     * methods.
     */
    private static final ReentrantReadWriteLock playerLock = new ReentrantReadWriteLock();
    private static final Lock readLock = playerLock.readLock();
    private static final Lock writeLock = playerLock.writeLock();
    /**
     * The single engine in use. In this class it is assigned only by the select methods and nulled
     * by releasePlayer, so read it through getPlayer or under readLock.
     */
    public static PlayerEngine player;
    public static PlayerService instance = null;
    public static boolean ready;
    /**
     * Lifecycle code shared with the listeners: 0 after a reset, 1 once prepare succeeded, 3 after
     * a completion and 4 after an engine error. isStopped treats 0, 3 and 4 as stopped, and
     * isUndefinedState also counts -1 as undefined.
     */
    static int playerState = 0;
    /**
     * Position in whole seconds, written by setPosition and by playPause2 on pause, with -1
     * meaning none. playPause2 seeks back to it on resume and playTrack clears it.
     */
    private static int seekSeconds = -1;
    /**
     * When set, neither the idle stop handler nor onUnbind lets the service stop even though
     * nothing plays.
     */
    private static boolean overridden = false;
    private static boolean initialized = false;
    /**
     * Read by getBookmarkPosition, which restores the stored position once and then clears this
     * flag for the life of the process. The parameter of the same name in setup2 shadows it, so
     * setup2 never touches this field.
     */
    private static boolean restoreBookmark = true;
    private static boolean pendingRestart = false;
    /**
     * Direction of the last track change. handlePlaybackError uses it to move on the same way
     * after a failed open, and PICKED behaves like NEXT there.
     */
    private static TrackDirection direction = TrackDirection.NEXT;
    /**
     * Consecutive failed opens, reset to 0 only after a successful open. On the fifth failure
     * handlePlaybackError stops retrying and releases the engine. A later failure then gives up at
     * once, because the count stays at 5 or above.
     */
    private static int errorCount = 0;
    /**
     * Created in setup2 without reference counting, so a single release cancels any number of
     * acquires. onCompletion holds it for 30 s while the next track opens.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Starts true only on SDK 9 and above when the equalizer classes load. activateEqualizer
     * clears it for the process when an effect fails to initialize, and from then on equalizer
     * values go to MpgLib.
     */
    private static boolean effectsSupported;
    private static BassBoostWrapper bassBoost;
    private static VirtualizerWrapper virtualizer;
    /**
     * Chosen by initScrobbler from the options. When it is null, notifyScrobbler sends nothing.
     */
    private static Scrobbler scrobbler;
    /** Timer for sleep control */
    private static Timer sleepTimer;
    private static TimerTask sleepTimerTask;
    private static long sleepStartTime = 0L;
    /**
     * Despite the name this holds the sleep delay in milliseconds once setSleepTime runs, e.g.
     * 900000 for 15 minutes, and -1 when no timer is set.
     */
    private static int sleepMinutes = -1;
    /**
     * Set by checkRadioOnResume after it halted a track stored on external storage.
     * restoreAfterRadio reloads the playlist and clears it.
     */
    private static boolean pendingRadio = false;
    /**
     * Serializes the one-time body of setup2 across threads.
     */
    private static final Object setupLock = new Object();
    private static HeadsetPlugReceiver headsetReceiver = null;
    private static IntentFilter headsetFilter;
    /**
     * Static, so the shake receiver is registered once for all instances. It changes only inside
     * synchronized(shakeCommander), which pairs each register or unregister with its start or stop
     * broadcast.
     */
    private static volatile boolean shakeRegistered;
    private static final IntentFilter shakeFilter = new IntentFilter("ShakeManager.ACTION");
    private static final BroadShakeCommander shakeCommander = new BroadShakeCommander();
    /**
     * Both shake intents use the same action and differ only by the COMMAND extra set in the
     * static initializer.
     */
    private static final Intent shakeStartIntent = new Intent("ShakeManager.ACTION");
    private static final Intent shakeStopIntent = new Intent("ShakeManager.ACTION");

    static {
        // The SDK check comes first, so older devices never touch the effect classes. Catching
        // Throwable also covers linkage errors from classes that cannot load.
        boolean supported = DeviceInfo.sdkVersion >= 9;
        if (supported) {
            // audio effects need the effect classes to be loadable on this device
            try {
                EqualizerWrapper.checkAvailable();
            } catch (Throwable e) {
                supported = false;
            }
        }
        effectsSupported = supported;
        shakeStartIntent.putExtra("COMMAND", BroadShakeCommander.COMMAND_START);
        shakeStopIntent.putExtra("COMMAND", BroadShakeCommander.COMMAND_STOP);
    }

    /**
     * Remote control session created once in registerMediaButton. play2 and pause2 push playback
     * state to it and openTrack pushes metadata when it exists.
     */
    RemoteControlClientWrapper mediaButtonSession;
    private Playlist playlist;
    /**
     * Built lazily by getShuffleOrder from the cursor size and row, and dropped by resetShuffle
     * whenever the playlist or cursor changes so that it is rebuilt to match.
     */
    private ShuffleOrder shuffleState;
    /**
     * Id of the current track, with -1 for none. It is set before an open, so a failed open still
     * leaves the new id current.
     */
    private long trackId;
    /**
     * Rows of the current playlist query. In plain mode its row is the current index. Replace it
     * only through setCursor, which closes the old cursor.
     */
    private Cursor cursor;
    private MiniPlayerNotification notification;
    private EqualizerWrapper equalizer;
    private IntentFilter playerFilter;
    private Timer bookmarkTimer;
    private Timer autoBackupTimer;
    /**
     * Volatile because the artwork thread replaces it. The previous task is stopped before a new
     * one is created.
     */
    private volatile StoppableTask artworkTask;
    /**
     * True when the opened path is a video file by FileTypeUtils. play2 then hands the track to
     * VideoActivity, and isPlayingVideo2 reports this flag.
     */
    private boolean radioMode = false;
    private final WidgetUpdater widgetUpdater = WidgetUpdater.getInstance();
    /**
     * Last start id seen by handleStart. shutdown passes it to stopSelf.
     */
    private int startId = -1;
    private long lastPrevTime = -1L;
    /**
     * Whether playback should resume after a track switch. It is captured only when errorCount is
     * 0, so a chain of failed opens keeps the value from before the first failure.
     */
    private boolean wasPlayingBeforeSwitch = false;
    private HeadsetIntentReceiver mediaButtonReceiver = null;
    private boolean receiversRegistered = false;

    /**
     * Fires delayRewindOnPause seconds after a pause and checks again that the track is still
     * defined and paused, since play2 or a seek may have cancelled the need.
     */
    private final Handler rewindHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // rewind a bit if the track is still paused
            if ((Options.intervalRewindOnPause > 0) && (!isUndefinedState()) && (!isPlaying2())) {
                int ms = Options.intervalRewindOnPause * 1000;

                // Rewinds only when the position is at least the interval, e.g. a 5 s interval at
                // 12000 ms goes to 7000. Earlier positions stay put, so seekBy never takes its
                // negative branch that jumps to the previous track.
                if (ms <= getCurrentPosition2())
                    seekBy((long) -ms);
            }
        }
    };

    /**
     * Set by killByClient before shutdown. From then on errorListener swallows every engine error.
     */
    private boolean killedByClient = false;

    /**
     * Runs on each engine completion and also directly from errorListener. It records history for
     * the finished track and then either ends playback at the last track or advances.
     */
    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(final MediaPlayer mp) {
            // Keeps the CPU awake for 30 s while the next track is opened. The lock is not
            // reference counted, so repeated completions do not stack.
            wakeLock.acquire(30000L);

            // State 0 follows stopAndReset or configurePlayer, and a completion in that state is
            // ignored.
            if (playerState == 0)
                return;

            Track currentTrack = getCurrentTrack();
            // Captured before the state is overwritten with 3. A completion forwarded by
            // errorListener arrives in state 4 and must not store a history bookmark at full
            // duration.
            boolean failed = playerState == 4;
            playerState = 3;

            if (currentTrack != null) {
                if (!failed)
                    saveHistoryBookmark(currentTrack.getDurationMillis());
                if (isPodcast()) {
                    // remove the finished podcast file
                    String folderPath = currentTrack.getParentPath() + "/";
                    Feed feed = FeedDAO.getFeedByPath(getApplicationContext(), folderPath);
                    FileUtils2.deleteFile(SubscriptionHelper.getArticleFileName(folderPath,
                            ArticleDao.getArticleByFeedAndFileName(getApplicationContext(), feed.getFeedId(), currentTrack.getFileName())
                                    .getFileName()));
                }
                // isLastTrack also counts a missing or empty cursor as last, so such a completion
                // ends playback instead of advancing.
                if (isLastTrack()) {
                    if (isPodcast())
                        setTrackId(-1L);

                    onPlaybackComplete();
                    return;
                }
            }
            direction = TrackDirection.NEXT;
            // The second argument true makes repeat type 2 replay the current row. The first, true
            // when continuesPlaying is off, lets playTrack restore a remembered position if
            // rememberTrackPosition is set.
            playNext(!Options.continuesPlaying, true);
        }

        private boolean isPodcast() {
            return false;
        }
    };

    /**
     * Errors raised after the client killed the service are consumed.
     */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error handled, so the engine does not go on to report it as
            // a completion.
            if (killedByClient) {
                return true;
            }

            // A radio engine error stops the stream and only shows a toast. Returning false at the
            // end leaves the engine free to report completion as an unhandled error.
            if (isRadioPlayer()) {
                getPlayer().stop();
                postToast("radio playback error!");
            } else if (what == 1) {
                // Error code 1 marks state 4 and runs the completion path directly, which skips
                // the history save and advances to the next track.
                ExceptionLogger.logDebug("Error playing track");
                playerState = 4;
                completionListener.onCompletion(mp);
                // handled: the engine would otherwise report the completion a second time
                return true;
            } else if (isSystemPlayer()) {
                // Other errors on the system engine set state 0, so the completion that may follow
                // is ignored by the state check in onCompletion.
                playerState = 0;
            }
            return false;
        }
    };

    /**
     * Serializes every beginBroadcast and finishBroadcast pair on playerCallbacks, because a
     * RemoteCallbackList allows only one broadcast at a time and these loops run on many threads.
     */
    private final Object callbackLock = new Object();
    /**
     * Set by the lock-on action and cleared by lock-off. While true, metachanged broadcasts also
     * send a copy carrying a cover bitmap.
     */
    private boolean lockScreenOn = false;

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.skylocker.LOCK_ON")) {
                lockScreenOn = true;
                // Pushes cover and metadata at once, so the lock screen does not wait for the next
                // track change.
                refreshNotification(true);
                sendBroadcastAction("com.gardatro.metachanged");
            } else if (action.equals("com.skylocker.LOCK_OFF")) {
                lockScreenOn = false;
            } else {
                Log.d("ASTROPLAYER", "service onReceive");
                final String command = intent.getStringExtra("command");
                // setup runs its body only once, and later calls only rebroadcast the playing
                // state.
                if ("setup".equals(command) || "com.gardatro.playerservicecommand.setup".equals(action)) {
                    setup();
                } else if ("widget_update".equals(command)) {
                    intent.getIntArrayExtra("appWidgetIds");
                    setup();
                    widgetUpdater.handlePlayerEvent(PlayerService.this, command);
                } else {
                    // SCREEN_ON, SCREEN_OFF and the remaining registered actions fall through to
                    // here. Such actions match no branch of handleAction, but they still trigger
                    // setup when no engine exists.
                    handleAction(action, command);
                }
            }
        }
    };

    private final Handler mainHandler = new Handler();
    private boolean setupDone = false;
    private boolean bound = false;

    /**
     * Handles the delayed message from scheduleStop. It shuts the whole process down unless
     * something plays, the override is set or a client is bound.
     */
    private final Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (isPlaying2() || PlayerService.overridden || bound) {
                return;
            }
            Log.v("ASTROPLAYER", "killed by scheduler!");
            shutdown();
            super.handleMessage(msg);
        }
    };

    /**
     * Library updates reload the playlist, and -1 asks rebuildPlaylist to look up the current
     * track's row again.
     */
    private final BroadcastReceiver mediaUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            rebuildPlaylist(-1);
        }
    };
    /**
     * Holds the service only through a weak reference, so the binder does not keep the service
     * reachable.
     */
    private final IBinder binder = new PlayerServiceBinder(this);
    /**
     * Clients registered through the binder. RemoteCallbackList drops an entry when its process
     * dies, so loops over it may see fewer items than were registered.
     */
    private final RemoteCallbackList<PlayerServiceCallback> playerCallbacks = new RemoteCallbackList<PlayerServiceCallback>();
    private final RemoteCallbackList<PlayerServiceCallback> unusedCallbacks = new RemoteCallbackList<PlayerServiceCallback>();

    public static PlayerService getInstance() {
        return instance;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static void markLoading() {
        playerState = 1;
    }

    public static void markError() {
        playerState = 4;
    }

    /**
     * Waits up to 3 s for the read lock and returns null on timeout or interrupt. Callers must
     * therefore handle null even when an engine exists.
     */
    public static PlayerEngine getPlayer() {
        try {
            if (PlayerService.readLock.tryLock(3L, TimeUnit.SECONDS)) {
                try {
                    return PlayerService.player;
                } finally {
                    PlayerService.readLock.unlock();
                }
            }
        } catch (InterruptedException e) {
            // interrupted while waiting for the lock
        }
        return null;
    }

    /**
     * Always restores the last bookmark on the first run. It returns whether setup had already
     * happened before this call.
     */
    public boolean setup() {
        return setup2(true);
    }

    public boolean setup2(boolean restoreBookmark) {
        // Double-checked: setupDone is read once without the lock and again inside it, so two
        // threads cannot both run the body.
        boolean wasSetup = setupDone;
        Log.d("ASTROPLAYER", "PlayerService: service setup()");
        if (!setupDone) {
            synchronized (setupLock) {
                if (!setupDone) {
                    try {
                        AppStrings.init(this);
                        wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, getClass().getName());
                        wakeLock.setReferenceCounted(false);

                        OptionsStore.loadSettings();
                        setRepeatType(Options.repeatType);
                        setShuffle(Options.shuffle);
                        activateEqualizer();
                        activateBassBoost();
                        activateVirtualizer();
                        // Uses the notification created in onCreate, so setup must not run before
                        // onCreate.
                        notification.initialize();
                        initScrobbler();
                        // This parameter, not the static field of the same name, decides whether
                        // the last bookmark is replayed.
                        if (restoreBookmark)
                            restoreLastBookmark();
                        registerShake();
                    } catch (final Exception e) {
                        ExceptionLogger.logException(e, true);
                    }
                }
                // Set even when the body threw, so a failed setup is not retried on later calls.
                setupDone = true;
            }
        } else
            notifyStateChanged(true);
        return wasSetup;
    }

    /**
     * The receiver and filter are static and built once, so every registration reuses them.
     * Priority 1000 ranks this receiver high for ordered deliveries of these actions.
     */
    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetPlugReceiver();
            headsetFilter = new IntentFilter();
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            // The noisy-audio broadcast comes when output is about to move from headphones to the
            // speaker, so HeadsetPlugReceiver sees both it and plug events.
            headsetFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
            headsetFilter.setPriority(1000);
        }
        registerReceiver(headsetReceiver, headsetFilter);
    }

    private void unregisterHeadsetReceiver() {
        unregisterReceiver(headsetReceiver);
    }

    /**
     * Registers the manifest receiver component with AudioManager for media buttons, and registers
     * a dynamic receiver for the same action. On first use it also creates the remote control
     * session, whose pending intent targets that component.
     */
    private void registerMediaButton() {
        if (mediaButtonReceiver == null)
            mediaButtonReceiver = new HeadsetIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);

        ComponentName component = new ComponentName(getPackageName(), HeadsetIntentReceiver.class.getName());
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(component);

        if (mediaButtonSession == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(component);
            mediaButtonSession = new RemoteControlClientWrapper(PendingIntent.getBroadcast(this, 0, intent, 0));
            RemoteControlHelper.register((AudioManager) getSystemService(Context.AUDIO_SERVICE), mediaButtonSession);
            mediaButtonSession.setTransportControlFlags(149);
        }

        registerReceiver(mediaButtonReceiver, filter);
    }

    /**
     * A receiver that was never registered makes unregisterReceiver throw
     * IllegalArgumentException, which unregisterReceivers catches.
     */
    private void unregisterMediaButton() {
        if (mediaButtonReceiver != null)
            unregisterReceiver(mediaButtonReceiver);
        ComponentName component = new ComponentName(getPackageName(), HeadsetIntentReceiver.class.getName());
        // with start by headset click the receiver stays registered, so a click starts the player again
        if (Options.isStartByHeadsetClick)
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(component);
        else
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(component);
    }

    /**
     * Registers the shared BroadShakeCommander and broadcasts the start command. Thanks to the
     * static flag, repeated calls do nothing until unregisterShake runs, even from a new instance.
     */
    private void registerShake() {
        synchronized (PlayerService.shakeCommander) {
            if (!PlayerService.shakeRegistered) {
                registerReceiver(PlayerService.shakeCommander, PlayerService.shakeFilter);
                sendBroadcast(PlayerService.shakeStartIntent);
                PlayerService.shakeRegistered = true;
            }
        }
    }

    /**
     * Mirrors registerShake: it sends the stop command, removes the receiver and clears the flag,
     * and does nothing when the flag says the commander is not registered.
     */
    private void unregisterShake() {
        synchronized (PlayerService.shakeCommander) {
            if (PlayerService.shakeRegistered) {
                sendBroadcast(PlayerService.shakeStopIntent);
                unregisterReceiver(PlayerService.shakeCommander);
                PlayerService.shakeRegistered = false;
            }
        }
    }

    public void setLanguage(String language) {
        LocaleUtils.setLocale(this, language);
    }

    /**
     * Takes the playlist id of the newest history entry, then that playlist's bookmark. A null
     * bookmark makes playBookmark select playlist id -1.
     */
    public void restoreLastBookmark() {
        // onDestroy releases the database, so the manager may need a fresh start when this runs
        // later.
        if (DatabaseManager.peekInstance() == null) {
            DatabaseManager.initialize(getApplicationContext());
        }
        long lastPlaylistId = BookmarkManager.getLastHistoryPlaylistId();
        Log.v("ASTROPLAYER", "PlayerService: lastPlaylistId = " + lastPlaylistId);
        Bookmark bm = BookmarkManager.getBookmark(lastPlaylistId);
        Log.v("ASTROPLAYER", "PlayerService: bm = " + bm);
        playBookmark(bm);
        notifyStateChanged(true);
    }

    /**
     * Options and locale load before anything shows text, and the idle stop is armed at once, so a
     * start without a command or binding ends after 7 s. Receivers registered here run on the main
     * thread, so none of them can run before onCreate returns and notification exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        OptionsStore.ensureLoaded();
        if (LocaleUtils.nameToCode.get(Options.language) != null) {
            setLanguage(LocaleUtils.nameToCode.get(Options.language));
        }
        Log.d("ASTROPLAYER", "PlayerService: onCreate ");
        DatabaseManager.initialize(this);
        ForegroundCompat.resolveForegroundMethods(getClass());

        initAudioEffects();
        registerReceivers();
        scheduleStop();
        PlayerService.instance = this;
        this.notification = new MiniPlayerNotification(this);

        // Paired with the off broadcast in shutdown.
        sendBroadcast(new Intent("com.skylocker.AP_ON"));

        // Auto backup is left out in the Dar build, and runAutoBackup checks the same condition
        // again.
        if (!AppConfig.isDarVersion()) scheduleAutoBackup();

        startService(FileSystemObserverService.createIntent(this));
    }

    /**
     * Removing the app's task ends the whole process through shutdown, even while a track plays.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e("ASTROPLAYER", "PlayerService onTaskRemoved");

        shutdown();
    }

    /**
     * Written on every shutdown and onDestroy, so the stored status reads false after any regular
     * exit path.
     */
    private void writeProgramStatus() {
        PropertyStore propStore = new PropertyStore(this, PropertyStore.StoreKey.PROGRAM_STATUS);

        propStore.setProperty("astro.status", "false");
        propStore.save();
    }

    /**
     * The first backup runs 20 s after the start and then every 30 minutes at a fixed rate on the
     * timer's own thread. onDestroy cancels the timer.
     */
    public void scheduleAutoBackup() {
        Timer timer = new Timer();
        autoBackupTimer = timer;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runAutoBackup();
            }
        }, 20000L, 30 * 60 * 1000L);
    }

    /**
     * Runs on the timer thread and once more from onDestroy. Backup happens only when the option
     * is on and an application context exists.
     */
    private void runAutoBackup() {
        if (!AppConfig.isDarVersion()) {
            Context c = getApplicationContext();

            if (Options.autoBackup && c != null) {
                AutoBackup.runAutoBackup(c);
            }
        }
    }

    /**
     * Unregisters first when already registered, so no receiver is ever added twice.
     */
    private void registerReceivers() {
        if (receiversRegistered) unregisterReceivers();
        registerHeadsetReceiver();
        registerMediaButton();
        SDCardEventReciever.register(this);
        registerPlayerReceiver();
        registerMediaReceiver();
        receiversRegistered = true;
    }

    private void unregisterReceivers() {
        if (!receiversRegistered) return;
        // Cleared before any unregister call, so a second call returns at once even if one of the
        // unregisters throws.
        receiversRegistered = false;
        SDCardEventReciever.unregister();

        // An IllegalArgumentException from any step is only logged, and the steps after it in this
        // list do not run.
        try {
            unregisterHeadsetReceiver();
            unregisterMediaButton();
            unregisterPlayerReceiver();
            unregisterShake();
            unregisterMediaReceiver();
        } catch (IllegalArgumentException e) {
            ExceptionLogger.logException(e, false);
        }
    }

    private void unregisterPlayerReceiver() {
        unregisterReceiver(playerReceiver);
    }

    /**
     * The filter is built once and reused when the receiver is registered again.
     */
    private void registerPlayerReceiver() {
        if (playerFilter == null) {
            playerFilter = new IntentFilter();
            playerFilter.addAction("com.gardatro.playerservicecommand");
            playerFilter.addAction("com.gardatro.playerservicecommand.togglepause");
            playerFilter.addAction("com.gardatro.playerservicecommand.pause");
            playerFilter.addAction("com.gardatro.playerservicecommand.next");
            playerFilter.addAction("com.gardatro.playerservicecommand.random.next");
            playerFilter.addAction("com.gardatro.playerservicecommand.previous");
            playerFilter.addAction("com.gardatro.playerservicecommand.setup");
            playerFilter.addAction("android.intent.action.SCREEN_ON");
            playerFilter.addAction("android.intent.action.SCREEN_OFF");
            playerFilter.addAction("com.gardatro.playerservicecommand.bookmark");
            playerFilter.addAction("com.gardatro.playerservicecommand.rewindbackward");
            playerFilter.addAction("com.gardatro.playerservicecommand.rewindforward");
            playerFilter.addAction("com.skylocker.LOCK_OFF");
            playerFilter.addAction("com.skylocker.LOCK_ON");
        }

        registerReceiver(playerReceiver, playerFilter);
    }

    /**
     * Removes any pending stop first, so each call restarts the 7 s countdown. It is called on
     * creation, after every start command and on an idle unbind.
     */
    private void scheduleStop() {
        stopHandler.removeCallbacksAndMessages(null);
        final Message message = stopHandler.obtainMessage();
        Log.v("ASTROPLAYER", "stop service request received");
        stopHandler.sendMessageDelayed(message, 7000L);
    }

    private void cancelStop() {
        stopHandler.removeCallbacksAndMessages(null);
        Log.v("ASTROPLAYER", "stop service cancelled");
    }

    /**
     * Any pending rewind is cancelled first, so only the latest pause counts. The delay is given
     * in seconds, e.g. a value of 3 waits 3000 ms.
     */
    private void scheduleRewindOnPause() {
        cancelRewindOnPause();
        if (Options.rewindOnPause && Options.intervalRewindOnPause > 0) {
            final Message rewindMessage = rewindHandler.obtainMessage();
            rewindHandler.sendMessageDelayed(rewindMessage, Options.delayRewindOnPause * 1000);
        }
    }

    private void cancelRewindOnPause() {
        rewindHandler.removeCallbacksAndMessages(null);
    }

    /**
     * All steps share one try, so a failure is logged and the remaining cleanup steps are skipped.
     * super.onDestroy runs regardless.
     */
    @Override
    public void onDestroy() {
        try {
            Log.d("ASTROPLAYER", "Service onDestroy");
            // the history timer would go on saving this service's track over the next one's
            if (bookmarkTimer != null) bookmarkTimer.cancel();
            if (autoBackupTimer != null) autoBackupTimer.cancel();
            sendPlayerEvent("com.gardatro.playstatechanged");
            ForegroundCompat.stopForegroundCompat(this, 1, MiniPlayerNotification.getNotificationManager());
            unregisterReceivers();
            if (wakeLock != null) wakeLock.release();
            // Closes the playlist cursor through setCursor.
            setCursor(null);
            notification.release();
            DatabaseManager.release();

            runAutoBackup();

            writeProgramStatus();
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
        super.onDestroy();
    }

    /**
     * Sets the flag first, so engine errors raised while shutting down are swallowed by
     * errorListener.
     */
    public void killByClient() {
        try {
            Log.v("ASTROPLAYER", "killed by client");
            killedByClient = true;
            shutdown();
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    private void showNotification2() {
        notification.show();
    }

    /**
     * Requests audio focus through AudioFocusHelper. VerifyError and NoClassDefFoundError are only
     * logged, so onCreate continues when the helper's classes cannot load.
     */
    private void initAudioEffects() {
        final AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            AudioFocusHelper.requestFocus(manager, this);
        } catch (final VerifyError e) {
            ExceptionLogger.logException(e);
        } catch (final NoClassDefFoundError e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * Attaches this service's completion and error listeners and a partial wake mode to the
     * current engine, then sets state 0. It runs after every engine creation and every reset.
     */
    private void configurePlayer() {
        if (getPlayer() != null) {
            getPlayer().setOnCompletionListener(completionListener);
            getPlayer().setOnErrorListener(errorListener);
            try {
                getPlayer().setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            } catch (final Exception e) {
                ExceptionLogger.logException(e);
            }
        }
        playerState = 0;
    }

    /**
     * @return True if the player engine is running
     */
    private boolean checkIsPlaying() {
        // Holds the read lock for the whole check, so the engine cannot be swapped between the
        // null test and isPlaying. An engine exception marks state 4 and reports false.
        readLock.lock();
        try {
            if (player == null)
                return false;
            try {
                return player.isPlaying();
            } catch (final Exception e) {
                playerState = 4;
            }
            return false;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Paused means a state other than 0, 3 or 4 with an engine that is not running. A prepared but
     * unstarted track in state 1 therefore counts as paused.
     */
    public boolean isPaused2() {
        return !isStopped() && getPlayer() != null && !checkIsPlaying();
    }

    public boolean isPlaying2() {
        return !isStopped() && getPlayer() != null && checkIsPlaying();
    }

    /**
     * Each fixed-step helper passes seekBy a millisecond delta. Forward steps past the end clamp
     * to the duration, e.g. 60 s forward at 270 s of a 300 s track seeks to 300 s.
     */
    public void forward1min2() {
        seekBy(60 * 1000L);
    }

    public void rewind1min2() {
        seekBy(-60 * 1000L);
    }

    public void forward2min2() {
        seekBy(2 * 60 * 1000L);
    }

    public void rewind2min2() {
        seekBy(-2 * 60 * 1000L);
    }

    public void forward3min2() {
        seekBy(3 * 60 * 1000L);
    }

    public void rewind3min2() {
        seekBy(-3 * 60 * 1000L);
    }

    public void forward15sec2() {
        seekBy(15 * 1000L);
    }

    public void rewind15sec2() {
        seekBy(-15 * 1000L);
    }

    public void forward30sec() {
        seekBy(30 * 1000L);
    }

    public void rewind30sec() {
        seekBy(-30 * 1000L);
    }

    /**
     * Converts whole seconds to milliseconds in int arithmetic, so values above 2147483 s
     * overflow.
     */
    public void seekToSeconds(int sec) {
        seekTo(sec * 1000);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public long getPlaylistId2() {
        return playlist == null ? -1L : playlist.getId();
    }

    /**
     * Pausing stores the position in whole seconds. Resuming, unless the experimental engine is
     * on, seeks back to that second when the engine reports another one. E.g. a pause at 42.7 s
     * stores 42: a resume at 42.9 s does not seek, but one at 44.0 s seeks to 42000.
     */
    public void playPause2() {
        if (checkIsPlaying()) {
            pause2();
            seekSeconds = getPlayer().getCurrentPosition() / 1000;
        } else {
            if (!Options.useExperimentalPlayerMode && seekSeconds != -1) {
                if (getPlayer() != null && getPlayer().getCurrentPosition() / 1000 != seekSeconds)
                    getPlayer().seekTo(seekSeconds * 1000);
                seekSeconds = -1;
            }
            play2();
        }
    }

    public void play2() {
        try {
            // In video mode with the system engine, the track is handed to VideoActivity instead
            // of starting audio here.
            if (!isUndefinedState() && getPlayer() instanceof MediaPlayerWrapper && radioMode) {
                ForegroundCompat.startForegroundCompat(this, 1, MiniPlayerNotification.getNotificationManager(), MiniPlayerNotification.getNotification());
                playVideo(getCurrentTrackId());
            } else if (!isUndefinedState()) {
                // Goes foreground before starting, cancels any pending rewind and reports play to
                // the scrobbler. It does so only in a defined state.
                ForegroundCompat.startForegroundCompat(this, 1, MiniPlayerNotification.getNotificationManager(), MiniPlayerNotification.getNotification());
                readLock.lock();
                try {
                    if (player != null) {
                        player.start();
                    }
                } finally {
                    readLock.unlock();
                }

                cancelRewindOnPause();
                notifyScrobbler(0);
            }
            // The calls from here on run even when the state is undefined and nothing started, so
            // clients and widgets are still refreshed.
            notifyStateChanged(true);
            // the engines start and pause on their own threads: the notification shows the state just asked for
            notification.refreshPlaybackState(!isUndefinedState());
            sendBroadcastAction("com.gardatro.playstatechanged");
            // Restarts the 10 s history timer, which saves the live position while playing.
            startBookmarkTimer();

            if (mediaButtonSession != null)
                mediaButtonSession.setPlaybackState(3);
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    public void stopNotification() {
        notification.cancel();
    }

    /**
     * Does nothing in an undefined state. Only a running engine is paused: the history timer is
     * stopped after a last save and the rewind-on-pause timer is armed. The broadcasts go out even
     * when the track was already paused.
     */
    public void pause2() {
        if (!isUndefinedState()) {
            if (checkIsPlaying()) {
                stopBookmarkTimer();
                getPlayer().pause();
                scheduleRewindOnPause();
                notifyScrobbler(1);
            }

            notifyStateChanged(true);
            notification.refreshPlaybackState(false);
            sendBroadcastAction("com.gardatro.playstatechanged");

            if (mediaButtonSession != null)
                mediaButtonSession.setPlaybackState(2);
        }
    }

    /**
     * Stops and resets only when the state is not already 0, so repeated calls skip the engine.
     * configurePlayer always runs and leaves state 0.
     */
    private void stopAndReset() {
        readLock.lock();
        try {
            if (player != null && playerState != 0) {
                playerState = 0;
                player.stop();
                player.reset();
            }
            configurePlayer();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns at once, and the callback loop runs on a new thread.
     */
    public synchronized void fireRadioMetaChanged(final String artist, final String album, final String title) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                notifyRadioMetaChanged(artist, album, title);
            }
        })).start();
    }

    /**
     * Synchronized on the service and then on callbackLock, so concurrent broadcasts on other
     * threads wait for this one.
     */
    public synchronized void notifyRadioMetaChanged(String artist, String album, String title) {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        // the client's callback reads artist, title, album
                        playerCallbacks.getBroadcastItem(i).onTrackChanged(artist, title, album);
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) playerCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Synchronized, and reentered by the same thread when handlePlaybackError skips to a neighbour
     * that also fails. It returns true only when the prepared track leaves a defined state.
     */
    private synchronized boolean openTrack(String path, int seekTo) {
        String fixedPath = resolveFilePath(path);
        boolean isAbleToPlay = false;
        // A null path returns false without touching the engine or the error count.
        if (fixedPath != null) {
            if (isHttpUrl(fixedPath) || FileUtils2.isMediaSource(fixedPath)) {
                // Set before the engine is chosen, so play2 later knows to start the video
                // activity.
                radioMode = FileTypeUtils.isVideoFile(fixedPath);
                stopAndReset();

                try {
                    selectPlayer(fixedPath);

                    if (fixedPath.startsWith("content://"))
                        getPlayer().setDataSource(this, Uri.parse(fixedPath));
                    else
                        getPlayer().setDataSource(fixedPath);

                    getPlayer().prepare();
                    // State 1 is set before the calls below, which check isUndefinedState, and
                    // before play2 runs.
                    playerState = 1;
                    setPlaybackSpeed(Options.playbackSpeed);
                    // Compares with the duration in milliseconds. A stored position at or past the
                    // end starts at 0, e.g. 300000 on a 300000 ms track.
                    boolean seekAboveDuration = seekTo >= getTrackDuration();
                    if (seekAboveDuration)
                        setPosition(0);
                    else setPosition(seekTo);
                    updateMediaSession();
                    if (playlist != null) {
                        // Reports the new position to clients on a separate thread.
                        broadcastProgressAsync(playlist.getId(), getCurrentPosition2(), getCurrentTrackId());
                    }
                    notifyStateChanged(true);
                    refreshNotification(true);
                    sendBroadcastAction("com.gardatro.metachanged");
                } catch (IOException e) {
                    // A failed prepare shows a message and resets the engine. handlePlaybackError
                    // may then open the next or previous track before this call returns false.
                    handleOpenError(fixedPath);
                    readLock.lock();
                    try {
                        if (player != null) {
                            player.reset();
                        }
                    } finally {
                        readLock.unlock();
                    }
                    handlePlaybackError();
                    notifyStateChanged(true);
                    return false;
                }
                // Can still be false when getCurrentTrack returns null even though prepare
                // succeeded.
                isAbleToPlay = !isUndefinedState();
            } else {
                // Paths that are neither http URLs nor accepted media get a toast, and a missing
                // file is passed to the media scanner.
                File file = new File(fixedPath);

                postToast(getString(R.string.CANNOT_OPEN_FILE) + " \"" + file.getName() + "\"");

                if (!file.exists())
                    MediaScanHelper.scanFiles(this, file);

                handlePlaybackError();
            }
        }

        return isAbleToPlay;
    }

    /**
     * The metadata keys are paired with artist, album, title and artwork in turn. The artwork is
     * decoded at full display size.
     */
    private void updateMediaSession() {
        if (mediaButtonSession != null) {
            mediaButtonSession.editMetadata(true)
                    .putString(2, getArtistName())
                    .putString(1, getAlbumName())
                    .putString(7, getTrackName2())
                    .putBitmap(100, getArtworkBitmap())
                    .apply();
        }
    }

    /**
     * Order matters: http URLs use the radio engine whatever their suffix, then MP3 and FLAC
     * suffixes choose their engines, and anything else gets the system engine in either video
     * state.
     */
    private void selectPlayer(String fixedPath) {
        if (isHttpUrl(fixedPath)) {
            selectRadioPlayer();
        } else if (isMp3(fixedPath)) {
            selectPlayerForUrl();
        } else if (isFlac(fixedPath)) {
            selectFlacPlayer();
        } else {
            if (radioMode) {
                selectSystemPlayer();
            } else {
                selectSystemPlayer();
            }
        }
    }

    /**
     * Turns a content URI whose last segment is a numeric MediaStore id into a file path, looking
     * the id up among audio and then video rows. E.g. a URI ending in /57 becomes the DATA column
     * of row 57. It returns the input when no row matches, for message URIs and for other paths.
     */
    private String resolveFilePath(String path) {
        String fixedPath = path;
        Cursor c = null;
        if (path != null && path.startsWith("content://") && !path.contains("/messages/")) {
            try {
                String lastSegment = path.substring(path.lastIndexOf("/") + 1);
                int mediaStoreId = Integer.parseInt(lastSegment);

                final String[] cols = new String[]{
                        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
                };

                final String colsSelection = MediaStore.Audio.Media._ID + " = " + mediaStoreId;

                c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, colsSelection, null, null);

                if (c == null || !c.moveToFirst()) {
                    // not an audio entry: look it up among the videos
                    if (c != null) c.close();
                    c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, colsSelection, null, null);
                }

                if (c != null && c.moveToFirst()) {
                    fixedPath = c.getString(1);
                }
            } catch (NumberFormatException ex) {
                // A non-numeric last segment shows a toast and leaves the path unchanged.
                DialogUtils2.postToast(R.string.COULD_NOT_RUN_ADVANCED_PLAYER, this);
            } finally {
                if (c != null) c.close();
            }
        }

        return fixedPath;
    }

    /**
     * Pauses and rewinds to 0 instead of releasing the engine, then reports not playing.
     */
    public void stop() {
        if (!isUndefinedState()) {
            pause2();
            seekTo(0);
            notifyStateChanged(false);
        }
    }

    /**
     * Used for MP3 files. With experimental mode on it tries the MPG engine, and a failure to load
     * MpgLib turns the mode off in memory. When no engine exists afterwards, it falls back to the
     * system engine.
     */
    private void selectPlayerForUrl() {
        writeLock.lock();
        try {
            if (Options.useExperimentalPlayerMode) {
                try {
                    selectMpgPlayer();
                } catch (NoClassDefFoundError e) {
                    ExceptionLogger.logException(e);
                    if (e.getMessage().contains("MpgLib")) {
                        Options.useExperimentalPlayerMode = false;
                    }
                } catch (ExceptionInInitializerError e) {
                    ExceptionLogger.logException(e);
                    Options.useExperimentalPlayerMode = false;
                }
            } else {
                selectSystemPlayer();
            }
            if (player == null) {
                selectSystemPlayer();
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes pending engine handler messages and both listeners before release, so nothing more
     * calls into the service for this engine. It then releases the effects bound to the old audio
     * session. Without an engine the effect fields stay as they are.
     */
    private void releasePlayer() {
        writeLock.lock();
        try {
            if (player != null) {
                if (player.getHandler() != null) {
                    player.getHandler().removeCallbacksAndMessages(null);
                }
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.release();
                player = null;
                if (equalizer != null) {
                    equalizer.release();
                }
                equalizer = null;
                if (bassBoost != null) {
                    bassBoost.release();
                }
                bassBoost = null;
                if (virtualizer != null) {
                    virtualizer.release();
                }
                virtualizer = null;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Always builds a fresh engine, unlike the other select methods, which only reset an engine of
     * the same kind. Effects are recreated because they attach to the new engine's audio session.
     */
    public void selectSystemPlayer() {
        writeLock.lock();
        try {
            Log.d("ASTROPLAYER", "Select system player");
            releasePlayer();
            player = new MediaPlayerWrapper();
            player.reset();
            configurePlayer();
            activateEqualizer();
            activateBassBoost();
            activateVirtualizer();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * An engine of the same kind is only reset, which keeps its effects. A new engine gets
     * balance, bass and treble from the options before reset, and a fresh set of effects.
     */
    private void selectMpgPlayer() {
        writeLock.lock();
        try {
            if (isMpgPlayer()) {
                Log.d("ASTROPLAYER", "Reset mpg player");
                player.reset();
            } else {
                Log.d("ASTROPLAYER", "Select mpg player");
                releasePlayer();
                player = new MpgMediaPlayer();
                // The stored balance is a level and is converted to degrees by AngleConverter
                // before it reaches the native library.
                setVolumeBalance(AngleConverter.levelToDegrees(Options.nativeLibBalance));
                setBassEffectLevel(Options.nativeLibBassEffectLevel);
                setTrebleEffectLevel(Options.nativeLibTrebleEffectLevel);
                player.reset();
                configurePlayer();
                activateEqualizer();
                activateBassBoost();
                activateVirtualizer();
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Same steps as selectMpgPlayer, applied to the stream engine used for http URLs.
     */
    private void selectRadioPlayer() {
        writeLock.lock();
        try {
            if (isRadioPlayer()) {
                Log.d("ASTROPLAYER", "Reset radio player");
                player.reset();
            } else {
                Log.d("ASTROPLAYER", "Select radio player");
                releasePlayer();
                player = new RadioMediaPlayer();
                setVolumeBalance(AngleConverter.levelToDegrees(Options.nativeLibBalance));
                setBassEffectLevel(Options.nativeLibBassEffectLevel);
                setTrebleEffectLevel(Options.nativeLibTrebleEffectLevel);
                player.reset();
                configurePlayer();
                activateEqualizer();
                activateBassBoost();
                activateVirtualizer();
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Same reuse rule as the other select methods, but no native balance, bass or treble settings
     * are applied.
     */
    private void selectFlacPlayer() {
        writeLock.lock();
        try {
            if (isFlacPlayer()) {
                player.reset();
                Log.d("ASTROPLAYER", "Restet flac player ");
            } else {
                Log.d("ASTROPLAYER", "Select flac player ");
                releasePlayer();
                player = new FlacMediaPlayer();
                player.reset();
                configurePlayer();
                activateEqualizer();
                activateBassBoost();
                activateVirtualizer();
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Case-insensitive suffix test without a dot, e.g. song.MP3 matches.
     */
    private static boolean isMp3(String file) {
        return file.toUpperCase().endsWith("MP3");
    }

    private static boolean isHttpUrl(String file) {
        return file.toLowerCase().startsWith("http://");
    }

    private static boolean isFlac(String file) {
        return file.toUpperCase().endsWith("FLAC");
    }

    /**
     * Resets the state and video mode, then picks a message. Content URIs get the plain error, and
     * m4b and wma paths get a format warning built from the extension and the file name. E.g.
     * book.m4b gives the format text for .m4b followed by the M4B warning. Any other path gets the
     * plain error with the file name.
     */
    private void handleOpenError(String attemptedPath) {
        playerState = 0;
        radioMode = false;
        if (attemptedPath.startsWith("content://")) {
            postToast(getString(R.string.CANNOT_OPEN_FILE));
        } else {
            String name = new File(attemptedPath).getName();
            if (FileTypeUtils.isM4bOrWmaFile(attemptedPath)) {
                String warning = String.format(getString(R.string.ERROR_FILES_EXTENTION_SUPPORT), name.substring(name.lastIndexOf(".")), name) + "\n";
                if (attemptedPath.endsWith("m4b"))
                    postToast(warning + getString(R.string.M4B_PARTIAL_SUPPORT_WARNING));
                else if (attemptedPath.endsWith("wma"))
                    postToast(warning + getString(R.string.WMA_PARTIAL_SUPPORT_WARNING));
            } else {
                postToast(getString(R.string.CANNOT_OPEN_FILE) + " \"" + name + "\"");
            }
        }
    }

    /**
     * Counts consecutive failures. Below 5, and only in advanced mode, it moves on in the last
     * direction; a neighbour that also fails comes back here through openTrack. At 5 it stops,
     * releases the engine and refreshes every listener.
     */
    private void handlePlaybackError() {
        errorCount++;
        if (errorCount < 5) {
            if (ActionSettings.isAdvancedMode()) {
                switch (direction) {
                    case NEXT:
                    case PICKED:
                        if (cursor != null && !isLastTrack())
                            playNext(true, false);
                        break;
                    case PREVIOUS:
                        if (cursor != null && !isFirstTrack())
                            playPrevious(true);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // too many failures in a row: give up and release the player
            stopAndReset();
            releasePlayer();
            notifyStateChanged(true);

            refreshNotification(false);
            sendBroadcastAction("com.gardatro.playstatechanged");
            sendBroadcastAction("com.gardatro.positionchanged");
            sendBroadcastAction("com.gardatro.metachanged");
        }
    }

    /**
     * The option is in seconds, e.g. 10 gives a 10000 ms delta.
     */
    public void seekForward() {
        seekBy((long) (Options.seekInterval * 1000));
    }

    /**
     * Dar FM mode always steps back a fixed 7 s.
     */
    public void seekBackward() {
        if (Options.darFmMode) {
            seekBy((long) (-7 * 1000));
        } else {
            seekBy((long) (-Options.seekInterval * 1000));
        }
    }

    private boolean isStopped() {
        return playerState == 0 || playerState == 3 || playerState == 4;
    }

    /**
     * Cancels a pending rewind and clamps a target past the end to the duration. A negative target
     * moves to the previous track and seeks 3 s before its end, or to 0 when there is no previous
     * track or it fails to open. E.g. at 5 s with a 15 s step, after a 200 s previous track, the
     * target is 197000 ms.
     */
    private void seekBy(long delta) {
        Log.d("ASTROPLAYER", "seeking: " + delta);
        cancelRewindOnPause();
        int currentPosition = getCurrentPosition2();
        int target = getDuration2();
        int newPosition = (int) (currentPosition + delta);
        if (newPosition <= target) {
            if (newPosition < 0) {
                // jump to the end of the previous track
                target = !isFirstTrack() && playPrevious(true) ? (getDuration2() - 3000) : 0;
            } else {
                target = newPosition;
            }
        }
        seekTo(target);
    }

    /**
     * Jumps longer than one seek interval save an auto bookmark first, and only while playing.
     * E.g. with a 10 s interval, a jump from 30 s to 45 s saves one and a jump to 38 s does not.
     */
    public void seekTo(int position) {
        if (!isUndefinedState()) {
            if (Math.abs(getPlayer().getCurrentPosition() - position) > Options.seekInterval * 1000)
                saveBookmarkIfEnabled();
            setPosition(position);
            notifyStateChanged(false);
        }
    }

    /**
     * Records the target in seconds for playPause2 even when no engine exists.
     */
    private void setPosition(int position) {
        seekSeconds = position / 1000;

        if (getPlayer() != null)
            getPlayer().seekTo(position);
    }

    /**
     * Speed is sent as an integer percent and truncated, e.g. 1.25 becomes 125 and 1.005 becomes
     * 100.
     */
    public void setPlaybackSpeed(float speed) {
        if (getPlayer() != null)
            getPlayer().setSpeed((int) (100.0F * speed));
    }

    /**
     * Returns the cursor row, or -1 without a cursor. In shuffle mode this is still the track's
     * row in the query, not its shuffle rank.
     */
    public int getFirstPlaylistPosition() {
        return cursor == null ? -1 : cursor.getPosition();
    }

    /**
     * Looked up on each call and possibly null. Most state checks treat null as undefined.
     */
    public Track getCurrentTrack() {
        return TrackRepository.getInstance().getTrack(trackId);
    }

    public long getCurrentTrackId() {
        return trackId;
    }

    /**
     * @return Current track's entry id
     */
    public long getCurrentEntryId() {
        // Only user playlists have an ENTRY_ID column read here. Other types, a missing cursor or
        // a cursor off its rows give -1.
        return cursor != null && playlist != null && playlist.getType().equals(PlaylistFactory.PlaylistType.USER)
                && cursor.getPosition() != -1 && cursor.getPosition() < cursor.getCount()
                ? cursor.getLong(cursor.getColumnIndex("ENTRY_ID")) : -1L;
    }

    /**
     * Repeat types 1 and 2 never count as last. Otherwise shuffle asks the shuffle order and plain
     * mode asks the cursor. A missing or empty cursor counts as last.
     */
    private boolean isLastTrack() {
        return cursor != null && cursor.getCount() != 0
                ? (Options.repeatType == 1 || Options.repeatType == 2 ? false : (Options.shuffle ? getShuffleOrder().isAtEnd() : cursor.isLast()))
                : true;
    }

    /**
     * Only repeat type 1 wraps backwards, so type 2 still stops at the first track.
     */
    private boolean isFirstTrack() {
        return cursor != null && cursor.getCount() != 0
                ? (Options.repeatType == 1 ? false : (Options.shuffle ? getShuffleOrder().isAtStart() : cursor.isFirst()))
                : true;
    }

    /**
     * Returns the cursor row to play next, or -1. Repeat 0 stops at the end. Repeat 1 wraps to the
     * first index, in shuffle mode after building a new order seeded with a random row other than
     * the current one. Repeat 2 returns the current row when the flag is set and otherwise acts
     * like 0.
     */
    private int computeNextIndex(boolean ignoreControlFlag) {
        int position = -1;
        if (cursor == null || cursor.getCount() == 0) {
            return position;
        }

        int repeat = Options.repeatType;
        switch (repeat) {
            case 0:
                if (isAtEnd()) {
                    return position;
                }
                break;

            case 1:
                if (isAtEnd()) {
                    if (Options.shuffle) {
                        // Seeded with a random row other than the current cursor row.
                        final int i = ShuffleOrder.randomIndexExcluding(cursor.getCount(), cursor.getPosition());
                        shuffleState = new ShuffleOrder(cursor.getCount(), i);
                    }
                    return firstIndex();
                }
                break;

            case 2:
                // Set by completion through playNext's second argument, so repeat 2 replays the
                // same row.
                if (ignoreControlFlag) {
                    return cursor.getPosition();
                }

                if (isAtEnd()) {
                    return position;
                }
                break;

            default:
                break;
        }
        // In shuffle mode this advances the shared order. Every call therefore moves it, including
        // look-ahead calls such as getPlaylistNextId.
        return nextIndex();
    }

    /**
     * Returns the previous cursor row, or -1. Repeat 1 wraps to the last index, while 0 and 2 stop
     * at the start. In shuffle mode the shared order steps back on each call.
     */
    private int computePreviousIndex() {
        if (cursor == null || cursor.getCount() == 0) {
            return -1;
        }
        int repeat = Options.repeatType;
        switch (repeat) {
            case 0:
            case 2:
                if (isAtStart()) {
                    return -1;
                }
                break;

            case 1:
                if (isAtStart())
                    return lastIndex();
                break;

            default:
                break;
        }

        return previousIndex();
    }

    /**
     * Plain mode returns the cursor row plus one. Shuffle mode moves the order first, then reads
     * its current entry.
     */
    private int nextIndex() {
        int result;
        if (Options.shuffle) {
            getShuffleOrder().moveNext();
            result = getShuffleOrder().getCurrent();
        } else {
            result = cursor.getPosition() + 1;
        }
        return result;
    }

    private int previousIndex() {
        int result;
        if (Options.shuffle) {
            getShuffleOrder().movePrevious();
            result = getShuffleOrder().getCurrent();
        } else {
            result = cursor.getPosition() - 1;
        }
        return result;
    }

    private boolean isAtStart() {
        return Options.shuffle ? getShuffleOrder().isAtStart() : cursor.isFirst();
    }

    private boolean isAtEnd() {
        return Options.shuffle ? getShuffleOrder().isAtEnd() : cursor.isLast();
    }

    /**
     * Row 0 in plain mode. In shuffle mode it moves the order to its first entry and returns that
     * row.
     */
    private int firstIndex() {
        int result;
        if (Options.shuffle) {
            getShuffleOrder().moveFirst();
            result = getShuffleOrder().getCurrent();
        } else {
            result = 0;
        }
        return result;
    }

    private int lastIndex() {
        int result;
        if (Options.shuffle) {
            getShuffleOrder().moveLast();
            result = getShuffleOrder().getCurrent();
        } else {
            result = cursor.getCount() - 1;
        }
        return result;
    }

    /**
     * Built lazily from the cursor size and current row. It returns null when neither a cursor nor
     * an order exists.
     */
    private ShuffleOrder getShuffleOrder() {
        if (shuffleState == null && cursor != null) {
            shuffleState = new ShuffleOrder(cursor.getCount(), cursor.getPosition());
        }
        return shuffleState;
    }

    public long getPlaylistId() {
        return playlist == null ? -1L : playlist.getId();
    }

    public String getPlaylistName() {
        return playlist == null ? null : playlist.getName();
    }

    /**
     * When switchPlaylist asks for a reload, it clears the track, drops the shuffle order and
     * re-queries the cursor, closing the old one. It never starts playback.
     */
    public void setPlaylistId(long playlistId) {
        try {
            if (switchPlaylist(playlistId)) {
                setTrackId(-1L);
                resetShuffle();
                setCursor(queryPlaylistCursor());
            }
            notifyStateChanged(true);
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    private void resetShuffle() {
        shuffleState = null;
    }

    /**
     * @return true if the playlist has to be reloaded
     */
    private boolean switchPlaylist(long playlistId) {
        // A different id always loads the playlist again. The same id reloads the cursor only for
        // user playlists and keeps the loaded Playlist object.
        boolean b;
        if (playlist == null) {
            playlist = PlaylistDao.getPlaylist2(playlistId);
            b = true;
        } else if (playlist.getId() != playlistId) {
            playlist = PlaylistDao.getPlaylist2(playlistId);
            b = true;
        } else {
            if (playlist.getType().equals(PlaylistFactory.PlaylistType.USER)) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
    }

    private void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    /**
     * Runs the playlist's own SQL through DatabaseManager and returns null without a playlist. The
     * caller owns the cursor and must hand it to setCursor.
     */
    private Cursor queryPlaylistCursor() {
        return (Cursor) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(final SQLiteDatabase db) {
                return queryCursor(db);
            }

            public Cursor queryCursor(final SQLiteDatabase db) {
                return playlist != null ? db.rawQuery(playlist.createQuery().toString(), null) : null;
            }
        }, true);
    }

    /**
     * Closes the previous cursor first, so no other code may keep using it. Passing null only
     * closes it.
     */
    private void setCursor(final Cursor cursor) {
        if (this.cursor != null)
            this.cursor.close();
        this.cursor = cursor;
    }

    /**
     * Sets the id and clears the stored pause second before opening. After a successful open it
     * saves history at the restored position, clears the error count and restarts playback if it
     * ran before.
     */
    private boolean playTrack(long trackId, boolean ignoreSettings) {
        setTrackId(trackId);
        seekSeconds = -1;
        final String path = TrackRepository.getPath(trackId);
        // State 3 counts as playing, so advancing after a completion keeps playing the next track.
        if (errorCount == 0) {
            wasPlayingBeforeSwitch = isPlaying2() || playerState == 3;
        }

        boolean isAbleToPlay = openTrack(path, getBookmarkPosition(trackId, ignoreSettings));
        if (isAbleToPlay) {
            saveHistoryBookmark2();
            errorCount = 0;
            if (wasPlayingBeforeSwitch) {
                play2();
            }
        }
        return isAbleToPlay;
    }

    /**
     * Uses the stored bookmark when asked and rememberTrackPosition is on, or once per process for
     * the first track opened; otherwise 0. getCurrentEntryId reads the cursor, so the cursor must
     * already be on the track's row.
     */
    private int getBookmarkPosition(long trackId, boolean ignoreSettings) {
        if ((ignoreSettings && Options.rememberTrackPosition) || restoreBookmark) {
            restoreBookmark = false;
            Bookmark bookmark = BookmarkDao.findBookmark(trackId, getCurrentEntryId(), getPlaylistId2());
            if (bookmark != null) {
                return bookmark.getPosition();
            }
        }
        return 0;
    }

    /**
     * Selects the playlist, moves to the bookmarked entry and opens it, then seeks to the stored
     * position.
     */
    public void playBookmark(Bookmark bookmark) {
        try {
            if (bookmark == null) {
                setPlaylistId(-1L);
            } else {
                setPlaylistId(bookmark.getPlaylistId());
                playPosition(PlaylistHelper.getPlaylistPosition(getApplicationContext(), playlist, bookmark.getMediaId(), bookmark.getEntryId()), false);
                int progress = bookmark.getPosition();
                boolean isProgressOutOfRange = progress >= getTrackDuration();
                if (isProgressOutOfRange) {
                    setPosition(0);
                } else {
                    // With rewindOnBookmark on it backs off by intervalRewindOnBookmark seconds
                    // and never goes below 0. E.g. 95000 ms with a 10 s rewind gives 85000, while
                    // 5000 ms gives 0.
                    setPosition(Options.rewindOnBookmark ? Math.max(0, progress - Options.intervalRewindOnBookmark * 1000) : progress);
                }
            }
            notifyStateChanged(true);
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * In milliseconds, as the positions it is compared with; the library keeps seconds.
     */
    private int getTrackDuration() {
        // Falls back to the engine when the library has no duration, and writes the engine's value
        // back in seconds. E.g. 245678 ms is stored as 245.
        int trackDuration = 0;
        if (getCurrentTrack() != null) {
            trackDuration = getCurrentTrack().getDurationMillis();
        }
        if (trackDuration == 0 && getPlayer() != null) {
            trackDuration = getPlayer().getDuration();
            if (trackDuration != 0) {
                MediaQuery.setDuration(getCurrentTrackId(), trackDuration / 1000);
            }
        }
        return trackDuration;
    }

    /**
     * Returns 0 in any undefined state. An engine exception marks state 4, which makes later calls
     * return 0 too.
     */
    public int getCurrentPosition2() {
        int currentPosition = 0;
        if (!isUndefinedState()) {
            try {
                currentPosition = getPlayer().getCurrentPosition();
            } catch (Exception e) {
                playerState = 4;
            }
        }
        return currentPosition;
    }

    public void notifyPositionChanged() {
        if (!isUndefinedState()) {
            sendBroadcastAction("com.gardatro.positionchanged");
        }
    }

    public long getPlaylistLastModify2() {
        return playlist == null ? 0L : playlist.getModifiedDate();
    }

    /**
     * Returns 0 when undefined or when the engine throws IllegalStateException. Unlike
     * getCurrentPosition2, it leaves the state alone.
     */
    public int getDuration2() {
        int duration = 0;
        if (!isUndefinedState()) {
            try {
                duration = getPlayer().getDuration();
            } catch (IllegalStateException e) {
            }
        }
        return duration;
    }

    /**
     * Saves history for the current track before moving. It returns false at the last track or
     * when the row cannot be reached, and otherwise returns playTrack's result.
     */
    public boolean playNext(boolean ignoreRepeatMode, boolean ignoreShuffleMode) {
        boolean result = false;
        if (cursor != null) {
            saveHistoryBookmark2();
            if (!isLastTrack() && cursor.moveToPosition(computeNextIndex(ignoreShuffleMode))) {
                long trackId = cursor.getLong(cursor.getColumnIndex("ID"));
                direction = TrackDirection.NEXT;
                result = playTrack(trackId, ignoreRepeatMode);
            }
        }
        return result;
    }

    public boolean playPrevious(boolean ignoreRepeatMode) {
        boolean result = true;
        if (cursor == null) {
            result = false;
        } else {
            saveHistoryBookmark2();

            // With isAdvancedPrevBehavour on, a press more than 15 s into a track restarts it,
            // unless ignoreRepeatMode is set. E.g. at 20 s the same track restarts, and at 10 s
            // the previous one opens.
            if (!isFirstTrack() && (!Options.isAdvancedPrevBehavour || ignoreRepeatMode || getCurrentPosition2() <= 15000)) {
                if (cursor.moveToPosition(computePreviousIndex())) {
                    long previousTrackId = cursor.getLong(cursor.getColumnIndex("ID"));
                    direction = TrackDirection.PREVIOUS;
                    // playTrack gets the inverted flag, so a plain press may restore the previous
                    // track's remembered position.
                    result = playTrack(previousTrackId, !ignoreRepeatMode);
                } else {
                    result = false;
                }
                lastPrevTime = System.currentTimeMillis();
                // If the previous track could not be reached or opened, whatever is current
                // rewinds to 0.
                if (!result) seekTo(0);
            } else {
                // restart the current track instead
                seekTo(0);
                refreshNotification(true);
                sendBroadcastAction("com.gardatro.metachanged");
            }
        }
        return result;
    }

    /**
     * Moves the shared shuffle order as a side effect, because computeNextIndex advances it.
     */
    public long getPlaylistNextId() {
        Track item = PlaylistHelper.createPlaylistEntry(playlist, computeNextIndex(false));
        return item == null ? -1L : item.getMediaId();
    }

    public long getPrevTrackId2() {
        Track item = PlaylistHelper.createPlaylistEntry(playlist, computePreviousIndex());
        return item == null ? -1L : item.getMediaId();
    }

    public void beginPlaylist() {
        playPosition(0, false);
    }

    /**
     * Writes the option in memory and notifies widgets. It does not save settings, unlike the
     * toggle in handleAction.
     */
    public void setRepeatType(int mode) {
        Options.repeatType = mode;
        sendPlayerEvent("com.gardatro.playerservicecommand.tooglerepeat");
    }

    public void setShuffle(boolean shuffle) {
        Options.shuffle = shuffle;
        sendPlayerEvent("com.gardatro.playerservicecommand.shuffle");
    }

    /**
     * Takes a snapshot of the current entry, track, playlist and live position, stamped with the
     * current time.
     */
    private Bookmark buildBookmark(String type) {
        Bookmark.Builder builder = new Bookmark.Builder();
        builder.setEntryId(getCurrentEntryId())
                .setMediaId(getCurrentTrackId())
                .setDate(System.currentTimeMillis())
                .setPlaylistId(getPlaylistId())
                .setPosition(getCurrentPosition2())
                .setType(type);
        return builder.build();
    }

    /**
     * Vibrates only when the save returns 1, and other results stay silent.
     */
    public void vibrateBookmark() {
        if (getCurrentTrackId() != -1L && getPlaylist() != null && cursor != null
                && BookmarkManager.saveBookmark(buildBookmark("STANDARD")) == 1) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(DialogUtils2.vibratePattern, -1);
        }
    }

    /**
     * Returns null when there is no track, playlist or cursor. Save results 0 and 3 each pick
     * their own message. Otherwise video playback gets a hint, and audio gets a summary with the
     * title and the position in whole seconds.
     */
    public String createBookmarkHint() {
        String hint = null;
        if (getCurrentTrackId() != -1L && getPlaylist() != null && cursor != null) {
            Bookmark bookmark = buildBookmark("STANDARD");
            int result = BookmarkManager.saveBookmark(bookmark);
            if (result == 0) {
                hint = getString(R.string.BOOKMARKS_FREE_VERSION_LIMIT_REACHED);
            } else if (result == 3) {
                hint = getString(R.string.BOOKMARKS_FREE_VERSION_VIDEO);
            } else if (isPlayingVideo2()) {
                hint = getString(R.string.BUY_AP_PRO_HINT);
            } else {
                hint = getString(R.string.BOOKMARK_SAVED_HINT) + "\n" + getString(R.string.BOOKMARK_HINT_TITLE) + getTrackName2() + "\n" + getString(R.string.BOOKMARK_HINT_POSITION) + TimeFormatter.format(bookmark.getPosition() / 1000);
            }
        }
        return hint;
    }

    /**
     * Saves only while playing, so seeks made while paused do not create auto bookmarks.
     */
    public void saveBookmarkIfEnabled() {
        if (Options.autoBookmark && isPlaying2()) {
            BookmarkManager.saveAutoBookmark(getCurrentTrackId(), getCurrentEntryId(), getPlaylistId2(), getCurrentPosition2());
        }
    }

    /**
     * Stores a given position, which is the full duration when a track completes, and skips the
     * save in error state 4.
     */
    private void saveHistoryBookmark(int playedPosition) {
        if (playerState != 4) {
            Log.v("ASTROPLAYER", "saveHistoryBookmark: save getCurrentTrackId() = " + getCurrentTrackId() + "; getCurrentEntryId() = " + getCurrentEntryId() + "; getCurrentPlaylistId() = " +
                    getPlaylistId2() + "; position = " + playedPosition);
            BookmarkManager.saveHistoryBookmark(getCurrentTrackId(), getCurrentEntryId(), getPlaylistId2(), playedPosition);
        }
    }

    /**
     * Stores the live position. It runs on track changes, pauses, unbinds, shutdown and every 10 s
     * from the history timer.
     */
    private void saveHistoryBookmark2() {
        Log.v("ASTROPLAYER", "saveHistoryBookmark: save getCurrentTrackId() = " + getCurrentTrackId() + "; getCurrentEntryId() = " + getCurrentEntryId() + "; getCurrentPlaylistId() = " +
                getPlaylistId2() + "; getCurrentTrackProgress() = " + getCurrentPosition2());
        BookmarkManager.saveHistoryBookmark(getCurrentTrackId(), getCurrentEntryId(), getPlaylistId2(), getCurrentPosition2());
    }

    /**
     * Runs after the last track. The track is reopened but not started, because stopAndReset
     * leaves state 0 and playTrack resumes only when it saw playing or state 3.
     */
    private void onPlaybackComplete() {
        stopAndReset();
        notifyScrobbler(2);
        reloadCurrentTrack(false);
        notifyStateChanged(true);
        sendBroadcastAction("com.gardatro.playbackcomplete");
    }

    /**
     * Reopens the current track. With keepPosition it seeks back to the position read before
     * reopening, e.g. 61000 ms.
     */
    public void reloadCurrentTrack(boolean keepPosition) {
        int currentPosition = getCurrentPosition2();
        playTrack(getCurrentTrackId(), false);
        if (keepPosition && getCurrentPosition2() != currentPosition)
            seekTo(currentPosition);
    }

    /**
     * Clears the shuffle order so it is rebuilt around the picked row. A row outside the cursor
     * resets the engine and clears the track.
     */
    private boolean playPosition(int pos, boolean ignoreRepeatMode) {
        try {
            direction = TrackDirection.PICKED;
            resetShuffle();
            if (cursor != null && cursor.moveToPosition(pos)) {
                return playTrack(cursor.getLong(cursor.getColumnIndex("ID")), ignoreRepeatMode);
            }
            resetAfterFailure();
        } catch (Exception e) {
            Log.e("ASTROPLAYER", "", e);
        }
        return false;
    }

    /**
     * Leaves no engine and no track, then tells every listener.
     */
    private void resetAfterFailure() {
        stopAndReset();
        releasePlayer();
        trackId = -1L;
        notifyStateChanged(true);
        refreshNotification(true);
        sendBroadcastAction("com.gardatro.playstatechanged");
        sendBroadcastAction("com.gardatro.metachanged");
    }

    /**
     * Undefined means no engine, no track, or a state among -1, 0, 3 and 4. Nearly every control
     * checks it, and getPlayer inside may wait up to 3 s.
     */
    public boolean isUndefinedState() {
        return getPlayer() == null || getCurrentTrack() == null || playerState == -1 || playerState == 0 || playerState == 3 || playerState == 4;
    }

    /**
     * Each call starts a new thread, so the order of back-to-back notifications is not guaranteed.
     */
    public void notifyStateChanged(final boolean isPlaying) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                broadcastState(isPlaying);
            }
        })).start();
    }

    /**
     * Passes the flag as given. play2, pause2 and setup2 pass true, while stop and seekTo pass
     * false. true also refreshes widget artwork outside the Dar build.
     */
    private void broadcastState(final boolean isPlaying) {
        if (isPlaying && !AppConfig.isDarVersion()) updateWidgetArtwork();
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).setPlaying(isPlaying);
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    /**
     * Calls onStopped on every registered client from a new thread.
     */
    public void notifyWidgets() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                notifyCallbacksPlaybackChanged();
            }
        })).start();
    }

    private void notifyCallbacksPlaybackChanged() {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).onStopped();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    /**
     * Values are captured when called and sent from a new thread.
     */
    private void broadcastProgressAsync(final long playlistId, final int playedProgress, final long trackId) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                broadcastProgress(playlistId, playedProgress, trackId);
            }
        })).start();
    }

    public void broadcastProgress(long playlistId, int playedProgress, long trackId) {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).updateProgress(playlistId, playedProgress, trackId);
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    /**
     * Closes an open VideoActivity and starts a new one with the track's URI and current position.
     * A service has no task of its own, so the new-task flag is required.
     */
    public void playVideo(long trackId) {
        String path = TrackRepository.getPath(trackId);
        Uri uri = Uri.parse(path);
        if (!StringUtils.isBlank(path) && uri != null) {
            if (VideoActivity.getInstance() != null) {
                VideoActivity.getInstance().finish();
            }
            Intent it = new Intent(this, VideoActivity.class);
            it.setData(uri);
            it.putExtra("position", getCurrentPosition2());
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    public boolean isPlayingVideo2() {
        return radioMode;
    }

    public void setExperimentalMode(boolean enabled) {
        Options.useExperimentalPlayerMode = enabled;
    }

    /**
     * Cancels any earlier timer, then saves the live position every 10 s after a 10 s delay on a
     * daemon thread. Radio streams get no timer.
     */
    public void startBookmarkTimer() {
        if (bookmarkTimer != null)
            bookmarkTimer.cancel();
        if (!isRadioPlayer()) {
            bookmarkTimer = new Timer("BookmarkTimer", true);
            bookmarkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    saveHistoryBookmark2();
                }
            }, 10000L, 10000L);
        }
    }

    /**
     * Saves once more before cancelling, so the pause position is kept.
     */
    public void stopBookmarkTimer() {
        if (bookmarkTimer != null) {
            saveHistoryBookmark2();
            bookmarkTimer.cancel();
            bookmarkTimer = null;
        }
    }

    private boolean isRadioPlayer() {
        return getPlayer() != null && getPlayer() instanceof RadioMediaPlayer;
    }

    private boolean isMpgPlayer() {
        return getPlayer() != null && getPlayer() instanceof MpgMediaPlayer;
    }

    private boolean isSystemPlayer() {
        return getPlayer() != null && getPlayer() instanceof MediaPlayerWrapper;
    }

    private boolean isFlacPlayer() {
        return getPlayer() != null && getPlayer() instanceof FlacMediaPlayer;
    }

    /**
     * Cancels both the timer and its task and resets the countdown fields.
     */
    public void cancelSleepTimer2() {
        if (sleepTimer != null)
            sleepTimer.cancel();
        if (sleepTimerTask != null)
            sleepTimerTask.cancel();
        sleepMinutes = -1;
        sleepStartTime = 0L;
    }

    /**
     * Remaining whole minutes, since sleepMinutes holds milliseconds. E.g. 30 minutes set 40 s ago
     * gives (1800000 − 40000) / 60000 = 29.
     */
    public int getSleepTime2() {
        return sleepMinutes == -1 ? sleepMinutes : (int) (sleepMinutes + sleepStartTime - System.currentTimeMillis()) / 60000;
    }

    /**
     * Pauses once the given minutes have passed, on a daemon timer thread, e.g. 15 gives a 900000
     * ms delay. Negative minutes make Timer.schedule throw IllegalArgumentException.
     */
    public void setSleepTime(final int minutes) {
        cancelSleepTimer2();
        sleepStartTime = System.currentTimeMillis();
        sleepMinutes = 60000 * minutes;
        sleepTimer = new Timer("SleepTimer", true);

        sleepTimer.schedule(sleepTimerTask = new TimerTask() {
            @Override
            public void run() {
                pause2();
                sleepMinutes = -1;
                sleepStartTime = 0L;
                cancelSleepTimer2();
            }
        }, sleepMinutes);
    }

    /**
     * Title, album and artist getters return an empty string when no current track exists.
     */
    public String getTrackName2() {
        final Track currentTrack = getCurrentTrack();
        return currentTrack != null ? currentTrack.getDisplayTitle(this) : "";
    }

    public String getAlbumName() {
        final Track currentTrack = getCurrentTrack();
        return currentTrack != null ? currentTrack.getAlbum() : "";
    }

    public String getArtistName() {
        final Track currentTrack = getCurrentTrack();
        return currentTrack != null ? currentTrack.getArtist() : "";
    }

    /**
     * Returns a file URI for the track's cover file, or null when there is no track or no file.
     */
    public Uri getArtworkUri() {
        Uri artworkUri = null;
        Track currentTrack = getCurrentTrack();
        if (currentTrack != null) {
            File coverFile = CoverArt.getCoverFile(currentTrack, 0);
            if (coverFile != null) {
                artworkUri = Uri.fromFile(coverFile);
            }
        }
        return artworkUri;
    }

    /**
     * Decodes at full display size. updateMediaSession uses this version.
     */
    public Bitmap getArtworkBitmap() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return getArtworkBitmap(dm.widthPixels, dm.heightPixels);
    }

    public Bitmap getArtworkBitmap(int width, int height) {
        Track currentTrack = TrackRepository.getInstance().getTrack(getCurrentTrackId());
        return currentTrack == null ? null : CoverArt.loadCover(this, 0, currentTrack, width, height, StoppableTask.createNoOp());
    }

    /**
     * With platform effects usable and the experimental engine off, the value goes to an existing
     * equalizer band. Otherwise any platform equalizer is released and the value, capped at 2.0,
     * goes to MpgLib with the mode and band count. E.g. 2.7 becomes 2.0.
     */
    public void setEqualizer(int band, double value) {
        try {
            if (!Options.useExperimentalPlayerMode && effectsSupported) {
                if (equalizer != null) equalizer.setBandLevel((short) band, value);
            } else {
                if (equalizer != null) equalizer.release();
                equalizer = null;

                try {
                    // A failed MpgLib load turns experimental mode off in memory.
                    MpgLib.setEqualizer(band, Math.min(value, 2.0), getEqualizerMode(), EqualizerSettings.getBandCount());
                } catch (NoClassDefFoundError e) {
                    ExceptionLogger.logException(e);
                    if (e.getMessage().contains("MpgLib")) {
                        Options.useExperimentalPlayerMode = false;
                    }
                } catch (ExceptionInInitializerError e) {
                    ExceptionLogger.logException(e);
                    Options.useExperimentalPlayerMode = false;
                }
            }
        } catch (final Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Returns 1 for the mpg123 mode name and 0 for anything else.
     */
    private int getEqualizerMode() {
        return Options.equalizerMode.equals("mpg123") ? 1 : 0;
    }

    /**
     * Releases the platform equalizer when one is in use, and resets the native equalizer in every
     * case.
     */
    public void resetEqualizer2() {
        try {
            if (!Options.useExperimentalPlayerMode && effectsSupported && equalizer != null)
                equalizer.release();
            MpgLib.resetEqualizer(getEqualizerMode());
        } catch (NoClassDefFoundError e) {
            ExceptionLogger.logException(e);
            if (e.getMessage().contains("MpgLib")) {
                Options.useExperimentalPlayerMode = false;
            }
        } catch (ExceptionInInitializerError e) {
            ExceptionLogger.logException(e);
            Options.useExperimentalPlayerMode = false;
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Disables the platform bass boost when in use and always turns the native one off.
     */
    public void resetBassBoost2() {
        try {
            if (!Options.useExperimentalPlayerMode && effectsSupported && bassBoost != null)
                bassBoost.setEnabled(false);
            MpgLib.setBassBoost(false);
        } catch (ExceptionInInitializerError e) {
            ExceptionLogger.logException(e);
            Options.useExperimentalPlayerMode = false;
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Goes straight to the native library. Exceptions are logged.
     */
    public void setStereo2Mono(boolean value) {
        try {
            MpgLib.setStereo2Mono(value);
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Read by the idle stop handler and onUnbind.
     */
    public boolean isOverridden() {
        return overridden;
    }

    public void setOverridden(boolean overriden) {
        PlayerService.overridden = overriden;
    }

    public void redo2() {
    }

    public void undo2() {
    }

    /**
     * external broadcasts plays to other apps, internal uses the shared in-app scrobbler. Any
     * other type, or scrobbling switched off, leaves none.
     */
    public void initScrobbler() {
        Log.v("ASTROPLAYER", "scrobbler init");
        if (Options.scrobblingActive) {
            if ("external".equals(Options.scrobblingType)) {
                scrobbler = new ScrobbleBroadcaster(this);
            } else if ("internal".equals(Options.scrobblingType)) {
                scrobbler = InternalScrobbler.getInstance(this);
            } else {
                scrobbler = null;
            }
        } else {
            scrobbler = null;
        }
    }

    /**
     * @param event 0 = played, 1 = paused, 2 = stopped
     */
    private void notifyScrobbler(final int event) {
        // Each event runs on its own thread. The track id is read when that thread runs, not when
        // the event happened.
        if (scrobbler != null) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Read again on the worker thread, because initScrobbler may have cleared it
                    // meanwhile.
                    if (scrobbler != null) {
                        switch (event) {
                            case 0:
                                scrobbler.onTrackPlayed(getCurrentTrackId());
                                break;

                            case 1:
                                scrobbler.onTrackPaused(getCurrentTrackId());
                                break;

                            case 2:
                                scrobbler.onTrackStopped(getCurrentTrackId());
                                break;

                            default:
                                break;
                        }
                    }
                }
            }, "Scrobbler Thread")).start();
        }
    }

    /**
     * Runs only when no halt is pending. A current track under the external storage root is
     * paused, the engine is reset and the halt is marked for restoreAfterRadio.
     */
    public void checkRadioOnResume() {
        if (!pendingRadio) {
            Track current = getCurrentTrack();
            pendingRadio = current != null && isExternalPath(current.getPath());
            if (pendingRadio) {
                pause2();
                stopAndReset();
            }
        }
    }

    /**
     * Re-queries the cursor and reopens the remembered track with ignoreRepeatMode true, so a
     * remembered position can be restored. Clients are notified in every case.
     */
    public void restoreAfterRadio() {
        if (pendingRadio && playlist != null) {
            setCursor(queryPlaylistCursor());
            playPosition(PlaylistHelper.getPlaylistPosition(getApplicationContext(), playlist, getCurrentTrackId(), getCurrentEntryId()), true);
            pendingRadio = false;
        }
        notifyWidgets();
    }

    /**
     * Calls onStarted on every registered client.
     */
    public void notifyBookmarkSaved() {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).onStarted();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    /**
     * Asks every client for getPosition and keeps the answer from the last client asked, the one
     * at index 0. It stays 0 when none answers.
     */
    public int getPlayerState() {
        int state = 0;
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        state = playerCallbacks.getBroadcastItem(i).getPosition();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
            return state;
        }
    }

    /**
     * Sends the index to every client. Failing clients are skipped.
     */
    public void notifyPlayIndex(int index) {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).playIndex(index);
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    /**
     * Asks clients for isShuffle and keeps the answer from index 0. It defaults to true when none
     * answers.
     */
    public boolean isCallbackPlaying() {
        boolean state = true;
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        state = playerCallbacks.getBroadcastItem(i).isShuffle();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
            return state;
        }
    }

    public void notifyShuffleChanged(boolean shuffle) {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).setShuffle(shuffle);
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    /**
     * Asks clients for isRepeat and keeps the answer from index 0. It defaults to true.
     */
    public boolean isCallbackPaused() {
        boolean state = true;
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        state = playerCallbacks.getBroadcastItem(i).isRepeat();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
            return state;
        }
    }

    /**
     * Asks clients for getDuration and keeps the answer from index 0. It defaults to 0.
     */
    public int getCallbackValue() {
        int state = 0;
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        state = playerCallbacks.getBroadcastItem(i).getDuration();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
            return state;
        }
    }

    public void notifySeekTo(int position) {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).seekTo(position);
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    public void notifyRepeatChanged(boolean repeat) {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).setRepeat(repeat);
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    public void notifyNextTrack() {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).next();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    public void notifyPrevTrack() {
        synchronized (callbackLock) {
            try {
                int i = playerCallbacks.beginBroadcast();
                while (i > 0) {
                    i--;
                    try {
                        playerCallbacks.getBroadcastItem(i).previous();
                    } catch (final RemoteException ignored) {
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, true);
            } finally {
                if (playerCallbacks != null) {
                    playerCallbacks.finishBroadcast();
                }
            }
        }
    }

    /**
     * Prefix match on the external storage root. A null path is never external.
     */
    private static boolean isExternalPath(String path) {
        return path != null && path.startsWith(StorageUtil.externalStorageRoot);
    }

    /**
     * mainHandler was created on the main thread with the service, so toasts posted from worker
     * threads show on the main looper.
     */
    private void postToast(String message) {
        mainHandler.post(new MessageRunnable(message));
    }

    public void addToPlaylistQueue(int trackId) {
    }

    class MessageRunnable implements Runnable {
        final String message;

        MessageRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            DialogUtils2.postToast(message, PlayerService.this);
        }
    }

    /**
     * A cover file URI is preferred. Otherwise a square bitmap of 65 dp is decoded, e.g. 195 px at
     * density 3. Without a cover change only the play state is refreshed.
     */
    private void refreshNotification(boolean albumArtChanged) {
        if (albumArtChanged) {
            if (getArtworkUri() != null) {
                notification.refreshCoverArt(getArtworkUri(), isPlaying2());
            } else {
                float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0F, getResources().getDisplayMetrics());
                Bitmap bm3 = getArtworkBitmap((int) size, (int) size);
                notification.refreshCoverArt(bm3, isPlaying2());
            }
        } else {
            notification.refreshPlaybackState(isPlaying2());
        }
    }

    enum TrackDirection {NEXT, PREVIOUS, PICKED}

    /**
     * Builds the intent on a new thread because it reads metadata and position and may decode a
     * cover. It is sent sticky, so receivers registered later still get the last state, and then
     * widgets get the same action.
     */
    private void sendBroadcastAction(final String action) {
        (new Thread(new Runnable() {
            @Override
            public void run() {

                final Intent intent = new Intent(action);

                intent.putExtra("artist", getArtistName());
                intent.putExtra("album", getAlbumName());
                intent.putExtra("track", getTrackName2());
                intent.putExtra("playing", isPlaying2());
                intent.putExtra("duration", getDuration2());
                intent.putExtra("position", getCurrentPosition2());

                // the lock screen app gets its own copy with the cover
                if (lockScreenOn && action.equals("com.gardatro.metachanged")) {
                    // The lock-screen copy uses the action with a suffix, so it reaches a
                    // different set of receivers.
                    Log.e("ASTROPLAYER", action);
                    final Intent intent7 = new Intent(action + "sky");

                    intent7.putExtra("artist", getArtistName());
                    intent7.putExtra("album", getAlbumName());
                    intent7.putExtra("track", getTrackName2());
                    intent7.putExtra("playing", isPlaying2());
                    intent7.putExtra("duration", getDuration2());
                    intent7.putExtra("position", getCurrentPosition2());

                    // The cover is sized to the display minus 100 px each way, e.g. 980 × 1820 on
                    // a 1080 × 1920 screen.
                    Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Bitmap bm3 = CoverArt.loadCover(PlayerService.this, 0, getCurrentTrack(), dis.getWidth() - 100, dis.getHeight() - 100, StoppableTask.createNoOp());
                    if (bm3 != null) {
                        intent7.putExtra("cover", CoverArt.applyVisualEffects(bm3, dis.getWidth() - 100, dis.getHeight() - 100));
                    }

                    sendBroadcast(intent7);
                }

                // Sticky broadcasts need their own permission, and a SecurityException is only
                // logged.
                try {
                    sendStickyBroadcast(intent);
                } catch (SecurityException e) {
                    ExceptionLogger.logException(e);
                }
                sendPlayerEvent(action);
            }
        })).start();
    }

    private void sendPlayerEvent(String action) {
        widgetUpdater.onPlayerEvent(this, action);
    }

    /**
     * Always 0. The binder's getAudioId returns this value.
     */
    private long getPlayerVolumeZero() {
        return 0L;
    }

    /**
     * Binding cancels the idle stop, and the bound flag keeps the stop handler from shutting down
     * later.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        Log.d("ASTROPLAYER", "PlayerService: onBind " + intent);
        cancelStop();
        bound = true;
        return binder;
    }

    /**
     * Called only when onUnbind returned true, which here means playback or the override kept the
     * service running.
     */
    @Override
    public void onRebind(final Intent intent) {
        Log.d("ASTROPLAYER", "PlayerService: onRebind " + intent);
        cancelStop();
        bound = true;
    }

    /**
     * Legacy entry point. It takes the same route as onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("ASTROPLAYER", "PlayerService: onStart " + intent);
        this.handleStart(intent, startId);
    }

    /**
     * Creates a platform equalizer on the engine's session when possible, then sends every stored
     * band gain through setEqualizer. A known effect failure turns platform effects off for the
     * process and returns before any gain is applied. Other runtime errors reach the outer catch
     * and are logged.
     */
    public void activateEqualizer() {
        try {
            boolean isAudioEffectsFailed = false;

            if (Options.isEqualizerEnabled) {

                if (!Options.useExperimentalPlayerMode && effectsSupported) {
                    try {
                        if (getPlayer() != null) {
                            equalizer = new EqualizerWrapper(0, getPlayer().getSessionId());
                            equalizer.setEnabled(true);
                        }
                    } catch (LinkageError e) {
                        ExceptionLogger.logException(e);
                        isAudioEffectsFailed = true;
                    } catch (RuntimeException e) {
                        // These failure types, or the effect engine message, mark the device as
                        // unable to use platform effects, and anything else is rethrown.
                        if (e instanceof UnsupportedOperationException || e instanceof IllegalArgumentException
                                || e.getMessage().contains("Cannot initialize effect engine")) {
                            ExceptionLogger.logException(e);
                            isAudioEffectsFailed = true;
                        } else
                            throw e;
                    }

                    if (isAudioEffectsFailed) {
                        effectsSupported = false;
                        Log.d("ASTROPLAYER", "EQ is not supported on this device");
                        return;
                    }
                }

                final float[] eqValues = EqualizerSettings.readBandGains();
                final float preGainDb = EqualizerSettings.readPreampGain();
                for (int band = 0; band < eqValues.length; band++) {
                    // Each band gets half the sum of its gain and the preamp, e.g. (6 + 2) × 0.5 =
                    // 4.0.
                    float ampGain = (eqValues[band] + preGainDb) * 0.5f;
                    setEqualizer(band, ampGain);
                    Log.d("ASTROPLAYER", "band = " + band + " value = " + ampGain);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Skipped in mpg123 mode. The native bass boost is turned on after platform setup or when
     * platform effects cannot be used. After a known failure it returns without it, and unlike
     * activateEqualizer it leaves effectsSupported unchanged.
     */
    public void activateBassBoost() {
        try {
            boolean isAudioEffectsFailed = false;
            if (Options.isBassBoostEnabled && !Options.equalizerMode.equals("mpg123")) {
                if (!Options.useExperimentalPlayerMode && effectsSupported) {
                    try {
                        if (getPlayer() != null) {
                            bassBoost = new BassBoostWrapper(0, getPlayer().getSessionId());
                            bassBoost.setEnabled(true);
                        }
                    } catch (LinkageError e) {
                        ExceptionLogger.logException(e);
                        isAudioEffectsFailed = true;
                    } catch (RuntimeException e) {
                        if (e instanceof UnsupportedOperationException || e instanceof IllegalArgumentException || e.getMessage().contains("Cannot initialize effect engine")) {
                            ExceptionLogger.logException(e);
                            isAudioEffectsFailed = true;
                        } else {
                            throw e;
                        }
                    }

                    if (isAudioEffectsFailed) {
                        Log.d("ASTROPLAYER", "BassBoost is not supported on this device");
                        return;
                    }
                }
                MpgLib.setBassBoost(true);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Same flow as activateBassBoost, applied to the virtualizer.
     */
    public void activateVirtualizer() {
        try {
            boolean isAudioEffectsFailed = false;
            if (Options.isVirtualizerEnabled && !Options.equalizerMode.equals("mpg123")) {
                if (!Options.useExperimentalPlayerMode && effectsSupported) {
                    try {
                        if (getPlayer() != null) {
                            virtualizer = new VirtualizerWrapper(0, getPlayer().getSessionId());
                            virtualizer.setEnabled(true);
                        }
                    } catch (LinkageError e) {
                        ExceptionLogger.logException(e);
                        isAudioEffectsFailed = true;
                    } catch (RuntimeException e) {
                        if (e instanceof UnsupportedOperationException || e instanceof IllegalArgumentException || e.getMessage().contains("Cannot initialize effect engine")) {
                            ExceptionLogger.logException(e);
                            isAudioEffectsFailed = true;
                        } else {
                            throw e;
                        }
                    }

                    if (isAudioEffectsFailed) {
                        Log.d("ASTROPLAYER", "Virtualizer is not supported on this device");
                        return;
                    }
                }
                MpgLib.setVirtualizer(true);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Disables the platform virtualizer when in use and always turns the native one off.
     */
    public void resetVirtualizer2() {
        try {
            if (!Options.useExperimentalPlayerMode && effectsSupported && virtualizer != null)
                virtualizer.setEnabled(false);
            MpgLib.setVirtualizer(false);
        } catch (ExceptionInInitializerError e) {
            ExceptionLogger.logException(e);
            Options.useExperimentalPlayerMode = false;
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * START_STICKY asks the system to restart the service after the process is killed, with a null
     * intent, which handleStart accepts.
     */
    @Override
    public int onStartCommand(final Intent startIntent, final int flags, final int startId) {
        Log.d("ASTROPLAYER", "PlayerService: onStartCommand " + startIntent);
        this.handleStart(startIntent, startId);
        return START_STICKY;
    }

    /**
     * Every start re-arms the 7 s idle stop, so a command that does not leave playback running
     * lets the service end.
     */
    private void handleStart(Intent startIntent, int startId) {
        this.startId = startId;
        if (startIntent != null) {
            String action = startIntent.getAction();
            final String command = startIntent.getStringExtra("command");
            // Setup runs lazily, and only when the intent carries an action or a command.
            if (!setupDone && (action != null || command != null)) {
                setup();
            }
            handleAction(action, command);
        }
        scheduleStop();
    }

    /**
     * Maps command extras and action strings to player calls, and most commands accept either
     * form. Without an engine, setup runs first.
     */
    private void handleAction(final String action, final String command) {
        if (StringUtils.isEmpty(action) && StringUtils.isEmpty(command)) {
            return;
        }

        if (getPlayer() == null) {
            setup();
        }

        if ("next".equals(command) || "com.gardatro.playerservicecommand.next".equals(action)) {
            if (VideoActivity.getInstance() != null) VideoActivity.getInstance().finish();
            playNext(true, false);
        } else if ("com.gardatro.playerservicecommand.random.next".equals(action)) {
            // Forces shuffle for one step and restores the previous setting even if playNext
            // throws. Each setShuffle also notifies widgets.
            boolean previousShuffle = Options.shuffle;
            try {
                Log.v("ASTROPLAYER", "RANDOM_TRACK_ACTION");
                setShuffle(true);
                playNext(true, false);
            } finally {
                setShuffle(previousShuffle);
            }
        } else if ("previous".equals(command) || "com.gardatro.playerservicecommand.previous".equals(action)) {
            playPrevious(false);
        } else if ("togglepause".equals(command) || "com.gardatro.playerservicecommand.togglepause".equals(action)) {
            playPause2();
        } else if ("pause".equals(command) || "com.gardatro.playerservicecommand.pause".equals(action)) {
            pause2();
        } else if ("stop".equals(command)) {
            stop();
        } else if ("com.gardatro.playerservicecommand.bookmark".equals(action)) {
            vibrateBookmark();
        } else if ("com.gardatro.playerservicecommand.shuffle".equals(action)) {
            // Flips the option and then writes the same value through setShuffle, which notifies
            // widgets before the settings are saved.
            Options.shuffle = !Options.shuffle;
            setShuffle(Options.shuffle);
            OptionsStore.saveSettings(this);
            sendBroadcastAction(action);
        } else if ("com.gardatro.playerservicecommand.tooglerepeat".equals(action)) {
            // Cycles 0 → 1 → 2 → 0.
            Options.repeatType++;
            if (Options.repeatType > 2) Options.repeatType = 0;

            OptionsStore.saveSettings(this);
            setRepeatType(Options.repeatType);
            sendBroadcastAction(action);
        } else if ("com.gardatro.playerservicecommand.rewindbackward".equals(action)) {
            rewind15sec2();
        } else if ("com.gardatro.playerservicecommand.rewindforward".equals(action)) {
            forward15sec2();
        } else if ("close".equals(action)) {
            // Broadcasts a shutdown notice and then ends the process through killByClient.
            Intent shutdown = new Intent("astroplayer.shutdown");
            sendBroadcast(shutdown);
            killByClient();
        }
    }

    /**
     * Stops the previous artwork task before starting a 294 px square load, then tells widgets the
     * state changed. It uses the static instance, not this object.
     */
    private void updateWidgetArtwork() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                final Track currentTrack = PlayerService.getInstance().getCurrentTrack();
                if (currentTrack != null) {
                    if (artworkTask != null) {
                        artworkTask.stop();
                    }

                    artworkTask = createArtworkCallback();
                    StoppableTask callback = artworkTask;
                    CoverArt.loadCoverAsync(getApplicationContext(), callback, 0, currentTrack, 294, 294);
                }
                sendPlayerEvent("com.gardatro.playstatechanged");
            }
        })).start();
    }

    /**
     * Accepts exactly one bitmap argument. Recycled bitmaps, or ones without a config, are
     * ignored.
     */
    private StoppableTask createArtworkCallback() {
        return new StoppableTask() {
            @Override
            public void onExecute(Object... params) {
                if (params != null && params.length == 1 && params[0] instanceof Bitmap) {
                    final Bitmap artBmp = (Bitmap) params[0];
                    if (!artBmp.isRecycled() && artBmp.getConfig() != null) {
                        widgetUpdater.updateAlbumArt(artBmp, PlayerService.getInstance().getApplicationContext(), PlayerService.getInstance());
                    }
                }
            }
        };
    }

    /**
     * Saves history, then arms the idle stop unless playing or overridden. Returning true only
     * when still active asks the system to call onRebind for the next client.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        Log.d("ASTROPLAYER", getClass().getSimpleName() + ": onUnbind");
        saveHistoryBookmark2();
        bound = false;
        boolean playing = true;

        if (!isPlaying2() && !overridden) {
            playing = false;
            try {
                scheduleStop();
            } catch (final Exception e) {
                ExceptionLogger.logException(e, true);
            }
        }
        return playing;
    }

    /**
     * Stops the observer service, announces the exit, saves history, then releases receivers, wake
     * lock and engine. The engine is released only in a defined state. It ends the process with
     * System.exit(0) right after stopSelf.
     */
    private void shutdown() {
        stopService(FileSystemObserverService.createIntent(this));
        sendBroadcast(new Intent("com.skylocker.AP_OFF"));
        saveHistoryBookmark2();
        InternalScrobbler.getInstance(this).shutdown();

        unregisterReceivers();
        if (wakeLock != null) {
            wakeLock.release();
        }

        if (!isUndefinedState()) {
            releasePlayer();
            playerState = 0;
        }

        ForegroundCompat.stopForegroundCompat(this, 1, MiniPlayerNotification.getNotificationManager());
        sendPlayerEvent("com.gardatro.playstatechanged");
        notification.cancel();

        writeProgramStatus();

        stopSelf(startId);
        System.exit(0);
    }

    /**
     * Sets the balance between the right and left channels.
     */
    public void setVolumeBalance(int balnce) {
        // Goes straight to the native library. selectMpgPlayer and selectRadioPlayer call it with
        // the stored level converted to degrees.
        try {
            final int value = balnce;
            MpgLib.setVolumeBalance(value);
        } catch (final Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    /**
     * Returns 0 when the native call throws.
     */
    public int getVolumeBalance2() {
        try {
            return MpgLib.getVolumeBalance();
        } catch (final Exception e) {
            ExceptionLogger.logException(e, true);
        }
        return 0;
    }

    /**
     * Sets the Bass Effect Level
     */
    public void setBassEffectLevel(int level) {
        // Goes straight to the native library, and the select methods pass the stored level.
        try {
            final int value = level;
            MpgLib.setBassEffectLevel(value);
        } catch (final Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    public int getBassEffectLevel2() {
        try {
            return MpgLib.getBassEffectLevel();
        } catch (final Exception e) {
            ExceptionLogger.logException(e, true);
        }
        return 0;
    }

    /**
     * Sets the Treble Level
     */
    public void setTrebleEffectLevel(int level) {
        // Goes straight to the native library, and the select methods pass the stored level.
        try {
            final int value = level;
            MpgLib.setTrebleEffectLevel(value);
        } catch (final Exception e) {
            ExceptionLogger.logException(e, true);
        }
    }

    public int getTrebleEffectLevel2() {
        try {
            return MpgLib.getTrebleEffectLevel();
        } catch (final Exception e) {
            ExceptionLogger.logException(e, true);
        }
        return 0;
    }

    /**
     * Changes the option in memory only.
     */
    public void setPodcastAutoRemove(boolean value) {
        Options.podcastAutoRemove = value;
    }

    /**
     * Reloads the Playlist object and, when a cursor exists, re-queries it and moves to pos, or to
     * the current track's row when pos is -1. A row that cannot be found restarts the playlist
     * from row 0 and opens its first track. The shuffle order is reset afterwards.
     */
    public void rebuildPlaylist(final int pos) {
        if (playlist != null) {
            playlist = PlaylistDao.getPlaylist2(playlist.getId());
        }
        if (cursor != null) {
            int trackPos;
            if (pos == -1) {
                // The row is looked up before the re-query, while the old cursor still gives the
                // entry id.
                trackPos = PlaylistHelper.getPlaylistPosition(getApplicationContext(), playlist, getCurrentTrackId(), getCurrentEntryId());
            } else {
                trackPos = pos;
            }
            setCursor(queryPlaylistCursor());
            if (trackPos != -1) {
                cursor.moveToPosition(trackPos);
            } else {
                beginPlaylist();
            }
            resetShuffle();
        }
    }

    /**
     * Library updates and the end of a tag scan both rebuild the playlist.
     */
    private void registerMediaReceiver() {
        final IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("com.gardatro.MEDIA_UPDATED");
        mediaFilter.addAction("com.gardatro.TAG_SCANNER_FINISHED");
        registerReceiver(mediaUpdateReceiver, mediaFilter);
    }

    private void unregisterMediaReceiver() {
        unregisterReceiver(mediaUpdateReceiver);
    }

    /**
     * Forwards each binder call to the service behind a weak reference. Calls arrive on binder
     * threads, so the forwarded methods run concurrently with main-thread code and timers.
     */
    static class PlayerServiceBinder extends IPlayerService.Stub {

        WeakReference<PlayerService> serviceRef;

        PlayerServiceBinder(PlayerService service) {
            serviceRef = new WeakReference<PlayerService>(service);
        }

        @Override
        public Playlist getCurrentPlaylist() {
            return serviceRef.get().getPlaylist();
        }

        @Override
        public boolean isPlaying() {
            return serviceRef.get().isPlaying2();
        }

        @Override
        public void setLanguage(final String language) {
            serviceRef.get().setLanguage(language);
        }

        @Override
        public void stop() {
            serviceRef.get().stop();
        }

        @Override
        public void pause() {
            serviceRef.get().pause2();
        }

        @Override
        public void play() {
            serviceRef.get().play2();
        }

        @Override
        public void seekTo(int position) {
            serviceRef.get().seekTo(position);
        }

        @Override
        public boolean isPaused() {
            return serviceRef.get().isPaused2();
        }

        @Override
        public boolean setup(final boolean isRestoreBookmark) {
            return serviceRef.get().setup2(isRestoreBookmark);
        }

        @Override
        public void playPause() {
            serviceRef.get().playPause2();
        }

        @Override
        public void saveHistoryBookmark() {
            serviceRef.get().saveHistoryBookmark2();
        }

        @Override
        public int getCurrentTrackProgress() {
            return serviceRef.get().getCurrentPosition2();
        }

        @Override
        public int getDuration() {
            return serviceRef.get().getDuration2();
        }

        /**
         * Passes false as the second flag, so repeat type 2 does not replay the current row on a
         * client's next.
         */
        @Override
        public boolean next(boolean ignoreRepeatMode) {
            return serviceRef.get().playNext(ignoreRepeatMode, false);
        }

        @Override
        public boolean prev(boolean ignoreRepeatMode) {
            return serviceRef.get().playPrevious(ignoreRepeatMode);
        }

        @Override
        public long getPrevTrackId() {
            return serviceRef.get().getPrevTrackId2();
        }

        @Override
        public long getNextTrackId() {
            return serviceRef.get().getPlaylistNextId();
        }

        @Override
        public void setRepeatType(final int mode) {
            serviceRef.get().setRepeatType(mode);
        }

        @Override
        public void setShuffle(final boolean albumShuffle) {
            serviceRef.get().setShuffle(albumShuffle);
        }

        /**
         * Reopens the current track and keeps its position.
         */
        @Override
        public void resetCurrentTrack() {
            serviceRef.get().reloadCurrentTrack(true);
        }

        @Override
        public boolean setTrackByPosition(int pos) {
            // true lets playTrack restore a remembered position when rememberTrackPosition is on.
            return serviceRef.get().playPosition(pos, true);
        }

        /**
         * The bookmark is looked up by id. A null result selects playlist -1.
         */
        @Override
        public void setPlaylistAndTrackAndPosition(long bookmarkId) {
            serviceRef.get().playBookmark(BookmarkDao.findBookmarkById(bookmarkId));
        }

        @Override
        public boolean isUndefinedState() {
            return serviceRef.get().isUndefinedState();
        }

        @Override
        public void cancelSleepTimer() {
            serviceRef.get().cancelSleepTimer2();
        }

        @Override
        public int getSleepTime() {
            return serviceRef.get().getSleepTime2();
        }

        @Override
        public void setSleepTime(int min) {
            serviceRef.get().setSleepTime(min);
        }

        @Override
        public void rebuildPlaylist(final int trackPos) {
            serviceRef.get().rebuildPlaylist(trackPos);
        }

        @Override
        public void redo() {
            serviceRef.get().redo2();
        }

        @Override
        public void undo() {
            serviceRef.get().undo2();
        }

        @Override
        public void checkScrobbling() {
            serviceRef.get().initScrobbler();
        }

        @Override
        public void seekForward() {
            serviceRef.get().seekForward();
        }

        @Override
        public void seekBackward() {
            serviceRef.get().seekBackward();
        }

        @Override
        public void setSpeed(final float speed) {
            serviceRef.get().setPlaybackSpeed(speed);
        }

        @Override
        public int getPlaylistPosition() {
            return serviceRef.get().getFirstPlaylistPosition();
        }

        /**
         * Returns the media id of the current track, or -1 when there is none.
         */
        @Override
        public long getCurrentTrack() {
            return serviceRef.get().getCurrentTrack() != null ? serviceRef.get().getCurrentTrack().getMediaId() : -1L;
        }

        @Override
        public String getPlaylistName() {
            return serviceRef.get().getPlaylistName();
        }

        @Override
        public long getCurrentEntryId() {
            return serviceRef.get().getCurrentEntryId();
        }

        /**
         * A null playlist selects id -1.
         */
        @Override
        public void setPlaylist(Playlist playlist) {
            if (playlist != null)
                serviceRef.get().setPlaylistId(playlist.getId());
            else
                serviceRef.get().setPlaylistId(-1L);
        }

        @Override
        public void cancelNotification() {
            serviceRef.get().stopNotification();
        }

        /**
         * Null callbacks are ignored. Registered ones receive every broadcast loop above.
         */
        @Override
        public void registerCallback(PlayerServiceCallback callback) {
            if (callback != null) {
                serviceRef.get().playerCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(PlayerServiceCallback callback) {
            if (callback != null) {
                serviceRef.get().playerCallbacks.unregister(callback);
            }
        }

        @Override
        public void showNotification() {
            serviceRef.get().showNotification2();
        }

        /**
         * Reloads options without applying them to the engine or the effects.
         */
        @Override
        public void reloadOptions() {
            OptionsStore.loadSettings();
        }

        @Override
        public void setEqualizer(final int band, final double value) {
            serviceRef.get().setEqualizer(band, value);
        }

        @Override
        public void resetEqualizer() {
            serviceRef.get().resetEqualizer2();
        }

        @Override
        public void resetBassBoost() {
            serviceRef.get().resetBassBoost2();
        }

        @Override
        public void resetVirtualizer() {
            serviceRef.get().resetVirtualizer2();
        }

        @Override
        public void setStereo2Mono(final boolean useStereoToMono) {
            serviceRef.get().setStereo2Mono(useStereoToMono);
        }

        @Override
        public long getPlaylistId() {
            return serviceRef.get().getPlaylistId();
        }

        @Override
        public void killProcess() {
            serviceRef.get().killByClient();
        }

        @Override
        public long getPlaylistLastModify() {
            return serviceRef.get().getPlaylistLastModify2();
        }

        @Override
        public void activateEqualizer() {
            serviceRef.get().activateEqualizer();
        }

        @Override
        public void activateBassBoost() {
            serviceRef.get().activateBassBoost();
        }

        @Override
        public void activateVirtualizer() {
            serviceRef.get().activateVirtualizer();
        }

        @Override
        public void setExperimentalMode(final boolean enabled) {
            serviceRef.get().setExperimentalMode(enabled);
        }

        @Override
        public void forward1min() {
            serviceRef.get().forward1min2();
        }

        @Override
        public void rewind1min() {
            serviceRef.get().rewind1min2();
        }

        @Override
        public void forward2min() {
            serviceRef.get().forward2min2();
        }

        @Override
        public void rewind2min() {
            serviceRef.get().rewind2min2();
        }

        @Override
        public void forward3min() {
            serviceRef.get().forward3min2();
        }

        @Override
        public void rewind3min() {
            serviceRef.get().rewind3min2();
        }

        @Override
        public void forward15sec() {
            serviceRef.get().forward15sec2();
        }

        @Override
        public void rewind15sec() {
            serviceRef.get().rewind15sec2();
        }

        /**
         * The value is in seconds.
         */
        @Override
        public void goTo(int value) {
            serviceRef.get().seekToSeconds(value);
        }

        @Override
        public void beginPlayList() {
            serviceRef.get().beginPlaylist();
        }

        @Override
        public void fireRadioMetaChanged(String artist, String album, String title) {
            serviceRef.get().fireRadioMetaChanged(artist, album, title);
        }

        @Override
        public String getTrackName() {
            return serviceRef.get().getTrackName2();
        }

        @Override
        public String createSavedBookmarkAndReturnHint() {
            return serviceRef.get().createBookmarkHint();
        }

        @Override
        public void addToPlaylistQueue(int trackId) {
            serviceRef.get().addToPlaylistQueue(trackId);
        }

        /**
         * Always 0.
         */
        @Override
        public long getAudioId() {
            return serviceRef.get().getPlayerVolumeZero();
        }

        @Override
        public void playVideo(long trackId) {
            serviceRef.get().playVideo(trackId);
        }

        @Override
        public boolean isPlayingVideo() {
            return serviceRef.get().isPlayingVideo2();
        }

        @Override
        public void setVolumeBalance(int balnce) {
            serviceRef.get().setVolumeBalance(balnce);
        }

        @Override
        public int getVolumeBalance() {
            return serviceRef.get().getVolumeBalance2();
        }

        @Override
        public void setBassEffectLevel(int bassLevel) {
            serviceRef.get().setBassEffectLevel(bassLevel);
        }

        @Override
        public int getBassEffectLevel() {
            return serviceRef.get().getBassEffectLevel2();
        }

        @Override
        public void setTrebleEffectLevel(int trebleLevel) {
            serviceRef.get().setTrebleEffectLevel(trebleLevel);
        }

        @Override
        public int getTrebleEffectLevel() {
            return serviceRef.get().getTrebleEffectLevel2();
        }

        @Override
        public void setPodcastAutoRemoveOption(boolean autoRemove) {
            serviceRef.get().setPodcastAutoRemove(autoRemove);
        }
    }
}
