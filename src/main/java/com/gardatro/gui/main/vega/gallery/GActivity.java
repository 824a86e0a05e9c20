/*
 * Shows an OpenGL ES 2.0 cover view and turns horizontal finger drags into motion of the
 * renderer's three arms. While the finger moves, each step adds angle and velocity to the arms in
 * proportion to the horizontal travel. On release, a background thread keeps animating the same
 * shared arms array in 10 ms ticks. A long drag drives arms[1] out to a velocity of 6 or -6; a
 * short one winds it back toward zero, snapping all arms to a rest pose when the next step would
 * overshoot. Rendering is paused and resumed with the activity's lifecycle.
 */
package com.gardatro.gui.main.vega.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gardatro.AstroPlayerActivity;

import unnamed.CoverGlSurfaceView;
import unnamed.CoverRenderer;

public class GActivity extends AstroPlayerActivity {
    private CoverGlSurfaceView glView;

    /**
     * Created only when ES 2.0 is available. The touch listener and its animation threads update
     * its arms array directly.
     */
    CoverRenderer renderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the ES 2.0 check, so onResume and onPause always have a view to call.
        glView = new CoverGlSurfaceView(this);

        final ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
        // Builds whose fingerprint starts with "generic" are accepted as well.
        final boolean supportGlEs20 = info.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic");

