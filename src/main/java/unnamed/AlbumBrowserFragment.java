/*
 * Lists albums from the T_MEDIA table, one row per case-folded album name, and opens an album
 * playlist when one is tapped. buildQuery folds each album's artists into one ARTIST value tagged
 * with their count. beforeSetViewText splits that tag off again, so single-artist albums show
 * their artist and mixed albums show nothing. A tap finds or stores an ALBUM playlist keyed by the
 * lower-cased name and hands it to InternalPlaylistItemsActivity. extractTrackIds reads the
 * grouped ID list for selection actions.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.gui.mediabrowser.InternalPlaylistItemsActivity;
import com.gardatro.playlists.entries.AlbumPlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

import java.util.Set;

public class AlbumBrowserFragment extends TrackActionModeFragment {
    /**
     * Cursor columns read for each row and paired by index with viewIds; ALBUM_LOWER appears twice
     * because it feeds both the abbreviation background and the abbreviation text.
     */
    private static final String[] columnNames = new String[]{
            "ALBUM", "ARTIST", "ALBUM_LOWER",
            "ANDROID_COVERART_PATH", "ALBUM_LOWER", "trackIds"
    };

    /**
     * Target views in the same order as columnNames, so the cover path lands on the icon and
     * trackIds on the playing indicator.
     */
    public static final int[] viewIds = new int[]{
            R.id.name,
            R.id.description,
            R.id.icon_abbreviation_background,
            R.id.icon,
            R.id.icon_abbreviation,
            R.id.playing
    };

    @Override
    protected ListAdapterParams getAdapterParams() {
        return createItemViewParams();
    }

    /**
     * Builds the adapter settings in three nested layers: layout and column mapping, then cover
     * loading through the application's image loader with a transparent placeholder, then
     * abbreviation, checkbox and background settings. It needs an attached activity, because it
     * casts getActivity().getApplication().
     */
    protected ItemViewParams createItemViewParams() {

        ListAdapterParams.ListParamsBuilder listBuilder = new ListAdapterParams.ListParamsBuilder()
                .setLayout(R.layout.media_browser_list_item)
                .setColumnNames(columnNames)
                .setViewIds(viewIds);
        ListItemParams.ListItemParamsBuilder itemBuilder = new ListItemParams.ListItemParamsBuilder()
                .setListParams(listBuilder)
                .setImageLoader(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
                .setCoverImageId(R.id.icon)
                .setPlaceholder(android.R.color.transparent)
                ;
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
        // ARTIST becomes artist + "_CountOfArtists" + the number of distinct artists in the group,
        // for example "Queen_CountOfArtists1". ID is exposed as _id, and group_concat(ID) gives
        // the album's comma-joined track ids.
        StringBuilder queryBuilder = new StringBuilder(
                "SELECT ALBUM, ALBUM_LOWER, (ARTIST ||'_CountOfArtists'|| COUNT(DISTINCT ARTIST)) AS ARTIST, ANDROID_COVERART_PATH, ALBUM_LOWER, ID _id, group_concat(ID) trackIds FROM T_MEDIA WHERE VISIBLE = 1 ");
        // A null filter lists every visible album; otherwise the lower-cased filter is matched as
        // a substring of the album or artist name.
        if (filter != null) {
            // double quotes inside the quoted pattern are escaped by doubling them
            queryBuilder.append(" AND lower(ALBUM_LOWER) LIKE \"%").append(filter.toLowerCase().replace("\"", "\"\"")).append("%\"");
            queryBuilder.append(" OR lower(").append("ARTIST_LOWER").append(") LIKE \"%")
                    .append(filter.toLowerCase().replace("\"", "\"\"")).append("%\"");
        }
        // Grouping by the lowered name merges albums that differ only in letter case; ungrouped
        // columns such as ALBUM and the cover path come from one row of each group.
        queryBuilder.append(" GROUP BY lower(ALBUM_LOWER)");
        queryBuilder.append(" ORDER BY lower(ALBUM_LOWER)");
        return queryBuilder.toString();
    }

    @Override
    public String beforeSetViewText(TextView view, String text) {
        String result = super.beforeSetViewText(view, text);
        // Only the ARTIST column carries the tag; any other text keeps the result of the parent
        // call.
        if (text.contains("_CountOfArtists")) {
            String countOfArtistsString = text.substring(text.indexOf("_CountOfArtists") + "_CountOfArtists".length());
            int countOfArtists = 1;
            try {
                countOfArtists = Integer.parseInt(countOfArtistsString);
            } catch (NumberFormatException e) {
                // countOfArtists == 1 by default
            }
            // A count above one blanks the description, so "Various_CountOfArtists3" shows
            // nothing. "Queen_CountOfArtists1" shows "Queen" after the parent's empty-text and
            // encoding handling.
            if (countOfArtists > 1) {
                result = "";
            } else {
                result = super.beforeSetViewText(view, text.substring(0, text.indexOf("_CountOfArtists")));
            }
        }
        return result;
    }

    @Override
    protected void performListItemClick(ListView l, View v, int position, long id) {
        Cursor c = (Cursor) getAdapter().getItem(position);
        String itemName = c.getString(c.getColumnIndex("ALBUM"));

        // A null album becomes the empty name, so the lookup, the new playlist and the title never
        // see null.
        if (itemName == null) {
            itemName = "";
        }
        Playlist playlist = PlaylistDao.getPlaylistByType(FavoritesHelper.PlaylistCategory.ALBUM.toString(), PlaylistFactory.PlaylistType.ALBUM, itemName.toLowerCase(), "");

        // The first tap on an album creates and saves its playlist; the lookup is repeated so the
        // intent carries the stored instance.
        if (playlist == null) {
            Playlist p = new AlbumPlaylist(itemName.toLowerCase());
            PlaylistDao.savePlaylist(p);
        }
        Playlist pl = PlaylistDao.getPlaylistByType(FavoritesHelper.PlaylistCategory.ALBUM.toString(), PlaylistFactory.PlaylistType.ALBUM, itemName.toLowerCase(), "");

        Intent intent = new Intent(getActivity(), InternalPlaylistItemsActivity.class);
        intent.putExtra("parentTag", this.getClass().getSimpleName());
        intent.putExtra("playlist", pl);
        intent.putExtra("title", "Album: " + itemName);
        startActivity(intent);
    }

    @Override
    protected Set<Long> extractTrackIds(Cursor cursor) {
        // trackIds is the comma-joined group_concat string built in buildQuery.
        return parseTrackIds(cursor.getString(cursor.getColumnIndex("trackIds")));
    }

    @Override
    protected PlaylistFactory.PlaylistType getPlaylistType() {
        return PlaylistFactory.PlaylistType.ALBUM;
    }

    @Override
    protected SearchableMediaBrowserFragment.SelectionType getIdType() {
        return SearchableMediaBrowserFragment.SelectionType.ID;
    }

    @Override
    public String isSelectedPlaylistPlaying() {
        // Returns the name of the column that identifies this list's playlist, not a yes or no
        // answer.
        return "ALBUM_LOWER";
    }
}
