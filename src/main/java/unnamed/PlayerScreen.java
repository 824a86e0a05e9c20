/*
 * Builds and drives a now-playing screen on top of BaseController. It picks one of three player
 * views (a music view, a skinned view or a compact layout) and registers the controller itself as
 * the click, long-click, seek-bar, touch and focus listener on that view's controls. It then keeps
 * the title, details, time counter, seek bar, cover and lyrics in step with the player service.
 * Screen access goes through getLayout, so initViews must assign nowPlaying before any update
 * runs. Clicks and long clicks become actions through ActionProcessor, except in button-customize
 * mode, where they edit a button's bound action and icon instead.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gardatro.MainActivity;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

public class PlayerScreen extends BaseController {

    public PlayerScreen(MainActivity activity) {
        super(activity);
    }

    /**
     * Uses the skinned view when the Options skin name for the current orientation is not "Plain";
     * orientation 0 pairs with the landscape name and any other value with the portrait name. When
     * SkinPlayerView.create returns null it falls back to the compact layout, so nowPlaying is
     * never left null here.
     */
    private void refreshPosition() {
        boolean useCustomSkin = !Options.customViewFileNamePortrait.equals("Plain")
                && MainActivity.getOrientation() != 0;
        boolean useCustomSkinLandscape = !Options.customViewFileNameLandscape.equals("Plain")
                && MainActivity.getOrientation() == 0;
        if (useCustomSkin || useCustomSkinLandscape) {
            nowPlaying = SkinPlayerView.create(activity);
            if (nowPlaying == null) {
                nowPlaying = new CompactPlayerLayout(activity);
            }
        }
        else {
            nowPlaying = new CompactPlayerLayout(activity);
        }
        // Must run after nowPlaying is assigned, because binding reads the buttons through
        // getLayout.
        bindButtons();
    }

    /**
     * Registers this controller on each control the current layout offers. Rewind, fast-forward,
     * cover and top panel get click and long-click listeners directly, each behind its own null
     * check, while the rest go through attachListeners.
     */
    private void bindButtons() {
        BasePlayerView v = getLayout();
        attachListeners(v.getButtonOpen());
        attachListeners(v.getButtonPlayPause());
        ImageButton btn = v.getButtonRewind();
        if (btn != null) {
            btn.setOnClickListener(this);
            btn.setOnLongClickListener(this);
        }
        btn = v.getButtonFastForward();
        if (btn != null) {
            btn.setOnClickListener(this);
            btn.setOnLongClickListener(this);
        }
        attachListeners(v.getButtonUp());
        attachListeners(v.getButtonDown());
        attachListeners(v.getButtonLyrics());
        attachListeners(v.getButtonLibrary());
        SeekBar bar = v.getBar();
        if (bar != null) {
            bar.setOnSeekBarChangeListener(this);
        }
        attachListeners(v.getButtonBookmark());
        ImageView coverView = v.getCover();
        if (coverView != null) {
            coverView.setOnClickListener(this);
            coverView.setOnLongClickListener(this);
        }
        View topPanel = v.getTopPanel();
        if (topPanel != null) {
            topPanel.setOnClickListener(this);
            topPanel.setOnLongClickListener(this);
        }
        attachListeners(v.getButtonEq());
        // Repeat and shuffle are wired only while the skinned view is active; with the compact
        // layout these two are not bound here.
        if (nowPlaying instanceof SkinPlayerView) {
            attachListeners(v.getButtonRepeat());
            attachListeners(v.getButtonShuffle());
        }
        attachListeners(v.getButton1minForward());
        attachListeners(v.getButton2minForward());
        attachListeners(v.getButton3minForward());
        attachListeners(v.getButton15secForward());
        attachListeners(v.getButton1minRewind());
        attachListeners(v.getButton2minRewind());
        attachListeners(v.getButton3minRewind());
        attachListeners(v.getButton15secRewind());
        attachListeners(v.getButtonGoTo());
        attachListeners(v.getButtonSelectSkinFromCode());
        attachListeners(v.getButtonBookmarkContextMenu());
        attachListeners(v.getButtonGoToBeginPlayList());
        attachListeners(v.getButtonStop());
        attachListeners(v.getButtonEmpty());
        if (v.getButtonMusicBrowser() != null) {
            attachListeners(v.getButtonMusicBrowser());
        }
        attachListeners(v.getButtonNextPlaylist());
        attachListeners(v.getButtonPrevPlaylist());
        showControls();
        hideControls();
    }

    /**
     * When the music view is off, a skinned view is recreated from the current skin and rebound,
     * while a compact layout only re-lays out its existing views. All actions are then registered,
     * and onStop installs the layout as content view and syncs it.
     */
    @Override
    public void onStart() {
        if (!Options.showMusicView) {
            if (nowPlaying instanceof SkinPlayerView) {
                nowPlaying = SkinPlayerView.create(activity);
                if (nowPlaying != null) {
                    bindButtons();
                }
                else {
                    // Creation returned null, so refreshPosition repeats the orientation check and
                    // falls back to the compact layout if the skin still cannot be built.
                    refreshPosition();
                }
            }
            else if (nowPlaying instanceof CompactPlayerLayout) {
                CompactPlayerLayout layout = (CompactPlayerLayout)nowPlaying;
                layout.layoutViews();
            }
        }
        ActionProcessor.registerAllActions();
        onStop();
    }
    
    /**
     * Options.showMusicView chooses between the music view, wired by initMusicView, and the
     * skin-or-compact choice in refreshPosition.
     */
    @Override
    public void initViews() {
        if (Options.showMusicView) {
            initMusicView();
        }
        else {
            refreshPosition();
        }
    }

    /**
     * Makes a new music view the nowPlaying view and wires its controls; the cover also gets a
     * touch listener that feeds a gesture detector, so horizontal swipes trigger the up or down
     * button's action. getButtonPlaylist and getCover are used without a null check, so the music
     * view must provide both.
     */
    private void initMusicView() {
        final MusicPlayerView v = new MusicPlayerView(activity);
        nowPlaying = v;
        final GestureDetector g = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    int mincoverDistanceX = 120;
                    // A fling counts only if it moves more than 120 pixels horizontally and is
                    // faster along X than along Y. For example, a 150-pixel drag with velocityX
                    // -800 and velocityY 300 is a left fling and dispatches action 0 (down
                    // button), while a positive velocityX dispatches action 1 (up button).
                    if (Math.abs((int)(e2.getX() - e1.getX())) > mincoverDistanceX && Math.abs(velocityX) > Math.abs(velocityY)) {
                        if (velocityX < 0) {
                            onFlingAction(0);
                        }
                        else {
                            onFlingAction(1);
                        }
                    }
                    else {
                        return false;
                    }
                }
                catch (Exception e) {
                    // Any exception while handling the fling is logged and the fling is reported
                    // as not handled.
                    ExceptionLogger.logException(e);
                    return false;
                }
                return true;
            }
        });
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the cover goes through the gesture detector, and its result
                // decides whether the touch counts as consumed.
                return g.onTouchEvent(event);
            }
        };
        View view = v.getHeader();
        if (view != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        view = v.getDetails();
        if (view != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        view = v.getDetailsLayout();
        if (view != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        attachListener(v.getButtonPlayPause(), this);
        attachListener(v.getButtonUp(), this);
        attachListener(v.getButtonDown(), this);
        attachListener(v.getCover(), this);
        attachListener(v.getCoverLayout(), this);
        attachListener(v.getButtonRepeat(), this);
        attachListener(v.getButtonShuffle(), this);
        v.getButtonPlaylist().setOnClickListener(this);
        if (v.getButtonBookmark() != null) {
            attachListener(v.getButtonBookmark(), this);
        }
        if (v.getButtonOpen() != null) {
            attachListener(v.getButtonOpen(), this);
        }
        if (v.getButtonMusicBrowser() != null) {
            attachListener(v.getButtonMusicBrowser(), this);
        }
        attachListener(v.getButtonEq(), this);
        attachListener(v.getButtonNextPlaylist(), this);
        attachListener(v.getButtonPrevPlaylist(), this);
        attachListener(v.getButtonOpenGallery(), this);
        v.getCover().setOnTouchListener(listener);
        if (v.getBar() != null) {
            v.getBar().setOnSeekBarChangeListener(this);
        }
    }
    
    /**
     * On the UI thread, toggles the music view's secondary buttons and both playlist buttons with
     * a 500 ms fade. If the secondary layout is showing they fade out and
     * MainActivity.stopPlaybackOnPause is cleared; otherwise they fade in and the flag is set.
     * Other view types are left untouched.
     */
    @Override
    public void updateProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nowPlaying instanceof MusicPlayerView) {
                    final MusicPlayerView view = (MusicPlayerView)nowPlaying;
                    Animation a;
                    int visibility;                    
                    // The secondary layout's current state decides the target for all three views,
                    // so the playlist buttons follow it whatever state they were in.
                    if (view.getSecondaryButtonsLayout() != null && view.getSecondaryButtonsLayout().isShown()) {
                        visibility = View.GONE;
                        a = new AlphaAnimation(1.0f, 0.0f);
                        MainActivity.stopPlaybackOnPause = false;
                    }
                    else {
                        a = new AlphaAnimation(0.0f, 1.0f);
                        visibility = View.VISIBLE;
                        MainActivity.stopPlaybackOnPause = true;
                    }
                    a.setDuration(500);
                    animateView(view.getSecondaryButtonsLayout(), visibility, a);
                    animateView(view.getButtonPrevPlaylist(), visibility, a);
                    animateView(view.getButtonNextPlaylist(), visibility, a);
                }
            }
        });
    }

    /**
     * In customize mode a click on a tagged view opens the action menu for the active button, and
     * no action runs. Otherwise, in the music view, a cover tap toggles the secondary controls
     * instead of dispatching, and a playlist-button tap restarts the timer before its action is
     * dispatched.
     */
    @Override
    public void onClick(View view) {
        activeView = view;
        boolean customize = MainActivity.customizeButtonsMode && getActiveButton() != null;
        if (customize) {
            if (view.getTag() != null) {
                activity.showButtonActionMenu(getActiveButton(), "");
            }
        }
        else {
            if (nowPlaying instanceof MusicPlayerView) {
                MusicPlayerView musicView = (MusicPlayerView)nowPlaying;
                // A cover tap returns before dispatch, so neither the cover nor its layout runs a
                // bound click action in the music view.
                if ((view == musicView.getCover() || view == musicView.getCoverLayout()) && !customize) {
                   onCoverTap();
                   return;
                }
                if ((view == musicView.getButtonNextPlaylist()
                    || view == musicView.getButtonPrevPlaylist())
                    && !customize) {
                    // The base-class timer is stopped and started again on each tap of either
                    // playlist button, and the button's own action is still dispatched below.
                    stopTimer();
                    startTimer();                    
                }
            }
            activeView = view;
            ActionProcessor.dispatchViewAction(activity, view, "");
        }
    }

    /**
     * Dispatches the view's "Long" action on the UI thread unless customize mode is on. It returns
     * true in every case, so the long press is reported as handled even when nothing is
     * dispatched.
     */
    @Override
    public boolean onLongClick(final View view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!MainActivity.customizeButtonsMode) {
                    ActionProcessor.dispatchViewAction(activity, view, "Long");
                }
            }
        });
        return true;
    }
    
    /**
     * Called from onClick on the UI thread, where runOnUiThread runs the toggle at once, so the
     * flag read here is already updated. Showing the secondary controls sets the flag and stops
     * the timer; hiding them clears it and starts the timer.
     */
    private void onCoverTap() {
        updateProgress();
        if (MainActivity.stopPlaybackOnPause) {
            stopTimer();
        }
        else {
            startTimer();
        }
    }

    /**
     * Binds the empty action to the button and gives it the custom-button drawable.
     */
    @Override
    public void setPressedButton(ImageButton button) {
        bindAction(button, "ActionEmpty");
        getLayout().setButtonIcon(button, R.drawable.btn_custom, null);
    }

    @Override
    public void setButtonLabel(ImageButton button, String label) {
        getLayout().bindButtonAction(button, label);
    }
    
    /**
     * clearButtonProps and reloadButtons act on the layout that is current before initViews, which
     * then assigns a new view to nowPlaying. onStop then installs and syncs that new view.
     */
    @Override
    public void refreshControls() {
        getLayout().clearButtonProps();
        getLayout().reloadButtons();
        initViews();
        onStop();
    }

    /**
     * Passes the given string to removeProp, then rebuilds and re-installs the screen the same way
     * refreshControls does.
     */
    @Override
    public void setStatusText(String newStatus) {
        getLayout().removeProp(newStatus);
        initViews();
        onStop();
    }
    
    /**
     * Runs on the UI thread and changes the icon only in customize mode; otherwise the call has no
     * effect.
     */
    @Override
    public void setButtonImage(final ImageButton button, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.customizeButtonsMode) {
                    getLayout().setButtonIcon(button, resId, null);
                }
            }
        });
    }
    
    /**
     * Runs on the UI thread and drops the button's stored properties only in customize mode.
     */
    @Override
    public void setNormalButton(final ImageButton button) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.customizeButtonsMode) {
                    getLayout().removeButtonProp(button);
                }
            }
        });
    }
    
    /**
     * In customize mode, rebinds the action and registers all four listener types on the button,
     * so touch and focus highlighting work on it too; a null button is skipped.
     */
    @Override
    public void setButtonAction(final ImageButton button, final int resId, final String action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.customizeButtonsMode && button != null) {
                    bindAction(button, action);
                    button.setOnClickListener(PlayerScreen.this);
                    button.setOnLongClickListener(PlayerScreen.this);
                    button.setOnTouchListener(PlayerScreen.this);
                    button.setOnFocusChangeListener(PlayerScreen.this);
                }
            }
        });
    }
    
    /**
     * Looks up the action named by the button's tag in ActionProcessor.buttonActionClasses and
     * passes the class's toString text with icon id 0. A button with no tag, or with an action
     * name missing from the map, is left unchanged.
     */
    @Override
    public void enableButton(final ImageButton button) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.customizeButtonsMode) {
                    if (button != null && button.getTag() != null) {
                        String action = button.getTag().toString();
                        Class<?> actionClass = ActionProcessor.buttonActionClasses.get(action);
                        if (actionClass != null) {
                            getLayout().setButtonIcon(button, 0, actionClass.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the cover art asynchronously, bounded by the screen size minus 100 pixels on each
     * axis; a 1080x1920 display gives limits of 980 and 1820. Any earlier cover callback is
     * stopped before a new one replaces it, and nothing happens while nowPlaying is null.
     */
    @Override
    public void updateTrack(Track track) {
        if (nowPlaying != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int maxH = dm.widthPixels - 100;
            int maxV = dm.heightPixels - 100;
            if (coverCallback != null) {
                coverCallback.stop();
            }
            coverCallback = createCoverCallback();
            CoverArt.loadCoverAsync(activity.getApplicationContext(), coverCallback, 0, track, maxH, maxV);
            Log.v("ASTROPLAYER", "Cover art updated");
        }
    }

    /**
     * Swaps in the pressed image on touch-down and restores it on touch-up. It returns false so
     * the click and long-click listeners still receive the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            BasePlayerView buttons = getLayout();
            buttons.setImagePressToButton(v);
            break;
        case MotionEvent.ACTION_UP:
            buttons = getLayout();
            buttons.setImageToButton(v);
            break;
        }
        return false;
    }

    /**
     * Takes the duration in seconds from the stored track when it has a non-zero one, or else from
     * the service. It then sizes the seek bar, resets the per-second caches and forces a full
     * refresh of time, play state and track text.
     */
    @Override
    protected void updateTrackInfo() {
        DebugTimer.Timer2 t = new DebugTimer.Timer2("force sync", false);
        long trackId = PlayerServiceClient.getCurrentTrack();
        int duration = 0;
        TrackRepository repo = TrackRepository.getInstance();
        Track track = repo.getTrack(trackId);
        if (track != null && track.getDuration() != 0) {
            duration = (int)track.getDuration();
        }
        else {
            // The service reports milliseconds, so 215400 becomes 215 seconds, with the remainder
            // dropped. A non-zero result for a valid track id is written back through
            // MediaQuery.setDuration.
            duration = PlayerServiceClient.getDuration() / 1000;
            if (duration != 0) {
                if (trackId != -1) {
                    MediaQuery.setDuration(trackId, duration);
                    if (nowPlaying != null) {
                        nowPlaying.hideProgress();
                    }
                }
            }
        }
        int position = PlayerServiceClient.getCurrentTrackProgress();
        if (nowPlaying != null) {
            if (getLayout().getBar() != null) {
                // the seek bar has one step per 250 ms
                getLayout().getBar().setMax(duration * 4);
            }
            this.duration = duration;
            durationText = TimeFormatter.format(this.duration);
            // Resetting both caches to -1 makes the following seekTo rewrite the time text even if
            // the second has not changed.
            lastSecond = -1;
            lastDuration = -1;
            seekTo(position, true, true);
            updatePlayState();
            clearDisplay();
            t.logFinish();
        }
    }
    
    /**
     * Second and duration last used to build the time text; seekTo compares against them to skip
     * repeated work within the same second.
     */
    private int lastSecond;
    private long lastDuration;

    /**
     * pos is in milliseconds. When fromSeekTo is set, the bar moves to pos / 250, so 61300 ms
     * gives step 245 of a maximum of duration * 4. The time text is rebuilt only when the whole
     * second or the duration has changed.
     */
    @Override
    protected void seekTo(int pos, boolean fromSeekTo, boolean force) {
        if (fromSeekTo && getLayout().getBar() != null) {
            int value = pos / 250;
            if (getLayout().getBar().getProgress() != value) {
                getLayout().getBar().setProgress(value);
            }
        }
        int secs = pos / 1000;
        if (secs != lastSecond || lastDuration != duration) {
            if (lastDuration != duration) {
                lastDuration = duration;
            }
            lastSecond = secs;
            String str = getLayout().getConterEverySec().setMillis(pos) + "/" + durationText;
            if (getLayout().getTimeTextView() != null && !str.equals(getLayout().getTimeTextView().getText())) {
                // The time text is left as it is when the duration is positive and the current
                // second is past it. With a duration of 200, second 201 keeps the old text, while
                // a duration of 0 always lets the new text through.
                if ((duration > 0) && (duration <= 0 || lastSecond > duration)) {
                }
                else {
                    getLayout().getTimeTextView().setText(str);
                    // The layout is told of the position only for a playlist with a non-negative
                    // position, when the call is not forced, the service is in a defined, unpaused
                    // state, and two reads of the current track agree. updateTrackInfo always
                    // passes force as true, so its calls never reach onPositionChanged.
                    if (PlayerServiceClient.getPlaylistId() != -1) {
                        int position = PlayerServiceClient.getPlaylistPosition();
                        if (position >= 0) {
                            long normalized = PlayerServiceClient.getCurrentTrack();
                            if (!force && !PlayerServiceClient.isUndefinedState()
                                    && !PlayerServiceClient.isPaused() && normalized == PlayerServiceClient.getCurrentTrack()) {
                                getLayout().onPositionChanged(position, pos);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the title to the header and "artist - album", or whichever of the two is non-empty,
     * to the details view; for example artist "A" with an empty album gives "A". It then refreshes
     * the lyrics as a non-user call and sets the playlist text to the title, or to a single space
     * when there is no track.
     */
    @Override
    protected void clearDisplay() {
        TrackRepository repo = TrackRepository.getInstance();
        Track track = repo.getTrack(PlayerServiceClient.getCurrentTrack());
        if (track != null) {
            if (getLayout().getHeader() != null) {
                getLayout().getHeader().setText(track.getDisplayTitle(activity));
            }
            String artist = track.getArtist();
            String album = track.getAlbum();
            if (getLayout().getDetails() != null) {
                String str = "";
                if (!StringUtils.isEmpty(artist)) {
                    str += artist;
                    if (!StringUtils.isEmpty(album)) {
                        str += " - " + album;
                    }
                }
                else if (!StringUtils.isEmpty(album)) {
                    str += album;
                }
                getLayout().getDetails().setText(str);
            }
            // Layouts without a details view put title, artist and album together in the header,
            // but only when both artist and album are non-empty.
            if ((getLayout().getDetails() == null)) {
                if (getLayout().getHeader() != null && !StringUtils.isEmpty(artist) && !StringUtils.isEmpty(album))
                    getLayout().getHeader().setText(track.getDisplayTitle(activity) + " - " + artist + " - " + album);
            }
        }
        updateLyrics(track, false);
        getLayout().updatePlaylistText(track == null ? " " : track.getDisplayTitle(activity));
    }
    
    /**
     * Action 0 runs the down button's action and action 1 the up button's; any other value does
     * nothing.
     */
    private void onFlingAction(int action) {
        switch (action) {
        case 0:
            ActionProcessor.dispatchViewAction(activity, getLayout().getButtonDown(), "");
            break;
        case 1:
            ActionProcessor.dispatchViewAction(activity, getLayout().getButtonUp(), "");
            break;
        }
    }

    /**
     * The content-view swap, sync and shuffle/repeat toast run on the UI thread. The background
     * settings save and the cover reload for the current track run on the calling thread.
     */
    @Override
    public void onStop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setActivityContentView(getLayout());
                sync(true);
                if (!Options.showMusicView) {
                    showShuffleRepeatToast();
                }
            }
        });
        OptionsStore.saveSettingsInBackground(activity);
        Track t = TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack());
        updateTrack(t);
    }

    /**
     * Shows the shuffle label followed by a space and then the repeat label, each only when that
     * mode is on. With shuffle on and repeatType 0 the toast holds just the shuffle label; with
     * both off no toast is shown.
     */
    private void showShuffleRepeatToast() {
        StringBuffer toastMessage = new StringBuffer();
        if (Options.shuffle) {
            toastMessage.append(shuffleLabel()).append(" ");
        }
        if (Options.repeatType > 0) {
            toastMessage.append(repeatLabel());
        }
        if (toastMessage.length() > 0) {
            Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Stops any pending cover load so its callback no longer runs for this screen.
     */
    @Override
    public void onDestroy() {
        if (coverCallback != null) {
            coverCallback.stop();
        }
    }

    /**
     * Opens the playlist view using the application context.
     */
    @Override
    public void onPause() {
        ActivityNavigator.openPlaylistView(activity.getApplicationContext());
    }

    @Override
    public void onResume() {
        final Track track = TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack());
        // A "NO_LYRICS" marker in the lyrics or an empty value
        // starts a lyrics fetch instead of toggling the lyrics view.
        if (track != null && ("NO_LYRICS".equals(track.getLyrics()) || "".equals(track.getLyrics()))) {
            MainActivity.fetchLyrics(activity);
        }
        else {
            if (getLayout().getLyricsScrollView() != null) {
                // The toggle runs later on the layout's queue. A null track also takes this path,
                // and updateLyrics then shows the no-lyrics text when the view is made visible.
                getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getLayout().getLyricsScrollView().isShown()) {
                            getLayout().getLyricsScrollView().setVisibility(View.GONE);
                        }
                        else {
                            getLayout().getLyricsScrollView().setVisibility(View.VISIBLE);
                            updateLyrics(track, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes the track's lyrics to the layout, or the NO_LYRICS string resource when the track is
     * null or its lyrics are blank. With automatic display on and a non-user call, the scroll view
     * is hidden when there are no lyrics and shown when there are. A user call, such as the one
     * from onResume, leaves visibility to the caller.
     */
    public void updateLyrics(Track track, boolean byUser) {
        if (getLayout().getLyricsScrollView() == null) {
            return;
        }
        String text = null;
        boolean noLyrics = track == null;
        if (!noLyrics) {
            text = track.getLyrics();
        }
        if (StringUtils.isBlank(text)) {
            text = activity.getString(R.string.NO_LYRICS);
            noLyrics = true;
        }
        getLayout().setLyricsText(text);
        if (Options.showLyricAutomatically && !byUser) {
            if (noLyrics && getLayout().getLyricsScrollView().isShown()) {
                getLayout().getLyricsScrollView().setVisibility(View.GONE);
            }
            else if (!noLyrics && !getLayout().getLyricsScrollView().isShown()) {
                getLayout().getLyricsScrollView().setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Gaining focus shows the pressed image and losing it restores the normal one, as onTouch does
     * for down and up.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            getLayout().setImagePressToButton(view);
        }
        else {
            getLayout().setImageToButton(view);
        }
    }

    /**
     * Sets the visibility first, then starts the given animation on the view; a null view is
     * skipped, and the same Animation instance may be shared by several views.
     */
    private void animateView(View view, int visibility, Animation a) {
        if (view != null) {
            view.setVisibility(visibility);
            view.startAnimation(a);
        }
    }

    /**
     * nowPlaying must always be a BasePlayerView, since every screen update goes through this
     * cast.
     */
    private BasePlayerView getLayout() {
        return (BasePlayerView)nowPlaying;
    }
}
