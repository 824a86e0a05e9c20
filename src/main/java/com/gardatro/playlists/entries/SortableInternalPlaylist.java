/*
 * A sortable playlist whose ordering comes from a SortColumnSource that each subclass supplies.
 * getSortKeys turns the inherited sortField and sortOrder into sort terms through that source, and
 * getSortFields lists the fields the source supports.
 */
package com.gardatro.playlists.entries;

import android.database.Cursor;
import android.os.Parcel;

import java.util.List;

import unnamed.SortColumnSource;
import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;
import unnamed.SortTerm;

public abstract class SortableInternalPlaylist extends SortablePlaylist {
    public SortableInternalPlaylist() { super(); }

    public SortableInternalPlaylist(Cursor cursor) {
        super(cursor);
    }

    public SortableInternalPlaylist(Parcel in) {
        super(in);
    }

    public SortableInternalPlaylist(Playlist playlist) {
        super(playlist);
    }

    /**
     * The terms are rebuilt on every call, so a change made through setSortField or setSortOrder
     * shows up on the next call.
     */
    @Override protected List<SortTerm<String, Boolean, SortOrder>> getSortKeys()
    {
        return getSorter().getSortColumns(sortField, sortOrder);
    }

    protected abstract SortColumnSource getSorter();
    public SortField[] getSortFields() { return getSorter().getSupportedSortTypes(); }
}
