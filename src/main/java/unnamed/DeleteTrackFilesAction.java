/*
 * Gives DeleteFilesAction the path-column value of each reachable selected row, one path per row
 * in selection order. This runs on the delete worker thread.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DeleteTrackFilesAction extends DeleteFilesAction {
	
	public DeleteTrackFilesAction(long actionId, Cursor cursor, Context context, String pathColumn) {
		super(actionId, cursor, context, pathColumn);
	}

	@Override
	protected List<String> getPaths() {
		List<String> paths = new ArrayList<String>();
		for (int position : selectedPositions) {
			if (cursor.moveToPosition(position)) {
				String currentPath = cursor.getString(cursor.getColumnIndex(getPathColumn()));
				paths.add(currentPath);
			}
		}
		return paths;
	}

}
