/*
 * Runs two one-off maintenance jobs on a short-task thread pool: one moves song cover images out
 * of the song directory, the other deletes preference-stored cache entries or moves them into
 * files. clean() only submits both tasks and returns, so they run alongside the caller and each
 * other, and neither reports success or failure. Both tasks are singleton objects with no state of
 * their own, so calling clean() again resubmits the same work, which then finds less to do once
 * earlier runs have moved or deleted their inputs.
 */
package com.quavovo.hsing.utils

import android.text.TextUtils
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.async.ThreadPoolManager
import java.io.File
import java.io.FileFilter

class CacheCleaner {
    /**
     * Both submissions return at once, so the order of these two calls does not decide which task
     * runs first.
     */
    fun clean() {
        migrateCovers()
        clearCachePrefs()
    }

    private fun migrateCovers() {
        ThreadPoolManager.getInstance().executeShort(CoverMigrationTask)
    }

    private fun clearCachePrefs() {
        ThreadPoolManager.getInstance().executeShort(CacheClearTask)
    }

    /**
     * 封面迁移任务。
     */
    private object CoverMigrationTask : Runnable {
        override fun run() {
            try {
                // listFiles returns null when the song directory is missing or unreadable, and the
                // task then ends with nothing done; the filter limits the array to names ending in
                // .jpg or .cover.
                val coverFiles = File(UrlConfig.mySongDir).listFiles(CoverFileFilter) ?: return
                for (coverFile in coverFiles) {
                    val name = coverFile.name
                    if (name.endsWith(".cover")) {
                        // Takes the text before the first .cover occurrence as the song file name;
                        // for example, track.mp3.cover gives track.mp3.
                        val songName = name.substring(0, name.indexOf(".cover"))
                        val songFile = File(UrlConfig.mySongDir, songName)
                        val coverJpeg = File(UrlConfig.mySongDir, "$songName.jpg")
                        // A .cover file is copied only when its song still exists and no .jpg for
                        // it is in the song directory; otherwise it is deleted. The source is
                        // deleted only after copyFile reports success, so a failed copy leaves it
                        // for a later run.
                        if (songFile.exists() && !coverJpeg.exists()) {
                            // 文件转存: .cover -> .jpg
                            if (FileUtil.copyFile(coverFile.path, File(FileUtil.converPath(), "$songName.jpg").path)) {
                                coverFile.delete()
                            }
                        } else {
                            // 冗余.cover文件
                            coverFile.delete()
                        }
                    } else {
                        // The filter guarantees a .jpg ending in this branch, so indexOf finds a
                        // match; for example, track.mp3.jpg yields track.mp3, and the copy keeps
                        // the full .jpg name.
                        val songName = name.substring(0, name.indexOf(".jpg"))
                        val songFile = File(UrlConfig.mySongDir, songName)
                        if (songFile.exists()) {
                            // 文件转存: .jpg
                            if (FileUtil.copyFile(coverFile.path, File(FileUtil.converPath(), name).path)) {
                                coverFile.delete()
                            }
                        } else {
                            // 冗余.jpg文件
                            coverFile.delete()
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * The test is by name suffix only, so a directory whose name has one of these endings also
         * passes.
         */
        private object CoverFileFilter : FileFilter {
            override fun accept(file: File): Boolean {
                return file.name.endsWith(".jpg") || file.name.endsWith(".cover")
            }
        }
    }

    /**
     * 缓存清理任务。
     */
    private object CacheClearTask : Runnable {
        override fun run() {
            // 清除应援、热搜相关的缓存数据
            val remove = ArrayList<String>().apply {
                // The admire key is per user and is built from the current uid.
                add("save_admire_${HSingApplication.getContext().uid}")
                add("")
                // Hot search keys are numbered 1 to 24 inclusive.
                for (i in 1..24) {
                    add("save_hot_search_$i")
                }
            }
            for (key in remove) {
                SettingsStore.getInstance().removeKey(key)
            }
            // 批量迁移礼物列表和广告缓存数据到文件
            run {
                val keys = arrayOf(
                        "cache_gift_list", "cache_ktvgift_list", "cache_livegift_list", "cache_radiogift_list", "cache_gamegift_list",
                        "key_ads_cache_5_1", "key_ads_cache_5_2", "key_ads_cache_5_4",
                        "key_ads_cache_5_8", "key_ads_cache_5_128", "key_ads_cache_5_256",
                        "key_ads_cache_5_512", "key_ads_cache_5_1024", "key_ads_cache_5_2048",
                        "key_ads_cache_5_4096"
                )
                // Each key is removed from SettingsStore whether or not it held a value. An empty
                // entry is dropped without creating a file, and a non-empty one is written to a
                // file of the same name under downloadPath.
                for (key in keys) {
                    val value = SettingsStore.getInstance().getString2(key, "")
                    if (!TextUtils.isEmpty(value)) {
                        FileUtil.saveStringToFile(File(FileUtil.downloadPath(), key), value, false)
                    }
                    SettingsStore.getInstance().removeKey(key)
                }
            }
            // 关系列表数据备份到文件后清除
            val keys = arrayOf(
                    "focus_uid_list_json", "fans_uid_list_json", "friends_uid_list_json", "black_uid_list_json"
            )
            for (i in keys.indices) {
                val key = keys[i]
                val json = AppPrefs.getInstance().getString2(key, "")
                // A relationship list is written to a file only when uid is not 0, named with the
                // uid appended; for example, uid 42 gives focus_uid_list_json_42. The key is
                // removed from AppPrefs in every case, so with uid 0 the data is discarded.
                if (!TextUtils.isEmpty(json) && HSingApplication.getContext().uid != 0) {
                    val fileName = "${key}_${HSingApplication.getContext().uid}"
                    FileUtil.saveStringToFile(File(FileUtil.downloadPath(), fileName), json, false)
                }
                AppPrefs.getInstance().removeKey(key)
            }
        }
    }
}
