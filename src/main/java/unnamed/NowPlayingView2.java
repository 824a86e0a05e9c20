/*
 * Builds and lays out a media player's now-playing screen entirely in code, inside a
 * RelativeLayout subclass. The constructor picks either a GL cover view or a plain ImageView, then
 * initViews creates every child, applyTheme loads drawables that match the current playback,
 * shuffle, repeat and equalizer settings, and setupDisplayOrientation empties and rebuilds the
 * whole layout for the current orientation. Children are positioned by RelativeLayout rules that
 * point at fixed numeric ids, and two circular seek bars for volume and progress are recreated on
 * every layout pass. A volume overlay is created lazily on first use, and a Handler hides it one
 * second after the last change.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;

public class NowPlayingView2 extends RelativeLayout implements NowPlayingView {
    private ResourceProvider resources;
    private TextView detailsArtist, detailsTitle, scrollTextView, scrollDiffTimeView, currentTimeView, durationView;
    private ImageButton buttonPlayPause;
    private ImageButton buttonMore;
    private ImageButton buttonUp;
    private ImageButton buttonDown;
    private ImageButton buttonRepeat;
    private ImageButton buttonShuffle;
    private ImageButton buttonEq;
    private ImageButton buttonPlaylist;
    private ImageButton buttonLike, buttonBookmark;
    private ImageView coverImage;
    /**
     * Length of the text last shown by setTitleText. Because it starts at 0, the first non-empty
     * title always sets a font size, while an empty first title keeps the default size.
     */
    private int lastTextLength = 0;
    private ThemeResources themeRes;
    /**
     * Field initializers run after super(context), so getContext() is already valid here. These
     * containers are created once and reused, and setupDisplayOrientation empties them before each
     * rebuild.
     */
    private LinearLayout detailsLayout = ViewFactory.createLinearLayout(getContext());
    private RelativeLayout detailsLayoutLandscape = ViewFactory.createRelativeLayout(getContext());
    private RelativeLayout coverContainer = ViewFactory.createRelativeLayout(getContext());
    /**
     * coverBitmap is the blended image this view owns and recycles when it is replaced.
     * blurredCoverBitmap is loaded once in initViews, and only when GL is off.
     */
    private Bitmap coverBitmap, blurredCoverBitmap;
    private CoverFlowView coverGLView;
    /**
     * Fixed in the constructor. Exactly one of coverGLView and coverImage is created, so the other
     * stays null for the life of this view.
     */
    private boolean useGl;
    private LinearLayout timeLayout = ViewFactory.createLinearLayout(getContext());
    private TimeFormatter counterEverySec;
    private LinearLayout scrollView = ViewFactory.createLinearLayout(getContext());
    /**
     * Created on the thread that builds this view, so hideTimerTask runs back on that thread.
     */
    private Handler handler = new Handler();

    private CircularSeekBar volumeBar;
    private CircularSeekBar progressBar;
    private TextView volumeText;

    private PlayerViewController host;
    private ImageView buttonLeft, buttonPlay, buttonRight, coverImageView;
    /**
     * Recomputed by setupCoverArtMargins on every layout pass and read by the control panel and
     * details bar placement.
     */
    private int coverMarginTop, coverMarginLeft;
    /**
     * Side length in pixels of both circular bars. For example, at scale factor 1.5 it is
     * (int)(330 * 1.5) = 495.
     */
    private int coverSize;
    private float density;

    /**
     * Backing image shown behind the volume number. It is created together with volumeText and
     * shown or hidden with it.
     */
    private ImageView sleepTimerBackground;

    public NowPlayingView2(Context context, PlayerViewController screen, ResourceProvider res) {
        super(context);
        themeRes = ThemeResources.getInstance(context);

        resources = res;
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0 or newer. Builds whose fingerprint starts with "generic" are accepted as well, and
        // GL is used only above API level 8.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo config = am.getDeviceConfigurationInfo();
        boolean supportsEs2 = config.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic");
        useGl = supportsEs2 && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
        host = screen;
        // initViews reads useGl and host, so both must be set before it runs.
        initViews();
        tagButtons();

        // density and coverSize are set after initViews but before setupView, because the bar and
        // margin code called from setupView depends on both.
        density = ScreenMetrics.getScaleFactor(getContext());
        coverSize = (int) (330 * density);
        setupView(screen.getActivity());
    }

    /**
     * Can be called again to rebuild the screen. It reapplies every drawable before laying out
     * from scratch, so the icons match the current state and orientation.
     */
    public void setupView(Activity a) {
        SkinPlayerView.resetSkinChanged();
        applyTheme();
        setupDisplayOrientation(a);
    }

    @Override
    public void setCoverArt(Bitmap cover) {
        // With GL the bitmap goes straight to the cover-flow view. Otherwise the previous blended
        // bitmap is recycled, because this view owns it, and the new cover is blended with the
        // overlay before it is displayed.
        if (useGl) {
            coverGLView.setCoverArt(cover);
        } else {
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }

            coverBitmap = CoverArt.blendBitmaps(blurredCoverBitmap, cover, 20);
            if (coverBitmap != null) {
                coverImage.setImageBitmap(coverBitmap);
            }
        }
    }

    @Override
    public void showCover(Bitmap song, int id) {
        // In GL mode every id is handed to the async loader. Without GL only id 1 updates the
        // image and all other ids are ignored. Unlike setCoverArt, this path sets the blended
        // result without checking it for null.
        if (useGl) {
            coverGLView.loadCoverAsync(song, id);
        } else if (id == 1) {
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            coverBitmap = CoverArt.blendBitmaps(blurredCoverBitmap, song, 20);
            coverImage.setImageBitmap(coverBitmap);
        }
    }

    /**
     * The tags mark each button's role. buttonLeft, buttonPlay and buttonRight share tags with
     * buttonUp, buttonPlayPause and buttonDown, so both sets carry the same role keys. buttonLike
     * and buttonPlaylist receive no tag here.
     */
    public void tagButtons() {
        // tag the buttons with their keys
        if (buttonPlayPause != null) {
            buttonPlayPause.setTag(ButtonNames.ExtendedButton.buttonPlayPause);
        }
        if (buttonEq != null) {
            buttonEq.setTag(ButtonNames.ExtendedButton.buttonEq);
        }
        if (buttonShuffle != null) {
            buttonShuffle.setTag(ButtonNames.ExtendedButton.buttonShuffle);
        }
        if (buttonRepeat != null) {
            buttonRepeat.setTag(ButtonNames.ExtendedButton.buttonRepeat);
        }
        if (buttonUp != null) {
            buttonUp.setTag(ButtonNames.ExtendedButton.buttonPrevious);
        }
        if (buttonDown != null) {
            buttonDown.setTag(ButtonNames.ExtendedButton.buttonNext);
        }
        if (buttonMore != null) {
            buttonMore.setTag(ButtonNames.ExtendedButton.buttonMore);
        }
        if (buttonLeft != null) {
            buttonLeft.setTag(ButtonNames.ExtendedButton.buttonPrevious);
        }
        if (buttonPlay != null) {
            buttonPlay.setTag(ButtonNames.ExtendedButton.buttonPlayPause);
        }
        if (buttonRight != null) {
            buttonRight.setTag(ButtonNames.ExtendedButton.buttonNext);
        }
        if (buttonBookmark != null) {
            buttonBookmark.setTag(ButtonNames.ExtendedButton.buttonBookmark);
        }
    }

    @Override
    public void setPlaying(boolean play) {
        // Both play controls are updated, each from its own pair of drawables. It relies on
        // initViews having created both views, and applyTheme makes the first call.
        if (play) {
            buttonPlayPause.setImageDrawable(resources.getDrawable(themeRes.buttonPlayPausePlaying));
            buttonPlay.setImageDrawable(resources.getDrawable(themeRes.buttonPlayPlaying));
        } else {
            buttonPlayPause.setImageDrawable(resources.getDrawable(themeRes.buttonPlayPausePaused));
            buttonPlay.setImageDrawable(resources.getDrawable(themeRes.buttonPlayPaused));
        }
    }

    /**
     * Only creates the views and adds none of them to this layout. Placement happens in
     * setupHorizontal or setupVertical. Whichever cover view is created gets id 1001017.
     */
    public void initViews() {
        Context context = getContext();
        buttonPlayPause = ViewFactory.createImageButton(context);
        buttonDown = ViewFactory.createImageButton(context);
        buttonUp = ViewFactory.createImageButton(context);
        currentTimeView = ViewFactory.createTextViewWithText(context, "0:00");
        durationView = ViewFactory.createTextViewWithText(context, "/0:00");
        detailsArtist = ViewFactory.createTextView(context);
        detailsTitle = ViewFactory.createTextView(context);
        counterEverySec = new TimeFormatter();
        buttonRepeat = ViewFactory.createImageButton(context);
        buttonShuffle = ViewFactory.createImageButton(context);
        buttonPlaylist = ViewFactory.createImageButton(context);
        buttonEq = ViewFactory.createImageButton(context);
        buttonMore = ViewFactory.createImageButton(context);

        // cover flow GL surface or a plain image view as fallback
        if (useGl) {
            coverGLView = new CoverFlowView(context, host);
            coverGLView.setId(1001017);
        } else {
            coverImage = new ImageView(context);
            // The plain cover image fills coverContainer. Clicks on it go to the listener supplied
            // by the host, and the overlay bitmap it is blended with is loaded once here.
            LayoutParams coverImageLp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            coverImage.setId(1001017);
            coverImage.setLayoutParams(coverImageLp);
            coverImage.setOnClickListener(host.getCoverClickListener());
            blurredCoverBitmap = resources.getBitmap(themeRes.coverOverlay);
        }
        // The control panel is built with the host and placed into coverContainer by both layout
        // methods.
        controlPanel = new LikeSoundBar(context, host);
        buttonLeft = ViewFactory.createImageView(context);
        buttonPlay = ViewFactory.createImageView(context);
        buttonRight = ViewFactory.createImageView(context);
        buttonLike = ViewFactory.createImageButton(context);
        buttonBookmark = ViewFactory.createImageButton(context);
        coverImageView = ViewFactory.createImageView(context);
        scrollTextView = ViewFactory.createTextView(context);
        scrollDiffTimeView = ViewFactory.createTextView(context);
    }

    public CoverFlowView getCoverGLVIew() {
        return coverGLView;
    }

    public void applyTheme() {
        // Reads the live playback state and the static Options flags, so calling this again
        // refreshes every icon. An orientation value of 1 picks the portrait drawables and any
        // other value picks the landscape ones.
        setPlaying(PlayerServiceClient.isPlaying());

        // buttons
        if (MainActivity.getOrientation() == 1) {
            buttonUp.setImageDrawable(resources.getDrawable(themeRes.buttonUpPortrait));
            buttonDown.setImageDrawable(resources.getDrawable(themeRes.buttonDownPortrait));
            buttonBookmark.setImageDrawable(resources.getDrawable(themeRes.buttonBookmarkPortrait));
            coverImageView.setImageDrawable(resources.getDrawable(themeRes.coverBackgroundPortrait));
        } else {
            buttonUp.setImageDrawable(resources.getDrawable(themeRes.buttonUpLandscape));
            buttonDown.setImageDrawable(resources.getDrawable(themeRes.buttonDownLandscape));
            buttonBookmark.setImageDrawable(resources.getDrawable(themeRes.buttonBookmarkLandscape));
            coverImageView.setImageDrawable(resources.getDrawable(themeRes.coverBackgroundLandscape));
        }
        buttonLike.setImageDrawable(resources.getDrawable(themeRes.buttonLike));
        buttonMore.setImageDrawable(resources.getDrawable(themeRes.buttonMore));
        buttonLeft.setImageDrawable(resources.getDrawable(themeRes.buttonLeft));
        buttonPlay.setImageDrawable(resources.getDrawable(PlayerServiceClient.isPlaying()
                ? themeRes.buttonPlayPlaying : themeRes.buttonPlayPaused));
        buttonRight.setImageDrawable(resources.getDrawable(themeRes.buttonRight));

        // Despite their names, showControls sets the EQ icon, showPlayButton sets the repeat icon
        // and showPauseButton sets the shuffle icon.
        showControls(); // EQ button
        showPlayButton();
        showPauseButton();

        // 0xFFFFFF as an ARGB int has zero alpha, so this gradient is fully transparent. One
        // drawable instance serves as the background for all thirteen buttons.
        int[] colors = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF };
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        buttonPlayPause.setBackgroundDrawable(g);
        buttonPlay.setBackgroundDrawable(g);
        buttonEq.setBackgroundDrawable(g);
        buttonLeft.setBackgroundDrawable(g);
        buttonLike.setBackgroundDrawable(g);
        buttonBookmark.setBackgroundDrawable(g);
        buttonMore.setBackgroundDrawable(g);
        buttonDown.setBackgroundDrawable(g);
        buttonPlaylist.setBackgroundDrawable(g);
        buttonUp.setBackgroundDrawable(g);
        buttonRepeat.setBackgroundDrawable(g);
        buttonRight.setBackgroundDrawable(g);
        buttonShuffle.setBackgroundDrawable(g);

        // The size is given in raw pixels scaled by density, for example 40 * 1.5 = 60 px.
        scrollDiffTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * density);
        scrollTextView.setPadding(0, 0, 0, 0);
        // The -5 top padding is in raw pixels and is not scaled by density. It pulls the time text
        // up under the title.
        scrollDiffTimeView.setPadding(0, -5, 0, 0);
        scrollTextView.setTypeface(Typeface.DEFAULT_BOLD);
        scrollDiffTimeView.setTypeface(Typeface.DEFAULT_BOLD);
        scrollTextView.setTextColor(Color.WHITE);
        scrollDiffTimeView.setTextColor(Color.WHITE);
        scrollView.setBackgroundDrawable(resources.getDrawable(themeRes.overlayBackground));

        currentTimeView.setSingleLine();
        // The time colors come from application color resources through the resource provider
        // returned by getResourceProvider.
        currentTimeView.setTextColor(getResourceProvider().getColor(com.astroplayerdarfm.R.color.vega_current_time));
        durationView.setSingleLine();
        durationView.setTextColor(getResourceProvider().getColor(com.astroplayerdarfm.R.color.vega_duration));

        timeLayout.setGravity(Gravity.RIGHT);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void showPauseButton() {
        // Sets the shuffle icon from Options.shuffle, whatever the method's name suggests.
        if (Options.shuffle) {
            buttonShuffle.setImageDrawable(resources.getDrawable(themeRes.buttonShuffleOn));
        } else {
            buttonShuffle.setImageDrawable(resources.getDrawable(themeRes.buttonShuffleOff));
        }
    }

    @Override
    public void showControls() {
        // Ensure that the correct state image is used for the EQ
        if (Options.isBassBoostEnabled) {
            buttonEq.setImageDrawable(resources.getDrawable(themeRes.buttonEqBassBoost));
        } else if (Options.isEqualizerEnabled) {
            buttonEq.setImageDrawable(resources.getDrawable(themeRes.buttonEqEnabled));
        } else {
            buttonEq.setImageDrawable(resources.getDrawable(themeRes.buttonEqDisabled));
        }
    }

    @Override
    public void showPlayButton() {
        // Only repeatType values 0, 1 and 2 change the icon. Any other value leaves the previous
        // drawable in place.
        switch (Options.repeatType) {
        case 0:
            buttonRepeat.setImageDrawable(resources.getDrawable(themeRes.buttonRepeatOff));
            break;
        case 1:
            buttonRepeat.setImageDrawable(resources.getDrawable(themeRes.buttonRepeatAll));
            break;
        case 2:
            buttonRepeat.setImageDrawable(resources.getDrawable(themeRes.buttonRepeatCurrent));
            break;
        }
    }

    /**
     * Every child is reused across calls, and a view that still has a parent throws
     * IllegalStateException when added again. So every container is emptied before rebuilding.
     * volumeText is cleared so that showVolume builds a fresh overlay in the new layout. The
     * margins are computed first because both layout methods read them.
     */
    private void setupDisplayOrientation(Activity a) {
        // clear old layout stuff first
        this.removeAllViews();
        detailsLayout.removeAllViews();
        detailsLayoutLandscape.removeAllViews();
        coverContainer.removeAllViews();
        scrollView.removeAllViews();
        timeLayout.removeAllViews();
        volumeText = null;
        setupCoverArtMargins(a);
        // vertical layout
        if (MainActivity.getOrientation() == 1) {
            // In portrait the volume bar offsets are plain numbers that createVolumeBar scales by
            // density, while the progress bar offsets are scaled here before the call.
            createVolumeBar(215, 0, 34, 20, resources.getBitmap(themeRes.volumeBarPortrait),
                    resources.getBitmap(themeRes.volumeBarBackgroundPortrait));
            createProgressBar(138, 135, 0, (int) (-10 * density),
                    (int) (-21 * density), resources.getBitmap(themeRes.progressBarPortrait),
                    resources.getBitmap(themeRes.progressBarBackgroundPortrait));
            setupVertical(a);
        }
        // horizontal layout
        else {
            createVolumeBar(125, 0, 44, 37, resources.getBitmap(themeRes.volumeBarLandscape),
                    resources.getBitmap(themeRes.volumeBarBackgroundLandscape));
            createProgressBar(129, 91, -37, (int) (-10 * density),
                    (int) (-9 * density), resources.getBitmap(themeRes.progressBarLandscape),
                    resources.getBitmap(themeRes.progressBarBackgroundLandscape));
            setupHorizontal(a);
        }
    }

    /**
     * Replaces volumeBar on each call. The offsets are scaled, so 34 at density 1.5 becomes 51 px.
     * The inner rectangle is inset 94 * density on every side: with coverSize 495 and an inset of
     * 141, the ring runs between 141 and 354. The bar starts at the current volume percent.
     */
    public void createVolumeBar(int maxValue, int startAngle, int offsetX, int offsetY,
            Bitmap progressBitmap, Bitmap progressBackground) {
        int inner = (int) (94 * density);
        volumeBar = new CircularSeekBar(getContext(), 250, (int) (maxValue), startAngle, coverSize,
                coverSize / 2, coverSize / 2, false);
        volumeBar.setProgressBackground(progressBackground);
        volumeBar.setProgressBitmap(progressBitmap);
        volumeBar.setOffset((int) (offsetX * density), (int) (offsetY * density));
        volumeBar.setInnerRect(new RectF(inner, inner, coverSize - inner, coverSize - inner));
        volumeBar.setOutRect(new RectF(0, 0, coverSize, coverSize));
        volumeBar.setProgress(VolumeController.readVolumePercent(getContext()));
        volumeBar.setDrawingCacheEnabled(true);
    }

    /**
     * Replaces progressBar on each call. offsetX goes into the constructor, while offsetY and
     * offsetY2, already in pixels, go to setOffset. Its inner inset is 60 * density, which gives a
     * wider ring than the volume bar's inset of 94.
     */
    public void createProgressBar(int maxValue, int startAngle, int offsetX, int offsetY,
            int offsetY2, Bitmap progressBitmap, Bitmap progressBackground) {
        progressBar = new CircularSeekBar(getContext(), maxValue, startAngle, offsetX,
                coverSize, coverSize / 2, coverSize / 2, true);
        progressBar.setProgressBackground(progressBackground);
        progressBar.setProgressBitmap(progressBitmap);
        progressBar.setOffset(offsetY, offsetY2);
        int innser = (int) (60 * density);
        progressBar.setInnerRect(new RectF(innser, innser, coverSize - innser, coverSize - innser));
        progressBar.setOutRect(new RectF(0, 0, coverSize, coverSize));
    }

    private void setupHorizontal(Activity a) {
        DisplayMetrics dm = ActivityNavigator.getDisplayMetrics(getContext());

        // create base view container
        LayoutParams baseViewLayout = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // The landscape root fills its parent, unlike the WRAP_CONTENT root used in portrait.
        this.setLayoutParams(baseViewLayout);

        // setup cover background image (right, centered vertically)
        LayoutParams iconLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconLayout.addRule(ALIGN_PARENT_RIGHT);
        iconLayout.addRule(CENTER_VERTICAL);
        this.setBackgroundColor(Color.BLACK);
        coverImageView.setLayoutParams(iconLayout);
        coverImageView.setPadding(0, 0, 0, 0);
        // Id 1001016 is the anchor for the progress bar rules below.
        coverImageView.setId(1001016);
        this.addView(coverImageView);

        // add cover flow GL surface here
        if (useGl) {
            coverContainer.addView(coverGLView);
        } else {
            coverContainer.addView(coverImage);
        }

        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(ALIGN_PARENT_BOTTOM);
        lps.addRule(ALIGN_PARENT_LEFT);
        // Places the control panel from the computed cover margins, less 10 and 11 scaled pixels,
        // at the container's bottom-left.
        lps.bottomMargin = coverMarginTop - (int) (10 * ScreenMetrics.getScaleFactor(getContext()));
        lps.leftMargin = coverMarginLeft - (int) (11 * ScreenMetrics.getScaleFactor(getContext()));
        controlPanel.setLayoutParams(lps);
        coverContainer.addView(controlPanel);

        // scrolling text
        scrollView.addView(scrollTextView);
        scrollView.addView(scrollDiffTimeView);
        // A 200 by 200 density-scaled box centered over the cover. It stays GONE until something
        // shows it through getScrollView.
        LayoutParams scrollLayout = new LayoutParams((int) (200 * density), (int) (200 * density));
        scrollLayout.addRule(CENTER_HORIZONTAL);
        scrollLayout.addRule(CENTER_VERTICAL);
        scrollView.setLayoutParams(scrollLayout);
        scrollView.setOrientation(LinearLayout.VERTICAL);
        scrollView.setGravity(Gravity.CENTER);
        scrollView.setVisibility(View.GONE);
        coverContainer.addView(scrollView);

        // setup cover layout position
        LayoutParams coverLayout = new LayoutParams(dm.widthPixels
                - ScreenMetrics.getStatusBarHeight(a) - (int) (282 * density),
                LayoutParams.WRAP_CONTENT);
        coverLayout.addRule(ALIGN_PARENT_LEFT);
        coverLayout.addRule(CENTER_VERTICAL);
        coverContainer.setLayoutParams(coverLayout);
        this.addView(coverContainer);

        // The cast holds because adding a child to a RelativeLayout gives it RelativeLayout
        // params, either generated or converted. The rules are added to that same params object,
        // so they apply at the next layout.
        if (useGl) {
            coverLayout = (LayoutParams) coverGLView.getLayoutParams();
        } else {
            coverLayout = (LayoutParams) coverImage.getLayoutParams();
        }
        coverLayout.addRule(ALIGN_PARENT_LEFT);
        coverLayout.addRule(CENTER_VERTICAL);
        // setup progress bar
        // bound to the cover background image
        LayoutParams progressBarLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The progress ring is anchored to the cover background's bottom-right corner, inset by 43
        // and 50 scaled pixels, and sized coverSize square.
        progressBarLp.addRule(ALIGN_BOTTOM, 1001016);
        progressBarLp.addRule(ALIGN_RIGHT, 1001016);
        progressBarLp.rightMargin = (int) (43 * density);
        progressBarLp.bottomMargin = (int) (50 * density);
        progressBarLp.height = coverSize;
        progressBarLp.width = coverSize;
        progressBar.setLayoutParams(progressBarLp);
        progressBar.setPadding(0, 0, 0, 0);
        this.addView(progressBar);

        // setup buttonPlayPause (right, centered vertically)
        LayoutParams buttonPlayPauseLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonPlayPauseLp.addRule(CENTER_VERTICAL);
        buttonPlayPauseLp.addRule(ALIGN_PARENT_RIGHT);
        buttonPlayPauseLp.setMargins(0, 0, (int) (95 * density), 0);
        buttonPlayPause.setLayoutParams(buttonPlayPauseLp);
        buttonPlayPause.setPadding(0, 0, 0, 0);
        this.addView(buttonPlayPause);
        // RelativeLayout resolves anchor ids among its direct children when it lays them out, so
        // setting the id after addView still works for every rule below that names 1001011.
        buttonPlayPause.setId(1001011);

        // setup Down ImageView
        // bound to buttonPlayPause
        LayoutParams buttonDownLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonDownLp.addRule(ALIGN_BOTTOM, 1001011);
        buttonDownLp.addRule(ALIGN_LEFT, 1001011);
        buttonDownLp.bottomMargin = (int) (185 * density);
        buttonDownLp.leftMargin = (int) (90 * density);
        buttonDown.setPadding(0, 0, 0, 0);
        buttonDown.setLayoutParams(buttonDownLp);
        buttonDown.setId(1001013);
        this.addView(buttonDown);

        // setup Up ImageView
        // bound to buttonPlayPause
        LayoutParams buttonUpLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonUpLp.addRule(ALIGN_TOP, 1001011);
        buttonUpLp.addRule(ALIGN_RIGHT, 1001011);
        buttonUpLp.topMargin = (int) (180 * density);
        buttonUpLp.rightMargin = (int) (100 * density);
        buttonUp.setLayoutParams(buttonUpLp);
        buttonUp.setPadding(0, 0, 0, 0);
        buttonUp.setId(1001012);
        this.addView(buttonUp);

        // setup volume bar
        // bound to buttonPlayPause
        LayoutParams volumeBarLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        volumeBarLp.addRule(ALIGN_TOP, 1001011);
        volumeBarLp.addRule(ALIGN_LEFT, 1001011);
        // Negative margins let the volume ring start above and to the left of the play/pause
        // button so that it surrounds it.
        volumeBarLp.leftMargin = (int) (-62 * density);
        volumeBarLp.topMargin = (int) (-54 * density);
        volumeBarLp.height = coverSize;
        volumeBarLp.width = coverSize;
        volumeBar.setLayoutParams(volumeBarLp);
        volumeBar.setPadding(0, 0, 0, 0);
        this.addView(volumeBar);

        // setup buttonShuffle
        // bound to buttonDown
        LayoutParams buttonShuffleLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Shuffle, EQ and repeat all sit 180 scaled pixels right of buttonDown. Bottom margins of
        // -20, 20 and 60 stack them vertically.
        buttonShuffleLp.addRule(ALIGN_BOTTOM, 1001013);
        buttonShuffleLp.addRule(ALIGN_LEFT, 1001013);
        buttonShuffleLp.leftMargin = (int) (180 * density);
        buttonShuffleLp.bottomMargin = (int) (-20 * density);
        buttonShuffle.setLayoutParams(buttonShuffleLp);
        buttonShuffle.setPadding(0, 0, 0, 0);
        this.addView(buttonShuffle);

        // setup buttonRepeat
        // bound to buttonDown
        LayoutParams buttonRepeatLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonRepeatLp.addRule(ALIGN_BOTTOM, 1001013);
        buttonRepeatLp.addRule(ALIGN_LEFT, 1001013);
        buttonRepeatLp.leftMargin = (int) (180 * density);
        buttonRepeatLp.bottomMargin = (int) (60 * density);
        buttonRepeat.setLayoutParams(buttonRepeatLp);
        buttonRepeat.setPadding(0, 0, 0, 0);
        this.addView(buttonRepeat);

        // setup song details view (top)
        // aligned to the cover margins
        LayoutParams detailViewLayoutLandscape = new LayoutParams(LayoutParams.FILL_PARENT,
                (int) (65 * density));
        detailViewLayoutLandscape.addRule(ALIGN_PARENT_LEFT);
        detailViewLayoutLandscape.leftMargin = coverMarginLeft;
        // The right margin reserves the control column. For example, with coverMarginLeft 83 at
        // density 1.5 it is 83 + 460 = 543 px.
        detailViewLayoutLandscape.rightMargin = coverMarginLeft + (int) (307 * density);
        detailViewLayoutLandscape.topMargin = coverMarginTop;
        detailsLayoutLandscape.setLayoutParams(detailViewLayoutLandscape);
        // The cast needs the landscape details background to be a nine-patch, and any other
        // drawable type throws ClassCastException.
        NinePatchDrawable d = (NinePatchDrawable) resources.getDrawable(themeRes.detailsLandscapeBackground);
        detailsLayoutLandscape.setBackgroundDrawable(d);

        // setup button EQ
        // bound to buttonDown
        LayoutParams buttonEqLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonEqLp.addRule(ALIGN_BOTTOM, 1001013);
        buttonEqLp.addRule(ALIGN_LEFT, 1001013);
        buttonEqLp.leftMargin = (int) (180 * density);
        buttonEqLp.bottomMargin = (int) (20 * density);
        buttonEq.setLayoutParams(buttonEqLp);
        buttonEq.setPadding(0, 0, 0, 0);
        this.addView(buttonEq);

        // setup button More
        // bound to buttonUp
        LayoutParams buttonMoreLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonMoreLp.addRule(ALIGN_TOP, 1001012);
        buttonMoreLp.addRule(ALIGN_LEFT, 1001012);
        buttonMoreLp.leftMargin = (int) (300 * density);
        buttonMoreLp.topMargin = (int) (60 * density);
        buttonMore.setPadding(0, 0, 0, 0);
        buttonMore.setLayoutParams(buttonMoreLp);
        this.addView(buttonMore);

        // setup song details top TextView (artist)
        LayoutParams detailViewLayoutTopLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Artist and title share the 65-unit bar as two lines, with the artist 5 and the title 30
        // scaled pixels from the top. setSelected(true) is what starts the marquee scrolling.
        detailViewLayoutTopLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        detailViewLayoutTopLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        detailViewLayoutTopLp.topMargin = (int) (5 * density);
        detailsArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        detailsArtist.setMarqueeRepeatLimit(2);
        detailsArtist.setHorizontallyScrolling(true);
        detailsArtist.setSingleLine(true);
        detailsArtist.setSelected(true);
        detailsArtist.setFocusableInTouchMode(true);
        detailsArtist.setLayoutParams(detailViewLayoutTopLp);
        detailsLayoutLandscape.addView(detailsArtist);

        // setup song details center TextView (song title)
        detailsTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        detailsTitle.setMarqueeRepeatLimit(2);
        detailsTitle.setHorizontallyScrolling(true);
        detailsTitle.setSingleLine(true);
        detailsTitle.setSelected(true);
        detailsTitle.setFocusableInTouchMode(true);
        detailsLayoutLandscape.addView(detailsTitle);
        // The cast holds even after a portrait pass gave detailsTitle LinearLayout params, because
        // addView into this RelativeLayout converts them first.
        LayoutParams parm = (LayoutParams) detailsTitle.getLayoutParams();
        parm.addRule(RelativeLayout.CENTER_IN_PARENT);
        parm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parm.topMargin = (int) (30 * density);
        this.addView(detailsLayoutLandscape);

        // setup time currentTimeView and durationView TextViews
        timeLayout.addView(currentTimeView);
        timeLayout.addView(durationView);
        LayoutParams timeLayoutViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        timeLayoutViewLp.addRule(ALIGN_PARENT_BOTTOM);
        timeLayoutViewLp.addRule(ALIGN_PARENT_RIGHT);
        timeLayoutViewLp.bottomMargin = (int) (12 * density);
        timeLayoutViewLp.rightMargin = (int) (100 * density);
        timeLayout.setLayoutParams(timeLayoutViewLp);
        this.addView(timeLayout);

        // setup button Bookmark
        // bound to buttonPlayPause
        LayoutParams buttonBookmarkLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The bookmark button hangs from the play/pause button's bottom-right corner by 197 and 53
        // scaled pixels.
        buttonBookmarkLp.addRule(ALIGN_RIGHT, 1001011);
        buttonBookmarkLp.addRule(ALIGN_BOTTOM, 1001011);
        buttonBookmarkLp.bottomMargin = (int) (197 * density);
        buttonBookmarkLp.rightMargin = (int) (53 * density);
        buttonBookmark.setLayoutParams(buttonBookmarkLp);
        this.addView(buttonBookmark);
    }

    public void setupVertical(Activity a) {
        // create base view container
        LayoutParams baseViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // In portrait the root wraps its content, and the background is set to black.
        this.setLayoutParams(baseViewLayout);
        this.setBackgroundColor(Color.BLACK);

        // setup cover background image (bottom center)
        LayoutParams coverLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        coverLayout.addRule(ALIGN_PARENT_BOTTOM);
        coverLayout.addRule(CENTER_HORIZONTAL);
        coverImageView.setLayoutParams(coverLayout);
        coverImageView.setId(1001016);
        coverImageView.setPadding(0, 0, 0, 0);
        this.addView(coverImageView);

        // add cover flow GL surface here
        if (useGl) {
            coverContainer.addView(coverGLView);
        } else {
            coverContainer.addView(coverImage);
        }
        DisplayMetrics dm = ActivityNavigator.getDisplayMetrics(getContext());
        // The cover area's height is screen height minus the status bar minus 282 scaled pixels.
        // For example, 800 - 38 - 423 = 339 at density 1.5.
        LayoutParams coverContainerLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                dm.heightPixels - ScreenMetrics.getStatusBarHeight(a) - (int) (282 * density));
        coverContainerLayout.addRule(ALIGN_PARENT_TOP);
        coverContainerLayout.addRule(CENTER_HORIZONTAL);
        coverContainer.setLayoutParams(coverContainerLayout);
        this.addView(coverContainer);

        // setup progress bar
        // bound to the cover background image
        LayoutParams progressBarLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The progress ring is anchored to the bottom-left of the cover background (id 1001016) at
        // the bottom center.
        progressBarLp.addRule(ALIGN_BOTTOM, 1001016);
        progressBarLp.addRule(ALIGN_LEFT, 1001016);
        progressBarLp.bottomMargin = (int) (45 * density);
        progressBarLp.leftMargin = (int) (75 * density);
        progressBarLp.height = this.coverSize;
        progressBarLp.width = this.coverSize;
        progressBar.setLayoutParams(progressBarLp);
        progressBar.setPadding(0, 0, 0, 0);
        this.addView(progressBar);

        // setup Down ImageView
        // bound to buttonPlayPause
        LayoutParams buttonDownLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // buttonDown sits to the right of play/pause and is top-aligned with it. Its id, 1001013,
        // anchors repeat and shuffle.
        buttonDownLp.addRule(ALIGN_TOP, 1001011);
        buttonDownLp.addRule(RIGHT_OF, 1001011);
        buttonDownLp.bottomMargin = (int) (210 * density);
        buttonDown.setLayoutParams(buttonDownLp);
        buttonDown.setPadding(0, 0, 0, 0);
        buttonDown.setId(1001013);
        this.addView(buttonDown);

        // setup Up ImageView
        // bound to buttonPlayPause
        LayoutParams buttonUpLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // buttonUp sits to the left of play/pause and is bottom-aligned with it. Its id, 1001012,
        // anchors the EQ and bookmark buttons.
        buttonUpLp.addRule(ALIGN_BOTTOM, 1001011);
        buttonUpLp.addRule(LEFT_OF, 1001011);
        buttonUpLp.bottomMargin = (int) (-50 * density);
        buttonUpLp.rightMargin = (int) (20 * density);
        buttonUp.setLayoutParams(buttonUpLp);
        buttonUp.setPadding(0, 0, 0, 0);
        buttonUp.setId(1001012);
        this.addView(buttonUp);

        // setup volume bar
        // bound to buttonPlayPause
        LayoutParams volumeBarLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        volumeBarLp.addRule(ALIGN_TOP, 1001011);
        volumeBarLp.addRule(ALIGN_RIGHT, 1001011);
        volumeBarLp.height = this.coverSize;
        volumeBarLp.width = this.coverSize;
        volumeBarLp.topMargin = (int) (-43 * density);
        volumeBarLp.rightMargin = (int) (-52 * density);
        volumeBar.setLayoutParams(volumeBarLp);
        volumeBar.setPadding(0, 0, 0, 0);
        // Id 1001018 lets the bookmark button place itself to the left of the volume ring.
        volumeBar.setId(1001018);
        this.addView(volumeBar);

        // setup button Bookmark
        // below the cover, left of the volume bar, above buttonUp
        LayoutParams buttonBookmarkLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The bookmark button is held by three rules at once. Its negative margins pull it back
        // over the ring and down toward buttonUp.
        buttonBookmarkLp.addRule(BELOW, 1001017);
        buttonBookmarkLp.addRule(LEFT_OF, 1001018);
        buttonBookmarkLp.addRule(ABOVE, 1001012);
        buttonBookmarkLp.rightMargin = (int) (-55 * density);
        buttonBookmarkLp.bottomMargin = (int) (-30 * density);
        buttonBookmark.setLayoutParams(buttonBookmarkLp);
        buttonBookmark.setPadding(0, 0, 0, 0);
        // Id 2001011 is the anchor used by the More button below.
        buttonBookmark.setId(2001011);
        this.addView(buttonBookmark);

        // setup buttonPlayPause (bottom center)
        LayoutParams buttonPlayPauseLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonPlayPauseLp.addRule(ALIGN_PARENT_BOTTOM);
        buttonPlayPauseLp.addRule(CENTER_HORIZONTAL);
        // Negative side margins let neighbours placed with LEFT_OF and RIGHT_OF overlap the
        // play/pause button. The 120-unit bottom margin lifts it above the details bar.
        buttonPlayPauseLp.setMargins((int) (-40 * density), 0, (int) (-35 * density),
                (int) (120 * density));
        buttonPlayPause.setLayoutParams(buttonPlayPauseLp);
        buttonPlayPause.setPadding(0, 0, 0, 0);
        this.addView(buttonPlayPause);
        buttonPlayPause.setId(1001011);

        // setup button More
        // bound to the bookmark button
        LayoutParams buttonMoreLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonMoreLp.addRule(ALIGN_BOTTOM, 2001011);
        buttonMoreLp.addRule(ALIGN_RIGHT, 2001011);
        buttonMoreLp.rightMargin = (int) (51 * density);
        buttonMoreLp.bottomMargin = (int) (13 * density);
        buttonMore.setLayoutParams(buttonMoreLp);
        buttonMore.setPadding(0, 0, 0, 0);
        this.addView(buttonMore);

        // setup button EQ
        // bound to buttonUp
        LayoutParams buttonEqLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonEqLp.addRule(LEFT_OF, 1001012);
        buttonEqLp.addRule(ALIGN_BOTTOM, 1001012);
        buttonEqLp.rightMargin = (int) (-50 * density);
        buttonEqLp.bottomMargin = (int) (-20 * density);
        buttonEq.setLayoutParams(buttonEqLp);
        buttonEq.setPadding(0, 0, 0, 0);
        // Id 1001014 is the anchor the repeat button uses for its bottom edge.
        buttonEq.setId(1001014);
        this.addView(buttonEq);

        // setup buttonRepeat
        // right of buttonDown, aligned to the EQ button
        LayoutParams buttonRepeatLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonRepeatLp.addRule(RIGHT_OF, 1001013);
        buttonRepeatLp.addRule(ALIGN_BOTTOM, 1001014);
        // The negative left margin pulls repeat 40 scaled pixels back over buttonDown.
        buttonRepeatLp.leftMargin = -(int) (40 * density);
        buttonRepeat.setLayoutParams(buttonRepeatLp);
        buttonRepeat.setPadding(0, 0, 0, 0);
        buttonRepeat.setId(1001015);
        this.addView(buttonRepeat);

        // setup buttonShuffle
        // right of buttonDown
        LayoutParams buttonShuffleLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonShuffleLp.addRule(ALIGN_PARENT_BOTTOM);
        buttonShuffleLp.addRule(RIGHT_OF, 1001013);
        buttonShuffleLp.bottomMargin = (int) (95 * density);
        buttonShuffleLp.leftMargin = -(int) (40 * density);
        buttonShuffle.setLayoutParams(buttonShuffleLp);
        buttonShuffle.setPadding(0, 0, 0, 0);
        this.addView(buttonShuffle);

        // setup song details bottom TextView (artist)
        LayoutParams detailViewLayoutTopLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        detailViewLayoutTopLp.addRule(ALIGN_PARENT_BOTTOM);
        detailViewLayoutTopLp.addRule(ALIGN_PARENT_LEFT);
        detailViewLayoutTopLp.bottomMargin = (int) (24 * density);
        detailViewLayoutTopLp.leftMargin = (int) (5 * density);
        detailsArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        detailsArtist.setMarqueeRepeatLimit(2);
        detailsArtist.setHorizontallyScrolling(true);
        detailsArtist.setSingleLine(true);
        detailsArtist.setSelected(true);
        detailsArtist.setFocusableInTouchMode(true);
        detailsArtist.setLayoutParams(detailViewLayoutTopLp);
        // In portrait the artist is added directly to this view, 24 scaled pixels above the
        // bottom. The title goes into detailsLayout instead.
        this.addView(detailsArtist);

        // setup song details bottom LinearLayout (song title)
        LinearLayout.LayoutParams detailViewLayoutBottomLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detailViewLayoutBottomLp.gravity = Gravity.LEFT;
        // A weight of 1 gives the title all the width left in detailsLayout, which pushes
        // timeLayout to the right edge.
        detailViewLayoutBottomLp.weight = 1.0f;
        detailViewLayoutBottomLp.rightMargin = (int) (3 * density);
        detailsTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        detailsTitle.setMarqueeRepeatLimit(2);
        detailsTitle.setHorizontallyScrolling(true);
        detailsTitle.setSingleLine(true);
        detailsTitle.setSelected(true);
        detailsTitle.setFocusableInTouchMode(true);
        detailsTitle.setLayoutParams(detailViewLayoutBottomLp);
        detailsLayout.addView(detailsTitle);

        // setup time currentTimeView and durationView TextViews
        timeLayout.addView(currentTimeView);
        timeLayout.addView(durationView);
        LinearLayout.LayoutParams timeLayoutViewLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLayoutViewLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        timeLayoutViewLp.leftMargin = (int) (1 * density);
        timeLayout.setLayoutParams(timeLayoutViewLp);
        detailsLayout.addView(timeLayout);

        // detailsLayout spans the full width at the bottom, with 5 scaled pixels of side margin.
        LayoutParams detailViewLayoutLp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        detailViewLayoutLp.addRule(ALIGN_PARENT_BOTTOM);
        detailViewLayoutLp.addRule(ALIGN_PARENT_LEFT);
        detailViewLayoutLp.bottomMargin = (int) (1 * density);
        detailViewLayoutLp.leftMargin = (int) (5 * density);
        detailViewLayoutLp.rightMargin = (int) (5 * density);
        detailsLayout.setLayoutParams(detailViewLayoutLp);
        this.addView(detailsLayout);

        // setup buttonLike (top left), hidden
        LayoutParams buttonLikePlayPauseLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonLikePlayPauseLp.addRule(ALIGN_PARENT_TOP);
        buttonLikePlayPauseLp.addRule(ALIGN_PARENT_LEFT);
        buttonLikePlayPauseLp.topMargin = coverMarginTop
                - (int) (8 * ScreenMetrics.getScaleFactor(getContext()));
        buttonLikePlayPauseLp.leftMargin = (int) (11 * ScreenMetrics.getScaleFactor(getContext()));
        buttonLike.setLayoutParams(buttonLikePlayPauseLp);
        // buttonLike is added but hidden with GONE, so it takes no space.
        buttonLike.setVisibility(View.GONE);

        this.addView(buttonLike);

        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(ALIGN_PARENT_BOTTOM);
        lps.addRule(ALIGN_PARENT_LEFT);
        // The control panel is placed the same way as in landscape, from the cover margins less 10
        // and 11 scaled pixels.
        lps.bottomMargin = coverMarginTop
                - (int) (10 * ScreenMetrics.getScaleFactor(getContext()));
        lps.leftMargin = coverMarginLeft - (int) (11 * ScreenMetrics.getScaleFactor(getContext()));
        controlPanel.setLayoutParams(lps);
        coverContainer.addView(controlPanel);
    }

    public int getCoverThumbHeight() {
        return 0;
    }

    public int getCoverThumbWidth() {
        return 0;
    }

    public ImageView getButtonPlayPause() {
        return buttonPlayPause;
    }

    public ImageView getButtonMore() {
        return buttonMore;
    }

    public ImageView getButtonUp() {
        return buttonUp;
    }

    public ImageView getButtonDown() {
        return buttonDown;
    }

    public ImageView getButtonRepeat() {
        return buttonRepeat;
    }

    public ImageView getButtonShuffle() {
        return buttonShuffle;
    }

    public ImageView getButtonEq() {
        return buttonEq;
    }

    public ImageView getButtonPlaylist() {
        return buttonPlaylist;
    }

    public TextView getCurrentTimeTextView() {
        return currentTimeView;
    }

    public TextView getDurationTextView() {
        return durationView;
    }

    public TimeFormatter getCounterEverySec() {
        return counterEverySec;
    }

    public TextView getDetailsArtist() {
        return detailsArtist;
    }

    public TextView getDetailsTitle() {
        return detailsTitle;
    }

    @Override
    public void hideControls() {
    }

    public void setCurrentPlaylistName(String currentFolder) {
    }

    public CircularSeekBar getProgressBar() {
        return progressBar;
    }

    public CircularSeekBar getVolumeBar() {
        return volumeBar;
    }

    /**
     * Sets the ring, then shows the number over a background image. The overlay is built on the
     * first call after each layout rebuild, because setupDisplayOrientation clears volumeText.
     */
    public void showVolume(int volume) {
        volumeBar.setProgress(volume);

        if (volumeText == null) {
            sleepTimerBackground = new ImageView(getContext());
            sleepTimerBackground.setImageDrawable(resources.getDrawable(themeRes.overlayBackground));
            LayoutParams params = new RelativeLayout.LayoutParams((int) (165 * density),
                    (int) (165 * density));
            if (MainActivity.getOrientation() == 1) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                setVolumeLandscapeMargin(params);
            }
            // topMargin is 50 raw pixels and is not scaled by density. The same params object is
            // passed to both views, so the background and the number share one position.
            params.topMargin = 50;
            addView(sleepTimerBackground, params);
            sleepTimerBackground.setVisibility(View.GONE);
            volumeText = new TextView(getContext());
            // With no unit given, setTextSize treats 64 as scaled pixels.
            volumeText.setTextSize(64);
            volumeText.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "HeliosC-Bold.otf"));
            volumeText.setTextColor(0xFFFFFFFF);
            volumeText.setGravity(Gravity.CENTER);
            addView(volumeText, params);

            volumeText.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) volumeText
                .getLayoutParams();
        // In orientation 0 the left margin is recomputed from current widths on every call, and
        // the view is re-added so the changed params take effect.
        if (MainActivity.getOrientation() == 0) {
            setVolumeLandscapeMargin(params);
            removeView(volumeText);
            addView(volumeText, params);
        }

        sleepTimerBackground.setVisibility(View.VISIBLE);
        volumeText.setVisibility(View.VISIBLE);
        volumeText.setText(Integer.toString(volume));
    }

    private void setVolumeLandscapeMargin(LayoutParams params) {
        // Centers the overlay in the area left of the cover background. For example, with width
        // 1280, a cover background 600 wide and density 1.5: 680 / 2 - 247 / 2 = 340 - 123 = 217.
        params.leftMargin = (getWidth() - coverImageView.getWidth()) / 2
                - (int) (165 * density) / 2;
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }

    public void hideVolumeText() {
        // Does nothing before the overlay has been created. Otherwise it hides both the number and
        // its background.
        if (volumeText != null) {
            volumeText.setVisibility(View.GONE);
            sleepTimerBackground.setVisibility(View.GONE);
        }
    }

    public void showVolumeFeedback() {
        // Removing the pending task first restarts the one-second countdown, so repeated volume
        // changes keep the overlay visible until one second after the last change.
        showVolume(VolumeController.volumePercent);
        handler.removeCallbacks(hideTimerTask);
        handler.postDelayed(hideTimerTask, 1000);
    }

    private Runnable hideTimerTask = new Runnable() {
        @Override
        public void run() {
            hideVolumeText();
        }
    };

    public ImageView getButtonLeft() {
        return buttonLeft;
    }

    public ImageView getButtonPlay() {
        return buttonPlay;
    }

    public ImageView getButtonRight() {
        return buttonRight;
    }

    public ImageView getButtonLike() {
        return buttonLike;
    }

    public ImageView getButtonBookmark() {
        return buttonBookmark;
    }

    @Override
    public ImageView getCover() {
        return null;
    }

    public View getDetailsLayout() {
        return detailsLayout;
    }

    public View getDetailsLayoutLandscape() {
        return detailsLayoutLandscape;
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    public View getScrollView() {
        return scrollView;
    }

    public void setTitleText(String text) {
        scrollTextView.setText(text);
        // text must not be null, because length() would throw. The font size changes only when the
        // length changes: 4 characters gives 80, 5 gives 70, 6 or 7 gives 50, 8 gives 45 and
        // anything else 30 scaled pixels. For example, "12:34" has length 5 and gets 70 * 1.5 =
        // 105 px.
        int textLength = text.length();
        if (lastTextLength != textLength) {
            lastTextLength = textLength;
            switch (textLength) {
            case 4:
                scrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80 * density);
                break;
            case 5:
                scrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70 * density);
                break;
            case 6:
            case 7:
                scrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * density);
                break;
            case 8:
                scrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45 * density);
                break;
            default:
                scrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * density);
            }
        }
    }

    public TextView getScrollDifTimeView() {
        return scrollDiffTimeView;
    }

    @Override
    public void reset() {
    }

    public LikeSoundBar getControlPanel() {
        return controlPanel;
    }

    @Override
    public void animateOut(Animation tracksAndArt, Animation prevCover) {
    }

    @Override
    public void animateIn(Animation tracksAndArt, Animation prevCover) {
    }

    public ResourceProvider getResourceProvider() {
        return resources;
    }

    /**
     * Declared here but assigned only in initViews, so it is null until the constructor has run
     * that method.
     */
    private LikeSoundBar controlPanel;

    private void setupCoverArtMargins(Activity a) {
        DisplayMetrics ds = ActivityNavigator.getDisplayMetrics(getContext());
        int screenWidth = ds.widthPixels;
        int screenHeight = ds.heightPixels;
        // Orientation here is judged from the display metrics, not from
        // MainActivity.getOrientation().
        boolean vertical = screenWidth < screenHeight;

        // Reserves 277 scaled pixels of height in portrait or 306 of width in landscape for the
        // controls. The status bar height is always taken off the height.
        int pixel = (int) ((vertical ? 277 : 306) * ScreenMetrics.getScaleFactor(getContext()));
        screenWidth = vertical ? screenWidth : screenWidth - pixel;
        screenHeight = vertical ? screenHeight - ScreenMetrics.getStatusBarHeight(a) - pixel
                : screenHeight - ScreenMetrics.getStatusBarHeight(a);

        float scaleX, scaleY;

        // The scale on the longer side is shrunk to the ratio of the sides, so the cover area
        // stays square. For example, with a width of 480 and a remaining height of 347, scaleX =
        // 347 / 480 ≈ 0.723 and scaleY = 1.
        if (screenWidth <= screenHeight) {
            scaleX = 1f;
            scaleY = 1f * screenWidth / screenHeight;
        } else {
            scaleX = 1f * screenHeight / screenWidth;
            scaleY = 1f;
        }

        float additionalScaleX;
        if (screenWidth <= screenHeight) {
            // This is the shorter side times 1.03 / 1.04 times its scale. For example, 347 *
            // 0.9904 * 1 ≈ 343.66.
            additionalScaleX = (1f * 1.03f * screenWidth / 1.04f) * scaleX;
        } else {
            additionalScaleX = (1f * 1.03f * screenHeight / 1.04f) * scaleY;
        }

        int offset;
        if (vertical) {
            // Turns that size into a small extra offset. For example, 21 * 343.66 / 475.3846 ≈
            // 15.18, which truncates to 15 in portrait.
            offset = (int) (21 * additionalScaleX / 475.3846f);
        } else {
            offset = (int) (21 * additionalScaleX / 437.75f);
        }

        // Each margin is half the unused space on its axis plus the offset. For example, (480 -
        // 343.66) / 2 ≈ 68, plus 15 gives a left margin of 83. (347 - 343.66) / 2 truncates to 1,
        // plus 15 gives a top margin of 16.
        coverMarginLeft = (int) (((screenWidth - scaleX * 1.03f * screenWidth / 1.04f) / 2f))
                + offset;
        coverMarginTop = (int) (((screenHeight - 1f * scaleY * 1.03f * screenHeight / 1.04f) / 2f))
                + offset;
    }

}
