/*
 * Appends the tracks named by the stored entry ids to the picked playlist, calling
 * addMediaIfMissing when create is true and addMedia otherwise; with no ids set, nothing is added.
 */
package unnamed;

import com.gardatro.playlists.entries.Playlist;

public class EntryIdsPlaylistEditor extends PlaylistPickerFragment {

    private long[] entryIds = null;

    public void setEntryIds(long[] entryIds) {
        this.entryIds = entryIds;
    }

    @Override
    protected void openPlaylistItems(Playlist playlist, boolean create) {
        if (entryIds != null) {
            for (long entryId : entryIds) {
                if (create) {
                    PlaylistEntries.addMediaIfMissing(playlist, new Track(entryId));
                } else {
                    PlaylistEntries.addMedia(playlist, new Track(entryId));
                }
            }
        }
    }
}
