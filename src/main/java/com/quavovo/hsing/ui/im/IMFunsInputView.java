/*
 * Offers a grid of three media actions (take photo, pick from album, record video) and turns each
 * result into a media-message JSON for a callback. Taps check the storage permission, then launch
 * the camera or picker with request codes 6 (photo), 7 (video) or 8 (album). The hosting activity
 * must forward its onActivityResult here. captureUri is shared state: the camera methods create
 * it, and the result handler reads its size, deletes it or passes it on. Album items are reported
 * with the same codes, 6 for type 0 and 7 for any other type, so the callback handles both sources
 * the same way.
 */
package com.quavovo.hsing.ui.im;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.IMFunAdapter;
import com.quavovo.hsing.model.FileEntity;
import com.quavovo.hsing.model.IMFunItem;
import com.quavovo.hsing.model.MediaMessageBody;
import com.quavovo.hsing.views.CustomToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/***
 * IMFunsInputView like feature in wechat , just a grid view
 */

public class IMFunsInputView extends LinearLayout implements IMFunAdapter.IMFunClickListener {

    //define max mediaMessageBody size
    public static long maxVideoSize = 52428800;
    /**
     * Passed to the video camera as EXTRA_DURATION_LIMIT, which MediaStore reads in seconds.
     */
    public static int maxVideoDuration = 180;

    /**
     * 5 MiB in bytes; only photos taken with the camera are checked against it.
     */
    public static long maxImageSize = 5242880;
    //top fun view
    private RecyclerView recyclerView;
    private IMFunAdapter adapter;

    private List<IMFunItem> funItems;

    private Context context;
    //build a uri when take photo
    private Uri captureUri;

    //callback
    public interface MediaSelectCallback {
        /**
         * extra is the media body json
         */
        void onMediaSelected(Object extra, int requestCode);
    }

    private MediaSelectCallback callback;

    /**
     * When false, onFunClick ignores all taps.
     */
    private boolean enabled = true;
    private List<FileEntity> selectedFiles;

    public IMFunsInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //inflate layout
        LayoutInflater.from(context).inflate(R.layout.im_fun_layout, this);
        //recycler
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        //data
        initItems();
        // The items must exist before the adapter is built, because the adapter receives the list.
        initRecycler();
    }

    private void openAlbum() {
        Intent intent = new Intent(context, MediaPickerActivity.class);

        ((Activity) context).startActivityForResult(intent, 8);
    }


    private void initItems() {
        funItems = new ArrayList<>();
        // The order here is the order of the grid; onFunClick tells the items apart by text
        // resource, not by position.
        funItems.add(new IMFunItem(R.drawable.ic_im_take_photo, R.string.take_photo));
        funItems.add(new IMFunItem(R.drawable.ic_im_choose_album, R.string.take_album));
        funItems.add(new IMFunItem(R.drawable.ic_im_take_video, R.string.take_video));
    }

    private void initRecycler() {
        //init layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        //set to vertical
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //set the layout manager
        recyclerView.setLayoutManager(layoutManager);

        adapter = new IMFunAdapter(context, funItems);
        adapter.setOnFunClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void openCamera() {
        //check Premission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without camera permission the request uses code 2 and nothing is launched, so the
            // user has to tap again.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            //ready to open camera
            //create a uri in contentResolver
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
            // An empty MediaStore entry named by the current time is created first, and the camera
            // writes into it through EXTRA_OUTPUT.
            captureUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            //open camera intent , return by url
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            ((Activity) context).startActivityForResult(intent, 6);
        }
    }

    private void openVideoCamera() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            //ready to open video camera
            //create a uri in contentResolver
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
            captureUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            //open video camera intent , return by url
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxVideoDuration);
            ((Activity) context).startActivityForResult(intent, 7);
        }
    }

    /**
     * get file size by the generated uri
     *
     * @return success return >0 , or 0
     */
    private int getFileSize() {
        InputStream is = null;
        int len = 0;
        try {
            is = context.getContentResolver().openInputStream(captureUri);
            len = is.available();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return len;
    }

    private String buildMediaJson(String path) {
        MediaMessageBody body = new MediaMessageBody();
        body.setPath(path);
        // Only the path is set, so the body carries just the local location of the picked or
        // captured file.
        return body.toJson(true);
    }

    //-------------------------------- public api -------------------------//
    @Override
    public void onFunClick(IMFunItem item) {
        //is enabled
        if (!enabled) {
            return;
        }
        //check for write external permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // The storage check comes before every action, and a missing permission requests it
            // with code 1 and does nothing else.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            switch (item.getTextRes()) {
                case R.string.take_album:
                    //open album
                    openAlbum();
                    break;
                case R.string.take_photo:
                    openCamera();
                    break;
                case R.string.take_video:
                    openVideoCamera();
                    break;
            }
        }


    }

    /**
     * call when activity callback
     * *
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no callback set, every result is dropped before any size check or cleanup.
        if (callback == null) {
            return;
        }

        switch (requestCode) {
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    //parse media file list
                    List<FileEntity> files = (List<FileEntity>) data.getSerializableExtra("files");
                    selectedFiles = files;
                    if (files != null) {
                        for (FileEntity entity : files) {
                            if (entity.getType() == 0) {
                                callback.onMediaSelected(buildMediaJson(entity.getPath()), 6);
                            } else {
                                callback.onMediaSelected(buildMediaJson(entity.getPath()), 7);
                            }

                        }
                    }
                }
                break;
            case 6:
            case 7:
                //too large media will not send
                int size = getFileSize();
                // An empty or unreadable capture entry is deleted so that no blank MediaStore item
                // is left behind.
                if (size == 0) {
                    if (captureUri != null) {
                        context.getContentResolver().delete(captureUri, null, null);
                    }
                    return;
                } else if (requestCode == 6) {
                    // Oversized photos only show a toast and return, so the capture entry stays in
                    // MediaStore.
                    if (size > maxImageSize) {
                        //toast
                        CustomToast.showStringById(context, R.string.media_image_pick_limit_tip);
                        return;
                    }
                }



                // The captured content URI string becomes the media path, and the request code
                // tells the callback whether it is a photo or a video.
                callback.onMediaSelected(buildMediaJson(captureUri.toString()), requestCode);
                break;
        }

    }

    public void setCallBack(MediaSelectCallback callback) {
        this.callback = callback;
    }

    public void setFunctionEnable(boolean enable) {
        this.enabled = enable;
    }
}
