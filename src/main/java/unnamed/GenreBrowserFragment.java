/*
 * Lists music genres for the media browser, one row per distinct lowercased genre among visible
 * tracks, with a track-count label and the comma-joined ids of that genre's tracks. The SQL from
 * buildQuery feeds the list. extractTrackIds turns each row's trackIds column into the id set the
 * base class uses to find the row holding the playing track. Tapping a row finds or creates the
 * stored genre playlist and opens it in InternalPlaylistItemsActivity.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.gui.mediabrowser.InternalPlaylistItemsActivity;
import com.gardatro.playlists.entries.GenrePlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

import java.util.Set;

public class GenreBrowserFragment extends TrackActionModeFragment {

    /**
     * Result columns of buildQuery that the row adapter reads; each one is an alias produced by
     * that query.
     */
    private static final String[] cursorColumns = new String[]{"GENRE", "Tracks", "trackIds"};
    public static final int[] itemViewIds = new int[]{R.id.name, R.id.description, R.id.playing};

    @Override
    protected CursorSource getAdapterParams() {
        return buildAdapterParams();
    }

    protected RangeSource buildAdapterParams() {

        CursorSource.CursorSourceBuilder source = new CursorSource.CursorSourceBuilder()
                .setCount(R.layout.media_browser_list_item)
                .setColumnNames(cursorColumns)
                .setColumnTypes(itemViewIds);

        SelectionSource.SelectionSourceBuilder selSource = new SelectionSource.SelectionSourceBuilder()
                .setBase(source)
                .setSortOrder(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
                .setSelectionEnd(R.drawable.ic_list_genre)
                .setSelectionStart(R.id.icon);

        return new RangeSource.RangeSourceBuilder()
                .setSource(selSource)
                .setColumns(new int[]{R.id.icon_abbreviation, R.id.icon_abbreviation_background, R.id.icon})
                .setPageIndex(R.id.checkBoxLayout)
                .setPageSize(R.id.checked_icon)
                .setLastRow(getResources().getColor(R.color.very_dark_gray))
                .build();
    }

    @Override
    protected String buildQuery(String filterText) {
        StringBuilder stringBuilder = new StringBuilder();

        // Rows are grouped case-insensitively, so "Rock" and "rock" fall into one row, and GENRE
        // shows one of the group's spellings. Tracks joins the localized label with the row count.
        // group_concat yields ids such as "4,9,15".
        stringBuilder.append("SELECT ").append("GENRE")
                .append(", ").append("GENRE_LOWER")
                .append(", ").append("ID").append(" _id")
                .append(", ").append("('").append(getString(R.string.TRACKS)).append(": '||count(").append("ID").append(")) AS ").append("Tracks")
                .append(", ").append("group_concat(").append("ID").append(") ").append("trackIds")
                .append(" FROM ").append("T_MEDIA");
        // Only visible media are listed. With the filter "Rock" the clause becomes AND
        // lower(GENRE_LOWER) LIKE "%rock%", a substring match.
        stringBuilder.append(" WHERE ").append("VISIBLE").append(" = 1 ");
        if (filterText != null) {
            // double quotes are doubled so the filter text stays inside the quoted pattern
            stringBuilder.append(" AND lower(").append("GENRE_LOWER").append(")").append(" LIKE \"%").append(filterText.toLowerCase().replace("\"", "\"\"")).append("%\"");
        }
        stringBuilder.append(" GROUP BY lower(").append("GENRE_LOWER").append(")");
        stringBuilder.append(" ORDER BY lower(").append("GENRE_LOWER").append(")");
        return stringBuilder.toString();
    }

    @Override
    protected void performListItemClick(ListView l, View v, int position, long id) {

        Cursor cursor = (Cursor) getAdapter().getItem(position);
        String genre = cursor.getString(cursor.getColumnIndex("GENRE"));
        if (genre == null) {
            genre = "";
        }

        // Genre playlists are keyed by the lowercased name, so either spelling reaches the same
        // playlist; a row without a genre uses the empty string.
        Playlist playlist = PlaylistDao.getPlaylistByType(FavoritesHelper.PlaylistCategory.GENRE.toString(), PlaylistFactory.PlaylistType.GENRE, genre.toLowerCase(), "");
        if (playlist == null) {
            playlist = new GenrePlaylist(genre.toLowerCase());
            PlaylistDao.savePlaylist(playlist);
        }
        // Looks the playlist up again after a possible save, so the intent carries the instance
        // the DAO returns in both branches.
        playlist = PlaylistDao.getPlaylistByType(FavoritesHelper.PlaylistCategory.GENRE.toString(), PlaylistFactory.PlaylistType.GENRE, genre.toLowerCase(), "");

        final Intent openPlaylistIntent = new Intent( getActivity(), InternalPlaylistItemsActivity.class);
        // The extras tell the opened activity which fragment started it, which playlist to show,
        // and its title, for example "Genre: Jazz".
        openPlaylistIntent.putExtra("parentTag", getClass().getSimpleName());
        openPlaylistIntent.putExtra("playlist", playlist);
        openPlaylistIntent.putExtra("title", "Genre: "+ genre);

        startActivity(openPlaylistIntent);
    }

    @Override
    protected Set<Long> extractTrackIds(Cursor cursor) {
        // A null or empty trackIds value yields an empty set, so such a row never matches the
        // playing track.
        return parseTrackIds(cursor.getString(cursor.getColumnIndex("trackIds")));
    }

    @Override
    protected PlaylistFactory.PlaylistType getPlaylistType() {
        return PlaylistFactory.PlaylistType.GENRE;
    }

    @Override
    protected SearchableMediaBrowserFragment.SelectionType getIdType() {
        // Rows are matched against the current track id rather than a playlist entry id, because
        // trackIds holds track ids.
        return SearchableMediaBrowserFragment.SelectionType.ID;
    }

    @Override
    public String isSelectedPlaylistPlaying() {
        return "GENRE_LOWER";
    }

}
