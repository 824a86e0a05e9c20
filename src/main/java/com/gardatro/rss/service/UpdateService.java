/*
 * Background feed refresh run through IntentService. onStart admits one intent at a time through a
 * static flag. onHandleIntent broadcasts start and finish around runUpdate, which holds a wake
 * lock, checks that downloads are allowed and picks one of two paths. The DAR path logs in,
 * fetches and sorts feeds, downloads their articles in parallel, saves feeds and new articles, and
 * with auto sync removes local items the server no longer lists. The other path rebuilds feeds
 * from FeedlyData, either from its subscriptions or by URL for each stored feed, and then saves
 * them the same way.
 */
package com.gardatro.rss.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.FeedParser;
import com.gardatro.gui.rss.FeedParserFactory;
import com.gardatro.gui.rss.feedly.FeedlyData;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ArticleDao;
import unnamed.DarFmFeedParser;
import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.ExceptionLogger;
import unnamed.FeedDAO;
import unnamed.FileUtils;
import unnamed.FileUtils2;
import unnamed.NotificationHelper;
import unnamed.OptionsStore;

public class UpdateService extends IntentService {
    
    /**
     * Static, so it spans service instances; it is true from an accepted onStart until
     * onHandleIntent finishes.
     */
    private static final AtomicBoolean updateInProgress = new AtomicBoolean(false);
    
    private FeedlyData feedlyData;
    
    /**
     * Set from the intent at the start of each runUpdate.
     */
    private boolean pullFromFeedly = false;
    
    public static Intent createIntent(Context context, boolean pullFromFeedly) {
        Intent message = new Intent(context.getApplicationContext(), UpdateService.class);
        message.putExtra("pullFromFeedly", pullFromFeedly);
        return message;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared on each new instance, so a flag left true by an earlier instance does not block
        // updates.
        updateInProgress.set(false);
        feedlyData = new FeedlyData();
        // If the process is killed, the pending intent is delivered again.
        setIntentRedelivery(true);
        Log.d("ASTROPLAYER", "UpdateService: onCreate()");
    }

