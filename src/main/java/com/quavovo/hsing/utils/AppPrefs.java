/*
 * Keeps per-user flags, counters, times and strings in the preference file that getPrefsName
 * picks, reading and writing through the getX2/putX2 helpers inherited from PreferenceStore. One
 * shared instance is created lazily from the application object, and getInstance, getInstance2 and
 * getInstance3 all return it. Several methods are aliases that read or write the same key as
 * another method, so both names see the same value.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.quavovo.hsing.HSingApplication;

/**
 * Preference store whose file name is built per call to getPrefsName from the value of
 * HSingApplication.getInstance().getUid(), so each distinct value keeps its own set of keys.
 */
public class AppPrefs extends PreferenceStore {
    /**
     * Lazily created shared instance, set once by getInstance3 and not cleared anywhere in this
     * class.
     */
    protected static AppPrefs instance2;

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock keeps two racing first callers from building two instances.
     */
    public static AppPrefs getInstance3() {
        if (instance2 == null) {
            synchronized (AppPrefs.class) {
                if (instance2 == null) {
                    instance2 = new AppPrefs(HSingApplication.getInstance());
                }
            }
        }
        return instance2;
    }

    public static AppPrefs getInstance() {
        return getInstance3();
    }

    public static AppPrefs getInstance2() {
        return getInstance3();
    }

    protected AppPrefs(HSingApplication contextInstance) {
        super(contextInstance);
    }

    @Override
    protected String getPrefsName() {
        // For example, if getUid() yields 123, the file name is "gametalk_123".
        String fileName = "gametalk_" + HSingApplication.getInstance().getUid();
        Log.i("TEST", "LoginedSP file --> " + fileName);
        return fileName;
    }

    /**
     * Both red-dot keys default to true when absent, so this restores the state that a fresh
     * preference file already has.
     */
    public void showAllRedDots() {
        putBoolean2("key_show_fb_red", true);
        putBoolean2("key_show_contacts_red", true);
    }

    public boolean isShowFbRed() {
        return getBoolean2("key_show_fb_red", true);
    }

    public void setShowFbRed(boolean isShow) {
        putBoolean2("key_show_fb_red", isShow);
    }

    public boolean isShowContactsRed() {
        return getBoolean2("key_show_contacts_red", true);
    }

    public boolean isNewFbUser() {
        return getBoolean2("new_fb_user", false);
    }

    public void setNewFbUser(boolean isNew) {
        putBoolean2("new_fb_user", isNew);
    }

    private static final String BIND_FACEBOOK_NAME = "bind_facebook_name";

    /**
     * Returns null when nothing has been bound in the current file, because null is the default;
     * getBindMobile behaves the same way.
     */
    public String getBindFacebookName() {
        return getString2(BIND_FACEBOOK_NAME, null);
    }

    public void setBindFacebookName(String facebookName) {
        putString2(BIND_FACEBOOK_NAME, facebookName);
    }

    private static final String BIND_MOBILE = "bind_mobile";

    public String getBindMobile() {
        return getString2(BIND_MOBILE, null);
    }

    public void setBindMobile(String mobile) {
        putString2(BIND_MOBILE, mobile);
    }

    private static final String GET_ANCHOR_INFO_TIME = "key_get_guide_anchor_info_time";
    private static final String GET_ANCHOR_INFO_COUNT = "key_get_guide_anchor_info_count";

    public int getGuideAnchorInfoCount() {
        return getInt2(GET_ANCHOR_INFO_COUNT, 0);
    }

    public void setGuideAnchorInfoCount(int count) {
        putInt2(GET_ANCHOR_INFO_COUNT, count);
    }

    public long getGuideAnchorInfoTime() {
        return getLong2(GET_ANCHOR_INFO_TIME, 0);
    }

    public void setGuideAnchorInfoTime(long time) {
        putLong2(GET_ANCHOR_INFO_TIME, time);
    }

    /**
     * The live-guide accessors share the guide-anchor keys, so setLiveGuideCount(3) makes
     * getGuideAnchorInfoCount() return 3.
     */
    public int getLiveGuideCount() {
        return getGuideAnchorInfoCount();
    }

    public void setLiveGuideCount(int count) {
        setGuideAnchorInfoCount(count);
    }

    public long getLiveGuideTime() {
        return getGuideAnchorInfoTime();
    }

    public void setLiveGuideTime(long time) {
        setGuideAnchorInfoTime(time);
    }

    public boolean hasMeRedDot() {
        return getBoolean2("key_me_red_dot", false);
    }

