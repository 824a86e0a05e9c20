/*
 * Acts as a virtual top-level directory above all storages. Its children are the external storage
 * root, followed by one StorageItem per extra mounted storage. Selection and icon state are
 * delegated to a FileItem with an empty path.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public class HomeItem implements SelectableFile {
    private FileItem rootEntry = new FileItem("");

    public SelectableFile getParent() {
        return null;
    }

    public String getName() {
        return "home";
    }

    public String getPath() {
        // StorageUtil.isHomeToken recognises this exact string, and createBrowserItem turns it
        // back into a home or storage root item.
        return "ASTROPLAYER.STORAGE.ROOT.HOME";
    }

    public boolean isDirectory() {
        return true;
    }

    public boolean isPlayable() {
        return true;
    }

    public boolean isSelected() {
        return this.rootEntry.isSelected();
    }

    public boolean isRoot() {
        return true;
    }

    public void setSelected(boolean isSelected) {
        this.rootEntry.setSelected(isSelected);
    }

    /**
     * The filter arguments are ignored, and the mount table is read anew on each call.
     */
    public Collection<SelectableFile> listChildren(boolean filesOnly, boolean onlyHidden, String[] extensionWhitelist) {
        ArrayList<SelectableFile> files = new ArrayList();
        files.add(StorageUtil.createStorageRootItem());
        for (String storagePath : StorageUtil.listMountedStorages()) {
            files.add(new StorageItem(storagePath));
        }
        return files;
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
        // Returns 0 against playable items and -1 against all others, so home sorts before
        // non-playable entries.
        if (vo.isPlayable()) {
            return 0;
        }
        return -1;
    }

    public String toString() {
        return getName();
    }

    public boolean equals(Object obj) {
        // Every HomeItem equals every other, which matches hashCode since the name is constant.
        return obj instanceof HomeItem;
    }

    public int hashCode() {
        return getName().hashCode();
    }
}
