/*
 * Drives a now-playing screen. initViews builds a NowPlayingView2 from the current skin resources
 * and wires this controller to its buttons as click, long-click, touch and seek-bar listener, and
 * onStart/onStop attach that view to the activity and load the current track. Track changes flow
 * through updateTrackInfo: it reads duration and position from PlayerServiceClient, scales the
 * seek bar to quarter seconds and fills the artist and title text. Covers load asynchronously
 * through StoppableTask callbacks, and each old callback is stopped before it is replaced. Touches
 * on the round buttons swap pressed and normal drawables by hit-testing a scaled radius, and
 * touches outside that radius go on to the seek bar. While playback is paused, the inner
 * TimeBlinker blinks the time text through the same getVegaView view.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatro.MainActivity;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.gui.skin.SkinSelectorController;
import com.astroplayerdarfm.R;

/**
 * Every view callback of the screen is this one object, so each handler branches on which view it
 * received by identity comparison against the current NowPlayingView2.
 */
public class PlayerViewController extends BaseController {

	/**
	 * One in-flight cover load per slot index 0..2; loadCoverArt stops the old task in a slot
	 * before replacing it.
	 */
	protected volatile StoppableTask[] coverArts = { null, null, null };
	/**
	 * Set to null by reset, after which seekTo's null check skips blinking.
	 */
	private TimeBlinker timeBlinker = new TimeBlinker();
	/**
	 * Whether the current track was found among favorites; the check posted by
	 * updateTrackInfo(Track) sets it, and updateLikeButton reads it.
	 */
	private boolean liked;
	/**
	 * lastSecond and lastDuration hold the last whole second and duration seen by seekTo; a change
	 * in either marks a new second or a new track.
	 */
	private int lastSecond;
	private long lastDuration;

	public PlayerViewController(MainActivity activity) {
		super(activity);
	}

	/**
	 * The seek listener is set only when none is present, so one already attached by initViews is
	 * kept.
	 */
	@Override
	public void onStart() {

		getVegaView().setupView(activity);

		if (getVegaView().getProgressBar() != null
				&& getVegaView().getProgressBar().getOnSeekBarChangeListener() == null) {
			getVegaView().getProgressBar().setOnSeekBarChangeListener(this);
		}
		ActionProcessor.registerAllActions();
		// onStop is reused here for its UI-thread content setup, settings save and cover load.
		onStop();
	}

