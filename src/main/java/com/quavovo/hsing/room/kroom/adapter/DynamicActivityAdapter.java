/*
 * Lists activity entries, each with a remote icon and a name, and hands the clicked entry plus its
 * position to a listener. The adapter owns its own list. The constructor and updateItems both
 * clear it and copy in the given entries, treating null as empty, and updateItems then redraws all
 * rows.
 */
package com.quavovo.hsing.room.kroom.adapter;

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
import com.quavovo.hsing.room.kroom.bean.KRoomDynamicConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicActivityAdapter extends RecyclerView.Adapter<DynamicActivityAdapter.DynamicActivityHolder> {

    /**
     * The adapter's own copy of the entries; it is never null, so getItemCount is 0 when no
     * entries were given.
     */
    private ArrayList<KRoomDynamicConfig.ListBean> items=new ArrayList<>();
    private Context context;
    private ItemClickListener listener;

    public DynamicActivityAdapter(Context context, List<KRoomDynamicConfig.ListBean> items) {
        this.context = context;
        this.items.clear();
        if (items!=null)this.items.addAll(items);
    }

    /**
     * Replaces all entries and redraws every row; passing null empties the list.
     */
    public void updateItems(List<KRoomDynamicConfig.ListBean> items) {
        this.items.clear();
        if (items!=null)this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DynamicActivityHolder holder, int position) {
        KRoomDynamicConfig.ListBean item = items.get(position);
        // The icon is loaded from the entry's URL through the app's shared image loader.
        ImageLoader.getInstance().showUrl(holder.icon, item.icon);
        holder.name.setText(item.name);
        // The listener receives the position the row had when it was bound, together with the
        // entry object itself.
        int pos=position;
        holder.itemView.setOnClickListener(v -> {
            // The listener field is read when the click happens, so a listener set after binding
            // still receives clicks.
            if (listener!=null)listener.onItemClick(item, pos);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @NonNull
    @Override
    public DynamicActivityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_kroom_dynamic_activity_config, parent, false);
        return new DynamicActivityHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(KRoomDynamicConfig.ListBean item, int position);
    }

    static class DynamicActivityHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;

        DynamicActivityHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(butterknife.R.id.icon);
            name = itemView.findViewById(R.id.name);
        }
    }
}
