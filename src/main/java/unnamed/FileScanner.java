package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import com.gardatro.components.options.Options;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileScanner {

    private String rootPath;

    private TreeMap<String, Long> mediaFileTimes;
    private TreeMap<String, Integer> folderStates;

    private Context context;

    private static List<String> excludedPaths = null;

    public static List<Pair<String, Integer>> listFolders(final Context context, final String path) {
        return toPairList(buildFolderMap(context, path));
    }

    private static TreeMap<String, Integer> buildFolderMap(final Context context, final String path) {
        final String[] folders = path.split("/");
        String currentFolder = "";
        TreeMap<String, Integer> result = new TreeMap<String, Integer>();
        for (String folder : folders) {
            if (folder.equals(""))
                continue;
            currentFolder += "/";
            currentFolder += folder;
            result.put(currentFolder, isIgnoredPath(context, currentFolder) ? 0 : 1);
        }
        return result;
    }

    public FileScanner(Context context, String root, boolean includeRoot) {
        this.context = context;
        File file = new File(root);
        if (!file.isDirectory()) {
            throw new IllegalArgumentException("root must be directory");
        }
        rootPath = root;

        mediaFileTimes = new TreeMap<String, Long>();
        folderStates = new TreeMap<String, Integer>();

        if (includeRoot)
            folderStates.putAll(buildFolderMap(context, root));
    }

    public static List<String> getStorageRoots() {
        List<String> storages = StorageUtil.listMountedStorages();
        if (storages == null)
            storages = new ArrayList<String>();
        storages.add(StorageUtil.getExternalStoragePath());
        Collections.sort(storages);

        return storages;
    }

    public static boolean isIgnoredPath(final Context context, String path) {
        final List<String> excluded = FileScanner.getExcludedPaths(context);
        final boolean hasHiddenFolder = path.matches("^\\..*|.*[\\\\/]\\..*");
        return startsWithAny(path, excluded) || hasHiddenFolder;
    }

    public static List<String> getExcludedPaths(final Context context) {
        if (excludedPaths == null) {
            excludedPaths = new ArrayList<String>();

            for (String directory : new String[]{
                    Environment.DIRECTORY_ALARMS,
                    Environment.DIRECTORY_PICTURES,
                    Environment.DIRECTORY_NOTIFICATIONS,
                    Environment.DIRECTORY_RINGTONES}) {
                File publicDir = Environment.getExternalStoragePublicDirectory(directory);
                excludedPaths.add(publicDir.getAbsolutePath());
                for (String externalStorage : StorageUtil.listMountedStorages()) {
                    excludedPaths.add(externalStorage + File.separator + directory);
                }
            }

            for (String externalStorage : FileScanner.getStorageRoots()) {
                excludedPaths.add(externalStorage + File.separator + "media" + File.separator + "audio" + File.separator + "alarms");
                excludedPaths.add(externalStorage + File.separator + "media" + File.separator + "audio" + File.separator + "notifications");
                excludedPaths.add(externalStorage + File.separator + "media" + File.separator + "audio" + File.separator + "ringtones");
                excludedPaths.add(externalStorage + File.separator + "media" + File.separator + "audio" + File.separator + "ui");
                excludedPaths.add(externalStorage + File.separator + "Android");
            }
        }

        return excludedPaths;
    }

    /**
     * Paths kept visible although they lie under an excluded one: the user's media folder, when
     * it is an existing folder.
     */
    public static List<String> getIncludedPaths(final Context context) {
        List<String> included = new ArrayList<String>();
        if (new File(Options.mediaFolder).isDirectory()) {
            included.add(Options.mediaFolder);
        }
        return included;
    }

    public static boolean startsWithAny(final String source, final List<String> list) {
        for (final String item : list) {
            if (source.indexOf(item) == 0)
                return true;
        }
        return false;
    }

    private static boolean hasEntries(File folder) {
        String[] files = folder.list();
        return files != null;
    }

    public void scan() {
        File root = new File(rootPath);
        if (root.exists()) {
            if (!root.isDirectory()) {
                if (FileTypeUtils.isMediaFile(root.getName()))
                    mediaFileTimes.put(rootPath, root.lastModified());
            } else {
                int newState = scanFolder(new File(rootPath), null);
                folderStates.put(rootPath, newState);
            }
        }
    }

    private int scanFolder(File root, Integer forcedState) {
        Integer newForcedState = forcedState;
        if (isIgnoredPath(context, root.getAbsolutePath()))
            newForcedState = 0;
        Iterable<File> rootFiles = StorageUtil.iterateFiles(root);
        for (File file : rootFiles) {
            if (FileTypeUtils.isNoMedia(file.getName())) {
                newForcedState = 0;
                break;
            }
        }

        boolean mediaFound = false;
        boolean nonemptyFolderFound = false;
        for (File file : rootFiles) {
            if (hasEntries(file)) {
                int fileState = scanFolder(file, newForcedState == null || newForcedState != 0 ? null : 0);
                nonemptyFolderFound = nonemptyFolderFound || (fileState > -1);
                if (newForcedState != null && newForcedState == 0 && fileState == 1)
                    fileState = 0;//ignored root;
                folderStates.put(file.getAbsolutePath(), fileState);
            } else if (FileTypeUtils.isMediaFile(file.getName())) {
                if (newForcedState == null)
                    newForcedState = 1;
                mediaFileTimes.put(file.getAbsolutePath(), file.lastModified());
                mediaFound = true;
            }
        }

        if (newForcedState == null)
            newForcedState = nonemptyFolderFound ? 1 : -1;
        else if (newForcedState == 0 && !mediaFound && !nonemptyFolderFound)
            newForcedState = -1;
        return newForcedState;
    }

    public List<Pair<String, Integer>> getFolderStates() {
        return toPairList(folderStates);
    }

    private static List<Pair<String, Integer>> toPairList(TreeMap<String, Integer> folderStates) {
        List<Pair<String, Integer>> result = null;
        if (folderStates == null)
            result = null;
        else {
            result = new ArrayList<Pair<String, Integer>>(folderStates.size());
            for (Map.Entry<String, Integer> entry : folderStates.entrySet()) {
                result.add(new Pair<String, Integer>(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }

    public List<Pair<String, Long>> getMediaFileTimes() {
        List<Pair<String, Long>> result = null;
        if (mediaFileTimes == null)
            result = null;
        else {
            result = new ArrayList<Pair<String, Long>>(mediaFileTimes.size());
            for (Map.Entry<String, Long> entry : mediaFileTimes.entrySet()) {
                result.add(new Pair<String, Long>(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }
}
