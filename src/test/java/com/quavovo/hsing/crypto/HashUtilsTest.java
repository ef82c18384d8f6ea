package com.quavovo.hsing.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Login/registration send the SHA-1 of the password; purchases sign with
 * encrypt(..., "SHA-1"); scores and config payloads use the keyed cipher that decrypt reverses.
 */
public class HashUtilsTest {

    @Test
    public void passwordIsSentAsLowerCaseSha1Hex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.hash("abc", "SHA-1"));
        assertEquals(HashUtils.hash("abc", "SHA-1"), HashUtils.encrypt("abc", "SHA-1"));
    }

    @Test
    public void keyedCipherRoundTrips() {
        String sealed = HashUtils.encrypt("{\"score\":95,\"line\":\"歌\"}", "seed42");
        assertNotEquals("{\"score\":95,\"line\":\"歌\"}", sealed);
        assertEquals("{\"score\":95,\"line\":\"歌\"}", HashUtils.decrypt(sealed, "seed42"));
    }
}
