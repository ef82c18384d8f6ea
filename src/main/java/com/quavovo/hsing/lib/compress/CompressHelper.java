package com.quavovo.hsing.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-encodes an image as JPEG, lowering the quality step by step (and then the size by half) until
 * it fits in the maximum size, and writes it as "<fileName>.jpg" in the directory.
 */
public class CompressHelper {
    private final int maxSizeKb;
    private final String fileName;
    private final String directory;

    private CompressHelper(Builder builder) {
        maxSizeKb = builder.maxSizeKb;
        fileName = builder.fileName;
        directory = builder.directory;
    }

    /**
     * The compressed copy of file, or null when the file is no readable image or can't be written.
     */
    public File compress(Context context, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (bytes.size() <= maxSizeKb * 1024L || bitmap.getWidth() <= 1) {
                break;
            }
            if (quality > 30) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, Math.max(1, bitmap.getHeight() / 2), true);
            }
        }
        File dir = new File(directory);
        dir.mkdirs();
        File out = new File(dir, fileName + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {
        private int maxSizeKb = 500;
        private String fileName;
        private String directory;

        public Builder setMaxSizeKb(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
