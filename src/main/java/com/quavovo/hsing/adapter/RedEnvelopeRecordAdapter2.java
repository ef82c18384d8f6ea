/*
 * Binds red-envelope records to layout_item_red_envelope_record rows through ClickableListAdapter,
 * showing a currency icon, the cost, the date as MM-dd and a fixed look label.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.model.RedEnvelopeUserRecordModel;
import com.quavovo.hsing.utils.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RedEnvelopeRecordAdapter2 extends ClickableListAdapter<RedEnvelopeUserRecordModel> {
    public RedEnvelopeRecordAdapter2(Context context, List<RedEnvelopeUserRecordModel> items,
                                     boolean isLoadMore) {
        super(context, items, isLoadMore);
    }

    /**
     * Expects milliseconds and formats in the device's default time zone; Locale.US keeps the
     * digits ASCII. Example: 0 gives 01-01 in UTC.
     */
    private String formatDate(long timestamp) {
        return new SimpleDateFormat("MM-dd", Locale.US).format(timestamp);
    }

    @Override
    protected void bindItem(CachedViewHolder holder,RedEnvelopeUserRecordModel item,int position){
        // Only the last row shows the filled divider. Example: with 5 records, only position 4
        // gets VISIBLE.
        holder.setVisibility2(R.id.divider_line_fill, getData().size() - 1 == position ? View.VISIBLE :View.GONE);
        ImageView icon=(ImageView)holder.findView(butterknife.R.id.icon);
        // Currency 0 gets the gold icon; every other value gets the bean icon.
        if (item.getCurrency() == 0) {
            icon.setImageResource(R.drawable.red_envelope_send_type_icon_gold);
        } else {
            icon.setImageResource(R.drawable.red_envelope_send_type_icon_bean);
        }
        holder.setText2(R.id.name, String.valueOf(item.getCost()));
        // btime is in seconds; the 1000L factor makes the multiply run in long, so values like
        // 1.7e9 don't overflow an int.
        holder.setText2(R.id.date, formatDate(item.getBtime() * 1000L));
        holder.setText2(R.id.look, ResourceHelper.getInstance().getString(R.string.look));
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.layout_item_red_envelope_record;
    }
}
