/*
 * Renders one live-room chat message by inflating a chat list-item layout into itself and handing
 * its avatar, content and nameplate views to a LiveMsgAdapter holder, so the adapter's own binding
 * code fills them. setChatItemController must be called before bindItem, which forwards to the
 * controller without a null check. A click anywhere on the view passes the last bound item to the
 * registered ItemClickListener and is then reported to Sensors analytics.
 */
package com.quavovo.hsing.room.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.room.live.adapter.LiveMsgAdapter;
import com.quavovo.hsing.room.live.bean.LiveMsgItem;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.RoundImageView1;

public class LiveMsgSimpleNotifyView extends FrameLayout implements
        View.OnClickListener {

    private RoundImageView1 avatarView;
    private TextView contentView;
    private ClanNameplateView nameplateView;

    private LiveMsgAdapter chatItemController;
    /**
     * Built once at construction and reused for every bindItem call, so the adapter always writes
     * into this view's own children.
     */
    private LiveMsgAdapter.BaseViewHolder chatItemHolder;

    private LiveMsgItem msgItem;

    public LiveMsgSimpleNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveMsgSimpleNotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.list_item_kroom_msg_chat_new, this, true);
        avatarView = findViewById(R.id.list_item_avatar_riv);
        contentView = findViewById(R.id.list_item_content_tv);
        nameplateView = findViewById(R.id.clan_nameplate_placeholder);
        // Must run after the findViewById calls; run earlier, the holder would receive null views.
        bindItemViews();
        setOnClickListener(this);
    }

    private void bindItemViews() {
        // The holder is constructed over this whole view, and its fields are filled by hand
        // instead of by the adapter's normal view creation.
        chatItemHolder = new LiveMsgAdapter.ChatViewHolder(this);
        chatItemHolder.avatar = avatarView;
        chatItemHolder.contentText = contentView;
        chatItemHolder.clanNameplate = nameplateView;
    }

    public void setChatItemController(LiveMsgAdapter controller) {
        this.chatItemController = controller;
    }

    public void bindItem(LiveMsgItem item) {
        msgItem = item;
        // Throws a NullPointerException if no controller has been set.
        chatItemController.bindItem(chatItemHolder, item);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A click before any bindItem passes null; with no callback set, the click is still
        // tracked.
        if (clickListener != null) {
            clickListener.onItemClick(msgItem);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private ItemClickListener clickListener;
    public void setCallback(ItemClickListener callback) {
        this.clickListener = callback;
    }

    public interface ItemClickListener {
        void onItemClick(LiveMsgItem data);
    }
}