    public void setMeRedDot(boolean show) {
        putBoolean2("key_me_red_dot", show);
    }

    /** Set when the user asks not to be told again about the floating-window permission. */
    public boolean isOverlayTipDisabled() {
        return getBoolean2("key_overlay_tip_disabled", false);
    }

    public void setOverlayTipDisabled(boolean disabled) {
        putBoolean2("key_overlay_tip_disabled", disabled);
    }

    private final static String KEY_FIRST_OPEN_DRESS = "key_first_open_dress";

    /**
     * Defaults to true, so the dress screen counts as opened for the first time until
     * setFirstOpenDress(false) is stored.
     */
    public boolean isFirstOpenDress() {
        return getBoolean2(KEY_FIRST_OPEN_DRESS, true);
    }

    public void setFirstOpenDress(boolean isFirstOpen) {
        putBoolean2(KEY_FIRST_OPEN_DRESS, isFirstOpen);
    }

    private final static String KEY_IS_SHOW_RECOM_FOCUS = "is_show_recom_focus";

    /** SetBriefInfoActivity raises the flag when it opens and clears it once the profile is saved. */
    public boolean needBriefInfo() {
        return isShowRecomFocus();
    }

    public boolean isShowRecomFocus() {
        return getBoolean2(KEY_IS_SHOW_RECOM_FOCUS, false);
    }

    public void setShowRecomFocus(boolean isShowRecomFocus) {
        putBoolean2(KEY_IS_SHOW_RECOM_FOCUS, isShowRecomFocus);
    }

    /**
     * Passwords are keyed per room owner: landlordUid 42 reads "kroom_password_42", and an owner
     * with no saved password yields the empty string rather than null.
     */
    public String getKroomPassword(int landlordUid) {
        return getString2("kroom_password_" + landlordUid, "");
    }

    public String getRoomPassword(int landlordUid) {
        return getKroomPassword(landlordUid);
    }

    public void setKroomPassword(int landlordUid, String pwd) {
        putString2("kroom_password_" + landlordUid, pwd);
    }

    public boolean isShowMiniTipNew() {
        return getBoolean2("key_show_mini_tip_new", false);
    }

    public void setShowMiniTipNew(boolean show) {
        putBoolean2("key_show_mini_tip_new", show);
    }


    public int getMusicAmount() {
        return getInt2("music_amount",0);
    }

    public void setMusicAmount(int amount) {
        putInt2("music_amount",amount);
    }

    private final static String KEY_REMIND_SOUND = "remind_sound";

    /**
     * Sound and vibration reminders both default to on until false is stored.
     */
    public boolean isRemindSound() {
        return getBoolean2(KEY_REMIND_SOUND, true);
    }

    public void setRemindSound(boolean isShowSound) {
        putBoolean2(KEY_REMIND_SOUND, isShowSound);
    }


    private final static String KEY_REMIND_VIBRATE = "remind_vibrate";

    public boolean isRemindVibrate() {
        return getBoolean2(KEY_REMIND_VIBRATE, true);
    }

    public void setRemindVibrate(boolean isShowVibrate) {
        putBoolean2(KEY_REMIND_VIBRATE, isShowVibrate);
    }

    private final static String KEY_TODAY_FIRST_LOGIN_TIME = "key_today_first_login_time";

    public long getTodayFirstLoginTime() {
        return getLong2(KEY_TODAY_FIRST_LOGIN_TIME, 0L);
    }

    /**
     * Alias: a new-user check is wanted exactly when isFirstLoginToday is true.
     */
    public boolean shouldCheckNewUser() {
        return isFirstLoginToday();
    }

    /**
     * Zero means no login has been recorded in this file, and that counts as a first login;
     * otherwise it is a first login when TimeFormatUtil.isSameDay returns false for the stored
     * millisecond time.
     */
    public boolean isFirstLoginToday() {
        long lastLoginLongTime = getTodayFirstLoginTime();
        return lastLoginLongTime == 0L || !TimeFormatUtil.isSameDay(lastLoginLongTime);
    }

    /**
     * Writes the current time only when isFirstLoginToday would be true, so a second call on the
     * same day keeps the earlier time and getTodayFirstLoginTime stays the first login of that
     * day.
     */
    public void recordTodayFirstLogin() {
        long lastLoginLongTime = getTodayFirstLoginTime();
        if (lastLoginLongTime != 0L && TimeFormatUtil.isSameDay(lastLoginLongTime)) {
            return;
        }
        putLong2(KEY_TODAY_FIRST_LOGIN_TIME, System.currentTimeMillis());
    }
}
