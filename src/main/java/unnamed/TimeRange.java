package unnamed;

/**
 * One entry of a TimeRangeList: a text shown from a start time to an end time (ms).
 */
public class TimeRange {

	private final String text;
	private final long startTime;
	private final long endTime;
	private final int flags;

	public TimeRange(String text, long startTime, long endTime, int flags) {
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
		this.flags = flags;
	}

	public String getText() {
		return text;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getDuration() {
		return endTime - startTime;
	}
}
