/*
 * Builds a bitmap of the requested size. A background, either the passed bitmap or a decoded
 * resource used when it is null or recycled, is stretched to fill the whole result. An optional QR
 * bitmap is then drawn into a caller-given rectangle on top. When the QR bitmap is null or
 * recycled, the result is just the scaled background.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BitmapComposer {

    public static Bitmap composeBitmap(Context context, Bitmap bgBitmap, Bitmap qrBitmap, int templateId, int resultWidth, int resultHeight,
                                       int qrx1, int qry1, int qrx2, int qry2, int qrBitmapWidth, int qrBitmapHeight) {
        Bitmap template;
        // If bgBitmap is null or recycled, the template resource replaces it.
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            template = BitmapFactory.decodeResource(context.getResources(), templateId);
        } else {
            template = bgBitmap;
        }

        // Scale zoom bitmap
        template = scaleBitmap(template, resultWidth, resultHeight);

        Bitmap result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(template, 0, 0, null);

        boolean skipQrCode = qrBitmap == null || qrBitmap.isRecycled();
        if (!skipQrCode) {
            // The source rectangle uses the caller's width and height rather than qrBitmap's own
            // size. The destination spans corner (qrx1, qry1) to corner (qrx2, qry2), so the QR
            // image is stretched to fill that box.
            Rect src = new Rect(0, 0, qrBitmapWidth, qrBitmapHeight);
            Rect dst = new Rect(qrx1, qry1, qrx2, qry2);
            canvas.drawBitmap(qrBitmap, src, dst, null);
        }

        return result;
    }

    /**
     * Scales width and height by independent factors, so the aspect ratio is not kept. For
     * example, 540x960 into 1080x1920 gives 2.0 and 2.0, while 500x500 into 1000x800 gives sx 2.0
     * and sy 1.6. A dimension that already matches keeps a factor of 1.
     */
    private static Bitmap scaleBitmap(Bitmap origBitmap, int width, int height) {
        float sx = 1.0f, sy = 1.0f;
        if (origBitmap.getWidth() != width) {
            sx = width * 1.0f / origBitmap.getWidth();
        }
        if (origBitmap.getHeight() != height) {
            sy = height * 1.0f / origBitmap.getHeight();
        }
        Matrix m = new Matrix();
        m.postScale(sx, sy);
        Bitmap bm = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), m, false);
        return bm;
    }

}
