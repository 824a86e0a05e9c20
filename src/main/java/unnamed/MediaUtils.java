/*
 * Helpers for media metadata: they detect unknown tag values, run a MediaScannerConnection scan of
 * one file, optionally blocking until it completes, and re-decode Latin-1-range strings with the
 * user's chosen charset.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.gardatro.components.options.Options;

import java.io.UnsupportedEncodingException;

public class MediaUtils {

	/**
	 * If missing data..
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isUnknownValue(String s) {
		return (s == null || s.contains("<unknown>"));
	}

	/**
	 * Scan a media file and get result into MediaStore.
	 * 
	 * @param path
	 * @param wait
	 * @param context
	 */
	public static void scanMediaFile(final String path, boolean wait,
			final Context context ) {
		// Slot 0 is the done flag and slot 1 the monitor that the waiting thread and the scan
		// callback share.
		final Object[] waitStatus = new Object[] { false
				, new Object() };
		class ScanTask {
			MediaScannerConnection conn;

			public void start() {
				conn = new MediaScannerConnection(context,
						new MediaScannerConnection.MediaScannerConnectionClient() {

							@Override
							public void onMediaScannerConnected() {
								// The scan can only be requested once the connection is up, so it
								// is issued from this callback.
								conn.scanFile(path, null);
							}

							@Override
							public void onScanCompleted(String scannedPath, Uri uri) {
								// Only completion of the requested path disconnects and releases a
								// waiter.
								if (scannedPath.equals(path)) {
									conn.disconnect();
									waitStatus[0] = true;
									synchronized (waitStatus[1]) {
										waitStatus[1].notifyAll();
									}
								}
							}
						});
				conn.connect();
			}
		}

		ScanTask task = new ScanTask();
		task.start();

		if (wait) {
			synchronized (waitStatus[1]) {
				try {
					// The loop skips waiting if the scan already finished, and it waits again
					// after a wakeup while the flag is still false.
					while (!(Boolean) waitStatus[0]) {
						waitStatus[1].wait();
					}
				} catch (InterruptedException e) {
					ExceptionLogger.logException(e);
				}
			}
		}
		
		// Below KitKat a media-mounted broadcast for external storage is also sent, whether or not
		// the call waited.
		if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
		    context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"
									+ Environment
											.getExternalStorageDirectory())));
		}
	}

	/**
	 * Does encodings correction.
	 * 
	 * @param s
	 * @return
	 */
	public static String fixEncoding(String s) {
		if (!Options.useSystemCharsetEncoding) {
			if (!StringUtils.isEmpty(s)
					&& isLatin1Range(s)) {
				try {
					// Every char is at most 255, so encoding to ISO-8859-1 recovers the original
					// bytes one for one, and those bytes are then decoded with the user's charset.
					s = new String(s.getBytes("ISO-8859-1"),
							Options.userCharsetEncoding);
				} catch (UnsupportedEncodingException e) {
					ExceptionLogger.logException(e);
				}
			}
		}
		return s;
	}

	/**
	 * Tests a String for latin-1 range.
	 * 
	 * @param content
	 * @return true if latin-1
	 */
	private static boolean isLatin1Range(String content) {
		// An empty string counts as Latin-1, because the loop finds no char above 255.
		char[] code = content.toCharArray();
		boolean isRestricted = true;
		for (int i = 0; i < content.length(); i++) {
			if (((int) code[i]) > 255) {
				isRestricted = false;
				break;
			}
		}
		return isRestricted;
	}
}
