/*
 * Records one vote in a game room as a voter uid and the spy uid it voted for. changeDataStructure
 * turns a flat vote list into voters grouped by the voted-for uid; the ENV constants are declared
 * without being used here.
 */
package com.quavovo.hsing.model;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

public class GRoomVoteInfo implements Serializable {
    public static int ENV_KILL = 1;
    public static int ENV_PK = 2;
    public static int ENV_AGAIN = 3;

    public int spy;
    public int voter;

    /**
     * Groups voters under the spy they voted for, in input order. For example, votes (5,1), (5,2),
     * (7,3) become {5:[1,2], 7:[3]}. Duplicate votes are kept, an empty list gives an empty array,
     * and a null list throws NullPointerException.
     */
    public static SparseArray<ArrayList<Integer>> changeDataStructure(ArrayList<GRoomVoteInfo> arr) {
        SparseArray<ArrayList<Integer>> res = new SparseArray<>();
        for (GRoomVoteInfo item : arr) {
            ArrayList<Integer> voterArr = res.get(item.getSpy(), null);
            if (voterArr == null) {
                voterArr = new ArrayList<>();
                voterArr.add(item.getVoter());
                res.put(item.getSpy(), voterArr);
            } else {
                voterArr.add(item.getVoter());
            }
        }
        return res;
    }

    public int getSpy() {
        return spy;
    }

    public int getVoter() {
        return voter;
    }

    public void setSpy(int spy) {
        this.spy = spy;
    }

    public void setVoter(int voter) {
        this.voter = voter;
    }
}
