/*
 * Shows share targets in a grid, each cell an icon and a title taken from a ShareItem. One adapter
 * instance is the click listener for every row. Binding stores the item in the row's tag, and
 * onClick reads it back and passes it to the optional OnShareItemClickListener. A null list counts
 * as empty.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.ShareItem;

import java.util.ArrayList;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    private Context context;
    private ArrayList<ShareItem> items;
    private OnShareItemClickListener listener;

    public ShareAdapter(Context context, ArrayList<ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_item_share, parent, false);
        return new ShareViewHolder(v);
    }

    public void setListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The id is simply the position, so it changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        ShareItem info = (ShareItem) view.getTag();
        // With no listener set, a tap is still tracked but triggers nothing else.
        if (listener != null)
            listener.onItemClick(info);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShareItem item = items.get(position);
        ShareViewHolder viewHolder = ((ShareViewHolder) holder);
        viewHolder.icon.setImageResource(item.mResId);
        viewHolder.title.setText(item.mTitle);
        // The listener and tag are set again on every bind because holders are reused for other
        // positions.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(item);
    }

    static class ShareViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.grid_item_share_iv);
            title = (TextView) itemView.findViewById(R.id.grid_item_share_tv);
        }
    }

    /**
     * Receives the ShareItem bound to the tapped row.
     */
    public interface OnShareItemClickListener {
        void onItemClick(ShareItem info);
    }

}
