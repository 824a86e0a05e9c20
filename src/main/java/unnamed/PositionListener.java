/*
 * Callback that receives a position, an action code and a track id.
 */
package unnamed;

public interface PositionListener {
	public void positionChanged(long position, int action, long trackId);
}
