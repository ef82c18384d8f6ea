// Stand-in for the camera filter library's (com.seu.magicfilter) filtered camera view; see MagicBaseView.
// It keeps the chosen filter, beauty level and video type (h), tells the filter listener when it is
// ready (e1), and ends a recording through EncodeBufCallback.onStop(); it encodes no frames.
package com.seu.magicfilter.widget;

import android.content.Context;

import com.seu.magicfilter.widget.base.MagicBaseView;

import video.encoder.EncodeBufCallback;

public class MagicCameraView extends MagicBaseView {
    /** Video type: 0 480x480, 1 480x378, 3 540x960, other 368x640. */
    public int h = 2;
    private String filter = "origin";
    private int beautyLevel;
    private boolean vip;
    private a filterEvent;
    private EncodeBufCallback encodeBufCallback;

    public MagicCameraView(Context context) {
        super(context);
    }

    public void setType(int type) {
        h = type;
    }

    public void setFilterEvent(a event) {
        filterEvent = event;
    }

    public void setEncodeBufCB(EncodeBufCallback callback) {
        encodeBufCallback = callback;
    }

    /** Opens the camera for the preview. */
    public void d() {
    }

    @Override
    public void onResume() {
        if (filterEvent != null) {
            post(() -> {
                if (filterEvent != null) {
                    filterEvent.e1();
                }
            });
        }
    }

    /** Sets up the filter panel with the saved filter; effects are offered to VIP users. */
    public void h(String savedFilter, Object filterListener, Object effectListener, boolean isVip) {
        filter = savedFilter;
        vip = isVip;
    }

    public void setFilter(String name) {
        filter = name;
    }

    /** Applies a filter by name. */
    public void b(String name) {
        filter = name;
    }

    /** Applies a beauty level. */
    public void a(int level) {
        beautyLevel = level;
    }

    /** Resets to the plain picture. */
    public void p() {
        filter = "origin";
        beautyLevel = 0;
    }

    /** Stops the camera. */
    public void g() {
    }

    /** Releases the view's resources. */
    public void f() {
        filterEvent = null;
    }

    @Override
    protected void onRecordingStopped() {
        if (encodeBufCallback != null) {
            encodeBufCallback.onStop();
        }
    }
}
