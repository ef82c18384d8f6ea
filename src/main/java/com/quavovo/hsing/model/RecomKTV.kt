/*
 * Parses a recommended KTV entry when it is constructed: the "room" object becomes kroom and
 * songName, and each "msg" element becomes a UserText in texts.
 */
package com.quavovo.hsing.model

import org.json.JSONObject

data class RecomKTV(val json: JSONObject?) {
    val texts = arrayListOf<UserText>()
    var kroom: KRoom? = null
    var songName: String? = null
    init {
        json?.let {
            // "msg" is read only inside this block, so a null json or a missing "room" leaves
            // texts empty and kroom null.
            it.optJSONObject("room")?.let { room ->
                kroom = KRoom.parseToKRoom(room)
                songName = kroom?.songName
                // messages sit at the top level, beside "room"
                it.optJSONArray("msg")?.let {
                    val len = it.length()
                    for (i in 0 until len) {
                        val textObj = it.optJSONObject(i)
                        texts.add(UserText(textObj))
                    }
                }
            }
        }
    }



}
