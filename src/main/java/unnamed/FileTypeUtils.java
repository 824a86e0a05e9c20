/*
 * Classifies file names by the text after their last dot, compared case-insensitively against
 * fixed extension arrays. Each is... helper hands its array to hasExtension. Blank names, null
 * arrays and empty arrays all give false.
 */
package unnamed;

/**
 * Utility class for checking file types by their extension.
 * 
 */
public class FileTypeUtils {

	public static final String[] mediaExtensions = new String[] { "mp3", "ogg", "m4a", "mid", "wma", "xmf", "mxmf", "rtttl", "rtx", "ota", "wav", "m4b", "amr", "flac", 
																  "mp4", "3gp", "avi", "wmv", "mpg", "mkv" };

	public static final String[] videoExtensions = new String[] { "mp4", "3gp", "avi", "wmv", "mpg", "mkv" };

	public static final String[] imageExtensions = new String[] { "jpeg", "jpg", "png", "gif" };

	public static final String[] xmlExtensions = new String[] { "xml" };

	public static final String[] eqExtensions = new String[] { "eq" };

	public static boolean isMediaFile(String m) {
		return hasExtension(m, mediaExtensions);
	}

	public static boolean isVideoFile(String m) {
		return hasExtension(m, videoExtensions);
	}

	public static boolean isM4bOrWmaFile(String m) {
		return hasExtension(m, m4bAndWmaExtensions);
	}

	/**
	 * isAudioFile reads this private copy. Outside code cannot change it, unlike the elements of
	 * the public mediaExtensions array.
	 */
	private final static String[] defaultMediaExtensions = new String[] { "mp3", "ogg", "m4a", "mid", "wma", "xmf", "mxmf", "rtttl", "rtx", "ota", "wav", "m4b", "amr", "flac", 
																		  "mp4", "3gp", "avi", "wmv", "mpg", "mkv" };

	private final static String[] m4bAndWmaExtensions = new String[] { "m4b", "wma" };

	/**
	 * Checks if the file name has one of the default media extensions.
	 */
	public static boolean isAudioFile(String m) {
		return hasExtension(m, defaultMediaExtensions);
	}

	public static boolean hasExtension(String filename, String[] extensions) {
		if (StringUtils.isBlank(filename) || extensions == null || extensions.length == 0) {
			return false;
		}

		// Splits on literal dots. "song.MP3" gives ["song", "MP3"] and matches mp3. A name with no
		// dot gives one part and returns false. split drops trailing empty parts, so "a.mp3."
		// still ends in mp3.
		String[] split = filename.split("\\.");
		if (split.length > 1) {
			String ext = split[split.length - 1];
			for (String e : extensions) {
				if (ext.equalsIgnoreCase(e)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isNoMedia(String fileName) {
		// ".nomedia" splits into an empty string and "nomedia", so the bare file name matches.
		return hasExtension(fileName, new String[] { "nomedia" });
	}

}
