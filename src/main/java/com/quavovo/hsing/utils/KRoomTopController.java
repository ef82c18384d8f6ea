/*
 * Drives the room's top view: bindView finds a KRoomTopLayout under the given root, and later
 * calls forward player, camera, cover and song events to it. Video and network events go as
 * numbered messages 0 to 4 to the layout's render-thread handler, while handleMessage and
 * onSongChanged decide when the layout should request a singer. bindView must run first, and
 * release clears the layout, after which the null-checked methods do nothing.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valtemex.hsing.R;
import com.quavovo.hsing.callback.PlayerControl;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.views.KRoomTopLayout;

import app.audio.duet.AudioRecorder;
import app.audio.RecordEngine;

public class KRoomTopController {

    /**
     * Null until bindView runs and again after release; most methods test it before use.
     */
    private KRoomTopLayout topLayout;

    private void onSingingFinished() {
        if (topLayout != null) {
            topLayout.requestSinger();
        }
    }

    /**
     * This method has no null test, so it must only be called between bindView and release;
     * showStatus2, onResumeTopLayout and onStopTopLayout have the same precondition.
     */
    public void showStatus(int status){
        topLayout.setMode(status);
    }

    public void hideTopLayout() {
        if (topLayout != null) {
            topLayout.applyDefaultBgStyle();
        }
    }

    /**
     * Returns the layout through its PlayerControl type, or null before bindView or after release.
     */
    public PlayerControl getTopLayout() {
        return topLayout;
    }

    /**
     * Only what values 9 and 17 are handled and any other message is ignored; both cases end in
     * onSingingFinished, which asks the layout for a singer.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9: {
                Bundle data = (Bundle) msg.obj;
                int lid = data.getInt("uid");
                String name = data.getString("songname");
                int state = data.getInt("partner");
                int chorus = data.getInt("chorus");
                // A chorus value of 1 with partner 0 triggers the singer request; for example,
                // chorus 1 with partner 2 does nothing.
                if (chorus == 1 && state == 0) {
                    onSingingFinished();
                }
                break;
            }
            case 17: {
                int errCode = msg.arg1;
                int isKroom = msg.arg2;
                // Needs both arg2 == 1 and arg1 == 0; an error code of 1, or an arg2 of 0, leaves
                // the layout alone.
                if (isKroom == 1 && errCode == 0) {
                    onSingingFinished();
                }
                break;
            }
        }
    }

    public void onVideoMicStart(KMicItem micItem) {
        if (micItem.isVideo() && topLayout != null) {
            topLayout.renderThread.messageHandler.sendEmptyMessage(2);
        }
    }

    public void onRtmpPullUrl(KMicItem micItem) {
        if (topLayout != null && topLayout.renderThread.messageHandler != null) {
            Message.obtain(topLayout.renderThread.messageHandler, 3, micItem.getPropers().getRtmpPull()).sendToTarget();
        }
    }

    public void onNetworkState(int cmd) {
        // Only commands 0 and 1 reach the render thread, and both become message 4; any other
        // value is dropped.
        if (cmd == 0 || cmd == 1) {
            if (topLayout != null && topLayout.renderThread.messageHandler != null) {
                topLayout.renderThread.messageHandler.sendEmptyMessage(4);
            }
        }
    }

    public void onVideoMicStop(KMicItem micItem) {
        if (micItem.isVideo() && topLayout != null && topLayout.renderThread.messageHandler != null) {
            topLayout.renderThread.messageHandler.sendEmptyMessage(1);
        }
    }

    public void bindView(View root, View.OnClickListener coverViewListener, UserInfoCallback callback) {
        topLayout = root.findViewById(R.id.kroom_cover_rlayout);
        topLayout.setOnClickListener(coverViewListener);
        topLayout.setSubViewOnClickListener(callback);
        topLayout.setMode(0);
        topLayout.applyDefaultBgStyle();
    }

    public boolean setCoverEnabled(boolean hidden) {
        if (topLayout != null) {
            topLayout.setVideoMute(hidden);
            return true;
        }
        return false;
    }

    /**
     * Message 0 is posted to the render thread before the layout is released and the field
     * cleared, so later calls find null and do nothing.
     */
    public void release() {
        if (topLayout != null && topLayout.renderThread.messageHandler != null) {
            topLayout.renderThread.messageHandler.sendEmptyMessage(0);
        }
        if (topLayout != null) {
            topLayout.release();
            topLayout = null;
        }
    }

    public void pauseTopLayout() {
        if (topLayout != null) {
            topLayout.releaseCameraView();
        }
    }

    public void onSongChanged(KMicItem micItem, Song song) {
        if (topLayout != null) {
            topLayout.onMicChanged(micItem, song);
        }
        // Same chorus-without-partner rule as message 9, plus a nonzero start value; the layout
        // hears about the new mic first, even when micItem is null.
        if (micItem != null && micItem.getPropers().getStart() != 0 && micItem.getPropers().getChorus() == 1 && micItem.getPropers().getPartner() == 0) {
            if (topLayout != null) {
                topLayout.requestSinger();
            }
        }
    }

    /**
     * Returns true only when the mic is a video mic and a layout is bound, that is, when the
     * camera view was actually resumed.
     */
    public boolean startVideoPreview(KMicItem micItem) {
        if (micItem.isVideo() && topLayout != null) {
            topLayout.resumeCameraView();
            return true;
        }
        return false;
    }

    public boolean stopVideoPreview(KMicItem micItem) {
        if (micItem.isVideo() && topLayout != null) {
            topLayout.pauseCameraView();
            return true;
        }
        return false;
    }

    public void setAudioRecorder(RecordEngine recorder) {
        if (topLayout != null) {
            topLayout.setAudioRecoder(recorder);
        }
    }

    public void onResumeTopLayout() {
        topLayout.closeCamera();
    }

    public void setVolume(float volume){
        if (topLayout!=null) {
            topLayout.setIJKVolume(volume);
        }
    }

    public void showStatus2(int status) {
        topLayout.setMode(status);
    }

    public void showText(String text) {
        if (topLayout!=null) {
            topLayout.setAdmireCount(text);
        }
    }

    public void onStopTopLayout() {
        topLayout.applyFilter();
    }

    public void showPlayer(String originUrl, String rtmpUrl, int mSnsPerson, AudioRecorder.RecordEndListener musicListener,
                           boolean useDummy, boolean useSoftwareDecoder) {
        if (topLayout != null) {
            topLayout.connectRtmp(originUrl, rtmpUrl, mSnsPerson, musicListener, useDummy, useSoftwareDecoder);
        }
    }

    public void onLiveShowCheck(KMicItem micItem) {
        // A missing mic is treated like a mic that is not a live show, and both stop the layout's
        // mic.
        if (micItem == null || !micItem.isLiveShow()) {
            if (topLayout != null) {
                topLayout.stopMic();
            }
        }
    }

    public void resetTopLayout() {
        if (topLayout != null) {
            topLayout.disconnectRtmp();
        }
    }

}
