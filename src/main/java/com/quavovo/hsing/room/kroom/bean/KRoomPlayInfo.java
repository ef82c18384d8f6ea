/*
 * Data holder for a vote or lottery activity: its status, remaining time, creator, prize details
 * and winner. The boolean helpers compare activity_type and status against the TYPE and STATUS
 * constants.
 */
package com.quavovo.hsing.room.kroom.bean;

public class KRoomPlayInfo {

    public static final int TYPE_VOTE = 1;
    public static final int TYPE_LOTTERY = 2;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_RUNNIG = 1;
    public static final int STATUS_FINISH = 2;

    public int id;
    public int activity_type; //1 投票 2 抽奖
    public int status; //0 无 1 进行中 2 结束
    public int ttl;
    public int creator_id;
    public String creator_nick;
    public int prise_type;
    public int prise_target_id;
    public String prise_str;
    public String prise_pic;
    public int winner_id;
    public String winner_nick;
    public String prise_type_name;
    public String prise_name;

    /**
     * A status of 0 counts as neither running nor finished.
     */
    public boolean isRunning(){
        return status== STATUS_RUNNIG;
    }

    public boolean isCountDownVisible(){
        // The countdown shows only while ttl is positive; 0 or a negative value hides it.
        return ttl>0;
    }

    public boolean isVote() {
        return activity_type== TYPE_VOTE;
    }

    public boolean isLottery() {
        return activity_type== TYPE_LOTTERY;
    }

    public boolean isFinish() {
        return status == STATUS_FINISH;
    }
}
