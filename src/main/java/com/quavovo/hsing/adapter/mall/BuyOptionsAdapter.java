/*
 * Shows purchase prices as selectable rows and reports the row the user picks. Callers set it up
 * with setPrices, setPriceType and setOnOptionSelectListener, and RecyclerView then fills rows in
 * onBindViewHolder. The price type decides which text view carries the price, and the duration
 * picks the text template. selectedPosition is the one state shared by binding and clicks: a click
 * updates it and rebinds every row, so only one row looks selected.
 */
package com.quavovo.hsing.adapter.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.List;
import java.util.Locale;

public class BuyOptionsAdapter extends RecyclerView.Adapter<BuyOptionsAdapter.BuyOptionsHolder> {
    private Context context;
    private List<MallProp.Price> prices;
    private int selectedPosition = 0; // Track selected position, default to first item
    private OptionSelectListener listener;
    // 1001 shows the price on the right next to a tip, 1002 and 1003 show it in the main price view
    private int priceType = 1001;

    public BuyOptionsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the index of the last clicked row, or 0 if no row was clicked; setPrices leaves it
     * unchanged.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(BuyOptionsHolder holder, final int position) {
        // getItemCount returns 0 for a null list, so a row is only bound when prices is non-null.
        final MallProp.Price price = prices.get(position);
        int duration = price.getDuration();

        // A priceType other than 1001, 1002 or 1003 matches no case, so the row keeps the
        // visibility and text left by an earlier binding.
        switch (priceType) {
            case 1001:
                holder.mTvPriceRight.setVisibility(View.VISIBLE);
                holder.mTvTips.setVisibility(View.VISIBLE);
                holder.mTvTips.setText(HSingApplication.getResString(R.string.buy_cycle));
                holder.mTvPrice.setVisibility(View.GONE);
                // The duration picks the template that is filled with the price: 7 uses week_peer,
                // 30 uses month_peer, and any other nonzero value, say 15, uses day_peer.
                // Locale.US keeps number formatting the same under every device locale.
                switch (duration) {
                    case 7:
                        holder.mTvPriceRight.setText(String.format(Locale.US,HSingApplication.getResString(R.string.week_peer),price.getPrice()));
                        break;
                    case 30:
                        holder.mTvPriceRight.setText(String.format(Locale.US,HSingApplication.getResString(R.string.month_peer),price.getPrice()));
                        break;
                    case 0: // a duration of 0 is shown as forever
                        holder.mTvPriceRight.setText(String.format(Locale.US,HSingApplication.getResString(R.string.forever_peer),price.getPrice()));
                        break;
                    default:
                        holder.mTvPriceRight.setText(String.format(Locale.US,HSingApplication.getResString(R.string.day_peer),price.getPrice()));
                        break;
                }
                break;
            case 1002:
            case 1003:
                holder.mTvPriceRight.setVisibility(View.GONE);
                holder.mTvTips.setVisibility(View.GONE);
                holder.mTvPrice.setVisibility(View.VISIBLE);
                switch (duration) {
                    case 7:
                        holder.mTvPrice.setText(String.format(Locale.US,HSingApplication.getResString(R.string.week_peer),price.getPrice()));
                        break;
                    case 30:
                        holder.mTvPrice.setText(String.format(Locale.US,HSingApplication.getResString(R.string.month_peer),price.getPrice()));
                        break;
                    case 0: // a duration of 0 is shown as forever
                        holder.mTvPrice.setText(String.format(Locale.US,HSingApplication.getResString(R.string.forever_peer),price.getPrice()));
                        break;
                    default:
                        holder.mTvPrice.setText(String.format(Locale.US,HSingApplication.getResString(R.string.day_peer),price.getPrice()));
                        break;
                }
                break;
        }

        // Both branches run on every bind because a recycled view keeps the previous row's state.
        // Only mTvPrice is recolored, and type 1001 hides it, so under that type the selection
        // shows only through the item view's selected state.
        if (position == selectedPosition) {
            holder.itemView.setSelected(true);
            holder.mTvPrice.setTextColor(HSingApplication.getResColor(R.color.color_fc3a3a));
        } else {
            holder.itemView.setSelected(false);
            holder.mTvPrice.setTextColor(HSingApplication.getResColor(R.color.color_909090));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                holder.itemView.setSelected(true);
                // Example: with row 0 selected, a tap on row 2 sets selectedPosition to 2 and
                // passes row 2's price to the listener. notifyDataSetChanged then rebinds row 0 as
                // grey and unselected and row 2 as red and selected.
                selectedPosition = position; // Update the selected position
                if (listener != null) {
                    listener.onOptionSelected(price);
                }
                notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public BuyOptionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(context).inflate(R.layout.item_prop_buy_options, parent, false);
        return new BuyOptionsHolder(viewItem);
    }

    /**
     * Replaces the list without notifying RecyclerView, so if the adapter is already attached the
     * caller must refresh it; returns this for chaining.
     */
    public BuyOptionsAdapter setPrices(List<MallProp.Price> prices) {
        this.prices = prices;
        return this;
    }

    public void setOnOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    public interface OptionSelectListener {
        void onOptionSelected(MallProp.Price price);
    }

    /**
     * Read only while binding, so a change shows on rows bound after it.
     */
    public BuyOptionsAdapter setPriceType(int priceType) {
        this.priceType = priceType;
        return this;
    }

    @Override
    public int getItemCount() {
        return prices == null ? 0 : prices.size();
    }

    public class BuyOptionsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_price)
        HSingTextXView mTvPrice;
        @BindView(R.id.tv_price_right)
        HSingTextXView mTvPriceRight;
        @BindView(R.id.tv_tips)
        HSingTextXView mTvTips;

        public BuyOptionsHolder(View itemView) {
            super(itemView);
            // Fills the three @BindView fields from itemView; they are null until this runs.
            ButterKnife.bind(this, itemView);
        }
    }
}
