/*
 * Checks that CropImageView saves the part of its bitmap inside the focus frame to a file in a
 * given folder and reports that file to its save listener. The view is measured and laid out by
 * hand at 200 by 200, so the frame has a size before saveBitmap runs.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Test
    public void savesThePartInsideTheFocusFrameAndReportsTheFile() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        // The 400 by 200 bitmap has a 2:1 shape, the same as the focus ratio set below.
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.setFocusRatio(2f);

        File[] saved = new File[1];
        // The listener is set before saveBitmap, and the asserts right after the call expect the
        // success report to have arrived already.
        view.setOnBitmapSaveCompleteListener(new CropImageView.OnBitmapSaveCompleteListener() {
            @Override
            public void onBitmapSaveSuccess(File file) {
                saved[0] = file;
            }

            @Override
            public void onBitmapSaveError(File file) {
            }
        });
        view.saveBitmap(RuntimeEnvironment.getApplication().getCacheDir(), false);

        assertNotNull(saved[0]);
        assertTrue(saved[0].exists());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height from the saved file without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        // A 2:1 frame over the 400x200 picture, which covers it exactly: the whole picture.
        assertEquals(400, options.outWidth);
        assertEquals(200, options.outHeight);
    }
}
