/*
 * The native library "loader": JNI bindings for com.gardatro.playback.mpg.MpgLib (over libmpg123),
 * com.gardatro.playback.flac.FlacLib (over libFLAC) and com.gardatro.playback.sonic.Sonic (over
 * libsonic). The Java side holds no handles, so each decoder is one process-wide state guarded by
 * a mutex. All output is 16-bit interleaved stereo PCM.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <mpg123.h>
#include <FLAC/stream_decoder.h>
#include <sonic.h>

#define MPG(name) Java_com_gardatro_playback_mpg_MpgLib_##name
#define FLAC(name) Java_com_gardatro_playback_flac_FlacLib_##name
#define SONIC(name) Java_com_gardatro_playback_sonic_Sonic_##name

/* ---------------------------------------------------------------- mpg123 */

static pthread_mutex_t mpg_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t mpg_fed = PTHREAD_COND_INITIALIZER;
static mpg123_handle *mh = NULL;
static long mpg_rate = 0;
static int stereo2mono = 0;
static double eq_gain[32];
static int eq_set = 0;
static int bass_boost = 0, virtualizer = 0, volume_balance = 0, bass_level = 0, treble_level = 0;

/*
 * The bass and treble levels (dB, 0 flat) raise the first and last band of the host's 5-band layout
 * (subbands 0-1 and 16-31, see setEqualizer); bass boost adds 6 dB to the first.
 */
static void apply_eq(void) {
    if (mh == NULL) return;
    for (int b = 0; b < 32; b++) {
        double db = b < 2 ? bass_level + 6 * bass_boost : b >= 16 ? treble_level : 0;
        mpg123_eq(mh, MPG123_LR, b, (eq_set ? eq_gain[b] : 1.0) * pow(10, db / 20));
    }
}

static short clip(double v) { return (short) (v > 32767 ? 32767 : v < -32768 ? -32768 : v); }

/* The balance (dB, > 0 lowers the left channel, < 0 the right); the virtualizer doubles the side signal. */
static void apply_effects(short *pcm, size_t shorts) {
    double lower = pow(10, -abs(volume_balance) / 20.0);
    for (size_t i = 0; i + 1 < shorts; i += 2) {
        double side = virtualizer ? (pcm[i] - pcm[i + 1]) / 2.0 : 0;
        pcm[i] = clip((pcm[i] + side) * (volume_balance > 0 ? lower : 1));
        pcm[i + 1] = clip((pcm[i + 1] - side) * (volume_balance < 0 ? lower : 1));
    }
}

static void set_effect(int *effect, int value) {
    pthread_mutex_lock(&mpg_lock);
    *effect = value;
    apply_eq();
    pthread_mutex_unlock(&mpg_lock);
}

/* Called with mpg_lock held. Creates the handle on first use and after exit(). */
static int ensure_handle(void) {
    int err = MPG123_OK;
    if (mh != NULL) return MPG123_OK;
    mpg123_init();
    mh = mpg123_new(NULL, &err);
    if (mh == NULL) return err;
    mpg123_param(mh, MPG123_ADD_FLAGS, MPG123_FORCE_STEREO | MPG123_QUIET, 0);
    mpg123_format_none(mh);
    const long *rates;
    size_t count;
    mpg123_rates(&rates, &count);
    for (size_t i = 0; i < count; i++) mpg123_format(mh, rates[i], MPG123_STEREO, MPG123_ENC_SIGNED_16);
    apply_eq();
    return MPG123_OK;
}

static void mix_to_mono(short *pcm, size_t shorts) {
    for (size_t i = 0; i + 1 < shorts; i += 2) {
        short m = (short) (((int) pcm[i] + pcm[i + 1]) / 2);
        pcm[i] = pcm[i + 1] = m;
    }
}

JNIEXPORT jint JNICALL MPG(init)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mpg_lock);
    int ret = ensure_handle();
    pthread_mutex_unlock(&mpg_lock);
    return ret;
}

JNIEXPORT void JNICALL MPG(exit)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mpg_lock);
    if (mh != NULL) {
        mpg123_close(mh);
        mpg123_delete(mh);
        mh = NULL;
    }
    mpg_rate = 0;
    pthread_mutex_unlock(&mpg_lock);
}

