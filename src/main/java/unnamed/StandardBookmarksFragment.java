/*
 * Bookmark list limited to STANDARD bookmarks. The selected ids and the loaded types are both that
 * one type. Deleting all asks for confirmation with the bookmarks message.
 */
package unnamed;

import com.astroplayerdarfm.R;

import java.util.Arrays;
import java.util.Collection;

public class StandardBookmarksFragment extends BookmarkListFragment {

	@Override
	protected Collection<String> getSelectedIds() {
		String[] selected = new String[] { "STANDARD" };
		return Arrays.asList(selected);
	}

	@Override
	protected Collection<String> getBookmarkTypes() {
		return Arrays.asList(new String[] { "STANDARD" });
	}

	@Override
	protected int getDeleteMessageId() {
		return R.string.DELETE_ALL_BOOKMARKS_CONFIRMATION;
	}
}
