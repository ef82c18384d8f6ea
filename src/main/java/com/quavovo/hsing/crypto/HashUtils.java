package com.quavovo.hsing.crypto;

import com.quavovo.hsing.error.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

/**
 * Hashes (password and request-key digests) and the keyed XOR cipher that score and
 * configuration payloads are exchanged with.
 */
public class HashUtils {

    /**
     * Lower-case hex digest of the UTF-8 text with the named algorithm ("SHA-1", "MD5", ...).
     */
    public static String hash(String text, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }

    /**
     * With a digest name as key ("SHA-1") this is hash(text, key). With any other key the text is
     * XORed with the key and Base64-encoded; decrypt reverses that.
     */
    public static String encrypt(String text, String key) {
        if (Security.getAlgorithms("MessageDigest").contains(key.toUpperCase())) {
            return hash(text, key);
        }
        return Base64Util.encode(xor(text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String decrypt(String text, String key) {
        return new String(xor(Base64Util.decode(text), key), StandardCharsets.UTF_8);
    }

    /**
     * XORs each character of the text with the key's characters in turn.
     */
    public static String xorDecode(String text, String key) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return out.toString();
    }

    static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
