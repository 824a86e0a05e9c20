/*
 * Feeds a sortable playlist's fields and current field into SortLabels, giving the label list and
 * the index of the selected entry.
 */
package unnamed;

import android.content.Context;

import com.gardatro.playlists.entries.SortableInternalPlaylist;

public class SortablePlaylistLabels {
	public static CharSequence[] getSortLabels(Context context,
			SortableInternalPlaylist playlist) {
		return SortLabels.getSortLabels(context, playlist.getSortFields());
	}
	
	public static int indexOfCurrentSort(SortableInternalPlaylist playlist) {
		return SortLabels.indexOfSortType(playlist.getSortFields(), playlist.getSortField());
	}
}
