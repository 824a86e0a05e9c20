/*
 * Lists the tracks of the playlist the player service is playing. The SQL comes from the
 * playlist's own SelectStatement, with an _id and a constant PROGRESS_INFO column added. Each
 * row's TITLE and DURATION are bound into the current_playlist_item layout.
 */
package com.gardatro.playlists;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.astroplayerdarfm.R;
import com.gardatro.playlists.entries.Playlist;

import unnamed.CursorListFragment;
import unnamed.CursorSource;
import unnamed.ListAdapterParams;
import unnamed.MediaUtils;
import unnamed.PlayerServiceClient;
import unnamed.SelectStatement;
import unnamed.StringUtils;
import unnamed.ViewBinderFactory;

/**
 * The tracks of the playing playlist, in play order, with each track's progress.
 */
public class CurrentPlaylistFragment extends CursorListFragment {

    /**
     * Parallel with viewIds: TITLE is shown in R.id.name and DURATION in R.id.duration.
     */
    private static final String[] columnNames = new String[]{"TITLE", "DURATION"};
    private static final int[] viewIds = new int[]{R.id.name, R.id.duration};

    public CurrentPlaylistFragment() {
        super(ViewBinderFactory.CursorType.CurrentPlaylist);
    }

    @Override
    public String beforeSetViewText(TextView view, String text) {
        // A null value becomes "" before fixEncoding is applied.
        return MediaUtils.fixEncoding(text == null ? "" : text);
    }

    public String beforeSetViewProgress(ProgressBar view, String progress) {
        // An empty or missing progress is shown as "0".
        return StringUtils.isEmpty(progress) ? "0" : progress;
    }

    @Override
    protected String getQuery() {
        Playlist playlist = PlayerServiceClient.getCurrentPlaylist();
        if (playlist == null) {
            return null;
        }
        SelectStatement select = playlist.createQuery();
        // Android cursor adapters need a column named _id. For columns "TITLE, DURATION", table
        // "T_MEDIA" and where "X", the query becomes "SELECT TITLE, DURATION, T_MEDIA.ID _id, 0
        // PROGRESS_INFO FROM T_MEDIA WHERE X".
        StringBuilder query = new StringBuilder("SELECT ").append(select.getColumns())
                .append(", T_MEDIA.ID _id, 0 PROGRESS_INFO FROM ").append(select.getTableExpression());
        // A blank where or order clause is left out entirely, so the query never ends in a bare
        // WHERE or ORDER BY.
        if (!StringUtils.isBlank(select.getWhereClause())) {
            query.append(" WHERE ").append(select.getWhereClause());
        }
        if (!StringUtils.isBlank(select.getOrderByClause())) {
            query.append(" ORDER BY ").append(select.getOrderByClause());
        }
        return query.toString();
    }

    @Override
    protected ListAdapterParams getAdapterParams() {
        return new ListAdapterParams.ListParamsBuilder().setLayoutId(R.layout.current_playlist_item)
                .setColumns(columnNames).setViewIds(viewIds).build();
    }
}
