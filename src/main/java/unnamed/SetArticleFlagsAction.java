/*
 * Gathers the article id from the given column of each selected row. It hands those ids, together
 * with the values array and type, to ArticleDao.setStateForIdsExcept, which does the update.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;

public class SetArticleFlagsAction extends Action2 {
	
	private String columnName;
	
	private int[] values;
	
	private int type;
	
	public SetArticleFlagsAction(long actionId, Cursor cursor, Context context, String columnName, int[] values, int type) {
		super(actionId, cursor, context);
		this.columnName = columnName;
		this.values = values;
		this.type = type;
	}

	@Override
	public void execute() {
		Collection<Long> ids = new ArrayList<Long>(selectedPositions.length);
		for (int position : selectedPositions) {
			// Every position must be valid for the cursor, since the result of this move is not
			// checked before reading.
			cursor.moveToPosition(position);
			
			long id = cursor.getLong(cursor.getColumnIndex(columnName));
			ids.add(id);
		}
		
		ArticleDao.setStateForIdsExcept(context, ids, values, type);
		
		notifyComplete();
	}

}
