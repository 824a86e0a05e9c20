package unnamed;

import android.app.Activity;

/**
 * Stand-in for an outside SDK's start-up call made by the main screen (DarfmTabActivity). The SDK
 * itself can't be had here; this lets the main screen's code run and does nothing.
 */
public class AppBootstrap {

    public static void init(Activity activity, DefaultAppConfig config) {
    }
}
