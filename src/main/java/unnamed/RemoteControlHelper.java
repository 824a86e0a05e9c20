/*
 * Looks up AudioManager's remote control client register and unregister methods by reflection
 * once, when the class loads. register invokes the looked-up method only if that lookup succeeded.
 */
package unnamed;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A helper class to perform dynamic binding to RemoteControlClient methods.
 */
public class RemoteControlHelper {

	private static Method registerMethod;
	private static Method unregisterMethod;

	/**
	 * Stays false when any lookup fails, which turns register into a no-op instead of a crash.
	 */
	private static boolean available = false;

	static {
		try {
			Class<?> remoteControlClientClass = RemoteControlClientWrapper
					.getRemoteControlClientClass(RemoteControlHelper.class.getClassLoader());
			registerMethod = AudioManager.class.getMethod(
					"registerRemoteControlClient", remoteControlClientClass);
			unregisterMethod = AudioManager.class.getMethod(
					"unregisterRemoteControlClient",
					remoteControlClientClass);
			available = true;
		} catch (ClassNotFoundException e) {
			// safely catch these, we will just know they are not available
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {

		}
	}

	public static void register(
			AudioManager audioManager,
			RemoteControlClientWrapper remoteControlClient) {
		if (available) {
			try {
				// Exceptions from the reflective call are logged and not rethrown.
				registerMethod.invoke(audioManager, remoteControlClient.getRemoteControlClient());
			} catch (Exception e) {
				Log.e("RemoteControlHelper", e.getMessage(), e);
			}
		}
	}

}
