/*
 * Lists anchors, each row with an avatar, name, signature and a switch that turns live-notice tips
 * on or off for that anchor through AnchorTipsManager. Binding stores the anchor and its position
 * as tags on the row, and a Bundle holding uid, status and position on the switch. The shared
 * click and checked-change handlers read those tags back. After each toggle the switch is
 * disabled, and a delayed message on the adapter's own Handler enables it again one second later.
 * Row taps are forwarded to the ItemEventCallback.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.ItemEventCallback;
import com.quavovo.hsing.model.LiverInfo;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.AnchorTipsManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.GiftSenderView;

import java.util.ArrayList;

/**
 * Description: 推荐主播列表
 *
 */
public class LiveNoticeAdapter extends RecyclerView.Adapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, Handler.Callback {

    private Context context;
    private ArrayList<LiverInfo> liverList;
    private Handler handler;
    /**
     * Passed unchanged to switchAnchorTips with every toggle.
     */
    private int type;//从哪一次进入
    private ItemEventCallback listener;

    public LiveNoticeAdapter(Context context, ArrayList<LiverInfo> data, ItemEventCallback listener, int fromType) {
        this.context = context;
        this.liverList = data;
        this.listener = listener;
        // The Handler uses the constructing thread's looper with this adapter as its callback, so
        // the re-enable messages arrive in handleMessage.
        handler = new Handler(this);
        type = fromType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_live_notice, parent, false);
        // Forces every row to 59.33dp whatever height the layout declares. The cast relies on the
        // inflated view having received RecyclerView.LayoutParams from its parent.
        ViewGroup.MarginLayoutParams lps = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lps.height = ScreenUtil.dpToPx(59.33f);
        itemView.setLayoutParams(lps);
        itemView.requestLayout();

        return new LiveNoticeViewHolder(itemView);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 is the re-enable message posted in onCheckedChanged, and obj is the switch to
        // unlock. Returning false lets the Handler run its own handleMessage as well.
        if (msg.what == 1) {
            ((View) msg.obj).setEnabled(true);
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return liverList.size();
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // 防止暴力点击
        Bundle b = (Bundle) buttonView.getTag();
        // Reads the Bundle placed on the switch in onBindViewHolder; the stored status is not used
        // here.
        final int uid = b.getInt("uid"), pos = b.getInt("position");
        // The switch is disabled at once and enabled again 1000 ms later, so a second toggle
        // within that second is blocked.
        Message msg = Message.obtain(handler, 1);
        msg.obj = buttonView;
        handler.sendMessageDelayed(msg, 1000);
        buttonView.setEnabled(false);

        // Without a network only a toast is shown, and the toggle is still passed on to
        // AnchorTipsManager.
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getInstance(),
                    ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
        AnchorTipsManager.getInstance().switchAnchorTips(isChecked, uid, pos, type);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only taps on the click_rl layout are forwarded. The callback gets that id, the position
        // stored under the id as key, and the LiverInfo stored as the plain tag.
        if (v.getId() == R.id.click_rl) {
            listener.onItemEvent(v.getId(), (Integer) v.getTag(v.getId()), v.getTag());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveNoticeViewHolder liveNoticeViewHolder = (LiveNoticeViewHolder) holder;
        LiverInfo liverInfo = liverList.get(position);
        if (liverInfo != null) {
            // Two tags sit on the same view: the plain one holds the LiverInfo, and the one keyed
            // by R.id.click_rl holds the position.
            liveNoticeViewHolder.clickLayout.setTag(liverInfo);
            liveNoticeViewHolder.clickLayout.setTag(R.id.click_rl, position);
            liveNoticeViewHolder.clickLayout.setOnClickListener(this);

            liveNoticeViewHolder.nameView.setText(liverInfo.userInfo.nick);
            liveNoticeViewHolder.avatarView.setAvatarUrl(liverInfo.userInfo.headImg);
            String text = TextUtil.replaceLineBreaks(liverInfo.userInfo.sign);
            // After line breaks are replaced, a blank or whitespace-only signature shows the
            // no_sign string instead.
            if (TextUtils.isEmpty(text.trim()))
                liveNoticeViewHolder.descView.setText(ResourceHelper.getInstance().getString(R.string.no_sign));
            else
                liveNoticeViewHolder.descView.setText(text);

            // The listener is detached before setChecked so that setting the state in code does
            // not fire onCheckedChanged and send a tips request. It is attached again only after
            // the new Bundle tag is set.
            liveNoticeViewHolder.switchButton.setOnCheckedChangeListener(null);
            // A tips_status of 1 shows the switch on; any other value shows it off.
            liveNoticeViewHolder.switchButton.setChecked(liverInfo.tips_status == 1);

            Bundle bundle = new Bundle();
            bundle.putInt("uid", liverInfo.userInfo.uid);
            bundle.putInt("status", liverInfo.tips_status);
            bundle.putInt("position", position);
            liveNoticeViewHolder.switchButton.setTag(bundle);
            liveNoticeViewHolder.switchButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is only reused at
        // the position it was created for.
        return position;
    }

    class LiveNoticeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout clickLayout;
        GiftSenderView avatarView;
        TextView nameView;
        TextView descView;
        SwitchButton switchButton;

        public LiveNoticeViewHolder(View view) {
            super(view);
            clickLayout = (RelativeLayout) view.findViewById(R.id.click_rl);
            avatarView = (GiftSenderView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.name);
            descView = (TextView) view.findViewById(R.id.desc);
            switchButton = (SwitchButton) view.findViewById(R.id.switch_btn);
        }
    }

}
