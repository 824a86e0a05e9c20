/*
 * Lists podcast feeds that have at least one article, each with its title, last publication and
 * article counts, optionally narrowed by a search typed into the action bar. getQuery builds the
 * SQL that the loader runs, and beforeSetViewText turns the packed count columns into colored
 * title and state text. Tapping a row starts a DarfmDownloadTask for that feed, the overflow
 * button opens its episode list, and multi-selection offers the actions from ActionFactory. Update
 * and state broadcasts toggle the refresh spinner or reload the list.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.components.options.Options;
import com.gardatro.darfm.DarfmEpisodeListActivity;
import com.gardatro.darfm.DarfmTabActivity;
import com.gardatro.gui.rss.SubscriptionHelper;
import com.gardatro.rss.Article;
import com.gardatro.rss.service.UpdateService;
import com.astroplayerdarfm.R;

import java.util.StringTokenizer;

public class PodcastListFragment2 extends BaseBrowserFragment implements SearchView.OnQueryTextListener
        , AdapterView.OnItemLongClickListener
        , ActionModeHandle.OverflowClickListener
        , ItemActionListener {

    /**
     * Columns bound by position to the views in viewIds: title to name, last_update to last_update
     * and downloaded_inqueue to state.
     */
    private static final String[] PROJECTION = new String[] {
            "title",
            "last_update",
            "downloaded_inqueue",
    };

    private static final int[] viewIds = new int[] {R.id.name, R.id.last_update, R.id.state};

    private SearchView searchView;

    private MenuItem refreshItem;

    private FeedUpdater updater;

    private String filter;

    /**
     * Used only for the delayed reload scheduled by the update receiver.
     */
    private Handler handler;

    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 777:
                    if (isAdded()) {
                        // Message 777 restarts the list loader, but only while the fragment is
                        // still attached to an activity.
                        getLoaderManager().restartLoader(0, null, PodcastListFragment2.this);
                    }
                    break;
            }
        }
    }

    @Override
    protected ListAdapterParams getAdapterParams() {
        return createListParams();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the search text before the superclass runs, so any query built during that call
        // already sees it.
        filter = savedInstanceState != null ? savedInstanceState.getString("filter") : null;
        super.onActivityCreated(savedInstanceState);

        getAdapter().setItemActionListener(this);
        getListView().setOnItemLongClickListener(this);
        // Multiple choice lets several feeds be selected at once for the contextual actions.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        registerUpdateReceiver();
        updater = new FeedUpdater(getActivity());
        handler = new RefreshHandler();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver set up in onActivityCreated, so the two calls must stay paired.
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filter", filter);
    }

    @Override
    public int getIdOfContextMenu() {
        return R.menu.darfm_podcasts_cab;
    }

    @Override
    public ActionFactory getContextActionFactory() {
        return new ActionFactory();
    }

    public class ActionFactory implements unnamed.ActionFactory {
        @Override
        public Action2 getAction(int actionId) {
            // Every action works on the adapter's current cursor and reads feed ids from its _id
            // column.
            FragmentActivity activity = getActivity();
            switch (actionId) {
                case R.id.DownloadPodcastAction:
                    // Passes SKIPPED and REMOVED as the state array and INQUEUE as the new state.
                    return new SetArticleFlagsAction(
                            actionId,
                            getAdapter().getCursor(),
                            activity,
                            "_id",
                            new int[] {Article.STATE_SKIPPED, Article.STATE_REMOVED},
                            Article.STATE_INQUEUE
                    );
                case R.id.SkipAllEpisodesAction:
                    // Passes INQUEUE as the state array and SKIPPED as the new state.
                    return new SetArticleFlagsAction(
                            actionId,
                            getAdapter().getCursor(),
                            activity,
                            "_id",
                            new int[] {Article.STATE_INQUEUE},
                            Article.STATE_SKIPPED
                    );
                case R.id.DeletePodcastAction:
                    return new DeleteFeedsAction(
                            actionId,
                            getAdapter().getCursor(),
                            activity,
                            "_id");
            }
            // Any other action id throws instead of returning null.
            throw new UnsupportedOperationException("Action with id = " + actionId + " is not supported");
        }
    }


    @Override
    protected void performListItemClick(ListView listView, View view, int i, long l) {
        // The row id l is the feed's id, taken from the query's _id column.
        DarfmDownloadTask darfmDownloadTask = new DarfmDownloadTask(l, (DarfmTabActivity) getActivity());
        darfmDownloadTask.execute();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(getActivity() != null) {
            menu.clear();

            // A new SearchView is built each time the menu is prepared. An active filter is put
            // back into it and the view is expanded, so the search stays visible.
            searchView = new SearchView(getActivity());
            searchView.setOnQueryTextListener(this);

            if(filter != null) {
                searchView.setQuery(filter, false);
                searchView.setIconified(false);
            }

            MenuItem item = menu.add(getString(R.string.SEARCH));
            item.setIcon(android.R.drawable.ic_menu_search);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setActionView(item, searchView);

            refreshItem = OptionsMenus.addMainMenuItems(getActivity(), menu, false);
            ProgressMenuHelper.setProgressVisible(UpdateService.isServiceRunning(getActivity()), refreshItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch(item.getItemId()) {
            case 85:
                // Item 85 calls changeState with INQUEUE and SKIPPED, item 83 refreshes feeds, and
                // other ids go to ActivityNavigator.
                ArticleDao.changeState(getActivity().getApplicationContext(), Article.STATE_INQUEUE, Article.STATE_SKIPPED);
                break;

            case 83:
                refreshFeeds();
                break;

            default:
                consumed = ActivityNavigator.handleMenuAction(getActivity(), item.getItemId());
                break;
        }

        return consumed;
    }

    private void refreshFeeds() {
        // The spinner appears only when downloads are allowed, yet the update is requested either
        // way; the finished broadcast hides the spinner again.
        if(FileUtils.isDownloadAllowed(getActivity())) {
            ProgressMenuHelper.setProgressVisible(true, refreshItem);
        }
        updater.update(false);
    }

    protected ListAdapterParams createListParams() {
        ListAdapterParams.ListParamsBuilder listBuilder = new ListAdapterParams.ListParamsBuilder()
                .setLayoutId(R.layout.darfm_podcast_list_item)
                .setColumnNames(PROJECTION)
                .setColumnTypes(viewIds);
        ListItemParams.ListItemParamsBuilder itemBuilder = new ListItemParams.ListItemParamsBuilder()
                .setListParams(listBuilder)
                .setImageLoader(((AstroPlayerApplication)getActivity().getApplication()).getImageLoader())
                .setDefaultIcon(R.drawable.ic_list_podcast)
                .setIconId(R.id.icon);

        return new ItemViewParams.ItemViewParamsBuilder()
                .setListItemParams(itemBuilder)
                .setSelectionTriggerViewIds(new int[]{R.id.icon})
                .setCheckBoxLayoutId(R.id.checkBoxLayout)
                .setCheckedIconId(R.id.checked_icon)
                .setOverflowButtonId(R.id.overflowButton)
                .setBackgroundColor(getResources().getColor(R.color.very_dark_gray))
                .build();
    }


    @Override
    protected String getQuery() {
        // For a feed titled News with 3 articles in state 2, 1 in state 1 and 10 in all, the row
        // gets title News_3 and downloaded_inqueue 3_1_10. Only feeds with is_mp3_tune = 1 and at
        // least one article appear.
        StringBuilder query = new StringBuilder("select f.id _id, " +
                "f.title || '_' || (select count(id) from articles where feed_id=f.id and state = 2) as title, " +
                "f.last_update, " +
                "f.path, " +
                "(select count(id) from articles where feed_id=f.id and state = 2) || '_' || (select count(id) from articles where feed_id=f.id and state = 1) || '_' || (select count(id) from articles where feed_id=f.id) as downloaded_inqueue " +
                "from feeds f where is_mp3_tune = 1 and (select count(id) from articles where feed_id=f.id) > 0 ");
        // The filter is lowercased and wrapped in % wildcards, so it matches anywhere in the
        // lowercased title. Without a filter, every eligible feed is listed.
        if(filter != null) {
            // double quotes are doubled so the filter stays inside the quoted literal
            query.append("AND lower(f.title) LIKE \"%" + filter.toLowerCase().replace("\"", "\"\"") + "%\" ");
        }
        // Options.sortToName chooses alphabetical order; otherwise the most recently updated feeds
        // come first.
        query.append(Options.sortToName ? "order by f.title" : "order by last_update DESC");
        return query.toString();
    }

    @Override
    public String beforeSetViewText(TextView tv, String text) {
        String converted = null;
        // The value is decoded with Long.decode and passed to SubscriptionHelper. On any
        // exception, such as a missing or non-numeric value, the view shows an empty string.
        if(tv.getId() == R.id.last_update) {
            converted = "";
            try {
                converted = SubscriptionHelper.getLastPublication(getActivity(), Long.decode(text));
            }
            catch (Exception e){
            }
        }
        else if(tv.getId() == R.id.state) {
            // Splits downloaded_inqueue: 3_1_10 gives downloaded 3, queued 1 and total 10, shown
            // as 3/10 (↓1), and with nothing queued it shows just 3/10. This branch sets the text
            // itself and returns null.
            StringTokenizer tokenizer = new StringTokenizer(text, "_");
            String downloaded = tokenizer.nextToken();
            String inqueue = tokenizer.nextToken();
            String total = tokenizer.nextToken();
            if(inqueue.equals("0")) {
                tv.setText(Html.fromHtml(String.format("<font color='#00FF00'>%s</font>/<font color='gray'>%s</font>", downloaded, total)));
            }
            else {
                tv.setText(Html.fromHtml(String.format("<font color='#00FF00'>%s</font>/<font color='gray'>%s</font> (↓<font color='yellow'>%s</font>) ", downloaded, total, inqueue)));
            }
        } else if(tv.getId() == R.id.name) {
            // "News_0" shows "News" in gray, and "News_3" shows it in white. Everything before the
            // last "_" is used as the displayed title.
            int sep = text.lastIndexOf('_');
            converted = text.substring(0, sep);
            String count = text.substring(sep + 1);
            if(count.equals("0")) {
                tv.setTextColor(getResources().getColor(R.color.gray));
            }
            else {
                tv.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            // Any other view falls back to the base class.
            converted = super.beforeSetViewText(tv, text);
        }
        return converted;
    }

    private void openEpisodes(long feedId, String title, String path) {
        Intent i = new Intent(getActivity(), DarfmEpisodeListActivity.class);
        // The episode list receives this class's simple name as parentTag, plus the feed's title,
        // id and path.
        i.putExtra("parentTag", getClass().getSimpleName());
        i.putExtra("title", title);
        i.putExtra("feed_id", feedId);
        i.putExtra("feed_path", path);
        startActivity(i);
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("astro.update.started");
        intentFilter.addAction("astro.update.finished");
        intentFilter.addAction("feed.updated.state");
        intentFilter.addAction("article.updated.state");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isLastUpdateOk is read, but both outcomes take the same path: the spinner is hidden
            // on the UI thread.
            if(intent != null  && intent.getAction() != null && intent.getAction().equals("astro.update.finished")) {
                boolean ok = intent.getBooleanExtra("isLastUpdateOk", false);
                if(ok) {
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressMenuHelper.setProgressVisible(false, refreshItem);
                    }
                });
            } else if(intent != null  && intent.getAction() != null && intent.getAction().equals("astro.update.started")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressMenuHelper.setProgressVisible(true, refreshItem);
                    }
                });
            }  else if(intent != null  && intent.getAction() != null &&
                    (intent.getAction().equals("feed.updated.state") || intent.getAction().equals("article.updated.state"))
                    ) {
                // Feed or article state changes reload the list at once, so counts and colors stay
                // current.
                getLoaderManager().restartLoader(0, null, PodcastListFragment2.this);
            } else  if(!handler.hasMessages(777)) {
                // Any other intent schedules one reload three seconds later, and while that reload
                // is pending, further intents add none.
                handler.sendMessageDelayed(handler.obtainMessage(777), 3000);
            }
        }
    };

    @Override
    public void onItemOverflowClick(View v, int pos) {
        // Ends any selection mode before the episode list opens.
        clearActionMode();
        final long id = getAdapter().getItemId(pos);
        final Cursor cursor = (Cursor) getAdapter().getItem(pos);

        // the query's title column is the feed's title, '_' and a count
        String title = cursor.getString(cursor.getColumnIndex("title"));
        openEpisodes(id,
                title.substring(0, title.lastIndexOf('_')),
                cursor.getString(cursor.getColumnIndex("path")));

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting only clears focus; the filtering already happened on each text change.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // An empty query becomes null, which drops the LIKE clause. Each change restarts the
        // loader, so getQuery runs again.
        filter = TextUtils.isEmpty(text) ? null : text;
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }
}
