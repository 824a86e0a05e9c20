/*
 * Drives one static ShakeManager from "ShakeManager.ACTION" broadcasts that carry an integer
 * COMMAND extra. Start creates the manager and stop unregisters and drops it. The other commands
 * act on it only once it exists. The static fields keep the manager and the context across
 * receiver instances.
 */
package com.gardatro.hotkeys.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.ShakeManager;

public class BroadShakeCommander extends BroadcastReceiver {

	private static Context appContext;
	private static ShakeManager shakeController;
	private static int commandCounter;

	/**
	 * The static block numbers these in declaration order, 1 through 5, so a missing COMMAND extra
	 * (-1) matches none of them.
	 */
	public static final int COMMAND_START;
	public static final int COMMAND_STOP;
	public static final int COMMAND_RESET;
	public static final int COMMAND_SET_SHAKE_TYPE;
	public static final int COMMAND_PAUSE_RESUME;
	static {
		commandCounter = 1;
		COMMAND_START = commandCounter++;
		COMMAND_STOP = commandCounter++;
		COMMAND_RESET = commandCounter++;
		COMMAND_SET_SHAKE_TYPE = commandCounter++;
		COMMAND_PAUSE_RESUME = commandCounter++;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ShakeManager.enabled || !intent.getAction().equals("ShakeManager.ACTION") || !intent.hasExtra("COMMAND")) return;

		// The first context received is kept and used for every later ShakeManager creation.
		if (appContext == null) appContext = context;

		final int command = intent.getIntExtra("COMMAND", -1);

		// A second start while a manager exists falls into the else branch, matches no command
		// there and does nothing.
		if (command == COMMAND_START && shakeController == null) {
			// COMMAND_START
			try {
				shakeController = new ShakeManager(appContext);
			} catch (UnsupportedOperationException e) {
				// An unsupported device disables shake globally, so later broadcasts return at the
				// first check.
				Log.e("ASTROPLAYER", e.getMessage());
				ShakeManager.enabled = false;
			}
		} else if (shakeController != null) { // if shakeController hasn't been initialized then commands are ignored
			if (command == COMMAND_STOP) { // COMMAND_STOP
				shakeController.unregisterAll();
				shakeController = null;
			} else if (command == COMMAND_SET_SHAKE_TYPE && !shakeController.isListening() && intent.hasExtra("SHAKE_TYPE")) { // COMMAND_SET_SHAKE_TYPE
				shakeController.onOptionChanged(intent.getIntExtra("SHAKE_TYPE", -1));
			} else if (command == COMMAND_PAUSE_RESUME && shakeController.isListening()) {
				// COMMAND_PAUSE_RESUME
				shakeController.restart();
			} else if (command == COMMAND_RESET) { // COMMAND_RESET
				shakeController.resume();
			}
		}

	}

}
