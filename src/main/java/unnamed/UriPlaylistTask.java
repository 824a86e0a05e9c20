package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.gardatro.playlists.entries.FolderPlaylist;
import com.gardatro.playlists.entries.Playlist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;

public class UriPlaylistTask extends PlaylistAddTask
{
    private Uri uri;

    public UriPlaylistTask(Context context, Uri uri)
    {
        super(context);
        this.uri = uri;
    }


    @Override
    protected Playlist findPlaylist()
    {
        String filePath = getFilePath();
        // Null is returned for a blank path, a path that is not an existing regular file, or an
        // .m3u file, and that null makes PlaylistAddTask return -1.
        if (!StringUtils.isBlank(filePath) && isLocalFile(filePath) && !isM3uFile(filePath)) {
            File f = new File(filePath);
            String folderPath = f.getParent();
            File folder = f.getParentFile();
            // The parent folder is handed to the scan before the playlist lookup.
            MediaScanHelper.scanFiles(context, new File[]{folder});
            // Matches on folder category, folder type, the folder path as name and an empty root.
            // A playlist is saved only when none matches, so files opened from the same folder
            // reuse one playlist.
            if (PlaylistDao.getPlaylistByType(
                    FavoritesHelper.PlaylistCategory.FOLDER.toString(), PlaylistFactory.PlaylistType.FOLDER, folderPath, "") == null) {
                PlaylistDao.savePlaylist(new FolderPlaylist(folderPath));
            }
            // The playlist is read back with the same query instead of returning the new object,
            // so the caller gets the stored one.
            return PlaylistDao.getPlaylistByType(
                    FavoritesHelper.PlaylistCategory.FOLDER.toString(), PlaylistFactory.PlaylistType.FOLDER, folderPath, "");
        }
        return null;
    }

    @Override
    protected int getPosition()
    {
        // Playback always starts at the folder's first track, not at the opened file.
        return 0;
    }

    private String getFilePath()
    {
        String filePath = null;
        if (uri != null) {
            if (uri.toString().startsWith("content://")) {
                filePath = getPathFromUri(uri);
            } else {
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    private boolean isLocalFile(String filePath)
    {
        File f = new File(filePath);
        return f.isFile() && !filePath.startsWith("content://");
    }

    private boolean isM3uFile(String filePath)
    {
        // The check is case-insensitive, so a.M3U is also treated as a playlist file and rejected.
        return filePath.toLowerCase().endsWith(".m3u");
    }

    private String getPathFromUri(Uri uri)
    {
        String path = queryColumn(uri, MediaStore.MediaColumns.DATA);
        // When the provider gives no DATA column or a null value, the content is copied so that a
        // real file path still exists.
        if (path == null) {
            path = copyUriToFile(uri);
        }
        return path;
    }

    // Copies the content behind the uri into the cache folder and returns the copy's path
    private String copyUriToFile(Uri uri)
    {
        String fileName = queryColumn(uri, MediaStore.MediaColumns.DISPLAY_NAME);
        if (fileName != null) {
            String copyFolder = AppConfig.cacheDir;
            try {
                // The cache folder is emptied before each copy, so only the latest copied file
                // remains there.
                clearCacheDir();
                new File(copyFolder).mkdirs();
                // Only the last path segment of the display name is kept, so the copy is written
                // directly into the cache folder.
                String path = AppConfig.cacheDir + "/" + new File(fileName).getName();
                File f = new File(path);
                FileOutputStream fout = new FileOutputStream(f);
                FileUtils2.copyChannel(Channels.newChannel(context.getContentResolver().openInputStream(uri)), Channels.newChannel(fout));
                return path;

            } catch (IOException e1) {
                ExceptionLogger.logException(e1);
                // On failure, the partly written copy is removed along with the rest of the
                // folder, and null is returned.
                clearCacheDir();
            }
        }
        return null;
    }

    private String queryColumn(Uri uri, String columnName)
    {
        String path = null;
        // All columns are requested, but only the first row is read.
        Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            int col = cur.getColumnIndex(columnName);
            // -1 means the provider has no such column, which leaves the result null.
            if (col != -1) {
                path = cur.getString(col);
            }
        }
        if (cur != null) {
            cur.close();
        }
        return path;
    }

    private void clearCacheDir()
    {
        String copyFolder = AppConfig.cacheDir;
        FileUtils2.deleteRecursively(new File(copyFolder));
    }

}
