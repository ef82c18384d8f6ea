/*
 * Turns smile codes of the form "[smile=N]" in text into image spans drawn from drawables named
 * "emoji_N", or into bracketed names from a fixed id-to-name table. It also holds the emoticon
 * bags returned by the server for the current uid and token. The static block fills the name table
 * for ids 0 to 140 and creates the bag list empty. requestEmojiBags refills that same list on a
 * successful response and posts event 8014, and getBags hands out the live list.
 * parseSmilesWithMeasure and parseSmilesResult share one scanning loop: the first can also gather
 * text widths, while the second counts image spans and collects their codes.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.EmojiSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * for getting pre bundled smile code
 * for pre bundled stickers
 */
public class EmojiUtil {
    /**
     * Indexed by smile id. An id with no entry makes getSmileText produce "[null]".
     */
    private static LinkedHashMap<Integer, String> emojiNames;
    // 表情管理
    private static ArrayList<EmoticonBag> emojiBags;

    static {
        emojiNames = new LinkedHashMap<Integer, String>();
        emojiNames.put(0, "大笑");
        emojiNames.put(1, "可愛");
        emojiNames.put(2, "色");
        emojiNames.put(3, "噓");
        emojiNames.put(4, "親");
        emojiNames.put(5, "呆");
        emojiNames.put(6, "口水");
        emojiNames.put(7, "呲牙");
        emojiNames.put(8, "鬼臉");
        emojiNames.put(9, "害羞");
        emojiNames.put(10, "偷笑");
        emojiNames.put(11, "調皮");
        emojiNames.put(12, "可憐");
        emojiNames.put(13, "敲打");
        emojiNames.put(14, "驚訝");
        emojiNames.put(15, "流感");
        emojiNames.put(16, "委屈");
        emojiNames.put(17, "流淚");
        emojiNames.put(18, "嚎哭");
        emojiNames.put(19, "驚恐");
        emojiNames.put(20, "怒");
        emojiNames.put(21, "酷");
        emojiNames.put(22, "閉嘴");
        emojiNames.put(23, "鄙視");
        emojiNames.put(24, "阿彌佗佛");
        emojiNames.put(25, "奸笑");
        emojiNames.put(26, "睡著");
        emojiNames.put(27, "口罩");
        emojiNames.put(28, "努力");
        emojiNames.put(29, "摳鼻孔");
        emojiNames.put(30, "疑問");
        emojiNames.put(31, "怒罵");
        emojiNames.put(32, "暈");
        emojiNames.put(33, "嘔吐");
        emojiNames.put(34, "汗");
        emojiNames.put(35, "拜一拜");
        emojiNames.put(36, "驚喜");
        emojiNames.put(37, "眨眼");
        emojiNames.put(38, "晚安");
        emojiNames.put(39, "燒香");
        emojiNames.put(40, "流汗");
        emojiNames.put(41, "賣萌");
        emojiNames.put(42, "心碎");
        emojiNames.put(43, "愛心");
        emojiNames.put(44, "鍾情");
        emojiNames.put(45, "唇");
        emojiNames.put(46, "相愛");
        emojiNames.put(47, "握手");
        emojiNames.put(48, "愛人");
        emojiNames.put(49, "鑽石");
        emojiNames.put(50, "戒指");
        emojiNames.put(51, "男孩");
        emojiNames.put(52, "女孩");
        emojiNames.put(53, "多雲");
        emojiNames.put(54, "閃電");
        emojiNames.put(55, "雨");
        emojiNames.put(56, "雪");
        emojiNames.put(57, "太陽");
        emojiNames.put(58, "有時晴");
        emojiNames.put(59, "帽子");
        emojiNames.put(60, "籃球");
        emojiNames.put(61, "足球");
        emojiNames.put(62, "壘球");
        emojiNames.put(63, "網球");
        emojiNames.put(64, "檯球");
        emojiNames.put(65, "咖啡");
        emojiNames.put(66, "啤酒");
        emojiNames.put(67, "乾杯");
        emojiNames.put(68, "檸檬汁");
        emojiNames.put(69, "餐具");
        emojiNames.put(70, "漢堡");
        emojiNames.put(71, "雞腿");
        emojiNames.put(72, "麵條");
        emojiNames.put(73, "冰淇淋");
        emojiNames.put(74, "冰沙");
        emojiNames.put(75, "生日蛋糕");
        emojiNames.put(76, "蛋糕");
        emojiNames.put(77, "糖果");
        emojiNames.put(78, "葡萄");
        emojiNames.put(79, "西瓜");
        emojiNames.put(80, "光盤");
        emojiNames.put(81, "手機");
        emojiNames.put(82, "電話");
        emojiNames.put(83, "電視");
        emojiNames.put(84, "聲音開啟");
        emojiNames.put(85, "聲音關閉");
        emojiNames.put(86, "鈴鐺");
        emojiNames.put(87, "鎖");
        emojiNames.put(88, "放大鏡");
        emojiNames.put(89, "燈泡");
        emojiNames.put(90, "錘子");
        emojiNames.put(91, "煙");
        emojiNames.put(92, "炸彈");
        emojiNames.put(93, "槍");
        emojiNames.put(94, "刀");
        emojiNames.put(95, "藥");
        emojiNames.put(96, "打針");
        emojiNames.put(97, "錢袋");
        emojiNames.put(98, "鈔票");
        emojiNames.put(99, "銀行卡");
        emojiNames.put(100, "手柄");
        emojiNames.put(101, "麻將");
        emojiNames.put(102, "調色板");
        emojiNames.put(103, "電影");
        emojiNames.put(104, "麥克風");
        emojiNames.put(105, "耳機");
        emojiNames.put(106, "音樂");
        emojiNames.put(107, "吉他");
        emojiNames.put(108, "火箭");
        emojiNames.put(109, "飛機");
        emojiNames.put(110, "火車");
        emojiNames.put(111, "公交");
        emojiNames.put(112, "轎車");
        emojiNames.put(113, "出租車");
        emojiNames.put(114, "警車");
        emojiNames.put(115, "自行車");
        emojiNames.put(116, "強");
        emojiNames.put(117, "弱");
        emojiNames.put(118, "OK");
        emojiNames.put(119, "拳頭");
        emojiNames.put(120, "勝利");
        emojiNames.put(121, "鼓掌");
        emojiNames.put(122, "發怒");
        emojiNames.put(123, "骷髏");
        emojiNames.put(124, "糞便");
        emojiNames.put(125, "火");
        emojiNames.put(126, "皇冠");
        emojiNames.put(127, "五角星");
        emojiNames.put(128, "外星人");
        emojiNames.put(129, "父母");
        emojiNames.put(130, "跳舞");
        emojiNames.put(131, "溜");
        emojiNames.put(132, "禮物");
        emojiNames.put(133, "狗");
        emojiNames.put(134, "貓");
        emojiNames.put(135, "豬");
        emojiNames.put(136, "兔子");
        emojiNames.put(137, "小雞");
        emojiNames.put(138, "公雞");
        emojiNames.put(139, "鬼");
        emojiNames.put(140, "聖誕老人");
        // Stays empty until requestEmojiBags gets a successful response.
        emojiBags = new ArrayList<EmoticonBag>();
    }

