/*
 * Reads a whole file into memory and returns its bytes as a single-line Base64 string, or null
 * when the file cannot be opened or read.
 */
package com.quavovo.hsing.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileBase64Encoder {
    public static String encodeFileToBase64(File file) {
        FileInputStream stream = null;
        String answer = null;
        try {
            stream = new FileInputStream(file);
            // available() is taken as the file's remaining size, so the buffer is sized for one
            // read.
            int size = stream.available();
            byte[] buffer = new byte[size];
            int len = stream.read(buffer);
            // Only the len bytes the read reported are encoded; NO_WRAP keeps the output free of
            // line breaks.
            answer = Base64.encodeToString(buffer, 0, len, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return answer;
    }
}
