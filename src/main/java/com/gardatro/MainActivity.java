/*
 * Hosts the player's main screen: it picks a screen controller (a BaseController) and keeps it in
 * a static field that can outlive the activity. It then routes lifecycle, key, menu, fling, dialog
 * and activity-result events to that controller. onCreate applies the theme before super.onCreate,
 * starts the player service, handles a playback intent, then builds or reattaches the controller
 * and shows its controls view. onResume registers the controller with Synchronizer and
 * PlayerServiceClient, onPause unregisters it, and onDestroy releases it and clears the static
 * listeners. Theme, action bar, content view and menu all branch on tablet versus phone and on
 * useVegaView.
 */
package com.gardatro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.menu.MainMenuBuilder;
import com.gardatro.components.menu.MenuActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.customizablebuttons.CustomActionButtonsController;
import com.gardatro.gui.customizablebuttons.ImagesForCustomButton;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.licensing.LicenseService;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.Properties;

import unnamed.AppConfig;
import unnamed.ActivityNavigator;
import unnamed.BaseController;
import unnamed.BasePlayerView;
import unnamed.DeviceUtils;
import unnamed.DialogUtils;
import unnamed.DialogUtils2;
import unnamed.ExceptionLogger;
import unnamed.FileUtils2;
import unnamed.KeyActions;
import unnamed.MainHandler;
import unnamed.MenuAction;
import android.support.v4.view.MenuItemCompat;
import unnamed.MusicPlayerView;
import unnamed.MusixMatchClient;
import unnamed.NamedPlaylistTask;
import unnamed.NowPlayingView;
import unnamed.NowPlayingView2;
import unnamed.OptionsMenus;
import unnamed.OptionsStore;
import unnamed.PlayerScreen;
import unnamed.PlayerServiceClient;
import unnamed.PlayerViewController;
import unnamed.ScreenMetrics;
import unnamed.SleepTimerDialog;
import unnamed.SongListFragment;
import unnamed.Synchronizer;
import unnamed.ThemeResources;
import unnamed.Track;
import unnamed.TrackRepository;
import unnamed.UriPlaylistTask;
import unnamed.VolumeController;

/**
 * Static fields here are shared by every instance, so a new instance created before the old one's
 * onDestroy sees and can overwrite the same controller and listeners.
 */
