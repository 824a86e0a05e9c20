/*
 * Fills a newly created playlist from the selected rows. Each row's value in the configured column
 * is expanded through MediaQuery.getIds into every track carrying that value, and each of those
 * tracks is added.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.playlists.entries.Playlist;

public class IdPlaylistAddTask extends CreateNewPlaylistAction {
    public IdPlaylistAddTask(long id, Cursor cursor, Context context, String columnName) {
        super(id, cursor, context, columnName);
    }

    @Override
    protected void onPlaylistCreated(Playlist playlist) {
        for (int position : selectedPositions) {
            // Positions the cursor cannot reach are skipped.
            if (cursor.moveToPosition(position)) {
                String value = cursor.getString(cursor.getColumnIndex(getColumnName()));
                for (long songId : MediaQuery.getIds(getColumnName(), value)) {
                    PlaylistEntries.addMedia(playlist, new Track(songId));
                }
            }
        }
    }
}
