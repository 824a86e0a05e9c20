/*
 * Browses folders in order to pick one, or to create a new folder. The menu offers selecting the
 * current folder when it is not playable or the intent has "pickHome", creating a folder only when
 * it is not playable, the ignored-folders toggle with "onlyMedia", and storage root away from the
 * root. Without "onlyMedia", every folder is shown starting from the home root.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.astroplayerdarfm.R;

import java.io.File;

public class FileSelectFragment extends FileListFragment {

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		final boolean folderIsPlayable = getCurrentFolder().isPlayable();
		if (!folderIsPlayable || getActivity().getIntent().hasExtra("pickHome")) {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 76, Menu.NONE, R.string.OPEN_FILE_SELECT_THIS_FOLDER), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!folderIsPlayable) {
			MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 78, Menu.NONE, R.string.NEW_FOLDER), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (getActivity().getIntent().hasExtra("onlyMedia")) {
			addIgnoredFolderItem(menu);
		}
		if (!getCurrentFolder().isRoot()) {
			menu.add(Menu.NONE, 70, Menu.NONE, R.string.GO_TO_STORAGE_ROOT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case 70:
		case 74:
			// Storage root and the ignored-folders toggle are handled by the parent class.
			return super.onOptionsItemSelected(menuItem);
		case 76:
			returnSingleFile(getCurrentFolder());
			return true;
		case 78:
			supportsContextMenu();
			return true;
		}
		// Any other item is reported as unhandled.
		return false;
	}

	@Override
	protected int resolveMode() {
		return 0;
	}

	@Override
	protected boolean loadShowAllFolders() {
		return getActivity().getIntent().hasExtra("onlyMedia") ? super.loadShowAllFolders() : true;
	}

	@Override
	protected String getRootKey() {
		return getActivity().getIntent().hasExtra("onlyMedia") ? super.getRootKey() : "ASTROPLAYER.STORAGE.ROOT.HOME";
	}

	private void supportsContextMenu() {
		final EditText input = new EditText(getActivity());
		input.setSingleLine();
		// The new folder is created under the current folder. An empty name does nothing, an
		// existing name shows a message, and a successful mkdirs reloads the list.
		DialogUtils.showDialog(DialogUtils2.createViewDialog(getActivity(), getActivity().getString(R.string.NEW_FOLDER), input, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				CharSequence value = input.getText();
				if (!TextUtils.isEmpty(value)) {
					File file = new File(getCurrentFolder().getPath(), value.toString());
					if (file.exists()) {
						Toast.makeText(getActivity(), R.string.FOLDER_EXISTS, Toast.LENGTH_LONG).show();
					} else if (file.mkdirs()) {
						reloadList();
					} else {
						Toast.makeText(getActivity(), R.string.COULD_NOT_CREATE_FOLDER, Toast.LENGTH_LONG).show();
					}
				}
			}
		}));
	}
}
