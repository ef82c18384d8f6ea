/*
 * Reads a user's cached works of the given type from UserWorksCache and posts them as an event of
 * type 202 for type 0 or 212 for type 2, with the user id in arg.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.UserWorksCache;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.SongFriendsCircleItem;

import java.util.ArrayList;

public class FriendsCircleSongLoader implements Runnable {
    private EventMessage request;
    private int userId;
    private int type;

    /** type 0 and 2 select the event that is posted */
    public FriendsCircleSongLoader(int userId, int type) {
        this.userId = userId;
        this.type = type;
        if (type == 0) {
            request = new EventMessage(202);
        } else if (type == 2) {
            request = new EventMessage(212);
        }
        request.arg = userId;
    }

    @Override
    public void run() {
        request.success = false;
        //read from database
        ArrayList<SongFriendsCircleItem> cache = UserWorksCache.getInstance(HSingApplication.getContext()).queryByUid(userId, type);
        // A null from the cache posts success false with data left as it was; the event is posted
        // either way.
        if (cache != null) {
            request.success = true;
            request.data = cache;
        }
        EventBus.getDefault().post(request);
    }
}
