/*
 * Decodes one MPEG file with MpgLib on its own thread and streams 16-bit stereo PCM to an
 * AudioTrack shared by all instances. For speed changes, Sonic can time-stretch the samples. The
 * handler thread steers playback through play, pause, stop, seekTo, setSpeed and abort, which set
 * volatile flags and signal pauseGate, and the run loop reads those flags at the top of each pass.
 * decodeLock is held for the whole of run, so one instance at a time opens the library.
 * Synchronizing on the instance keeps seekTo, play, pause, stop and each decode call from
 * overlapping. With gapless playback the shared track keeps running across instances; otherwise it
 * is stopped and released at the end.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerService;
import com.gardatro.playback.mpg.MpgLib;
import com.gardatro.playback.sonic.Sonic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MpgPlayback implements Runnable {

    /**
     * Shared by every instance. It is reused while it is still initialized and at least as large
     * as the size needed, and audioBufferSize records the size it was built with.
     */
    private static AudioTrack audioTrack = null;
    private static int audioBufferSize = 0;
    /**
     * Copied from Options.gaplessPlayback on each loop pass. The next instance reads the value the
     * previous one left, both when sizing its track and when setting the rate before its loop.
     */
    private static boolean gapless = false;
    /**
     * Held for the whole of run, so an instance does not open MpgLib until the previous one has
     * closed it.
     */
    public static final Object decodeLock = new Object();

    private Signal pauseGate = new Signal();
    private MpgMediaPlayer.MpgHandler handler = null;
    public float speed = 1.0f;
    /**
     * Written by the handler thread and polled by the decode loop. paused starts true, so decoding
     * waits for play().
     */
    public volatile boolean paused = true;
    public volatile boolean seeking = false;
    public volatile boolean stopRequested = false;
    /**
     * Signalled once the track is ready, which releases startPlayback. It is signalled again at
     * the end only when a stop was requested. sendError also signals it.
     */
    private final Signal finishedGate;
    private String path = null;

    public int duration = 0;
    public int position = 0;

    public MpgPlayback(MpgMediaPlayer.MpgHandler handler, String path) {
        this.handler = handler;
        this.path = path;
        finishedGate = new Signal();
    }

    @Override
    public void run() {
        synchronized (decodeLock) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            int ret = MpgLib.open(this.path);
            if (ret != 0) {
                Log.e("ASTROPLAYER", "MPG playback: open file error " + ret);
                sendError();
            } else {
                int rate = MpgLib.getRate();
                if (rate == 0) {
                    Log.e("ASTROPLAYER", "MPG playback: cannot load header: sample rate in 0");
                    MpgLib.close();
                    sendError();
                } else {
                    int bufferSize =
                            AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                    AudioFormat.ENCODING_PCM_16BIT);

                    // A negative minimum means the platform rejected the format or could not be
                    // queried. The problem is logged and shown, and 16384 is used instead.
                    if (bufferSize < 0) {
                        ExceptionLogger.logException(new Exception(), true,
                                "Negative buffer size:" + bufferSize);
                        DialogUtils2.postToast(
                                "Player Service Fatal Error\n"
                                        + "Please use menu > Send Feedback option to notify developers",
                                PlayerService.getInstance());

                        bufferSize = 16384;
                    }

                    updateDuration();
                    // Sizing traced: a platform minimum of 7104 bytes gives a track of 28416
                    // bytes, which gapless raises to 307200. The track is never smaller than
                    // 16384. The decode buffer is capped at 4096 shorts, so 7104 becomes 4096.
                    int trackBufferSize = bufferSize * 4;
                    try {
                        if (gapless && trackBufferSize < 150 * 2048) {
                            trackBufferSize = 150 * 2048;
                        }

                        if (4096 < bufferSize) {
                            bufferSize = 4096;
                        }

                        if (16384 > trackBufferSize) {
                            trackBufferSize = 16384;
                        }

                        // A new track is built when none exists, the old one is not initialized,
                        // or the needed size exceeds the old one. Otherwise, without gapless, the
                        // old track is stopped, flushed and set to the new rate. With gapless it
                        // keeps playing its queued audio.
                        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED
                                || trackBufferSize > audioBufferSize) {
                            if (audioTrack != null) {
                                audioTrack.release();
                            }
                            audioTrack =
                                    new AudioTrack(AudioManager.STREAM_MUSIC, rate,
                                            AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                            AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
                            audioBufferSize = trackBufferSize;
                        } else if (!gapless) {
                            audioTrack.stop();
                            audioTrack.flush();
                            audioTrack.setPlaybackRate(rate);
                        }
                    } catch (IllegalArgumentException e) {
                        ExceptionLogger.logException(e, true, "bufer size: " + bufferSize + " sampleRate:"
                                + rate);
                        Log.e("ASTROPLAYER", "MPG playback: cannot load header");
                        MpgLib.close();
                        sendError();
                        return;
                    }

                    final int inputBufferSize = bufferSize;

                    short[] inputBuffer = new short[inputBufferSize];
                    short[] outputBuffer = new short[inputBufferSize];
                    // Releases startPlayback on the handler thread once the track is ready. The
                    // error paths above signal through sendError instead.
                    finishedGate.signal();

                    Sonic sonic = null;

                    try {
                        sonic = Sonic.getInstance();
                    } catch (ExceptionInInitializerError e1) {
                        ExceptionLogger.logException(e1);
                    }

                    if (gapless && audioTrack.getPlaybackRate() != rate) {
                        audioTrack.setPlaybackRate(rate);
                    }

                    float oldSpeed = -1;
                    // Starts as the inverse of the current option, so the first pass always calls
                    // setStereo2Mono with the current value.
                    int fakeMono = !Options.isStereo2Mono ? 1 : 0;

                    while (true) {
                        gapless = Options.gaplessPlayback;

                        // Applied once per change. With pitch correction, Sonic stretches the
                        // samples. Otherwise the track rate is scaled, so speed 1.5 at 44100 Hz
                        // plays at 66150 Hz.
                        if (speed != oldSpeed) {
                            if (Options.usePitchCorrection) {
                                if (sonic != null) {
                                    sonic.setSpeed(speed);
                                }
                            } else {
                                int newSpeed = (int) (rate * speed);
                                audioTrack.setPlaybackRate(newSpeed);
                            }
                        }

                        oldSpeed = speed;

                        // Parks here while paused. play or seekTo signals pauseGate, and the loop
                        // keeps waiting for as long as a seek is running.
                        if (paused) {
                            pauseGate.await();
                        }
                        while (seeking) {
                            pauseGate.await();
                        }
                        // Checked after waking, so abort, which sets stopRequested and signals
                        // pauseGate, ends the loop even while paused.
                        if (stopRequested) {
                            break;
                        }

                        if (fakeMono != (Options.isStereo2Mono ? 1 : 0)) {
                            MpgLib.setStereo2Mono(Options.isStereo2Mono);
                            fakeMono = Options.isStereo2Mono ? 1 : 0;
                        }

                        // Uses the same instance lock as seekTo, so a decode never overlaps a
                        // seek.
                        synchronized (this) {
                            ret = MpgLib.decode(inputBufferSize, inputBuffer);
                        }

                        // Sonic is used only for speeds outside 0.999 to 1.001; at speed 1 the
                        // decoded buffer goes straight to the track. outputBuffer grows to hold
                        // whatever Sonic has ready.
                        boolean useSonic =
                                Options.usePitchCorrection && sonic != null
                                        && (speed > 1.001 || speed < 0.999);
                        int availableBytes = 0;
                        if (useSonic) {
                            sonic.putBytes(inputBuffer, inputBufferSize);
                            availableBytes = sonic.availableBytes();
                            if (availableBytes > 0) {
                                if (availableBytes > outputBuffer.length) {
                                    outputBuffer = new short[availableBytes];
                                }
                                sonic.receiveBytes(outputBuffer, availableBytes);
                            }
                        }

                        // 0: ok, -11: new format, -12: done
                        if (ret == 0 || ret == -11) {
                            if (useSonic) {
                                audioTrack.write(outputBuffer, 0, availableBytes);
                            } else {
                                audioTrack.write(inputBuffer, 0, inputBufferSize);
                            }
                        } else if (ret == -12) {
                            break;
                        } else {
                            Log.e("ASTROPLAYER", "Unknown error occurred while playing file, error code: "
                                    + ret);
                            Message msg = handler.obtainMessage();
                            msg.arg1 = MpgMediaPlayer.ERROR;
                            handler.sendMessage(msg);

                            pauseGate.signal();
                            break;
                        }
                    }
                    // Without gapless, waits for queued audio before posting STOPPED. A 28416-byte
                    // track at 44100 Hz gives 28416*1000/44100/2 = 322 ms.
                    if (ret == -12) {
                        if (!gapless) {
                            try {
                                Thread.sleep(trackBufferSize * 1000 / rate / 2);
                            } catch (InterruptedException e) {
                                ExceptionLogger.logException(e);
                            }
                        }
                        Message msg = handler.obtainMessage();
                        msg.arg1 = MpgMediaPlayer.STOPPED;
                        handler.sendMessage(msg);
                    }

                    // Without gapless the track is released here. The static field still refers to
                    // it, so the next instance finds it not initialized and builds a new one.
                    if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED && !gapless) {
                        audioTrack.stop();
                        audioTrack.flush();
                        audioTrack.release();
                    }

                    MpgLib.close();

                    if (stopRequested) {
                        finishedGate.signal();
                    }
                }
            }
        }
    }

    public void awaitFinished() {
        finishedGate.await();
    }

    /**
     * Holds the instance lock, so it never overlaps a decode. While seeking is set, the loop stays
     * in its wait. A playing track is stopped around the library seek and restarted afterwards,
     * and negative targets clamp to 0. The cached position is refreshed before pauseGate releases
     * the loop.
     */
    public synchronized void seekTo(int msec) {
        if (isNotReady()) {
            return;
        }
        seeking = true;
        boolean wasPlaying = audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        if (msec < 0) {
            msec = 0;
        }
        if (wasPlaying) {
            audioTrack.stop();
        }
        Log.d("ASTROPLAYER", "Playback: seeking...");
        long time = System.currentTimeMillis();
        MpgLib.seekToAbsolute(msec);
        time = System.currentTimeMillis() - time;
        Log.d("ASTROPLAYER", "Playback: seeking finished in " + time + " ms.");
        seeking = false;
        updatePosition();
        if (wasPlaying && !isNotReady()) {
            audioTrack.play();
        }
        pauseGate.signal();
    }

    /**
     * Not ready means there is no track, a stop was already requested, or the track is not
     * initialized. In that case play, pause and seekTo do nothing.
     */
    private boolean isNotReady() {
        return (audioTrack == null || stopRequested || audioTrack.getState() != AudioTrack.STATE_INITIALIZED);
    }

    /**
     * value is a percentage, so 75 gives 0.75. The loop applies it on its next pass.
     */
    public void setSpeed(int value) {
        speed = value / 100.0f;
        Log.v("ASTROPLAYER", "speed on server side is now " + speed);
    }

    /**
     * Clears paused, starts the track and wakes the loop. It returns false without any effect when
     * not ready, and the handler then keeps its state.
     */
    public synchronized boolean play() {
        if (isNotReady()) {
            return false;
        }
        paused = false;
        audioTrack.play();
        pauseGate.signal();
        return true;
    }

    /**
     * Pauses and then flushes, dropping audio not yet played. The loop parks on its next pass.
     */
    public synchronized boolean pause() {
        if (isNotReady()) {
            return false;
        }
        paused = true;
        audioTrack.pause();
        audioTrack.flush();
        return true;
    }

    /**
     * Sets stopRequested and stops the track only when it is initialized, not paused and actually
     * playing. Always returns true.
     */
    public synchronized boolean stop() {
        stopRequested = true;
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && !paused) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
        }
        return true;
    }

    /**
     * Called by stopPlayer before the join. It clears seeking and signals pauseGate, so a parked
     * loop wakes, sees stopRequested and leaves.
     */
    public boolean abort() {
        stopRequested = true;
        seeking = false;
        pauseGate.signal();
        return true;
    }

    public void updatePosition() {
        position = MpgLib.getCurrentPosition();
    }

    public void updateDuration() {
        duration = MpgLib.getDuration();
    }

    /**
     * Signals both gates besides posting ERROR, so startPlayback and a parked loop are both
     * released.
     */
    private void sendError() {
        Message msg = handler.obtainMessage();
        msg.arg1 = MpgMediaPlayer.ERROR;
        handler.sendMessage(msg);

        finishedGate.signal();
        pauseGate.signal();
    }

    /**
     * Looks the method up by reflection. It returns 0 when there is no track, when the method is
     * missing or when the call fails.
     */
    public int getAudioSessionId() {
        if (audioTrack == null) return 0;

        try {
            Method method = AudioTrack.class.getMethod("getAudioSessionId");
            return (Integer) method.invoke(audioTrack);
        } catch (NoSuchMethodException exc) {
            ExceptionLogger.logException(exc);
        } catch (InvocationTargetException exc) {
            ExceptionLogger.logException(exc);
        } catch (IllegalAccessException exc) {
            ExceptionLogger.logException(exc);
        }
        return 0;
    }

}
