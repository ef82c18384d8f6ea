/*
 * Holds two int counters for the coin treasure box, each 0 until its setter runs.
 */
package com.quavovo.hsing.model;

/**
 * 嗨金币宝箱
 *
 */
public class TreasureInfo {

    private int day_count_prize;//本日累计嗨金币
    private int current_prize;//嗨金币当前阶段

    public int getCurrent_prize() {
        return current_prize;
    }

    public int getDay_count_prize() {
        return day_count_prize;
    }

    public void setCurrent_prize(int current_prize) {
        this.current_prize = current_prize;
    }

    public void setDay_count_prize(int day_count_prize) {
        this.day_count_prize = day_count_prize;
    }
}
