/*
 * Wraps HTTP calls for view models. request fills in uid and token, runs the callback-based
 * HttpUtils.doRequest as a suspending call on the IO dispatcher and can save a successful raw body
 * to a file cache. It then parses the JSON envelope into a Resource on the Default dispatcher.
 * requestResultCache reads that cache back using the same URL-derived key. Cancellation becomes
 * Resource.cancelled, and other failures become CallResult(0, null) or Resource.error.
 */
package com.quavovo.hsing.mvvm

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.mvvm.data.FileCache
import com.quavovo.hsing.mvvm.data.Resource
import com.quavovo.hsing.utils.FileUtil
import com.quavovo.hsing.utils.LogUtil
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Type
import java.net.URL

abstract class BaseViewModel : ViewModel() {
    companion object {
        private fun buildUrl(url: String, params: HashMap<String, Any>) : String {
            val urlObj = URL(url).toHttpUrlOrNull() ?: return ""

            val builder = urlObj.newBuilder()?:return ""

            for ((k, v) in params) {
                // Leaving token out keeps the key the same when the session token changes.
                if (k != "token") {
                    builder.addQueryParameter(k, v.toString())
                }
            }

            return builder.build().toUrl().toString()
        }

        private fun addCommonParams(params: HashMap<String, Any>) {
            // This writes into the caller's map. The check against 0 only matches a boxed Int, so
            // a stored 0L or "0" is kept as it is.
            if (!params.containsKey("uid") || params["uid"] == 0) {
                params["uid"] = HSingApplication.getContext().uid.toString()
            }

            // An existing token is kept even if it is empty.
            if (!params.containsKey("token")) {
                val token = HSingApplication.getContext().token
                params["token"] = token
            }

        }

        @Suppress("UNCHECKED_CAST")
        suspend fun < T : Any?> request(
            url: String,
            method: HttpUtils.HttpMethod,
            params: HashMap<String, Any>,
            classType: Type,
            useCache:Boolean = false,
            cacheSeconds : Int = 86400) : Resource<T>{

            return try {
                val result = requestResult(url, method, params, useCache, cacheSeconds)
                convertToResponse(result, classType)
            } catch (e : kotlinx.coroutines.CancellationException) {
                Resource.cancelled()
            } catch (e : Exception) {
                LogUtil.logDebug(BaseViewModel::class.java.getName(), e.message)
                Resource.error()
            } ?: Resource.empty()
        }

        internal suspend fun callInIO(
            url: String,
            method: HttpUtils.HttpMethod,
            params: HashMap<String, Any>
        ) : CallResult
        {
            return withContext(Dispatchers.IO) {
                // The continuation resumes with whatever code and content the callback gives, and
                // the extra values are dropped. No cancellation handler is registered, so
                // cancelling only stops the wait.
                suspendCancellableCoroutine { cancellableContinuation ->
                    val action = if(params.containsKey("action")) params["action"] as String else ""

                    HttpUtils.doRequest(
                        url,
                        action,
                        method,
                        params,
                        object : HttpUtils.ResultCallback {
                            override fun onResult(code: Int, content: String?, extraCode: Int, extra: Any?) {
                                cancellableContinuation.resume(CallResult(code, content), null)
                            }
                        },
                        0,
                        0,
                        null,
                        0,
                        true,
                        true,
                        true
                    )
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        internal suspend fun <T : Any?> convertToResponse(
            callResult: CallResult,
            classType: Type
            ) : Resource<T> {

            return try {
                withContext(Dispatchers.Default) {
                    // A failed call has null content, so this throws and the catch below returns
                    // Resource.error.
                    val content = callResult.content!!
                    val jsonObject = JSONObject(content)

                    // The body must look like
                    // {"response_status":{"code":..,"error":..},"response_data":..}. A missing
                    // response_status throws, while optInt and optString fall back to 0 and "".
                    val responseStatus = jsonObject.getJSONObject("response_status")
                    val code = responseStatus.optInt("code")
                    val errorMessage = responseStatus.optString("error")

                    val response = Resource<T>()
                    response.errorInfo.code = code
                    response.errorInfo.message = errorMessage

                    // The payload is only parsed when the server reports no error
                    if (errorMessage.isNullOrEmpty()) {
                        // get throws when response_data is absent. Otherwise its JSON text is
                        // handed to Gson with classType, and the cast to T is unchecked.
                        val responseData = jsonObject.get("response_data").toString()
                        val gson = Gson()
                        response.data = gson.fromJson(responseData, classType) as T
                    }

                    response
                }
            } catch (e: Exception) {
                LogUtil.logDebug("convertToResponse exception ", e.message)
                Resource.error()
            }
        }

        suspend fun requestResult(
            url: String,
            method: HttpUtils.HttpMethod,
            params: HashMap<String, Any>,
            useCache:Boolean = false,
            cacheSeconds : Int = 86400
        ) : CallResult
        {
            // result stays null only if something throws before callInIO returns.
            var result: CallResult? = null
            try {
                addCommonParams(params)
                result = callInIO(
                    url,
                    method,
                    params)
                // result is assigned before saving, so a failure while opening the cache still
                // returns the fetched result.
                saveResultIfNeed(url, params, result, useCache, cacheSeconds)
            } catch (e : kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e : Exception) {
                LogUtil.logDebug(BaseViewModel::class.java.getName(), e.message)
            }
            // Apart from cancellation, this never throws. Any failure is returned as CallResult(0, null).
            return result ?: CallResult(0, null)
        }

        suspend fun requestResultCache(
            url: String,
            method: HttpUtils.HttpMethod,
            params: HashMap<String, Any>) : JSONObject? {

            return try {
                // Filling in uid the same way as requestResult does makes the key match the one
                // written by saveResultIfNeed.
                addCommonParams(params)

                val value = buildUrl(url, params)

                withContext(Dispatchers.IO){
                    // These are the same open arguments as saveResultIfNeed uses, with a 50 MB
                    // size limit.
                    val fileCache = FileCache.open(
                        File(FileUtil.getApiCachePath()),
                        (50 * 1024 * 1024).toLong(),
                        Int.MAX_VALUE
                    )
                    // Returns the cached raw response body as JSON, not a parsed Resource.
                    fileCache.getAsJSONObject(value)
                }

            } catch (e: Exception) {
                LogUtil.logDebug(BaseViewModel::class.java.getName(), e.message)
                null
            }
        }

        // save cache
        internal suspend fun saveResultIfNeed(
            url: String,
            params: HashMap<String, Any>,
            result : CallResult?,
            useCache: Boolean,
            cacheSeconds: Int
        ) {
            // Nothing is written unless caching is requested and the result reports success. The
            // default cacheSeconds of 86400 is one day.
            if (useCache && result != null && result.isSuccess()) {
                withContext(Dispatchers.IO) {
                    val value = buildUrl(url, params)
                    val fileCache = FileCache.open(
                        File(FileUtil.getApiCachePath()),
                        (50 * 1024 * 1024).toLong(),
                        Int.MAX_VALUE
                    )
                    try {
                        // Write failures are logged at verbose level and ignored, so the caller
                        // never sees them.
                        fileCache.put(value, result.content, cacheSeconds)
                    } catch (e: Exception) {
                        LogUtil.logVerbose(BaseViewModel::class.java.getName(), e.message)
                    }
                }
            }
        }
    }
}