JNIEXPORT jint JNICALL MPG(open)(JNIEnv *env, jclass cls, jstring jpath) {
    if (jpath == NULL) return MPG123_BAD_FILE;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&mpg_lock);
    int ret = ensure_handle();
    if (ret == MPG123_OK) {
        mpg123_close(mh);
        mpg_rate = 0;
        mpg123_param(mh, MPG123_FORCE_RATE, 0, 0);
        ret = mpg123_open(mh, path);
        int channels, encoding;
        if (ret == MPG123_OK) ret = mpg123_getformat(mh, &mpg_rate, &channels, &encoding);
        if (ret == MPG123_OK) {
            mpg123_scan(mh);
        } else {
            mpg_rate = 0;
            mpg123_close(mh);
        }
    }
    pthread_mutex_unlock(&mpg_lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ret;
}

JNIEXPORT void JNICALL MPG(close)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mpg_lock);
    if (mh != NULL) {
        mpg123_close(mh);
    }
    mpg_rate = 0;
    pthread_mutex_unlock(&mpg_lock);
}

JNIEXPORT void JNICALL MPG(setStereo2Mono)(JNIEnv *env, jclass cls, jboolean set) {
    stereo2mono = set ? 1 : 0;
}

/*
 * Fills len shorts. A short last block is padded with silence and reported as 0, so the next call
 * reports MPG123_DONE (-12). MPG123_NEW_FORMAT (-11) is passed on when nothing was decoded.
 */
JNIEXPORT jint JNICALL MPG(decode)(JNIEnv *env, jclass cls, jint len, jshortArray data) {
    if (len <= 0) return 0;
    short *pcm = calloc((size_t) len, sizeof(short));
    size_t filled = 0;
    int ret = MPG123_OK;
    pthread_mutex_lock(&mpg_lock);
    if (mh == NULL || mpg_rate == 0) ret = MPG123_ERR;
    while (ret != MPG123_ERR && filled < (size_t) len * 2) {
        size_t done = 0;
        ret = mpg123_read(mh, (unsigned char *) pcm + filled, (size_t) len * 2 - filled, &done);
        filled += done;
        if (ret == MPG123_NEW_FORMAT && filled == 0) break;
        if (ret != MPG123_OK && ret != MPG123_NEW_FORMAT) break;
    }
    pthread_mutex_unlock(&mpg_lock);
    if (filled > 0 && (ret == MPG123_OK || ret == MPG123_DONE || ret == MPG123_NEW_FORMAT)) ret = MPG123_OK;
    apply_effects(pcm, filled / 2);
    if (stereo2mono) mix_to_mono(pcm, filled / 2);
    (*env)->SetShortArrayRegion(env, data, 0, len, pcm);
    free(pcm);
    return ret;
}

JNIEXPORT jint JNICALL MPG(read)(JNIEnv *env, jclass cls, jbyteArray buf, jint len) {
    if (len <= 0) return 0;
    unsigned char *out = malloc((size_t) len);
    size_t done = 0;
    int ret = MPG123_ERR;
    pthread_mutex_lock(&mpg_lock);
    if (mh != NULL) ret = mpg123_read(mh, out, (size_t) len, &done);
    pthread_mutex_unlock(&mpg_lock);
    if (done > 0) (*env)->SetByteArrayRegion(env, buf, 0, (jsize) done, (jbyte *) out);
    free(out);
    return done > 0 ? (jint) done : ret;
}

JNIEXPORT jint JNICALL MPG(openFeed)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mpg_lock);
    int ret = ensure_handle();
    if (ret == MPG123_OK) {
        mpg123_close(mh);
        /* The radio track is fixed at 44100 Hz stereo. */
        mpg123_param(mh, MPG123_FORCE_RATE, 44100, 0);
        ret = mpg123_open_feed(mh);
        mpg_rate = 44100;
    }
    pthread_mutex_unlock(&mpg_lock);
    return ret;
}

