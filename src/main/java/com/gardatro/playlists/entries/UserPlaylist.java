/*
 * Shows the entries of one user-made playlist as SQL fragments: T_ENTRY is joined to T_MEDIA for
 * this playlist's id. The result can be narrowed by a title or artist text filter and is ordered
 * by each entry's POSITION, ascending. The entry id is selected as ENTRY_ID so it does not clash
 * with the ID column that T_MEDIA.* brings in.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaylistFactory.PlaylistType;
import unnamed.SortSchema.SortOrder;
import unnamed.SortTerm;
import unnamed.StringUtils;

public class UserPlaylist extends Playlist {
    @Override
    protected String getSelectColumns() {
        return "T_ENTRY.POSITION, T_ENTRY.ID AS ENTRY_ID, T_MEDIA.*"; //NON-NLS
    }

    @Override
    protected String getTables() {
        return "T_ENTRY, T_MEDIA"; //NON-NLS
    }

    @Override
    public String getTableName() {
        return "T_MEDIA"; //NON-NLS
    }

    /**
     * For id 7 and filter "Rock", the result is ((T_ENTRY.PLAYLISTID=7) AND
     * (T_ENTRY.MEDIAID=T_MEDIA.ID)) AND (lower(TITLE_LOWER) LIKE "%rock%" OR lower(ARTIST_LOWER)
     * LIKE "%rock%"). The OR sits inside its own parentheses so it cannot widen the join
     * condition.
     */
    @Override
    protected String getSelection() {
        StringBuilder builder = new StringBuilder();

        builder.append("((").append("T_ENTRY").append (".").append ("PLAYLISTID")
                .append ("=").append (getId ()).append (")")
                .append (" AND (").append ("T_ENTRY").append (".").append ("MEDIAID")
                .append ("=").append ("T_MEDIA").append (".").append ("ID").append ("))");

        // When isBlank reports the filter as blank, no text condition is added and every entry of
        // the playlist matches.
        if (!StringUtils.isBlank(userFilter)) {
            // double quotes are doubled so the filter stays inside the quoted LIKE pattern
            builder.append (" AND (").append ("lower(").append ("TITLE_LOWER")
                    .append(") LIKE \"%").append (userFilter.toLowerCase().replace("\"", "\"\""))
                    .append ("%\" OR ").append ("lower(").append ("ARTIST_LOWER")
                    .append(") LIKE \"%").append (userFilter.toLowerCase().replace("\"", "\"\""))
                    .append ("%\")");
        }

        return builder.toString();
    }

    @Override protected List<SortTerm<String, Boolean, SortOrder>> getSortKeys()
    {
        List<SortTerm<String, Boolean, SortOrder>> sortColumns = new ArrayList<SortTerm<String, Boolean, SortOrder>>();
        sortColumns.add (new SortTerm<String, Boolean, SortOrder>("T_ENTRY.POSITION", false, SortOrder.ASC)); //NON-NLS
        return sortColumns;
    }

    @Override
    public PlaylistType getType() { return PlaylistType.USER; }
    public UserPlaylist(Parcel in) { super(in); }
    public UserPlaylist(Cursor cursor) { super(cursor); }
    public UserPlaylist(Playlist playlist) { super(playlist); }
    /**
     * typeFilter is left empty because getSelection picks entries by getId(), not by a filter.
     */
    public UserPlaylist(String name)
    {
        super();
        typeFilter = "";
        this.name = name;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.USER_PLAYLIST, name);
    }
}
