package unnamed;

import android.graphics.Color;

/**
 * Row colours of a track list: normal rows and the playing row. The defaults suit the dark theme.
 */
public class ColorScheme {

	public int background = Color.TRANSPARENT;
	public int text = Color.WHITE;
	public int selectedBackground = 0xFF222222;
	public int selectedText = 0xFF33B5E5;
}
