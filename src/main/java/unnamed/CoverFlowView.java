/*
 * Shows cover art on an OpenGL surface drawn by CoverRenderer and turns touches into cover flips
 * or seeking. In portrait, horizontal drags rotate the covers and load the neighbouring track's
 * cover into slot 0 (previous) or 2 (next) through loadAdjacentTracks, and a release starts a
 * thread that steps the rotation until the covers flip to the neighbour or settle back; in
 * landscape, drags seek within an 11 second window. Per-gesture touch state lives in the
 * listener's fields, while noPrevTrack, noNextTrack and swipeLimitHit are static and so shared by
 * every instance.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CoverFlowView extends CoverGlSurfaceView {
    CoverRenderer renderer;
    PlayerViewController controller;
    /**
     * Allows one cover load per gesture; set by loadAdjacentTracks and cleared on release.
     */
    private boolean loadingTracks = false;

    /**
     * Set the first time a drag goes more than 80 units toward a missing neighbour; later moves in
     * that gesture are then ignored until release clears it.
     */
    private static boolean swipeLimitHit = false;
    public static boolean noNextTrack = false, noPrevTrack = false;

    public CoverFlowView(final Context context, PlayerViewController playerController) {
        super(context);
        this.controller = playerController;

        // GLSurfaceView needs the client version set before setRenderer is called.
        setEGLContextClientVersion(2);
        final CoverRenderer renderer = new CoverRenderer(playerController.getRendererSource());
        this.renderer = renderer;

        setId(hashCode());

        setEglConfig(8, 8, 8, 8, 16, 0);  // RGBA8888 with a 16-bit depth buffer

        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Fills slots 0 and 2 with both neighbours' covers; a NullPointerException raised while
        // loading is logged as an empty playlist so construction continues.
        try {
            loadAdjacentTracks(0);
        } catch (NullPointerException npe) {
            Log.w("ASTROPLAYER", "No tracks in current playlist");
        }

        // In portrait, taps reach this click listener because the touch listener returns false
        // until a gesture counts as dragged.
        setOnClickListener(controller.getClickListener());
        setOnTouchListener(new OnTouchListener() {

            // swipeDirection records the first horizontal direction of a gesture: -1 left, 1
            // right, 0 unset.
            float downX = 0;
            float downY = 0;
            float lastX = 0;
            float lastY = 0;

            float upX = 0;
            float upY = 0;
            int startPosition = 0;

            boolean dragged = false;
            boolean warned = false;
            boolean swipeActive = true;
            int swipeDirection = 0;
            boolean seeking = false;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                boolean value = true;

                //Abort when covers is null because
                //rendering hasn't taken place yet
                if (renderer == null || renderer.covers == null)
                    return value;

                // Landscape touches go to seekTouch before the interactive check, so seeking works
                // even when the renderer is not interactive.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return seekTouch(v, event);
                }

                if (!renderer.interactive) {
                    return value;
                }

                // Pointer actions are masked so only the action type is compared.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        dragged = false;
                        // Neighbour flags are refreshed from the service at each down; a down at
                        // or beyond renderer.width on either axis disables swiping until the
                        // release.
                        noPrevTrack = PlayerServiceClient.getPrevTrackId() == -1;
                        noNextTrack = PlayerServiceClient.getNextTrackId() == -1;
                        if (event.getX() >= renderer.width || event.getY() >= renderer.width) {
                            swipeActive = false;
                            return value;
                        }

                        renderer.dragging = true;
                        downX = event.getX();
                        downY = event.getY();
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!swipeActive)
                            return value;

                        // The limit check uses total travel from the down point: past 80 units
                        // toward a missing track, the first such move still rotates and later ones
                        // return early.
                        float deltaX = event.getX() - lastX;
                        if ((event.getX() - downX < -80 && noNextTrack)
                                || (event.getX() - downX > 80 && noPrevTrack)) {
                            if (swipeLimitHit) {
                                return value;
                            } else {
                                //Signal the end of flipping here
                                swipeLimitHit = true;
                            }
                        }

                        // Rotation follows movement since the last event; offsetX is 2, so degz =
                        // tiltScale·2·|deltaX|/width, for example 0.1·tiltScale for a 36 unit move
                        // on a 720 unit wide renderer.
                        float degx = renderer.speedX * deltaX;
                        float degy = renderer.speedY * deltaX;
                        float offsetX = -2.525f - (-4.525f);
                        float degz = renderer.tiltScale * offsetX * (Math.abs(deltaX) / renderer.width);

                        // Once the first direction is recorded, moving the other way inverts the
                        // tilt; when the middle cover's angle reaches -2.525 or more, the
                        // direction resets and the tilt returns to its positive value.
                        if (event.getX() < lastX) {
                            //Settle adjustment according to user's direction.
                            //Only if rotation hits settle point
                            //and users turns the hand around
                            if (swipeDirection == 0) {
                                swipeDirection = -1;
                            } else if (swipeDirection == 1) {
                                degz *= -1;
                            }
                            if (renderer.covers[1].angle >= -2.525f) {
                                swipeDirection = 0;
                                degz = renderer.tiltScale * offsetX * (Math.abs(deltaX) / renderer.width);
                            }
                            renderer.rotate(degx, degy, degz);
                        } else {
                            //Settle adjustment according to user's direction.
                            //Only if rotation hits settle point
                            //and users turns the hand around
                            if (swipeDirection == 0) {
                                swipeDirection = 1;
                            } else if (swipeDirection == -1) {
                                degz *= -1;
                            }

                            if (renderer.covers[1].angle >= -2.525f) {
                                swipeDirection = 0;
                                degz = renderer.tiltScale * offsetX * (Math.abs(deltaX) / renderer.width);
                            }
                            renderer.rotate(degx, degy, degz);
                        }

                        lastX = event.getX();

                        // The sign of the total travel picks which neighbour to load; only the
                        // first move of a gesture loads, and the empty-playlist warning is logged
                        // once per gesture.
                        try {
                            loadAdjacentTracks(lastX - downX);
                        } catch (NullPointerException npe) {
                            if (!warned) {
                                warned = true;
                                Log.w("ASTROPLAYER", "No tracks in current playlist");
                            }
                        }

                        // Horizontal travel over 18 units marks the gesture as a drag, after which
                        // events are consumed and no click fires.
                        if (
                                (!dragged && Math.abs(downX - lastX) > 18)
                                        || Math.abs(downY - lastY) > 18) {
                            dragged = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clearing the limit and loading flags lets the next gesture rotate and
                        // load covers again.
                        swipeLimitHit = false;
                        loadingTracks = false;
                        upX = event.getX();
                        upY = event.getY();
                        final float differencex = Math.abs(downX - upX);

                        // The finishing animation runs on its own thread, stepping every 10 ms by
                        // one twentieth of renderer.width scaled by the speeds, with a tilt of
                        // tiltScale·2/20 per step.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                float offsetY = (renderer.width / 20);
                                float anglez = -2.525f - (-4.525f);
                                float degx1 = renderer.speedX * (offsetY);
                                float degy1 = renderer.speedY * (offsetY);
                                anglez = renderer.tiltScale * (anglez / 20);

                                // Covers moved right flip to the previous track when the release
                                // is more than 50 units from the down point and a previous track
                                // exists, stepping until position reaches 6; otherwise they step
                                // back and call settle() once the next step would cross 0.
                                if (renderer.covers[1].position > 0.0f) {
                                    if (differencex > 50.0f && !noPrevTrack) {  //Flip to right
                                        while (renderer.covers[1].position < 6.0f) {
                                            try {
                                                Thread.sleep(10);
                                            } catch (Exception e) {
                                            } finally {
                                                renderer.rotate(degx1, degy1, anglez);
                                            }
                                        }
                                    } else {
                                        //Flip back to center
                                        while (renderer.covers[1].position > 0.0f) {
                                            try {
                                                Thread.sleep(10);
                                            } catch (Exception e) {
                                            } finally {
                                                if ((renderer.covers[1].position - (offsetY * renderer.speedY)) < 0.0f) {
                                                    renderer.settle();
                                                    return;
                                                }
                                                renderer.rotate(-degx1, -degy1, anglez);
                                            }
                                        }
                                    }
                                }
                                // Mirror of the case above for covers moved left, flipping to the
                                // next track toward position -6.
                                if (renderer.covers[1].position < 0.0f) {
                                    if (differencex > 50 && !noNextTrack) {  //Flip to left
                                        while (renderer.covers[1].position > -6.0f) {
                                            try {
                                                Thread.sleep(10);
                                            } catch (Exception e) {
                                            } finally {
                                                renderer.rotate(-degx1, -degy1, anglez);
                                            }
                                        }
                                    } else {
                                        //Flip back to center
                                        while (renderer.covers[1].position < 0.0f) {
                                            try {
                                                Thread.sleep(10);
                                            } catch (Exception e) {
                                            } finally {
                                                if ((renderer.covers[1].position + (offsetY * renderer.speedY)) > 0.0f) {
                                                    renderer.settle();
                                                    return;
                                                }
                                                renderer.rotate(degx1, degy1, anglez);
                                            }
                                        }
                                    }
                                }
                            }
                        }).start();
                        // These resets run right after the thread starts, not after it finishes.
                        swipeActive = true;
                        warned = false;
                        break;
                }

                return dragged;
            }

            // A down records the start point and playback position; a move with a non-zero delta
            // enters seeking and updates the controller's progress, time and difference displays;
            // a release with less than 1 ms of delta toggles the control panel, and one that ends
            // a seek sends the service to the new position. Returning false for a zero move or a
            // release without seeking leaves the event to the view.
            private boolean seekTouch(final View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        startPosition = PlayerServiceClient.getCurrentTrackProgress();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final int delta = seekDelta(v, event);
                        if (delta != 0) {
                            seeking = true;
                            controller.showScrollView();
                            controller.beginSeek();
                            controller.updateProgress(startPosition + delta);
                            controller.showTimeText(startPosition + delta);
                            controller.showTimeDifference(delta);
                        } else {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(seekDelta(v, event)) < 1) {
                            controller.toggleControlPanel();
                        }
                        if (seeking) {
                            controller.endSeek();
                            controller.hideScrollViewDelayed();
                            PlayerServiceClient.seekTo(startPosition + seekDelta(v, event));
                            seeking = false;
                        } else {
                            return false;
                        }
                        break;
                }
                return true;
            }

            // The full view width spans min(duration, 11000) ms; a finger past the right edge
            // counts as at the edge, and the delta is clamped so the target stays in 0..duration.
            // Example: width 1000, down at 200, finger at 700 gives 500/1000·11000 = 5500 ms; from
            // position 2000, a finger at 0 gives -2200, clamped to -2000.
            private int seekDelta(View v, MotionEvent event) {
                int width = v.getMeasuredWidth();
                float dX = (event.getX() > width) ? width - downX : event.getX() - downX;
                int duration = PlayerServiceClient.getDuration();
                int maxTime = duration < 11000 ? duration : 11000; // 11 seconds window
                int delta = (int) (((float) dX / width) * maxTime);
                int newPosition = startPosition + delta;
                if (newPosition < 0) {
                    delta = -startPosition;
                } else if (newPosition > duration) {
                    delta = duration - startPosition;
                }
                return delta;
            }
        });
    }

    public void setCoverArt(Bitmap b) {
        renderer.setCover(b);
    }

    /**
     * Each call starts a new thread that hands the bitmap to the renderer's slot index.
     */
    public void loadCoverAsync(final Bitmap cover, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                renderer.setCoverAt(cover, index);
            }
        }).start();
    }

    /**
     * A positive drag loads the previous track's cover into slot 0, a negative one the next
     * track's into slot 2, and zero loads both; each path updates the matching no-track flags from
     * a -1 id and sets loadingTracks so no further load happens until it is cleared.
     */
    private void loadAdjacentTracks(float drag) {
        if (!loadingTracks) {
            if (drag > 0) { //Swiping to the right

                long id = PlayerServiceClient.getPrevTrackId();
                noPrevTrack = id == -1;

                Track track = TrackRepository.getInstance().getTrack(id);
                controller.loadCoverArt(track, 0);
                loadingTracks = true;

            } else if (drag < 0) {
                long id = PlayerServiceClient.getNextTrackId();
                noNextTrack = id == -1;

                Track track = TrackRepository.getInstance().getTrack(id);
                controller.loadCoverArt(track, 2);
                loadingTracks = true;

            } else if (drag == 0) {
                long prevId = PlayerServiceClient.getPrevTrackId();
                Track track = TrackRepository.getInstance().getTrack(prevId);
                controller.loadCoverArt(track, 0);

                long nextId = PlayerServiceClient.getNextTrackId();
                noNextTrack = nextId == -1;
                noPrevTrack = prevId == -1;

                track = TrackRepository.getInstance().getTrack(nextId);
                controller.loadCoverArt(track, 2);
                loadingTracks = true;
            }
        }
    }
}
