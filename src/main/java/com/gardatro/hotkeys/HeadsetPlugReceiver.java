/*
 * Reacts to headset plug and noisy-audio broadcasts. When a headset is plugged in and
 * resume-on-plug is enabled, it starts playback with a toast if nothing is playing. When audio
 * becomes noisy, it clears the service's overridden flag and pauses playback with a toast if it
 * was playing.
 */
package com.gardatro.hotkeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	private int headsetState;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The state extra defaults to -1 when absent, so only a value of 1 or more counts as
		// plugged in.
		headsetState = intent.getIntExtra("state", -1);

		// if headphones plugged in and the resume on plug option is switched ON
		if (action.equals(Intent.ACTION_HEADSET_PLUG) && headsetState >= 1 && Options.headsetPlugResume) {
			if (!PlayerService.getInstance().isPlaying2()) {
				Toast.makeText(context, R.string.HEADSET_PLUGGED_IN, Toast.LENGTH_LONG).show();
				PlayerService.getInstance().play2();
			}
		} else // if audio becomes noisy (pulling headphones out for example) 
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
				// The overridden flag is cleared whether or not playback is currently running.
				if (PlayerService.getInstance().isOverridden()) {
					PlayerService.getInstance().setOverridden(false);
				}

				if (PlayerService.getInstance().isPlaying2()) {
					Toast.makeText(context, R.string.HEADSET_UNPLUGGED, Toast.LENGTH_LONG).show();
					PlayerService.getInstance().pause2();
				}
			}
	}


}
