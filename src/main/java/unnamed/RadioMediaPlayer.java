/*
 * Plays an internet radio stream behind the PlayerEngine interface. Public calls become messages
 * carrying a command code in arg1. RadioHandler handles them one at a time on a dedicated
 * HandlerThread, owns the current RadioPlayerThread and tracks a play state. start, pause, stop
 * and setDataSource send codes 1, 2, 3 and 4. RadioPlayerThread posts 14 on failure, and that code
 * reaches the error listener. Position, seeking, speed, prepare and completion do nothing or
 * return fixed values.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gardatro.playback.mpg.MpgLib;

public class RadioMediaPlayer implements PlayerEngine {

    private Looper looper;

    private RadioHandler handler;
    private MediaPlayer.OnErrorListener errorListener;

    @Override
    public int getSessionId() {
        // No audio session is exposed; 0 is returned.
        return 0;
    }

    @Override
    public void start() {
        sendCommand(1);
    }

    @Override
    public void pause() {
        sendCommand(2);
    }

    @Override
    public void stop() {
        sendCommand(3);
    }

    /**
     * Unlike the other controls, reset calls stopPlayer on the caller's thread instead of queuing
     * a message.
     */
    @Override
    public void reset() {
        handler.stopPlayer();
    }


    /**
     * Quitting the looper ends the handler thread; messages still queued or posted later are not
     * handled.
     */
    @Override
    public void release() {
        if (looper != null) {
            looper.quit();
        }
    }

    /**
     * getLooper waits until the new thread has prepared its looper, so the handler exists when the
     * constructor returns.
     */
    public RadioMediaPlayer() {
        MpgLib.init();
        HandlerThread thread = new HandlerThread("RadioMessageHandler");
        thread.start();
        looper = thread.getLooper();
        handler = new RadioHandler(looper);
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public void setSpeed(int sessionId) {

    }

    /**
     * Reads the player thread's volatile flags from the caller's thread. Returns false before any
     * data source is set and after an error or stopped message has cleared the player.
     */
    @Override
    public boolean isPlaying() {
        return handler.player != null && !handler.player.isStopped() && !handler.player.isPaused();
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {

    }

    @Override
    public void setDataSource(String data) {
        // The stream starts connecting as soon as this message is handled, which leaves nothing
        // for prepare to do.
        sendMessage(4, data);
    }

    @Override
    public void prepare() {

    }

    @Override
    public int getDuration() {
        return 1001; // endless
    }


    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setWakeMode(Context ctx, int mode) {
    }



    @Override
    public void setDataSource(Context ctx, Uri uri) {

    }

    /**
     * Messages run in the order they are sent, so a start sent after setDataSource is handled only
     * once startPlayer has returned.
     */
    private void sendCommand(int command) {
        if (handler == null)
            return;
        Message   msg = handler.obtainMessage();
        msg.arg1 = command;
        handler.sendMessage(msg);
    }

    private void sendMessage(int command, Object obj) {
        if (handler == null)
            return;
        Message msg = handler.obtainMessage();
        msg.arg1 = command;
        msg.obj = obj;
        handler.sendMessage(msg);
    }



    public class RadioHandler extends Handler {

        public RadioHandler(Looper looper) {
            super(looper);
        }

        public RadioPlayerThread player = null;

        /**
         * Stops any previous player, then runs the new one on a plain thread. The handler thread
         * waits in notifyStarted on the finishLock, which run signals once it has connected, built
         * its AudioTrack and opened the feed.
         */
        private void startPlayer(String streamUrl) {
            stopPlayer();
            player = new RadioPlayerThread(this, streamUrl);
            new Thread(player).start();
            player.notifyStarted();
        }

        /**
         * Does nothing when the state is NONE or there is no player. Otherwise terminate sets the
         * player's stopped flag, and notifyStarted waits on finishLock, which run signals a second
         * time after releasing the audio.
         */
        public void stopPlayer() {
            if ((getState() != MpgMediaPlayer.MpgPlayState.NONE) && (player != null)) {
                player.terminate();
                player.notifyStarted();
                setState(MpgMediaPlayer.MpgPlayState.NONE);
            }
        }

        public synchronized void setState(MpgMediaPlayer.MpgPlayState state) {
            this.state = state;
        }

        public MpgMediaPlayer.MpgPlayState getState() {
            return state;
        }

        /**
         * stopPlayer sets NONE and startPlayer does not change it. A new player therefore stays at
         * NONE until a play, pause or stop command moves it.
         */
        private MpgMediaPlayer.MpgPlayState state = MpgMediaPlayer.MpgPlayState.STOP;

        private boolean isActive() {
            return (player != null) && (!player.isStopped());
        }

         /**
          * Each command checks both the state and isActive, so a repeated command or one with no
          * live player does nothing; two pause messages in a row call player.pause once.
          */
         @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case 4:
                    String streamUrl = (String) msg.obj;
                    Log.d("ASTROPLAYER", "RadioHandler: setDataSource " + streamUrl);
                    startPlayer(streamUrl);
                    break;

                case 1:
                    Log.d("ASTROPLAYER", "RadioHandler: play");
                    if (getState() != MpgMediaPlayer.MpgPlayState.PLAY && isActive()) {
                        player.play();
                        setState(MpgMediaPlayer.MpgPlayState.PLAY);
                    }
                    break;

                case 2:
                    Log.d("ASTROPLAYER", "RadioHandler: pause");
                    if (getState() != MpgMediaPlayer.MpgPlayState.PAUSE && isActive()) {
                        player.pause();
                        setState(MpgMediaPlayer.MpgPlayState.PAUSE);
                    }
                    break;

                case 3:
                    Log.d("ASTROPLAYER", "RadioHandler: stop:  " + isActive());
                    if (getState() != MpgMediaPlayer.MpgPlayState.STOP && isActive()) {
                        player.stop();
                        setState(MpgMediaPlayer.MpgPlayState.STOP);
                    }
                    break;

                // Clears the player, so later commands find nothing active until a new data source
                // arrives.
                case 6:
                    Log.d("ASTROPLAYER", "RadioHandler: stopped");

                    setState(MpgMediaPlayer.MpgPlayState.NONE);
                    player = null;
                    break;

                case 14:
                    Log.d("ASTROPLAYER", "Handler: error occured");
                    setState(MpgMediaPlayer.MpgPlayState.NONE);
                    player = null;
                    // onError receives a null MediaPlayer, so listeners must not rely on that
                    // argument.
                    if (errorListener != null)
                        errorListener.onError(null, 1, -1);
                    break;
                case 5:
                    Log.d("ASTROPLAYER", "RadioHandler: reset");
                    stopPlayer();
                    break;

                // Seek and speed commands are only logged.
                case 11: // seek
                    Log.d("ASTROPLAYER", "RadioHandler: seekTo");
                    break;

                case 13:
                    Log.d("ASTROPLAYER", "RadioHandler: set speed "+msg.arg2);
                    break;


                default:
            }
        }
    }

    /**
     * Exposes the handler so other code can post codes directly, such as 5, which also stops the
     * player.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
}
