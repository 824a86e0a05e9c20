/*
 * Lists the T_MEDIA rows whose file belongs to one feed, by joining the articles table (alias a)
 * on matching file names and filtering on the feed id held in typeFilter. Only T_MEDIA columns are
 * selected, rows are ordered by the article file name, and the user filter plays no part.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaylistFactory;
import unnamed.SortSchema;
import unnamed.SortTerm;

public class DarfmPlaylist extends Playlist {

    public DarfmPlaylist(String name, String feed_id) {
        this.typeFilter = feed_id;
        this.name = name;
    }

    public DarfmPlaylist(Parcel in) {
        super(in);
    }

    public DarfmPlaylist(Cursor cursor) {
        super(cursor);
    }

    public DarfmPlaylist(Playlist playlist) {
        super(playlist);
    }

    @Override
    protected String getSelectColumns() {
        return "T_MEDIA" + ".*";
    }

    @Override
    protected String getTables() {
        // Two tables are listed here while getTableName names only T_MEDIA, so SelectStatement
        // receives the join and the base table separately.
        return "articles a, t_media ";
    }

    @Override
    public String getTableName() {

        return "T_MEDIA";
    }

    @Override
    protected String getSelection() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("T_MEDIA")
                .append(".")
                .append("FILENAME")
                .append(" = a.absolute_FILENAME and a.feed_id = ").append(typeFilter);
        return buffer.toString();
    }

    @Override
    protected List<SortTerm<String, Boolean, SortSchema.SortOrder>> getSortKeys() {
        ArrayList<SortTerm<String, Boolean, SortSchema.SortOrder>> sortTerm = new ArrayList<>();
        sortTerm.add(new SortTerm<>("a.file_name", false, SortSchema.SortOrder.ASC));
        return sortTerm;
    }

    @Override
    public PlaylistFactory.PlaylistType getType() {
        return PlaylistFactory.PlaylistType.DARFM;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.PODCAST_PLAYLIST, name);
    }

}
