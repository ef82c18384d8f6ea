/*
 * Copies user fields out of a JSON object once, when it is constructed.
 */
package com.quavovo.hsing.model

import org.json.JSONObject

data class UserText(val json:JSONObject){
    var uid = 0
    var avatar:String? = null
    var nick:String? = null
    var sex = 0
    var text:String? = null

    /**
     * Missing keys yield 0 or empty strings, not null, and equals compares only json.
     */
    init{
        uid = json.optInt("uid")
        avatar = json.optString("avatar")
        nick = json.optString("nick")
        sex = json.optInt("sex")
        text = json.optString("text")
    }
}
