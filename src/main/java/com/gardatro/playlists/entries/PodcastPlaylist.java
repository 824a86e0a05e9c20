/*
 * Lists the media of one podcast feed as SQL fragments: the articles table (alias a) is joined to
 * T_MEDIA where T_MEDIA.FILENAME equals a.absolute_FILENAME. Only rows whose feed_id equals
 * typeFilter are kept, and they are ordered by a.published descending, so the newest come first.
 * The feed id and name come from the two-argument constructor, and the other constructors defer to
 * Playlist.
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

public class PodcastPlaylist extends Playlist {
    @Override
    protected String getSelectColumns() {
        return "T_MEDIA.*"; //NON-NLS
    }
    @Override
    protected String getTables() {
        return "articles a, t_media "; //NON-NLS
    }

    @Override
    public String getTableName() {
        return "T_MEDIA"; //NON-NLS
    }
    @Override
    protected String getSelection() {
        // typeFilter is appended without quotes, so it must hold the feed id set by the
        // two-argument constructor; for example, id "12" ends the clause with "a.feed_id = 12".
        return "T_MEDIA.FILENAME = a.absolute_FILENAME and a.feed_id = "+typeFilter; //NON-NLS
    }
    @Override
    protected List<SortTerm<String, Boolean, SortOrder>> getSortKeys() {
        List<SortTerm<String, Boolean, SortOrder>> sortColumns = new ArrayList<SortTerm<String, Boolean, SortOrder>>();
        sortColumns.add(new SortTerm<String, Boolean, SortOrder>("a.published", false, SortOrder.DESC)); //NON-NLS
        return sortColumns;
    }
    @Override
    public PlaylistType getType() { return PlaylistType.PODCAST; }
    public PodcastPlaylist(Parcel in) { super(in); }
    public PodcastPlaylist(Cursor cursor) { super(cursor); }
    public PodcastPlaylist(Playlist playlist) { super(playlist); }

    /**
     * feedName becomes the name shown by getDisplayName, and id becomes the feed filter used by
     * getSelection.
     */
    public PodcastPlaylist(String feedName, String id) {
        super();
        typeFilter = id;
        name = feedName;
    }

    @Override
    public String getDisplayName (Context context)
    {
        return context.getString (R.string.PODCAST_PLAYLIST, name);
    }
}