    /**
     * Pixel widths filled by parseSmilesWithMeasure. smileWidth is added to rather than reset, so
     * a reused instance carries totals across calls.
     */
    public static class SmileMeasure {
        public int textWidth;
        public int smileWidth;
    }

    /**
     * text is the converted sequence. count and smileText record only the codes turned into image
     * spans.
     */
    public static class SmileParseResult {
        public CharSequence text;
        public int count;
        public String smileText;

        public SmileParseResult(CharSequence text, int count, String smileText) {
            this.text = text;
            this.count = count;
            this.smileText = smileText;
        }
    }

    /**
     * Builds the exact form the parsers search for, e.g. id 7 gives "[smile=7]".
     */
    public static class SmileCode {
        public int id;
        public String code;

        public SmileCode(int id) {
            this.id = id;
            this.code = "[smile=" + id + "]";
        }
    }

    /**
     * Serializable so instances can travel with intents or be saved. parse never sets localUrl.
     */
    public static class Emoticon implements Serializable {
        public int bid;
        public int id;
        public String name;
        public String picUrl;
        public String resourceUrl;
        public String localUrl;

        /**
         * The opt getters give 0 or an empty string for missing keys, so a partial object still
         * parses.
         */
        public static Emoticon parse(JSONObject emoticonJsonObject) {
            Emoticon emoticon = new Emoticon();

            emoticon.bid = emoticonJsonObject.optInt("bid");
            emoticon.id = emoticonJsonObject.optInt("id");
            emoticon.name = emoticonJsonObject.optString("name");
            emoticon.picUrl = emoticonJsonObject.optString("pic_url");
            emoticon.resourceUrl = emoticonJsonObject.optString("resource_url");

            return emoticon;
        }

        /**
         * Prefers the local copy, then the resource URL, then the picture URL. It returns an empty
         * string when all three are empty.
         */
        public String getUrl() {
            String url = "";
            if (!TextUtils.isEmpty(localUrl)) {
                url = localUrl;
            } else if (!TextUtils.isEmpty(resourceUrl)) {
                url = resourceUrl;
            } else if (!TextUtils.isEmpty(picUrl)) {
                url = picUrl;
            }
            return url;
        }
    }

