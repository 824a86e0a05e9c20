/*
 * Stores the given folder in Options.mediaFolder and starts a background save of the settings.
 * Completion is reported without waiting for the save, and neither the cursor nor the selection is
 * used.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.components.options.Options;

@Deprecated
public class SetMediaFolderAction extends Action2 {
	
	String mediaFolder;
	
	public SetMediaFolderAction(long actionId, Cursor cursor, Context context, String mediaFolder) {
		super(actionId, cursor, context);
		this.mediaFolder = mediaFolder;
	}
	
	@Override
	public void execute() {
		Options.mediaFolder = mediaFolder;
		OptionsStore.saveSettingsInBackground(context);
		notifyComplete();
	}
	
}
