/*
 * One queued play: its start time in epoch seconds, the track's media id, and whether it has
 * played long enough to submit.
 */
package unnamed;

public class ScrobbleEntry {

	long timestamp;
	long trackId;
	boolean readyToSubmit = false;

	@Override
	public Object clone() {
		return this.copy();
	}

	public ScrobbleEntry() {
		this.timestamp = 0;
		this.trackId = 0;
	}

	public ScrobbleEntry(long timestamp, long trackId) {
		this.timestamp = timestamp;
		this.trackId = trackId;
	}

	/**
	 * Keeps the ready flag; clone returns the same kind of copy.
	 */
	public ScrobbleEntry copy() {
		ScrobbleEntry result = new ScrobbleEntry(this.timestamp, this.trackId);
		result.readyToSubmit = this.readyToSubmit;
		return result;
	}
}
