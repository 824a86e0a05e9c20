/*
 * Holds one set of Android drawable resource ids, one for each player action, under a single enum
 * constant whose public final int fields callers read directly. The constructor copies 26
 * arguments by position into most fields and fills the rest with fixed drawables, so a new
 * constant only has to supply those 26 ids in constructor order.
 */
package unnamed;

import com.astroplayerdarfm.R;

/**
 * Enumeration responsible for holding all resources for component icons.
 *
 */
public enum ActionIcon {
	/**
	 * Arguments bind by position, not by drawable name: the previous and next icons become up and
	 * down, the chat icon becomes lyrics, the collection icon becomes library and the songs tab
	 * icon becomes musicBrowser.
	 */
	NORMAL(R.drawable.ic_action_rewind,
			R.drawable.ic_action_fast_forward,
			R.drawable.ic_action_previous,
			R.drawable.ic_action_next,
			R.drawable.ic_action_bar_add,
			R.drawable.ic_action_chat,
			R.drawable.ic_action_collection,
			R.drawable.ic_action_bookmark,
			R.drawable.ic_action_play,
			R.drawable.ic_action_pause,
			R.drawable.repeat_off_1,
			R.drawable.repeat_all,
			R.drawable.repeat_one,
			R.drawable.shuffle_off_1,
			R.drawable.shuffle_on,
			R.drawable.min1_left,
			R.drawable.min1_right,
			R.drawable.min2_left,
			R.drawable.min2_right,
			R.drawable.min3_left,
			R.drawable.min3_right,
			R.drawable.sec15_left,
			R.drawable.sec15_right,
			R.drawable.input_goto,
			R.drawable.select_skin,
			R.drawable.ic_tab_songs_selected);

	/**
	 * The constructor sets this field and gotoPlaylistStart to -1 instead of taking them from an
	 * argument, so these two fields never hold a drawable resource id.
	 */
	public final int stop;
	public final int gotoPlaylistStart;
	public final int rewind;
	public final int forward;
	public final int up;
	public final int down;
	public final int open;
	public final int openMusicView;
	public final int lyrics;
	public final int library;
	public final int bookmark;
	public final int play;
	public final int pause;
	public final int repeat_off;
	public final int repeat_all;
	public final int repeat_one;
	public final int shuffle_off;
	public final int shuffle_on;
	public final int min1_left;
	public final int min1_right;
	public final int min2_left;
	public final int min2_right;
	public final int min3_left;
	public final int min3_right;
	public final int sec15_left;
	public final int sec15_right;
	public final int input_goto;
	public final int select_skin;
	public final int musicBrowser;
	public final int list_bookmarks;
	public final int equalizer;
	public final int custom;
	public final int coverPrevious;
	public final int coverNext;
	public final int prevPlaylist;
	public final int nextPlaylist;
	public final int setRating;
	
	/**
	 * Parameter names differ from the fields they fill: backward goes to rewind, openFolder to
	 * open, openLyricsView to lyrics, musicSelector to library and bookmarkSelector to bookmark.
	 */
	ActionIcon(int backward, int forward, int up, int down, int openFolder,
			   int openLyricsView,
			   int musicSelector, int bookmarkSelector,
			   int play, int pause,
			   int repeat_off, int repeat_all, int repeat_one,
			   int shuffle_off, int shuffle_on,
			   int min1_left, int min1_right,
			   int min2_left, int min2_right,
			   int min3_left, int min3_right,
			   int sec15_left, int sec15_right,
			   int input_goto, int select_skin,
			   int musicBrowser) {
		this.stop = -1;
		this.gotoPlaylistStart = -1;
		this.rewind = backward;
		this.forward = forward;
		this.up = up;
		this.down = down;
		this.open = openFolder;
		// No parameter feeds openMusicView, so every constant gets this same drawable.
		this.openMusicView = R.drawable.ic_tab_albums_selected;
		this.lyrics = openLyricsView;
		this.library = musicSelector;
		this.bookmark = bookmarkSelector;
		this.play = play;
		this.pause = pause;
		this.repeat_off = repeat_off;
		this.repeat_all = repeat_all;
		this.repeat_one = repeat_one;
		this.shuffle_off = shuffle_off;
		this.shuffle_on = shuffle_on;
		this.min1_left = min1_left;
		this.min1_right = min1_right;
		this.min2_left = min2_left;
		this.min2_right = min2_right;
		this.min3_left = min3_left;
		this.min3_right = min3_right;
		this.sec15_left = sec15_left;
		this.sec15_right = sec15_right;
		this.input_goto = input_goto;
		this.select_skin = select_skin;
		this.musicBrowser = musicBrowser;
		// These eight fields, from list_bookmarks to setRating, are fixed here as well and cannot
		// differ between constants.
		this.list_bookmarks = R.drawable.list_bookmarks;
		this.equalizer = R.drawable.ic_tab_equalizer;
		this.custom = R.drawable.btn_custom;
		this.coverPrevious = R.drawable.ic_menu_left_32;
		this.coverNext = R.drawable.ic_menu_right_32;
		this.prevPlaylist = R.drawable.ic_menu_playlist_prev;
		this.nextPlaylist = R.drawable.ic_menu_playlist_next;
		this.setRating = R.drawable.ic_menu_star_32;
	}
}