JNIEXPORT jint JNICALL MPG(feed)(JNIEnv *env, jclass cls, jbyteArray buf, jint len) {
    if (len <= 0) return MPG123_OK;
    jbyte *in = (*env)->GetByteArrayElements(env, buf, NULL);
    pthread_mutex_lock(&mpg_lock);
    int ret = mh == NULL ? MPG123_ERR : mpg123_feed(mh, (unsigned char *) in, (size_t) len);
    pthread_cond_broadcast(&mpg_fed);
    pthread_mutex_unlock(&mpg_lock);
    (*env)->ReleaseByteArrayElements(env, buf, in, JNI_ABORT);
    return ret;
}

/*
 * Reads decoded feed data into len shorts. While the feed runs dry it waits up to a quarter of a
 * second for more input, then fills the rest with silence. Returns the shorts decoded.
 */
JNIEXPORT jint JNICALL MPG(readAsShort)(JNIEnv *env, jclass cls, jshortArray buf, jint len) {
    if (len <= 0) return 0;
    short *pcm = calloc((size_t) len, sizeof(short));
    size_t filled = 0;
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 250000000L;
    if (until.tv_nsec >= 1000000000L) { until.tv_sec++; until.tv_nsec -= 1000000000L; }
    pthread_mutex_lock(&mpg_lock);
    while (mh != NULL && filled < (size_t) len * 2) {
        size_t done = 0;
        int ret = mpg123_read(mh, (unsigned char *) pcm + filled, (size_t) len * 2 - filled, &done);
        filled += done;
        if (ret == MPG123_NEED_MORE) {
            if (pthread_cond_timedwait(&mpg_fed, &mpg_lock, &until) != 0) break;
        } else if (ret != MPG123_OK && ret != MPG123_NEW_FORMAT) {
            break;
        }
    }
    pthread_mutex_unlock(&mpg_lock);
    apply_effects(pcm, filled / 2);
    if (stereo2mono) mix_to_mono(pcm, filled / 2);
    (*env)->SetShortArrayRegion(env, buf, 0, len, pcm);
    free(pcm);
    return (jint) (filled / 2);
}

static void seek_samples(off_t offset, int whence) {
    pthread_mutex_lock(&mpg_lock);
    if (mh != NULL && mpg_rate > 0) mpg123_seek(mh, offset * mpg_rate / 1000, whence);
    pthread_mutex_unlock(&mpg_lock);
}

JNIEXPORT void JNICALL MPG(seekToAbsolute)(JNIEnv *env, jclass cls, jint millis) {
    seek_samples(millis < 0 ? 0 : millis, SEEK_SET);
}

JNIEXPORT void JNICALL MPG(seekToRelative)(JNIEnv *env, jclass cls, jint millis) {
    seek_samples(millis, SEEK_CUR);
}

JNIEXPORT jint JNICALL MPG(getRate)(JNIEnv *env, jclass cls) {
    return (jint) mpg_rate;
}

JNIEXPORT jint JNICALL MPG(getDuration)(JNIEnv *env, jclass cls) {
    off_t length = MPG123_ERR;
    pthread_mutex_lock(&mpg_lock);
    if (mh != NULL && mpg_rate > 0) length = mpg123_length(mh);
    jint ms = length < 0 ? 0 : (jint) (length * 1000 / mpg_rate);
    pthread_mutex_unlock(&mpg_lock);
    return ms;
}

JNIEXPORT jint JNICALL MPG(getCurrentPosition)(JNIEnv *env, jclass cls) {
    off_t pos = MPG123_ERR;
    pthread_mutex_lock(&mpg_lock);
    if (mh != NULL && mpg_rate > 0) pos = mpg123_tell(mh);
    jint ms = pos < 0 ? 0 : (jint) (pos * 1000 / mpg_rate);
    pthread_mutex_unlock(&mpg_lock);
    return ms;
}

/*
 * Band `band` of a bandCount-band equalizer (5 for the host layout, 10 for mpg123's own, or the
 * configured count) covers a logarithmic share of mpg123's 32 subbands; bandGain is the linear
 * factor (1.0 flat, at most 2.0).
 */
