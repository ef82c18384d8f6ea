package com.quavovo.hsing.crypto;

/**
 * Encrypts an upload's score details with a per-request key; the same keyed cipher as
 * HashUtils.encrypt.
 */
public class CryptoUtil {

    public static String encrypt(String text, String key) {
        return HashUtils.encrypt(text, key);
    }
}
