// Stand-in for the licence server's client: no licence server can be had here, so every serial is
// refused (result 1, "wrong serial number"). It stores no serial and nothing unlocks the check.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Sends a serial to the licence check and reports its result code to the callback on the UI
 * thread: 0 licensed, 1 wrong serial, 2 wrong device id, 3 expired, 4 connection problem.
 */
public class LicenseChecker {

	public interface LicenseCallback {
		void onResult(Integer result);
	}

	/** The serial saved by an earlier successful check; this stand-in never saves one. */
	public final String savedSerial = null;

	public LicenseChecker(Context context) {
	}

	public void submitSerial(String serial, final LicenseCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(1);
			}
		});
	}
}
