/*
 * For each selected row, reads the value in the configured column and sets visibility for that
 * column-value pair through MediaQuery. It then rebuilds the player's playlist once and reports
 * completion.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class ChangeTrackVisibilityAction extends VisibilityAction {

	public ChangeTrackVisibilityAction(long actionId, Cursor cursor, Context context, String columnName, Visibility visibility) {
		super(actionId, cursor, context, columnName, visibility);
	}

	@Override
	public void execute() {
		int visibilityInt = toInt(getVisibility());
		for (int position : selectedPositions) {
			if (cursor.moveToPosition(position)) {
				String fileName = cursor.getString(cursor.getColumnIndex(getColumnName()));
				MediaQuery.setVisible(getColumnName(), fileName, visibilityInt);
			}
		}
		PlayerServiceClient.rebuildPlaylist(-1);
		notifyComplete();
	}

}
