/*
 * Browses from the home storage root with every folder shown. Tapping a folder opens it, tapping a
 * file returns it as the single result, and the only menu item is storage root, shown away from
 * the root.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.astroplayerdarfm.R;

public class HomeBrowserFragment extends FileListFragment {

	@Override
	protected int resolveMode() {
		return 0;
	}

	@Override
	protected boolean loadShowAllFolders() {
		return true;
	}

	@Override
	protected String getRootKey() {
		return "ASTROPLAYER.STORAGE.ROOT.HOME";
	}

	@Override
	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
		// A position with no entry is ignored.
		final SelectableFile file = getEntryAt(position);
		if (file != null) {
			if (file.isDirectory()) {
				super.onItemClick(l, view, position, id);
			} else {
				returnSingleFile(file);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		if (!getCurrentFolder().isRoot()) {
			menu.add(Menu.NONE, 70, Menu.NONE, R.string.GO_TO_STORAGE_ROOT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case 70:
			return super.onOptionsItemSelected(menuItem);
		}
		return false;
	}
}
