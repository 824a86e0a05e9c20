/*
 * Shows the episodes of one podcast feed as a list, newest first, from an SQL query over the
 * articles table filtered by feedId. Callers set the feed id and path, and both are kept across
 * recreation in the saved-instance bundle. A broadcast receiver restarts loader 0 when an article
 * state changes, and it is attached only between onResume and onPause; background state changes
 * restart the same loader through a main-thread Handler. Tapping a row acts on that row's state:
 * it can play the episode and add it to the podcast playlist, or change its state on a worker
 * thread. Options-menu items and the contextual action factory run article actions on the list
 * rows.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.gui.rss.SubscriptionHelper;
import com.gardatro.rss.Article;
import com.gardatro.rss.options.PodcastOptionsController;
import com.astroplayerdarfm.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpisodeListFragment2 extends PlayingTrackBrowserFragment {
    /**
     * File-system folder of the feed; playEpisode joins it with the article's file name to build
     * the track path.
     */
    private String feedPath;

    /**
     * Row layout given to the adapter; it is protected and not final so a subclass can change it
     * before createAdapterParams reads it.
     */
    protected int itemLayoutId = R.layout.episode_list_item;

    /**
     * Concatenated directly into the SQL of getQuery and queryPlayingPositions, so it must be set
     * before the list loads.
     */
    protected long feedId;

    /**
     * Restarts loader 0, the same id that reloadEpisodes uses, so the list is re-queried whenever
     * an "article.updated.state" broadcast arrives.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v("ASTROPLAYER", "Episodes update required");
            getLoaderManager().restartLoader(0, null, EpisodeListFragment2.this);
        }
    };

    /**
     * Matched by index to toViews: title to name, state to download_state, published to published,
     * absolute_FILENAME to playing; both arrays must keep the same length and order.
     */
    private static final String[] fromColumns = new String[] { "title", "state", "published", "absolute_FILENAME" };

    private static final int[] toViews = new int[] { R.id.name, R.id.download_state, R.id.published, R.id.playing };

    /**
     * Created with the fragment, so Runnables that worker threads post here run on the fragment's
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Turns published timestamps in milliseconds into text such as "5 Mar 14:30" in an English
     * locale.
     */
    private Format dateFormat = new SimpleDateFormat("d MMM HH:mm", Locale.getDefault());

    @Override
    protected ListAdapterParams getAdapterParams() {
        return createAdapterParams();
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setFeedPath(String feedPath) {
        this.feedPath = feedPath;
    }

    public String getFeedPath() {
        return feedPath;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onActivityCreated.
        outState.putLong("feed_id", feedId);
        outState.putString("feed_path", feedPath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restored before the super call so the superclass already sees the saved feed id and path
        // during activity creation.
        if (savedInstanceState != null) {
            feedId = savedInstanceState.getLong("feed_id");
            feedPath = savedInstanceState.getString("feed_path");
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each register here has one matching unregister in onPause, so the receiver is attached
        // only while the fragment is resumed.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("article.updated.state");
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void selectCurrentlyPlaying() {
        // listItemPositions is the number of feed episodes published later than the current one,
        // which is its zero-based row in the descending list. With 3 newer episodes the row is 3
        // and the selection is set to 3.
        Cursor cur = queryPlayingPositions();
        try {
            // A null cursor or an empty result leaves the current selection unchanged.
            if (cur != null)
                if (cur.moveToFirst())
                    getListView().setSelection(cur.getInt(cur.getColumnIndex("listItemPositions")));
        } finally {
            // Closing in finally releases the cursor even if setSelection throws.
            DbUtils.closeCursor(cur);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    protected boolean containsTrack(Cursor cursor, String currentTrackPath) {
        return cursor.getString(cursor.getColumnIndex("absolute_FILENAME")).equals(currentTrackPath);
    }

    @Override
    protected boolean containsTrack(String path, String currentTrackPath) {
        return path.equals(getCurrentTrackPath());
    }

    /**
     * Builds the adapter settings in three nested layers: column-to-view mapping, then the podcast
     * icon drawn with the application's image loader, then selection, check-box and
     * checked-background settings. It needs an attached activity, because it reads the Application
     * and the resources.
     */
    protected ItemViewParams createAdapterParams() {
        ListAdapterParams.ListParamsBuilder listParamsBuilder = new ListAdapterParams.ListParamsBuilder()
                .setLayoutId(itemLayoutId).setFrom(fromColumns).setTo(toViews);

        ListItemParams.ListItemParamsBuilder listItemParamsBuilder = new ListItemParams.ListItemParamsBuilder()
                .setListParams(listParamsBuilder)
                .setImageLoader(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
                .setDefaultImage(R.drawable.ic_list_podcast)
                .setImageViewId(R.id.icon);

        return new ItemViewParams.ItemViewParamsBuilder()
                .setListItemParams(listItemParamsBuilder)
                .setSelectionTriggerViewIds(new int[] { R.id.icon })
                .setCheckBoxLayoutId(R.id.checkBoxLayout)
                .setCheckedIconId(R.id.checked_icon)
                .setCheckedBackgroundColor(getResources().getColor(R.color.very_dark_gray))
                .build();
    }

    @Override
    protected String getQuery() {
        // The id column is aliased as _id, which the actions below use as their id column.
        // Newest-first order makes a row's index equal the number of newer episodes, which
        // queryPlayingPositions relies on.
        return "select id _id, " +
                "title, " +
                "absolute_FILENAME, " +
                "state, " +
                "published " +
                "from articles where feed_id = " + feedId + " order by published DESC";
    }

    // Finds the list position of the episode that is current in the podcast playlist
    private Cursor queryPlayingPositions() {
        // The caller owns the returned cursor; selectCurrentlyPlaying closes it.
        return (Cursor) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Cursor queryPositions(SQLiteDatabase db) {
                // For each downloaded episode, the query counts all newer episodes (its list row)
                // and the newer downloaded ones (its place among downloaded episodes). It keeps
                // the episode whose place equals the player's playlist position. Example: at
                // playlist position 1 it picks the second-newest downloaded episode; if two
                // undownloaded episodes are also newer, listItemPositions is 3.
                String query = String.format("select state, "
                        + "(select count(state) from (select state, published from articles where feed_id = %d order by published DESC) as inner_list_table where inner_list_table.published > list_table.published) as listItemPositions, "
                        + "(select count(state) from (select state, published from articles where feed_id = %d order by published DESC) as inner_list_table where inner_list_table.published > list_table.published and state = %d) as playlistPositions "
                        + "from (select state, published from articles where feed_id = %d order by published DESC) as list_table where state = %d and playlistPositions = %d",
                        feedId,
                        feedId,
                        Article.STATE_DOWNLOADED,
                        feedId,
                        Article.STATE_DOWNLOADED,
                        PlayerServiceClient.getPlaylistPosition()
                );
                return db.rawQuery(query, null);
            }

            @Override
            public Object run(SQLiteDatabase database) {
                return queryPositions(database);
            }
        }, true);
    }

    @Override
    public String beforeSetViewText(TextView view, String articleState) {
        // Runs for each bound text view; articleState holds whatever column value is bound to that
        // view, not only the state.
        if (view.getId() == R.id.download_state) {
            // Parses the numeric state text. A state that matches no case keeps the view's current
            // color, but Article.states still needs an entry at that index.
            Integer state = Integer.decode(articleState);
            switch (state) {
                case Article.STATE_INQUEUE:
                    view.setTextColor(Color.YELLOW);
                    break;
                case Article.STATE_DOWNLOADED:
                    view.setTextColor(Color.GREEN);
                    break;
                case Article.STATE_SKIPPED:
                case Article.STATE_REMOVED:
                    view.setTextColor(Color.GRAY);
                    break;
                case Article.STATE_ERROR:
                    view.setTextColor(Color.RED);
                    break;
            }
            return getString(Article.states[state]);
        } else if (view.getId() == R.id.published) {
            // If the timestamp is missing or not a number, the exception is swallowed and the
            // field is left blank rather than stopping the binding.
            String text = "";
            try {
                text = getActivity().getString(R.string.PUBLISHED) + " " + dateFormat.format(new Date(Long.parseLong(articleState)));
            } catch (Exception ignore) {}
            return text;
        } else {
            return super.beforeSetViewText(view, articleState);
        }
    }

    @Override
    public int getIdOfContextMenu() {
        return R.menu.podcasts_cab;
    }

    @Override
    public ActionFactory getContextActionFactory() {
        return new EpisodeActionFactory();
    }

    @Override
    protected void performListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) getAdapter().getItem(position);
        // The action depends only on this row's state; a state not listed below does nothing.
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        switch (state) {
            case Article.STATE_INQUEUE:
                skipEpisodeAsync(id);
                break;
            case Article.STATE_DOWNLOADED:
                downloadEpisode(id);
                break;
            case Article.STATE_SKIPPED:
                deleteEpisodeAsync(id);
                break;
            case Article.STATE_REMOVED:
                deleteEpisodeAsync(id);
                break;
            case Article.STATE_ERROR:
                deleteEpisodeAndReload(id);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        FragmentActivity context = getActivity();
        // Holds every row index from 0 to count-1 so the bulk menu actions apply to all episodes;
        // for example, 4 rows give {0,1,2,3}.
        final int[] positions = new int[getAdapter().getCount()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }

        Action2 action = null;
        switch (item.getItemId()) {
            // These item ids are the ones added in onPrepareOptionsMenu; -1L is passed as the
            // action id because these items come from the options menu, not the contextual menu.
            case 68:
                action = new SetArticleStateAction(-1L, getAdapter().getCursor(), context, "_id", Article.STATE_INQUEUE);
                processed = true;
                break;
            case 69:
                action = new DeleteArticlesAction(-1L, getAdapter().getCursor(), context, "_id");
                processed = true;
                break;
            case 88:
                action = new SetArticleStateAction(-1L, getAdapter().getCursor(), context, "_id", Article.STATE_SKIPPED);
                processed = true;
                break;
            case 66:
                openPodcastOptions();
                processed = true;
                break;
        }
        // Only the three bulk items create an action; the options item opens a screen directly, so
        // it skips this block.
        if (action != null) {
            action.setSelectedPositions(positions);
            action.execute();
        }
        return processed;
    }

    private void openPodcastOptions() {
        Intent intent = new Intent(getActivity(), PodcastOptionsController.class);
        startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first stops repeated preparation from adding the same items again.
        menu.clear();
        MenuItemCompat.setShowAsAction(menu.add(0, 68, 0, R.string.DOWNLOAD_ALL).setIcon(R.drawable.ic_action_download), 2);
        MenuItemCompat.setShowAsAction(menu.add(0, 69, 0, R.string.DELETE_ALL).setIcon(R.drawable.ic_action_discard), 1);
        MenuItemCompat.setShowAsAction(menu.add(0, 88, 0, R.string.SKIP_ALL), 1);
        MenuItemCompat.setShowAsAction(menu.add(0, 66, 0, R.string.OPTIONS), 0);
    }

    private void downloadEpisode(long id) {
        // The task's constructor loads the article and feed on this thread. Playback then switches
        // to the episode's file, and execute starts adding it to the playlist.
        PlaylistAddTask podcastPlaylistTask = new PodcastPlaylistTask(id, getActivity());
        playEpisode(id);
        podcastPlaylistTask.execute();
    }

    private void playEpisode(long id) {
        Article article = ArticleDao.getArticleById(getActivity().getApplicationContext(), id);
        // If no article is found for the id, playback is not switched.
        if (article != null) {
            String fileName = SubscriptionHelper.getArticleFileName(feedPath, article.getFileName());
            forceSwitchPlayingTrack(fileName);
        }
    }

    /**
     * Starts each Runnable on a new plain thread; it is protected so a subclass can run background
     * work another way.
     */
    protected void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    private void deleteEpisodeAsync(final long id) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                markEpisodeDeleted(id);
                // Called from the worker thread; reloadEpisodes moves the loader restart back to
                // the handler's thread.
                reloadEpisodes();
            }
        });
    }

    protected void markEpisodeDeleted(long id) {
        ArticleDao.setStateById(getActivity().getApplicationContext(), id, Article.STATE_INQUEUE);
    }

    private void skipEpisodeAsync(final long id) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                markEpisodeSkipped(id);
                reloadEpisodes();
            }
        });
    }

    protected void markEpisodeSkipped(long id) {
        ArticleDao.setStateById(getActivity().getApplicationContext(), id, Article.STATE_SKIPPED);
    }

    private void deleteEpisodeAndReload(final long id) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ArticleDao.setStateById(getActivity().getApplicationContext(), id, Article.STATE_INQUEUE);
                reloadEpisodes();
            }
        });
    }

    /**
     * Can be called from worker threads, because the restart is posted to handler and runs on the
     * thread that created the fragment.
     */
    protected void reloadEpisodes() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(0, null, EpisodeListFragment2.this);
            }
        });
    }

    @Override
    public boolean onPrepareActionMode(ActionModeHandle actionModeHandle, Menu menu) {
        int[] checked = getAdapter().getSelectedPositions();
        int size = checked.length;
        return true;
    }

    /**
     * Turns contextual-menu item ids into actions bound to the adapter's cursor and its "_id"
     * column; an unknown id throws instead of returning null.
     */
    public class EpisodeActionFactory implements ActionFactory {
        @Override
        public Action2 getAction(int actionId) {
            Action2 action;

            FragmentActivity context = getActivity();
            switch (actionId) {
                case R.id.EpisodeDetailsAction:
                    action = new ShowArticleInfoAction(actionId, getAdapter().getCursor(), context, "_id");
                    break;
                case R.id.DeletePodcastAction:
                    action = new DeleteArticlesAction(actionId, getAdapter().getCursor(), context, "_id");
                    break;
                case R.id.SkipAllEpisodesAction:
                    action = new SetArticleStateAction(actionId, getAdapter().getCursor(), context, "_id", Article.STATE_SKIPPED);
                    break;
                case R.id.DownloadPodcastAction:
                    action = new SetArticleStateAction(actionId, getAdapter().getCursor(), context, "_id", Article.STATE_INQUEUE);
                    break;
                default:
                    throw new UnsupportedOperationException("Action with id = " + actionId + " is not supported");
            }

            return action;
        }
    }
}
