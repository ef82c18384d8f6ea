/*
 * Tests FileHashUtil's zip helpers on a JUnit temporary folder. One test zips a file and a folder,
 * counts the entries and unzips over a folder holding a stale file. The other checks the results
 * for a non-zip file and for a missing source.
 */
package com.quavovo.hsing.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Material packs are zipped for upload (MaterialViewModel.packetResources) and downloaded resource
 * packs are unpacked into their folders.
 */
public class FileHashUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes UTF-8 text to dir/name, creating parent folders so nested names such as
     * "res/data.json" work.
     */
    private File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void zipThenUnzipRestoresFilesAndFolders() throws Exception {
        File src = tmp.newFolder("src");
        File photo = write(src, "photo.jpg", "jpeg bytes");
        File folder = new File(src, "res");
        write(folder, "data.json", "{\"a\":1}");
        File zip = new File(tmp.getRoot(), "pack.zip");

        assertTrue(FileHashUtil.zipFiles(Arrays.asList(photo, folder), zip.getPath(), false));
        // Two entries: photo.jpg and res/data.json, the folder's file counted through the folder.
        assertEquals(2, FileHashUtil.countFiles(zip.getPath()));

        File out = tmp.newFolder("out");
        write(out, "stale.txt", "old");
        // Unpacks over a folder that already holds stale.txt, which must be gone afterwards.
        FileHashUtil.unzipForced(zip.getPath(), out.getPath(), false);
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(out, "photo.jpg").toPath()), StandardCharsets.UTF_8));
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(out, "res/data.json").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(out, "stale.txt").exists());
    }

    @Test
    public void unreadableZipCountsNoFilesAndFailedZipReportsFalse() throws Exception {
        File bad = write(tmp.getRoot(), "bad.zip", "not a zip");
        // Content that cannot be read as a zip counts as zero entries.
        assertEquals(0, FileHashUtil.countFiles(bad.getPath()));
        File missing = new File(tmp.getRoot(), "missing.jpg");
        // Zipping a file that does not exist returns false.
        assertFalse(FileHashUtil.zipFiles(Arrays.asList(missing), new File(tmp.getRoot(), "x.zip").getPath(), false));
    }
}
