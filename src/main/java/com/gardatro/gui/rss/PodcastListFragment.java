/*
 * Shows the podcast feeds as a list, one row per feed, built from a SQL query of feeds that are
 * not mp3 tunes. Each row gets the feed's downloaded, queued and total article counts. A header
 * holds Subscribe and Feedly-sync buttons. Together with the Update All menu item, both start
 * updates through FeedUpdater. A broadcast receiver, registered in onActivityCreated and
 * unregistered in onDestroyView, hides the progress indicator when an update finishes and reloads
 * the list on other state changes. Row clicks open the feed's episodes, and multi-select actions
 * delete feeds or change article states.
 */
package com.gardatro.gui.rss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.EpisodeListActivity;
import com.gardatro.gui.rss.podcasts.AddPodcastActivity;
import com.gardatro.rss.Article;
import com.gardatro.rss.options.PodcastOptionsController;
import com.gardatro.rss.service.UpdateService;
import com.astroplayerdarfm.R;

import java.util.StringTokenizer;

import unnamed.ActionModeHandle;
import unnamed.Action2;
import unnamed.ActionFactory;
import unnamed.DeleteFeedsAction;
import unnamed.DialogUtils;
import unnamed.DialogUtils2;
import unnamed.FeedUpdater;
import unnamed.FileUtils;
import unnamed.ItemViewParams;
import unnamed.ListAdapterParams;
import unnamed.ListItemParams;
import android.support.v4.view.MenuItemCompat;
import unnamed.OptionsMenus;
import unnamed.OptionsStore;
import unnamed.PlayingTrackBrowserFragment;
import unnamed.ProgressMenuHelper;
import unnamed.SetArticleFlagsAction;

