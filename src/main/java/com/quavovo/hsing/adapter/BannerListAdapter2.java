/*
 * Inserts a plain Object placeholder at index 4 of the list from getRooms on every data change,
 * once that list holds four or more entries.
 */
package com.quavovo.hsing.adapter;

import com.quavovo.hsing.model.Banner;

import java.util.ArrayList;
import java.util.List;

public final class BannerListAdapter2 extends LiveHotRoomAdapter {
    public BannerListAdapter2(final ArrayList<Banner> bannerList) {
        super(bannerList);
    }

    @Override
    public void onDataChanged() {
        List<Object> rooms = getRooms();
        if (rooms.size() >= 4) {
            rooms.add(4, new Object());
        }
    }
}
