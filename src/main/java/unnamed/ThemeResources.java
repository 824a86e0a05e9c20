/*
 * Holds the drawable resource ids the player screens read, with one of two theme variants chosen
 * when the instance is built. The constructor computes a few shared icons (play, pause, previous,
 * next, bookmark) and copies each into several fields, so fields fed from one local always match.
 * Most other ids are the same in both variants. getInstance builds the instance on first use from
 * two Options flags and caches it in a static field; from and of return that same instance, and
 * only release clears it, so a theme change in Options shows only after release.
 */
package unnamed;

import android.content.Context;

import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

/**
 * Drawable resource ids of the current theme: the dark set (light icons), or the light set (dark
 * icons) for the white music skin. One instance is kept until release().
 */
public class ThemeResources {

    /**
     * Cached set shared by every caller; it is read and written only inside the synchronized
     * getInstance and release, so two threads cannot build two sets.
     */
    private static ThemeResources instance;

    public int coverResId;
    /**
     * Playback-state pairs: as set in the constructor, each ...Playing field holds the pause icon
     * and each ...Paused field the play icon.
     */
    public int buttonPlayPausePlaying, buttonPlayPausePaused, buttonPlayPlaying, buttonPlayPaused;
    public int buttonShuffleOn, buttonShuffleOff, buttonRepeatOff, buttonRepeatCurrent, buttonRepeatAll;
    public int buttonEqEnabled, buttonEqDisabled, buttonEqBassBoost;
    /**
     * Portrait and landscape fields of one control are given the same id in both themes.
     */
    public int buttonUpPortrait, buttonUpLandscape, buttonDownPortrait, buttonDownLandscape;
    public int buttonBookmarkPortrait, buttonBookmarkLandscape, buttonLeft, buttonRight, buttonMore, buttonLike;
    public int progressBarPortrait, progressBarLandscape, progressBarBackgroundPortrait, progressBarBackgroundLandscape;
    public int volumeBarPortrait, volumeBarLandscape, volumeBarBackgroundPortrait, volumeBarBackgroundLandscape;
    public int coverBackgroundPortrait, coverBackgroundLandscape, coverOverlay, overlayBackground, detailsLandscapeBackground;
    /**
     * Normal states follow the theme, while pressed states get the plain icon in both themes; for
     * example, playPressed is ic_action_play even in the light set.
     */
    public int playNormal, playPressed, pauseNormal, pausePressed, upNormal, upPressed, upNormalAlt, upPressedAlt;
    public int downNormal, downPressed, downNormalAlt, downPressedAlt, bookmarkNormal, bookmarkPressed;
    public int bookmarkNormalAlt, bookmarkPressedAlt, moreNormal, morePressed;
    public int likeIconRes, likedIconRes, soundIconRes, soundPressedIconRes, backIconResId, syncIconResId;
    public int dialBaseRes, balanceNormalRes, balancePressedRes, stereoNormalRes, stereoPressedRes;
    public int effectNormalRes, effectPressedRes, monoOnRes, monoOffRes, gaplessOnRes, gaplessOffRes;
    public int bassLabelRes, trebleLabelRes, balanceLabelRes, stereoLabelRes;
    public int firstCheckBoxDrawable, secondCheckBoxDrawable, thirdCheckBoxDrawable;

