/*
 * Routes menu choices, playlist navigation, dialogs and player commands to the matching screen or
 * service call, all through static methods. handleMenuAction maps an integer action code to one of
 * the other methods. openPlaylistView uses playlistActivityClass to decide whether the caller can
 * be reused (by switching a tab or updating its fragments) or whether startPlaylistActivity must
 * launch a new screen. Settings are read from and written to the static Options fields and stored
 * with OptionsStore. Exiting runs exitApp, which saves settings, then moveToBackground, then
 * terminateProcess, which ends the process with System.exit.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gardatro.MainActivity;
import com.gardatro.bookmark.BookmarkTabActivity;
import com.gardatro.components.menu.MenuActivity;
import com.gardatro.components.menu.PlaybackSpeedMenuBuilder;
import com.gardatro.components.options.Options;
import com.gardatro.darfm.options.NewSettingsActivity;
import com.gardatro.darfm.options.OldSettingsActivity;
import com.gardatro.gui.about.AboutActivity;
import com.gardatro.gui.backup.BackupController;
import com.gardatro.gui.eq.EqController;
import com.gardatro.gui.feedback.FeedbackController;
import com.gardatro.gui.mediabrowser.EpisodeListActivity;
import com.gardatro.gui.mediabrowser.InternalPlaylistItemsActivity;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.gui.mediabrowser.MiniPlayerActionBarActivity;
import com.gardatro.gui.mediabrowser.UserPlaylistItemsActivity;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.gui.options.OptionsController;
import com.gardatro.gui.options.playbackspeed.PlaybackSpeedOptions;
import com.gardatro.gui.rss.PodcastListFragment;
import com.gardatro.gui.skin.SkinSelectorController;
import com.gardatro.gui.volume.SoundSettingsActivity;
import com.gardatro.hotkeys.shake.BroadShakeCommander;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.rss.Article;
import com.gardatro.tagger.TagScannerService;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to switch from one activity to another.
 */
public class ActivityNavigator {

	/**
	 * Static, so every caller shares it; null means there is no dialog for dismissCurrentDialog to
	 * close.
	 */
	private static Dialog currentDialog = null;

	/**
	 * Dismisses current dialog.
	 */
	public static void dismissCurrentDialog() {
		// The null check makes repeated calls harmless, and clearing the field after dismiss stops
		// a second call from dismissing the same dialog again.
		if(currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}

	/**
	 * Opens global options.
	 * @param context application context
	 */
	public static void openOptions(Context context) {
		Intent intent = new Intent(context, OptionsController.class);
		context.startActivity(intent);
	}

	/**
	 * Opens media browser.
	 * @param context application context
	 */
	public static void openMediaBrowser(Context context) {
		Intent intent = new Intent(context, MediaBrowserTabActivity.class);
		// NEW_TASK allows starting from a non-activity context such as the application context;
		// CLEAR_TOP brings an existing media browser forward and drops the activities above it
		// instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Opens about activity.
	 * @param context application context
	 */
	public static void openAbout(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		// NEW_TASK lets a non-activity context start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens bookmarks first tab.
	 * @param context application context
	 */
	public static void openBookmarksFirstTab(Context context, boolean isInMiniplayer) {
		openBookmarkTab(context, isInMiniplayer, 0);
	}

	/**
	 * Create and show bookmark if configured.
	 * @param activity associated activity
	 */
	public static void showCurrentPlaybackMessage(final Activity activity) {
		// The service client saves the bookmark and returns the hint text in one call; a null
		// result means there is nothing to show, so no toast is posted.
		final String message = PlayerServiceClient.createSavedBookmarkAndReturnHint();
		if(message != null) {
			// The toast is posted to the UI thread because callers may be on a background thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					DialogUtils2.toastAndVibrate(message, activity.getApplicationContext());
				}
			});
		}
	}

