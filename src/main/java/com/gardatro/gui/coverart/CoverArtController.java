/*
 * Shows one cover image of the current track full screen and lets the user step through that
 * track's covers by index. The index lives in the shared state object; the next, previous and
 * track-change paths each change it inside a lock on that object, then reload the cover. Bitmaps
 * are decoded at the screen's pixel size on worker threads and handed to the UI thread for
 * display. The player listener is registered in onResume and removed in onPause. The gallery
 * button returns the current index to the caller and closes the screen.
 */
package com.gardatro.gui.coverart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.gardatro.AstroPlayerActivity;
import com.astroplayerdarfm.R;

import unnamed.CoverArt;
import unnamed.CoverArtState;
import unnamed.CoverArtView;
import unnamed.TrackRepository;
import unnamed.PlayerServiceClient;
import unnamed.StoppableTask;
import unnamed.Track;
import unnamed.PositionListener;

public class CoverArtController extends AstroPlayerActivity implements View.OnClickListener, PositionListener {
    private CoverArtView views;
    private CoverArtState state;
    private DisplayMetrics displayMetrics;
    public static Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.state = new CoverArtState();
        this.views = new CoverArtView(this);
        // Publishes this instance through the static field, so each new creation replaces the
        // previous reference.
        CoverArtController.activity = this;

        Intent intent = getIntent();
        // The caller may choose the starting cover with the "coverNumber" extra; without it the
        // index keeps the state object's initial value.
        if(intent.hasExtra("coverNumber")) {
            state.index = intent.getIntExtra("coverNumber", 0);
            Log.v("ASTROPLAYER", "Full Screen Current Cover:" + state.index);
        }

        setContentView(views);
        setupClickListeners();

        // The metrics must be filled before the first updateCover below, because loadBitmap reads
        // their width and height as the decode size.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Try to load an initial cover art
        updateCover(TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack()));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setupClickListeners() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                views.nextButton.setOnClickListener(CoverArtController.this);
                views.previousButton.setOnClickListener(CoverArtController.this);
                views.coverImage.setOnClickListener(CoverArtController.this);
                views.galleryButton.setOnClickListener(CoverArtController.this);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCover(TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack()));
        // Paired with the removal in onPause, so track changes are only received while the screen
        // is in the foreground.
        PlayerServiceClient.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerServiceClient.removeListener(this);
    }

    @Override
    public void onClick(final View view) {
        // The track is captured once per click, so the worker thread steps through the covers of
        // the track that was current when the button was pressed.
        final Track track = TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack());

        // The number of tags is the number of cover positions used to wrap the index; with no
        // track it is zero.
        final int count = track != null ? track.getTags().length : 0;

        Log.v("ASTROPLAYER", "Arrived Full Screen On Click");

        new Thread(new Runnable() {
            public void run() {
                if(view == views.coverImage) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Toggles the three buttons together; 8 and 0 are View.GONE and
                            // View.VISIBLE, so tapping the image hides or shows the controls.
                            if(views.nextButton.isShown()) {
                                views.nextButton.setVisibility(8);
                                views.previousButton.setVisibility(8);
                                views.galleryButton.setVisibility(8);
                            } else {
                                views.nextButton.setVisibility(0);
                                views.previousButton.setVisibility(0);
                                views.galleryButton.setVisibility(0);
                            }
                        }
                    });
                }
                if(view == views.galleryButton) {
                    Intent resultIntent = new Intent();
                    // The caller receives the currently shown index under the same "coverNumber"
                    // key it used to open this screen.
                    resultIntent.putExtra("coverNumber", state.index);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
                if(view == views.nextButton) {
                    Log.v("ASTROPLAYER", "Arrived Full Screen Next");
                    synchronized(state) {
                    state.index++;
                    // Wraps forward: with count 3 and index 2, the increment gives 3, which is
                    // reset to 0.
                    if(state.index >= count) {
                        state.index = 0;
                    }
                    updateCover(track);
                    }
                }
                if(view == views.previousButton) {
                    Log.v("ASTROPLAYER", "Arrived Full Screen Previous");
                    synchronized(state) {
                    state.index--;
                    // Wraps backward: with count 3 and index 0, the decrement gives -1, which
                    // becomes 2.
                    if(state.index < 0) {
                        state.index = count - 1;
                    }
                    updateCover(track);
                    }
                }
            }
        }).start();
    }

    /**
     * A null track leaves the current image unchanged; otherwise the cover at the current index is
     * decoded and shown.
     */
    public void updateCover(Track track) {
        if(track!= null) {
            setCoverImage(loadBitmap(state.index, track));
        }
    }

    /**
     * Posts to the UI thread because callers run on worker threads; a null bitmap shows the
     * nocover_big drawable instead.
     */
    public void setCoverImage(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            public void run() {
                if(bitmap != null) {
                    views.coverImage.setImageBitmap(bitmap);
                } else {
                    views.coverImage.setImageResource(R.drawable.nocover_big);
                }
            }
        });
    }

    private Bitmap loadBitmap(final int coverIndex, Track track) {
        Log.v("ASTROPLAYER", "Arrived Full Screen Getting Bitmap");
        // Decodes at full screen width and height and passes a no-op stoppable task, so the load
        // is never cancelled.
        return CoverArt.loadCover(CoverArtController.this, coverIndex, track, displayMetrics.widthPixels, displayMetrics.heightPixels, StoppableTask.createNoOp());
    }

    @Override
    public void positionChanged(long p0, int p1, final long currentTrack) {
        // Negative track ids are ignored; otherwise the index restarts at the first cover of the
        // new track, which is looked up and loaded off the calling thread.
        if(currentTrack >= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized(state) {
                    state.index = 0;
                    Track current = TrackRepository.getInstance().getTrack(currentTrack);
                    updateCover(current);
                    }
                }
            }).start();
        }
    }
}
