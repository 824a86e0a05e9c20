/*
 * Repairs stored cover-art paths for media rows in the background, once for each intent received.
 * It first deletes files in the app's files directory whose names start with "ica_" when
 * MediaQuery.hasCoverArt reports false for their path. It then scans T_MEDIA rows whose
 * COVERART_PATH is not "no_cover_art". Any row whose ANDROID_COVERART_PATH is blank or names a
 * missing file gets a path recomputed at the requested icon size and written back. A broadcast
 * tells listeners that covers changed after every ten updates and once more for any remainder.
 */
package com.gardatro.gui.coverart;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import unnamed.CoverArt;
import unnamed.StringUtils;
import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.DbUtils;
import unnamed.MediaQuery;
import unnamed.StorageUtil;

public class InternalCoverArtService extends IntentService {
    public InternalCoverArtService() {
        super("InternalCoverArtService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The database manager must be initialized before peekInstance is used below.
        DatabaseManager.initialize(getApplicationContext());

        deleteStaleCoverArt();

        // The requested icon size defaults to 48 when the intent does not carry ICON_SIZE.
        final int iconSize = intent.getIntExtra("ICON_SIZE", 48);

        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("T_MEDIA", new String[]{"ID", "FILENAME", "ANDROID_COVERART_PATH"},
                            "NOT(COVERART_PATH=?)", new String[]{"no_cover_art"}, null, null, "ANDROID_COVERART_PATH ASC");
                    if(cursor != null && cursor.moveToFirst()) {
                        int updated = 0;
                        do {
                            String coverArtPath = cursor.getString(cursor.getColumnIndex("ANDROID_COVERART_PATH"));
                            String filename = cursor.getString(cursor.getColumnIndex("FILENAME"));
                            // Rows whose path column is null are skipped; only blank paths or
                            // paths to missing files are recomputed.
                            if(coverArtPath != null) {
                                if(StringUtils.isBlank(coverArtPath) || !new File(coverArtPath).exists()) {
                                    coverArtPath = CoverArt.getCoverArtPath(InternalCoverArtService.this, filename, iconSize);
                                    ContentValues values = new ContentValues();
                                    values.put("ANDROID_COVERART_PATH", coverArtPath);
                                    database.update("T_MEDIA", values, "ID=?", new String[]{cursor.getString(cursor.getColumnIndex("ID"))});

                                    updated++;

                                    // Batches notifications: 23 repaired rows send broadcasts at
                                    // 10 and 20, and the check after the loop sends one more for
                                    // the last 3.
                                    if(updated >= 10) {
                                        sendBroadcast(new Intent("com.gardatro.COVER_ART_UPDATED_INTENT"));
                                        updated = 0;
                                    }
                                }
                            }
                        } while(cursor.moveToNext());

                        if(updated > 0) {
                            sendBroadcast(new Intent("com.gardatro.COVER_ART_UPDATED_INTENT"));
                        }
                    }
                } finally {
                    // Runs in finally, so the cursor is closed even if the query or an update
                    // throws.
                    DbUtils.closeCursor(cursor);
                }
                return null;
            }
        }, false);
    }

    private void deleteStaleCoverArt() {
        Iterable<File> files = StorageUtil.iterateFiles(getFilesDir());

        for(File file : files) {
            if(!file.getName().startsWith("ica_")) {
                continue;
            }
            if(!MediaQuery.hasCoverArt(file.getAbsolutePath())) {
                file.delete();
            }
        }
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }
}
