/*
 * Keeps the media and folder tables in step with the files on storage. On the first start command
 * after creation, a worker thread has a FolderObserver scan its root folders. It merges the
 * scanned folder visibility pairs into T_FILEBROWSER and the file timestamp pairs into T_MEDIA. It
 * then broadcasts a media update and starts tag or cover-art scanning as needed. Last, it starts
 * the MediaFoldersObserver watch, unless the service was destroyed meanwhile; the static started
 * and destroyed flags, reset in onCreate, coordinate the main thread with that worker.
 */
package com.gardatro.tagger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import com.gardatro.components.options.Options;
import com.gardatro.gui.coverart.InternalCoverArtService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.FolderDAO;
import unnamed.MediaDao;
import unnamed.FileScanner;
import unnamed.MediaFoldersObserver;
import unnamed.MediaScanHelper;
import unnamed.AppConfig;
import unnamed.OptionsStore;
import unnamed.DbUtils;
import unnamed.MediaQuery;

public class FileSystemObserverService extends Service {

    /**
     * Static, so shared by all instances, and onCreate resets both. started lets only one worker
     * thread run per created instance. destroyed is also the lock that keeps the watch from being
     * started after onDestroy.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);
    private static final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Chosen once in onCreate; it collects the scan results that scanFolders then writes to the
     * database.
     */
    private FolderObserver observer;

