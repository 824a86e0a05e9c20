/*
 * Wraps a virtualizer on one audio session, switching it on at strength 1000, the top of its
 * 0..1000 range, and disabling it before freeing it.
 */
package unnamed;

import android.media.audiofx.Virtualizer;
import android.util.Log;

public class VirtualizerWrapper {
	
    private final Virtualizer virtualizer;

	public VirtualizerWrapper(int priority, int audioSessionId) {
		virtualizer = new Virtualizer(priority, audioSessionId);
	}
	
	public void setEnabled(boolean b) {
        virtualizer.setEnabled(b);
        if (b) virtualizer.setStrength((short)1000);
    }
	
    public void release() {
        try {
            // A failed disable is only logged, so the virtualizer is still released.
            virtualizer.setEnabled(false);
        } catch (IllegalStateException e) {
            Log.v("ASTROPLAYER", "releaseEnhancement", e);
        }
        virtualizer.release();
    }

}
