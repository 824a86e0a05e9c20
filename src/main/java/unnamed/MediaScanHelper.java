/*
 * Applies file-system changes to the media database: it scans new files or folders, deletes
 * entries for removed ones and marks files for tag rescans. SQLite work is wrapped in DatabaseTask
 * objects handed to DatabaseManager. Folder visibility statuses are recomputed by
 * filterScanResults and mergeStatus before FolderDAO saves them. After a change, listeners are
 * notified through TagScannerService, and paths in the download folder also trigger feed and
 * article update broadcasts.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.gardatro.components.options.Options;
import com.gardatro.tagger.TagScannerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanHelper {

	public static boolean hasPendingScans(Context context) {
		return MediaQuery.countUnscanned()>0;
	}

	public static void startTagScanner(Context context) {
		Intent intentScanTags = new Intent(context, TagScannerService.class);
		context.startService(intentScanTags);
	}

	/**
	 * Returns null for null or empty input. Directories are scanned by FileScanner and their media
	 * rows bulk-inserted; for a plain file, its parent folder is scanned instead. The returned
	 * list holds the filtered folder statuses for the last file only.
	 */
	public static List<Pair<String, Integer>> scanFiles(Context context, File...files) {
		List<Pair<String, Integer>> folderScanResults = null;

		if(files == null || files.length == 0) {
			return folderScanResults;
		}

		boolean refreshPodcasts = false;

		for(File file : files) {
			// The non-short-circuit OR runs the download check for every file, and one match is
			// enough.
			refreshPodcasts = refreshPodcasts | isDownloadPath(file.getAbsolutePath());

			FileScanner fileScanner = null;
			if(file.isDirectory()) {
				fileScanner = new FileScanner(context, file.getAbsolutePath(), true);
				fileScanner.scan();

				// Declared final because the anonymous DatabaseTask captures it.
				final List entries = fileScanner.getMediaFileTimes();
				if(entries != null) {
					DatabaseManager.getInstance(context).execute(new DatabaseTask() {
						@Override
						public Object run(SQLiteDatabase db) {
							MediaDao.bulkInsert(db, entries);

							return null;
						}
					}, false);
				}
			} else {
				// scan the parent folder
				File fParent = file.getParentFile();
				if(fParent!=null) {
					fileScanner = new FileScanner(context, fParent.getAbsolutePath(), true);
					fileScanner.scan();
				}

				// The file's own row is inserted only when FileTypeUtils.isMediaFile accepts its
				// path.
				DatabaseManager.getInstance(context).execute(new DatabaseTask() {
					@Override
					public Object run(SQLiteDatabase db) {
						if (FileTypeUtils.isMediaFile(file.getAbsolutePath())) {
							MediaDao.insert(db, file.getAbsolutePath(), file.lastModified());
						}

						return null;
					}
				}, false);
			}

			// A file without a parent leaves fileScanner null, which resets the result to null.
			if(fileScanner != null && fileScanner.getFolderStates() != null) {
				// db add folders
				folderScanResults = filterScanResults(context, fileScanner.getFolderStates());
				final List<Pair<String, Integer>> fResults = folderScanResults;
				DatabaseManager.getInstance(context).execute(new DatabaseTask() {
					@Override
					public Object run(SQLiteDatabase db) {
						FolderDAO.saveFolders(db, fResults);

						return null;
					}
				}, false);
			} else {
				folderScanResults = null;
			}
		}

		// Notification and the tag scanner start run once, after all files are processed.
		TagScannerService.sendMediaUpdated(context);

		if(refreshPodcasts) {
			context.sendBroadcast(FeedTable.feedUpdatedIntent(context));
			context.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(context));
		}

		Intent intentScanTags = TagScannerService.createIntent(context);
		context.startService(intentScanTags);

		return folderScanResults;
	}

	public static void removeFolderEntries(Context context, final String absolutePath) {
		// listFolders must return at least one entry, because the last one is removed before the
		// remaining statuses are filtered and saved.
		final List<Pair<String, Integer>> folderScanResults = FileScanner.listFolders(context, absolutePath);
		folderScanResults.remove(folderScanResults.size() - 1);

		DatabaseManager.getInstance(context).execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase db) {
				db.delete("T_FILEBROWSER", "FOLDER_NAME=?", new String[]{absolutePath});
				// The trailing /% matches only rows below the folder, so removing /a/b leaves
				// /a/bc untouched.
				db.delete("T_FILEBROWSER", "FOLDER_NAME like ?", new String[]{absolutePath + "/%"});

				db.delete("T_MEDIA", "FILENAME LIKE ?", new String[]{absolutePath + "/%"});

				FolderDAO.saveFolders(db, filterScanResults(context, folderScanResults));

				return null;
			}
		}, false);

		TagScannerService.sendMediaUpdated(context);

		if(isDownloadPath(absolutePath)) {
			context.sendBroadcast(FeedTable.feedUpdatedIntent(context));
			context.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(context));
		}

	}

	/**
	 * Deletes the T_MEDIA rows whose FILENAME equals the path or lies under it, then renumbers
	 * playlist entries.
	 */
	public static void removeFileEntries(Context context, final String absolutePath) {
		final List<Pair<String, Integer>> folderScanResults = FileScanner.listFolders(context, absolutePath);
		folderScanResults.remove(folderScanResults.size() - 1);

		DatabaseManager.getInstance(context).execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase db) {
				// The LIKE term also covers a path that was a folder. Playlist renumbering follows
				// in the same task.
				db.delete("T_MEDIA", "FILENAME=? OR FILENAME LIKE ?", new String[]{absolutePath, absolutePath + "/%"});

				PlaylistEntries.renumberAll(db);

				FolderDAO.saveFolders(db, filterScanResults(context, folderScanResults));

				return null;
			}
		}, false);

		TagScannerService.sendMediaUpdated(context);

		if(isDownloadPath(absolutePath)) {
			context.sendBroadcast(FeedTable.feedUpdatedIntent(context));
			context.sendBroadcast(ArticleDatabaseMigrations.getArticleUpdatedIntent(context));
		}
	}

	/**
	 * Removes the library entries of deleted files; a path ending in "/" is a deleted folder.
	 */
	public static void removeMediaEntries(Context context, List<String> paths) {
		for (String path : paths) {
			// For example, /sdcard/Music/ is handled as folder /sdcard/Music, while
			// /sdcard/Music/a.mp3 is handled as a file.
			if (path.endsWith("/")) {
				removeFolderEntries(context, path.substring(0, path.length() - 1));
			} else {
				removeFileEntries(context, path);
			}
		}
	}

	/**
	 * Computes the status stored for each scanned folder. Sub-folders of a folder
	 * with status 0 or without media get status 0.
	 *
	 * @param fRecursiveScan The list of all folders scanned
	 */
	private static List<Pair<String, Integer>> filterScanResults(Context context, List<Pair<String, Integer>> fRecursiveScan) {
		// Example: for [(/m,1),(/m/a,1),(/n,1)] with no T_MEDIA row under /m, /m becomes -1 and
		// sets parentNotVisible. /m/a then starts at 0 and stays 0 if it has media. /n ends the
		// run and keeps 1 if it has media and its stored status is not 0.
		List<Pair<String, Integer>> results = new ArrayList<>();

		Integer mergedStatus;
		String parentNotVisible = null;
		String parentVisible = null;

		// fRecursiveScan has folder/status entries for current folder and all subfolders
		for(Pair<String, Integer> folder : fRecursiveScan) {
			mergedStatus = folder.second;

			// sub-folder of a folder with status 0
			if (parentVisible != null) {
				// Prefix tests rely on parents preceding their subfolders in the list; the
				// first folder that does not match ends the run.
				if (folder.first.startsWith(parentVisible + "/")) {
					mergedStatus = 0;
				} else {
					parentVisible = null;
				}
			}

			// sub-folder of a folder without media
			if(parentNotVisible != null) {
				if (folder.first.startsWith(parentNotVisible + "/")) {
					mergedStatus = 0;
				} else {
					parentNotVisible = null;
				}
			}

			// Double quotes are doubled so the path fits inside the quoted LIKE pattern.
			String whereSql = "FILENAME like \""+String.valueOf(folder.first).replace("\"", "\"\"")+"/%\"";
			Integer playlistForFolder = MediaQuery.countWhere(whereSql);
			// A folder with no T_MEDIA row under it gets -1 and starts a run whose sub-folders
			// begin at 0.
			if (playlistForFolder == 0) {

				mergedStatus = -1;
				parentNotVisible = folder.first;
			}

			Integer oldVisibleStatus = FolderDAO.getFolderVisibility(context, folder.first);

			// The check uses the scanned status, not mergedStatus. A stored 0 with a scanned 1
			// therefore forces 0, overriding any -1 set above and hiding the media under the
			// folder.
			if (mergeStatus(oldVisibleStatus, folder.second) == 0) {
				MediaQuery.setVisibleByFileName(folder.first + "/", 0);

				mergedStatus = 0;
				parentVisible = folder.first;
			}

			results.add(new Pair<>(folder.first, mergedStatus));
		}

		return results;
	}

	/**
	 * Keeps a stored status of 0 when the scan found status 1; otherwise the
	 * scanned status is used.
	 */
	public static Integer mergeStatus(Integer oldStatus, Integer scanStatus)
	{
		Integer mergedStatus;

		// Examples: (0,1) gives 0, (2,1) gives 1, (0,-1) gives -1 and (null,1) gives 1.
		if (oldStatus != null && scanStatus.equals(1)) {
			if (oldStatus.equals(0)) {
				mergedStatus = oldStatus;
			} else {
				// otherwise the scanned status is kept
				mergedStatus = scanStatus;
			}
		} else {
			mergedStatus = scanStatus;
		}

		return mergedStatus;
	}

	public static void ignoreFolders(Context context, List<String> folders) {

	}

	/**
	 * Matches when the configured folder name appears anywhere in the path. AppConfig.isDarVersion
	 * chooses which option value is compared.
	 */
	public static boolean isDownloadPath(String absolutePath) {
		if(AppConfig.isDarVersion()) {
			return absolutePath.contains(Options.DARFMDownloadFolder);
		}

		return absolutePath.contains(Options.podcastDownloadFolder);
	}

	/**
	 * Sets SCANNED to 0 and clears the stored cover path for every T_MEDIA row whose FILENAME
	 * contains this path, then starts the tag scanner service.
	 */
	public static void resetCoverArt(final Context context, final File file) {
		DatabaseManager.getInstance(context).execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase db) {
				ContentValues cv = new ContentValues();
				cv.put("SCANNED", 0);
				cv.put("ANDROID_COVERART_PATH", "");

				String whereClause = buildFilenameFilter(file.getAbsolutePath());
				db.update("T_MEDIA", cv, whereClause, null);

				return null;
			}
		}, false);

		startTagScanner(context);
	}

	/**
	 * Builds one LIKE term per filter, joined by OR. For example, (/a, /b) gives FILENAME LIKE
	 * "%/a%" OR FILENAME LIKE "%/b%". Null or empty input gives an empty string.
	 */
	private static String buildFilenameFilter(String... filters) {

		String whereClause = "";
		if (filters!=null && filters.length>0) {
			int i=0;
			for(String filter : filters) {
				// double quotes inside the quoted pattern are escaped by doubling them
				String escaped = String.valueOf(filter).replace("\"", "\"\"");
				if(i<filters.length-1) {
					whereClause += "FILENAME LIKE \"%"+escaped+"%\" OR ";
				} else {
					whereClause += "FILENAME LIKE \"%"+escaped+"%\"";
				}
				i++;
			}
		}

		return whereClause;
	}

}
