/*
 * Shows a single room chat message outside the chat list by reusing the chat adapter's binding
 * code. During inflation the view builds a ChatViewHolder over itself and fills in its avatar,
 * content and nameplate views. showMessage then stores the message and lets the adapter bind it
 * into that holder. A tap on the view passes the last shown message to the listener set through
 * setCallback.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.KRoomChatMsgAdapter;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.RoundImageView1;

public class KRoomMsgSimpleNotifyView extends FrameLayout implements View.OnClickListener {
    private MsgItem message;
    /**
     * Built once over this view during inflation and reused for every message shown.
     */
    private KRoomChatMsgAdapter.BaseViewHolder holder;

    //list_items
    private RoundImageView1 avatarView;
    private TextView contentView;
    private ClanNameplateView nameplateView;
    private KRoomChatMsgAdapter adapter;
    private MessageClickListener listener;

    /**
     * Only XML-style constructors exist, so this view needs an AttributeSet to be created.
     */
    public KRoomMsgSimpleNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KRoomMsgSimpleNotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setAdapter(KRoomChatMsgAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * setAdapter must be called first, because the binding is done by the adapter field. The
     * message is stored before binding so that a later click reports it.
     */
    public void showMessage(MsgItem message) {
        this.message = message;
        adapter.bind(holder, message);
    }

    private void setupHolder() {
        // Only the three fields set below are assigned here, so the adapter's bind can reach just
        // these views through this holder.
        holder = new KRoomChatMsgAdapter.ChatViewHolder(this);
        holder.avatarView = avatarView;
        holder.contentText = contentView;
        holder.nameplateView = nameplateView;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.list_item_kroom_msg_chat_new, this, true);

        avatarView = (RoundImageView1) findViewById(R.id.list_item_avatar_riv);
        contentView = (TextView) findViewById(R.id.list_item_content_tv);
        nameplateView = (ClanNameplateView) findViewById(R.id.clan_nameplate_placeholder);

        setupHolder();
        // The whole view is the click target, not only the avatar or the text.
        setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Before any showMessage, the listener receives null.
        if (listener != null) {
            listener.onMessageClick(message);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setCallback(MessageClickListener listener) {
        this.listener = listener;
    }

    public interface MessageClickListener {
        void onMessageClick(MsgItem msg);
    }
}
