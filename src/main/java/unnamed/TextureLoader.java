package unnamed;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

public class TextureLoader {

    /**
     * Leaves the new nearest-filtered texture bound. A null bitmap still returns a texture, but
     * with no image data. Throws if no name was generated.
     */
    public static int loadTexture(Bitmap bitmap) {
        final int[] textureHandle = new int[1];

        glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0) {
            // Bind to the texture
            glBindTexture(GL_TEXTURE_2D, textureHandle[0]);

            // Set nearest filtering for both minification and magnification
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

            // Load the bitmap into the bound texture.
            if (bitmap != null) {
                GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            }
        }

        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        return textureHandle[0];

    }
}
