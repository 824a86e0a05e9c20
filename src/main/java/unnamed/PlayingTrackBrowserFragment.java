/*
 * Base for list fragments that mark the row holding the currently playing track. It remembers the
 * current track path and playlist, and moves the indicator when the Synchronizer syncs, when the
 * player reports a position change, and when a play-state broadcast arrives. Subclasses decide,
 * through the two containsTrack methods, whether a row or a bound value includes a given path. The
 * registrations made in onResume are undone in onPause, so the fragment listens only while
 * resumed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

public abstract class PlayingTrackBrowserFragment extends BaseListFragment implements Syncable, PositionListener {
    /**
     * Placeholder text for rows whose bound value is empty.
     */
    public static final String UNKNOWN = "<unknown>";
    private Playlist currentPlaylist;
    private String currentTrackPath;
    /**
     * On a play-state change only the indicator of the current row is refreshed, to show playing
     * or paused; the stored path stays as it is.
     */
    private final BroadcastReceiver playChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gardatro.playstatechanged")) {
                PlayingIndicator.updatePlayingIndicator(PlayingTrackBrowserFragment.this.getActivity(), PlayingTrackBrowserFragment.this.getListViewForTrack(PlayingTrackBrowserFragment.this.currentTrackPath), true, PlayingTrackBrowserFragment.this.isCurrentPlaylistType(), PlayerServiceClient.isPlaying());
            }
        }
    };

    protected abstract boolean containsTrack(Cursor cursor, String trackPath);

    protected abstract boolean containsTrack(String value, String trackPath);

    @Override
    public void onResume() {
        super.onResume();
        Synchronizer.register(this);
        // The initial forced sync and the callback registration are posted to the UI thread from
        // the background runnable, and are skipped if the fragment has lost its activity by then.
        PlayerServiceClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (PlayingTrackBrowserFragment.this.getActivity() != null) {
                    PlayingTrackBrowserFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Synchronizer.syncAll(true);
                            PlayerServiceClient.registerCallback2();
                        }
                    });
                }
            }
        });
        PlayerServiceClient.addListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardatro.playstatechanged");
        getActivity().registerReceiver(this.playChangeReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerServiceClient.unregisterCallbackInBackground();
        Synchronizer.unregister(this);
        PlayerServiceClient.removeListener(this);
        getActivity().unregisterReceiver(this.playChangeReceiver);
    }

    @Override
    public String beforeSetViewImage(ImageView v, String valueNames) {
        // The playing icon is drawn here and null is returned for it; other image views get their
        // value back unchanged.
        if (v.getId() == R.id.playing) {
            View parent = (View) v.getParent();
            boolean visible = containsTrack(valueNames, this.currentTrackPath);
            PlayingIndicator.updatePlayingIndicator(getActivity(), parent, visible, isCurrentPlaylistType(), PlayerServiceClient.isPlaying());
            return null;
        }
        return valueNames;
    }

    static String getCurrentTrackPath() {
        String path = TrackRepository.getPath(PlayerServiceClient.getCurrentTrack());
        return path;
    }

    /**
     * The old row is cleared before the fields change, because getListViewForTrack finds the row
     * by the stored path; the new row is marked afterwards. Both lookups find only rows that are
     * on screen.
     */
    private void switchPlayingTrack(Playlist playlistType, String path, boolean playing) {
        PlayingIndicator.updatePlayingIndicator(getActivity(), getListViewForTrack(this.currentTrackPath), false, isCurrentPlaylistType(), playing);
        this.currentTrackPath = path;
        this.currentPlaylist = playlistType;
        PlayingIndicator.updatePlayingIndicator(getActivity(), getListViewForTrack(this.currentTrackPath), true, isCurrentPlaylistType(), playing);
    }

    public void forceSwitchPlayingTrack(String path) {
        // Ignored until some playlist is known, and also when the path is empty, so the indicator
        // is never moved to a blank path.
        if (this.currentPlaylist != null && !StringUtils.isEmpty(path)) {
            switchPlayingTrack(this.currentPlaylist, path, PlayerServiceClient.isPlaying());
        }
    }

    @Override
    public void sync(boolean immediate) {
        final String path = getCurrentTrackPath();
        // A non-immediate sync acts only when the playing path differs from the stored one; the
        // view update is posted to the UI thread.
        if (immediate || !StringUtils.equalsNullSafe(this.currentTrackPath, path)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayingTrackBrowserFragment.this.switchPlayingTrack(PlayerServiceClient.getCurrentPlaylist(), path, PlayerServiceClient.isPlaying());
                }
            });
        }
    }

    @Override
    public void positionChanged(final long playlistId, int position, final long mediaTrackId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The track id and playlist id reported by the player are turned into a path and a
                // stored playlist before the switch.
                String s = TrackRepository.getPath(mediaTrackId);
                Playlist playlist = PlaylistDao.getPlaylist2(playlistId);
                PlayingTrackBrowserFragment.this.switchPlayingTrack(playlist, s, PlayerServiceClient.isPlaying());
            }
        });
    }

    private View getListViewForTrack(String trackPath) {
        // Scans only the visible children. Child i sits at adapter position firstVisible + i -
        // headerCount; with first visible 5 and one header, child 2 is position 6. Header rows
        // give negative positions and are skipped.
        for (int i = 0; i < getListView().getLastVisiblePosition() - getListView().getFirstVisiblePosition() + 1; i++) {
            View maybeTrack = getListView().getChildAt(i);
            int currentPos = (getListView().getFirstVisiblePosition() + i) - getListView().getHeaderViewsCount();
            if (maybeTrack != null && currentPos > -1) {
                Cursor cursor = (Cursor) getAdapter().getItem(currentPos);
                if (containsTrack(cursor, trackPath)) {
                    return maybeTrack;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the fragment is not attached, the item is reported as handled and nothing is done.
        if (isAdded()) {
            return ActivityNavigator.handleMenuAction(getActivity(), item.getItemId());
        }
        return true;
    }

    @Override
    public String beforeSetViewText(TextView v, String value) {
        // Empty or null values show <unknown>, and the result is passed through
        // MediaUtils.fixEncoding.
        return MediaUtils.fixEncoding(TextUtils.isEmpty(value) ? UNKNOWN : value);
    }

    private boolean isCurrentPlaylistType() {
        // True only when the current playlist is a podcast playlist; this flag is passed on to the
        // indicator.
        return this.currentPlaylist != null && this.currentPlaylist.getType().equals(PlaylistFactory.PlaylistType.PODCAST);
    }
}
