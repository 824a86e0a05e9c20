/*
 * Maps a progress value from 0 to progressMax linearly onto speeds from 0 to
 * Options.playbackMaxSpeed, and back.
 */
package unnamed;

import com.gardatro.components.options.Options;

public class PlaybackSettings {
	static public int speedScale = 5;
	static public int progressMax = 1000;
		
	static public float progressToSpeed(int progress) {
		float trackDuration = getMaxSpeed();
		float ratio;
		
		ratio = (float)progress / (float)progressMax;		
		
		return trackDuration * ratio;
	}
	
	static public int speedToProgress(float speed) {
		// With a max speed of 2.0 this is 1000/2 = 500 per unit, so speed 1.0 gives progress 500;
		// the cast truncates.
		float trackDuration = progressMax / getMaxSpeed();
		
		return (int)(trackDuration * speed);
	}
	
	static public float getMaxSpeed() {
		return Options.playbackMaxSpeed;
	}
	
	static public float getSpeedStep() {
		return 0.05f;
	}
}
