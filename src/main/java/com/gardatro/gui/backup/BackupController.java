/*
 * Backs up the app's data folder into a dated zip under the backup folder and restores such a zip
 * back over it, from a two-item list screen. Saving first copies the live darfm.db and
 * downloads.db databases into the data folder, then zips that folder recursively, deleting the
 * copies once zipped. Restoring checks the archive opens, wipes the data folder except
 * astroplayerstorage, and extracts entries with folder-name remapping and a containment check. It
 * then copies the extracted databases back to the database path. Both directions run on worker
 * threads and report results as integer codes that showRestoreError turns into toasts.
 */
package com.gardatro.gui.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.astroplayerdarfm.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.Channels;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import unnamed.ActivityNavigator;
import unnamed.AppConfig;
import unnamed.DialogUtils2;
import unnamed.ExceptionLogger;
import unnamed.FileUtils;
import unnamed.FileUtils2;

public class BackupController extends AstroPlayerActivity implements AdapterView.OnItemClickListener {

    /**
     * Fixed once, when the class loads, from the podcast download folder; it is both where backups
     * are written and the folder the restore picker opens in.
     */
    public static final String backupFolder = Options.podcastDownloadFolder
            + "/backup";

    /**
     * Held so onDestroy can dismiss the restart prompt if the activity goes away while it is
     * showing.
     */
    private AlertDialog restartDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.BACKUP_SAVE);
        setContentView(createListView());
    }

    /**
     * Item order matters: onItemClick dispatches on position, so 0 must stay save and 1 restore.
     */
    public ListView createListView() {
        List<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
        addListItem(menuItems, getString(R.string.BACKUP_SAVE), getString(R.string.BACKUP_SAVE_DESCRIPTION));
        addListItem(menuItems, getString(R.string.BACKUP_RESTORE), getString(R.string.BACKUP_RESTORE_DESCRIPTION));
        // The "title" and "description" keys set by addListItem are bound to text1 and text2 of
        // the two-line row layout.
        SimpleAdapter adapter = new SimpleAdapter(this, menuItems,
                R.layout.simple_list_item_2, new String[]{"title", "description"},
                new int[]{android.R.id.text1, android.R.id.text2});
        ListView menuList = new ListView(this);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(this);
        return menuList;
    }

    private void addListItem(List<HashMap<String, String>> menuItems, String title, String description) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("title", title);
        item.put("description", description);
        menuItems.add(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (position) {
            case 0:
                startBackup();
                break;
            case 1:
                // Opens the file picker limited to zip files, starting in backupFolder; request
                // code 1 is what onActivityResult checks for.
                Intent intent = new Intent(FileListActivity.PICK_FILE, null, this,
                        FileListActivity.class);
                startActivityForResult(
                        intent.putExtra("fileFilter", new String[]{"zip"})
                                .putExtra("currentFolder", backupFolder),
                        1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick returns here, so nothing is restored and no toast appears.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 1) {
            final File backupFile = new File(intent.getStringExtra("resultFilePath"));
            // Manual names end "_AstroPlayer.zip" and automatic ones
            // "_autobackup_AstroPlayer.zip", so both pass this name check; any other zip is
            // rejected with a toast.
            if (backupFile.getName().contains("_AstroPlayer.")) {
                restoreInBackground(backupFile);
            } else {
                Toast.makeText(this, R.string.INVALID_BACKUP_ERROR, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns 0 on success, 3 if the file does not open as a zip, 5 if it holds no darfm.db, or
     * the code from the database copy; it blocks, so callers run it off the UI thread.
     */
    public static int restoreBackup(File backupFile, Context context) {
        try {
            // Opening and closing the archive checks it before anything is deleted, so a bad file
            // leaves the current data untouched.
            new ZipFile(backupFile).close();
        } catch (IOException e) {
            return 3;
        }
        // Must run before extraction so stale files do not survive next to the restored ones.
        clearDataFolder();
        extractZip(backupFile);

        // stays 5 (old backup) when the archive holds no darfm.db
        int errCode = 5;

        File dbPath = new File(AppConfig.appDir + File.separator + "darfm.db");
        if (dbPath.exists()) {
            File dbFile = context.getDatabasePath("darfm.db");

            if (!dbFile.exists()) {
                File dir = new File(dbFile.getParent());
                dir.mkdirs();
            }

            // The extracted copy is deleted after copying, so darfm.db never stays in the data
            // folder, whatever the copy returned.
            errCode = copyDatabase(dbPath, dbFile, true, false);
            dbPath.delete();
        }

        File downloadsPath = new File(AppConfig.appDir + File.separator + "downloads.db");
        // downloads.db is restored only after darfm.db copied with 0; an archive without darfm.db
        // therefore skips it and still returns 5.
        if (errCode == 0 && downloadsPath.exists()) {
            File dbFile = context.getDatabasePath("downloads.db");

            if (!dbFile.exists()) {
                File dir = new File(dbFile.getParent());
                dir.mkdirs();
            }

            errCode = copyDownloadsDatabase(context.getApplicationContext(), downloadsPath, dbFile,
                    true, false);
            downloadsPath.delete();
        }
        Log.v("ASTROPLAYER", "backup restored");
        return errCode;
    }

    /**
     * Restore happens on a new thread; errors are posted as toasts from there, and the restart
     * prompt is then built on the UI thread whether or not the restore succeeded.
     */
    public void restoreInBackground(final File backupFile) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int errCode = restoreBackup(backupFile, BackupController.this);
                if (errCode != 0) {
                    showRestoreError(errCode, BackupController.this);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogInterface.OnClickListener onYesButton = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes finishes this screen and closes the app so the restored data
                                // is loaded on the next start; No just dismisses the prompt.
                                BackupController.this.finish();
                                ActivityNavigator.closeAppFromActivity(BackupController.this);
                            }
                        };

                        AlertDialog.Builder ab = new AlertDialog.Builder(BackupController.this)
                                .setMessage(R.string.RESTART_NEEDED_MESSAGE)
                                .setPositiveButton(R.string.YES, onYesButton)
                                .setNegativeButton(R.string.NO, null);
                        restartDialog = ab.create();
                        restartDialog.show();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Maps the shared result codes to toasts: 1 read, 2 write, 3 I/O, 4 replace, 5 old backup, and
     * any other value to unknown error; save failures use it too.
     */
    private static void showRestoreError(int errCode, Context context) {
        switch (errCode) {
            case 1:
                DialogUtils2.postToast(R.string.BACKUP_CAN_T_READ, context);
                break;
            case 2:
                DialogUtils2.postToast(R.string.BACKUP_CAN_T_WRITE, context);
                break;
            case 3:
                DialogUtils2.postToast(R.string.INPUT_OUTPUT_ERROR, context);
                break;
            case 4:
                DialogUtils2.postToast(R.string.CAN_T_REPLACE_FILE, context);
                break;
            case 5:
                DialogUtils2.postToast(R.string.OLD_BACKUP_ERROR, context);
                break;
            default:
                DialogUtils2.postToast(R.string.UNKNOWN_ERROR, context);
                break;
        }
    }

    /**
     * Every top-level entry of the data folder is deleted recursively, except one named
     * astroplayerstorage, which is kept across restores.
     */
    private static void clearDataFolder() {
        File dir = new File(AppConfig.appDir);

        for (String child : dir.list()) {
            File file = new File(dir, child);

            if (!file.getName().equals("astroplayerstorage"))
                FileUtils2.deleteRecursively(file);
        }
    }

    /**
     * Errors are logged and swallowed, so restoreBackup continues with whatever was extracted
     * before the failure.
     */
    private static void extractZip(File zip) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            String dataDir = AppConfig.appDir;

            // When the backup has no other .db entry, oldPrefix equals newPrefix and remapping
            // changes nothing.
            String dbFileName = findDatabaseName(zipFile);
            String dbDirName = getFolderName();

            // paths inside the backup are remapped from the backed-up folder name to the current one
            String oldPrefix = (dbFileName == null) ? dbDirName : dbFileName;
            String newPrefix = dbDirName;

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    // Entry names start with a separator, as zipFolder writes them, so plain
                    // concatenation with the data folder path gives a full path.
                    File entryDir = new File(dataDir + entry.getName());
                    // Directory entries that resolve outside the data folder are not created.
                    if (isInsideFolder(new File(dataDir), entryDir)) {
                        entryDir.mkdir();
                    }
                    continue;
                }

                String path = dataDir + remapPathPrefix(entry.getName(), oldPrefix, newPrefix);
                File file = new File(path);
                // Entries whose path resolves outside the data folder, for example through "..",
                // are skipped rather than written.
                if (!isInsideFolder(new File(dataDir), file)) {
                    continue;
                }
                InputStream is = zipFile.getInputStream(entry);
                // Parent folders are created even for skipped language files, since the check
                // below comes after this line.
                new File(file.getParent()).mkdirs();
                // Any entry whose path contains "languages" is not restored; its stream is closed
                // before moving on.
                if (file.getPath().contains("languages")) {
                    is.close();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(file);

                try {
                    // Properties files are rewritten line by line so folder names stored inside
                    // them are remapped too; others are copied byte for byte.
                    if (path.endsWith(".properties")) {
                        copyProperties(is, fos, oldPrefix, newPrefix);
                    } else {
                        FileUtils2.copyChannel(Channels.newChannel(is), Channels.newChannel(fos));
                    }
                } finally {
                    fos.close();
                    is.close();
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." and links; the appended separator stops a sibling such
     * as "/data/app2" from matching base "/data/app". A path equal to the base also counts as
     * inside.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Each line is written with "\n" and encoded with the platform default charset, so original
     * line endings are not kept.
     */
    private static void copyProperties(InputStream is, FileOutputStream fos, String oldPrefix,
                                       String newPrefix) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line;
        while ((line = br.readLine()) != null) {
            fos.write((remapPathPrefix(line, oldPrefix, newPrefix) + "\n").getBytes());
        }
    }

    /**
     * Replaces the prefix only when followed by a separator or a dot; with old "Old" and new
     * "New", "/Old/a.txt" becomes "/New/a.txt" and "/Old.db" becomes "/New.db", while "/Older/x"
     * is left alone.
     */
    private static String remapPathPrefix(String path, String oldPrefix, String newPrefix) {
        String[] suffixes = new String[]{File.separator, "."};
        for (String suffix : suffixes) {
            if (path.contains(oldPrefix + suffix))
                path = path.replace(oldPrefix + suffix, newPrefix + suffix);
        }
        return path;
    }

    /**
     * Takes the text after the last "/": a data folder "/sdcard/Foo" gives "Foo", and a path
     * ending in "/" gives an empty string.
     */
    private static String getFolderName() {
        int index = AppConfig.appDir.lastIndexOf("/");
        return AppConfig.appDir.substring(index + 1);
    }

    private static String findDatabaseName(ZipFile zipFile) {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory() && entry.getName().endsWith(".db")
                    && !entry.getName().equals(File.separator + "darfm.db")
                    && !entry.getName().equals(File.separator + "downloads.db")) {
                // Returns the first file entry ending in ".db", other than "/darfm.db" and
                // "/downloads.db", minus its first character (the leading separator that
                // zipFolder leaves on entry names) and everything from ".db" on. For example
                // "/AstroPlayer.db" gives "AstroPlayer". Returns null when there is no such entry.
                return entry.getName().substring(1, entry.getName().indexOf(".db"));
            }
        }
        return null;
    }

    /**
     * Runs the save on a new thread, closes the screen through the UI thread, then posts the
     * success or error toast, which can still appear after the screen is gone.
     */
    private void startBackup() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                DialogUtils2.postToast(R.string.SAVING_HINT, BackupController.this);
                int errCode = saveBackup(false, BackupController.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BackupController.this.finish();
                    }
                });
                if (errCode == 0) {
                    DialogUtils2.postToast(R.string.SAVED_HINT, BackupController.this);
                } else {
                    showRestoreError(errCode, BackupController.this);
                }
            }
        });
        t.start();
    }

    @Override
    public void finish() {
        // Every way of closing this screen reports RESULT_OK to its caller, including after a
        // failed save.
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();
    }

    /**
     * Names the archive yyyyMMdd_HHmmss followed by "_AstroPlayer.zip", or
     * "_autobackup_AstroPlayer.zip" when auto is true, so both pass the restore name check.
     */
    public static int saveBackup(boolean auto, Context context) {
        Date today = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat tf = new SimpleDateFormat("HHmmss");
        String backupName = df.format(today) + "_" + tf.format(today);
        if (auto) {
            backupName += "_autobackup_AstroPlayer.zip";
        } else {
            backupName += "_AstroPlayer.zip";
        }
        File dbPath = new File(AppConfig.appDir + File.separator + "darfm.db");
        File dbFile = context.getDatabasePath("darfm.db");
        // The live database is copied into the data folder so zipFolder picks it up; zipFolder
        // deletes that copy once zipped.
        int errCode = copyDatabase(dbFile, dbPath, false, true);

        final File downloadsPath = new File(AppConfig.appDir + File.separator + "downloads.db");
        final File downloadsFile = context.getDatabasePath("downloads.db");
        // downloads.db is optional: when it does not exist the backup goes ahead without it.
        if (downloadsFile.exists() && errCode == 0)
            errCode = copyDownloadsDatabase(context.getApplicationContext(), downloadsFile,
                    downloadsPath, false, true);

        if (errCode == 0) {
            errCode = createBackupZip(context, backupFolder, backupName);
        } else {
            // When a database copy fails, any copies already made are removed so a partial copy is
            // not left in the data folder.
            if (dbPath.exists()) {
                dbPath.delete();
            }
            if (downloadsPath.exists()) {
                downloadsPath.delete();
            }
        }
        return errCode;
    }

    /**
     * An IOException maps to 3, the same code showRestoreError reports as an input/output error;
     * other results come straight from FileUtils.copyFile.
     */
    private static Integer copyDatabase(File srcDbFile, File dstDbPath, boolean readOnly, boolean compress) {
        try {
            return FileUtils.copyFile(srcDbFile, dstDbPath, readOnly, compress);
        } catch (IOException e) {
            return 3;
        }
    }

    private static Integer copyDownloadsDatabase(Context context, File srcDbFile, File dstDbPath,
                                                 boolean readOnly, boolean compress) {
        try {
            return FileUtils.copyFile(srcDbFile, dstDbPath, readOnly, compress);
        } catch (IOException e) {
            return 3;
        }
    }

    /**
     * Returns 0, 2 when the backup folder cannot be created, or 3 when the archive cannot be
     * written in full.
     */
    private static int createBackupZip(Context context, String backupFolder,
                                        String zipName) {
        File destFolder = new File(backupFolder);
        // mkdirs is tried only when the folder is missing, and 2 is returned only if creating it
        // fails.
        if (!destFolder.isDirectory() && !destFolder.mkdirs()) {
            Log.e(BackupController.class.getName(), "Cannot create backup folder");
            return 2;
        } else {
            try {
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(backupFolder, zipName)));
                // The data folder is passed as both base and source so entry names are relative to
                // it.
                boolean zipped = zipFolder(context, AppConfig.appDir, AppConfig.appDir, zos);
                zos.close();
                if (!zipped) {
                    return 3;
                }
            } catch (IOException ex) {
                Log.e(BackupController.class.getName(), "Cannot create backup file " + ex.getMessage());
                return 3;
            }
        }
        return 0;
    }

    /**
     * Returns false when a file could not be read or written; the files after it are not zipped.
     */
    private static boolean zipFolder(Context context, String baseFolder, String srcFolder,
                                  ZipOutputStream zos) {
        FileInputStream is = null;
        try {
            File folder = new File(srcFolder);
            // Recursion keeps the same base, so nested files get entries like "/sub/file.txt" with
            // a leading separator that extractZip relies on.
            for (String fileName : folder.list()) {
                File file = new File(folder, fileName);
                if (file.isDirectory()) {
                    // Any folder named astroplayerstorage is left out, at any depth; a failure
                    // inside a subfolder stops the whole archive.
                    if (!file.getName().equals("astroplayerstorage")
                            && !zipFolder(context, baseFolder, file.getPath(), zos))
                        return false;
                    continue;
                }

                // Cutting the base path's length off the full path gives the entry name, for
                // example base "/sdcard/X" and file "/sdcard/X/a/b.txt" give "/a/b.txt".
                String filePath = file.getPath().substring(baseFolder.length());

                // Each file needs at least 10 MiB (10,485,760 bytes) free on external storage. The
                // check runs before the entry is opened.
                if (!hasEnoughSpace()) {
                    DialogUtils2.postToast(R.string.NOT_ENOUGH_MEMORY, context);
                    // A file skipped for lack of space does not make zipFolder return false, so
                    // the backup can finish without it.
                    continue;
                }
                zos.putNextEntry(new ZipEntry(filePath));

                // The buffer is reused for each read, and len limits each write to the bytes
                // actually read.
                byte[] buf = new byte[2156];
                is = new FileInputStream(file);
                int len;
                while ((len = is.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                is.close();

                // database copies made for the backup are removed once zipped
                if (file.getName().equals("darfm.db") || file.getName().equals("downloads.db"))
                    file.delete();

            }
        } catch (Exception ex) {
            ExceptionLogger.logException(ex, true, "Error while creating backup:\n");
            return false;
        } finally {
            // Closes the stream left open when an exception interrupts a file copy.
            FileUtils.closeQuietly(is);
        }
        return true;
    }

    private static boolean hasEnoughSpace() {
        final long space = getAvailableBytes();
        return space >= 10 * 1024 * 1024;
    }

    private static long getAvailableBytes() {
        StatFs external = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to long before multiplying keeps the product from overflowing int; 4096-byte
        // blocks times 1,000,000 blocks is 4,096,000,000, beyond the int range.
        final long externalSize = (long) external.getBlockSize() * external.getAvailableBlocks();
        return externalSize;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here ensures the restart prompt is not left showing after its activity is
        // destroyed.
        if (restartDialog != null) restartDialog.dismiss();
        super.onDestroy();
    }
}
