/*
 * Reads the album photos cached in the local database for the given id and posts them as event
 * type 105, with the id in extra. A non-null list, even an empty one, counts as success; null
 * leaves success false.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.UserAlbumDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Photo;

import java.util.ArrayList;

public class PhotoListLoader implements Runnable {
    private EventBus.EventMessage state;
    private int photoId;

    public PhotoListLoader(int photoId) {
        this.photoId = photoId;
        state = new EventBus.EventMessage(105);
        state.extra = photoId;
    }

    @Override
    public void run() {
        // Reset on each run because the same message object is reposted if the loader runs again.
        state.success = false;
        // The id is passed to listByUid as is.
        ArrayList<Photo> photos = UserAlbumDao.getInstance(HSingApplication.getInstance()).listByUid(photoId);
        if (photos != null) {
            state.success = true;
            state.data = photos;
        }

        EventBus.getInstance().post(state);
    }
}
