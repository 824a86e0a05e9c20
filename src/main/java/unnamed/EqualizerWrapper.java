/*
 * Wraps an equalizer on one audio session, mapping a per-band fraction onto the device's level
 * range and disabling the effect before freeing it.
 */
package unnamed;

import android.media.audiofx.Equalizer;
import android.util.Log;

public class EqualizerWrapper {
	
    private final Equalizer equalizer;

	public EqualizerWrapper(int priority, int audioSessionId) {
		equalizer = new Equalizer(priority, audioSessionId);
	}
	
    public void setEnabled(boolean b) {
        equalizer.setEnabled(b);
    }
    
    public void setBandLevel(short band, double fraction) {
        try {
            short r0 = equalizer.getBandLevelRange()[0];
            short r1 = equalizer.getBandLevelRange()[1];
            // A fraction of 0 gives the lowest level, 1 the midpoint and 2 the highest: with a
            // range of -1500..1500, fraction 1 gives -1500 + 3000*1/2 = 0.
            double level = (double)r0 +  (( double)(r1-r0) ) * fraction/2;
            // The cast drops any fractional part, rounding toward zero.
            equalizer.setBandLevel(band, (short)(int)level);
            Log.v("ASTROPLAYER", "EQ: band : "+ band +" = "+ level);
        }
        catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }
    
    public void release() {
        try {
            // A failed disable is only logged, so the equalizer is still released.
            equalizer.setEnabled(false);
        } catch (IllegalStateException e) {
            Log.v("ASTROPLAYER", "releaseEqualizer", e);
        }
        equalizer.release();
    }
 
	public static void checkAvailable() {		
	}
}
