package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * A default implementation of PlayerEngine based on MediaPlayer.
 */
public class MediaPlayerWrapper extends MediaPlayer implements PlayerEngine {

	@Override
	public Handler getHandler() {
		return null;
	}

	@Override
	public void setSpeed(int audioSessionId) {
		// Intentionally does nothing.
	}

	/**
	 * Returns 0 if the method cannot be looked up or invoked; the failure is logged.
	 */
	@Override
	public int getSessionId() {
		int res = 0;
		try {
			// Looked up by reflection so the call works on any platform version.
			res = (Integer) MediaPlayer.class.getMethod("getAudioSessionId")
					.invoke(this);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
		return res;
	}

}
