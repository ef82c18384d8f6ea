/*
 * Shows the end-of-live share panel: a summary of the host (avatar, live time, viewers, charm) and
 * four share buttons. onCreate inflates the layout, ties the share icons to the first four items
 * from ShareItemProvider and wires the clicks. fillData fills the summary and needs those views,
 * so it must run after the dialog has been shown. A click on a share button reads the ShareItem
 * stored as its tag and passes its type with the callback to ShareItem.share; any other click
 * dismisses the dialog.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ShareItemProvider;
import com.quavovo.hsing.utils.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 直播结束的分享面板
 */

public class ShareDialog2 extends CountdownDialog implements View.OnClickListener {

    /**
     * Passed to ShareItem.share on every share click.
     */
    private ShareItem.IShareCallback shareCallback;

    private RelativeLayout closeLayout;

    private HeadPortraitView avatarView;
    private TextView liveTimeView;
    private TextView charmView;
    private TextView seeNumView;

    private RelativeLayout fbLayout;
    private RelativeLayout lineLayout;
    private RelativeLayout circleLayout;
    private RelativeLayout wxLayout;

    public ShareDialog2(Activity context, ShareItem.IShareCallback callback) {
        super(context);
        setCanceledOnTouchOutside(false);
        shareCallback = callback;
    }

    /**
     * Every view registered here other than the four share layouts falls to the default branch of
     * onClick, so the close layout dismisses the dialog.
     */
    private void bindClicks() {
        closeLayout.setOnClickListener(this);
        fbLayout.setOnClickListener(this);
        lineLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
    }

    private void initViews() {
        TextView shareTip = (TextView) this.findViewById(R.id.share_tip);
        shareTip.setText(ResourceHelper.getInstance().getString(R.string.share_to_tip));
        TextView obtainCharm = (TextView) findViewById(R.id.tv_obtain_charm);
        obtainCharm.setText(ResourceHelper.getInstance().getString(R.string.obtain_charm));
        TextView peopleWhoSee = (TextView) findViewById(R.id.tv_people_who_see);
        peopleWhoSee.setText(ResourceHelper.getInstance().getString(R.string.people_who_see));

        closeLayout = (RelativeLayout) this.findViewById(R.id.close_rl);

        avatarView = (HeadPortraitView) this.findViewById(R.id.avatar);
        liveTimeView = (TextView) this.findViewById(R.id.live_time);
        charmView = (TextView) this.findViewById(R.id.obtain_charm);
        seeNumView = (TextView) this.findViewById(R.id.see_num);

        fbLayout = (RelativeLayout) this.findViewById(R.id.fb_rl);
        lineLayout = (RelativeLayout) this.findViewById(R.id.line_rl);
        circleLayout = (RelativeLayout) this.findViewById(R.id.circle_rl);
        wxLayout = (RelativeLayout) this.findViewById(R.id.wx_rl);

        // Requires getShareItems(2) to return at least four items; item i goes to slot i, in the
        // order of the fb, line, circle and wx layouts.
        int size = 4;
        ArrayList<ShareItem> shareItems = ShareItemProvider.create().getShareItems(2);
        ImageView[] shareIcons = new ImageView[size];
        shareIcons[0] = (ImageView) fbLayout.findViewById(R.id.fb_iv);
        shareIcons[1] = (ImageView) lineLayout.findViewById(R.id.line_iv);
        shareIcons[2] = (ImageView) circleLayout.findViewById(R.id.circle_iv);
        shareIcons[3] = (ImageView) wxLayout.findViewById(R.id.wx_iv);

        for (int i = 0; i < size; i++) {
            ShareItem item = shareItems.get(i);
            ImageView shareIcon = shareIcons[i];
            shareIcon.setBackgroundResource(item.mResId);
            // The tag goes on the icon's parent layout, because that is the view whose click
            // listener reads it in onClick.
            View parent = (View) shareIcon.getParent();
            parent.setTag(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.kroom_live_end_dialog);

        initViews();
        bindClicks();
    }

    public void reset() {

    }

    public void fillData(KRoomUserInfo userInfo, long liveTime, int seeNum, int charm) {
        // 填充数据
        avatarView.setUserInfoFromKRoom(userInfo);

        // The first two parts returned by splitDurationMs are joined with a colon and placed into
        // the live_time_s format string.
        String[] sec = TimeFormatUtil.splitDurationMs(liveTime);
        liveTimeView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.live_time_s), sec[0] + ":" + sec[1]));
        seeNumView.setText(String.valueOf(seeNum));
        charmView.setText(String.valueOf(charm));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_rl:
            case R.id.line_rl:
            case R.id.circle_rl:
            case R.id.wx_rl:
                // Relies on initViews having tagged this layout with its ShareItem.
                ShareItem item = (ShareItem) v.getTag();
                ShareItem.share(item.mType, shareCallback);
                break;
            default:
                dismiss();
                break;
        }
    }
}
