/*
 * Describes a player in a game room, adding an avatar, a game status code and win/loss statistics
 * on top of KRoomUserInfo. convertKroomFromUserInfo copies a UserInfo into an existing instance,
 * creating its Propers object when there is none and storing numbers as strings. Head-image
 * getters derive size variants from the avatar, isOwner asks GRoomJNI for the current room's
 * owner, and GameInfo parses and formats the statistics.
 */
package com.quavovo.hsing.model;

import JNI.pack.GRoomJNI;

import com.quavovo.hsing.utils.UrlConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class GRoomUserInfo extends KRoomUserInfo implements Serializable {
    /**
     * gstatus codes compared by isReady and isOut; any other value means neither.
     */
    public static int GAME_STATUS_READY = 2;
    public static int GAME_STATUS_KILLED = 4;

    private String avatar;
    private int gstatus;
    private GameInfo gameInfo;

    /**
     * Mutates and returns the same kroomU passed in. An existing Propers object is reused and
     * overwritten field by field; a new one is created only when it is null. Numeric user values
     * become strings, e.g. fansNum 120 becomes "120". A null gameInfo still clears the stored one
     * through the first setGameInfo call.
     */
    public static GRoomUserInfo convertKroomFromUserInfo(GRoomUserInfo kroomU, UserInfo user, GameInfo gameInfo, int focus) {
        kroomU.setUserInfo(user);
        kroomU.setGameInfo(gameInfo);


        kroomU.setUid(user.uid);
        kroomU.setNick(user.nick);
        kroomU.setAvatar(user.headImg);

        Propers propers = kroomU.getPropers();
        if (propers == null) {
            propers = new Propers();
            kroomU.setPropers(propers);
        }
        propers.setSingerTitleLv(String.valueOf(user.singerTitleLv));
        propers.setSingerLv(String.valueOf(user.singerLv));
        propers.setZone(user.zone);
        propers.setSign(user.sign);
        propers.setFansNum(String.valueOf(user.fansNum));
        propers.setAvatar(user.headImg);
        propers.setGender(String.valueOf(user.sex));
        propers.setIdentity(String.valueOf(user.mTagImg));
        propers.setIsVip(String.valueOf(user.mIsVip));
        propers.setVipLevel(String.valueOf(user.mVipLevel));
        propers.setFocusValue(String.valueOf(focus));

        if (gameInfo != null) {
            kroomU.setGameInfo(gameInfo);
        }

        return kroomU;
    }

    /**
     * 是否是房主.
     *
     * @return true, 是房主
     */
    public static boolean isOwner(int uId) {
        // Looks up the current room info twice and returns false when GRoomJNI has none, so it
        // never compares against a missing room.
        return GRoomJNI.getGRoomInfo() != null && GRoomJNI.getGRoomInfo().getOwner() == uId;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public int getGstatus() {
        return gstatus;
    }

    /**
     * 获取中等头像.
     */
    @Override
    public String getMiddleHeadImg() {
        // Null or empty avatars are returned unchanged. Otherwise a suffix is appended unless
        // UrlConfig.isTrustedImageUrl accepts the URL, e.g. "abc" becomes "abc_medium".
        if (getAvatar() != null && !getAvatar().equals("")) {
            if(!UrlConfig.isTrustedImageUrl(getAvatar())) {
                return getAvatar() + "_medium";
            }
        }
        return getAvatar();
    }

    @Override
    public String getName() {
        // Returns the inherited nick field, which convertKroomFromUserInfo sets from
        // UserInfo.nick.
        return nick;
    }

    /**
     * 获取小头像.
     */
    @Override
    public String getSmallHeadImg() {
        // Same rule as getMiddleHeadImg with the "_small" suffix, e.g. "abc" becomes "abc_small".
        if (getAvatar() != null && !getAvatar().equals("")) {
            if(!UrlConfig.isTrustedImageUrl(getAvatar())) {
                return getAvatar() + "_small";
            }
        }
        return getAvatar();
    }

    public boolean isOut() {
        return gstatus == GAME_STATUS_KILLED;
    }

    public boolean isReady() {
        return gstatus == GAME_STATUS_READY;
    }

    /**
     * 是否是VIP
     */
    @Override
    public boolean isVip() {
        // A missing Propers object counts as non-VIP; otherwise only an IsVip value of exactly 1
        // is VIP.
        Propers propers = getPropers();
        if (propers == null) {
            return false;
        }
        return getPropers().getIsVip() == 1;

    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setGstatus(int gstatus) {
        this.gstatus = gstatus;
    }

    public static class GameInfo {
        public int mWin;
        public int mLose;
        public int mRunaway;
        public int mTotal;
        public int mFlower;
        public int mCharm;

        /**
         * Integer division truncates: 2 wins out of 3 games gives 200/3 = 66, so "66%". A total of
         * 0 returns "0%" instead of dividing by zero.
         */
        public String getWinRate() {
            if (mTotal == 0) {
                return "0%";
            } else {
                return mWin * 100 / mTotal + "%";
            }
        }

        /**
         * Missing keys read as 0 through optInt, so a partial object still yields a GameInfo.
         */
        public static GameInfo parseFromJson(JSONObject object) {
            GameInfo game = new GameInfo();
            game.mWin = object.optInt("win");
            game.mLose = object.optInt("lose");
            game.mRunaway = object.optInt("runaway");
            game.mTotal = object.optInt("total");
            game.mFlower = object.optInt("flower");
            game.mCharm = object.optInt("charm");
            return game;
        }
    }

}