JNIEXPORT jboolean JNICALL MPG(setEqualizer)(JNIEnv *env, jclass cls, jint band, jdouble bandGain,
        jint hostEq, jint bandCount) {
    if (bandCount <= 0 || band < 0 || band >= bandCount) return JNI_FALSE;
    pthread_mutex_lock(&mpg_lock);
    if (!eq_set) for (int b = 0; b < 32; b++) eq_gain[b] = 1.0;
    eq_set = 1;
    for (int b = 0; b < 32; b++) {
        int owner = (int) (bandCount * log(b + 1.0) / log(33.0));
        if (owner == band) eq_gain[b] = bandGain < 0 ? 0 : bandGain;
    }
    apply_eq();
    pthread_mutex_unlock(&mpg_lock);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL MPG(resetEqualizer)(JNIEnv *env, jclass cls, jint hostEq) {
    pthread_mutex_lock(&mpg_lock);
    eq_set = 0;
    apply_eq();
    pthread_mutex_unlock(&mpg_lock);
}

JNIEXPORT jstring JNICALL MPG(getEQinfo)(JNIEnv *env, jclass cls) {
    char info[32 * 8 + 1] = "";
    for (int b = 0; b < 32; b++) {
        char one[10];
        snprintf(one, sizeof one, "%s%.2f", b ? " " : "", eq_set ? eq_gain[b] : 1.0);
        strncat(info, one, sizeof info - strlen(info) - 1);
    }
    return (*env)->NewStringUTF(env, info);
}

/* Copies inbuf to outbuf with the mono mix applied; returns the shorts written. */
JNIEXPORT jint JNICALL MPG(decodeBuffer)(JNIEnv *env, jclass cls, jshortArray inbuf, jint readSize,
        jshortArray outbuf, jint size) {
    jint n = readSize < size ? readSize : size;
    if (n <= 0) return 0;
    short *pcm = malloc((size_t) n * sizeof(short));
    (*env)->GetShortArrayRegion(env, inbuf, 0, n, pcm);
    if (stereo2mono) mix_to_mono(pcm, (size_t) n);
    (*env)->SetShortArrayRegion(env, outbuf, 0, n, pcm);
    free(pcm);
    return n;
}

JNIEXPORT void JNICALL MPG(setVirtualizer)(JNIEnv *env, jclass cls, jboolean on) { virtualizer = on; }
JNIEXPORT void JNICALL MPG(setBassBoost)(JNIEnv *env, jclass cls, jboolean on) { set_effect(&bass_boost, on); }
JNIEXPORT void JNICALL MPG(setBassEffectLevel)(JNIEnv *env, jclass cls, jint level) { set_effect(&bass_level, level); }
JNIEXPORT void JNICALL MPG(setTrebleEffectLevel)(JNIEnv *env, jclass cls, jint level) { set_effect(&treble_level, level); }
JNIEXPORT jint JNICALL MPG(getBassEffectLevel)(JNIEnv *env, jclass cls) { return bass_level; }
JNIEXPORT jint JNICALL MPG(getTrebleEffectLevel)(JNIEnv *env, jclass cls) { return treble_level; }
JNIEXPORT void JNICALL MPG(setVolumeBalance)(JNIEnv *env, jclass cls, jint bal) { volume_balance = bal; }
JNIEXPORT jint JNICALL MPG(getVolumeBalance)(JNIEnv *env, jclass cls) { return volume_balance; }

/* Relative seeks by the given milliseconds. */
JNIEXPORT void JNICALL MPG(upSpeed)(JNIEnv *env, jclass cls, jint speed) { seek_samples(speed, SEEK_CUR); }
JNIEXPORT void JNICALL MPG(downSpeed)(JNIEnv *env, jclass cls, jint speed) { seek_samples(-speed, SEEK_CUR); }

/* ---------------------------------------------------------------- libFLAC */

static pthread_mutex_t flac_lock = PTHREAD_MUTEX_INITIALIZER;
static FLAC__StreamDecoder *flac = NULL;
static FLAC__StreamMetadata_StreamInfo flac_info;
static short *flac_block = NULL;
static size_t flac_block_len = 0;
static size_t flac_block_cap = 0;
static long long flac_sample = 0;

static FLAC__StreamDecoderWriteStatus flac_write(const FLAC__StreamDecoder *decoder,
        const FLAC__Frame *frame, const FLAC__int32 *const buffer[], void *client) {
    unsigned n = frame->header.blocksize;
    unsigned channels = frame->header.channels;
    int shift = (int) frame->header.bits_per_sample - 16;
    if (flac_block_cap < (size_t) n * 2) {
        flac_block_cap = (size_t) n * 2;
        flac_block = realloc(flac_block, flac_block_cap * sizeof(short));
    }
    for (unsigned i = 0; i < n; i++) {
        for (unsigned c = 0; c < 2; c++) {
            FLAC__int32 s = buffer[channels > 1 ? c : 0][i];
            flac_block[i * 2 + c] = (short) (shift >= 0 ? s >> shift : s << -shift);
        }
    }
    flac_block_len = (size_t) n * 2;
    if (frame->header.number_type == FLAC__FRAME_NUMBER_TYPE_SAMPLE_NUMBER)
        flac_sample = (long long) frame->header.number.sample_number + n;
    else
        flac_sample += n;
    return FLAC__STREAM_DECODER_WRITE_STATUS_CONTINUE;
}

static void flac_metadata(const FLAC__StreamDecoder *decoder, const FLAC__StreamMetadata *metadata,
        void *client) {
    if (metadata->type == FLAC__METADATA_TYPE_STREAMINFO) flac_info = metadata->data.stream_info;
}

static void flac_error(const FLAC__StreamDecoder *decoder, FLAC__StreamDecoderErrorStatus status,
        void *client) {
}

static void flac_release(void) {
    if (flac != NULL) {
        FLAC__stream_decoder_finish(flac);
        FLAC__stream_decoder_delete(flac);
        flac = NULL;
    }
    flac_block_len = 0;
    flac_sample = 0;
}

/* 0 when the file is open and its STREAMINFO read; else libFLAC's init status or decoder state. */
JNIEXPORT jint JNICALL FLAC(open)(JNIEnv *env, jclass cls, jstring jpath) {
    if (jpath == NULL) return FLAC__STREAM_DECODER_INIT_STATUS_ERROR_OPENING_FILE;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&flac_lock);
    flac_release();
    memset(&flac_info, 0, sizeof flac_info);
    int ret = FLAC__STREAM_DECODER_INIT_STATUS_MEMORY_ALLOCATION_ERROR;
    flac = FLAC__stream_decoder_new();
    if (flac != NULL) {
        ret = FLAC__stream_decoder_init_file(flac, path, flac_write, flac_metadata, flac_error, NULL);
        if (ret == FLAC__STREAM_DECODER_INIT_STATUS_OK
                && (!FLAC__stream_decoder_process_until_end_of_metadata(flac) || flac_info.sample_rate == 0)) {
            ret = FLAC__stream_decoder_get_state(flac);
            if (ret == FLAC__STREAM_DECODER_INIT_STATUS_OK) ret = FLAC__STREAM_DECODER_ABORTED;
        }
    }
    pthread_mutex_unlock(&flac_lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ret;
}

/* One decoded block as interleaved 16-bit stereo; empty at the end of the stream. */
JNIEXPORT jshortArray JNICALL FLAC(decodeNext)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&flac_lock);
    /* A block left by a seek is handed out before decoding the next one. */
    if (flac != NULL && flac_block_len == 0) FLAC__stream_decoder_process_single(flac);
    jshortArray out = (*env)->NewShortArray(env, (jsize) flac_block_len);
    if (out != NULL && flac_block_len > 0) (*env)->SetShortArrayRegion(env, out, 0, (jsize) flac_block_len, flac_block);
    flac_block_len = 0;
    pthread_mutex_unlock(&flac_lock);
    return out;
}

