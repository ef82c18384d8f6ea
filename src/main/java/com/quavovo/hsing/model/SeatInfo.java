/*
 * Serializable model of one seat, holding enable and mute flags, a user id and an optional nested
 * Propers object. Propers keeps every value as a String, whether set by its setters or by whatever
 * deserializer fills it. Its numeric-looking fields are converted only when read: each int getter
 * passes the stored text through StringFormatter.parseIntSafe. Callers therefore always get ints
 * back even though the stored form is text. Both classes implement Serializable, so any new field
 * type must also be serializable.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.quavovo.hsing.utils.StringFormatter;

import java.io.Serializable;

public class SeatInfo implements Serializable {
    private boolean enable;
    private boolean mute;
    /**
     * Never assigned except through setPropers, so it stays null for a seat whose properties were
     * never supplied; callers should check it before reading nested values.
     */
    private Propers propers;
    private int uid;

    public Propers getPropers() {
        return propers;
    }

    public int getUid() {
        return uid;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isMute() {
        return mute;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setPropers(Propers propers) {
        this.propers = propers;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Nested as a static class, so it can be created and serialized without a SeatInfo instance.
     */
    public static class Propers implements Serializable {
        private String avatar;
        private String lwm_last_gesture;
        private String lwm_ready_countdown;
        private String lwm_user_state;
        private String lwm_win_coins;
        private String nick;
        private String rmic_all_charm;
        private String rmic_charm;
        private String seatResUrl;
        private String sex;


        public String getAvatar() {
            return avatar;
        }

        /**
         * Parsing happens on every call rather than once. A stored value such as "3" reads back as
         * 3, while unparseable or absent text yields whatever parseIntSafe returns for it.
         */
        public int getLwm_last_gesture() {
            return StringFormatter.parseIntSafe(lwm_last_gesture);
        }

        public int getLwm_ready_countdown() {
            return StringFormatter.parseIntSafe(lwm_ready_countdown);
        }

        public int getLwm_user_state() {
            return StringFormatter.parseIntSafe(lwm_user_state);
        }

        public int getLwm_win_coins() {
            return StringFormatter.parseIntSafe(lwm_win_coins);
        }

        public String getNick() {
            return nick;
        }

        public int getRmic_all_charm() {
            return StringFormatter.parseIntSafe(rmic_all_charm);
        }

        public int getRmic_charm() {
            return StringFormatter.parseIntSafe(rmic_charm);
        }

        public String getSeatResUrl() {
            return seatResUrl;
        }

        /**
         * Unlike the other int getters, this one returns -1 for a missing value without consulting
         * the parser. A null or "" sex becomes -1, and "1" becomes 1.
         */
        public int getSex() {
            if(TextUtils.isEmpty(sex)) return -1;
            return StringFormatter.parseIntSafe(sex);
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setLwm_last_gesture(String lwm_last_gesture) {
            this.lwm_last_gesture = lwm_last_gesture;
        }

        public void setLwm_ready_countdown(String lwm_ready_countdown) {
            this.lwm_ready_countdown = lwm_ready_countdown;
        }

        public void setLwm_user_state(String lwm_user_state) {
            this.lwm_user_state = lwm_user_state;
        }

        public void setLwm_win_coins(String lwm_win_coins) {
            this.lwm_win_coins = lwm_win_coins;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setRmic_all_charm(String rmic_all_charm) {
            this.rmic_all_charm = rmic_all_charm;
        }

        public void setRmic_charm(String rmic_charm) {
            this.rmic_charm = rmic_charm;
        }

        public void setSeatResUrl(String seatResUrl) {
            this.seatResUrl = seatResUrl;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }
}
