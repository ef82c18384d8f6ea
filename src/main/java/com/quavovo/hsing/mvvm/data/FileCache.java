/*
 * Keeps string values on disk under string keys, each with its own lifetime in seconds. Each key
 * maps to one file, and put writes the expiry and value into it, then trims the folder.
 * getAsString reads the file back and returns the value only while the expiry is still ahead;
 * otherwise it deletes the file. Trimming sorts files by last-modified time and removes the oldest
 * until both limits hold. Both public access methods are synchronized on the cache, so a put and a
 * read never interleave on it.
 */
package com.quavovo.hsing.mvvm.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A folder of cached API answers. Each entry is a file named after the key's MD5 that holds the
 * expiry time (ms) on its first line and the value after it. Past maxSize bytes or maxCount
 * entries, the oldest entries are deleted.
 */
public class FileCache {
    private final File dir;
    private final long maxSize;
    private final int maxCount;

    private FileCache(File dir, long maxSize, int maxCount) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    public static FileCache open(File dir, long maxSize, int maxCount) {
        dir.mkdirs();
        return new FileCache(dir, maxSize, maxCount);
    }

    /**
     * Keeps value under key for the given number of seconds.
     */
    public synchronized void put(String key, String value, int seconds) throws IOException {
        // The 1000L makes the product long, so large lifetimes cannot overflow int; e.g. 3600 s
        // gives now + 3,600,000 ms.
        long expiry = System.currentTimeMillis() + seconds * 1000L;
        // FileOutputStream truncates any existing file, so putting a key again replaces both its
        // value and expiry and refreshes the age trim sorts by.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        }
        // Runs after the write so the new entry is counted; a single value larger than maxSize
        // leaves every file, the new one included, deleted.
        trim();
    }

    /**
     * The value kept under key, or null when there is none or it has expired.
     */
    public synchronized String getAsString(String key) throws IOException {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length, and the loop repeats because one read may
        // return fewer bytes than asked.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // End of stream before the buffer fills ends the read with what arrived.
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        int newline = text.indexOf('\n');
        // A file without a newline, or whose expiry has passed, is dropped on read; a first line
        // that is not a number makes parseLong throw NumberFormatException.
        if (newline < 0 || Long.parseLong(text.substring(0, newline)) < System.currentTimeMillis()) {
            file.delete();
            return null;
        }
        return text.substring(newline + 1);
    }

    public JSONObject getAsJSONObject(String key) throws IOException, JSONException {
        String value = getAsString(key);
        return value == null ? null : new JSONObject(value);
    }

    private File file(String key) {
        try {
            // MD5 in hex gives a 32-character name made only of file-name-safe characters, and
            // equal keys always reach the same file.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Oldest first, so the loop below deletes from the oldest end.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        int count = files.length;
        for (File f : files) {
            // Stops once both limits hold; e.g. maxCount 2 with three small files deletes only the
            // oldest.
            if (size <= maxSize && count <= maxCount) {
                break;
            }
            size -= f.length();
            count--;
            f.delete();
        }
    }
}
