/*
 * Shows the anchor a summary dialog when a radio session ends: avatar, nick, live duration, charm
 * gained, listener count, and five share buttons. onCreate sets the layout and runs initViews, so
 * bindData only works once the dialog has been created; before that its view fields are still
 * null. Each share container carries a ShareItem as its tag. A click on one passes that item's
 * type and the callback given at construction to ShareItem.share, and any other click dismisses
 * the dialog.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ShareItemProvider;
import com.quavovo.hsing.utils.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Locale;

public class RadioEndAnchorDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout closeLayout;
    private HeadPortraitView avatarView;
    private UserNickTextView nickView;
    private TextView timeText;
    private TextView charmValueText;
    private TextView listenCountText;
    private RelativeLayout shareFbLayout;
    private RelativeLayout shareLineLayout;
    private RelativeLayout shareWxLayout;
    private RelativeLayout shareCircleLayout;
    private RelativeLayout shareMessengerLayout;
    private ShareItem.IShareCallback shareCallback;

    public RadioEndAnchorDialog(Activity activity, ShareItem.IShareCallback shareCallback) {
        super(activity, R.style.dialog);
        this.activity = activity;
        // Touching outside the dialog does not close it; the close layout does.
        setCanceledOnTouchOutside(false);
        this.shareCallback = shareCallback;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_obtain_charm)).setText(ResourceHelper.getInstance().getString(R.string.obtain_charm));
        ((TextView) findViewById(R.id.tv_obtain_listen)).setText(ResourceHelper.getInstance().getString(R.string.obtain_listen));
        ((TextView) findViewById(R.id.share_tip)).setText(ResourceHelper.getInstance().getString(R.string.share_to_tip));
        closeLayout = (RelativeLayout) findViewById(R.id.close_rl);
        avatarView = (HeadPortraitView) findViewById(R.id.dialog_avatar);
        nickView = (UserNickTextView) findViewById(R.id.dialog_nick);
        timeText = (TextView) findViewById(R.id.dialog_time);
        charmValueText = (TextView) findViewById(R.id.charm_value);
        listenCountText = (TextView) findViewById(R.id.listen_count);
        shareFbLayout = (RelativeLayout) findViewById(R.id.share_fb_rl);
        shareLineLayout = (RelativeLayout) findViewById(R.id.share_line_rl);
        shareWxLayout = (RelativeLayout) findViewById(R.id.share_wx_rl);
        shareCircleLayout = (RelativeLayout) findViewById(R.id.share_circle_rl);
        shareMessengerLayout = (RelativeLayout) findViewById(R.id.share_messenger_rl);
        // Item i is paired with image view i below, so the list needs at least five entries, or
        // get throws IndexOutOfBoundsException.
        ArrayList<ShareItem> itemList = ShareItemProvider.create().getShareItems(3);

        ImageView[] imageViews = new ImageView[]{
                (ImageView) shareFbLayout.findViewById(R.id.share_fb_iv),
                (ImageView) shareLineLayout.findViewById(R.id.share_line_iv),
                (ImageView) shareWxLayout.findViewById(R.id.share_wx_iv), (ImageView) shareCircleLayout
                .findViewById(R.id.share_circle_iv), (ImageView) shareMessengerLayout
                .findViewById(R.id.share_messenger_iv)
        };
        for (int i = 0; i < imageViews.length; i++) {
            ShareItem item = itemList.get(i);
            ImageView imageView = imageViews[i];
            // The ShareItem is stored on the image's parent view, and onClick reads the tag of the
            // clicked share layout, so that parent must be the layout itself for the tag to be
            // found.
            imageView.setBackgroundResource(item.mResId);
            ((View) imageView.getParent()).setTag(item);
        }
        closeLayout.setOnClickListener(this);
        shareFbLayout.setOnClickListener(this);
        shareLineLayout.setOnClickListener(this);
        shareWxLayout.setOnClickListener(this);
        shareCircleLayout.setOnClickListener(this);
        shareMessengerLayout.setOnClickListener(this);
    }

    public void bindData(KRoomUserInfo userInfo, int time, int charmValue, int listenCount) {
        avatarView.setUserInfoFromKRoom(userInfo);
        nickView.setNickText(userInfo.getNick(), userInfo.isVip());
        // Only the first two parts of splitDurationMs's result are used, joined with a colon and
        // placed into the live_time_s format with Locale.US.
        String[] split = TimeFormatUtil.splitDurationMs(time);
        timeText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.live_time_s), split[0] + ":" + split[1]));
        // Counts are shown as plain decimal strings, e.g. 1200 becomes "1200".
        charmValueText.setText(String.valueOf(charmValue));
        listenCountText.setText(String.valueOf(listenCount));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The five share layouts share one path; the close layout and any other view fall to
        // default and dismiss.
        switch (v.getId()) {
            case R.id.share_fb_rl:
            case R.id.share_line_rl:
            case R.id.share_wx_rl:
            case R.id.share_circle_rl:
            case R.id.share_messenger_rl:
                ShareItem shareItem = (ShareItem) v.getTag();
                int type = shareItem.mType;
                // Sharing leaves the dialog open.
                ShareItem.share(type, shareCallback);
                break;
            default:
                dismiss();
                break;
        }
        // The click is reported to the Sensors Data auto-track helper after handling, including
        // clicks that dismiss.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires requestWindowFeature before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_end_anchor_dialog);
        // initViews calls findViewById, so it must follow setContentView.
        initViews();
        setupExtras();
    }

    private void setupExtras() {

    }

    @Override
    public void show() {
        super.show();
    }

}
