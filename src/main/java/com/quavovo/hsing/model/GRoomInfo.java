/*
 * Holds a game room's id, owner uid, type, player count and a nested property object that carries
 * the room picture URL; it has plain getters and setters only.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class GRoomInfo implements Serializable {
    int roomId;
    int owner;
    int type;
    int player_num;

    Property propers;

    public int getOwner() {
        return owner;
    }

    /**
     * Reads through propers, so setPropers must be called first, or this throws
     * NullPointerException.
     */
    public String getPic_url() {
        return getPropers().getPic_url();
    }

    public int getPlayer_num() {
        return player_num;
    }

    public Property getPropers() {
        return propers;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setPlayer_num(int player_num) {
        this.player_num = player_num;
    }

    public void setPropers(Property propers) {
        this.propers = propers;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class Property implements Serializable {
        String pic_url;

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }
    }
}
