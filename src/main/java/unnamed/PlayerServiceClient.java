/*
 * Static facade that the UI uses to start, bind to and command the playback service through its
 * binder interface. startPlayerService starts the service and, when an activity is given, binds it
 * through PlayerServiceConnection. onServiceConnected runs setup and then stores the interface
 * with setService, which wakes threads blocked in awaitConnection. Each command method checks the
 * connection under the class monitor, forwards the call, logs any RemoteException and returns a
 * neutral default when no call could be made. Events from the service arrive through
 * PlayerCallbackImpl, registered by registerCallback2, and its progress updates fan out to the
 * registered PositionListeners.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.playback.IPlayerService;
import com.gardatro.playback.PlayerService;
import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A client service for managing interactions between the UI components of the application and the
 * PlayerService.
 */
public class PlayerServiceClient {

    /**
     * Set to true when startPlayerService begins starting a service that is not yet connected; it
     * has package access.
     */
    static boolean starting = false;

    /**
     * PositionListeners notified by PlayerCallbackImpl.updateProgress; backed by a
     * ConcurrentHashMap so listeners can be added or removed from other threads while an update
     * iterates over the set.
     */
    private static Set<PositionListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<PositionListener, Boolean>());

    /**
     * The callback currently registered with the service, kept so it can be unregistered before a
     * new one replaces it or when the UI detaches.
     */
    private static PlayerCallbackImpl callback;

    /**
     * Registers a fresh callback on a new thread once the service is connected, so a caller on the
     * main thread never blocks in awaitConnection.
     */
    public static void registerCallbackInBackground() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                registerCallback2();
            }
        });
    }

    /**
     * Replaces any earlier callback. The old one is unregistered first so the service does not
     * keep delivering events to a stale instance, and the field is updated only after the new
     * registration succeeded. Nothing happens while disconnected, and a RemoteException leaves the
     * field holding its previous value.
     */
    public static void registerCallback2() {
        try {
            if (service != null) {
                if (callback != null) {
                    getService().unregisterCallback(callback);
                }
                final PlayerCallbackImpl playerCallback = new PlayerCallbackImpl();
                getService().registerCallback(playerCallback);
                callback = playerCallback;
            }
        } catch (RemoteException e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * Waits on a background thread for the connection, then unregisters the stored callback and
     * clears the field; if the connection dropped in the meantime, the field is still cleared
     * without a remote call.
     */
    public static void unregisterCallbackInBackground() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        if (service != null) {
                            getService().unregisterCallback(callback);
                        }
                        callback = null;
                    } catch (RemoteException e) {
                        ExceptionLogger.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Monitor used by awaitConnection and setService to signal that the service became connected;
     * it is separate from the class monitor that guards reads of the service field.
     */
    private static final Object lock = new Object();

    /**
     * Binder interface of the connected service, or null while disconnected; assigned only in
     * setService, under both lock and the class monitor.
     */
    private static IPlayerService service;
    /**
     * Connection object from the last bind, needed later to unbind.
     */
    private static ServiceConnection serviceConnection;
    /**
     * Whether a bind request is outstanding; stops startPlayerService from binding a second
     * connection.
     */
    private static boolean bound;

    /**
     * Unbinds the connection from the last bind and clears bound, so a later startPlayerService
     * with an activity binds again.
     */
    public static void unbindFromService(final Context context) {
        context.unbindService(serviceConnection);
        bound = false;
    }

    /**
     * Does nothing when the service is already connected. Otherwise it asks the platform to start
     * the service, retrying because startService can return null. A start that keeps failing
     * throws a RuntimeException carrying the localized connection error. Binding happens only when
     * an activity is given and no bind is outstanding; the connection object records
     * shouldRunAsForegroundActivity and passes it to the service's setup on connect.
     */
    public static void startPlayerService(final Context context, Activity activity, boolean shouldRunAsForegroundActivity) {

        if (!isServiceConnected()) {

            starting = true;
            final Intent serviceIntent = createServiceIntent(context);
            ComponentName componentName = null;
            int count = 0;
            // count is incremented in the loop test, so it reads 1 on the first attempt and that
            // attempt skips the sleep. With at most five attempts and a 50 ms sleep before
            // attempts two to five, a failing start gives up after about 200 ms of sleeping.
            while (componentName == null && count++ < 5) {
                if (count > 1) {
                    try {
                        // wait before trying again
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        ExceptionLogger.logException(e);
                    }
                }
                componentName = context.startService(serviceIntent);
            }
            if (componentName == null) {
                throw new RuntimeException(context.getString(R.string.CANNOT_CONNECT_TO_SERVICE));
            }
            if (activity != null && !bound) {
                bound = true;
                serviceConnection = new PlayerServiceConnection(shouldRunAsForegroundActivity);
                // BIND_AUTO_CREATE keeps the service created for as long as this binding exists;
                // the connection is reported later through PlayerServiceConnection, not by this
                // call.
                context.bindService(createServiceIntent(context), serviceConnection,
                        context.BIND_AUTO_CREATE);
            }

        }
    }

    /**
     * Stops the service through the platform, then asks the service to kill its process; the kill
     * call is skipped if the connection is already gone. Returns the stopService result, which is
     * false when no running service matched the intent.
     */
    public static boolean stopPlayerService(final Context context) {

        boolean result = context.stopService(createServiceIntent(context));

        Log.d("ASTROPLAYER", result ? "stopService finished successfully" : "stopService failed");

        killProcess();

        Log.d("ASTROPLAYER", "Service stopped successfully");

        return result;

    }

    /**
     * Wait for the service to be connected, and then run the given Runnable. Runs this method on a
     * separate thread in order to avoid blocking the main thread.
     *
     * @param runnable the task to run once the service is connected
     */
    public static void runInBackground(final Runnable runnable) {
        // Each call starts its own thread, which blocks until the service is connected; calls made
        // while disconnected pile up as waiting threads and all run once the connection is
        // published.
        new Thread(new Runnable() {
            @Override
            public void run() {
                awaitConnection();
                runnable.run();
            }
        }).start();
    }

    /**
     * Blocks the calling thread until service is non-null. The loop re-checks after every wake-up,
     * so a spurious wake-up sends the thread back to waiting, and interrupts are swallowed so the
     * wait continues. Calling it on the main thread would block the thread that delivers
     * onServiceConnected.
     */
    public static void awaitConnection() {
        synchronized (lock/* object to lock on */) {
            while (!isServiceConnected()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Explicit intent naming PlayerService, used for start, stop and bind so that all three
     * address the same component.
     */
    private static Intent createServiceIntent(final Context context) {

        Intent res = new Intent();

        res.setClass(context, PlayerService.class);

        return res;

    }

    /**
     * Determine whether or not there is a connection between this client and the remote Player
     * service.
     *
     * @return true if connected, otherwise false.
     */
    public static synchronized boolean isServiceConnected() {
        // Synchronized on the class, like the assignment in setService, so the read sees the
        // latest value.
        return service != null;
    }

    /**
     * Publishes the connection state. notifyAll is issued before the assignment, but woken waiters
     * cannot return from lock.wait until this block releases lock. By then service is set, so
     * their re-check succeeds. Passing null wakes nobody and makes later awaitConnection calls
     * block again.
     */
    private static void setService(final IPlayerService clientService) {
        synchronized (lock) {
            if (clientService != null) {
                // The service was connected, so wake up any threads waiting for us to be connected.
                lock.notifyAll();
            }
            // The command methods are static synchronized and read service under the class
            // monitor. Taking it here means a command cannot see the field change between its
            // availability check and its remote call.
            synchronized (PlayerServiceClient.class) {
                service = clientService;
            }
        }
    }

    /**
     * Synchronized getter used by the callback registration code, which runs outside the class
     * monitor.
     */
    private static synchronized IPlayerService getService() {
        return service;
    }

    /**
     * Typical command proxy: the whole method holds the class monitor, so the availability check
     * and the remote call see the same service reference. Nothing is sent while disconnected, and
     * a RemoteException is logged and the command dropped.
     */
    public static synchronized void pause() {
        if (isServiceAvailable()) {
            try {
                service.pause();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void play() {
        if (isServiceAvailable()) {
            try {
                service.play();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void stop() {
        if (isServiceAvailable()) {
            try {
                service.stop();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void playPrevious(boolean toLeftSide) {
        if (isServiceAvailable()) {
            try {
                service.prev(toLeftSide);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    /**
     * Play the next song in the playlist.
     */
    public static synchronized boolean playNext(boolean toRightSide) {
        // Returns the service's result, or false when disconnected or when the remote call fails.
        if (isServiceAvailable()) {
            try {
                return service.next(toRightSide);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * Return the next track id in the playlist to play.
     *
     * @return the track id, or -1 if it is not available
     */
    public static long getNextTrackId() {
        // Not synchronized, so setService(null) can clear the field between the availability check
        // and the call. The resulting NullPointerException is swallowed and -1 is returned, the
        // same value as when disconnected.
        long res = -1;
        if (isServiceAvailable()) {
            try {
                res = service.getNextTrackId();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            } catch (NullPointerException e) {
            } // service may have deallocated
        }
        return res;
    }

    /**
     * Same unsynchronized pattern as getNextTrackId, returning -1 when the id cannot be obtained.
     */
    public static long getPrevTrackId() {
        long res = -1;
        if (isServiceAvailable()) {
            try {
                res = service.getPrevTrackId();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            } catch (NullPointerException e) {
            } // service may have deallocated
        }
        return res;
    }

    public static synchronized void seekTo(final int position) {
        if (isServiceAvailable()) {
            try {
                if (service != null) {
                    service.seekTo(position);
                }
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized boolean isPaused() {
        if (isServiceAvailable()) {
            try {
                return service.isPaused();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        // A disconnected client reports not paused, and isPlaying likewise reports false.
        return false;
    }

    public static synchronized boolean isPlaying() {
        if (isServiceAvailable()) {
            try {
                return service.isPlaying();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * Returns null when disconnected or on failure, so callers must handle a missing playlist.
     */
    public static synchronized Playlist getCurrentPlaylist() {
        if (isServiceAvailable()) {
            try {
                return service.getCurrentPlaylist();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        return null;
    }

    public static synchronized long getPlaylistId() {
        if (isServiceAvailable()) {
            try {
                return service.getPlaylistId();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        // -1 means no playlist id could be obtained.
        return -1;
    }

    public static synchronized void setPlaylistAndTrackAndPosition(final long trackId) {
        if (isServiceAvailable()) {
            try {
                service.setPlaylistAndTrackAndPosition(trackId);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void saveHistoryBookmark() {
        if (isServiceAvailable()) {
            try {
                service.saveHistoryBookmark();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setPlaylist(final Playlist playlist) {
        if (isServiceAvailable()) {
            try {
                service.setPlaylist(playlist);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    /**
     * Returns false both when the service rejects the position and when no call could be made.
     */
    public static synchronized boolean setTrackByPosition(final int position) {
        if (isServiceAvailable()) {
            try {
                return service.setTrackByPosition(position);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        return false;
    }

    public static synchronized int getDuration() {
        if (isServiceAvailable()) {
            try {
                return service.getDuration();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        // Zero duration is reported when the service cannot be asked.
        return 0;
    }

    public static synchronized int getCurrentTrackProgress() {
        if (isServiceAvailable()) {
            try {
                return service.getCurrentTrackProgress();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        return 0;
    }

    public static synchronized long getCurrentTrack() {
        if (isServiceAvailable()) {
            try {
                return service.getCurrentTrack();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        // -1 means no current track id could be obtained; getCurrentEntryId uses the same default.
        return -1;
    }

    public static synchronized long getCurrentEntryId() {
        if (isServiceAvailable()) {
            try {
                return service.getCurrentEntryId();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        return -1;
    }

    public static synchronized String getTrackName() {
        if (isServiceAvailable()) {
            try {
                return service.getTrackName();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        // Returns an empty string rather than null when the name cannot be fetched.
        return "";
    }

    public static synchronized boolean isUndefinedState() {
        if (isServiceAvailable()) {
            try {
                return service.isUndefinedState();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        // Defaults to true: without a connection, the playback state is treated as undefined.
        return true;
    }

    public static synchronized void setRepeatType(int res) {
        if (isServiceAvailable()) {
            try {
                service.setRepeatType(res);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setShuffle(boolean enabled) {
        if (isServiceAvailable()) {
            try {
                service.setShuffle(enabled);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void cancelSleepTimer() {
        if (isServiceAvailable()) {
            try {
                service.cancelSleepTimer();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized int getSleepTime() {
        if (isServiceAvailable()) {
            try {
                return service.getSleepTime();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        return 0;
    }

    /**
     * Returns false only when the remote call throws. An IllegalArgumentException additionally
     * posts a toast with the sleep timer error. When disconnected, the method still returns true
     * because no failure was raised.
     */
    public static synchronized boolean setSleepTime(final int minutes, Context context) {
        if (isServiceAvailable()) {
            try {
                service.setSleepTime(minutes);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
                return false;
            } catch (IllegalArgumentException e) {
                ExceptionLogger.logException(e);
                DialogUtils2.postToast(R.string.UNABLE_TO_SET_SLEEPTIMER, context);
                return false;
            }
        }
        return true;
    }

    public static synchronized void rebuildPlaylist(final int textureView) {
        if (isServiceAvailable()) {
            try {
                service.rebuildPlaylist(textureView);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void checkScrobbling() {
        if (isServiceAvailable()) {
            try {
                service.checkScrobbling();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void seekForward() {
        if (isServiceAvailable()) {
            try {
                service.seekForward();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void seekBackward() {
        if (isServiceAvailable()) {
            try {
                service.seekBackward();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setSpeed(final float speed) {
        if (isServiceAvailable()) {
            try {
                service.setSpeed(speed);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void togglePlayPause() {
        if (isServiceAvailable()) {
            try {
                service.playPause();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void resetCurrentTrack() {
        if (isServiceAvailable()) {
            try {
                service.resetCurrentTrack();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void cancelNotification() {
        if (isServiceAvailable()) {
            try {
                service.cancelNotification();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void showNotification() {
        if (isServiceAvailable()) {
            try {
                service.showNotification();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized int getPlaylistPosition() {
        if (isServiceAvailable()) {
            try {
                return service.getPlaylistPosition();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        // Position 0 is reported when the service cannot be asked.
        return 0;
    }

    /**
     * Single availability gate for the command methods; it runs under the class monitor and calls
     * onServiceUnavailable each time it finds no connection.
     */
    private static synchronized boolean isServiceAvailable() {
        boolean res = isServiceConnected();
        if (!res) {
            onServiceUnavailable();
        }
        return res;
    }

    private static void onServiceUnavailable() {
    }

    public static synchronized void reloadOptions() {
        if (isServiceAvailable()) {
            try {
                service.reloadOptions();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setEqualizer(final int band, final double gain) {
        if (isServiceAvailable()) {
            try {
                service.setEqualizer(band, gain);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void resetEqualizer() {
        if (isServiceAvailable()) {
            try {
                service.resetEqualizer();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void resetBassBoost() {
        if (isServiceAvailable()) {
            try {
                service.resetBassBoost();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void resetVirtualizer() {
        if (isServiceAvailable()) {
            try {
                service.resetVirtualizer();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void activateVirtualizer() {
        if (isServiceAvailable()) {
            try {
                service.activateVirtualizer();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void activateEqualizer() {
        if (isServiceAvailable()) {
            try {
                service.activateEqualizer();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void activateBassBoost() {
        if (isServiceAvailable()) {
            try {
                service.activateBassBoost();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    /**
     * Called by stopPlayerService after stopService. A DeadObjectException means the remote binder
     * has already died and is only logged at debug level. It must be caught before RemoteException
     * because it is a subclass of it.
     */
    public static synchronized void killProcess() {
        if (isServiceAvailable()) {
            try {
                service.killProcess();
            } catch (DeadObjectException doe) {
                Log.d("ASTROPLAYER", "DeadObjectException was ignored during kill client/service process.");
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setExperimentalMode(final boolean enabled) {
        if (isServiceAvailable()) {
            try {
                service.setExperimentalMode(enabled);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void forward1min() {
        if (isServiceAvailable()) {
            try {
                service.forward1min();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void rewind1min() {
        if (isServiceAvailable()) {
            try {
                service.rewind1min();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void forward2min() {
        if (isServiceAvailable()) {
            try {
                service.forward2min();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void rewind2min() {
        if (isServiceAvailable()) {
            try {
                service.rewind2min();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void forward3min() {
        if (isServiceAvailable()) {
            try {
                service.forward3min();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void rewind3min() {
        if (isServiceAvailable()) {
            try {
                service.rewind3min();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void forward15sec() {
        if (isServiceAvailable()) {
            try {
                service.forward15sec();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void rewind15sec() {
        if (isServiceAvailable()) {
            try {
                service.rewind15sec();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void goTo(final int percentage) {
        if (isServiceAvailable()) {
            try {
                service.goTo(percentage);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void beginPlayList() {
        if (isServiceAvailable()) {
            try {
                service.beginPlayList();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setLanguage(final String language) {
        if (isServiceAvailable()) {
            try {
                service.setLanguage(language);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized String createSavedBookmarkAndReturnHint() {
        if (isServiceAvailable()) {
            try {
                return service.createSavedBookmarkAndReturnHint();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        //        should the code came here it will return null
        return null;
    }

    public static synchronized String getPlaylistName() {
        if (isServiceAvailable()) {
            try {
                return service.getPlaylistName();
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
        //             should the code came here it will return null
        return null;
    }

    /**
     * Binder stub through which the service calls back into this process. Besides playback events,
     * several methods read or write static Options fields or load and save settings, letting the
     * service get and set those values through the callback interface.
     */
    static class PlayerCallbackImpl extends PlayerServiceCallback.Stub {

        /**
         * Private, so instances are created only by the enclosing class, in registerCallback2.
         */
        private PlayerCallbackImpl() {}

        @Override
        public void setPlaying(boolean hideBottomBar) {
            Synchronizer.syncAll(hideBottomBar);
        }

        @Override
        public void updateProgress(long id, int duration, long position) {
            // Each listener is called inside its own try block, so a throwing listener is logged
            // and the others still receive the update.
            for (PositionListener listener : listeners) {
                try {
                    listener.positionChanged(id, duration, position);
                } catch (Exception e) {
                    ExceptionLogger.logException(e, true);
                }
            }
        }

        @Override
        public void onTrackChanged(String artist, String name, String album) {
            Log.d("ASTROPLAYER", "callback: fireRadioMetaChanged");
            // Asks the service for the current track id, which is a synchronized call back into
            // the service, and writes the new metadata onto the repository's Track for that id. It
            // then calls setPlaying(true), which runs Synchronizer.syncAll with true.
            Track currentTrack = TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack());
            currentTrack.setArtist(artist);
            currentTrack.setAlbum(album);
            currentTrack.setTitle(name);
            setPlaying(true);
        }

        @Override
        public void onStarted() {}

        @Override
        public void onStopped() {
            // On stop, settings are reloaded on a background thread and any dialog currently shown
            // is dismissed.
            OptionsStore.loadSettingsInBackground();
            ActivityNavigator.dismissCurrentDialog();
        }

        @Override
        public void playIndex(int indices) {
            // Stores the index in Options.currentTabSettingsForVideoScreen; getPosition returns
            // the same field, so the two act as a setter and getter pair for the service.
            Options.currentTabSettingsForVideoScreen = indices;
        }

        @Override
        public int getPosition() {
            return Options.currentTabSettingsForVideoScreen;
        }

        /**
         * setShuffle and isShuffle, setRepeat and isRepeat, setMuted and isMuted, and seekTo and
         * getDuration follow the same pattern: each pair writes and reads one static Options
         * field.
         */
        @Override
        public void setShuffle(boolean defaultResumeBackgroundPlayback) {
            Options.backgroundVideoPlayback = defaultResumeBackgroundPlayback;
        }

        @Override
        public boolean isShuffle() {
            return Options.backgroundVideoPlayback;
        }

        @Override
        public void setRepeat(boolean defaultEnableSubtitles) {
            Options.subtitlesEnabled = defaultEnableSubtitles;
        }

        @Override
        public boolean isRepeat() {
            return Options.subtitlesEnabled;
        }

        @Override
        public void setMuted(boolean notifyMessageAboutCodecs) {
            Options.notifyMessageAboutCodecs = notifyMessageAboutCodecs;
        }

        @Override
        public boolean isMuted() {
            return Options.notifyMessageAboutCodecs;
        }

        @Override
        public void seekTo(int currentBackButtonSettingsForVideoScreen) {
            Options.currentBackButtonSettingsForVideoScreen = currentBackButtonSettingsForVideoScreen;
        }

        @Override
        public int getDuration() {
            return Options.currentBackButtonSettingsForVideoScreen;
        }

        @Override
        public void next() {
            // Calls loadSettings directly, whereas onStopped uses the background variant.
            OptionsStore.loadSettings();
        }

        @Override
        public void previous() {
            OptionsStore.saveSettings(null);
        }

    }

    /**
     * Receives bind results. autoStart is the shouldRunAsForegroundActivity flag given to
     * startPlayerService and is handed to the service's setup.
     */
    static class PlayerServiceConnection implements ServiceConnection {

        private boolean autoStart;

        public PlayerServiceConnection(boolean autoStart) {
            this.autoStart = autoStart;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder clientService) {

            // asInterface wraps the raw binder in an IPlayerService proxy, or returns the local
            // object when the service runs in the same process.
            IPlayerService returnedService = IPlayerService.Stub.asInterface(clientService);
            Log.d("ASTROPLAYER", this.getClass().getSimpleName() + ": Service connected: running setup");

            // setup runs before setService, so threads released from awaitConnection, and commands
            // issued once the connection is visible, find the service already set up. A failed
            // setup is logged and the connection is still published.
            try {
                returnedService.setup(autoStart);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }

            setService(returnedService);

        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its
            // process crashed.
            Log.d("ASTROPLAYER", "Service disconnected");
            // Clearing the field makes commands return their defaults and makes new
            // runInBackground tasks wait for a reconnect.
            setService(null);
        }
    }

    /**
     * Listeners are kept in a set, so adding the same listener twice keeps one entry and it gets
     * one update per event.
     */
    public static void addListener(PositionListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PositionListener listener) {
        listeners.remove(listener);
    }

    public static synchronized void setVolumeBalance(final int textureLeft) {
        if (isServiceAvailable()) {
            try {
                service.setVolumeBalance(textureLeft);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setBassEffectLevel(final int progress) {
        if (isServiceAvailable()) {
            try {
                service.setBassEffectLevel(progress);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setTrebleEffectLevel(final int progress) {
        if (isServiceAvailable()) {
            try {
                service.setTrebleEffectLevel(progress);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    public static synchronized void setPodcastAutoRemoveOption(final boolean enabled) {
        if (isServiceAvailable()) {
            try {
                service.setPodcastAutoRemoveOption(enabled);
            } catch (RemoteException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

}
