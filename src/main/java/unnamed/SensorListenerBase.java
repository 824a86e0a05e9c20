package unnamed;

import android.hardware.SensorListener;

/**
 * A sensor listener that ShakeManager registers (int-sensor form) after refreshing its settings.
 */
@SuppressWarnings("deprecation")
public abstract class SensorListenerBase implements SensorListener {

	/**
	 * Reads the listener's settings from Options again.
	 */
	public abstract void refreshSettings();
}
