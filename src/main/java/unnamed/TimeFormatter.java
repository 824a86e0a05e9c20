package unnamed;

/**
 * Simple time string formatter, which remembers the previously formatted value to avoid re-formatting it.
 */
public class TimeFormatter {			

	/**
	 * One buffer shared by every instance. formatPrefix writes into it, so each caller must hold
	 * lock.
	 */
	private static StringBuffer sharedBuffer = new StringBuffer();
	private static final Object lock = new Object();

	/**
	 * setMillis skips formatting while the whole second is unchanged.
	 */
	private long lastSeconds = 0;
	private String formatted;
	private String prefix;

	/**
	 * Creates new formatter with initial value.
	 */
	public TimeFormatter() {
		reset();
	}

	/**
	 * Resets internal state to zero.
	 */
	public void reset() {
		lastSeconds = 0;
		// "0:" is the prefix for under a minute. formatted is then set to the zero display "0:00".
		formatted = prefix = "0:";
		formatted = "0:00";
	}

	/**
	 * Accepts new time value (in milliseconds) and formats it if necessary.
	 * 
	 * @param millis time milliseconds
	 * @return this formatter, whose string form is the time in format h:mm:ss
	 */
	public TimeFormatter setMillis(long millis) {

		// Zero, negative and sub-second values all display "0:00".
		if (millis == 0 || millis < 0) {
			reset();
			return this;
		}

		// Integer division drops the milliseconds: 1999 gives 1.
		long seconds = millis / 1000;		

		// Idiot check.
		if (seconds <= 0) {
			reset();
			return this;
		}

		// Check if we really need to re-format (at least one second has passed).
		if (lastSeconds == seconds) {
			return this;
		}

		// Check if this call is possible somehow (since last change at least one second passed).
		long diff = seconds - lastSeconds;
		if (diff == 0) {
			lastSeconds = seconds;
			return this;
		}

		// Seconds within the minute: 3725 gives 5.
		int tmpSeconds = (int)seconds % 60;

		synchronized (lock) {

			// Update prefix (holds information about hours and minutes) if needed.
			if (tmpSeconds == 0 || ((int)seconds / 60) != ((int)lastSeconds / 60)) {				
				// Rebuilt when the total minute changes or the seconds reach 0. For 3725 this
				// gives "1:02:", then "05" is appended.
				prefix = formatPrefix(seconds).toString();
			}

			// Format seconds part.
			StringBuffer builder = new StringBuffer(prefix);
			if (tmpSeconds < 10) {
				builder.append(0);
			}
			formatted = builder.append(tmpSeconds).toString();			
		}

		// Remember this value.
		lastSeconds = seconds;

		return this;
	}

	/**
	 * Formats the part of the total time before the seconds into its string representation.
	 * 
	 * @param totalSeconds time to format (in seconds)
	 * @return formatted string
	 */
	private static StringBuffer formatPrefix(long totalSeconds) {

		// 3725 s gives 62 minutes, then 1 hour and 2 minutes. Days are counted only above 24 hours
		// and weeks only above 7 days.
		long totalMinutes = totalSeconds / 60;						
		int totalHours = (int)totalMinutes / 60;

		// Show days and weeks.
		int days = 0;
		int weeks = 0;
		if (totalHours > 24) {
			days = totalHours / 24;
			if (days > 7) {
				weeks = days / 7;
				days %= 7;
			}
			totalHours %= 24;
		}

		// Minutes within the hour.
		int minutes = (int)totalMinutes % 60;		

		sharedBuffer.setLength(0);
		if (totalHours != 0 || days != 0 || weeks != 0) {
			if (weeks != 0) {
				sharedBuffer.append(weeks).append("wk ");
			}
			if (days != 0) {
				sharedBuffer.append(days).append("d ");
			}
			sharedBuffer.append(totalHours).append(":");
			if (minutes < 10) {
				sharedBuffer.append(0);
			}
			sharedBuffer.append(minutes).append(":");
		} else {
			// Under an hour, minutes are not zero-padded: 65 s gives "1:" and then "1:05".
			sharedBuffer.append(minutes).append(":");
		}
		return sharedBuffer;
	}

	/**
	 * Formats seconds into the same format as TimeFormatter do.
	 * 
	 * @param totalSeconds seconds to format
	 * @return time in h:mm:ss
	 */
	public static String format(long totalSeconds) {					
		// Uses the same shared buffer as setMillis, so it also holds lock.
		synchronized (lock) {			
			StringBuffer builder = formatPrefix(totalSeconds);						
			int tmpSeconds = (int)(totalSeconds % 60);				
			if (tmpSeconds < 10) {
				builder.append(0);
			}
			return builder.append(tmpSeconds).toString();
		}
	}

	/**
	 * Returns the last formatted value.
	 * 
	 * @return time in "h:mm:ss" format.
	 */
	@Override
	public String toString() {
		return formatted;
	}

}
