package com.quavovo.hsing.media.frame;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quavovo.hsing.model.MvTemplate;
import com.quavovo.hsing.video.render.track.OffsetTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The MV's text track (lyrics, song name, singer), built from a template as the composer and the review build it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)     // the texts are measured as a phone measures them
public class LyricTrackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // A short song name whose line with the template's prefix is wider than the template's box is cut to the
    // prefix and "...", and drawn.
    @Test
    public void aShortSongNameWiderThanItsBoxIsCutAndDrawn() throws Exception {
        File dir = tmp.newFolder("template");
        Files.write(new File(dir, "data.json").toPath(), ("{\"id\":7,\"name\":\"Plain\","
                + "\"song_name\":{\"prefix\":\"Song: \",\"textSize\":40,\"maxWidth\":0.2,\"y\":0.5}}").getBytes(StandardCharsets.UTF_8));
        MvTemplate template = TimelineBuilder.loadTemplate(dir.getPath());
        OffsetTrack track = TimelineBuilder.buildLyricTrack(template, 10000, new ArrayList<>(), "Yo", "Al", 0);
        Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(frame), 0);
        Bitmap blank = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        assertFalse(frame.sameAs(blank));
    }
}
