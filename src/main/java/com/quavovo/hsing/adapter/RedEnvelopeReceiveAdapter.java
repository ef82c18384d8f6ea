/*
 * Binds each red envelope receiver into a row with avatar, name, receive time as HH:mm, a fixed
 * "×1" count and the gift icon, using ClickableListAdapter's holder helpers. The name falls back
 * to the model's uid name when no user info is attached, and the highlightGift flag chosen at
 * construction is passed to every gift lookup.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.RedEnvelopeReceiverModel;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HeadPortraitView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RedEnvelopeReceiveAdapter extends ClickableListAdapter<RedEnvelopeReceiverModel> {

    private final boolean highlightGift;

    public RedEnvelopeReceiveAdapter(Context context, List<RedEnvelopeReceiverModel> items, boolean highlightGift) {
        super(context, items, false);
        this.highlightGift = highlightGift;
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.layout_item_red_envelope_receive;
    }

    /**
     * A new formatter per call; the long is read as epoch milliseconds in the device's default
     * time zone.
     */
    private String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        return format.format(time);
    }

    @Override
    protected void bindItem(CachedViewHolder holder, RedEnvelopeReceiverModel model, int position) {
        HeadPortraitView headImg = (HeadPortraitView) holder.findView(R.id.head_img);
        UserInfo uinfo = model.getUinfo();
        headImg.setStepToFirst(true);
        headImg.setUserInfo(uinfo);
        if (uinfo == null) {
            holder.setText2(R.id.name, model.getUidName());
        } else {
            holder.setText2(R.id.name, uinfo.nick);
        }

        // The timestamp is scaled by 1000 in long arithmetic, so 90 becomes 90000 milliseconds.
        holder.setText2(R.id.date, formatTime(model.getTs() * 1000L));
        holder.setText2(R.id.gold, "×1");

        ImageView giftIcon = (ImageView) holder.findView(R.id.gift_icon);
        FriendsSongMenuGiftItem giftItem = GiftManager.getInstance().findGiftItem(model.getGiftid(),highlightGift);
        // When the gift is not found the icon is left as it was.
        if (giftItem != null) {
            ImageLoader.getInstance().showUrlWith(giftIcon, giftItem.mImage, ImageDefaults.giftPlaceholderOptions);
        }

    }
}
