/*
 * Parses the LBS JSON into three server endpoints: online messages, voice data and loss
 * retransmission. Each endpoint has an IP and a port array.
 */
package com.quavovo.hsing.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KTV房间内，获取到的 LBS 信息。
 */
public class KtvRoomLbs {

    public String mOnlineIp;// 系统消息获取Ip
    public short[] mOnlinePorts;// 系统消息获取Port
    public String mVoiceIp;// 歌声Ip
    public short[] mVoicePorts;// 歌声Port
    public String mRetransmissionIp;// 丢包重传Ip
    public short[] mRetransmissionPorts;// 丢包重传Port


    public static KtvRoomLbs parseJson(JSONObject json) throws JSONException {
        KtvRoomLbs lbs = new KtvRoomLbs();
        // A section that is missing leaves its IP and ports null. A section that is present but
        // lacks "ip" or "ports" makes getString or getJSONArray throw JSONException.
        if (json.has("users_online")) {
            JSONObject onlineObj = json.getJSONObject("users_online");
            lbs.mOnlineIp = onlineObj.getString("ip");
            JSONArray portArr = onlineObj.getJSONArray("ports");
            lbs.mOnlinePorts = new short[portArr.length()];
            for (int i = 0; i < portArr.length(); i++) {
                // optInt gives 0 for non-numeric entries. The cast keeps the low 16 bits, so a
                // port of 40000 is stored as -25536.
                lbs.mOnlinePorts[i] = (short) portArr.optInt(i);
            }
        }

        if (json.has("voice_data")) {
            JSONObject voiceObj = json.getJSONObject("voice_data");
            lbs.mVoiceIp = voiceObj.getString("ip");
            JSONArray portArr = voiceObj.getJSONArray("ports");
            lbs.mVoicePorts = new short[portArr.length()];
            for (int i = 0; i < portArr.length(); i++) {
                lbs.mVoicePorts[i] = (short) portArr.optInt(i);
            }
        }

        if (json.has("loss_retransmission")) {
            JSONObject retransmissionObj = json.getJSONObject("loss_retransmission");
            lbs.mRetransmissionIp = retransmissionObj.getString("ip");
            JSONArray portArr = retransmissionObj.getJSONArray("ports");
            lbs.mRetransmissionPorts = new short[portArr.length()];
            for (int i = 0; i < portArr.length(); i++) {
                lbs.mRetransmissionPorts[i] = (short) portArr.optInt(i);
            }
        }

        return lbs;
    }
}
