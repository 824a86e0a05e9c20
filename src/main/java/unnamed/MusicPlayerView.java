/*
 * Builds a music player screen as one vertical stack: a details block with the title, a detail
 * line and the time, then a middle area, then a block with three buttons and a seek bar. The
 * constructor creates the widgets, reads the display size, picks one of two color schemes from
 * Options, and then calls rebuildLayout. Each call to rebuildLayout switches the middle area
 * between a frame that stacks the cover image under the secondary buttons row and that row on its
 * own. The sub-layouts are built lazily and cached, and several copy theme resource fields only
 * when first built, so applyThemeColors has to run before they are built. loadDefaultIcons can
 * replace the icon fields with ids taken from the theme's button properties.
 */
package unnamed;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import unnamed.ButtonNames.ExtendedButton;

public class MusicPlayerView extends BasePlayerView {

    /**
     * Frame that holds the cover image, the secondary buttons row, the scroll layout and sometimes
     * the gallery button. It is created on first use and emptied and refilled on each later
     * rebuild.
     */
    private FrameLayout coverLayout;
    private LinearLayout buttonsLayout;
    private LinearLayout secondaryButtonsLayout;
    private RelativeLayout scrollLayout;

    private DisplayMetrics displayMetrics;
    /**
     * Tells which middle area the next rebuildLayout call will replace. It is false before the
     * first call, so the constructor's call shows the cover frame.
     */
    private boolean coverShown = false;

    /**
     * Filled only from theme properties in loadDefaultIcons and left at 0 otherwise.
     */
    private int addAltIconRes, addExtraIconRes, musicBrowserIconRes;
    /**
     * Resource ids chosen by applyThemeColors. getButtonsLayout and the details background read
     * them, so the seek bar keeps whatever values were set when it was first built.
     */
    private int thumbRes,
            detailsBackgroundRes,
            seekBarProgressRes,
            seekBarBackgroundRes;
    /**
     * Half-opaque fill that fades to fully transparent at the bottom, black or white depending on
     * the scheme. getSecondaryButtonsLayout applies it only when it first creates the row.
     */
    GradientDrawable secondaryBackground;

    /**
     * The order of steps matters. The widgets must exist before the theme styles them, and the
     * display metrics must be filled before anything asks for the cover thumbnail size.
     */
    public MusicPlayerView(final MainActivity activityContext) {
        super(activityContext);

        setupViews();

        displayMetrics = new DisplayMetrics();
        activityContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        applyThemeColors();
        rebuildLayout();
    }

    @Override
    protected void setupViews() {
        // Only creates the widgets, with no icons or colors yet. applyThemeColors styles them
        // afterwards.
        buttonPlayPause = ViewFactory.createImageButton(getContext());
        buttonUp = ViewFactory.createImageButton(getContext());
        buttonDown = ViewFactory.createImageButton(getContext());

        timeText = ViewFactory.createTextViewWithText(getContext(), "0:00/0:00");
        header = ViewFactory.createTextView(getContext());
        details = ViewFactory.createTextView(getContext());
        counter = new TimeFormatter();

        buttonRepeat = ViewFactory.createImageButton(getContext());
        buttonShuffle = ViewFactory.createImageButton(getContext());
        buttonBookmark = ViewFactory.createImageButton(getContext());

        cover = ViewFactory.createImageView(getContext());
        buttonPlaylist = ViewFactory.createImageButton(getContext());
        buttonEq = ViewFactory.createImageButton(getContext());
        buttonNextPlaylist = ViewFactory.createImageButton(getContext());
        buttonPrevPlaylist = ViewFactory.createImageButton(getContext());
        spaceView = ViewFactory.createTextView(getContext());
        buttonOpenGallery = ViewFactory.createImageButton(getContext());

        // The details layout must exist before applyButtonTags runs, because that method tags it.
        // Building it here uses a background id of 0, since no scheme has been chosen yet.
        getDetailsLayout();  //init the layout to be used for details and time
        applyButtonTags();   //applyButtonTags

    }

    @Override
    public void applyButtonTags() {
        // The base class tags its own buttons first. Then the details block gets the header tag,
        // so it answers as the header button.
        super.applyButtonTags();
        detailsLayout.setTag(ExtendedButton.buttonHeader);

    }


