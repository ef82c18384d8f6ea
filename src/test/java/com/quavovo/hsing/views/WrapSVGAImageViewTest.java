/*
 * Checks that a WrapSVGAImageView given a second URL while the first is still decoding ends up
 * showing the second. Both files are written to local storage first, and the view is attached to
 * an activity before the loads start.
 */
package com.quavovo.hsing.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.opensource.svgaplayer.SVGADrawable;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WrapSVGAImageViewTest {

    // A row rebound to another animation while the first one still decodes shows the second.
    @Test
    public void aNewUrlGivenWhileTheLastOneDecodesIsLoaded() throws Exception {
        new File(FileUtil.commonSvgaPath()).mkdirs();
        // Named after the last path segment of the two URLs loaded below; each holds the bytes of
        // a 4x4 PNG.
        for (String name : new String[]{"a.svga", "b.svga"}) {       // both stored, as downloaded ones are
            try (FileOutputStream out = new FileOutputStream(new File(FileUtil.commonSvgaPath(), name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WrapSVGAImageView view = new WrapSVGAImageView(activity);
        // Attached to the activity's window before any load starts.
        activity.setContentView(view);

        view.loadSvgaDefault("https://cdn.example/a.svga");
        shadowOf(Looper.getMainLooper()).idle();        // its decode starts
        // The second load is issued while the first one's decode is pending.
        view.loadSvgaDefault("https://cdn.example/b.svga");
        // Both conditions must hold at once: the view's current URL is b's, and it holds an
        // SVGADrawable.
        AppFixtures.waitUntil(() -> "https://cdn.example/b.svga".equals(view.getLoadUrl()) && view.getDrawable() instanceof SVGADrawable);
    }
}
