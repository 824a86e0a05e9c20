/*
 * Declares the player service's full set of playback, playlist, effect and notification calls,
 * plus Stub, the Binder base class that the service's binder extends. A client gets an
 * IPlayerService by passing the IBinder it receives on binding to Stub.asInterface, which hands
 * back the very object the service created. Calls therefore reach the service as plain Java calls
 * on the caller's thread, with no marshalling. Stub's constructor must run, through the subclass's
 * constructor, before asInterface can find the object, because it is what registers the object
 * under the descriptor.
 */
package com.gardatro.playback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.gardatro.playlists.entries.Playlist;

import unnamed.PlayerServiceCallback;

/**
 * Binder interface of the player service, with the methods its binder overrides. The service runs
 * in the app's own process, so only the local binder path exists: no Proxy or transaction codes
 * are written, and asInterface returns the service's own binder.
 */
public interface IPlayerService extends IInterface {
    /**
     * Every method declares RemoteException, as binder interfaces do, so callers catch it even
     * though the in-process path never crosses a process boundary.
     */
    Playlist getCurrentPlaylist() throws RemoteException;
    boolean isPlaying() throws RemoteException;
    void setLanguage(String language) throws RemoteException;
    void stop() throws RemoteException;
    void pause() throws RemoteException;
    void play() throws RemoteException;
    void seekTo(int position) throws RemoteException;
    boolean isPaused() throws RemoteException;
    boolean setup(boolean isRestoreBookmark) throws RemoteException;
    void playPause() throws RemoteException;
    void saveHistoryBookmark() throws RemoteException;
    int getCurrentTrackProgress() throws RemoteException;
    int getDuration() throws RemoteException;
    boolean next(boolean ignoreRepeatMode) throws RemoteException;
    boolean prev(boolean ignoreRepeatMode) throws RemoteException;
    long getPrevTrackId() throws RemoteException;
    long getNextTrackId() throws RemoteException;
    void setRepeatType(int mode) throws RemoteException;
    void setShuffle(boolean albumShuffle) throws RemoteException;
    void resetCurrentTrack() throws RemoteException;
    boolean setTrackByPosition(int pos) throws RemoteException;
    void setPlaylistAndTrackAndPosition(long bookmarkId) throws RemoteException;
    boolean isUndefinedState() throws RemoteException;
    void cancelSleepTimer() throws RemoteException;
    int getSleepTime() throws RemoteException;
    void setSleepTime(int min) throws RemoteException;
    void rebuildPlaylist(int trackPos) throws RemoteException;
    void redo() throws RemoteException;
    void undo() throws RemoteException;
    void checkScrobbling() throws RemoteException;
    void seekForward() throws RemoteException;
    void seekBackward() throws RemoteException;
    void setSpeed(float speed) throws RemoteException;
    int getPlaylistPosition() throws RemoteException;
    long getCurrentTrack() throws RemoteException;
    String getPlaylistName() throws RemoteException;
    long getCurrentEntryId() throws RemoteException;
    void setPlaylist(Playlist playlist) throws RemoteException;
    void cancelNotification() throws RemoteException;
    void registerCallback(PlayerServiceCallback callback) throws RemoteException;
    void unregisterCallback(PlayerServiceCallback callback) throws RemoteException;
    void showNotification() throws RemoteException;
    void reloadOptions() throws RemoteException;
    void setEqualizer(int band, double value) throws RemoteException;
    void resetEqualizer() throws RemoteException;
    void resetBassBoost() throws RemoteException;
    void resetVirtualizer() throws RemoteException;
    void setStereo2Mono(boolean useStereoToMono) throws RemoteException;
    long getPlaylistId() throws RemoteException;
    void killProcess() throws RemoteException;
    long getPlaylistLastModify() throws RemoteException;
    void activateEqualizer() throws RemoteException;
    void activateBassBoost() throws RemoteException;
    void activateVirtualizer() throws RemoteException;
    void setExperimentalMode(boolean enabled) throws RemoteException;
    void forward1min() throws RemoteException;
    void rewind1min() throws RemoteException;
    void forward2min() throws RemoteException;
    void rewind2min() throws RemoteException;
    void forward3min() throws RemoteException;
    void rewind3min() throws RemoteException;
    void forward15sec() throws RemoteException;
    void rewind15sec() throws RemoteException;
    void goTo(int value) throws RemoteException;
    void beginPlayList() throws RemoteException;
    void fireRadioMetaChanged(String artist, String album, String title) throws RemoteException;
    String getTrackName() throws RemoteException;
    String createSavedBookmarkAndReturnHint() throws RemoteException;
    void addToPlaylistQueue(int trackId) throws RemoteException;
    long getAudioId() throws RemoteException;
    void playVideo(long trackId) throws RemoteException;
    boolean isPlayingVideo() throws RemoteException;
    void setVolumeBalance(int balnce) throws RemoteException;
    int getVolumeBalance() throws RemoteException;
    void setBassEffectLevel(int bassLevel) throws RemoteException;
    int getBassEffectLevel() throws RemoteException;
    void setTrebleEffectLevel(int trebleLevel) throws RemoteException;
    int getTrebleEffectLevel() throws RemoteException;
    void setPodcastAutoRemoveOption(boolean autoRemove) throws RemoteException;

    /**
     * Abstract: the service's binder subclasses it and supplies every interface method, while Stub
     * contributes only registration and lookup.
     */
    abstract class Stub extends Binder implements IPlayerService {
        /**
         * The same string is used to register and to look up the object; if the two differ,
         * asInterface returns null.
         */
        private static final String DESCRIPTOR = "com.gardatro.playback.IPlayerService";

        public Stub() {
            // Stores this object and the descriptor in the Binder, so that
            // queryLocalInterface(DESCRIPTOR) on this binder returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or one that is not this process's player service.
         */
        public static IPlayerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only for a binder created in this process and registered under DESCRIPTOR;
            // a proxy to another process yields null.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // instanceof is also false for null, so a descriptor match on some other interface
            // type and a failed lookup both give null.
            return (iInterface instanceof IPlayerService) ? (IPlayerService) iInterface : null;
        }

        @Override
        public IBinder asBinder() {
            // The Binder is itself the interface object, so the binder it exposes is this.
            return this;
        }
    }
}
