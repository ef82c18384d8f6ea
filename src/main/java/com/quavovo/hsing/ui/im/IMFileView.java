/*
 * Renders one image or video chat message as a sized card and drives its upload and resend cycle.
 * bind sets the message and picks one of two paths by item type: a remote preview loaded from the
 * preview URL, or a local thumbnail with an overlay chosen by message status. The card is sized
 * from the ratio string or from the bitmap itself. The state field ties this view to
 * IMMediaFileUploadManager: a waiting view (1) is submitted on attach and becomes 2, and a
 * submitted view goes back to 1 on detach. updateProgress reaching 100 saves the media info and
 * asks PrivateChatActivity to resend the message.
 */
package com.quavovo.hsing.ui.im;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.MediaMessageBody;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.RoundProgressBar;

/**
 * Description special layout for IM's image message.
 * 聊天消息附件视图
 * Include:
 * - image media
 * - video media
 */
public class IMFileView extends ConstraintLayout implements View.OnClickListener, OnItemSelectListener {

    /**
     * Cast to Activity or PrivateChatActivity when permissions, dialogs, previews or resends need
     * it, so the view must be inflated with such a context.
     */
    private Context context;

    //attached message
    private IMMessage message;

    private CardView cardView;
    //media content
    private View alphaMask;
    private ImageView imageView;
    private ImageView videoIcon;
    //state
    private ImageView warningIcon;
    //custom propgress bar
    private RoundProgressBar progressRing;
    //loading animation
    private ProgressBar progressBar;

    //create lazy , for cost  only when click it.
    private ConfirmDialog dialog;

    /**
     * Parsed from message.info in bind and parsed again whenever the info is refreshed from the
     * database or saved from the preview popup.
     */
    private MediaMessageBody mediaBody;
    /**
     * Reset to false in bind and set again by loadByItemType, so it always reflects the message
     * currently bound.
     */
    private boolean isVideo;

    /**
     * Adapter position passed back to the activity on resend and to the video preview screen.
     */
    private int position;

    //constraint
    private int maxWidth;
    private int minWidth;
    private int maxHeight;
    private int minHeight;

    //status
    //idle                       : 0
    //waiting to be submitted    : 1
    //submitted to the uploader  : 2
    private int state;

    /**
     * The size limits are converted to pixels once, so every later size comparison is done in
     * pixels.
     */
    public IMFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        maxHeight = ScreenUtil.dpToPx(173.0F);
        minWidth = ScreenUtil.dpToPx(97.0F);
        maxWidth = ScreenUtil.dpToPx(255.0F);
        minHeight = ScreenUtil.dpToPx(146.0F);

