/*
 * Loads an avatar image at 256 by 256 through ImageLoader and posts one event of type 103 carrying
 * the author id in arg, with the bitmap in data on success and success false on a load error.
 */
package com.quavovo.hsing.async;

import android.graphics.Bitmap;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;

/**
 * Loads a user's avatar bitmap and posts it as an event.
 */
public class AvatarLoader {

    private EventMessage avatarRequest;
    private String imagePath;

    public AvatarLoader(int authorId, String url) {
        avatarRequest = new EventMessage(103);
        // arg lets receivers match the bitmap to the author it was requested for.
        avatarRequest.arg = authorId;
        this.imagePath = url;
    }

    public void load() {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(imagePath);
        builder.size(256, 256);
        ImageRequest req = builder.build();
        ImageLoader.getInstance().loadInto(req, new AvatarCallback());
    }

    private class AvatarCallback implements ImageStrategy.UrlCallback {

        @Override
        public void onLoadError(String url) {
            avatarRequest.success = false;
            EventBus.getDefault().post(avatarRequest);
        }

        @Override
        public void onSuccess(Bitmap bitmap, String url) {
            avatarRequest.success = true;
            avatarRequest.data = bitmap;
            EventBus.getDefault().post(avatarRequest);
        }

        /**
         * The start of a load posts nothing; only the end result is posted.
         */
        @Override
        public void onStart(String url) {
        }
    }
}
