/*
 * Selects the visible T_MEDIA rows whose file name starts with the folder path in typeFilter and
 * orders them by SORT_PATH ascending. The display name is the last path segment, or home/ for the
 * root folder.
 */
package com.gardatro.playlists.entries;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FavoritesHelper;
import unnamed.PlaylistFactory;
import unnamed.SortSchema;
import unnamed.SortTerm;
import unnamed.StringUtils;

public class FolderPlaylist extends Playlist {

    public FolderPlaylist(String typeFilter) {
        this.typeFilter = typeFilter;
        this.name = FavoritesHelper.PlaylistCategory.FOLDER.toString();
    }

    public FolderPlaylist(Parcel in) {
        super(in);
    }

    public FolderPlaylist(Cursor cursor) {
        super(cursor);
    }
    
    public FolderPlaylist(Playlist playlist) {
        super(playlist);
    }

    @Override
    protected String getSelectColumns() {
        return null;
    }

    @Override
    protected String getTables() {
        // Selects from, and names, the same single table.
        return "T_MEDIA";
    }

    @Override
    public String getTableName() {
        return "T_MEDIA";
    }

    @Override
    protected String getSelection() {
        StringBuilder buffer = new StringBuilder();
        // The path is not lowercased; only its double quotes are doubled. % is appended so any
        // file below the folder matches; for example, /music/ gives (T_MEDIA.FILENAME LIKE
        // "/music/%") AND (T_MEDIA.VISIBLE=1).
        buffer.append("(")
                .append("T_MEDIA")
                .append(".")
                .append("FILENAME")
                .append(" LIKE \"")
                .append(typeFilter.replace("\"", "\"\""))
                .append("%\") AND (").append("T_MEDIA").append(".").append("VISIBLE").append("=1)");
        if (!StringUtils.isEmpty(userFilter)) {
        }
        return buffer.toString();
    }

    @Override
    protected List<SortTerm<String, Boolean, SortSchema.SortOrder>> getSortKeys() {
        ArrayList<SortTerm<String, Boolean, SortSchema.SortOrder>> sortTerm = new ArrayList<SortTerm<String, Boolean, SortSchema.SortOrder>>();
        sortTerm.add(new SortTerm<String, Boolean, SortSchema.SortOrder>("SORT_PATH", true, SortSchema.SortOrder.ASC));
        return sortTerm;
    }

    @Override
    public PlaylistFactory.PlaylistType getType() {
        return PlaylistFactory.PlaylistType.FOLDER;
    }

    @Override
    public String getDisplayName(Context context) {
        // An empty typeFilter leaves the folder name blank.
        String folderName = "";
        if (!typeFilter.isEmpty()) {
            if (typeFilter.equals("/")) {
                folderName = "home/";
            } else {
                // split drops trailing empty strings, so /music/rock/ gives "", music, rock and
                // the name rock; /music/rock also gives rock.
                String[] split = typeFilter.split("/");
                folderName = split[split.length - 1];
            }
        }
        return context.getString(R.string.FOLDER_PLAYLIST, folderName);
    }

}
