/*
 * Checks the backup screen end to end: saving the app's files and databases to a zip, restoring
 * from that zip, and failing or holding back when space or input is bad. Before each test the
 * backup folder is emptied, a notes file is written under the app folder and two one-row SQLite
 * databases are created. saveThroughTheScreen clicks the first menu entry and idles the main
 * looper until the screen finishes, expecting exactly one zip. Free space is set per test with
 * ShadowStatFs, and the last test rebuilds AutoRestoreActivity from a saved Bundle.
 */
package com.gardatro.gui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.astroplayerdarfm.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class BackupControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app folder that backups read from; the notes file below lies inside it so it is included
     * in the zip.
     */
    private final File appDir = new File(AppConfig.appDir);
    private final File notes = new File(appDir, "CoverArts/notes.txt");

    @Before
    public void someDataToKeep() throws Exception {
        // Leftover zips would break the exactly-one check in saveThroughTheScreen; listFiles gives
        // null when the folder is absent, hence the guard.
        File[] old = new File(BackupController.backupFolder).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "kept\n".getBytes("UTF-8"));
        writeDatabase("darfm.db", "library");
        writeDatabase("downloads.db", "downloads");
    }

    /**
     * The old file is deleted first, because CREATE TABLE fails on a database that already has
     * table t; each database ends with one row.
     */
    private void writeDatabase(String name, String value) {
        File path = app.getDatabasePath(name);
        path.getParentFile().mkdirs();
        path.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE t (v TEXT)");
        db.execSQL("INSERT INTO t VALUES (?)", new Object[] {value});
        db.close();
    }

    private String readDatabase(String name) {
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE; the value read is the single row written by
        // writeDatabase.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT v FROM t", null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    private ListView menuOf(Activity activity) {
        // The screen's list is the first child of the content view, not a view with its own id.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private File saveThroughTheScreen() throws Exception {
        File folder = new File(BackupController.backupFolder);
        BackupController screen = Robolectric.buildActivity(BackupController.class).setup().get();
        shadowOf(menuOf(screen)).performItemClick(0);
        // Up to 200 rounds of 20 ms, about 4 seconds, idling the main looper so work posted from
        // the saving thread runs; it stops as soon as the screen finishes.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] zips = folder.listFiles();
        // The zip's name ends in "_AstroPlayer.zip", so the name alone tells it apart.
        assertEquals(1, zips.length);
        assertTrue(zips[0].getName().endsWith("_AstroPlayer.zip"));
        return zips[0];
    }

    @Test
    public void restoringTheSavedZipBringsTheDataBack() throws Exception {
        // Arguments are block count, free blocks and available blocks, giving plenty of room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File zip = saveThroughTheScreen();

        // The data is changed after saving, so the asserts below can only pass if the restore
        // wrote the old values back.
        Files.write(notes.toPath(), "changed\n".getBytes("UTF-8"));
        writeDatabase("darfm.db", "changed");
        writeDatabase("downloads.db", "changed");

        BackupController screen = Robolectric.buildActivity(BackupController.class).setup().get();
        shadowOf(menuOf(screen)).performItemClick(1);
        // The second entry opens a file picker for a result, starting in the backup folder; the
        // test answers it with the zip's path under "resultFilePath".
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BackupController.backupFolder, pick.getStringExtra("currentFolder"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("resultFilePath", zip.getPath()));
        // The restore ends with a dialog, so its appearance is the signal to stop polling.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("kept\n", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
        assertEquals("library", readDatabase("darfm.db"));
        assertEquals("downloads", readDatabase("downloads.db"));
        // The databases go back to the database path, leaving no darfm.db in the app folder.
        assertFalse(new File(appDir, "darfm.db").exists());
    }

    @Test
    public void savingWithLittleFreeSpaceKeepsTheData() throws Exception {
        // Only 1 of 100 blocks is available; a zip is still expected, and the notes file must be
        // left unchanged.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        saveThroughTheScreen();

        assertEquals("kept\n", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
    }

    @Test
    public void aFileThatCannotBeReadMakesTheSavingFail() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File gone = new File(appDir, "CoverArts/gone.jpg");
        // A link to a file that does not exist is listed in the folder but cannot be read, which
        // makes the saving fail.
        Files.createSymbolicLink(gone.toPath(), new File(appDir, "CoverArts/missing.jpg").toPath());
        try {
            saveThroughTheScreen();
            String saving = app.getString(R.string.SAVING_HINT);
            // Waits while the latest toast is still the saving hint, up to 500 rounds of 20 ms,
            // then expects the input/output error.
            for (int i = 0; i < 500 && saving.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(app.getString(R.string.INPUT_OUTPUT_ERROR), ShadowToast.getTextOfLatestToast());
        } finally {
            // The link is removed even on failure, so later saves do not meet it.
            gone.delete();
        }
    }

    @Test
    public void theRestoreQuestionComesBackAfterTheProcessWasKilled() {
        // Setting up the screen asks the restore question at once; pause, saveInstanceState and
        // stop then stand for the process being killed.
        ActivityController<AutoRestoreActivity> killed = Robolectric.buildActivity(AutoRestoreActivity.class).setup();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        Bundle saved = new Bundle();
        killed.pause().saveInstanceState(saved).stop();

        // A new instance built from the saved Bundle has to ask again with its own dialog, hence
        // assertNotSame and the title check.
        Robolectric.buildActivity(AutoRestoreActivity.class).setup(saved);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(asked, again);
        assertEquals(app.getString(R.string.AUTO_RESTORE_TITLE), shadowOf(again).getTitle().toString());
    }
}
