/*
 * Fills a newly created playlist from the selected rows of a path column. A directory path is
 * added as a path entry. Any other path is resolved to its track id through TrackRepository and
 * added as one track.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.playlists.entries.Playlist;

import java.io.File;

public class PathPlaylistAddTask extends CreateNewPlaylistAction {
    public PathPlaylistAddTask(long id, Cursor cursor, Context context, String columnName) {
        super(id, cursor, context, columnName);
    }

    @Override
    protected void onPlaylistCreated(Playlist playlist) {
        for (int position : selectedPositions) {
            if (cursor.moveToPosition(position)) {
                String path = cursor.getString(cursor.getColumnIndex(getColumnName()));
                if (new File(path).isDirectory()) {
                    PlaylistEntries.addPath(playlist, path);
                } else {
                    long trackId = TrackRepository.getInstance().getIdByPath(path);
                    PlaylistEntries.addMedia(playlist, new Track(trackId));
                }
            }
        }
    }
}
