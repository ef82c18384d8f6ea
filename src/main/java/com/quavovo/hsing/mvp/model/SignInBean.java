/*
 * Holds one user's sign-in state and derives view-ready values from it. createDays turns the
 * parallel beans and items lists into seven DayBean rows, using process as today's zero-based
 * index. The other queries read items, extraAward and invite on demand. signInDays is filled only
 * by createDays, so it must be rebuilt after the source fields change.
 */
package com.quavovo.hsing.mvp.model;

import java.util.ArrayList;
import java.util.List;

public class SignInBean {

    /**
     * process 签到进度
     */
    public int process;
    public int days;
    /**
     * items 从第一天开始每天的奖励类型，1 金卡，2 宝箱
     */
    public List<Integer> items;
    /**
     * invite 邀请
     */
    public InviteBean invite;

    public static class InviteBean {
        public String key;
        public int curNum;
        public int reqNum;
        /**
         * 是否禁用了邀请
         */
        public int disable;
    }

    /**
     * isVip 是否是VIP 1是
     */
    public int isVip;
    /**
     * vipLevel VIP等级
     */
    public int vipLevel;
    /**
     * extraAward 额外奖励
     */
    public ExtraAwardBean extraAward;
    /**
     * beans 从第一天开始每天的数量
     */
    public List<Integer> beans;


    public static class ExtraAwardBean {
        /**
         * type 2:宝箱，其他为开卡
         */
        public int type;
        public List<SignInAward> list;

        /**
         * True as soon as any award in list is received; a null or empty list counts as not
         * received.
         */
        public boolean isReceived() {
            if (list == null) {
                return false;
            }
            boolean received = false;
            for (SignInAward award : list) {
                if (award.isReceived()) {
                    received = true;
                    break;
                }
            }
            return received;
        }
    }

    /**
     * hasSignIned 是否已经签到过
     */
    public int hasSignIned;

    public float ratio;

    public List<DayBean> signInDays;

    public static class DayBean {
        public int mDay;
        public int mType;
        public int mBeans;
        public boolean mIsSigned;
        public boolean mIsToday;
    }

    /**
     * process serves as today's zero-based index, so process 2 means indices 0 and 1 are past and
     * index 2 is today.
     */
    private int getTodayIndex() {
        return process;
    }

    public void createDays() {
        if (signInDays == null) {
            signInDays = new ArrayList<>();

        }
        // Clearing the reused list keeps repeated calls from appending a second set of days.
        signInDays.clear();

        // If either source list is missing, signInDays is left empty rather than half filled.
        if (beans == null || items == null) {
            return;
        }
        // Always seven rows; indices past the end of beans or items fall back to 0 beans and type
        // 0.
        for (int i = 0; i < 7; i++) {
            int beans = 0;
            int type = 0;
            if (i < this.beans.size()) {
                beans = this.beans.get(i);
            }
            if (i < this.items.size()) {
                type = this.items.get(i);
            }
            DayBean dayBean = new DayBean();
            dayBean.mBeans = beans;
            dayBean.mType = type;
            dayBean.mDay = i + 1;
            // Example: process 3 with hasSignIned 0 marks indices 0 to 2 signed and index 3 as
            // today but unsigned; hasSignIned 1 also marks index 3 signed.
            dayBean.mIsSigned = (i < getTodayIndex()) || (i == getTodayIndex() && isSignedIn());
            dayBean.mIsToday = (i == getTodayIndex());

            signInDays.add(dayBean);
        }
    }

    public boolean isSignedIn() {
        return hasSignIned == 1;
    }

    /**
     * Returns {award type, days away} for the first gold card (1) or box (2) strictly after today.
     * For example, process 2 with items[3] == 0 and items[4] == 1 gives {1, 2}. With no later
     * award, or with null items, it returns {0, 0}.
     */
    public int[] checkNextAwardNode() {
        int[] awardLeftDays = new int[2];
        if (items == null) {
            return awardLeftDays;
        }
        int todayIndex = getTodayIndex();
        for (int i = todayIndex + 1; i < items.size(); ++i) {
            int awardType = items.get(i);
            if (awardType == 1) {  // 金卡
                awardLeftDays[0] = 1;
                awardLeftDays[1] = i - todayIndex;
                break;
            } else if (awardType == 2) {  // 宝箱
                awardLeftDays[0] = 2;
                awardLeftDays[1] = i - todayIndex;
                break;
            }
        }
        return awardLeftDays;
    }

    public boolean isToDayTreasureBox() {
        if (items == null) {
            return false;
        }
        int todayIndex = getTodayIndex();
        return items.get(todayIndex) == 2;
    }

    public boolean isToDayGoldCard() {
        if (items == null) {
            return false;
        }
        int todayIndex = getTodayIndex();
        return items.get(todayIndex) == 1;
    }

    public boolean isToDayTreasureBoxReceived() {
        // Counts as received only when today is a box day and extraAward is also of box type.
        if (isToDayTreasureBox()) {
            if (extraAward != null && extraAward.type == 2) {
                return extraAward.isReceived();
            }
        }
        return false;
    }

    public boolean isToDayCardReceived() {
        // Any day that isn't a box day, including type 0, is treated as a card day here.
        if (!isToDayTreasureBox()) {
            if (extraAward != null && extraAward.type != 2) {
                return extraAward.isReceived();
            }
        }
        return false;
    }

    public int getToDayBeans() {
        int todayIndex = getTodayIndex();
        // Past the end of beans this reports 0; beans itself must be non-null.
        if (todayIndex < beans.size()) {
            return beans.get(todayIndex);
        }
        return 0;
    }

    public boolean isUserVip() {
        return isVip == 1;
    }

    public String getInviteKey() {
        if (invite == null) {
            return "";
        }
        return invite.key;
    }

    public int[] getShowInviteProcess() {
        // Returns {curNum, reqNum}, or {0, 0} when there is no invite data.
        int[] progress = new int[2];
        if (invite == null) {
            return progress;
        }
        progress[0] = invite.curNum;
        progress[1] = invite.reqNum;
        return progress;
    }

    public boolean isShowInviteFriends() {
        return invite != null && invite.disable == 0;
    }

    public boolean isInviteEnough() {
        // Needs an exact match, so curNum above reqNum reports false.
        return invite != null && invite.curNum == invite.reqNum;
    }
}
