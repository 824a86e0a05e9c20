/*
 * Makes sure the backup folder exists, writes an automatic backup once the configured interval has
 * passed since the last one, and then deletes older auto-backup files beyond the rotation count.
 * If the folder cannot be created, the failure is only logged, and the backup check and pruning
 * still run.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.gui.backup.BackupController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoBackup {
	public static void runAutoBackup(Context context) {
		Log.v("ASTROPLAYER", "Auto-backup time");
		File dir = new File(BackupController.backupFolder);
		boolean ok = dir.isDirectory();
		if (!ok) {
			ok = dir.mkdirs();
		}
		if (!ok) {
			Log.e("ASTROPLAYER", "Unable to create auto-backup directory " + dir.getAbsolutePath());
		}
		backupIfDue(context);
		pruneBackups(dir, Options.autoBackupRotationMode);
	}
	
	private static void backupIfDue(Context context) {
		long currTime = System.currentTimeMillis();
		Log.v("ASTROPLAYER", "Checking auto-backup time last auto-backup = " + Options.lastBackup + ", currTime = " + currTime);
		// Times are milliseconds from System.currentTimeMillis. The stored timestamp is updated
		// and the settings are saved before BackupController writes the backup.
		if (currTime - Options.lastBackup >= Options.autoBackupInterval) {
			Log.v("ASTROPLAYER", "Doing daily auto-backup");
			Options.lastBackup = currTime;
			OptionsStore.saveSettings(context);
			BackupController.saveBackup(true, context);
		} else {
			Log.v("ASTROPLAYER", "Too early for daily auto-backup");
		}
	}
	
	private static void pruneBackups(File dir, int autoBackupRotationMode) {
		List<String> autoBackups = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String filename = f.getName();
				if (filename.contains("_autobackup")) {
					autoBackups.add(f.getAbsolutePath());
				}
			}
		}

		Collections.sort(autoBackups);

		int autoBackupRotationModeCount = autoBackupRotationMode;
		// Paths sort lexicographically, and only the last autoBackupRotationMode entries are kept.
		// With 5 matches and mode 2, startIndex is 2, so indices 2, 1 and 0 are deleted. A mode at
		// or above the match count makes startIndex negative, so nothing is deleted.
		int startIndex = autoBackups.size() - 1 - autoBackupRotationModeCount;
		for (int i = startIndex; i >= 0; i--) {
			File file = new File(autoBackups.get(i));
			if (file.exists()) file.delete();
		}
	}
}
