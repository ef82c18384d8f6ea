/*
 * Drives a cache on a temporary folder only through open, put and the getters. Entries are keyed
 * by arbitrary strings and carry a lifetime. The second test relies on each entry being a file in
 * the cache folder, whose modification time decides which entry is evicted first.
 */
package com.quavovo.hsing.mvvm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * BaseViewModel keeps cacheable API answers here: an answer is served until it expires, and the
 * oldest answers go once the folder is over its limits.
 */
public class FileCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void answerIsServedUntilItExpires() throws Exception {
        // 1 << 20 (1,048,576) is the size limit, and 10 is the count limit, so neither limit is
        // reached here.
        FileCache cache = FileCache.open(tmp.getRoot(), 1 << 20, 10);
        cache.put("rank?zone=1", "{\"list\":[]}", 60);
        // A negative lifetime makes the entry already expired when it is read.
        cache.put("gone", "x", -1);
        assertEquals("{\"list\":[]}", cache.getAsString("rank?zone=1"));
        assertEquals(0, cache.getAsJSONObject("rank?zone=1").getJSONArray("list").length());
        // Both an expired entry and a key never stored read as null.
        assertNull(cache.getAsString("gone"));
        assertNull(cache.getAsString("never put"));
    }

    @Test
    public void oldestAnswerGoesPastTheCountLimit() throws Exception {
        FileCache cache = FileCache.open(new File(tmp.getRoot(), "c"), 1 << 20, 2);
        cache.put("a", "1", 60);
        // After a single put the folder holds only a's file. Backdating it by 60 s makes it the
        // oldest by modification time.
        new File(tmp.getRoot(), "c").listFiles()[0].setLastModified(System.currentTimeMillis() - 60000);
        cache.put("b", "2", 60);
        // This third entry exceeds the count limit of 2, so the oldest file, a's, is removed.
        cache.put("c", "3", 60);
        assertNull(cache.getAsString("a"));
        assertEquals("3", cache.getAsString("c"));
    }
}
