/*
 * Asks for a new name for the bookmark in the first selected row through a text-field dialog. When
 * the dialog's click fires, it renames the bookmark through BookmarkManager, and only then is
 * completion reported.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Editable;
import android.widget.EditText;

import com.astroplayerdarfm.R;

public class SetBookmarkNameAction extends Action2 implements DialogInterface.OnClickListener {

	private String columnName;
	
	private EditText nameInput;
	
	/**
	 * Captured in execute and read in onClick. It keeps its previous value, 0 at first, if the
	 * cursor cannot reach the first position.
	 */
	private long bookmarkId;
	
	public SetBookmarkNameAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
		
		// One EditText per action, reused by each execute call.
		nameInput = new EditText(context);
	}

	@Override
	public void execute() {
		if (cursor.moveToPosition(selectedPositions[0])) {
			bookmarkId = cursor.getLong(cursor.getColumnIndex(columnName));
		}
		nameInput.setSingleLine();
		Dialog dialog = DialogUtils2.createViewDialog(context, 
				context.getString(R.string.SET_BOOKMARK_NAME_TITLE),
                nameInput, this);
		if (!dialog.isShowing()) {
			DialogUtils.showDialog(dialog);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Editable nameEditable = nameInput.getText();
		
		// Falls back to an empty name when the field returns no text object.
		String newName = "";
		if (nameEditable != null) {
			newName = nameEditable.toString();
		}
		BookmarkManager.renameBookmark(context, bookmarkId, newName);
		notifyComplete();
	}

}
