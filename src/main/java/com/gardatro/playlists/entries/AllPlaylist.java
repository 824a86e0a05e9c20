/*
 * Selects every visible T_MEDIA row, optionally narrowed to titles or artists containing the user
 * filter, and orders them through LibrarySortSource. typeFilter is set to "" and never enters the
 * selection.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.astroplayerdarfm.R;

import unnamed.FavoritesHelper;
import unnamed.LibrarySortSource;
import unnamed.PlaylistFactory;
import unnamed.SortColumnSource;
import unnamed.StringUtils;

public class AllPlaylist extends SortableInternalPlaylist {

	public AllPlaylist() {
        typeFilter = "";
        name = FavoritesHelper.PlaylistCategory.ALL.toString();
	}

    public AllPlaylist(Cursor cursor) {
        super(cursor);
    }

    public AllPlaylist(Parcel in) {
        super(in);
    }
    
    public AllPlaylist(Playlist playlist) {
        super(playlist);
    }

    @Override
    protected SortColumnSource getSorter() {
        return new LibrarySortSource();
    }

    @Override
    protected String getSelectColumns() {
        // createQuery passes this null unchanged to SelectStatement.
        return null;
    }

    @Override
    protected String getTables() {
        return "T_MEDIA";
    }

    @Override
    protected String getSelection() {
        StringBuilder buffer = new StringBuilder();
        // With no user filter, the selection is just VISIBLE=1.
        buffer.append("VISIBLE").append("=1");
        if (!StringUtils.isEmpty(userFilter)) {
            buffer.append(" AND (");
            // Columns are qualified with T_MEDIA; for example, user filter Ro"ck gives VISIBLE=1
            // AND (lower(T_MEDIA.TITLE_LOWER) LIKE "%ro""ck%" OR lower(T_MEDIA.ARTIST_LOWER) LIKE
            // "%ro""ck%").
            buffer.append("lower(")
                    .append("T_MEDIA")
                    .append(".")
                    .append("TITLE_LOWER")
                    .append(") LIKE \"%")
                    .append(userFilter.toLowerCase().replace("\"", "\"\""))
                    .append("%\" OR ")
                    .append("lower(")
                    .append("T_MEDIA")
                    .append(".")
                    .append("ARTIST_LOWER")
                    .append(") LIKE \"%")
                    .append(userFilter.toLowerCase().replace("\"", "\"\""))
                    .append("%\"")
                    .append(")");
        }
        return buffer.toString();
    }

    @Override
    public PlaylistFactory.PlaylistType getType() {
        return PlaylistFactory.PlaylistType.ALL;
    }

    @Override
    public String getDisplayName(Context context) {
        // Unlike the category playlists, this display name takes no argument.
        return context.getString(R.string.ALL_PLAYLIST);
    }

}
