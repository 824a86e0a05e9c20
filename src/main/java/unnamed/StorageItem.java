/*
 * Represents one storage root as a browsable directory. Its name is its full path and its parent
 * is always a fresh HomeItem. Listing, selection, icon and ordering are delegated to a wrapped
 * FileItem.
 */
package unnamed;

import java.util.Collection;

public class StorageItem implements SelectableFile {
    private FileItem rootEntry;

    public StorageItem(String rootDir) {
        this.rootEntry = new FileItem(rootDir);
    }

    public SelectableFile getParent() {
        return StorageUtil.createHomeItem();
    }

    public String getName() {
        return getPath();
    }

    public String getPath() {
        return this.rootEntry.getPath();
    }

    public boolean isDirectory() {
        return true;
    }

    public boolean isPlayable() {
        // Never playable, so HomeItem.compareItems ranks the home entry before storage items.
        return false;
    }

    public boolean isSelected() {
        return this.rootEntry.isSelected();
    }

    public boolean isRoot() {
        // The external storage root counts as a root only when no other storage is mounted,
        // because otherwise the home item sits above it. Each call runs the mount command again.
        return StorageUtil.isStorageRoot(this.rootEntry.getPath()) && StorageUtil.listMountedStorages().isEmpty();
    }

    public void setSelected(boolean isSelected) {
        this.rootEntry.setSelected(isSelected);
    }

    public Collection<SelectableFile> listChildren(boolean filesOnly, boolean onlyHidden, String[] extensionWhitelist) {
        return this.rootEntry.listChildren(filesOnly, onlyHidden, extensionWhitelist);
    }

    public void toggleSelected() {
        this.rootEntry.toggleSelected();
    }

    public int getIconResId() {
        return this.rootEntry.getIconResId();
    }

    public int compareTo(SelectableFile vo) {
        return compareItems(vo);
    }

    public int compareItems(SelectableFile vo) {
        return this.rootEntry.compareWith(vo);
    }

    public String toString() {
        return getName();
    }

    public boolean equals(Object obj) {
        // Two items are equal when their paths match as exact strings, consistent with hashCode.
        if (!(obj instanceof StorageItem)) {
            return false;
        }
        return getName().equals(((StorageItem) obj).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }
}
