/*
 * Uploads one song file in blocks to an object store, then asks the app server for the finished
 * song's URL. upload() runs the steps in order: initTokens fetches an encoded FileInfo,
 * uInitUpload opens a multipart upload and fills uploadId and blkSize, uUploadPart is looped one
 * block per call, uFinishUpload sends the collected ETags to merge the parts, and uploadFinish
 * reads the complete URL. Every step reads and changes the shared fileInfo, so initTokens must
 * succeed before any later step runs. Each callback-based HttpUtils call is wrapped in
 * suspendCancellableCoroutine, so the steps run one after another inside a single coroutine.
 */
package com.quavovo.hsing.utils.ucloud.errors

import android.util.Log
import com.google.gson.Gson
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.error.Base64Util
import com.quavovo.hsing.model.FileInfo
import com.quavovo.hsing.utils.ApiConfig
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.apache.http.Header
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.HashMap
import kotlin.coroutines.resumeWithException
import kotlin.experimental.xor

/**
 * Keeps the state of one upload in its fields, and each upload() call overwrites them, so an
 * instance is meant to run one upload at a time.
 */
class UploadSongTemplateWorksHelper {

    /**
     * Sent as "sid" in both app-server requests, initTokens and uploadFinish.
     */
    private var songId: Int = 0//歌曲ID
    /**
     * Set at the start of upload(); reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uploadFile: File //要上传得文件
    var progressListener: ((progress: Float) -> Unit)? = null  //当前进度监听器
        private set
    /**
     * Stays null until initTokens succeeds; later steps use !! on it and rely on upload()
     * returning early when it is null.
     */
    var fileInfo: FileInfo? = null   //上传需要得配置信息对象
        private set

    //按位异或解码
    private fun xorWithKey(input: String, key: String): String {
        // Each input char is XORed with the key char at index i mod key length, so the key
        // repeats: for input length 5 and key length 3 the key indices are 0,1,2,0,1. Only the low
        // 8 bits of each char code take part.
        return buildString {
            for (i in input.indices) {
                val keyChar = key[i % key.length]
                val xorChar = (input[i].code.toByte() xor keyChar.code.toByte()).toInt().toChar()
                append(xorChar)
            }
        }
    }

