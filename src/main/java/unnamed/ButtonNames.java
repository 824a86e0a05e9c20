/*
 * Holds the two button-name enums that back the button lists, plus a helper that cuts the shared
 * "button" prefix from a name.
 */
package unnamed;

/**
 * Button names used for action bindings.
 */
public class ButtonNames {
	
	/**
	 * Six, the length of the "button" prefix that every constant starts with.
	 */
	private static final int prefixLength = "button".length();
	
	public static enum BasicButton {
		buttonPlayPause, buttonPrevious, buttonNext, buttonRewind, buttonFastForward, buttonAdd, buttonOpenFolder, buttonLyrics, buttonLibrary, buttonBookmark, buttonRepeat, buttonShuffle, buttonEq, buttonCover, buttonAlbumArtMusicView, buttonHeader, buttonCoverNext, buttonCoverPrevious, button1minForward, button1minRewind, button2minForward, button2minRewind, button3minForward, button3minRewind, button15secForward, button15secRewind, buttonGoTo, buttonSelectSkin, buttonBookmarkContextMenu, buttonGoToBeginPlayList, buttonStop, buttonEmpt, buttonMusicBrowser, buttonNextPlaylist, buttonPrevPlaylist, buttonSetRating
		
	}
	
	/**
	 * Not a superset of BasicButton: it lacks buttonOpenFolder but adds the four lock-screen
	 * directions and more; constant order sets list positions.
	 */
	public static enum ExtendedButton {
		buttonPlayPause, buttonPrevious, buttonNext, buttonRewind, buttonFastForward, buttonAdd, buttonLyrics, buttonLibrary, buttonBookmark, buttonRepeat, buttonShuffle, buttonEq, buttonCover, buttonAlbumArtMusicView, buttonHeader, buttonCoverNext, buttonCoverPrevious, button1minForward, button1minRewind, button2minForward, button2minRewind, button3minForward, button3minRewind, button15secForward, button15secRewind, buttonGoTo, buttonSelectSkin, buttonBookmarkContextMenu, buttonGoToBeginPlayList, buttonStop, buttonLockScreenLeft, buttonLockScreenRight, buttonLockScreenUp, buttonLockScreenDown, buttonEmpt, buttonMusicBrowser, buttonNextPlaylist, buttonPrevPlaylist, buttonSetRating, buttonSetLike, buttonSoundControl, buttonOpenGallery, buttonMore, buttonMenu
	}
	
	/**
	 * Drops the first six characters without checking them, e.g. "buttonPlayPause" gives
	 * "PlayPause"; a name shorter than six characters throws StringIndexOutOfBoundsException.
	 */
	public static String stripButtonPrefix(String buttonName) {
		return buttonName.substring(prefixLength);
	}
}
