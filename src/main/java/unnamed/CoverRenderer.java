package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.astroplayerdarfm.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws three covers as textured quads with OpenGL ES 2.0. The cover flow (CoverFlowView) turns
 * them with rotate(): covers[1] is the current track and slides left or right by its position,
 * tilted by its angle; covers[0] and [2] are the previous and next tracks beside it. The gallery
 * (GActivity) swings them as the arms of a carousel by angle and velocity.
 */
public class CoverRenderer implements GLSurfaceView.Renderer {

    /** One quad: its slide (position), tilt (angle, degrees), swing speed and texture. */
    public static class Cover {
        public volatile float position;
        public volatile float angle;
        public volatile float velocity;
        volatile Bitmap pending;
        int texture;
    }

    public Cover[] covers;
    public final Cover[] arms;
    public volatile boolean interactive = true;
    public volatile boolean dragging;
    public float width = 1;
    public float size = 1;
    public float speedX = 0.01f;
    public float speedY = 0.01f;
    public float tiltScale = 10f;
    public float dragScale = 0.5f;
    public float decay = 0.01f;

    private final Context context;
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final float[] model = new float[16];
    private final float[] mvp = new float[16];
    private final FloatBuffer quad;
    private int program;

    private static final String VERTEX = "uniform mat4 u_MVP; attribute vec4 a_Position; attribute vec2 a_Tex;"
            + " varying vec2 v_Tex; void main() { v_Tex = a_Tex; gl_Position = u_MVP * a_Position; }";
    private static final String FRAGMENT = "precision mediump float; uniform sampler2D u_Texture; varying vec2 v_Tex;"
            + " void main() { gl_FragColor = texture2D(u_Texture, v_Tex); }";

    public CoverRenderer(Context context) {
        this.context = context;
        Cover[] made = new Cover[3];
        for (int i = 0; i < 3; i++) {
            made[i] = new Cover();
            made[i].position = (i - 1) * 2f;
            made[i].angle = (i - 1) * 120f;
        }
        arms = made;
        float[] data = {-1, 1, 0, 0, 0, -1, -1, 0, 0, 1, 1, 1, 0, 1, 0, 1, -1, 0, 1, 1};
        quad = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(data).position(0);
    }

    /** Shows the bitmap as the current cover. */
    public void setCover(Bitmap bitmap) {
        setCoverAt(bitmap, 1);
    }

    /** Shows the bitmap on cover index (0 previous, 1 current, 2 next); drawn from the next frame. */
    public void setCoverAt(Bitmap bitmap, int index) {
        if (index >= 0 && index < arms.length) {
            synchronized (arms[index]) {
                arms[index].pending = bitmap;
            }
        }
    }

    /** Slides the covers by x (and y) and tilts the current one by z degrees. */
    public void rotate(float x, float y, float z) {
        for (Cover cover : arms) {
            cover.position += x + y;
        }
        arms[1].angle = Math.max(-60f, Math.min(60f, arms[1].angle + z));
    }

    /** Puts the covers back at rest. */
    public void settle() {
        for (int i = 0; i < arms.length; i++) {
            arms[i].position = (i - 1) * 2f;
        }
        arms[1].angle = 0;
        dragging = false;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        glClearColor(0f, 0f, 0f, 0f);
        glEnable(GL_DEPTH_TEST);
        program = ShaderHelper.linkProgram(ShaderHelper.compileShader(GL_VERTEX_SHADER, VERTEX),
                ShaderHelper.compileShader(GL_FRAGMENT_SHADER, FRAGMENT), new String[]{"a_Position", "a_Tex"});
        Bitmap noCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.nocover_big);
        for (Cover cover : arms) {
            cover.texture = TextureLoader.loadTexture(cover.pending != null ? cover.pending : noCover);
            cover.pending = null;
        }
        Matrix.setLookAtM(view, 0, 0, 0, 4f, 0, 0, 0, 0, 1, 0);
        covers = arms;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int w, int h) {
        glViewport(0, 0, w, h);
        width = w;
        size = Math.min(w, h);
        float ratio = (float) w / Math.max(h, 1);
        Matrix.frustumM(projection, 0, -ratio, ratio, -1, 1, 2, 10);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glUseProgram(program);
        int mvpHandle = glGetUniformLocation(program, "u_MVP");
        quad.position(0);
        glVertexAttribPointer(0, 3, GL_FLOAT, false, 20, quad);
        glEnableVertexAttribArray(0);
        quad.position(3);
        glVertexAttribPointer(1, 2, GL_FLOAT, false, 20, quad);
        glEnableVertexAttribArray(1);
        for (Cover cover : arms) {
            Bitmap pending = cover.pending;
            if (pending != null && !pending.isRecycled()) {
                glDeleteTextures(1, new int[]{cover.texture}, 0);
                cover.texture = TextureLoader.loadTexture(pending);
                synchronized (cover) {
                    if (cover.pending == pending) {
                        cover.pending = null;
                    }
                }
            }
            Matrix.setIdentityM(model, 0);
            Matrix.translateM(model, 0, cover.position, 0, 0);
            Matrix.rotateM(model, 0, cover.angle, 0, 1, 0);
            Matrix.multiplyMM(mvp, 0, view, 0, model, 0);
            Matrix.multiplyMM(model, 0, projection, 0, mvp, 0);
            glUniformMatrix4fv(mvpHandle, 1, false, model, 0);
            glBindTexture(GL_TEXTURE_2D, cover.texture);
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