    /**
     * Picks the light-on-dark scheme when Options.showDefaultMusicColor is set, and otherwise the
     * dark-on-light scheme with a white view background. It then applies the styling both schemes
     * share and hides the widgets that start out unseen.
     */
    private void applyThemeColors() {
        if (Options.showDefaultMusicColor) {
            buttonUp.setImageResource(menuLeftIcon);
            buttonDown.setImageResource(menuRightIcon);

            buttonPlaylist.setImageResource(playlistsIcon);
            buttonEq.setImageResource(equalizerIcon);

            buttonNextPlaylist.setImageResource(playlistNextIcon);
            buttonPrevPlaylist.setImageResource(playlistPrevIcon);

            header.setTextColor(getResources().getColor(android.R.color.white));
            details.setTextColor(getResources().getColor(android.R.color.white));
            timeText.setTextColor(getResources().getColor(android.R.color.white));
            buttonBookmark.setImageResource(R.drawable.ic_action_bookmark);

            thumbRes = R.raw.circle_knob;
            detailsBackgroundRes = R.drawable.grad_bg;
            seekBarBackgroundRes = R.drawable.bottom_grey_nine;
            seekBarProgressRes = R.drawable.bottom_white_nine;

            buttonOpenGallery.setImageResource(galleryIcon);

            secondaryBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x80000000, 0x80000000, 0x80000000, 0x00000000});
        } else {
            buttonUp.setImageResource(menuLeftBlackIcon);
            buttonDown.setImageResource(menuRightBlackIcon);

            buttonPlayPause.setImageResource(playIcon);

            buttonPlaylist.setImageResource(playlistsBlackIcon);
            buttonEq.setImageResource(equalizerBlackIcon);

            buttonNextPlaylist.setImageResource(playlistNextBlackIcon);
            buttonPrevPlaylist.setImageResource(playlistPrevBlackIcon);

            header.setTextColor(getResources().getColor(android.R.color.black));
            details.setTextColor(getResources().getColor(android.R.color.black));
            timeText.setTextColor(getResources().getColor(android.R.color.black));
            buttonBookmark.setImageResource(R.drawable.ic_action_bookmark_black);

            thumbRes = R.raw.circle_knob_black;
            detailsBackgroundRes = R.drawable.grad_white_bg;
            seekBarBackgroundRes = R.drawable.bottom_nine;
            seekBarProgressRes = R.drawable.bottom_grey_nine;

            buttonOpenGallery.setImageResource(galleryBlackIcon);
            setBackgroundResource(R.drawable.white_bg);

            secondaryBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x80FFFFFF, 0x80FFFFFF, 0x80FFFFFF, 0x00FFFFFF});

        }

        // This is needed because getDetailsLayout ran in setupViews while detailsBackgroundRes was
        // still 0. The chosen background is only applied here.
        detailsLayout.setBackgroundResource(detailsBackgroundRes);

        // All four colors are fully transparent, so every button gets an invisible background in
        // place of the platform's default button frame. The views share this single drawable.
        GradientDrawable gd = new GradientDrawable (GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0x00FFFFFF,0x00FFFFFF,0x00FFFFFF,0x00FFFFFF});
        buttonShuffle.setBackgroundDrawable(gd);
        buttonRepeat.setBackgroundDrawable(gd);
        spaceView.setBackgroundDrawable(gd);
        buttonPlaylist.setBackgroundDrawable(gd);
        buttonEq.setBackgroundDrawable(gd);
        buttonNextPlaylist.setBackgroundDrawable(gd);
        buttonPrevPlaylist.setBackgroundDrawable(gd);
        buttonBookmark.setBackgroundDrawable(gd);
        buttonPlayPause.setBackgroundDrawable(gd);
        buttonUp.setBackgroundDrawable(gd);
        buttonDown.setBackgroundDrawable(gd);
        buttonOpenGallery.setBackgroundDrawable(gd);

        header.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        header.setSingleLine(true);

        header.setHorizontallyScrolling(true);
        // A limit of -1 keeps the marquee repeating without end.
        header.setMarqueeRepeatLimit(-1);
        header.setTypeface(header.getTypeface(), 1); //BOLD TEXT
        header.setTextSize(Options.headerFontSize);

        details.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        details.setSingleLine(true);
        details.setMarqueeRepeatLimit(-1);
        details.setTextSize(Options.headerFontSize);

        timeText.setTextSize(Options.headerFontSize);



        // Despite their names, these two calls set the repeat icon and the shuffle icon from the
        // current Options. They do not touch the play/pause button.
        showPlayButton();

        showPauseButton();

        // set cover image size
        if (Options.isExpandCoverArt) {
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        buttonNextPlaylist.setVisibility(GONE);
        buttonPrevPlaylist.setVisibility(GONE);
        // The secondary row starts hidden. The cover branch of rebuildLayout does not change this,
        // so the row only becomes visible in the branch that adds it on its own. Building it here
        // also works only because secondaryBackground has just been assigned.
        getSecondaryButtonsLayout().setVisibility(GONE);
        buttonOpenGallery.setVisibility(GONE);
    }

    @Override
    public void showPlayButton() {
        // repeatType 0, 1 and 2 map to the off, all and one icons. Any other value leaves the
        // current icon unchanged.
        switch (Options.repeatType) {
            case 0:
                buttonRepeat.setImageResource(repeatOffAction);
                break;
            case 1:
                buttonRepeat.setImageResource(repeatAllAction);
                break;
            case 2:
                buttonRepeat.setImageResource(repeatOneAction);
        }
    }

    @Override
    public void showPauseButton() {
        // Shows the on or off shuffle icon to match Options.shuffle.
        buttonShuffle.setImageResource(Options.shuffle ? shuffleOnAction : shuffleOffAction);
    }

    /**
     * Used to display the top layout that contains song title, artist and time display.
     * This layout is placed on top of all the other elements
     * @return the layout containing song info/title and time display
     */
    //init the layout to be used for details and time
    private LinearLayout detailsLayout;
    public LinearLayout getDetailsLayout() {
        // Built once. The layoutParams used below is an inherited field that serves as scratch
        // space, and its cast works because addView has just given each child LinearLayout params.
        if (detailsLayout == null) {

            LinearLayout bottomData = ViewFactory.createLinearLayout(getContext());
            bottomData.setOrientation(LinearLayout.HORIZONTAL);
            bottomData.addView(details);
            layoutParams = (LinearLayout.LayoutParams) details.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            // A weight of 1 lets the detail text take all the width left over by the time text.
            // The time text then sits at the right edge with a 5 px gap.
            layoutParams.weight = 1;

            bottomData.addView(timeText);
            layoutParams =
                    (LinearLayout.LayoutParams) timeText.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMargins(5, 0, 0, 0);


            detailsLayout = ViewFactory.createLinearLayout(getContext());
            detailsLayout.setOrientation(LinearLayout.VERTICAL);
            detailsLayout.setBackgroundResource(detailsBackgroundRes);
            // Padding and margins here are raw pixels, not density-scaled units.
            detailsLayout.setPadding(8, 4, 8, 0);
            detailsLayout.addView(header);
            detailsLayout.addView(bottomData);
        }
        return detailsLayout;
    }

    /**
     * Used to display all buttons/seekbar that contains buttonPlayPause, buttonUp, buttonDown seekbar.
     * This layout is placed at the bottom of all the other elements
     * @return the layout containing all buttons/seekbar
     */
    //used to display all buttons/seekbar
    public LinearLayout getButtonsLayout() {
        // Built once, on the first call from rebuildLayout. By then applyThemeColors has already
        // set the seek bar and thumb resource ids that are read below.
        if (buttonsLayout == null) {
            LinearLayout line = ViewFactory.createLinearLayout(getContext());
            buttonsLayout = ViewFactory.createLinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setOrientation(LinearLayout.VERTICAL);

            // One params object is shared by all three buttons. Because each has weight 1, the
            // row's width is split equally among buttonUp, buttonPlayPause and buttonDown, in that
            // order.
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            newLayoutParams.weight = 1;
            buttonPlayPause.setLayoutParams(newLayoutParams);
            buttonUp.setLayoutParams(newLayoutParams);
            buttonDown.setLayoutParams(newLayoutParams);

            line.addView(buttonUp);
            line.addView(buttonPlayPause);
            line.addView(buttonDown);

            buttonsLayout.addView(line);
            ((LinearLayout.LayoutParams) line.getLayoutParams()).setMargins(0, 5, 0, 5);


            bar = new SeekBar(getContext());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            bar.setLayoutParams(lp);

            // seekbar drawable
            NinePatchDrawable background = (NinePatchDrawable) getResources().getDrawable(seekBarBackgroundRes);
            // Both casts require the resources to be nine-patch images. Any other drawable type
            // throws ClassCastException here.
            NinePatchDrawable secondaryProgress = (NinePatchDrawable) getResources().getDrawable(seekBarProgressRes);

            // The clip starts at the left edge and grows horizontally as the bar's level rises.
            // For example, a bar at half progress shows the left half of the progress image on top
            // of the full background.
            ClipDrawable progress = new ClipDrawable(secondaryProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, progress});
            layerDrawable.setId(0, android.R.id.background);
            // SeekBar looks up its layers by these two ids. Without them it would not find the
            // progress layer to clip.
            layerDrawable.setId(1, android.R.id.progress);
            bar.setThumb(getResources().getDrawable(thumbRes));
            bar.setProgressDrawable(layerDrawable);
            bar.setPadding(8, 2, 8, 8);


            buttonsLayout.addView(bar);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) bar.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            layoutParams.gravity = Gravity.FILL_VERTICAL;


        }
        return buttonsLayout;

    }

    /**
     * Used to display bottom buttons that includes buttonPlaylist, buttonBookmark, buttonEq,
     * spaceView, buttonRepeat, buttonShuffle
     * @return the layout containing all small buttons (eg: repeat, shuffle, playlist, EQ)
     */
    public LinearLayout getSecondaryButtonsLayout() {
        // Created once and then moved between parents by rebuildLayout. Its background is fixed
        // from secondaryBackground at this moment.
        if (secondaryButtonsLayout == null) {
            secondaryButtonsLayout = ViewFactory.createLinearLayout(getContext());
            secondaryButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            secondaryButtonsLayout.setBackgroundDrawable(secondaryBackground);
            secondaryButtonsLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // The five small buttons share one wrap-content params object. Only the spacer gets
            // the weight.
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            buttonRepeat.setLayoutParams(layoutParams);
            buttonShuffle.setLayoutParams(layoutParams);
            buttonPlaylist.setLayoutParams(layoutParams);
            buttonEq.setLayoutParams(layoutParams);
            buttonBookmark.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            layoutParams.gravity = Gravity.FILL_HORIZONTAL;
            // The spacer takes all the free width. This pushes repeat and shuffle to the right
            // end, while playlist, bookmark and equalizer stay on the left.
            layoutParams.weight = 1;
            spaceView.setLayoutParams(layoutParams);

            secondaryButtonsLayout.addView(buttonPlaylist);
            secondaryButtonsLayout.addView(buttonBookmark);
            secondaryButtonsLayout.addView(buttonEq);
            secondaryButtonsLayout.addView(spaceView);
            secondaryButtonsLayout.addView(buttonRepeat);
            secondaryButtonsLayout.addView(buttonShuffle);
        }
        return secondaryButtonsLayout;
    }

    /**
     * Returns null until rebuildLayout has built the cover frame at least once.
     */
    public FrameLayout getCoverLayout() {
        return coverLayout;
    }

    /**
     * On reuse, the frame is emptied first so that the cached children can be added again without
     * already having a parent. FrameLayout draws them in the order added: the cover first, then
     * the secondary row over its top, then the scroll layout.
     */
    private FrameLayout getCoverAndRepeatShuffleButtonsLayout() {
        if (coverLayout != null) {
            coverLayout.removeAllViews();
        } else {
            coverLayout = ViewFactory.createFrameLayout(getContext());
        }
        coverLayout.addView(cover);

        // The frame carries the same tag as the cover image.
        coverLayout.setTag(cover.getTag());

        FrameLayout.LayoutParams coverLayoutParams =
                (FrameLayout.LayoutParams) cover.getLayoutParams();
        coverLayoutParams.gravity = Gravity.BOTTOM;
        coverLayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
        coverLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Anchored to the bottom with a 15 px top margin, the cover fills the width and sits below
        // the secondary row that overlaps the frame's top.
        coverLayoutParams.setMargins(0, 15, 0, 0);
        coverLayout.addView(getSecondaryButtonsLayout()); // include the repeat/playlist/shuffle buttons
        coverLayout.addView(getScrollLayout());

        FrameLayout.LayoutParams scrLayoutParams =
                (FrameLayout.LayoutParams) scrollLayout.getLayoutParams();
        scrLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The gallery button is only added when showRatingInMusicView is anything other than
        // "none". It then sits at the bottom-left with a -10 px bottom margin that pulls it
        // slightly past the frame's edge. It is still GONE from applyThemeColors unless something
        // else shows it.
        if(!Options.showRatingInMusicView.equals("none")){
            FrameLayout.LayoutParams selectActionParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            selectActionParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            selectActionParams.setMargins(0, 0, 0, -10);
            coverLayout.addView(buttonOpenGallery);
            buttonOpenGallery.setLayoutParams(selectActionParams);
        }


        return coverLayout;
    }

    /**
     * Built once. It holds two empty vertical columns, both centred vertically, one pinned to the
     * right edge and one to the left.
     */
    private RelativeLayout getScrollLayout() {
        if (scrollLayout == null) {
            scrollLayout = ViewFactory.createRelativeLayout(getContext());
            LinearLayout linearLayout = ViewFactory.createLinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.addView(linearLayout);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            LinearLayout linearLayout2 = ViewFactory.createLinearLayout(getContext());
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.addView(linearLayout2);
            RelativeLayout.LayoutParams layoutParams2 =
                    (RelativeLayout.LayoutParams) linearLayout2.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        return scrollLayout;
    }

    /**
     * Rebuilds the whole stack from scratch. Every call re-adds the details block at the top with
     * weight 0 and the button block at the bottom, and the branch below fills the middle.
     */
    public void rebuildLayout() {
        // clear outer layout
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        View layoutView = getDetailsLayout();
        addView(layoutView);
        layoutParams = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParams.weight = 0;

        // each call switches between the cover layout and the plain secondary buttons row
        if (coverShown) {
            removeView(getSecondaryButtonsLayout());
            // This call also rebuilds the cover frame, which puts the secondary row back inside
            // it, and then detaches the row. The row must be detached because a view that still
            // has a parent cannot be added to this layout.
            getCoverAndRepeatShuffleButtonsLayout().removeView(getSecondaryButtonsLayout());

            addView(getSecondaryButtonsLayout());
            getSecondaryButtonsLayout().setVisibility(VISIBLE);
            SkinPlayerView.resetSkinChanged();
            // layoutParams still points at the details block's params here, since it was not
            // reassigned after addView. So this weight and gravity apply to the details block, not
            // to the secondary row.
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.FILL_VERTICAL;

            coverShown = false;
        } else {
            removeView(getSecondaryButtonsLayout());
            layoutView = getCoverAndRepeatShuffleButtonsLayout();

            addView(layoutView);
            layoutParams = (LinearLayout.LayoutParams) layoutView
                    .getLayoutParams();
            // A weight of 1 lets the cover frame take all the height the details and button blocks
            // leave free.
            layoutParams.weight = 1;

            coverShown = true;
        }
        layoutView = getButtonsLayout();
        addView(layoutView);
        layoutParams = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        // The black play and pause icons are used only when the music view is shown with the
        // dark-on-light scheme. Every other combination uses the NORMAL icon set.
        if (isPlaying) {
            if (Options.showMusicView && !Options.showDefaultMusicColor) {
                buttonPlayPause.setImageResource(R.drawable.ic_action_pause_black);
            } else {
                buttonPlayPause.setImageResource(ActionIcon.NORMAL.pause);
            }
        } else {
            if (Options.showMusicView && !Options.showDefaultMusicColor) {
                buttonPlayPause.setImageResource(R.drawable.ic_action_play_black);
            } else {
                buttonPlayPause.setImageResource(ActionIcon.NORMAL.play);
            }

        }
    }

    /**
     * The screen width minus 100 px. For example, a 1080 px wide display gives 980.
     */
    public int getCoverThumbWidth() {
        return displayMetrics.widthPixels - 100;
    }

    @Override
    public int getCoverThumbHeight() {
        // The screen height minus 100 px. For example, a 1920 px tall display gives 1820.
        return displayMetrics.heightPixels - 100;
    }

    @Override
    protected void loadDefaultIcons() {
        // The base defaults load first. Theme overrides apply only under the light-on-dark scheme
        // and only when button properties are loaded, and an id of 0 from parseButtonId means the
        // default stays.
        super.loadDefaultIcons();

        // theme-provided icons override the defaults of the light-on-dark scheme
        if (Options.showDefaultMusicColor && buttonsProps != null) {
            int id;
            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonPrevious.toString()));
            if (id != 0) {
                menuLeftIcon = id;
            }

            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonNext.toString()));
            if (id != 0) {
                menuRightIcon = id;
            }

            // When the add id is non-zero, the same value is stored in openAction, addAltIconRes
            // and addExtraIconRes.
            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonAdd.toString()));
            if (id != 0) {
                openAction = id;
            }
            if (id != 0) {
                addAltIconRes = id;
            }
            if (id != 0) {
                addExtraIconRes = id;
            }

            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonMusicBrowser.toString()));
            if (id != 0) {
                musicBrowserIconRes = id;
            }

            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonEq.toString()));
            if (id != 0) {
                equalizerIcon = id;
            }

            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonNextPlaylist.toString()));
            if (id != 0) {
                playlistNextIcon = id;
            }
            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonPrevPlaylist.toString()));
            if (id != 0) {
                playlistPrevIcon = id;
            }

            id = parseButtonId(buttonsProps.getProperty(ExtendedButton.buttonOpenGallery.toString()));
            if (id != 0) {
                galleryIcon = id;
            }
        }
    }

    @Override
    public void bindButtonAction(ImageButton b, String val) {
        // The button's icon is whatever resource getActionCode maps the action string to.
        b.setImageResource(getActionCode(val));
    }

}
