/*
 * Maps between list positions and tracks of a playlist. User playlists go through PlaylistEntries,
 * which works with media ids, and every other type goes through MediaQuery.
 */
package unnamed;

import android.content.Context;

import com.gardatro.playlists.entries.Playlist;

public class PlaylistHelper {

    /**
     * For a user playlist the position first becomes a media id. Either way the track is loaded
     * from the TrackRepository singleton.
     */
    public static Track createPlaylistEntry(Playlist playlist, int position) {
        Track track;
        if (PlaylistFactory.PlaylistType.USER.equals(playlist.getType())) {
            long mediaId = PlaylistEntries.getMediaIdAt(playlist, position);
            track = TrackRepository.getInstance().loadTrack(mediaId);
        } else {
            track = TrackRepository.getInstance().loadTrack(MediaQuery.getIdAtPosition(playlist, position));
        }
        return track;
    }

    /**
     * mediaId is used only for user playlists and trackId only for the other types. The result is
     * -1 when playlist is null.
     */
    public static int getPlaylistPosition(Context context, Playlist playlist, long trackId, long mediaId) {
        if (playlist != null) {
            return PlaylistFactory.PlaylistType.USER.equals(playlist.getType()) ?
                    PlaylistEntries.getPositionOf(playlist, mediaId)
                    :
                    MediaQuery.getPositionInPlaylist(context, playlist, trackId);

        }
        return -1;
    }

}
