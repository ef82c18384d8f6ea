/*
 * Serializable record of one round's outcome, pairing a uid, ticket count and full flag for the
 * losing side with the same three for the winning side, plus the round number. Fields are public
 * and each has a setter that assigns it directly; there are no getters.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class ArenaRound implements Serializable {
    public int round;
    public boolean lost_full;
    public int lost_uid;
    public int lost_ticket;
    public boolean win_full;
    public int win_uid;
    public int win_ticket;

    public void setLost_full(boolean lost_full) {
        this.lost_full = lost_full;
    }

    public void setLost_ticket(int lost_ticket) {
        this.lost_ticket = lost_ticket;
    }

    public void setLost_uid(int lost_uid) {
        this.lost_uid = lost_uid;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setWin_full(boolean win_full) {
        this.win_full = win_full;
    }

    public void setWin_ticket(int win_ticket) {
        this.win_ticket = win_ticket;
    }

    public void setWin_uid(int win_uid) {
        this.win_uid = win_uid;
    }
}
