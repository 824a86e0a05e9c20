/*
 * Writes handled exceptions to the Android log and, on request, posts them to the crash-report
 * service. The three logException overloads funnel into one that builds the message. When the full
 * stack trace runs out of memory, getShortStackTrace falls back to a prefix of the frames.
 * sendStackTrace gathers device and version details into a form POST and runs it on its own
 * thread, so the caller does not wait on the network.
 */
package unnamed;

import android.util.Log;

import com.gardatro.components.options.Options;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ExceptionLogger {

	public static void logException(Throwable t) {
		logException(t, false);
	}

	public static void logException(Throwable t, boolean b) {
		logException(t, b, null);
	}

	/**
	 * b also sends the report through sendStackTrace. optMsg, when given, becomes the first line
	 * after the prefix.
	 */
	public static void logException(Throwable t, boolean b, String optMsg) {
		StringBuilder msg = new StringBuilder();
		msg.append("ExceptionHandled in ");
		if (optMsg != null) {
			msg.append(optMsg).append("\n");
		}

		if (t.getMessage() != null) {
			msg.append(t.getMessage()).append("\n");
		}

		try {
			msg.append(Log.getStackTraceString(t));
		} catch (OutOfMemoryError e2) {
			// If even the short trace cannot be built, the log keeps only the prefix and the
			// message.
			try {
				msg.append(getShortStackTrace(t, 2));
			} catch (OutOfMemoryError e3) {

			}
		}

		Log.e("ASTROPLAYER", msg.toString());

		if (b) {
			sendStackTrace(t, optMsg);
		}
	}

	/**
	 * Keeps the first length / divideBy frames. For 40 frames with divideBy 2 that is 20, and an
	 * out-of-memory error during appending retries with 4, giving 10. With fewer frames than
	 * divideBy, only the header remains.
	 */
	private static String getShortStackTrace(Throwable t, int divideBy) {
		String info = "Cutted stacktrace:\n";
		StringBuilder msg = new StringBuilder(info);
		try {
			StackTraceElement[] stackTrace = t.getStackTrace();
			for (int i = 0; i < stackTrace.length / divideBy; i++) {
				msg.append(stackTrace[i].toString()).append("\n");
			}
		} catch (OutOfMemoryError e2) {
			//hell no, smaller value now!

			logException(e2);
			return getShortStackTrace(t, divideBy * 2);
		}

		return msg.toString();
	}

	/**
	 * Logs with sending enabled and adds the file's length. If reading the length is denied, the
	 * path is sent instead.
	 */
	public static void logDecodeFailure(String pathname, OutOfMemoryError e2) {
		Log.w("ASTROPLAYER", "Unable to decode byte array - out of memory");

		try {
			logException(e2, true, "File length: " + new File(pathname).length());
		} catch (SecurityException e3) {
			logException(e2, true, "File name: " + pathname);
		}
	}

	public static void logDebug(String s) {
		Log.d("ASTROPLAYER", (s == null ? "null" : s));
	}

	public static void logStackTrace(Throwable t) {
		try {
			Log.e("ASTROPLAYER", Log.getStackTraceString(t));
		} catch (OutOfMemoryError e2) {
			logException(e2);
			Log.e("ASTROPLAYER", getShortStackTrace(t, 2));
		}
	}

	private static void sendStackTrace(final Throwable t, final String optMsg) {
		try {
			// Nothing is sent while DialogUtils.isDebug is set.
			if (DialogUtils.isDebug) {
				return;
			}

			String android_version = DeviceInfo.getAndroidVersion();
			String package_version = DialogUtils.appVersion + " internalhandler";
			String phone_model = DeviceInfo.getPhoneModel();
			String stacktrace = null;

			try {
				stacktrace = Log.getStackTraceString(t);
			} catch (OutOfMemoryError e2) {
				logException(e2);
				stacktrace = getShortStackTrace(t, 2);
			}

			// A version code of -1 is left out; otherwise it heads the trace. optMsg is then
			// placed above it.
			if (DialogUtils.versionCode != -1) {
				stacktrace = "Version code: " + DialogUtils.versionCode + "\n" + stacktrace;
			}
			if (optMsg != null) {
				stacktrace = optMsg + "\n" + stacktrace;
			}
			Log.d("ASTROPLAYER", "Transmitting stack trace: " + stacktrace);

			final DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = null;
			// isDarVersion picks which endpoint path is appended to Options.crashReportUrl.
			if (AppConfig.isDarVersion()) {
				httpPost = new HttpPost(
						Options.crashReportUrl + "/traces/clientDar.php");
			} else {
				httpPost = new HttpPost(
						Options.crashReportUrl + "/traces/client.php");
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("package_name", "com.astroplayerdarfm"));
			nameValuePairs.add(new BasicNameValuePair("package_version",
					package_version));
			nameValuePairs.add(new BasicNameValuePair("phone_model", phone_model));
			nameValuePairs.add(new BasicNameValuePair("android_version",
					android_version));
			nameValuePairs.add(new BasicNameValuePair("stacktrace", stacktrace));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			final HttpPost request = httpPost;
			
			// The connection manager is shut down in finally, whether the post succeeds or fails.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						httpClient.execute(request);
					} catch (Exception e4) {
						logException(e4);
					} catch (OutOfMemoryError e2) {
						logException(e2);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			};
			
			new Thread(r).start();

			
		} catch (Throwable e4) {
			// A failure while preparing the report is logged locally and nothing is sent.
			logException(e4);

		}
	}

}
