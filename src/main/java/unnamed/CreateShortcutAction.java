/*
 * For each selected row, loads the playlist by the id in the given column and broadcasts a
 * launcher install-shortcut request whose target opens MainActivity with that playlist's id as an
 * extra. The DONE toast appears only when at least one position was selected.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.widget.Toast;

import com.gardatro.MainActivity;
import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

public class CreateShortcutAction extends Action2 {
	
	private String columnName;
	
	public CreateShortcutAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}
	
	@Override
	public void execute() {
		if (selectedPositions.length > 0) {
			for (int position : selectedPositions) {
				if (cursor.moveToPosition(position)) {
					long id = cursor.getLong(cursor.getColumnIndex(columnName));
					Playlist playList = PlaylistDao.getPlaylist2(id);
					Intent shortcutIntent = new Intent();
					shortcutIntent.setClassName("com.astroplayerdarfm", MainActivity.class.getName());
					// Combined, these flags bring MainActivity up in a task, clear the activities
					// above it and reuse it if it is already on top.
					int FLAG_ACTIVITY_SINGLE_TOP = 0x20000000;
					int FLAG_ACTIVITY_NEW_TASK = 0x10000000;
					int FLAG_ACTIVITY_CLEAR_TOP = 0x04000000;
					
					shortcutIntent.setFlags(FLAG_ACTIVITY_SINGLE_TOP | 
							FLAG_ACTIVITY_NEW_TASK | 
							FLAG_ACTIVITY_CLEAR_TOP);
					shortcutIntent.putExtra("Playlist_Root", "db22244ec5fb4762be61d9d51befde99");
					// The playlist id is sent as a decimal string; for example, id 42 becomes
					// "42".
					shortcutIntent.putExtra("PlayList_Name", playList.getId()+"");

					// Container intent for the launcher's install-shortcut broadcast
					Intent intent = new Intent();
					intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, playList.getName());
					Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

					intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					context.sendBroadcast(intent);
				}
			}
			// The toast is shown even if no cursor move succeeded.
			Toast.makeText(context, R.string.DONE, Toast.LENGTH_LONG).show();
		}
		notifyComplete();
	}

}
