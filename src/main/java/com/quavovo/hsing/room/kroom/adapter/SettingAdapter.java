/*
 * Lists setting entries, each with an icon resource and a title, and reports the id of a clicked
 * entry to a listener. Each row is tagged with its entry's id, and the shared click handler reads
 * that tag back. The list passed to the constructor is stored as is rather than copied, so changes
 * the caller makes to it show once the adapter is notified.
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
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.room.kroom.bean.MRSettingBean;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingHolder> implements View.OnClickListener {

    private Context context;
    /**
     * The same list object the caller passed in; its size drives getItemCount.
     */
    private final List<MRSettingBean> settings;
    private SettingSelectListener listener;

    public SettingAdapter(Context context, List<MRSettingBean> settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingHolder holder, int position) {
        MRSettingBean bean = settings.get(position);
        // resId is set directly as the image, so it must be a drawable resource id.
        holder.iconView.setImageResource(bean.resId);
        holder.titleView.setText(bean.name);
        // The listener gets the entry's id, such as one of the MRSettingBean constants, not its
        // position.
        holder.itemView.setTag(bean.id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @NonNull
    @Override
    public SettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_kroom_multi_radio_setting, parent, false);
        return new SettingHolder(view);
    }

    public void setListener(SettingSelectListener l) {
        listener = l;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Casts the tag back to int; onBindViewHolder always sets it to the bean's int id.
        int id = (int) v.getTag();
        // Without a listener the click is only tracked.
        if (listener != null) listener.onSettingSelected(id);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface SettingSelectListener {
        void onSettingSelected(int settingId);
    }

    static class SettingHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextView titleView;

        SettingHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(butterknife.R.id.icon);
            titleView = itemView.findViewById(butterknife.R.id.title);
        }
    }
}
