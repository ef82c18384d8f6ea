/*
 * Computes MD5 digests and returns them as 32-character lowercase hex strings. String input is
 * first converted to bytes with the named charset, or with the platform default when the charset
 * is null or empty. A new MessageDigest is created on every call, so no digest state is shared
 * between threads.
 */
package com.quavovo.hsing.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 转换字节数组为16进制字串
     *
     * @param b 字节数组
     * @return 16进制字串
     */
    private static  String bytesToHex(final byte[] b) {
        char hexDigit[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        // An MD5 digest is always 16 bytes, so the loop reads exactly 16 bytes and fills two chars
        // per byte. For example, the byte 0xAB becomes "ab".
        char[] buf = new char[32]; // 32位
        for (int j = 0, len = 16; j < len; j++) {
            byte by = b[j];
            // by is sign-extended to an int before the shift, so the mask keeps only the high
            // nibble. For 0xAB this gives 0xFFFFFFAB >>> 4, masked to 0xA.
            buf[2 * j] = hexDigit[( by >>> 4 ) & 0x0f];
            buf[2 * j + 1] = hexDigit[by & 0x0f];
        }
        return new String(buf);
    }
    
    /**
     * 通过默认字符编码得到byte数组后计算MD5
     */
    public static String md5(final String content) throws UnsupportedEncodingException, NoSuchAlgorithmException {
       return md5WithCharset(content, null);
    }
    
    /**
     * 先确定字符编码，再得到byte数组，最后计算MD5
     */
    public static String md5WithCharset(final String content, String charset) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] strByte;
        // A null or empty charset uses String.getBytes(), which applies the platform default
        // charset. The result can then differ between devices for non-ASCII text.
        if(charset == null || "".equals(charset)){
            strByte = content.getBytes();
        }else{
            strByte = content.getBytes(charset);
        }
        MessageDigest md = newMd5Digest();
        md.update(strByte);
        return bytesToHex(md.digest());
    }
    
    /**
     * 直接计算二进制数据的MD5
     */
    public static String md5Bytes(final byte[] bytes) {
        // Any failure is printed and gives null, so callers must check the result instead of
        // catching an exception.
        try {
            MessageDigest md = newMd5Digest();
            md.update(bytes);
            return bytesToHex(md.digest());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取MD5实例，每次都重新创建
     */
    private static MessageDigest newMd5Digest() throws NoSuchAlgorithmException{
       return MessageDigest.getInstance("MD5"); 
    }

}
