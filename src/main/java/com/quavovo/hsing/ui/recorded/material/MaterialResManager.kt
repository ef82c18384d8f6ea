/*
 * Downloads, unzips and parses song template and font material, and keeps the results in this
 * singleton's caches. Zips are fetched with downloadFile, which suspends until the DownloadManager
 * task reports success or failure. getTemplatePathByUrl and getSongMaterialByUrl then unpack the
 * zips with upZipFile. loadMvTemplate and getMvTemplateByUrl read data.json from the unpacked
 * folder, attach the local file of the font whose code the template names, and store the result in
 * mvTemplateCache under its URL. prefetch clears all caches, then in the background loads the font
 * list before filling albumTemplates and mvTemplates, which getDefaultTemplate reads.
 */
package com.quavovo.hsing.ui.recorded.material

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavovo.hsing.download.DownloadCallback
import com.quavovo.hsing.download.DownloadManager
import com.quavovo.hsing.download.DownloadProgress
import com.quavovo.hsing.download.request.DownloadRequest
import com.quavovo.hsing.model.LyricMaterial
import com.quavovo.hsing.model.MvTemplate
import com.quavovo.hsing.model.Template
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.http.HttpUtils.HttpMethod
import com.quavovo.hsing.file.FileHashUtil
import java.io.File
import java.io.FileReader
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object MaterialResManager {
    /**
     * getFontData replaces this list with a new one rather than changing it, so readers such as
     * loadMvTemplate take one reference and use it. The list stays empty until the font list
     * request has returned data.
     */
    @Volatile
    private var fontList = ArrayList<LyricMaterial>()
    /**
     * Parsed templates keyed by template URL. An entry is added only after its font path is
     * resolved, or when the template names no font. Only prefetch clears it.
     */
    private var mvTemplateCache: MutableMap<String, MvTemplate> = Collections.synchronizedMap(HashMap())
    /**
     * Type 0 templates whose data loaded; getDefaultTemplate(0) returns the element at index 0.
     */
    private var albumTemplates: MutableList<Template> = Collections.synchronizedList(ArrayList())
    /**
     * Type 1 templates whose data loaded; getDefaultTemplate returns the element at index 0 for
     * any type other than 0.
     */
    private var mvTemplates: MutableList<Template> = Collections.synchronizedList(ArrayList())

    /**
     * Runs on the IO dispatcher. It returns true as soon as unzip or, failing that, unzipForced
     * succeeds, and deletes the archive in both cases. If both throw, it removes the partly
     * unpacked folder and the archive and returns false.
     */
    private suspend fun upZipFile(zipFile: File, filePath: String): Boolean {
        return withContext(Dispatchers.IO) {
            var zipSuccess = false
            try {
                FileHashUtil.unzip(zipFile.path, filePath)
                zipFile.delete()
                zipSuccess = true
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    FileHashUtil.unzipForced(zipFile.path, filePath, true)
                    zipFile.delete()
                    zipSuccess = true
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    try {
                        // The folder name is the archive's absolute path up to its last .zip, e.g.
                        // /a/b/x.zip gives /a/b/x. A path without .zip makes substring(0, -1)
                        // throw, and e2 catches it before anything is deleted.
                        FileUtil.deleteFolder(File(zipFile.absolutePath.substring(0, zipFile.absolutePath.lastIndexOf(".zip"))))
                        zipFile.delete()
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
            }
            zipSuccess
        }
    }

    /**
     * 根据url下载文件
     */
    suspend fun downloadFile(
        url: String,
        saveFileDir: String,
        callback: DownloadCallback? = null
    ): File? {
        // Any exception thrown in the body, including one while setting up the task, is logged and
        // ends in a null result.
        try {
            val fileName = url.urlToFile() ?: return null
            var localZipFile = File(saveFileDir, fileName.path)
            // A file already present in the target directory counts as complete. The callback gets
            // onSuccess with null progress, and no download starts.
            if (localZipFile.exists()) {
                callback?.onSuccess(localZipFile, null)
                return localZipFile
            }
            val request = DownloadRequest<String>(url)
            // Listeners are registered on the Main dispatcher. The coroutine resumes only when the
            // task calls onSuccess or onFailure, or when it is cancelled.
            return withContext(Dispatchers.Main) {
                suspendCancellableCoroutine { cont ->
                    var continuation: CancellableContinuation<File?>? = cont
                    val downloadCallback: DownloadCallback = object : DownloadCallback(url) {
                        // A failure unregisters the task, so the next request for this URL creates
                        // a new one. The coroutine resumes with null.
                        override fun onFailure(progress: DownloadProgress?) {
                            DownloadManager.getInstance().remove(url)
                            callback?.onFailure(progress)
                            continuation?.resume(null) { }
                            continuation = null
                        }

                        override fun onProgress(progress: DownloadProgress) {
                            callback?.onProgress(progress)
                            Log.e(
                                "MaterialResManager",
                                "download progress = " + progress.current + "   total progress = " + progress.total
                            )
                        }

                        // Resumes with whatever file the task reports, which may be null.
                        override fun onSuccess(file: File?, progress: DownloadProgress?) {
                            DownloadManager.getInstance().remove(url)
                            callback?.onSuccess(file, progress)
                            continuation?.resume(file) { }
                            continuation = null
                        }

                    }
                    var tag = url
                    // A task already registered for this URL is shared. Only the first caller
                    // creates and starts it, tagged with the URL. Later callers attach their
                    // listener under a timestamp tag.
                    var downloadTask = DownloadManager.getInstance().getTask(url)
                    if (downloadTask == null) {
                        downloadTask = DownloadManager.createTask(
                            tag,
                            request,
                            saveFileDir,
                            fileName.path,
                            url
                        )
                        downloadTask.prepare()
                        downloadTask.setPriority(0)
                        downloadTask.setListener(downloadCallback)
                        downloadTask.start()
                    } else {
                        tag = System.currentTimeMillis().toString()
                        downloadTask.addListener(downloadCallback, tag)
                    }
                    val finalTag = tag
                    val finalDownloadTask = downloadTask
                    // Cancelling the caller that owns the URL tag cancels and unregisters the
                    // whole task, which also affects callers that joined it. A joined caller
                    // removes only its own listener, and only if it has not been resumed yet.
                    cont.invokeOnCancellation {
                        if (finalTag == url) { // 根任务取消
                            finalDownloadTask.cancel()
                            DownloadManager.getInstance().remove(url)
                        } else {
                            if (continuation != null) {
                                finalDownloadTask.cancelByTag(finalTag)
                            }
                        }
                        continuation = null
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 根据code查询对应字体的地址
     */
    private fun findPathByCode(list: List<LyricMaterial>, code: String?): String? {
        // Scans the whole list, so when several items share a code the last one's path wins. A
        // null code matches only items whose code is also null.
        var path: String? = null
        for (item in list) {
            if (item.code == code) {
                path = item.path
            }
        }
        return path
    }

    /**
     * 加载字体
     */
    private suspend fun getFontData(): List<LyricMaterial>? {
        // When the response has no data this returns null and leaves fontList unchanged. Otherwise
        // fontList is replaced with a copy of the data.
        val param = HashMap<String, Any>()
        param["action"] = "SongTemplate.getFontList"
        val lyricMaterials =
            BaseViewModel.request<List<LyricMaterial>>(
                Constants.BASE_URL,
                HttpMethod.GET,
                param,
                object : TypeToken<List<LyricMaterial>>() {}.type
            ).data ?: return null
        fontList = ArrayList(lyricMaterials)
        return lyricMaterials
    }

    /**
     * 通过字体的code,获取本地字体路径
     */
    private suspend fun getFontPathByCode(code: String?): File? {
        // The cached list is tried first. The list is fetched again from the server only when the
        // code is missing from it.
        var path = findPathByCode(fontList, code)
        if (path == null) {
            withContext(Dispatchers.IO) {
                getFontData()?.let {
                    path = findPathByCode(it, code)
                }
            }
        }
        path ?: return null // 从接口获取不到字体，无法获取本地字体路径
        // path is a var assigned inside a lambda, so Kotlin cannot smart-cast it. The repeated
        // elvis returns are there to satisfy the type checker.
        val localTtfName = (path ?: return null).urlToFile() ?: return null
        val localTtfFile = File(FileUtil.templateFontPath(), localTtfName.path)
        // An existing font file is returned without a download. Otherwise downloadFile fetches it
        // into the same directory, and the result is null on failure.
        if (localTtfFile.exists()) {
            return localTtfFile
        }
        return downloadFile(path ?: return null, FileUtil.templateFontPath())
    }

    /**
     * 根据url读取数据
     */
    fun loadMvTemplate(url: String): MvTemplate? {
        // Not a suspend function: it reads only local files and never downloads anything. Every
        // failure, including a thrown exception, ends in null.
        return try {
            val localZipName = url.urlToFileName() ?: return null
            val mvTemplateCacheMv = mvTemplateCache[url]
            if (mvTemplateCacheMv == null) {
                val localTtfName = url.urlToFile()
                var localTtfFile: File? = null
                if (localTtfName != null) {
                    localTtfFile = File(FileUtil.templatePath() + localTtfName)
                }
                val localUnZipFile = File(FileUtil.templatePath() + localZipName)
                val dataJson = File(localUnZipFile, "data.json")
                // Returns null when data.json is missing, or when the archive still sits beside
                // the folder. getTemplatePathByUrl treats a leftover archive as a folder still
                // waiting to be unpacked.
                if (!dataJson.exists() || (localTtfFile != null && localTtfFile.exists())) return null
                try {
                    val gson = Gson()
                    var mv = FileReader(dataJson).use { reader ->
                        gson.fromJson(
                            reader,
                            MvTemplate::class.java
                        )
                    }
                    mv.localPath = FileUtil.templatePath() + localZipName
                    //把模板里所有文字的 ttf 都替换
                    if (mv.ttf.isNullOrEmpty()) {
                        return mv
                    }
                    // Uses only the fonts already in fontList and font files already downloaded.
                    // Any miss returns null and caches nothing, so getMvTemplateByUrl can still
                    // fetch the missing pieces later.
                    val fontListData = fontList
                    val localFontPath = findPathByCode(fontListData, mv.ttf) ?: return null
                    val localFontName = localFontPath.urlToFile() ?: return null
                    val localFontFile = File(FileUtil.templateFontPath(), localFontName.path)
                    if (!localFontFile.exists()) {
                        return null
                    }
                    // Every text element that is present gets the same font file path.
                    mv.lyric?.ttfLocal = localFontFile.absolutePath
                    mv.songName?.ttfLocal = localFontFile.absolutePath
                    mv.singerName?.ttfLocal = localFontFile.absolutePath
                    mv.residentText?.forEach {
                        it.ttfLocal = localFontFile.absolutePath
                    }
                    mvTemplateCache[url] = mv
                    mv
                } catch (e: Exception) {
                    // A Gson syntax or IO error means data.json cannot be parsed. The unpacked
                    // folder is removed, so getTemplatePathByUrl unpacks or downloads it again
                    // next time.
                    if (isNetworkError(e)) {
                        FileUtil.deleteFolder(localUnZipFile)
                    }
                    e.printStackTrace()
                    null
                }
            } else {
                mvTemplateCacheMv
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * True only for Gson's JsonSyntaxException and JsonIOException.
     */
    private fun isNetworkError(e: Exception) =
        e is com.google.gson.JsonSyntaxException || e is com.google.gson.JsonIOException

    /**
     * Suspending counterpart of loadMvTemplate. Through getTemplatePathByUrl and getFontPathByCode
     * it may download and unzip the template and download its font.
     */
    suspend fun getMvTemplateByUrl(url: String): MvTemplate? {
        try {
            mvTemplateCache[url]?.let {
                return it
            }
            val localUnZipFile = getTemplatePathByUrl(url) ?: return null
            val dataFile = File(localUnZipFile.absolutePath, "data.json")
            if (!dataFile.exists()) {
                return null
            }
            try {
                val gson = Gson()
                var mv = FileReader(dataFile).use { reader ->
                    gson.fromJson(
                        reader,
                        MvTemplate::class.java
                    )
                }
                mv.localPath = localUnZipFile.absolutePath
                //把模板里所有文字的 ttf 都替换
                if (mv.ttf.isNullOrEmpty()) {
                    // A template with no font code is cached at once, since it has nothing left to
                    // resolve.
                    mvTemplateCache[url] = mv
                    return mv
                }
                //查找对应ttf字体的本地文件，找不到返回null
                val localFontFile = getFontPathByCode(mv.ttf) ?: return null
                mv.lyric?.ttfLocal = localFontFile.absolutePath
                mv.songName?.ttfLocal = localFontFile.absolutePath
                mv.singerName?.ttfLocal = localFontFile.absolutePath
                mv.residentText?.forEach {
                    it.ttfLocal = localFontFile.absolutePath
                }
                mvTemplateCache[url] = mv
                return mv
            } catch (e: Exception) {
                if (isNetworkError(e)) {
                    FileUtil.deleteFolder(localUnZipFile)
                }
                e.printStackTrace()
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    suspend fun downloadOfficialTemplate(url: String): File? {
        return downloadFile(url, FileUtil.templateOfficialPath())
    }

    /**
     * Passes the caller's callback through so it receives progress, and saves under the share
     * directory.
     */
    suspend fun downloadShareTemplate(url: String, callback: DownloadCallback?): File? {
        return downloadFile(url, FileUtil.templateSharePath(), callback)
    }

    /**
     * 从网络获取模板 包含下载和解压操作，如果本地解压目录已经存在，则不重复更新了
     */
    private suspend fun getTemplatePathByUrl(url: String): File? {
        // Only URLs ending in .zip are handled, in any letter case; for example .../T.ZIP passes.
        if (!url.lowercase(Locale.US).endsWith(".zip")) {
            return null
        }
        //取得文件名，
        val localZipName = url.urlToFileName()
        val localTtfName = url.urlToFile()
        var localTtfFile: File? = null
        if (localTtfName != null) {
            localTtfFile = File(FileUtil.templatePath() + localTtfName)
        }
        if (localZipName == null || localZipName.isEmpty()) {
            return null
        }
        var localUnZipFile = File(FileUtil.templatePath() + localZipName)
        // Unpacks when the folder is missing or when the archive is still present. A leftover
        // archive is unzipped again rather than downloaded.
        if (!localUnZipFile.exists() || (localTtfFile != null && localTtfFile.exists())) {
            var zipSuccess = false
            // 本地已有压缩包时直接解压，否则先下载
            val zipFile = if (localTtfFile != null && localTtfFile.exists()) {
                localTtfFile
            } else {
                downloadFile(url, FileUtil.templatePath())
            }
            if (zipFile != null && zipFile.exists()) {
                // upZipFile deletes the archive once it succeeds, so the next call finds only the
                // folder and returns it straight away.
                zipSuccess = upZipFile(zipFile, localUnZipFile.path)
            }
            if (!zipSuccess) {
                return null
            } else {
                localUnZipFile = File(FileUtil.templatePath() + localZipName)
            }
        }
        return localUnZipFile
    }

    /**
     * Follows the same download-and-unzip flow under the song directory. An existing folder is
     * returned even if its archive is still present.
     */
    suspend fun getSongMaterialByUrl(url: String): File? {
        if (!url.lowercase(Locale.US).endsWith(".zip")) {
            return null
        }
        //取得文件名，
        val localZipName = url.urlToFileName()
        if (localZipName == null || localZipName.isEmpty()) {
            return null
        }
        val localUnZipFile = File(FileUtil.templateSongPath() + localZipName)
        if (localUnZipFile.exists()) { // 已经存在无需下载
            return localUnZipFile
        }
        val localZipFile = url.urlToFile()?.let {
            File(FileUtil.templateSongPath() + it)
        }
        val zipSuccess: Boolean
        var zipFile = localZipFile
        // A local archive is reused if present; otherwise the zip is downloaded, and a failed
        // download returns null.
        if (localZipFile == null || !localZipFile.exists()) {
            zipFile = downloadFile(url, FileUtil.templateSongPath())?: return null
        }
        if (!(zipFile?.exists() ?: return null)) {
            return null
        }
        zipSuccess = upZipFile(
            zipFile ?: return null, localUnZipFile.path,
        )
        return if (!zipSuccess) {
            null
        } else {
            localUnZipFile
        }
    }

    /**
     * 提前缓存模板
     * * @param url 模板url
     */
    suspend fun fetchOfficialTemplate(url: String): File? {
        return downloadOfficialTemplate(url)
    }


    /**
     * 获取模版列表
     */
    private suspend fun getTemplateList(type: Int): List<Template>? {
        // Requests the first 15 templates of the given type, starting at index 0. Returns null
        // when the response has no data.
        return withContext(Dispatchers.IO) {
            val body = HashMap<String, Any>()
            body["action"] = "SongTemplate.getTemplateList"
            body["start"] = 0
            body["maxVersion"] = 1
            body["type"] = type
            body["length"] = 15
            val request = BaseViewModel.request<List<Template>>(
                Constants.BASE_URL,
                HttpMethod.GET,
                body,
                kotlin.run {
                    object : TypeToken<List<Template>>() {}.type
                }
            )
            request.data
        }
    }

    /**
     * Null does nothing. The template is loaded from local files if possible, otherwise through
     * getMvTemplateByUrl, which may download it. A template that loads is inserted at index 0,
     * making it the default getDefaultTemplate returns.
     */
    private suspend fun downloadTemplate(template: Template?, isAlbum: Boolean) {
        template?.let { it ->
            withContext(Dispatchers.IO) {
                it.mvTemplate = loadMvTemplate(it.path)
                if (it.mvTemplate != null) {
                    if (isAlbum) {
                        albumTemplates.add(0, it)
                    } else {
                        mvTemplates.add(0, it)
                    }
                    return@withContext
                }
                val cacheMvTemplate = getMvTemplateByUrl(it.path)
                if (cacheMvTemplate != null) {
                    it.mvTemplate = cacheMvTemplate
                    if (isAlbum) {
                        albumTemplates.add(0, it)
                    } else {
                        mvTemplates.add(0, it)
                    }
                }
            }
        }
    }

    /**
     * 获取本地默认模版
     * 获取未下载的做缓存
     */
    private suspend fun getCacheTemplate(types: IntArray) {
        // Type 0 fills albumTemplates and type 1 fills mvTemplates. Every listed template already
        // readable from local files is appended first. Then the server's first template is loaded,
        // with a download if needed.
        if (types.contains(0)) {
            val albums = getTemplateList(0)
            albums?.forEach {
                it.mvTemplate = loadMvTemplate(it.path)
                if (it.mvTemplate != null) {
                    albumTemplates.add(it)
                }
            }
            downloadTemplate(albums?.firstOrNull(), true)
        }
        if (types.contains(1)) {
            val mvs = getTemplateList(1)
            mvs?.forEach {
                it.mvTemplate = loadMvTemplate(it.path)
                if (it.mvTemplate != null) {
                    mvTemplates.add(it)
                }
            }
            downloadTemplate(mvs?.firstOrNull(), false)
        }
    }

    /**
     * Type 0 reads albumTemplates and any other type reads mvTemplates. When the list is empty it
     * is filled first, but getCacheTemplate handles only 0 and 1. So type 2 fills nothing and
     * returns the first of mvTemplates, or null.
     */
    suspend fun getDefaultTemplate(type: Int): Template? {
        if (type == 0) {
            if (albumTemplates.isNotEmpty()) {
                return albumTemplates.first()
            }
            getCacheTemplate(intArrayOf(type))
            return albumTemplates.firstOrNull()
        } else {
            if (mvTemplates.isNotEmpty()) {
                return mvTemplates.first()
            }
            getCacheTemplate(intArrayOf(type))
            return mvTemplates.firstOrNull()
        }
    }

    /**
     * Clears the caches at once, then loads the font list in the background before the templates
     * so loadMvTemplate can resolve font codes. It returns before that work finishes.
     */
    fun prefetch() {
        mvTemplateCache.clear()
        albumTemplates.clear()
        mvTemplates.clear()
        GlobalScope.launch(Dispatchers.IO) {
            getFontData()
            getCacheTemplate(intArrayOf(0, 1))
        }
    }
}
