/*
 * Models a clan as parsed from a server JSON object, with nested value types for its room, level,
 * rank, member info, tasks and transfer log. The parsers read every key with org.json opt
 * accessors, so a missing key becomes 0 or an empty string instead of throwing. KtvInfo and
 * LevelInfo are always created, which lets hasKroom and isMemberFull run on any parsed clan, while
 * familyRank stays null when its object is absent. Clan and every nested type implement
 * Serializable.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Clan implements Serializable {

    /**
     * Role codes whose values match the member type noted in ClanPeople: 2 is leader, 1 is vice
     * leader and 0 is member; -1 stands outside the clan.
     */
    public static final int ROLE_STRANGER = -1;
    public static final int ROLE_MEMBER = 0;
    public static final int ROLE_SECOND_LEADER = 1;
    public static final int ROLE_LEADER = 2;

    public static final int STATUS_NORMAL = 0;

    public int fid;
    public String familyName;
    public String avatar;
    public String grade_url;
    public String description;
    public String notice;
    public int status;
    public String bannedMsg;
    public int songNum;
    public int memberNum;
    public int adminNum;
    public int topSetNum;
    public long createTime;
    public long updateTime;
    public long noticeTime;
    public int rank_score;
    public int last_sid;
    public KtvInfo ktvInfo;
    public LevelInfo levelInfo;
    public ClanUserInfo uinfo;
    public boolean can_dismiss; // 1-可以直接解散 0-需要申请解散
    public boolean can_transfer; // 1-可以转让 0-不可转让
    public TransferLog transfer_log; // 转让log
    public FamilyRank familyRank;
    public int backgroundId;
    public String backgroundUrl;// 背景图片URL
    public String backgroundSvga; //背景svga地址
    public String backgroundName; // 背景名称
    public int aliasLeftTime; //别名剩余有效时间, < 0 -- 无别名,  >=0 有别名
    public String aliasTips; // 别名提示
    public String nameAlias; // 公会别名
    public int weekStar; // 周星，如果是0,不显示周星标识；如果是1，那么显示周星标识
    public String familyFrame; // 公会头像框,
    public int user_status; //  0-未申请加入公会 1-已申请 2-已在公会里,


    /**
     * uinfo, can_dismiss, can_transfer and transfer_log are not read here and keep their defaults.
     */
    public static Clan parseFromJson(JSONObject json) {
        Clan clan = new Clan();
        clan.fid = json.optInt("fid");
        clan.familyName = json.optString("familyname");
        clan.avatar = json.optString("avatar");
        clan.description = json.optString("description");
        clan.notice = json.optString("notice");
        clan.status = json.optInt("status");
        clan.bannedMsg = json.optString("banned_msg");
        clan.songNum = json.optInt("song_num");
        clan.memberNum = json.optInt("member_num");
        clan.adminNum = json.optInt("admin_num");
        clan.topSetNum = json.optInt("top_set_num");
        // These times are read with optInt and widened to long, so they hold only values within
        // int range.
        clan.createTime = json.optInt("create_time");
        clan.updateTime = json.optInt("update_time");
        clan.noticeTime = json.optInt("notice_time");
        clan.rank_score = json.optInt("rank_score");
        clan.last_sid = json.optInt("last_sid");
        clan.grade_url = json.optString("grade_url");

        // Created before the JSON is checked, so ktvInfo is never null after parsing; with no ktv
        // object, rid stays 0 and hasKroom returns false.
        KtvInfo info = new KtvInfo();
        clan.ktvInfo = info;
        JSONObject jsonKtv = json.optJSONObject("ktv");
        if (jsonKtv != null) {
            info.kroomUsers = jsonKtv.optInt("kroom_users");
            info.rid = jsonKtv.optInt("rid");
            info.rname = jsonKtv.optString("rname");
        }

        // Always created like ktvInfo; a missing levelInfo object leaves every limit at 0.
        LevelInfo levelInfo = new LevelInfo();
        clan.levelInfo = levelInfo;
        JSONObject jsonLevelInfo = json.optJSONObject("levelInfo");
        if (jsonLevelInfo != null) {
            levelInfo.score = jsonLevelInfo.optInt("score");
            levelInfo.level = jsonLevelInfo.optInt("level");
            levelInfo.lowScore = jsonLevelInfo.optInt("low_score");
            levelInfo.highScore = jsonLevelInfo.optInt("high_score");
            levelInfo.maxMemberNum = jsonLevelInfo.optInt("max_member_num");
            levelInfo.maxSecondLeaderNum = jsonLevelInfo.optInt("max_vice_admin_num");
        }

        // Unlike ktvInfo and levelInfo, familyRank is assigned only when the object is present, so
        // callers can see null.
        FamilyRank rank = new FamilyRank();
        JSONObject familyRank = json.optJSONObject("familyRank");
        if (familyRank != null) {
            clan.familyRank = rank;
            rank.rank = familyRank.optInt("rank");
            rank.rankScore = familyRank.optInt("rank_score");
        }

        clan.backgroundId = json.optInt("background_id");
        clan.backgroundUrl = json.optString("background_url");
        clan.backgroundSvga = json.optString("background_svga");
        clan.backgroundName = json.optString("background_name");

        clan.aliasLeftTime = json.optInt("alias_left_time");
        clan.aliasTips = json.optString("alias_tips");

        clan.nameAlias = json.optString("name_alias");
        clan.weekStar = json.optInt("weekStar");
        clan.familyFrame = json.optString("family_frame");
        clan.user_status = json.optInt("user_status");
        return clan;
    }

    /**
     * A positive room id means the clan has a room; this needs ktvInfo to be set, which
     * parseFromJson guarantees.
     */
    public boolean hasKroom() {
        return ktvInfo.rid > 0;
    }

    /**
     * Only a positive fid marks a real clan; a missing fid key parses as 0 and returns false.
     */
    public boolean hasClan() {
        return fid > 0;
    }

    public boolean hasWeekStarTag() {
        return weekStar == 1;
    }

    public String getFamilyFrame() {
        return familyFrame;
    }

    // 是否人数已满
    public boolean isMemberFull() {
        // When levelInfo lacked max_member_num, the limit is 0 and any clan reads as full.
        // Example: 30 members against a limit of 30 returns true, and 29 returns false.
        return memberNum >= levelInfo.maxMemberNum;
    }

    public static class KtvInfo implements Serializable {
        public int kroomUsers;
        public int rid;
        public String rname;
    }

    public static class LevelInfo implements Serializable {
        public int score;
        public int level;
        public int lowScore;
        public int highScore;
        public int maxMemberNum;
        public int maxSecondLeaderNum;
    }

    public static class FamilyRank implements Serializable{
        public int rankScore;
        public int rank;
    }

    public static class ClanUserInfo implements Serializable {

        public static final int STATUS_APPLY = 0;// 未申请
        public static final int STATUS_APPLYING = 1;// 申请中
        public static final int STATUS_IN_CLAN = 2;// 公会成员

        public int uid;
        public int type;
        public String nickName;
        public String nick;
        public int userStatus;
        public SignInfo signInfo;

        /**
         * Fills nickName from "nickname" but leaves nick unset. signInfo is always created, so
         * isSigned never meets null on an info built here.
         */
        public static ClanUserInfo parseFromJson(final JSONObject json) {
            ClanUserInfo info = new ClanUserInfo();
            info.uid = json.optInt("uid");
            info.type = json.optInt("type");
            info.nickName = json.optString("nickname");
            info.userStatus = json.optInt("user_status");
            SignInfo sign = new SignInfo();
            info.signInfo = sign;
            JSONObject signInfo = json.optJSONObject("signInfo");
            if (signInfo != null) {
                sign.isSigned = signInfo.optInt("isSigned");
                sign.days = signInfo.optInt("days");
                sign.rank = signInfo.optInt("rank");
            }
            return info;
        }

        /**
         * Only the value 1 counts as signed; 0, a missing key or any other number returns false.
         */
        public boolean isSigned() {
            return signInfo.isSigned == 1;
        }

        public static class SignInfo implements Serializable {
            public int isSigned;
            public int days;
            public int rank;
        }
    }

    public static class FamilyTask implements Serializable {
        public String key;
        public String name;
        public String desc;
        public int reqNum;
        public int curNum;
        public int award; // 奖励家族经验值
        public int isFinish;

        public static FamilyTask parseFromJson(JSONObject json) {
            FamilyTask task = new FamilyTask();
            task.key = json.optString("key");
            task.name = json.optString("name");
            task.desc = json.optString("desc");
            task.reqNum = json.optInt("reqNum");
            task.curNum = json.optInt("curNum");
            task.award = json.optInt("award");
            task.isFinish = json.optInt("isFinish");
            return task;
        }

        /**
         * Any positive isFinish counts as finished, not just 1.
         */
        public boolean isFinish() {
            return isFinish > 0;
        }
    }

    public static class FamilyTaskLevel implements Serializable {
        public int lowExp;
        public int exp;
        public int highExp;
        public int level;
        public int decend; // 1-降级 0-升级
        public String tips;

        public static FamilyTaskLevel parseFromJson(JSONObject json) {
            FamilyTaskLevel taskLevel = new FamilyTaskLevel();
            taskLevel.lowExp = json.optInt("lowExp");
            taskLevel.exp = json.optInt("exp");
            taskLevel.highExp = json.optInt("highExp");
            taskLevel.level = json.optInt("level");
            taskLevel.decend = json.optInt("decend");
            taskLevel.tips = json.optString("tips");

            return taskLevel;
        }

        /**
         * Any positive decend value counts as a downgrade; 0 or a missing key means upgrade.
         */
        public boolean isDecending() {
            return decend > 0;
        }
    }

    /**
     * Ids and status are held as strings; Clan.parseFromJson does not fill this object.
     */
    public static class TransferLog implements Serializable {
        public String id;
        public String fid;
        public String leader_id;
        public String to_uid;
        public String status;
    }
}
