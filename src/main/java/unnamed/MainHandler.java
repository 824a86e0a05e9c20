package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the main (UI) thread, whichever thread creates it.
 */
public class MainHandler extends Handler {

	public MainHandler() {
		super(Looper.getMainLooper());
	}
}
