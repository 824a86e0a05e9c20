/*
 * Wraps a bass-boost effect on one audio session, setting a fixed strength of 900 whenever it is
 * switched on and disabling it before freeing it.
 */
package unnamed;

import android.media.audiofx.BassBoost;
import android.util.Log;

public class BassBoostWrapper {
	private final BassBoost bassBoost;

	public BassBoostWrapper(int priority, int audioSessionId) {
		bassBoost = new BassBoost(priority, audioSessionId);
	}
	
	public void setEnabled(boolean b) {
        bassBoost.setEnabled(b);
        if (b) bassBoost.setStrength((short)900);    // 0..1000
    }
	
    public void release() {
        // A failed disable is only logged, so the effect is still released.
        try {
            bassBoost.setEnabled(false);
        } catch (IllegalStateException e) {
            Log.v("ASTROPLAYER", "releaseBassBoost", e);
        }
        bassBoost.release();
    }

}
