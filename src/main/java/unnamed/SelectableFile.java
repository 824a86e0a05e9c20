package unnamed;

import java.util.Collection;

/**
 * Lists of children are kept in sorted sets, so items that compareTo ranks equal collapse into one
 * entry.
 */
public interface SelectableFile extends Comparable<SelectableFile> {

	/**
	 * returns the name of the file to display to the user
	 */
	String getName();

	/**
	 * returns the absolute path including filename
	 */
	String getPath();

	/**
	 * true if the entity is a directory
	 */
	boolean isDirectory();

	/**
	 * true if the entity can be played
	 */
	boolean isPlayable();

	/**
	 * true if the entity has no parent (typically a drive)
	 */
	boolean isRoot();

	/**
	 * returns the parent element or null if no parent present
	 */
	SelectableFile getParent();

	/**
	 * returns a list of all children
	 */
	Collection<SelectableFile> listChildren(boolean showDataDir, boolean directoriesOnly, String[] filetypes);

	/**
	 * returns true if the file has been selected
	 */
	boolean isSelected();

	/**
	 * sets the selected state
	 */
	void setSelected(boolean state);

	/**
	 * flips the selected state; if the file is selected, then it gots unselected and vice versa
	 */
	void toggleSelected();

	/**
	 * returns the icon resource id according to the file type
	 */
	int getIconResId();
}
