package com.quavovo.hsing.model;

import java.util.ArrayList;

/**
 * A block of rooms that are live now, shown as one entry of a mixed list.
 */
public class LiveModule {
    private ArrayList<LiveKRoom> liveList;

    public ArrayList<LiveKRoom> getLiveList() {
        return liveList;
    }

    public void setLiveList(ArrayList<LiveKRoom> liveList) {
        this.liveList = liveList;
    }
}
