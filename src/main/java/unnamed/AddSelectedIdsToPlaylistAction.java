/*
 * Turns the column value of each selected row into ids with MediaQuery.getIds, then opens
 * UserPlaylistActivity with all of those ids as one long array. Completion is reported right after
 * the activity starts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.gardatro.gui.mediabrowser.UserPlaylistActivity;

import java.util.ArrayList;
import java.util.List;

public class AddSelectedIdsToPlaylistAction extends Action2 {
	
	private String columnName;
	
	public AddSelectedIdsToPlaylistAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(UserPlaylistActivity.ACTION_ADD_IDS_TO_PLAYLIST, null, context, UserPlaylistActivity.class);
		intent.putExtra("SELECTED_IDS", collectSelectedIds());
		context.startActivity(intent);
		notifyComplete();
	}
	
	/**
	 * Rows the cursor cannot reach are skipped, and duplicate ids are kept; for example, two rows
	 * giving ids [3,5] and [5] yield [3,5,5].
	 */
	private long[] collectSelectedIds() {
		List<Long> ids = new ArrayList<Long>();
		for (int position : selectedPositions) {
			if (cursor.moveToPosition(position)) {
				String currentValue = cursor.getString(cursor.getColumnIndex(columnName));
				ids.addAll(MediaQuery.getIds(columnName, currentValue));
			}
		}
		long idArray[] = new long[ids.size()];
		for (int i = 0; i < idArray.length; i++) {
			idArray[i] = ids.get(i);
		}
		return idArray;
	}

}