public class PodcastListFragment extends PlayingTrackBrowserFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private static final int LAYOUT = R.layout.podcast_list_item;
    /**
     * Paired by position with TO, so title fills the name view, last_update the date view,
     * downloaded_inqueue the state view and path the playing view.
     */
    private static final String[] FROM = new String[] { "title", "last_update", "downloaded_inqueue", "path"};
    private static final int[] TO = new int[] { R.id.name, R.id.last_update, R.id.state, R.id.playing };
    private static final String COLORED_ALL_STATE = "<font color='gray'>%s</font>";
    private static final String COLORED_DOWNLOADED_STATE = "<font color='#00FF00'>%s</font>";
    /**
     * Filled with the queued count; the leading and trailing spaces set it apart from the
     * downloaded/total text.
     */
    private static final String COLORED_INQUEUE_STATE = " (↓<font color='yellow'>%s</font>) ";

    private FeedUpdater updateAllAction;
    private MenuItem updateAllMenuItem;
    
    private final BroadcastReceiver receiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // Only the finished action touches the menu. It runs on the UI thread because the menu
            // item belongs to the UI.
            if(intent != null && intent.getAction() != null && intent.getAction().equals("astro.update.finished")) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ProgressMenuHelper.setProgressVisible(false, updateAllMenuItem);
                        if(intent.getBooleanExtra("isLastUpdateOk", false)) {
                        }
                    }
                });        
            }
            else if(isAdded()) {
                getLoaderManager().restartLoader(0, null, PodcastListFragment.this);
            }
        }
    };
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.podcast_list_header, null);
        headerView.findViewById(R.id.SubscribeButton).setOnClickListener(this);
        headerView.findViewById(R.id.SyncFeedlyButton).setOnClickListener(this);
        // Any adapter is removed first so the header can be added before the list gets an adapter
        // again.
        if(getListView().getAdapter() != null) {
            setListAdapter(null);
        }
        getListView().addHeaderView(headerView);
        // The header is added before the superclass sets up the list.
        super.onActivityCreated(savedInstanceState);
        
        registerReceiver();
        updateAllAction = new FeedUpdater(getActivity());
    }
    
    @Override
    protected boolean containsTrack(Cursor cursor, String track) {
        if(track == null || cursor == null) {
            return false;
        }
        // A row matches a track when the track path starts with the feed's folder, ignoring case.
        // For example, "/Podcasts/Show/" matches "/podcasts/SHOW/ep1.mp3".
        String feedPath = cursor.getString(cursor.getColumnIndex("path"));
        if(feedPath == null) {
            return false;
        }
        
        return track.toLowerCase().startsWith(feedPath.toLowerCase());
    }
    
    @Override
    protected boolean containsTrack(String feedPath, String track) {
        return  track != null && 
                feedPath != null && 
                track.toLowerCase().startsWith(feedPath.toLowerCase());
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setListAdapter(null);
        // Pairs with registerReceiver in onActivityCreated; each created view registers once and
        // unregisters here.
        getActivity().unregisterReceiver(receiver);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(getActivity() != null) {
        	// The menu is rebuilt from scratch on each prepare, so updateAllMenuItem always points
        	// at the current item.
        	menu.clear();
        	updateAllMenuItem = menu.add(0, 65, 0, R.string.UPDATE_ALL);
            updateAllMenuItem.setIcon(R.drawable.ic_action_refresh);
            MenuItemCompat.setShowAsAction(updateAllMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            OptionsMenus.addSecondaryMenuItems(menu, true);
       	
            // Restores the spinner if an update is already running when the menu is rebuilt.
            if(UpdateService.isServiceRunning(getActivity())) {
            	ProgressMenuHelper.setProgressVisible(true, updateAllMenuItem);
            }        	
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    

        boolean result = false;        
        switch(item.getItemId()) {
        	case 65: 
        		result = true;
            	updatePodcasts(false);
            	break;
        	case 66: 
        		result = true;
            	actionOptions();
            	break;
        	default: 
        		// Ids other than 65 and 66 go to the superclass.
        		result = super.onOptionsItemSelected(item);
        		break;
        }
        return result;
    }

    private void actionAddPodcast() {
        if(FileUtils.isDownloadAllowed(getActivity())) {
            startActivity(new Intent(getActivity(), AddPodcastActivity.class));
        }
        else {
            // Warn user that podcasts will not be downloaded till WiFi connection will be available
            DialogUtils.show(DialogUtils2.createConfirmDialog(
                    getActivity(), 
                    getString(R.string.WARNING), 
                    getString(R.string.USE_PODCASTS_WITHOUT_WIFI), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming turns the Wi-Fi-only download option off and saves it
                            // before the subscribe screen opens.
                            Options.podcastDownloadOnlyWhenWiFi = false;
                            OptionsStore.saveSettingsInBackground(getActivity());
                            startActivity(new Intent(getActivity(), AddPodcastActivity.class));
                        }
                    }
                ));
            
        }
    }
    
    private void actionOptions() {
        startActivity(new Intent(getActivity(), PodcastOptionsController.class));
    }    
    
    private void updatePodcasts(boolean feedlySync) {
        if(FileUtils.isDownloadAllowed(getActivity())) {
            // The spinner only appears when downloads are allowed, but the update is requested
            // either way. The receiver hides the spinner on the finished broadcast.
            ProgressMenuHelper.setProgressVisible(true, updateAllMenuItem);
        }
        updateAllAction.update(feedlySync);
    }
    
    @Override
    protected ItemViewParams getAdapterParams() {
        ListAdapterParams.ListParamsBuilder listParamsBuilder = new ListAdapterParams.ListParamsBuilder()
            .setLayout(LAYOUT)
            .setFrom(FROM)
            .setTo(TO);

        ListItemParams.ListItemParamsBuilder listItemParamsBuilder = new ListItemParams.ListItemParamsBuilder()
            .setListParams(listParamsBuilder)
            .setImageLoader(((AstroPlayerApplication)getActivity().getApplication()).getImageLoader())
            .setDefaultIcon(R.drawable.ic_list_podcast)
            .setIconId(R.id.icon);

        // Taps on the icon view do not expand the row.
        int[] stopExpandIds = {R.id.icon};
        return new ItemViewParams.ItemViewParamsBuilder()
            .setListItemParams(listItemParamsBuilder)
            .setStopExpandIds(stopExpandIds)
            .setCheckBoxLayoutId(R.id.checkBoxLayout)
            .setCheckedIconId(R.id.checked_icon)
            .setCheckedBackgroundColor(getResources().getColor(R.color.very_dark_gray))
            .build();
    }
    
    @Override
    protected String getQuery() {
        // The article count with state 2 is appended to the title after '_', and
        // downloaded_inqueue is built as "state2_state1_total". For example, a feed with 3, 1 and
        // 10 articles gives "My Show_3" and "3_1_10". The sort follows Options.sortToName.
        String result = 
            "select " +
                "f.id _id, " +
                "f.title || '_' || (select count(id) from articles where feed_id=f.id and state = 2) as title, " +
                "f.last_update, " +
                "f.path, " +
                "(select count(id) from articles where feed_id=f.id and state = 2) || '_' || (select count(id) from articles where feed_id=f.id and state = 1) || '_' || (select count(id) from articles where feed_id=f.id) as downloaded_inqueue " +
            "from feeds f where is_mp3_tune = 0 " +
            (Options.sortToName ? "order by f.title" : "order by f.last_update DESC");
        return result;
    }
    
    @Override
    public String beforeSetViewText(TextView tv, String value) {                        
        String result = null;
        if(tv.getId() == R.id.last_update) {
            try {
                // The column holds a millisecond timestamp. Any failure, such as a null or
                // non-numeric value, shows an empty date.
                result = SubscriptionHelper.getLastPublication(getActivity(), Long.decode(value));
            }
            catch(Exception e) {
                result = "";
            }
        }
        else if (tv.getId() == R.id.state){
            //value = "Downloaded_Inqueue_Total"               
            StringTokenizer st = new StringTokenizer(value, "_");
            // Expects exactly three tokens. For "3_0_10" this shows green 3 / gray 10. For
            // "3_1_10" a yellow "(↓1)" is added after it.
            String downloaded = st.nextToken();
            String inQueue = st.nextToken();
            String total = st.nextToken();
            if(inQueue.equals("0")) {
                // The text is set here and result stays null for this view.
                tv.setText(Html.fromHtml(String.format(COLORED_DOWNLOADED_STATE + "/" + COLORED_ALL_STATE, downloaded, total)));
            }
            else {
            tv.setText(Html.fromHtml(String.format(COLORED_DOWNLOADED_STATE + "/" + COLORED_ALL_STATE + COLORED_INQUEUE_STATE, downloaded, total, inQueue)));
            }
        }
        else if (tv.getId() == R.id.name){
            //value = "Title_inQueue"               
            int separator = value.lastIndexOf('_');
            result = value.substring(0, separator);
            // The part after the last '_' is the state-2 count from getQuery. Zero grays out the
            // title, and only the part before it is shown as text.
            String inQueue = value.substring(separator + 1);
            if(inQueue.equals("0")) {
                tv.setTextColor(getResources().getColor(R.color.gray));
            }
            else {
                tv.setTextColor(getResources().getColor(R.color.white));
            }
        }
        else {
            // Views not handled here keep the superclass formatting.
            result = super.beforeSetViewText(tv, value);
        }
        
        return result;
        
    }
    
    @Override
    public int getIdOfContextMenu() {
        return R.menu.podcasts_cab;
    }

    @Override
    public ActionFactory getContextActionFactory() {
        return new PodcastListContextActionFactory();
    }
    
    public class PodcastListContextActionFactory implements ActionFactory {
        public Action2 getAction(int actionId) {
            FragmentActivity activity = getActivity();
            Action2 result = null;
            switch(actionId) {
                case R.id.DeletePodcastAction:
                    // Each action gets the adapter's current cursor and reads feed ids from its
                    // "_id" column.
                    result = new DeleteFeedsAction(actionId, getAdapter().getCursor(), activity, "_id");
                    break;
                case R.id.DownloadPodcastAction:
                    // Gets the skipped and removed states together with the in-queue state.
                    result = new SetArticleFlagsAction(
                        actionId, 
                        getAdapter().getCursor(), 
                        activity, 
                        "_id",
                        new int[] { Article.STATE_SKIPPED, Article.STATE_REMOVED }, 
                        Article.STATE_INQUEUE);
                    break;
                case R.id.SkipAllEpisodesAction:
                    // Gets the in-queue state together with the skipped state.
                    result = new SetArticleFlagsAction(
                        actionId, 
                        getAdapter().getCursor(), 
                        activity, 
                        "_id", 
                        new int[] { Article.STATE_INQUEUE }, 
                        Article.STATE_SKIPPED);
                    break;
                default:
                    // Only the three menu actions above are supported; any other id fails fast.
                    throw new UnsupportedOperationException("Action with id = " + actionId + " is not supported");
            }
            return result;
        }        
    }
    
    @Override
    protected void performListItemClick(ListView l, View view, int position, long id) {
        Cursor cursor = (Cursor)getAdapter().getItem(position);
        // the query's title column is the feed's title, '_' and a count
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String path = cursor.getString(cursor.getColumnIndex("path"));
        // The row id is the feed id, since the query aliases f.id as _id. The count suffix is cut
        // off at the last '_'.
        actionOpenEpisodes(id, title.substring(0, title.lastIndexOf('_')), path);
    }
    
    private void actionOpenEpisodes(long feedId, String name, String path) {
        Intent intent = new Intent(getActivity(), EpisodeListActivity.class);
        // The extras tell the episode screen which fragment opened it, the feed to list, its
        // display title and its folder.
        intent.putExtra("parentTag", getClass().getSimpleName());
        intent.putExtra("title", name);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("feed_path", path);
        startActivity(intent);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Option changes and feed or article state changes all reload the list; update completion
        // also hides the spinner.
        filter.addAction("astro.player.options.changed");
        filter.addAction("feed.updated.state");
        filter.addAction("article.updated.state");
        filter.addAction("astro.update.finished");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public boolean onPrepareActionMode(ActionModeHandle actionMode, Menu menu) {
        MenuItem detailsMenuItem = menu.findItem(R.id.EpisodeDetailsAction);
        // Hides episode details for feeds, if the shared menu has that item.
        if(detailsMenuItem != null)
        	detailsMenuItem.setVisible(false);
        return true;
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.SubscribeButton) {
            actionAddPodcast();        
        }
        else if(v.getId() == R.id.SyncFeedlyButton) {
            // The Sync button runs the same update path as Update All, with Feedly sync turned on.
            updatePodcasts(true);
        }
    }
}
