/*
 * Wraps a java.io.File as a SelectableFile for browsing: queries go to the File, and this class
 * keeps a selection flag and picks an icon by type. listChildren runs the directory listing
 * through listFiles and matchesFilter, wraps each remaining entry in a new FileItem, and collects
 * them in a TreeSet ordered by compareWith. getParent climbs one level and returns a StorageItem
 * at roots or mounts.
 */
package unnamed;

import com.astroplayerdarfm.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * this is a wrapper implementation to support the SelectableFile interface
 */
public class FileItem implements SelectableFile {

    private boolean selected;

    private File file;

    @Override
    public int compareTo(SelectableFile o) {
        return compareWith(o);
    }

    /**
     * The path is not checked. A path that does not exist gives false from isDirectory and an
     * empty result from listChildren.
     */
    public FileItem(String filePath) {
        file = new File(filePath);
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public boolean isRoot() {
        // getParent is null only at the top of a path, such as "/", or for a bare relative name
        // such as "a.mp3".
        return file.getParent() == null;
    }

    @Override
    public SelectableFile getParent() {
        String parent = file.getParent();
        return parent == null ? null : (StorageUtil.isRootOrMounted(parent) ? new StorageItem(parent) : new FileItem(
                parent));
    }

    @Override
    public Collection<SelectableFile> listChildren(boolean showDataDir, boolean directoriesOnly, String[] filetypes) {
        // File.listFiles returns null when the path is not a directory or an I/O error occurs.
        // That case returns an empty immutable set instead of null.
        File[] arrayFiles = listFiles(showDataDir, directoriesOnly, filetypes);
        Collection<SelectableFile> children = null;
        if (arrayFiles != null) {
            // The TreeSet orders by compareWith. "Song.mp3" and "song.mp3" in one folder compare
            // unequal, so both are kept.
            children = new TreeSet<SelectableFile>();
            for (File file : arrayFiles) {
                children.add(new FileItem(file.getAbsolutePath()));
            }
        } else {
            children = Collections.emptySet();
        }
        return children;
    }

    private File[] listFiles(final boolean showDataDir, final boolean directoriesOnly,
            final String[] filetypes) {
        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File candidateFile) {
                // Unreadable entries are always dropped. A readable directory passes even when
                // directoriesOnly is set, but only if showDataDir is true or
                // StorageUtil.isVisibleFile accepts it. A plain file passes only when
                // directoriesOnly is false and its extension matches.
                boolean result = false;
                if (candidateFile.canRead()) {
                    if (candidateFile.isDirectory()) {
                        if (showDataDir || StorageUtil.isVisibleFile(candidateFile)) {
                            result = true;
                        }
                    } else {
                        result = directoriesOnly ? false : matchesFilter(candidateFile, filetypes);
                    }
                }
                return result;
            }
        });
    }

    private boolean matchesFilter(File file, String[] exts) {
        // A null extension list falls back to FileTypeUtils.mediaExtensions.
        exts = exts == null ? FileTypeUtils.mediaExtensions : exts;
        return FileTypeUtils.hasExtension(file.getAbsolutePath(), exts);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean state) {
        selected = state;
    }

    @Override
    public void toggleSelected() {
        selected = !selected;
    }

    @Override
    public int getIconResId() {
        return isDirectory() ? R.drawable.ic_folder :
                (FileTypeUtils.isMediaFile(getName()) ? R.drawable.ic_media_file : R.drawable.filenew_32);
    }

    /**
     * Directories sort before files. Within the same kind, names compare ignoring case, and only a
     * case-blind tie falls back to the case-sensitive compare. Example: "Track.mp3" and
     * "track.mp3" tie at 0, then 'T' (84) minus 't' (116) gives -32, so "Track.mp3" comes first.
     */
    public int compareWith(SelectableFile other) {
        int result;
        if (isDirectory() == other.isDirectory()) {
            result = getName().compareToIgnoreCase(other.getName());
            if (result == 0) {
                result = getName().compareTo(other.getName());
            }
        } else {
            result = isDirectory() ? -1 : 1;
        }
        return result;
    }

    @Override
    public String toString() {
        return getName();
    }

   @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if(obj instanceof SelectableFile){
            SelectableFile other = (SelectableFile) obj;
            // The path is ignored, so same-named entries in different folders are equal. hashCode
            // mixes the same two values, so the two methods agree.
            equals = isDirectory() == other.isDirectory() && getName().equals(other.getName());
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return getName().hashCode() * 31 + (isDirectory() ? 1 : 0);
    }

}