	/**
	 * Opens playlist view.
	 * @param context application context
	 */
	public static void openPlaylistView(Context context) {
		// If no playlist is current, the method does nothing.
		Playlist playlist = PlayerServiceClient.getCurrentPlaylist();
		if(playlist != null) {
			final PlaylistFactory.PlaylistType type = playlist.getType();
			// Throws IllegalArgumentException for any type not listed in playlistActivityClass,
			// before anything else happens.
			Class<Activity> classActivity = playlistActivityClass(type);
			// Compares class names, so reuse is tried only when the caller is already the screen
			// that hosts this playlist type; otherwise a new screen is started.
			if(classActivity.getName().equals(context.getClass().getName())) {
				// If the caller has the right class but is not a mini-player activity, nothing
				// happens.
				if (context instanceof MiniPlayerActionBarActivity) {
					MiniPlayerActionBarActivity miniPlayerActionBarActivity = (MiniPlayerActionBarActivity) context;
					if (miniPlayerActionBarActivity instanceof MediaBrowserTabActivity) {
						MediaBrowserTabActivity mediaBrowserTabActivity = (MediaBrowserTabActivity) miniPlayerActionBarActivity;
						// switch to the matching tab instead of starting a new activity
						if(mediaBrowserTabActivity.getTabSwitcher() != null) {
							// Tab 1 holds the all-songs list and tab 0 the file browser, the same
							// indices startPlaylistActivity passes as selectedTabIndex; after
							// switching, the method returns and skips the fragment loop.
							if (mediaBrowserTabActivity.getTabSwitcher().getCurrentTabIndex() != 1 && type.equals(PlaylistFactory.PlaylistType.ALL)) {
								mediaBrowserTabActivity.prepareTabChange();
								mediaBrowserTabActivity.getTabSwitcher().switchToTab(1);
								return;
							} else if (mediaBrowserTabActivity.getTabSwitcher().getCurrentTabIndex() != 0 && type.equals(PlaylistFactory.PlaylistType.FOLDER)) {
								mediaBrowserTabActivity.prepareTabChange();
								mediaBrowserTabActivity.getTabSwitcher().switchToTab(0);
								// The folder goes on the activity's own intent under the same
								// currentFolder key that startPlaylistActivity uses.
								mediaBrowserTabActivity.getIntent().putExtra("currentFolder", playlist.getTypeFilter());
								return;
							}
						}
					}
					// Runs when no tab switch happened, for example when the matching tab is
					// already shown; each registered fragment is checked in order.
					List<android.support.v4.app.Fragment> fragmentList = miniPlayerActionBarActivity.getFragmentRegistry().getFragments();
					for (android.support.v4.app.Fragment fragment : fragmentList) {
						// The type checks are separate ifs, not else-ifs, so a fragment that
						// matches several types goes through each check until a break ends the
						// loop.
						if (fragment instanceof SongListFragment) {
							SongListFragment songListFragment = (SongListFragment) fragment;
							// A list showing a different playlist means the caller can't be
							// reused, so a fresh screen is started and the loop stops.
							if (!playlist.equals(songListFragment.getPlaylist())) {
								startPlaylistActivity(type,playlist, context);
								break;
							}
						}
						if (fragment instanceof UserPlaylistItemsFragment) {
							final UserPlaylistItemsFragment userPlaylistItemsFragment = (UserPlaylistItemsFragment) fragment;
							if (!playlist.equals(userPlaylistItemsFragment.getPlaylist())) {
								startPlaylistActivity(type,playlist, context);
								break;
							}
						}
						if (fragment instanceof EpisodeListFragment2) {
							EpisodeListFragment2 episodeListFragment = (EpisodeListFragment2) fragment;
							// Episode lists are matched by feed path, which for a podcast playlist
							// is its type filter, not by playlist equality.
							if (!playlist.getTypeFilter().equals(episodeListFragment.getFeedPath())) {
								startPlaylistActivity(type,playlist, context);
								break;
							}
						}
						// Only folder playlists reopen the browser in place; the break stops at
						// the first file browser found.
						if (fragment instanceof FileBrowserFragment && playlist.getType().equals(PlaylistFactory.PlaylistType.FOLDER)) {
							FileBrowserFragment fileFragment = (FileBrowserFragment) fragment;
							fileFragment.openFolder(playlist.getTypeFilter());
							fileFragment.setSelectCurrentPosition(true);
							break;
						}
						if (fragment instanceof SelectingListFragment) {
							SelectingListFragment selectingListFragment = (SelectingListFragment) fragment;
							// Highlights the playing item in every selecting fragment the loop
							// reaches before any break.
							selectingListFragment.selectCurrentlyPlaying();
						}
					}
				}
			} else {
				startPlaylistActivity(type, playlist, context);
			}
		}
	}

