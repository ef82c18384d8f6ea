/*
 * Static helpers that move images between Android Bitmaps, PNG or JPEG bytes, resources and files.
 * The main decoder, decodeResourceWithOptions, reads one stream whole. If those bytes begin with
 * the JPEG start marker FF D8 and end with the end marker FF D9, JpegDecoder turns them into a
 * pixel array; otherwise a second stream over the same data is decoded by BitmapFactory. This
 * decoder and decodePathWithOptions both catch OutOfMemoryError and retry with a larger sample
 * size until a cap is passed. The static options object is also the lock that keeps native JPEG
 * decodes one at a time.
 */
package com.quavovo.hsing.utils;

import JNI.pack.JpegDecoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {
    /**
     * Built with default settings; in this file it is used only as the monitor around the native
     * decoder calls.
     */
    public static ImageRequest options = new ImageRequest.Builder().build();


    public static byte[] bitmapToPng(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream pngBAOS = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBAOS);

        // Recycling here is safe for the result because the encoded bytes are already held in the
        // stream.
        if (isRecycle) {
            bitmap.recycle();
        }

        byte[] bitmapPngBytes = pngBAOS.toByteArray();

        try {
            pngBAOS.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmapPngBytes;
    }

    // the stream argument is not used; the resource is opened again
    @Deprecated
    public static Bitmap decodeResource(Resources res, int id, InputStream is) {
        return decodeResourceWithOptions(res, id, null, null, null);
    }

    /**
     * Two separate streams over the same data are needed because the JPEG check below reads the
     * first stream to its end.
     */
    public static Bitmap decodeResourceWithStreams(Resources res, int id, InputStream is, InputStream is2) {
        return decodeResourceWithOptions(res, id, is, is2, null);
    }

    /**
     * Takes ownership of both streams and closes them before returning. It returns null if every
     * attempt fails.
     */
    public static Bitmap decodeResourceWithOptions(Resources res, int id,
            InputStream is, InputStream is2, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // Reset to 1 because the retry loop multiplies this value; a caller's earlier sample size
        // would otherwise compound.
        options.inSampleSize = 1;
        if (is == null) {
            is = res.openRawResource(id);
        }
        if (is2 == null) {
            is2 = res.openRawResource(id);
        }
        int[] pixels = null;
        int[] wh = new int[]{1, 1};
        try {
            // The buffer is sized from available() and filled by one read. An empty stream gives
            // len 0, so jpeg[0] throws; the handler below leaves pixels null and BitmapFactory is
            // used instead.
            int len = is.available();
            byte[] jpeg = new byte[len];
            is.read(jpeg);

            if (0xff == (jpeg[0] & 0xff) && 0xd8 == (jpeg[1] & 0xff)
                    && 0xff == (jpeg[len - 2] & 0xff) && 0xd9 == (jpeg[len - 1] & 0xff)) {
                // the native decoder reports the size of its last decode, so decoding is serialized
                synchronized (BitmapUtil.options) {
                    pixels = JpegDecoder.decodeJpeg(jpeg, len);
                    wh[0] = JpegDecoder.getWidth();
                    wh[1] = JpegDecoder.getHeight();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
        // Retry multiplier. It is 1 on the first pass, so the first attempt is always at full
        // size.
        int i = 1;
        while (true) {
            try {
                // The sample size is the product of every multiplier used so far: attempts run at
                // 1, 2, 8, 64, 1024 and 32768, so there are at most six tries.
                options.inSampleSize *= i;
                if (pixels != null) {
                    // Each attempt first builds a full-size bitmap from the native pixels. It is
                    // then scaled down with integer division, e.g. 1000x800 at sample 8 becomes
                    // 125x100.
                    bitmap = Bitmap.createBitmap(pixels, wh[0], wh[1], cfg);
                    if (options.inSampleSize > 1) {
                        bitmap = Bitmap.createScaledBitmap(bitmap,
                                wh[0] / options.inSampleSize, wh[1] / options.inSampleSize,
                                true);
                    }
                } else {
                    // BitmapFactory applies inSampleSize while decoding, so only the reduced image
                    // is allocated.
                    bitmap = BitmapFactory.decodeStream(is2, null, options);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } catch (OutOfMemoryError e) {
                Log.i("TEST", "imageutil OutOfMemoryError " + i);
                i *= 2;
                // RGB_565 uses 2 bytes per pixel instead of 4. It is applied only on the native
                // path, because options.inPreferredConfig is never set.
                cfg = Bitmap.Config.RGB_565;
                if (i > 32) {
                    break;
                }
                // Callers passing file streams give id 0 (and maybe no res); those are not reopened.
                if (pixels == null && res != null && id != 0) {
                    try {
                        is2.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    is2 = res.openRawResource(id);
                }
                continue;
            }
            break;
        }

        // Caller-supplied streams are closed here too, so callers must not reuse them.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (is2 != null) {
            try {
                is2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * A caller's options keep their own inSampleSize as the starting factor; with null options it
     * starts at 1 and runs 1, 2, 8, 64, 1024, 32768.
     */
    public static Bitmap decodePathWithOptions(String path, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
        }
        Bitmap bitmap = null;
        int inSampleSize = 1;
        while (true) {
            try {
                options.inSampleSize *= inSampleSize;
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            } catch (OutOfMemoryError e) {
                // The cap is tested after doubling, so the sixth failure (multiplier 64) ends the
                // loop and leaves bitmap null.
                inSampleSize *= 2;
                if (inSampleSize > 32) {
                    break;
                }
                continue;
            }
            break;
        }

        return bitmap;
    }
    
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Needs a drawable with a positive intrinsic width and height. Fully opaque drawables get
        // RGB_565, since they carry no alpha; all others keep ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap so the drawable fills the whole canvas.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * decode a new bitmap from the given file
     * 
     * @param file
     *            image file
     * @return the bitmap decoded from file, or null if the file cannot be opened
     */
    public static Bitmap decodeFile(File file) {
        // Null is returned only when the file cannot be opened; otherwise decodeFileStream takes
        // over the stream and closes it.
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return null;
        }

        return decodeFileStream(input);
    }

    /**
     * decode a new bitmap from the given file stream and close the stream
     * 
     * @param input
     *            file stream
     * @return the bitmap decoded from file
     */
    public static Bitmap decodeFileStream(FileInputStream input) {
        if (input == null) {
            return null;
        }

        // setup options
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inPurgeable and inInputShareable let older Android versions free the pixel memory and
        // reference the input, and newer versions ignore them. The 16 KB temp buffer is reused
        // during the decode.
        options.inDither = false;
        options.inPurgeable = true;
        options.inTempStorage = new byte[16 * 1024];
        options.inInputShareable = true;
        // decode
        Bitmap bitmap = null;
        try {
            // Decoding from the file descriptor reads the file directly rather than through the
            // stream's buffering.
            bitmap = BitmapFactory.decodeFileDescriptor(input.getFD(),
                    null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // always close the stream
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Returns inputFile unchanged when it is already within maxSize, cannot be decoded, or fails
     * to write. Otherwise it returns the shared upload.jpg under FileUtil.photoPath(), which every
     * call overwrites.
     */
    public static File compressToSize(File inputFile, int maxSize) {
        File outputFile = inputFile;

        if (inputFile.length() > maxSize) {

            try {
                outputFile = new File(FileUtil.photoPath(), "upload.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(inputFile.getPath());
                if (bitmap == null) {
                    return inputFile;
                }
                int quality = 90;
                // Tries qualities 90, 80, … 10 and stops at the first output within maxSize. E.g.
                // 350 KB at 90, 260 KB at 80 and 190 KB at 70 stops at 70 for a 200 KB limit. If
                // even quality 10 is too large, that output is still returned.
                while (quality > 0) {
                    OutputStream fos = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    quality -= 10;
                    fos.flush();
                    // The stream must be closed before outputFile.length() can report the full
                    // written size.
                    fos.close();
                    if (outputFile.length() <= maxSize) {
                        break;
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();

                outputFile = inputFile;
            } catch (IOException e) {
                e.printStackTrace();

                outputFile = inputFile;
            }
        }

        return outputFile;
    }
        
    
    public static Bitmap decodeRawResource(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 halves pixel memory compared with ARGB_8888, at the cost of any transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        InputStream is = HSingApplication.getInstance().getResources().openRawResource(resourceId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            // The finally block closes the resource stream whether decoding returns or throws.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static String saveBitmapAsPng(String pathWithFileName, Bitmap bitmap) {
        File pngFile = new File(pathWithFileName);

        try {
            // Any existing file is removed first, so the PNG never keeps trailing bytes from a
            // longer earlier file.
            if (pngFile.exists()) {
                pngFile.delete();
            }
            pngFile.createNewFile();
        } catch (IOException ie) {
            // ignore it
        }

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(pngFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The path is returned whether or not the write succeeded, so callers cannot tell success
        // from this value.
        return pngFile.getPath();
    }
    
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Width and height are scaled separately, so the aspect ratio is not kept: 200x100 to
        // 50x50 gives factors 0.25 and 0.5. The final true enables bilinear filtering.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        
        return newBM;
    }
}
