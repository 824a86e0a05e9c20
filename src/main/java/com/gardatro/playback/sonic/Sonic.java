/*
 * Wraps a native speed-change stream as a lazily created singleton set up for 44100 Hz and 2
 * channels: putBytes feeds samples in, setSpeed sets the rate, and receiveBytes drains the
 * processed samples.
 */
package com.gardatro.playback.sonic;

/**
 * JNI wrapper around the Sonic library.
 */
public class Sonic {
    static {
        System.loadLibrary("loader");
    }

    public static Sonic getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class delays building the instance until getInstance first runs.
     */
    static class SingletonHolder {
        public static final Sonic instance = new Sonic(44100, 2);
    }

    private Sonic(int sampleRate, int numChannels) {
        init(sampleRate, numChannels);
    }

    @Override
    protected void finalize() {
        close();
    }

    public native void init(int sampleRate, int numChannels);

    public native void close();

    public native void putBytes(short []buffer, int size);

    public native int receiveBytes(short []buffer, int size);

    public native int availableBytes();

    public native void setSpeed(float speed);

}
