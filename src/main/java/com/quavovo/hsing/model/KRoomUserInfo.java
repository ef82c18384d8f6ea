/*
 * Holds one user as seen inside a K room, built either field by field or by copying a UserInfo
 * through convertKroomFromUserInfo. Identity, names and role sit on the outer object, and most
 * profile, family, mic and ticket data sit in the nested Propers. Propers keeps almost every value
 * as a string and parses it to int on read, so bad or missing text reads as a default instead of
 * throwing. Equality and hashing use only the uid, and getRoleName turns the role code into a
 * localized label.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.Serializable;

/**
 * K房中的用户
 *
 */
public class KRoomUserInfo implements Serializable {

    //房间内权限的定义
    public static final int ROLE_NONE = 0;
    //访客
    public static final int ROLE_GUEST = 10;
    public static final int ROLE_MEMBER = 100;
    //vip
    public static final int ROLE_VIP = 300;
    //管理员
    public static final int ROLE_ADMIN = 400;
    //K房主
    public static final int ROLE_OWNER = 500;
    public static final int ROLE_SOWNER = 1000;
    //禁言定义
    public static final int ROLE_BLACK = 2000;
    //封号
    public static final int ROLE_LOCK = 3000;

    public static final int ROLE_OTHER = 9999;

    /**
     * The anchor flag and the anchor change action share values: YES and ADD are both 1, NO and
     * DELETE are both 0.
     */
    public static final int ROOM_ANCHOR_YES = 1;
    public static final int ROOM_ANCHOR_NO = 0;
    //撤销权限
    public static final int ROOM_ANCHOR_DELETE = 0;
    //增加权限
    public static final int ROOM_ANCHOR_ADD = 1;

    /**
     * The only field that equals and hashCode look at, and the last fallback for getNameOrNick.
     */
    protected int uid;
    //用户的昵称
    protected String nick;
    //用户的名字
    protected String name;
    //用户在房间内的权限
    protected int role;
    //用户的属性信息
    protected Propers propers = new Propers();
    /**
     * Keeps the UserInfo that convertKroomFromUserInfo copied from, so callers can reach fields
     * that were not copied.
     */
    private UserInfo userInfo;

    public int tickets;

    /**
     * Fills the given instance in place and returns that same instance. userInfo must not be null,
     * because its fields are read straight away. The name and role fields are left untouched.
     */
    public static KRoomUserInfo convertKroomFromUserInfo(KRoomUserInfo roomUserInfo, UserInfo userInfo) {
        roomUserInfo.setUserInfo(userInfo);
        roomUserInfo.setUid(userInfo.uid);
        roomUserInfo.setNick(userInfo.nick);
        // Numeric UserInfo values go through String.valueOf because Propers stores text. Its
        // getters parse them back, so a level of 7 is stored as "7" and read again as 7.
        roomUserInfo.setSingerTitleLv(String.valueOf(userInfo.singerTitleLv));
        roomUserInfo.setSingerLv(String.valueOf(userInfo.singerLv));
        // mTagImg feeds both identity, through this call, and tag_img, at the end of the method.
        // getIdentity parses it as an int, and getTag_img returns it as text.
        roomUserInfo.setIdentity(String.valueOf(userInfo.mTagImg));
        roomUserInfo.setZone(userInfo.zone);
        roomUserInfo.setSign(userInfo.sign);
        roomUserInfo.setFansNum(String.valueOf(userInfo.fansNum));
        roomUserInfo.setWorksNum(String.valueOf(userInfo.musicAmount));
        roomUserInfo.setAvatar(userInfo.headImg);
        roomUserInfo.setIsVip(String.valueOf(userInfo.mIsVip));
        roomUserInfo.setVipLevel(String.valueOf(userInfo.mVipLevel));
        roomUserInfo.getPropers().setSex(String.valueOf(userInfo.sex));
        roomUserInfo.getPropers().setIs_noble(String.valueOf(userInfo.isNoble));//是否vvip
        roomUserInfo.getPropers().setNb_type(String.valueOf(userInfo.nb_type));
        roomUserInfo.getPropers().setFamilyName(String.valueOf(userInfo.familyName));
        roomUserInfo.getPropers().setFid(String.valueOf(userInfo.fid));//家族ID
        roomUserInfo.getPropers().setfGuardLv(String.valueOf(userInfo.fGuardLv));//家族守护
        roomUserInfo.getPropers().setFalias(String.valueOf(userInfo.getFamilyAlias()));//家族名
        roomUserInfo.getPropers().setResource_url(userInfo.card_resource_url);
        roomUserInfo.getPropers().setFont_color(userInfo.card_font_color);//文字颜色
        roomUserInfo.getPropers().setAvatar_frame(userInfo.avatar_frame);//头像框
        roomUserInfo.getPropers().setTag_img(userInfo.mTagImg);
        roomUserInfo.getPropers().setAliasUid(String.valueOf(userInfo.aliasUid));
        roomUserInfo.getPropers().setMedals(userInfo.getRecentMedals());//勋章数据
        return roomUserInfo;
    }