        // Without ES 2.0, no renderer, touch listener or content view is set up.
        if (supportGlEs20) {
            // The client version must be set before setRenderer so the view creates an ES 2.0
            // context.
            glView.setEGLContextClientVersion(2);
            renderer = new CoverRenderer(this);
            glView.setRenderer(renderer);
            glView.setOnTouchListener(new View.OnTouchListener(){
                // Per-gesture touch coordinates: lastX is the reference for the next move step,
                // while downX and upX give the total drag length.
                float downX = 0, downY = 0, upX = 0, upY = 0;
                float lastX = 0, lastY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Masking drops the pointer index bits, so the cases match whichever pointer
                    // the action refers to.
                    switch(event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_DOWN:
                            // Resetting both the gesture start and the move reference keeps a new
                            // drag from continuing from the previous gesture's last position.
                            downX = event.getX();
                            downY = event.getY();
                            lastX = event.getX();
                            lastY = event.getY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            float currentX = event.getX();
                            // Worked example: lastX 100 and currentX 90 give dx -10. arms[2].angle
                            // then changes by -10×dragScale, arms[0] and arms[1] by +10×dragScale,
                            // and each velocity by -10×decay.
                            float dx = currentX - lastX;
                            float drag = renderer.dragScale * dx;
                            float decay = renderer.decay * dx;
                            // Both branches apply the same update, so the direction comes only
                            // from the sign of dx.
                            if (event.getX() < lastX) {
                                renderer.arms[2].angle += drag;
                                renderer.arms[0].angle -= drag;
                                renderer.arms[1].angle -= drag;
                                // Velocity uses the same dx, so a larger move between events adds
                                // more velocity.
                                renderer.arms[2].velocity += decay;
                                renderer.arms[0].velocity += decay;
                                renderer.arms[1].velocity += decay;
                            } else {
                                renderer.arms[2].angle += drag;
                                renderer.arms[0].angle -= drag;
                                renderer.arms[1].angle -= drag;
                                renderer.arms[2].velocity += decay;
                                renderer.arms[0].velocity += decay;
                                renderer.arms[1].velocity += decay;
                            }
                            // Advancing lastX makes each move step count only the travel since the
                            // previous event.
                            lastX = currentX;
                            break;

                        case MotionEvent.ACTION_UP:
                            upX = event.getX();
                            upY = event.getY();

                            // Only the horizontal distance between press and release picks the
                            // mode. More than 50 pixels (for example down at 300 and up at 220, a
                            // distance of 80) runs the long animation; anything else runs the
                            // settle-back one.
                            final float dragDistance = Math.abs(downX - upX);
                            // A new thread per release runs the animation, so the touch handler
                            // returns at once.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Release steps use a fixed unit of size/20 instead of finger
                                    // travel. For example, size 200 gives a unit of 10, so each
                                    // tick applies 10×dragScale to angles and 10×decay to
                                    // velocities.
                                    float unitInDegr = renderer.size/20f;
                                    float drag = renderer.dragScale * unitInDegr;
                                    float decay = renderer.decay * unitInDegr;

                                    // The sign of arms[1].velocity at release picks the direction;
                                    // a velocity of exactly zero skips both blocks.
                                    if(renderer.arms[1].velocity > 0) {
                                        if(dragDistance > 50){
                                            // Long drag: every 10 ms tick steps forward by one
                                            // unit until arms[1].velocity is at least 6.
                                            while (renderer.arms[1].velocity < 6.0F) {
                                                try {
                                                    Thread.sleep(10);
                                                } catch(Exception e) {
                                                    // an interrupted pause still advances the animation
                                                } finally {
                                                    renderer.arms[2].angle += drag;
                                                    renderer.arms[0].angle -= drag;
                                                    renderer.arms[1].angle -= drag;
                                                    renderer.arms[2].velocity += decay;
                                                    renderer.arms[0].velocity += decay;
                                                    renderer.arms[1].velocity += decay;
                                                }
                                            }
                                        } else {
                                            // Short drag: each tick steps backward by one unit
                                            // until arms[1].velocity is no longer positive. If the
                                            // next step would take it below zero, the thread snaps
                                            // to the rest pose and ends: arms[0] and arms[2] at
                                            // angle 45 with velocities -6 and 6, and arms[1] at
                                            // angle 0 with velocity 0.
                                            while (renderer.arms[1].velocity > 0) {
                                                try {
                                                    Thread.sleep(10);
                                                } catch(Exception e) {
                                                    // An interrupted sleep runs the same check and step,
                                                    // then continues with the next tick.
                                                    if(renderer.arms[1].velocity - renderer.decay * unitInDegr < 0) {
                                                        renderer.arms[2].angle = 45.0F;
                                                        renderer.arms[0].angle = 45.0F;
                                                        renderer.arms[1].angle = 0;
                                                        renderer.arms[2].velocity = 6.0F;
                                                        renderer.arms[0].velocity = -6.0F;
                                                        renderer.arms[1].velocity = 0;
                                                        return;
                                                    }
                                                    renderer.arms[2].angle += -drag;
                                                    renderer.arms[0].angle -= -drag;
                                                    renderer.arms[1].angle -= -drag;
                                                    renderer.arms[2].velocity += -decay;
                                                    renderer.arms[0].velocity += -decay;
                                                    renderer.arms[1].velocity += -decay;
                                                    continue;
                                                } catch (Throwable t) {
                                                    // Any other throwable from the sleep also gets the
                                                    // check and step, then is rethrown, which ends the
                                                    // thread.
                                                    if(renderer.arms[1].velocity - renderer.decay * unitInDegr < 0) {
                                                        renderer.arms[2].angle = 45.0F;
                                                        renderer.arms[0].angle = 45.0F;
                                                        renderer.arms[1].angle = 0;
                                                        renderer.arms[2].velocity = 6.0F;
                                                        renderer.arms[0].velocity = -6.0F;
                                                        renderer.arms[1].velocity = 0;
                                                        return;
                                                    }
                                                    renderer.arms[2].angle += -drag;
                                                    renderer.arms[0].angle -= -drag;
                                                    renderer.arms[1].angle -= -drag;
                                                    renderer.arms[2].velocity += -decay;
                                                    renderer.arms[0].velocity += -decay;
                                                    renderer.arms[1].velocity += -decay;
                                                    throw t;
                                                }

                                                // Normal tick after an uninterrupted sleep: snap to
                                                // rest if one more step would overshoot zero,
                                                // otherwise step back.
                                                if(renderer.arms[1].velocity - renderer.decay * unitInDegr < 0) {
                                                    renderer.arms[2].angle = 45.0F;
                                                    renderer.arms[0].angle = 45.0F;
                                                    renderer.arms[1].angle = 0;
                                                    renderer.arms[2].velocity = 6.0F;
                                                    renderer.arms[0].velocity = -6.0F;
                                                    renderer.arms[1].velocity = 0;
                                                    return;
                                                }
                                                renderer.arms[2].angle += -drag;
                                                renderer.arms[0].angle -= -drag;
                                                renderer.arms[1].angle -= -drag;
                                                renderer.arms[2].velocity += -decay;
                                                renderer.arms[0].velocity += -decay;
                                                renderer.arms[1].velocity += -decay;
                                            }
                                        }
                                        // Logged only when the loop ends without a snap, for
                                        // example when a long drag reaches 6 or a short one lands
                                        // exactly on zero.
                                        android.util.Log.e("ASTROPLAYER", "right move");
                                    }
                                    // Checked after the block above; a release that drove the
                                    // velocity up to 6 there does not enter here.
                                    if(renderer.arms[1].velocity < 0) {
                                        if(dragDistance > 50){
                                            // Mirror of the long drag: steps with negated drag and
                                            // decay until arms[1].velocity falls to -6 or below.
                                            while (renderer.arms[1].velocity > -6.0F) {
                                                try {
                                                    Thread.sleep(10);
                                                } catch(Exception e) {
                                                    // an interrupted pause still advances the animation
                                                } finally {
                                                    renderer.arms[2].angle += -drag;
                                                    renderer.arms[0].angle -= -drag;
                                                    renderer.arms[1].angle -= -drag;
                                                    renderer.arms[2].velocity += -decay;
                                                    renderer.arms[0].velocity += -decay;
                                                    renderer.arms[1].velocity += -decay;
                                                }
                                            }
                                        } else {
                                            // Mirror of the short drag: steps forward until
                                            // arms[1].velocity is no longer negative, snapping to
                                            // the same rest pose when one more step would pass
                                            // zero. Interrupted and throwing sleeps take the same
                                            // path as above.
                                            while (renderer.arms[1].velocity < 0) {
                                            	try {
                                            		Thread.sleep(10);
                                            	} catch(Exception e) {
                                            		if(renderer.arms[1].velocity + renderer.decay * unitInDegr > 0) {
                                            			renderer.arms[2].angle = 45.0F;
                                            			renderer.arms[0].angle = 45.0F;
                                            			renderer.arms[1].angle = 0;
                                            			renderer.arms[2].velocity = 6.0F;
                                            			renderer.arms[0].velocity = -6.0F;
                                            			renderer.arms[1].velocity = 0;
                                            			return;
                                            		}
                                            		renderer.arms[2].angle += drag;
                                            		renderer.arms[0].angle -= drag;
                                            		renderer.arms[1].angle -= drag;
                                            		renderer.arms[2].velocity += decay;
                                            		renderer.arms[0].velocity += decay;
                                            		renderer.arms[1].velocity += decay;
                                            		continue;
                                            	} catch (Throwable t) {
                                            		if(renderer.arms[1].velocity + renderer.decay * unitInDegr > 0) {
                                            			renderer.arms[2].angle = 45.0F;
                                            			renderer.arms[0].angle = 45.0F;
                                            			renderer.arms[1].angle = 0;
                                            			renderer.arms[2].velocity = 6.0F;
                                            			renderer.arms[0].velocity = -6.0F;
                                            			renderer.arms[1].velocity = 0;
                                            			return;
                                            		}
                                            		renderer.arms[2].angle += drag;
                                            		renderer.arms[0].angle -= drag;
                                            		renderer.arms[1].angle -= drag;
                                            		renderer.arms[2].velocity += decay;
                                            		renderer.arms[0].velocity += decay;
                                            		renderer.arms[1].velocity += decay;
                                            		throw t;
                                            	}

                                            	if(renderer.arms[1].velocity + renderer.decay * unitInDegr > 0) {
                                            		renderer.arms[2].angle = 45.0F;
                                            		renderer.arms[0].angle = 45.0F;
                                            		renderer.arms[1].angle = 0;
                                            		renderer.arms[2].velocity = 6.0F;
                                            		renderer.arms[0].velocity = -6.0F;
                                            		renderer.arms[1].velocity = 0;
                                            		return;
                                            	}
                                            	renderer.arms[2].angle += drag;
                                            	renderer.arms[0].angle -= drag;
                                            	renderer.arms[1].angle -= drag;
                                            	renderer.arms[2].velocity += decay;
                                            	renderer.arms[0].velocity += decay;
                                            	renderer.arms[1].velocity += decay;
                                            }
                                        }
                                        // Logged only when the loop ends without snapping to rest.
                                        android.util.Log.e("ASTROPLAYER", "left move");
                                    }
                                }
                            }).start();
                            break;
                    }
                    // Returning true consumes every event, including ACTION_DOWN, so the view
                    // keeps receiving the move and up events of the gesture.
                    return true;
                }
            });
            setContentView(glView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering follows the activity lifecycle: it resumes here and pauses in onPause.
        glView.resumeRendering();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.pauseRendering();
    }
}
