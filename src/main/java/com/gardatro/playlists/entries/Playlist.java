/*
 * Describes a playlist as a query over the media database: subclasses supply the tables,
 * selection, result columns, base table name and sort keys, and createQuery bundles them into a
 * SelectStatement. An instance is built fresh, from a playlist table cursor, from a Parcel, or as
 * a copy of another playlist. writeToParcel puts the type name first so PlaylistFactory can pick
 * the subclass before the Parcel constructor reads the rest. copy and clone also go through
 * PlaylistFactory.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.PlaylistFactory;
import unnamed.SelectStatement;
import unnamed.SortSchema;
import unnamed.SortTerm;

public abstract class Playlist implements Parcelable, Cloneable {

    /**
     * A raw Creator whose array helper still yields Playlist[] for the typed field.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newPlaylistArray(size);
        }

        public Playlist parseParcel(Parcel in) {
            return PlaylistFactory.fromParcel(in);
        }

        public Playlist[] newPlaylistArray(int size) {
            return new Playlist[size];
        }
    };
    protected long rowId;
    protected String name;
    protected long createdDate;
    protected long modifiedDate;
    protected String userFilter;
    protected String typeFilter;

    protected Playlist() {
        // Starts at -1, the same value the copy constructor uses in place of the source's id.
        rowId = -1;
        createdDate = System.currentTimeMillis();
        modifiedDate = System.currentTimeMillis();
        userFilter = "";
    }

    protected Playlist(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        this.createdDate = cursor.getLong(cursor.getColumnIndexOrThrow("CREATEDDATE"));
        this.modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("MODIFIEDDATE"));
        this.typeFilter = cursor.getString(cursor.getColumnIndexOrThrow("TYPE_FILTER"));
        this.userFilter = cursor.getString(cursor.getColumnIndexOrThrow("USER_FILTER"));
        // A NULL USER_FILTER column becomes "" here and in setUserFilter, so the subclass
        // selections can call string methods on it.
        if (this.userFilter == null) {
            this.userFilter = "";
        }
    }

    protected Playlist(Parcel in) {
        // Reading starts at rowId because the type string, written first by writeToParcel, has to
        // be consumed before this constructor runs.
        rowId = in.readLong();
        this.name = in.readString();
        this.createdDate = in.readLong();
        this.modifiedDate = in.readLong();
        this.typeFilter = in.readString();
        this.userFilter = in.readString();
    }

    protected Playlist(Playlist playlist) {
        // Every field except the row id is taken from the source.
        rowId = -1;
        this.name = playlist.getName();
        this.createdDate = playlist.getCreatedDate();
        this.modifiedDate = playlist.getModifiedDate();
        this.typeFilter = playlist.getTypeFilter();
        this.userFilter = playlist.getUserFilter();
    }

    public long getId() {
        return rowId;
    }

    public String getName() {
        return name;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getTypeFilter() {
        return typeFilter;
    }

    public String getUserFilter() {
        return userFilter;
    }

    public void setUserFilter(String userFilter) {
        if (userFilter == null) {
            this.userFilter = "";
        } else {
            this.userFilter = userFilter;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract String getDisplayName(Context context);

    public abstract PlaylistFactory.PlaylistType getType();

    public SelectStatement createQuery() {
        // Each getter is called once per query, so a change to userFilter shows up in the next
        // createQuery.
        return new SelectStatement(getSelectColumns(), getTables(), getTableName(), getSelection(), getSortKeys());
    }

    public abstract String getTableName();

    protected abstract String getTables();

    protected abstract String getSelection();

    protected abstract String getSelectColumns();

    protected abstract List<SortTerm<String, Boolean, SortSchema.SortOrder>> getSortKeys();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The type is written ahead of the fields that the Parcel constructor reads; keep both in
        // the same order.
        out.writeString(getType().toString());
        out.writeLong(rowId);
        out.writeString(name);
        out.writeLong(createdDate);
        out.writeLong(modifiedDate);
        out.writeString(typeFilter);
        out.writeString(userFilter);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Because of the getClass comparison, a playlist never equals one of another kind, even if
        // all its fields are the same.
        if (object == null || getClass() != object.getClass()) return false;

        Playlist playlist = (Playlist) object;

        if (createdDate != playlist.createdDate) return false;
        if (rowId != playlist.rowId) return false;
        if (modifiedDate != playlist.modifiedDate) return false;
        if (name != null ? !name.equals(playlist.name) : playlist.name != null) return false;
        if (typeFilter != null ? !typeFilter.equals(playlist.typeFilter) : playlist.typeFilter != null)
            return false;
        if (userFilter != null ? !userFilter.equals(playlist.userFilter) : playlist.userFilter != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded by XOR of its two halves; for example, rowId -1 XOR its unsigned
        // shift by 32 gives 0xFFFFFFFF00000000, which casts to 0.
        int result = (int) (rowId ^ (rowId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (int) (createdDate ^ (createdDate >>> 32));
        result = 31 * result + (int) (modifiedDate ^ (modifiedDate >>> 32));
        result = 31 * result + (typeFilter != null ? typeFilter.hashCode() : 0);
        result = 31 * result + (userFilter != null ? userFilter.hashCode() : 0);
        return result;
    }

    @Override
    public Object clone() {
        // Does not call super.clone; the copy comes from PlaylistFactory.copy.
        return copy();
    }

    public Playlist copy() {
        return PlaylistFactory.copy(this);
    }

}
