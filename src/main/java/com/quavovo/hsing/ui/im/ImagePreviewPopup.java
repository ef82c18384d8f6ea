package com.quavovo.hsing.ui.im;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.MediaMessageBody;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.http.DownloadCallbacks;
import com.quavovo.hsing.utils.http.DownloadManager;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.ProgressDialog;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewPopup implements View.OnClickListener, DownloadCallbacks.DownloadListener {
    private Context context;
    private Activity activity;
    private PopupWindow popupWindow;
    private View rootView;
    private View anchorView;
    /**
     * One 0–100 value shared by the download phase (0–80) and the copy phase (80–100), so the
     * dialog moves forward across both.
     */
    private int progress;
    private String currentUrl;
    private File imageFile;
    private PhotoView photoView;
    private ImageView downloadButton;
    private ProgressDialog progressDialog;
    private MediaMessageBody messageBody;
    private OnSaveListener listener;

    public ImagePreviewPopup(Context context, Activity activity, View anchorView) {
        this.context = context;
        this.activity = activity;
        this.anchorView = anchorView;
    }

    /**
     * The copy runs on a pool thread. Its results come back through handleSaveResult, which posts
     * them to the main thread.
     */
    private void copyImageToGallery() {
        MediaFileCopier.copyToMediaStore(context, messageBody.getPath(), 0, new MediaFileCopier.CopyCallback() {
            @Override
            public void onResult(Object result) {
                handleSaveResult(result);
            }
        });
    }

    private void dismissProgress() {
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * With no local path, one is made under the app's external "/im/image/" files directory from a
     * millisecond timestamp and stored in messageBody, so the copy step reads the same file.
     * Download id 2003 lets onDownloadProgress pick out this request.
     */
    private void downloadImage() {
        downloadButton.setVisibility(View.GONE);
        showProgressDialog();
        if(TextUtils.isEmpty(messageBody.getPath())) {
            String pathPrefix = context.getExternalFilesDir("/im/image/").getPath();
            String fileName = System.currentTimeMillis() +".jpg";
            String filePath = pathPrefix + File.separator + fileName;
            messageBody.setPath(filePath);
        }
        String filePath = messageBody.getPath();
        imageFile = new File(filePath);
        DownloadManager.getInstance().download(messageBody.getUrl(), 2003L, imageFile.getName(), imageFile.getParent(), this, false, true, null, false);
    }

    private void initViews(View view) {
        photoView = view.findViewById(R.id.mPhotoView);
        downloadButton = view.findViewById(R.id.iv_download);
        if(!TextUtils.isEmpty(messageBody.getPath()) && messageBody.getPath().contains("content://")) {
            try {
                loadImageFromPath();
            } catch (Exception ignored) {
                loadImageFromUrl();
            }
        } else {
            loadImageFromUrl();
        }
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                dismissPopup();
            }
        });
        downloadButton.setOnClickListener(this);
    }

    /**
     * Skips the memory cache and uses a timeout of 300 in ImageRequest's units. The download
     * button is shown because no local copy exists yet.
     */
    private void loadImageFromUrl() {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.skipMemoryCache(true);
        builder.timeout(300);
        ImageRequest request = builder.build();
        downloadButton.setVisibility(View.VISIBLE);
        currentUrl = messageBody.getUrl();
        ImageLoader.getInstance().showUrlWith(photoView, currentUrl, request);
    }

    private void loadImageFromPath() {
        //加载圖片
        currentUrl = messageBody.getPath();
        downloadButton.setVisibility(View.GONE);
        Glide.with(context).load(Uri.parse(currentUrl)).into(photoView);
    }

    private void notifyListener() {
        if(listener != null)
            listener.onSaved(messageBody.toJson(true));
    }

    /**
     * The result's type gives the stage: null for failure, a String content URI for success, a
     * Float fraction for progress.
     */
    private void handleSaveResult(Object result) {
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A failed copy (null) says so.
                if(result == null) {
                    dismissProgress();
                    CustomToast.showStringById(activity, R.string.save_failed);
                }else if(result instanceof String) {
                    String path = (String) result;
                    messageBody.setPath(path);
                    LogUtil.logDebug("download", "path:" + ImagePicker.getFilePathFromUri(activity, Uri.parse(path)));
                    notifyListener();
                    dismissProgress();
                    CustomToast.showStringById(activity, R.string.save_image_tip);
                }else if(result instanceof Float) {
                    float fraction = (Float) result;
                    // E.g. a fraction of 0.5 gives 90, so copy progress fills 80–100 after the
                    // download's 0–80.
                    progress = (int) (fraction * 20 + 80);
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    /**
     * The dialog is reused across saves and, on reuse, first shows the last progress value. It
     * cannot be cancelled, so a save cannot be dismissed midway.
     */
    private void showProgressDialog() {
        if(progressDialog == null)
            progressDialog = new ProgressDialog(context, R.style.myProgressDialog, ResourceHelper.getInstance().getString(R.string.filter_encoding));
        else
            progressDialog.setProgress(progress);
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onDownloadFinished(long taskID, int state, long totalData, final String path) {
        // Only state 0 leaves the whole image to copy.
        if (state != 0) {
            dismissProgress();
            CustomToast.showStringById(activity, R.string.download_failed);
            return;
        }
        // The copy reads messageBody's path, the file just downloaded.
        copyImageToGallery();

    }

    /**
     * Changes the host activity's window: show sets it to 0 and dismissal restores 1.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    @Override
    public void onDownloadProgress(long taskID, long downloadData, long totalData, String url) {
        if (taskID == 2003L) {
            // E.g. 512 of 1024 bytes gives 40. A totalData of 0 or less gives 0 instead of
            // dividing.
            float progressFloat = totalData > 0 ? 80f * downloadData / totalData : 0f;
            progress = (int) progressFloat;
            progressDialog.setProgress(progress);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i =v.getId();
        if (i == R.id.iv_download) {
            downloadImage();

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    public void parseMessageBody(String extraJson) {
        messageBody = new MediaMessageBody();
        messageBody.parse(extraJson);
    }

    public void setSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }


    /**
     * Inflates and wires the views on each call, then shows a new screen-sized PopupWindow over
     * the anchor. A tap on the photo also dismisses it.
     */
    public void show() {
        rootView = View.inflate(context, R.layout.pop_im_picture_preview, null);
        initViews(rootView);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        setWindowAlpha(0);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Receives the message body as JSON after its path has been replaced by the media store URI.
     */
    public interface OnSaveListener {
        void onSaved(String extraJson);
    }
}
