/*
 * Holds one entry item and a list of items, each with a target URL, name, icon, display size
 * settings and a game type compared against the GAME_TYPE constants.
 */
package com.quavovo.hsing.room.kroom.bean;

import java.util.List;

public class KRoomDynamicConfig {
    public ListBean entry;
    public List<ListBean> list;

    public static final int GAME_TYPE_NORMAL= 0; //普通跳转
    public static final int GAME_TYPE_LUCKY_BOX= 1; //幸运盒子
    public static final int GAME_TYPE_TAROT= 2; //塔罗牌
    public static final int GAME_TYPE_SMASH_EGGS = 3; //砸蛋

    public static class ListBean {

        public String target_url;
        public int type;
        public String name;
        public String icon;
        public int full_screen;
        public float hw_ratio;
        public int game_type;


        public float getRatio() {
            // A full-screen item yields a ratio of 0, so hw_ratio applies only to items not shown
            // full screen.
            if (full_screen == 1) return 0;
            else return hw_ratio;
        }

        public boolean isSmashEggs(){
            // True only when game_type is 3.
            return game_type==GAME_TYPE_SMASH_EGGS;
        }
    }


}
