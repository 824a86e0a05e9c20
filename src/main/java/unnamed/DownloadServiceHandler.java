/*
 * Runs a one-at-a-time download queue on the looper passed in. Numbered messages start, restart,
 * cancel or stop the download of the article that findNextArticle chooses. currentArticle and
 * downloadThread are set together by case 1 and cleared together by cancelCurrentDownload, and a
 * non-null currentArticle means a download is running, so further start messages are skipped. Many
 * cases end by pushing a start message to the front of the queue through resendMessage; the others
 * call stopSelf with the start id in arg1 when canDownloadNow refuses. Cases 3 and 4 take a file
 * path in msg.obj and act on the current article only when its path matches.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.SubscriptionHelper;
import com.gardatro.rss.Article;
import com.gardatro.rss.service.DownloadService;
import com.astroplayerdarfm.R;

import java.io.File;

public class DownloadServiceHandler extends Handler {
    private final DownloadService downloadService;
    private final Context context;

    /**
     * Seeded from the stored "astro.status" property and then set by cases 6 and 7; while true,
     * canDownloadNow allows downloading even with both auto-download options off.
     */
    private boolean astroPlaying;
    /**
     * Number of counted failures tolerated before case 4 marks the current article as an error.
     */
    private final int maxFailures = 5;
    /**
     * Last known Wi-Fi state, which case 8 compares with the new one to spot a change.
     */
    private boolean connected;

    private DownloadThread downloadThread;
    private Article currentArticle = null;
    /**
     * Shared by all articles; only case 4 changes it.
     */
    private int failureCount = 0;

    public DownloadServiceHandler(DownloadService downloadService, Context context, Looper looper) {
        super(looper);
        this.downloadService = downloadService;
        this.context = context;
        PropertyStore store = new PropertyStore(context, PropertyStore.StoreKey.PROGRAM_STATUS);
        // Boolean.valueOf gives true only for "true", ignoring case, so a missing property means
        // false.
        astroPlaying = Boolean.valueOf(store.getProperty("astro.status", "false"));
        connected = FileUtils.isWifiConnected(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_START_DOWNLOADING");
                // A download is already running; leaving it alone keeps a single DownloadThread,
                // since startDownload throws if one already exists.
                if (currentArticle != null) {
                    Log.v("ASTROPLAYER", "DownloadServiceHandler: skip intent as downloading in progress");
                    break;
                }

                currentArticle = findNextArticle();
                // Either no article is waiting or canDownloadNow refuses, so the service is asked
                // to stop for this start id.
                if (currentArticle == null || !canDownloadNow()) {
                    // Nothing is downloading, so a later start must not be skipped.
                    currentArticle = null;
                    downloadService.stopSelf(msg.arg1);
                } else {
                    Log.v("ASTROPLAYER", "DownloadServiceHandler: downloadingArticle = " +
                            currentArticle.getAbsolutePath());
                    startDownload(currentArticle);
                }
                break;
            }
            case 2: {
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_DB_CHANGED");
                // Only a change in which article comes next interrupts a running download; if
                // findNextArticle still returns the current one, the download keeps going.
                if (currentArticle != null) {
                    Article nextArticle = findNextArticle();
                    if (!currentArticle.equals(nextArticle)) {
                        cancelCurrentDownload();
                        // cancelCurrentDownload cleared currentArticle, so the start message at
                        // the front of the queue picks the new next article.
                        resendMessage(msg, 1);
                    }
                } else {
                    resendMessage(msg, 1);
                }
                break;
            }
            case 3: {
                String downloadedAbsolutePath = (String) msg.obj;
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_DOWNLOADING_FINISHED. downloadPath = " +
                        downloadedAbsolutePath);
                // Compared by path, because the message carries nothing else about which download
                // finished.
                boolean articleDownloaded = currentArticle != null &&
                    currentArticle.getAbsolutePath().equals(downloadedAbsolutePath);
                if (articleDownloaded) {
                    Log.i("ASTROPLAYER", "DownloadServiceHandler: Set downloadingArticle to STATE_DOWNLOADED");
                    currentArticle.setState(Article.STATE_DOWNLOADED);
                    ArticleDao.updateArticle(context, currentArticle);
                    // The thread has already sent this status, so the cancel here only joins it
                    // and clears both fields for the start message below.
                    cancelCurrentDownload();
                } else {
                    // A mismatched path arises when a cancel joined a thread that had already
                    // finished. The assert runs only with assertions enabled and checks that
                    // exactly one article row has this path and state 2.
                    assert ArticleDao.countArticles("absolute_FILENAME = \"" + downloadedAbsolutePath + "\" and state = 2")
                            .intValue() == 1;
                    Log.i("ASTROPLAYER", "DownloadServiceHandler: article already in STATE_DOWNLOADED");
                }
                // The queue is restarted whether this result was for the current download or a
                // stale one.
                resendMessage(msg, 1);
                break;
            }
            case 4: {
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_DOWNLOADING_FAILURE");
                // The counter is not reset on success or per article. Once it has reached 5, the
                // next failure marks the current article state 5 and resets it to 0. As in case 3,
                // only a failure naming the current path counts; a stale one leaves the running
                // download alone.
                if (currentArticle != null && currentArticle.getAbsolutePath().equals(msg.obj)) {
                    if (failureCount < maxFailures) {
                        failureCount++;
                    } else {
                        currentArticle.setState(Article.STATE_ERROR);
                        ArticleDao.updateArticle(context, currentArticle);
                        failureCount = 0;
                    }
                    // In either branch the thread is joined and both fields are cleared, so the
                    // start message below chooses the article again.
                    cancelCurrentDownload();
                }
                resendMessage(msg, 1);
                break;
            }
            case 5: {
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_OPTION_CHANGED");
                // Options are reloaded first so the folder check below sees the new value.
                OptionsStore.loadSettings();
                if (currentArticle != null
                        && !currentArticle.getAbsolutePath().startsWith(Options.DARFMDownloadFolder)) {
                    cancelCurrentDownload();
                    resendMessage(msg, 1);
                } else {
                    resumeOrStop(msg);
                }
                break;
            }
            case 6: {
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_ASTRO_START");
                astroPlaying = true;
                resumeOrStop(msg);
                break;
            }
            case 7: {
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_ASTRO_STOP");
                astroPlaying = false;
                resumeOrStop(msg);
                break;
            }
            case 8: {
                Log.i("ASTROPLAYER", "DownloadServiceHandler: MSG_CONNECTIVITY_CHANGED");
                boolean connectedNow = FileUtils.isWifiConnected(context);
                if (canDownloadNow()) {
                    // A download running over the old connection is restarted when the Wi-Fi state
                    // flips, for example from false to true. With no change, the resent start is
                    // skipped while an article is still downloading.
                    if (connectedNow != connected) {
                        cancelCurrentDownload();
                    }
                    resendMessage(msg, 1);
                } else {
                    cancelCurrentDownload();
                    downloadService.stopSelf(msg.arg1);
                }
                // Updated only after the comparison above has used the old value.
                connected = connectedNow;
                break;
            }
            case 9: {
                if (currentArticle != null) {
                    // Removes the running download's progress notification; the id is the hash of
                    // its path, the same id DownloadThread posts under.
                    NotificationHelper.cancelNotification(context, currentArticle.getAbsolutePath().hashCode());
                }
                break;
            }
        }
    }

    /**
     * Message.copyFrom keeps arg1, the service start id, and obj, so a later stopSelf(msg.arg1)
     * still names the same start. Putting the copy at the front of the queue makes this step run
     * before other pending messages.
     */
    private void resendMessage(Message msg, int what) {
        Message copy = new Message();
        copy.copyFrom(msg);
        copy.what = what;
        sendMessageAtFrontOfQueue(copy);
    }

    /**
     * Used by cases 5, 6 and 7: the queue continues with a start message when downloading is
     * allowed; otherwise any running download is cancelled and the service stopped for this start
     * id.
     */
    private void resumeOrStop(Message msg) {
        if (canDownloadNow()) {
            resendMessage(msg, 1);
        } else {
            cancelCurrentDownload();
            downloadService.stopSelf(msg.arg1);
        }
    }

    private boolean isAstroPlaying() {
        return astroPlaying;
    }

    /**
     * Reloads options on every call, so a change takes effect at once. Example: with astroPlaying
     * false, a non-DAR build, podcastAutoDownload true, downloads allowed and more than 50 MB
     * free, the result is true; with podcastAutoDownload false it is false unless astroPlaying is
     * true.
     */
    private boolean canDownloadNow() {
        OptionsStore.loadSettings();
        // Only posts a message; the space test is repeated in the return expression.
        if (!hasEnoughSpace()) {
            NotificationHelper.showMessage(downloadService, R.string.NO_SPACE_LEFT);
        }
        return FileUtils.isDownloadAllowed(context) &&
              hasEnoughSpace() && (isAstroPlaying() ||
                        (Options.podcastAutoDownload &&
                         !AppConfig.isDarVersion()) ||
                        (Options.DARFMAutoDownload && AppConfig.isDarVersion()));
    }

    private Article findNextArticle() {
        // DAR builds ask ArticleDao for the next article; other builds take the most recently
        // published article in state 1.
        if (AppConfig.isDarVersion()) {
            return ArticleDao.getNextArticle(context);
        } else {
            return ArticleDao.getFirstArticle(context, "state = 1", "published DESC");
        }
    }

    private void startDownload(Article article) {
        String url;
        if (AppConfig.isDarVersion()) {
            // DAR downloads need a session: the code logs in and then adds the session id to the
            // article URL.
            DarFmFeedParser.login();
            url = SubscriptionHelper.getUrlWithSid(article.getUrl());
        } else {
            url = article.getUrl();
        }

        String absolutePath = article.getAbsolutePath();
        File file = new File(absolutePath);
        // Removing a leftover target makes DownloadThread fetch afresh rather than report the old
        // file as done; one that cannot be removed is reported as done.
        if (file.exists()) {
            file.delete();
        }
        // The thread writes a temp file beside the target, so the folder has to exist first.
        file.getParentFile().mkdirs();
        // Callers must have cleared downloadThread through cancelCurrentDownload; a second live
        // thread is refused by throwing.
        if (downloadThread == null){
            downloadThread = new DownloadThread(context, url, file);
            downloadThread.start();
        } else {
            throw new RuntimeException("downloadThread must be null before startDownload");
        }
    }

    /**
     * Sets the thread's cancel flag and closes its stream, then waits on this looper thread until
     * the thread ends. The thread's finally runs before join returns, so a download that had
     * already completed may still send status 3 for a path that is no longer current. Clearing
     * currentArticle lets the next start message pick a new article.
     */
    private void cancelCurrentDownload() {
        Log.v("ASTROPLAYER", "DownloadServiceHandler: cancelCurrentDownloading");
        if (downloadThread != null) {
            downloadThread.cancelDownload();
            try {
                downloadThread.interrupt();
                downloadThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; both fields are still cleared, although the thread
                // may still be running.
                Thread.currentThread().interrupt();
            }
            downloadThread = null;
        }
        currentArticle = null;
    }

    private boolean hasEnoughSpace() {
        File folder;
        if (AppConfig.isDarVersion()) {
            folder = new File(Options.DARFMDownloadFolder);
        } else {
            folder = new File(Options.podcastDownloadFolder);
        }
        // The folder is created first because File.getFreeSpace returns 0 for a path that does not
        // exist, which would always fail the check.
        folder.mkdirs();
        long freeSpace = folder.getFreeSpace();
        // 50 * 1024 * 1024 = 52,428,800 bytes; exactly that much free space is not enough, since
        // the test is strictly greater.
        long minFreeBytes = 50 * 1024 * 1024;   // 50Mb
        return freeSpace > minFreeBytes;
    }
}
