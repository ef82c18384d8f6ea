/*
 * Parses a notice message from JSON into public fields. Top-level keys give uid, type, timestamp
 * and name. The "info" key holds a JSON string that is parsed again for body, gift, song, comment,
 * answer and cover details, and an optional subtype may override the type. JSON errors are
 * swallowed, so a partly filled item is returned.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {
    public String mAnswer;
    public String mBody;
    public String mAuthor;
    public String mCover;
    public String mGift;
    public String mName;
    public String mSong;
    public String mComment;
    public String mAnswerNick;

    public long mAnswerId;
    public int mSongId;

    public int emojiId;
    public int mAnswerEmojiId;

    public int mSubType;

    public int mId;
    public int mUid;
    public int mType;

    public int mAnswerUid;
    public long mTime;
    /**
     * The parser never sets this flag, so it stays false on parsed items.
     */
    public boolean mIsRead;

    /**
     * Leaves every field at its default; parseNoticeItemFromJson fills only the keys it finds.
     */
    public MessageItem() {
    }



    public static MessageItem parseNoticeItemFromJson(JSONObject json) {
        MessageItem item = new MessageItem();
        try {
            if (json.has("uid")) {
                item.mUid = json.getInt("uid");
            }
            if (json.has("type")) {
                item.mType = json.getInt("type");
            }
            if (json.has("timestamp")) {
                item.mTime = json.getLong("timestamp");
            }
            if (json.has("name")) {
                // This top-level name is overwritten later if the nested info object also carries
                // a name.
                item.mName = json.getString("name");
            }
            if (json.has("info")) {
                String jsonInfo = json.getString("info");
                // The info value is a string that must itself be valid JSON; if it is not, the
                // exception skips every nested field below.
                JSONObject info = new JSONObject(jsonInfo);
                if (info.has("name")) {
                    item.mName = info.getString("name");
                }
                if (info.has("body")) {
                    item.mBody = info.getString("body");
                }
                if (info.has("gift")) {
                    item.mGift = info.getString("gift");
                }
                if (info.has("song")) {
                    item.mSong = info.getString("song");
                }
                if (info.has("author")) {
                    item.mAuthor = info.getString("author");
                }
                if (info.has("song_id")) {
                    item.mSongId = info.getInt("song_id");
                }
                if (info.has("comment")) {
                    item.mComment = info.getString("comment");
                }
                if (info.has("answer")) {
                    item.mAnswer = info.getString("answer");
                }
                if (info.has("answer_uid")) {
                    item.mAnswerUid = info.getInt("answer_uid");
                }
                if (info.has("answer_nick")) {
                    item.mAnswerNick = info.getString("answer_nick");
                }
                if (info.has("cover")) {
                    item.mCover = info.getString("cover");
                }
                if (info.has("answer_id")) {
                    item.mAnswerId = info.getLong("answer_id");
                }
                // optInt gives 0 when these keys are absent or not numeric, so these two lines
                // never throw.
                item.emojiId = info.optInt("emoji_id");
                item.mAnswerEmojiId = info.optInt("answer_emoji_id");


                // 按subtype改写通知类型
                if (info.has("subtype")){
                    String string = info.getString("subtype");
                    if ( string != null){
                        if (string.equals("praise")){
                            item.mSubType = 1031;
                        } else if ( string.equals("focus") ) {
                            item.mType = 97;
                            item.mSubType = 1032;
                        } else if ( string.equals("chorus")){
                            item.mType = 96;
                            item.mSubType = 1033;
                        }
                    }
                }


            }
        } catch (JSONException e) {
        }
        return item;
    }


}
