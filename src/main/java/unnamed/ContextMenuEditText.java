/*
 * Replaces an EditText's system context menu with a list dialog. createContextMenu copies each
 * item's id and title and then empties the menu. onClick maps the chosen row back through itemIds
 * to onTextContextMenuItem.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.EditText;

public class ContextMenuEditText extends EditText implements DialogInterface.OnClickListener {

	int[] itemIds;
	
	public ContextMenuEditText(Context context) {
		super(context);
	}

	@Override
	public void createContextMenu(ContextMenu menu) {
		super.createContextMenu(menu);
		
		String[] itemTitles = new String[menu.size()];
		itemIds = new int[menu.size()];
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			itemIds[i] = item.getItemId();
			itemTitles[i] = item.getTitle().toString();
		}
		// Clearing only after copying leaves the native menu empty, so only the dialog appears.
		menu.clear();
		
		Dialog dialog = DialogUtils2.createListDialog(getContext(), null, itemTitles, this);
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onTextContextMenuItem(itemIds[which]);
	}
}