    //属性信息的数据 封装起来了。
    public static class Propers implements Serializable {
        /**
         * All of these are raw strings as received. The numeric getters below parse them on every
         * call through parseStringToInt, which yields 0 for null, empty or non-numeric text.
         */
        protected String av_sign;
        protected String av_gender;
        protected String identity;
        protected String room_anchor;
        protected String medals;
        protected String zone;
        protected String avatar;
        protected String dress;
        protected String sign;
        protected String gender;
        protected String sex;
        protected String isVip;
        protected String fansNum;
        protected String worksNum;
        protected String vipLevel;
        protected String singerLv;
        protected String singerTitleLv;
        protected String richLv;//财富等级
        protected String ticket; //鲜花数
        protected String ticket1;//免费的票数
        protected String ticket2;//购买的鲜花数
        protected String medal;
        /**
         * Unlike its neighbours, this is a plain int, so it is read and written without any
         * parsing.
         */
        public int cooldown;//送鲜花倒计时
        public String familyRole;
        public String familyName;//家族名字
        public String fid;//家族id
        public String fGuardLv;//家族守护等级
        private String charm_rank;//魅力等级
        private String total_charm;//魅力值
        private String boxcnt;//宝箱数量
        public String avatar_frame;//头像框
        public String tag_img;//角色勋章
        private String car_id;//座驾id
        private String car_level;//座驾等级
        private String host;//是否主播
        private String position;//在房间内位置
        private String is_noble;//是否vvip（vip系统的）
        private String nb_type;//vip等级
        private String seatResUrl;//座位图片的地址

        private String box_countdown;//宝箱倒计时
        private String pk_ticket_time;
        private String arena_num;
        private String pk_ticket_countdown;
        private String focusValue;//关注状态

        private String mic_switch;//话筒状态
        private String mic_charm;//抱麦人抱麦魅力
        private String mic_position;//抱麦人坐标
        private String mic_timelong;//抱麦人抱麦时间戳
        private String mic_connected;//抱麦人抱麦状态


        public String resource_url;//卡片文字
        public String font_color;//卡片文字颜色
        public String falias;//家族别名
        public String aliasUid;

        public String getSeatResUrl() {
            return seatResUrl;
        }

        public void setSeatResUrl(String seatResUrl) {
            this.seatResUrl = seatResUrl;
        }

        /**
         * Stored as text by convertKroomFromUserInfo and returned as an int, with 0 when it is
         * absent or not a number.
         */
        public int getAliasUid() {
            return parseStringToInt(aliasUid);
        }

        public void setAliasUid(String aliasUid) {
            this.aliasUid = aliasUid;
        }

        public String getResource_url() {
            return resource_url;
        }

        public void setResource_url(String resource_url) {
            this.resource_url = resource_url;
        }

        public String getFont_color() {
            return font_color;
        }

        public void setFont_color(String font_color) {
            this.font_color = font_color;
        }

        public String getFalias() {
            return falias;
        }

        public void setFalias(String falias) {
            this.falias = falias;
        }

        public int getMic_connected() {
            return parseStringToInt(mic_connected);
        }

        /**
         * True only when the stored text parses to exactly 1. Null, "0" or "abc" all give false.
         */
        public boolean isMic_connected() {
            return getMic_connected() == 1;
        }

        public void setMic_connected(String mic_connected) {
            this.mic_connected = mic_connected;
        }

        public int getMic_position() {
            return parseStringToInt(mic_position);
        }

        public void setMic_position(String mic_position) {
            this.mic_position = mic_position;
        }

        public int getMic_charm() {
            return parseStringToInt(mic_charm);
        }

        public void setMic_charm(String mic_charm) {
            this.mic_charm = mic_charm;
        }

        public int getMic_switch() {
            return parseStringToInt(mic_switch);
        }

        public void setMic_switch(String mic_switch) {
            this.mic_switch = mic_switch;
        }

        public int getMic_timelong() {
            return parseStringToInt(mic_timelong);
        }

