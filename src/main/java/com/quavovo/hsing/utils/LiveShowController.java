/*
 * Wraps the LiveShowLayout found in a parent view and forwards lifecycle, camera and playback
 * commands to it. Playback commands go as message codes 0 to 4 to the layout's playback thread
 * handler and are skipped when that handler is null. bindView has to run first: most methods do
 * nothing when the layout is null, but reset, startPull, hide and stop use it directly. destroy
 * sends code 0, releases the layout and clears the reference, after which the guarded methods
 * become no-ops.
 */
package com.quavovo.hsing.utils;

import android.os.Message;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.views.LiveShowLayout;

import app.audio.duet.AudioRecorder;

public class LiveShowController {
    private LiveShowLayout liveShowLayout;

    public void bindView(View parent, View.OnClickListener listener,
                         ToggleCallback callback) {
        // The layout is hidden (GONE) right after binding.
        liveShowLayout = parent.findViewById(R.id.kroom_liveshow_rl1);
        liveShowLayout.setVisibility(View.GONE);
        liveShowLayout.setOnFinishShowListener(callback);
        liveShowLayout.setOnClickListener(listener);
    }

    /**
     * Returns false before bindView or after destroy, when there is no layout to pass the mute
     * state to.
     */
    public boolean setMuted(boolean muted) {
        if (liveShowLayout != null) {
            liveShowLayout.setMuted(muted);
            return true;
        }
        return false;
    }

    public void destroy() {
        // Code 0 is queued before release, and the reference is cleared afterwards, so every later
        // guarded call sees null.
        if (liveShowLayout != null && liveShowLayout.playbackThread.handler != null) {
            liveShowLayout.playbackThread.handler.sendEmptyMessage(0);
        }
        if (liveShowLayout != null) {
            liveShowLayout.release();
            liveShowLayout = null;
        }
    }

    public void pause() {
        if (liveShowLayout != null) {
            liveShowLayout.stopCamera();
        }
    }

    /**
     * True only for a live-show item with a bound layout; micItem itself must be non-null.
     */
    public boolean resume(KMicItem micItem) {
        if (micItem.isLiveShow() && liveShowLayout != null) {
            liveShowLayout.resumeCamera();
            return true;
        }
        return false;
    }

    /**
     * Same condition as resume, but pauses the camera instead.
     */
    public boolean stopShow(KMicItem micItem) {
        if (micItem.isLiveShow() && liveShowLayout != null) {
            liveShowLayout.pauseCamera();
            return true;
        }
        return false;
    }

    public void reset() {
        liveShowLayout.initCamera();
    }

    /**
     * Needs a bound layout. Message.obtain with a null handler leaves the target null, so the pull
     * address is dropped when the playback thread has no handler, while showMic still runs.
     */
    public void startPull(KMicItem micItem) {
        liveShowLayout.showMic(micItem);
        // Hands the stream's pull address to the playback thread
        Message msg = Message.obtain(liveShowLayout.playbackThread.handler,
                3,
                micItem.getPropers().getRtmpPull());

        if (msg.getTarget() != null) {
            msg.sendToTarget();
        }
    }

    /**
     * Posted to the main handler so startLive runs on the UI thread. The null check runs when the
     * task executes, so a destroy in between turns it into a no-op.
     */
    public void showOnMainThread(final KMicItem micItem, final AudioRecorder.RecordEndListener recordEndListener) {
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (liveShowLayout != null) {
                    liveShowLayout.startLive(micItem, recordEndListener);
                }
            }
        });
    }

    public void requestRefresh() {
        if (liveShowLayout != null) {
            liveShowLayout.stopLive();
        }
    }

    /**
     * Unlike requestRefresh and refreshAll, this stops the live view only for a non-null live-show
     * item.
     */
    public void refreshForItem(KMicItem micItem) {
        if (micItem != null && micItem.isLiveShow()) {
            if (liveShowLayout != null) {
                liveShowLayout.stopLive();
            }
        }
    }

    public void refreshAll() {
        if (liveShowLayout != null) {
            liveShowLayout.stopLive();
        }
    }

    public void hide() {
        liveShowLayout.resetFilter();
    }

    public void stop() {
        liveShowLayout.finishShow();
    }

    /**
     * Sends code 2 only for live-show items and only when the playback handler exists.
     */
    public void notifyLiveShowReady(KMicItem micItem) {
        if (micItem.isLiveShow()) {
            if (liveShowLayout != null && liveShowLayout.playbackThread.handler != null) {
                liveShowLayout.playbackThread.handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Sends code 1 under the same conditions that notifyLiveShowReady uses for code 2.
     */
    public void notifyLiveShowShown(KMicItem micItem) {
        if (micItem.isLiveShow()) {
            if (liveShowLayout != null && liveShowLayout.playbackThread.handler != null) {
                liveShowLayout.playbackThread.handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Only network types 0 and 2 send code 4; every other type is ignored.
     */
    public void onNetworkChanged(int networkType) {
        if (networkType == 0 || networkType == 2) {
            if (liveShowLayout != null && liveShowLayout.playbackThread.handler != null) {
                liveShowLayout.playbackThread.handler.sendEmptyMessage(4);
            }
        }
    }
}