    /**
     * light true picks the _black or white-background variants for the theme-dependent ids; every
     * other field gets the same id either way.
     */
    private ThemeResources(boolean light) {
        coverResId = R.drawable.nocover_big;
        // Each of these five locals feeds several fields below, so buttonUpPortrait, buttonLeft
        // and upNormal, for example, can never differ within one instance.
        int play = light ? R.drawable.ic_action_play_black : R.drawable.ic_action_play;
        int pause = light ? R.drawable.ic_action_pause_black : R.drawable.ic_action_pause;
        int previous = light ? R.drawable.ic_action_previous_black : R.drawable.ic_action_previous;
        int next = light ? R.drawable.ic_action_next_black : R.drawable.ic_action_next;
        int bookmark = light ? R.drawable.ic_action_bookmark_black : R.drawable.ic_action_bookmark;
        buttonPlayPausePlaying = buttonPlayPlaying = pause;
        buttonPlayPausePaused = buttonPlayPaused = play;
        buttonShuffleOn = R.drawable.shuffle_on;
        buttonShuffleOff = light ? R.drawable.shuffle_off_1 : R.drawable.shuffle_off_white;
        buttonRepeatOff = light ? R.drawable.repeat_off_1 : R.drawable.repeat_off;
        buttonRepeatCurrent = R.drawable.repeat_one;
        buttonRepeatAll = R.drawable.repeat_all;
        buttonEqEnabled = light ? R.drawable.ic_tab_equalizer_black : R.drawable.ic_tab_equalizer;
        buttonEqDisabled = R.drawable.ic_menu_equalizer;
        buttonEqBassBoost = R.drawable.des_vega_bass_boos_box;
        buttonUpPortrait = buttonUpLandscape = buttonLeft = previous;
        buttonDownPortrait = buttonDownLandscape = buttonRight = next;
        buttonBookmarkPortrait = buttonBookmarkLandscape = bookmark;
        buttonMore = R.drawable.ic_vega_overflow;
        buttonLike = R.drawable.ic_menu_star_32;
        progressBarPortrait = progressBarLandscape = R.drawable.progress;
        progressBarBackgroundPortrait = progressBarBackgroundLandscape = R.drawable.progress_bg;
        volumeBarPortrait = volumeBarLandscape = R.drawable.progress;
        volumeBarBackgroundPortrait = volumeBarBackgroundLandscape = R.drawable.progress_bg;
        coverBackgroundPortrait = coverBackgroundLandscape = R.drawable.nocover_big;
        coverOverlay = R.drawable.des_cover_planet;
        overlayBackground = light ? R.drawable.grad_white_bg : R.drawable.grad_bg;
        detailsLandscapeBackground = light ? R.drawable.bottom_white_nine : R.drawable.bottom_nine;
        playNormal = play;
        playPressed = R.drawable.ic_action_play;
        pauseNormal = pause;
        pausePressed = R.drawable.ic_action_pause;
        upNormal = upNormalAlt = previous;
        upPressed = upPressedAlt = R.drawable.ic_action_rewind;
        downNormal = downNormalAlt = next;
        downPressed = downPressedAlt = R.drawable.ic_action_fast_forward;
        bookmarkNormal = bookmarkNormalAlt = bookmark;
        bookmarkPressed = bookmarkPressedAlt = R.drawable.bookmark;
        moreNormal = R.drawable.ic_vega_overflow;
        morePressed = R.drawable.more;
        likeIconRes = R.drawable.ic_menu_star_32;
        likedIconRes = R.drawable.ic_action_show;
        soundIconRes = R.drawable.ic_sound_controll;
        soundPressedIconRes = R.drawable.ic_menu_equalizer;
        backIconResId = light ? R.drawable.ic_menu_left_black : R.drawable.ic_menu_left_32;
        syncIconResId = R.drawable.ic_action_refresh;
        dialBaseRes = R.drawable.des_cover_planet;
        balanceNormalRes = effectNormalRes = stereoNormalRes = R.drawable.timepicker_up_btn;
        balancePressedRes = effectPressedRes = stereoPressedRes = R.drawable.timepicker_down_btn;
        monoOnRes = gaplessOnRes = R.drawable.des_vega_enable_box;
        monoOffRes = gaplessOffRes = R.drawable.des_vega_check_box;
        bassLabelRes = trebleLabelRes = balanceLabelRes = stereoLabelRes = R.drawable.white_bg;
        firstCheckBoxDrawable = R.drawable.des_vega_enable_box;
        secondCheckBoxDrawable = R.drawable.des_vega_bass_boos_box;
        thirdCheckBoxDrawable = R.drawable.des_vega_virtualizer_box;
    }

    /**
     * Builds the set on the first call, and the flags are read only then. With showMusicView true
     * and showDefaultMusicColor false, light is true and the black-icon set is built; any other
     * combination gives the dark set. Later changes to those flags do not reach an existing
     * instance.
     */
    public static synchronized ThemeResources getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeResources(Options.showMusicView && !Options.showDefaultMusicColor);
        }
        return instance;
    }

    /**
     * Same as getInstance: returns the shared instance, building it if needed.
     */
    public static ThemeResources from(Context context) {
        return getInstance(context);
    }

    public static ThemeResources of(Context context) {
        return getInstance(context);
    }

    /** Drops the instance, so the next caller gets the set of the theme then chosen. */
    public static synchronized void release() {
        // Shares the class lock with getInstance, so a concurrent first call either returns the
        // old instance or builds a fresh one after this clears it.
        instance = null;
    }
}
