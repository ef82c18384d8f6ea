/*
 * Shows the gifts of a red-envelope send as a RecyclerView list: each row has the gift's image,
 * name, charm value and count, with a divider under every row but the last. The adapter reads the
 * list it was given directly, without copying, and the holder looks its views up once at creation.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SendHongbao;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class SendHongbaoGiftAdapter extends RecyclerView.Adapter<SendHongbaoGiftAdapter.GiftViewHolder> {
    private ArrayList<SendHongbao.SendHongbaoGift> gifts;

    public SendHongbaoGiftAdapter(final ArrayList<SendHongbao.SendHongbaoGift> giftItems) {
        // The caller's list is held as is; changes to it only appear after the adapter is
        // notified.
        gifts = giftItems;
    }

    @Override
    public void onBindViewHolder(SendHongbaoGiftAdapter.GiftViewHolder holder, int position) {
        // A null gift entry leaves the charm text hidden but still taking up its space.
        holder.getCharmText().setVisibility(View.INVISIBLE);
        SendHongbao.SendHongbaoGift gift = gifts.get(position);
        if (gift != null) {

            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageView giftIcon = holder.getGiftIcon();
            String url = gift.getGiftItem().mImage;
            // The image URL comes straight from the gift item; loading is left to the shared
            // ImageLoader.
            imageLoader.showUrl(giftIcon, url);

            TextView titleView = holder.getTitleText();
            titleView.setText(gift.getGiftItem().mName);

            // Shown again here because every bind starts with it hidden.
            holder.getCharmText().setVisibility(View.VISIBLE);
            TextView charmView = holder.getCharmText();
            // Locale.US keeps the numbers in ASCII digits whatever the device locale.
            Locale locale = Locale.US;
            String ticketFormat = HSingApplication.getStringById(R.string.ticket_d);
            // Arrays.copyOf only builds the one-element varargs array, so the format gets the
            // gift's extra charm as its single argument.
            String format = String.format(locale, ticketFormat, Arrays.copyOf(new Object[]{gift.getGiftItem()
                    .mExtraCharm}, 1));
            charmView.setText(format);

            TextView countView = holder.getCountText();
            String countFormat = HSingApplication.getStringById(R.string.count_x_d);
            // Same pattern for the count, with the count_x_d format string.
            String format2 = String.format(locale, countFormat, Arrays.copyOf(new Object[]{gift.getNum()}, 1));
            countView.setText(format2);

            // Worked example: three gifts show the divider on rows 0 and 1 and hide it on row 2;
            // both cases are set because holders are reused.
            if (position < gifts.size() - 1) {
                holder.getDivider().setVisibility(View.VISIBLE);
            } else {
                holder.getDivider().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context; the parent only supplies layout params and the
        // view is not attached to it here.
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.item_send_hongbao_gift, parent,
                false);
        return new GiftViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Keeps the row's views found once by id so binding does no lookups.
     */
    public final static class GiftViewHolder extends RecyclerView.ViewHolder {
        private final ImageView giftIcon;

        private final TextView titleText;

        private final TextView charmText;

        private final TextView countText;

        private final View divider;

        public GiftViewHolder(View itemView) {
            super(itemView);

            View giftIconView = itemView.findViewById(R.id.gift_iv);
            this.giftIcon = (ImageView) giftIconView;

            View titleView = itemView.findViewById(R.id.gift_title_tv);
            this.titleText = (TextView) titleView;

            View charmView = itemView.findViewById(R.id.gift_charm_tv);
            this.charmText = (TextView) charmView;

            View countView = itemView.findViewById(R.id.gift_count_tv);
            this.countText = (TextView) countView;

            View dividerView = itemView.findViewById(R.id.line);
            this.divider = dividerView;
        }

        public final TextView getCharmText() {
            return charmText;
        }

        public final TextView getCountText() {
            return countText;
        }

        public final ImageView getGiftIcon() {
            return giftIcon;
        }

        public final TextView getTitleText() {
            return titleText;
        }

        public final View getDivider() {
            return divider;
        }
    }
}