	/**
	 * The content view and sync are posted to the UI thread, while the settings save and cover
	 * load start on the calling thread, using the track looked up from the service's current track
	 * id.
	 */
	@Override
	public void onStop() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setActivityContentView(getVegaView());
				sync(true);
			}
		});

		OptionsStore.saveSettingsInBackground(activity);
		updateTrack(TrackRepository.getInstance().getTrack(
				PlayerServiceClient.getCurrentTrack()));
	}

	@Override
	public void initViews() {
		if (getVegaView() != null) {
			// Drops the previous view's children before a new view replaces it in nowPlaying.
			getVegaView().removeAllViews();
		}

		// External skin resources from SkinSelectorController are used when
		// Options.externalVegaView is set, otherwise the ones from SkinResourcesFactory.
		ResourceProvider provider = Options.externalVegaView ? SkinSelectorController
				.getCurrentSkin(activity).getResources()
				: SkinResourcesFactory.of(activity);

		NowPlayingView2 nowPlayingView2 = new NowPlayingView2(activity, this,
				provider);
		if (nowPlayingView2.getProgressBar() != null) {
			nowPlayingView2.getProgressBar().setOnSeekBarChangeListener(this);
		}

		attachImageListeners(nowPlayingView2.getButtonPlayPause());
		attachImageListeners(nowPlayingView2.getButtonDown());
		attachImageListeners(nowPlayingView2.getButtonUp());
		attachImageListeners(nowPlayingView2.getButtonLike());
		attachImageListeners(nowPlayingView2.getButtonBookmark());
		attachImageListeners(nowPlayingView2.getButtonMore());
		attachImageListeners(nowPlayingView2.getButtonLeft());
		attachImageListeners(nowPlayingView2.getButtonRight());
		attachImageListeners(nowPlayingView2.getButtonPlay());

		attachViewListeners(nowPlayingView2.getDetailsLayout());
		attachViewListeners(nowPlayingView2.getDetailsLayoutLandscape());

		attachListener(nowPlayingView2.getButtonEq(), this);
		attachListener(nowPlayingView2.getButtonRepeat(), this);
		attachListener(nowPlayingView2.getButtonShuffle(), this);

		// nowPlaying is assigned last, so getVegaView returns the old view until all listeners are
		// attached.
		nowPlaying = nowPlayingView2;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onClick(final View view) {
		activeView = view;

		// In customize-buttons mode a click opens the action menu for tagged views instead of
		// running the action; untagged views do nothing.
		boolean buttonsMode = MainActivity.customizeButtonsMode
				&& getActiveButton() != null;

		if (buttonsMode) {
			if (view.getTag() != null) {
				activity.showButtonActionMenu(getActiveButton(), "");
			}
		} else {

			// Both details layouts open the playlist and the like button toggles the control
			// panel; the action of any other view is dispatched with an empty suffix on a new
			// thread, so the click callback returns without waiting for it.
			if (view == this.getVegaView().getDetailsLayout()
					|| view == this.getVegaView().getDetailsLayoutLandscape()) {

				ActivityNavigator.openPlaylistView(activity
						.getApplicationContext());

			} else if (view == this.getVegaView().getButtonLike()) {

				toggleControlPanel();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ActionProcessor
								.dispatchViewAction(activity, view, "");
					}
				}).start();
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

	}

	/**
	 * Mirrors onClick but dispatches with the "Long" suffix; returning true marks the long click
	 * consumed, so Android does not also deliver a click for it.
	 */
	@Override
	public boolean onLongClick(final View view) {
		activeView = view;

		boolean buttonsMode = MainActivity.customizeButtonsMode
				&& getActiveButton() != null;
		if (buttonsMode) {
			if (view.getTag() != null) {
				activity.showButtonActionMenu(getActiveButton(), "");
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ActionProcessor
							.dispatchViewAction(activity, view, "Long");
				}
			}).start();
		}

		return true;
	}

	/**
	 * Refreshes the whole display from the service's current track: duration, seek bar range, time
	 * texts, play state, text and like state.
	 */
	@Override
	protected void updateTrackInfo() {

		hideControlPanel();

		DebugTimer.Timer2 t = new DebugTimer.Timer2("force sync", false);

		long trackId = PlayerServiceClient.getCurrentTrack();
		Track track = TrackRepository.getInstance().getTrack(trackId);

		int realDuration;

		// The stored track duration is used when nonzero; otherwise the service duration in
		// milliseconds is divided by 1000 (215,400 ms gives 215) and, when nonzero with a real
		// track id (not -1), written back via MediaQuery.setDuration.
		if (track != null && track.getDuration() != 0)
			realDuration = (int) track.getDuration();
		else {
			realDuration = PlayerServiceClient.getDuration() / 1000;

			if (realDuration != 0 && trackId != -1) {
				MediaQuery.setDuration(trackId, realDuration);
				if (nowPlaying != null) {
					nowPlaying.hideProgress();
				}
			}
		}

		int currentTrackProgress = PlayerServiceClient.getCurrentTrackProgress();

		if (nowPlaying != null) {

			// Seek bar units are quarter seconds: a 200 s track gets max 800, matching
			// updateProgress's milliseconds / 250.
			if (getVegaView().getProgressBar() != null)
				getVegaView().getProgressBar().setMax(realDuration * 4);

			// duration and durationText must be set before seekTo, which writes durationText into
			// the view and compares duration with lastDuration.
			this.duration = realDuration;
			this.durationText = TimeFormatter.format(duration);

			seekTo(currentTrackProgress, true, true);
			updatePlayState();
			updateTrackInfo(track);

			t.logFinish();
		}
	}

	/**
	 * Casts the inherited nowPlaying, so callers rely on initViews having stored a NowPlayingView2
	 * there.
	 */
	private NowPlayingView2 getVegaView() {
		return (NowPlayingView2) nowPlaying;
	}

	@Override
	public void updateProgress() {
	}

	/**
	 * Both listeners are this controller, so cover clicks also go through onClick's view matching.
	 */
	public View.OnClickListener getClickListener() {
		return this;
	}

	public View.OnClickListener getCoverClickListener() {
		return this;
	}

	/** The context the GL cover renderer loads its placeholder from. */
	public Context getRendererSource() {
		return activity;
	}

	/**
	 * Converts milliseconds to quarter-second steps (50,000 ms gives 200) and updates the bar only
	 * when it is visible and the value changed, which avoids redundant setProgress calls.
	 */
	public void updateProgress(int progress) {

		if (getVegaView().getProgressBar() != null
				&& getVegaView().getProgressBar().getVisibility() == View.VISIBLE) {

			int seekVal = (progress) / 250;
			if (getVegaView().getProgressBar().getProgress() != seekVal) {
				getVegaView().getProgressBar().setProgress(seekVal);
			}
		} else {

			if (getVegaView().getProgressBar() != null
					&& getVegaView().getProgressBar().getVisibility() == View.VISIBLE) {

				int seekVal = (progress) / 250;
				if (getVegaView().getProgressBar().getProgress() != seekVal) {
					getVegaView().getProgressBar().setProgress(seekVal);
				}
			}
		}

	}

	/**
	 * The time texts are rewritten on every call; the blinker runs only while the service reports
	 * paused, and stop restores the text's visibility otherwise.
	 */
	@Override
	protected void seekTo(int currentTrackPosition, boolean updateSeekBar,
			boolean updateTime) {

		if (updateSeekBar)
			updateProgress(currentTrackPosition);

		// elt is the whole second (1,999 ms gives 1), so the block below runs once per new second
		// or new duration.
		int elt = currentTrackPosition / 1000;

		getVegaView()
				.getCurrentTimeTextView()
				.setText(
						getVegaView().getCounterEverySec()
								.format(currentTrackPosition).toString());
		getVegaView().getDurationTextView().setText(
				"/" + this.durationText);

		if (timeBlinker != null) {

			if (PlayerServiceClient.isPaused()) {
				timeBlinker.start2();
			} else {
				timeBlinker.stop();
			}
		}

		if (elt != lastSecond || lastDuration != duration) {

			if (lastDuration != duration) {
				lastDuration = duration;
			}

			lastSecond = elt;

			long playlistId = PlayerServiceClient.getPlaylistId();

			if (playlistId != -1
					&& PlayerServiceClient.getPlaylistPosition() < 0) {

			}

		}

	}

	@Override
	protected void clearDisplay() {
	}

	/**
	 * Does nothing for a null view or null track. A blank artist leaves an empty span string, so
	 * the previous artist text is cleared rather than kept.
	 */
	protected void updateTrackInfo(Track track) {
		if (getVegaView() != null) {
			if (track != null) {
				String artistName = track.getArtist();
				String trackName = track.getDisplayTitle(getVegaView()
						.getContext());
				SpannableString s = new SpannableString("");

				if (!StringUtils.isBlank(artistName)) {

					s = new SpannableString(artistName);

					// Bold, 1.1x size and the artist color each span the artist's full length.
					s.setSpan(new StyleSpan(Typeface.BOLD),
							0, artistName.length(), 0);

					s.setSpan(new RelativeSizeSpan(1.1f), // font size
							0, artistName.length(), 0);

					s.setSpan(new ForegroundColorSpan(getVegaView()
							.getResourceProvider().getColor(
									R.color.vega_artist)), 0, artistName
							.length(), 0);
				}

				getVegaView().getDetailsArtist().setText(s,
						TextView.BufferType.SPANNABLE);

				SpannableString s3 = new SpannableString(trackName);

				s3.setSpan(new ForegroundColorSpan(getVegaView()
						.getResourceProvider().getColor(R.color.vega_title)), 0,
						s3.length(), 0);

				getVegaView().getDetailsTitle().setText(s3,
						TextView.BufferType.SPANNABLE);

				// Both typefaces are created from the asset files again on each call.
				Typeface font = Typeface.createFromAsset(
						getVegaView().getContext().getAssets(), "HeliosC.otf");
				Typeface font2 = Typeface.createFromAsset(
						getVegaView().getContext().getAssets(),
						"HeliosC-Bold.otf");

				getVegaView().getDetailsArtist().setTypeface(font2);

				getVegaView().getDetailsTitle().setTypeface(font);

				// Runs later via the Handler; it initializes the database if needed, then shows
				// the like button only when FavoritesHelper contains the track.
				Runnable isAlreadyScrobbedCheck = new Runnable() {
					@Override
					public void run() {

						if (DatabaseManager.peekInstance() == null) {

							if (activity != null)
								DatabaseManager.initialize(activity
										.getApplicationContext());
						}

						if (FavoritesHelper.containsTrack(track.getMediaId())) {
							setLiked(true);
							updateLikeButton();
						} else {
							setLiked(false);
							hideLikeButton();
						}

					}
				};

				// new Handler() binds to the calling thread's Looper, so the favorites check runs
				// after the current message on that thread; this method needs a thread with a
				// Looper.
				Handler handler = new Handler();
				handler.post(isAlreadyScrobbedCheck);

			}
		}

	}

	/**
	 * Hit-tests the press against a circle centred in the view whose radius is a base value times
	 * the screen scale factor: play/pause 84, more 24, up/down 42 in portrait and 54/53 in
	 * landscape. Inside the circle the pressed drawable is shown; outside it, up/down forward the
	 * event to the seek bar and play/pause and more return true to consume it. Returning false
	 * otherwise lets the framework's click handling continue.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float scale = ScreenMetrics.getScaleFactor((Context) getActivity());

		int centerX = view.getWidth() / 2;
		int centerY = view.getHeight() / 2;
		final ThemeResources themeResources = ThemeResources
				.of(getVegaView().getContext());

		// Masking drops the pointer-index bits; secondary-pointer actions fall to default and
		// return false.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			if (view == getVegaView().getButtonPlayPause()) {
				// With scale 1.5 the radius is 126 px; a touch at (130,140) in a view centred at
				// (100,100) is 50 px away and counts as inside.
				if (isWithinRadius((int) (84 * scale), centerX, centerY,
						(int) event.getX(), (int) event.getY())) {

					if (PlayerServiceClient.isPlaying())
						getVegaView().getButtonPlayPause().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.pausePressed));
					else
						getVegaView().getButtonPlayPause().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.playPressed));

				} else {
					return true;
				}

			}

			if (view == getVegaView().getButtonMore()) {
				if (isWithinRadius((int) (24 * scale), centerX, centerY,
						(int) event.getX(), (int) event.getY())) {

					getVegaView().getButtonMore().setImageDrawable(
							getVegaView().getResourceProvider().getDrawable(
									themeResources.morePressed));

				} else {
					return true;
				}
			}

			if (MainActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				if (view == getVegaView().getButtonDown()) {
					if (isWithinRadius((int) (42 * scale), centerX, centerY,
							(int) event.getX(), (int) event.getY())) {

						getVegaView().getButtonDown().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.downPressedAlt));

					} else {
						forwardTouch(view, event, getVegaView()
								.getProgressBar());
						return true;
					}
				}

				if (view == getVegaView().getButtonUp()) {
					if (isWithinRadius((int) (42 * scale), centerX, centerY,
							(int) event.getX(), (int) event.getY())) {

						getVegaView().getButtonUp().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.upPressedAlt));

					} else {
						forwardTouch(view, event, getVegaView()
								.getProgressBar());
						return true;
					}
				}

				// The bookmark button has no radius test, so any press shows its pressed image.
				if (view == getVegaView().getButtonBookmark()) {

					getVegaView().getButtonBookmark().setImageDrawable(
							getVegaView().getResourceProvider().getDrawable(
									themeResources.bookmarkPressedAlt));

				}

			} else {

				if (view == getVegaView().getButtonDown()) {
					if (isWithinRadius((int) (54 * scale), centerX, centerY,
							(int) event.getX(), (int) event.getY())) {

						getVegaView().getButtonDown().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.downPressed));

					} else {
						forwardTouch(view, event, getVegaView()
								.getProgressBar());
						return true;
					}
				}

				if (view == getVegaView().getButtonUp()) {
					if (isWithinRadius((int) (53 * scale), centerX, centerY,
							(int) event.getX(), (int) event.getY())) {

						getVegaView().getButtonUp().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.upPressed));

					} else {
						forwardTouch(view, event, getVegaView()
								.getProgressBar());
						return true;
					}
				}

				if (view == getVegaView().getButtonBookmark()) {

					getVegaView().getButtonBookmark().setImageDrawable(
							getVegaView().getResourceProvider().getDrawable(
									themeResources.bookmarkPressed));

				}

			}
			break;
		case MotionEvent.ACTION_MOVE:

			// outside the button radius the move goes to the seek bar
			if (view == getVegaView().getButtonUp()
					|| view == getVegaView().getButtonDown()) {
				// The move radius repeats the ACTION_DOWN radius for the same button and
				// orientation, so a drag that leaves the circle continues as a seek-bar drag.
				int moveRadius = MainActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT ? 42
						: (view == getVegaView().getButtonDown() ? 54 : 53);
				if (isWithinRadius((int) (moveRadius * scale), centerX, centerY,
						(int) event.getX(), (int) event.getY())) {

				} else {
					forwardTouch(view, event, getVegaView().getProgressBar());
					return true;
				}
			}

			if (view == getVegaView().getButtonMore()) {

				// The more button's normal image is restored 400 ms after a move event, and each
				// move posts another restore.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getVegaView().getButtonMore().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.moreNormal));

					}
				}, 400);
			}

			break;
		// when users lifts finger
		case MotionEvent.ACTION_UP:

			// The view's layout params must be RelativeLayout.LayoutParams, or this cast throws
			// ClassCastException.
			int margin = ((RelativeLayout.LayoutParams) view.getLayoutParams())
					.bottomMargin;
			int width = view.getWidth();
			int height = view.getHeight();

			// images are reset only when the finger is lifted outside the
			// centred area above the bottom margin
			if (event.getX() > this.getVegaView().getContext().getResources()
					.getDisplayMetrics().widthPixels
					/ 2
					+ width
					/ 2
					|| event.getX() < this.getVegaView().getContext()
							.getResources().getDisplayMetrics().widthPixels
							/ 2 - width / 2
					||

					event.getY() < this.getVegaView().getContext()
							.getResources().getDisplayMetrics().heightPixels
							- margin - height
					|| event.getY() > this.getVegaView().getContext()
							.getResources().getDisplayMetrics().heightPixels
							- margin) {

				if (view == this.getVegaView().getButtonPlayPause()) {
					if (PlayerServiceClient.isPlaying())
						getVegaView().getButtonPlayPause().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.pauseNormal));
					else
						getVegaView().getButtonPlayPause().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.playNormal));

				}

				// Lifting off-circle on the more button returns true without restoring its image.
				if (view == getVegaView().getButtonMore()) {
					if (isWithinRadius((int) (24 * scale), centerX, centerY,
							(int) event.getX(), (int) event.getY())) {

						getVegaView().getButtonMore().setImageDrawable(
								getVegaView().getResourceProvider().getDrawable(
										themeResources.moreNormal));

					} else {
						return true;
					}

				}

				// Lifting outside the circle forwards the up event so the seek bar finishes the
				// drag, and returns early after restoring the normal image; inside, the normal
				// image is restored and false lets the click proceed.
				if (MainActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					if (view == getVegaView().getButtonDown()) {
						if (isWithinRadius((int) (42 * scale), centerX,
								centerY, (int) event.getX(),
								(int) event.getY())) {

						} else {
							forwardTouch(view, event, getVegaView()
									.getProgressBar());

							getVegaView()
									.getButtonDown()
									.setImageDrawable(
											getVegaView()
													.getResourceProvider()
													.getDrawable(
															themeResources.downNormalAlt));
							return true;
						}

						getVegaView()
								.getButtonDown()
								.setImageDrawable(
										getVegaView()
												.getResourceProvider()
												.getDrawable(
														themeResources.downNormalAlt));

					}

					if (view == getVegaView().getButtonUp()) {
						if (isWithinRadius((int) (42 * scale), centerX,
								centerY, (int) event.getX(),
								(int) event.getY())) {

						} else {
							forwardTouch(view, event, getVegaView()
									.getProgressBar());

							getVegaView()
									.getButtonUp()
									.setImageDrawable(
											getVegaView()
													.getResourceProvider()
													.getDrawable(
															themeResources.upNormalAlt));
							return true;
						}

						getVegaView()
								.getButtonUp()
								.setImageDrawable(
										getVegaView()
												.getResourceProvider()
												.getDrawable(
														themeResources.upNormalAlt));

					}

					if (view == getVegaView().getButtonBookmark()) {

						getVegaView()
								.getButtonBookmark()
								.setImageDrawable(
										getVegaView()
												.getResourceProvider()
												.getDrawable(
														themeResources.bookmarkNormalAlt));

					}
				} else {
					if (view == getVegaView().getButtonDown()) {
						if (isWithinRadius((int) (54 * scale), centerX,
								centerY, (int) event.getX(),
								(int) event.getY())) {

						} else {
							forwardTouch(view, event, getVegaView()
									.getProgressBar());

							getVegaView()
									.getButtonDown()
									.setImageDrawable(
											getVegaView()
													.getResourceProvider()
													.getDrawable(
															themeResources.downNormal));
							return true;
						}

						getVegaView()
								.getButtonDown()
								.setImageDrawable(
										getVegaView()
												.getResourceProvider()
												.getDrawable(
														themeResources.downNormal));

					}

					if (view == getVegaView().getButtonUp()) {
						if (isWithinRadius((int) (53 * scale), centerX,
								centerY, (int) event.getX(),
								(int) event.getY())) {

						} else {
							forwardTouch(view, event, getVegaView()
									.getProgressBar());

							getVegaView()
									.getButtonUp()
									.setImageDrawable(
											getVegaView()
													.getResourceProvider()
													.getDrawable(
															themeResources.upNormal));
							return true;
						}

						getVegaView()
								.getButtonUp()
								.setImageDrawable(
										getVegaView()
												.getResourceProvider()
												.getDrawable(
														themeResources.upNormal));

					}

					if (view == getVegaView().getButtonBookmark()) {

						getVegaView()
								.getButtonBookmark()
								.setImageDrawable(
										getVegaView()
												.getResourceProvider()
												.getDrawable(
														themeResources.bookmarkNormal));

					}
				}

			}

			break;
		default:
			return false;
		}
		return false;
	}

	/**
	 * Maps the event from view-local to screen coordinates, then into the target's local frame,
	 * and feeds it to the progress bar; the event object itself is modified. Example: view at
	 * (40,900) with a touch at (10,20) gives screen (50,920), and a bar at (0,800) then gets
	 * (50,120). Callers pass the progress bar as other, which is also where the event is
	 * delivered.
	 */
	public void forwardTouch(View view, MotionEvent e, View other) {

		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);

		float x = rect.left + e.getX();
		float y = rect.top + e.getY();

		Rect rect1 = new Rect();
		other.getGlobalVisibleRect(rect1);

		e.setLocation(x - rect1.left, y - rect1.top);
		getVegaView().getProgressBar().onTouchEvent(e);
	}

	/**
	 * Euclidean distance truncated to int and compared inclusively: a distance of 42.9 becomes 42
	 * and matches radius 42. The squares are summed in int arithmetic.
	 */
	public boolean isWithinRadius(int radius, int x, int y, int xPos, int yPos) {

		int dist = (int) Math.sqrt(((xPos - x) * (xPos - x) + (yPos - y)
				* (yPos - y)));

		return dist <= radius;

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
	}

	/**
	 * Requests the cover at full screen pixel size (e.g. 1080x1920) into the single coverCallback;
	 * nothing loads before initViews has set nowPlaying.
	 */
	@Override
	public void updateTrack(Track track) {

		Log.v("ASTROPLAYER", "Cover art updated");

		if (nowPlaying != null) {

			final DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			final int width = displayMetrics.widthPixels;
			final int height = displayMetrics.heightPixels;

			// The previous load is stopped before being replaced, so coverCallback holds only the
			// newest callback.
			if (coverCallback != null)
				coverCallback.stop();

			coverCallback = createCoverCallback();
			CoverArt.loadCoverAsync(activity.getApplicationContext(),
					coverCallback, 0, track, width, height);

		}

	}

	/**
	 * Like updateTrack but for one of the three coverArts slots, sized 100 px smaller per side
	 * (1080x1920 gives 980x1820); index must be 0..2 or the array access throws.
	 */
	public void loadCoverArt(Track track, int index) {
		if (nowPlaying != null) {

			final DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			int frameWidth = displayMetrics.widthPixels - 100;
			int frameHeight = displayMetrics.heightPixels - 100;

			if (coverArts[index] != null)
				coverArts[index].stop();

			coverArts[index] = createCoverCallbackAt(index);
			CoverArt.loadCoverAsync(activity.getApplicationContext(),
					coverArts[index], 0, track, frameWidth, frameHeight);

			Log.v("ASTROPLAYER", "Cover art updated");
		}
	}

	/**
	 * With the pie menu enabled, the menu centre is the tapped view's centre on screen, moved up
	 * by the gap between display height and this view's measured height. Example: display 1920 and
	 * measured height 1845 give a gap of 75, so a 100 px button at y 1700 gives centerY 1675. A
	 * null view uses the screen centre; with the pie menu off, playback speed is shown instead.
	 */
	@Override
	public void onSettingsClick(View view) {
		if (Options.menuMainPieViewEnabled) {
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			int offsetButtonHeight = displayMetrics.heightPixels
					- getVegaView().getMeasuredHeight();

			float centerX, centerY;

			if (view != null) {
				int[] location = new int[2];
				view.getLocationOnScreen(location);

				centerX = location[0] + view.getWidth() / 2;
				centerY = location[1] + view.getHeight() / 2
						- offsetButtonHeight;
			} else {
				centerX = displayMetrics.widthPixels / 2;
				centerY = displayMetrics.heightPixels / 2;
			}

			ActivityNavigator.openMenu(activity, centerX, centerY);
		} else {
			ActivityNavigator.showPlaybackSpeedOnUiThread(activity);
		}
	}

	@Override
	public void enableButton(ImageButton button) {
	}

	@Override
	public void setNormalButton(ImageButton button) {
	}

	@Override
	public void setButtonLabel(ImageButton button, String label) {
	}

	@Override
	public void setPressedButton(ImageButton button) {
	}

	@Override
	public void setStatusText(String statusText) {
	}

	public void onDetach() {
	}

	/**
	 * Runs on the UI thread; the action is bound and all four listeners reattached to this
	 * controller only in customize-buttons mode and with a non-null button.
	 */
	@Override
	public void setButtonAction(final ImageButton button,
			final int buttonSerial, final String action) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (MainActivity.customizeButtonsMode && button != null) {
					bindAction(button, action);
					button.setOnClickListener(PlayerViewController.this);
					button.setOnLongClickListener(PlayerViewController.this);
					button.setOnTouchListener(PlayerViewController.this);
					button.setOnFocusChangeListener(PlayerViewController.this);
				}
			}
		});
	}

	@Override
	public void setButtonImage(ImageButton button, int buttonSerial) {
	}

	/**
	 * After reset the blinker is null, so seekTo stops blinking the time text.
	 */
	@Override
	public void reset() {
		super.reset();
		timeBlinker.reset();
		timeBlinker = null;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	/**
	 * Returns the liked flag stored by setLiked.
	 */
	public boolean refreshPosition() {
		return liked;
	}

	/**
	 * Does nothing while no track is current (id -1); otherwise shows the like button only when
	 * liked.
	 */
	public void updateLikeButton() {
		if (!(PlayerServiceClient.getCurrentTrack() == -1)) {
			
			if(liked){
				getVegaView().getButtonLike().setVisibility(View.VISIBLE);
			} else {
				getVegaView().getButtonLike().setVisibility(View.GONE);
			}
		}
	}

	public void hideLikeButton() {
		getVegaView().getButtonLike().setVisibility(View.GONE);
	}

	/**
	 * Shows the panel when it is GONE, otherwise hides it with argument 1, whereas
	 * hideControlPanel passes 0.
	 */
	public void toggleControlPanel() {

		if (getVegaView().getControlPanel().getVisibility() == View.GONE) {
			getVegaView().getControlPanel().show();
		} else {
			getVegaView().getControlPanel().hide(1);
		}
	}

	/**
	 * Created lazily by hideScrollViewDelayed and reused, so removeCallbacks can cancel the
	 * earlier pending hide.
	 */
	private Handler scrollHideHandler = null;
	private Runnable scrollHideRunnable = null;

	public void hideControlPanel() {
		getVegaView().getControlPanel().hide(0);

	}

	public void showScrollView() {
		getVegaView().getScrollView().setVisibility(View.VISIBLE);
	}

	/**
	 * Handler and Runnable are created once and reused; each call removes any pending hide and
	 * posts a new one 667 ms later.
	 */
	public void hideScrollViewDelayed() {
		if (scrollHideHandler == null) {
			scrollHideHandler = new Handler();
			scrollHideRunnable = new Runnable() {
				@Override
				public void run() {

					getVegaView().getScrollView().setVisibility(View.GONE);
				}
			};
		}
		// Repeated calls keep pushing the hide back, so the view disappears 667 ms after the last
		// call.
		scrollHideHandler.removeCallbacks(scrollHideRunnable);
		scrollHideHandler.postDelayed(scrollHideRunnable, 667);
	}

	public void showTimeText(long millis) {
		TimeFormatter timeFormatter = new TimeFormatter();
		timeFormatter.setMillis(millis);
		getVegaView().setTitleText(timeFormatter.toString());
	}

	/**
	 * Formats the magnitude and adds the sign in front: -5000 gives "[-" plus the formatted 5000
	 * ms plus "]", and zero gets no sign.
	 */
	public void showTimeDifference(long d) {
		TimeFormatter timeFormatter = new TimeFormatter();
		timeFormatter.setMillis(Math.abs(d));

		String sign;
		if (d == 0)
			sign = "";
		else if (d < 0)
			sign = "-";
		else
			// d>0
			sign = "+";
		String difText = "[" + sign + timeFormatter.toString() + "]";

		getVegaView().getScrollDifTimeView().setText(difText);
	}

	/**
	 * Toggles the current-time text between visible and invisible every 500 ms while running by
	 * reposting itself on its Handler; start2 and stop do nothing when already in that state, and
	 * stop leaves the text visible.
	 */
	class TimeBlinker implements Runnable, Cancellable {
		private final int interval = 500;
		private Handler handler = new Handler();
		private volatile boolean running = false;
		private volatile boolean visible = true;

		@Override
		public void run() {
			if (running) {
				visible = !visible;

				getVegaView()
						.getCurrentTimeTextView()
						.setVisibility(
								visible ? View.VISIBLE : View.INVISIBLE);

				handler.postDelayed(this, interval);
			}
		}

		public void start2() {
			if (!running) {
				running = true;
				handler.post(this);
			}
		}

		public void stop() {
			if (running) {
				running = false;
				handler.removeCallbacks(this);

				getVegaView().getCurrentTimeTextView().setVisibility(
						View.VISIBLE);
			}
		}

		/**
		 * Clearing running stops future reposts, since a run that was already posted sees running
		 * false and exits; the handler is then dropped.
		 */
		@Override
		public void reset() {
			running = false;
			handler = null;
		}
	}

	/**
	 * A listener that only toggles the control panel, unlike this controller's onClick, which
	 * routes by view.
	 */
	public View.OnClickListener createClickListener() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				toggleControlPanel();
			}
		};
	}

}