        public void setMic_timelong(String mic_timelong) {
            this.mic_timelong = mic_timelong;
        }

        // 未设置时默认为 "1"
        public int getFocusValue() {
            // A parsed 0 covers a null, empty, non-numeric or literal "0" value. In each of those
            // cases "1" is written back into the field, so this getter changes state and always
            // returns a non-zero result.
            int aboutme = parseStringToInt(focusValue);
            if (aboutme == 0) {
                setFocusValue("1");
            }
            return parseStringToInt(focusValue);
        }

        public void setFocusValue(String focusValue) {
            this.focusValue = focusValue;
        }


        /**
         * Compares the raw text, so only the exact string "1" counts as host. " 1" and "01" give
         * false.
         */
        public boolean getHost() {
            return "1".equals(host);
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getBox_countdown() {
            return parseStringToInt(box_countdown);
        }

        public void setBox_countdown(String box_countdown) {
            this.box_countdown = box_countdown;
        }

        public int getPk_ticket_time() {
            return parseStringToInt(pk_ticket_time);
        }

        public void setPk_ticket_time(String pk_ticket_time) {
            this.pk_ticket_time = pk_ticket_time;
        }

        public int getArena_num() {
            return parseStringToInt(arena_num);
        }

        public void setArena_num(String arena_num) {
            this.arena_num = arena_num;
        }

        public int getPk_ticket_countdown() {
            return parseStringToInt(pk_ticket_countdown);
        }

        public void setPk_ticket_countdown(String pk_ticket_countdown) {
            this.pk_ticket_countdown = pk_ticket_countdown;
        }

        /**
         * Returns the original text when it parses as an int, for example "3" gives "3", and
         * otherwise returns "0". A null value makes parseInt throw, which also leads to "0".
         */
        public String getNb_type() {
            try {
                Integer.parseInt(nb_type);
                return nb_type;

            } catch (Exception e) {
                return "0";
            }
        }

        public void setNb_type(String nb_type) {
            this.nb_type = nb_type;
        }

        public void setIs_noble(String is_noble) {
            this.is_noble = is_noble;
        }


        /**
         * Adds 1 to the stored value, so "0" reads as 1 and "4" as 5. A missing or bad value
         * parses to 0 and so also reads as 1.
         */
        public int getPosition() {
            return parseStringToInt(position) + 1;

        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getCar_id() {
            return parseStringToInt(car_id);
        }

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public int getCar_level() {
            return parseStringToInt(car_level);
        }

        public void setCar_level(String car_level) {
            this.car_level = car_level;
        }

        public String getTag_img() {
            return tag_img;
        }

        public void setTag_img(String tag_img) {
            this.tag_img = tag_img;
        }

        public int getAv_gender() {
            return parseStringToInt(av_gender);
        }

        public void setAv_gender(String av_gender) {
            this.av_gender = av_gender;
        }

        public String getAvatar_frame() {
            return avatar_frame;
        }

        public void setAvatar_frame(String avatar_frame) {
            this.avatar_frame = avatar_frame;
        }

        public int getTotal_charm() {
            return parseStringToInt(total_charm);
        }

        public void setTotal_charm(String total_charm) {
            this.total_charm = total_charm;
        }

        public int getBoxcnt() {
            return parseStringToInt(boxcnt);
        }

        public void setBoxcnt(String boxcnt) {
            this.boxcnt = boxcnt;
        }

        public int getCharm_rank() {
            return parseStringToInt(charm_rank);
        }

        public void setCharm_rank(String charm_rank) {
            this.charm_rank = charm_rank;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getDress() {
            return dress;
        }

        public void setDress(String dress) {
            this.dress = dress;
        }

        public int getIsVip() {
            return parseStringToInt(isVip);
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }

        public int getFansNum() {
            return parseStringToInt(fansNum);
        }

        public void setFansNum(String fansNum) {
            this.fansNum = fansNum;
        }

        public int getWorksNum() {
            return parseStringToInt(worksNum);
        }

        public void setWorksNum(String worksNum) {
            this.worksNum = worksNum;
        }

        public int getVipLevel() {
            return parseStringToInt(vipLevel);
        }

        public void setVipLevel(String vipLevel) {
            this.vipLevel = vipLevel;
        }

        public int getSingerLv() {
            return parseStringToInt(singerLv);
        }

        public void setSingerLv(String singerLv) {
            this.singerLv = singerLv;
        }

        public int getSingerTitleLv() {
            return parseStringToInt(singerTitleLv);
        }

        public void setSingerTitleLv(String singerTitleLv) {
            this.singerTitleLv = singerTitleLv;
        }

        public int getRichLv() {
            return parseStringToInt(richLv);
        }

        public void setRichLv(String richLv) {
            this.richLv = richLv;
        }

        public int getIdentity() {
            return parseStringToInt(identity);
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }

        public int getGender() {
            return parseStringToInt(gender);
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        // 未设置或无法解析时为 -1
        public int getSex() {
            // Using -1 instead of the usual 0 keeps a stored "0" apart from no value at all.
            return parseStringToInt(sex, -1);
        }

        public void setSex(String sex) {
            this.sex = sex;
        }


        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public String getAv_sign() {
            return av_sign;
        }

        public void setAv_sign(String av_sign) {
            this.av_sign = av_sign;
        }

        public int getTicket() {
            return parseStringToInt(ticket);
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public int getTicket1() {
            return parseStringToInt(ticket1);
        }

        public void setTicket1(String ticket1) {
            this.ticket1 = ticket1;
        }

        public int getTicket2() {
            return parseStringToInt(ticket2);
        }

        public void setTicket2(String ticket2) {
            this.ticket2 = ticket2;
        }

        public int getMedal() {
            return parseStringToInt(medal);
        }

        public void setMedal(String medal) {
            this.medal = medal;
        }

        /**
         * Splits the comma list and parses each part, so "3,x,7" gives [3, 0, 7]. It returns null
         * when medals is null, and also for input such as ",,", because split drops trailing empty
         * parts and leaves a zero-length array.
         */
        public int[] getMedals() {
            if (medals != null) {
                String[] s = medals.split(",");
                if (s.length > 0) {
                    int[] medalIds = new int[s.length];
                    for (int i = 0; i < medalIds.length; i++) {
                        try {
                            // 无法解析的勋章id记为0
                            medalIds[i] = Integer.parseInt(s[i]);
                        } catch (Exception e) {
                            medalIds[i] = 0;
                        }
                    }
                    return medalIds;
                }
            }
            return null;
        }

        public void setMedals(String medals) {
            this.medals = medals;
        }

        public int getCooldown() {
            return cooldown;
        }

        public void setCooldown(int cooldown) {
            this.cooldown = cooldown;
        }

        public void setFamilyRole(String familyRole) {
            this.familyRole = familyRole;
        }

        public int getFamilyRole() {
            return parseStringToInt(familyRole);
        }

        public String getFamilyName() {
            return familyName;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public int getFid() {
            return parseStringToInt(fid);
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public int getfGuardLv() {
            return parseStringToInt(fGuardLv);
        }

        public void setfGuardLv(String fGuardLv) {
            this.fGuardLv = fGuardLv;
        }

        public int getRoom_anchor() {
            return parseStringToInt(room_anchor);
        }

        public void setRoom_anchor(String room_anchor) {
            this.room_anchor = room_anchor;
        }

        /**
         * Integer.valueOf throws on null or non-numeric text, and that case is caught and returned
         * as false. The result is true only for a value that parses to 1.
         */
        public boolean getIs_noble() {
            try {
                return Integer.valueOf(is_noble) == 1;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The int form of nb_type, defaulting to 0. getNb_type returns the same value checked as
         * text.
         */
        public int getNbType() {
            return parseStringToInt(nb_type);
        }

        public int getIsNoble() {
            return parseStringToInt(is_noble);
        }

        /**
         * Shorthand for the two-argument form with 0 as the default.
         */
        private int parseStringToInt(String data) {
            return parseStringToInt(data, 0);
        }

        /**
         * Returns defaultValue for null or empty text without trying to parse it. Text that fails
         * to parse prints its stack trace and also falls back, so "12" gives 12 and "abc" gives
         * defaultValue.
         */
        private int parseStringToInt(String data, int defaultValue) {
            if (TextUtils.isEmpty(data)) {
                return defaultValue;
            } else {
                try {
                    return Integer.valueOf(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return defaultValue;
        }
    }

    /**
     * The avatar and the other profile getters and setters on the outer class pass straight
     * through to the current propers object.
     */
    public String getAvatar() {
        return getPropers().getAvatar();
    }

    public void setAvatar(String avatar) {
        this.propers.setAvatar(avatar);
    }

    /**
     * Appends "_medium" only when the avatar is non-empty and UrlConfig.isTrustedImageUrl returns
     * false for it. For example, "a.jpg" becomes "a.jpg_medium". In every other case, null
     * included, the avatar is returned unchanged.
     */
    public String getMiddleHeadImg() {
        if (getAvatar() != null && !getAvatar().equals("") && !UrlConfig.isTrustedImageUrl(getAvatar())) {
            return getAvatar() + "_medium";
        }
        return getAvatar();
    }


    /**
     * 获取小头像
     */
    public String getSmallHeadImg() {
        // Uses the same test as getMiddleHeadImg but adds "_small", so "a.jpg" becomes
        // "a.jpg_small".
        if (getAvatar() != null && !getAvatar().equals("") && !UrlConfig.isTrustedImageUrl(getAvatar())) {
            return getAvatar() + "_small";
        }
        return getAvatar();
    }

    @Override
    public int hashCode() {
        // Derived only from the uid, so it agrees with equals. A uid of 5 gives 25 - 5 = 20.
        int hash = getUid() * getUid() - getUid();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Two instances are equal when their uids match, whatever their names, roles or propers
        // hold.
        return getUid() == ((KRoomUserInfo) obj).getUid();
    }

    public int getFansNum() {
        return getPropers().getFansNum();
    }

    public void setFansNum(String fansNum) {
        getPropers().setFansNum(fansNum);
    }

    public int getIdentity() {
        return getPropers().getIdentity();
    }

    public void setIdentity(String identity) {
        getPropers().setIdentity(identity);
    }

    public String getName() {
        return this.name;
    }

    public String getNick() {
        return this.nick;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public void setNick(String _nick) {
        this.nick = _nick;
    }

    /**
     * Prefers name, then nick. Each is skipped when it is null or empty.
     */
    public String getNameOrNick() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }

        // With no usable name or nick, a uid of 42 gives "UID42".
        return "UID" + uid;
    }

    public Propers getPropers() {
        return propers;
    }

    /**
     * A null argument is ignored, so the object that was already there, a new Propers by default,
     * stays in place.
     */
    public void setPropers(Propers propers) {
        if (propers != null) {
            this.propers = propers;
        }
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int _uid) {
        this.uid = _uid;
    }

    /**
     * True only when the stored isVip text parses to 1. A missing value reads as 0, which gives
     * false.
     */
    public boolean isVip() {
        Propers data = getPropers();
        if (data == null) {
            return false;
        }
        return getPropers().getIsVip() == 1;
    }

    public void setIsVip(String isVip) {
        getPropers().setIsVip(isVip);
    }

    public String getZone() {
        return getPropers().getZone();
    }

    public void setZone(String zone) {
        getPropers().setZone(zone);
    }


    public String getSign() {
        return getPropers().getSign();
    }

    public void setSign(String sign) {
        getPropers().setSign(sign);
    }

    public int getVipLevel() {
        return getPropers().getVipLevel();
    }

    public void setVipLevel(String vipLevel) {
        getPropers().setVipLevel(vipLevel);
    }

    public int getWorksNum() {
        return getPropers().getWorksNum();
    }

    public void setWorksNum(String worksNum) {
        getPropers().setWorksNum(worksNum);
    }

    public int getSingerLv() {
        return getPropers().getSingerLv();
    }

    public void setSingerLv(String singerLv) {
        getPropers().setSingerLv(singerLv);
    }

    public int getSingerTitleLv() {
        return getPropers().getSingerTitleLv();
    }

    public void setSingerTitleLv(String singerTitleLv) {
        getPropers().setSingerTitleLv(singerTitleLv);
    }

    //房间权限名称取自本地字符串资源
    public String getRoleName() {
        // Starts empty, so ROLE_NONE, ROLE_MEMBER, ROLE_SOWNER, ROLE_OTHER and any unknown code
        // all return "".
        String name = "";
        switch (role) {
            case ROLE_OWNER:
                name = ResourceHelper.getInstance().getString(R.string.kroom_owner);
                break;
            case ROLE_VIP:
                name = ResourceHelper.getInstance().getString(R.string.vip);
                break;
            case ROLE_ADMIN:
                name = ResourceHelper.getInstance().getString(R.string.admin);
                break;
            case ROLE_GUEST:
                name = ResourceHelper.getInstance().getString(R.string.audience);
                break;
            case ROLE_BLACK:
                name = ResourceHelper.getInstance().getString(R.string.ban_to_post);
                break;
            case ROLE_LOCK:
                name = ResourceHelper.getInstance().getString(R.string.lock);
                break;
        }
        return name;
    }

    /**
     * Only stores the reference. Nothing is copied into propers here; convertKroomFromUserInfo
     * does that.
     */
    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }
}
