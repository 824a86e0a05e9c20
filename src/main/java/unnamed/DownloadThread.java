/*
 * Downloads one URL into a target file on its own thread while holding a partial wake lock and
 * showing a progress notification. Data goes to a temp file named as the target path plus "tmp"
 * (for /a/b.mp3, /a/b.mp3tmp), which is renamed to the target only on success. fetchWithRedirects
 * follows redirects by hand and checks the response; downloadToFile then opens a second connection
 * to the final URL, and copyStream copies the body. cancelDownload may be called from another
 * thread: it sets a volatile flag and closes the shared responseStream. The outcome is reported by
 * starting DownloadService with code 3 or 4 and the target path.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.gardatro.rss.service.DownloadService;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class DownloadThread extends Thread {
    private final String requestUri;
    private final File targetFile;
    private final Context context;
    /**
     * Partial data is kept here until the rename in run.
     */
    private final File tempFile;

    /**
     * Written by cancelDownload on another thread; read by the copy loop and by the finally in
     * run.
     */
    private volatile boolean canceled;

    /**
     * Set by downloadToFile so that cancelDownload, running on another thread, can close it.
     */
    private volatile InputStream responseStream;
    /**
     * Created by the first showProgress call and reused, so every update changes the same
     * notification.
     */
    private NotificationCompat.Builder notificationBuilder;

    public DownloadThread(Context context, String requestUri, File targetFile) {
        super("DownloadThread");
        if (targetFile == null) {
            throw new IllegalArgumentException("file can't be null");
        }
        this.requestUri = requestUri;
        this.targetFile = targetFile;
        this.tempFile = new File(targetFile.getAbsolutePath() + "tmp");
        this.canceled = false;
        this.context = context;
        Log.e("ASTROPLAYER", "DownloadThread: construct requestUri = " + requestUri + " canceled = " + canceled);
    }

    @Override
    public void run() {
        boolean downloadOk = true;
        // True when the target already existed at start; the fetch and the rename are skipped and
        // the file is reported as finished.
        boolean downloadedEarlier = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may be off; it is released in
        // the finally.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadThread.class.getName());
        try {
            wakeLock.acquire();
            showProgress(0);
            if (targetFile.exists()) {
                Log.v("ASTROPLAYER", "DownloadThread: file " + targetFile.getAbsolutePath() + " already downloaded");
                downloadedEarlier = true;
                showProgress(100);
            } else {
                downloadOk = fetchWithRedirects();
            }
        } catch (Exception e) {
            // Any exception becomes a failure. Errors are also marked as failed and rethrown, but
            // the finally still reports them and releases the wake lock.
            downloadOk = false;
        } catch (Throwable e) {
            downloadOk = false;
            throw e;
        } finally {
            showProgress(0);
            Log.v("ASTROPLAYER", "DownloadThread: downloadOk = " + downloadOk + ", canceled = " + canceled +
                    ", requestUri " + requestUri);
            // A failed rename is logged and reported as a failure.
            if (downloadOk && !(downloadedEarlier || tempFile.renameTo(targetFile))) {
                Log.e("ASTROPLAYER", "Can't renameTo " + tempFile.getAbsolutePath() +
                        " to " + targetFile.getAbsolutePath());
                downloadOk = false;
            }
            if (downloadOk) {
                // downloading finished
                notifyDownloadStatus(context, 3);
            } else {
                // Only the temp file is removed on failure. A failure that happens with the
                // canceled flag set is not reported as status 4.
                deleteTempFile();
                if (!canceled) {
                    // downloading failure
                    notifyDownloadStatus(context, 4);
                }
            }
            hideProgress();
            wakeLock.release();
        }
    }

    private void deleteTempFile() {
        Log.v("ASTROPLAYER", "DownloadThread: deleting file = " + tempFile.getAbsolutePath());
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                Log.e("ASTROPLAYER", "DownloadThread: can't delete " + tempFile.getAbsolutePath());
            }
        }
        Log.v("ASTROPLAYER", "DownloadThread: deleting file = " + targetFile.getAbsolutePath() + " done");
    }

    public void cancelDownload() {
        Log.e("ASTROPLAYER", "DownloadThread: cancelDownloading ");
        // The flag stops the copy loop at its next check. Closing the stream it reads from makes
        // any IOException the loop then gets be caught in downloadToFile, which returns false.
        canceled = true;
        closeQuietly(responseStream);
    }

    /**
     * The int is the status code passed to DownloadService.createIntent. run passes 3 for finished
     * and 4 for failure, the codes the handler's cases 3 and 4 handle, and the target path is what
     * those cases compare.
     */
    private void notifyDownloadStatus(Context context, int downloadingFinished) {
        context.startService(
                DownloadService.createIntent(
                        context,
                        downloadingFinished,
                        targetFile.getAbsolutePath()));
    }

    /**
     * Checks the response with redirects turned off, so each hop is seen here. count++ < 3 allows
     * three requests in all, the first plus two redirects; a third redirect ends the loop with
     * "Too many redirections". A 200 response needs either a Transfer-Encoding header, which gives
     * length -1 and no percentage, or a positive Content-Length; a missing or unparseable length
     * gives -1 and the method returns false.
     */
    private boolean fetchWithRedirects() {
        int count;
        URL url;
        try {
            url = new URL(requestUri);
            count = 0;
        } catch (MalformedURLException e) {
            Log.e("ASTROPLAYER", "DownloadThread: Bad request " + requestUri);
            return false;
        }
        final int maxCount = 3;
        while (count++ < maxCount) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                // 20 seconds for connecting and the same for each read.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(20000);
                switch (urlConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        if (urlConnection.getHeaderField("Transfer-Encoding") != null) {
                            // ignore Content-Length because Transfer-Encoding is also present.
                            Log.i("ASTROPLAYER","DownloadThread: Ignoring Content-Length since Transfer-Encoding is also defined");
                            return downloadToFile(tempFile, url, -1L);
                        }
                        long contentLength = getLongHeader(urlConnection, "Content-Length", -1L);
                        if (contentLength > 0) {
                            return downloadToFile(tempFile, url, contentLength);
                        } else {
                            return false;
                        }
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307: {
                        String location = urlConnection.getHeaderField("Location");
                        // Location may be relative, so it is resolved against the URL just
                        // requested; a value that cannot form a URL ends in the catch below.
                        url = new URL(url, location);
                        break;
                    }
                    default:
                        int responseCode = urlConnection.getResponseCode();
                        String responseMessage = urlConnection.getResponseMessage();
                        Log.e("ASTROPLAYER", "DownloadThread: Got " + responseCode + " responseCode  and " +
                                responseMessage + " during downloading of " + requestUri);
                        return false;
                }
            } catch (Exception e) {
                Log.e("ASTROPLAYER", "DownloadThread: Error during downloading " + requestUri, e);
                return false;
            } finally {
                // This connection is used only for the status and headers. downloadToFile opens
                // its own request through url.openConnection().
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        Log.e("ASTROPLAYER", "DownloadThread: Too many redirections");
        return false;
    }

    /**
     * Opens a new connection to the URL that answered 200, with default redirect handling.
     * FileOutputStream truncates any earlier temp file, and the finally closes both streams
     * whether the copy ended, failed or was cancelled.
     */
    private boolean downloadToFile(File file, URL url, long contentLength) {
        FileOutputStream fileOutputStream = null;
        try {
            Log.v("ASTROPLAYER", "DownloadThread: downloading to " + file);
            URLConnection contentConnection = url.openConnection();
            contentConnection.setConnectTimeout(20000);
            contentConnection.setReadTimeout(20000);
            responseStream = contentConnection.getInputStream();
            fileOutputStream = new FileOutputStream(file);
            return copyStream(fileOutputStream, contentLength);
        } catch (Exception e) {
            Log.e("ASTROPLAYER", "DownloadThread: Exception while downloading. Returning false ", e);
            return false;
        } finally {
            closeQuietly(responseStream);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Copies in 1 KB chunks until the end of the stream or a cancel. Returning !canceled makes a
     * cancel seen after the last chunk still count as a failure. With a totalSize of -1, no
     * percentage is ever shown.
     */
    private boolean copyStream(OutputStream outputStream, long totalSize) throws IOException {
        int bytesRead;
        long currReadBytes = 0L;
        int progress = 0;
        byte[] buf = new byte[1024];

        while (!canceled && (bytesRead = responseStream.read(buf)) != -1) {
            outputStream.write(buf, 0, bytesRead);
            currReadBytes += bytesRead;
            progress = updateProgress(totalSize, currReadBytes, progress);
        }
        return !canceled;
    }

    private int updateProgress(long totalSize, long currReadBytes, int progress) {
        int tmpProgress;
        // A notification is sent only when the whole percent rises. Example: with totalSize 2048,
        // after 1024 bytes the value is 1024*100/2048 = 50, so 50 % is shown; 10 more bytes still
        // give 50, and nothing is sent. A non-positive size skips the update.
        if (totalSize > 0L && (tmpProgress = (int) (currReadBytes * 100 / totalSize)) > progress) {
            progress = tmpProgress;
            showProgress(progress);
            Log.v("ASTROPLAYER", "DownloadThread: " + targetFile.getAbsolutePath() + " download progress = " + progress + " %");
        }
        return progress;
    }
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e("ASTROPLAYER", "DownloadThread: Error during close of stream ", e);
            }
        }
    }

    private static long getLongHeader(URLConnection conn, String field, long defValue) {
        long l;
        try {
            // Long.parseLong also throws NumberFormatException for a null header, so a missing
            // field gives defValue as well.
            l = Long.parseLong(conn.getHeaderField(field));
        } catch (NumberFormatException nfe) {
            l = defValue;
        }
        return l;
    }

    private void showProgress(int progress) {
        Log.v("ASTROPLAYER", "DownloadThread: show progress " + progress + " for " + requestUri);
        if (notificationBuilder == null) {
            notificationBuilder = NotificationHelper.createProgressBuilder(context);
        }
        // The id is the hash of the target path, the same id that hideProgress cancels and that
        // the handler's case 9 uses.
        NotificationHelper.updateProgressNotification(context, targetFile.getAbsolutePath().hashCode(),
                notificationBuilder, progress, targetFile.getName());
    }

    private void hideProgress() {
        NotificationHelper.cancelNotification(context, targetFile.getAbsolutePath().hashCode());
    }
}
