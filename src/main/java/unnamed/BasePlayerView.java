/*
 * Abstract base for now-playing screens, built as a LinearLayout. It holds the widget references
 * that subclasses assign, and shared logic for cover art, button tags, icon choice and a
 * per-button properties file. The constructor loads that file when it exists, then loads default
 * icon resource ids from ActionIcon.NORMAL. applyButtonTags attaches ExtendedButton tags, and
 * removeButtonProp uses the string form of a tag as the property key; each method that removes
 * entries writes the whole set back to FileUtils2.getImageButtonsPath(). setButtonIcon takes
 * either an explicit id or a name mapped through getActionCode, and applies it only when
 * isDarkSkin holds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.skin.SkinSelectorController;
import com.astroplayerdarfm.R;

import java.util.Properties;

import unnamed.ButtonNames.ExtendedButton;

public abstract class BasePlayerView extends LinearLayout implements NowPlayingView {
    /**
     * The scaled copy currently shown in cover. setCoverArt hands the previous copy to
     * CoverArt.recycleIfUnused before replacing it, while reset only drops the reference.
     */
    private Bitmap coverBitmap = null;
    protected TextView header;
    protected TextView details;
    protected TextView timeText;
    protected TimeFormatter counter;
    protected View topPanel;
    protected View tracksView;
    protected SeekBar bar;
    protected ScrollView lyricsScroll;
    protected TextView lyricsText;
    protected ImageView cover;
    protected LinearLayout clickLayout;
    protected LinearLayout touchLayout;
    protected TextView spaceView;
    protected ViewAnimator animator;
    protected ImageButton buttonPlayPause;
    protected ImageButton buttonUp;
    protected ImageButton buttonDown;
    protected ImageButton buttonRewind;
    protected ImageButton buttonFastForward;
    protected ImageButton buttonOpen;
    protected ImageButton buttonLyrics;
    protected ImageButton buttonLibrary;
    protected ImageButton buttonBookmark;
    protected ImageButton buttonShuffle;
    protected ImageButton buttonRepeat;
    protected ImageButton buttonEq;
    protected ImageButton buttonMusicBrowser;
    protected ImageButton button1minForward;
    protected ImageButton button2minForward;
    protected ImageButton button3minForward;
    protected ImageButton button15secForward;
    protected ImageButton button1minRewind;
    protected ImageButton button2minRewind;
    protected ImageButton button3minRewind;
    protected ImageButton button15secRewind;
    protected ImageButton buttonGoTo;
    protected ImageButton buttonSelectSkin;
    protected ImageButton buttonBookmarkContextMenu;
    protected ImageButton buttonGoToBeginPlayList;
    protected ImageButton buttonStop;
    protected ImageButton buttonPlaylist;
    protected ImageButton buttonEmpty;
    protected ImageButton buttonNextPlaylist;
    protected ImageButton buttonPrevPlaylist;
    protected ImageButton buttonOpenGallery;
    protected TextView playlistText;
    protected LinearLayout headerLayout;
    /**
     * Per-button settings read from the file at FileUtils2.getImageButtonsPath(). It stays null
     * when that file does not exist, and each method here that edits or saves it checks for null
     * first.
     */
    protected Properties buttonsProps;
    protected LayoutParams layoutParams;
    /**
     * Source of the action icon ids; both loadDefaultIcons and getActionCode read from this single
     * set.
     */
    private ActionIcon actionIcons = ActionIcon.NORMAL;
    /**
     * Icon resource ids copied from actionIcons by loadDefaultIcons during construction.
     * beginPlaylistAction and stopAction are set to -1 instead of an icon.
     */
    protected int min3LeftAction;
    protected int sec15LeftAction;
    protected int gotoAction;
    protected int skinAction;
    protected int bookmarksListAction;
    protected int beginPlaylistAction;
    protected int stopAction;
    protected int customAction;
    /**
     * Fixed drawable ids for tabs, menus, gallery and playlist controls, several with a black
     * variant, all assigned in loadDefaultIcons.
     */
    protected int playlistsIcon;
    protected int albumsIcon;
    protected int menuLeftIcon;
    protected int menuRightIcon;
    protected int songsIcon;
    protected int prevIcon;
    protected int nextIcon;
    protected int equalizerIcon;
    protected int playIcon;
    protected int playlistsBlackIcon;
    protected int albumsBlackIcon;
    protected int menuLeftBlackIcon;
    protected int menuRightBlackIcon;
    protected int songsBlackIcon;
    protected int equalizerBlackIcon;
    protected int playlistPrevIcon;
    protected int playlistNextIcon;
    protected int playlistPrevBlackIcon;
    /**
     * When set, updatePlaylistText shows this in preference to the title it is passed.
     */
    protected String currentPlaylistName;
    protected int btnDefaultIcon;
    protected int playAction;
    protected int pauseAction;
    protected int equalizerAction;
    protected int shuffleOnAction;
    protected int shuffleOffAction;
    protected int repeatOneAction;
    protected int repeatAllAction;
    protected int repeatOffAction;
    protected int upCoverAction;
    protected int downCoverAction;
    protected int rewindAction;
    protected int forwardAction;
    protected int openAction;
    protected int lyricsAction;
    protected int libraryAction;
    protected int bookmarkAction;
    protected int nextTrackAction;
    protected int prevTrackAction;
    protected int min1RightAction;
    protected int min2RightAction;
    protected int min3RightAction;
    protected int sec15RightAction;
    protected int min1LeftAction;
    protected int min2LeftAction;

    /**
     * loadButtonProps, and through it the overridable loadDefaultIcons, runs here before any
     * subclass field initializer or constructor body, so a subclass override still sees its own
     * fields at their default values. No view field is assigned here.
     */
    public BasePlayerView(Context context) {
        super(context);
        loadButtonProps();
    }

    /**
     * setCoverArt and setLyricsText use cover and lyricsText without a null check, so a subclass
     * that can reach them must assign those fields here.
     */
    protected abstract void setupViews();

    @Override
    public void setCoverArt(Bitmap bitmap) {
        // The old bitmap is released only if it exists, is not already recycled, and is not the
        // very object passed in. The new one is then scaled and shown; a null result from
        // scaleCoverToScreen clears the image.
        if (coverBitmap != null && !coverBitmap.isRecycled() && coverBitmap != bitmap)
            CoverArt.recycleIfUnused(coverBitmap);
        coverBitmap = scaleCoverToScreen(bitmap);
        cover.setImageBitmap(coverBitmap);
    }

    /**
     * Passes the default display's height, as a double, and its width to
     * CoverArt.applyVisualEffects and returns the result. When no WindowManager is available it
     * returns null without touching the input.
     */
    private Bitmap scaleCoverToScreen(Bitmap bitmap) {
        Bitmap bitmap1 = null;
        // The string "window" is the value of Context.WINDOW_SERVICE.
        WindowManager windowmanager = (WindowManager) getContext().getSystemService("window");
        if (windowmanager != null) {
            Display display = windowmanager.getDefaultDisplay();
            double d1 = display.getHeight();
            int i = display.getWidth();
            bitmap1 = CoverArt.applyVisualEffects(bitmap, i, d1);
        }
        return bitmap1;
    }

    @Override
    public void showCover(Bitmap img, int res_id) {
    }

    /**
     * Tags each button that exists with its ExtendedButton value; removeButtonProp relies on these
     * tags as property keys. Call it after the views are assigned, because a button that is still
     * null is skipped and gets no tag.
     */
    public void applyButtonTags() {
        if (buttonPlayPause != null) buttonPlayPause.setTag(ExtendedButton.buttonPlayPause);
        if (buttonEq != null) buttonEq.setTag(ExtendedButton.buttonEq);
        if (buttonShuffle != null) buttonShuffle.setTag(ExtendedButton.buttonShuffle);
        if (buttonRepeat != null) buttonRepeat.setTag(ExtendedButton.buttonRepeat);
        // Up and down carry the previous-track and next-track tags.
        if (buttonUp != null) buttonUp.setTag(ExtendedButton.buttonPrevious);
        if (buttonDown != null) buttonDown.setTag(ExtendedButton.buttonNext);
        if (buttonRewind != null) buttonRewind.setTag(ExtendedButton.buttonRewind);
        if (buttonFastForward != null) buttonFastForward.setTag(ExtendedButton.buttonFastForward);
        if (buttonOpen != null) buttonOpen.setTag(ExtendedButton.buttonAdd);
        if (buttonLyrics != null) buttonLyrics.setTag(ExtendedButton.buttonLyrics);
        if (buttonLibrary != null) buttonLibrary.setTag(ExtendedButton.buttonLibrary);
        if (buttonBookmark != null) buttonBookmark.setTag(ExtendedButton.buttonBookmark);

        // The header tag goes on the whole top panel when there is one. Otherwise it goes on both
        // header and details, so details must be non-null whenever header is.
        if (topPanel != null) {
            topPanel.setTag(ExtendedButton.buttonHeader);

        } else if (header != null) {
            header.setTag(ExtendedButton.buttonHeader);
            details.setTag(ExtendedButton.buttonHeader);
        }
        if (button1minForward != null) button1minForward.setTag(ExtendedButton.button1minForward);
        if (button2minForward != null) button2minForward.setTag(ExtendedButton.button2minForward);
        if (button3minForward != null) button3minForward.setTag(ExtendedButton.button3minForward);
        if (button15secForward != null) button15secForward.setTag(ExtendedButton.button15secForward);
        if (button1minRewind != null) button1minRewind.setTag(ExtendedButton.button1minRewind);
        if (button2minRewind != null) button2minRewind.setTag(ExtendedButton.button2minRewind);
        if (button3minRewind != null) button3minRewind.setTag(ExtendedButton.button3minRewind);
        if (button15secRewind != null) button15secRewind.setTag(ExtendedButton.button15secRewind);
        if (buttonGoTo != null) buttonGoTo.setTag(ExtendedButton.buttonGoTo);
        if (buttonSelectSkin != null) buttonSelectSkin.setTag(ExtendedButton.buttonSelectSkin);
        if (buttonBookmarkContextMenu != null)
            buttonBookmarkContextMenu.setTag(ExtendedButton.buttonBookmarkContextMenu);
        if (buttonGoToBeginPlayList != null)
            buttonGoToBeginPlayList.setTag(ExtendedButton.buttonGoToBeginPlayList);
        if (buttonStop != null) buttonStop.setTag(ExtendedButton.buttonStop);

        if (buttonMusicBrowser != null) buttonMusicBrowser.setTag(ExtendedButton.buttonMusicBrowser);
        // The playlist button gets the same tag as the library button, so both map to the same
        // property key.
        if (buttonPlaylist != null) buttonPlaylist.setTag(ExtendedButton.buttonLibrary);
        if (buttonEmpty != null) buttonEmpty.setTag(ExtendedButton.buttonEmpt);
        if (buttonNextPlaylist != null) buttonNextPlaylist.setTag(ExtendedButton.buttonNextPlaylist);
        if (buttonPrevPlaylist != null) buttonPrevPlaylist.setTag(ExtendedButton.buttonPrevPlaylist);
        if (buttonOpenGallery != null) buttonOpenGallery.setTag(ExtendedButton.buttonOpenGallery);

    }

    @Override
    public void showControls() {
    }

    public ScrollView getLyricsScrollView() {
        return lyricsScroll;
    }

    public void setLyricsText(String text) {
        lyricsText.setText(text);
    }

    public ImageButton getButtonPlayPause() {
        return buttonPlayPause;
    }

    public ImageButton getButtonUp() {
        return buttonUp;
    }

    public ImageButton getButtonDown() {
        return buttonDown;
    }

    public ImageButton getButtonRewind() {
        return buttonRewind;
    }

    public ImageButton getButtonFastForward() {
        return buttonFastForward;
    }

    public ImageButton getButtonOpen() {
        return buttonOpen;
    }

    public ImageButton getButtonLyrics() {
        return buttonLyrics;
    }

    public ImageButton getButtonLibrary() {
        return buttonLibrary;
    }

    public ImageButton getButtonBookmark() {
        return buttonBookmark;
    }

    public ImageButton getButtonRepeat() {
        return buttonRepeat;
    }

    public TextView getSpaceView() {
        return spaceView;
    }

    public ImageButton getButtonShuffle() {
        return buttonShuffle;
    }

    public ImageButton getButtonEq() {
        return buttonEq;
    }

    public ImageButton getButtonPlaylist() {
        return buttonPlaylist;
    }

    public ImageButton getButtonMusicBrowser() {
        return buttonMusicBrowser;
    }

    @Override
    public ImageView getCover() {
        return cover;
    }

    public SeekBar getBar() {
        return bar;
    }

    public View getTracks() {
        return tracksView;
    }

    public View getTopPanel() {
        return topPanel;
    }

    public TextView getTimeTextView() {
        return timeText;
    }

    public TextView getHeader() {
        return header;
    }

    public TimeFormatter getConterEverySec() {
        return counter;
    }

    public TextView getDetails() {
        return details;
    }

    public void onPositionChanged(int progress, long remain) {
    }

    public void setImagePressToButton(View v) {
    }

    public void setImageToButton(View v) {
    }


    public ImageButton getButton1minForward() {
        return button1minForward;
    }

    public ImageButton getButton2minForward() {
        return button2minForward;
    }

    public ImageButton getButton3minForward() {
        return button3minForward;
    }

    public ImageButton getButton15secForward() {
        return button15secForward;
    }

    public ImageButton getButton1minRewind() {
        return button1minRewind;
    }

    public ImageButton getButton2minRewind() {
        return button2minRewind;
    }

    public ImageButton getButton3minRewind() {
        return button3minRewind;
    }

    public ImageButton getButton15secRewind() {
        return button15secRewind;
    }

    public ImageButton getButtonGoTo() {
        return buttonGoTo;
    }

    public ImageButton getButtonSelectSkinFromCode() {
        return buttonSelectSkin;
    }

    public ImageButton getButtonBookmarkContextMenu() {
        return buttonBookmarkContextMenu;
    }

    public ImageButton getButtonGoToBeginPlayList() {
        return buttonGoToBeginPlayList;
    }

    public ImageButton getButtonStop() {
        return buttonStop;
    }

    public ImageButton getButtonEmpty() {
        return buttonEmpty;
    }

    public ImageButton getButtonNextPlaylist() {
        return buttonNextPlaylist;
    }

    public ImageButton getButtonPrevPlaylist() {
        return buttonPrevPlaylist;
    }

    public ImageButton getButtonOpenGallery() {
        return buttonOpenGallery;
    }

    public abstract void bindButtonAction(final ImageButton imagebutton, final String propValue);

    @Override
    public void animateIn(Animation inAnimation, Animation outAnimation) {
        // Flips the animator back to its previous child. It is skipped when the animator or
        // tracksView is missing, which is the case after reset.
        if (animator != null && tracksView != null) {
            animator.setInAnimation(inAnimation);
            animator.setOutAnimation(outAnimation);
            animator.showPrevious();
        }
    }

    @Override
    public void animateOut(Animation inAnimation, Animation outAnimation) {
        // Flips forward only when Options.flipPlaylistView is also on. With it off the view stays
        // where it is, while animateIn can still flip back.
        if (animator != null && tracksView != null && Options.flipPlaylistView) {
            animator.setInAnimation(inAnimation);
            animator.setOutAnimation(outAnimation);
            animator.showNext();
        }
    }

    @Override
    public void hideControls() {
        // Installs MainActivity's shared touch listener on the touch layout and the click layout.
        // The lyrics scroll view gets it only when a click layout also exists.
        if (touchLayout != null || clickLayout != null) {
            if (touchLayout != null)
                touchLayout.setOnTouchListener(MainActivity.getTouchListener());
            if (clickLayout != null && lyricsScroll != null)
                lyricsScroll.setOnTouchListener(MainActivity.getTouchListener());
            if (clickLayout != null) clickLayout.setOnTouchListener(MainActivity.getTouchListener());
        }
    }

    @Override
    public void showProgress() {
        // Same pattern as hideControls but with the shared click listener: touch layout, click
        // layout, and the lyrics scroll view only alongside a click layout.
        if (touchLayout != null) touchLayout.setOnClickListener(MainActivity.getClickListener());
        if (clickLayout != null && lyricsScroll != null)
            lyricsScroll.setOnClickListener(MainActivity.getClickListener());
        if (clickLayout != null) clickLayout.setOnClickListener(MainActivity.getClickListener());
    }

    @Override
    public void hideProgress() {
    }

    public abstract int getCoverThumbHeight();

    public int getFlingCoverWidth() {
        return 0;
    }

    public int getFlingCoverHeight() {
        return 0;
    }

    public Properties getButtonsPropsTagsImages() {
        return buttonsProps;
    }

    /**
     * Looks the button up by the string form of its tag. It returns false when there are no props,
     * the button has no tag, or the key is absent. Otherwise it removes the entry and rewrites the
     * whole file before returning true.
     */
    public boolean removeButtonProp(ImageButton button) {
        try {
            if (buttonsProps != null && button.getTag() != null) {
                String buttonTag = button.getTag().toString();
                if (!buttonsProps.containsKey(buttonTag))
                    return false;
                buttonsProps.remove(buttonTag);
                FileUtils2.saveProperties(FileUtils2.getImageButtonsPath(), buttonsProps);
                return true;
            }
            return false;
        } catch (Exception ex) {
            ExceptionLogger.logException(ex);
        }

        return true;
    }

    /**
     * Does nothing for a null key, missing props or an absent key. A failure while saving is
     * logged rather than thrown, and the entry stays removed in memory.
     */
    public void removeProp(String key) {
        if (key != null && buttonsProps != null && buttonsProps.containsKey(key)) {
            try {
                buttonsProps.remove(key);
                FileUtils2.saveProperties(FileUtils2.getImageButtonsPath(), buttonsProps);
            } catch (Exception ex) {
                ExceptionLogger.logException(ex);
            }
        }

    }

    /**
     * ButtonIds maps are initialised first. The file is read only if it exists, so an earlier
     * buttonsProps is kept as it was when the file is gone. Default icons are reloaded on every
     * call.
     */
    public void loadButtonProps() {
        ButtonIds.initMaps();
        String buttonsCfgFilePath = FileUtils2.getImageButtonsPath();
        if (FileUtils2.fileExists(buttonsCfgFilePath))
            buttonsProps = FileUtils2.loadProperties(buttonsCfgFilePath);
        loadDefaultIcons();
    }

    /**
     * Accepts names of the form ID followed by digits: "ID42" gives 42, and null or any other
     * prefix gives 0. A non-numeric suffix such as "IDx" makes Integer.parseInt throw
     * NumberFormatException.
     */
    protected int parseButtonId(String name) {
        if (name != null && name.startsWith("ID"))
            return Integer.parseInt(name.substring(2));
        return 0;
    }

    /**
     * A nonzero iconId is used directly as the image resource and takes priority over dirName;
     * dirName is mapped only when iconId is 0. With both absent, the button is returned untouched
     * and nothing is saved.
     */
    public ImageButton setButtonIcon(ImageButton button, int iconId, String dirName) {
        if (iconId == 0 && dirName == null) return button;
        boolean locSettingSuccess = false;
        if (iconId != 0) {
            int action = iconId;
            locSettingSuccess = setIconResource(button, button, action);
        } else {
            // For example, with iconId 0, a dirName containing ActionToggleShuffle and
            // Options.shuffle true, action becomes shuffle_on from actionIcons.
            int action = getActionCode(dirName);
            locSettingSuccess = setIconResource(button, button, action);
        }
        // The base setIconResource always returns true, so the props file, when there is one, is
        // rewritten even when the image was not changed.
        if (locSettingSuccess && buttonsProps != null)
            FileUtils2.saveProperties(FileUtils2.getImageButtonsPath(), buttonsProps);
        return button;
    }

    /**
     * Maps a name by substring, and the first match wins, so order matters. The one- to
     * three-minute and 15-second rewind checks come before plain ActionRewind; otherwise
     * "ActionRewind1min" would get the plain rewind icon. Begin-playlist and stop yield -1, and
     * unmatched names yield 0. dirName must not be null.
     */
    protected int getActionCode(String dirName) {
        if (dirName.contains("ActionToggleScreenLyrics")) return actionIcons.lyrics;
        else if (dirName.contains("ActionSaveBookmark")) return actionIcons.bookmark;
        else if (dirName.contains("ActionOpenFiles"))
            return Options.showMusicView ? actionIcons.openMusicView : actionIcons.open;
        else if (dirName.contains("ActionOpenPlaylists")) return actionIcons.library;
        else if (dirName.contains("ActionPreviousTrack")) return actionIcons.up;
        else if (dirName.contains("ActionNextTrack")) return actionIcons.down;
        else if (dirName.contains("ActionFastForward")) return actionIcons.forward;
        else if (dirName.contains("ActionOpenEq")) return actionIcons.equalizer;
        else if (dirName.contains("ActionForward1min")) return actionIcons.min1_right;
        else if (dirName.contains("ActionForward2min")) return actionIcons.min2_right;
        else if (dirName.contains("ActionForward3min")) return actionIcons.min3_right;
        else if (dirName.contains("ActionRewind1min")) return actionIcons.min1_left;
        else if (dirName.contains("ActionRewind2min")) return actionIcons.min2_left;
        else if (dirName.contains("ActionRewind3min")) return actionIcons.min3_left;
        else if (dirName.contains("ActionForward15sec")) return actionIcons.sec15_right;
        else if (dirName.contains("ActionRewind15sec")) return actionIcons.sec15_left;
        else if (dirName.contains("ActionRewind")) return actionIcons.rewind;
        else if (dirName.contains("ActionInputGoTo")) return actionIcons.input_goto;
        else if (dirName.contains("ActionSelectSkin")) return actionIcons.select_skin;
        else if (dirName.contains("ActionBeginPlayList")) return -1;
        else if (dirName.contains("ActionStop")) return -1;
        else if (dirName.contains("ActionToggleRepeat")) {
            // Refreshes the three repeat fields from actionIcons, then picks by
            // Options.repeatType: 0 off, 1 all, 2 one. Any other value leaves the switch and
            // reaches the final return 0.
            repeatOffAction = actionIcons.repeat_off;
            repeatAllAction = actionIcons.repeat_all;
            repeatOneAction = actionIcons.repeat_one;
            switch (Options.repeatType) {
                case 0:
                    return repeatOffAction;
                case 1:
                    return repeatAllAction;
                case 2:
                    return repeatOneAction;
            }
        } else if (dirName.contains("ActionToggleShuffle")) {
            // Also refreshes both shuffle fields before choosing between them by Options.shuffle.
            shuffleOffAction = actionIcons.shuffle_off;
            shuffleOnAction = actionIcons.shuffle_on;
            return Options.shuffle == true ? shuffleOnAction : shuffleOffAction;
        } else if (dirName.contains("ActionPlayPause")) return actionIcons.play;
        else if (dirName.contains("ActionMusicBrowser")) return actionIcons.musicBrowser;
        else if (dirName.contains("ActionCoverPrevious")) return actionIcons.coverPrevious;
        else if (dirName.contains("ActionCoverNext")) return actionIcons.coverNext;
        return 0;
    }

    protected boolean setIconResource(ImageButton imagebutton, ImageButton button, int action) {
        // With a skin that is not dark, the button keeps its current image.
        boolean darkSkin = isDarkSkin(getContext());
        if (darkSkin)
            if (button != null) button.setImageResource(action);
        return true;
    }

    /**
     * Without the music view, the result is the current skin's isChangeable flag, or true when no
     * skin is found. With the music view, it is false whenever newVegaViewEnabled is set and
     * otherwise follows showDefaultMusicColor.
     */
    public static boolean isDarkSkin(Context context) {
        if (!Options.showMusicView) {
            Skin currentSkin = SkinSelectorController.getCurrentSkin(context);
            if (currentSkin != null) return currentSkin.isChangeable();
        } else {
            return Options.newVegaViewEnabled ? false : Options.showDefaultMusicColor;
        }
        return true;
    }

    /**
     * Resets each icon id field to defaults from actionIcons and fixed drawables. This overwrites
     * anything set since, including the repeat and shuffle fields that getActionCode updates. Next
     * and previous track reuse the down and up icons used for the cover.
     */
    protected void loadDefaultIcons() {
        btnDefaultIcon = R.drawable.btn_default;
        playAction = actionIcons.play;
        pauseAction = actionIcons.pause;
        equalizerAction = actionIcons.equalizer;
        shuffleOnAction = actionIcons.shuffle_on;
        shuffleOffAction = actionIcons.shuffle_off;
        repeatOneAction = actionIcons.repeat_one;
        repeatAllAction = actionIcons.repeat_all;
        repeatOffAction = actionIcons.repeat_off;
        upCoverAction = actionIcons.up;
        downCoverAction = actionIcons.down;
        rewindAction = actionIcons.rewind;
        forwardAction = actionIcons.forward;
        openAction = actionIcons.open;
        lyricsAction = actionIcons.lyrics;
        libraryAction = actionIcons.library;
        bookmarkAction = actionIcons.bookmark;
        nextTrackAction = actionIcons.down;
        prevTrackAction = actionIcons.up;
        min1RightAction = actionIcons.min1_right;
        min2RightAction = actionIcons.min2_right;
        min3RightAction = actionIcons.min3_right;
        sec15RightAction = actionIcons.sec15_right;
        min1LeftAction = actionIcons.min1_left;
        min2LeftAction = actionIcons.min2_left;
        min3LeftAction = actionIcons.min3_left;
        sec15LeftAction = actionIcons.sec15_left;
        gotoAction = actionIcons.input_goto;
        skinAction = actionIcons.select_skin;
        bookmarksListAction = actionIcons.list_bookmarks;
        // -1 matches what getActionCode returns for ActionBeginPlayList and ActionStop.
        beginPlaylistAction = -1;
        stopAction = -1;
        albumsIcon = R.drawable.ic_tab_albums_selected;
        playlistsIcon = R.drawable.ic_playlists_selected;
        menuLeftIcon = R.drawable.ic_menu_left_32;
        menuRightIcon = R.drawable.ic_menu_right_32;
        songsIcon = R.drawable.ic_tab_songs_selected;
        prevIcon = R.drawable.ic_action_previous_black;
        nextIcon = R.drawable.ic_action_next_black;
        playIcon = R.drawable.ic_action_play_black;
        playlistsBlackIcon = R.drawable.ic_playlists_selected_black;
        albumsBlackIcon = R.drawable.ic_tab_albums_selected_black;
        menuLeftBlackIcon = R.drawable.ic_menu_left_black;
        menuRightBlackIcon = R.drawable.ic_menu_right_black;
        songsBlackIcon = R.drawable.ic_tab_songs_selected_black;
        equalizerIcon = R.drawable.ic_tab_equalizer;
        equalizerBlackIcon = R.drawable.ic_tab_equalizer_black;
        playlistPrevIcon = R.drawable.ic_menu_playlist_prev;
        playlistNextIcon = R.drawable.ic_menu_playlist_next;
        playlistPrevBlackIcon = R.drawable.ic_menu_playlist_prev_black;
        playlistNextBlackIcon = R.drawable.ic_menu_playlist_next_black;
        galleryBlackIcon = R.drawable.ic_menu_gallery_32_black;
        galleryIcon = R.drawable.ic_menu_gallery_32;
        customAction = actionIcons.custom;
    }

    /**
     * Assigned in loadDefaultIcons together with the other drawable ids.
     */
    protected int playlistNextBlackIcon;
    protected int galleryIcon;
    protected int galleryBlackIcon;

    /**
     * Empties the in-memory set and saves it, leaving an empty props file rather than removing it.
     * Does nothing when no file was loaded.
     */
    public void clearButtonProps() {
        try {
            if (buttonsProps != null) {
                buttonsProps.clear();
                FileUtils2.saveProperties(FileUtils2.getImageButtonsPath(), buttonsProps);
            }
        } catch (Exception ex) {
            ExceptionLogger.logException(ex);
        }
    }

    /**
     * Only restores the default icon ids. Unlike loadButtonProps, it does not read the props file
     * again.
     */
    public void reloadButtons() {
        loadDefaultIcons();
    }

    public String getCurrentPlaylistName() {
        return currentPlaylistName;
    }

    public void setCurrentPlaylistName(String currentPlaylistName) {
        this.currentPlaylistName = currentPlaylistName;
    }

    public TextView getPlaylistTextView() {
        return playlistText;
    }

    /**
     * A stored playlist name takes precedence over title. With both null, or no playlistText view,
     * the text stays as it was.
     */
    public void updatePlaylistText(String title) {
        if (playlistText != null) {
            if (getCurrentPlaylistName() != null)
                playlistText.setText(getCurrentPlaylistName());
            else if (title != null)
                playlistText.setText(title);
        }
    }

    @Override
    public void reset() {
        // Drops the references to tracksView and the cover bitmap without recycling it. Afterwards
        // animateIn and animateOut do nothing, and the next setCoverArt has no old bitmap to
        // release.
        if (tracksView != null) {
            tracksView = null;
        }
        if (coverBitmap != null) coverBitmap = null;
    }

}
