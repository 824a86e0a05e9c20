/*
 * Base for searchable media browser lists whose rows gather several track ids. Text typed in the
 * action-bar SearchView is kept as filterText, restarts loader 0, and reaches the subclass's
 * buildQuery through getQuery; it survives recreation through the saved state. Scanner and
 * media-update broadcasts show progress and reload the list. Player callbacks and play-state
 * broadcasts move the playing indicator to the row whose ids contain the selected id. getIdType
 * chooses which id is compared: the track id or the playlist entry id.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

import java.util.HashSet;
import java.util.Set;

public abstract class SearchableMediaBrowserFragment extends BaseListFragment implements SearchView.OnQueryTextListener, Syncable, PositionListener {
    private SearchView searchView;
    /**
     * Current track id and playlist entry id of the selection; -1 means none. Only the one picked
     * by getIdType is compared against rows.
     */
    protected long selectedId = -1;
    protected long selectedEntryId = -1;
    /**
     * Active search text, or null for no filter; saved under "filter" in onSaveInstanceState.
     */
    private String filterText;
    /**
     * Item that shows scan progress; addSearchMenu passes the update-media item to initSearchItem,
     * which stores it here.
     */
    private MenuItem searchMenuItem;
    /**
     * Playlist the selection belongs to; null until it is read from the player.
     */
    private Playlist currentPlaylist = null;


    /**
     * Chooses whether rows are matched by track id or by playlist entry id.
     */
    public enum SelectionType {
        ID, ENTRY_ID
    }

    protected abstract String buildQuery(String filterText);

    protected abstract SelectionType getIdType();

    /**
     * Registered from onActivityCreated until onDestroyView. Scan start shows progress; scan
     * finish hides it, shows a toast and reloads the list; media or cover-art updates only reload.
     * Intents without an action are ignored, and reloads are skipped once the fragment has no
     * activity.
     */
    protected final BroadcastReceiver scanStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("com.gardatro.TAG_SCANNER_STARTED")) {
                ProgressMenuHelper.setProgressVisible(true, searchMenuItem);
            } else if (intent.getAction().equals("com.gardatro.TAG_SCANNER_FINISHED")) {
                ProgressMenuHelper.setProgressVisible(false, searchMenuItem);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.SCANNING_FINISHED, Toast.LENGTH_LONG).show();
                    activity.getSupportLoaderManager().restartLoader(0, null, SearchableMediaBrowserFragment.this);
                }
            } else if (intent.getAction().equals("com.gardatro.MEDIA_UPDATED")) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportLoaderManager().restartLoader(0, null, SearchableMediaBrowserFragment.this);
                }
            } else if (intent.getAction().equals("com.gardatro.COVER_ART_UPDATED_INTENT")) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportLoaderManager().restartLoader(0, null, SearchableMediaBrowserFragment.this);
                }
            }
        }
    };
    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the selected row's indicator for the new playing or paused state without
            // changing the selection.
            if ("com.gardatro.playstatechanged".equals(intent.getAction())) {
                PlayingIndicator.updatePlayingIndicator(getActivity(), findViewForId(getSelectedId()), true, isSelectedPlaylistPlaying(), PlayerServiceClient.isPlaying());
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The restored filter is later put back into the search view by addSearchMenu.
        filterText = savedInstanceState != null ? savedInstanceState.getString("filter") : null;
        super.onActivityCreated(savedInstanceState);
        registerScanReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so the indicator starts from the player's playlist as of this
        // resume.
        currentPlaylist = PlayerServiceClient.getCurrentPlaylist();
        Synchronizer.register(this);
        // The forced sync and the callback registration are posted to the UI thread from the
        // background runnable, and are skipped if the activity is gone by then.
        PlayerServiceClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Synchronizer.syncAll(true);
                            PlayerServiceClient.registerCallback2();
                        }
                    });
                }

            }
        });
        PlayerServiceClient.addListener(SearchableMediaBrowserFragment.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardatro.playstatechanged");
        getActivity().registerReceiver(playStateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        // Each registration from onResume is undone here, so player events and play-state
        // broadcasts stop reaching a paused fragment.
        super.onPause();
        PlayerServiceClient.unregisterCallbackInBackground();
        Synchronizer.unregister(this);
        PlayerServiceClient.removeListener(SearchableMediaBrowserFragment.this);
        getActivity().unregisterReceiver(playStateReceiver);
    }


    @Override
    public void sync(boolean force) {
        long id2;
        // Reads the player's id of the kind this list compares: the track id for ID, the entry id
        // for ENTRY_ID.
        switch (getIdType()) {
            case ID:
                id2 = PlayerServiceClient.getCurrentTrack();
                break;
            case ENTRY_ID:
                id2 = PlayerServiceClient.getCurrentEntryId();
                break;
            default:
                throw new UnsupportedOperationException();
        }
        boolean idChanged = getSelectedId() != id2;
        // A non-forced sync does nothing. A forced one redraws only when the player's id differs
        // from the stored selection, and it then takes all values fresh from the player on the UI
        // thread.
        if (force && idChanged) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applySelection(PlayerServiceClient.getCurrentPlaylist(), PlayerServiceClient.getCurrentTrack(), PlayerServiceClient.getCurrentEntryId(), PlayerServiceClient.isPlaying());
                }
            });
        }
    }

    @Override
    public void positionChanged(final long playlistId, final int position, final long trackId) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The database is initialized from the application context if needed, before
                    // PlaylistDao reads the playlist by id.
                    if( DatabaseManager.peekInstance() == null ) {
                        DatabaseManager.initialize(activity.getApplicationContext());
                    }
                    applySelection(PlaylistDao.getPlaylist2(playlistId), trackId, PlayerServiceClient.getCurrentEntryId(), PlayerServiceClient.isPlaying());
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            // The menu is cleared and rebuilt on every prepare, so a new search view is made each
            // time.
            menu.clear();
            addSearchMenu(menu);
            OptionsMenus.addSecondaryMenuItems(menu, false);
        }
    }

    protected void addSearchMenu(Menu menu) {
        searchView = new SearchView(getActivity());
        searchView.setOnQueryTextListener(SearchableMediaBrowserFragment.this);
        // A filter restored from saved state is put back. setQuery with submit set to true fires
        // the listener's text-change and submit callbacks, so the loader restarts with the filter
        // and focus is cleared.
        if (filterText != null) {
            searchView.setQuery(filterText, true);
            searchView.setIconified(false);
            onQueryTextSubmit(filterText);
        }

        MenuItem searchMenuItem = menu.add(getString(R.string.SEARCH));
        searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionView(searchMenuItem, searchView);

        MenuItem scanMenuItem = OptionsMenus.addUpdateMediaFilesItem(menu);
        initSearchItem(scanMenuItem);
    }

    @Override
    public String beforeSetViewImage(ImageView v, String value) {
        // The abbreviation background is first reset to dark gray. An empty value returns the
        // drawable from getSelectionEnd as a string. Otherwise the value picks a color and the
        // artist icon is returned; a hash of 0x12ABCDEF keeps its low 24 bits, giving #ABCDEF.
        if (v.getId() == R.id.icon_abbreviation_background) {
            v.setBackgroundColor(getResources().getColor(R.color.very_dark_gray));
            if (StringUtils.isEmpty(value)) {
                return "" + ((SelectionSource) getAdapterParams()).getSelectionEnd();
            } else {
                // background color derived from the text so equal names get equal colors
                v.setBackgroundColor(Color.parseColor(String.format("#%06X", 0xFFFFFF & value.hashCode())));
                return "" + R.drawable.ic_list_artist;
            }
        } else if (v.getId() == R.id.playing) {

            View parent = (View) v.getParent();
            // The row shows the indicator only when its track ids include the selected id.
            boolean visible = parseTrackIds(value).contains(getSelectedId());
            PlayingIndicator.updatePlayingIndicator(getActivity(), parent, visible, isSelectedPlaylistPlaying(), PlayerServiceClient.isPlaying());

            return null;
        } else {
            return value;
        }
    }

    protected void initSearchItem(MenuItem searchItem) {
        // Keeps the given item for later progress updates, and shows progress at once if a scan is
        // already pending.
        searchMenuItem = searchItem;
        boolean scanActive = MediaScanHelper.hasPendingScans(getActivity());
        if (scanActive) {
            ProgressMenuHelper.setProgressVisible(true, searchItem);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter and unregisters the scan receiver that onActivityCreated registered.
        setListAdapter(null);

        getActivity().unregisterReceiver(scanStateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // menu item that starts a media scan
            case 63:
                startScan();
                return true;
            default:
                return ActivityNavigator.handleMenuAction(getActivity(), item.getItemId());
        }
    }

    public void startScan() {
        // Progress is shown before the scan is requested; the scan-finished broadcast hides it
        // again.
        ProgressMenuHelper.setProgressVisible(true, searchMenuItem);
        ActivityNavigator.startMediaScan(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filter", filterText);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query becomes null, which removes the filter clause from buildQuery; the loader
        // restart rebuilds the query through getQuery.
        filterText = TextUtils.isEmpty(s) ? null : s;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    protected final String getQuery() {
        // Final, so subclasses change the query only through buildQuery, which always receives the
        // current filterText.
        return buildQuery(filterText);
    }

    @Override
    public String beforeSetViewText(TextView v, String value) {
        // An empty value shows the localized unknown label. getString throws IllegalStateException
        // when the fragment is detached, and the value is then kept as it was.
        if (TextUtils.isEmpty(value)) {
            try {
                value = getString(R.string.UNKNOWN_TAG_IN_MEDIABROWSER);
            } catch (IllegalStateException ise) {
            }
        }
        value = MediaUtils.fixEncoding(value);
        // The abbreviation view shows only the first character, uppercased: "jazz" becomes "J",
        // and an empty value becomes "?".
        if (v.getId() == R.id.icon_abbreviation) {
            if (value.length() > 0) {
                value = value.substring(0, 1).toUpperCase();
            } else {
                value = "?";
            }
        }
        return value;
    }

    @Override
    public void setFilter(String filter) {
        // Only a new, non-empty filter is applied; an equal or empty one leaves the current
        // filter. The search view is created if the menu has not built one yet, and setting its
        // query drives onQueryTextChange as in addSearchMenu.
        if (!filter.equals(filterText)) {
            if (!StringUtils.isEmpty(filter)) {
                if (searchView == null) {
                    searchView = new SearchView(getActivity());
                    searchView.setOnQueryTextListener(SearchableMediaBrowserFragment.this);
                }
                searchView.setQuery(filter, true);
                searchView.setIconified(false);
                onQueryTextSubmit(filter);
            }
        }
    }

    private void registerScanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardatro.TAG_SCANNER_STARTED");
        intentFilter.addAction("com.gardatro.TAG_SCANNER_FINISHED");
        intentFilter.addAction("com.gardatro.MEDIA_UPDATED");
        intentFilter.addAction("com.gardatro.COVER_ART_UPDATED_INTENT");
        getActivity().registerReceiver(scanStateReceiver, intentFilter);
    }

    private void applySelection(Playlist playlist, long objectId, long entryId, boolean isPlaying) {
        // The previous row is cleared using the old id and playlist before the fields change; the
        // row for the new selection is marked afterwards.
        PlayingIndicator.updatePlayingIndicator(getActivity(), findViewForId(getSelectedId()), false, isSelectedPlaylistPlaying(), isPlaying);
        selectedId = objectId;
        selectedEntryId = entryId;
        currentPlaylist = playlist;
        PlayingIndicator.updatePlayingIndicator(getActivity(), findViewForId(getSelectedId()), true, isSelectedPlaylistPlaying(), isPlaying);
    }

    public void selectPlaylist(Playlist playlist, long idx) {
        // A null playlist or an index of -1 is ignored. The index goes into the field chosen by
        // getIdType, and the other field is set to -1.
        if (playlist != null && idx != -1) {
            if (getIdType().equals(SelectionType.ID)) {
                applySelection(playlist, idx, -1L, PlayerServiceClient.isPlaying());
            } else if (getIdType().equals(SelectionType.ENTRY_ID)) {
                applySelection(playlist, -1L, idx, PlayerServiceClient.isPlaying());
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

    private boolean isSelectedPlaylistPlaying() {
        // Falls back to the player's playlist when none is stored. Returns true when that
        // playlist's type equals this list's playlist type.
        if(currentPlaylist == null){
            currentPlaylist = PlayerServiceClient.getCurrentPlaylist();
        }
        return currentPlaylist != null && getPlaylistType().equals(currentPlaylist.getType());
    }

    private View findViewForId (final long currentTrackId) {
        try {
            // Walks the visible children. Child i maps to adapter position firstVisible + i -
            // headerCount; with first visible 3 and no header, child 2 is position 5. Header rows
            // give negative positions and are skipped. Any exception during the scan leaves the
            // result null.
            for (int i = 0; i < getListView().getLastVisiblePosition() - getListView().getFirstVisiblePosition() + 1; i++) {

                View currentView = getListView().getChildAt(i);
                int currentPos = getListView().getFirstVisiblePosition() + i - getListView().getHeaderViewsCount();
                if (currentView != null && currentPos > -1) {
                    Set<Long> trackIds = extractTrackIds((Cursor) getAdapter().getItem(currentPos));
                    if (trackIds.contains(currentTrackId)) {
                        // the item view may be wrapped; the wrapper holds it as first child
                        return currentView instanceof ListItemWrapper ? ((ListItemWrapper) currentView).getChildAt(0) : currentView;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    protected Set<Long> parseTrackIds(String trackIds) {
        // Splits a comma-joined list such as "4,9,15" into {4, 9, 15}. Pieces that Long.decode
        // rejects are skipped, so "4,,x" gives {4}, and null gives an empty set.
        Set<Long> result = new HashSet<>();
        if (trackIds != null) {
            for (String trackId : trackIds.split(",")) {
                try {
                    result.add(Long.decode(trackId));
                } catch (NumberFormatException e1) { }
            }
        }
        return result;
    }

    /**
     * Subclasses return the track ids a row covers; findViewForId tests the selected id against
     * them.
     */
    protected abstract Set<Long> extractTrackIds(Cursor cursor);

    protected abstract PlaylistFactory.PlaylistType getPlaylistType();

    private long getSelectedId() {
        long ret;
        // Returns the stored id of the kind that getIdType picks.
        switch (getIdType()) {
            case ID:
                ret = selectedId;
                break;
            case ENTRY_ID:
                ret = selectedEntryId;
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return ret;
    }
}
