/*
 * Holds compression settings that a Builder fills in and passes them, with a given image file, to
 * BitmapUtils.compressToFile. Defaults fit images within 720x960 as JPEG at quality 80 in
 * ARGB_8888 with no size limit; format, config and quality have no setter.
 */
package com.quavovo.hsing.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * 图片压缩，通过 Builder 配置压缩参数
 */

public class ImageCompressor {
    private float maxWidth = 720.0f;
    private float maxHeight = 960.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    /**
     * Zero or below turns the kilobyte limit off.
     */
    private int maxSizeKb = 0;
    /**
     * No default; buildFilePath passes it to new File, which needs a non-null path.
     */
    private String directory;
    private String fileName;

    private ImageCompressor() {
    }

    public static class Builder {
        /**
         * build returns this same instance, so later setter calls still change it.
         */
        private ImageCompressor config = new ImageCompressor();

        public Builder setMaxWidth(float maxWidth) {
            this.config.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.config.maxHeight = maxHeight;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.config.directory = directory;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.config.fileName = fileName;
            return this;
        }

        public Builder setMaxSizeKb(int maxSizeKb) {
            this.config.maxSizeKb = maxSizeKb;
            return this;
        }

        public ImageCompressor build() {
            return config;
        }
    }

    /**
     * Returns null when decoding or opening the output fails.
     */
    public File compress(Context context, File imageFile) {
        return BitmapUtils
                .compressToFile(context, Uri.fromFile(imageFile), maxWidth, maxHeight, compressFormat, bitmapConfig, quality,
                        maxSizeKb, directory, fileName);
    }
}
