/*
 * Expands each selected row's path-column value into the file names MediaQuery.getFileNames
 * returns for it. DeleteFilesAction then deletes those files rather than the value itself.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DeleteFolderFilesAction extends DeleteFilesAction {
	
	public DeleteFolderFilesAction(long actionId, Cursor cursor, Context context, String pathColumn) {
		super(actionId, cursor, context, pathColumn);
	}

	@Override
	protected List<String> getPaths() {
		List<String> paths = new ArrayList<String>();
		for (int position : selectedPositions) {
			if (cursor.moveToPosition(position)) {
				String currentPath = cursor.getString(cursor.getColumnIndex(getPathColumn()));
				paths.addAll(MediaQuery.getFileNames(getPathColumn(), currentPath));
			}
		}
		return paths;
	}

}
