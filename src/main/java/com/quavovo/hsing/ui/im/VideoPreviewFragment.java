/*
 * Pager page that shows one video from a URL with a tap-to-play overlay. onCreateView inflates the
 * layout, hooks the clicks, and either asks for storage permission or starts initPlayer. The
 * prepared listener seeks to the start and leaves the video paused. Visibility and lifecycle
 * changes pause playback and refresh the play icon from the player's state.
 */
package com.quavovo.hsing.ui.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.fragment.BasicFragment;

@SuppressLint("ValidFragment")
public class VideoPreviewFragment extends BasicFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Fixed at construction and only read by initPlayer.
     */
    private String videoUrl;
    private View playView;
    private ImageView playIcon;
    private VideoView videoView;

    @SuppressLint("ValidFragment")
    public VideoPreviewFragment(String url) {
        videoUrl = url;
    }

    /**
     * The URI is posted to the main thread; the prepared listener then parks the video paused.
     */
    private void initPlayer() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from setting the URI is only printed, and the view then stays
                    // empty.
                    videoView.setVideoURI(Uri.parse(videoUrl));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        requestVideoFocus();
        // It is set synchronously while the URI is still queued, so the listener is in place
        // before preparation starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {//准备好播放的监听
                // Seeking to 1 ms and pausing leaves the video stopped at its start, so
                // updatePlayIcon shows the icon.
                mediaPlayer.seekTo(1);
                videoView.pause();
                updatePlayIcon();
            }
        });
    }

    private void requestVideoFocus() {
        videoView.findFocus();
    }

    /**
     * The icon's visibility follows the player itself, not a stored flag.
     */
    private void updatePlayIcon() {
        if (videoView.isPlaying()) {
            playIcon.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The full-area play view and the icon both toggle playback; every click, matched or not,
        // is then reported to analytics.
        switch (view.getId()) {
            case R.id.iv_play:
            case R.id.v_play:
                togglePlayback();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playIcon.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root attributes are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_video_preview, null);
        playView = rootView.findViewById(R.id.v_play);
        playIcon = rootView.findViewById(R.id.iv_play);
        videoView = rootView.findViewById(R.id.mVideoView);
        playView.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        // As in the activity, initPlayer runs only once the storage permission is held; if it is
        // denied, nothing is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 申请WRITE_EXTERNAL_STORAGE权限
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                initPlayer();
            }
        } else {
            // 版本低于Android 6.0的，直接调用初始化播放videoview方法
            initPlayer();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (videoView != null) {
            videoView.pause();
            updatePlayIcon();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayer();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed.
        videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        updatePlayIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume doesn't restart playback; updatePlayIcon reflects whatever state the player is in
        // afterwards.
        videoView.resume();
        updatePlayIcon();
    }
}
