/*
 * Shows the gift ranking for a work. Adapter position 0 is a header with charm and flower totals,
 * and every later position is one giver with rank, avatar, nickname, charm value and a row of gift
 * cells. The header reads the totals stored by setTotals, and each giver row reads gifts at its
 * position minus one. The first three ranks show medal icons, and later ranks show their number as
 * text. Tapping an avatar opens that user's space page through openUserSpace.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.FriendsSongGiftItem;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.Locale;

public class GiftRankAdapter extends LoadMoreAdapter {

    private Context context;
    private ArrayList<FriendsSongGiftItem> gifts;
    /**
     * Medal icons for ranks 1 to 3, indexed by data index 0 to 2; bindGiftItem uses them only when
     * the index is below 3, which keeps it in range.
     */
    private int[] rankIcons = new int[]{
                R.drawable.gift_list_1, R.drawable.gift_list_2,
                R.drawable.gift_list_3};
    /**
     * Totals shown in the header; they stay 0 until setTotals is called.
     */
    private int charmTotal;
    private int flowerTotal;

    public GiftRankAdapter(Context context, ArrayList<FriendsSongGiftItem> data) {
        this.context = context;
        this.gifts = data;
        setItems(data);
    }

    public static class GiftItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView rankNumberView;
        private TextView rankText;
        private HeadPortraitView avatarView;
        private NickLayout nickLayout;
        private TextView charmText;
        private LinearLayout giftContainer;

        public GiftItemViewHolder(View itemView) {
            super(itemView);
            rankNumberView = (ImageView) itemView.findViewById(R.id.gift_list_number);
            rankText = (TextView) itemView.findViewById(R.id.gift_list_text);
            avatarView = (HeadPortraitView) itemView.findViewById(R.id.user_portrait);
            nickLayout = (NickLayout) itemView.findViewById(R.id.nick_layout);
            charmText = (TextView) itemView.findViewById(R.id.charm_value);
            giftContainer = (LinearLayout) itemView.findViewById(R.id.gift_content_layout);
        }
    }

    /**
     * A plain holder, not a RecyclerView.ViewHolder: one is made for each gift cell inflated into
     * a row's gift container during binding.
     */
    public static class GiftCellHolder {
        private ImageView imageView;
        private TextView countText;
        private TextView vipTagText;

        public GiftCellHolder(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.gift_image);
            countText = (TextView) itemView.findViewById(R.id.gift_count);
            vipTagText = (TextView) itemView.findViewById(R.id.gift_vip_tag);
            // The VIP tag text is set once per cell; bindGiftItem decides whether it is visible.
            vipTagText.setText(ResourceHelper.getInstance().getString(R.string.vip_tag));
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView charmTotalText;
        private TextView flowerTotalText;
        private View centerLine;

        public HeaderViewHolder(View view) {
            super(view);
            charmTotalText = (TextView) view.findViewById(R.id.charm_text);
            flowerTotalText = (TextView) view.findViewById(R.id.flower_text);
            centerLine = view.findViewById(R.id.center_line);
            // When UrlConfig.isNotHsing() is true, the flower total and the divider are hidden and
            // the charm total is laid out alone.
            if (UrlConfig.isNotHsing()) {
                centerLine.setVisibility(View.GONE);
                flowerTotalText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams charmParams = (RelativeLayout.LayoutParams)
                        charmTotalText.getLayoutParams();
                // Drop the anchor to the hidden flower text and center the charm total instead
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // START_OF is only available from API level 17, so older releases clear
                    // LEFT_OF instead.
                    charmParams.addRule(RelativeLayout.START_OF, 0);
                } else {
                    charmParams.addRule(RelativeLayout.LEFT_OF, 0);
                }
                charmParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
    }

    @Override
    protected int getItemType(int position) {
        // Position 0 is the header (type 2) and every other position is a giver row (type 1);
        // these values must match the cases in onCreateItemViewHolder.
        if (position == 0) {
            return 2;
        }
        return 1;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // Locale.US keeps the number formatting the same whatever the device locale.
            headerViewHolder.charmTotalText.setText(String.format(Locale.US,
                    ResourceHelper.getInstance().getString(R.string.gift_list_charm_total),
                    charmTotal));
            headerViewHolder.flowerTotalText.setText(String.format(Locale.US,
                    ResourceHelper.getInstance().getString(R.string.gift_list_flower_total),
                    flowerTotal));
        } else {
            GiftItemViewHolder giftHolder = (GiftItemViewHolder) viewHolder;
            // Minus one skips the header, so adapter position 1 binds gifts.get(0).
            bindGiftItem(giftHolder, position - 1);
        }
    }

    private void bindGiftItem(GiftItemViewHolder holder, final int position) {
        final FriendsSongGiftItem giftItem = gifts.get(position);
        // Data indexes 0 to 2 get a medal. From index 3 on, the rank shown is the index plus one,
        // so index 3 shows 4. Both views are toggled every time because holders are recycled
        // between top and lower ranks.
        if (position < 3) {
            holder.rankNumberView.setVisibility(View.VISIBLE);
            holder.rankNumberView.setImageResource(rankIcons[position]);
            holder.rankText.setVisibility(View.GONE);
        } else {
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText((position + 1) + "");
            holder.rankNumberView.setVisibility(View.GONE);
        }
        // The listener captures this row's giftItem, so each bind replaces the listener of a
        // recycled holder.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                openUserSpace(giftItem.mUserInfo.uid);
                // Labels the click for the analytics report before the auto-track call.
                ReportUtil.setViewClickContent(v,
                        "作品页礼物榜-点头像进个人页");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.nickLayout.setNickText(giftItem.mUserInfo.nick, giftItem.mUserInfo.isVip());
        holder.nickLayout.setNickNobleStyle(giftItem.mUserInfo.isNoble(),
                giftItem.mUserInfo.nb_type);
        holder.avatarView.setStepToFirst(true);
        holder.avatarView.setUserInfo(giftItem.mUserInfo);
        holder.nickLayout.setIdentity(giftItem.mUserInfo.mTagImg);
        String formattedCharmValue = String.format(Locale.US,
                ResourceHelper.getInstance().getString(R.string.gift_list_charm_value), giftItem.mConsume);
        holder.charmText.setText(formattedCharmValue);
        // Recycled rows still hold the previous item's gift cells, so the container is cleared
        // before new ones are added; a null gift list leaves it empty.
        holder.giftContainer.removeAllViews();
        View giftView = null;
        GiftCellHolder giftHolder = null;
        if (giftItem.mGifts != null) {
            for (int i = 0; i < giftItem.mGifts.size(); i++) {
                String url = giftItem.mGifts.get(i).mImage;
                String countText = "x" + giftItem.mGifts.get(i).mAmount;
                int vipFlag = giftItem.mGifts.get(i).isVip;
                // Each gift inflates a new cell from the application context; it is attached to
                // the container by addView, not at inflate time.
                giftView = LayoutInflater.from(HSingApplication.getInstance()).inflate(
                        R.layout.include_gift_list_item, holder.giftContainer, false);
                holder.giftContainer.addView(giftView);
                giftHolder = new GiftCellHolder(giftView);
                ImageLoader.getInstance().showUrlWith(
                        giftHolder.imageView, url, ImageDefaults.giftPlaceholderOptions);
                giftHolder.countText.setText(countText);
                // Only an isVip value of 1 shows the tag; any other value hides it.
                giftHolder.vipTagText.setVisibility(vipFlag == 1? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // Unknown view types return null.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(
                        R.layout.gift_list_item, parent, false);
                viewHolder = new GiftItemViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(
                        R.layout.gift_list_head, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * A uid of 0 opens nothing.
     */
    public void openUserSpace(int uid) {
        if (uid != 0) {
            Intent intent = new Intent(context, UserSpaceActivity.class);
            intent.putExtra("uid", uid);
            context.startActivity(intent);
        }
    }

    /**
     * Always reports one footer, whatever the data holds.
     */
    @Override
    public int getFooterCount() {
        return 1;
    }

    /**
     * Nothing here refreshes the list; the header shows the new totals only when it is next bound.
     */
    public void setTotals(int charmTotal, int flowerTotal) {
        this.charmTotal = charmTotal;
        this.flowerTotal = flowerTotal;
    }
}
