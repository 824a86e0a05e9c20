/*
 * Static helpers for the storage browser. They turn a path string into a browser item and find
 * extra mounted storages by running the mount command and parsing its output. They also split and
 * join paths into slash-ended segments, answer visibility questions from a database-backed cache,
 * and delete or lazily list directories. listMountedStorages starts a new process and reads the
 * whole mount table on every call, and createBrowserItem, HomeItem and StorageItem all go through
 * it. The visibility cache sits behind a SoftReference, so the garbage collector may drop it and
 * the next isVisibleFile call loads it again.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.gardatro.components.options.Options;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class StorageUtil {
    /**
     * null means not loaded. A reference whose referent was collected counts as loaded for
     * isCacheEmpty but not for isVisibleFile.
     */
    private static SoftReference<HashSet<String>> cache;
    /**
     * Read once at class load; getExternalStoragePath asks Environment again on each call.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String podcastsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath();

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Exact string comparison, so the same path written with a trailing slash does not match.
     */
    public static boolean isStorageRoot(String path) {
        return getExternalStoragePath().equals(path);
    }

    public static boolean isMountedStorage(String path) {
        return listMountedStorages().contains(path);
    }

    public static boolean isRootOrMounted(String path) {
        return isStorageRoot(path) || isMountedStorage(path);
    }

    public static boolean isHomeToken(String path) {
        return "ASTROPLAYER.STORAGE.ROOT.HOME".equals(path);
    }

    public static SelectableFile createHomeItem() {
        return new HomeItem();
    }

    public static SelectableFile createStorageRootItem() {
        return new StorageItem(getExternalStoragePath());
    }

    public static SelectableFile createBrowserItem(String filePath) {
        if (isHomeToken(filePath)) {
            // With no extra storage, the home token opens the external root directly instead of a
            // home level holding a single entry.
            List storages = listMountedStorages();
            if (storages.isEmpty()) {
                return createStorageRootItem();
            }
            return createHomeItem();
        } else if (isRootOrMounted(filePath)) {
            return new StorageItem(filePath);
        } else {
            // Any other path gives a FileItem only when it exists; otherwise the caller gets null.
            if (new File(filePath).exists()) {
                return new FileItem(filePath);
            }
            return null;
        }
    }

    public static List<String> listMountedStorages() {
        List<String> storagePaths = new ArrayList();
        Set<String> mountedStorages = parseMountPoints(readMountTable());
        Iterator it = mountedStorages.iterator();
        while (it.hasNext()) {
            String storagePath = (String) it.next();
            File storageFile = new File(storagePath);
            // Skips the external root, which HomeItem adds separately, and any mount point that is
            // not a readable, non-empty directory.
            if (!isStorageRoot(storagePath) && storageFile.isDirectory() && storageFile.canRead() && storageFile.listFiles().length > 0) {
                storagePath = storageFile.getAbsolutePath();
                // Paths are compared after getAbsolutePath, so a mount point reported by two
                // matching lines is kept once. The order follows HashSet iteration and is not
                // fixed.
                if (!storagePaths.contains(storagePath)) {
                    storagePaths.add(storagePath);
                }
            }
        }
        return storagePaths;
    }

    private static String readMountTable() {
        InputStream input = null;
        StringBuilder tableBuilder = new StringBuilder(1024);
        Process mountProcess = null;
        try {
            // Error output is merged into standard output so that a single stream is read to its
            // end.
            mountProcess = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            input = mountProcess.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int readLength = input.read(buffer);
                if (readLength <= -1) {
                    break;
                }
                tableBuilder.append(new String(buffer, 0, readLength));
            }
            // Waits only once the output is read, so a full pipe cannot block mount.
            mountProcess.waitFor();
        } catch (Exception e) {
            // On failure the text read so far is returned, possibly empty, which parses to no
            // mount points.
            Log.e("ASTROPLAYER", "Cannot read mount process", e);
            ExceptionLogger.logException(e);
        } finally {
            FileUtils.closeQuietly(input);
            // Kills mount only if it is still running, for example when reading failed before it
            // exited.
            destroyIfRunning(mountProcess);
        }
        return tableBuilder.toString();
    }

    private static void destroyIfRunning(Process process) {
        if (process != null) {
            try {
                // exitValue() throws while the process has not finished yet
                process.exitValue();
            } catch (IllegalThreadStateException e) {
                process.destroy();
            }
        }
    }

    // Collects writable mount points of removable and emulated storage from the mount table
    private static Set<String> parseMountPoints(String mountTableStr) {
        Set<String> mountPoints = new HashSet();
        for (String line : mountTableStr.split("\n")) {
            String[] split;
            // First pattern: vold-managed filesystems of the listed types mounted read-write,
            // excluding asec. Take the line "/dev/block/vold/public /mnt/media_rw/card vfat rw".
            // Its device token contains vold and is dropped, while "/mnt/media_rw/card" is kept.
            if (line.matches("(?i).*(vold).*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*") && !line.toLowerCase(Locale.US).contains("asec")) {
                split = line.split(" ");
                for (String s : split) {
                    if (s.startsWith("/") && !s.toLowerCase(Locale.US).contains("vold")) {
                        mountPoints.add(s);
                    }
                }
            }
            // Second pattern: read-write fuse mounts with storage before fuse on the line,
            // excluding asec, legacy and obb. Only tokens that start with / and contain storage
            // are kept. A line may match several patterns, and the set keeps each path once.
            if (line.matches("(?i).*(fuse).*(storage.*fuse).*rw.*") && !line.toLowerCase(Locale.US).contains("asec") && !line.toLowerCase(Locale.US).contains("legacy") && !line.toLowerCase(Locale.US).contains("obb")) {
                split = line.split(" ");
                for (String s2 : split) {
                    if (s2.startsWith("/") && s2.toLowerCase(Locale.US).contains("storage")) {
                        mountPoints.add(s2);
                    }
                }
            }
            // Third pattern: the same rules, applied to sdcardfs mounts under storage.
            if (line.matches("(?i).*(storage.*sdcardfs).*rw.*") && !line.toLowerCase(Locale.US).contains("asec") && !line.toLowerCase(Locale.US).contains("legacy") && !line.toLowerCase(Locale.US).contains("obb")) {
                split = line.split(" ");
                for (String s22 : split) {
                    if (s22.startsWith("/") && s22.toLowerCase(Locale.US).contains("storage")) {
                        mountPoints.add(s22);
                    }
                }
            }
        }
        return mountPoints;
    }

    public static synchronized void clearCache() {
        cache = null;
    }

    /**
     * A configured folder that no longer exists is replaced by the home token, and the change is
     * saved in the background. An empty setting is returned unchanged.
     */
    public static String getMediaFolder(Context ctx) {
        String mediaFolder = Options.mediaFolder;
        if (!isExistingDirectory(mediaFolder) && !mediaFolder.equals("")) {
            mediaFolder = "ASTROPLAYER.STORAGE.ROOT.HOME";
            Options.mediaFolder = "ASTROPLAYER.STORAGE.ROOT.HOME";
            OptionsStore.saveSettingsInBackground(ctx);
        }
        return mediaFolder;
    }

    public static List<String> splitPathSegments(String path) {
        // An empty path throws here, since charAt(-1) is out of range.
        if (path.charAt(path.length() - 1) != '/') {
            path = new StringBuilder(path).append('/').toString();
        }
        List<String> segments = new ArrayList();
        if (path.equals("/")) {
            segments.add("/");
        } else {
            String[] split = path.split("/");
            for (int i = 0; i < split.length; i++) {
                // Keeps the leading empty part of an absolute path as "/" and drops empty parts
                // from doubled slashes. "/mnt//sd" becomes "/mnt//sd/", splits into "", "mnt", "",
                // "sd", and gives "/", "mnt/", "sd/".
                if ((StringUtils.isBlank(split[i]) && i == 0) || !StringUtils.isBlank(split[i])) {
                    segments.add(new StringBuilder(String.valueOf(split[i])).append('/').toString());
                }
            }
        }
        return segments;
    }

    /**
     * Inverse of splitPathSegments: "/", "mnt/", "sd/" gives "/mnt/sd/". A segment without a
     * trailing slash gets one, a null list gives an empty string, and an empty segment string
     * throws at charAt.
     */
    public static String joinPathSegments(List<String> segments) {
        StringBuilder pathBuilder = new StringBuilder();
        if (segments != null) {
            for (String path : segments) {
                if (path.charAt(path.length() - 1) != '/') {
                    path = new StringBuilder(String.valueOf(path)).append('/').toString();
                }
                pathBuilder.append(path);
            }
        }
        return pathBuilder.toString();
    }

    public static boolean isExistingDirectory(String path) {
        File file = new File(path);
        // The home token counts as an existing directory even though no such file exists.
        return isHomeToken(path) || (file.exists() && file.isDirectory());
    }

    public static boolean isCacheEmpty() {
        return cache == null;
    }

    public static synchronized boolean isVisibleFile(File file) {
        if (cache == null || cache.get() == null) {
            loadVisibleFiles();
        }
        // If the cache is still missing after the load attempt, every file counts as visible.
        return cache == null || cache.get() == null || cache.get().contains(file.getAbsolutePath());
    }

    private static void loadVisibleFiles() {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    // Column index 1 is read as the stored path, which isVisibleFile matches
                    // against absolute paths.
                    cursor = db.query("T_FILEBROWSER", null, "VISIBLE=1", null, null, null, null);
                    if (cursor.moveToFirst()) {
                        HashSet<String> newCache = new HashSet();
                        do {
                            newCache.add(cursor.getString(1));
                        } while (cursor.moveToNext());
                        // The cache is set only when at least one row is visible. With none it
                        // stays null, every file counts as visible, and the query runs again on
                        // the next check.
                        StorageUtil.cache = new SoftReference<>(newCache);
                    }
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return null;
            }
        }, true);
    }

    public static boolean deleteRecursively(File directory) {
        if (!directory.isDirectory()) {
            // Only the top-level call can throw here, since recursion happens only for
            // directories.
            throw new RuntimeException(directory + " is not a directory");
        }
        for (String child : directory.list()) {
            File file = new File(directory, child);
            if (file.isDirectory()) {
                // Stops at the first failure and returns false; whatever was already deleted stays
                // removed.
                if (!deleteRecursively(file)) {
                    return false;
                }
            } else if (!file.delete()) {
                return false;
            }
        }
        return directory.delete();
    }

    private static Iterator<File> listFilesIterator(final File directory) {
        final String path = directory.getAbsolutePath();
        return new Iterator<File>() {
            // The listing is taken once, when the iterator is created. A null listing, which
            // File.list gives when the path is not a directory or cannot be read, yields no
            // elements.
            String[] files = directory.list();
            int index = 0;

            public File next() {
                String name = this.files[this.index++];
                return new File(path, name);
            }

            public boolean hasNext() {
                return this.files != null && this.index < this.files.length;
            }

            public void remove() {
            }
        };
    }

    public static Iterable<File> iterateFiles(final File directory) {
        if (directory == null) {
            // Fails when iterateFiles is called rather than on the first iteration.
            throw new NullPointerException();
        }
        return new Iterable<File>() {
            public Iterator<File> iterator() {
                // Each iterator lists the directory afresh, so a later iteration sees files added
                // since.
                return StorageUtil.listFilesIterator(directory);
            }
        };
    }
}
