/*
 * Shows one podcast feed's episodes as a list backed by a loader query over the articles table,
 * and turns taps and menu actions into download-state changes. Taps and options-menu actions write
 * new states through ArticleDao on a new background thread. They then post a restart of loader 0
 * to the handler's thread so the list re-queries. The broadcast receiver, registered in onResume
 * and removed in onPause, and the delete task's finish listener restart the same loader. feedId
 * must be set before loading starts, or restored from the saved bundle, because the query and
 * every bulk action read it.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.rss.Article;
import com.astroplayerdarfm.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List of episodes from specified podcast feed.
 */
public class EpisodeListFragment extends BaseBrowserFragment
{
    /**
     * Feed whose articles are listed; it is spliced into the SQL text by getQuery,
     * queryCurrentlyPlaying and the bulk actions, so it must be set before any of them run.
     */
    protected long feedId;
    private String feedPath;
    /**
     * Holds an ArticleDeleteTask created in onActivityCreated; the delete confirmation runs it
     * with this feed's id, and its finish listener reloads the list.
     */
    private BackgroundArticleTask downloader;
    /**
     * Protected and read by buildAdapterConfig, so a subclass may change the row layout before the
     * adapter configuration is built.
     */
    protected int listItemLayout = R.layout.darfm_episode_list_item;
    /** Receiver for updates of articles or podcasts states (forces refreshing of UI) */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.v("ASTROPLAYER", "Episodes update required");
            // Restarting loader 0 re-runs getQuery, so the state labels and colours follow the
            // database.
            getLoaderManager().restartLoader(0, null, EpisodeListFragment.this);
        }
    };
    /**
     * Bound to the looper of the thread that constructs the fragment; reloadArticles posts through
     * it to leave worker threads before restarting the loader.
     */
    private Handler handler = new Handler();
    /**
     * Parallel arrays: cursor column i is bound to view i, so title goes to name, state to
     * download_state, published to published and file_name to playing. Both must keep the same
     * length and order.
     */
    private static final String[] columnNames = new String[] {"title", "state", "published", "file_name"};
    private static final int[] viewIds = new int[] {R.id.name, R.id.download_state, R.id.published, R.id.playing};
    /**
     * Formats the published timestamps; in an English locale, 5 March at 14:07 local time becomes
     * "5 Mar 14:07".
     */
    private Format dateFormat = new SimpleDateFormat("d MMM HH:mm", Locale.getDefault());

    @Override
    protected ListAdapterParams getAdapterParams()
    {
        return buildAdapterConfig();
    }

    public void setFeedId(long feedId)
    {
        this.feedId = feedId;
    }

    public void setFeedPath(String feedPath)
    {
        this.feedPath = feedPath;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment can rebuild its query without the caller setting the feed
        // again.
        outState.putLong("feed_id", feedId);
        outState.putString("feed_path", feedPath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Restored values replace whatever setFeedId and setFeedPath set before recreation.
        if (savedInstanceState != null)
        {
            feedId = savedInstanceState.getLong("feed_id");
            feedPath = savedInstanceState.getString("feed_path");
        }
        downloader = new ArticleDeleteTask(getActivity().getApplicationContext());
        downloader.setListener(new BackgroundArticleTask.FinishedListener()
        {
            @Override
            public void onFinished()
            {
                getLoaderManager().restartLoader(0, null, EpisodeListFragment.this);
            }
        });

        // The superclass call comes after feedId is restored and the delete task exists, so
        // anything it triggers sees the restored feed.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("article.updated.state");
        // Registered only while resumed; onPause unregisters it, and the two calls must stay
        // paired.
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void selectCurrentlyPlaying()
    {
        // The query yields the downloaded article of this feed whose rank among downloaded
        // articles equals the player's playlist position.
        Cursor cur = queryCurrentlyPlaying();
        try
        {
            // No row means the playing item is not in this feed; the current selection is then
            // left unchanged.
            if (cur != null && cur.moveToFirst())
            {
                int currentPosition = cur.getInt(cur.getColumnIndex("listItemPositions"));
                // listItemPositions counts the feed's articles published later than this one; for
                // 3 newer articles the selection is 3.
                getListView().setSelection(currentPosition);
            }
        }
        finally
        {
            // Closed in finally, so the cursor is released even if reading the column or setting
            // the selection throws.
            DbUtils.closeCursor(cur);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateReceiver);
    }

    protected ItemViewParams buildAdapterConfig()
    {
        // Three nested builders: list params (layout, columns, views), then item params adding
        // image loading with a podcast placeholder into R.id.icon, then view params adding
        // check-box and highlight settings; only the outermost is built.
        ListAdapterParams.ListParamsBuilder listBuilder = new ListAdapterParams.ListParamsBuilder().setLayoutId(listItemLayout)
                .setColumnNames(columnNames).setViewIds(viewIds);
        ListItemParams.ListItemParamsBuilder listItemBuilder = new ListItemParams.ListItemParamsBuilder()
                .setAdapterParams(listBuilder).setImageLoader(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
                .setPlaceholderResource(R.drawable.ic_list_podcast).setImageViewId(R.id.icon);
        ItemViewParams viewParams = new ItemViewParams.ItemViewParamsBuilder().setItemParams(listItemBuilder)
                .setIconViewIds(new int[] {R.id.icon}).setCheckBoxLayoutId(R.id.checkBoxLayout).setCheckedIconId(R.id.checked_icon)
                .setHighlightColor(getResources().getColor(R.color.very_dark_gray)).build();

        return viewParams;
    }

    @Override
    protected String getQuery()
    {
        // The _id alias is the row id column that Android cursor adapters require. Rows are
        // ordered newest first by published.
        return "select id _id, title, file_name, state, published from articles where feed_id = " + feedId + " order by published DESC";
    }


    private Cursor queryCurrentlyPlaying()
    {
        Object obj = DatabaseManager.peekInstance().execute(new DatabaseTask()
        {
            @Override
            public Object run(SQLiteDatabase db)
            {
                return query(db);
            }

            public Cursor query(SQLiteDatabase db)
            {
                // Every subquery lists this feed's articles newest first. For each downloaded row,
                // listItemPositions counts all newer articles and playlistPositions counts the
                // newer downloaded ones. The outer filter keeps the row whose playlistPositions
                // equals the player's position. Example: downloaded rows at list positions 0, 2
                // and 5 have playlist positions 0, 1 and 2, so playlist position 2 selects list
                // row 5.
                String query = "select state, (select count(state) from (select state, published from articles where feed_id = %d order by published DESC) " +
                        "as inner_list_table where inner_list_table.published > list_table.published) as listItemPositions, "
                        + "(select count(state) from (select state, published from articles where feed_id = %d order by published DESC) as "
                        + "inner_list_table where inner_list_table.published > list_table.published and state = %d) as playlistPositions "
                        + "from (select state, published from articles where feed_id = %d order by published DESC) as list_table where state = %d"
                        + " and playlistPositions = %d";

                // Fills the six %d markers in order: feed, feed, downloaded state, feed,
                // downloaded state, playlist position.
                Object[] args = new Object[]{feedId, feedId, Article.STATE_DOWNLOADED, feedId, Article.STATE_DOWNLOADED, PlayerServiceClient.getPlaylistPosition()};
                return db.rawQuery(String.format(query, args), null);
            }
        }, true);
        return (Cursor) obj;
    }

    @Override
    public String beforeSetViewText(TextView textView, String dataValue)
    {
        String result;
        // The state column holds a number: it is decoded, sets the text colour, and is replaced by
        // the string resource that Article.states holds at that index.
        if (textView.getId() == R.id.download_state)
        {
            Integer val = Integer.decode(dataValue);
            switch (val)
            {
                case Article.STATE_INQUEUE:
                    textView.setTextColor(Color.YELLOW);
                    break;
                case Article.STATE_DOWNLOADED:
                    textView.setTextColor(Color.GREEN);
                    break;
                case Article.STATE_SKIPPED:
                case Article.STATE_REMOVED:
                    textView.setTextColor(Color.GRAY);
                    break;
                case Article.STATE_ERROR:
                    textView.setTextColor(Color.RED);
                    break;
            }
            // val indexes Article.states directly, so each state value must be a valid index into
            // that array.
            result = getString(Article.states[val]);
        }
        else if (textView.getId() == R.id.published)
        {
            // Stays empty when the value does not parse as a number, for example a null published
            // value, because the catch swallows the parse error.
            result = "";
            // printing published dates
            try
            {
                result =  getActivity().getString(R.string.PUBLISHED) + " " + dateFormat.format(new Date(Long.parseLong(dataValue)));
            }
            catch (Exception e)
            {}
        }
        else
            result = super.beforeSetViewText(textView, dataValue);

        return result;
    }

    @Override
    public int getIdOfContextMenu()
    {
        // The same menu is also inflated as the options menu in onCreateOptionsMenu.
        return R.menu.darfm_podcasts_cab;
    }

    @Override
    public ActionFactory getContextActionFactory()
    {
        return new EpisodeActionFactory();
    }

    @Override
    protected void performListItemClick(ListView l, View v, int position, long id)
    {
        // The adapter hands back its cursor moved to this position, so state is read from the
        // tapped row.
        Cursor cur = (Cursor)getAdapter().getItem(position);
        int state = cur.getInt(cur.getColumnIndex("state"));
        // A tap moves the episode one step: queued becomes skipped, downloaded starts playback,
        // skipped or removed is queued, and error is queued again. Any other state does nothing.
        switch (state)
        {
            case Article.STATE_INQUEUE:
                skipArticleAsync(id);
                break;
            case Article.STATE_DOWNLOADED:
                runArticleTask(id);
                break;
            case Article.STATE_SKIPPED:
                queueDownloadAsync(id);
                break;
            case Article.STATE_REMOVED:
                queueDownloadAsync(id);
                break;
            case Article.STATE_ERROR:
                requeueDownloadAsync(id);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes every item already in the menu, including any the superclass call just
        // added, so only the episode actions and Options remain.
        menu.clear();
        inflater.inflate(R.menu.darfm_podcasts_cab, menu);

        // adding options
        MenuItem item = menu.add(Menu.NONE, 84, Menu.NONE, getString(R.string.OPTIONS));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch(item.getItemId())
        {
            case R.id.DownloadPodcastAction:
                downloadAllEpisodes();
			    break;
            case R.id.DeletePodcastAction:
                confirmDeleteDownloads();
                break;
		    case R.id.SkipAllEpisodesAction:
                skipAllEpisodes();
                break;
            default:
                // Any other id is passed on, and its result tells Android whether the item was
                // handled.
                result = ActivityNavigator.handleMenuAction(getActivity(), item.getItemId());
                break;
        }
        return result;
    }

    protected void skipAllEpisodes()
    {
        runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                // getActivity() is read on the worker thread, so this relies on the fragment still
                // being attached when the thread runs.
                List<Article> articles = ArticleDao.getArticles(getActivity().getApplicationContext(), "feed_id = " + feedId);
                List<Long> ids = new ArrayList<Long>(articles.size());
                for (Article article : articles)
                {
                    // Only queued articles become skipped; downloaded, errored and other states
                    // keep their value.
                    if (article.getState() == Article.STATE_INQUEUE)
                        ids.add(article.getArticleId());
                }
                ArticleDao.setStateForIds(getActivity().getApplicationContext(), ids, Article.STATE_SKIPPED);
                // reloadArticles posts the restart back through the handler, because the loader is
                // restarted from the handler's thread rather than this worker.
                reloadArticles();
            }
        });
    }

    protected void confirmDeleteDownloads()
    {
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.CONFIRMATION)
            .setMessage(R.string.DARFM_REMOVE_DOWNLOADED_FILES_CONFIRMATION)
            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Runs the delete task for this feed only; its finish listener then reloads
                    // the list.
                    downloader.execute(new long[] {feedId});
                }
            })
            .setNegativeButton(R.string.NO, null)
            .show();
        }


    protected void downloadAllEpisodes()
    {
        runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                List<Article> articles = ArticleDao.getArticles(getActivity().getApplicationContext(), "feed_id = " + feedId);
                List<Long> ids = new ArrayList<Long>(articles.size());
                for (Article article : articles)
                {
                    // Every article not yet downloaded is queued, including skipped, removed and
                    // errored ones; if none qualify, the id list is empty.
                    if (article.getState() != Article.STATE_DOWNLOADED)
                        ids.add(article.getArticleId());
                }
                ArticleDao.setStateForIds(getActivity().getApplicationContext(), ids, Article.STATE_INQUEUE);
                reloadArticles();
            }
        });
    }

    private void runArticleTask(long id)
    {
        // Only downloaded rows reach this, through performListItemClick.
        new DarfmFeedPlaybackTask(id, getActivity()).execute();
    }

    protected void runInBackground(Runnable runnable)
    {
        // Each call starts its own thread, so separate actions are not ordered against each other.
        new Thread(runnable).start();
    }

    private void queueDownloadAsync(final long id)
    {
        runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                queueDownload(id);
                reloadArticles();
            }
        });
    }

    protected void queueDownload(long id)
    {
        // Runs on the caller's thread and does not reload; queueDownloadAsync adds the thread and
        // the reload.
        ArticleDao.setStateById(getActivity().getApplicationContext(), id, Article.STATE_INQUEUE);
    }

    private void skipArticleAsync(final long id)
    {
        runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                skipArticle(id);
                reloadArticles();
            }
        });
    }

    protected void skipArticle(long id)
    {
        ArticleDao.setStateById(getActivity().getApplicationContext(), id, Article.STATE_SKIPPED);
    }

    private void requeueDownloadAsync(final long id)
    {
        runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                ArticleDao.setStateById(getActivity().getApplicationContext(), id, Article.STATE_INQUEUE);
                reloadArticles();
            }
        });
    }

    protected void reloadArticles()
    {
        // Callers run on worker threads; posting moves the loader restart onto the handler's
        // looper.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                getLoaderManager().restartLoader(0, null, EpisodeListFragment.this);
            }
        });
    }

    /**
     * Builds the contextual actions over the adapter's current cursor, taking row ids from its _id
     * column; any other menu id throws UnsupportedOperationException.
     */
    public class EpisodeActionFactory implements ActionFactory
    {
        @Override
        public Action2 getAction(int id)
        {
            FragmentActivity activity = getActivity();
            Action2 action;
            switch (id)
            {
                case R.id.DownloadPodcastAction:
                    // Unlike the options-menu versions, these set the chosen rows to queued or
                    // skipped without checking their current state.
                    action = new SetArticleStateAction(id, getAdapter().getCursor(), activity, "_id", Article.STATE_INQUEUE);
                    break;
                case R.id.DeletePodcastAction:
                    action = new DeleteArticlesAction(id, getAdapter().getCursor(), activity, "_id");
                    break;
                case R.id.SkipAllEpisodesAction:
                    action = new SetArticleStateAction(id, getAdapter().getCursor(), activity, "_id", Article.STATE_SKIPPED);
                    break;
                default:
                    throw new UnsupportedOperationException("Action with id = " + id + " is not supported");
            }
            return action;
        }
    }
}
