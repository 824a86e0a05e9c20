package unnamed;

import com.gardatro.components.options.Options;

/**
 * Switches that decide how the player and the tag scanner act. (Its file helpers live in
 * FileUtils2.)
 */
public class ActionSettings {

	/**
	 * Formats whose tags TagUtils can read.
	 */
	private static final String[] taggedExtensions = { "mp3", "ogg", "m4a", "m4b", "mp4", "flac", "wma", "wav" };

	/**
	 * The advanced player (Options.useExperimentalPlayerMode, "Advanced player" in the settings)
	 * skips a track that fails to play.
	 */
	public static boolean isAdvancedMode() {
		return Options.useExperimentalPlayerMode;
	}

	public static boolean canReadTags(String filename) {
		return FileTypeUtils.hasExtension(filename, taggedExtensions);
	}
}
