/*
 * Checks a size-bounded cache of work files kept in one folder. Files already written there are
 * imported, and once their total passes the limit the least recently used entries are deleted.
 * Each test makes its folder under a JUnit temporary folder, fills it through write, and opens the
 * cache with two integers and a limit of 100 or 1000. It then checks size, get, edit, close and
 * delete against the files left on disk.
 */
package com.quavovo.hsing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class WorksLruCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes size zero bytes under dir and returns the file; only the length matters to the
     * cache's size count.
     */
    private static File write(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void importedFilesPastTheLimitAreDeletedOldestFirst() throws IOException {
        File dir = tmp.newFolder("works");
        File a = write(dir, "1.hsing", 40);
        File b = write(dir, "2.hsing", 40);
        File c = write(dir, "3.hsing", 40);
        // Three 40-byte files total 120 against a limit of 100, so importing them in this order
        // must drop the first one, leaving 120 - 40 = 80.
        WorksLruCache cache = WorksLruCache.open(dir, 1, 1, 100);
        cache.importFiles(Arrays.asList(a, b, c));

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertTrue(c.exists());
        assertEquals(80, cache.size());
        assertNull(cache.get("1.hsing"));
        assertNotNull(cache.get("2.hsing"));
    }

    @Test
    public void aReadEntryIsKeptOverOlderUnreadOnes() throws IOException {
        File dir = tmp.newFolder("works");
        File a = write(dir, "1.hsing", 40);
        File b = write(dir, "2.hsing", 40);
        WorksLruCache cache = WorksLruCache.open(dir, 1, 1, 100);
        cache.importFiles(Arrays.asList(a, b));
        // Opening and closing a stream on the first entry counts as a use, which makes the second
        // entry the least recently used one.
        cache.get("1.hsing").getInputStream(0).close();

        File c = write(dir, "3.hsing", 40);
        // 80 + 40 = 120 passes 100 again, so the unread 2.hsing is evicted instead of the older
        // but read 1.hsing.
        cache.importFiles(Arrays.asList(c));

        assertTrue(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
    }

    @Test
    public void commitKeepsTheTempFileAndAbortDeletesIt() throws IOException {
        File dir = tmp.newFolder("works");
        WorksLruCache cache = WorksLruCache.open(dir, 1, 1, 1000);

        WorksLruCache.Editor kept = cache.edit("7.hsing");
        try (OutputStream out = kept.newOutputStream(0)) {
            out.write(new byte[10]);
        }
        kept.commit();
        assertTrue(new File(dir, "7.hsing").isFile());
        assertEquals(10, cache.size());

        // A file with the temp suffix for key 8 already exists, so the test can see that abort
        // removes it.
        File temp = write(dir, "8" + WorksLruCache.TEMP_SUFFIX, 5);
        WorksLruCache.Editor dropped = cache.edit("8");
        // While an editor for a key is open, a second edit of the same key returns null.
        assertNull(cache.edit("8"));
        dropped.abort();
        assertFalse(temp.exists());
        assertNull(cache.get("8"));
    }

    @Test
    public void entriesSurviveCloseAndReopen() throws IOException {
        File dir = tmp.newFolder("works");
        File a = write(dir, "1.hsing", 30);
        WorksLruCache cache = WorksLruCache.open(dir, 1, 1, 100);
        cache.importFiles(Arrays.asList(a));
        cache.close();
        assertTrue(cache.isClosed());

        // Reopening with the same arguments reads back the 30-byte entry imported before close.
        WorksLruCache reopened = WorksLruCache.open(dir, 1, 1, 100);
        assertEquals(30, reopened.size());
        assertNotNull(reopened.get("1.hsing"));

        // Another app version starts the journal again.
        reopened.close();
        assertEquals(0, WorksLruCache.open(dir, 2, 1, 100).size());
    }

    @Test
    public void deleteEmptiesTheFolder() throws IOException {
        File dir = tmp.newFolder("works");
        File a = write(dir, "1.hsing", 30);
        // An extra temp file that is not a cache entry is written too, so the empty listing shows
        // that delete clears everything in the folder.
        write(dir, "w_music.temp", 3);
        WorksLruCache cache = WorksLruCache.open(dir, 1, 1, 100);
        cache.importFiles(Arrays.asList(a));
        cache.delete();

        assertTrue(cache.isClosed());
        assertEquals(0, dir.listFiles().length);
    }
}
