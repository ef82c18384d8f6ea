/*
 * Holds a room's identity (name, id, type, owner, seat limit, picture) plus a nested Propers bag
 * of room settings, and derives the room's play mode from them. Every mode check reads
 * Propers.mode first and looks at Propers.pk only when mode is not 1, 2 or 3; getMode folds both
 * into one code. Bulletin, intro and password live inside Propers and are reached through
 * forwarding accessors, so they follow whichever Propers object setPropers last installed. The
 * picture URL and video-support flag are filled only by initKRoomInfo from a KRoom.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.StringFormatter;

import java.io.Serializable;

public class KRoomInfo implements Serializable {
    public static final int LIVE_TYPE_NORMAL = 0;
    public static final int LIVE_TYPE_ANCHOR = 1;
    public static final int LIVE_TYPE_OFFICIAL = 2;
    public static final int LIVE_TYPE_ANCHOR_RADIO = 4;
    public static final int LIVE_TYPE_OFFICIAL_RADIO = 5;

    public static final int CONTROL_TYPE_ONE_TALK_OPEN_MIC = 0;
    public static final int CONTROL_TYPE_ONE_TALK_CLOSE_MIC = 1;

    private String name;//房间名
    private String pic_url;
    private int roomId;
    private int type; //房间类型
    private int owner;
    private int limit;

    /**
     * Starts as an empty Propers with mode and pk both 0, so a fresh room reports getMode() as 0
     * and isNotPk() as true; setPropers keeps this field non-null.
     */
    private Propers propers = new Propers();

    private boolean isVideoSupport;

    /**
     * Each mode check reads propers.mode live, so the answer changes as soon as setPropers swaps
     * in another Propers object.
     */
    public boolean isKMultiRadio() {
        return propers.getMode() == 1;
    }
    public boolean isKMultiKtv(){
        return propers.getMode() == 2;
    }
    public boolean isMelee(){
        return propers.getMode() == 3;
    }
    //是否是家族PK
    public boolean isFamilyPk() {
        // The mode guard means a pk of 2 counts only in ordinary mode; with mode 1, 2 or 3 the pk
        // field is ignored by all three PK checks.
        return !isKMultiRadio()&&!isKMultiKtv() && !isMelee() && propers.getPk() == 2;
    }
    //是否是普通PK
    public boolean isNormalPk() {
        return !isKMultiRadio()&&!isKMultiKtv() && !isMelee() && propers.getPk() == 1;
    }
    //是否是擂台赛
    public boolean isRingPk() {
        return !isKMultiRadio()&&!isKMultiKtv() && !isMelee() && propers.getPk() == 3;
    }
    //是否不是PK
    public boolean isNotPk() {
        // Not an exact complement of the three checks above: with mode 0 and a pk of 4, all four
        // methods return false.
        return isKMultiRadio()||isKMultiKtv() || isMelee() || propers.getPk() == 0;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * A null argument is ignored and the old Propers kept, which keeps the unguarded propers
     * dereferences throughout this class from hitting null.
     */
    public void setPropers(Propers pr) {
        if (pr != null) {
            this.propers = pr;
        }
    }

    public Propers getPropers() {
        return propers;
    }

    /**
     * Folds mode and pk into one code: mode 1 gives 4, mode 2 gives 6, mode 3 gives 7, otherwise
     * the raw pk is returned. For example mode 2 with pk 1 yields 6, while mode 0 with pk 3 yields
     * 3. The codes 4, 6 and 7 stay distinct from pk codes 0 to 3 only while pk keeps to that
     * range.
     */
    public int getMode() {
        if (isKMultiRadio()) {
            return 4;
        }
        if(isKMultiKtv()){
            return 6;
        }
        if (isMelee()) {
            return 7;
        }
        return propers.getPk();
    }

    /**
     * Most numeric settings are stored as raw strings and converted on every read through
     * StringFormatter, so the setters accept text unchecked; pk, mode, allow_host, gm_closed,
     * hidden_country and the gift challenge fields are kept as int instead.
     */
    public static class Propers implements Serializable {

        String passwd;// 密码
        String live_type;
        String arena_condition;
        String room_rank;//房间等级
        String room_score;//房间积分
        String roompk_score;//房间pk积分
        String roompk_next_lvl_score;//升到下一个等级所需积分
        String roompk_lvl_img;//pk房间等级标签
        String live_time;
        String bulletin;
        String intro;
        String arena_opened;
        String mic_limit;// 麦位限制
        int allow_host;// 是否允许房管
        int pk;
        String last_title;
        String last_tagId;
        String last_tagName;
        private String user_bitrate;
        private String media_sdk;
        private String theme_resource_url;//主题包下载url
        private String theme_preview_img;//主题图路径
        private int gift_challenge_score;
        private int gift_challenge_timelong;
        private int gift_challenge;
        private String anchor_bitrate;
        int gm_closed;
        String charm_clean;
        int hidden_country;// 隐藏国家地区信息
        private String less_win_more_opened;//是否开启少赢多玩模式
        String mic_control;
        /**
         * 房间类型  0：普通房间 1：电台房间
         */
        int mode;
        private String radio_ktv_opened;//是否开启开启一起听 k歌 逻辑
        private String less_win_more_mode;//少赢多玩模式类型
        /**
         * Parsed from the stored text on every call, so a new setMic_control value is seen at once
         * with no cached int to refresh.
         */
        public int getMic_control() {
            return StringFormatter.parseIntSafe(mic_control);
        }

        public void setMic_control(String mic_control) {
            this.mic_control = mic_control;
        }

        public String getPasswd() {
            return passwd;
        }

        public void setPasswd(String passwd) {
            this.passwd = passwd;
        }

        public int getLive_type() {
            return StringFormatter.parseIntSafe(live_type);
        }

        public void setLive_type(String live_type) {
            this.live_type = live_type;
        }

        public String getBulletin() {
            return bulletin;
        }

        public void setBulletin(String bulletin) {
            this.bulletin = bulletin;
        }

        /**
         * Lazily fills an empty intro with the localized no-intro string and stores it back, so
         * after the first read the field is no longer empty and later reads skip the lookup. Null
         * and the empty string both trigger it, and the ResourceHelper singleton must be usable
         * whenever this runs.
         */
        public String getIntro() {
            if (TextUtils.isEmpty(intro)) {
                intro = ResourceHelper.getInstance().getString(R.string.kroom_no_intro);
            }
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getArena_opened() {
            return arena_opened;
        }

        public void setArena_opened(String arena_opened) {
            this.arena_opened = arena_opened;
        }

        public int getArena_condition() {
            return StringFormatter.parseIntSafe(arena_condition);
        }

        public void setArena_condition(String arena_condition) {
            this.arena_condition = arena_condition;
        }

        public void setMic_limit(String mic_limit) {
            this.mic_limit = mic_limit;
        }

        public int getAllow_host() {
            return allow_host;
        }

        public void setAllow_host(int allow_host) {
            this.allow_host = allow_host;
        }

        public int getPk() {
            return pk;

        }

        public void setPk(int pk) {
            this.pk = pk;
        }

        /**
         * Returned as long rather than int, parsed with parseLongSafe from the stored text each
         * time.
         */
        public long getLive_time() {
            return StringFormatter.parseLongSafe(live_time);
        }

        public void setLive_time(String live_time) {
            this.live_time = live_time;
        }

        public String getLast_title() {
            return last_title;
        }

        public void setLast_title(String last_title) {
            this.last_title = last_title;
        }

        public String getLast_tagId() {
            return last_tagId;
        }

        public void setLast_tagId(String last_tagId) {
            this.last_tagId = last_tagId;
        }

        public String getLast_tagName() {
            return last_tagName;
        }

        public void setLast_tagName(String last_tagName) {
            this.last_tagName = last_tagName;
        }

        /**
         * Only the value 1 reads as true; 0 and any other number read as false.
         */
        public boolean getHidden_country() {
            return hidden_country == 1;
        }

        public void setHidden_country(int hidden_country) {
            this.hidden_country = hidden_country;
        }

        public int getMic_limit() {
            return StringFormatter.parseIntSafe(mic_limit);
        }

        public int getRoom_rank() {
            return StringFormatter.parseIntSafe(room_rank);
        }

        public void setRoom_rank(String room_rank) {
            this.room_rank = room_rank;
        }

        public int getRoom_score() {
            return StringFormatter.parseIntSafe(room_score);
        }

        public void setRoom_score(String room_score) {
            this.room_score = room_score;
        }

        public int getRoompk_score() {
            return StringFormatter.parseIntSafe(roompk_score);
        }

        public void setRoompk_score(String roompk_score) {
            this.roompk_score = roompk_score;
        }

        public int getRoompk_next_lvl_score() {
            return StringFormatter.parseIntSafe(roompk_next_lvl_score);
        }

        public void setRoompk_next_lvl_score(String roompk_next_lvl_score) {
            this.roompk_next_lvl_score = roompk_next_lvl_score;
        }

        public String getRoompk_lvl_img() {
            return roompk_lvl_img;
        }

        public void setRoompk_lvl_img(String roompk_lvl_img) {
            this.roompk_lvl_img = roompk_lvl_img;
        }

        public int getUser_bitrate() {
            // Both null and the empty string fall back to 24000. Other text is passed to
            // Integer.valueOf.
            if (TextUtils.isEmpty(user_bitrate)) {
                return 24000;
            }
            return Integer.valueOf(user_bitrate);
        }

        public void setUser_bitrate(String user_bitrate) {
            this.user_bitrate = user_bitrate;
        }

        public String getMedia_sdk() {
            return media_sdk;
        }

        public void setMedia_sdk(String media_sdk) {
            this.media_sdk = media_sdk;
        }

        public int getCharmClean() {
            return StringFormatter.parseIntSafe(charm_clean);
        }

        public void setCharmClean(String charm_clean) {
            this.charm_clean = charm_clean;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public String getTheme_resource_url() {
            return theme_resource_url;
        }

        public void setTheme_resource_url(String theme_resource_url) {
            this.theme_resource_url = theme_resource_url;
        }

        public String getTheme_preview_img() {
            return theme_preview_img;
        }

        public void setTheme_preview_img(String theme_preview_img) {
            this.theme_preview_img = theme_preview_img;
        }

        public int getGift_challenge_score() {
            return gift_challenge_score;
        }

        public void setGift_challenge_score(int gift_challenge_score) {
            this.gift_challenge_score = gift_challenge_score;
        }

        public int getGift_challenge_timelong() {
            return gift_challenge_timelong;
        }

        public void setGift_challenge_timelong(int gift_challenge_timelong) {
            this.gift_challenge_timelong = gift_challenge_timelong;
        }

        public int getGift_challenge() {
            return gift_challenge;
        }

        public void setGift_challenge(int gift_challenge) {
            this.gift_challenge = gift_challenge;
        }

        /**
         * Same pattern as getUser_bitrate but with a default of 64000: null or empty text returns
         * 64000, anything else goes through Integer.valueOf, which throws NumberFormatException
         * for text such as "64k".
         */
        public int getAnchor_bitrate() {
            if (TextUtils.isEmpty(anchor_bitrate)) {
                return 64000;
            }
            return Integer.valueOf(anchor_bitrate);
        }

        public void setAnchor_bitrate(String anchor_bitrate) {
            this.anchor_bitrate = anchor_bitrate;
        }

        public int getGm_closed() {
            return gm_closed;
        }

        public void setGm_closed(int gm_closed) {
            this.gm_closed = gm_closed;
        }

        /**
         * Kept as text and read as an int flag, while the matching less_win_more_mode below stays
         * a raw string with no conversion.
         */
        public int getLess_win_more_opened() {
            return StringFormatter.parseIntSafe(less_win_more_opened);
        }

        public void setLess_win_more_opened(String less_win_more_opened) {
            this.less_win_more_opened = less_win_more_opened;
        }
        public int getRadio_ktv_opened() {
            return StringFormatter.parseIntSafe(radio_ktv_opened);
        }

        public void setRadio_ktv_opened(String radio_ktv_opened) {
            this.radio_ktv_opened = radio_ktv_opened;
        }
        public String getLess_win_more_mode() {
            return less_win_more_mode;
        }

        public void setLess_win_more_mode(String less_win_more_mode) {
            this.less_win_more_mode = less_win_more_mode;
        }
    }


    /**
     * Bulletin, intro and password are stored only in Propers; these forwarders read and write the
     * current propers object, so values set here are lost if setPropers later installs a different
     * Propers.
     */
    public String getBulletin() {
        return getPropers().getBulletin();
    }

    public void setBulletin(String bulletin) {
        getPropers().setBulletin(bulletin);
    }

    public String getIntro() {
        // Goes through Propers.getIntro, so an empty intro comes back as the localized placeholder
        // and that placeholder is also written into propers.
        return getPropers().getIntro();
    }

    public void setIntro(String intro) {
        getPropers().setIntro(intro);
    }

    public String getPasswd() {
        return getPropers().getPasswd();
    }

    public void setPasswd(String passwd) {
        getPropers().setPasswd(passwd);
    }

    /**
     * There is no setter for pic_url; in this class only initKRoomInfo assigns it.
     */
    public String getPic_url() {
        return pic_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    /**
     * Copies only the picture URL and video-support flag from the KRoom; name, id, type, owner,
     * limit and propers are left as they are. A null room changes nothing.
     */
    public void initKRoomInfo(KRoom room) {
        if (room == null) {
            return;
        }
        this.pic_url = room.getPic_url();
        this.isVideoSupport = room.isVideoSupport();
    }
}
