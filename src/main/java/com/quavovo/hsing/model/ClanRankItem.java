/*
 * A named rank list entry: type holds one of the weekly, monthly or newest constants, json keeps a
 * raw JSON string, and toString prints all three fields.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class ClanRankItem implements Serializable {
    public static final int RANK_WEEKLY = 1; // 周榜
    public static final int RANK_MONTHLY = 2; // 月榜
    public static final int RANK_NEWEST = 3; // 最新榜

    public String name;
    public String json;
    public int type;

    @Override
    public String toString() {
        return "ClanRankItem{" +
                "name='" + name + '\'' +
                ", json='" + json + '\'' +
                ", type=" + type +
                '}';
    }
}
