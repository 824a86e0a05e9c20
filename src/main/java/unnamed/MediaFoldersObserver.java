/*
 * Watches library folders on disk and keeps the media database and the set of watchers in step
 * with changes. init loads folder names through FolderDAO into two maps of per-folder watchers:
 * one for folders whose VISIBLE is not -1, one for those at -1. All watchers share one handler
 * running on its own thread. Each watcher posts events with a one-second delay and drops a repeat
 * while one with the same key is still queued. The handler removes, rescans or resets entries
 * through MediaScanHelper and moves watchers between the maps as folder statuses change. Callers
 * use getInstance, init, startWatching, and finally destroy.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaFoldersObserver {

	private Context context;

	private ObserverHandler observerHandler;

	/**
	 * Keyed by folder path. These maps are read and changed both from the caller's thread and from
	 * the handler thread.
	 */
	final private Map<String, EventObserver> mediaFolderObservers;
	final private Map<String, EventObserver> nonMediaFolderObservers;

	private static MediaFoldersObserver instance;

	/**
	 * Creates the shared instance lazily. The context passed on later calls is ignored until
	 * destroy clears the instance.
	 */
	public static MediaFoldersObserver getInstance(Context context) {
		if(instance==null) {
			instance = new MediaFoldersObserver(context);
		}
		return instance;
	}

	private MediaFoldersObserver(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}

		this.context = context;
		mediaFolderObservers = new ConcurrentHashMap<>();
		nonMediaFolderObservers = new ConcurrentHashMap<>();
	}

	/**
	 * Must run before startWatching. When both queries return null, no handler thread is created
	 * and both maps stay empty. Non-media folders listen only for CREATE and MOVED_TO, so only new
	 * entries in them reach the handler.
	 */
	public void init() {

		String mediaFoldersQuery = "VISIBLE != -1";
		String nonMediaFoldersQuery = "VISIBLE = -1";

		String[] mediaFolders = FolderDAO.getFolderNames(context, mediaFoldersQuery);
		String[] nonMediaFolders = FolderDAO.getFolderNames(context,nonMediaFoldersQuery);

		if (mediaFolders != null || nonMediaFolders != null) {
			HandlerThread handlerThread = new HandlerThread("FileSystemObserverServiceHandler");
			handlerThread.start();

			Looper looper = handlerThread.getLooper();
			observerHandler = new ObserverHandler(context, looper);

			if (mediaFolders != null) {
				for (String f : mediaFolders) {
					mediaFolderObservers.put(f, createObserver(f));
				}
			}

			if (nonMediaFolders != null) {
				for (String f : nonMediaFolders) {
					nonMediaFolderObservers.put(f, new EventObserver(f, (FileObserver.CREATE | FileObserver.MOVED_TO), observerHandler));
				}
			}
		}
	}

	/**
	 * Media-folder watchers report changes, attribute updates, moves and deletions, both of
	 * entries and of the folder itself.
	 */
	private EventObserver createObserver(String f) {
		return new EventObserver(f, (FileObserver.MODIFY | FileObserver.ATTRIB | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF), observerHandler);
	}

	public void startWatching() {
		for (EventObserver o : mediaFolderObservers.values()) {
			o.startWatching();
		}

		for (EventObserver o : nonMediaFolderObservers.values()) {
			o.startWatching();
		}

		Log.v("ASTROPLAYER", "MediaFoldersObserver: startWatching of " + mediaFolderObservers.size() + " media folders and " + nonMediaFolderObservers.size() + " non media ");
	}

	/**
	 * Stops every watcher but leaves it in its map; destroy is what empties the maps.
	 */
	public void stopWatching2() {
		for (EventObserver o : mediaFolderObservers.values()) {
			o.stopWatching();
		}

		for (EventObserver o : nonMediaFolderObservers.values()) {
			o.stopWatching();
		}

		Log.v("ASTROPLAYER", "MediaFoldersObserver: stopWatching of " + mediaFolderObservers.size() + " media folders and " + nonMediaFolderObservers.size() + " non media ");
	}

	/**
	 * Stops and drops all watchers, then ends the handler thread's looper. On API 18 and later,
	 * quitSafely lets messages already due finish and discards delayed ones. Clearing instance
	 * makes the next getInstance build a fresh object that needs init again.
	 */
	public void destroy() {
		stopWatching2();
		mediaFolderObservers.clear();
		nonMediaFolderObservers.clear();

		if (observerHandler != null) {
			if(Build.VERSION.SDK_INT >=18){
				observerHandler.getLooper().quitSafely();
			}else{
				observerHandler.getLooper().quit();
			}
		}

		context = null;
		instance = null;

		Log.v("ASTROPLAYER", "MediaFoldersObserver: destroy");
	}


	/**
	 * Runs on the HandlerThread created in init, so the database and scan work triggered by events
	 * stays off the thread that delivers file events.
	 */
	class ObserverHandler extends Handler {

		private final Context context;

		public ObserverHandler(Context context, Looper looper) {
			super(looper);
			if (context == null) {
				throw new IllegalArgumentException("Context is null");
			}

			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the raw event and obj carries the watched folder path and entry name.
			// The name is null when the event concerns the watched folder itself.
			int event = msg.arg1;

			@SuppressWarnings("unchecked")
			Pair<String, String> f = (Pair<String, String>) msg.obj;
			String path = f.first;
			String fileName = f.second;

			// Events for entries that are neither media files nor folders end here.
			File file = resolveFile(path, fileName);
			if (file == null) {
				return;
			}

			// Masking with ALL_EVENTS strips flag bits such as the directory flag, so the bare
			// event matches its case.
			switch (event & FileObserver.ALL_EVENTS) {
				case FileObserver.DELETE:
				case FileObserver.MOVED_FROM:
				case FileObserver.DELETE_SELF:
				case FileObserver.MOVE_SELF:
					Log.v("ASTROPLAYER", "MediaFoldersObserver: MOVED_FROM/DELETE on " + path + " with " + fileName);
					// A deleted folder no longer reports isDirectory, so it is recognised by being
					// a watched path. Its rows go, along with the watchers for it and its
					// sub-folders; otherwise only the file's rows are removed.
					if (shouldHandle(path, fileName, file)) {
						MediaScanHelper.removeFolderEntries(this.context, file.getAbsolutePath());
						removeObservers(file.getAbsolutePath());
					} else {
						MediaScanHelper.removeFileEntries(this.context, file.getAbsolutePath());
					}
					break;

				case FileObserver.CREATE:
				case FileObserver.MOVED_TO:
					Log.v("ASTROPLAYER", "MediaFoldersObserver: CREATE/MOVED_TO on " + path + " with " + fileName);
					// Scans the new file or folder, then moves watchers according to each folder's
					// resulting status.
					List<Pair<String, Integer>> folderScanResults = MediaScanHelper.scanFiles(this.context, file);
					updateObservers(folderScanResults);
					break;

				case FileObserver.MODIFY:
				case FileObserver.ATTRIB:
					Log.v("ASTROPLAYER", "MediaFoldersObserver: MODIFY/ATTRIB on " + path + " with " + fileName);
					// Only regular files get their cover art reset.
					if(file.isFile()) {
						MediaScanHelper.resetCoverArt(this.context, file);
					}
					break;
				case FileObserver.ACCESS:
					Log.v("ASTROPLAYER", "MediaFoldersObserver: ACCESS on " + path + " with " + fileName);
					break;
				case FileObserver.CLOSE_WRITE:
					Log.v("ASTROPLAYER", "MediaFoldersObserver: CLOSE_WRITE on " + path + " with " + fileName);
					break;
				case FileObserver.CLOSE_NOWRITE:
					Log.v("ASTROPLAYER", "MediaFoldersObserver: CLOSE_NOWRITE on " + path + " with " + fileName);
					break;
				case FileObserver.OPEN:
					Log.v("ASTROPLAYER", "MediaFoldersObserver: OPEN on " + path + " with " + fileName);
					break;
			}
		}

		/**
		 * Returns the folder itself when fileName is null. For example, path /sdcard/Music with
		 * fileName a.mp3 gives /sdcard/Music/a.mp3, which is kept if FileTypeUtils.isMediaFile
		 * accepts the name or shouldHandle treats it as a folder.
		 */
		private File resolveFile(String path, String fileName) {
			File file = (fileName == null) ? new File(path) : new File(path, fileName);

			if (FileTypeUtils.isMediaFile(fileName) || shouldHandle(path, fileName, file)) {
				return file;
			}

			return null;
		}
	}

	/**
	 * True for existing directories, for paths that are already watched, and for events on a
	 * watched folder that carry a blank name.
	 */
	private boolean shouldHandle(String path, String fileName, File file) {
		return file.isDirectory() ||
				mediaFolderObservers.containsKey(file.getAbsolutePath()) ||
				nonMediaFolderObservers.containsKey(file.getAbsolutePath()) ||
				(mediaFolderObservers.containsKey(path) && StringUtils.isBlank(fileName)) ||
				(nonMediaFolderObservers.containsKey(path) && StringUtils.isBlank(fileName));
	}

	/**
	 * A status of -1 moves a folder's watcher into the non-media map, and any other status moves
	 * it into the media map. New watchers use the full media mask and start at once. A folder
	 * already in the target map keeps its existing watcher.
	 */
	private void updateObservers(List<Pair<String, Integer>> folderScanResults) {
		for(Pair<String, Integer> result : folderScanResults) {
			if(result.second.equals(-1)) {
				// remove from MediaObservers, add to NonMediaObservers
				if(mediaFolderObservers.get(result.first) != null) {
					mediaFolderObservers.get(result.first).stopWatching();
					mediaFolderObservers.remove(result.first);
					Log.v("ASTROPLAYER", "MediaFoldersObserver: remove mediaFolderObservers " + result.first);
				}
				if(nonMediaFolderObservers.get(result.first)==null) {
					EventObserver o = createObserver(result.first);
					o.startWatching();
					nonMediaFolderObservers.put(result.first, o);
					Log.v("ASTROPLAYER", "MediaFoldersObserver: add nonMediaFolderObservers " + result.first);
				}
			} else {
				// remove from NonMediaObservers, add to MediaObservers
				if(nonMediaFolderObservers.get(result.first) != null) {
					nonMediaFolderObservers.get(result.first).stopWatching();
					nonMediaFolderObservers.remove(result.first);
					Log.v("ASTROPLAYER", "MediaFoldersObserver: remove nonMediaFolderObservers " + result.first);
				}
				if(mediaFolderObservers.get(result.first)==null) {
					EventObserver o = createObserver(result.first);
					o.startWatching();
					mediaFolderObservers.put(result.first, o);
					Log.v("ASTROPLAYER", "MediaFoldersObserver: add mediaFolderObservers " + result.first);
				}
			}
		}
	}

	/**
	 * Matches the path itself and paths under it, so removing "/sdcard/Music" also drops "/sdcard/Music/Rock".
	 * ConcurrentHashMap allows removal while iterating its key set.
	 */
	private void removeObservers(String fileOrFolderName) {
		for(String key : mediaFolderObservers.keySet()) {
			// Appending the separator keeps /sdcard/Music from also matching /sdcard/Music2.
			if(key.equals(fileOrFolderName) || key.startsWith(fileOrFolderName + File.separator)) {
				if(mediaFolderObservers.get(key) != null) {
					mediaFolderObservers.get(key).stopWatching();
					mediaFolderObservers.remove(key);
					Log.v("ASTROPLAYER", "MediaFoldersObserver: remove MediaFolderObservers " + key);
				}
			}
		}

		for(String key : nonMediaFolderObservers.keySet()) {
			if(key.equals(fileOrFolderName) || key.startsWith(fileOrFolderName + File.separator)) {
				if(nonMediaFolderObservers.get(key) != null) {
					nonMediaFolderObservers.get(key).stopWatching();
					nonMediaFolderObservers.remove(key);
					Log.v("ASTROPLAYER", "MediaFoldersObserver: remove nonMediaFolderObservers " + key);
				}
			}
		}
	}

	/**
	 * Each instance watches one folder path and forwards its events to the shared handler.
	 */
	static class EventObserver extends FileObserver {

		private final String path;

		private final ObserverHandler handler;

		public EventObserver(String path, int mask, ObserverHandler handler) {
			// Java requires the super call to come first, so FileObserver receives the path before
			// the null checks run.
			super(path, mask);
			if (path == null) {
				throw new IllegalArgumentException("path is null");
			}
			if (handler == null) {
				throw new IllegalArgumentException("handler is null");
			}
			this.path = path;
			this.handler = handler;
		}

		@Override
		public void onEvent(int event, String fileName) {
			try {
				postEvent(event, path, fileName);
			} catch(Exception e) {
				Log.v("ASTROPLAYER", "MediaFoldersObserver:", e);
			}
		}

		private void postEvent(int event, String path, String fileName) {
			Pair<String, String> f = new Pair<>(path, fileName);

			// The event bits ORed into the pair's hash form the deduplication key. For example, a
			// second MODIFY on the same file within the delay reuses the key and is dropped while
			// the first is still queued.
			int msgWhat = event | f.hashCode();

			if (!handler.hasMessages(msgWhat)) {
				Message msg = handler.obtainMessage();
				msg.what = msgWhat;
				msg.arg1 = event;
				msg.obj = f;

				// The one-second delay is the window in which repeats collapse into one message.
				handler.sendMessageDelayed(msg, 1000);
			}
		}
	}

}
