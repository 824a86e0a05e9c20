/*
 * Shows a loading toast with vibration for every broadcast it receives, then aborts the broadcast
 * so lower-priority receivers don't get it.
 */
package com.gardatro.hotkeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.astroplayerdarfm.R;

import unnamed.DialogUtils2;

public class KeysIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		DialogUtils2.toastAndVibrate(R.string.LOADING, context);

		abortBroadcast();
	}

}
