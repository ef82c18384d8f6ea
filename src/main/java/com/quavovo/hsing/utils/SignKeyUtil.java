/*
 * Writes an ID3v2.3-style tag whose content is encrypted user data. The text
 * "uid,heat,time,external" is DES-encrypted under the key returned by the native getSignKey. The
 * buffer of 40 + ciphertext bytes holds a 10-byte tag header, a 10-byte TCON frame header, the
 * ciphertext from offset 20, and 20 trailing zero bytes. A failed write is rethrown unchecked; any
 * other failure is printed and nothing is written.
 */
package com.quavovo.hsing.utils;

import java.io.FileOutputStream;
import java.io.IOException;

public class SignKeyUtil {
    public static void writeEncryptedTag(FileOutputStream fos, int uid, int heat, long time, String external) {
        try {
            // The fields are joined with commas and encoded as UTF-8 before encryption.
            byte[] encryptBytes = DesCipherUtil.encryptDes((uid + "," + heat + "," + time + "," + external).getBytes("UTF-8"), getSignKey());
            // A null result from encryptDes fails here, before any bytes are written.
            int encryptByteLength = encryptBytes.length;
            // 40 is the two 10-byte headers plus 20 zero bytes after the ciphertext; e.g. 24 bytes
            // of ciphertext give a 64-byte buffer.
            int tagSize = 40 + encryptByteLength;

            byte[] fileBuffer = new byte[tagSize];
            // The ciphertext goes right after the two headers; the last 20 bytes stay zero.
            System.arraycopy(encryptBytes, 0, fileBuffer, 20, encryptByteLength);

            byte[] head = new byte[10];
            System.arraycopy("ID3".getBytes(), 0, head, 0, 3);
            // Version 3, revision 0, no flags.
            head[3] = 3;
            head[4] = 0;
            head[5] = 0;

            // 記錄整個Tag的大小
            int audioBufSize = tagSize - 10;
            // The size leaves out the 10-byte header and is stored as four 7-bit groups, most
            // significant first; e.g. 200 is stored as 0, 0, 1, 72.
            head[6] = (byte) ((audioBufSize >> 7 >> 7 >> 7) % 128);
            head[7] = (byte) ((audioBufSize >> 7 >> 7) % 128);
            head[8] = (byte) ((audioBufSize >> 7) % 128);
            head[9] = (byte) (audioBufSize % 128);
            System.arraycopy(head, 0, fileBuffer, 0, head.length);

            // 標記TCON
            byte[] encrypt = new byte[10];
            System.arraycopy("TCON".getBytes(), 0, encrypt, 0, 4);

            // 標記額外資料的大小
            encrypt[4] = (byte) ((encryptByteLength >> 8 >> 8 >> 8) % 256);
            encrypt[5] = (byte) ((encryptByteLength >> 8 >> 8) % 256);
            encrypt[6] = (byte) ((encryptByteLength >> 8) % 256);
            encrypt[7] = (byte) (encryptByteLength % 256);
            // Frame flags are zero.
            encrypt[8] = 0;
            encrypt[9] = 0;
            System.arraycopy(encrypt, 0, fileBuffer, 10, encrypt.length);

            // The whole tag goes out in a single write at the stream's current position.
            fos.write(fileBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write stops the caller's copy; a failed encryption (no key from jni) still
            // leaves the file untagged, as before.
            if (e instanceof IOException) {
                // Wrapping the IOException in an unchecked exception lets it escape this method,
                // whose signature declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 從jni得到加密用的金鑰
     *
     * @return the key used to encrypt the tag data
     */
    public static native String getSignKey();
}
