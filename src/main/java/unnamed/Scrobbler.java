/*
 * Playback callbacks, each given the id of the track involved.
 */
package unnamed;

public interface Scrobbler {
    void onTrackPlayed(long newTrackId);

    void onTrackStopped(long trackId);

    void onTrackPaused(long trackId);
}
