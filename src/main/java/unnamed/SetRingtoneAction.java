/*
 * Shows a set-ringtone dialog for the file path in the given column of the first selected row,
 * provided the action was built with an Activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;

public class SetRingtoneAction extends Action2 {

	private String columnName;
	
	private Activity activity;
	
	public SetRingtoneAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
		// Only an Activity context is kept; with any other context, execute just reports
		// completion.
		if (context instanceof Activity) {
			activity = (Activity) context;	
		}
	}

	@Override
	public void execute() {
		if (activity != null) {
			if (cursor.moveToPosition(selectedPositions[0])) {
				String fileName = cursor.getString(cursor.getColumnIndex(columnName));
				Dialog dialog = DialogUtils2.createSetRingtoneDialog(activity, fileName);
				DialogUtils.showDialog(dialog);
			}
		}
		// Completion is reported as soon as the dialog is shown, not when the user is done with
		// it.
		notifyComplete();
	}

}
