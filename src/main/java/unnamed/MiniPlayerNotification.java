/*
 * Shows the player as an ongoing status-bar notification with custom RemoteViews. It shows the
 * current track's text, the cover art and a play or pause icon, and from API 16 on it has a cover
 * click that opens the app plus close, previous, next and play/pause buttons that send command
 * intents to PlayerService. initialize must run first, since it creates the content intent and the
 * first Notification. Each refresh empties a private handler thread's queue and posts one task.
 * That task rebuilds the views from scratch under the instance lock, reapplies cover, title and
 * play icon, rebuilds the Notification and posts it under id 1.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.gardatro.MainActivity;
import com.gardatro.darfm.DarfmTabActivity;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.util.Random;

public class MiniPlayerNotification
{
	/**
	 * Static, so the getters return whatever the most recently constructed instance and its latest
	 * build stored, and null before then.
	 */
	private static NotificationManager notificationManager;
	private static Notification notification;
	private NotificationCompat.Builder notificationBuilder;
	private PendingIntent contentIntent;
	private Service service;
	private RemoteViews remoteViews;
	private HandlerThread handlerThread;
	private Handler handler;
	//the cover art last asked for, set again whenever the views are rebuilt from the layout
	private Bitmap coverBitmap;
	private Uri coverUri;
	
	//random request codes so each PendingIntent is distinct
	private Random random = new Random();
	
	/**
	 * All refresh work runs on the handler thread started here, and release is what stops it.
	 */
	public MiniPlayerNotification(Service service)
	{
		this.service = service;
		notificationManager = (NotificationManager)this.service.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this.service);
		handlerThread = new HandlerThread(MiniPlayerNotification.class.getName());
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	public static NotificationManager getNotificationManager()
	{
		return notificationManager;
	}
	
	public static Notification getNotification()
	{
		return notification;
	}
	
	/**
	 * After the looper quits, refresh tasks posted later are not run, and the posted notification
	 * stays until cancel removes it.
	 */
	public void release()
	{
		if (handlerThread != null)
		{
			handlerThread.quit();
		}
	}
	
	/**
	 * initialize builds synchronously and postNotification shows that build at once with the play
	 * icon and no title text. The queued refreshPlaybackState(false) task then reposts it with
	 * title and cover filled in.
	 */
	public void show()
	{
		initialize();
		refreshPlaybackState(false);
		postNotification();
	}

	/**
	 * Builds the notification without posting it, so getNotification() has one for the foreground
	 * start.
	 */
	public synchronized void initialize()
	{
		//initial build
		Intent callingActivityIntent = null;
		if (AppConfig.isDarVersion())
		{
			callingActivityIntent = new Intent(service, DarfmTabActivity.class);
			callingActivityIntent.putExtra("selectedTabIndex", 0);
		}
		else
		{
			callingActivityIntent = new Intent(service, MainActivity.class);
		}
		callingActivityIntent.setData(Uri.withAppendedPath(Uri.parse("open://widget/id/"), ""));
		// The branches differ only in launch flags: DarfmTabActivity starts in a new task, while
		// MainActivity reuses a running instance and closes the activities above it.
		if (AppConfig.isDarVersion())
		{
			callingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentIntent = PendingIntent.getActivity(service, random.nextInt(), callingActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else
		{
			callingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(service, random.nextInt(), callingActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		// contentIntent must already be set here, because the API 16+ cover click and the pre-16
		// content intent both use it.
		buildRemoteViews();
		buildNotification(R.drawable.ic_action_play);
		
		// build() returns a new Notification object, so the views can only be attached after it.
		MiniPlayerNotification.notification.contentView = remoteViews;
	}
	
	//rebuilds remote views whenever any view elements change
	private void buildRemoteViews()
	{
		// A new RemoteViews object drops every earlier action, so after this call the cover, title
		// and play icon must be applied again.
		if (DeviceInfo.sdkVersion < 16)
		{
			remoteViews = new RemoteViews(service.getPackageName(), R.layout.mini_player);
		}
		else
		{
			// Each button intent names PlayerService explicitly and carries its command as the
			// action string, so a tap reaches the service through getService.
			ComponentName componentName = new ComponentName(service, PlayerService.class);
			remoteViews = new RemoteViews(service.getPackageName(), R.layout.mini_player_expanded);
			remoteViews.setOnClickPendingIntent(R.id.miniPlayerExpandedCoverArtImage, contentIntent);
			
			//***** need to use the random generator so that each PendingIntent is different *****
			Intent close = new Intent("close");
			close.setComponent(componentName);
			PendingIntent closePendingIntent = PendingIntent.getService(service, random.nextInt(), close, 0);
			remoteViews.setOnClickPendingIntent(R.id.miniPlayerExpandedCloseButton, closePendingIntent);

			Intent previous = new Intent("com.gardatro.playerservicecommand.previous");
			previous.setComponent(componentName);
			PendingIntent prevPendingIntent = PendingIntent.getService(service, random.nextInt(), previous, 0);
			remoteViews.setOnClickPendingIntent(R.id.miniPlayerExpandedPrevButton, prevPendingIntent);
			
			final Intent next = new Intent("com.gardatro.playerservicecommand.next");
			next.setComponent(componentName);
			PendingIntent nextPendingIntent = PendingIntent.getService(service, random.nextInt(), next, 0);
			remoteViews.setOnClickPendingIntent(R.id.miniPlayerExpandedNextButton, nextPendingIntent);
			
			final Intent toggle = new Intent("com.gardatro.playerservicecommand.togglepause");
			toggle.setComponent(componentName);
			PendingIntent playPendingIntent = PendingIntent.getService(service, random.nextInt(), toggle, 0);
			remoteViews.setOnClickPendingIntent(R.id.miniPlayerExpandedPlayButton, playPendingIntent);
		}
	}

	private void postNotification()
	{
		try
		{
			// The fixed id 1 means each post replaces the previous notification and cancel(1)
			// removes it.
			notificationManager.notify(1, MiniPlayerNotification.notification);
		}
		catch (Exception e)
		{
			// Failures are only logged, so a failed post leaves the previous notification showing.
			Log.v("ASTROPLAYER", "Miniplayer exception: " + e.getMessage());
		}
	}
	
	public void cancel()
	{
		if (notificationManager != null)
		{
			notificationManager.cancel(1);
		}
	}
	
	private void updateTitleText()
	{
		String artistTitle = "";
		String title = "";
		// The track is read from the PlayerService singleton when the task runs, not when the
		// refresh was asked for.
		Track currentTrack = PlayerService.getInstance().getCurrentTrack();
		if (currentTrack != null)
		{
			//take care of case where no information is filled out
			if (StringUtils.isBlank(currentTrack.getArtist()) && StringUtils.isBlank(currentTrack.getDisplayTitle(service)))
			{
				artistTitle = DialogUtils.getDefaultText(service);
				title = "";
			}
			else
			{
				if (!StringUtils.isBlank(currentTrack.getArtist()))
				{
					artistTitle = currentTrack.getArtist();
				}
				if (StringUtils.isBlank(currentTrack.getDisplayTitle(service)))
				{
					title = "";
				}
				else
				{
					title = currentTrack.getDisplayTitle(service);
				}
			}
		}
		else
		{
			artistTitle = DialogUtils.getDefaultText(service);
		}
		// From API 16 on, both parts share one field. Artist "A" with title "B" gives "A - B", a
		// blank artist with title "B" gives "B", and a track with both blank or no track gives the
		// default text. Below API 16, artist and title go to separate fields.
		if (DeviceInfo.sdkVersion < 16)
		{
			remoteViews.setTextViewText(R.id.miniPlayerArtistTextView, artistTitle);
			remoteViews.setTextViewText(R.id.miniPlayerTitleTextView, title);
		}
		else
		{
			if (artistTitle.equals(""))
			{
				remoteViews.setTextViewText(R.id.miniPlayerExpandedArtistTitleTextView, title);
			}
			else if (title.equals(""))
			{
				remoteViews.setTextViewText(R.id.miniPlayerExpandedArtistTitleTextView, artistTitle);
			}
			else
			{
				remoteViews.setTextViewText(R.id.miniPlayerExpandedArtistTitleTextView, artistTitle + " - " + title);
			}
		}
	}

	private void updatePlayButton(boolean isPlaying)
	{
		//change play/pause button
		if (isPlaying)
		{
			//the expanded layout's play button only exists from API 16 on
			if (DeviceInfo.sdkVersion >= 16)
			{
				remoteViews.setImageViewResource(R.id.miniPlayerExpandedPlayButton, R.drawable.ic_action_pause);
			}
			// Rebuilding here is what switches the small status-bar icon to match the play state.
			buildNotification(R.drawable.ic_action_pause);
		}
		else
		{
			if (DeviceInfo.sdkVersion >= 16)
			{
				remoteViews.setImageViewResource(R.id.miniPlayerExpandedPlayButton, R.drawable.ic_action_play);
			}
			buildNotification(R.drawable.ic_action_play);
		}
	}

	//set cover art from a bitmap
	private void setCoverArt(Bitmap bitmap)
	{
		if (DeviceInfo.sdkVersion < 16)
		{
			// A null bitmap falls back to a bundled image picked by app variant. The image view
			// differs by API level because the two layouts differ.
			if (bitmap == null)
			{
				if (AppConfig.isDarVersion())
				{
					remoteViews.setImageViewResource(R.id.miniPlayerCoverArtImage, R.drawable.darlogo);
				}
				else
				{
					remoteViews.setImageViewResource(R.id.miniPlayerCoverArtImage, R.drawable.des_cover_planet);
				}
			}
			else
			{
				remoteViews.setImageViewBitmap(R.id.miniPlayerCoverArtImage, bitmap);
			}
		}
		else
		{
			if (bitmap == null)
			{
				if (AppConfig.isDarVersion())
				{
					remoteViews.setImageViewResource(R.id.miniPlayerExpandedCoverArtImage, R.drawable.darlogo);
				}
				else
				{
					remoteViews.setImageViewResource(R.id.miniPlayerExpandedCoverArtImage, R.drawable.des_cover_planet);
				}
			}
			else
			{
				remoteViews.setImageViewBitmap(R.id.miniPlayerExpandedCoverArtImage, bitmap);
			}
		}
	}
	
	//set cover art from a URI
	private void setCoverArt(Uri coverUri)
	{
		if (DeviceInfo.sdkVersion < 16)
		{
			// Same fallback as the bitmap overload, applied when no URI is given.
			if (coverUri == null)
			{
				if (AppConfig.isDarVersion())
				{
					remoteViews.setImageViewResource(R.id.miniPlayerCoverArtImage, R.drawable.darlogo);
				}
				else
				{
					remoteViews.setImageViewResource(R.id.miniPlayerCoverArtImage, R.drawable.des_cover_planet);
				}
			}
			else
			{
				remoteViews.setImageViewUri(R.id.miniPlayerCoverArtImage, coverUri);
			}
		}
		else
		{
			if (coverUri == null)
			{
				if (AppConfig.isDarVersion())
				{
					remoteViews.setImageViewResource(R.id.miniPlayerExpandedCoverArtImage, R.drawable.darlogo);
				}
				else
				{
					remoteViews.setImageViewResource(R.id.miniPlayerExpandedCoverArtImage, R.drawable.des_cover_planet);
				}
			}
			else
			{
				remoteViews.setImageViewUri(R.id.miniPlayerExpandedCoverArtImage, coverUri);
			}
		}
	}
	
	//cancel any previous requests and replace them with the latest event
	public synchronized void refreshCoverArt(final Bitmap bitmap, final boolean isPlaying)
	{
		// The two cover fields exclude each other, and refreshPlaybackState prefers coverUri, so
		// clearing it here lets this bitmap be the one redrawn.
		coverBitmap = bitmap;
		coverUri = null;
		// Emptying the queue leaves only the newest request. A pending state refresh is dropped,
		// and its play state is replaced by this call's isPlaying.
		handler.removeCallbacksAndMessages(null);
		
		//make sure bitmap is updated first
		handler.postAtFrontOfQueue(new Runnable()
		{
			@Override
			public void run()
			{
				// Holding the instance lock on the handler thread keeps this rebuild from
				// interleaving with initialize or with the refresh methods writing the cover
				// fields.
				synchronized (MiniPlayerNotification.this)
				{
					buildRemoteViews();
					setCoverArt(bitmap);
					updateNotification(isPlaying);
				}
			}
		});
	}
	
	public synchronized void refreshCoverArt(final Uri uri, final boolean isPlaying)
	{
		coverBitmap = null;
		// Keeping the URI means a later refreshPlaybackState redraws it even if this task gets
		// removed from the queue first.
		coverUri = uri;
		handler.removeCallbacksAndMessages(null);
		
		//make sure bitmap is updated first
		handler.postAtFrontOfQueue(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (MiniPlayerNotification.this)
				{
					buildRemoteViews();
					setCoverArt(uri);
					updateNotification(isPlaying);
				}
			}
		});
	}
	
	/**
	 * This method is not synchronized because it touches only the handler, while its task reads
	 * the cover fields under the lock when it runs.
	 */
	public void refreshPlaybackState(final boolean isPlaying)
	{
		//cancel any previous requests, make sure this happens first
		handler.removeCallbacksAndMessages(null);
		handler.postAtFrontOfQueue(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (MiniPlayerNotification.this)
				{
					buildRemoteViews();
					//a dropped cover update still shows, as its cover was kept when it was asked for
					if (coverUri != null) setCoverArt(coverUri);
					else setCoverArt(coverBitmap);
					updateNotification(isPlaying);
				}
			}
		});
	}
	
	//call this at the end to post the new notification
	private void updateNotification(boolean isPlaying)
	{
		// updatePlayButton builds a new Notification, so contentView must be assigned after it and
		// the post comes last.
		updateTitleText();
		updatePlayButton(isPlaying);
		MiniPlayerNotification.notification.contentView = remoteViews;
		postNotification();
	}
	
	private void buildNotification(int smallIcon)
	{
		// The same builder is reused for every build, so its settings persist between builds, and
		// ongoing keeps the user from swiping the notification away.
		notificationBuilder.setSmallIcon(smallIcon).setOngoing(true);
		//the pre-16 layout has no click handlers, so the whole notification opens the player
		if (DeviceInfo.sdkVersion < 16)
		{
			notificationBuilder.setContentIntent(contentIntent);
		}
		MiniPlayerNotification.notification = notificationBuilder.build();
	}
}
