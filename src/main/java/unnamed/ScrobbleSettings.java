package unnamed;

/**
 * Scrobbling state and session settings
 */
public interface ScrobbleSettings {
	public boolean isScrobbling();
	public void setScrobbling(boolean scrobbling);
	/**
	 * The interface gives no setter for the session key.
	 */
	public String getSessionKey();
}
