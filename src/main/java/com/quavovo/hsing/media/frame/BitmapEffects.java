/*
 * Pixel-level bitmap effects: merging alpha from a second bitmap, taking alpha from a mask
 * channel, inverting colors, and a downscaled blur. The per-pixel methods read pixels into arrays,
 * rewrite each one and write the result into a bitmap from BitmapPool. They return null when the
 * pool gives none, when sizes differ where they must match, or on any exception or
 * OutOfMemoryError. The blur tries a RenderScript intrinsic on API 18+ and falls back to FastBlur,
 * using one RenderScript context kept in a static field.
 */
package com.quavovo.hsing.media.frame;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.LogUtil;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitmapEffects {
    /**
     * Created lazily in blurWithRenderScript and reused by later blurs; releaseRenderScript sets
     * it back to null so the next blur builds a new context.
     */
    private static RenderScript renderScript;
    /**
     * Set once in the static initializer to halve both axes, so blur works on a quarter of the
     * pixels.
     */
    private static final Matrix scaleMatrix;

    @Nullable
    public static final Bitmap applyWhiteReserve(@NotNull Bitmap source, @NotNull Bitmap bmAlpha) {
        Intrinsics.checkNotNullParameter(source, "$this$addAlpha");
        Intrinsics.checkNotNullParameter(bmAlpha, "bmAlpha");

        try {
            // Both bitmaps must match exactly because the mix walks the two pixel arrays with the
            // same index; a mismatch returns null before anything is taken from the pool.
            if (source.getWidth() == bmAlpha.getWidth() && source.getHeight() == bmAlpha.getHeight()) {
                Bitmap outBitmap = BitmapPool.Companion.obtain(source.getWidth(), source.getHeight());
                int pWidth = source.getWidth();
                int pHeight = source.getHeight();
                int imageSize = pWidth * pHeight;
                int[] rgba = new int[imageSize];
                int[] rgba2 = new int[bmAlpha.getWidth() * bmAlpha.getHeight()];
                long startTime = System.currentTimeMillis();
                source.getPixels(rgba, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                long readTime = System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();
                bmAlpha.getPixels(rgba2, 0, bmAlpha.getWidth(), 0, 0, bmAlpha.getWidth(), bmAlpha.getHeight());
                long readAlphaTime = System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();

                int i;
                // Example: source 0xFF112233 with mask alpha 0x80 gives 0x80FFFFFF & 0xFF112233 =
                // 0x80112233. The alphas are ANDed bit by bit, so 0xF0 with 0x0F gives alpha 0,
                // not the smaller of the two.
                for (i = 0; i < imageSize; ++i) {
                    // keep the color, combine the alpha of both bitmaps
                    rgba[i] = (rgba2[i] & 0xFF000000 | 0xFFFFFF) & rgba[i];
                }

                long mixTime = System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();
                if (outBitmap != null) {
                    outBitmap.setPixels(rgba, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                }

                long writeTime = System.currentTimeMillis() - startTime;
                // Logs the source read, mask read, mix and write times in ms, separately and
                // summed.
                LogUtil.logVerbose("ddddd", "reserveWhite used " + (readTime + readAlphaTime + mixTime + writeTime) + "ms: " + readTime + ", " + readAlphaTime + ", " + mixTime + ", " + writeTime);
                return outBitmap;
            } else {
                return null;
            }
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static final Bitmap applyMaskAlpha(@NotNull Bitmap source, @NotNull Bitmap mask) {
        Intrinsics.checkNotNullParameter(source, "$this$addAlphaWithMaskColor");
        Intrinsics.checkNotNullParameter(mask, "mask");

        try {
            if (source.getWidth() == mask.getWidth() && source.getHeight() == mask.getHeight()) {
                Bitmap outBitmap = BitmapPool.Companion.obtain(source.getWidth(), source.getHeight());
                if (outBitmap != null) {
                    // Marks the pooled bitmap as carrying alpha so the rewritten alpha bytes take
                    // effect when it is drawn.
                    outBitmap.setHasAlpha(true);
                }

                long startTime = System.currentTimeMillis();
                // Buffers hold 4 bytes per pixel, matching ARGB_8888, which Android lays out as R,
                // G, B, A. So offset 3 is the alpha byte and the mask's offset 0 is its red byte.
                // copyPixelsToBuffer throws if the pixels need more room, and that ends in null.
                ByteBuffer buffer = ByteBuffer.allocate(source.getWidth() * source.getHeight() * 4);
                source.copyPixelsToBuffer(buffer);
                byte[] sBuff = buffer.array();
                ByteBuffer bmAlphaBuf = ByteBuffer.allocate(source.getWidth() * source.getHeight() * 4);
                mask.copyPixelsToBuffer(bmAlphaBuf);
                byte[] aBuff = bmAlphaBuf.array();
                // alpha byte of each source pixel takes the first byte of the mask pixel
                int alphaIndex = 3;
                int maskIndex = 0;

                // Both indices advance one pixel per pass, so pixel n reads mask byte 4n into
                // source byte 4n+3; e.g. pixel 2 copies mask byte 8 into source byte 11.
                while (alphaIndex < sBuff.length) {
                    sBuff[alphaIndex] = aBuff[maskIndex];
                    alphaIndex += 4;
                    maskIndex += 4;
                }

                if (outBitmap != null) {
                    outBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(sBuff));
                }

                Log.d("ddddd", "add alpha spend time " + (System.currentTimeMillis() - startTime));
                return outBitmap;
            } else {
                return null;
            }
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static final Bitmap applyColorMask(@NotNull Bitmap source, @NotNull Bitmap bmBlackWhite) {
        Intrinsics.checkNotNullParameter(source, "$this$addAlphaWithMaskColor2");
        Intrinsics.checkNotNullParameter(bmBlackWhite, "bmBlackWhite");

        try {
            // Sizes are not compared here: for each source pixel the mask is sampled
            // nearest-neighbor at a scaled row and column.
            Bitmap outBitmap = BitmapPool.Companion.obtain(source.getWidth(), source.getHeight());
            int last = source.getWidth() * source.getHeight();
            int[] buffer = new int[last];
            source.getPixels(buffer, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            int[] bBuffer = new int[bmBlackWhite.getWidth() * bmBlackWhite.getHeight()];
            bmBlackWhite.getPixels(bBuffer, 0, bmBlackWhite.getWidth(), 0, 0, bmBlackWhite.getWidth(), bmBlackWhite.getHeight());
            int factor = 0;
            int value = source.getHeight();

            // the red channel of the scaled black/white mask becomes the alpha, blue channel is kept
            for (int row = 0; row < value; ++row) {
                // Scaled mask row before RangesKt.coerceAtMost: with mask height 100 and height 200, row 150
                // gives 75.
                int maskRow = kotlin.ranges.RangesKt.coerceAtMost(bmBlackWhite.getHeight() * row / source.getHeight(), source.getHeight() - 1);
                int width = source.getWidth();

                for (int col = 0; col < width; ++col) {
                    // Example: mask width 50, source width 100, column 99 gives 50*99/100 = 49.
                    int maskCol = kotlin.ranges.RangesKt.coerceAtMost(bmBlackWhite.getWidth() * col / source.getWidth(), source.getWidth() - 1);
                    // 16711680 is 0x00FF0000, so factor is the mask's red channel from 0 to 255;
                    // the 0xff00 mask below selects green.
                    factor = (bBuffer[maskCol + bmBlackWhite.getWidth() * maskRow] & 16711680) >> 16;
                    int red = (buffer[source.getWidth() * row + col] & 16711680) >> 16;
                    int green = (buffer[row * source.getWidth() + col] & '\uff00') >> 8;
                    // Example: mask pixel 0xFF800000 over source 0xFF102030 writes 0x80102030;
                    // red, green and blue come from the source and alpha from the mask's red.
                    buffer[row * source.getWidth() + col] = factor << 24 | red << 16 | green << 8 | buffer[row * source.getWidth() + col] & 255;
                }
            }

            if (outBitmap != null) {
                outBitmap.setPixels(buffer, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            }

            return outBitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static final Bitmap blur(@NotNull Bitmap source) {
        Intrinsics.checkNotNullParameter(source, "$this$blur2");

        try {
            // Scaling with filtering halves each side before blurring; e.g. 1080x1920 yields a
            // 540x960 result, smaller than the bitmap passed in.
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaleMatrix, true);
            Intrinsics.checkNotNullExpressionValue(bitmap, "Bitmap.createBitmap(this…eight, scaleMatrix, true)");
            // The blur script uses Element.U8_4, four bytes per pixel, so any other config is
            // first turned into a mutable ARGB_8888 copy.
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap.copy(Bitmap.Config.ARGB_8888, true)");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    // Radius 25 is the largest the RenderScript blur intrinsic accepts. A null
                    // result or any Throwable falls through to FastBlur, as do devices below API
                    // 18.
                    bitmap = blurWithRenderScript(HSingApplication.getInstance(), bitmap, 25);
                    if (bitmap != null) {
                        return bitmap;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // The final true lets FastBlur reuse the passed bitmap instead of copying it.
            return jp.wasabeef.glide.transformations.internal.FastBlur.blur(bitmap, 25, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blurs the bitmap in place: the output allocation is copied back into the same bitmap, which
     * is returned. Exceptions propagate to blur. The finally block destroys both allocations and
     * the script in every case, but keeps the shared context for reuse.
     */
    @TargetApi(18)
    private static final Bitmap blurWithRenderScript(Context context, Bitmap bitmap, int radius) {
        ScriptIntrinsicBlur intrinsicBlur = null;
        Allocation tmpIn = null;
        Allocation tmpOut = null;
        Bitmap result = null;

        try {
            if (renderScript == null) {
                renderScript = RenderScript.create(context);
            }

            RenderScript rs = renderScript;
            Intrinsics.checkNotNull(rs);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            // Usage 1 is Allocation.USAGE_SCRIPT; the output allocation reuses the input's type,
            // so both have the bitmap's size and element.
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            tmpIn = input;
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            tmpOut = output;
            intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            intrinsicBlur.setInput(tmpIn);
            intrinsicBlur.setRadius((float) radius);
            intrinsicBlur.forEach(tmpOut);
            tmpOut.copyTo(bitmap);
            result = bitmap;
        } finally {
            if (tmpIn != null) {
                ((Allocation) tmpIn).destroy();
            }

            if (tmpOut != null) {
                ((Allocation) tmpOut).destroy();
            }

            if (intrinsicBlur != null) {
                intrinsicBlur.destroy();
            }
        }

        return result;
    }

    /**
     * Uses releaseAllContexts on API 23+ and destroys this context below that. The field is nulled
     * even if release throws, so the next blur creates a fresh context.
     */
    public static final void releaseRenderScript() {
        if (renderScript != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RenderScript.releaseAllContexts();
                } else {
                    RenderScript rs = renderScript;
                    Intrinsics.checkNotNull(rs);
                    rs.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            renderScript = null;
        }
    }

    @Nullable
    public static final Bitmap invertColors(@NotNull Bitmap source) {
        Intrinsics.checkNotNullParameter(source, "$this$revert");

        try {
            Bitmap outBmp = BitmapPool.Companion.obtain(source.getWidth(), source.getHeight());
            int pWidth = source.getWidth();
            int pHeight = source.getHeight();
            int imageSize = pWidth * pHeight;
            int[] rgba = new int[imageSize];
            source.getPixels(rgba, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

            for (int i = 0; i < imageSize; ++i) {
                int red = (rgba[i] & 16711680) >> 16;
                int green = (rgba[i] & '\uff00') >> 8;
                int blue = rgba[i] & 255;
                // -16777216 is 0xFF000000, so alpha is forced opaque; e.g. 0x80102030 becomes
                // 0xFFEFDFCF, with each channel replaced by 255 minus itself.
                rgba[i] = (255 - red) << 16 | -16777216 | (255 - green) << 8 | (255 - blue);
            }

            if (outBmp != null) {
                outBmp.setPixels(rgba, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            }

            return outBmp;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    static {
        Matrix matrix = new Matrix();
        matrix.setScale(0.5F, 0.5F);
        scaleMatrix = matrix;
    }
}
