/*
 * Drives a clan leaderboard in a RecyclerView. An empty list shows one blank "no people" row.
 * Otherwise it shows one row per item with an avatar, a nick, an icon and value chosen by the rank
 * type, and a crown badge picked by position. getItemCount stores the view type in itemCount, and
 * getItemViewType returns that field, so the type must be set before types are asked for. That
 * type is 0 for the empty list and rankType otherwise. Row clicks come back to this adapter's
 * onClick, which sends the item stored in the row's tag to the BillboardItemCallback.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.BillboardItemCallback;
import com.quavovo.hsing.model.ClanBillboardItem;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Locale;

public class ClanBillboardAdapter2 extends RecyclerView.Adapter implements View.OnClickListener{
    private BillboardItemCallback clickListener;
    private ArrayList<ClanBillboardItem> items;
    private int rankType;
    private Context context;
    /**
     * Despite the name this holds the view type used for every position: 0 when the list is empty,
     * rankType otherwise. Only getItemCount writes it.
     */
    private int itemCount;

    public ClanBillboardAdapter2(Context context, ArrayList<ClanBillboardItem> items, int type, BillboardItemCallback listener) {
        this.context = context;
        this.items = items;
        this.rankType = type;
        clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Any non-zero type builds a rank row, so rankType must not be 0 for rows to appear; type
        // 0 builds the blank placeholder.
        if(i != 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_item_space_contribution, viewGroup, false);
            return new RankItemViewHolder(view);
        }
        View blankView = LayoutInflater.from(context).inflate(R.layout.clan_rank_blank, viewGroup, false);
        return new NoDataViewHolder(blankView);
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can show, and itemCount 0 makes
        // that single row the blank type.
        if(items.isEmpty()) {
            itemCount = 0;
            return 1;
        }
        itemCount = rankType;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, taken from the value the last getItemCount call
        // stored.
        return itemCount;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.content_layout:
                // The item comes from the tag that bindItem set on this same content layout.
                clickListener.onBillboardItemClick(R.id.content_layout, (ClanBillboardItem) view.getTag(R.id.content_layout));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,int position){
        int type = getItemViewType(position);

        // The blank holder needs no binding because its constructor already configured and showed
        // the no-data view.
        if(type != 0) {
            ClanBillboardItem item = items.get(position);
            final RankItemViewHolder holder = (RankItemViewHolder) viewHolder;
            bindItem(holder, position, item);
        } else {
            final NoDataViewHolder holder = (NoDataViewHolder) viewHolder;
        }
    }

    private void bindItem(RankItemViewHolder holder, int index, ClanBillboardItem item) {
        if(item == null) {
            return;
        }

        ImageLoader.getInstance().showUrlWith(holder.portraitIv, item.mUserInfo.headImg, ImageDefaults.loginOptions);
        holder.nameTv.setText(item.mUserInfo.nick);

        Drawable icon = null;
        // rankType 1 to 4 each choose an icon and a dp size. Explicit bounds are required because
        // setCompoundDrawablesRelative draws with the drawable's existing bounds. Any other
        // rankType leaves icon null, which clears the start drawable.
        switch (rankType) {
            case 1:
                icon = context.getResources().getDrawable(R.drawable.icon_clan_tiegan);
                icon.setBounds(0, 0, ScreenUtil.dpToPx(10.67f), ScreenUtil.dpToPx(9.67f));
                break;
            case 2:
                icon = context.getResources().getDrawable(R.drawable.icon_clan_gongxian);
                icon.setBounds(0, 0, ScreenUtil.dpToPx(9.67f), ScreenUtil.dpToPx(9));
                break;
            case 3:
                icon = context.getResources().getDrawable(R.drawable.icon_clan_renqi);
                icon.setBounds(0, 0, ScreenUtil.dpToPx(9), ScreenUtil.dpToPx(11.67f));
                break;
            case 4:
                icon = context.getResources().getDrawable(R.drawable.icon_clan_shouhu);
                icon.setBounds(0, 0, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(7.67f));
                break;
        }
        holder.valueTv.setCompoundDrawablesRelative(icon, null, null, null);
        // Rank type 1 puts the value into the day_d format string, using Locale.US so the digits
        // stay ASCII. Other types show the bare number.
        if(rankType == 1) {
            holder.valueTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.day_d), item.mValue));
        } else {
            holder.valueTv.setText(String.valueOf(item.mValue));
        }

        // The listener and tag are reset on every bind so a recycled row reports the item it now
        // shows, not an earlier one.
        holder.contentLayout.setOnClickListener(this);
        holder.contentLayout.setTag(R.id.content_layout, item);

        // The badge drawable is looked up by name from the 1-based rank, so index 0 gives
        // "huangguan_1". getIdentifier returns 0 when no drawable has that name, which leaves the
        // badge without an image.
        holder.rankBadgeIv.setImageResource(HSingApplication.getInstance().getResources().getIdentifier("huangguan_"+(index+1), "drawable", HSingApplication.getInstance().getPackageName()));
    }

    class RankItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        ImageView rankBadgeIv;
        ImageView portraitIv;
        TextView nameTv;
        TextView valueTv;

        public RankItemViewHolder(View v) {
            super(v);
            contentLayout = v.findViewById(R.id.content_layout);
            rankBadgeIv = v.findViewById(R.id.huangguan_iv);
            portraitIv = v.findViewById(R.id.portrait_iv);
            nameTv = v.findViewById(R.id.name_tv);
            valueTv = v.findViewById(R.id.value_tv);
        }
    }

    class NoDataViewHolder extends RecyclerView.ViewHolder {
        NoDataView2 noDataView;

        public NoDataViewHolder(View v) {
            super(v);
            noDataView = v.findViewById(R.id.nodata);
            // The no-data view is set up once, when the holder is created, because it never
            // changes with position.
            noDataView.setNoDataText(HSingApplication.getResString(R.string.rank_no_people));
            noDataView.setTextColor(HSingApplication.getResColor(R.color.pure_white_60));
            noDataView.setTextSize(12);
            noDataView.setBackgroundImg(R.drawable.clan_rank_no_data);
            noDataView.show();
        }
    }
}
