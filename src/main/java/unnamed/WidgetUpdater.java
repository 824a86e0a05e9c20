/*
 * Singleton that keeps the three widget providers in step with PlayerService. onPlayerEvent
 * forwards relevant playback actions to handlePlayerEvent, which updates only the progress on
 * position changes and refreshes every widget otherwise. It also starts or winds down a background
 * thread that calls notifyPositionChanged every 10 seconds while playback runs and a widget
 * exists. initWidget routes creation of a new widget id by provider class name.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;

import com.gardatro.appwidget.WidgetProvider;
import com.gardatro.appwidget.WidgetProviderBase;
import com.gardatro.appwidget.WidgetProviderLarge;
import com.gardatro.appwidget.WidgetProviderVertical;
import com.gardatro.playback.PlayerService;

import java.lang.ref.WeakReference;

public class WidgetUpdater {
	static WidgetUpdater instance;

	public static final String widgetProviderClassName = WidgetProvider.class.getName();
	public static final String widgetProviderVerticalClassName = WidgetProviderVertical.class.getName();
	public static final String widgetProviderLargeClassName = WidgetProviderLarge.class.getName();

	/**
	 * The running update thread, or null. The thread keeps looping only while this field refers to
	 * it, so clearing or replacing it ends the loop at its next check.
	 */
	private volatile Thread updateThread = null;
	/**
	 * State shared with the update thread: 0 means keep running, 1 means a stop was reported and
	 * the thread should re-check playback, 2 means the thread has ended. Only resetUpdateState,
	 * startUpdateThread and the thread itself change it.
	 */
	private static int updateState;

	private void resetUpdateState() {
		updateState = 1;
	}

	private WidgetUpdater() {
	}

	private synchronized void startUpdateThread(final PlayerService service) {
		// The method is synchronized, so concurrent callers cannot both start a thread; a thread
		// that has already exited is replaced.
		if (updateThread == null || !updateThread.isAlive()) {
			// Holds the service weakly, so the thread does not keep it reachable; the loop ends
			// once the service has been collected.
			final WeakReference<PlayerService> serviceRef = new WeakReference<>(service);
			updateState = 0;
			updateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					long lastUpdateTime = 0;
					while (updateThread == Thread.currentThread() && updateState < 2) {
						PlayerService service = serviceRef.get();
						if (service == null) {
							break;
						}

						long now = System.currentTimeMillis();
						// lastUpdateTime starts at 0, so the first pass notifies at once. On a
						// tick in state 1, stopped playback ends the thread (state 2, field
						// cleared), and resumed playback returns to state 0.
						if (now - lastUpdateTime >= 10000) {
							lastUpdateTime = now;
							service.notifyPositionChanged();
							if (updateState == 1 && !service.isPlaying2()) {
								updateState = 2;
								updateThread = null;
							} else if (updateState == 1 && service.isPlaying2()) {
								updateState = 0;
							}
						}

						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							ExceptionLogger.logException(e);
						}
					}
				}
			}, "Widget10secUpdateThread");
			updateThread.start();
		}
	}

	public void onPlayerEvent(PlayerService service, String action) {
		if (service == null) {
			resetUpdateState();
			return;
		}
		boolean hasActiveWidgets = hasActiveWidgets(service.getApplicationContext());
		// && binds tighter than ||, so the shuffle and repeat commands reach handlePlayerEvent
		// even without active widgets, while the four playback events need at least one widget.
		if (hasActiveWidgets
				&& ("com.gardatro.playbackcomplete".equals(action)
				   || "com.gardatro.metachanged".equals(action)
				   || "com.gardatro.playstatechanged".equals(action)
				   || "com.gardatro.positionchanged".equals(action))
				|| "com.gardatro.playerservicecommand.shuffle".equals(action)
				|| "com.gardatro.playerservicecommand.tooglerepeat".equals(action)) {
			handlePlayerEvent(service, action);
		}
		
		// Stopped playback only sets state 1, so the thread exits on its next tick if playback is
		// still stopped. With no widgets, the field is cleared so the loop exits. Otherwise a
		// thread is started if none is recorded.
		if (service == null || !service.isPlaying2()) {
			resetUpdateState();
		} else if (!hasActiveWidgets) {
			updateThread = null;
		} else {
			if (updateThread == null) {
				startUpdateThread(service);
			}
		}
	}
	
	public void handlePlayerEvent(PlayerService service, String action) {
		// Position changes refresh only the progress of WidgetProvider widgets, using the service
		// as Context; every other action fully updates each provider that has widgets.
		if ("com.gardatro.positionchanged".equals(action)) {
			int position = service.getCurrentPosition2();
			updateWidgetSize(service, service.getDuration2(), position);
		} else {
			updateWidgets(service);
		}
	}
	
	/**
	 * Created lazily on first call; synchronized on the class, so only one instance is made.
	 */
	public static synchronized WidgetUpdater getInstance() {
		if (instance == null) {
			instance = new WidgetUpdater();
		}
		return instance;
	}
	
	private void updateWidgets(PlayerService service) {
		if (hasActiveWidgets(service.getApplicationContext())) {
			WidgetProviderBase[] widgetProviders = getWidgetProviders();
			for (WidgetProviderBase widgetProvider : widgetProviders) {
				if (widgetProvider.hasWidgets(service.getApplicationContext())) {
					widgetProvider.updateAll(service);
				}
			}
		}
	}

	private WidgetProviderBase[] getWidgetProviders() {
		return new WidgetProviderBase[] {WidgetProvider.getInstance(), WidgetProviderVertical.getInstance(), WidgetProviderLarge.getInstance()};
	}

	public void updateAlbumArt(Bitmap bitmap, Context context, PlayerService service) {
		if (hasActiveWidgets(context)) {
			WidgetProviderBase[] widgetProviders = getWidgetProviders();
			for (WidgetProviderBase widgetProvider : widgetProviders) {
				if (widgetProvider.hasWidgets(context)) {
					widgetProvider.updateCover(bitmap, context, service);
				}
			}
		}
	}
	
	public void updateWidgetSize(Context context, int duration, int time) {
		if (WidgetProvider.getInstance().hasWidgets(context)) {
			WidgetProvider.getInstance().updateProgress(context, duration, time);
		}
	}

	private boolean hasActiveWidgets(Context context) {
		// True when any of the three providers reports widgets for this context.
		return WidgetProvider.getInstance().hasWidgets(context)
				|| WidgetProviderVertical.getInstance().hasWidgets(context)
				|| WidgetProviderLarge.getInstance().hasWidgets(context);
	}

	public void initWidget(Context context, int widgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
		// A widget id without provider info is ignored; a provider class other than the three
		// known ones throws RuntimeException.
		if (appWidgetInfo != null && appWidgetInfo.provider != null && appWidgetInfo.provider.getClassName() != null) {
			String providerClassName = appWidgetInfo.provider.getClassName();
			if (providerClassName.equals(widgetProviderClassName)) {
				WidgetProvider.getInstance().createViews(context, widgetId);
			} else if (providerClassName.equals(widgetProviderVerticalClassName)) {
				WidgetProviderVertical.getInstance().createViews(context, widgetId);
			} else if (providerClassName.equals(widgetProviderLargeClassName)) {
				WidgetProviderLarge.getInstance().createViews(context, widgetId);
			} else {
				throw new RuntimeException("error during initWidget - unknown provider class");
			}
		}
	}

}
