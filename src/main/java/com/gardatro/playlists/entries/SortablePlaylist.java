/*
 * Adds a sort field and a sort order to a playlist and keeps them in step with SortSettingsStore,
 * keyed by playlist type. Most constructors load the stored values for getType(); the copy
 * constructor instead carries over the values of another sortable playlist. Each setter updates
 * both the field and the store.
 */
package com.gardatro.playlists.entries;

import android.database.Cursor;
import android.os.Parcel;

import unnamed.SortSchema;
import unnamed.SortSchema.SortOrder;
import unnamed.SortSettingsStore;

public abstract class SortablePlaylist extends Playlist {
    protected SortSchema.SortField sortField;
    protected SortOrder sortOrder;

    public SortablePlaylist(Cursor cursor) {
        super(cursor);
        initSortDefaults();
    }

    public SortablePlaylist() { super(); initSortDefaults(); }
    public SortablePlaylist(Parcel in) {
        super(in);
        initSortDefaults();
    }

    /**
     * Copying from another sortable playlist keeps its current sort, which may differ from the
     * stored defaults; any other playlist falls back to the stored values.
     */
    public SortablePlaylist(Playlist playlist)
    {
        super(playlist);
        if (playlist instanceof SortablePlaylist) {
            SortablePlaylist sortablePlaylist = (SortablePlaylist) playlist;
            sortField = sortablePlaylist.getSortField();
            sortOrder = sortablePlaylist.getSortOrder();
        } else {
            initSortDefaults();
        }
    }

    /**
     * The store is keyed by getType(), so this choice becomes the value that later-built playlists
     * of the same type load.
     */
    public void setSortField(SortSchema.SortField sortField)
    {
        this.sortField = sortField;
        SortSettingsStore.setSortType(getType(), sortField);
    }

    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
        SortSettingsStore.setSortOrder(getType(), sortOrder);
    }

    @Override
    public String getTableName() { return "T_MEDIA"; } //NON-NLS

    public SortSchema.SortField getSortField() { return sortField; }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * This runs during construction and calls getType(), so subclasses must return their type
     * without relying on their own fields.
     */
    protected void initSortDefaults()
    {
        sortField = SortSettingsStore.getSortType(getType());
        sortOrder = SortSettingsStore.getSortOrder(getType());
    }
}
