package unnamed;

import static android.opengl.GLES20.*;

import android.util.Log;

public class ShaderHelper {

    /**
     * Returns a non-zero handle or throws; a failed create and a failed compile both end in the
     * same exception, so callers never see 0.
     */
    public static int compileShader(final int shaderType, final String shaderSource) {
        int shaderHandle = glCreateShader(shaderType);

        if (shaderHandle != 0) {
            // Pass in the shader source.
            glShaderSource(shaderHandle, shaderSource);

            // Compile the shader.
            glCompileShader(shaderHandle);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            glGetShaderiv(shaderHandle, GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                // Read the info log before the delete, while the handle is still valid.
                Log.e("ShaderHelper", "Error compiling shader: " + glGetShaderInfoLog(shaderHandle));
                glDeleteShader(shaderHandle);
                // Zeroing sends a compile failure into the shared throw below.
                shaderHandle = 0;
            }
        }

        if (shaderHandle == 0) {
            throw new RuntimeException("Error creating shader.");
        }

        return shaderHandle;

    }

    /**
     * Attribute i in attributeNames is bound to location i. A null array leaves the locations to
     * the linker. Throws rather than returning 0.
     */
    public static int linkProgram(final int vertexShaderHandle, final int fragmentShaderHandle, final String[] attributeNames) {

        int programHandle = glCreateProgram();

        if (programHandle != 0) {
            // Bind the vertex shader to the program.
            glAttachShader(programHandle, vertexShaderHandle);

            // Bind the fragment shader to the program.
            glAttachShader(programHandle, fragmentShaderHandle);

            // Bind attributes
            if (attributeNames != null) {
                final int size = attributeNames.length;
                for (int i = 0; i < size; i++) {
                    // Bindings take effect only at the next link, so they must come before
                    // glLinkProgram.
                    glBindAttribLocation(programHandle, i, attributeNames[i]);
                }
            }

            // Link the two shaders together into a program.
            glLinkProgram(programHandle);

            // Get the link status.
            final int[] linkStatus = new int[1];
            glGetProgramiv(programHandle, GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program.
            if (linkStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling program: " + glGetProgramInfoLog(programHandle));
                glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }

        return programHandle;
    }
}
