/*
 * Shows family background purchase and gift records as white rounded cards in a LoadMoreAdapter.
 * The constructor and setRecords keep the list in records and pass the same list to setItems.
 * onBindItem reads rows from records by position, so both must keep referring to one list. Each
 * card shows the family name, the date, the day count, the description or a default text, the
 * background name and a preview image.
 */
package com.quavovo.hsing.adapter.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.model.FamilyBgBills;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ShapeBuilder;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.List;
import java.util.Locale;

public class ClanTradingRecordAdapter extends LoadMoreAdapter<FamilyBgBills.BuySendRecord> {
    private Context context;
    private List<FamilyBgBills.BuySendRecord> records;

    public ClanTradingRecordAdapter(Context context, List<FamilyBgBills.BuySendRecord> records) {
        super();
        this.context = context;
        this.records = records;
        setItems(this.records);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast relies on the holder having been created by onCreateItemViewHolder.
        ClanTradingRecordHolder holder = (ClanTradingRecordHolder) viewHolder;
        FamilyBgBills.BuySendRecord record = records.get(position);

        // The day-count tag gets a color_7ca4ff fill, and setCornerRadii receives 0, 8dp, 8dp, 0.
        BackgroundBuilder shapeBuilder = ShapeBuilder.of(holder.tvBuyTimeLength);
        shapeBuilder.setSolidColor(HSingApplication.getResColor(R.color.color_7ca4ff), 0f);
        shapeBuilder.setCornerRadii(0f, ScreenUtil.dpToPx(8f), ScreenUtil.dpToPx(8f), 0f);

        holder.tvSendClanName.setText(record.getFname());
        holder.tvBuyTimeValue.setText(record.getCreated_date());
        // Days are formatted into day_d with Locale.US; for example, 30 fills the template with
        // 30.
        holder.tvBuyTimeLength.setText(String.format(Locale.US, HSingApplication.getResString(R.string.day_d), record.getDays()));
        // A null or empty description falls back to the default_clan_desc string.
        holder.tvClanBackgroundDesc.setText(TextUtils.isEmpty(record.getDescription())
                ? HSingApplication.getResString(R.string.default_clan_desc) : record.getDescription());
        holder.tvClanBackgroundName.setText(record.getName());

        // Glide shows ic_mall_placeholder_4 until the preview loads.
        Glide.with(context).load(record.getPreview_img()).placeholder(R.drawable.ic_mall_placeholder_4).into(holder.rivClanBackground);

        // The whole card gets a white fill with an 8dp radius, reapplied on every bind.
        ShapeBuilder.of(holder.itemView).setSolidColor(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPx(8f));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clan_trading_record, parent, false);
        return new ClanTradingRecordHolder(view);
    }

    public class ClanTradingRecordHolder extends RecyclerView.ViewHolder {
        /*背景名字*/
        @BindView(R.id.tv_clan_background_name)
        HSingTextXView tvClanBackgroundName;
        /*背景图片*/
        @BindView(R.id.riv_clan_background)
        RoundImageView1 rivClanBackground;
        /*背景描述*/
        @BindView(R.id.tv_clan_background_desc)
        HSingTextXView tvClanBackgroundDesc;
        /*赠送家族*/
        @BindView(R.id.tv_send_clan)
        HSingTextXView tvSendClan;
        @BindView(R.id.tv_buy_time)
        HSingTextXView tvBuyTime;
        /*赠送家族名字*/
        @BindView(R.id.tv_send_clan_name)
        HSingTextXView tvSendClanName;
        /*购买时间*/
        @BindView(R.id.tv_buy_time_value)
        HSingTextXView tvBuyTimeValue;
        /*购买时长*/
        @BindView(R.id.tv_buy_time_length)
        TextView tvBuyTimeLength;
        /*item的布局*/
        @BindView(R.id.cl_clan_trading_record)
        ConstraintLayout clClanTradingRecord;

        public ClanTradingRecordHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


    }

    /**
     * Replaces both references together, so binding and the base adapter read the same list.
     */
    public void setRecords(List<FamilyBgBills.BuySendRecord> records) {
        this.records = records;
        setItems(this.records);
    }

    /**
     * The viewType argument is ignored.
     */
    @Override
    protected int getItemType(int viewType) {
        // every record uses the same item type
        return -101;
    }
}
