/*
 * Shows a video's frame near its start and reports its duration as hh:mm:ss through a listener.
 * setData stores the URI and creates a Handler on the calling thread; loadFrame then runs once on
 * a ThreadPoolManager thread, but only after the URI is set and the view is both scroll-visible
 * and ready. The worker thread fills frameBitmap and durationText and signals the handler, which
 * applies both on the handler's thread. pendingLoad is set to false when the load starts and never
 * reset, so each view loads its frame once.
 */
package com.quavovo.hsing.ui.im;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.quavovo.hsing.async.ThreadPoolManager;

/***
 * Shows a frame of a video and reports its formatted duration.
 * Loading waits until the view is visible while scrolling.
 */

public class IMMediaPickerImageView extends AppCompatImageView {

    /**
     * Callback when video duration calculated
     */
    public interface DurationListener {
        void onDurationFormatted(String duration);
    }

    private Handler handler;

    private Uri dataUri;

    private Context context;
    private Bitmap frameBitmap;

    private String durationText;
    private DurationListener listener;

    private boolean frameReady;
    private boolean pendingLoad;

    private boolean scrollVisible;
    private boolean sourceReady;

    public IMMediaPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pendingLoad = true;
        scrollVisible = true;
        sourceReady = true;
    }

    private void ensureHandler() {
        if (handler != null || dataUri == null) {
            return;
        }
        // Created once, from the first setData call with a non-null URI, so it needs a Looper on
        // that thread; the message code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                frameReady = true;
                applyFrame();
            }
        };
    }

    private void applyFrame() {
        setImageBitmap(frameBitmap);
        if (listener != null && !TextUtils.isEmpty(durationText)) {
            listener.onDurationFormatted(durationText);
        }
    }

    private void loadFrame() {
        // Every condition must hold, so setScrollVisible(false) only defers the load until a later
        // setScrollVisible(true).
        if (dataUri == null || !scrollVisible || !sourceReady || !pendingLoad) {
            return;
        }
        pendingLoad = false;
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, dataUri);
                    // frame near the start (time in microseconds)
                    frameBitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // 获取视频时长:毫秒数
                    String dd = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (dd == null) {
                        dd = "0";
                    }
                    // The duration is given in milliseconds; a missing value counts as 0, and a
                    // non-numeric one throws, is caught, and leaves the frame unapplied.
                    int du = Integer.parseInt(dd) / 1000;
                    //format as hh:mm:ss
                    durationText = formatDuration(du);
                    handler.sendEmptyMessage(7);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private String formatDuration(int duration) {
        // Example: 3725 seconds gives 1 hour, leaving 125 seconds, which is 2 minutes and 5
        // seconds, so the result is "01:02:05".
        int hour = duration / 3600;
        duration = duration % 3600;
        int minute = duration / 60;
        int sec = duration % 60;
        return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute)
                + ":" + (sec < 10 ? "0" + sec : sec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending frame messages are dropped only when the activity is finishing or the frame was
        // already applied.
        if (((Activity) context).isFinishing() || frameReady) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * loads the frame when the view becomes visible while scrolling
     */
    public void setScrollVisible(boolean scrollVisible) {
        this.scrollVisible = scrollVisible;
        loadFrame();
    }

    public void setListener(DurationListener listener) {
        this.listener = listener;
    }

    public void setData(Uri path) {
        this.dataUri = path;
        ensureHandler();
        loadFrame();
    }


}
