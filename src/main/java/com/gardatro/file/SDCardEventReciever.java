/*
 * Listens for storage-media broadcasts on behalf of PlayerService and handles mount, eject,
 * removal, unmount and share events. Static register and unregister methods manage the receiver
 * with one shared filter, and register first unregisters any receiver still held. The service
 * passed in is kept in a static field that each handler uses. Every handler restarts the
 * file-system observer service and then calls a different PlayerService method.
 */
package com.gardatro.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.gardatro.playback.PlayerService;
import com.gardatro.tagger.FileSystemObserverService;

import unnamed.ExceptionLogger;

public class SDCardEventReciever extends BroadcastReceiver
{
	/**
	 * When false, unregister skips the unregisterReceiver call.
	 */
	static boolean registered = false;
	
	
	private static SDCardEventReciever registeredReceiver;
	static IntentFilter mountFilter;
	
	/**
	 * Static, so each constructor call replaces it for all instances, and the handlers use the
	 * most recent service.
	 */
	private static PlayerService playerService;
	
	
	public SDCardEventReciever(PlayerService playerService)
	{
		SDCardEventReciever.playerService = playerService;
	}
	
	
	public static void register(PlayerService service)
	{		
		// The filter is built on the first register and reused afterwards.
		if (mountFilter == null)
		{
			mountFilter = new IntentFilter();
		    // Media broadcasts carry a file: URI as data. An intent with data matches only a
		    // filter that lists its scheme, so without this line none of these actions would
		    // arrive.
		    mountFilter.addDataScheme("file");
		    mountFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		    mountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		    mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		    mountFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		    mountFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		    // set the priority to max for receive the messages before the system.
		    mountFilter.setPriority(1000);   
		}
		
		// double check, must be removed before register..
		if (registeredReceiver != null)
			unregister();				
		
		registeredReceiver = new SDCardEventReciever(service);
	    service.registerReceiver(registeredReceiver, mountFilter);
	    registered = true;
	    Log.d("ASTROPLAYER", "register mount reciever");
	}
	
	
	public static void unregister()
	{		
		if (registered)
		{
			registered = false;
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The exception is logged and not rethrown.
			if (registeredReceiver != null && playerService != null)
			
				try {
					playerService.unregisterReceiver(registeredReceiver);
				}
				catch (IllegalArgumentException exc)
				{
					ExceptionLogger.logException(exc, false);
				}
					
			
			// Cleared even when unregistering failed, so the next register starts fresh.
			registeredReceiver = null;
		}
		Log.d("ASTROPLAYER", "unregister mount reciever");
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("ASTROPLAYER", "action recieved: " + intent.getAction());
		
		String action = intent.getAction();
		
		// Eject, removal and unmount share one handler. Any other action is ignored.
		if ( Intent.ACTION_MEDIA_MOUNTED.equals(action) )
			onMediaMounted();
		else if ( Intent.ACTION_MEDIA_EJECT.equals(action)
				 || Intent.ACTION_MEDIA_REMOVED.equals(action)
				 || Intent.ACTION_MEDIA_UNMOUNTED.equals(action) )
			onMediaEjected();
		else if ( Intent.ACTION_MEDIA_SHARED.equals(action) )
			onMediaShared();
	}

	
	private void onMediaMounted()
	{
		playerService.stopService( FileSystemObserverService.createIntent(playerService) );
		playerService.startService( FileSystemObserverService.createIntent(playerService) );

		// onReceive runs on the main thread, so restoreAfterRadio is moved to a new thread.
		// checkRadioOnResume and notifyBookmarkSaved in the other handlers are called directly.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				playerService.restoreAfterRadio();
			}
		}).start();
	}


	private void onMediaEjected()
	{
		playerService.stopService( FileSystemObserverService.createIntent(playerService) );
		playerService.startService( FileSystemObserverService.createIntent(playerService) );

		playerService.checkRadioOnResume();
	}


	private void onMediaShared()
	{
		playerService.stopService( FileSystemObserverService.createIntent(playerService) );
		playerService.startService( FileSystemObserverService.createIntent(playerService) );

		playerService.notifyBookmarkSaved();
	}
}
