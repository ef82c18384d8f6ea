/*
 * Holds a room's id, name, owner, type and limit, with its other settings in a static nested
 * KProperty reached through propers. getRoomCover is a shortcut into that nested object, and
 * setPropers replaces the whole settings object at once. Both classes are Serializable.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class LRoomInfo implements Serializable {
    long limit;
    String name;
    long owner;
    /**
     * Built empty with the room, so getRoomCover returns null rather than throwing when no
     * settings were ever supplied.
     */
    KProperty propers = new KProperty();
    int roomId;
    long type;

    public long getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public long getOwner() {
        return owner;
    }

    public KProperty getPropers() {
        return propers;
    }

    /**
     * Reads pic_url from the current propers; there is no matching setter on the room, so the
     * cover is changed with getPropers().setPic_url(...).
     */
    public String getRoomCover() {
        return propers.getPic_url();
    }

    public int getRoomId() {
        return roomId;
    }

    public long getType() {
        return type;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    /**
     * Null keeps the current settings; otherwise the given object is stored by reference, so later
     * edits to it show up in this room.
     */
    public void setPropers(KProperty propers) {
        if (propers != null) {
            this.propers = propers;
        }
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setType(long type) {
        this.type = type;
    }

    /**
     * Static nested, so it can be built on its own as new LRoomInfo.KProperty() before being
     * passed to setPropers.
     */
    public static class KProperty implements Serializable {
        private String begintime;

        /**
         * Each of follow_thanks, gift_thanks and welcome_join has a matching int field with an on_
         * prefix; the two are stored independently and nothing here keeps them in step.
         */
        private String follow_thanks;

        private String gift_thanks;

        private int on_follow_thanks;

        private int on_gift_thanks;

        private int on_welcome_join;

        private String pic_url;

        private String timelong;

        private int turn_call_list;

        private String welcome_join;

        public String getBegintime() {
            return begintime;
        }

        public String getFollow_thanks() {
            return follow_thanks;
        }

        public String getGift_thanks() {
            return gift_thanks;
        }

        public int getOn_follow_thanks() {
            return on_follow_thanks;
        }

        public int getOn_gift_thanks() {
            return on_gift_thanks;
        }

        public int getOn_welcome_join() {
            return on_welcome_join;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getTimelong() {
            return timelong;
        }

        public int getTurn_call_list() {
            return turn_call_list;
        }

        public String getWelcome_join() {
            return welcome_join;
        }

        public void setBegintime(String begintime) {
            this.begintime = begintime;
        }

        public void setFollow_thanks(String follow_thanks) {
            this.follow_thanks = follow_thanks;
        }

        public void setGift_thanks(String gift_thanks) {
            this.gift_thanks = gift_thanks;
        }

        public void setOn_follow_thanks(int on_follow_thanks) {
            this.on_follow_thanks = on_follow_thanks;
        }

        public void setOn_gift_thanks(int on_gift_thanks) {
            this.on_gift_thanks = on_gift_thanks;
        }

        public void setOn_welcome_join(int on_welcome_join) {
            this.on_welcome_join = on_welcome_join;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setTimelong(String timelong) {
            this.timelong = timelong;
        }

        public void setTurn_call_list(int turn_call_list) {
            this.turn_call_list = turn_call_list;
        }

        public void setWelcome_join(String welcome_join) {
            this.welcome_join = welcome_join;
        }

    }


}
