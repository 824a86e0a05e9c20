/*
 * Plays FLAC files through a FlacPlayer decode thread, driven by commands queued to a handler on
 * its own HandlerThread. Each public control call packs a command code into Message.arg1, with a
 * path or a boxed position in obj, and queues it, so commands run one at a time and in order on
 * the handler thread. FlacHandler keeps the current player and one gate that it shares with every
 * player. SET_PATH waits on that gate until the new player has set up its track, and STOPPED waits
 * on it until the finished player has left the decoder. The wake lock follows isPlaying after
 * every message.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.gardatro.playback.mpg.MpgLib;

public class FlacMediaPlayer implements PlayerEngine {

    /**
     * Command codes carried in Message.arg1. FlacPlayer posts STOPPED and ERROR back to the
     * handler itself, and the other codes come from this class.
     */
    protected static final int STOP = 3;
    protected static final int START = 1;
    protected static final int PAUSE = 2;
    protected static final int ERROR = 14;
    protected static final int STOP_NOW = 5;
    protected static final int SET_PATH = 4;
    protected static final int SEEK = 11;
    protected static final int STOPPED = 6;

    private Looper looper = null;
    private PowerManager.WakeLock wakeLock = null;
    private FlacHandler handler = null;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public FlacMediaPlayer() {
        HandlerThread thread = new HandlerThread("FlacMessageHandler");
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new FlacHandler(looper);
    }

    /**
     * Runs on the looper thread and holds the reference to the current player. A new player
     * replaces the old one only after the old one has been told to stop.
     */
    public class FlacHandler extends Handler {

        public FlacHandler(Looper looper) {
            super(looper);
        }

        /**
         * One gate for all players of this handler, passed to each player as its finishedGate.
         * Both startPlayback and the STOPPED case wait on it.
         */
        private Signal gate = new Signal();
        private FlacPlayer player;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case START:
                    if (player != null) {
                        player.setState(FlacPlayer.FlacPlayState.PLAY);
                    }
                    break;
                case STOP_NOW:
                    stopCurrent();
                    break;
                case SET_PATH:
                    startPlayback((String) msg.obj);
                    break;
                case PAUSE:
                    if (player != null) {
                        player.setState(FlacPlayer.FlacPlayState.PAUSE);
                    }
                    break;
                case STOP:
                    if (player != null) {
                        player.setState(FlacPlayer.FlacPlayState.STOP);
                    }
                    break;
                case SEEK:
                    if (player != null) {
                        player.seekTo((Integer) msg.obj);
                    }
                    break;
                case ERROR:
                    // An error that onError does not handle (it returns false) is reported as a
                    // completion instead.
                    if (!errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1)
                            && completionListener != null) {
                        completionListener.onCompletion(null);
                    }
                    break;
                // Waits for the player's last signal, sent after run() has left DECODE_LOCK. Only
                // then is completion reported and the player dropped. A player already replaced by
                // SET_PATH is ignored.
                case STOPPED:
                    if (msg.obj != player) break;
                    gate.await();
                    if (completionListener != null) {
                        completionListener.onCompletion(null);
                    }
                    player = null;
                    break;
            }
            // Runs after every message. The lock is acquired while the player is in PLAY and
            // released otherwise. Because setWakeMode makes the lock non-reference-counted,
            // repeated acquire calls need only one release.
            if (wakeLock != null) {
                if (isPlaying()) {
                    wakeLock.acquire();
                } else if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }

        /**
         * Flags any current player as stopped, then runs a new one on its own thread. It waits on
         * the gate, which the new player signals once its AudioTrack is built or its open has
         * failed, so messages queued after SET_PATH run only after that point.
         */
        private void startPlayback(String path) {
            stopCurrent();
            player = new FlacPlayer(path, gate, this);
            new Thread(player, "FLAC playback").start();
            gate.await();
        }

        /**
         * Only sets STOP. The player thread sees it in its loop and winds itself down, posting
         * STOPPED only when it reached the end of the stream.
         */
        private void stopCurrent() {
            if (player != null) {
                player.setState(FlacPlayer.FlacPlayState.STOP);
            }
        }

        public boolean isPlaying() {
            return player != null && player.getState() == FlacPlayer.FlacPlayState.PLAY;
        }

        public int getPosition() {
            return player != null ? player.getPosition() : 0;
        }

        public int getDuration() {
            return player != null ? player.getDuration() : 0;
        }
    };

    /**
     * Queues STOP_NOW and then calls quitSafely. That still delivers messages already due, so the
     * stop runs before the looper ends.
     */
    @Override
    public void release() {
        MpgLib.exit();
        sendMessage(STOP_NOW, null);
        if (looper != null) {
            looper.quitSafely();
        }
    }

    @Override
    public void start() {
        sendMessage(START, null);
    }

    @Override
    public void pause() {
        sendMessage(PAUSE, null);
    }

    @Override
    public void stop() {
        sendMessage(STOP, null);
    }

    @Override
    public void setDataSource(String path) {
        sendMessage(SET_PATH, path);
    }

    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = what;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    /**
     * A Uri source does nothing here; only setDataSource(String) starts playback.
     */
    @Override
    public void setDataSource(Context context, Uri path) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public int getSessionId() {
        return 0;
    }

    @Override
    public void prepare() {
    }

    /**
     * Boxed because the handler reads it back from obj with an (Integer) cast.
     */
    @Override
    public void seekTo(int msec) {
        sendMessage(SEEK, new Integer(msec));
    }

    @Override
    public void setSpeed(int sessionID) {
    }

    /**
     * Reads the player's position on the calling thread, or returns 0 when no player is loaded.
     */
    @Override
    public int getCurrentPosition() {
        return handler != null ? handler.getPosition() : 0;
    }

    @Override
    public int getDuration() {
        return handler != null ? handler.getDuration() : 0;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Replaces the lock with one of the new mode. If the old lock was held, the new one is
     * acquired, so the held state carries over. The new lock is non-reference-counted, so one
     * release frees it however often acquire ran.
     */
    @Override
    public void setWakeMode(Context context, int mode) {
        boolean flag = false;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                flag = true;
                wakeLock.release();
            }
            wakeLock = null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(mode, FlacMediaPlayer.class.getName());
        wakeLock.setReferenceCounted(false);
        if (flag) {
            wakeLock.acquire();
        }
    }

    /**
     * Stops the current player through STOP_NOW but leaves the handler thread running for a later
     * setDataSource.
     */
    @Override
    public void reset() {
        sendMessage(STOP_NOW, null);
    }

    @Override
    public boolean isPlaying() {
        return handler.isPlaying();
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }
}
