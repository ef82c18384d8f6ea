/*
 * Shrinks an image given by Uri to fit a maximum width and height, turns it upright from its EXIF
 * orientation and writes it to a file. compressToFile builds the target path through
 * buildFilePath, then calls decodeScaled. decodeScaled reads the source bounds, fits a target size
 * that keeps the aspect ratio, picks a sample size with calculateInSampleSize, decodes, draws the
 * result onto a bitmap of the target size and rotates it. With a kilobyte limit, compressToFile
 * lowers the quality in steps of ten before the final write.
 */
package com.quavovo.hsing.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap的相关工具类
 */

public class BitmapUtils {

    /**
     * 根据宽高计算缩放比例
     *
     * @param options   位图工厂的选项
     * @param reqWidth  所需宽度
     * @param reqHeight 所需高度
     * @return 缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Takes the smaller rounded ratio: 4000x3000 against 1000x1000 gives 4 for width and 3 for
        // height, so 3.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Raises the sample until the sampled pixel count is at most twice the requested one; here
        // 12,000,000 / 9 is about 1,333,333, under the cap of 2,000,000, so 3 stays.
        while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * 核心方法：缩放并压缩图片后写入文件
     *
     * @param imageFile 图片源Uri
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @return 压缩后的图片文件
     */
    static File compressToFile(Context context, Uri imageFile, float maxWidth, float maxHeight,
                               Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig, int quality,
                               int maxSizeKb, String filePath, String fileName) {
        // The stream opens before decoding, so the file is created or emptied even if decoding
        // fails; null is returned when decoding or opening fails.
        FileOutputStream out = null;
        // The extension is the format's enum name in lower case, so JPEG gives "jpeg"; no prefix
        // is passed.
        String filename = buildFilePath(context, filePath,
                imageFile, compressFormat.name().toLowerCase(), null, fileName);
        try {
            out = new FileOutputStream(filename);

            // write the compressed bitmap at the destination specified by filename.
            Bitmap bmp = decodeScaled(context, imageFile, maxWidth, maxHeight, bitmapConfig);
            if (null == bmp) return null;
            if (null != bmp) {
                // With a limit set, the quality argument is replaced. A JPEG probe in memory
                // starts at 100 and drops by 10 while its size in whole kilobytes, rounded down,
                // exceeds maxSizeKb, stopping at 0 at the latest; 250 KB at 100 and 190 KB at 90
                // against a limit of 200 stops at 90.
                if (maxSizeKb > 0) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    quality = 100;
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    while ((output.toByteArray().length / 1024) > maxSizeKb && quality > 0) {
                        output.reset();
                        quality = quality - 10;
                        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    }
                }
                // The probe always uses JPEG, so the limit is measured in JPEG bytes while the
                // file is written in compressFormat.
                bmp.compress(compressFormat, quality, out);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return new File(filename);
    }

    /**
     * Creates the directory when missing and joins it with a name. With no name given, the
     * source's display name loses its last extension and gets prefix in front, empty when null or
     * empty: "IMG_1.heic" becomes "IMG_1.jpeg".
     */
    private static String buildFilePath(Context context, String directory,
                                        Uri source, String extension, String prefix, String fileName) {
        File result = new File(directory);
        if (!result.exists()) result.mkdirs();
        if (TextUtils.isEmpty(prefix)) prefix = "";
        if (TextUtils.isEmpty(fileName)) {
            String displayName = UriUtils.getDisplayName(context, source);
            String[] splitName = UriUtils.splitExtension(displayName);
            fileName = prefix + splitName[0] + "." + extension;
        }
        // A display name always gets the extension: "my.photo.png" becomes "my.photo.jpeg". A given
        // name with any dot is kept as is; "photo" gets ".jpeg".
        if (fileName.contains(".")) {
            return result.getAbsolutePath() + File.separator + fileName;
        } else {
            return result.getAbsolutePath() + File.separator + fileName + "." + extension;
        }
    }

    /**
     * 把你想要显示的图片缩放到你需要的大小宽高
     *
     * @param uri   图片Uri
     * @param dstWidth  最大宽度
     * @param dstHeight 最大高度
     * @return Bitmap
     */
    public static Bitmap decodeScaled(Context context, Uri uri, float dstWidth, float dstHeight,
                                      Bitmap.Config config) {
        // Every later decode reads this path: the media DATA column when the content query returns
        // a cursor, otherwise the Uri's own path.
        String filePath = UriUtils.getFilePathFromUri(context, uri);
        Bitmap scaledBitmap = null;
        int srcHeight = 0;
        int srcWidth = 0;
        // Part 1: Decode image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null, so the stream pass also runs; both
        // only fill outWidth and outHeight.
        options.inJustDecodeBounds = true;

        Bitmap unscaledBitmap = BitmapFactory.decodeFile(filePath, options);
        if (unscaledBitmap == null) {
            try {
                InputStream is = new FileInputStream(filePath);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        srcHeight = options.outHeight;
        srcWidth = options.outWidth;

        // 加载很大的bitmap可能会失败，处理获得的流单元返回的宽度或高度无效的情况
        if (srcHeight == -1 || srcWidth == -1) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                srcHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                srcWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A full decode without options is the last way to learn the size; if it fails, null is
        // returned.
        if (srcWidth <= 0 || srcHeight <= 0) {
            unscaledBitmap = BitmapFactory.decodeFile(filePath);
            if (unscaledBitmap == null) {
                return null;
            }
            srcWidth = unscaledBitmap.getWidth();
            srcHeight = unscaledBitmap.getHeight();
        }

        float srcRatio = (float) srcWidth / (float) srcHeight;
        float dstRatio = dstWidth / dstHeight;
        // 如果是原图大小内保存,位图就
        // 缩不放,只解码
        if (srcHeight > dstHeight || srcWidth > dstWidth) {
            if (srcRatio < dstRatio) {
                srcWidth = (int) ((dstHeight / srcHeight) * srcWidth);
                srcHeight = (int) dstHeight;
            } else if (srcRatio > dstRatio) {
                srcHeight = (int) ((dstWidth / srcWidth) * srcHeight);
                srcWidth = (int) dstWidth;
            } else {
                srcWidth = (int) dstWidth;
                srcHeight = (int) dstHeight;
            }
        }
        // Compares the source bounds still held in options with the target: 3000 / 540 and 4000 /
        // 720 both round to 6, and 12,000,000 / 36 is under the cap of 777,600, so 6.
        options.inSampleSize = calculateInSampleSize(options, srcWidth, srcHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // 继续解码成位图
        try {
            unscaledBitmap = BitmapFactory.decodeFile(filePath, options);
            if (unscaledBitmap == null) {
                try {
                    InputStream is = new FileInputStream(filePath);
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding returns null.
            e.printStackTrace();
            return null;
        }

        // A side truncated to 0 skips drawing and returns null: 4000x1 fitted to width 720 gives
        // height 0.18, cast to 0.
        if (srcHeight > 0 && srcWidth > 0) {
            try {
                scaledBitmap = Bitmap.createBitmap(srcWidth, srcHeight, config);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
            Matrix scaleMatrix = new Matrix();
            // outWidth and outHeight now hold the size the sampled decode produced, so the scale
            // maps that bitmap onto the target; a 1000x750 decode, for instance, scales by 0.72
            // both ways to reach 720x540.
            scaleMatrix.setScale((float) srcWidth / options.outWidth, (float) srcHeight / options.outHeight, 0, 0);
            // 通过scaledbitmap来实现矩阵的绘制
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(unscaledBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            try {
                ExifInterface exif = new ExifInterface(filePath);
                // Orientations 6, 3 and 8 rotate by 90, 180 and 270 degrees, the first and last
                // swapping width and height; other values leave the matrix as identity.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = new Matrix();
                if (orientation == 6) { // 顺时针旋转90度
                    matrix.postRotate(90);
                } else if (orientation == 3) { // 顺时针旋转180度
                    matrix.postRotate(180);
                } else if (orientation == 8) { // 逆时针旋转90度
                    matrix.postRotate(270);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                        scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                // Without readable EXIF data the scaled bitmap is returned unrotated.
                e.printStackTrace();
            }
        }
        return scaledBitmap;
    }
}
