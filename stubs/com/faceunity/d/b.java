// Stand-in for the FaceUnity sample's screen drawer (com.faceunity.d.b under the scrambled name its
// callers use). Drawing is the GPU's work, a device here: nothing is drawn.
package com.faceunity.d;

public class b {
    /** Texture coordinate transform of the drawn texture. */
    public final float[] g = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public void d(int texture, float[] texMatrix, float[] mvpMatrix) {
    }

    /** Releases the drawer. */
    public void c() {
    }
}
