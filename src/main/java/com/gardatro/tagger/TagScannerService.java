/*
 * Reads tags for media rows still marked SCANNED = 0 and writes them back to T_MEDIA. Each queued
 * intent runs on the IntentService worker thread: it broadcasts that scanning started and queries
 * the unscanned filenames. Audio files then have their tags read into pendingFiles, which
 * flushPending writes in one transaction per batch, while other files are only marked scanned.
 * Afterwards it broadcasts a media update and starts the cover-art service; the finished broadcast
 * is sent from onDestroy when the service stops.
 */
package com.gardatro.tagger;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.gardatro.gui.coverart.InternalCoverArtService;
import com.gardatro.track.TagUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.MediaDao;
import unnamed.OptionsStore;
import unnamed.DbUtils;
import unnamed.FileTypeUtils;
import unnamed.StringUtils;
import unnamed.TrackRepository;
import unnamed.ActionSettings;

public class TagScannerService extends IntentService {

    /**
     * Column order of a tag row: readTags results are mapped by position, and the last entry,
     * FILENAME, is both stored and used as the update key.
     */
    public static final String[] columns = {"TITLE",
                                            "ALBUM",
                                            "ARTIST",
                                            "GENRE",
                                            "TRACK_NUMBER_INT",
                                            "LYRICS",
                                            "DURATION",
                                            "DISK_NUMBER",
                                            "FILENAME"
    };

    /**
     * Tag rows read but not yet written; emptied when a flush completes.
     */
    private List<String[]> pendingFiles = new ArrayList<String[]>();

