/*
 * Builds a music player screen from a skin: an XML layout file chosen by screen orientation, plus
 * image files or resource names for each panel, the seek bar and each button's normal, pressed and
 * alternate looks. The private constructor works in a fixed order. It picks the skin folder,
 * inflates the XML and looks up views by id strings, then loads every stored image path into
 * drawables through a path-keyed cache, and finally applies images, falling back to built-in
 * resources wherever the skin supplied none. After construction, setPlaying, setImageToButton,
 * setImagePressToButton, showPlayButton and showPauseButton swap button images from the per-button
 * states kept in buttonStates. A static skinChanged flag is shared by all instances and is raised
 * by several skin setters.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Only obtainable through create, since the constructor is private; callers receive null instead
 * of a view when no skin layout could be inflated.
 */
public class SkinPlayerView extends BasePlayerView {
	
	/**
	 * Set to true only in inflateLayout, when no cover was bound from the top panel and one is
	 * then found under the root. It selects between the two thumbnail sizes below, for example 200
	 * by 200 instead of 38 by 38 in applyCoverLayout and the getCoverThumb methods.
	 */
	private boolean largeCover = false;	
	/**
	 * Square size reported by getFlingCoverWidth and getFlingCoverHeight. The constructor raises
	 * it to 200 when the display is taller than 790 pixels, so an 800-pixel-high screen gets 200
	 * while a 790-pixel one keeps 150.
	 */
	private int flingCoverSize = 150;
	
	private final int coverSmallSize = 38;
	private final int coverLargeSize = 200;
	
	/**
	 * Directory holding the skin XML, handed to SkinViewInflater. The constructor takes it from
	 * the parent of the orientation's skin file and falls back to the app's skins directory when
	 * that leaves it blank.
	 */
	public String skinFolder = "";
	private LinearLayout rootLayout;
	
	/**
	 * Maps an image path or resource name to its loaded drawable so the same path is decoded once.
	 * As a WeakHashMap it may drop an entry once nothing else refers to the key string, in which
	 * case loadDrawable simply loads it again.
	 */
	private Map<String,Drawable> drawableCache = new WeakHashMap<String,Drawable>();
	
	/**
	 * Supplies the built-in images used for stop, playlist start, play, pause and the music
	 * browser when the skin gives none; it is private and never reassigned in this class.
	 */
	private ActionIcon buttonStyle = ActionIcon.NORMAL;
	
	
	/**
	 * Returns null rather than a blank view when inflation produced no root, for instance when
	 * neither the chosen skin file nor the default one exists.
	 */
	private static SkinPlayerView createView(Context context){
		SkinPlayerView v = new SkinPlayerView(context);
		if(v.rootLayout == null){
			return null;
		}else{
			return v;
		}		
	}
	
	/**
	 * When skins are saved per orientation, copies both layout file paths of the current skin into
	 * Options before construction, because the constructor and inflateLayout read the file names
	 * only from Options. If there is no current skin or it lacks either file, the previously
	 * stored names are kept.
	 */
	public static SkinPlayerView create(Context context){
		
		if(Options.saveSkinWithOrientation){
			Skin skin = SkinSelectorController.getCurrentSkin(context);
			
			if(skin != null && skin.getLandscapeFile() != null && skin.getPortraitFile() != null){
				Options.customViewFileNameLandscape = skin.getLandscapeFile().getPath();
				Options.customViewFileNamePortrait = skin.getPortraitFile().getPath();
			}
		}
		
		return createView(context);
	}
	
	/**
	 * Playlist and play-state text styling read by other code through the getters below; their
	 * setters raise skinChanged, while the lyrics setters do not.
	 */
	private int colorTextPlaylist = Color.WHITE;
	private int textSizePlaylist = 14;
	private int colorTextPlayState = 0xffffd06f;
	private int colorTextLyrics = Color.WHITE;
	/**
	 * Lyrics size in sp; zero or below means unset, and setupLyricsView then uses
	 * Options.lyricFontSize. setupLyricsView runs only during inflation, so this value reaches the
	 * text view only if it is set by then.
	 */
	private int textSizeLyrics = -1;
	
	/**
	 * Builds the whole view, and the order matters because each stage reads fields the earlier one
	 * assigned. The skin folder comes first since inflateLayout hands it to the inflater, and
	 * lyricsText is created before inflation because setupLyricsView adds it to the lyrics scroll
	 * view while inflating.
	 */
	private SkinPlayerView(Context context){
		super(context);
		
		// --- FLING COVER SIZE
		if(ActivityNavigator.getDisplayMetrics(context).heightPixels > 790){
			flingCoverSize = 200;
		}
		
		// Orientation 0 means landscape
		if ((MainActivity.getOrientation() == 0) && !StringUtils.isBlank(Options.customViewFileNameLandscape)){
			// Landscape uses the folder of the landscape file only if that file exists; if the
			// name is set but the file is missing, the portrait branch is not tried and skinFolder
			// stays empty until the fallback below.
			File lFile = new File(Options.customViewFileNameLandscape);
			if (lFile.exists()){
				this.skinFolder = lFile.getParent(); 
			}
		}
		else if(!StringUtils.isBlank(Options.customViewFileNamePortrait)){
			// Reached in portrait, and also in landscape when the landscape name is blank, so a
			// landscape screen can take its folder from the portrait file.
			File pFile = new File(Options.customViewFileNamePortrait);
			if (pFile.exists()){
				this.skinFolder = pFile.getParent(); 
			}
		}
		
		if (StringUtils.isBlank(this.skinFolder)){
			// Fallback folder, so skinFolder is never blank after this point.
			this.skinFolder = AppConfig.appDir+"/skins";
		}
				
		this.counter = new TimeFormatter();
		
		// Created here so a single text view exists before inflation adds it to the lyrics scroll
		// view.
		lyricsText = ViewFactory.createTextView(context);

		// --- ALL CONTENT
		skinChanged = false;
		// Returns null when no skin XML could be read or inflated; the view then gets no content
		// and createView discards it.
		rootLayout = this.inflateLayout(context);

		
		// loadDrawables reads topPanel, midLayout, bottomPanel and bar, which inflateLayout
		// assigns, so it must run after inflation. applyButtonImages then reads the drawables that
		// loadDrawables stores in buttonStates, so the apply steps must come after loadDrawables.
		this.loadDrawables();
		
		// With no root the button fields may all be null, so every apply step is skipped. addView
		// comes last, so the root is attached only after its buttons, eq size and cover have been
		// styled.
		if(rootLayout != null){
			this.applyButtonTags();
			this.applyEqButtonLayout();
			this.applyButtonImages();
			this.applyCoverLayout();
			addView(rootLayout);
		}
	}
	
	/**
	 * Left empty; this class builds and binds its views in the constructor instead.
	 */
	@Override
	protected void setupViews(){		
	}
	
	/**
	 * Static, so one flag is shared by every instance. It is cleared in the constructor just
	 * before inflation and by resetSkinChanged, and raised by the setters for the playlist
	 * selection background, the small progress images, playlist text colour and size, play-state
	 * colour and playlist padding.
	 */
	public static boolean skinChanged = false;
	
