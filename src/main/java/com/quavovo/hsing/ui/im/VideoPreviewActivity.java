package com.quavovo.hsing.ui.im;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.model.MediaMessageBody;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ProgressDialog;

import java.io.File;

public class VideoPreviewActivity extends BasicActivity implements DownloadCallbacks.DownloadListener {
    @BindView(R.id.mVideoView)
    VideoView mVideoView;
    @BindView(R.id.v_alpha)
    View vAlpha;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_download)
    ImageView ivDownload;
    @BindView(R.id.iv_play_pause)
    ImageView ivPlayPause;
    @BindView(R.id.tv_time_progress)
    HSingTextXView tvTimeProgress;
    @BindView(R.id.frd_progtessBar)
    SeekBar frdProgtessBar;
    @BindView(R.id.tv_time)
    HSingTextXView tvTime;

    private String videoPath;
    /**
     * Keeps the 500 ms ticker in startProgressUpdate rescheduling itself; onDestroy sets it false
     * so the chain ends at its next tick.
     */
    private boolean progressRunning = true;
    /**
     * Video length in whole seconds, set in onPrepared from the player's milliseconds; the seek
     * bar and both time labels work in seconds.
     */
    private int duration;
    private boolean isReceive;

    private File file;
    private MediaMessageBody messageBody;
    /**
     * messageId and position come from the intent and are sent back in saveAndReturnResult so the
     * caller can find the updated message; messageId also keys the database update.
     */
    private long messageId;
    private int position;
    /**
     * Combined save progress on a 0–100 scale, where the download fills 0–80 and the media store
     * copy fills 80–100; it is kept so a reopened dialog resumes at the same value.
     */
    private int downloadProgress;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        ButterKnife.bind(this);
        setupAlphaBackground();
        // On API 23 and later, setup waits for the storage permission; request code 1 is matched
        // in onRequestPermissionsResult, and if the user denies it nothing is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                loadIntentData();
            }
        } else {
            // 版本低于Android 6.0的，直接调用初始化播放videoview方法
            loadIntentData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadIntentData();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Missing id and position extras default to 0; parseMessage picks the playback source, then
     * setupVideoPlayer installs the prepared listener.
     */
    private void loadIntentData() {
        String data = getIntent().getStringExtra("data");
        messageId = getIntent().getLongExtra("id", 0);
        position = getIntent().getIntExtra("position", 0);
        isReceive = getIntent().getBooleanExtra("isReceive", false);
        parseMessage(data);
        setupVideoPlayer();
    }

    /**
     * Runs from onPrepared once duration is known; the bar's 0–100 range is a percentage of that
     * duration.
     */
    private void setupSeekBar() {
        tvTimeProgress.setText("00:00");
        showTime(duration, tvTime);
        frdProgtessBar.setMax(100);
        frdProgtessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the dropped percentage to seconds with integer math, e.g. progress 50
                // of max 100 on a 120 s video gives p = 60 and seekTo(60000) ms; the seek-complete
                // listener then restarts playback.
                int progress = seekBar.getProgress();
                int p = progress * duration / seekBar.getMax();
                showTime(p, tvTimeProgress);
                mVideoView.seekTo(p * 1000);
                updatePlayState(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        startProgressUpdate();
    }

    private void setupVideoPlayer() {
        // Fires after setVideoURI has loaded the source; it dismisses the loading dialog shown by
        // playFromUrl and converts milliseconds to seconds, e.g. 95400 ms becomes 95.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                LoadingDialog2.dismiss();
                duration = mp.getDuration() / 1000;
                setupSeekBar();
                // After any seek this restarts a paused video, so releasing the seek bar always
                // leaves playback running, matching updatePlayState(true) in onStopTrackingTouch.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        int currentPosition = mp.getCurrentPosition();
                        if (!mVideoView.isPlaying()) {
                            mVideoView.start();
                        }
                    }
                });
            }
        });

        mVideoView.findFocus();

        // The controls start in the paused state: the large play icon is visible and the toggle is
        // unselected until the user starts playback.
        ivPlay.setVisibility(View.VISIBLE);
        ivPlayPause.setSelected(false);
    }

    private void setupAlphaBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Two-stop linear gradient drawn behind the controls.
        gradientDrawable.setColors(new int[]{Color.parseColor("#00111111"), Color.parseColor("#B20D0D0D")});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setGradientRadius(90);
        vAlpha.setBackground(gradientDrawable);
    }

    private void parseMessage(String data) {
        messageBody = new MediaMessageBody();
        messageBody.parse(data);
        if (!isReceive && !TextUtils.isEmpty(messageBody.getPath()) && messageBody.getPath().contains("content://")) {
            // 说明是content:// 开头，本地视频
            playFromContentUri();
        } else {
            playFromUrl();
        }
    }

    private void playFromContentUri() {
        // The path lookup for the log runs on a worker thread, and setVideoURI is posted back to
        // the main handler because the VideoView is a UI object; any exception in the block
        // switches to fallbackToUrl.
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                try {
                    videoPath = messageBody.getPath();
                    LogUtil.logDebug("download", "path:" + ImagePicker.getFilePathFromUri(VideoPreviewActivity.this, Uri.parse(messageBody.getPath())));
                    ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.setVideoURI(Uri.parse(videoPath));
                        }
                    });
                } catch (Exception ex) {
                    fallbackToUrl();
                    LogUtil.logDebug("\u6587\u4ef6\u5df2\u88ab\u5220\u9664", ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });
        // Hidden because the video is already on the device.
        ivDownload.setVisibility(View.GONE);
        setupVideoPlayer();
    }

    private void playFromUrl() {
        // The loading dialog shown here stays up until onPrepared dismisses it; the download
        // button lets the remote video be saved.
        videoPath = messageBody.getUrl();
        ivDownload.setVisibility(View.VISIBLE);
        LoadingDialog2.show(this);
        mVideoView.setVideoURI(Uri.parse(videoPath));
        ivDownload.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Resets the controls as well, so they match the paused player when the screen returns.
        mVideoView.pause();
        updatePlayState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress ticker from rescheduling and releases the player.
        progressRunning = false;
        mVideoView.stopPlayback();
    }


    @OnClick({R.id.iv_play, R.id.iv_close, R.id.iv_download, R.id.iv_play_pause})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
            case R.id.iv_play_pause:
                togglePlayPause();
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_download:
                startDownload();
                break;
        }
    }

    /**
     * Persists the message JSON, which by now holds the saved path, under messageId, then returns
     * the same JSON, id and position to the caller with result code 8.
     */
    private void saveAndReturnResult() {
        IMMessageDbHelper.getInstance(this).updateInfo(messageId, messageBody.toJson(true));
        Intent intent = new Intent(this, PrivateChatActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("id", messageId);
        intent.putExtra("data", messageBody.toJson(true));
        setResult(8, intent);
    }

    /**
     * The large play icon shows only while paused; the toggle button's selected state mirrors
     * playing.
     */
    private void updatePlayState(boolean isPlay) {
        ivPlay.setVisibility(isPlay ? View.GONE : View.VISIBLE);
        ivPlayPause.setSelected(isPlay);
    }

    /**
     * Formats whole seconds as zero-padded mm:ss, e.g. 125 gives minute 2 and second 5, printed as
     * "02:05"; minutes above 99 print in full.
     */
    private void showTime(int time, HSingTextXView view) {
        StringBuilder builder = new StringBuilder();
        int minute = time / 60;
        int second = time % 60;
        builder.append(minute < 10 ? "0" + minute : minute).append(":").append(second < 10 ? "0" + second : second);
        view.setText(builder.toString());
    }

    /**
     * Polls the player every 500 ms on the main handler and turns the position into a percentage,
     * e.g. 30 s of 120 s gives 25. Reaching 100 pauses playback and shows the play icon, and a
     * duration of 0 yields 0 instead of a division by zero.
     */
    private void startProgressUpdate() {
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                int currentPosition = mVideoView.getCurrentPosition() / 1000;
                int progress = duration > 0 ? (currentPosition * 100) / duration : 0;
                frdProgtessBar.setProgress(progress);
                showTime(currentPosition, tvTimeProgress);
                if (progress == 100) {
                    mVideoView.pause();
                    updatePlayState(false);
                }
                if (progressRunning) {
                    ThreadPoolManager.getInstance().getMainHandler().postDelayed(this, 500);
                }
            }
        }, 500);
    }

    private void togglePlayPause() {
        // The state is read before toggling so the controls receive the new state.
        boolean isPlaying = mVideoView.isPlaying();
        if (isPlaying) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
        updatePlayState(!isPlaying);
    }

    /**
     * 结果为null表示失败，String为保存后的路径，Float为存储到媒体库的进度
     */
    private void handleSaveResult(final Object finalResult) {
        // Everything is posted to the main handler so the dialog, toast and message are updated on
        // the UI thread.
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (finalResult == null) {
                    dismissProgressDialog();
                    CustomToast.showStringById(VideoPreviewActivity.this, R.string.save_file_fail_tip);
                    return;
                }
                if (finalResult instanceof String) {

                    String filePath = (String) finalResult;
                    dismissProgressDialog();
                    // The saved path replaces the message path before the message is persisted and
                    // returned.
                    messageBody.setPath(filePath);
                    LogUtil.logDebug("download", "path:" + ImagePicker.getFilePathFromUri(VideoPreviewActivity.this, Uri.parse(filePath)));
                    saveAndReturnResult();
                    CustomToast.showStringById(VideoPreviewActivity.this, R.string.save_video_tip);
                } else if (finalResult instanceof Float) {
                    // Maps the copy fraction onto the last fifth of the dialog, e.g. 0.5 gives 80
                    // + 10 = 90.
                    downloadProgress = (int) (80 + ((float) finalResult * 20));
                    progressDialog.setProgress(downloadProgress);
                }
            }
        });
    }


    /**
     * Pauses playback and shows the blocking dialog. If the message has no local path, a
     * timestamped .mp4 in the app's external im/video folder is created and stored in the message,
     * so processVideo later copies from the same file. DownloadManager gets that file's name and
     * folder, the type 2002L that onDownloadProgress filters on, and this activity as listener.
     */
    private void startDownload() {
        mVideoView.pause();
        updatePlayState(false);
        ivDownload.setVisibility(View.GONE);
        showProgressDialog();
        String videoPath = messageBody.getPath();
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = getExternalFilesDir("/im/video/").getPath() + File.separator + System.currentTimeMillis() + ".mp4";
            messageBody.setPath(videoPath);
        }
        file = new File(videoPath);

        DownloadManager.getInstance().download(messageBody.getUrl(), 2002L, file.getName(), file.getParent(), this, false, true, null, false);

    }

    /**
     * The dialog is created on first use; later calls restore the last downloadProgress. It cannot
     * be cancelled, so it stays up until handleSaveResult dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.myProgressDialog, ResourceHelper.getInstance().getString(R.string.filter_encoding));
        } else {
            progressDialog.setProgress(downloadProgress);
        }
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onDownloadFinished(long downloadType, int responseCode, long downloaded, String path) {
        // Starts the media store copy; the dialog is dismissed once the save ends.
        processVideo();
    }

    /**
     * Copies the file at the message path into the media store; every callback result, including
     * progress, goes through handleSaveResult.
     */
    private void processVideo() {
        MediaFileCopier.copyToMediaStore(this, messageBody.getPath(), 1, new MediaFileCopier.CopyCallback() {
            @Override
            public void onResult(Object result) {
                handleSaveResult(result);
            }
        });
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }


    @Override
    public void onDownloadProgress(long downloadType, long progress, long total, String path) {
        // Only the download type started in startDownload updates the dialog; bytes are scaled
        // into 0–80, e.g. 512 of 1024 gives 40.
        if (downloadType == 2002L) {
            //程序自已写的保存到媒体库，所以在这里和接下来的媒体库进度按8:2算
            downloadProgress = (int) (progress * 80 / total);
            progressDialog.setProgress(downloadProgress);
        }
    }


    /**
     * 如果存放在 以content://开头的路径找不到文件了，用url兜底
     */
    private void fallbackToUrl() {
        // Posted to the main thread because it is called from the worker in playFromContentUri;
        // when the URL is empty it does nothing, and no video is loaded.
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(messageBody.getUrl())) {
                    ivDownload.setVisibility(View.VISIBLE);
                    playFromUrl();
                }
            }
        });
    }
}