    public TagScannerService() {
        super("TagScannerService");
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TagScannerService.class);
    }

    public static void sendScannerStarted(Context context) {
        context.sendBroadcast(new Intent("com.gardatro.TAG_SCANNER_STARTED"));
    }
    public static void sendMediaUpdated(Context context) {
        // the tracks read before the rows changed are read again from the library
        TrackRepository.getInstance().clearCache();
        context.sendBroadcast(new Intent("com.gardatro.MEDIA_UPDATED"));
    }
    public static void sendScannerFinished(Context context) {
        context.sendBroadcast(new Intent("com.gardatro.TAG_SCANNER_FINISHED"));
    }


    @Override
    public void onHandleIntent(Intent intent) {
        long start = SystemClock.elapsedRealtime();

        sendScannerStarted(this);

        OptionsStore.ensureLoaded();

        DatabaseManager.initialize(getApplicationContext());

        // Only rows with SCANNED = 0 are handled; each is then marked through the SCANNED value
        // toContentValues writes or through MediaDao.markScanned.
        List<String> unindexedFiles = queryUnscannedFiles();

        if(unindexedFiles.size() > 0) {
            scanFiles(unindexedFiles);
        }

        // Sent even when no file was scanned, and followed by the cover-art service.
        sendMediaUpdated(this);
        startService(new Intent(this, InternalCoverArtService.class));

        Log.v("ASTROPLAYER", "TagScannerService finished at: "+ (SystemClock.elapsedRealtime() - start));
    }

    @Override
    public void onDestroy() {
        Log.v("ASTROPLAYER", "TagScannerService onDestroy");
        super.onDestroy();
        sendScannerFinished(this);
    }

    /**
     * Maps a tag row onto T_MEDIA columns by position. It adds lower-case copies of title, album,
     * artist and genre and sets SCANNED to 1. For a path containing a slash it also adds the
     * lower-case file NAME and SORT_PATH.
     */
    private ContentValues toContentValues(String[] values) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            contentValues.put(columns[i], values[i]);
        }
        contentValues.put("TITLE_LOWER", contentValues.getAsString("TITLE").toLowerCase());
        contentValues.put("ALBUM_LOWER", contentValues.getAsString("ALBUM").toLowerCase());
        contentValues.put("ARTIST_LOWER", contentValues.getAsString("ARTIST").toLowerCase());
        contentValues.put("GENRE_LOWER", contentValues.getAsString("GENRE").toLowerCase());
        contentValues.put("SCANNED", Integer.valueOf(1));

        String filename = contentValues.getAsString("FILENAME");

        if(filename.contains("/")) {
            contentValues.put("NAME", filename.substring(filename.lastIndexOf("/")+1).toLowerCase());

            // Example: /sdcard/Music/A.mp3 splits into "", sdcard, Music and A.mp3, giving NAME
            // a.mp3 and SORT_PATH /\nsdcard/\nmusic/a.mp3, with a newline after every slash except
            // the one before the file name.
            String sortPath = "";
            String[] sortPathSplit = filename.split("/");
            for (int i = 0; i < sortPathSplit.length; i++) {
                if(i != 0) {
                    sortPath += "/";
                    if(i < sortPathSplit.length - 1) {
                        sortPath += "\n";
                    }
                }
                sortPath += sortPathSplit[i].toLowerCase();
            }
            contentValues.put("SORT_PATH", sortPath);
        }

        return contentValues;
    }

    /**
     * Audio files have their tags read and written in batches. The counter starts at zero, so the
     * 51st audio file triggers the first flush of everything pending, and each later batch is
     * again 51 files. Other files are marked scanned one at a time, each in its own database task.
     */
    private void scanFiles(Collection<String> files) {

        Log.v("ASTROPLAYER", "TagScannerService scan started");

        boolean unflushedChanges = false;
        int tagsRead = 0;
        for (String filename : files) {
            if(FileTypeUtils.isAudioFile(filename)) {
                scanFile(filename);
                if(unflushedChanges && tagsRead >= 50) {
                    flushPending();
                    tagsRead = 0;
                    unflushedChanges = false;

                } else {
                    unflushedChanges = true;
                    tagsRead++;
                }
            } else {
                DatabaseManager.getInstance(getApplicationContext()).execute(new DatabaseTask() {
                    @Override
                    public Object run(SQLiteDatabase database) {
                        MediaDao.markScanned(database, filename);
                        return null;
                    }
                }, false);
            }
        }
        // Writes the last partial batch.
        if(unflushedChanges) {
            flushPending();
        }

        sendMediaUpdated(getApplicationContext());
    }

    private void scanFile(String filename) {
        // Files refused by ActionSettings get no tag row, so their rows keep SCANNED = 0.
        if(ActionSettings.canReadTags(filename)) {
            String[] values = TagUtils.readTags(filename);
            addPending(values, filename);
        }
    }

    /**
     * fillMissingTitleAndAlbum must run before FILENAME is removed, because it reads the path from
     * it; afterwards the filename serves only as the WHERE argument, so the key column is not
     * rewritten.
     */
    private void updateRow(ContentValues values, String[] where, SQLiteDatabase database) {
        fillMissingTitleAndAlbum(values);
        values.remove("FILENAME");
        database.update("T_MEDIA", values, "FILENAME=?", where);
    }

    /**
     * Falls back to names taken from the path. Example: /sdcard/Music/a.mp3 gives title a, the
     * text between the last slash and the last dot, and album Music, the parent folder name.
     */
    private void fillMissingTitleAndAlbum(ContentValues values) {
        String filename = values.getAsString("FILENAME");

        if((values.containsKey("TITLE") && StringUtils.isEmpty(values.getAsString("TITLE"))) || ! values.containsKey("TITLE")) {
            String title = filename.substring(filename.lastIndexOf("/")+1, filename.lastIndexOf("."));
            values.put("TITLE", title);
            values.put("TITLE_LOWER", title.toLowerCase());
        }

        if((values.containsKey("ALBUM") && StringUtils.isEmpty(values.getAsString("ALBUM"))) || ! values.containsKey("TITLE")) {
            String album = filename.substring(0, filename.lastIndexOf("/"));
            if(album.contains("/")) {
                album = album.substring(album.lastIndexOf("/") + 1);
            }
            values.put("ALBUM", album);
            values.put("ALBUM_LOWER", album.toLowerCase());
        }
    }

    /**
     * The last slot is overwritten with the path passed in, which the flush uses as the row key;
     * an empty tag array adds nothing.
     */
    private void addPending(String[] values, String filename) {
        if(values.length > 0) {
            values[values.length - 1] = filename;
            pendingFiles.add(values);
        }
    }

    private void flushPending() {

        DatabaseManager.getInstance(getApplicationContext()).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                // All rows of a batch go into one transaction, so when setTransactionSuccessful is
                // not reached, endTransaction rolls back the whole batch.
                database.beginTransaction();

                try {
                    for (String[] values : pendingFiles) {
                        // Rows whose length does not match columns are logged and skipped, leaving
                        // their SCANNED value unchanged.
                        if(values.length == columns.length) {
                            ContentValues contentValues = toContentValues(values);
                            String[] where = new String[] {values[values.length - 1]};

                            updateRow(contentValues, where, database);
                        } else {
                            Log.w("ASTROPLAYER", "can't process file: "+ values[values.length - 1]);
                        }
                    }
                    database.setTransactionSuccessful();

                    // invoke refresh on media only when transaction is finished successfully.
                    sendMediaUpdated(getApplicationContext());
                } finally {
                    database.endTransaction();
                }
                // Reached only when the transaction code did not throw; otherwise the batch stays
                // pending.
                pendingFiles.clear();
                return null;
            }
        }, false);
    }

    /**
     * Collects the FILENAME of every row still at SCANNED = 0 into a list that is filled inside
     * the database task and returned afterwards.
     */
    private List<String> queryUnscannedFiles() {
        final String[] filenameColumn = new String[] {"FILENAME"};

        final List<String> result = new ArrayList<String>();

        DatabaseManager.getInstance(getApplicationContext()).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("T_MEDIA", filenameColumn, "SCANNED = 0", null, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                result.add(cursor.getString(0));
                            }
                            while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return null;
            }
        }, false);

        return result;
    }


}
