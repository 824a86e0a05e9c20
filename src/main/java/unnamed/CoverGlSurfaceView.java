package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface the cover views draw on (OpenGL ES 2.0 through a CoverRenderer).
 */
public class CoverGlSurfaceView extends GLSurfaceView {

    public CoverGlSurfaceView(Context context) {
        super(context);
    }

    /** Chooses the EGL configuration with these channel, depth and stencil sizes. */
    public void setEglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
        setEGLConfigChooser(red, green, blue, alpha, depth, stencil);
    }

    /** Restarts the render thread (the activity is resumed). */
    public void resumeRendering() {
        onResume();
    }

    /** Pauses the render thread (the activity is paused). */
    public void pauseRendering() {
        onPause();
    }
}
