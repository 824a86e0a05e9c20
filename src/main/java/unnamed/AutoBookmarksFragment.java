/*
 * Lists history bookmarks, plus automatic bookmarks when the user turns them on. A boolean read
 * from PropertyStore in onCreate decides whether getBookmarkTypes returns HISTORY alone or HISTORY
 * and AUTO. Menu item 88 flips that boolean, stores it, rebuilds the menu and restarts loader 0 so
 * the list reloads with the new types. getSelectedIds returns both types whatever the toggle says.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.astroplayerdarfm.R;

import java.util.Arrays;
import java.util.Collection;

public class AutoBookmarksFragment extends BookmarkListFragment {

	/**
	 * Mirrors the stored showAllBookmarks1 property; it is set in onCreate and flipped by menu
	 * item 88.
	 */
	private boolean showAutoBookmarks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAutoBookmarks = buildTypeFilter();
	}

	protected boolean buildTypeFilter() {
		// A missing value defaults to "false", and parseBoolean gives true only for "true" in any
		// case, so any other stored text hides auto bookmarks.
		return Boolean.parseBoolean(new PropertyStore(getActivity(), PropertyStore.StoreKey.FILE_LIST_FRAGMENT).getProperty("showAllBookmarks1", "false"));
	}

	private void saveShowAutoBookmarks(boolean flag) {
		PropertyStore store = new PropertyStore(getActivity(), PropertyStore.StoreKey.FILE_LIST_FRAGMENT);
		store.setProperty("showAllBookmarks1", Boolean.toString(flag));
		store.save();
	}

	@Override
	protected Collection<String> getSelectedIds() {
		String[] selected = new String[] { "HISTORY", "AUTO" };
		return Arrays.asList(selected);
	}

	@Override
	protected int getDeleteMessageId() {
		return R.string.DELETE_ALL_HISTORY_CONFIRMATION;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (getActivity() != null) {
			super.onPrepareOptionsMenu(menu);
			
			// The title names the action a click will take: hide while auto bookmarks are shown,
			// show otherwise.
			MenuItem showAutoBookmarksItem = 
				menu.add(Menu.NONE, 88, 0,
						 showAutoBookmarks ? R.string.HIDE_AUTO_BOOKMARKS : R.string.SHOW_AUTO_BOOKMARKS);
			MenuItemCompat.setShowAsAction(showAutoBookmarksItem, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case 88:{			
				// The flag is flipped first so that the saved value, the rebuilt menu title and
				// the reloaded list all use the new state.
				showAutoBookmarks = !showAutoBookmarks;
				// Save value.
				saveShowAutoBookmarks(showAutoBookmarks);
				getActivity().supportInvalidateOptionsMenu();
				getActivity().getSupportLoaderManager().restartLoader(0, null, this);
			} break;
			default:{
				handled = super.onOptionsItemSelected(item);
			}
		}		
		return handled;
	}

	@Override
	protected Collection<String> getBookmarkTypes() {
		return showAutoBookmarks ? Arrays.asList(new String[] { "HISTORY", "AUTO" }) 
		 	                     : Arrays.asList(new String[] { "HISTORY" });
	}

}
