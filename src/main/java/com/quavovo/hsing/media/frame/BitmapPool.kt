package com.quavovo.hsing.media.frame

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.quavovo.hsing.HSingApplication

class BitmapPool {
    companion object {
        /**
         * Same as obtainBitmap with ARGB_8888. Returns null on any Error other than
         * OutOfMemoryError.
         */
        fun createArgb8888Bitmap(width: Int, height: Int): Bitmap? {
            return obtainBitmap(width, height, Bitmap.Config.ARGB_8888)
        }

        fun obtainBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
            return try {
                pool.get(width, height, config)
            } catch (ex: OutOfMemoryError) {
                pool.clearMemory()
                Bitmap.createBitmap(width, height, config)
            } catch (ex: Error) {
                null
            }
        }

        fun releaseBitmap(bitmap: Bitmap?) {
            pool.put(bitmap)
        }

        /** An ARGB_8888 bitmap of the given size from the pool, or null when none can be made. */
        fun obtain(width: Int, height: Int): Bitmap? = createArgb8888Bitmap(width, height)

        /** Hands a bitmap back to the pool; null and recycled bitmaps are ignored. */
        fun recycle(bitmap: Bitmap?) {
            if (bitmap == null || bitmap.isRecycled) return
            releaseBitmap(bitmap)
        }

        /**
         * Built on first access. Kotlin's default lazy makes that first build synchronized.
         */
        val pool: LruBitmapPool by lazy(PoolFactory)

        // Sizes the pool to a sixteenth of the currently available memory
        private object PoolFactory : () -> LruBitmapPool {
            override fun invoke(): LruBitmapPool {
                val mi = ActivityManager.MemoryInfo()
                val activityManager = HSingApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.getMemoryInfo(mi)
                // availMem is in bytes, so 512 MB available gives a pool of at most 32 MB.
                return LruBitmapPool(mi.availMem / 16)
            }
        }
    }
}
