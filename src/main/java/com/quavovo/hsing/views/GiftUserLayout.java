package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * Receiver row of the K-room gift panel: the chosen user's avatar and nick, with a link that opens
 * the user's profile, and a note when a free ticket gift goes to the singer.
 */
public class GiftUserLayout extends LinearLayout {
    private final GiftSenderView avatarView;
    private final TextView nickView;
    private final TextView ticketView;
    private KRoomUserInfo userInfo;
    private Callback callback;

    public GiftUserLayout(Context context) {
        this(context, null);
    }

    public GiftUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_gift_user, this, true);
        avatarView = (GiftSenderView) findViewById(R.id.gift_user_avatar);
        nickView = (TextView) findViewById(R.id.gift_user_nick);
        ticketView = (TextView) findViewById(R.id.gift_user_ticket);
        ticketView.setText(ResourceHelper.getInstance().getString(R.string.gift_ticket));
        findViewById(R.id.gift_user_profile).setOnClickListener(v -> {
            if (callback != null && userInfo != null) {
                callback.onOpenProfile(userInfo);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setUserInfo(KRoomUserInfo info) {
        userInfo = info;
        if (info == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        avatarView.setAvatarUrl(info.getSmallHeadImg());
        nickView.setText(info.getNick());
    }

    /** gift is the chosen gift, or null; singing tells whether the receiver is the one singing. */
    public void bindTicketGift(FriendsSongMenuGiftItem gift, boolean singing) {
        ticketView.setVisibility(gift != null && gift.isFreeTicket() && singing ? View.VISIBLE : View.GONE);
    }

    public interface Callback {
        void onOpenProfile(KRoomUserInfo info);
    }
}