        initView();
    }

    //refresh message from db by message id
    //if info target are not complete , it will not update
    //or return true
    private boolean isMediaInfoComplete() {
        // Side effect: message is replaced by the database copy and mediaBody is re-parsed before
        // the three fields are checked.
        refreshMessage();
        return !TextUtils.isEmpty(mediaBody.getUrl()) && !TextUtils.isEmpty(mediaBody.getPreview_url())
                && !TextUtils.isEmpty(mediaBody.getRatio());
    }

    private void onContentClick() {
        //test premission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the tap only triggers the request with code 1; the user has
            // to tap again once it is granted.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            if (isVideo) {
                openVideoPreview();
            } else {
                showEditDialog();
            }
        }
    }

    private float fixedHeight(float height) {
        // Ignores its argument: the fixed side of a non-square image card is always maxHeight
        // (173dp).
        return maxHeight;
    }

    /**
     * Bounds the side of a square card between minWidth and maxHeight, for example 60dp becomes
     * 97dp and 300dp becomes 173dp.
     */
    private float clampWidth(float width) {
        if (width < minWidth) {
            return minWidth;
        } else if (width > maxHeight) {
            return maxHeight;
        } else {
            return width;
        }
    }

    private void initView() {
        //layout
        LayoutInflater.from(context).inflate(R.layout.view_im_file, this);
        //Bind view
        imageView = (ImageView) findViewById(R.id.mImageView);
        warningIcon = (ImageView) findViewById(R.id.iv_warning);
        cardView = (CardView) findViewById(R.id.mCardView);
        alphaMask = findViewById(R.id.v_alpha);
        videoIcon = (ImageView) findViewById(R.id.iv_video_player);

        progressRing = (RoundProgressBar) findViewById(R.id.mRoundProgressBar);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);

        //add listener
        imageView.setOnClickListener(this);
        // The warning icon opens the resend dialog and the image opens the preview, both through
        // onClick.
        warningIcon.setOnClickListener(this);
    }

    private void loadByItemType() {
        // Types 32 and 34 use the remote preview, while 31 and 33 use the local file and its
        // status overlay; any other type keeps the default image that bind set.
        switch (message.mItemViewType) {
            case 34:
                isVideo = true;
                videoIcon.setVisibility(VISIBLE);
                //fall through: videos load their preview like images
            case 32:
                // Reached by both 34 and 32 because case 34 has no break.
                loadPreview();
                LogUtil.logVerbose("FileUpload", "接收到消息数据：" + message.info);
                break;
            case 31:
                loadByStatus();
                break;
            case 33:
                isVideo = true;
                videoIcon.setVisibility(VISIBLE);
                loadByStatus();
                break;
        }
    }

    private void loadThumbnail() {
        //check whether uri is broken

        Uri uri;
        // A path that Uri.parse rejects, such as a null one, shows the broken image instead of
        // starting a load.
        try {
            uri = Uri.parse(mediaBody.getPath());
        } catch (Exception e) {
            showBrokenImage();
            return;
        }
        //when the image 's path is correct , we can pass it to glide
        Glide.with(context).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                showBrokenImage();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Local thumbnails are always sized from the bitmap's own pixel size, never from
                // the ratio string.
                if (isVideo) {
                    layoutByVideoSize(resource.getWidth(), resource.getHeight());
                } else {
                    layoutByImageSize(resource.getWidth(), resource.getHeight());
                }
                //return source
                imageView.setImageBitmap(resource);
            }
        });
    }

    private void loadPreview() {
        Glide.with(context).asBitmap().load(mediaBody.getPreview_url()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                showBrokenImage();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // A valid ratio string wins over the downloaded bitmap's size, so the card keeps
                // the proportions stored in the message.
                float[] ratios = parseRatio();
                if (ratios == null) {
                    if (isVideo) {
                        layoutByVideoSize(resource.getWidth(), resource.getHeight());
                    } else {
                        layoutByImageSize(resource.getWidth(), resource.getHeight());
                    }
                } else {
                    if (isVideo) {
                        layoutByVideoSize(ratios[0], ratios[1]);
                    } else {
                        layoutByImageSize(ratios[0], ratios[1]);
                    }
                }
                //return source
                Glide.with(context).asBitmap().load(resource).into(imageView);

            }
        });
    }

    /**
     * Expects "width*height" split on a literal asterisk: "720*1280" gives [720, 1280]; a null
     * ratio, a missing half or a non-number throws and yields null.
     */
    private float[] parseRatio() {

        try {
            float[] weightAndHeight = new float[2];
            String[] content = mediaBody.getRatio().split("\\*");
            weightAndHeight[0] = Float.valueOf(content[0]);
            weightAndHeight[1] = Float.valueOf(content[1]);

            return weightAndHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a bound message, because its _id is the lookup key; afterwards the field refers to the
     * object returned by the database helper.
     */
    private void refreshMessage() {
        //refresh message first
        message = IMMessageDbHelper.getInstance(context).getMessageById(message._id);
        //parse new json
        mediaBody.parse(message.info);
        LogUtil.logVerbose("FileUpload", "刷新视图数据:" + message.info);
    }

    private void setCardSize(float width, float height) {
        ViewGroup.LayoutParams param = cardView.getLayoutParams();
        // Float sizes are truncated to whole pixels.
        param.width = (int) width;
        param.height = (int) height;
        LogUtil.logDebug("IMFileView", (isVideo ? "video:" : "Image") + width + "*" + height);
        cardView.setLayoutParams(param);
    }

    //this method will accord to 'is compelete' to check weather notify activity
    private void saveAndNotify() {

        // Any exception, including a context that is not PrivateChatActivity, ends in the failure
        // overlay.
        try {
            //if not complete state , return
            if (!isMediaInfoComplete()) {
                // Incomplete media info returns silently, so nothing is saved and no resend is
                // requested.
                return;
            }

            //save message info
            IMMessageDbHelper.getInstance(context).updateInfo(message._id, mediaBody.toJson(false));
            //override ,it will auto update ui when bind
            message.info = mediaBody.toJson(false);

            //notify activity to resend message
            ((PrivateChatActivity) context).resendOrDeleteMessage(position);
        } catch (Exception e) {
            showFailed();
        }
    }

    /**
     * Shows the dimming mask and spinner; the progress ring is left alone so updateProgress can
     * control it separately.
     */
    private void showUploading() {
        alphaMask.setVisibility(VISIBLE);
        warningIcon.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        if (isVideo) {
            videoIcon.setVisibility(VISIBLE);
        } else {
            videoIcon.setVisibility(GONE);
        }
    }

    private void showBrokenImage() {
        // Broken and default images share a fixed 106dp by 173dp card.
        setCardSize(ScreenUtil.dpToPx(106.0F), ScreenUtil.dpToPx(173.0F));
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_broken));
    }

    private void showDefaultImage() {
        setCardSize(ScreenUtil.dpToPx(106.0F), ScreenUtil.dpToPx(173.0F));
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_default));
    }

    /**
     * Clears every overlay and the waiting or submitted state; the video icon is only turned back
     * on and never hidden here, because bind already hides it.
     */
    private void resetViews() {
        //set state
        state = 0;
        alphaMask.setVisibility(GONE);
        warningIcon.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        progressRing.setVisibility(GONE);
        if (isVideo) {
            videoIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * sizes the card for an image (not a video)
     *
     */
    private void layoutByImageSize(float width, float height) {
        // A zero side gives a minWidth square (97dp) and avoids dividing by zero.
        if (width == 0 || height == 0) {
            setCardSize(minWidth, minWidth);
            return;
        }
        //rate
        double rate = width * 1d / height;
        float cardHeight;
        float cardWidth;
        //height > width
        if (height > width) {

            // Portrait: the height is fixed at 173dp. Beyond 3:1 the width is a third of that and
            // the image is center-cropped; otherwise, for example, 600x900 gives rate 0.667 and
            // about 115dp width, stretched to fit.
            if (height / width > 3) {
                cardHeight = fixedHeight(height);
                cardWidth = cardHeight / 3;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                cardHeight = fixedHeight(height);
                cardWidth = (int) (cardHeight * rate);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        //height < width
        else if (height < width) {
            // Landscape mirrors the portrait case: the width is fixed at 173dp, so 1200x800 gives
            // rate 1.5 and about 115dp height, and beyond 3:1 the height is 173/3.
            if (width / height > 3) {
                cardWidth = fixedHeight(width);
                cardHeight = cardWidth / 3;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                cardWidth = fixedHeight(width);
                cardHeight = (int) (cardWidth / rate);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        //height = width
        else {
            // Square sources are clamped on their raw width: a 1080px bitmap becomes 173dp, and a
            // 50px one becomes 97dp.
            float size = clampWidth(width);
            cardWidth = size;
            cardHeight = size;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        setCardSize(cardWidth, cardHeight);
    }

    private void loadByStatus() {
        // Status 4 is the value onItemSelect writes before handing the view to the upload manager,
        // so the view re-enters the waiting state (1) and onAttachedToWindow submits it again.
        switch (message.status) {
            default:
                loadThumbnail();
                resetViews();
                break;
            case 4:
                state = 1;
                loadThumbnail();
                showUploading();
                break;
            // Status 7 shows the uploading overlay without changing the upload state.
            case 7:
                loadThumbnail();
                showUploading();
                break;
            // Status 6 is what markSendFailed stores, so a failed message still shows its warning
            // icon after it is bound again.
            case 6:
                loadThumbnail();
                showFailed();
                break;
        }
    }


    /**
     * Leaves the mask on and shows the warning icon, which is the only way into the resend dialog.
     */
    private void showFailed() {
        //set state
        state = 0;
        warningIcon.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        alphaMask.setVisibility(VISIBLE);
        progressRing.setVisibility(GONE);
        if (isVideo) {
            videoIcon.setVisibility(VISIBLE);
        }
    }

    private void layoutByVideoSize(float width, float height) {
        if (width == 0 || height == 0) {
            setCardSize(ScreenUtil.dpToPx(106.0F), ScreenUtil.dpToPx(173.0F));
            return;
        }

        // Landscape and square videos fill maxWidth (255dp), with a height no lower than
        // minHeight: 1920x1080 gives 255/1.78, about 143dp, raised to 146dp. Portrait videos get a
        // fixed 146dp by 255dp card.
        float rate = width / height;

        float cardWidth;
        float cardHeight;
        if (width >= height) {
            cardWidth = maxWidth;
            cardHeight = (float) Math.max(maxWidth / rate, minHeight);
        } else {
            cardWidth = minHeight;
            cardHeight = maxWidth;
        }

        setCardSize(cardWidth, cardHeight);
    }

    private void showResendDialog() {
        // A new dialog is built on each warning tap, with this view as the listener for both
        // buttons; onItemSelect dismisses it.
        dialog = new ConfirmDialog(context);
        dialog.setTitle(ResourceHelper.getInstance().getString(R.string.tip_hsing));
        dialog.setMessage(ResourceHelper.getInstance().getString(R.string.cfm_resend_msg));
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), this);
        dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), this);
        dialog.show();
    }

    private void showEditDialog() {
        final ImagePreviewPopup popup = new ImagePreviewPopup(context, (Activity) context,this);
        popup.parseMessageBody(message.info);
        // A save from the popup is written to the message, the database and mediaBody, so a later
        // bind or completeness check sees the edited info.
        popup.setSaveListener(new ImagePreviewPopup.OnSaveListener() {
            @Override
            public void onSaved(String data) {
                //override ,it will auto update ui when bind
                message.info = data;
                //update
                IMMessageDbHelper.getInstance(context).updateInfo(message._id, data);
                mediaBody.parse(message.info);
            }
        });
        popup.show();
    }

    private void openVideoPreview() {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("data", message.info);
        intent.putExtra("id", message._id);
        // The result comes back to the hosting activity's onActivityResult with request code 9,
        // not to this view.
        intent.putExtra("position", position);

        //start activity with request code
        ((Activity) context).startActivityForResult(intent,9);
    }

    //------------------------------ public interface -----------------------//

    /**
     * base on message type to determine ui
     */
    public void bind(IMMessage message, int position) {
        // The view can be bound to a different message, so the video flag and icon from the
        // previous message are cleared first.
        this.message = message;
        this.position = position;
        mediaBody = new MediaMessageBody();
        mediaBody.parse(message.info);
        isVideo = false;
        videoIcon.setVisibility(GONE);
        // A waiting state left over from an earlier binding is dropped so it cannot be submitted
        // on attach; loadByStatus sets it again for status 4, while a submitted state (2) is kept.
        if (state == 1) {
            state = 0;
        }
        //setup default image
        showDefaultImage();
        //load view
        loadByItemType();

    }

    public IMMessage getMessage() {
        return message;
    }

    /**
     * shows the upload progress; at 100 the message info is saved and the activity notified
     */
    public void updateProgress(int bytes) {
        progressRing.setVisibility(VISIBLE);
        progressRing.setProgress(bytes);
        progressBar.setVisibility(GONE);
        videoIcon.setVisibility(GONE);
        if (bytes == 100) {
            // Overlays are cleared first, then saveAndNotify reloads the message and requests a
            // resend only when the URL, the preview URL and the ratio are all present.
            resetViews();
            saveAndNotify();
        }

    }

    /**
     * marks the message as send failed and saves the status
     */
    public void markSendFailed() {
        message.status = 6;
        IMMessageDbHelper.getInstance(context).updateStatus(message._id, message.status);
        showFailed();
    }

    @Override
    public void onItemSelect(DialogHandle dh, int which) {
        dialog.dismiss();
        if (which == R.id.rc_dialog_bottom_ok) {
            // Media that was already uploaded is simply resent; otherwise the upload is restarted
            // through the manager.
            if (isMediaInfoComplete()) {
                //notify upload
                saveAndNotify();
            } else {
                //submit 2 manager
                message.status = 4;
                //save to db
                IMMessageDbHelper.getInstance(context).updateStatus(message._id, 4);
                //submit
                IMMediaFileUploadManager.getInstance().submitView(this);
                // Marked as submitted, so a later detach moves it back to waiting and detaches it
                // from the manager.
                state = 2;
                showUploading();
            }


        }
    }

    //----------------------- attached windows begin ----------------------//
    //resubmit a waiting upload when attached again
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Completes the detach cycle: a view that was waiting, or detached during an upload, is
        // submitted again.
        if (state == 1) {
            //submit view to manager
            IMMediaFileUploadManager.getInstance().submitView(this);
            state = 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_warning:
                showResendDialog();
                break;
            case R.id.mImageView:
                onContentClick();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a submitted view is detached from the manager; setting state 1 makes the next
        // attach resubmit it.
        if (state == 2) {
            state = 1;
            IMMediaFileUploadManager.getInstance().detachView(this);
        }

    }


}
