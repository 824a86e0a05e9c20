/*
 * Selects the visible T_MEDIA rows whose artist matches typeFilter, optionally narrowed to titles
 * or artists containing the user filter, and orders them through AlbumSortSource. The table name
 * and sort keys are left to SortableInternalPlaylist.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.astroplayerdarfm.R;

import unnamed.AlbumSortSource;
import unnamed.FavoritesHelper;
import unnamed.PlaylistFactory;
import unnamed.SortColumnSource;
import unnamed.StringUtils;

public class ArtistPlaylist extends SortableInternalPlaylist {

    public ArtistPlaylist(String typeFilter) {
        this.typeFilter = typeFilter;
        this.name = FavoritesHelper.PlaylistCategory.ARTIST.toString();
    }
    
    public ArtistPlaylist(Parcel in) {
        super(in);
    }

    public ArtistPlaylist(Cursor cursor) {
        super(cursor);
    }
    
    public ArtistPlaylist(Playlist playlist) {
        super(playlist);
    }

    @Override
    protected String getSelectColumns() {
        return null;
    }

    @Override
    protected String getTables() {
        return "T_MEDIA";
    }

    @Override
    protected String getSelection() {
        StringBuilder buffer = new StringBuilder();
        // typeFilter is lowercased and its double quotes doubled, with no % added around it,
        // unlike the user filter; for example, AC"DC gives (lower(T_MEDIA.ARTIST_LOWER) LIKE
        // "ac""dc") AND (T_MEDIA.VISIBLE=1).
        buffer.append("(")
                .append("lower(")
                .append("T_MEDIA")
                .append(".")
                .append("ARTIST_LOWER")
                .append(")")
                .append(" LIKE \"")
                .append(typeFilter.toLowerCase().replace("\"", "\"\""))
                .append("\") AND (").append("T_MEDIA").append(".").append("VISIBLE").append("=1)");
        // Only a non-empty user filter adds the extra clause, and it is joined with AND, so it can
        // only narrow the artist match.
        if (!StringUtils.isEmpty(userFilter)) {
            buffer.append(" AND ");
            // The same substring is searched in both the title and the artist column, so a word
            // found in either one keeps the row.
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
        return new AlbumSortSource();
    }

    @Override
    public PlaylistFactory.PlaylistType getType() {
        return PlaylistFactory.PlaylistType.ARTIST;
    }

    @Override
    public String getDisplayName(Context context) {
        // The artist name from typeFilter goes into the resource string.
        return context.getString(R.string.ARTIST_PLAYLIST, typeFilter);
    }

}
