/*
 * Hands a query, its path column and the selected positions to UserPlaylistActivity, which does
 * the adding. Completion is reported as soon as that activity is started, without waiting for it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.gardatro.gui.mediabrowser.UserPlaylistActivity;

public class AddQueryToPlaylistAction extends Action2 {
	
	private String pathColumn;
	private String query;
	
	public AddQueryToPlaylistAction(long actionId, Cursor cursor, Context context, String pathColumn, String query) {
		super(actionId, cursor, context);
		this.pathColumn = pathColumn;
		this.query = query;
	}

	@Override
	public void execute() {
		// The selected positions go out as an int array extra, and that extra is null if
		// setSelectedPositions was never called.
		Intent intent = new Intent(UserPlaylistActivity.ACTION_ADD_QUERY_TO_PLAYLIST, null, context, UserPlaylistActivity.class);
		intent.putExtra("QUERY_FOR_ADDING_TO_PLAYLIST", query);
		intent.putExtra("PATH_COLUMN", pathColumn);
		intent.putExtra("SELECTED_POSITIONS", selectedPositions);
		context.startActivity(intent);
		notifyComplete();
	}

}
