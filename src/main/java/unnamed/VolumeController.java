/*
 * Keeps a percent of the music stream volume in the static volumePercent. readVolumePercent
 * refreshes it from AudioManager, setVolumePercent writes it to the stream, and stepVolume moves
 * the stream by one device step and adjusts the cached percent to match.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {
    public static int volumePercent = 0;
    private static int stepSize = -1;


    // read the music stream volume as a percentage
    public static int readVolumePercent(final Context context) {
        final  AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Whole percent of the stream maximum, truncated, so volume 7 of 15 gives 46.
        volumePercent = (int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        return volumePercent;
    }

    // set volume from internal set
    // apply as current
    public static void setVolumePercent(final Context context, final int _volumePercent) {
        // The value is clamped to 0..100 before it is applied.
        volumePercent = _volumePercent;

        if (volumePercent > 100) {
            volumePercent = 100;
        }

        if (volumePercent < 0) {
            volumePercent = 0;
        }

        final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Turns the percent back into a stream index, truncated, so 50 percent of a maximum of 15
        // gives 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumePercent / 100f), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    // Hw key volume event
    // dir: +/-1
    public static void stepVolume(final Context context, final int dir) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, dir, AudioManager.FLAG_PLAY_SOUND);

        if (stepSize == -1) {
            // Computed once from the first call's maximum and then reused; a maximum of 15 gives
            // 6.
            stepSize = (int) (100f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }

        // Only a dir of +1 or -1 changes the cached percent; any other value still goes to
        // adjustStreamVolume.
        if (dir == 1) {
            volumePercent += stepSize;
        }

        if (dir == -1) {
            volumePercent -= stepSize;
        }

        // Clamping keeps the value within 0..100 after repeated steps.
        if (volumePercent > 100) {
            volumePercent = 100;
        }

        if (volumePercent < 0) {
            volumePercent = 0;
        }
    }   // stepVolume
}
