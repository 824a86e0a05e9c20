/*
 * Asks the system for lasting music-stream focus and pauses or resumes the given service as focus
 * moves. Each request builds a new listener, whose flag records whether a focus loss, rather than
 * the user, stopped playback.
 */
package unnamed;

import android.media.AudioManager;

import com.gardatro.playback.PlayerService;

public class AudioFocusHelper {
	public static void requestFocus(AudioManager audioManager, PlayerService service) {
	    try {
	        audioManager.requestAudioFocus(new AudioFocusListener(service), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    } catch (Exception e) {
	        ExceptionLogger.logException(e);
	    } catch (NoClassDefFoundError e) {
	        ExceptionLogger.logException(e);
	    }
	}
	static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	    boolean pausedByFocus;
	    private PlayerService service;
	
	    private AudioFocusListener(PlayerService service) {
	        this.service = service;
	    }
	
	    @Override
	    public void onAudioFocusChange(int focusChange) {
	        // A gain resumes only playback that a loss paused, so music stopped by the user stays
	        // stopped.
	        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
	            if (pausedByFocus) {
	                service.play2();
	                pausedByFocus = false;
	            }
	        } else { // AUDIOFOCUS_LOSS_TRANSIENT etc
	            // OR keeps the flag across repeated losses: a second loss arrives while already
	            // paused, isPlaying2 then returns false, yet the earlier true survives so the next
	            // gain still resumes.
	            pausedByFocus |= service.isPlaying2();
	            service.pause2();
	        }
	    }
	}
}
