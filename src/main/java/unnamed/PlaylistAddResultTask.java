/*
 * A PlaylistTask that, after the base completion handling has run with the added count, also
 * refreshes the playlist screens.
 */
package unnamed;

import android.content.Context;

import com.gardatro.playlists.entries.Playlist;

public class PlaylistAddResultTask extends PlaylistTask {

    public PlaylistAddResultTask(Playlist playlist, Context context, int position) {
        super(playlist, context, position);
    }

    @Override
    protected void onPostExecute(Integer numAdded) {
        super.onPostExecute(numAdded);
        ActivityNavigator.refreshPlaylists(context);
    }
}