JNIEXPORT jint JNICALL FLAC(seekAbsolute)(JNIEnv *env, jclass cls, jlong sample) {
    pthread_mutex_lock(&flac_lock);
    int ok = 0;
    if (flac != NULL) {
        flac_block_len = 0;
        ok = FLAC__stream_decoder_seek_absolute(flac, (FLAC__uint64) sample);
        if (!ok && FLAC__stream_decoder_get_state(flac) == FLAC__STREAM_DECODER_SEEK_ERROR)
            FLAC__stream_decoder_flush(flac);
    }
    pthread_mutex_unlock(&flac_lock);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL FLAC(getDecoderState)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&flac_lock);
    jint state = flac == NULL ? FLAC__STREAM_DECODER_UNINITIALIZED : (jint) FLAC__stream_decoder_get_state(flac);
    pthread_mutex_unlock(&flac_lock);
    return state;
}

JNIEXPORT jint JNICALL FLAC(getChannels)(JNIEnv *env, jclass cls) { return (jint) flac_info.channels; }
JNIEXPORT jint JNICALL FLAC(getSampleRate)(JNIEnv *env, jclass cls) { return (jint) flac_info.sample_rate; }
JNIEXPORT jint JNICALL FLAC(getSampleNumber)(JNIEnv *env, jclass cls) { return (jint) flac_sample; }
JNIEXPORT jint JNICALL FLAC(getTotalSamples)(JNIEnv *env, jclass cls) { return (jint) flac_info.total_samples; }
JNIEXPORT jint JNICALL FLAC(getMaxBlockSize)(JNIEnv *env, jclass cls) { return (jint) flac_info.max_blocksize; }
JNIEXPORT jint JNICALL FLAC(getBitsPerSample)(JNIEnv *env, jclass cls) { return (jint) flac_info.bits_per_sample; }