	public static void resetSkinChanged(){
		skinChanged=false;
	}

	
	/**
	 * Gives each bound button its resting image and background. The seek-by-time, go-to, skin
	 * select, bookmark list, stop and playlist start buttons always take built-in images and
	 * pickButtonBackground. The others first try the skin drawable stored in buttonStates and fall
	 * back to the built-in resource only when it is null; for example, a prev button whose state
	 * loaded an image uses it, while one with no state gets prevIcon. Must run after
	 * loadDrawables, which fills those states.
	 */
	private void applyButtonImages(){
		
		if(button1minForward != null){
			button1minForward.setImageResource(min1RightAction);
			button1minForward.setBackgroundResource(pickButtonBackground(button1minForward));
		}
		
		if(button2minForward != null){
			button2minForward.setImageResource(min2RightAction);
			button2minForward.setBackgroundResource(pickButtonBackground(button2minForward));
		}
		
		if(button3minForward != null){
			button3minForward.setImageResource(min3RightAction);
			button3minForward.setBackgroundResource(pickButtonBackground(button3minForward));
		}
		
		if(button15secForward != null){
			button15secForward.setImageResource(sec15RightAction);
			button15secForward.setBackgroundResource(pickButtonBackground(button15secForward));		
		}

		if(button1minRewind != null){
			button1minRewind.setImageResource(min1LeftAction);
			button1minRewind.setBackgroundResource(pickButtonBackground(button1minRewind));
		}

		if(button2minRewind != null){
			button2minRewind.setImageResource(min2LeftAction);
			button2minRewind.setBackgroundResource(pickButtonBackground(button2minRewind));
		}

		if(button3minRewind != null){
			button3minRewind.setImageResource(min3LeftAction);
			button3minRewind.setBackgroundResource(pickButtonBackground(button3minRewind));
		}
		
		if(button15secRewind != null){
			button15secRewind.setImageResource(sec15LeftAction);
			button15secRewind.setBackgroundResource(pickButtonBackground(button15secRewind));
		}

		if(buttonGoTo != null){
			buttonGoTo.setImageResource(gotoAction);
			buttonGoTo.setBackgroundResource(pickButtonBackground(buttonGoTo));
		}
		
		if(buttonSelectSkin != null){
			buttonSelectSkin.setImageResource(skinAction);
			buttonSelectSkin.setBackgroundResource(pickButtonBackground(buttonSelectSkin));
		}

		if(buttonBookmarkContextMenu != null){
			buttonBookmarkContextMenu.setImageResource(bookmarksListAction);
			buttonBookmarkContextMenu.setBackgroundResource(pickButtonBackground(buttonBookmarkContextMenu));
		}
		
		if(buttonRewind != null){
			Drawable backRewindDrable = this.getDrawableBackgroundRewind();
			if(backRewindDrable == null){
				buttonRewind.setBackgroundResource(pickButtonBackground(buttonRewind));		
			}else{
				buttonRewind.setBackgroundDrawable(backRewindDrable);
			}
			
			Drawable rewindDrable = this.getDrawableRewind();
			if(rewindDrable == null){
				buttonRewind.setImageResource(rewindAction);
			}else{
				buttonRewind.setImageDrawable(rewindDrable);
			}
		}
		
		if(buttonFastForward != null){
			Drawable backFfDrable = this.getDrawableBackgroundForward();
			if(backFfDrable == null){
				buttonFastForward.setBackgroundResource(pickButtonBackground(buttonFastForward));		
			}else{
				buttonFastForward.setBackgroundDrawable(backFfDrable);
			}
			
			Drawable ffDrable = this.getDrawableForward();
			if(ffDrable == null){
				buttonFastForward.setImageResource(forwardAction);
			}else{
				buttonFastForward.setImageDrawable(ffDrable);
			}		
		}
		
		if(buttonStop != null){
			buttonStop.setImageResource(buttonStyle.stop);
			buttonStop.setBackgroundResource(pickButtonBackground(buttonStop));
		}

		if(buttonGoToBeginPlayList != null){
			buttonGoToBeginPlayList.setImageResource(buttonStyle.gotoPlaylistStart);
			buttonGoToBeginPlayList.setBackgroundResource(pickButtonBackground(buttonGoToBeginPlayList));
		}

		if(buttonUp != null){
			Drawable prevDrawable = this.getDrawablePrev();
			if(prevDrawable == null){				
				buttonUp.setImageResource(prevIcon);
			}else{
				buttonUp.setImageDrawable(prevDrawable);
			}
			
			Drawable prevBackDrawable = this.getDrawableBackgroundPrev();
			if(prevBackDrawable == null){
				buttonUp.setBackgroundResource(pickButtonBackground(buttonUp));
			}else{
				buttonUp.setBackgroundDrawable(prevBackDrawable);
			}
		}

		if(buttonDown != null){
			Drawable nextDrawable = this.getDrawableNext();
			if(nextDrawable == null){				
				buttonDown.setImageResource(nextIcon);
			}else{
				buttonDown.setImageDrawable(nextDrawable);
			}
			
			Drawable nextBackDrawable = this.getDrawableBackgroundNext();
			if(nextBackDrawable == null){
				buttonDown.setBackgroundResource(pickButtonBackground(buttonDown));
			}else{
				buttonDown.setBackgroundDrawable(nextBackDrawable);
			}
		}

		if(buttonOpen != null){
			Drawable openDrawable = this.getDrawableOpen();
			if(openDrawable == null){				
				buttonOpen.setImageResource(openAction);
			}else{
				buttonOpen.setImageDrawable(openDrawable);
			}
			
			Drawable openBackDrawable = this.getDrawableBackgroundOpen();
			if(openBackDrawable == null){
				buttonOpen.setBackgroundResource(pickButtonBackground(buttonOpen));
			}else{
				buttonOpen.setBackgroundDrawable(openBackDrawable);
			}
		}

		if(buttonLyrics != null){
			Drawable lyricsDrawable = this.getDrawableLyrics();
			if(lyricsDrawable == null){				
				buttonLyrics.setImageResource(lyricsAction);
			}else{
				buttonLyrics.setImageDrawable(lyricsDrawable);
			}
			
			Drawable lyricsBackDrawable = this.getDrawableBackgroundLyrics();
			if(lyricsBackDrawable == null){
				buttonLyrics.setBackgroundResource(pickButtonBackground(buttonLyrics));
			}else{
				buttonLyrics.setBackgroundDrawable(lyricsBackDrawable);
			}
		}

		if(buttonLibrary != null){
			Drawable libraryDrawable = this.getDrawableLibrary();
			if(libraryDrawable == null){				
				buttonLibrary.setImageResource(libraryAction);
			}else{
				buttonLibrary.setImageDrawable(libraryDrawable);
			}
			
			Drawable libraryBackDrawable = this.getDrawableBackgroundLibrary();
			if(libraryBackDrawable == null){
				buttonLibrary.setBackgroundResource(pickButtonBackground(buttonLibrary));
			}else{
				buttonLibrary.setBackgroundDrawable(libraryBackDrawable);
			}
		}

		if(buttonBookmark != null){
			Drawable bookmarkDrawable = this.getDrawableBookmark();
			if(bookmarkDrawable == null){				
				buttonBookmark.setImageResource(bookmarkAction);
			}else{
				buttonBookmark.setImageDrawable(bookmarkDrawable);
			}
			
			Drawable bookmarkBackDrawable = this.getDrawableBackgroundBookmark();
			if(bookmarkBackDrawable == null){
				buttonBookmark.setBackgroundResource(pickButtonBackground(buttonBookmark));
			}else{
				buttonBookmark.setBackgroundDrawable(bookmarkBackDrawable);
			}
		}

		if(buttonPlayPause != null){
			Drawable playPauseBackDrawable = this.getDrawableBackgroundPlay();
			if(playPauseBackDrawable == null){
				buttonPlayPause.setBackgroundResource(pickButtonBackground(buttonPlayPause));
			}else{
				buttonPlayPause.setBackgroundDrawable(playPauseBackDrawable);
			}
			
			Drawable playPauseDrawable = this.getDrawablePlay();
			if(playPauseDrawable == null){				
				buttonPlayPause.setImageResource(playIcon);
			}else{
				buttonPlayPause.setImageDrawable(playPauseDrawable);
			}
		}

		// Despite their names, these refresh the repeat and shuffle buttons from
		// Options.repeatType and Options.shuffle, so those icons are also set once at
		// construction.
		this.showPlayButton();
		this.showPauseButton();
		
		if(buttonEq != null){
			Drawable eqDrawable = this.getDrawableEq();
			if(eqDrawable == null){				
				buttonEq.setImageResource(equalizerAction);
			}else{
				buttonEq.setImageDrawable(eqDrawable);
			}
			
			Drawable eqBackDrawable = this.getDrawableBackgroundEq();
			if(eqBackDrawable == null){
				buttonEq.setBackgroundResource(pickButtonBackground(buttonEq));
			}else{
				buttonEq.setBackgroundDrawable(eqBackDrawable);
			}
		}

		if(buttonMusicBrowser != null){
			Drawable musicBrowserDrawable = this.getDrawableMusicBrowser();
			if(musicBrowserDrawable == null){				
				buttonMusicBrowser.setImageResource(buttonStyle.musicBrowser);
			}else{
				buttonMusicBrowser.setImageDrawable(musicBrowserDrawable);
			}
			
			Drawable musicBrowserBackDrawable = this.getDrawableBackgroundMusicBrowser();
			if(musicBrowserBackDrawable == null){
				buttonMusicBrowser.setBackgroundResource(pickButtonBackground(buttonMusicBrowser));
			}else{
				buttonMusicBrowser.setBackgroundDrawable(musicBrowserBackDrawable);
			}
		}
		
		// The empty button reads its state directly by key, with btnDefaultIcon as the built-in
		// image.
		if(buttonEmpty != null){
			Drawable emptyDrawable = this.resolveImage("@+id/id_button_empty");
			if(emptyDrawable != null){
				buttonEmpty.setImageDrawable(emptyDrawable);
			}else{
				buttonEmpty.setImageResource(btnDefaultIcon);
			}
			
			Drawable emptyBackDrawable = this.resolveBackground("@+id/id_button_empty");
			if(emptyBackDrawable != null){
				buttonEmpty.setBackgroundDrawable(emptyBackDrawable);
			}else{
				buttonEmpty.setBackgroundResource(pickButtonBackground(buttonEmpty));
			}
		}
	}
	
	
	/**
	 * Shows the built-in no-cover image, scaled to fit inside a square of 200 when largeCover is
	 * set and 38 otherwise. The layoutParams field is replaced here, so after construction it
	 * holds the cover's parameters whenever a cover exists.
	 */
	private void applyCoverLayout(){
		// --- COVER THUMB SIZE
		if(cover != null){				
			cover.setImageResource(R.drawable.nocover);
			cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);				
			cover.setMaxWidth(this.largeCover ? this.coverLargeSize : this.coverSmallSize);
			cover.setMaxHeight(this.largeCover ? this.coverLargeSize : this.coverSmallSize);				
			cover.setAdjustViewBounds(true);
			
			this.layoutParams = new LinearLayout.LayoutParams(
				this.largeCover ? this.coverLargeSize : this.coverSmallSize, 
				this.largeCover ? this.coverLargeSize : this.coverSmallSize
			);
			
			cover.setLayoutParams(this.layoutParams);
		}
	}

	/**
	 * Forces the eq button to the top-row size read from integer resources, but only when the skin
	 * directory name contains one of the three checked words and an eq button was bound. A skin
	 * whose eq state names the specific image file checked below keeps the size from its XML; a
	 * state that is missing or has no normal image is resized.
	 */
	private void applyEqButtonLayout(){
		if (FileUtils2.getSkinDirectory() != null && ((FileUtils2.getSkinDirectory().contains("NewDesign")) 
				|| (FileUtils2.getSkinDirectory().contains("FlingDesign")) || (FileUtils2.getSkinDirectory().contains("Default"))) && buttonEq != null){
			
			ButtonState eqState = this.buttonStates.get("@+id/id_button_eq");
			if(eqState == null || eqState.imageNormal == null || !eqState.imageNormal.endsWith("NewDesign/ma_btn_top_eq.png")){
				Resources res = getResources();
		        
		        int topHeight = res.getInteger(R.integer.top_buttons_height);
				
		        int topWidth = res.getInteger(R.integer.top_buttons_width);
				
				this.layoutParams = new LinearLayout.LayoutParams(topWidth, topHeight);
				buttonEq.setLayoutParams(this.layoutParams);	
			}
		}
	}
	/**
	 * Hides the lyrics area and styles lyricsText, taking the skin's size when it is above zero
	 * and Options.lyricFontSize otherwise. It is called only from inflateLayout, once per view, so
	 * lyricsText is added to a scroll view only once; a second addView of the same child would
	 * throw IllegalStateException.
	 */
	private void setupLyricsView(){
		if(lyricsScroll != null){
			lyricsScroll.setVisibility(View.GONE);
			
			lyricsText.setTextColor(this.colorTextLyrics);
			
			if(this.textSizeLyrics > 0){
				lyricsText.setTextSize(this.textSizeLyrics);
			}else{
				lyricsText.setTextSize(Options.lyricFontSize);
			}
			lyricsScroll.addView(lyricsText);
		}
	}
	
	/**
	 * Shows pause while playing and play otherwise. The pause image is the play button state's on
	 * image; with no skin image, the resources from buttonStyle are used.
	 */
	@Override
	public void setPlaying(boolean playing){
		if (buttonPlayPause!=null) {
			if (playing) {				
				Drawable pauseDrawable = this.getDrawablePause();
				if(pauseDrawable == null){					
					buttonPlayPause.setImageResource(buttonStyle.pause);
				}else{
					buttonPlayPause.setImageDrawable(pauseDrawable);
				}			
			} else {				
				Drawable playDrawable = this.getDrawablePlay();
				if(playDrawable == null){					
					buttonPlayPause.setImageResource(buttonStyle.play);
				}else{
					buttonPlayPause.setImageDrawable(playDrawable);
				}
			}
		}
	}
	
	/**
	 * The cover thumbnail is square, so width and height both return 200 or 38.
	 */
	public int getCoverThumbWidth(){
		return this.largeCover ? this.coverLargeSize : this.coverSmallSize;
	}
	
	@Override
	public int getCoverThumbHeight(){
		return this.largeCover ? this.coverLargeSize : this.coverSmallSize;
	}
	
	/**
	 * Reads the layout XML for the current orientation, inflates it and binds named views into the
	 * inherited fields. Views in the top panel are bound first, so an id found there wins over the
	 * same id in the bottom panel or under root. Returns null when no XML could be read, the text
	 * was empty, or the inflater returned null.
	 */
	private LinearLayout inflateLayout(Context context) {
		
		LinearLayout root = null;
				
		// Options.customViewsFolder is used only when skinFolder is still empty here.
		if (this.skinFolder.equals("")) {
			this.skinFolder = Options.customViewsFolder;
		}
		
		skinInflater = new SkinViewInflater(context, this, this.skinFolder);

		String fileName = Options.customViewFileNamePortrait;
		
		if(MainActivity.getOrientation() == 0){
			fileName = Options.customViewFileNameLandscape;
		}
		
		String xml = null;
		
		try{
			//Try with current skin file
			File rcFile = new File(fileName);
			
			// The chosen file is read when present; otherwise Options is pointed at the built-in
			// default skin for this orientation.
			if(rcFile.exists()){
				xml = this.readTextFile(fileName);
			}else{
				//Use default values
				ensureDefaultSkinPath();

				// In landscape with no default landscape file on disk, this falls through to the
				// portrait file, so a portrait layout is shown; when neither exists, xml stays
				// null.
				if(MainActivity.getOrientation() == 0 && new File(Options.customViewFileNameLandscape).exists()){
					xml = this.readTextFile(Options.customViewFileNameLandscape);
				}else if(new File(Options.customViewFileNamePortrait).exists()){
					xml = this.readTextFile(Options.customViewFileNamePortrait);
				}
			}
		}catch (Exception e){
			// A failure while reading is logged and treated as no layout, so the method returns no
			// root.
			ExceptionLogger.logException(e);
			xml = null;
		}
		
			
		if(!StringUtils.isEmpty(xml)){
			// The skin's root element must inflate to a LinearLayout, or this cast throws
			// ClassCastException.
			root = (LinearLayout)this.skinInflater.inflate(xml);
													
			if (root != null) {
				LinearLayout topView = (LinearLayout)skinInflater.findView(root, "id_top_panel");				
				
				// Top-panel views are bound before anything else, so they take priority.
				if(topView != null){
					this.bindHeaderViews(topView);
					topPanel = topView;
				}
				
				playlistText = (TextView)skinInflater.findView(root, "id_cur_playlist_name");			
				
				if(playlistText != null){
					// The current playlist name is forced to black, 16 sp and bold whatever the
					// skin set.
					playlistText.setTextColor(Color.BLACK);
					playlistText.setTextSize(16);
					playlistText.setTypeface(playlistText.getTypeface(), Typeface.BOLD);
				}
				
				tracksView = skinInflater.findView(root, "id_tracks");
								
				// Only a cover not already bound from the top panel comes from here, and such a
				// cover is shown at the large size.
				if (this.cover==null) {
					this.cover = (ImageView)skinInflater.findView(root, "id_cover");
					largeCover = true;
				}
				
				// The eq button may already come from the top panel; bindButtons does not look it
				// up, so this is the only other place it is bound.
				if (buttonEq==null) {
					buttonEq = (ImageButton)skinInflater.findView(root, "id_button_eq");
				}
				
				lyricsScroll = (ScrollView)skinInflater.findView(root, "id_lyrics");
				
				if(lyricsScroll != null){					
					this.setupLyricsView();
				}
				
				midLayout = (LinearLayout)skinInflater.findView(root, "id_mid");
				midFrame2 = (LinearLayout)skinInflater.findView(root, "id_midAnimationFrame2");
				midFrame3 = (LinearLayout)skinInflater.findView(root, "id_midAnimationFrame3");
				
				// The second and third animation frames get built-in backgrounds and vertical
				// centring regardless of the skin.
				if(midFrame2 != null){
					midFrame2.setBackgroundResource(R.drawable.fling_background);
					midFrame2.setGravity(Gravity.CENTER_VERTICAL);
				}

				if(midFrame3 != null){
					midFrame3.setBackgroundResource(R.drawable.skin_shadow_low_2);
					midFrame3.setGravity(Gravity.CENTER_VERTICAL);
					
					// A skin with a third mid frame gets the lyrics scroll view made visible here.
					ScrollView scrollView = this.getLyricsScrollView();
					scrollView.setVisibility(View.VISIBLE);
				}

				animator = (ViewAnimator)skinInflater.findView(root, "id_flipper");				
				
				if(animator != null){					
					animator.setBackgroundColor(0xff000000);
				}

				// The bottom panel is bound after the top one, and bindHeaderViews fills only
				// fields still null, so it supplies just the header views the top panel lacked.
				bottomPanel = (LinearLayout)skinInflater.findView(root, "id_bottom");				
				
				if(bottomPanel != null){					
					this.bindHeaderViews(bottomPanel);
				}
									
				// Time controls
				if (timeText==null)
				{					
					timeText = (TextView)skinInflater.findView(root, "id_timetextview");
					if (timeText != null) {
						// layoutParams briefly holds the time view's parameters.
						// applyEqButtonLayout and applyCoverLayout reassign this field later, so
						// after construction it holds the last value assigned.
						layoutParams = (LinearLayout.LayoutParams)timeText.getLayoutParams();
					}
					
					// A null timeText is allowed here, because isHeaderDefaultSize returns
					// false for null.
					this.setHeaderSizeIfCustomUnused(timeText);
				}							
				
				// Buttons are assigned unconditionally, after the header views.
				this.bindButtons(root);
				
				// The seek bar is bound last; loadDrawables, which runs after inflation, styles it
				// through this field.
				this.bar = (SeekBar)skinInflater.findView(root, "id_bar");
			}
		}
		
		return root;
	}
	
	/**
	 * Reads a whole file into a string, sizing the buffer from available() and decoding with the
	 * platform default charset. It returns an empty string for a missing file, which inflateLayout
	 * treats as no layout, and null after an IOException. The stream is closed in finally even
	 * when reading fails.
	 */
	private String readTextFile(String file){
		String xml = "";
		
		File rcFile = new File(file);
		
		if(rcFile.exists()){
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);
				int size = is.available();
				byte[] buffer = new byte[size];
				if (size>0) {
					is.read(buffer);
				}
				xml = new String(buffer);
			} catch (IOException ex) {
				ExceptionLogger.logException(ex);
				xml = null;
			} finally {
				try {
					if (is!=null)is.close();
				} catch (IOException e) {
					ExceptionLogger.logException(e);							
				}
			}				
		}
		
		return xml;
	}
	
	/**
	 * Points Options at the bundled default skin for the current orientation only; the other
	 * orientation's name is left as it was. Landscape gets standard_landscape.xml in the plain
	 * folder, while portrait gets cold_light.xml inside a subfolder named after the screen density
	 * bucket.
	 */
	private void ensureDefaultSkinPath(){
		String densityFolder = ScreenMetrics.getDensityBucket();
		
		if(MainActivity.getOrientation() == 0){
			Options.customViewFileNameLandscape = AppConfig.appDir +"/skins"+ 
					File.separator+"Plain".toLowerCase()+File.separator+"standard_landscape.xml";
		}else{
			Options.customViewFileNamePortrait= AppConfig.appDir +"/skins"+ 
					File.separator+"cold_light"+File.separator+densityFolder+File.separator+"cold_light.xml";
		}				
	}
	
	/**
	 * Looks up each control by its skin id and assigns it even when the lookup returns null, so a
	 * button absent from the skin ends as null, and every later user checks for that. Each found
	 * view must be an ImageButton or the cast fails. The eq button is not here; it comes from
	 * bindHeaderViews or inflateLayout.
	 */
	private void bindButtons(ViewGroup container){
		buttonLyrics = (ImageButton)skinInflater.findView(container, "id_button_lyrics");
		buttonUp = (ImageButton)skinInflater.findView(container, "id_button_up");
		buttonOpen = (ImageButton)skinInflater.findView(container, "id_button_open");
		buttonRewind = (ImageButton)skinInflater.findView(container, "id_button_rewind");
		buttonPlayPause = (ImageButton)skinInflater.findView(container, "id_button_playpause");
		buttonFastForward = (ImageButton)skinInflater.findView(container, "id_button_fastforward");
		buttonBookmark = (ImageButton)skinInflater.findView(container, "id_button_bookmark");
		buttonDown = (ImageButton)skinInflater.findView(container, "id_button_down");
		buttonLibrary = (ImageButton)skinInflater.findView(container, "id_button_library");
		buttonRepeat = (ImageButton)skinInflater.findView(container, "id_button_repeat");
		buttonShuffle = (ImageButton)skinInflater.findView(container, "id_button_shuffle");
		button1minForward = (ImageButton)skinInflater.findView(container, "id_button_forward1min");
		buttonMusicBrowser = (ImageButton)skinInflater.findView(container, "id_button_musicbrowser");
		button2minForward = (ImageButton)skinInflater.findView(container, "id_button_forward2min");
		button3minForward = (ImageButton)skinInflater.findView(container, "id_button_forward3min");
		button15secForward = (ImageButton)skinInflater.findView(container, "id_button_forward15sec");
		button1minRewind = (ImageButton)skinInflater.findView(container, "id_button_rewind1min");
		button2minRewind = (ImageButton)skinInflater.findView(container, "id_button_rewind2min");
		button3minRewind = (ImageButton)skinInflater.findView(container, "id_button_rewind3min");
		button15secRewind = (ImageButton)skinInflater.findView(container, "id_button_rewind15sec");
		buttonGoTo = (ImageButton)skinInflater.findView(container, "id_button_goto");
		buttonSelectSkin = (ImageButton)skinInflater.findView(container, "id_button_select_skin");
		buttonBookmarkContextMenu = (ImageButton)skinInflater.findView(container, "id_button_list_bookmarks");
		buttonStop = (ImageButton)skinInflater.findView(container, "id_button_stop");
		buttonGoToBeginPlayList = (ImageButton)skinInflater.findView(container, "id_button_goto_playlist_start");
		buttonEmpty = (ImageButton)skinInflater.findView(container, "id_button_empty");
	}
	
	/**
	 * Fills eq, header, details, time text and cover from a panel, but only the fields still null,
	 * so the first panel passed in wins. The header, details and time views also get the optional
	 * font size, and a found time view's layout parameters are kept in layoutParams.
	 */
	private void bindHeaderViews(ViewGroup container){
		
		if (buttonEq==null) {
			ImageButton image = (ImageButton)skinInflater.findView(container, "id_button_eq");

			if(image != null){
				buttonEq = (ImageButton)image;
			}
		}
		
		if (this.header==null) {
			TextView txt = (TextView)skinInflater.findView(container, "id_header");

			if(txt != null){
				this.header = (TextView)txt;
				this.setHeaderSizeIfCustomUnused(header);
			}
		}
		
		if (this.details==null) {
			TextView txt = (TextView)skinInflater.findView(container, "id_details");

			if(txt != null){
				this.details = (TextView)txt;
				this.setHeaderSizeIfCustomUnused(details);
			}
		}
		
		if (this.timeText==null) {
			TextView txt = (TextView)skinInflater.findView(container, "id_timetextview");

			if(txt != null){
				this.timeText = (TextView)txt;
				layoutParams = (LinearLayout.LayoutParams)timeText.getLayoutParams();
				this.setHeaderSizeIfCustomUnused(timeText);
			}
		}	
		
		if (this.cover==null) {
			ImageView image = (ImageView)skinInflater.findView(container, "id_cover");

			if(image != null){
				this.cover = (ImageView)image;
			}
		}
	}
	

	/**
	 * Applies the user's header size only to views still at the default, and only when that option
	 * differs from 14. getTextSize reports pixels while setTextSize takes sp, so a view measuring
	 * exactly 14 px with Options.headerFontSize 18 becomes 18 sp, and one measuring 21 px is left
	 * alone.
	 */
	private void setHeaderSizeIfCustomUnused(TextView v){
		if(this.isHeaderDefaultSize(v) && Options.headerFontSize != 14){
			v.setTextSize(Options.headerFontSize);
		}
	}
	
	/**
	 * Null counts as not default, which lets callers pass an unbound view.
	 */
	private boolean isHeaderDefaultSize(TextView v){
		if(v != null && v.getTextSize() == 14){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Created in inflateLayout with this view and the skin folder, used for every id lookup, and
	 * released in hideProgress.
	 */
	SkinViewInflater skinInflater;
		
	/**
	 * Skin image paths given through the setters below. Each is either a resource name starting
	 * with @ or a file path. loadDrawables reads them only once, during construction, so a path
	 * has effect only if it is set before that step.
	 */
	private String backgroundTop;
	private String backgroundMid;
	private String backgroundBottom;	
	private String selectPlayListBackground;
	private String foregroundSmallProgressPath;
	private String backgroundSmallProgressPath;
	private String selectForegroundSmallProgressPath;
	private String selectBackgroundSmallProgressPath;
	private String backgroundSeekBarPath;
	private String progressSeekBarPath;
	private String thumbSeekBarPath;
	private NinePatchDrawable backgroundSeekBarDrawable;
	private NinePatchDrawable progressSeekBarDrawable;
	private int leftTextPaddingPlayList;
	private String designerName;
	private String designerUrl;
	
	/**
	 * The three panel background setters leave skinChanged untouched, unlike the playlist and
	 * progress setters.
	 */
	public void setDsgnBackgroundTop(String path){
		this.backgroundTop = path;
	}
	
	public void setDsgnBackgroundMid(String path){
		this.backgroundMid = path;
	}
	
	public void setDsgnBackgroundBottom(String path){
		this.backgroundBottom = path;
	}
	
	/**
	 * This path is only loaded into the drawable cache; no field here keeps the drawable.
	 */
	public void setDsgnBackgroundSelectPlayList(String path){
		this.selectPlayListBackground = path;
		skinChanged=true;
	}
	
	public void setDsgnForegroundSmallProgress(String path){
		this.foregroundSmallProgressPath = path;
		skinChanged=true;
	}
	
	public void setDsgnBackgroundSmallProgress(String path){
		this.backgroundSmallProgressPath = path;
		skinChanged=true;
	}
	
	public void setDsgnSelectForegroundSmallProgress(String path){
		this.selectForegroundSmallProgressPath = path;
		skinChanged=true;
	}
	
	public void setDsgnSelectBackgroundSmallProgress(String path){
		this.selectBackgroundSmallProgressPath = path;
		skinChanged=true;
	}
	
	public void setDsgnBackgroundSeekBar(String path){
		this.backgroundSeekBarPath = path;
	}
	
	public void setDsgnProgressSeekBar(String path){
		this.progressSeekBarPath = path;
	}
	
	public void setDsgnThumbSeekBar(String path){
		this.thumbSeekBarPath = path;
	}
				
	/**
	 * Loaded from the small progress paths in loadDrawables and handed out by getters; each is
	 * null when its path was blank or failed to load.
	 */
	private Drawable foregroundSmallProgress;
	private Drawable backgroundSmallProgress;
	private Drawable selectForegroundSmallProgress;
	private Drawable selectBackgroundSmallProgress;
	/**
	 * Panels bound in inflateLayout and kept package-visible; loadDrawables sets their
	 * backgrounds.
	 */
	LinearLayout bottomPanel;
	LinearLayout midLayout;
	LinearLayout midFrame2;
	LinearLayout midFrame3;
	
	/**
	 * Keys take the form @+id/ followed by the view id. Returns null when no state exists for the
	 * id or its image did not load, which tells callers to use a built-in resource.
	 */
	private Drawable resolveImage(String id){
		ButtonState state = buttonStates.get(id);
		if(state == null){
			return null;
		}
		
		return state.imageNormalDrawable;
	}
	
	private Drawable resolveImagePressed(String id){
		ButtonState state = buttonStates.get(id);
		if(state == null){
			return null;
		}
		
		return state.imagePressedDrawable;
	}
	
	private Drawable resolveBackground(String id){
		ButtonState state = buttonStates.get(id);
		if(state == null){
			return null;
		}
		
		return state.backgroundNormalDrawable;
	}
	
	private Drawable resolveBackgroundPressed(String id){
		ButtonState state = buttonStates.get(id);
		if(state == null){
			return null;
		}
		
		return state.backgroundPressedDrawable;
	}
	
	private Drawable getDrawablePlay() {
		return this.resolveImage("@+id/id_button_playpause");	
	}
	
	/**
	 * The play button's on image serves as the pause image, and its on-pressed image as the
	 * pressed pause.
	 */
	private Drawable getDrawablePause() {
		ButtonState state = buttonStates.get("@+id/id_button_playpause");
		if(state == null){
			return null;
		}
		
		return state.imageOnDrawable;
	}
	
	private Drawable getDrawablePlayPress() {
		return this.resolveImagePressed("@+id/id_button_playpause");
	}
	
	private Drawable getDrawablePausePress() {
		ButtonState state = buttonStates.get("@+id/id_button_playpause");
		if(state == null){
			return null;
		}
		
		return state.imageOnPressedDrawable;
	}
	
	private Drawable getDrawableBackgroundPlay() {				
		return this.resolveBackground("@+id/id_button_playpause");
	}
	
	private Drawable getDrawableBackgroundPlayPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_playpause");
	}
	
	private Drawable getDrawablePrev() {
		return this.resolveImage("@+id/id_button_up");	
	}
	
	private Drawable getDrawablePrevPress() {
		return this.resolveImagePressed("@+id/id_button_up");
	}
	
	private Drawable getDrawableBackgroundPrev() {				
		return this.resolveBackground("@+id/id_button_up");
	}
	
	private Drawable getDrawableBackgroundPrevPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_up");
	}
	
	private Drawable getDrawableNext() {
		return this.resolveImage("@+id/id_button_down");	
	}
	
	private Drawable getDrawableNextPress() {
		return this.resolveImagePressed("@+id/id_button_down");
	}
	
	private Drawable getDrawableBackgroundNext() {				
		return this.resolveBackground("@+id/id_button_down");
	}
	
	private Drawable getDrawableForward() {
		return this.resolveImage("@+id/id_button_fastforward");	
	}
	
	private Drawable getDrawableBackgroundForward() {				
		return this.resolveBackground("@+id/id_button_fastforward");
	}
	
	private Drawable getDrawableRewind() {
		return this.resolveImage("@+id/id_button_rewind");	
	}
	
	private Drawable getDrawableBackgroundRewind() {				
		return this.resolveBackground("@+id/id_button_rewind");
	}
	
	private Drawable getDrawableBackgroundNextPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_down");
	}
	
	private Drawable getDrawableLyrics() {
		return this.resolveImage("@+id/id_button_lyrics");	
	}
	
	private Drawable getDrawableLyricsPress() {
		return this.resolveImagePressed("@+id/id_button_lyrics");
	}
	
	private Drawable getDrawableBackgroundLyrics() {				
		return this.resolveBackground("@+id/id_button_lyrics");
	}
	
	private Drawable getDrawableBackgroundLyricsPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_lyrics");
	}
	
	private Drawable getDrawableOpen() {
		return this.resolveImage("@+id/id_button_open");	
	}
	
	private Drawable getDrawableOpenPress() {
		return this.resolveImagePressed("@+id/id_button_open");
	}
	
	private Drawable getDrawableBackgroundOpen() {				
		return this.resolveBackground("@+id/id_button_open");
	}
	
	private Drawable getDrawableBackgroundOpenPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_open");
	}
	
	private Drawable getDrawableBookmark() {
		return this.resolveImage("@+id/id_button_bookmark");	
	}
	
	private Drawable getDrawableBookmarkPress() {		
		return this.resolveImagePressed("@+id/id_button_bookmark");
	}
	
	private Drawable getDrawableBackgroundBookmark() {				
		return this.resolveBackground("@+id/id_button_bookmark");
	}
	
	private Drawable getDrawableBackgroundBookmarkPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_bookmark");
	}
	
	private Drawable getDrawableLibrary() {
		return this.resolveImage("@+id/id_button_library");	
	}
	
	private Drawable getDrawableLibraryPress() {
		return this.resolveImagePressed("@+id/id_button_library");
	}
	
	private Drawable getDrawableBackgroundLibrary() {				
		return this.resolveBackground("@+id/id_button_library");
	}
	
	private Drawable getDrawableBackgroundLibraryPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_library");
	}
	
	/**
	 * Repeat modes map onto one button state: the normal image is off, the on image is repeat one,
	 * and the alt image is repeat all.
	 */
	private Drawable getDrawableRepeatOff() {
		return this.resolveImage("@+id/id_button_repeat");
	}
	
	private Drawable getDrawableRepeatPress() {		
		return this.resolveImagePressed("@+id/id_button_repeat");
	}
	
	private Drawable getDrawableBackgroundRepeat() {
		return this.resolveBackground("@+id/id_button_repeat");
	}
	
	private Drawable getDrawableBackgroundRepeatPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_repeat");
	}
	
	private Drawable getDrawableRepeatOne() {
		ButtonState state = buttonStates.get("@+id/id_button_repeat");
		if(state == null){
			return null;
		}
		
		return state.imageOnDrawable;
	}
	
	private Drawable getDrawableRepeatAll() {
		ButtonState state = buttonStates.get("@+id/id_button_repeat");
		if(state == null){
			return null;
		}
		
		return state.imageAltDrawable;
	}
	
	private Drawable getDrawableShuffleOff() {		
		return this.resolveImage("@+id/id_button_shuffle");
	}
	
	private Drawable getDrawableShufflePress() {		
		return this.resolveImagePressed("@+id/id_button_shuffle");
	}
	
	private Drawable getDrawableBackgroundShuffle() {				
		return this.resolveBackground("@+id/id_button_shuffle");
	}
	
	private Drawable getDrawableBackgroundShufflePress() {				
		return this.resolveBackgroundPressed("@+id/id_button_shuffle");
	}
	
	/**
	 * Shuffle on is the shuffle state's on image; off is its normal image.
	 */
	private Drawable getDrawableShuffleOn() {
		ButtonState state = buttonStates.get("@+id/id_button_shuffle");
		if(state == null){
			return null;
		}
		
		return state.imageOnDrawable;
	}
	
	private Drawable getDrawableEq() {
		return this.resolveImage("@+id/id_button_eq");	
	}
	
	private Drawable getDrawableEqPress() {
		return this.resolveImagePressed("@+id/id_button_eq");
	}
	
	private Drawable getDrawableBackgroundEq() {				
		return this.resolveBackground("@+id/id_button_eq");
	}
	
	private Drawable getDrawableBackgroundEqPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_eq");
	}
	
	private Drawable getDrawableMusicBrowser() {
		return this.resolveImage("@+id/id_button_musicbrowser");	
	}
	
	private Drawable getDrawableMusicBrowserPress() {
		return this.resolveImagePressed("@+id/id_button_musicbrowser");
	}
	
	private Drawable getDrawableBackgroundMusicBrowser() {				
		return this.resolveBackground("@+id/id_button_musicbrowser");
	}
	
	private Drawable getDrawableBackgroundMusicBrowserPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_musicbrowser");
	}
	
	private Drawable getDrawableCover() {
		return this.resolveImage("@+id/id_button_cover");	
	}
	
	private Drawable getDrawableCoverPress() {
		return this.resolveImagePressed("@+id/id_button_cover");
	}
	
	private Drawable getDrawableBackgroundCover() {				
		return this.resolveBackground("@+id/id_button_cover");
	}
	
	private Drawable getDrawableBackgroundCoverPress() {				
		return this.resolveBackgroundPressed("@+id/id_button_cover");
	}
	
	/**
	 * Turns every stored path into drawables and styles the panels and seek bar with them. It
	 * reads the panels and bar bound during inflation and fills each buttonStates entry, so it
	 * must follow inflateLayout and precede the apply steps. A missing panel, or a path that fails
	 * to load, leaves that part with whatever the layout gave it.
	 */
	private void loadDrawables(){
						
		if(Options.headerFontSize != 14){
		}
				
		Drawable d = this.loadDrawable(this.backgroundTop);
		if(d != null && this.topPanel != null){			
			this.topPanel.setBackgroundDrawable(d);
		}
		
		Drawable midDrawable = this.loadDrawable(this.backgroundMid);
		// The mid background is applied whether or not the top background loaded.
		if(midDrawable != null && this.midLayout != null){			
			this.midLayout.setBackgroundDrawable(midDrawable);
		}
		
		Drawable bottomDrawable = this.loadDrawable(this.backgroundBottom);
		if(bottomDrawable != null && this.bottomPanel != null){			
			this.bottomPanel.setBackgroundDrawable(bottomDrawable);
		}
		
		// Only puts the playlist selection background into the cache
		this.loadDrawable(this.selectPlayListBackground);
		
		this.foregroundSmallProgress = this.loadDrawable(this.foregroundSmallProgressPath);
		this.backgroundSmallProgress = this.loadDrawable(this.backgroundSmallProgressPath);
		this.selectForegroundSmallProgress = this.loadDrawable(this.selectForegroundSmallProgressPath);
		this.selectBackgroundSmallProgress = this.loadDrawable(this.selectBackgroundSmallProgressPath);
		
		this.backgroundSeekBarDrawable = (NinePatchDrawable)this.loadDrawable(this.backgroundSeekBarPath);
		this.progressSeekBarDrawable = (NinePatchDrawable)this.loadDrawable(this.progressSeekBarPath);
		
		ClipDrawable progressDrawable = null;
		
		// Wrapping the progress image in a left-anchored horizontal ClipDrawable lets the bar show
		// only the part up to the current level.
		if(this.progressSeekBarDrawable != null){
			progressDrawable = new ClipDrawable(this.progressSeekBarDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		}
		
		LayerDrawable seekBarDrawable = null;
		
		// Layers are tagged with the platform background and progress ids, which is how a SeekBar
		// finds the layer to clip. Both images give two layers, either one alone gives one layer,
		// and with neither the bar keeps its own drawable.
		if(this.backgroundSeekBarDrawable != null && progressDrawable != null){
			seekBarDrawable = new LayerDrawable(new Drawable[] { this.backgroundSeekBarDrawable, progressDrawable });
			seekBarDrawable.setId(0, android.R.id.background);
			seekBarDrawable.setId(1, android.R.id.progress);
		}else if(progressDrawable != null){
			seekBarDrawable = new LayerDrawable(new Drawable[] { progressDrawable });
			seekBarDrawable.setId(0,  android.R.id.progress);	
		}else if(this.backgroundSeekBarDrawable != null){
			seekBarDrawable = new LayerDrawable(new Drawable[] { this.backgroundSeekBarDrawable });
			seekBarDrawable.setId(0,  android.R.id.background);	
		}
				
		if(bar != null){
			if(seekBarDrawable!=null) {
				bar.setProgressDrawable(seekBarDrawable);
			}				
			ShapeDrawable indicator = new ShapeDrawable (new OvalShape());
			// The thumb is replaced only when the skin names one: a loaded image is used, and a
			// failed load falls back to a plain oval; without a path the bar's own thumb stays.
			if(this.thumbSeekBarPath != null){
				Drawable thumb = this.loadDrawable(this.thumbSeekBarPath);
				if(thumb != null){
					bar.setThumb(thumb);
				}else{
					bar.setThumb(indicator);
				}
			}			
		}
		
		//Load all custom button paths				
		Set<String> keys = this.buttonStates.keySet();
		
		// Keys are copied first because loadStateDrawables removes and re-adds each entry, and
		// changing a HashMap while iterating its key set throws ConcurrentModificationException.
		ArrayList<String> keyList = new ArrayList<String>();
		for ( String key : keys ) {		
			keyList.add(key);
		}
		
		for(String iter : keyList){			
			this.loadStateDrawables(iter);
		}
	}
	
	/**
	 * Loads all eight paths of one button state, then snapshots the normal and pressed ones with
	 * saveStates so removeButtonProp can restore them after setIconResource clears them. Blank
	 * keys and keys with no state are skipped, and the same state object is put back under its
	 * key.
	 */
	private void loadStateDrawables(String key){
		
		if(StringUtils.isBlank(key)){
			return;
		}
		
		ButtonState state = this.buttonStates.get(key);
		
		if(state == null){
			return;
		}
		state.imageNormalDrawable = this.loadDrawable(state.imageNormal);
		state.imagePressedDrawable = this.loadDrawable(state.imagePressed);
		state.backgroundNormalDrawable = this.loadDrawable(state.backgroundNormal);
		state.backgroundPressedDrawable = this.loadDrawable(state.backgroundPressed);
		state.imageOnDrawable = this.loadDrawable(state.imageOn);
		state.imageOnPressedDrawable = this.loadDrawable(state.imageOnPressed);
		state.imageAltDrawable = this.loadDrawable(state.imageAlt);
		state.imageAltPressedDrawable = this.loadDrawable(state.imageAltPressed);
				
		state.saveStates();
		this.buttonStates.remove(key);
		this.buttonStates.put(key, state);
	}
	
	protected Drawable loadDrawable(String path){
		Drawable d = null;
		
		if(StringUtils.isBlank(path)){
			return d;
		}
		
		if(!this.drawableCache.containsKey(path)){
			//From layout defined XML 
			if(path.startsWith("@")){//@drawable/icon
				Resources r = this.getContext().getResources();						
				int resourceId = this.resolveResourceId(path);		
		        d = r.getDrawable(resourceId);
		        this.drawableCache.put(path, d);
		        return d;
			}
			
			if(new File(path).isFile()){//From SDCARD
	            byte[] buffer = readFileBytes(path);
	            if(buffer != null) {
	            	Bitmap normalBMP;
					try {
						// Decoding first uses the skin bitmap options; if that throws an
						// Exception, it retries with defaults, while running out of memory is
						// logged and gives null.
						SkinBitmapOptions options = new SkinBitmapOptions();
		                normalBMP = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
					} catch (Exception e) {
		        		ExceptionLogger.logException(e);
		                normalBMP = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
					} catch (OutOfMemoryError oom) {
						ExceptionLogger.logDecodeFailure(path, oom);
						return null;
					}
					
					if (normalBMP==null){return null;}
					
					int width = normalBMP.getWidth();
					int height = normalBMP.getHeight();
					
					try {
						// The pixels are copied into a new bitmap through an array of width times
						// height ints, so a 100 by 50 image needs 5000 ints; running out of memory
						// here also gives null.
						int[] pixels = new int[width * height]; 
						normalBMP.getPixels(pixels, 0, width, 0, 0, width, height);
						
						Bitmap normalScaledBMP = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
						
						BitmapDrawable bDrawable;
						try {
							bDrawable = new BitmapDrawable(normalScaledBMP);
							Bitmap bitmap = bDrawable.getBitmap();
							//Check density
							Class<?> cls = bitmap.getClass();
							// getDensity and DENSITY_DEFAULT are reached by reflection, and since
							// DENSITY_DEFAULT is static, the argument passed to get is ignored.
							// When the bitmap's density is at or below the default, the drawable's
							// target density is set to that same value, so it is drawn at its
							// pixel size instead of being scaled for the screen; a bitmap at 160
							// stays unscaled on any device.
							int density = ((Number) cls.getMethod("getDensity").invoke(bitmap)).intValue();

							java.lang.reflect.Field f = DisplayMetrics.class.getField("DENSITY_DEFAULT");
							int deviceDefaultDensity = ((Number) f.get(bitmap)).intValue();
							
							if(density <= deviceDefaultDensity){				
								bDrawable.getClass().getMethod("setTargetDensity", int.class).invoke(bDrawable, density);
							}						
						} catch (Exception e) {
							// On any reflection failure, the drawable is rebuilt without the
							// density adjustment.
							ExceptionLogger.logException(e);
							//Use normal logic
							bDrawable = new BitmapDrawable(normalScaledBMP);
						}
						
						this.drawableCache.put(path, bDrawable);
					} catch (OutOfMemoryError oom) {
						ExceptionLogger.logDecodeFailure(path, oom);
						return null;
					}
	            }
			}
		}
		
		// A path that is neither a resource reference nor an existing file is never cached, so
		// this returns null for it.
		return this.drawableCache.get(path);		
	}
	
	/**
	 * Reads a whole file sized by available(). Returns null for a missing file or after an
	 * IOException, and an empty array for an empty file, which then decodes to no bitmap.
	 */
	private byte[] readFileBytes(String path){
		byte[] buffer = null; 
				
		FileInputStream is = null;
		File file = new File(path);

		if (file.exists()) {
			try {
				is = new FileInputStream(path);
				int size = is.available();
				byte[] data = new byte[size];
				if (size>0) { is.read(data); }
				buffer = data;
			} catch (IOException ex) {
				ExceptionLogger.logException(ex);						
			} finally {
				try {
					if (is!=null) {
						is.close();
					}
				} catch (IOException e) {
					ExceptionLogger.logException(e);						
				}
			}
		}

		return buffer;
	}
	
	
	public int resolveResourceId(String rPath){		
		String tDrawable = rPath.substring(1, rPath.indexOf("/"));
		String skinName = rPath.substring(rPath.indexOf("/")+1);
		Resources r = this.getContext().getResources();
		return r.getIdentifier(skinName, tDrawable, this.getContext().getPackageName());	
	}
	
	/**
	 * Shows the pressed look of whichever known button was touched. Only skin pressed drawables
	 * are applied, so a button without one keeps its current image or background. For play/pause,
	 * the pressed image follows the player: pressed pause while playing, pressed play otherwise.
	 * The checks are separate ifs, so a button can also match the tag check at the end.
	 */
	@Override
	public void setImagePressToButton(View b){
		if (b == this.getButtonPlayPause()){
			if (this.buttonPlayPause!=null){
				Drawable d = null;
				
				if(PlayerServiceClient.isPlaying()){
					d = this.getDrawablePausePress();
				}else{
					d = this.getDrawablePlayPress();
				}		
				
				if(d != null){									
					this.buttonPlayPause.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundPlayPress();
				if(bkg != null){									
					this.buttonPlayPause.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonUp()){
			if (this.buttonUp!=null){
				Drawable d = null;
				
				d = this.getDrawablePrevPress();
				if(d != null){									
					this.buttonUp.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundPrevPress();
				if(bkg != null){									
					this.buttonUp.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonDown()){
			if (this.buttonDown!=null){
				Drawable d = null;
				
				d = this.getDrawableNextPress();
				if(d != null){									
					this.buttonDown.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundNextPress();
				if(bkg != null){									
					this.buttonDown.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonLyrics()){
			if (this.buttonLyrics!=null){
				Drawable d = null;
				
				d = this.getDrawableLyricsPress();
				if(d != null){									
					this.buttonLyrics.setImageDrawable(d);
				}
				
				
				Drawable bkg = this.getDrawableBackgroundLyricsPress();
				if(bkg != null){									
					this.buttonLyrics.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonOpen()){
			if (this.buttonOpen!=null){
				Drawable d = null;
				
				d = this.getDrawableOpenPress();
				if(d != null){									
					this.buttonOpen.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundOpenPress();
				if(bkg != null){									
					this.buttonOpen.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonBookmark()){
			if (this.buttonBookmark!=null){
				Drawable d = null;
				
				d = this.getDrawableBookmarkPress();
				if(d != null){									
					this.buttonBookmark.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundBookmarkPress();
				if(bkg != null){									
					this.buttonBookmark.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonLibrary()){
			if(this.buttonLibrary!=null){
				Drawable d = null;
				
				d = this.getDrawableLibraryPress();
				if(d != null){									
					this.buttonLibrary.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundLibraryPress();
				if(bkg != null){									
					this.buttonLibrary.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonEq()){
			if (this.buttonEq!=null){
				Drawable d = null;
				
				d = this.getDrawableEqPress();
				if(d != null){									
					this.buttonEq.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundEqPress();
				if(bkg != null){									
					this.buttonEq.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonMusicBrowser()){
			if (this.buttonMusicBrowser!=null){
				Drawable d = null;
				
				d = this.getDrawableMusicBrowserPress();
				if(d != null){									
					this.buttonMusicBrowser.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundMusicBrowserPress();
				if(bkg != null){									
					this.buttonMusicBrowser.setBackgroundDrawable(bkg);
				}
			}
		}
		
		// Any button whose tag contains Empt uses the empty button's pressed state, and such a
		// view must be an ImageButton for the cast below.
		if(b.getTag() != null){
			String tag = b.getTag().toString();
			if(tag != null && tag.contains("Empt")){
				Drawable d = this.resolveImagePressed("@+id/id_button_empty");
				if(d != null){									
					((ImageButton)b).setImageDrawable(d);
				}
				
				Drawable bkg = this.resolveBackgroundPressed("@+id/id_button_empty");
				if(bkg != null){									
					b.setBackgroundDrawable(bkg);
				}
			}
		}
	}
	
	/**
	 * Restores the resting look after a press. Play/pause, prev, next, lyrics, open, bookmark and
	 * library fall back to built-in images when the skin has none; eq, music browser and empty
	 * buttons change only when the skin supplies a drawable. Backgrounds are replaced only by a
	 * skin background.
	 */
	@Override
	public void setImageToButton(View b){
		if (b == this.getButtonPlayPause()){
			if (this.buttonPlayPause!=null){
				Drawable d = null;
				boolean playing = PlayerServiceClient.isPlaying();
				
				if(playing){
					d = this.getDrawablePause();
				}else{
					d = this.getDrawablePlay();
				}
				
				if(d == null){
					if(playing){
						this.buttonPlayPause.setImageResource(this.buttonStyle.pause);
					}else{						
						this.buttonPlayPause.setImageResource(this.buttonStyle.play);
					}
				}else{									
					this.buttonPlayPause.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundPlay();
				if(bkg != null){									
					this.buttonPlayPause.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonUp()){
			if (this.buttonUp!=null){
				Drawable d = null;
				
				d = this.getDrawablePrev();
				if(d == null){					
					this.buttonUp.setImageResource(prevIcon);
				}else{									
					this.buttonUp.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundPrev();
				if(bkg != null){									
					this.buttonUp.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonDown()){
			if (this.buttonDown!=null){
				Drawable d = null;
				
				d = this.getDrawableNext();
				if(d == null){					
					this.buttonDown.setImageResource(nextIcon);
				}else{									
					this.buttonDown.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundNext();
				if(bkg != null){									
					this.buttonDown.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonLyrics()){
			if (this.buttonLyrics!=null){
				Drawable d = null;
				
				d = this.getDrawableLyrics();
				if(d == null){					
					this.buttonLyrics.setImageResource(lyricsAction);
				}else{									
					this.buttonLyrics.setImageDrawable(d);
				}				
				
				Drawable bkg = this.getDrawableBackgroundLyrics();
				if(bkg != null){									
					this.buttonLyrics.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonOpen()){
			if (this.buttonOpen!=null){
				Drawable d = null;
				
				d = this.getDrawableOpen();
				if(d == null){					
					this.buttonOpen.setImageResource(openAction);
				}else{									
					this.buttonOpen.setImageDrawable(d);
				}						
					
				Drawable bkg = this.getDrawableBackgroundOpen();
				if(bkg != null){									
					this.buttonOpen.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonBookmark()){
			if (this.buttonBookmark!=null){
				Drawable d = null;
				
				d = this.getDrawableBookmark();
				if(d == null){					
					this.buttonBookmark.setImageResource(bookmarkAction);
				}else{									
					this.buttonBookmark.setImageDrawable(d);
				}	
				
				Drawable bkg = this.getDrawableBackgroundBookmark();
				if(bkg != null){									
					this.buttonBookmark.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonLibrary()){
			if(this.buttonLibrary!=null){
				Drawable d = null;
				
				d = this.getDrawableLibrary();
				if(d == null){					
					this.buttonLibrary.setImageResource(libraryAction);
				}else{									
					this.buttonLibrary.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundLibrary();
				if(bkg != null){									
					this.buttonLibrary.setBackgroundDrawable(bkg);
				}
			}
		}
		
		if (b == this.getButtonEq()){
			if(this.buttonEq!=null){
				Drawable d = null;
				
				d = this.getDrawableEq();
				if(d != null){									
					this.buttonEq.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundEq();
				if(bkg != null){									
					this.buttonEq.setBackgroundDrawable(bkg);
				}
			}			
		}
		
		if (b == this.getButtonMusicBrowser()){
			if(this.buttonMusicBrowser!=null){
				Drawable d = null;
				
				d = this.getDrawableMusicBrowser();
				if(d != null){									
					this.buttonMusicBrowser.setImageDrawable(d);
				}
				
				Drawable bkg = this.getDrawableBackgroundMusicBrowser();
				if(bkg != null){									
					this.buttonMusicBrowser.setBackgroundDrawable(bkg);
				}
			}			
		}
		
		// Tag matching works as in setImagePressToButton, here with the empty button's normal
		// state.
		if(b.getTag() != null){
			String tag = b.getTag().toString();
			if(tag != null && tag.contains("Empt")){
				Drawable d = this.resolveImage("@+id/id_button_empty");
				if(d != null){									
					((ImageButton)b).setImageDrawable(d);
				}
								
				Drawable bkg = this.resolveBackground("@+id/id_button_empty");
				if(bkg != null){									
					b.setBackgroundDrawable(bkg);
				}
			}
		}
	}	
	
	/**
	 * Sets the repeat icon: Options.repeatType 0 is off, 1 is all and 2 is one, each taken from
	 * the skin if loaded and otherwise from the built-in resource; any other value leaves the
	 * image unchanged. The background is set even when the skin has none, and passing null removes
	 * any background.
	 */
	@Override
	public void showPlayButton(){
		if (this.buttonRepeat!=null){				
			Drawable d = null;
			
			switch(Options.repeatType){
				case 0: //OFF
					d = this.getDrawableRepeatOff();
					if(d == null){						
						buttonRepeat.setImageResource(repeatOffAction);
					}else{									
						buttonRepeat.setImageDrawable(d);
					}
					break;
				case 1: //ALL
					d = this.getDrawableRepeatAll();
					if(d == null){
						buttonRepeat.setImageResource(repeatAllAction);
					}else{									
						buttonRepeat.setImageDrawable(d);
					}
					break;
				case 2: //ONE
					d = this.getDrawableRepeatOne();
					if(d == null){
						buttonRepeat.setImageResource(repeatOneAction);
					}else{									
						buttonRepeat.setImageDrawable(d);
					}					
					break;
			}
			
			Drawable bkg = this.getDrawableBackgroundRepeat();
			buttonRepeat.setBackgroundDrawable(bkg);
		}
	}
		
	/**
	 * Sets the shuffle icon from Options.shuffle, preferring the shuffle state's on or normal
	 * image and falling back to the built-in on or off resource. As with repeat, a null skin
	 * background removes the background.
	 */
	@Override
	public void showPauseButton(){
		if (this.buttonShuffle!=null){	
			Drawable d = null;
			
			if(Options.shuffle){
				d = this.getDrawableShuffleOn();
			}else{
				d = this.getDrawableShuffleOff();
			}
			
			if(d == null){
				if(Options.shuffle){
					buttonShuffle.setImageResource(shuffleOnAction);
				}else{
					buttonShuffle.setImageResource(shuffleOffAction);
				}
			}else{
				buttonShuffle.setImageDrawable(d);
			}
			
			Drawable bkg = this.getDrawableBackgroundShuffle();
			buttonShuffle.setBackgroundDrawable(bkg);
		}
	}
	
	public int getColorTextPlayState() {
		return colorTextPlayState;
	}

	public void setColorTextPlayState(int colorTextPlayState) {
		this.colorTextPlayState = colorTextPlayState;
		skinChanged = true;
	}

	public int getColorTextPlaylist() {
		return colorTextPlaylist;
	}

	public void setColorTextPlaylist(int colorTextPlaylist) {
		this.colorTextPlaylist = colorTextPlaylist;
		skinChanged = true;
	}

	public int getTextSizePlaylist() {
		return textSizePlaylist;
	}

	public void setTextSizePlaylist(int textSizePlaylist) {
		this.textSizePlaylist = textSizePlaylist;
		skinChanged = true;
	}
		
	public int getColorTextLyrics() {
		return colorTextLyrics;
	}

	/**
	 * Used when setupLyricsView styles lyricsText; unlike the playlist setters, it does not raise
	 * skinChanged.
	 */
	public void setColorTextLyrics(int colorTextLyrics) {
		this.colorTextLyrics = colorTextLyrics;
	}
	
	public void setTextSizeLyrics(int textSizeLyrics) {		
		this.textSizeLyrics = textSizeLyrics;
	}

	public Drawable getForegroundSmallProgress() {
		return foregroundSmallProgress;
	}

	public Drawable getBackgroundSmallProgress() {
		return backgroundSmallProgress;
	}

	public Drawable getSelectForegroundSmallProgress() {
		return selectForegroundSmallProgress;
	}

	public Drawable getSelectBackgroundSmallProgress() {
		return selectBackgroundSmallProgress;
	}

	public int getLeftTextPaddingPlayList() {
		return leftTextPaddingPlayList;
	}

	public void setLeftTextPaddingPlayList(int leftTextPaddingPlayList) {
		this.leftTextPaddingPlayList = leftTextPaddingPlayList;
		skinChanged = true;
	}

	public void setDesignerName(String designerName){
		this.designerName = designerName;
	}
	
	public String getDesignerName(){
		return this.designerName;
	}
	
	public void setDesignerUrl(String url){
		this.designerUrl = url;
	}
	
	public String getDesignerUrl(){
		return this.designerUrl;
	}

	/**
	 * The fling cover is square, so both sides use flingCoverSize, 150 or 200.
	 */
	@Override
	public int getFlingCoverWidth(){
		return this.flingCoverSize;
	}

	@Override
	public int getFlingCoverHeight(){
		return this.flingCoverSize;
	}
	
	/**
	 * Paths and loaded drawables for one skin button. The normal, pressed and background fields
	 * hold the resting and touched looks; on is used for pause, repeat one and shuffle on, and alt
	 * for repeat all. The saved fields copy only the first group, so restoreStates touches only
	 * that group.
	 */
	public class ButtonState{
		public String id;
		
		public String imageNormal;
		public String imagePressed;
		public String backgroundNormal;
		public String backgroundPressed;
		public Drawable imageNormalDrawable;
		public Drawable imagePressedDrawable;
		public Drawable backgroundNormalDrawable;
		public Drawable backgroundPressedDrawable;
		
		public String imageOn;
		public String imageOnPressed;	
		public Drawable imageOnDrawable;
		public Drawable imageOnPressedDrawable;
		
		public String imageAlt;
		public String imageAltPressed;
		public Drawable imageAltDrawable;
		public Drawable imageAltPressedDrawable;
										
		public String savedImageNormal;
		public String savedImagePressed;
		public String savedBackgroundNormal;
		public String savedBackgroundPressed;
		public Drawable savedImageNormalDrawable;
		public Drawable savedImagePressedDrawable;
		public Drawable savedBackgroundNormalDrawable;
		public Drawable savedBackgroundPressedDrawable;
		
		/**
		 * Taken once per button in loadStateDrawables, right after loading.
		 */
		public void saveStates(){
			this.savedImageNormal = this.imageNormal;
			this.savedImagePressed = this.imagePressed;
			this.savedBackgroundNormal = this.backgroundNormal;
			this.savedBackgroundPressed = this.backgroundPressed;
			
			this.savedImageNormalDrawable = this.imageNormalDrawable;
			this.savedImagePressedDrawable = this.imagePressedDrawable;
			this.savedBackgroundNormalDrawable = this.backgroundNormalDrawable;
			this.savedBackgroundPressedDrawable = this.backgroundPressedDrawable;
		}
		
		/**
		 * Undoes the clearing done by setIconResource, bringing back the paths and drawables taken
		 * by saveStates.
		 */
		public void restoreStates(){
			this.imageNormal = this.savedImageNormal;
			this.imagePressed = this.savedImagePressed;
			this.backgroundNormal = this.savedBackgroundNormal;
			this.backgroundPressed = this.savedBackgroundPressed;
			
			this.imageNormalDrawable = this.savedImageNormalDrawable;
			this.imagePressedDrawable = this.savedImagePressedDrawable;
			this.backgroundNormalDrawable = this.savedBackgroundNormalDrawable;
			this.backgroundPressedDrawable = this.savedBackgroundPressedDrawable;
		}
	}
	
	/**
	 * Button states keyed by @+id/ plus the view id; ButtonIds.idByName maps a button's tag to
	 * such a key, and loadDrawables fills each entry's drawables.
	 */
	public HashMap<String,ButtonState> buttonStates = new HashMap<String,ButtonState>();

	/**
	 * On a dark skin, a tagged button's skin normal and pressed looks are cleared, so the resolve
	 * methods return null and the built-in images apply; the saved copies are kept for
	 * removeButtonProp. Returns true for any tagged button on a dark skin, whether or not a state
	 * was found, and false otherwise.
	 */
	@Override
	protected boolean setIconResource(ImageButton button, ImageButton secondButton, int index) {
		if(button != null){
			if(button.getTag() != null){
				boolean isDark = this.isDarkSkin(this.getContext());
				if(isDark){
					String tag = button.getTag().toString();
					String buttonId = ButtonIds.idByName.get(tag);
					ButtonState buttonState = this.buttonStates.get(buttonId);

					if(buttonState != null){
						buttonState.imageNormal = null;
						buttonState.imagePressed = null;
						buttonState.backgroundNormal = null;
						buttonState.backgroundPressed = null;
						
						buttonState.imageNormalDrawable = null;
						buttonState.imagePressedDrawable = null;
						buttonState.backgroundNormalDrawable = null;
						buttonState.backgroundPressedDrawable = null;

						this.buttonStates.put(buttonId, buttonState);
					}

					return true;
				}
			}			
		}

		return false;
	}

	/**
	 * After the base class removes the button's property, brings back the skin look saved at load
	 * time and applies its normal image and background at once; a null saved drawable clears that
	 * part. The button must be non-null. Returns true only when the tag and buttonsProps are
	 * non-null and the base removal succeeded, even if no state was found.
	 */
	@Override
	public boolean removeButtonProp(ImageButton button) {
		boolean success = false;
		boolean removed = super.removeButtonProp(button);

		if(button.getTag() != null && this.buttonsProps != null && removed){
			String buttonId = ButtonIds.idByName.get(button.getTag().toString());
			if(buttonId != null){
				ButtonState buttonState = buttonStates.get(buttonId);
				
				if(buttonState != null){
					buttonState.restoreStates();
					
					this.buttonStates.put(buttonId, buttonState);
					
					button.setImageDrawable(buttonState.imageNormalDrawable);
					button.setBackgroundDrawable(buttonState.backgroundNormalDrawable);
				}
			}

			success = true;
		}

		return success;
	}

	
	/**
	 * Picks the built-in background by skin directory. For a directory whose name contains either
	 * checked word, the eq, library, empty and bookmark buttons get the gray background and all
	 * other buttons get black; every other skin uses the default button background.
	 */
	public int pickButtonBackground(ImageButton b){
		String skin = FileUtils2.getSkinDirectory();
		if (skin != null && (skin.contains("midori") || skin.contains("MinimalAlpha"))) {
			if ((b == this.buttonEq) ||
				(b == this.buttonLibrary) ||
				(b == this.buttonEmpty) ||
				(b == this.buttonBookmark)) {
				return R.drawable.ma_button_background_gray;
			} else {
				return R.drawable.ma_button_background_black;	
			}
		} else {
			return R.drawable.btn_default;
		}
	}
	
	/**
	 * Only on a dark skin does this set the action's built-in image and reload the default icons;
	 * otherwise the button is left as it is.
	 */
	@Override
	public void bindButtonAction(ImageButton targetButton, String action){
		boolean isDark = this.isDarkSkin(this.getContext());
		
		if(isDark){
			targetButton.setImageResource(getActionCode(action));
			loadDefaultIcons();
		}
	}
	
	/**
	 * Does nothing when inflation never created an inflater.
	 */
	@Override
	public void hideProgress(){
		if(this.skinInflater != null){
			this.skinInflater.release();
		}
	}
}
