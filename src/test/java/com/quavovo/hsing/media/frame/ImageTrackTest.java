package com.quavovo.hsing.media.frame;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.quavovo.hsing.model.MvTemplate;
import com.quavovo.hsing.video.render.track.CanvasTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import kotlin.Pair;

/** The MV's picture track, built from a template and the picked photos as the export builds it, and drawn. */
@RunWith(RobolectricTestRunner.class)
public class ImageTrackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // The export draws a picture that can't be loaded (the picked photo is gone): the frame is drawn without it,
    // and the export goes on.
    @Test
    public void anExportGoesOnPastAPictureThatCantBeLoaded() throws Exception {
        MvTemplate template = TimelineBuilder.loadTemplate(tmp.newFolder("template").getPath());
        File gone = new File(tmp.getRoot(), "photo.jpg");
        Bitmap cover = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        CanvasTrack track = TimelineBuilder.buildImageTracks(template, Collections.singletonList(new Pair<>(gone.getPath(), 0L)),
                cover, 3000, false).get(0);
        Thread export = new Thread(() -> track.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)), 0));
        export.setDaemon(true);
        export.start();
        for (int i = 0; i < 500 && export.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();      // the image loader answers on the main thread
            export.join(10);
        }
        assertFalse(export.isAlive());
    }
}