	/**
	 * Builds one intent per playlist type; parentTag names the fragment class that should show the
	 * list. Example: FOLDER gives MediaBrowserTabActivity with tab 0 and currentFolder set to the
	 * type filter. For a type with no branch, the intent stays null and nothing starts.
	 */
	private static void startPlaylistActivity(PlaylistFactory.PlaylistType type, Playlist playlist, Context context) {
		Intent intent = null;
		if (type == PlaylistFactory.PlaylistType.USER) {
			intent = new Intent(context, UserPlaylistItemsActivity.class);
			intent.putExtra("parentTag",UserPlaylistsFragment.class.getSimpleName());
			intent.putExtra("PLAYLIST",playlist);
		} else if (type == PlaylistFactory.PlaylistType.FOLDER) {
			intent = new Intent(context, MediaBrowserTabActivity.class);
			intent.putExtra("parentTag",FileBrowserFragment.class.getSimpleName());
			intent.putExtra("selectedTabIndex",0);
			intent.putExtra("currentFolder",playlist.getTypeFilter());
		} else if (type == PlaylistFactory.PlaylistType.ALL) {
			intent = new Intent(context, MediaBrowserTabActivity.class);
			intent.putExtra("parentTag",SongListFragment.class.getSimpleName());
			intent.putExtra("selectedTabIndex",1);
		} else if (type == PlaylistFactory.PlaylistType.ALBUM) {
			intent = new Intent(context, InternalPlaylistItemsActivity.class);
			intent.putExtra("parentTag",AlbumBrowserFragment.class.getSimpleName());
			intent.putExtra("playlist",playlist);
		} else if (type == PlaylistFactory.PlaylistType.ARTIST) {
			intent = new Intent(context, InternalPlaylistItemsActivity.class);
			intent.putExtra("parentTag",ArtistBrowserFragment.class.getSimpleName());
			intent.putExtra("playlist",playlist);
		} else if (type == PlaylistFactory.PlaylistType.GENRE) {
			intent = new Intent(context, InternalPlaylistItemsActivity.class);
			intent.putExtra("parentTag",GenreBrowserFragment.class.getSimpleName());
			intent.putExtra("playlist",playlist);
		} else if (type == PlaylistFactory.PlaylistType.PODCAST) {
			intent = new Intent(context, EpisodeListActivity.class);
			intent.putExtra("parentTag",PodcastListFragment.class.getSimpleName());
			// The feed id comes from a database lookup by the type filter, which is also passed on
			// as feed_path.
			intent.putExtra("feed_id", FeedDAO.getFeedByPath(context.getApplicationContext(), playlist.getTypeFilter()).getFeedId());
			intent.putExtra("feed_path", playlist.getTypeFilter());
		}
		if(intent != null) {
			// These flags and extras are shared by every type; selectCurrentPosition asks the
			// opened list to show the playing item.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("selectCurrentPosition", true);
			intent.putExtra("title", playlist.getDisplayName(context));
			context.startActivity(intent);
		}
	}

	/**
	 * Gives the activity class that hosts each playlist type, for the class-name test in
	 * openPlaylistView; it has to stay in step with the screen startPlaylistActivity launches for
	 * the same type. It returns a raw Class, so the caller's assignment to Class<Activity> is
	 * unchecked.
	 */
	private static Class playlistActivityClass(PlaylistFactory.PlaylistType playlistType) {
		Class<? extends Activity> classActivity;
		switch (playlistType) {
			case ALL :
				classActivity = MediaBrowserTabActivity.class;
				break;
			case ALBUM:
				classActivity = InternalPlaylistItemsActivity.class;
				break;
			case ARTIST:
				classActivity = InternalPlaylistItemsActivity.class;
				break;
			case FOLDER:
				classActivity = MediaBrowserTabActivity.class;
				break;
			case GENRE:
				classActivity = InternalPlaylistItemsActivity.class;
				break;
			case PODCAST:
				classActivity = EpisodeListActivity.class;
				break;
			case USER:
				classActivity = UserPlaylistItemsActivity.class;
				break;
			default:
				// Any enum constant added later and not listed here ends up in this branch.
				throw new IllegalArgumentException("Wrong type!");
		}
		return classActivity;
	}

	/**
	 * Opens bookmarks second tab
	 * @param context application context
	 */
	public static void openBookmarksSecondTab(Context context, boolean isInMiniplayer) {
		// Same as the first-tab version, with index 1.
		openBookmarkTab(context, isInMiniplayer, 1);
	}

	/**
	 * Opens bookmarks tab with specified Tab selected.
	 * @param context application context
	 * @param idx tab index starting from 0
	 */
	public static void openBookmarkTab(Context context, boolean isInMiniplayer, int idx) {
		Intent intent = new Intent(context, BookmarkTabActivity.class);
		intent.putExtra("selectedTabIndex", idx);
		// Callers pass whether they are a mini-player activity, which asks the bookmark screen to
		// go to what is playing.
		intent.putExtra("navigateToCurrentlyPlaying", isInMiniplayer);
		intent.putExtra("parentTag", BookmarkTabActivity.class.getSimpleName());
		context.startActivity(intent);
	}

	/**
	 * Opens key app page.
	 * @param context application context
	 */
	public static void openKeyAppPage(Context context) {
		// Opens the store page for the given package id through MarketLauncher.
		MarketLauncher.showApp(context, "com.astroplayerkey");
	}

