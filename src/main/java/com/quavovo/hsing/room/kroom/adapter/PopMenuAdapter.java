/*
 * Binds a list of menu entries into rows with an icon, a title and an optional red dot. Each tap
 * goes to one registered listener and is then reported to the analytics helper. Red-dot state
 * lives in a lazily created map keyed by each entry's type, so entries that share a type share one
 * dot state. Changing that state does not refresh rows; it shows on the next bind.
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
import com.quavovo.hsing.room.kroom.KRoomMoreItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PopMenuAdapter extends RecyclerView.Adapter<PopMenuAdapter.PopMenuViewHolder> {
    private final Context context;
    private final ArrayList<KRoomMoreItem> items;
    private PopMenuItemClickListener listener;
    /**
     * Null until the first setRedDot call; while null, no row shows a dot.
     */
    private HashMap<Integer, Boolean> redDotMap;

    public PopMenuAdapter(Context context, ArrayList<KRoomMoreItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull PopMenuViewHolder holder, int pos) {
        KRoomMoreItem item = items.get(pos);
        holder.icon.setImageDrawable(context.getResources().getDrawable(item.iconRes));
        holder.title.setText(item.title);
        // The listener is read at tap time, so one set after binding still receives taps; pos is
        // the position captured when the row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item, pos);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // containsKey guards the unboxing of get, so a type with no entry counts as hidden instead
        // of failing. Example: after setRedDot(3, true) an entry of type 3 shows the dot, and
        // after setRedDot(3, false) it is hidden.
        if (null != redDotMap && redDotMap.containsKey(item.type) &&
                redDotMap.get(item.type)) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public PopMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_kroom_more_pop, parent, false);
        return new PopMenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(PopMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only records the state; visible rows change once they are bound again, for example after a
     * notify call on the adapter.
     */
    public void setRedDot(int type, boolean isShow) {
        if (null == redDotMap) {
            redDotMap = new HashMap<>();
        }
        redDotMap.put(type, isShow);
    }

    public interface PopMenuItemClickListener {
        void onItemClick(KRoomMoreItem item, int position);
    }

    static class PopMenuViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final ImageView redDot;

        PopMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(butterknife.R.id.icon);
            redDot = itemView.findViewById(R.id.red_iv);
            title = itemView.findViewById(butterknife.R.id.title);
        }
    }
}
