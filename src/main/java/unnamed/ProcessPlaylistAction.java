/*
 * Loads the playlist whose id is in the given column of the first selected row and starts a
 * PlaylistTask on it. Completion is reported straight after starting, not when the task ends.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.playlists.entries.Playlist;

public class ProcessPlaylistAction extends Action2 {
	
	private String columnName;
	
	public ProcessPlaylistAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}

	@Override
	public void execute() {
		if (cursor.moveToPosition(selectedPositions[0])) {
			long playlistId = cursor.getLong(cursor.getColumnIndex(columnName));
			Playlist p = PlaylistDao.getPlaylist2(playlistId);
			new PlaylistTask(p, context, 0).execute();
		}
		notifyComplete();
	}

}