	/**
	 * Opens podcasts in media browser.
	 * @param context application context
	 */
	public static void openPodcasts(Context context) {
		Intent intent = new Intent(context, MediaBrowserTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// parentTag chooses which fragment the media browser shows first.
		intent.putExtra("parentTag", PodcastListFragment.class.getSimpleName());
		context.startActivity(intent);
	}

	/**
	 * Opens user playlists in media browser.
	 * @param context application context
	 */
	public static void openUserPlaylists(Activity context) {
		Intent intent = new Intent(context, MediaBrowserTabActivity.class);
		intent.putExtra("parentTag", UserPlaylistsFragment.class.getSimpleName());
		// addFlags keeps any flags already on the intent, while openMediaBrowser uses setFlags to
		// replace them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Uninstalls application.
	 * @param context application context
	 */
	public static void uninstallApp(Context context) {
		// ACTION_DELETE with a package: URI asks the system to show its uninstall prompt; removal
		// happens only if the user confirms there.
		Uri packageURI = Uri.parse("package:com.astroplayerdarfm");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	/**
	 * Shows sleep timer dialog
	 * @param activity current activity
	 */
	public static void showSleepTimerDialog(final Activity activity) {
		// The dialog is built on the UI thread, so the method can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						Log.v("ASTROPLAYER", "AstroTimePickerDialog.OnTimeSetListener: " + "set " + hourOfDay + ":" + minute);
						// Hours and minutes are turned into total minutes, for example 1 and 30
						// give 1*60+30 = 90. The value is saved before the old timer is cancelled
						// and the new one is set.
						Options.sleepTime = (hourOfDay*60) + minute;
						OptionsStore.saveSettings(activity);
						PlayerServiceClient.cancelSleepTimer();
						PlayerServiceClient.setSleepTime((hourOfDay*60) + minute, activity);
					}
				};
				Dialog timePickerDialog = new SleepTimerDialog(activity, onTimeSetListener);
				timePickerDialog.show();
			}
		});
	}

	/**
	 * Exit application dialog on ui thread.
	 * @param activity current activity
	 */
	public static void exitAppOnUiThread(final Activity activity) {
		// Lets background callers run exitApp, which touches the activity and must run on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				exitApp(activity);
			}
		});
	}

	/**
	 * Shows playback speed chooser in ui thread.
	 * @param activity current activity
	 */
	public static void showPlaybackSpeedOnUiThread(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showPlaybackSpeedChooser(activity);
			}
		});
	}

	/**
	 * Opens up the skin chooser.
	 * @param context the application context 
	 */
	public static void openSkinSelector(Context context) {
		// The default cover files and skin setup are prepared before the selector screen starts.
		setDefaultCovers(context);
		SkinInitializer.initialize(context);
		Intent intent = new Intent(context, SkinSelectorController.class);
		context.startActivity(intent);
	}

	/**
	 * Opens up the equalizer.
	 * @param context the application context 
	 */
	public static void openEqualizer(Context context) {
		// Built-in presets are installed before the equalizer screen opens.
		EqController.PresetStorage.installBuiltInPresets(context);
		Intent intent = new Intent(context, EqController.class);
		context.startActivity(intent);
	}

	/**
	 * Writes listed covers to the drive.
	 * @param context the application context 
	 */
	public static void setDefaultCovers(Context context) {
		// Each VersionedFile pairs a drawable resource with a target file; writeIfOutdated writes
		// it only when the stored copy is out of date.
		VersionedFile noCoverCustom = new VersionedFile(R.drawable.nocover_custom_m, AppConfig.noCoverCustomFile);
		VersionedFile noCoverBig = new VersionedFile(R.drawable.nocover_big, AppConfig.noCoverBigFile);
		noCoverCustom.writeIfOutdated(context);
		noCoverBig.writeIfOutdated(context);
	}

	/**
	 * Each sendPlayerCommandNN is called by the handleMenuAction case with the same number; this
	 * one skips forward 15 seconds.
	 */
	public static void sendPlayerCommand27() {
		PlayerServiceClient.forward15sec();
	}

	public static void sendPlayerCommand21() {
		PlayerServiceClient.forward1min();
	}

	public static void sendPlayerCommand23() {
		PlayerServiceClient.forward2min();
	}

	public static void sendPlayerCommand25() {
		PlayerServiceClient.forward3min();
	}

	/**
	 * The rewind commands use the even case numbers 20, 22, 24 and 26, and the forward ones the
	 * odd numbers 21 to 27.
	 */
	public static void sendPlayerCommand26() {
		PlayerServiceClient.rewind15sec();
	}

	public static void sendPlayerCommand20() {
		PlayerServiceClient.rewind1min();
	}

	public static void sendPlayerCommand22() {
		PlayerServiceClient.rewind2min();
	}

	public static void sendPlayerCommand24() {
		PlayerServiceClient.rewind3min();
	}

	public static void postTask(Context context) {
		// Called for case 28; the dialog is shown through DialogUtils.
		DialogUtils.showDialog(new GotoDialog(context));
	}

	public static void sendPlayerCommand30() {
		PlayerServiceClient.beginPlayList();
	}

	/**
	 * Only scrobbling items are mapped, and the subtitle string picks the SpeedOption; for example
	 * "MENU_SET_NORMAL" gives SPEED_NORMAL. Any other subtitle, or a non-scrobbling item, returns
	 * null, and showPlaybackSpeedChooser leaves null results out of its list.
	 */
	public static SpeedMenuAction buildSpeedMenuItem(Context context, SelectableItem menuItem) {
		SpeedMenuAction menuAction = null;
		if (menuItem.isScrobbling()) {
			if (menuItem.subtitle.equals("MENU_SET_600")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_200, context);
			} else if (menuItem.subtitle.equals("MENU_SET_500")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_175, context);
			} else if (menuItem.subtitle.equals("MENU_SET_400")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_150, context);
			} else if (menuItem.subtitle.equals("MENU_SET_300")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_140, context);
			} else if (menuItem.subtitle.equals("MENU_SET_250")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_130, context);
			} else if (menuItem.subtitle.equals("MENU_SET_200")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_120, context);
			} else if (menuItem.subtitle.equals("MENU_SET_175")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_110, context);
			} else if (menuItem.subtitle.equals("MENU_SET_150")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_090, context);
			} else if (menuItem.subtitle.equals("MENU_SET_135")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_080, context);
			} else if (menuItem.subtitle.equals("MENU_SET_NORMAL")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_NORMAL, context);
			} else if (menuItem.subtitle.equals("MENU_SET_FASTER")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_FASTER, context);
			} else if (menuItem.subtitle.equals("MENU_SET_SLOWER")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_SLOWER, context);
			} else if (menuItem.subtitle.equals("MENU_SPEED_OPTIONS")) {
				menuAction = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_OPTIONS, context);
			}
		}
		return menuAction;
	}

	public static void openPlaybackSpeedOptions(Context context) {
		// The hint toast is posted before the options screen starts.
		DialogUtils2.postToast(R.string.PLAYBACK_SPEED_HINT, context);
		Intent i = new Intent(context, PlaybackSpeedOptions.class);
		context.startActivity(i);
	}

	public static void openSoundSettings(Context context) {
		Intent openSoundSettings = new Intent(context, SoundSettingsActivity.class);
		context.startActivity(openSoundSettings);
	}


	public static void openFeedback(Context context) {
		Intent openFeedbackIntent = new Intent(context, FeedbackController.class);
		context.startActivity(openFeedbackIntent);
	}

	public static void openBackup(Context context) {
		Intent openBackupIntent = new Intent(context, BackupController.class);
		context.startActivity(openBackupIntent);
	}


	public static void openEqualizerSettings(final Context context) {
		// Confirmation is skipped only when experimental mode is on and the equalizer mode is
		// already "android"; otherwise the user must agree to switch both.
		if(Options.useExperimentalPlayerMode == false || !Options.equalizerMode.equals("android")) {
			final DialogInterface.OnClickListener equalizerListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// On confirm, the service gets the new mode and the track is reset before the
					// equalizer mode is saved and the sound settings open.
					Options.useExperimentalPlayerMode = true;
					PlayerServiceClient.setExperimentalMode(Options.useExperimentalPlayerMode);
					PlayerServiceClient.resetCurrentTrack();
					Options.equalizerMode = "android";
					OptionsStore.saveSettings(context);
					openSoundSettings(context);
				}
			};
			// "skipEqConfirmation" is the key for the don't-ask-again checkbox, which starts
			// unchecked; only the confirm button has a listener here.
			Dialog confirmationDialog = DialogUtils2.createOptionCheckboxDialog(context,
					context.getString(R.string.CONFIRMATION),
					context.getString(R.string.SOUND_SETTINGS_CONFIRMATION),
					context.getString(R.string.DONT_ASK_AGAIN),
					false,
					equalizerListener,
					"skipEqConfirmation").create();
			confirmationDialog.show();
		}
		else {
			openSoundSettings(context);
		}
	}


	/**
	 * Runs activity associated with the menu action.
	 * @param activity the activity where core actions are initiated 
	 * @param actionClassifier type of activity to open
	 */
	public static boolean handleMenuAction(final Activity activity, int actionClassifier) {
		// Returns true for every listed code, including the no-op 5 and 29, and false only in the
		// default branch; for example 8 shows the exit dialog and returns true, and 42 returns
		// false.
		boolean success = true;

		switch(actionClassifier) {
		case 0:
			openOptions(activity);
			break;
		case 1:
			// Passes whether the caller is a mini-player activity, so the bookmark screen can go
			// to what is playing.
			openBookmarksFirstTab(activity, activity instanceof MiniPlayerActionBarActivity);
			break;
		case 2:
			showCurrentPlaybackMessage(activity);
			break;
		case 3:
			openPodcasts(activity);
			break;
		case 4:
			openUserPlaylists(activity);
			break;
		case 5:
		// Codes 5 and 29 are accepted but do nothing.
		case 29:
			break;
		case 7:
			openAbout(activity);
			break;
		case 8:
			showExitDialogOnUiThread(activity);
			break;
		case 9:
			uninstallApp(activity);
			break;
		case 10:
			showSleepTimerDialog(activity);
			break;
		case 12:
			openMediaBrowser(activity);
			break;
		case 13:
			showPlaybackSpeedOnUiThread(activity);
			break;
		case 14:
			openKeyAppPage(activity);
			break;
		case 15:
			MarketLauncher.showThisApp(activity);
			break;
		case 16:
			openSkinSelector(activity);
			break;
		case 17:
			openEqualizer(activity);
			break;
		case 20:
			sendPlayerCommand20();
			break;
		case 21:
			sendPlayerCommand21();
			break;
		case 22:
			sendPlayerCommand22();
			break;
		case 23:
			sendPlayerCommand23();
			break;
		case 24:
			sendPlayerCommand24();
			break;
		case 25:
			sendPlayerCommand25();
			break;
		case 26:
			sendPlayerCommand26();
			break;
		case 27:
			sendPlayerCommand27();
			break;
		case 28:
			postTask(activity);
			break;
		case 30:
			sendPlayerCommand30();
			break;
		case 31:
			PlayerServiceClient.stop();
			break;
		case 32:
			openFeedback(activity);
			break;
		case 33:
			openBackup(activity);
			break;
		case 36:
			openEqualizerSettings(activity);
			break;
		case 63:
			startMediaScan(activity);
			break;
		case 83:
			// Starts a feed refresh from the calling activity.
			new FeedUpdater(activity).update(false);
			break;
		case 84:
			openSettings(activity);
			break;
		case 85:
			// skip all: the queued episodes are marked skipped
			ArticleDao.changeState(activity.getApplicationContext(), Article.STATE_INQUEUE, Article.STATE_SKIPPED);
			break;
		case 86:
			confirmLogout(activity);
			break;
		default:
			// ignore
			success = false;
			break;
		}
		return success;
	}

	public static void startMediaScan(Context context) {
		// The scan service is started and the toast shows right away, without waiting for the
		// scan.
		context.startService(TagScannerService.createIntent(context));
		Toast.makeText(context, R.string.SCANNING_MEDIA, Toast.LENGTH_SHORT).show();
	}

	public static void showExitDialogOnUiThread(final Activity activity) {
		// Builds the exit dialog on the UI thread for callers on other threads.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showExitConfirmation(activity);
			}
		});
	}

	/**
	 * On confirm, clears the stored credentials in Options and the feed session id, queues deletes
	 * of all rows in the feed, article, playlist, bookmark and media tables, broadcasts a feed
	 * update, and then exits. exitApp saves settings, so the cleared credentials are written too.
	 */
	public static void confirmLogout(final Activity activity) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Options.darFmUserName = "";
				Options.darFmPassword = "";
				Options.darFmUse = false;
				DarFmFeedParser.setSessionId("");
                // The article and feed deletes go in one task and the playlist, bookmark and media
                // deletes in a second task.
                DatabaseManager.getInstance(activity).execute(new DatabaseTask() {
                    @Override
                    public Object run(SQLiteDatabase db) {
                        String sql = "delete from articles";
                        db.execSQL(sql);
                        sql = "delete from feeds";
                        db.execSQL(sql);
                        return null;
                    }
                }, false);
				DatabaseManager.getInstance(activity).execute(new DatabaseTask() {
					@Override
					public Object run(SQLiteDatabase db) {
						db.execSQL("delete from t_entry");
						db.execSQL("delete from t_playlist");
						db.execSQL("delete from t_bookmark");
						db.execSQL("delete from t_filebrowser");
						db.execSQL("delete from t_media");
						return null;
					}
				}, false);
				// The broadcast is sent before exitApp, which ends the process.
				activity.sendBroadcast(FeedTable.feedUpdatedIntent(activity));
				ActivityNavigator.exitApp(activity);
			}
		};
		DialogUtils2.createConfirmDialog(activity, activity.getString(R.string.CONFIRMATION),
				activity.getString(R.string.LOGOUT_CONFIRMATION), onClickListener).show();
	}

	public static void openSettings(Activity activity) {
		Intent intent;
		// Devices below Ice Cream Sandwich get the old settings screen, all others the new one.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent = new Intent(activity, OldSettingsActivity.class);
		} else {
			intent = new Intent(activity, NewSettingsActivity.class);
		}
		activity.startActivity(intent);
	}

	public static void exitApp(final Activity activity) {
		// Settings are saved first because terminateProcess ends with System.exit, after which
		// nothing else runs.
		OptionsStore.saveSettings(activity);
		moveToBackground(activity);
		terminateProcess(activity);
	}

	private static void moveToBackground(final Activity activity) {
		// Playback is paused before the task goes to the back and the window is hidden.
		PlayerServiceClient.pause();
		activity.moveTaskToBack(true);
		activity.setVisible(false);
	}

	private static void terminateProcess(final Activity activity) {
		Log.d("ASTROPLAYER", "closeApplication");
		// The service is stopped and unbound, the shake listener and other receivers get stop
		// broadcasts, and the database manager is released, all before the activity finishes.
		PlayerServiceClient.stopPlayerService(activity.getApplicationContext());
		PlayerServiceClient.unbindFromService(activity.getApplicationContext());
		activity.sendBroadcast(new Intent("ShakeManager.ACTION").putExtra("COMMAND", BroadShakeCommander.COMMAND_STOP));
		activity.sendBroadcast(new Intent("astro.stopped"));
		DatabaseManager.release();
		activity.finish();
		// Ends the whole process, so no code after this call runs in any thread.
		System.exit(0);
	}

	private static void showExitConfirmation(final Activity activity) {
		final DialogInterface.OnClickListener onClickListenerExitApp =	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// When the skip option is on, the choice is remembered: exit sets AutoExit to
				// true, minimize sets it to false.
				if (Options.skipExitHideConfirmation) {
					Options.skipExitHideConfirmationAutoExit = true;
					OptionsStore.saveSettingsInBackground(activity);
				}
				exitApp(activity);
			}
		};

		DialogInterface.OnClickListener onClickListenerMiniModeApp = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Options.skipExitHideConfirmation) {
					Options.skipExitHideConfirmationAutoExit = false;
					OptionsStore.saveSettingsInBackground(activity);
				}
				// Minimize only moves the task back; unlike moveToBackground it does not pause
				// playback or hide the window.
				activity.moveTaskToBack(true);
			}
		};
		DialogInterface.OnClickListener onClickListenerSkipExitHideConfirmation = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The third button turns the skip option off if it is on, so the question is asked
				// again.
				if (Options.skipExitHideConfirmation) {
					Options.skipExitHideConfirmation = false;
					OptionsStore.saveSettingsInBackground(activity);
				}

			}
		};
		// The three listeners are passed in the order exit, minimize, stop skipping.
		AlertDialog.Builder builder = DialogUtils2.createThreeButtonDialog(activity,
				activity.getString(R.string.CONFIRMATION),
				activity.getString(R.string.EXIT_CONFIRMATION), onClickListenerExitApp, onClickListenerMiniModeApp, onClickListenerSkipExitHideConfirmation);
		Dialog dialog = builder.create();
		dialog.show();
	}

	private static void showPlaybackSpeedChooser(final Context context) {
		// Collects an action for each scrobbling selectable item in MenuRegistry that maps to a
		// speed; the label array keeps the same order, so the dialog's index picks the matching
		// action.
		final List<SpeedMenuAction> speedActions = new ArrayList<SpeedMenuAction>();

		for(ScrobbleSettings item : MenuRegistry.playbackSpeedMenuItems)
			if(item instanceof SelectableItem) {
				SelectableItem menuItem = (SelectableItem)item;
				if(menuItem.isScrobbling()){
					SpeedMenuAction menuAction = buildSpeedMenuItem(context, menuItem);
					if(menuAction != null) {
						speedActions.add(menuAction);
					}
				}
			}
		final String[] items = new String[speedActions.size()];
		int i = 0;
		for(MenuAction act : speedActions) {
			items[i++] = act.getLabel();
		}
		// With no usable items, no dialog is shown.
		if(speedActions.size() == 0)
			return;
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Without experimental mode, any choice opens the speed options screen instead of
				// setting a speed.
				if(!Options.useExperimentalPlayerMode) {
					openPlaybackSpeedOptions(context);
				} else {
					speedActions.get(which).execute();

				}
			}
		};
		DialogUtils2.createListDialog(context, context.getString(R.string.PLAYBACK_SPEED),
				items, onClickListener).show();
	}

	/**
	 * Closes application from specified activity.
	 * @param activity activity to close the application from
	 */
	public static void closeAppFromActivity(Activity activity) {
		// Same steps as exitApp except that settings are not saved first.
		moveToBackground(activity);
		terminateProcess(activity);
	}

	/**
	 * Creates and show toast message.
	 * @param context application context
	 * @param s toast message
	 * @param toastType toast type
	 */
	public static void showMessage(Context context, String s, int toastType) {
		// The toast type is passed straight to DialogUtils.
		DialogUtils.showToast(context, s, toastType);
	}

	/**
	 * Creates demand to open menu and dispatch instructions into MenuActivity. 
	 * @param context application context
	 * @param centerX horizontal center of the radial menu
	 * @param centerY vertical center of the radial menu
	 */
	public static void openMenu(Context context, float centerX, float centerY) {
		Intent intent = new Intent(context, MenuActivity.class);
		// The center coordinates are cut to int, so 120.7 becomes 120.
		intent.putExtra(MenuActivity.centerXExtra, (int) centerX);
		intent.putExtra(MenuActivity.centerYExtra, (int) centerY);
		intent.putExtra(MenuActivity.builderExtra, new PlaybackSpeedMenuBuilder());
		context.startActivity(intent);
	}

	public static void openBookmarksList(Context context) {
		// Unlike openBookmarkTab, this sets no navigateToCurrentlyPlaying extra.
		Intent intent = new Intent(context, BookmarkTabActivity.class);
		intent.putExtra("parentTag", BookmarkTabActivity.class.getSimpleName());
		intent.putExtra("selectedTabIndex", 0);
		context.startActivity(intent);
	}

	/**
	 * Tells the open lists that playlists changed, so they load them again.
	 * @param context application context
	 */
	public static void refreshPlaylists(Context context) {
		// Receivers listening for this action reload their playlist data.
		context.sendBroadcast(new Intent("com.gardatro.MEDIA_UPDATED"));
	}

	public static void openFileBrowser(Context context, Fragment parent) {
		// The result returns to the fragment's onActivityResult with request code 0.
		final Intent toOpen = new Intent(FileListActivity.PICK_MEDIA, null, context, FileListActivity.class);
		parent.startActivityForResult(toOpen, 0);
	}

	public static void enableSkinButtons(Context context) {
		MainActivity.customizeButtonsMode = true;
		// A toast duration of 1 is Toast.LENGTH_LONG.
		if(MainActivity.customizeButtonsMode)
			Toast.makeText(context, R.string.MODE_CHANGE_SKIN_BUTTONS_DESC, 1).show();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics;
		metrics = new DisplayMetrics();
		// Fills a new DisplayMetrics object from the default display on each call.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Makes the audio file the default ringtone (type 0), notification sound (1) or alarm (2).
	 * The file is looked up in the media store and added there when missing.
	 */
	public static void assignRingtone(Activity activity, String filePath, int type) {
		// Both arrays are indexed by type: 0 is ringtone, 1 notification, 2 alarm; any other type
		// throws ArrayIndexOutOfBoundsException at columns[type].
		int[] ringtoneTypes = { android.media.RingtoneManager.TYPE_RINGTONE,
				android.media.RingtoneManager.TYPE_NOTIFICATION, android.media.RingtoneManager.TYPE_ALARM };
		String[] columns = { android.provider.MediaStore.Audio.Media.IS_RINGTONE,
				android.provider.MediaStore.Audio.Media.IS_NOTIFICATION, android.provider.MediaStore.Audio.Media.IS_ALARM };
		// The content URI depends on the path, so internal and external files go to their own
		// media tables.
		Uri contentUri = android.provider.MediaStore.Audio.Media.getContentUriForPath(filePath);
		android.content.ContentResolver resolver = activity.getContentResolver();
		Uri uri = null;
		// Looks up the media row by its DATA column, which holds the file path.
		android.database.Cursor c = resolver.query(contentUri, new String[] { android.provider.MediaStore.Audio.Media._ID },
				android.provider.MediaStore.Audio.Media.DATA + "=?", new String[] { filePath }, null);
		try {
			if (c != null && c.moveToFirst()) {
				uri = android.content.ContentUris.withAppendedId(contentUri, c.getLong(0));
			}
		} finally {
			// The cursor is closed even if reading its id throws.
			if (c != null) {
				c.close();
			}
		}
		android.content.ContentValues values = new android.content.ContentValues();
		// Sets only the one flag column for the type; for example type 2 sets IS_ALARM to true.
		values.put(columns[type], true);
		// A file the media store doesn't know is inserted with its path and file name as title, so
		// "/music/song.mp3" gets the title "song.mp3"; a known row is only updated.
		if (uri == null) {
			values.put(android.provider.MediaStore.Audio.Media.DATA, filePath);
			values.put(android.provider.MediaStore.Audio.Media.TITLE, new java.io.File(filePath).getName());
			uri = resolver.insert(contentUri, values);
		} else {
			resolver.update(uri, values, null, null);
		}
		// If insert returns null, the system default is left unchanged.
		if (uri != null) {
			android.media.RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneTypes[type], uri);
		}
	}
}
