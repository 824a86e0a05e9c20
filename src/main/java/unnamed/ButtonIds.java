/*
 * Keeps two parallel tables that pair layout id strings with button names, and builds lookup maps
 * between them on demand. Index i of idNames belongs with index i of buttonNames, so the two
 * tables must keep the same order. Both maps start null, so initMaps must run before either map is
 * read. It builds each map only once and adds the "@+id/" prefix to every id.
 */
package unnamed;

import java.util.HashMap;

public class ButtonIds
{
	/**
	 * Order must match buttonNames entry for entry, because initMaps pairs the two tables by
	 * index; both hold 26 entries.
	 */
	public static final String[] idNames =
	{
		"id_button_lyrics",			"id_button_up", 				"id_button_open", 					"id_button_rewind",
		"id_button_playpause",		"id_button_fastforward", 		"id_button_bookmark",				"id_button_down",
		"id_button_library",		"id_button_repeat",				"id_button_shuffle",				"id_button_forward1min",
		"id_button_forward2min",	"id_button_forward3min",		"id_button_forward15sec",			"id_button_rewind1min",
		"id_button_rewind2min",		"id_button_rewind3min",			"id_button_rewind15sec",			"id_button_goto",
		"id_button_select_skin",	"id_button_stop",				"id_button_goto_playlist_start",	"id_button_eq",
		"id_cover", 				"id_button_empty"
	};

	public static final String[] buttonNames =
	{
		"buttonLyrics",				"buttonPrevious",				 	 "buttonAdd",					"buttonRewind",
		"buttonPlayPause",			"buttonFastForward",				 "buttonBookmark",				"buttonNext",
		"buttonLibrary",			"buttonRepeat",						 "buttonShuffle",				"button1minForward",
		"button2minForward",		"button3minForward",				 "button15secForward",			"button1minRewind",
		"button2minRewind",			"button3minRewind",				 	 "button15secRewind",			"buttonGoTo",
		"buttonSelectSkin",			"buttonStop",						 "buttonGoToBeginPlayList",		"buttonEq",
		"buttonCover",				"buttonEmpty"
	};

	/**
	 * Stays null until initMaps runs. Keys are button names and values are "@+id/"-prefixed ids,
	 * for example "buttonPrevious" maps to "@+id/id_button_up".
	 */
	public static HashMap<String, String> idByName = null;
	public static HashMap<String, String> nameById = null;

	public static void initMaps()
	{
		if (idByName == null)
		{
			idByName = new HashMap<String, String>();

			// The loop runs to buttonNames.length, so idNames must be at least as long or the
			// lookup throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < buttonNames.length; i++) idByName.put(buttonNames[i], "@+id/" + idNames[i]);
		}
		// Each map is checked on its own, so a map that has already been built is left as it is.
		if (nameById == null)
		{
			nameById = new HashMap<String, String>();

			for (int i = 0; i < buttonNames.length; i++) nameById.put("@+id/" + idNames[i], buttonNames[i]);
		}
	}
}