JNIEXPORT jint JNICALL FLAC(close)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&flac_lock);
    flac_release();
    pthread_mutex_unlock(&flac_lock);
    return 0;
}

/* ---------------------------------------------------------------- libsonic */

/* Sizes below are in shorts (samples of all channels), as the Java side counts them. */
static pthread_mutex_t sonic_lock = PTHREAD_MUTEX_INITIALIZER;
static sonicStream sonic = NULL;
static int sonic_channels = 2;

JNIEXPORT void JNICALL SONIC(init)(JNIEnv *env, jobject self, jint sampleRate, jint numChannels) {
    pthread_mutex_lock(&sonic_lock);
    if (sonic != NULL) sonicDestroyStream(sonic);
    sonic_channels = numChannels > 0 ? numChannels : 1;
    sonic = sonicCreateStream(sampleRate, sonic_channels);
    pthread_mutex_unlock(&sonic_lock);
}

JNIEXPORT void JNICALL SONIC(close)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&sonic_lock);
    if (sonic != NULL) sonicDestroyStream(sonic);
    sonic = NULL;
    pthread_mutex_unlock(&sonic_lock);
}

JNIEXPORT void JNICALL SONIC(putBytes)(JNIEnv *env, jobject self, jshortArray buffer, jint size) {
    if (size <= 0) return;
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    pthread_mutex_lock(&sonic_lock);
    if (sonic != NULL) sonicWriteShortToStream(sonic, pcm, size / sonic_channels);
    pthread_mutex_unlock(&sonic_lock);
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
}

JNIEXPORT jint JNICALL SONIC(receiveBytes)(JNIEnv *env, jobject self, jshortArray buffer, jint size) {
    if (size <= 0) return 0;
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    pthread_mutex_lock(&sonic_lock);
    int frames = sonic == NULL ? 0 : sonicReadShortFromStream(sonic, pcm, size / sonic_channels);
    pthread_mutex_unlock(&sonic_lock);
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, 0);
    return frames * sonic_channels;
}

JNIEXPORT jint JNICALL SONIC(availableBytes)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&sonic_lock);
    int frames = sonic == NULL ? 0 : sonicSamplesAvailable(sonic);
    pthread_mutex_unlock(&sonic_lock);
    return frames * sonic_channels;
}

JNIEXPORT void JNICALL SONIC(setSpeed)(JNIEnv *env, jobject self, jfloat speed) {
    pthread_mutex_lock(&sonic_lock);
    if (sonic != NULL) sonicSetSpeed(sonic, speed);
    pthread_mutex_unlock(&sonic_lock);
}
