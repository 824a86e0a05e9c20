/*
 * Lists artists from T_MEDIA, grouped by case-folded name, and opens an ARTIST playlist when one
 * is tapped. buildQuery supplies the grouped SQL with an optional name filter. The item parameters
 * map three cursor columns to the row's name, cover and playing views. performListItemClick finds
 * or saves the artist's playlist before starting InternalPlaylistItemsActivity with it.
 * extractTrackIds hands the tapped group's comma-joined track ids to parseTrackIds.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.gui.mediabrowser.InternalPlaylistItemsActivity;
import com.gardatro.playlists.entries.ArtistPlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

import java.util.Set;

public class ArtistBrowserFragment extends TrackActionModeFragment {

    /**
     * Read in this order and paired by index with viewIds: name, then cover path, then track ids.
     */
    private static final String[] columnNames = new String[]{
            "ARTIST",
            "ANDROID_COVERART_PATH",
            "trackIds"};

    public static final int[] viewIds = new int[]{
            R.id.name,
            R.id.icon,
            R.id.playing
    };


    @Override
    protected ListAdapterParams getAdapterParams() {
        return createItemViewParams();
    }

    /**
     * Same three-layer build as the album list, but with the artist drawable as the cover
     * placeholder.
     */
    protected ItemViewParams createItemViewParams() {

        ListAdapterParams.ListParamsBuilder listBuilder = new ListAdapterParams.ListParamsBuilder()
                .setLayout(R.layout.media_browser_list_item)
                .setColumnNames(columnNames)
                .setViewIds(viewIds);

        ListItemParams.ListItemParamsBuilder itemBuilder = new ListItemParams.ListItemParamsBuilder()
                .setListParams(listBuilder)
                .setImageLoader(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
                .setPlaceholder(R.drawable.ic_list_artist)
                .setCoverImageId(R.id.icon);

        return new ItemViewParams.ItemViewParamsBuilder()
                .setListItemParams(itemBuilder)
                .setAbbreviationViewIds(new int[]{R.id.icon_abbreviation, R.id.icon_abbreviation_background, R.id.icon})
                .setCheckBoxLayoutId(R.id.checkBoxLayout)
                .setCheckedIconId(R.id.checked_icon)
                .setBackgroundColor(getResources().getColor(R.color.very_dark_gray))
                .build();
    }

    @Override
    protected String buildQuery(String filter) {
        // group_concat(ID) collects every visible track of the artist into one comma-joined
        // string; ID also serves as the _id row key.
        StringBuilder queryBuilder = new StringBuilder(
                "SELECT ANDROID_COVERART_PATH, ARTIST, ARTIST_LOWER, ID _id, group_concat(ID) trackIds FROM T_MEDIA WHERE VISIBLE = 1 ");
        // Without a filter every visible artist is listed; a filter such as "Abba" becomes the
        // pattern %abba% against the lowered artist name.
        if (filter != null) {
            // double quotes inside the quoted pattern are escaped by doubling them
            queryBuilder.append(" AND lower(ARTIST_LOWER) LIKE \"%").append(filter.toLowerCase().replace("\"", "\"\"")).append("%\"");
        }
        // Grouping and ordering on the lowered name treats "ABBA" and "abba" as one artist and
        // sorts without regard to case.
        queryBuilder.append(" GROUP BY lower(ARTIST_LOWER)");
        queryBuilder.append(" ORDER BY lower(ARTIST_LOWER)");
        return queryBuilder.toString();
    }

    @Override
    protected void performListItemClick(ListView l, View v, int position, long id) {
        Cursor c = (Cursor) getAdapter().getItem(position);
        String itemName = c.getString(c.getColumnIndex("ARTIST"));

        // Tracks with no artist tag are opened under the empty name.
        if (itemName == null) {
            itemName = "";
        }

        Playlist playlist = PlaylistDao.getPlaylistByType(FavoritesHelper.PlaylistCategory.ARTIST.toString(), PlaylistFactory.PlaylistType.ARTIST, itemName.toLowerCase(), "");

        // Saves a new playlist only when none exists yet, then reads it back so the intent carries
        // the stored copy.
        if (playlist == null) {
            Playlist p = new ArtistPlaylist(itemName.toLowerCase());
            PlaylistDao.savePlaylist(p);
        }

        Playlist pl = PlaylistDao.getPlaylistByType(FavoritesHelper.PlaylistCategory.ARTIST.toString(), PlaylistFactory.PlaylistType.ARTIST, itemName.toLowerCase(), "");

        Intent intent = new Intent(getActivity(), InternalPlaylistItemsActivity.class);
        intent.putExtra("parentTag", this.getClass().getSimpleName());
        intent.putExtra("playlist", pl);
        intent.putExtra("title", "Artist: " + itemName );
        startActivity(intent);
    }

    @Override
    protected Set<Long> extractTrackIds(Cursor cursor) {
        return parseTrackIds(cursor.getString(cursor.getColumnIndex("trackIds")));
    }

    @Override
    protected PlaylistFactory.PlaylistType getPlaylistType() {
        return PlaylistFactory.PlaylistType.ARTIST;
    }

    @Override
    protected SearchableMediaBrowserFragment.SelectionType getIdType() {
        return SearchableMediaBrowserFragment.SelectionType.ID;
    }

    @Override
    public String isSelectedPlaylistPlaying() {
        // Column name for this list's playlist, in the same form as ALBUM_LOWER in the album list.
        return "ARTIST_LOWER";
    }
}
