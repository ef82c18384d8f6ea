/*
 * Closed set of payloads: either an HTTP request's full settings or a chat message.
 */
package com.quavovo.hsing.model

import com.quavovo.hsing.utils.http.HttpUtils
import org.json.JSONObject

sealed class ValidateData {

    /**
     * Carries every argument of one HTTP call, including the callback, headers, timeout, signing
     * flag and sync flag.
     */
    data class ValidateHTTP(val urlStr:String?, val action:String?,
                            val requestMethod: HttpUtils.HttpMethod?,
                            val params: HashMap<String, Any>?,
                            val listener: HttpUtils.ResultCallback?,
                            val taskId:Int,
                            val info:Any?,
                            val headerMap:HashMap<String,String>?,
                            val timeout: Int, val needSign:Boolean, val isSync:Boolean) : ValidateData()
    /**
     * Pairs an IMMessage with a JSON object, and either of them may be null.
     */
    data class ValidateChat(val imm : IMMessage?,val json : JSONObject?) : ValidateData()
}
