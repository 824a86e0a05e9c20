/*
 * Binds the now-playing view to the player. Subclasses build the view in initViews. This class
 * then sends clicks, seek-bar drags and rating changes to the player client and track repository,
 * and pushes position, play state and cover art back into the view. View work started from player
 * callbacks, the timer or cover loaders is posted with runOnUiThread. sync(false) refreshes only
 * the position and only while the view is shown, and sync(true) reloads the track info.
 * updatePlayState, refreshControls, updateControls and reset use nowPlaying without a null check,
 * so a subclass must set it before they run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.gardatro.MainActivity;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.gui.coverart.CoverArtController;
import com.gardatro.gui.customizablebuttons.CustomActionButtonsController;
import com.gardatro.gui.lyrics.LyricsActivity;
import com.astroplayerdarfm.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MainControl for the main Now Playing screen
 * 
 * A Controller in Swing speak as it connects the view and player Model
 * 
 */
public abstract class BaseController implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnLongClickListener, View.OnTouchListener,
		RatingBar.OnRatingBarChangeListener, SeekBar.OnSeekBarChangeListener, Cancellable,
		Syncable, PositionListener {
	protected NowPlayingView nowPlaying;

	protected MainActivity activity;

	protected View activeView;

	/**
	 * Volatile so that a callback stored by one thread is seen by the others.
	 */
	protected volatile StoppableTask coverCallback;
	/**
	 * True between beginSeek and endSeek. While it is set, refreshPosition passes force=false to
	 * seekTo.
	 */
	private boolean seeking = false;
	protected String progressText = "0:00";
	/**
	 * Zero means no position is known yet, and refreshPosition then falls back to a full forced
	 * sync.
	 */
	protected long lastPosition = 0;
	/**
	 * The current track's length in seconds, and as text.
	 */
	protected int duration;
	protected String durationText = "0:00";
	private Timer timer = null;
	/**
	 * elapsedRealtime of the latest user drag on the seek bar, or -1 before the first one.
	 */
	long lastSeekTime = -1;

	public BaseController(MainActivity activity) {
		this.activity = activity;
		// initViews runs inside this constructor, before the subclass field initializers. It must
		// not rely on them, and any field it sets that also has an initializer is overwritten
		// afterwards.
		initViews();
	}

	public MainActivity getActivity() {
		return activity;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public abstract void initViews();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onDestroy();

	protected abstract void updateTrackInfo();

	protected abstract void seekTo(int progress, boolean force, boolean buttonClick);

	protected abstract void clearDisplay();

	/**
	 * Attach a listener of this controller to a button
	 * 
	 * @param button
	 *            Button to attach the listeners to
	 */
	protected void attachListeners(ImageButton button) {
		if (button != null) {
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setOnTouchListener(this);
			button.setOnFocusChangeListener(this);
		}
	}

	protected void attachImageListeners(ImageView button) {
		if (button != null) {
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setOnTouchListener(this);
			button.setOnFocusChangeListener(this);
		}
	}

	protected void attachViewListeners(View view) {
		if (view != null) {
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			view.setOnTouchListener(this);
			view.setOnFocusChangeListener(this);
		}
	}

	protected void attachListener(View view, BaseController listener) {
		view.setOnClickListener(listener);
		view.setOnLongClickListener(listener);
	}

	public void startTimer() {
		timer = new Timer();

		// Schedule a task for single execution after a specified delay.
		TimerTask updateTask = new TimerTask() {

			@Override
			public void run() {
			    // This runs once, on the Timer's own thread rather than the UI thread, and calls
			    // updateProgress only when stopPlaybackOnPause is set and a view exists.
			    if (MainActivity.stopPlaybackOnPause && nowPlaying != null)
			    	updateProgress();
			}
		};
		timer.schedule(updateTask, 3500L);
	}

	public void stopTimer() {
		if (timer != null) {
			// purge drops the cancelled tasks and cancel ends the timer thread. A cancelled Timer
			// takes no new tasks, so startTimer builds a new one each time.
			timer.purge();
			timer.cancel();
		}
	}

	public abstract void updateProgress();

	public void showMenu() {
		ActivityNavigator.openUserPlaylists(activity);
	}

	protected String shuffleLabel() {
		return Options.shuffle ? activity
				.getString(R.string.SHUFFLE_IS_ON) : activity
				.getString(com.astroplayerdarfm.R.string.SHUFFLE_IS_OFF);
	}

	protected String repeatLabel() {
		// A repeatType of 1 reads as repeat all, any larger value as repeat one, and zero or below
		// as off.
		return Options.repeatType > 0 ? Options.repeatType == 1 ? activity
				.getString(R.string.REPEAT_ALL_IS_ON) : activity
				.getString(R.string.REPEAT_ONE_IS_ON) : activity
				.getString(R.string.REPEAT_IS_OFF);
	}

	public void onSettingsClick(View v) {
		ActivityNavigator.showPlaybackSpeedOnUiThread(activity);
	}

	/**
	 * Open File Opening Dialog
	 */
	public void onPlayPause() {
		activity.showOpenDialog();
	}

	/**
	 * Opens the lyrics screen, or fetches lyrics when the track has none
	 */
	public void openLyrics() {
		Intent lyricsIntent = new Intent(activity.getApplicationContext(),
				LyricsActivity.class);
		Track track = TrackRepository.getInstance().getTrack(
				PlayerServiceClient.getCurrentTrack());

		if (track != null) {
			// Empty or "NO_LYRICS" lyrics start a fetch,
			// and anything else is shown. With no current track nothing happens.
			if (track.getLyrics().equals("NO_LYRICS")
					|| track.getLyrics().equals("")) {
				MainActivity.fetchLyrics(activity);
			} else {
				lyricsIntent.putExtra("LYRIC_TEXT", track.getLyrics());
				activity.startActivity(lyricsIntent);
			}
		}
	}

	/**
	 * Shows the hint returned when a bookmark is saved
	 */
	public void showCurrentInfo() {
		// A null hint shows nothing. Otherwise the toast and vibration are posted to the UI
		// thread, whichever thread calls this.
		String v = PlayerServiceClient.createSavedBookmarkAndReturnHint();
				if (v != null) {
					final String hint = v;
					this.activity.runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils2.toastAndVibrate(hint,
									BaseController.this.activity
											.getApplicationContext());
						}
					});
				}
	}

	/**
	 * Opens the cover art screen
	 */
	public void openCoverArt() {
		Intent coverArtActivity = new Intent(activity.getApplicationContext(),
				CoverArtController.class);
		// The result comes back to the activity's onActivityResult with request code 4.
		activity.startActivityForResult(coverArtActivity, 4);
	}

	/**
	 * Listen to player position updates and load the given track into the view
	 */
	@Override
	public void positionChanged(final long position, int bitRate,
			final long trackId) {
		// position and bitRate are not used. The track is looked up by id, then the track and its
		// info are redrawn, both on the UI thread.
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				Track track = TrackRepository.getInstance().getTrack(trackId);
				updateTrack(track);
				updateTrackInfo();
			}
		});
	}

	private void setCoverBitmap(final Bitmap bitmap) {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				if (nowPlaying != null) {
					// The bitmap is applied unless the view is a BasePlayerView whose cover image
					// view is missing.
					if (!(nowPlaying instanceof BasePlayerView)
							|| (((BasePlayerView) nowPlaying).getCover() != null)) {
						nowPlaying.setCoverArt(bitmap);
					}
				}
			}
		});
	}

	private void setCoverBitmapAt(final Bitmap bitmap, final int pos) {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				if (nowPlaying != null) {
					if (!(nowPlaying instanceof BasePlayerView)
							|| (((BasePlayerView) nowPlaying).getCover() != null)) {
						// Same guard as setCoverBitmap, but the bitmap goes to slot pos of the
						// view.
						nowPlaying.showCover(bitmap, pos);
					}
				}
			}
		});
	}

	public void skipForward() {
		activity.openMediaBrowser();
	}

	public void skipBack() {
		activity.openMediaBrowser();
	}

	/**
	 * Update play/pause button's state
	 */
	public void updatePlayState() {
		final boolean isPlaying = PlayerServiceClient.isPlaying();
		// Requires nowPlaying to be set.
		nowPlaying.setPlaying(isPlaying);

		// When Options.darFmMode is on and a ControlBar instance exists, the ControlBar shows the
		// same play state.
		if (Options.darFmMode && ControlBar.getInstance() != null)
			ControlBar.getInstance().setPlayPauseButton(isPlaying);
	}

	public void refreshControls() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				nowPlaying.showPlayButton();
			}
		});
	}

	public void updateControls() {
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				nowPlaying.showPauseButton();
			}
		});
	}

	public void openSettingsScreen() {
		ActivityNavigator.openEqualizer((Context) activity);
	}

	public void postTask() {
		new MainHandler().post(new Runnable() {
			public void run() {
				DialogUtils.show(new GotoDialog(BaseController.this.activity));
			}
		});
	}

	public View getControlsView() {
		return (View) nowPlaying;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set from code arrives with fromUser false and is ignored. A user value is
		// scaled by 250, so bar value 8 seeks to 2000.
		if (fromUser) {
			lastSeekTime = SystemClock.elapsedRealtime();
			seekTo(progress * 250, true, false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// When the drag is released, the final bar value goes straight to the player client on the
		// same scale: 40 becomes 10000.
		PlayerServiceClient.seekTo(seekBar.getProgress() * 250);
	}

	@Override
	public void sync(final boolean force) {
		// Unforced calls, such as the periodic ones, do nothing while the view is off screen. The
		// work itself is posted to the UI thread.
		if (nowPlaying != null && (((View) nowPlaying).isShown() || force)) {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					if (force) {
						updateTrackInfo();
					} else {
						refreshPosition();
					}
				}
			});
		}
	}

	private void refreshPosition() {
		// With no known position, sync(true) posts a full updateTrackInfo instead of a position
		// update.
		if (lastPosition == 0) {
			sync(true);
		} else {
			// force is the negation of seeking: true normally, false between beginSeek and
			// endSeek.
			seekTo(PlayerServiceClient.getCurrentTrackProgress(), seeking == false, false);
		}
	}

	public void beginSeek() {
		seeking = true;
	}

	public void endSeek() {
		seeking = false;
	}

	public void showPreviousCover() {
		Log.v("ASTROPLAYER",
				"Arrived MainController Cover Previous");

		Track track = TrackRepository.getInstance().getTrack(
				PlayerServiceClient.getCurrentTrack());

		if (track != null) {
			String[] tags = track.getTags();
			StringBuilder sb = new StringBuilder();
			;
			// tags[0] holds the chosen cover path and the later entries the candidates. The first
			// candidate equal to it selects the entry just before it, wrapping to the last. For
			// example, [b, a, b, c] matches at index 2 and selects a. [a, a, b, c] matches at 1,
			// and index 0 wraps to 3, which selects c. With no match, index 0 leaves tags[0]
			// unchanged. An empty array changes nothing.
			int selectedPath = 0;
			if (tags.length > 0) {
				for (int i = 1; i < track.getTags().length; i++) {
					if (tags[0].equals(tags[i])) {
						selectedPath = i - 1;
						if (selectedPath < 1) {
							selectedPath = tags.length - 1;
						}
						break;
					}
				}
				tags[0] = tags[selectedPath];

				// Every entry, including the new tags[0], is written followed by a bar, so [a, a,
				// b, c] is stored as "a|a|b|c|".
				for (String s : tags) {
					sb.append(s).append("|");
				}

				TrackRepository.getInstance().updateCoverArt(sb.toString(),
						track.getMediaId(), null, null, null, null);
				track.setTags(tags);
				// The repository cache is dropped after the write, and the view is then redrawn
				// from the already edited track object.
				TrackRepository.getInstance().clearCache();
				updateTrack(track);
			}

		}
	}

	public void refreshCover() {
		Track track = TrackRepository.getInstance().getTrack(
				PlayerServiceClient.getCurrentTrack());
		updateTrack(track);
	}

	public abstract void updateTrack(final Track track);

	protected StoppableTask createCoverCallback() {

		StoppableTask callback = new StoppableTask() {
			@Override
			public void onExecute(Object... parameters) {
				// Acts only on exactly one argument that is a Bitmap not yet recycled. Any other
				// call is dropped without effect.
				if (parameters != null && parameters.length == 1) {
					if ((parameters[0] instanceof Bitmap)
							&& (!((Bitmap) parameters[0]).isRecycled())) {
						setCoverBitmap((Bitmap) parameters[0]);
					}
				}
			}

		};

		return callback;
	}

	protected StoppableTask createCoverCallbackAt(final int pos) {

		StoppableTask callback = new StoppableTask() {
			@Override
			public void onExecute(Object... parameters) {
				// Same checks as createCoverCallback, with pos captured for setCoverBitmapAt.
				if (parameters != null && parameters.length == 1) {
					if ((parameters[0] instanceof Bitmap)
							&& (!((Bitmap) parameters[0]).isRecycled())) {
						setCoverBitmapAt((Bitmap) parameters[0], pos);
					}
				}
			}

		};

		return callback;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		if (fromUser) {
			Track track = TrackRepository.getInstance().getTrack(
					PlayerServiceClient.getCurrentTrack());

			if (track != null) {
				// The float rating is truncated, so 3.5 stars is stored as 3.
				track.setRating((int) rating);
			}
		}
	}

	/**
	 * Methods for NowPlayingView
	 */
	public void animateIn(Animation nowPlayingIn, Animation controlsIn) {
		if (nowPlaying != null) {
			nowPlaying.animateIn(nowPlayingIn, controlsIn);
		}
	}

	public void animateOut(Animation nowPlayingOut, Animation controlsOut) {
		if (nowPlaying != null) {
			nowPlaying.animateOut(nowPlayingOut, controlsOut);
		}
	}

	public abstract void setButtonImage(ImageButton button, int image);

	public abstract void setButtonAction(ImageButton button, int actionCode,
			String command);

	public void showControls() {
		if (nowPlaying != null) {
			nowPlaying.hideControls();
		}
	}

	public void hideControls() {
		if (nowPlaying != null)
			nowPlaying.showProgress();
	}

	public abstract void setStatusText(String text);

	public abstract void enableButton(ImageButton button);

	public abstract void setButtonLabel(ImageButton btn, String label);

	public abstract void setNormalButton(ImageButton button);

	public abstract void setPressedButton(ImageButton button);


	public ImageButton getActiveButton() {
		ImageButton button = null;

		// Null unless the active view is an ImageButton.
		if (activeView != null && activeView instanceof ImageButton)
			button = (ImageButton) activeView;

		return button;
	}

	/**
	 * Links specified button to the given action
	 * 
	 * @param buttonClicked
	 *            button to which action is associated
	 * @param actionPressed
	 *            action
	 * @return the button if the action was bound, otherwise null
	 */
	public ImageButton bindAction(ImageButton buttonClicked,
			String actionPressed) {
		ImageButton button = null;
		// Returns null and binds nothing when the button is null or has no tag.
		if (buttonClicked != null && buttonClicked.getTag() != null) {
			// The action-buttons file is reset when it is missing, before the binding is written.
			if (!FileUtils2.fileExists(FileUtils2.getActionButtonsPath())) {
				FileUtils2.resetActionButtons();
			}

			String buttonId = buttonClicked.getTag().toString();
			// The binding key is the tag text followed by pendingAction, so tag "b3" with
			// pendingAction "x" gives "b3x".
			ActionProcessor.bindAction(buttonId + CustomActionButtonsController.pendingAction, actionPressed);
			button = buttonClicked;
		}

		return button;
	}

	@Override
	public void reset() {
		// Requires nowPlaying to be set.
		nowPlaying.reset();
	}
}