public class MainActivity extends AstroPlayerActionBarActivity implements
		View.OnClickListener {

	/**
	 * Null until createContentView runs, and set back to null by onDestroy or clearActiveScreen;
	 * initGestures, onActivityResult and the button menu actions call it without a null check, so
	 * they rely on onCreate having set it.
	 */
	private static BaseController activeScreen;

	/**
	 * Filled by initGestures and cleared in onDestroy; other views reach them through
	 * getTouchListener and getClickListener, so they share this activity's fling detection.
	 */
	static View.OnTouchListener touchListener;
	static View.OnClickListener clickListener;

	// 0 = landscape, 1 = portrait
	private static int orientation = 1;

	/**
	 * While true, a Back or Menu key-up and menu item 34 end the mode through
	 * exitCustomizeButtonsMode.
	 */
	public static boolean customizeButtonsMode = false;

	private GestureDetector gestureDetector;
	/**
	 * When true, onPause also stops the controller's timer before unregistering it.
	 */
	public static boolean stopPlaybackOnPause = false;

	/**
	 * One-shot flag read by onStart, which resets it to false before calling finish, so only the
	 * next start is affected.
	 */
	public static boolean finishOnStart = false;

	private volatile boolean busy = false;

	/**
	 * Static, so one flag guards every instance's handler; a message that arrives while it is true
	 * is ignored, not queued.
	 */
	private static boolean handlingMessage = false;

	/**
	 * msg.what carries the click count and msg.obj the KeyAction; for example what = 2 yields the
	 * prefix "Double", which is dispatched together with the action.
	 */
	private Handler messageHandler = new MainHandler() {

		@Override
		public void handleMessage(Message msg) {
			// Use this to multiclick detection

			if (!handlingMessage) {
				handlingMessage = true;

				// A what outside 1 to 3 leaves the prefix null, and the action is still dispatched
				// with it.
				String preffix = null;
				switch (msg.what) {
				case 1:
					preffix = "";
					break;
				case 2:
					preffix = "Double";
					break;
				case 3:
					preffix = "Triple";
					break;
				}

				ActionProcessor.dispatchKeyAction(MainActivity.this,
						(KeyActions.KeyAction) msg.obj, preffix);

				handlingMessage = false;
			}

		}
	};

	/**
	 * Set in onCreate; onResume logs the time elapsed since then in milliseconds.
	 */
	private long startTime;

	/**
	 * Must run before super.onCreate, because Android only applies setTheme before the window is
	 * created. Options are loaded first because useVegaView reads Options.newVegaViewEnabled. Only
	 * a phone with the vega view switches to the transparent action bar theme; every other case
	 * keeps the default theme.
	 */
	private void applyTheme() {
		OptionsStore.ensureLoaded();

		boolean vegaView = useVegaView();

		// check if theme is not tablet

		if (!DeviceUtils.isTablet(this)) {
			if (vegaView) {
				setTheme(R.style.TransparentActionBarTheme);
			}
		}
	}

	/**
	 * Four cases: tablet with vega view hides the bar entirely; phone with vega view keeps a
	 * transparent bar with no home icon or title; without vega view both device kinds show home,
	 * up and title under ActionBarTheme.
	 */
	private void configureActionBar() {

		ActionBar actionBar = this.getSupportActionBar();
		if (DeviceUtils.isTablet(this)) {
			boolean vegaView = useVegaView();
			if (vegaView) {
				actionBar.hide();
			} else {
				// A ColorDrawable of 0 has alpha 0, so the bar background becomes fully
				// transparent.
				actionBar.setBackgroundDrawable(new ColorDrawable(0));
				actionBar.setStackedBackgroundDrawable(new ColorDrawable(0));

				this.setTheme(R.style.ActionBarTheme);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
			}
		} else {
			actionBar.setBackgroundDrawable(new ColorDrawable(0));
			actionBar.setStackedBackgroundDrawable(new ColorDrawable(0));

			boolean vegaView = useVegaView();
			if (vegaView) {
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowTitleEnabled(false);
			} else {
				this.setTheme(R.style.ActionBarTheme);

				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
			}
		}
	}

	/**
	 * As task root there is no activity below to return to, so the media browser is started with
	 * NEW_TASK and CLEAR_TOP before finishing; otherwise finishing returns to the caller.
	 * onKeyDown repeats this for Back in non-Dar builds.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		if (this.isTaskRoot()) {
			final Intent intent = new Intent(this, MediaBrowserTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		this.removeDialog(id);
		this.onCreateDialog(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("ASTROPLAYER", "Main activity onCreate");
		startTime = System.currentTimeMillis();

		// Theme first, then super.onCreate, then theme helper and action bar; reversing these
		// would leave the theme unapplied.
		applyTheme();

		super.onCreate(savedInstanceState);

		themeHelper.initTheme();

		configureActionBar();

		// Sets orientation and ScreenMetrics before any controller or view is built.
		updateDisplayMetrics();

		initPlayer();

		// On a first launch activeScreen is still null here, so preloadContent's thread may find
		// no controller and skip the cover refresh.
		handleLaunchIntent();

		// activeScreen is static and can outlive this activity. When it already exists, it is handed
		// to this activity and only its views are rebuilt; no new controller is made.
		if (activeScreen == null) {
			createContentView();
		} else {
			activeScreen.setActivity(this);
			activeScreen.initViews();
		}
		// Both branches reach here with activeScreen set, since createContentView assigns it in
		// every case.
		activeScreen.onStop();

		setActivityContentView(activeScreen.getControlsView());

		activeScreen.sync(true);

		// Needs activeScreen set, because initGestures ends by calling showControls and
		// hideControls on it.
		initGestures();

		// Paired with Synchronizer.stop in onDestroy.
		Synchronizer.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent for the open screen, such as a playlist shortcut's, is handled as a launch's.
		setIntent(intent);
		handleLaunchIntent();
	}

	/**
	 * Only intents that StartupActivity.isPlaybackIntent accepts start a playlist task and the
	 * background cover refresh; other intents leave playback as it is.
	 */
	private void handleLaunchIntent() {
		Intent intent = getIntent();
		if (StartupActivity.isPlaybackIntent(intent)) {
			Log.v("ASTROPLAYER", "Intent with action");
			handleIntentPlayback(getIntent());
			preloadContent();
		}
	}

	/**
	 * fresh is true when the activity was relaunched from recents or the intent is not a playback
	 * one; for example a playback intent replayed from recents still counts as fresh, matching
	 * handleIntentPlayback, which ignores such intents.
	 */
	private void initPlayer() {
		boolean fresh = ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
				|| !StartupActivity.isPlaybackIntent(getIntent());
		PlayerServiceClient.startPlayerService(getApplicationContext(), this,
				fresh);
	}

	/**
	 * refreshCover runs on its own thread, off the UI thread; the static field is read at run
	 * time, so a null controller simply skips the refresh.
	 */
	private void preloadContent() {
		Thread preloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (activeScreen != null) {
					activeScreen.refreshCover();
				}
			}
		});
		preloadThread.start();
	}

	/**
	 * When the activity receives a configuration change instead of being recreated, orientation
	 * and ScreenMetrics are recomputed and the controller's onStart is rerun so it can lay out for
	 * the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (activeScreen != null) {

			updateDisplayMetrics();

			activeScreen.onStart();

		}
	}

	/**
	 * A view can have only one parent and adding a parented view throws IllegalStateException, so
	 * a controls view reused from an earlier activity is detached first. With the bar hidden under
	 * the vega view the view is added into android.R.id.content at full size instead of replacing
	 * the content.
	 */
	public void setActivityContentView(View view) {

		if (view.getParent() != null
				&& ((view.getParent()) instanceof ViewGroup)) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar.isShowing()) {
			this.setContentView(view);
		} else {
			boolean vegaView = useVegaView();
			if (vegaView) {
				FrameLayout content = (FrameLayout) getWindow().getDecorView()
						.findViewById(android.R.id.content);
				content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				this.setContentView(view);
			}
		}

	}

	/**
	 * Dar builds always use PlayerScreen; other builds use PlayerViewController only when
	 * useVegaView is true.
	 */
	private void createContentView() {
		ScreenMetrics.getScaleFactor((Context) this);

		if (AppConfig.isDarVersion()) {
			activeScreen = new PlayerScreen(this);
		} else {
			boolean vegaView = useVegaView();
			if (vegaView) {
				activeScreen = new PlayerViewController(this);
			} else {
				activeScreen = new PlayerScreen(this);
			}
		}

	}

	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is ES 2.0; for
	 * example 0x10001 on a fingerprint not starting with "generic" gives false. The result is true
	 * only when Options.newVegaViewEnabled is also set.
	 */
	private boolean useVegaView() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Activity.ACTIVITY_SERVICE);

		boolean openGlEs2Supported = true;

		if (am.getDeviceConfigurationInfo().reqGlEsVersion < 0x20000
				&& !Build.FINGERPRINT.startsWith("generic")) {
			openGlEs2Supported = false;
		}

		return (Options.newVegaViewEnabled && openGlEs2Supported);
	}

	/**
	 * orientation becomes 0 only when width strictly exceeds height, so a square display counts as
	 * portrait. defaultSize is 64 density-independent pixels truncated to whole pixels, for
	 * example density 1.5 gives 96.
	 */
	private void updateDisplayMetrics() {
		Resources resources = getResources();

		try {
			if (resources != null) {
				DisplayMetrics metrics = resources.getDisplayMetrics();
				if (metrics != null
						&& metrics.heightPixels < metrics.widthPixels) {
					orientation = 0;
				} else {
					orientation = 1;
				}

				ScreenMetrics.density = metrics.density;
				ScreenMetrics.defaultSize = (int) (metrics.density * 64.0F);
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}

	}

	/**
	 * Returns false, so no menu is shown, only on a tablet with both vega view and the pie menu. A
	 * phone in that mode gets a single item 62 with showAsAction 2 (always), which handleMenuItem
	 * routes to openMainMenu; every other case gets the full menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean processed = false;

		if (DeviceUtils.isTablet(this)) {
			boolean vegaView = useVegaView();
			if (vegaView) {
				if (Options.menuMainPieViewEnabled) {
					processed = false;
				} else {
					populateMenu(menu);
					processed = true;
				}
			} else {
				populateMenu(menu);
				processed = true;
			}

		} else {

			boolean vegaView = useVegaView();
			if (vegaView) {
				if (Options.menuMainPieViewEnabled) {
					menu.clear();
					MenuItem item = menu.add(0, 62, 0, R.string.MENU);

					MenuItemCompat.setShowAsAction(item, 2);

					item.setIcon(R.drawable.ic_vega_overflow);
					processed = true;
				} else {
					populateMenu(menu);
					processed = true;
				}
			} else {
				populateMenu(menu);
				processed = true;
			}

		}

		return processed;
	}

	/**
	 * onPrepareOptionsMenu runs each time the menu is shown, so clearing first keeps items from
	 * piling up.
	 */
	private void populateMenu(Menu menu) {
		menu.clear();

		boolean vegaView = useVegaView();
		OptionsMenus.addMainMenuItems(this, menu, vegaView);
	}

	/**
	 * Ids 62, 16 and 34 are handled here and report true; any other id goes to
	 * ActivityNavigator.handleMenuAction, whose result is returned. Id 34 toggles: it ends
	 * customize mode if active, otherwise asks ActivityNavigator to enable it.
	 */
	public boolean handleMenuItem(int id) {

		boolean handled = true;

		switch (id) {
		case 62:
			openMainMenu();
			break;

		case 16:
			ActivityNavigator.openSkinSelector((Context) this);

			break;
		case 34: {
			if (customizeButtonsMode) {
				exitCustomizeButtonsMode();
			} else {
				ActivityNavigator.enableSkinButtons(this);
			}
		}
			break;
		default:
			handled = ActivityNavigator.handleMenuAction(this, id);
		}

		return handled;
	}

	/**
	 * Invalidates the options menu, then opens MenuActivity with a MainMenuBuilder passed as an
	 * extra to build its entries.
	 */
	public void openMainMenu() {
		supportInvalidateOptionsMenu();
		Intent intent = new Intent(MainActivity.this, MenuActivity.class);

		intent.putExtra(MenuActivity.builderExtra, new MainMenuBuilder());
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return handleMenuItem(item.getItemId());
	}

	/**
	 * CLEAR_TOP returns to an existing browser instance; the parentTag extra carries the
	 * SongListFragment class's simple name.
	 */
	public void openMediaBrowser() {
		Intent intent = new Intent(this, MediaBrowserTabActivity.class);
		intent.putExtra("parentTag", SongListFragment.class.getSimpleName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Returns the shared controller, null before the first onCreate and after onDestroy.
	 */
	@Deprecated
	public static BaseController getActiveScreen() {
		return activeScreen;
	}

	@Deprecated
	public static void clearActiveScreen() {
		activeScreen = null;
	}

	/**
	 * Intents relaunched from recents are skipped so old playback requests are not replayed. A
	 * PlayList_Name extra starts a named playlist task with the optional Playlist_Root path;
	 * otherwise the intent's data URI goes to UriPlaylistTask.
	 */
	private void handleIntentPlayback(Intent intent) {
		if (((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
			if (intent.hasExtra("PlayList_Name")) {
				String playListName = intent.getStringExtra("PlayList_Name");

				String playListPath = intent.getStringExtra("Playlist_Root");

				new NamedPlaylistTask(this, playListName, playListPath)
						.execute();
			} else {
				Uri uri = intent.getData();
				new UriPlaylistTask(this, uri).execute();
			}
		}
	}

	/**
	 * True only when showMusicView and newVegaViewEnabled are both off and the custom view file
	 * for the current orientation is not "Plain"; for example in portrait with both flags off and
	 * a portrait file of "Plain", the result is false.
	 */
	public static boolean isMusicViewHidden() {

		boolean isLandScape = (getOrientation() == 0);

		return !Options.showMusicView
				&& !Options.newVegaViewEnabled
				&& !((isLandScape && Options.customViewFileNameLandscape
						.equals("Plain")) || (!isLandScape && Options.customViewFileNamePortrait
						.equals("Plain")));
	}

	public static int getOrientation() {
		return orientation;
	}

	/**
	 * Every touch passed to touchListener goes through gestureDetector and FlingListener.
	 */
	private void initGestures() {

		clickListener = this;
		gestureDetector = new GestureDetector(new FlingListener());
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		activeScreen.showControls();
		activeScreen.hideControls();
	}

	/**
	 * A fling counts only when horizontal speed exceeds vertical and the x distance is non-zero;
	 * rightward velocity runs the push_right pair through animateIn, leftward the push_left pair
	 * through animateOut, and the event is consumed. Vertical flings return false, and any
	 * exception, such as a null start event, is logged and reported as unhandled.
	 */
	class FlingListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				int diffX = (int) (e2.getX() - e1.getX());
				// horizontal sliding between album covers
				if (Math.abs(diffX) > 0
						&& Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0) // previous
					{

						Animation inAnim = AnimationUtils.loadAnimation(
								MainActivity.this.getApplicationContext(),
								R.anim.push_right_in);
						Animation outAnim = AnimationUtils.loadAnimation(
								MainActivity.this.getApplicationContext(),
								R.anim.push_right_out);

						activeScreen.animateIn(inAnim, outAnim);

					} else // next
					{

						Animation inAnim = AnimationUtils.loadAnimation(
								MainActivity.this.getApplicationContext(),
								R.anim.push_left_in);
						Animation outAnim = AnimationUtils.loadAnimation(
								MainActivity.this.getApplicationContext(),
								R.anim.push_left_out);

						activeScreen.animateOut(inAnim, outAnim);

					}

					return true;
				}
			} catch (Exception e) {
				ExceptionLogger.logException(e);
			}

			return false;
		}
	}

	public static View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	public static View.OnClickListener getClickListener() {
		return clickListener;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Request 4 refreshes the controller with the current track if the repository has it. Request
	 * 5 stores a returned custom view file for the current orientation only, then rebuilds the
	 * controller's views. Request 6 toasts a message built from the CONTACT_TO_ASSIGN extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {

		switch (requestCode) {
		case 4:

			Track currTrack = TrackRepository.getInstance().getTrack(
					PlayerServiceClient.getCurrentTrack());
			if (currTrack != null) {
				activeScreen.updateTrack(currTrack);
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK
					&& resultIntent.hasExtra("resultFilePath")) {
				String fileName = resultIntent.getStringExtra("resultFilePath");
				if (fileName != null) {
					boolean isLandscape = (MainActivity.getOrientation() == 0);

					if (isLandscape) {
						Options.customViewFileNameLandscape = fileName;
					} else {
						Options.customViewFileNamePortrait = fileName;
					}
					activeScreen.initViews();
					activeScreen.onStop();
				}
			}
			// the contact result check below runs for this request as well
		case 6:
			if (resultCode == Activity.RESULT_OK
					&& resultIntent.hasExtra("CONTACT_TO_ASSIGN")) {
				String message = "2131231059"
						+ resultIntent.getStringExtra("CONTACT_TO_ASSIGN");
				DialogUtils2.postToast(message, this.getApplicationContext());
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	/**
	 * Static listeners are cleared so they stop referring to this instance; the controller is
	 * destroyed and nulled, so the next onCreate builds a fresh one through createContentView.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		themeHelper.release();

		Log.d("ASTROPLAYER", "MainActivity: onDestroy()");

		ThemeResources.release();

		touchListener = null;
		clickListener = null;

		Synchronizer.stop();

		if (activeScreen != null) {
			activeScreen.onDestroy();
			activeScreen = null;
		}
	}

	/**
	 * Dialog 3 asks to exit: the first button exits, the second moves the task to the back, and
	 * both record the choice as auto-exit only when skipExitHideConfirmation is set; the third
	 * turns that option off. Dialog 4 lists History (index 0, second bookmarks tab) and Bookmarks
	 * (index 1, first tab). Dialog 5 sets the sleep timer.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3: {
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Options.skipExitHideConfirmation) {
						Options.skipExitHideConfirmationAutoExit = true;
						OptionsStore.saveSettingsInBackground(MainActivity.this);
					}
					ActivityNavigator.exitApp(MainActivity.this);
				}
			};
			DialogInterface.OnClickListener hideListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Options.skipExitHideConfirmation) {
						Options.skipExitHideConfirmationAutoExit = false;
						OptionsStore.saveSettingsInBackground(MainActivity.this);
					}
					MainActivity.this.moveTaskToBack(false);
					removeDialog(3);
				}
			};
			DialogInterface.OnClickListener alwaysListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Options.skipExitHideConfirmation) {
						Options.skipExitHideConfirmation = false;
						OptionsStore.saveSettingsInBackground(MainActivity.this);
					}
					removeDialog(3);
				}
			};
			dialog = DialogUtils2.createThreeButtonDialog(this,
					getString(R.string.CONFIRMATION),
					getString(R.string.EXIT_CONFIRMATION), yesListener,
					hideListener, alwaysListener).create();
			break;
		}
		case 4: {
			DialogInterface.OnClickListener listListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						ActivityNavigator.openBookmarksSecondTab(
								MainActivity.this, false);
						break;
					case 1:
						ActivityNavigator.openBookmarksFirstTab(
								MainActivity.this, false);
						break;
					}
				}
			};
			String items[] = new String[2];
			items[0] = getString(R.string.HISTORY);
			items[1] = getString(R.string.BOOKMARKS);
			dialog = DialogUtils2.createListDialog(this,
					getString(R.string.OPEN), items, listListener);
			break;
		}
		case 5: {
			TimePickerDialog.OnTimeSetListener timeOnSet = new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minuteOfDay) {
					Log.v("ASTROPLAYER",
							"AstroTimePickerDialog.OnTimeSetListener: set "
									+ hourOfDay + ":" + minuteOfDay);
					// Stored as minutes since midnight, for example 22:30 gives 22 * 60 + 30 =
					// 1350.
					Options.sleepTime = hourOfDay * 60 + minuteOfDay;
					OptionsStore.saveSettings(MainActivity.this);

					// Any running timer is cancelled before the new time is sent, so only one
					// timer is active.
					PlayerServiceClient.cancelSleepTimer();
					PlayerServiceClient.setSleepTime(hourOfDay * 60
							+ minuteOfDay, MainActivity.this);
				}
			};

			dialog = new SleepTimerDialog(this, timeOnSet);

			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * May be called from any thread; removing first discards the cached managed dialog for id 4,
	 * so showDialog builds it anew.
	 */
	public void showOpenDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialog(4);
				showDialog(4);
			}
		});
	}

	/**
	 * Mirrors onPause: the controller is registered for sync and service events, then refreshed
	 * through positionChanged with the current track.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("ASTROPLAYER", "MainActivity: onResume()");
		Log.v("ASTROPLAYER", "RESETTING menus");

		OptionsStore.ensureLoaded();

		if (activeScreen != null) {
			Synchronizer.register(activeScreen);
			PlayerServiceClient.addListener(activeScreen);

			activeScreen.positionChanged(-1L, -1,
					PlayerServiceClient.getCurrentTrack());

			if (activeScreen.getControlsView() instanceof MusicPlayerView) {
				// The timer is stopped before starting so a resume never leaves two running.
				activeScreen.updateProgress();
				activeScreen.stopTimer();
				activeScreen.startTimer();
			} else if (activeScreen.getControlsView() instanceof NowPlayingView2) {
				if (((NowPlayingView2) activeScreen.getControlsView())
						.getCoverGLVIew() != null) {
					NowPlayingView2 vegaView = (NowPlayingView2) activeScreen
							.getControlsView();
					vegaView.getCoverGLVIew().onResume();

					// The volume bar is written only when it differs from the stored percent.
					if (vegaView.getVolumeBar().getProgress() != VolumeController
							.readVolumePercent(this)) {
						vegaView.getVolumeBar().setProgress(
								VolumeController.readVolumePercent(this));
					}
				}
			}

			((NowPlayingView) activeScreen.getControlsView()).showPlayButton();
			((NowPlayingView) activeScreen.getControlsView()).showPauseButton();
			((NowPlayingView) activeScreen.getControlsView()).showControls();
		}

		// sync all
		PlayerServiceClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				// The full sync and callback registration run through runInBackground, off the UI
				// thread.
				Synchronizer.syncAll(true);
				PlayerServiceClient.registerCallback2();
			}
		});

		Log.v("ASTROPLAYER", "MainActivity: onResume time = "
				+ (System.currentTimeMillis() - startTime) + " ms");
	}

	/**
	 * In restricted mode LicenseService is started on every resume.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (AppConfig.isRestrictedMode()) {
			startService(new Intent(this, LicenseService.class));
		}
	}

	/**
	 * Unregisters what onResume registered and pauses the cover GL view; any exception is logged
	 * so the rest of pause still completes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("ASTROPLAYER", "MainActivity: onPause()");

		PlayerServiceClient.unregisterCallbackInBackground();

		try {
			if (activeScreen != null) {
				if (stopPlaybackOnPause) {
					activeScreen.stopTimer();
				}
				Synchronizer.unregister(activeScreen);
				PlayerServiceClient.removeListener(activeScreen);
				if (activeScreen.getControlsView() instanceof NowPlayingView2) {
					if (((NowPlayingView2) activeScreen.getControlsView())
							.getCoverGLVIew() != null) {
						NowPlayingView2 vegaView = (NowPlayingView2) activeScreen
								.getControlsView();
						vegaView.getCoverGLVIew().onPause();
					}
				}
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
	}

	/**
	 * Checked after super.onStart so a requested finish happens once the activity is starting
	 * again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (finishOnStart) {
			finishOnStart = false;
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("ASTROPLAYER", "MainActivity: onRestoreInstanceState()");
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			// possible crash on vega view
			Log.d("ASTROPLAYER",
					"MainActivity: change orientation exception on vega skin");
		}
	}

	/**
	 * Only Back in non-Dar builds is intercepted, acting like onSupportNavigateUp and returning
	 * true; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		if (!AppConfig.isDarVersion()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (this.isTaskRoot()) {
					final Intent intent = new Intent(this,
							MediaBrowserTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Checks run in order: Menu with vega view and pie menu opens the main menu; Back or Menu in
	 * customize mode ends it; then volume keys go to handleVolumeKey in both builds. Handled cases
	 * return true.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_MENU && useVegaView()
				&& Options.menuMainPieViewEnabled) {
			openMainMenu();
		} else if (customizeButtonsMode
				&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
			exitCustomizeButtonsMode();
		} else if (!AppConfig.isDarVersion()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				result = super.onKeyUp(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				handleVolumeKey(keyCode);
			} else {
				result = super.onKeyUp(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				handleVolumeKey(keyCode);
			} else {
				result = super.onKeyUp(keyCode, event);
			}
		}

		return result;
	}

	/**
	 * With the vega view showing a NowPlayingView2, the app's VolumeController steps by one and
	 * the view shows its own feedback on the UI thread; otherwise the music stream moves one step
	 * with the system volume UI. Other key codes do nothing.
	 */
	private void handleVolumeKey(int keyCode) {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (Options.newVegaViewEnabled && activeScreen != null
					&& activeScreen.getControlsView() instanceof NowPlayingView2) {
				final NowPlayingView2 vegaView = (NowPlayingView2) activeScreen
						.getControlsView();
				VolumeController.stepVolume(this, 1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vegaView.showVolumeFeedback();
					}
				});
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (Options.newVegaViewEnabled && activeScreen != null
					&& activeScreen.getControlsView() instanceof NowPlayingView2) {
				final NowPlayingView2 vegaView = (NowPlayingView2) activeScreen
						.getControlsView();
				VolumeController.stepVolume(this, -1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vegaView.showVolumeFeedback();
					}
				});
			} else {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
			break;
		}
	}

	public void openCustomButtonsEditor() {
		Intent intent = new Intent(this, CustomActionButtonsController.class);
		startActivity(intent);
	}

	/**
	 * The target button goes into two static fields read by the editor screens, and pendingAction
	 * starts as the given prefix. The single and long click entries overwrite it with "" or "Long"
	 * before opening the editor.
	 */
	public void showButtonActionMenu(ImageButton targetButton,
			String preffix) {

		CustomActionButtonsController.targetButton = targetButton;
		ImagesForCustomButton.targetButton = targetButton;
		CustomActionButtonsController.pendingAction = preffix;

		final ArrayList<MenuAction> actions = new ArrayList<MenuAction>();
		actions.add(new MenuAction(getString(R.string.SET_SINGLE_CLICK_ACTION)) {

			@Override
			public void execute() {
				CustomActionButtonsController.pendingAction = "";
				openCustomButtonsEditor();
			}

		});

		actions.add(new MenuAction(getString(R.string.SET_LONG_CLICK_ACTION)) {

			@Override
			public void execute() {
				CustomActionButtonsController.pendingAction = "Long";
				openCustomButtonsEditor();
			}

		});

		// The default icon entry exists only on a dark skin, so the list has seven entries there
		// and six otherwise.
		boolean isDarkTheme = BasePlayerView.isDarkSkin(this);

		if (isDarkTheme) {
			actions.add(new MenuAction(getString(R.string.SET_DEFAULT_ICON)) {

				@Override
				public void execute() {
					activeScreen
							.enableButton(CustomActionButtonsController.targetButton);
				}

			});
		}

		// Restores the class from buttonActionClassesByName into buttonActionClasses for the
		// button's tag, blanks the saved entry in the properties file, shows the normal button,
		// and labels it with the class's toString only when a class was found.
		actions.add(new MenuAction(getString(R.string.SET_DEFAULT_ACTION)) {

			@Override
			public void execute() {
				if (CustomActionButtonsController.targetButton != null
						&& !(CustomActionButtonsController.targetButton
								.getTag() == null)) {
					String tag = CustomActionButtonsController.targetButton
							.getTag().toString();
					Class<?> c = ActionProcessor.buttonActionClassesByName
							.get(tag);

					ActionProcessor.buttonActionClasses.put(tag, c);
					clearButtonAction(tag);

					activeScreen
							.setNormalButton(CustomActionButtonsController.targetButton);

					if (c != null) {
						activeScreen
								.setButtonLabel(
										CustomActionButtonsController.targetButton,
										c.toString());
					}

				}
			}

		});


		actions.add(new MenuAction(getString(R.string.CLEAR_ACTION)) {

			@Override
			public void execute() {
				activeScreen
						.setPressedButton(CustomActionButtonsController.targetButton);
			}

		});


		// Asks for confirmation first; only the positive button resets the file, refreshes the
		// controls and shows a toast.
		actions.add(new MenuAction(
				Strings.getResource(getString(R.string.RESET_SKIN_BUTTONS))) {

			@Override
			public void execute() {
				DialogUtils.show(DialogUtils2.createConfirmDialog(
						MainActivity.this, getString(R.string.WARNING),
						getString(R.string.WARNING_RESET_SKIN_BUTTONS),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									resetSkinButtons();
									if (getActiveScreen() != null) {
										getActiveScreen().refreshControls();
									}
									Toast.makeText(getBaseContext(),
											R.string.ADJUSTMENTS_CHANGED,
											Toast.LENGTH_SHORT).show();

								}

							}

						}, true));

			}

		});

		actions.add(new MenuAction(
				Strings.getResource(getString(R.string.TOGGLE_EDITING_BUTTONS_AND_ACTIONS_MODE))) {

			@Override
			public void execute() {
				exitCustomizeButtonsMode();
			}
		});

		// Labels are copied in list order, so the index the dialog reports selects the matching
		// action.
		String menuOptions[] = new String[actions.size()];
		int index = 0;
		for (MenuAction action : actions) {
			menuOptions[index++] = action.getLabel();
		}

		DialogUtils.show(DialogUtils2.createListDialog(this,
				getString(R.string.EDIT_BUTTON_ACTIONS_DIALOG_TITLE),
				menuOptions, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						MenuAction action = actions.get(which);
						action.execute();
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}

				}));


	}

	/**
	 * Reset is skipped when FileUtils2 returns no action buttons path.
	 */
	private void resetSkinButtons() {
		if (FileUtils2.getActionButtonsPath() != null) {
			FileUtils2.resetActionButtons();
		}
	}

	/**
	 * Every key whose string equals the tag gets "ActionEmpty"; the file is saved back even when
	 * no key matched. Keys are copied to an array first, so the set is not iterated while it is
	 * written to.
	 */
	private void clearButtonAction(String tag) {
		String propertiesFile = FileUtils2.getActionButtonsPath();
		if (FileUtils2.fileExists(propertiesFile)) {
			Properties properties = FileUtils2.loadProperties(propertiesFile);

			Object keys[] = properties.keySet().toArray();

			if (keys != null && keys.length > 0) {
				for (Object key : keys) {
					String keyString = key.toString();
					if (keyString != null && keyString.equals(tag)) {
						properties.put(key, "ActionEmpty");
					}
				}
			}

			FileUtils2.saveProperties(FileUtils2.getActionButtonsPath(),
					properties);

		}
	}

	/**
	 * Clears the static flag and posts a toast; no other state is reset.
	 */
	private void exitCustomizeButtonsMode() {
		customizeButtonsMode = false;
		DialogUtils2.postToast(R.string.EXIT_CUSTOMIZE_BUTTONS_MODE, MainActivity.this);
	}

	/**
	 * The client is built in the Runnable's field initializer, on the caller's thread, while the
	 * rest runs on a new thread. The connection is polled in a tight loop until it connects or
	 * about 1000 ms pass. With a current track, a connection sends the track's artist and title
	 * from the UI thread; without one, a confirm dialog offers to open the plugin's store page.
	 */
	public static void fetchLyrics(final Activity activity) {

		Thread lyricsThread = new Thread(new Runnable() {

			private final MusixMatchClient lyricsFetcher = new MusixMatchClient(
					activity);

			@Override
			public void run() {

				Looper.prepare();

				long start = System.currentTimeMillis();

				long current;

				lyricsFetcher.pollConnection();
				do {

					lyricsFetcher.pollConnection();
					current = System.currentTimeMillis();

				} while (!lyricsFetcher.isConnected() && (current - start) <= 1000);

				// Nothing is sent or shown when getCurrentTrack returns -1.
				if (PlayerServiceClient.getCurrentTrack() != -1) {

					if (lyricsFetcher.isConnected()) {

						final Track track = TrackRepository.getInstance()
								.getTrack(PlayerServiceClient.getCurrentTrack());

						if (track != null) {
						final String trackTitle = track.getDisplayTitle(activity);

						final String trackArtist = track.getArtist();

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									lyricsFetcher.sendLyrics(trackArtist,
											trackTitle);
								} catch (RemoteException e) {
									Log.e("ASTROPLAYER", "MusixMatch", e);
								}
							}
						});
						}


					} else {

						DialogInterface.OnClickListener proceedListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent(Intent.ACTION_VIEW);

								intent.setData(Uri
										.parse("https://play.google.com/store/apps/details?id=com.musixmatch.android.lyrify"));

								activity.startActivity(intent);
							}

						};

						// Built on the UI thread, which also handles its buttons and dismisses it.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtils.show(DialogUtils2.createConfirmDialog(activity,
										"Lyrics warning",
										activity.getString(R.string.MUSIXMATCHPLUGIN),
										proceedListener, true));
							}
						});
					}

				}

				Looper.myLooper().quit();
				Looper.loop();

			}

		});

		lyricsThread.start();

	}

}
