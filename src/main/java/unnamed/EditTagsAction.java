/*
 * Opens TagEditorTabHost for the track id in the given column of the first selected row, and other
 * selections are ignored. selectedPositions must hold at least one entry, and completion is
 * reported once the activity has been started.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.gardatro.track.TagEditorTabHost;

public class EditTagsAction extends Action2 {
	
	private String columnName;
	
	public EditTagsAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}
	
	@Override
	public void execute() {
		if (cursor.moveToPosition(selectedPositions[0])) {
			long currentTrackId = cursor.getLong(cursor.getColumnIndex(columnName));
			Intent intent = new Intent(context, TagEditorTabHost.class);
	        intent.putExtra("TRACK_ID_KEY", currentTrackId);	        
	        context.startActivity(intent);
		}
		notifyComplete();
	}

}
