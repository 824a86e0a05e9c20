/*
 * Plays MPEG audio through MpgPlayback decode threads, driven by commands queued to a handler on
 * its own HandlerThread. Control calls pack a command code into Message.arg1, with a path in obj
 * or an integer such as a seek position or speed in arg2. MpgHandler runs these in order, keeps
 * the current player, its thread and a play state, and moves the wake lock with play, pause and
 * stop. The decode thread reports back with STOPPED or ERROR, and both drop the player and notify
 * the listeners. Position, duration, session id and isPlaying are read from the current player on
 * the caller's thread, while reset and release stop the player directly instead of through the
 * queue.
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
import android.util.Log;

import com.gardatro.playback.mpg.MpgLib;

public class MpgMediaPlayer implements PlayerEngine {

    private PowerManager.WakeLock wakeLock = null;
    private MpgHandler handler = null;
    private Looper looper;

    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    /**
     * MpgLib.init runs once per instance, before the handler thread exists. A nonzero result is
     * logged as an error, but construction goes on.
     */
    public MpgMediaPlayer() {

        int ret = MpgLib.init();
        String message = "MPG playback: initialization result: " + ret;

        if (ret != 0) {
            Log.e("ASTROPLAYER", message);
        } else {
            Log.d("ASTROPLAYER", message);
        }

        HandlerThread thread = new HandlerThread("MessageHandler");
        thread.start();
        looper = thread.getLooper();
        handler = new MpgHandler(looper);
    }

    public class MpgHandler extends Handler {

        /**
         * Handler-side play state. NONE together with a null player makes stopPlayer do nothing.
         */
        private MpgPlayState state = MpgPlayState.STOP;

        public MpgHandler(Looper looper) {
            super(looper);
        }

        /**
         * Public so the outer class can read position, duration, session id and playing status
         * from other threads.
         */
        public MpgPlayback player = null;
        private Thread playerThread = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // Applied only when the state is not already PLAY and player.play() succeeds,
                // which needs an initialized track and no stop request. Only then is the wake lock
                // taken.
                case PLAY:
                    Log.d("ASTROPLAYER", "Handler: play");
                    if (getState() != MpgPlayState.PLAY && player != null) {
                        if (player.play()) {
                            setState(MpgPlayState.PLAY);
                            stayAwake(true);
                        }
                    }
                    break;

                case PAUSE:
                    Log.d("ASTROPLAYER", "Handler: pause");
                    if (getState() != MpgPlayState.PAUSE && player != null) {
                        handlePause();
                    }
                    break;

                // Stops the track but keeps the player and its thread. With state STOP, a later
                // stopPlayer still aborts and joins that thread.
                case STOP:
                    Log.d("ASTROPLAYER", "Handler: stop");
                    if (getState() != MpgPlayState.STOP && player != null) {
                        player.stop();
                        setState(MpgPlayState.STOP);
                        stayAwake(false);
                    }
                    break;

                case SET_PATH:
                    String path = (String) msg.obj;
                    Log.d("ASTROPLAYER", "Handler: setDataSource " + path);

                    startPlayback(path);
                    break;

                case STOP_NOW:
                    Log.d("ASTROPLAYER", "Handler: reset");
                    stopPlayer();
                    break;

                // Posted by the decode thread after the stream ended. State NONE and a null player
                // make a later stopPlayer skip the join.
                case STOPPED:
                    Log.d("ASTROPLAYER", "Handler: stopped");
                    setState(MpgPlayState.NONE);
                    player = null;
                    stayAwake(false);
                    notifyCompletion();
                    break;

                // POS and DUR refresh the cached values on the handler thread. getCurrentPosition
                // and getDuration post these and return what an earlier refresh cached, so a read
                // can lag one update.
                case POS:
                    if (player != null) {
                        player.updatePosition();
                    }
                    break;

                case DUR:
                    if (player != null) {
                        player.updateDuration();
                    }
                    break;

                // The seek position in milliseconds arrives in arg2.
                case SEEK:
                    Log.d("ASTROPLAYER", "Handler: seekTo");
                    if (player != null) {
                        player.seekTo(msg.arg2);
                    }
                    break;
                // arg2 is a percentage, so 150 becomes speed 1.5 in MpgPlayback.setSpeed.
                case SPEED:
                    Log.d("ASTROPLAYER", "Handler: set speed " + msg.arg2);
                    if (player != null) {
                        player.setSpeed(msg.arg2);
                    }
                    break;
                // Drops the player without joining its thread. The error listener decides first,
                // and only an error it does not handle is passed on as a completion.
                case ERROR:
                    Log.d("ASTROPLAYER", "Handler: error occured");
                    setState(MpgPlayState.NONE);
                    player = null;
                    stayAwake(false);

                    if (!errorListener.onError(null,
                            MediaPlayer.MEDIA_ERROR_UNKNOWN, -1)) {
                        notifyCompletion();
                    }
                    break;
            }
        }

        /**
         * Synchronized with stopPlayer. After stopping the old player, it starts the new thread
         * and sets PAUSE. It then waits until the player signals finishedGate, which happens once
         * the track is ready or on an error, so commands queued after SET_PATH see the new player.
         */
        private synchronized void startPlayback(String path) {
            stopPlayer();
            player = new MpgPlayback(this, path);
            playerThread = new Thread(player, "MPG Player");
            playerThread.start();

            setState(MpgPlayState.PAUSE);
            player.awaitFinished();
        }

        /**
         * The PAUSE state and the lock release follow only when player.pause() succeeds.
         */
        private void handlePause() {
            if (player.pause()) {
                setState(MpgPlayState.PAUSE);
                stayAwake(false);
            }
        }

        /**
         * Skipped in state NONE. Otherwise it blocks until the decode thread has ended after abort
         * (its signals can be taken by startPlayback, so the thread itself is waited for). It runs
         * on other threads too (reset), so it and startPlayback hold the handler in turn: a stop
         * cannot mark a player started meanwhile as stopped and leave its thread running.
         */
        public synchronized void stopPlayer() {
            if (getState() != MpgPlayState.NONE && player != null) {
                player.abort();
                try {
                    playerThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                setState(MpgPlayState.NONE);
                stayAwake(false);
            }
        }

        public synchronized void setState(MpgPlayState state) {
            this.state = state;
        }

        public MpgPlayState getState() {
            return state;
        }
    };

    public static enum MpgPlayState {
        NONE, PLAY, PAUSE, STOP
    }

    /**
     * Command codes carried in Message.arg1. STOPPED and ERROR are package-visible because
     * MpgPlayback posts them.
     */
    private static final int STOP = 3;
    private static final int PLAY = 1;
    private static final int SET_PATH = 4;
    private static final int STOP_NOW = 5;
    private static final int POS = 9;
    private static final int DUR = 10;
    private static final int SEEK = 11;
    private static final int SPEED = 13;
    static final int STOPPED = 6;
    private static final int PAUSE = 2;
    static final int ERROR = 14;

    /**
     * Quits the looper first. quit, unlike quitSafely, drops pending messages, so queued commands
     * never run. It then stops the player on the calling thread and shuts MpgLib down once
     * stopPlayer returns.
     */
    @Override
    public void release() {
        if (looper != null) {
            looper.quit();
        }
        handler.stopPlayer();
        MpgLib.exit();
    }

    @Override
    public void start() {
        sendCommand(PLAY);
    }

    @Override
    public void pause() {
        Log.d("ASTROPLAYER", "Player: pause");
        sendCommand(PAUSE);
    }

    @Override
    public void stop() {
        sendCommand(STOP);
    }

    @Override
    public void setDataSource(String path) {
        Log.d("ASTROPLAYER", "Player: setDataSource");
        sendMessage(SET_PATH, path);
    }

    @Override
    public void setDataSource(Context context, Uri path) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void seekTo(int msec) {
        sendMessageInt(SEEK, msec);
    }

    /**
     * The parameter carries a speed percentage: the handler passes it to MpgPlayback.setSpeed,
     * which divides it by 100.
     */
    @Override
    public void setSpeed(int sessionID) {
        sendMessageInt(SPEED, sessionID);
    }

    /**
     * Queues a POS refresh and returns at once with the last cached position, so the value comes
     * from an earlier refresh. Returns 0 when there is no player.
     */
    @Override
    public int getCurrentPosition() {
        sendCommand(POS);
        MpgPlayback p = handler != null ? handler.player : null;
        return p != null ? p.position : 0;
    }

    @Override
    public int getDuration() {
        sendCommand(DUR);
        MpgPlayback p = handler != null ? handler.player : null;
        return p != null ? p.duration : 0;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Same swap as in the FLAC engine: an old held lock is released, and the new
     * non-reference-counted lock is acquired in its place.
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
        wakeLock = pm.newWakeLock(mode, MpgMediaPlayer.class.getName());
        wakeLock.setReferenceCounted(false);
        if (flag) {
            wakeLock.acquire();
        }
    }

    /**
     * Acquires only when the lock is not held and releases only when it is held, so repeated calls
     * with the same flag change nothing.
     */
    private void stayAwake(boolean awake) {
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null) {
            if (awake && !lock.isHeld()) {
                lock.acquire();
            } else if (!awake && lock.isHeld()) {
                lock.release();
            }
        }
    }

    /**
     * Runs stopPlayer on the calling thread instead of queueing it, so reset returns after the
     * decode thread has been joined.
     */
    @Override
    public void reset() {
        handler.stopPlayer();
    }

    /**
     * Playing means a player exists, no stop was requested and it is not paused. These volatile
     * flags are read without going through the handler.
     */
    @Override
    public boolean isPlaying() {
        MpgPlayback p = handler != null ? handler.player : null;
        return p != null && !p.stopRequested && !p.paused;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    private void sendMessage(int what, Object obj) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = what;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    private void sendMessageInt(int what, int obj) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = what;
            message.arg2 = obj;
            handler.sendMessage(message);
        }
    }

    private void sendCommand(int command) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = command;
            handler.sendMessage(message);
        }
    }

    private void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(null);
        }
    }

    /**
     * Session id of the shared static AudioTrack, or 0 when there is no player.
     */
    @Override
    public int getSessionId() {
        MpgPlayback p = handler != null ? handler.player : null;
        return p != null ? p.getAudioSessionId() : 0;
    }
}
