/*
 * Handles media-button broadcasts. It first initializes the app and loads saved options, then acts
 * only when start-by-headset-click is on or the player service already exists. When the option is
 * on, a hook, play/pause, play or pause key first starts the player service. In either case, the
 * key event then goes to a key-event router bound to the current thread's looper. The router's
 * listener maps key codes to player actions and may play a short beep. Each media-button broadcast
 * that gets past the first check is aborted, so lower-priority receivers of an ordered broadcast
 * don't get it.
 */
package com.gardatro.hotkeys;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import unnamed.AppInitializer;
import unnamed.ExceptionLogger;
import unnamed.KeyActions;
import unnamed.KeyEventRouter;
import unnamed.OptionsStore;

public class HeadsetIntentReceiver extends BroadcastReceiver {

	/**
	 * The lock is static, so the start-service step is serialized across every receiver instance,
	 * not only within one.
	 */
	private final static Object keyLock = new Object();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("ASTROPLAYER", "onReceive");
		// Initialization runs before handleIntent, so it comes before any option is loaded or
		// read.
		AppInitializer.initialize(context);
		handleIntent(context, intent);
	}

	private void handleIntent(final Context context, Intent intent) {
		//first we read user's options
		OptionsStore.loadSettings();

		// If neither condition holds, the broadcast is left alone and not aborted, so other
		// receivers still get it.
		if (Options.isStartByHeadsetClick || PlayerService.getInstance() != null) {
			String action = intent.getAction();

			if (Options.isStartByHeadsetClick) {
				synchronized (keyLock) {

					if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
						KeyEvent event = extractKeyEvent(intent, action);
						// extractKeyEvent can return null. Only the four play-type keys start the
						// service, so next or previous alone won't launch the player.
						boolean processed = event != null && isMediaKey(event);
						if (processed) {
							try {
								final Intent i = new Intent(context, PlayerService.class);
								context.startService(i);
							} catch (ActivityNotFoundException e) { 
								ExceptionLogger.logException(e);
							}
							abortBroadcast();
						}
					}

				}

			}

			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				// This routing step also runs when start-by-headset-click is off, as long as the
				// service instance already exists.
				final KeyEventRouter router = KeyEventRouter.getInstance(new KeyCodeHandler(context), Looper.myLooper());
				router.processKeyEvent(context, extractKeyEvent(intent, action));
				abortBroadcast();
			}
		}

	}

	/**
	 * Reads the event from the extra named by the action string. If that is absent, it falls back
	 * to the standard KEY_EVENT extra from the bundle, and it returns null when neither is
	 * present.
	 */
	private KeyEvent extractKeyEvent(Intent intent, String action) {
		KeyEvent event = (KeyEvent)intent.getParcelableExtra(action);
		if (event == null) {
			Log.d("ASTROPLAYER", "KEY EVENT IS NULL");
			Bundle bundle = intent.getExtras();
			if (bundle != null)
				event = (KeyEvent)bundle.getParcelable("android.intent.extra.KEY_EVENT");
		}
		return event;
	}

	/**
	 * These four codes are the only ones that count as keys that may start the player service.
	 */
	private boolean isMediaKey(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ||
				event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
				event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY ||
				event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE;
	}


	/**
	 * Does nothing unless the beep option is set. Each player releases itself in its completion
	 * listener, and any failure, such as MediaPlayer.create returning null, is caught and logged.
	 */
	private void playBeep(Context context) {
		if (Options.isBeepSignal) {
			try {
				final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.beep2);
				mPlayer.setLooping(false);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
			} catch (Exception e) {
				ExceptionLogger.logException(e);
			}
		}
	}


	class KeyCodeHandler implements KeyEventRouter.KeyActionListener {

		private Context appContext;

		private KeyCodeHandler(Context context) {
			appContext = context;
		}

		@Override
		public void onKeyAction(int keyCode, String repeatMode) {
			// A key code of -1 or a null repeat mode is dropped without an action or a beep.
			if (keyCode == -1 || repeatMode == null) return;

			switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
				Log.v("ASTROPLAYER", "KEYCODE_HEADSETHOOK" + " " + repeatMode);
				ActionProcessor.dispatchKeyAction(appContext, KeyActions.KeyAction.keyHeadset, repeatMode);
				playBeep(appContext);
				break;
			// Play, play/pause and pause share one action. Next and fast-forward share another, as
			// do previous and rewind. Any other code is ignored and plays no beep.
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				Log.v("ASTROPLAYER", "KEYCODE_MEDIA_PLAY_PAUSE" + " " + repeatMode);
				ActionProcessor.dispatchKeyAction(appContext, KeyActions.KeyAction.keyBluetoothPlayPause, repeatMode);
				playBeep(appContext);
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				Log.v("ASTROPLAYER", "KEYCODE_MEDIA_NEXT" + " " + repeatMode);
				ActionProcessor.dispatchKeyAction(appContext, KeyActions.KeyAction.keyBluetoothNext, repeatMode);
				playBeep(appContext);
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				Log.v("ASTROPLAYER", "KEYCODE_MEDIA_PREVIOUS" + " " + repeatMode);
				ActionProcessor.dispatchKeyAction(appContext, KeyActions.KeyAction.keyBluetoothPrevious, repeatMode);
				playBeep(appContext);
				break;
			default:
				break;
			}
		}
	}


}
