/*
 * Picks a device video, copies it and extracts its metadata and first frame on a background
 * thread, then enables publishing of the prepared work. Control runs from onCreate's picker
 * launch, through onActivityResult, which hands the Uri to prepare on ThreadPoolManager's pool,
 * then back on the main thread to onPrepared. The song field is the state shared by these steps:
 * it stays null until a prepare succeeds, and onClick publishes only when it is set. A cancelled
 * or failed pick finishes the screen only while no video has been prepared yet.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Publishing a video of one's own (song library "publish video" card). A video is picked from
 * the device; it is copied to mySongDir as "<timeSpan>.mv" with its first frame as the cover
 * "<timeSpan>.jpg" in the cover folder, which is where the video upload looks for them. "Publish"
 * hands it to WorkUploader as a custom video (type 1, videoUpload), and the home page shows the
 * upload's progress.
 */
public class UploadCustomMVActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches; results for any other code are ignored.
     */
    private static final int REQUEST_PICK_VIDEO = 1;

    private ImageView coverImage;
    private EditText descEdit;
    private TextView publishButton;
    /**
     * Null until onPrepared stores a prepared video; a re-pick that fails or is cancelled keeps
     * the earlier one.
     */
    private MySong song;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_custom_mv);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.publish_video, clickListener);
        coverImage = findViewById(R.id.activity_upload_custom_mv_cover);
        coverImage.setOnClickListener(this);
        descEdit = findViewById(R.id.activity_upload_custom_mv_desc);
        publishButton = findViewById(R.id.activity_upload_custom_mv_publish);
        publishButton.setText(ResourceHelper.getInstance().getString(R.string.publish_now));
        publishButton.setOnClickListener(this);
        // Stays disabled until onPrepared has a prepared song.
        publishButton.setEnabled(false);
        // The picker opens only on first creation, so a recreated activity does not open it a
        // second time.
        if (savedInstanceState == null) {
            pickVideo();
        }
    }

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_VIDEO) {
            return;
        }
        // A cancelled pick, or one with no Uri, closes the screen only when nothing was prepared
        // before.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            if (song == null) {
                finish();
            }
            return;
        }
        final Uri uri = data.getData();
        LoadingDialog2.show(this);
        // Copying and frame extraction run off the main thread; the result, null on failure, is
        // posted back through runOnUiThread.
        ThreadPoolManager.getInstance().executeShort(() -> {
            final MySong prepared = prepare(uri);
            runOnUiThread(() -> onPrepared(prepared));
        });
    }

    /**
     * Copies the video and writes its cover; null when the video can't be read.
     */
    private MySong prepare(Uri uri) {
        // One timestamp names both files, e.g. 1000 gives "1000.mv" and "1000.jpg"; onPrepared
        // rebuilds the cover path from song.timeSpan, so the names must match.
        long timeSpan = System.currentTimeMillis();
        File video = new File(UrlConfig.mySongDir, timeSpan + ".mv");
        File cover = new File(FileUtil.converPath(), timeSpan + ".jpg");
        video.getParentFile().mkdirs();
        cover.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(video)) {
            byte[] buffer = new byte[65536];
            int n;
            // Copies in 64 KB chunks until read returns no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            video.delete();
            return null;
        }
        // Reads duration, size and cover from the copied file, not from the picked Uri.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            MySong mySong = new MySong();
            mySong.timeSpan = timeSpan;
            mySong.type = 1;
            mySong.mode = 0;
            mySong.mScore = "-1";
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration comes as milliseconds text, e.g. "61000" becomes 61000; a missing key gives
            // 0, and text that does not parse is caught below as a RuntimeException.
            mySong.songTime = duration == null ? 0 : Long.parseLong(duration);
            // E.g. "1920" and "1080" give "1920x1080"; a missing key puts the text "null" in its
            // place.
            mySong.mSizeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    + "x" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // With no frame, no cover is written, and onPrepared then leaves the cover view
            // unchanged.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                try (OutputStream out = new FileOutputStream(cover)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            return mySong;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            // A file the retriever can't read is removed, so a failed pick leaves no video behind.
            video.delete();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void onPrepared(MySong prepared) {
        LoadingDialog2.dismiss();
        // The activity may have finished while the worker ran; its views are then left alone.
        if (isFinishing()) {
            return;
        }
        if (prepared == null) {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.upload_fail));
            if (song == null) {
                finish();
            }
            return;
        }
        song = prepared;
        // Same path prepare wrote to; checked because the cover may be missing.
        File cover = new File(FileUtil.converPath(), song.timeSpan + ".jpg");
        if (cover.exists()) {
            coverImage.setImageURI(Uri.fromFile(cover));
        }
        publishButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the cover opens the picker again; a new video replaces song only if it prepares.
        if (id == R.id.activity_upload_custom_mv_cover) {
            pickVideo();
        } else if (id == R.id.activity_upload_custom_mv_publish && song != null) {
            String desc = descEdit.getText().toString().trim();
            song.desc = desc;
            // With an empty description the work is named by the publish_video string.
            song.SongName = TextUtils.isEmpty(desc) ? ResourceHelper.getInstance().getString(R.string.publish_video) : desc;
            Intent main = new Intent(this, MainActivity.class);
            main.putExtra("extra_is_mv", true);
            main.putExtra("tab_discover", true);
            startActivity(main);
            // The upload starts after MainActivity is launched, and this screen then finishes.
            new WorkUploader().submit(song, desc, 0, "", true);
            finish();
        }
    }
}
