/*
 * Checks that a preview downloaded for id 12 is not found under id 1, whose digits begin 12. A
 * one-entry zip is built in memory and served once by MockWebServer. downloadPreview fetches it
 * for id 12, and the test waits until the entry has been unpacked into that id's folder. Then id 1
 * must report no cache and no folder, and the preview root must hold exactly one entry.
 */
package com.quavovo.hsing.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PreviewResManagerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aGiftsPreviewIsNotTakenForAGiftWhoseIdBeginsItsId() throws Exception {
        FileUtil.createFolders();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the zip's central directory before
        // toByteArray is read.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("preview/0.png"));
            out.write(new byte[]{1});
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        server.start();
        PreviewResManager previews = PreviewResManager.getInstance();
        previews.downloadPreview(server.url("/gift/a.zip").toString(), 12);
        AppFixtures.waitUntil(() -> previews.getPreviewDir(12) != null
                && new File(previews.getPreviewDir(12), "preview/0.png").exists());
        assertFalse(previews.hasPreviewCache(1));
        assertNull(previews.getPreviewDir(1));
        assertEquals(1, new File(FileUtil.previewResPath()).list().length);
    }
}
