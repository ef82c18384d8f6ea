/*
 * Sends a JSON body by HTTP POST on one shared background thread and hands the outcome to an
 * optional callback. Subclasses supply the body, a primary URL and a backup URL. sendRequest
 * lazily creates the shared HandlerThread and handler, then posts a task that runs doRequest on
 * the primary URL. If that result is not a success and the backup differs, the task tries the
 * backup once. doRequest turns network and parse failures into an HttpResult instead of throwing.
 * The class also resolves a log path and builds a hashed signature.
 */
package net.jalvovia

import android.os.HandlerThread
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import rtm.sdk.core.common.net.NetUtils
import rtm.sdk.core.net.RtmConfig
import rtm.sdk.core.utils.HttpResult
import rtm.sdk.core.utils.HttpThreadHolder
import sg.bigo.opensdk.api.impl.Constants
import sg.bigo.opensdk.utils.Log

abstract class HttpPostRequest(val callback: ((HttpResult) -> Unit)?) {


    companion object {
        @JvmField val TAG: String =  Constants.getLogTag("TraceLog_Request")


        /**
         * A non-200 status yields that status code, a null JSON and the status message. A 200
         * yields the JSON "code", the parsed object and the raw text. Any exception while
         * connecting, writing, reading or parsing yields code 64500 with the exception text.
         */
        private fun doRequest(request: HttpPostRequest, url:String): HttpResult {
            // getBody() runs outside the try. An exception from it escapes doRequest and reaches
            // only the catch in sendRequest, where no callback runs.
            val doRequest = request.getBody()
            Log.i(TAG, "doRequest url : $url, body \uFF1A$doRequest")
            val postData: ByteArray = doRequest.toByteArray(Charsets.UTF_8)

            var connection: HttpURLConnection? = null
            val httpResult =  try {
                val postUrl = URL(url)
                val cnx = postUrl.openConnection() as HttpURLConnection

                cnx.connectTimeout = 10 * 1000 //10s timeout
                cnx.readTimeout =   10 *1000
                cnx.doOutput = true
                cnx.doInput = true
                cnx.useCaches = false
                cnx.instanceFollowRedirects = false
                cnx.requestMethod = "POST"
                cnx.setRequestProperty("Content-Type", "application/json;charset=utf-8")
                cnx.setRequestProperty("Content-Length", postData.size.toString())
                cnx.connect()
                // Set only after connect() returns, so the finally block disconnects a connection
                // only once it has been opened.
                connection = cnx

                val os = cnx.outputStream
                os.write(postData)
                if (cnx.responseCode != HttpURLConnection.HTTP_OK) {
                    HttpResult(cnx.responseCode, null, cnx.responseMessage)
                } else {
                    val `in` = BufferedReader(
                        InputStreamReader(
                            cnx.inputStream,
                            "UTF-8"
                        )
                    )
                    var line: String? = ""
                    val sb = StringBuffer()
                    // Lines are appended without separators, so line breaks in the response are
                    // dropped; JSON whitespace does not need them.
                    while (`in`.readLine().also { line = it } != null) {
                        sb.append(line)
                    }
                    Log.i("HttpPostUtils", "postUrl result : $sb")
                    val resultObject = JSONObject(sb.toString())

                    // A body of {"code":0} gives code 0, and a body without "code" gives -1. An
                    // empty 200 body makes JSONObject throw, which the catch turns into 64500.
                    HttpResult(resultObject.optInt("code", -1), resultObject, sb.toString())
                }
            } catch (e: java.lang.Exception) {
                Log.e("HttpPostUtils", "report() called with: reportInfo = $postData error : $e")
                HttpResult(64500, null, "$e")
            } finally {
                try {
                    connection?.disconnect()
                } catch (ignored: IOException) {
                    Log.e("HttpPostUtils", "\u5173\u95edHTTP\u8fde\u63a5!", ignored)
                }

            }
            Log.i(TAG,"doRequest url : $url, response :$httpResult")
            if(!httpResult.isSuccess()) {
                Log.e(TAG,"doRequest url : $url, failed code \uFF1A ${httpResult.code}, responseStr : ${httpResult.responseStr}")
            }
            return httpResult
        }


    }

    abstract fun getBody(): String

    abstract fun getPrimaryUrl(): String

    abstract fun getBackupUrl(): String

    /**
     * Uses the remote xLogUrl when it is non-null and non-empty. Otherwise it falls back to
     * localConfig.path, which may itself be null.
     */
    fun getLogPath(): String? {
        return if (RtmConfig.instance().remoteUrl?.xLogUrl.isNullOrEmpty()) getDefaultLogPath() else RtmConfig.instance().remoteUrl?.xLogUrl
    }

    fun getDefaultLogPath(): String? {
        return RtmConfig.instance().localConfig.path
    }


    fun sendRequest() {
        // Locking on the HttpThreadHolder class means concurrent callers create the shared thread
        // and handler only once. Every request then runs serially on that one thread, and the
        // callback is invoked there.
        val handler = synchronized(HttpThreadHolder::class.java) {
            if (HttpThreadHolder.thread == null) {
                HttpThreadHolder.thread =
                    HandlerThread("rtm_http_req")
                    .apply {
                        start()
                    }
            }
            if (HttpThreadHolder.handler == null) {
                HttpThreadHolder.handler = HttpThreadHolder.RequestHandler(
                    HttpThreadHolder.thread!!.looper,
                    "rtm_http_req_call_and_callback"
                )

            }
            return@synchronized HttpThreadHolder.handler!!
        }

        handler.post {
           try {
               val result = doRequest(this, getPrimaryUrl())
               // A successful primary result goes straight to the callback. Otherwise the backup
               // is tried only when its URL differs, and its result is delivered whether it
               // succeeds or not. When both URLs are equal, the primary failure is delivered.
               if (result.isSuccess()) {
                   callback?.invoke(result)
               } else {
                   if (getPrimaryUrl() != getBackupUrl()) {
                       val result2 = doRequest(this, getBackupUrl())
                       callback?.invoke(result2)
                   } else {
                       callback?.invoke(result)
                   }
               }
           } catch (e:Exception){
               Log.e(TAG,"doRequest error",e)
           }
        }
    }

    /**
     * Hashes appidStr, uuid and ts joined as one string, with ts in decimal; for "a", "b" and 5
     * the input is "ab5". The uppercase digest is then hashed twice more, uppercased each time.
     */
    fun generateSign(appidStr: String, uuid: String, ts: Long): String {
        val md51 = NetUtils.md5(appidStr + uuid + ts).uppercase()
        val md52 = NetUtils.md5(md51).uppercase()
        return NetUtils.md5(md52).uppercase()
    }
}
