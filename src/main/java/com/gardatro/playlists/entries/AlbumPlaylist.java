/*
 * Selects the visible T_MEDIA rows whose album matches typeFilter, optionally narrowed by the user
 * filter on title or artist, and orders them through TrackNumberSortSource. The table name and
 * sort keys come from SortableInternalPlaylist, because this class leaves them to it.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.astroplayerdarfm.R;

import unnamed.FavoritesHelper;
import unnamed.PlaylistFactory;
import unnamed.SortColumnSource;
import unnamed.StringUtils;
import unnamed.TrackNumberSortSource;

public class AlbumPlaylist extends SortableInternalPlaylist {

    public AlbumPlaylist(String typeFilter) {
        this.typeFilter = typeFilter;
        this.name = FavoritesHelper.PlaylistCategory.ALBUM.toString();
    }
    
    public AlbumPlaylist(Parcel in) {
        super(in);
    }

    public AlbumPlaylist(Cursor cursor) {
        super(cursor);
    }
    
    public AlbumPlaylist(Playlist playlist) {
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
        // Both filters are lowercased and each double quote is doubled so the text stays inside
        // the double-quoted literal; for example, typeFilter My "Best" gives (lower(ALBUM_LOWER)
        // LIKE "my ""best""") AND (VISIBLE=1).
        StringBuilder buffer = new StringBuilder();
        buffer.append("(")
                .append("lower(ALBUM_LOWER)")
                .append(" LIKE \"")
                .append(typeFilter.toLowerCase().replace("\"", "\"\""))
                .append("\") AND (").append("VISIBLE").append("=1)");
        // The user filter is wrapped in % on both sides, so "ab" matches any title or artist that
        // contains it.
        if (!StringUtils.isEmpty(userFilter)) {
            buffer.append(" AND ");
            buffer.append("(")
                    .append("lower(TITLE_LOWER)")
                    .append(" LIKE ")
                    .append("\"%")
                    .append(userFilter.toLowerCase().replace("\"", "\"\""))
                    .append("%\" OR ")
                    .append("lower(ARTIST_LOWER)")
                    .append(" LIKE ")
                    .append("\"%")
                    .append(userFilter.toLowerCase().replace("\"", "\"\""))
                    .append("%\")");
        }
        return buffer.toString();
    }

    @Override
    protected SortColumnSource getSorter() {
        return new TrackNumberSortSource();
    }

    @Override
    public PlaylistFactory.PlaylistType getType() {
        return PlaylistFactory.PlaylistType.ALBUM;
    }

    @Override
    public String getDisplayName(Context context) {
        // typeFilter fills the album placeholder of the string resource.
        return context.getString(R.string.ALBUM_PLAYLIST, typeFilter);
    }
}
