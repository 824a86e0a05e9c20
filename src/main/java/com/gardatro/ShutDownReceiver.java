package com.gardatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardatro.hotkeys.shake.BroadShakeCommander;

import unnamed.PropertyStore;

/**
 * Broadcast receiver responds by exiting application and saving program
 * status.
 * 
 */
public class ShutDownReceiver extends BroadcastReceiver {
	/**
	 * Receives broadcast sent to shutdown, informs other components and updates program
	 * state, and exits.
	 * @param context the context from the calling intent
	 * @param intent the broadcast that triggered this receiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// sendBroadcast only queues delivery, so receivers in this process may never run before
		// System.exit ends it. The status save is the one step that completes here, and it must
		// stay before the exit.
		Log.i("ASTROPLAYER","ShutDownReceiver received broadcast");
		
		// tell the shake manager to stop
		context.sendBroadcast(new Intent("ShakeManager.ACTION")
			.putExtra("COMMAND",BroadShakeCommander.COMMAND_STOP));
		
		// broadcast stopped state to other components
		context.sendBroadcast(new Intent("astro.stopped"));
		
        // get instance of program status file
        PropertyStore status = new PropertyStore(context,PropertyStore.StoreKey.PROGRAM_STATUS);

        // update status file to indicate application is off
        status.setProperty("astro.status","false");
        
        // save status immediately
        status.save();
		
		// kill the process
		System.exit(0);
	}
}
