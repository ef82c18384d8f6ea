/*
 * Copies an OpenGL texture to the CPU and writes it as a JPEG to the path LiveSnapshotDir gives.
 * It must run on a thread with a current GL context. It attaches the texture to a temporary
 * framebuffer, reads RGBA pixels, rebinds the default framebuffer 0, deletes the temporary one,
 * then flips and encodes the image.
 */
package com.quavovo.hsing.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.quavovo.hsing.room.live.LiveSnapshotDir;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class GlScreenshot {

  public static final GlScreenshot INSTANCE = new GlScreenshot();

  private GlScreenshot() {
  }

  public final void saveTexture(int width, int height, int texture) {
    int[] w = new int[1];
    GLES20.glGenFramebuffers(1, w, 0);
    int frameBuffer = w[0];
    // Four bytes per RGBA pixel, for example 720 x 1280 needs 3,686,400 bytes, which exactly fills
    // the ARGB_8888 bitmap below.
    ByteBuffer pixelBuf = ByteBuffer.wrap(new byte[width * height * 4]);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
    GLES20.glFramebufferTexture2D(
        GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuf);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glDeleteFramebuffers(1, w, 0);

    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    image.copyPixelsFromBuffer(pixelBuf);

    // GL rows start at the bottom, so flip vertically
    Matrix m = new Matrix();
    m.postScale(1f, -1f);
    Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, width, height, m, true);

    try (BufferedOutputStream bos =
          new BufferedOutputStream(new FileOutputStream(LiveSnapshotDir.INSTANCE.getSnapshotDir()))) {
      // Quality 100 is the highest JPEG quality; try-with-resources closes the stream even when
      // compress or flush throws.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
      bos.flush();
      bos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Recycled after the write whether or not the IOException path was taken.
    bitmap.recycle();
  }
}
