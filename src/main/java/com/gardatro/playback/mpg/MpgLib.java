/*
 * Static JNI bindings to the native "loader" library: decoding audio from a named file or from fed
 * buffers, plus equalizer, bass, treble, balance, speed and virtualizer controls. No method takes
 * or returns a handle, so every call acts on whatever state the native side keeps.
 */
package com.gardatro.playback.mpg;

public class MpgLib {
	public static final int MPG123_EQ = 1;
	public static final int ANDROID_EQ = 0;

	public static final int ANDROID_NBANDS = 5;
	public static final int MPG123_NBANDS = 10;

	public static final int OK = 0;

	/**
	 * Set to false once the library has loaded; nothing here sets it to true.
	 */
	public static boolean unloaded;

	public static native void setStereo2Mono(boolean set);

	public static native int init();

	public static native void exit();

	public static native int open(String filename);

	public static native void close();

	public static native int read(byte[] buf, int len);

	public static native int readAsShort(short[] buf, int len);
	
	public static native void seekToAbsolute(int millis);
	
	public static native void seekToRelative(int millis);
	
	public static native int getRate();

	public static native int getDuration();

	public static native int getCurrentPosition();

	public static native int feed(byte buf[], int len);

	public static native int decode(int len, short[] data);

	public static native int openFeed();
	
	public static native boolean setEqualizer(int band, double bandGain,
			int hostEq, int bandIndex);
	
	public static native void resetEqualizer(int hostEq);
	
	public static native void setVirtualizer(boolean on);
	
	public static native void setBassBoost(boolean on);
	public static native void setBassEffectLevel(int level);
	public static native void setTrebleEffectLevel(int level);
	public static native int getBassEffectLevel();
	public static native int getTrebleEffectLevel();

	public static native void setVolumeBalance(int bal);
	public static native int getVolumeBalance();
	
	public static native void upSpeed(int speed);
	public static native void downSpeed(int speed);

	public static native String getEQinfo();

	public static native int decodeBuffer(short[] inbuf, int readSize, short[] outbuf, int size);

	static {
		System.loadLibrary("loader");
		unloaded = false;
	}

}
