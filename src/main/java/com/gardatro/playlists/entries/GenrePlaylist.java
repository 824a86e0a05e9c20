/*
 * Selects the visible T_MEDIA rows whose genre matches typeFilter, optionally narrowed to titles
 * or artists containing the user filter, and orders them through ArtistAlbumSortSource. The table
 * name and sort keys come from SortableInternalPlaylist.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.astroplayerdarfm.R;

import unnamed.ArtistAlbumSortSource;
import unnamed.FavoritesHelper;
import unnamed.PlaylistFactory;
import unnamed.SortColumnSource;
import unnamed.StringUtils;

public class GenrePlaylist extends SortableInternalPlaylist {

    public GenrePlaylist(String typeFilter) {
        this.typeFilter = typeFilter;
        this.name = FavoritesHelper.PlaylistCategory.GENRE.toString();
    }

    public GenrePlaylist(Parcel in) {
        super(in);
    }

    public GenrePlaylist(Cursor cursor) {
        super(cursor);
    }
    
    public GenrePlaylist(Playlist playlist) {
        super(playlist);
    }

    @Override
    protected String getSelectColumns() {
        // This null passes straight through createQuery to SelectStatement.
        return null;
    }

    @Override
    protected String getTables() {
        return "T_MEDIA";
    }

    @Override
    protected String getSelection() {
        StringBuilder buffer = new StringBuilder();
        // The genre is lowercased and its double quotes doubled so it stays inside the literal,
        // with no % around it; for example, Hip "Hop" gives (lower(T_MEDIA.GENRE_LOWER) LIKE "hip
        // ""hop""") AND (T_MEDIA.VISIBLE=1).
        buffer.append("(")
                .append("lower(")
                .append("T_MEDIA")
                .append(".")
                .append("GENRE_LOWER")
                .append(")")
                .append(" LIKE \"")
                .append(typeFilter.toLowerCase().replace("\"", "\"\""))
                .append("\") AND (").append("T_MEDIA").append(".").append("VISIBLE").append("=1)");
        // A non-empty user filter is joined with AND, so it can only narrow the genre match.
        if (!StringUtils.isEmpty(userFilter)) {
            buffer.append(" AND ");
            // The user filter is wrapped in % and tried against both title and artist; for
            // example, jazz becomes LIKE "%jazz%" on each column, joined by OR.
            buffer.append("(")
                    .append("lower(")
                    .append("T_MEDIA")
                    .append(".")
                    .append("TITLE_LOWER")
                    .append(")")
                    .append(" LIKE ")
                    .append("\"%")
                    .append(userFilter.toLowerCase().replace("\"", "\"\""))
                    .append("%\" OR ")
                    .append("lower(")
                    .append("T_MEDIA")
                    .append(".")
                    .append("ARTIST_LOWER")
                    .append(")")
                    .append(" LIKE ")
                    .append("\"%")
                    .append(userFilter.toLowerCase().replace("\"", "\"\""))
                    .append("%\")");
        }
        return buffer.toString();
    }

    @Override
    protected SortColumnSource getSorter() {
        return new ArtistAlbumSortSource();
    }

    @Override
    public PlaylistFactory.PlaylistType getType() {
        return PlaylistFactory.PlaylistType.GENRE;
    }

    @Override
    public String getDisplayName(Context context) {
        // The genre from typeFilter fills the resource string.
        return context.getString(R.string.GENRE_PLAYLIST, typeFilter);
    }

}
