/*
 * Sets visibility for the path in each selected row. Directories go to FolderVisibilityDAO and
 * other paths go to MediaQuery by file name, and the player's playlist is rebuilt once after the
 * loop.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class ChangeItemVisibilityAction extends VisibilityAction {

	public ChangeItemVisibilityAction(long actionId, Cursor cursor, Context context, String columnName, Visibility visibility) {
		super(actionId, cursor, context, columnName, visibility);
	}

	@Override
	public void execute() {
		int visibilityInt = toInt(getVisibility());
		for (int position : selectedPositions) {
			if (cursor.moveToPosition(position)) {
				String fileName = cursor.getString(cursor.getColumnIndex(getColumnName()));
				File file = new File(fileName);
				// A path that does not exist is not a directory, so it takes the file branch.
				if (file.isDirectory()) {
					FolderVisibilityDAO.setFolderVisibility(fileName, visibilityInt);
				} else {
					MediaQuery.setVisibleByFileName(fileName, visibilityInt);
				}
			}
		}
		PlayerServiceClient.rebuildPlaylist(-1);
		notifyComplete();
	}

}
