/*
 * Shows the entries of one user playlist in a list the user can reorder by dragging, with a header
 * button that opens the file browser, a sort dialog, and an action bar for checked entries.
 * setPlaylist must run before the list loads, because buildQuery reads the playlist. Dragging,
 * sorting and adding files all write through PlaylistEntries and may ask the player service to
 * rebuild its playlist. They then restart loader 0 so the list is queried again. requestAddItems
 * defers opening the file browser until onActivityCreated.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.gui.mediabrowser.MiniPlayerActionBarActivity;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.UserPlaylist;
import com.astroplayerdarfm.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ItemViewParams.ItemViewParamsBuilder;
import unnamed.ListAdapterParams.ListParamsBuilder;
import unnamed.ListItemParams.ListItemParamsBuilder;
import unnamed.PlaylistFactory.PlaylistType;
import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public class UserPlaylistItemsFragment extends BaseTrackListFragment implements View.OnClickListener, DragSortListView.DropListener {

    /**
     * Fixed ids for the containers built in onCreateView; the values mirror the support
     * ListFragment's internal ids for the empty text, the progress container and the list
     * container.
     */
    private static final int INTERNAL_EMPTY_ID = 0x00ff0001;
    private static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    private static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

    /**
     * Paired by index with itemViewIds: TITLE fills name, ARTIST fills description, ALBUM_LOWER
     * fills both the abbreviation background and the abbreviation, ANDROID_COVERART_PATH fills the
     * icon and ENTRY_ID fills the playing marker. buildQuery does not append TITLE, ARTIST or
     * ENTRY_ID, so they must come from the playlist query's own columns.
     */
    private static final String[] cursorColumns = new String[]{"TITLE", "ARTIST", "ALBUM_LOWER", "ANDROID_COVERART_PATH", "ALBUM_LOWER", "ENTRY_ID"};

    public static final int[] itemViewIds = new int[]{R.id.name, R.id.description, R.id.icon_abbreviation_background, R.id.icon, R.id.icon_abbreviation, R.id.playing};
    private UserPlaylist playlist;
    /**
     * Set by the sort dialog; sortField changes only when an item is tapped, so pressing a button
     * without tapping one reuses the previous field, which is null on first use.
     */
    private SortField sortField;
    private SortOrder sortOrder;

    /**
     * Set by requestAddItems and cleared in onActivityCreated, so one request opens the file
     * browser once.
     */
    private boolean pendingAdd = false;

    @Override
    protected ListAdapterParams getAdapterParams() {
        return buildItemParams();
    }

    /**
     * Adds the header with the add button before the base class sets up the list. Any adapter
     * already present is removed first, because on older Android versions a ListView throws when a
     * header is added after an adapter has been set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.playlist_list_items_header, null);
        headerView.findViewById(R.id.button).setOnClickListener(this);
        if (getListView().getAdapter() != null) {
            setListAdapter(null);
        }
        getListView().addHeaderView(headerView);
        super.onActivityCreated(savedInstanceState);
        ((DragSortListView) getListView()).setDropListener(this);
        if (pendingAdd) {
            pendingAdd = false; //reset
            ActivityNavigator.openFileBrowser(getActivity(), UserPlaylistItemsFragment.this);
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Builds the layout in code: a hidden, centred progress spinner stacked over a frame that
     * holds the empty-text view and the drag-sort list, all filling the parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        FrameLayout root = new FrameLayout(activity);

        LinearLayout pframe = new LinearLayout(activity);
        pframe.setId(INTERNAL_PROGRESS_CONTAINER_ID);
        pframe.setOrientation(LinearLayout.VERTICAL);
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);

        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        pframe.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(pframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout lframe = new FrameLayout(activity);
        lframe.setId(INTERNAL_LIST_CONTAINER_ID);

        TextView tv = new TextView(getActivity());
        tv.setId(INTERNAL_EMPTY_ID);
        tv.setGravity(Gravity.CENTER);
        lframe.addView(tv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // the list itself supports reordering by dragging the handle
        DragSortListView list = new DragSortListView(getActivity(), null);
        // Drags start only from the drag_handle view in each row; sorting is on and removal is
        // off, so a drag can only reorder and ends in drop.
        DragSortController floatViewManager = new DragSortController(list);
        floatViewManager.setDragHandleId(R.id.drag_handle);
        floatViewManager.setRemoveEnabled(false);
        floatViewManager.setSortEnabled(true);
        floatViewManager.setDragInitMode(0);
        floatViewManager.setRemoveMode(1);
        list.setDragEnabled(true);
        list.setFloatViewManager(floatViewManager);
        list.setOnTouchListener(floatViewManager);
        // getListView and the cast in onActivityCreated both find the list through this id.
        list.setId(android.R.id.list);
        list.setDrawSelectorOnTop(false);
        list.setMaxScrollSpeed(5.0f);
        list.setFloatAlpha(0.6f);
        list.setDragScrollStart(0.33f);

        lframe.addView(list, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(lframe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    @Override
    protected void addSearchMenu(Menu menu) {
        super.addSearchMenu(menu);
        // Item id 89 is matched by case 89 in onOptionsItemSelected.
        MenuItem sort = menu.add(Menu.NONE, 89, 0, getString(R.string.SORT));
        sort.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
        MenuItemCompat.setShowAsAction(sort, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        FragmentActivity activity = getActivity();
        switch (item.getItemId()) {
            case 89:
                MediaSortClauseProvider sortChoice = new MediaSortClauseProvider();
                // The labels are built from the provider's supported sort types, so the index of a
                // tapped label indexes that same array.
                CharSequence[] items = SortLabels.getSortLabels(activity, sortChoice.getSupportedSortTypes());
                new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(items, SortLabels.indexOfSortType(sortChoice.getSupportedSortTypes(), SortField.NONE), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortField = sortChoice.getSupportedSortTypes()[which];
                            }
                        })
                        .setPositiveButton(R.string.ASCENDING, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each button sets the direction and applies the sort straight
                                // away; there is no separate confirm step.
                                sortOrder = SortOrder.ASC;
                                applySortChoice(sortChoice);
                            }
                        })
                        .setNegativeButton(R.string.DESCENDING, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortOrder = SortOrder.DESC;
                                applySortChoice(sortChoice);
                            }
                        })
                        .show();
                result = true;

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    /**
     * Rewrites the stored entry positions in the chosen order. The player's position is read only
     * when this playlist is the one playing; otherwise -1 goes in and the returned value is not
     * used. renumberByOrder returns where that position lands after renumbering, and the player is
     * rebuilt there. The loader restart is skipped once getActivity() returns null, that is, after
     * the fragment has been detached.
     */
    private void applySortChoice(MediaSortClauseProvider sortChoice) {
        String order = sortChoice.buildOrderByClause(sortField, sortOrder);
        int realPlaylistPosition = -1;
        if (playlist.equals(PlayerServiceClient.getCurrentPlaylist())) {
            realPlaylistPosition = PlayerServiceClient.getPlaylistPosition();
        }
        realPlaylistPosition = PlaylistEntries.renumberByOrder(playlist, order, realPlaylistPosition);
        if (playlist.equals(PlayerServiceClient.getCurrentPlaylist())) {
            PlayerServiceClient.rebuildPlaylist(realPlaylistPosition);
        }
        if (getActivity() != null) {
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    protected ItemViewParams buildItemParams() {
        ListParamsBuilder listParamsBuilder = new ListParamsBuilder()
                .setLayoutId(R.layout.user_playlist_item)
                .setColumns(cursorColumns)
                .setViewIds(itemViewIds);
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
     * Sets the filter on the playlist first, so every part createQuery returns afterwards reflects
     * it. The entry id is aliased to _id, which cursor adapters require, so item ids given to
     * click handlers are entry ids. Shape: SELECT <playlist columns>, T_ENTRY.ID _id,
     * ANDROID_COVERART_PATH, ALBUM_LOWER FROM <table expression> WHERE <where> ORDER BY <order>;
     * WHERE and ORDER BY are left out when blank.
     */
    @Override
    protected String buildQuery(String trackFilter) {
        this.playlist.setUserFilter(trackFilter);
        StringBuilder query = new StringBuilder("SELECT ");

        query.append(playlist.createQuery().getColumns()).append(", ");
        query.append("T_ENTRY").append(".").append("ID").append(" _id, ").append("ANDROID_COVERART_PATH").append(", ").append("ALBUM_LOWER");
        query.append(" FROM ").append(playlist.createQuery().getTableExpression());

        if (!StringUtils.isBlank(playlist.createQuery().getWhereClause())) {
            query.append(" WHERE ").append(playlist.createQuery().getWhereClause());
        }
        if (!StringUtils.isBlank(playlist.createQuery().getOrderByClause())) {
            query.append(" ORDER BY ").append(playlist.createQuery().getOrderByClause());
        }

        return query.toString();

    }

    @Override
    public int getIdOfContextMenu() {
        return R.menu.playlist_item_cab;
    }

    @Override
    public ActionFactory getContextActionFactory() {
        return new ItemActionFactory();
    }

    /**
     * Maps action-bar item ids to actions over the adapter's cursor. Add to queue yields null and
     * is hidden in onPrepareActionMode, and an unknown id throws.
     */
    public class ItemActionFactory implements ActionFactory {
        @Override
        public Action2 getAction(int itemId) {
            Action2 action = null;
            FragmentActivity activity = getActivity();
            switch (itemId) {
                case R.id.addToQueueAction: {
                    action = null;
                    break;
                }
                case R.id.editTagsAction: {
                    // Tag editing reads media ids from the T_MEDIA.ID column, while the delete and
                    // ringtone actions read FILENAME.
                    action = new EditTagsAction(itemId, getAdapter().getCursor(), activity, "T_MEDIA.ID");
                    break;
                }
                case R.id.deleteFromPlaylistAction: {
                    action = new RemoveTracksFromPlaylistAction(itemId, getAdapter().getCursor(), activity, playlist);
                    break;
                }
                case R.id.deleteAction: {
                    action = new DeleteTrackFilesAction(itemId, getAdapter().getCursor(), activity, "FILENAME");
                    break;
                }
                case R.id.setRingtoneAction: {
                    action = new SetRingtoneAction(itemId, getAdapter().getCursor(), activity, "FILENAME");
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
     * id is the row's _id, an entry id. It is turned into the entry's playlist position, and that
     * position then indexes the cursor to fetch ENTRY_ID, so cursor rows must be in playlist
     * position order.
     */
    @Override
    protected void performListItemClick(ListView listView, View view, int position, long id) {
        int playlistPosition = PlaylistEntries.getPositionOf(playlist, id);
        selectPlaylist(playlist, getEntryIdAt(playlistPosition));
        new PlaylistTask(playlist, getActivity(), playlistPosition).execute();
    }

    /**
     * Returns -1 when the position lies outside the cursor.
     */
    private long getEntryIdAt(int position) {
        Cursor cursor = getAdapter().getCursor();
        if (cursor.moveToPosition(position)) {
            return cursor.getLong(cursor.getColumnIndex("ENTRY_ID"));
        }
        return -1L;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openFileBrowser(getActivity(), UserPlaylistItemsFragment.this);
    }

    /**
     * Only request code 0 is handled. On RESULT_OK the chosen paths arrive under
     * resultFilePathArray, and a missing or empty list adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    List<String> paths = data.getStringArrayListExtra("resultFilePathArray");
                    if ((paths != null) && (paths.size() > 0)) {
                        new AddFilesTask(paths).execute();
                    }
                }
                break;
            }
        }
    }

    /**
     * Each row stands for one entry, so the set holds just that row's ENTRY_ID, matching the
     * ENTRY_ID selection type returned by getIdType.
     */
    @Override
    protected Set<Long> extractTrackIds(Cursor cursor) {
        Set<Long> result = new HashSet<Long>();
        result.add(cursor.getLong(cursor.getColumnIndex("ENTRY_ID")));
        return result;
    }

    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.USER;
    }

    public void setPlaylist(UserPlaylist playlist) {
        this.playlist = playlist;
    }

    /**
     * Adds chosen files and folders off the UI thread, with the activity's progress indicator
     * shown from onPreExecute until onPostExecute.
     */
    class AddFilesTask extends AsyncTask<Void, Void, Void> {
        private List<String> paths;

        private AddFilesTask(List<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            ((MiniPlayerActionBarActivity) getActivity()).setProgressVisible(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A favorites playlist takes the IfMissing variant of each call; other playlists use
            // plain addPath and addMedia.
            boolean favorites = FavoritesHelper.isFavorites(playlist);
            for (String path :
                    paths) {
                // A directory becomes a path entry; any other path is turned into a track id
                // through TrackRepository.
                if (new File(path).isDirectory()) {
                    if (favorites) {
                        PlaylistEntries.addPathIfMissing(playlist, path);
                    } else {
                        PlaylistEntries.addPath(playlist, path);
                    }
                } else {
                    if (favorites) {
                        PlaylistEntries.addMediaIfMissing(playlist, new Track(TrackRepository.getInstance().getIdByPath(path)));
                    } else {
                        PlaylistEntries.addMedia(playlist, new Track(TrackRepository.getInstance().getIdByPath(path)));
                    }
                }
            }
            // Rebuilds whenever the player reports a playlist id other than -1, whether or not
            // that is this playlist.
            if (PlayerServiceClient.getPlaylistId() != -1L) {
                PlayerServiceClient.rebuildPlaylist(-1);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // Exceptions are swallowed here, such as the NullPointerException from getActivity()
            // when the fragment was detached while the task ran.
            try {
                UserPlaylistItemsFragment.this.getActivity().getSupportLoaderManager().restartLoader(0, null, UserPlaylistItemsFragment.this);
                ((MiniPlayerActionBarActivity) getActivity()).setProgressVisible(false);
            } catch (Exception ex) {
                //ignored
            }
        }
    }

    /**
     * The flag is acted on at the next onActivityCreated.
     */
    public void requestAddItems() {
        this.pendingAdd = true;
    }

    /**
     * Tag editing and ringtone need exactly one checked entry; add to queue is always hidden,
     * matching the null action the factory returns for it.
     */
    @Override
    public boolean onPrepareActionMode(ActionModeHandle mode, Menu menu) {
        int checkedItems = getAdapter().getSelectedPositions().length;
        MenuItem item = menu.findItem(R.id.editTagsAction);
        if (item != null) {
            item.setVisible(checkedItems == 1);
        }
        item = menu.findItem(R.id.addToQueueAction);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.setRingtoneAction);
        if (item != null) {
            item.setVisible(checkedItems == 1);
        }
        return true;

    }

    @Override
    protected SearchableMediaBrowserFragment.SelectionType getIdType() {
        return SearchableMediaBrowserFragment.SelectionType.ENTRY_ID;
    }

    /**
     * Called when a drag ends. It moves the entry in storage and in the adapter, and if this is
     * the playing playlist it rebuilds the player at the playing entry's new position.
     */
    @Override
    public void drop(int from, int to) {
        int selectedEntryPosition = PlayerServiceClient.getPlaylistPosition();
        // Starts from the base class's selected entry id, which is replaced by moveEntry's result
        // when a playlist is set.
        long selectedEntryId = this.selectedEntryId;
        if (playlist != null) {
            selectedEntryId = PlaylistEntries.moveEntry(playlist, from, to);
        }
        getAdapter().moveItem(from, to);
        // to is reused as the rebuild position. Example with the playing entry at 4: a drag from 2
        // to 5 moves it up to 3, and a drag from 6 to 1 pushes it to 5. When the entry at 4 itself
        // is dragged, to already holds its new place. Any other move leaves it at 4.
        if ((playlist != null) && (playlist.equals(PlayerServiceClient.getCurrentPlaylist()))) {
            // work out where the playing entry ends up after the move
            if ((from < selectedEntryPosition) && (selectedEntryPosition <= to)) {
                to = selectedEntryPosition - 1;
            } else if ((to <= selectedEntryPosition) && (selectedEntryPosition < from)) {
                to = selectedEntryPosition + 1;
            } else if (from == selectedEntryPosition) {
                // Only when the playing entry itself was dragged does the field take moveEntry's
                // result.
                this.selectedEntryId = selectedEntryId;
            } else {
                to = selectedEntryPosition;
            }
            PlayerServiceClient.rebuildPlaylist(to);
        }
        // Requeries so the list shows the stored order.
        LoaderManager l = getLoaderManager();
        l.restartLoader(0, null, this);
    }
}
