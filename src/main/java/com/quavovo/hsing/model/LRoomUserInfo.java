/*
 * Models a user as seen in a room: uid, nick, avatar and a numeric role code live on the outer
 * object, while every other attribute sits in a nested KProperty bag. That bag stores server
 * values as strings and parses them to ints when read. The outer zone, fans, works, sign, singer
 * level, VIP level and identity accessors delegate to the bag through getPropers, which recreates
 * it if it was set to null. The static convert methods fill an existing instance from a UserInfo
 * and/or a TreasureGroupInfo and return that same instance, so callers can chain the call or
 * ignore the result.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.room.live.bean.TreasureGroupInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UrlConfig;

import java.io.Serializable;

/**
 * Serializable, so the non-transient propers and userInfo fields are serialized with it and their
 * types must be Serializable as well or writing fails.
 */
public class LRoomUserInfo implements Serializable{
    /**
     * Role codes stored in role; getRoleName maps each of these six to a label, and any other
     * value gets an empty string.
     */
    public static final int ROLE_GUEST = 10;
    public static final int ROLE_VIP = 300;
    public static final int ROLE_ADMIN = 400;
    public static final int ROLE_OWNER = 500;
    public static final int ROLE_BLACK = 2000;
    public static final int ROLE_LOCK = 3000;

    public int uid;
    public String nick;
    public String avatar;
    /**
     * Expected to hold one of the ROLE_ codes, but setRole accepts any int and a fresh object
     * starts at 0.
     */
    public int role;

    /**
     * setPropers never stores null, but the field is public, so the delegating accessors below go
     * through getPropers instead of reading it directly.
     */
    public KProperty propers = new KProperty(); //其他属性
    /**
     * Source object kept by convertUserInfo; its values are also copied into uid, nick, avatar and
     * propers, so later changes to this object are not reflected in those fields.
     */
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRole() {
        return role;
    }

    public KProperty getPropers() {
        // Recreates an empty bag if the public field was set to null, so every delegating getter
        // returns defaults (0 or null) instead of throwing.
        if (propers == null) {
            propers = new KProperty();
        }
        return propers;
    }

    public void setPropers(KProperty propers) {
        // A null argument is ignored and the current bag is kept, so setPropers(null) never clears
        // the properties.
        if (propers != null) {
            this.propers = propers;
        }
    }

    /**
     * Derives a thumbnail address by suffixing the avatar, e.g. "a.jpg" becomes "a.jpg_small";
     * when the avatar is null, empty, or accepted by UrlConfig.isTrustedImageUrl, it comes back
     * unchanged.
     */
    public String getSmallHeadImg() {
        if (getAvatar() != null && !getAvatar().equals("") && !UrlConfig.isTrustedImageUrl(getAvatar())) {
            return getAvatar() + "_small";
        }
        return getAvatar();
    }

