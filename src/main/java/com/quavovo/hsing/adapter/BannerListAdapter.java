/*
 * Passes a banner list to LiveHotRoomAdapter and, on each data change, inserts a placeholder
 * object at index 4 of getRooms() if it holds at least four entries.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.model.Banner;

import java.util.ArrayList;

public final class BannerListAdapter extends LiveHotRoomAdapter {

    public BannerListAdapter(ArrayList<Banner> bannerList) {
        super(bannerList);
    }

    @Override
    public void onDataChanged() {
        if(getRooms().size() >= 4) getRooms().add(4, new Object());
    }
}
