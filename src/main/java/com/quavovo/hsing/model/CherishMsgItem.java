/*
 * Builds a message item from a JSON object, copying each known key into a public field only when
 * that key is present; absent keys keep Java defaults. TrueLoveType pairs the cherish sub-kinds
 * with the integer codes 11 to 14 that getType returns.
 */
package com.quavovo.hsing.model;

import org.json.JSONObject;

public class CherishMsgItem {
    public long mTime;
    public String mName;
    public String mBody;
    public int mType;
    public int mTrueLoveSubType;
    public int mUid;
    public String title; //活动标题
    public String content; //活动内容
    public String due_time; //活动截止时间
    // for cherish msg.
    public String deduction_time; //预计扣减时间
    public int deduction_coin; //扣减金币
    public String anchor_name; //主播昵称
    /**
     * Each constant carries a fixed code; for example, CHERISH_PRE_DEDUCTION.getType() returns 13.
     */
    public enum TrueLoveType{
        CHERISH_EXPIRE(11),
        CHERISH_AWARD(12),
        CHERISH_PRE_DEDUCTION(13),
        CHERISH_DEDUCTION(14);

        private int type;
        TrueLoveType(int type){
            this.type = type;
        }
        public int getType(){
            return type;
        }
    }
    public static CherishMsgItem parseFromJson(JSONObject json){
        CherishMsgItem item = new CherishMsgItem();
        try {
            // Each has() check stops a missing key from throwing, so a partial payload still
            // yields an item; this parser never sets mTime, mBody, mType or mUid.
            if(json.has("trueLoveSubType"))
                item.mTrueLoveSubType = json.getInt("trueLoveSubType");
            if (json.has("name"))
                item.mName = json.getString("name");
            if (json.has("title"))
                item.title = json.getString("title");
            if (json.has("content"))
                item.content = json.getString("content");
            if (json.has("due_time"))
                item.due_time = json.getString("due_time");
            if (json.has("deduction_time"))
                item.deduction_time = json.getString("deduction_time");
            if (json.has("deduction_coin"))
                item.deduction_coin = json.getInt("deduction_coin");
            if (json.has("anchor_name"))
                item.anchor_name = json.getString("anchor_name");
        }catch (Exception e){
            return item;
        }
        return item;
    }
}
