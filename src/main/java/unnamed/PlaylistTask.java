/*
 * Gives PlaylistAddTask a fixed target: the playlist and position passed to the constructor are
 * returned unchanged by its findPlaylist and getPosition hooks.
 */
package unnamed;

import android.content.Context;

import com.gardatro.playlists.entries.Playlist;

public class PlaylistTask extends PlaylistAddTask {
    private int position;
    private Playlist playlist;

    public PlaylistTask(Playlist playlist, Context context, int position) {
        super(context);
        this.position = position;
        this.playlist = playlist;
    }

    @Override
    protected Playlist findPlaylist() {
        return this.playlist;
    }

    @Override
    protected int getPosition() {
        return this.position;
    }
}
