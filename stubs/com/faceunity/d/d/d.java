// Stand-in for the FaceUnity sample's matrix helper (com.faceunity.d.d.d under the scrambled name its
// callers use): scales a texture so that it fills a view of another aspect ratio (centre crop).
package com.faceunity.d.d;

import android.opengl.Matrix;

public final class d {
    private d() {
    }

    public static float[] a(int viewWidth, int viewHeight, int textureWidth, int textureHeight) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (viewWidth <= 0 || viewHeight <= 0 || textureWidth <= 0 || textureHeight <= 0) {
            return matrix;
        }
        float viewRatio = (float) viewWidth / viewHeight;
        float textureRatio = (float) textureWidth / textureHeight;
        if (textureRatio > viewRatio) {
            Matrix.scaleM(matrix, 0, textureRatio / viewRatio, 1f, 1f);
        } else {
            Matrix.scaleM(matrix, 0, 1f, viewRatio / textureRatio, 1f);
        }
        return matrix;
    }
}