    public static class EmoticonBag {
        public int bid; // 礼包ID
        public long endTime; // 礼包到期时间
        public String picUrl; // 礼包缩略图
        public int emoticonNum; // 礼包内表情数量
        public ArrayList<Emoticon> emoticons;

        public static EmoticonBag parse(JSONObject bagJsonObject) {
            EmoticonBag emoticonBag = new EmoticonBag();

            emoticonBag.bid = bagJsonObject.optInt("bid");
            // The server value is in seconds and is stored in milliseconds, e.g. 1500 becomes
            // 1500000.
            emoticonBag.endTime = bagJsonObject.optLong("end_time") * 1000;
            bagJsonObject.optString("name");
            emoticonBag.picUrl = bagJsonObject.optString("pic_url");
            // Taken from the server as sent; it is not checked against the size of the emoticons
            // list.
            emoticonBag.emoticonNum = bagJsonObject.optInt("emoticon_num");
            emoticonBag.emoticons = new ArrayList<Emoticon>();

            JSONArray emoticons = bagJsonObject.optJSONArray("emoticons");
            if (emoticons != null) {
                // A bag without an "emoticons" array keeps an empty, non-null list.
                for (int i = 0; i < emoticons.length(); i++) {
                    Emoticon emoticon = Emoticon.parse(emoticons.optJSONObject(i));
                    emoticonBag.emoticons.add(emoticon);
                }
            }

            return emoticonBag;
        }
    }

    /**
     * Returns the shared list itself, so callers see the cleared-then-refilled contents after each
     * successful request.
     */
    public static ArrayList<EmoticonBag> getBags() {
        return emojiBags;
    }