    public static Intent createIntent(Context context) {
        return new Intent(context, FileSystemObserverService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v("ASTROPLAYER", "FileSystemObserverService onCreate");

        started.set(false);
        destroyed.set(false);

        // Download-folder mode scans only the configured download folder; otherwise every storage
        // root is scanned.
        if(AppConfig.isDownloadFolderMode()) {
            observer =  new DownloadFolderObserver(this);
        } else {
            observer =  new DefaultFolderObserver(this);
        }

        OptionsStore.ensureLoaded();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        Log.v("ASTROPLAYER", "FileSystemObserverService onStartCommand");
        // Only the first start command after onCreate launches the worker; repeated startService
        // calls just keep the service sticky.
        if(! started.compareAndSet(false, true)) {
            return START_STICKY;
        }

        // The scan and database work run off the main thread; any exception is logged and ends the
        // thread without stopping the service.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Context context = FileSystemObserverService.this;

                    FileSystemObserverService.this.scanFolders(context);

                    // Holding the same lock as onDestroy makes the check and the watch start one
                    // step. Either rescanLibrary finishes before onDestroy destroys the folder
                    // observer, or it is skipped because destroyed is already true.
                    synchronized (destroyed) {
                        if(! destroyed.get()) {
                            rescanLibrary(context);
                        }
                    }
                } catch(Exception e) {
                    Log.e("ASTROPLAYER", "Exception in FileSystemObserverServiceExecutorThread ", e);
                }
            }
        }, "FileSystemObserverServiceExecutorThread").start();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.v("ASTROPLAYER", "FileSystemObserverService onDestroy");
        super.onDestroy();
        // Waits for a running rescanLibrary to finish before the folder watch is destroyed.
        synchronized (destroyed) {
            destroyed.set(true);
            MediaFoldersObserver.getInstance(this).destroy();
        }
    }

    public void scanFolders(Context context) {
        // A local timestamp for the timing logs, reused for each phase; inside this method it
        // hides the static started flag.
        long started = System.currentTimeMillis();
        // observe must run first, since getVisibleFolders and getFileStamps only return what it
        // collected.
        observer.observe();
        Log.v("ASTROPLAYER", "FileSystemObserverService: observe = " + (System.currentTimeMillis() - started) + " ms;");


        started = System.currentTimeMillis();
        boolean folderChanged = syncFolders(context, observer.getVisibleFolders());
        Log.v("ASTROPLAYER", "FileSystemObserverService: syncFolders = " + (System.currentTimeMillis() - started) + " ms; changed = " + folderChanged);

        started = System.currentTimeMillis();
        boolean filesChanged = syncMediaFiles(context, observer.getFileStamps());
        Log.v("ASTROPLAYER", "FileSystemObserverService: syncFiles = " + (System.currentTimeMillis() - started) + " ms; changed = " + filesChanged);


        if(folderChanged || filesChanged) {

            TagScannerService.sendMediaUpdated(context);
        }

        // New or changed files need their tags read; when no file changed but cover art is
        // present, only the cover-art service is started.
        if(filesChanged) {
           MediaScanHelper.startTagScanner(context);
        } else if(MediaQuery.hasCoverArt()) {
           context.startService(new Intent(context, InternalCoverArtService.class));
        }
    }

    public static void rescanLibrary(Context context) {
        MediaFoldersObserver mediaFoldersObserver = MediaFoldersObserver.getInstance(context);
        // init runs before startWatching on the shared instance.
        mediaFoldersObserver.init();
        mediaFoldersObserver.startWatching();
    }

    /**
     * Merges the scanned (filename, modified) pairs into T_MEDIA and returns true when any row was
     * inserted, updated or deleted. Rows come sorted by FILENAME and are walked alongside the
     * list: a row matching the current file moves the list on, while a differing row is parked and
     * the same file is held for the next row. Example: rows a(1), b(1), c(1) and files a(1), c(2)
     * match a, park b, update c to 2, then delete b; result true.
     */
    public static boolean syncMediaFiles(Context context, final ArrayList<Pair<String, Long>> files) {

        return (Boolean) DatabaseManager.getInstance(context.getApplicationContext()).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyFileStamps(database);
            }

            public Boolean applyFileStamps(SQLiteDatabase database) {
                Cursor cursor = null;

                // Despite its name, this flag records whether any row was changed; it becomes part
                // of the return value.
                boolean exceptionInUpdate = false;

                try {
                    // True means the current file was used up and the next row needs the next
                    // file; false means the file is held because it differed from the row just
                    // parked.
                    boolean iteratingOverTableRecords = true;

                    cursor = database.query("T_MEDIA", new String[]{"FILENAME", "MODIFIED"}, null, null, null, null, "FILENAME");

                    if (!cursor.moveToFirst()) {
                        // db is empty, insert all records from files model
                        return MediaDao.bulkInsert(database, files);
                    }

                    Iterator iterator = files.iterator();
                    Set<String> tableFiles = new HashSet<String>();
                    Map<String, Long> tableFileStamps = new HashMap<String, Long>();
                    String fileName = null;
                    Long lastModified = null;

                    do {

                        String tableFileName = cursor.getString(cursor.getColumnIndex("FILENAME"));
                        Long tableModified = cursor.getLong(cursor.getColumnIndex("MODIFIED"));

                        // Once the list runs out, fileName becomes null and every remaining row is
                        // parked.
                        if(iteratingOverTableRecords) {
                            if(iterator.hasNext()) {
                                Pair<String, Long> pair = (Pair) iterator.next();
                                fileName = pair.first;
                                lastModified = pair.second;
                            } else {
                                fileName = null;
                                lastModified = null;
                            }
                        }
                        if(fileName != null && lastModified != null && tableFileName.equals(fileName) && tableModified.equals(lastModified)) {
                            iteratingOverTableRecords = true;
                            continue;
                        }
                        // Same file with a new timestamp: the stored value is replaced and the row
                        // is not parked.
                        if(fileName != null && lastModified != null && tableFileName.equals(fileName) && !(tableModified.equals(lastModified))) {
                            iteratingOverTableRecords = true;
                            exceptionInUpdate = true;
                            MediaDao.updateModified(database, fileName, lastModified);
                        }
                        // Rows with no matching file yet are remembered with their stored
                        // timestamp; they are deleted at the end unless a later file claims them.
                        if(fileName == null || lastModified == null || !tableFileName.equals(fileName)) {
                            iteratingOverTableRecords = false;
                            tableFiles.add(tableFileName);
                            tableFileStamps.put(tableFileName, tableModified);
                        }
                    } while (cursor.moveToNext());

                    // A file still held after the last row matched none of the rows compared since
                    // it was held, so it is added as a new row.
                    if(! iteratingOverTableRecords && fileName != null) {
                        MediaDao.insert(database, fileName, lastModified);
                        exceptionInUpdate = true;
                    }

                    // Files left here were never fetched during the walk; each one either claims a
                    // parked row or is inserted.
                    while(iterator.hasNext()) {
                        Pair<String, Long> pair = (Pair) iterator.next();
                        String file = pair.first;
                        Long modified = pair.second;
                        // A later file equal to a parked row already exists, so it is unparked and
                        // kept. Its stored MODIFIED is brought up to date when it differs.
                        if(tableFiles.remove(file)) {
                            if(modified != null && !modified.equals(tableFileStamps.get(file))) {
                                MediaDao.updateModified(database, file, modified);
                                exceptionInUpdate = true;
                            }
                            continue;
                        }

                        MediaDao.insert(database, file, modified);
                        exceptionInUpdate = true;
                    }

                    // The non-short-circuit | makes bulkDelete run even when changes were already
                    // made; the parked rows left are files that the scan did not report.
                    return exceptionInUpdate | MediaDao.bulkDelete(database, tableFiles);

                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }

        }, false);
    }

    /**
     * Merges the scanned (folder, visibility) pairs into T_FILEBROWSER with the same sorted walk
     * as syncMediaFiles, returning true when a row was inserted, updated or deleted. A differing
     * visibility is passed through MediaScanHelper.mergeStatus together with the stored value. The
     * scanned status is written only when that merged value differs from what is stored.
     */
    public static boolean syncFolders(Context context, final LinkedHashSet<Pair<String, Integer>> folders) {

        return (Boolean) DatabaseManager.getInstance(context.getApplicationContext()).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                return applyFolderVisibility(database);
            }

            public Boolean applyFolderVisibility(SQLiteDatabase database) {
                Cursor cursor = null;

                boolean exceptionInUpdate = false;

                try {

                    boolean iteratingOverTableRecords = true;

                    cursor = database.query("T_FILEBROWSER", null, null, null, null, null, "FOLDER_NAME");

                    if (! cursor.moveToFirst()) {
                        // db is empty, insert all records from folders model
                        return FolderDAO.saveFolders(database, folders);
                    }

                    Iterator iterator = folders.iterator();
                    Set<String> tableFolders = new HashSet<String>();
                    Map<String, Integer> tableFolderStatuses = new HashMap<String, Integer>();
                    String folderName = null;
                    Integer status = null;

                    do {

                        String tableFolderName = cursor.getString(cursor.getColumnIndex("FOLDER_NAME"));
                        Integer tableFolderStatus = cursor.getInt(cursor.getColumnIndex("VISIBLE"));

                        if(iteratingOverTableRecords) {
                            if(iterator.hasNext()) {
                                Pair<String, Integer> pair = (Pair) iterator.next();
                                folderName = pair.first;
                                status = pair.second;
                            } else {
                                folderName = null;
                                status = null;
                            }
                        }
                        if(folderName != null && status != null && tableFolderName.equals(folderName) && tableFolderStatus.equals(status)) {
                            iteratingOverTableRecords = true;
                            continue;
                        }
                        if(folderName != null && status != null && tableFolderName.equals(folderName) && !(tableFolderStatus.equals(status))) {
                            // When mergeStatus keeps the stored value, the row is left as it is
                            // and nothing counts as changed; either way the row is matched and not
                            // parked.
                            Integer mergeStatus = MediaScanHelper.mergeStatus(tableFolderStatus, status);

                            if(! mergeStatus.equals(tableFolderStatus)) {
                                FolderDAO.updateFolderVisibility(database, folderName, status.intValue());
                                exceptionInUpdate = true;
                            }
                            iteratingOverTableRecords = true;

                        } else if(folderName == null || status == null || !tableFolderName.equals(folderName)) {
                            iteratingOverTableRecords = false;
                            tableFolders.add(tableFolderName);
                            tableFolderStatuses.put(tableFolderName, tableFolderStatus);
                        }
                    } while (cursor.moveToNext());

                    // Unlike the media walk, a held folder is inserted only when its status is
                    // non-null as well.
                    if(! iteratingOverTableRecords && folderName != null && status != null) {
                        FolderDAO.insertFolder(database, folderName, status.intValue());
                        exceptionInUpdate = true;
                    }

                    while(iterator.hasNext()) {
                        Pair<String, Integer> pair = (Pair<String, Integer>) iterator.next();
                        String tableFolderName =  pair.first;
                        // A later folder matching a parked row keeps that row, applying the same
                        // mergeStatus rule before its visibility is updated.
                        if(tableFolders.remove(tableFolderName)) {
                            Integer tableFolderStatus = tableFolderStatuses.get(tableFolderName);
                            if(pair.second != null && tableFolderStatus != null && !tableFolderStatus.equals(pair.second)
                                    && !MediaScanHelper.mergeStatus(tableFolderStatus, pair.second).equals(tableFolderStatus)) {
                                FolderDAO.updateFolderVisibility(database, tableFolderName, pair.second.intValue());
                                exceptionInUpdate = true;
                            }
                            continue;
                        }
                        FolderDAO.insertFolder(database, pair.first, pair.second.intValue());
                        exceptionInUpdate = true;
                    }

                    // | rather than || so deleteFolders always runs for the parked folders the
                    // scan did not report.
                    return exceptionInUpdate | FolderDAO.deleteFolders(database, tableFolders);

                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }

        }, false);
    }

    /**
     * Scans only Options.DARFMDownloadFolder, creating that folder first when it does not exist.
     */
    static class DownloadFolderObserver extends FolderObserver {

        private DownloadFolderObserver(Context context) {
            super(context);
        }

        @Override
        List<String> getFolders() {
            Log.v("ASTROPLAYER", "FileSystemObserverService: "+ Options.DARFMDownloadFolder);
            File f = new File(Options.DARFMDownloadFolder);
            if(! f.exists()) f.mkdirs();
            return Arrays.asList(Options.DARFMDownloadFolder);
        }
    }

    /**
     * Scans every root returned by FileScanner.getStorageRoots.
     */
    static class DefaultFolderObserver extends FolderObserver {
        private DefaultFolderObserver(Context context) {
            super(context);
        }

        @Override
        List<String> getFolders() {
            return FileScanner.getStorageRoots();
        }
    }

    /**
     * Runs one FileScanner per folder from getFolders and accumulates their results. observe must
     * be called before the getters, which hand out the collections themselves.
     */
    static abstract class FolderObserver {

        /**
         * LinkedHashSet keeps scan order and drops a repeated (folder, status) pair, since Pair
         * equality compares both elements.
         */
        private LinkedHashSet<Pair<String, Integer>> folderVisibility = new LinkedHashSet<Pair<String, Integer>>();

        /**
         * File stamps are appended in scan order across all roots, with repeats kept.
         */
        private ArrayList<Pair<String, Long>> fileStamps = new ArrayList<Pair<String, Long>>();

        private Context context;

        private FolderObserver(Context context) {
            this.context = context;
        }

        public void observe() {
            // Results are appended across roots and never cleared; each service instance builds a
            // new observer in onCreate.
            for (String folderPath : getFolders()) {

                FileScanner scanner = new FileScanner(context, folderPath, true);

                scanner.scan();

                folderVisibility.addAll(scanner.getFolderStates());
                fileStamps.addAll(scanner.getMediaFileTimes());
            }
        }

        public LinkedHashSet<Pair<String, Integer>> getVisibleFolders() {
            return folderVisibility;
        }
        public ArrayList<Pair<String, Long>> getFileStamps() {
            return fileStamps;
        }

        abstract List<String> getFolders();
    }

}
