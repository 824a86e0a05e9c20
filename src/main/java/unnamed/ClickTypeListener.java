package unnamed;

/**
 * A screen that binds a key or button with a chosen click type. The hotkey conflict dialog calls
 * back into whichever screen started it.
 */
public interface ClickTypeListener {
	/**
	 * With ignoreConflict false, key is the click suffix; with true, it is the full binding name.
	 */
	void assignHotkey(String key, boolean ignoreConflict);
}
