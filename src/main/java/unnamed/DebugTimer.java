/*
 * Logs how long labelled debug steps take, in wall-clock milliseconds, and only while debugging is
 * enabled.
 */
package unnamed;

import android.util.Log;

public class DebugTimer {

    /**
     * Read once at class initialisation; later changes to DialogUtils.debugEnabled are not seen.
     */
    static boolean enabled = DialogUtils.debugEnabled;

    public static class Timer2 {

        long startTime = 0;
        String label = null;

        public Timer2(String label, boolean log) {
            if (enabled) {
                this.label = label;
                if (log) Log.d("ASTROPLAYER", this.label + " started");
                startTime = System.currentTimeMillis();
            }
        }

        public void logFinish() {
            if (enabled) {
                // Logs the milliseconds since construction, then clears label.
                Log.d("ASTROPLAYER", this.label + " finished at: " + (System.currentTimeMillis() - startTime) + " ms");
                label = null;
            }
        }

    }
}
