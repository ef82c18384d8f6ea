/*
 * ButterKnife binding for VideoPreviewActivity. The constructor finds each view by id, assigns it
 * to the activity's field and sends all four buttons to onViewClicked. unbind reverses this, and
 * calling it a second time throws.
 */
package com.quavovo.hsing.ui.im;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
    private  VideoPreviewActivity target;

    /**
     * These clickable views are kept so unbind can remove their listeners.
     */
    private View viewIvPlay;
    private View viewIvClose;
    private View viewIvDownload;
    private View viewIvPlayPause;

    /**
     * Each view is looked up in source, cast to its field's type and assigned directly on target,
     * so the activity's bound fields cannot be private. All four buttons call the same
     * onViewClicked, which switches on the view id.
     */
    public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target, View source) {
        this.target = target;

        View view;
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.mVideoView, "field 'mVideoView'", VideoView.class);
        target.vAlpha = Utils.findRequiredView(source, R.id.v_alpha, "field 'vAlpha'");
        // The description names the field and method, so a missing or wrongly typed view gives a
        // readable error.
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
        target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        viewIvPlay = view;
        // A debouncing listener, so rapid repeated taps don't trigger several actions at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onViewClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        viewIvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_download, "field 'ivDownload' and method 'onViewClicked'");
        target.ivDownload = Utils.castView(view, R.id.iv_download, "field 'ivDownload'", ImageView.class);
        viewIvDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'ivPlayPause' and method 'onViewClicked'");
        target.ivPlayPause = Utils.castView(view, R.id.iv_play_pause, "field 'ivPlayPause'", ImageView.class);
        viewIvPlayPause = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTimeProgress = Utils.findRequiredViewAsType(source, R.id.tv_time_progress, "field 'tvTimeProgress'", HSingTextXView.class);
        target.frdProgtessBar = Utils.findRequiredViewAsType(source, R.id.frd_progtessBar, "field 'frdProgtessBar'", SeekBar.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", HSingTextXView.class);
    }

    @Override
    public void unbind() {
        VideoPreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
        target.vAlpha = null;
        target.ivPlay = null;
        target.ivClose = null;
        target.ivDownload = null;
        target.ivPlayPause = null;
        target.tvTimeProgress = null;
        target.frdProgtessBar = null;
        target.tvTime = null;

        viewIvPlay.setOnClickListener(null);
        viewIvPlay = null;
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
        viewIvDownload.setOnClickListener(null);
        viewIvDownload = null;
        viewIvPlayPause.setOnClickListener(null);
        viewIvPlayPause = null;
    }
}
