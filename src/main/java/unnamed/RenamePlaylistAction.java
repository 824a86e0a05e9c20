/*
 * Shows a dialog with a single-line text field for the playlist in the first selected row. On the
 * dialog's click, it saves the playlist under the typed name and reports completion.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

public class RenamePlaylistAction extends Action2 implements DialogInterface.OnClickListener {

	private String columnName;
	
	/**
	 * Built once in the constructor, so text typed during an earlier execute stays in the field if
	 * the action runs again.
	 */
	private EditText nameInput;
	
	private Playlist playlist;
	
	public RenamePlaylistAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
		
		nameInput = new EditText(context);
	}

	/**
	 * execute does not call notifyComplete; that happens only in onClick, so the listener hears
	 * nothing until the dialog's click fires.
	 */
	@Override
	public void execute() {
		if (cursor.moveToPosition(selectedPositions[0])) {
			playlist = PlaylistDao.getPlaylist2(cursor.getLong(cursor.getColumnIndex(columnName)));
		}
		nameInput.setSingleLine();
		Dialog dialog = DialogUtils2.createViewDialog(context, 
				context.getString(R.string.TYPE_PLAYLIST_NAME),
                nameInput, this);
		if (!dialog.isShowing()) {
			DialogUtils.showDialog(dialog);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newPlaylistName = nameInput.getText().toString();
		playlist.setName(newPlaylistName);
		PlaylistDao.savePlaylist(playlist);
		notifyComplete();
	}

}
