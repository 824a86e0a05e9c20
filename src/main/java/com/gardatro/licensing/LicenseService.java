// Stand-in for the licence service: no licence server can be had here, so the stored licence is
// always refused ("astro.callback.no" is broadcast) and the service stops itself.
package com.gardatro.licensing;

import android.app.IntentService;
import android.content.Intent;

/**
 * Checks the stored licence and broadcasts "astro.callback.yes" or "astro.callback.no".
 */
public class LicenseService extends IntentService {

	public enum LicenseType {
		ASTRO
	}

	public LicenseService() {
		super("LicenseService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		sendBroadcast(new Intent("astro.callback.no"));
	}
}
