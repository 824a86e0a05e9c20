/*
 * Runs one radio stream, from connecting to releasing the audio, on its own thread. run opens a
 * ShoutcastConnection, whose reader thread feeds arriving bytes into MpgLib. This loop pulls
 * 16-bit samples from MpgLib and writes them to an AudioTrack while not paused. play, pause, stop
 * and terminate are called from other threads and steer the loop through the volatile paused and
 * stopped flags and the pauseLock.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;
import android.util.Log;

import com.gardatro.playback.PlayerService;
import com.gardatro.playback.mpg.MpgLib;

public class RadioPlayerThread implements Runnable, RadioListener {

    private AudioTrack audioTrack;
    /**
     * Minimum AudioTrack buffer size in bytes. It is also used unchanged as the length in shorts
     * of the read buffer.
     */
    int bufferSize;
    private Signal pauseLock = new Signal();
    // read by the playback loop without a lock: volatile, so stop and pause reach it
    private volatile boolean paused = true;
    private volatile boolean stopped = false;
    /**
     * Set on the connection's thread by the first audio bytes. Until then the loop does not read
     * from MpgLib.
     */
    private boolean dataReceived = false;
    private RadioMediaPlayer.RadioHandler handler;
    private String streamUrl;
    private RadioConnection connection;
    private final Signal finishLock;


    public RadioPlayerThread(RadioMediaPlayer.RadioHandler handler, String url) {
        this.handler = handler;
        this.streamUrl = url;
        this.finishLock = new Signal();
    }

    @Override
    public void onTrackInfo(final String artist, final String title, final String album) {
        // Metadata goes to PlayerService on a new short-lived thread, so the connection's read
        // loop continues without waiting. Note that album is passed before title.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PlayerService.getInstance().fireRadioMetaChanged(artist, album, title);
            }
        };
        new Thread(r).start();


    }

    @Override
    public void onConnectionEvent(int state) {
        if ( state == RadioConnection.STATE_RECONNECT ) {
            try {
                // reconnect
                if ( !paused ) pause();
                connection.connect();
                connection.createThread();
                play();
                Log.d("ASTROPLAYER", "radio reconnect success!");
            } catch (Exception e) {
                ExceptionLogger.logException(e);
                stop();
                sendErrorMessage();
            }
        } else if ( state == RadioConnection.STATE_STOP && !stopped ) {
            // stop; a player already stopped or terminated closed the socket itself, which is no error
            connection.stop();
            stop();
            sendErrorMessage();
        }
    }

    @Override
    public void onAudioData(byte[] b) {
        // Runs on the connection's reader thread.
        if (!dataReceived) dataReceived = true;
        // play sound
        MpgLib.feed(b, b.length);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // The listener is set only after connect, so the READY event that connect sends reaches
        // nobody. If connect fails, stopped is set, but the track is still created and the feed
        // opened, so the loop exits at once and releaseAudio has a real track to release.
        connection = new ShoutcastConnection(streamUrl);
        try {
            connection.connect();
            connection.setListener(this);
            connection.createThread();
        } catch (Exception e) {
            sendErrorMessage();
            stopped = true;
        }

        createAudioTrack();
        short[] speechBuffer = new short[bufferSize];

        // Only a result of 0 lets samples be read; any other value keeps the loop doing nothing
        // until stopped.
        int openFeed = MpgLib.openFeed();
        // First of the two finishLock signals; notifyStarted in startPlayer waits for this one.
        finishLock.signal();
        while (!stopped) {
            if (!paused) {
                if (openFeed == 0) {
                    if (dataReceived) {
                        MpgLib.readAsShort(speechBuffer, speechBuffer.length);
                        // In stream mode AudioTrack.write blocks until the samples are queued,
                        // which paces the loop.
                        int write = audioTrack.write(speechBuffer, 0, speechBuffer.length);
                        if (write == AudioTrack.ERROR_INVALID_OPERATION
                                || write == AudioTrack.ERROR_BAD_VALUE) {
                            sendErrorMessage();
                            stopped = true;
                            break;
                        }
                    }
                }
            } else {
                // While paused the loop waits on pauseLock. play, pause, stop and terminate each
                // signal it so the loop checks the flags again.
                pauseLock.await();
            }
        }
        releaseAudio();
        if (stopped)
            finishLock.signal();
    }

    private void createAudioTrack() {

        // 44.1 kHz, stereo, 16-bit PCM.
        bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
    }

    private synchronized void releaseAudio() {
        // Stops the connection first so no more data is fed in. Then the track is flushed, stopped
        // if initialized and released, and MpgLib is closed last.
        connection.stop();
        audioTrack.flush();
        if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
            audioTrack.stop();
        audioTrack.release();
        MpgLib.close();


    }


    /**
     * Ignored once stopped; if run has not yet set the connection or track, the thread is
     * terminated instead. paused is cleared before pauseLock is signalled so the woken loop sees
     * the change.
     */
    public synchronized void play() {
        if (stopped)
            return;
        if (connection == null || audioTrack == null) {
            terminate();
            return;
        }
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            paused = false;
            connection.start();
            audioTrack.play();
            pauseLock.signal();
        }
    }

    /**
     * Wakes a paused loop so it can exit. The connection and track are left alone here;
     * releaseAudio handles them once the loop ends.
     */
    public synchronized void stop() {
        stopped = true;

        if (paused) {
            paused = false;
            pauseLock.signal();
        }
    }

    public synchronized void pause() {
        if (stopped) return;
        paused = true;
        // Also pauses the connection, whose read loop then waits on its own lock.
        connection.pause();
        if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
            audioTrack.pause();
        pauseLock.signal();
    }

    /**
     * Like stop, but returns when already stopped and signals even when not paused.
     */
    public synchronized void terminate() {
        if (stopped)
            return;
        stopped = true;
        pauseLock.signal();
    }

    public void sendErrorMessage() {
        // Handled on the RadioHandler thread, where it clears the player and calls the error
        // listener.
        Message msg = handler.obtainMessage();
        msg.arg1 = 14;
        handler.sendMessage(msg);
    }


    /**
     * Called on the handler thread by startPlayer and stopPlayer; it waits on finishLock.
     */
    public void notifyStarted() {
        finishLock.await();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isStopped() {
        return stopped;
    }
}
