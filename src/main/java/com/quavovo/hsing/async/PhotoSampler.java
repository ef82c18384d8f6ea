/*
 * Picks up to ten photo paths from a user's album and reports them as event type 102, with the uid
 * in extra. The optional listener is called as well when at least one path was chosen. run first
 * tries the local album cache and samples from it directly on the calling thread. If the cache
 * returns null, the sampler registers for event 106 and waits for the album fetch, which run
 * starts on every call. The first matching 106 event unregisters the sampler and samples on the
 * long-task pool. Unless pathOnly is set, each chosen path is loaded synchronously through
 * Universal Image Loader and kept only if a bitmap comes back, so the result is also a prefetch.
 * cancel makes the sampling stop between photos without posting anything.
 */
package com.quavovo.hsing.async;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.UserAlbumDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * 从缓存中随机抽取指定数量的相
 */
public class PhotoSampler implements Runnable, EventBus.EventListener {

    private boolean shuffle;
    private int uid;
    private EventBus.EventMessage state;

    private DisplayImageOptions displayOptions;
    private ImageSize imageSize;
    private PhotoCallback listener;
    /**
     * Checked between photos during sampling. A cancelled run returns without posting state or
     * calling the listener. run clears it at its start.
     */
    private boolean cancelled;
    /**
     * When true, paths are reported without loading any image, so unreadable photos are not
     * filtered out.
     */
    private boolean pathOnly = false;

    public interface PhotoCallback {
        void onPhotosChosen(int uid, ArrayList<String> photoPaths);
    }

    public PhotoSampler(int uid) {
        this(uid, null, true, null, null);
    }

    /**
     * Same defaults as the one-argument constructor: shuffled, no listener, default display
     * options.
     */
    public PhotoSampler(int uid, boolean pathOnly) {
        this(uid, null, true, null, null);
        this.pathOnly = pathOnly;
    }

    /**
     * @param uid            被采用相片的用户ID
     * @param listener       采样完成回调
     * @param shuffle        是否随机
     * @param displayOptions 图片显示参数
     * @param imageSize      采用相片的大小
     */
    public PhotoSampler(int uid, PhotoCallback listener, boolean shuffle,
                        DisplayImageOptions displayOptions, ImageSize imageSize) {
        this.listener = listener;
        this.uid = uid;
        this.shuffle = shuffle;
        this.displayOptions = displayOptions;
        this.imageSize = imageSize;

        // With no options supplied, both the options and the target size are replaced by defaults,
        // and any imageSize passed in is discarded. The 1dp by 1dp size with memory and disk
        // caching makes loading serve mainly to fetch and validate each image.
        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            this.displayOptions = builder.build();
            this.imageSize = new ImageSize(ScreenUtil.dpToPx(1.0f),
                    ScreenUtil.dpToPx(1.0f));
        }

        state = new EventBus.EventMessage(102);
        state.extra = uid;
        // data starts as the uid. It is replaced by the list of chosen paths before each post.
        state.data = uid;
    }

    private void collectPaths(final ArrayList<Photo> photos) {
        if (cancelled) {
            return;
        }

        final ArrayList<Integer> _photoIndexes = new ArrayList<>();
        // Rejection sampling of distinct indexes, up to 10 or the album size, whichever is
        // smaller. With 3 photos all three indexes come out in random order. With 50 photos a
        // repeated draw is thrown away until 10 distinct ones are held.
        if (shuffle) {
            int MAX_SAMPLES = 10;

            Random random = new Random();
            PICK_ONE:
            while ((_photoIndexes.size() < MAX_SAMPLES) && (_photoIndexes.size() < photos.size())) {
                int index = random.nextInt(photos.size());
                for (Integer item : _photoIndexes) {
                    if (index == item) {
                        // 随机出来的重复了, 重来
                        continue PICK_ONE;
                    }
                }
                _photoIndexes.add(index);
            }
        } else {
            int count = 0;
            // Without shuffle the first min(10, size) photos are taken in order. For 4 photos that
            // is indexes 0, 1, 2, 3.
            while ((_photoIndexes.size() < 10) && (_photoIndexes.size() < photos.size())) {
                _photoIndexes.add(count++);
            }
        }

        final ArrayList<String> _data = new ArrayList<>();
        if (pathOnly) {
            for (Integer item : _photoIndexes) {
                _data.add(photos.get(item).path);
                if (cancelled) {
                    return;
                }
            }
        } else {
            for (Integer item : _photoIndexes) {
                String path = photos.get(item).path;
                Bitmap bitmap = null;
                try {
                    // Blocks the current thread until the image is loaded. An exception or a null
                    // bitmap drops that path from the result.
                    bitmap = ImageLoader.getInstance().loadImageSync(path, imageSize, displayOptions);
                } catch (Exception ignore) {
                }
                if (bitmap != null) {
                    _data.add(path);
                }

                if (cancelled) {
                    return;
                }
            }
        }

        state.data = _data;

        // Posted even when no path survived, so listeners can tell that sampling finished. The
        // listener below is skipped for an empty result.
        EventBus.getInstance().post(state);

        if (_data.size() > 0) {
            if (listener != null) {
                listener.onPhotosChosen(uid, _data);
            }
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Reacts only to type 106 for its own user's album (GetAlbumPhotoTask puts the uid in id) and
        // unregisters on the first one, so it handles a single album fetch.
        if (msg.what == 106 && msg.id == uid) {
            EventBus.getInstance().unregister(this);

            if (msg.success) {
                @SuppressWarnings("unchecked")
                final ArrayList<Photo> data = (ArrayList<Photo>) msg.data;

                // An empty or failed fetch still posts state with an empty list, so waiters are
                // not left without a reply.
                if (data == null || data.size() == 0) {
                    state.data = new ArrayList<>();
                    EventBus.getInstance().post(state);
                    return;
                }

                // Sampling may load images synchronously, so it runs on the long-task pool instead
                // of the bus's delivery thread.
                ThreadPoolManager.getInstance().executeLong(new Runnable() {
                    @Override
                    public void run() {
                        collectPaths(data);
                    }
                });
            } else {
                state.data = new ArrayList<>();
                EventBus.getInstance().post(state);
            }
        }
    }

    /**
     * 取消任务轮询
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        cancelled = false;

        // A non-null cached album is sampled right here on the caller's thread. Only a null result
        // makes the sampler wait for event 106.
        ArrayList<Photo> photos = UserAlbumDao.getInstance(HSingApplication.getInstance()).listByUid(uid);
        if (photos != null) {
            collectPaths(photos);
        } else {
            EventBus.getInstance().register(this, 106);
        }

        // The fetch starts on every run, even when the cache was already used. In that case no
        // listener is registered, so the fetched album is not sampled again by this run.
        GetAlbumPhotoTask task = new GetAlbumPhotoTask(uid, 0, 0);
        task.fetch();
    }
}
