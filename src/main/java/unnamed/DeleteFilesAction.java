/*
 * Deletes the files a subclass lists in getPaths, either at once or after a confirmation dialog
 * with a don't-ask-again checkbox, as Options.skipDeleteFromSdCardConfirmation decides. A worker
 * thread deletes each path recursively, removes their media entries, then posts notifyComplete
 * back to the thread that made the Handler.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;

import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.List;

public abstract class DeleteFilesAction extends Action2 {
	
	private String pathColumn;
	
	public DeleteFilesAction(long actionId, Cursor cursor, Context context, String pathColumn) {
		super(actionId, cursor, context);
		this.pathColumn = pathColumn;
	}

	@Override
	public void execute() {
		if (Options.skipDeleteFromSdCardConfirmation) {
			deleteFilesInBackground();
		} else {
			confirmDelete();
		}
	}
	
	protected abstract List<String> getPaths();
	
	protected String getPathColumn() {
		return pathColumn;
	}
	
	private void confirmDelete() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFilesInBackground();
			}
		};
		
		AlertDialog.Builder dialogBuilder = DialogUtils2.createOptionCheckboxDialog(
				context, 
				context.getString(R.string.WARNING), 
				context.getString(R.string.DELETE_FILES_CONFIRMATION), 
				context.getString(R.string.DONT_ASK_AGAIN),
				Options.skipDeleteFromSdCardConfirmation, listener,
				"skipDeleteFromSdCardConfirmation");
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private void deleteFilesInBackground() {
		// The Handler is made on the thread running execute or the dialog click, so that thread
		// needs a looper, as the UI thread has.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// getPaths reads the shared cursor on this worker thread, so the cursor must stay
				// open until the thread is done.
				List<String> paths = getPaths();
				for (String p : paths) {
					File f = new File(p);
					FileUtils2.deleteRecursively(f);
				}
				
				// Media entries are removed for every listed path, since the result of
				// deleteRecursively is not checked.
				MediaScanHelper.removeMediaEntries(context, paths);
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						notifyComplete();
					}
				});
			}
		}).start();
	}

}