    public static SpannableString createEmojiSpan(Context context, String smileCode, int id, int size) {
        SpannableString spanString = new SpannableString(smileCode);
        try {
            // getIdentifier returns 0 when no "emoji_<id>" drawable exists. getDrawable then
            // throws NotFoundException, and the caught case returns the plain code text without a
            // span.
            int imageId = context.getResources().getIdentifier("emoji_" + id, "drawable",
                    context.getPackageName());
            Drawable drawable = context.getResources().getDrawable(imageId);
            // size is in dp and is converted before it sets the square bounds of the image.
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(size), ScreenUtil.dpToPx(size));

            // The second argument is true only for size 15.
            EmojiSpan imageSpan = new EmojiSpan(drawable, 15 == size);
            spanString.setSpan(imageSpan, 0, smileCode.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return spanString;
    }

    // get the smileText from the pre bundled smile
    public static String getSmileText(int smileId) {
        // Wraps the table name in brackets, e.g. 0 gives "[大笑]".
        return "[" + emojiNames.get(smileId) + "]";
    }

    // transfer from smile code to CharSequence, smile code is pre bundled
    public static CharSequence parseSmiles(Context context, CharSequence content, int size) {
        // Replaces codes with images and skips all measuring.
        return parseSmilesWithMeasure(context, content, size, false, null, null);
    }

    // pre bundled smile to smile text
    public static CharSequence parseSmilesWithMeasure(Context context, CharSequence content,
            int size, boolean isNeedEscape, Paint paint, SmileMeasure smilePart) {
        // Text without any code is returned as the original object, so any spans it already holds
        // are kept.
        if (content == null) {
            return "";
        }

        String oldText = content.toString();
        if (!oldText.contains("[smile=")) {
            return content;
        }

        SpannableStringBuilder escapeText = new SpannableStringBuilder();
        int curr = 0;

        // Trace for "hi[smile=3]x": the code starts at 2, so "hi" is copied; "]" is at 10, so curr
        // becomes 11 and the code "[smile=3]" is handled; the next search from 11 finds nothing,
        // and "x" is appended.
        while (curr <= oldText.length() - 1) {
            int smileBegin = oldText.indexOf("[smile=", curr);
            if (-1 == smileBegin) {
                escapeText.append(content.subSequence(curr, content.length()));
                return escapeText;
            }

            escapeText.append(content.subSequence(curr, smileBegin));
            // The first "]" after the start closes the code. "[smile=[smile=2]" therefore becomes
            // one code whose id fails to parse, and it is kept as written.
            int smileEnd = oldText.indexOf("]", smileBegin);
            if (-1 == smileEnd) {
                escapeText.append(content.subSequence(smileBegin, content.length()));
                return escapeText;
            }

            curr = smileEnd + 1;
            CharSequence smileCode = content.subSequence(smileBegin, smileEnd + 1);

            Integer smileId;
            try {
                // Index 7 skips the seven characters of "[smile=" and the last index drops "]".
                // "[smile=]" or "[smile=a]" throws, and the code is copied unchanged.
                String smileIdStr = smileCode.subSequence(7, smileCode.length() - 1).toString();
                smileId = Integer.valueOf(smileIdStr);
            } catch (NumberFormatException nfe) {
                escapeText.append(smileCode);
                continue;
            }

            CharSequence smileText;
            // Escape mode writes the bracketed table name; otherwise the code text is replaced by
            // an image span of the given size.
            if (isNeedEscape) {
                smileText = getSmileText(smileId);
                escapeText.append(smileText);
            } else {
                smileText = createEmojiSpan(context, smileCode.toString(), smileId, size);
                escapeText.append(smileText);
            }

            if (null != paint && null != smilePart) {
                // Each code adds its raw text width minus the image width, i.e. how much shorter
                // the rendered line is. This also happens in escape mode.
                smilePart.smileWidth += paint.measureText(smileCode.toString()) - ScreenUtil.dpToPx(size);
            }
        }

        if (null != paint && null != smilePart) {
            // Raw width of the whole text minus the accumulated savings gives the width of the
            // text apart from the smiles.
            smilePart.textWidth = (int)paint.measureText(content.toString()) - smilePart.smileWidth;
        }

        return escapeText;
    }

    // preBundled stickers
    public static SmileParseResult parseSmilesResult(Context context, CharSequence content, int size, boolean isNeedEscape) {
        if (content == null) {
            return new SmileParseResult("", 0, "");
        }

        String oldText = content.toString();
        if (!oldText.contains("[smile=")) {
            return new SmileParseResult(content, 0, "");
        }

        SpannableStringBuilder escapeText = new SpannableStringBuilder();
        int curr = 0, smileCount = 0;
        CharSequence smileText;
        String smileTextAll = "";

        while (curr <= oldText.length() - 1) {
            int smileBegin = oldText.indexOf("[smile=", curr);
            if (-1 == smileBegin) {
                escapeText.append(content.subSequence(curr, content.length()));
                return new SmileParseResult(escapeText, smileCount, smileTextAll);
            }

            escapeText.append(content.subSequence(curr, smileBegin));
            int smileEnd = oldText.indexOf("]", smileBegin);
            if (-1 == smileEnd) {
                escapeText.append(content.subSequence(smileBegin, content.length()));
                return new SmileParseResult(escapeText, smileCount, smileTextAll);
            }

            curr = smileEnd + 1;
            CharSequence smileCode = content.subSequence(smileBegin, smileEnd + 1);

            Integer smileId;
             try {
                 String smileIdStr = smileCode.subSequence(7, smileCode.length() - 1).toString();
                 smileId = Integer.valueOf(smileIdStr);
             } catch (NumberFormatException nfe) {
                 escapeText.append(smileCode);
                 continue;
             }

            if (isNeedEscape) {
                smileText = getSmileText(smileId);
                escapeText.append(smileText);

            } else {
                smileText = createEmojiSpan(context, smileCode.toString(), smileId, size);
                smileCount++;
                // Codes are joined in order of appearance, e.g. "[smile=1][smile=5]".
                smileTextAll += smileCode.toString();

                escapeText.append(smileText);
            }
        }

        return new SmileParseResult(escapeText, smileCount, smileTextAll);
    }

    // 请求表情包
    public static void requestEmojiBags(boolean allMode) {
        // With allMode true nothing is requested and the current list is left unchanged.
        if (allMode) {
            return;
        }

        LogUtil.logDebug(EmojiUtil.class.getSimpleName(), "requestMyEmojiBags");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "emoticon.getUserEmoticonBag");
        params.put("from", 1);
        // The callback runs the parse only when the HTTP status is 200 and ResponseParser reports
        // success.
        HttpUtils.request(UrlConfig.webIndexUrl, "emoticon.getUserEmoticonBag",
                HttpUtils.HttpMethod.GET, params, (stateCode, content, cacheLife, param) -> {
                        if (stateCode == 200) {
                            try {
                                JSONObject json = new JSONObject(content);
                                if (ResponseParser.isSuccess(json)) {
                                    // The list is cleared before the "bags" array is checked. A
                                    // successful response without that array leaves it empty and
                                    // posts no event.
                                    emojiBags.clear();

                                    JSONArray bagsArray = ResponseParser.getData(json).optJSONArray("bags");
                                    if (bagsArray != null) {
                                        for (int i = 0; i < bagsArray.length(); i++) {
                                            // getJSONObject throws on a non-object entry. The
                                            // handler below then leaves the list holding only the
                                            // bags parsed before it.
                                            EmoticonBag emoticonBag = EmoticonBag.parse(bagsArray
                                                    .getJSONObject(i));
                                            emojiBags.add(emoticonBag);
                                        }

                                        // Event 8014 is posted only after the list has been
                                        // refilled.
                                        EventBus.EventMessage eventMessage = new EventBus.EventMessage(8014);
                                        EventBus.getInstance().post(eventMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                }, 0, null);
    }
}