    // 1.获取上传信息
    private suspend fun initTokens(): FileInfo? {
        LogUtil.logWarn("UploadManager", "initTokens")
        val data: MutableMap<String, Any?> = HashMap()
        data["uid"] = HSingApplication.getContext().uid.toString()
        data["token"] = HSingApplication.getContext().token
        data["action"] = "uploadFile.getUploadComSongInfo"
        //歌曲id
        data["sid"] = songId

        return try {
            // Suspends until the callback fires; the status code is ignored and the raw body,
            // possibly null, is passed on.
            val response = suspendCancellableCoroutine<String?> { continuation ->
                HttpUtils.request(
                    ApiConfig.webIndexUrl,
                    "uploadFile.getUploadComSongInfo",
                    HttpUtils.HttpMethod.POST,
                    data,
                    object : HttpUtils.ResultCallback {
                        override fun onResult(
                            statusCode: Int,
                            response: String?,
                            requestCode: Int,
                            extraData: Any?,
                        ) {
                            // The empty lambda is the onCancellation handler that resume(value,
                            // onCancellation) requires.
                            continuation.resume(response) { }
                        }
                    }, 0, null
                )
            }

            // The response_data field holds Base64 text; its decoded bytes are XOR-decoded into
            // FileInfo JSON. A null response makes JSONObject throw, which ends in the catch
            // below.
            val jsonObject = JSONObject(response)
            val password = Base64Util.decode(jsonObject.getString("response_data"))
            // String(password) decodes the bytes with the platform default charset before the XOR
            // step.
            xorWithKey(String(password), "YOUR_XOR_KEY").let {
                Gson().fromJson(it, FileInfo::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    // 3.上传分片
    private suspend fun uUploadPart(): Boolean {
        LogUtil.logWarn("UploadManager", "uUploadPart " + fileInfo!!.partNum)

        val headers: MutableMap<String, String> = HashMap()
        // The part value from the token response is the Authorization header for every block PUT.
        headers["Authorization"] = fileInfo!!.part
        headers["Content-Type"] = "application/octet-stream"
        val url =
            "https://" + fileInfo!!.host + "/" + fileInfo!!.key + "?uploadId=" + fileInfo!!.uploadId + "&partNumber=" + fileInfo!!.partNum


        return suspendCancellableCoroutine<Boolean> { continuation ->
            val buffer = ByteArray(fileInfo!!.blkSize)
            val randomAccessFile = RandomAccessFile(uploadFile, "r")
            // Offset of the current block: with blkSize 4194304 and partNum 2 reading starts at
            // byte 8388608.
            val offset = (fileInfo!!.partNum * fileInfo!!.blkSize).toLong()
            randomAccessFile.seek(offset)
            val baos = ByteArrayOutputStream()
            // A single read fills at most one block, so the last block may be shorter; at end of
            // file read returns -1 and the body is empty.
            val len = randomAccessFile.read(buffer)
            if (len != -1) {
                baos.write(buffer, 0, len)
            }

            try {
                // The body bytes are copied out of baos before the finally block closes the file
                // and the stream.
                HttpUtils.submitTask(
                    url, HttpUtils.HttpMethod.PUT, null, baos.toByteArray(),
                    object : HttpUtils.ProgressCallback {
                        override fun onStart() {
                        }

                        override fun onProgress(total: Long, finished: Long) {
                            Log.d("ddddd", "upload onProgress: total=$total, finished=$finished")

                            // Fraction of the whole file sent so far: partNum 1, blkSize 4 MiB, 1
                            // MiB finished, 10 MiB file gives (4 + 1) / 10 = 0.5.
                            val p = (fileInfo!!.partNum * fileInfo!!.blkSize + finished).toFloat() / uploadFile.length()
                            progressListener?.invoke(p)
                        }

                        override fun onResult(
                            statusCode: Int,
                            responseBody: String?,
                            requestCode: Int,
                            extraData: Any?,
                        ) {
                            // A refused part is not counted: the upload fails instead of going on.
                            if (statusCode != 200) {
                                // The exception is thrown out of uUploadPart, which ends
                                // upload()'s loop and sends it to its catch, returning "".
                                continuation.resumeWithException(IOException("upload part: $statusCode"))
                                return
                            }
                            val partNumber = try {
                                // A missing PartNumber field gives 0, which restarts the ETag list
                                // below.
                                JSONObject(responseBody).optInt("PartNumber")
                            } catch (e: Exception) {
                                continuation.resumeWithException(e)
                                return
                            }
                            var eTag = ""
                            if (null != extraData) {
                                // extraData is expected to hold the headers captured under the
                                // "ETag" name passed to submitTask; the first one is used with its
                                // double quotes stripped.
                                val headers = (extraData as Array<Header>)
                                if (headers.isNotEmpty()) {
                                    eTag = Regex("\"").replace(headers[0].value, "")
                                }
                            }


                            // ETags are joined with commas in part order, so parts 0, 1 and 2 with
                            // tags a, b, c leave "a,b,c" for uFinishUpload.
                            if (partNumber == 0) {
                                fileInfo!!.seteTag(eTag)
                            } else {
                                fileInfo!!.seteTag(fileInfo!!.geteTag() + "," + eTag)
                            }


                            // The next block index follows the part number the server reports, not
                            // the local partNum.
                            fileInfo!!.partNum = partNumber + 1
                            // Done once the next offset reaches the file length: a 10 MiB file in
                            // 4 MiB blocks gives partNum 3 after part 2, and 12 MiB >= 10 MiB
                            // yields true, ending the loop.
                            val isUploadReady = (fileInfo!!.partNum * fileInfo!!.blkSize).toLong() >= uploadFile.length()
                            continuation.resume(isUploadReady) { }
                        }
                    }, 0, "ETag", headers
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Only resumes if the callback has not already resumed the continuation.
                if (continuation.isActive) continuation.resumeWithException(e)
            } finally {
                try {
                    randomAccessFile.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 4.分片结束
    private suspend fun uFinishUpload() {
        try {
            LogUtil.logWarn("UploadManager", "uFinishUpload")
            val headers: MutableMap<String, String> = HashMap()
            // The fin value is the Authorization for the merge request, whose body is the
            // comma-joined ETag string.
            headers["Authorization"] = fileInfo!!.fin
            headers["Content-Type"] = "text/plain"
            val url =
                "https://" + fileInfo!!.host + "/" + fileInfo!!.key + "?uploadId=" + fileInfo!!.uploadId

            suspendCancellableCoroutine<String> { continuation ->
                HttpUtils.submitTask(
                    url, HttpUtils.HttpMethod.POST, fileInfo!!.geteTag(), null,
                    object : HttpUtils.ResultCallback {
                        override fun onResult(
                            statusCode: Int,
                            responseBody: String?,
                            requestCode: Int,
                            extraData: Any?,
                        ) {
                            // A failed finish leaves the parts unmerged: the server is not told.
                            if (statusCode != 200) {
                                // The IOException propagates through the rethrow below and aborts
                                // upload().
                                continuation.resumeWithException(IOException("finish upload: $statusCode"))
                                return
                            }
                            var eTag = ""
                            if (null != extraData) {
                                val headers = extraData as Array<Header>
                                if (headers.isNotEmpty()) {
                                    eTag = Regex("\"").replace(headers[0].value, "")
                                }
                            }
                            var fileSize: Long = 0
                            try {
                                val jsonObject = JSONObject(responseBody)
                                // If the body is not JSON or lacks FileSize, fileSize stays 0 and
                                // the step still succeeds.
                                fileSize = jsonObject.getLong("FileSize")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            // Stores the merged object's ETag and size in fileInfo.
                            fileInfo!!.finETag = eTag
                            fileInfo!!.fileSize = fileSize
                            // Progress is set to exactly 1 once the merge succeeds, whatever the
                            // last block reported.
                            progressListener?.invoke(1f)
                            continuation.resume(responseBody ?: "") { }
                        }
                    }, 0, "ETag", headers
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Logged and rethrown so that upload() stops before uploadFinish.
            throw e
        }
    }

    // 2.初始化分片
    private suspend fun uInitUpload() {
        try {

            LogUtil.logWarn("UploadManager", "uInitUpload")
            val data: MutableMap<String, Any?> = HashMap()
            data["tag_empty_body"] = true
            val headers: MutableMap<String, String> = HashMap()
            // The init value is the Authorization for opening the multipart upload at the
            // "?uploads" URL.
            headers["Authorization"] = fileInfo!!.init
            headers["Content-Type"] = "application/x-www-form-urlencoded"
            val url =
                "https://" + fileInfo!!.host + "/" + fileInfo!!.key + "?uploads"

            val response = suspendCancellableCoroutine<String> { continuation ->
                HttpUtils.requestWithHeaders(
                    url,
                    "init_upload",
                    HttpUtils.HttpMethod.POST,
                    data,
                    object : HttpUtils.ResultCallback {
                        override fun onResult(
                            statusCode: Int,
                            response: String?,
                            requestCode: Int,
                            extraData: Any?,
                        ) {
                            // The status is not checked; a null body becomes "", and
                            // JSONObject("") then throws into the catch below.
                            continuation.resume(response ?: "") { }
                        }
                    }, 0, null, headers, 0, false
                )
            }

            val jsonObject = JSONObject(response)
            //初始化返回的文件块对象,包括了 上传 id 和 文件块大小
            fileInfo!!.uploadId = jsonObject.optString("UploadId")
            // A missing UploadId or BlkSize leaves "" or 0, because optString and optInt return
            // those defaults.
            fileInfo!!.blkSize = jsonObject.optInt("BlkSize")

        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    //歌曲上传完成，通知服务器  返回下载歌曲的url
    private suspend fun uploadFinish(): String {
        try {
            LogUtil.logWarn("UploadManager", "uploadFile.informComSong")
            val data: MutableMap<String, Any?> = HashMap()
            data["uid"] = HSingApplication.getContext().uid.toString()
            data["token"] = HSingApplication.getContext().token
            data["action"] = "uploadFile.informComSong"
            //歌曲id
            data["sid"] = songId

            // Resumes with complete_url from response_data, or "" when the body is empty, not
            // JSON, or lacks the field.
            return suspendCancellableCoroutine<String> { continuation ->
                HttpUtils.request(
                    ApiConfig.webIndexUrl, data["action"] as String?, HttpUtils.HttpMethod.POST,
                    data, object : HttpUtils.ResultCallback {
                        override fun onResult(
                            statusCode: Int,
                            body: String?,
                            requestCode: Int,
                            extraData: Any?,
                        ) {

                            val completeUrl = if (body.isNullOrEmpty()) null else {
                                try { JSONObject(body).optJSONObject("response_data") } catch (e: JSONException) { null }
                            }?.optString("complete_url") ?: ""
                            continuation.resume(completeUrl) { }
                        }
                    }, 0, null
                )
            }

        } catch (e: Exception) {
            // Errors here are logged and swallowed, so this step returns "" instead of throwing.
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the server's complete URL, or "" when any step fails, including a null FileInfo;
     * callers must treat "" as failure.
     */
    suspend fun upload(
        songId: Int,
        uploadFile: File,
        progressListener: ((progress: Float) -> Unit)?,
    ): String {
        // The this@ qualifier separates the fields from the parameters of the same name.
        this@UploadSongTemplateWorksHelper.songId = songId
        this@UploadSongTemplateWorksHelper.uploadFile = uploadFile
        this@UploadSongTemplateWorksHelper.progressListener = progressListener
        return try {

            fileInfo = initTokens()

            // Returns "" directly from inside the try, skipping every later step.
            if (fileInfo == null) {
                return ""
            }

            // 2. 初始化块
            uInitUpload()

            // 3. 上传块数据
            var ret = false
            // Each pass uploads one block; a thrown exception leaves the loop and goes to the
            // catch.
            while (!ret) {
                ret = uUploadPart()
            }

            // 4.完成块上传
            uFinishUpload()


            // The value of the try expression, and so of upload(), is the URL from uploadFinish.
            uploadFinish()
        } catch (e: Exception) {
            // Catches failures from uInitUpload, uUploadPart and uFinishUpload; uploadFinish
            // handles its own.
            e.printStackTrace()
            ""
        }
    }
}