    public UpdateService() {
        super(UpdateService.class.getName());
        Log.d("ASTROPLAYER", "UpdateService: construct");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Only the caller that flips false to true queues its intent; starts that arrive while an
        // update runs are dropped, not deferred.
        boolean result = updateInProgress.compareAndSet(false, true);
        if (result == true) {
            super.onStart(intent, startId);
            Log.d("ASTROPLAYER", "UpdateService: set intent into queue");
        } else {
            Log.d("ASTROPLAYER", "UpdateService: in progress, skipping it.");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("ASTROPLAYER", "UpdateService: onHandleIntent");
        boolean result = false;
        try {
            sendBroadcast(new Intent("astro.update.started"));
            result = runUpdate(intent);
        } finally {
            sendFinishedBroadcast(result);
            updateInProgress.set(false);
        }
    }

    private boolean runUpdate(Intent intent) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UpdateService.class.getName());
        try
        {
            wakeLock.acquire();

            pullFromFeedly = intent.getBooleanExtra("pullFromFeedly", false);
            Log.d("ASTROPLAYER", "UpdateService received intent pullFromFeedly = " + pullFromFeedly);

            if (FileUtils.isDownloadAllowed(this)) {
                Log.w("ASTROPLAYER", "UpdateService: starting SubscriptionService");
                startSubscriptionService();
                return updateAllFeeds();
            }

            Log.w("ASTROPLAYER", "UpdateService: Network unreachable, exit.");

            return false;
        }
        finally
        {
            // Released in finally, so a throw inside the update cannot keep the device awake.
            wakeLock.release();
        }
    }

    public static boolean isServiceRunning(Context context) {
        return DeviceInfo.isServiceRunning(context, UpdateService.class);
    }

    private void startSubscriptionService() {
        OptionsStore.loadSettings();
    }
    
    private boolean updateAllFeeds() {
        if (AppConfig.isDarVersion())
            return updateDarFmFeeds();
        else
            return updateStoredFeeds();
    }

    private boolean updateStoredFeeds() {
        List<Feed> prevFeeds = FeedDAO.getFeeds(getApplicationContext());
      
        List<Feed> curFeeds;
        // Feedly mode takes the remote subscription list as it is; otherwise each stored feed is
        // looked up again by URL.
        if (pullFromFeedly == true) {
            curFeeds = feedlyData.getSubscriptionFeeds(this);
        } else {
            curFeeds = matchFeeds(prevFeeds);
        }
        
        // Null means the remote lookup failed, and nothing is saved.
        if (curFeeds == null) {
            Log.w("ASTROPLAYER", "UpdateService: can not get remote padcasts, exiting");
            return false;
        }

        for(Feed f : curFeeds) {
           f.initArticlesState();
        }

        int newPodcasts = countNewFeeds(getApplicationContext(), curFeeds);
        Log.i("ASTROPLAYER", "UpdateService: " + newPodcasts + " new feeds");
        
        int newEpisodes = countNewArticles(getApplicationContext(), curFeeds);
        Log.i("ASTROPLAYER", "UpdateService: " + newEpisodes + " new articles");
        
        if (newEpisodes > 0) {
            NotificationHelper.showMessage(this, R.string.NEW_EPISODES);
        }
        return true;
    }
    
    /**
     * All or nothing: one URL with no remote feed makes the whole result null. No stored feeds
     * gives an empty list, which the caller treats as success.
     */
    private List<Feed> matchFeeds(List<Feed> prevFeeds) {
        List<Feed> curFeeds = new ArrayList<Feed>();
        for (Feed feed: prevFeeds) {
            Feed curFeed = feedlyData.getFeed(feed.getUrl());
            if (curFeed == null) {
                curFeeds = null;
                break;
            }
            curFeeds.add(curFeed);
        }
        return curFeeds;
    }

    private boolean updateDarFmFeeds() {
        Log.i("ASTROPLAYER", "UpdateService: updating DAR FM Feeds...");
        // A failed login ends the update before anything is fetched.
        if (DarFmFeedParser.login() == false) {
            return false;
        }
        List<Feed> feeds = loadMp3TunesFeeds();
        if (feeds == null) {
            String errorMsg = "Unable load Dar.fm feeds";
            Log.e("ASTROPLAYER", "UpdateService: unable to load feeds from DAR FM site, exit.");
            ExceptionLogger.logException(new RuntimeException(errorMsg), true, errorMsg + " this cause UpdateService stopping");
            return false;
        }
        Log.d("ASTROPLAYER", "UpdateService: got " + feeds.size() + " feeds from DAR FM site");

        if (downloadArticles(feeds) == false) {
            String errorMsg = "Unable load Dar.fm articles";
            Log.e("ASTROPLAYER", "UpdateService: unable to load articles from DAR FM site. Exiting.");
            ExceptionLogger.logException(new RuntimeException(errorMsg), true, errorMsg + " this cause UpdateService stopping");
            return false;
        }
        Log.d("ASTROPLAYER", "UpdateService: populated article from DAR FM");
    
        int newPodcasts = countNewFeeds(getApplicationContext(), feeds);
        Log.d("ASTROPLAYER", "UpdateService: " + newPodcasts + " new feeds");
        
        int newEpisodes = countNewArticles(getApplicationContext(), feeds);
        Log.d("ASTROPLAYER", "UpdateService: " + newEpisodes + " new articles");
        
        if (newEpisodes > 0) {
            NotificationHelper.showMessage(this, R.string.NEW_EPISODES);
        }
        // Runs after feeds and articles are saved, so an empty feed is still stored but stops the
        // stale cleanup below. That cleanup therefore runs only when every feed has articles.
        for(Feed feed: feeds) {
            if (feed.getArticles().size() == 0) {
                Log.d("ASTROPLAYER", "Special situation detected, some articles are empty which means errors during loading of articles. Exiting. feed.getArticles().size(): " + feed.getArticles().size());
                return false;   
            } 
        }
    
        if (Options.darFmAutoSync) {
            int removedEpisodes = removeStaleArticles(getApplicationContext(), feeds);
            Log.i("ASTROPLAYER", "UpdateService: " + removedEpisodes + " articles removed ");
            int removedPodcasts = removeStaleFeeds(getApplicationContext(), feeds);
            Log.i("ASTROPLAYER", "UpdateService: " + removedPodcasts + " feeds removed");
        }
        return true;
    }

    /**
     * Hands a copy of the list to FeedDAO.saveFeeds and returns that copy's size once saveFeeds is
     * done.
     */
    static int countNewFeeds(Context context, List<Feed> feeds) {
        List<Feed> newFeeds = new ArrayList<Feed>(feeds);
        
        FeedDAO.saveFeeds(context, newFeeds);
        
        return newFeeds.size();
    }

    /**
     * Set difference using Article.equals: if the feeds hold A, B and C and the store has B, only
     * A and C are inserted and 2 is returned.
     */
    static int countNewArticles(Context context, List<Feed> feeds) {
        List<Article> articles = ArticleDao.getArticles(context, null);
        
        List<Article> feedArticles = collectArticles(feeds);
        List<Article> newArticles = new ArrayList<Article>(feedArticles);
        newArticles.removeAll(articles);
        
        ArticleDao.insertArticles(context, newArticles);
        
        return newArticles.size();
    }

    /**
     * Reverse difference: stored articles missing from the fetched feeds lose both their file and
     * their row. With the store holding A, B and D and the feeds holding A and B, only D is
     * deleted.
     */
    static int removeStaleArticles(Context context, List<Feed> feeds) {
        List<Article> existingArticles = ArticleDao.getArticles(context, null);
        List<Article> curFeedsArticles = collectArticles(feeds);

        List<Article> staleArticles = new ArrayList<Article>(existingArticles);
        staleArticles.removeAll(curFeedsArticles);
        for (Article article : staleArticles) {
            FileUtils2.deleteFile(article.getAbsolutePath());
            ArticleDao.deleteArticleByUrl(context, article.getUrl());
        }
        return staleArticles.size();
    }
    
    /**
     * Works the same way for feeds, comparing with Feed.equals; a stale feed's whole folder is
     * deleted before its row.
     */
    static int removeStaleFeeds(Context context, List<Feed> feeds) {
        List<Feed> existingFeeds = FeedDAO.getFeeds(context);
        List<Feed> staleFeeds = new ArrayList<Feed>(existingFeeds);
        staleFeeds.removeAll(feeds);
        for (Feed feed : staleFeeds) {
            FileUtils2.deleteRecursively(new File(feed.getPath()));
            FeedDAO.deleteFeed(context, feed.getFeedId());
        }
        return staleFeeds.size();
    }
    
    private static List<Article> collectArticles(List<Feed> feeds) {
        List<Article> articles = new ArrayList<Article>();
        for (Feed feed: feeds) {
            articles.addAll(feed.getArticles());
        }
        return articles;
    }

    /**
     * Returns null for both a null and an empty result, so the caller treats an empty server list
     * as a failure. Sorting uses Feed's natural order, and Arrays.asList gives a fixed-size view
     * of the sorted array.
     */
    private List<Feed> loadMp3TunesFeeds() {
        FeedParser parser = FeedParserFactory.getMp3TunesFeedParser();
        parser.init();
        Feed[] feedsArray = parser.getFeeds();
        if (feedsArray == null || feedsArray.length == 0) {
            return null;
        }
        Arrays.sort(feedsArray);
        return Arrays.asList(feedsArray);
    }

    private boolean downloadArticles(List<Feed> feeds) {
        Log.d("ASTROPLAYER", "UpdateService: Start articles downloading...");
        long time = SystemClock.elapsedRealtime();
        // Up to ten feeds download at once.
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        
        final AtomicBoolean allDownloaded = new AtomicBoolean(true);
        // One count per feed. Each task counts down once, after its download, even if it throws.
        final CountDownLatch latch=new CountDownLatch(feeds.size());
        for (final Feed feed: feeds) {
            
            // A failure noticed while tasks are still being submitted stops further submissions
            // and returns false without waiting for tasks already running.
            if (allDownloaded.get() == false) { 
                executorService.shutdown();
                return false;
            }
            
            executorService.submit(new Runnable() {
                
                @Override
                public void run() {
                    boolean result = false;
                    try {
                        result = feed.downloadArticlesMp3tune();
                        if (result == true) {
                            
                        } 
                        else {
                            if (FileUtils.isDownloadAllowed(UpdateService.this)) {}
                        }
                    } finally {
                        // A throw counts as a failure and still counts down.
                        if (result == false) {
                            allDownloaded.set(false);
                        }
                        latch.countDown();
                    }
                }
            });
        }
        // Tasks already submitted still run; the pool's threads end once they are done.
        executorService.shutdown();
        
        try {
            // Blocks until every submitted task has counted down. An interrupt ends the wait
            // early, and the interrupt flag is restored before the result so far is returned.
            latch.await();
        } catch (InterruptedException e) {
            ExceptionLogger.logException(e);
            Thread.currentThread().interrupt();
        }
        
        Log.d("ASTROPLAYER", "UpdateService: populateFeedsArticles finished at: " + (SystemClock.elapsedRealtime() - time));
        return allDownloaded.get();
    }

   
    
    /**
     * isLastUpdateOk is false when downloads are not allowed, when a fetch fails, or when
     * runUpdate throws.
     */
    private void sendFinishedBroadcast(boolean result) {
        Intent intent = new Intent("astro.update.finished");
        intent.putExtra("isLastUpdateOk", result);
        sendBroadcast(intent);
    }
    
}
