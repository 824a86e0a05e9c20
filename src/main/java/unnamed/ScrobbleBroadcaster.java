/*
 * Turns playback events into a scrobble status broadcast, sent from a new background thread for
 * each event. A play event looks the track up in TrackRepository and attaches its artist, title,
 * optional album and length. Stop and pause both send only playing set to false.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardatro.playback.PlayerService;

public class ScrobbleBroadcaster implements Scrobbler {

	/**
	 * Used only to send the broadcast, and held for the object's whole lifetime.
	 */
	private Context context;

	public ScrobbleBroadcaster(Context context) {
		super();

		this.context = context;
	}

	@Override
	public void onTrackPlayed(long trackId) {

		sendStatus(true, trackId);
	}

	@Override
	public void onTrackStopped(long trackId) {

		sendStatus(false, trackId);
	}

	@Override
	public void onTrackPaused(long trackId) {

		sendStatus(false, trackId);
	}

	/**
	 * The track lookup runs on its own thread, not the caller's. If the track is missing or lacks
	 * a title or artist, the broadcast still goes out, carrying only playing=true.
	 */
	private void sendStatus(final boolean playing, final long trackId) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Log.v("ASTROPLAYER", "Scrobbling " + trackId + " now is Playing :" + playing);
				Intent broadcast = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
				broadcast.putExtra("playing", playing);
				if (playing) {
					Track track = TrackRepository.getInstance().loadTrack(trackId);
					if (track != null && !StringUtils.isBlank(track.getTitle()) && !StringUtils.isBlank(track.getArtist())) {
						broadcast.putExtra("source", "P");
						broadcast.putExtra("artist", track.getArtist());
						broadcast.putExtra("track", track.getTitle());


						if (!StringUtils.isBlank(track.getAlbum())) {
							broadcast.putExtra("album", track.getAlbum());
						}

						// the library keeps the length in seconds
						long trackLenth = track.getDuration();

						// fall back to the player's duration (milliseconds) for the current track
						if (trackLenth == 0 && PlayerService.getInstance().getCurrentTrackId() == trackId) {
							// Integer division truncates, so 215500 ms becomes 215 secs.
							trackLenth = PlayerService.getInstance().getDuration2() / 1000;
						}

						// an unknown length (0) leaves secs out
						if (trackLenth > 0) {
							broadcast.putExtra("secs", trackLenth);
							Log.v("ASTROPLAYER", "Scrobbling " + trackId + " length :" + trackLenth);
						}
					}
				}
				context.sendBroadcast(broadcast);

			}
		}).start();
	}
}
