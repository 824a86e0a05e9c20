/*
 * Java binding to native FLAC decoding functions in the "loader" library. The constants mirror
 * libFLAC's stream decoder init-status, write-status and state values. The static native methods
 * open a file, decode the next block, seek, report stream properties and decoder state, and close
 * the decoder. All decoder state lives on the native side, since the class holds no fields besides
 * constants.
 */
package com.gardatro.playback.flac;

import com.gardatro.playback.mpg.MpgLib;

public class FlacLib {

	public static final int FLAC__STREAM_DECODER_INIT_STATUS_OK=0x00000000;
	public static final int FLAC__STREAM_DECODER_INIT_STATUS_UNSUPPORTED_CONTAINER=0x00000001;
	public static final int FLAC__STREAM_DECODER_INIT_STATUS_INVALID_CALLBACKS=0x00000002;
	public static final int FLAC__STREAM_DECODER_INIT_STATUS_MEMORY_ALLOCATION_ERROR=0x00000003;
	public static final int FLAC__STREAM_DECODER_INIT_STATUS_ERROR_OPENING_FILE=0x00000004;
	public static final int FLAC__STREAM_DECODER_INIT_STATUS_ALREADY_INITIALIZED=0x00000005;
	public static final int FLAC__STREAM_DECODER_WRITE_STATUS_CONTINUE=0;
	public static final int FLAC__STREAM_DECODER_WRITE_STATUS_ABORT=1;

	public static final int FLAC__STREAM_DECODER_SEARCH_FOR_METADATA=0x00000000;
	public static final int FLAC__STREAM_DECODER_READ_METADATA=0x00000001;
	public static final int FLAC__STREAM_DECODER_SEARCH_FOR_FRAME_SYNC=0x00000002;
	public static final int FLAC__STREAM_DECODER_READ_FRAME=0x00000003;
	public static final int FLAC__STREAM_DECODER_END_OF_STREAM=0x00000004;
	public static final int FLAC__STREAM_DECODER_OGG_ERROR=0x00000005;
	public static final int FLAC__STREAM_DECODER_SEEK_ERROR=0x00000006;
	public static final int FLAC__STREAM_DECODER_ABORTED=0x00000007;
	public static final int FLAC__STREAM_DECODER_MEMORY_ALLOCATION_ERROR=0x00000008;
	public static final int FLAC__STREAM_DECODER_UNINITIALIZED=0x00000009;

	
	static {
		// Loading happens once, at class initialization. If MpgLib.unloaded is set, nothing is
		// loaded here, and a native call with no bound library throws UnsatisfiedLinkError.
		if (!MpgLib.unloaded) System.loadLibrary("loader");
	}

	public static native int open(String file);
	/**
	 * Returns the decoded samples of one step as 16-bit values.
	 */
	public native static short[] decodeNext();
	/**
	 * The target is an absolute sample number, passed as a long even though the sample-count
	 * getters return int.
	 */
	public native static int seekAbsolute(long sample);
	public native static int getDecoderState();
	public native static int getChannels();
	public native static int getSampleRate();
	public native static int getSampleNumber();
	public native static int getTotalSamples();
	public native static int getMaxBlockSize();
	public native static int getBitsPerSample();
	public native static int close();

}
