/*
 * Adds chosen rows of a query result to the picked playlist on a database task. setQuery and
 * setRowIndexes must both be called before openPlaylistItems. That method runs the query again,
 * visits each stored row index and reads the path column. A directory is added as a path entry,
 * and any other path as a track looked up by its path. When create is true, the IfMissing variants
 * are used.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardatro.playlists.entries.Playlist;

import java.io.File;

public class FilePathsPlaylistEditor extends PlaylistPickerFragment {
    private String query = null;
    private int[] rowIndexes = null;
    private String pathColumn = null;

    public void setQuery(String query, String column) {
        this.query = query;
        this.pathColumn = column;
    }

    public void setRowIndexes(int[] indexes) {
        this.rowIndexes = indexes;
    }

    @Override
    protected void openPlaylistItems(final Playlist playlist, final boolean create) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(query, null);
                    // An empty result fails moveToFirst, so nothing is added.
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        for (int rowIndex : rowIndexes) {
                            // Indexes past the end of the result are skipped, since moveToPosition
                            // returns false for them.
                            if (cursor.moveToPosition(rowIndex)) {
                                String path = cursor.getString(cursor.getColumnIndex(pathColumn));
                                if ((new File(path)).isDirectory()) {
                                    if (create) {
                                        PlaylistEntries.addPathIfMissing(playlist, path);
                                    } else {
                                        PlaylistEntries.addPath(playlist, path);
                                    }
                                } else {
                                    if (create) {
                                        PlaylistEntries.addMediaIfMissing(playlist, new Track(TrackRepository.getInstance().getIdByPath(path)));
                                    } else {
                                        PlaylistEntries.addMedia(playlist, new Track(TrackRepository.getInstance().getIdByPath(path)));
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // The finally block closes the cursor even when adding an entry throws.
                    DbUtils.closeCursor(cursor);
                }
                return null;
            }

        }, true);
    }
}
