/*
 * Deletes the bookmark whose id is in the given column of each selected row, then reports
 * completion. Positions the cursor cannot reach are skipped, and with nothing selected it only
 * reports completion.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class DeleteBookmarkAction extends Action2 {
	
	private String columnName;
	
	public DeleteBookmarkAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}
	
	@Override
	public void execute() {
		if (selectedPositions.length > 0) {
			for (int position : selectedPositions) {
				if (cursor.moveToPosition(position)) {
					long bookmarkId = cursor.getLong(cursor.getColumnIndex(columnName));
					BookmarkManager.deleteBookmark(bookmarkId);
				}
			}
		}
		notifyComplete();
	}

}