    /**
     * Same rule as getSmallHeadImg with the "_medium" suffix; null stays null and "" stays "".
     */
    public String getMiddleHeadImg() {
        if (getAvatar() != null && !getAvatar().equals("") && !UrlConfig.isTrustedImageUrl(getAvatar())) {
            return getAvatar() + "_medium";
        }
        return getAvatar();
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Fetches the label through the ResourceHelper singleton on each call; a role outside the six
     * constants, including the 0 of a fresh object, yields "".
     */
    public String getRoleName() {
        switch (role) {
            case LRoomUserInfo.ROLE_ADMIN: return ResourceHelper.getInstance().getString(R.string.admin);
            case LRoomUserInfo.ROLE_GUEST: return ResourceHelper.getInstance().getString(R.string.audience);
            case LRoomUserInfo.ROLE_OWNER: return ResourceHelper.getInstance().getString(R.string.kroom_owner);
            case LRoomUserInfo.ROLE_VIP: return ResourceHelper.getInstance().getString(R.string.vip);
            case LRoomUserInfo.ROLE_BLACK: return ResourceHelper.getInstance().getString(R.string.ban_to_post);
            case LRoomUserInfo.ROLE_LOCK: return ResourceHelper.getInstance().getString(R.string.lock);
            default: return "";
        }
    }

    public String getZone() {
        return getPropers().getZone();
    }

    public void setZone(String zone) {
        getPropers().setZone(zone);
    }

    public int getWorksNum() {
        return getPropers().getWorksNum();
    }

    /**
     * Setters here take strings because KProperty keeps raw text and parses it on read; a value
     * such as "abc" is accepted and later reads back as 0.
     */
    public void setWorksNum(String worksNum) {
        getPropers().setWorksNum(worksNum);
    }

    public int getFansNum() {
        return getPropers().getFansNum();
    }

    public void setFansNum(String fansNum) {
        getPropers().setFansNum(fansNum);
    }

    public String getSign() {
        return getPropers().getSign();
    }

    public void setSign(String sign) {
        getPropers().setSign(sign);
    }

    public int getSingerTitleLv() {
        return getPropers().getSingerTitleLv();
    }

    public void setSingerTitleLv(String singerTitleLv) {
        getPropers().setSingerTitleLv(singerTitleLv);
    }

    public int getSingerLv() {
        return getPropers().getSingerLv();
    }

    public void setSingerLv(String singerLv) {
        getPropers().setSingerLv(singerLv);
    }

    public void setIsVip(String isVip) {
        getPropers().setIsVip(isVip);
    }

    public void setVipLevel(String vipLevel) {
        getPropers().setVipLevel(vipLevel);
    }

    public int getVipLevel() {
        return getPropers().getVipLevel();
    }

    public int getIdentity() {
        return getPropers().getIdentity();
    }

    public void setIdentity(String identity) {
        getPropers().setIdentity(identity);
    }

    @Override
    public String toString() {
        return "LRoomUserInfo{" +
                "uid=" + uid +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", role=" + role +
                ", propers=" + propers +
                '}';
    }

    public boolean isVip() {
        // True only when the stored isVip text parses to exactly 1; null, empty, "2" or
        // non-numeric text all give false.
        return propers.getIsVip() == 1;
    }

    /**
     * Holds the extra user attributes mostly as the strings they arrive as; the int getters parse
     * on demand through parseStringToInt, so a missing or malformed value reads as 0 (or -1 for
     * sex) rather than throwing. A few fields, such as cooldown, guard_type and the treasure_group
     * values, are plain ints.
     */
    public static class KProperty implements Serializable {
        public String invite_cnt;
        public String invite_countdown;
        public String total_charm; //魅力值
        public String charm_rank; //魅力排名

        public String gender;
        public String singerLv;
        public String singerTitleLv;
        public String zone;
        public String fansNum;
        public String worksNum;
        public String sign;
        public String isVip;
        public String vipLevel;
        public String identity;
        public String room_anchor; //歌房主播
        public String richLv; //财富等级
        public String medal; //勋章等级
        public String medals; //勋章等级 1,2,3,4
        public String dress; //聊天气泡装扮
        public String av_gender;
        private int cooldown;
        public String sex;
        public String ticket; //歌券
        public String av_sign;
        public String fid;
        public String familyName;
        public String familyRole;
        public String falias;
        public String fGuardLv;
        public String host;
        public String seatResUrl;
        public String car_id;  //座驾ID
        public String car_level;  //座驾等级
        public String contrib_coins;
        public String is_noble; //是否是贵族
        public String nb_type; //贵族类型
        public String boxcnt; //宝箱数量
        public String box_countdown; //宝箱倒计时
        public String invite_total;
        public String resource_url;
        public String font_color;
        public String avatar_frame;
        public String tag_img;
        public String aliasUid;
        public int guard_type;

        private String dynamic_token;//声网动态密钥token
        private String dynamic_channel_name;//声网channel

        /**
         * Filled from a TreasureGroupInfo by convertTreasureGroupInfo or
         * convertTreasureGroupInfoAndUserInfo; otherwise they stay at 0 or null.
         */
        public int treasure_group_winner_rank;//金榜榜单
        public String treasure_group_name;//金榜用户组名称
        public int treasure_group_fans_level;//金榜等级

        public int getfGuardLv() {
            return parseStringToInt(fGuardLv);
        }

        public void setfGuardLv(String fGuardLv) {
            this.fGuardLv = fGuardLv;
        }

        public int getIsVip() {
            return parseStringToInt(isVip);
        }

        public void setIsVip(String isVip) {
            this.isVip = isVip;
        }

        public int getAv_gender() {
            return parseStringToInt(av_gender);
        }

        public void setAv_gender(String av_gender) {
            this.av_gender = av_gender;
        }

        public int getCooldown() {
            return cooldown;
        }

        public void setCooldown(int cooldown) {
            this.cooldown = cooldown;
        }

        public String getDress() {
            return dress;
        }

        public void setDress(String dress) {
            this.dress = dress;
        }

        public int getRoom_anchor() {
            return parseStringToInt(room_anchor);
        }

        public void setRoom_anchor(String room_anchor) {
            this.room_anchor = room_anchor;
        }

        public int getRichLv() {
            return parseStringToInt(richLv);
        }

        public void setRichLv(String richLv) {
            this.richLv = richLv;
        }

        public int getVipLevel() {
            return parseStringToInt(vipLevel);
        }

        public void setVipLevel(String vipLevel) {
            this.vipLevel = vipLevel;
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

        public int getSex() {
            // Falls back to -1 rather than 0, so an absent or unparseable sex can be told apart
            // from a stored "0".
            return parseStringToInt(sex, -1);
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getTicket() {
            return parseStringToInt(ticket);
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public int getAliasUid() {
            return parseStringToInt(aliasUid);
        }

        public void setAliasUid(String aliasUid) {
            this.aliasUid = aliasUid;
        }

        public int getSingerTitleLv() {
            return parseStringToInt(singerTitleLv);
        }

        public void setSingerTitleLv(String singerTitleLv) {
            this.singerTitleLv = singerTitleLv;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getAv_sign() {
            return av_sign;
        }

        public void setAv_sign(String av_sign) {
            this.av_sign = av_sign;
        }

        public int getSingerLv() {
            return parseStringToInt(singerLv);
        }

        public void setSingerLv(String singerLv) {
            this.singerLv = singerLv;
        }

        public int getFid() {
            return parseStringToInt(fid);
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getFamilyName() {
            return familyName;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public int getFamilyRole() {
            return parseStringToInt(familyRole);
        }

        public void setFamilyRole(String familyRole) {
            this.familyRole = familyRole;
        }

        public String getFalias() {
            return falias;
        }

        public void setFalias(String falias) {
            this.falias = falias;
        }

        public boolean getHost() {
            // Only the exact text "1" counts; "01", " 1" and null are all false, whereas
            // getIs_noble parses the number.
            return "1".equals(host);
        }

        public void setHost(String host) {
            this.host = host;
        }

        public boolean getIs_noble() {
            boolean is = false;
            try {
                // Integer.valueOf throws on null or non-numeric text and the catch leaves false,
                // so "1" and "01" give true while null or "yes" give false.
                if (Integer.valueOf(is_noble) == 1) {
                    is = true;
                }
            } catch (Exception e) {}
            return is;
        }

        /**
         * Returns the original text only if it parses as an int, otherwise "0"; e.g. "3" stays
         * "3", "+3" stays "+3" without being normalized, and null or "x" become "0". getNbType
         * gives the parsed int instead.
         */
        public String getNb_type() {
            try {
                Integer.parseInt(nb_type);
                return nb_type;
            } catch (Exception e) {

            }
            return "0";
        }

        public void setIs_noble(String is_noble) {
            this.is_noble = is_noble;
        }

        public void setNb_type(String nb_type) {
            this.nb_type = nb_type;
        }

        /**
         * guard_type is held as an int, so only its value decides: 1 or 2 gives true, and every
         * other value gives false.
         */
        public boolean getIs_Guard() {
            boolean is = false;
            try {
                int type = Integer.valueOf(guard_type);
                if (type == 1 || type == 2) {
                    is = true;
                }
            } catch (Exception e) {}
            return is;
        }

        public void setGuard_type(int guard_type) {
            this.guard_type = guard_type;
        }

        public String getResource_url() {
            return resource_url;
        }

        public void setResource_url(String resource_url) {
            this.resource_url = resource_url;
        }

        public String getSeatResUrl() {
            return seatResUrl;
        }

        public void setSeatResUrl(String seatResUrl) {
            this.seatResUrl = seatResUrl;
        }

        public String getFont_color() {
            return font_color;
        }

        public void setFont_color(String font_color) {
            this.font_color = font_color;
        }

        public String getAvatar_frame() {
            return avatar_frame;
        }

        public void setAvatar_frame(String avatar_frame) {
            this.avatar_frame = avatar_frame;
        }

        public String getTag_img() {
            return tag_img;
        }

        public void setTag_img(String tag_img) {
            this.tag_img = tag_img;
        }

        public int getIdentity() {
            return parseStringToInt(identity);
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public String getInvite_cnt() {
            return invite_cnt;
        }

        public void setInvite_cnt(String invite_cnt) {
            this.invite_cnt = invite_cnt;
        }

        public String getInvite_countdown() {
            return invite_countdown;
        }

        public void setInvite_countdown(String invite_countdown) {
            this.invite_countdown = invite_countdown;
        }

        public String getContrib_coins() {
            return contrib_coins;
        }

        public void setContrib_coins(String contrib_coins) {
            this.contrib_coins = contrib_coins;
        }

        public int getTotal_charm() {
            return parseStringToInt(total_charm);
        }

        public void setTotal_charm(String total_charm) {
            this.total_charm = total_charm;
        }

        public int getCharm_rank() {
            return parseStringToInt(charm_rank);
        }

        public void setCharm_rank(String charm_rank) {
            this.charm_rank = charm_rank;
        }

        public int getNbType() {
            return parseStringToInt(nb_type);
        }

        public int getGender() {
            return parseStringToInt(gender);
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public int getBoxcnt() {
            return parseStringToInt(boxcnt);
        }

        public void setBoxcnt(String boxcnt) {
            this.boxcnt = boxcnt;
        }

        public int getBox_countdown() {
            return parseStringToInt(box_countdown);
        }

        public void setBox_countdown(String box_countdown) {
            this.box_countdown = box_countdown;
        }

        /**
         * Int form of is_noble: 0 when missing or malformed, otherwise whatever number was stored,
         * not only 0 or 1.
         */
        public int getIsNoble() {
            return parseStringToInt(is_noble);
        }

        public String getInvite_total() {
            return invite_total;
        }

        public void setInvite_total(String invite_total) {
            this.invite_total = invite_total;
        }

        public int getCar_level() {
            return parseStringToInt(car_level);
        }

        public void setCar_level(String car_level) {
            this.car_level = car_level;
        }

        public int getCar_id() {
            return parseStringToInt(car_id);
        }

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public int getGuard_type() {
            return guard_type;
        }

        public int getMedal() {
            return parseStringToInt(medal);
        }

        public void setMedal(String medal) {
            this.medal = medal;
        }

         public void setMedals(String medals) {
            this.medals = medals;
        }

        /**
         * Splits the comma list and parses each piece, writing 0 for pieces that fail; e.g.
         * "1,2,x" gives [1,2,0], " 3" gives [0] because spaces are not trimmed, "" gives [0], and
         * "1,2," gives [1,2] since split drops trailing empty strings. Null, or text made only of
         * commas such as ",,", returns null.
         */
        public int[] getMedals() {
            if (medals != null) {
                String[] strs = medals.split(",");
                if (strs.length > 0) {
                    int[] ids = new int[strs.length];
                    for (int i=0; i<ids.length; i++) {
                        try {
                            ids[i] = Integer.parseInt(strs[i]);
                        } catch (Exception e) {
                            ids[i] = 0;
                        }
                    }
                    return ids;
                }
            }
            return null;
        }

        /**
         * Shorthand that uses 0 as the fallback.
         */
        private int parseStringToInt(String s) {
            return parseStringToInt(s, 0);
        }

        /**
         * Null or empty text returns defV silently; other text goes through Integer.valueOf, and
         * any parse failure, including decimals like "1.5" or numbers beyond int range, prints the
         * stack trace and returns defV.
         */
        private int parseStringToInt(String s, int defV) {
            if (TextUtils.isEmpty(s)) {
                return defV;
            } else {
                try {
                    return Integer.valueOf(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    return defV;
                }
            }
        }

        public int getTreasure_group_winner_rank() {
            return treasure_group_winner_rank;
        }

        public void setTreasure_group_winner_rank(int treasure_group_winner_rank) {
            this.treasure_group_winner_rank = treasure_group_winner_rank;
        }

        public String getTreasure_group_name() {
            return treasure_group_name;
        }

        public void setTreasure_group_name(String treasure_group_name) {
            this.treasure_group_name = treasure_group_name;
        }

        public int getTreasure_group_fans_level() {
            return treasure_group_fans_level;
        }

        public void setTreasure_group_fans_level(int treasure_group_fans_level) {
            this.treasure_group_fans_level = treasure_group_fans_level;
        }

        public String getDynamic_token() {
            return dynamic_token;
        }

        public void setDynamic_token(String dynamic_token) {
            this.dynamic_token = dynamic_token;
        }

        public String getDynamic_channel_name() {
            return dynamic_channel_name;
        }

        public void setDynamic_channel_name(String dynamic_channel_name) {
            this.dynamic_channel_name = dynamic_channel_name;
        }
        @Override
        public String toString() {
            return "KProperty{" +
                    ", invite_cnt='" + invite_cnt + '\'' +
                    ", invite_countdown='" + invite_countdown + '\'' +
                    ", gender='" + gender + '\'' +
                    ", singerLv='" + singerLv + '\'' +
                    ", singerTitleLv='" + singerTitleLv + '\'' +
                    ", zone='" + zone + '\'' +
                    ", fansNum='" + fansNum + '\'' +
                    ", worksNum='" + worksNum + '\'' +
                    ", sign='" + sign + '\'' +
                    ", isVip='" + isVip + '\'' +
                    ", vipLevel='" + vipLevel + '\'' +
                    ", identity='" + identity + '\'' +
                    ", room_anchor='" + room_anchor + '\'' +
                    ", richLv='" + richLv + '\'' +
                    ", medal='" + medal + '\'' +
                    ", medals='" + medals + '\'' +
                    ", dress='" + dress + '\'' +
                    ", av_gender='" + av_gender + '\'' +
                    ", sex='" + sex + '\'' +
                    ", ticket='" + ticket + '\'' +
                    ", av_sign='" + av_sign + '\'' +
                    ", fid='" + fid + '\'' +
                    ", familyName='" + familyName + '\'' +
                    ", familyRole='" + familyRole + '\'' +
                    ", falias='" + falias + '\'' +
                    ", fGuardLv='" + fGuardLv + '\'' +
                    ", host='" + host + '\'' +
                    ", seatResUrl='" + seatResUrl + '\'' +
                    ", total_charm='" + total_charm + '\'' +
                    ", charm_rank='" + charm_rank + '\'' +
                    ", car_id='" + car_id + '\'' +
                    ", is_noble='" + is_noble + '\'' +
                    ", nb_type='" + nb_type + '\'' +
                    ", boxcnt='" + boxcnt + '\'' +
                    ", box_countdown='" + box_countdown + '\'' +
                    ", resource_url='" + resource_url + '\'' +
                    ", font_color='" + font_color + '\'' +
                    ", avatar_frame='" + avatar_frame + '\'' +
                    ", tag_img='" + tag_img + '\'' +
                    ", aliasUid='" + aliasUid + '\'' +
                    ", treasure_group_winner_rank='" + treasure_group_winner_rank + '\'' +
                    ", treasure_group_name='" + treasure_group_name + '\'' +
                    ", treasure_group_fans_level='" + treasure_group_fans_level + '\'' +
                    '}';
        }
    }

    /**
     * Copies the fields of info into user and returns that same user; both must be non-null.
     * Values pass through String.valueOf to fit the string setters, so a value 5 is stored as "5"
     * and read back as 5 by the int getters.
     */
    public static LRoomUserInfo convertUserInfo(LRoomUserInfo user , UserInfo info) {
        user.setUserInfo(info);
        user.setUid(info.uid);
        user.setNick(info.nick);
        user.setSingerTitleLv(String.valueOf(info.singerTitleLv));
        user.setSingerLv(String.valueOf(info.singerLv));
        // The same mTagImg value feeds both identity here and tag_img further down.
        user.setIdentity(String.valueOf(info.mTagImg));
        user.setZone(info.zone);
        user.setSign(info.sign);
        user.setFansNum(String.valueOf(info.fansNum));
        // The works count comes from info.musicAmount.
        user.setWorksNum(String.valueOf(info.musicAmount));
        user.setAvatar(info.headImg);
        user.setIsVip(String.valueOf(info.mIsVip));
        user.setVipLevel(String.valueOf(info.mVipLevel));

        // The remaining attributes have no outer delegate, so they are written straight into the
        // bag through getPropers.
        user.getPropers().setSex(String.valueOf(info.sex));
        user.getPropers().setIs_noble(String.valueOf(info.isNoble));
        user.getPropers().setNb_type(String.valueOf(info.nb_type));
        user.getPropers().setFamilyName(String.valueOf(info.familyName));
        user.getPropers().setFid(String.valueOf(info.fid));
        user.getPropers().setfGuardLv(String.valueOf(info.fGuardLv));
        user.getPropers().setFalias(String.valueOf(info.getFamilyAlias()));
        user.getPropers().setResource_url(info.card_resource_url);
        user.getPropers().setFont_color(info.card_font_color);
        user.getPropers().setAvatar_frame(info.avatar_frame);
        user.getPropers().setTag_img(info.mTagImg); //添加身份图标
        user.getPropers().setAliasUid(String.valueOf(info.aliasUid)); //添加Uid显示

        user.getPropers().setMedals(info.getRecentMedals());
        user.getPropers().setMedals(info.getRecentMedals());

        return user;
    }

    /**
     * Writes only the three treasure-group values and returns the same user; other fields are
     * untouched, and a null treasureGroupInfo throws.
     */
    public static LRoomUserInfo convertTreasureGroupInfo(LRoomUserInfo user , TreasureGroupInfo treasureGroupInfo) {
        user.getPropers().setTreasure_group_winner_rank(treasureGroupInfo.getWinner_rank());
        user.getPropers().setTreasure_group_name(treasureGroupInfo.getName());
        user.getPropers().setTreasure_group_fans_level(treasureGroupInfo.getFans_level());
        return user;
    }

    /**
     * Runs convertUserInfo first and then adds the treasure-group values; convertUserInfo does not
     * touch those three fields, so the order does not change the result.
     */
    public static LRoomUserInfo convertTreasureGroupInfoAndUserInfo(LRoomUserInfo user , UserInfo info, TreasureGroupInfo treasureGroupInfo) {
        user = convertUserInfo(user,info);
        user.getPropers().setTreasure_group_winner_rank(treasureGroupInfo.getWinner_rank());
        user.getPropers().setTreasure_group_name(treasureGroupInfo.getName());
        user.getPropers().setTreasure_group_fans_level(treasureGroupInfo.getFans_level());
        return user;
    }

}
