/*
 * Builds an on-screen playback controller for a video screen: it inflates a control bar, adds
 * itself to the given container, and wires the buttons, a seek bar and a subtitle panel to a
 * MediaPlayerControl and to a VideoView that handles subtitles and sync. Visibility is driven by
 * show and hide. A delayed FADE_OUT message hides the controls after a timeout, and a
 * self-rescheduling SHOW_PROGRESS message refreshes position, duration, battery and clock while
 * they are visible. When a parent layout is supplied, a top panel with battery text, a clock, a
 * back button and a sync-offset overlay is also added. The next and previous buttons finish the
 * hosting VideoActivity after setting the public finishedByNext or finishedByRewind flags.
 * setMediaPlayer should be called before the controls are shown, since the seek buttons and seek
 * bar use the player directly.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardatro.gui.video.VideoActivity;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView extends LinearLayout
{

    /**
     * Set by the previous button just before it finishes the activity, which happens when playback
     * is within its first three seconds; the constructor clears it.
     */
    public boolean finishedByRewind;
	private android.content.Context context;
	/**
	 * Static, so every instance and every faded view shares these two animation objects; callers
	 * run clearAnimation before each start so a running fade is replaced.
	 */
	private static final AlphaAnimation fadeIn = new AlphaAnimation( 0.0f, 1.0f );
	private static final AlphaAnimation fadeOut = new AlphaAnimation( 1.0f, 0.0f );

	static {
		fadeIn.setDuration( 700 );
		fadeOut.setDuration( 700 );
	}
	/**
	 * Playback backend; it stays null until setMediaPlayer is called.
	 */
	private MediaPlayerControl player;
	/**
	 * Receives this controller in bindControls, so it must be non-null when the constructor runs.
	 */
	private android.view.ViewGroup container;
	/**
	 * Only the four-argument constructor sets this, and only then are the top panel and sync
	 * overlay built.
	 */
	private ViewGroup parentLayout;
	private View controllerView;
	private ImageButton pauseButton;
	private ImageButton fastForwardButton;
	private ImageButton rewindButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private ImageButton openButton;
	private ImageButton addBookmarkButton;
	private ProgressBar progressBar;
	private TextView durationText;
	private TextView positionText;
	/**
	 * Backing buffer for formatter; formatTime empties it before each use so results don't pile
	 * up.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	private ThemeResources themeHelper;

	private ImageButton subtitlesOpenButton;
	private LinearLayout topPanel;
	/**
	 * Used for loading, enabling and refreshing subtitles and for reading the user sync offset
	 * shown in the overlay.
	 */
	private VideoView syncController;

    // subtitle panel
    private LinearLayout subtitlesPanel;
    private CheckBox subtitlesToggle;
    private TextView subtitlesFileText;
    /**
     * An empty path means no subtitle file has been chosen, and the toggle refuses to turn on in
     * that state.
     */
    private String subtitlePath = "";
    /**
     * True once loadSubtitles has succeeded for the current path, so later toggles re-enable
     * without reloading; setSubtitle resets it.
     */
    private boolean subtitleApplied = false;
    /**
     * True from the start to the end of a seek-bar drag.
     */
    public boolean seeking = false;
    private TextView subtitlesInfoView;


    public boolean finishedByNext;

    private FrameLayout titleRow;
    private TextView clockText;
    private TextView batteryText;
    private FrameLayout topButtonFrame;
    private ImageButton backButton;
    private LinearLayout topRightBar;
    private FrameLayout syncOverlay;
    private ImageView syncIcon;
    private TextView syncText;

    /**
     * While the controls are hidden, a down, move or up touch on the bar is consumed and only
     * reveals them, so the first touch does not seek. Once they are shown it returns false and the
     * seek bar handles the touch itself.
     */
    private View.OnTouchListener progressTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch( View v, MotionEvent event )
        {
            boolean result = false;
            if (( event.getAction() == MotionEvent.ACTION_MOVE ||
                  event.getAction() == MotionEvent.ACTION_DOWN ||
                  event.getAction() == MotionEvent.ACTION_UP ) &&
                !shown )
            {
                result = true;
                showControls();
                progressBar.setFocusable( true );
                VideoControllerView.this.setFocusableInTouchMode( true );
            }
            return result;
        }
    };

	private View.OnClickListener pauseClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View arg0 )
		{
			togglePlayPause();
			// Each button press restarts the three-second hide timer.
			show( 3000 );
		}
	};

	private View.OnClickListener forwardClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			int pos = player.getCurrentPosition();
			// Jumps 15 seconds ahead with no clamp to the duration: at 590000 ms in a 600000 ms
			// clip it requests 605000 and leaves the bound to seekTo.
			pos += 15000;
			player.seekTo( pos );
			updateProgress();
			show( 3000 );
            // Subtitles are refreshed after the jump so the shown line matches the new position.
            syncController.refreshSubtitle();
		}
	};

	private View.OnClickListener rewindClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			int pos = player.getCurrentPosition();
			// Steps back 5 seconds; at 3000 ms this requests -2000, with no clamp applied here.
			pos -= 5000; // milliseconds
			player.seekTo( pos );
			updateProgress();
			show( 3000 );
            syncController.refreshSubtitle();
		}
	};

    private View.OnClickListener nextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Set before finishing so that code reading this view after the activity ends can tell
            // the exit came from the next button.
            finishedByNext = true;
            ((VideoActivity) context).finish();
        }
    };

    private View.OnClickListener prevClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // Reads the VideoView's position rather than the player's. Past 3000 ms it restarts
            // the clip; at 2500 ms it marks finishedByRewind and finishes the activity.
            if ( syncController.getCurrentPosition() > 3000 )
			{
				player.seekTo( 0 );
				updateProgress();
			} else
			{
                finishedByRewind = true;
				((VideoActivity) context).finish();
			}
        }
    };

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private android.os.Handler bookmarkHandler = new android.os.Handler();
	private Runnable serviceRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			PlayerService.getInstance().vibrateBookmark();
		}
	};

	private View.OnClickListener bookmarkClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			// Removing before posting folds taps that arrive before the handler runs into a single
			// vibrateBookmark call.
			bookmarkHandler.removeCallbacks( serviceRunnable );
			bookmarkHandler.post( serviceRunnable );
		}
	};

	private View.OnClickListener openClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			( (VideoActivity) context ).chooseMediaFile();
		}
	};

	private View.OnLongClickListener bookmarkLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick( View view )
		{
			// Returning true marks the long press as handled, so the short-click bookmark does not
			// also fire.
			show( 3000 );
			( (VideoActivity) context ).showDialog( 0 );
			return true;
		}
	};

    private View.OnClickListener subtitleToggleListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // A CheckBox has already flipped its state when the click listener runs, so this reads
            // the new value.
            if ( subtitlesToggle.isChecked() )
            {
                // With no file chosen, the box is unchecked again and the method returns early,
                // skipping the notifications and show below.
                if ( subtitlePath.equals( "" ) )
                {
                    subtitlesToggle.setChecked(false);
                    return;
                } else
                {
                    // Loading is posted to run after this handler returns, so the notifications
                    // and show(3000) below run first, with the box still checked.
                    Runnable run = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Loads only once per path. A failed load leaves subtitleApplied
                            // false, so the next toggle tries again.
                            if (! subtitleApplied )
                            {
                                if ( syncController.loadSubtitles( subtitlesInfoView, subtitlePath) )
                                {
                                    subtitleApplied = true;
                                }
                            }
                            if ( subtitleApplied )
                            {
                                syncController.setSubtitlesEnabled(true);
                                syncController.refreshSubtitle();
                            } else
                            {
                                // On a failed load the box is unchecked, subtitles are disabled,
                                // the text is cleared and an error toast is posted.
                                subtitlesToggle.setChecked(false);
                                syncController.setSubtitlesEnabled(false);
                                subtitlesInfoView.setText("");
                                DialogUtils2.postToast(R.string.SBT_IS_NOT_CORRECT_MSG, VideoControllerView.this.context);
                            }
                        }
                    };

                    Handler handler = new android.os.Handler();
                    handler.post(run);
                }
            } else
            {
                syncController.setSubtitlesEnabled(false);
                subtitlesInfoView.setText("");
            }
            // These two PlayerService calls run on every path except the empty-path early return.
            PlayerService.getInstance().notifyRepeatChanged( subtitlesToggle.isChecked() );
            PlayerService.getInstance().notifyPrevTrack();
            show( 3000 );
        }
    };

    private View.OnClickListener subtitleOpenListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v){
            ((VideoActivity) context).chooseSubtitleFile();
        }
    };

    /**
     * Reports the logical shown flag, which show sets even if the view was already visible, not
     * the view's own visibility.
     */
    public boolean isShowing()
    {
        return shown;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Sets the icon now and again after 200 ms, then finishes the activity without waiting
            // for the delayed runnable.
            backButton.setImageResource(themeHelper.backIconResId);
            Handler handler = new android.os.Handler();
            Runnable run = new Runnable()
            {
                @Override
                public void run()
                {
                    backButton.setImageResource(themeHelper.backIconResId);
                }
            };

            handler.postDelayed(run, 200);
            ((VideoActivity)context).finish();
        }
    };


    /**
     * Inflates the bar and attaches it to container at once. It also casts context to Activity to
     * route hardware volume keys to the music stream, so context must be an Activity.
     */
    public VideoControllerView( Context context, ViewGroup container, VideoView syncController)
	{
		super( context );
		this.context = context;
        themeHelper = ThemeResources.getInstance(context);
		this.container = container;
        this.syncController = syncController;
		inflateView();
		( (Activity) this.context ).getWindow().setVolumeControlStream( AudioManager.STREAM_MUSIC );

        finishedByRewind = false;
        finishedByNext = false;
	}

    public VideoControllerView( Context context, ViewGroup container, ViewGroup parentLayout, VideoView syncController)
    {
        // Delegates first so the control bar exists before the top panel is added to parentLayout.
        this( context, container, syncController );
        this.parentLayout = parentLayout;
        addTopPanel();
    }

    /**
     * Updates the play/pause icon for the new player; updatePauseButton uses pauseButton without a
     * check, so the layout must contain it.
     */
    public void setMediaPlayer( MediaPlayerControl player )
	{
		this.player = player;
		updatePauseButton();
	}

	protected void inflateView()
	{
		LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated without a parent; bindControls then adds it to this view and sets its layout
		// params.
		controllerView = inflater.inflate( R.layout.media_controller, null );
		// If inflation returns null, nothing is bound and this view is never added to container.
		if ( controllerView != null )
        {
            bindControls( controllerView );
        }
	}

	protected void addTopPanel()
    {
        if ( parentLayout != null )
        {
            setupTopPanel();
        }
    }

	/**
	 * Attaches the layout to this view and this view to container, then finds each control by id.
	 * Every lookup except subtitlesPanel is null-checked, so the layout must contain that panel.
	 */
	private void bindControls( View controllerView )
	{
		LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		addView( controllerView, layoutParams );
        layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        // A weight of 1 only takes effect when container is a LinearLayout.
        container.addView(this, layoutParams);

		pauseButton = (ImageButton) controllerView.findViewById( R.id.pause );
		if ( pauseButton != null )
		{
			pauseButton.requestFocus();
			pauseButton.setOnClickListener( pauseClickListener );
		}

		fastForwardButton = (ImageButton) controllerView.findViewById( R.id.ffwd );
		if ( fastForwardButton != null )
		{
			fastForwardButton.setOnClickListener( forwardClickListener );
		}

		rewindButton = (ImageButton) controllerView.findViewById( R.id.rew );
		if ( rewindButton != null )
		{
			rewindButton.setOnClickListener( rewindClickListener );
		}

        nextButton = (ImageButton) controllerView.findViewById( R.id.next );
        if ( nextButton != null )
        {
            nextButton.setOnClickListener( nextClickListener );
        }

        prevButton = (ImageButton) controllerView.findViewById( R.id.prev );
        if ( prevButton != null )
        {
            prevButton.setOnClickListener( prevClickListener );
        }

		addBookmarkButton = (ImageButton) controllerView.findViewById( R.id.addbm );
		if ( addBookmarkButton != null )
		{
			addBookmarkButton.setOnClickListener( bookmarkClickListener );
			addBookmarkButton.setOnLongClickListener( bookmarkLongClickListener );
		}

		openButton = (ImageButton) controllerView.findViewById( R.id.open );
		if ( openButton != null )
		{
			openButton.setOnClickListener( openClickListener );
		}

		// here is the progress bar
		progressBar = (ProgressBar) controllerView.findViewById( R.id.mediacontroller_progress );

		if ( progressBar != null )
		{
			if ( progressBar instanceof SeekBar )
			{
				SeekBar seeker = (SeekBar) progressBar;
				seeker.setOnSeekBarChangeListener( seekBarChangeListener );
			}
			// Progress runs from 0 to 1000. updateProgress, progressUpdater and onProgressChanged
			// all convert with this scale, and the buffer percent is multiplied by 10 to match it.
			progressBar.setMax( 1000 );
            progressBar.setOnTouchListener( progressTouchListener );
			progressBar.setFocusable( true );
		}
        this.setFocusableInTouchMode( true );

		durationText = (TextView) controllerView.findViewById( R.id.time );
		positionText = (TextView) controllerView.findViewById( R.id.time_current );
		formatBuilder = new StringBuilder();
		// Formats with the default locale's conventions into the shared formatBuilder.
		formatter = new Formatter( formatBuilder, Locale.getDefault() );



        subtitlesPanel = (LinearLayout) controllerView.findViewById( R.id.subtitlesController );
		subtitlesFileText = (TextView) controllerView.findViewById( R.id.subtitlesFile );
        if ( subtitlesFileText != null )
        {
            subtitlesFileText.setText("");
        }
        subtitlesToggle = (CheckBox) controllerView.findViewById( R.id.subtitlesOnOff );
        if ( subtitlesToggle != null )
        {
	        subtitlesToggle.setChecked( false );
	        subtitlesToggle.setOnClickListener( subtitleToggleListener );
        }

        subtitlesOpenButton = (ImageButton) controllerView.findViewById( R.id.subtitlesOpen );
        if ( subtitlesOpenButton != null )
        {
            subtitlesOpenButton.setOnClickListener( subtitleOpenListener );
        }

        subtitlesPanel.setVisibility( View.GONE );

		// Starts gone with shown false, so the first show call makes it visible with a fade-in.
		setVisibility( View.GONE );
	}

    private void setupTopPanel()
    {
        // Vertical panel with a title row (battery on the left, clock on the right) above a button
        // row (back on the left, topRightBar on the right). Both parts of the button row start
        // gone.
        topPanel = ViewFactory.createLinearLayout(this.context);
        topPanel.setOrientation(LinearLayout.VERTICAL);
        topButtonFrame = ViewFactory.createFrameLayout( this.context);
        titleRow = ViewFactory.createFrameLayout( this.context);
        // Alpha is 0, so all four gradient stops are fully transparent and the back button gets a
        // transparent background.
        int colorTop = 0x00ffffff;
        GradientDrawable gradient;
        gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {colorTop, colorTop, colorTop,colorTop});
        backButton = ViewFactory.createImageButtonWithIcon(context, themeHelper.backIconResId);
        backButton.setBackgroundDrawable( gradient );
        topRightBar = ViewFactory.createLinearLayout( this.context);
        topRightBar.setOrientation(LinearLayout.HORIZONTAL);
        batteryText = ViewFactory.createTextView(this.context);
        Typeface weightedFont = Typeface.createFromAsset(this.context.getAssets(), "HeliosC-Bold.otf");
        batteryText.setTypeface(weightedFont);
        batteryText.setTextSize(17.0f);
        batteryText.setText("");
        clockText = ViewFactory.createTextView(this.context);
        Typeface clockFont = Typeface.createFromAsset(this.context.getAssets(), "HeliosC-Bold.otf");
        clockText.setTypeface(clockFont);
        clockText.setTextSize(20.0f);
        clockText.setText("");

        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        titleRow.addView(batteryText, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        titleRow.addView(clockText, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        topButtonFrame.addView(backButton, layoutParams);
        backButton.setVisibility(GONE);

        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        topButtonFrame.addView(topRightBar, layoutParams);

        topRightBar.setVisibility(GONE);

        LayoutParams topPanelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        topPanel.addView(titleRow, topPanelParams);
        topPanel.addView(topButtonFrame, topPanelParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        this.parentLayout.addView(topPanel, params);
        topPanel.setVisibility(GONE);

        backButton.setOnClickListener(backClickListener);

        // Centered overlay that shows the subtitle sync offset in large white text over an icon;
        // it starts gone and syncOverlayHandler drives it.
        syncOverlay = ViewFactory.createFrameLayout( context);
        syncIcon = ViewFactory.createImageView( context);
        syncIcon.setImageResource(themeHelper.syncIconResId);
        syncText = ViewFactory.createTextView(context);
        syncText.setText("");
        syncText.setTextSize(64);
        syncText.setTypeface(Typeface.createFromAsset(context.getAssets(), "HeliosC-Bold.otf"));
        syncText.setTextColor(0xffffffff);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        syncOverlay.addView(syncIcon, fParams);
        fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        syncOverlay.addView(syncText, fParams);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parentLayout.addView(syncOverlay, rParams);
        syncOverlay.setVisibility(GONE);

    }

    /**
     * Returns 0 before the first layout pass or when inflation failed.
     */
    public int getMCHeight()
    {
        return controllerView!= null ? controllerView.getHeight(): 0;
    }

    public void showControls()
    {
        show( 3000 );
    }

    /**
     * Only the hidden-to-shown transition makes the views visible, fades them in and starts
     * progressUpdater after 100 ms. Every call then updates the icon, sends an immediate
     * SHOW_PROGRESS and, for a non-zero timeout, reschedules FADE_OUT.
     */
    public void show( int timeout )
    {
        if ( !shown )
        {
            // Visibility is checked apart from shown, so a view that is already visible is not
            // faded in again.
            if ( getVisibility() == GONE )
            {
                setVisibility( View.VISIBLE );
                clearAnimation();
                startAnimation( fadeIn );
                if ( topPanel != null )
                {
                    // The back button appears only when PlayerService reports a callback value of
                    // 1; otherwise it stays hidden for this showing.
                    if (backButton != null && PlayerService.getInstance().getCallbackValue() == 1)
                    {
                        backButton.setVisibility(View.VISIBLE);
                    } else
                    if (backButton != null)
                    {
                        backButton.setVisibility(GONE);
                    }
                    topPanel.setVisibility(View.VISIBLE);
                    topPanel.clearAnimation();
                    topPanel.startAnimation(fadeIn);
                }
            }
            shown = true;
            progressHandler.removeCallbacks( progressUpdater);
            progressHandler.postDelayed(progressUpdater, 100);
        }
        updatePauseButton();
        progressBar.setFocusable( true );
        this.setFocusableInTouchMode( true );
        // cause the progress bar to be updated even if we are paused
        uiHandler.sendEmptyMessage( SHOW_PROGRESS );

        Message msg = uiHandler.obtainMessage( FADE_OUT );
        // A zero timeout keeps any FADE_OUT already queued. Otherwise the old one is dropped, so
        // show(3000) after showSubtitlePanel's 6000 ms cuts the remaining time to three seconds.
        if ( timeout != 0 )
        {
            uiHandler.removeMessages( FADE_OUT );
            uiHandler.sendMessageDelayed( msg, timeout );
        }
    }

    public void showSubtitlePanel()
    {
        // Uses a longer six-second timeout; hide collapses this panel again.
        subtitlesPanel.setVisibility( View.VISIBLE );
        show(6000);
    }

    /**
     * The off parameter acts as "enabled": the box is checked to its value, and when it is true
     * the file is loaded here at once, not in a posted runnable as the toggle does. The label
     * shows the text after the last '/', so "/sdcard/a.srt" gives "a.srt" and a path with no slash
     * is shown whole. subtitlesInfo must be non-null because every branch writes to it.
     */
    public void setSubtitle(TextView subtitlesInfo, String subtitlePath, boolean off)
    {
        subtitlesInfoView = subtitlesInfo;
        this.subtitlePath = subtitlePath;
        if ((subtitlePath == null) || subtitlePath.equals("") )
        {
            subtitlesFileText.setText(R.string.SBT_NOT_FOUND_MSG);
        } else
        {
            subtitlesFileText.setText( subtitlePath.substring( subtitlePath.lastIndexOf('/') + 1 ) );
        }

        subtitlesToggle.setChecked(off);
        if (off)
        {
            if (syncController.loadSubtitles(subtitlesInfo, subtitlePath))
            {
                subtitleApplied = true;
                syncController.setSubtitlesEnabled(true);
            } else
            {
                subtitlesToggle.setChecked(false);
                subtitleApplied = false;
                syncController.setSubtitlesEnabled(false);
                subtitlesInfoView.setText("");
                DialogUtils2.postToast(R.string.SBT_IS_NOT_CORRECT_MSG, VideoControllerView.this.context);
            }
        } else
        {
            subtitleApplied = false;
            syncController.setSubtitlesEnabled(false);
            subtitlesInfoView.setText("");
        }
    }

    public void setSubtitleWithSync(TextView subtitlesInfo, String subtitlePath, boolean off, int sync)
    {
        setSubtitle(subtitlesInfo, subtitlePath, off);
        // The sync value is applied after the subtitles are set; showSyncOverlay displays it
        // divided by 1000.
        syncController.setUserSync(sync);
    }

    /**
     * Contract between the controller and the playback engine. Positions and durations are treated
     * as milliseconds by formatTime and by the seek buttons.
     */
    public interface MediaPlayerControl
	{
		void start();

		void seekTo( int i );

		void pause3();

		boolean isPlaying3();

		int getBufferPercentage();

		int getCurrentPosition();

		int getDuration();
	}

    /**
     * Logical visibility: show sets it and hide clears it; the fade timers and isShowing rely on
     * it.
     */
    private boolean shown;

	/**
	 * Acts only when shown. It collapses the subtitle panel and stops the SHOW_PROGRESS loop, but
	 * a progressUpdater already posted may still run once. If the views throw
	 * IllegalArgumentException, the failure is logged and shown is cleared anyway.
	 */
	public void hide()
	{
		if ( shown )
		{
			try
			{
				if ( getVisibility() == View.VISIBLE )
				{
					subtitlesPanel.setVisibility( View.GONE );
					setVisibility( View.GONE );
					clearAnimation();
					startAnimation( fadeOut );
					if ( topPanel != null && topPanel.getVisibility() == View.VISIBLE)
					{
						topPanel.setVisibility( View.GONE );
						topPanel.clearAnimation();
						topPanel.startAnimation( fadeOut );
					}
				}
				uiHandler.removeMessages( SHOW_PROGRESS );
			} catch ( IllegalArgumentException ex )
			{
				Log.w( "MediaController", "already removed" );
			}
			shown = false;
		}
	}

	private String formatTime( int timeMs )
	{
		// Example: 3725000 ms is 3725 s, giving 1 h 2 min 5 s and "1:02:05"; 65000 ms has no hours
		// and gives "01:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = ( totalSeconds / 60 ) % 60;
		int hours = totalSeconds / 3600;
		formatBuilder.setLength( 0 );
		return hours > 0 ? formatter.format( "%d:%02d:%02d", hours, minutes, seconds ).toString() : formatter.format( "%02d:%02d", minutes, seconds ).toString();
	}

	/**
	 * Returns the position so the SHOW_PROGRESS loop can time its next tick. With no player, both
	 * labels read "00:00". A duration of 0 leaves the bar untouched but still updates the labels.
	 */
	private int updateProgress()
	{
		int position = 0;
		int duration = 0;
		if ( player != null )
		{
			position = player.getCurrentPosition();
			duration = player.getDuration();
			if ( progressBar != null )
			{
				if ( duration > 0 )
				{
					// use long to avoid overflow
					long pos = 1000L * position / duration;
					// Example: 45000 ms into a 180000 ms clip gives 1000 * 45000 / 180000 = 250.
					progressBar.setProgress( (int) pos );
				}
				int percent = player.getBufferPercentage();
				// A buffer percent from 0 to 100 becomes 0 to 1000 on the bar's scale.
				progressBar.setSecondaryProgress( percent * 10 );
			}
		}

		if ( durationText != null )
		{
			durationText.setText( formatTime( duration ) );
		}
		if ( positionText != null )
		{
			positionText.setText( formatTime( position ) );
		}
		return position;
	}

	@Override
	public boolean onTrackballEvent( MotionEvent ev )
	{
		show( 3000 );
		// Returning false lets the trackball event continue to other handlers after the controls
		// are shown.
		return false;
	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		int keyCode = event.getKeyCode();
		boolean fire = false;
		// Play/pause keys act only on the first key-down, so holding a key does not toggle
		// repeatedly; the matching key-up falls to the last branch, which shows the controls
		// again.
		if ( event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
				&& ( keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE ) )
		{
			togglePlayPause();
			show( 3000 );
			if ( pauseButton != null )
			{
				pauseButton.requestFocus();
			}
			fire = true;
		} else if ( keyCode == KeyEvent.KEYCODE_MEDIA_STOP )
		{
			if ( player != null && player.isPlaying3() )
			{
				// Stop only pauses, and only when playing, recording on the activity that playback
				// was not running.
				player.pause3();
				( (VideoActivity) context ).setWasPlaying( false );
				updatePauseButton();
			}
			fire = true;
		} else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP )
		{
			// Volume keys are passed up without showing the controls.
			fire = super.dispatchKeyEvent( event );
		} else if ( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU )
		{
			// Back and menu are consumed after hiding, so they go no further through this view's
			// dispatch.
			hide();
			fire = true;
		} else
		{
			show( 3000 );
			fire = super.dispatchKeyEvent( event );
		}

		return fire;
	}

	private void updatePauseButton()
	{
		// The icon shows the available action: pause while playing, play otherwise.
		if ( player != null && player.isPlaying3() )
		{
			pauseButton.setImageResource( R.drawable.ic_action_pause );
		} else
		{
			pauseButton.setImageResource( R.drawable.ic_action_play );
		}
	}

	public void togglePlayPause()
	{
		if ( player != null )
		{
			if ( player.isPlaying3() )
			{
				player.pause3();
				( (VideoActivity) context ).setWasPlaying( false );
			} else
			{
				player.start();
				( (VideoActivity) context ).setWasPlaying( true );
			}
			updatePauseButton();
		}
	}

	/**
	 * A drag first stores the current position in the activity's history. It then holds the
	 * controls for an hour (3600000 ms) and stops SHOW_PROGRESS so the loop does not move the
	 * thumb during the drag.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStartTrackingTouch( SeekBar bar )
		{
			( (VideoActivity) context ).history.pushFirst( player.getCurrentPosition() );
            seeking = true;
			show( 3600000 );
			uiHandler.removeMessages( SHOW_PROGRESS );
		}

		@Override
		public void onProgressChanged( SeekBar bar, int progress, boolean fromuser )
		{
			// Programmatic setProgress calls from the refresh code land here too and must not
			// seek.
			if ( !fromuser )
			{
				return;
			}
			// Maps the 0–1000 scale back to milliseconds in long arithmetic: progress 250 on a
			// 180000 ms clip seeks to 45000.
			long newposition = (long) player.getDuration() * progress / 1000L;
			player.seekTo( (int) newposition );
			if ( positionText != null )
			{
				positionText.setText( formatTime( (int) newposition ) );
			}

            progressHandler.removeCallbacks(progressUpdater);
            // A progressUpdater is queued 100 ms after each change, replacing the previous one so
            // only the last change refreshes the labels.
            progressHandler.postDelayed(progressUpdater, 100);
		}

		@Override
		public void onStopTrackingTouch( SeekBar bar )
		{
            // Ending the drag refreshes subtitles, restores the three-second timeout and restarts
            // the SHOW_PROGRESS loop that the drag start stopped.
            seeking = false;
            syncController.refreshSubtitle();

            progressHandler.removeCallbacks(progressUpdater);
            progressHandler.postDelayed(progressUpdater, 100);

			updatePauseButton();
			show( 3000 );



           uiHandler.sendEmptyMessage( SHOW_PROGRESS );
		}
	};

	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

    /**
     * One-shot refresh that does not repost itself. It mirrors updateProgress, adds null checks
     * for the player and also updates battery and clock.
     */
    private Runnable progressUpdater =  new Runnable()
     {
         @Override
         public void run()
         {
                 int pos1 = player != null ? player.getCurrentPosition() : 0;
                 int dur = player != null ? player.getDuration() : 0;

                 if ( progressBar != null )
                 {
                     if ( dur > 0 )
                     {
                         long pos = 1000L * pos1 / dur;
                         progressBar.setProgress((int) pos);
                     }
                     int percent = player != null ? player.getBufferPercentage() : 0;
                     progressBar.setSecondaryProgress(percent * 10);
                 }

                 if ( durationText != null )
                 {
                     durationText.setText(formatTime(dur));
                 }
                 if ( positionText != null )
                 {
                     positionText.setText(formatTime( pos1 ) );
                 }

                 updateBattery();
                 updateClock();
         }
     };

    /**
     * Kept apart from uiHandler, so removing the runnable here never affects the queued FADE_OUT
     * or SHOW_PROGRESS messages.
     */
    private android.os.Handler progressHandler = new android.os.Handler();
    /**
     * FADE_OUT hides the controls; SHOW_PROGRESS refreshes the labels and reposts itself. The loop
     * runs until hide or a seek-bar drag removes it.
     */
    private Handler uiHandler = new Handler()
    {
		@Override
		public void handleMessage( Message msg )
		{
			int pos;
			switch ( msg.what )
			{
				case FADE_OUT:
					hide();
					break;
				case SHOW_PROGRESS:
                {
					pos = updateProgress();
                    updateBattery();
                    updateClock();
					msg = obtainMessage( SHOW_PROGRESS );
					// Aims the next tick at the next whole second of position: at 12300 ms the
					// delay is 1000 - 300 = 700 ms.
					sendMessageDelayed( msg, 1000 - ( pos % 1000 ) );
                }
					break;
			}
		}
	};

    private Handler syncOverlayHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 0 shows the overlay and queues message 1 for 500 ms later. Pending messages
            // are cleared first, so a burst of 0s keeps it up until 500 ms after the last one.
            switch (msg.what)
            {
                case 0:
                    this.removeMessages(1);
                    this.removeMessages(0);
                    showSyncOverlay();
                    this.sendEmptyMessageDelayed(1, 500);
                    break;
                case 1:
                    hideSyncOverlay();
                    break;
            }
        }
    };

    private void showSyncOverlay()
    {
        if (syncOverlay != null)
        {
            // When already visible, only the text changes, so repeated updates don't replay the
            // fade.
            if (syncOverlay.getVisibility() == View.VISIBLE)
            {
                // Integer division truncates toward zero: 2500 shows "2" and -1500 shows "-1".
                syncText.setText( Integer.toString( syncController.getUserSync() / 1000 ));
            } else
            {
                syncOverlay.setVisibility( View.VISIBLE );
                syncText.setText( Integer.toString( syncController.getUserSync() / 1000 ));
                syncOverlay.clearAnimation();
                syncOverlay.startAnimation( fadeIn );
            }
        }
    }

    private void hideSyncOverlay()
    {
        // Skips the fade when the overlay is already gone, so a stray hide does not flash it.
        if (syncOverlay != null && syncOverlay.getVisibility() != GONE )
        {
            syncOverlay.setVisibility( View.GONE );
            syncOverlay.clearAnimation();
            syncOverlay.startAnimation( fadeOut );
        }
    }

    private void updateBattery() {

        // the battery label only exists when the top panel was set up
        if ( batteryText == null )
        {
            return;
        }
        // Registering a null receiver for this sticky broadcast returns the last battery intent
        // without subscribing to updates.
        Intent batteryIntentFull = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntentFull.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntentFull.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        double batteryPct = -1;
        // Example: level 45 and scale 50 give 0.9, then 90.0, shown as "90%". When either extra is
        // missing, the value stays -1 and shows "-1%".
        if(level >= 0 && scale > 0)
        {
            batteryPct = level / (double)scale;
            batteryPct *= 100;
        }
        batteryText.setText(context.getString(R.string.BATTERY) + Integer.toString((int)batteryPct) + "%");
    }

    private void updateClock() {
        if ( clockText != null)
        {
            // A 24-hour hours:minutes pattern, formatted with a new SimpleDateFormat in the
            // default locale on each call.
            String DATE_FORMAT = "HH:mm";
            long millis = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            clockText.setText(sdf.format(millis));
        }
    }

}
