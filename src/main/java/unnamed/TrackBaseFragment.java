package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.astroplayerdarfm.R;

public abstract class TrackBaseFragment extends Fragment {

    Track track;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track = readTrackFromIntent();
    }

    protected Track readTrackFromIntent() {
        Long id = getActivity().getIntent().getLongExtra("TRACK_ID_KEY", -1L);
        return TrackRepository.getInstance().getTrack(id.longValue());
    }

    protected void onTrackLoaded(Track mTrack) {

    }

    public Track getTrack() {
        return track;
    }

    /**
     * Takes the track again from the library after its file was written.
     */
    protected void reloadTrack(Track savedTrack) {
        Track reloaded = TrackRepository.getInstance().loadTrack(savedTrack.getMediaId());
        if (reloaded != null) {
            track = reloaded;
        }
    }

    /**
     * Tells the user the tags were saved and shows the reloaded track.
     */
    protected void refreshViews() {
        showTrackSavedToast();
        onTrackLoaded(track);
    }

    protected void showTrackSavedToast() {
        DialogUtils2.postToast(R.string.TRACK_TAG_SAVED, getActivity());
    }
}
