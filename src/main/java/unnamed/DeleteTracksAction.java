/*
 * Deletes the playlists whose ids are in the given column of the selected rows. If the player's
 * current playlist id was among them, it rebuilds the player's playlist.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DeleteTracksAction extends Action2 {
	
	private String columnName;
	
	public DeleteTracksAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}
	
	@Override
	public void execute() {
		if (selectedPositions.length > 0) {
			List<Long> trackIdList = new ArrayList<Long>();
			for (int position : selectedPositions) {
				if (cursor.moveToPosition(position)) {
					long id = cursor.getLong(cursor.getColumnIndex(columnName));
					trackIdList.add(id);
				}
			}
			Long currentTrackId = PlayerServiceClient.getPlaylistId();
			// A current id of -1 never triggers the rebuild, even if -1 is among the selected ids.
			boolean removingCurrent = trackIdList.contains(currentTrackId) && currentTrackId != -1;
			
			long[] ids = new long[trackIdList.size()];
			for (int i = 0; i<ids.length; i++) {
				ids[i] = trackIdList.get(i);
			}
			PlaylistDao.deletePlaylists(ids);
			
			if (removingCurrent) {
				PlayerServiceClient.rebuildPlaylist(-1);
			}
		}
		notifyComplete();
	}

}
