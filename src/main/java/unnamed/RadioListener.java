/*
 * Callbacks from a RadioConnection for stream title data, raw audio bytes and connection state
 * events.
 */
package unnamed;

public interface RadioListener {

    void onTrackInfo(String artist, String track, String album);

    void onAudioData(byte[] data);

    void onConnectionEvent(int errorCode);

}
