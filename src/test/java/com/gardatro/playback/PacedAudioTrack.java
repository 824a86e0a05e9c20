package com.gardatro.playback;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A device's streaming AudioTrack blocks in write(short[]) until the samples fit its buffer, which
 * paces the decoders to real time. Robolectric's returns at once, so this shadow blocks for the
 * time the written stereo samples take to play. Set for every test in robolectric.properties, so
 * all tests share one sandbox and the native library loads into one class loader. The last
 * samples written and the count of writes are kept for the tests.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;

    static volatile short[] written = new short[0];
    static volatile int writes;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        int rate = track.getSampleRate() > 0 ? track.getSampleRate() : 44100;
        written = java.util.Arrays.copyOfRange(data, offset, offset + size);
        writes++;
        try {
            Thread.sleep(size / 2 * 1000L / rate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
