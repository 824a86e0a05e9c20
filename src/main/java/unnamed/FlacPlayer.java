/*
 * Decodes one FLAC file through FlacLib on its own thread and writes 16-bit PCM into an
 * AudioTrack. The handler thread calls setState and seekTo, while run loops decoding until the
 * state becomes STOP or the stream ends. readyGate holds callers back until the track exists, and
 * pauseGate parks the loop while paused. seekLock keeps track writes, seeks and pause or play
 * changes from overlapping. finishedGate, shared with the handler, is signalled once setup is done
 * and again when run returns. DECODE_LOCK keeps the run methods of two players from overlapping,
 * and with gapless playback the previous track is kept and released by the next player.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;

import com.gardatro.components.options.Options;
import com.gardatro.playback.flac.FlacLib;

public class FlacPlayer implements Runnable {

    /**
     * Held for the whole of run, so a new player does not open FlacLib until the previous one has
     * closed it and dealt with its track.
     */
    public static final Object DECODE_LOCK = new Object();

    /**
     * Stream parameters read from FlacLib after open. channels holds an AudioFormat channel mask,
     * not a channel count.
     */
    static class StreamInfo {

        public int bufferSize;
        public int sampleRate;
        public int channels;
        public int bitsPerSample;
        public int totalSamples;

        private StreamInfo() {
        }

        /**
         * Call only after FlacLib.open has succeeded. Buffer size worked through: a max block of
         * 4608 samples gives 4608*2*2 = 18432 bytes. If the platform minimum were 20000, this
         * becomes 80000. With gapless on it rises to 307200, and it is never below 32768.
         */
        public static StreamInfo readStreamInfo() {
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            streamInfo.sampleRate = FlacLib.getSampleRate();
            streamInfo.bitsPerSample = FlacLib.getBitsPerSample();
            int minBufferSize = AudioTrack.getMinBufferSize(streamInfo.sampleRate,
                    streamInfo.channels, AudioFormat.ENCODING_PCM_16BIT);

            // 16-bit samples, two channels
            streamInfo.bufferSize = FlacLib.getMaxBlockSize() * 2 * 2;
            if (streamInfo.bufferSize < minBufferSize) {
                streamInfo.bufferSize = minBufferSize * 4;
            }

            // Runs before this player's loop starts, so gaplessActive still holds the value that
            // the previous player's loop copied from Options.
            if (gaplessActive) {
                if (streamInfo.bufferSize < 150 * 2048) {
                    streamInfo.bufferSize = 150 * 2048;
                }
            }

            if (32768 > streamInfo.bufferSize) {
                streamInfo.bufferSize = 32768;
            }

            streamInfo.totalSamples = FlacLib.getTotalSamples();

            return streamInfo;
        }

        @Override
        public String toString() {
            return String.format(
                    "channels: [%d] sample rate: [%d] bps: [%d] buf size: [%d] total samples: [%d]",
                    channels, sampleRate, bitsPerSample, bufferSize, totalSamples);
        }
    }

    /**
     * NONE until run has set up the track. Once STOP is set, setState ignores every later change.
     */
    public static enum FlacPlayState {
        NONE, PLAY, PAUSE, STOP
    }

    private String path;
    private int sampleNumber;
    private Signal finishedGate = null;
    private FlacMediaPlayer.FlacHandler handler;
    /**
     * Sample index to jump to, or -1 for none. seekTo sets it and the decode loop consumes it
     * under seekLock.
     */
    private long seekTarget = -1;
    /**
     * Taken by each decode step, by setState and by the track release at the end of run. As a
     * result, flush, pause or play never lands in the middle of a write or a seek.
     */
    private final Object seekLock = new Object();
    private int decoderState;
    private Signal pauseGate = new Signal();
    private AudioTrack audioTrack;
    private Signal readyGate = new Signal();
    private FlacPlayState state = FlacPlayState.NONE;
    private StreamInfo streamInfo;

    /**
     * Copied from Options.gaplessPlayback on each pass of the decode loop. readStreamInfo and the
     * end of run read it to size the buffer and to decide whether the track is kept.
     */
    public static boolean gaplessActive = false;

    /** The track the last gapless player left playing, guarded by DECODE_LOCK. */
    private static AudioTrack keptTrack;

    public FlacPlayer(String path, Signal finishedGate, FlacMediaPlayer.FlacHandler handler) {
        this.path = path;
        this.finishedGate = finishedGate;
        this.handler = handler;
    }

    public FlacPlayState getState() {
        return state;
    }

    /**
     * Runs on the handler thread. PLAY waits on readyGate while the track is not built yet. PAUSE
     * flushes queued audio before pausing the track. PLAY and STOP signal pauseGate, so a loop
     * parked in pause wakes and rechecks the state.
     */
    public void setState(FlacPlayState state) {
        if (this.state == FlacPlayState.STOP) {
            return;
        }
        if (state == FlacPlayState.PLAY && audioTrack == null) {
            readyGate.await();
        }
        this.state = state;
        if (audioTrack != null) {
            synchronized (seekLock) {
                if (state == FlacPlayState.PAUSE) {
                    audioTrack.flush();
                    if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) audioTrack.pause();
                } else if (state == FlacPlayState.PLAY) {
                    if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) audioTrack.play();
                    pauseGate.signal();
                } else if (state == FlacPlayState.STOP) {
                    pauseGate.signal();
                }
            }
        }
    }

    /**
     * Converts milliseconds to a sample index in whole seconds: 2500 ms at 44100 Hz gives 2 s,
     * which is sample 88200. It signals pauseGate so a paused loop runs a pass that applies the
     * seek. Nothing happens while streamInfo is null, such as after a failed open.
     */
    public void seekTo(int msec) {
        if (state == FlacPlayState.NONE) {
            readyGate.await();
        }
        if (streamInfo != null) {
            int sec = msec / 1000;
            seekTarget = sec * streamInfo.sampleRate;
            pauseGate.signal();
        }
    }

    @Override
    public void run() {
        synchronized (DECODE_LOCK) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // On a failed open, the state becomes STOP, the handler gets ERROR, and both gates are
            // signalled so callers waiting on either one are released.
            if (FlacLib.open(path) != 0) {
                FlacLib.close();
                state = FlacPlayState.STOP;
                sendError();
                readyGate.signal();
                finishedGate.signal();
                return;
            }
            streamInfo = StreamInfo.readStreamInfo();

            try {
                // Builds a streaming 16-bit track of streamInfo.bufferSize bytes. The constructor
                // throws IllegalArgumentException for parameters the platform rejects.
                if (!Options.gaplessPlayback || audioTrack == null
                        || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    audioTrack =
                            new AudioTrack(AudioManager.STREAM_MUSIC, streamInfo.sampleRate,
                                    streamInfo.channels, AudioFormat.ENCODING_PCM_16BIT, streamInfo.bufferSize,
                                    AudioTrack.MODE_STREAM);
                }
                // Playback starts paused. readyGate then releases any setState(PLAY) or seekTo
                // caller waiting for the track.
                state = FlacPlayState.PAUSE;
                readyGate.signal();
            } catch (IllegalArgumentException e) {
                // A rejected track leaves the state at STOP, so the loop below is skipped, but
                // both finishedGate signals still take place.
                ExceptionLogger.logException(e);
                state = FlacPlayState.STOP;
                sendError();
                readyGate.signal();
            }

            // First finishedGate signal, which releases startPlayback on the handler thread. The
            // second signal comes after DECODE_LOCK has been left.
            finishedGate.signal();

            boolean isEndOfStream = false;
            // Each pass checks the decoder state and parks while paused. Then, under seekLock, it
            // applies any pending seek and writes one decoded block. sampleNumber changes only
            // after data has been written.
            while (state != FlacPlayState.STOP) {
                gaplessActive = Options.gaplessPlayback;
                decoderState = FlacLib.getDecoderState();

                // decoder reached the end of the stream
                if (decoderState == 4) {
                    isEndOfStream = true;
                    break;
                }
                if (state == FlacPlayState.PAUSE) {
                    pauseGate.await();
                }
                synchronized (seekLock) {
                    if (seekTarget != -1) {
                        FlacLib.seekAbsolute(seekTarget);
                        seekTarget = -1;
                    }
                    short[] data = FlacLib.decodeNext();
                    if (data != null && data.length > 0) {
                        audioTrack.write(data, 0, data.length);
                        sampleNumber = FlacLib.getSampleNumber();
                    }
                }
            }

            // Only the natural end posts STOPPED, carrying this player so the handler can skip one
            // it has already replaced. A stop by command posts nothing.
            if (isEndOfStream) {
                state = FlacPlayState.STOP;
                sendMessage(FlacMediaPlayer.STOPPED, this);
            }

            FlacLib.close();

            // With gapless playback on, the track is neither stopped nor released here, so its
            // queued audio plays on. It is kept and released when the next player finishes.
            if (keptTrack != null) {
                keptTrack.release();
                keptTrack = null;
            }
            // Released under seekLock, so a setState(PLAY) that found the track initialized has
            // played it before it goes.
            synchronized (seekLock) {
                if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
                        && !gaplessActive) {
                    audioTrack.stop();
                    audioTrack.release();
                } else {
                    keptTrack = audioTrack;
                }
            }
        }

        finishedGate.signal();
    }

    /**
     * Whole-second resolution: 100000 samples at 44100 Hz gives 100000/44100 = 2, so 2000 ms.
     */
    public final int getPosition() {
        if (streamInfo != null) {
            return sampleNumber / streamInfo.sampleRate * 1000;
        }
        return 0;
    }

    /**
     * Truncated the same way: 10000000 samples at 44100 Hz gives 226 s, so 226000 ms.
     */
    public final int getDuration() {
        if (streamInfo != null) {
            return streamInfo.totalSamples / streamInfo.sampleRate * 1000;
        }
        return 0;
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
     * Posts ERROR with no payload. The handler passes it to the error listener and, if that
     * listener does not handle it, to completion.
     */
    private void sendError() {
        Message message = handler.obtainMessage();
        message.arg1 = FlacMediaPlayer.ERROR;
        handler.sendMessage(message);
    }
}
