/*
 * Background task that resumes playback from a subclass-provided bookmark or, failing that, starts
 * the subclass's playlist at its first track. doInBackground returns 0 when playback starts and -1
 * otherwise. onPostExecute then runs on the UI thread, calling onPlaylistFound for 0 and
 * onPlaylistNotFound for anything else.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.gardatro.playlists.entries.Playlist;

public abstract class PlaylistResolveTask extends AsyncTask<Void, Void, Integer>
{

    protected final Context context;

    public PlaylistResolveTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        return resolvePlaylist(params);
    }

    protected Integer resolvePlaylist(Void... params)
    {
        // A bookmark takes priority, because its id alone restores playlist, track and position.
        Bookmark e = findPlaylistEntry();
        if (e != null) {
            PlayerServiceClient.awaitConnection();
            PlayerServiceClient.saveHistoryBookmark();
            PlayerServiceClient.setPlaylistAndTrackAndPosition(e.getId());
            PlayerServiceClient.play();
            return 0;
        }
        // findPlaylist is called twice on this path, so a subclass has to return the same playlist
        // each time, as a cached lookup does.
        if (findPlaylist() != null) {
            PlayerServiceClient.awaitConnection();
            PlayerServiceClient.saveHistoryBookmark();
            PlayerServiceClient.setPlaylist(findPlaylist());
            PlayerServiceClient.setTrackByPosition(0);
            PlayerServiceClient.play();
            return 0;
        }
        return -1;
    }

    protected abstract Playlist findPlaylist();

    protected abstract Bookmark findPlaylistEntry();

    protected abstract void onPlaylistFound();

    protected abstract void onPlaylistNotFound();


    @Override
    protected void onPostExecute(Integer resultOfTask)
    {
        super.onPostExecute(resultOfTask);
        // The Integer is unboxed here; resolvePlaylist only ever produces 0 or -1.
        if (resultOfTask == 0) {
            onPlaylistFound();
        } else {
            onPlaylistNotFound();
        }

    }
}
