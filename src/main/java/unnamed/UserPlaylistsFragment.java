/*
 * Lists user playlists with their entry counts. The user can filter them by name, open a
 * playlist's entry screen, create a playlist from the header button and run actions on checked
 * rows. buildQuery tags each created date with a :Date: marker that beforeSetViewText turns into
 * formatted text. Tapping a row loads the playlist by id and starts UserPlaylistItemsActivity. A
 * new name is saved and opened with the add-items flag set, while a name already in use is
 * replaced only after the user confirms. Loader 0 is restarted on resume and after changes so the
 * list is queried again.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.gui.mediabrowser.UserPlaylistItemsActivity;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.UserPlaylist;
import com.astroplayerdarfm.R;

import java.util.Set;

import unnamed.ItemViewParams.ItemViewParamsBuilder;
import unnamed.ListAdapterParams.ListParamsBuilder;
import unnamed.ListItemParams.ListItemParamsBuilder;
import unnamed.PlaylistFactory.PlaylistType;

public class UserPlaylistsFragment extends BaseTrackListFragment implements View.OnClickListener {

    /**
     * Paired by index with viewIds: NAME fills the abbreviation background, the abbreviation and
     * the name, Tracks fills the description and Track_ids fills the playing marker. Tracks and
     * Track_ids are aliases made in buildQuery.
     */
    private static final String[] columnNames = new String[]{"NAME", "NAME", "NAME", "Tracks", "Track_ids"};

    private static final int[] viewIds = new int[]{R.id.icon_abbreviation_background, R.id.icon_abbreviation, R.id.name, R.id.description, R.id.playing};

    @Override
    protected ListAdapterParams getAdapterParams() {
        return buildItemParams();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.playlist_list_header, null);
        headerView.findViewById(R.id.button).setOnClickListener(this);
        if (getListView().getAdapter() != null) {
            setListAdapter(null);
        }

        getListView().addHeaderView(headerView);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Requeries on every resume so names and entry counts changed in other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoaderManager l = getLoaderManager();
        l.restartLoader(0, null, this);
    }

    protected ItemViewParams buildItemParams() {
        ListParamsBuilder listParamsBuilder = new ListParamsBuilder()
                .setLayoutId(R.layout.media_browser_list_item)
                .setColumns(columnNames)
                .setViewIds(viewIds);
        ListItemParamsBuilder listItemParamsBuilder = new ListItemParamsBuilder()
                .setListParams(listParamsBuilder)
                .setImageLoader(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
                .setPlaceholderResId(android.R.color.transparent)
                .setImageViewId(R.id.icon);
        return new ItemViewParamsBuilder()
                .setItemParams(listItemParamsBuilder)
                .setIconViewIds(new int[]{R.id.icon_abbreviation, R.id.icon_abbreviation_background, R.id.icon})
                .setCheckBoxLayoutId(R.id.checkBoxLayout)
                .setCheckedIconId(R.id.checked_icon)
                .setSelectedBackgroundColor(getResources().getColor(R.color.very_dark_gray))
                .build();
    }

    /**
     * Selects each user playlist's created date prefixed by the :Date: marker, its name, its id as
     * _id, the TRACKS label with ': ' and a count, and a comma list of entry ids. The LEFT JOIN
     * keeps playlists that have no entries. count over T_ENTRY.POSITION skips their null rows, so
     * such a playlist shows a count of 0. GROUP BY folds each playlist's entries into one row.
     */
    @Override
    protected String buildQuery(String trackFilter) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append("('").append(":Date:").append("'||").append("CREATEDDATE").append(") AS ").append("CREATEDDATE").append(", ");
        query.append("NAME").append(", ").append("T_PLAYLIST").append(".").append("ID").append(" _id ");
        query.append(", ('").append(getString(R.string.TRACKS)).append(": '||count(").append("T_ENTRY").append(".").append("POSITION").append(")) AS ").append("Tracks").append(", group_concat(T_ENTRY.ID) AS Track_ids ");
        query.append(" FROM ").append("T_PLAYLIST").append(" LEFT JOIN ").append("T_ENTRY").append(" ON ").append("T_ENTRY").append(".").append("PLAYLISTID").append("=").append("T_PLAYLIST").append(".").append("ID");
        query.append(" WHERE (").append("TYPE").append("=\"").append(PlaylistType.USER).append("\")");
        // A null filter adds no condition. Example: the filter Rock "Live" is lowered and its
        // quotes doubled, giving lower(NAME) LIKE "%rock ""live""%"; an empty filter gives LIKE
        // "%%", which matches every name.
        if (trackFilter != null) {
            // double quotes are doubled so the filter stays inside the quoted literal
            query.append(" AND lower(").append("NAME").append(") LIKE \"%").append(trackFilter.toLowerCase().replace("\"", "\"\"")).append("%\"");
        }
        query.append(" GROUP BY ").append("T_PLAYLIST").append(".").append("ID");
        query.append(" ORDER BY ").append("CREATEDDATE").append(" DESC");

        return query.toString();
    }

    /**
     * Turns ':Date:12345' into the result of formatDate(12345), runs the text through fixEncoding
     * and shows the view. For the abbreviation view only the first character is kept, upper-cased,
     * so 'road trip' becomes 'R'. Empty or null text hides the view instead.
     */
    @Override
    public String beforeSetViewText(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.contains(":Date:")) {
                text = StringUtils.formatDate(Long.parseLong(text.substring(text.indexOf(":Date:") + ":Date:".length())));
            }
            text = MediaUtils.fixEncoding(text);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                if (tv.getId() == R.id.icon_abbreviation) {
                    text = text.substring(0, 1).toUpperCase();
                }
            }
        } else if (tv!=null){
            tv.setVisibility(View.GONE);
        }
        return text;

    }

    @Override
    public int getIdOfContextMenu() {
        return R.menu.playlist_cab;
    }

    @Override
    public ActionFactory getContextActionFactory() {
        return new PlaylistActionFactory();
    }

    /**
     * Every action reads playlist ids from the _id column, and an unknown item id throws.
     */
    public class PlaylistActionFactory implements ActionFactory {
        @Override
        public Action2 getAction(int itemId) {
            Action2 action = null;
            FragmentActivity activity = getActivity();
            switch (itemId) {
                case R.id.playPlaylistAction: {
                    action = new ProcessPlaylistAction(itemId, getAdapter().getCursor(), activity, "_id");
                    break;
                }
                case R.id.renamePlaylistAction: {
                    action = new RenamePlaylistAction(itemId, getAdapter().getCursor(), activity, "_id");
                    break;
                }
                case R.id.createShortcutPlaylistAction: {
                    action = new CreateShortcutAction(itemId, getAdapter().getCursor(), activity, "_id");
                    break;
                }
                case R.id.deleteAction: {
                    action = new DeleteTracksAction(itemId, getAdapter().getCursor(), activity, "_id");
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Action with id = " + itemId + " is not supported");
                }
            }
            return action;
        }
    }


    /**
     * id is T_PLAYLIST.ID, exposed as _id by buildQuery.
     */
    @Override
    protected void performListItemClick(ListView listView, View view, int position, long id) {
        openPlaylist(PlaylistDao.getPlaylist2(id));
    }

    private void openPlaylist(Playlist playlist) {
        openPlaylistItems(playlist, false);
    }

    /**
     * Passes the playlist object, its name as title, this class's simple name as parentTag, and
     * ACTION_ADD_ITEMS, which is true only for a playlist just created or replaced here.
     */
    private void openPlaylistItems(Playlist playlist, boolean addItems) {
        Intent intent = new Intent(getActivity(), UserPlaylistItemsActivity.class);
        intent.putExtra("parentTag", getClass().getSimpleName());
        intent.putExtra("PLAYLIST", playlist);
        intent.putExtra("title", playlist.getName());
        intent.putExtra("ACTION_ADD_ITEMS", addItems);
        startActivity(intent);
    }

    /**
     * Asks for a name in a single-line field; confirming the dialog hands the field to
     * savePlaylistName.
     */
    @Override
    public void onClick(View v) {
        final EditText editText = new EditText(getActivity().getApplicationContext());
        editText.setSingleLine();
        Dialog dialog = DialogUtils2.createViewDialog(getActivity(), getString(R.string.TYPE_PLAYLIST_NAME), editText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePlaylistName(editText);
            }
        });
        if (!dialog.isShowing()) {
            AppStrings.showDialog(dialog);
        }
    }

    /**
     * An empty name shows a toast and returns false; otherwise the playlist is created or replaced
     * and the action mode is closed.
     */
    private boolean savePlaylistName(EditText editText) {
        boolean result = true;
        if (!StringUtils.isEmpty(editText.getText())) {
            String name = editText.getText().toString();
            createOrReplacePlaylist(name);
            clearActionMode();
        } else {
            result = false;
            Toast.makeText(getActivity().getApplicationContext(), R.string.EMPTY_PLAYLIST_NAME, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Looks up a user playlist with this name. If there is none, one is created at once; if there
     * is one, the user must confirm before it is replaced. The loader restart below runs right
     * away, before the user answers, so replacePlaylist restarts it again.
     */
    private void createOrReplacePlaylist(final String name) {
        final Playlist playlist = PlaylistDao.getPlaylistByType(name, PlaylistType.USER, "", "");
        if (playlist == null) {
            createPlaylist(name);
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    replacePlaylist(name, playlist.getId());
                }
            };
            Dialog dialog = DialogUtils2.createConfirmDialog(getActivity(), getString(R.string.REPLACE_EXISTING_PLAYLIST), null, listener);
            AppStrings.showDialog(dialog);
        }
        LoaderManager l = getLoaderManager();
        l.restartLoader(0, null, this);
    }

    /**
     * The playlist is read back by name after saving, so the screen that opens gets the stored
     * copy with its id.
     */
    protected void createPlaylist(String name) {
        UserPlaylist playlist = new UserPlaylist(name);
        PlaylistDao.savePlaylist(playlist);
        openPlaylistItems(PlaylistDao.getPlaylistByType(name, PlaylistType.USER, "", ""), true);
    }

    /**
     * The old playlist is deleted before the new one is saved, so the lookup by name afterwards
     * finds only the new one.
     */
    protected void replacePlaylist(String name, long id) {
        PlaylistDao.deletePlaylist(id);

        UserPlaylist playlist = new UserPlaylist(name);
        PlaylistDao.savePlaylist(playlist);
        openPlaylistItems(PlaylistDao.getPlaylistByType(name, PlaylistType.USER, "", ""), true);
        LoaderManager l = getLoaderManager();
        l.restartLoader(0, null, this);
    }

    /**
     * Play and rename need exactly one checked playlist; the other actions stay visible for any
     * selection.
     */
    @Override
    public boolean onPrepareActionMode(ActionModeHandle mode, Menu menu) {
        int checkedItems = getAdapter().getSelectedPositions().length;
        MenuItem item = menu.findItem(R.id.playPlaylistAction);
        if (item != null) {
            item.setVisible(checkedItems == 1);
        }
        item = menu.findItem(R.id.renamePlaylistAction);
        if (item != null) {
            item.setVisible(checkedItems == 1);
        }

        return true;

    }

    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.USER;
    }

    /**
     * Track_ids is the group_concat list of entry ids built in buildQuery, so a playlist row
     * stands for all of its entries.
     */
    @Override
    protected Set<Long> extractTrackIds(Cursor cursor) {
        return parseTrackIds(cursor.getString(cursor.getColumnIndex("Track_ids")));
    }

    /**
     * The ids from extractTrackIds are T_ENTRY ids, hence ENTRY_ID.
     */
    @Override
    protected SearchableMediaBrowserFragment.SelectionType getIdType() {
        return SearchableMediaBrowserFragment.SelectionType.ENTRY_ID;
    }
}
