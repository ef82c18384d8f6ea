/*
 * Encrypts and decrypts byte arrays with DES under a key made from a string. Both methods derive
 * the key the same way (the string's default-charset bytes through DESKeySpec and
 * SecretKeyFactory) and request the same "DES" transformation. Decryption throws its failures to
 * the caller; encryption prints them and returns null.
 */
package com.quavovo.hsing.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/*
 * 加解密
 * */

public class DesCipherUtil {

    public static byte[] decryptDes(byte[] encryptedData, String keystr) throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DES algorithm can use 56bit key only, but 64bit key size
        SecureRandom sr = new SecureRandom();
        // DESKeySpec reads the first 8 bytes of the key string and throws InvalidKeyException if
        // there are fewer; String.getBytes uses the platform default charset.
        DESKeySpec dks = new DESKeySpec(keystr.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);

        // Both methods request the same transformation string, so data encrypted here decrypts
        // with decryptDes under the same key.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        return cipher.doFinal(encryptedData);
    }

    public static byte[] encryptDes(byte[] data, String keystr) {
        try {
            // DES algorithm can use 56bit key only, but 64bit key size
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(keystr.getBytes());

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            return cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
