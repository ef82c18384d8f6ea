/*
 * Shows a list of named options, each with a selection icon, and marks the option whose id equals
 * the current selection. Each bound row carries its option id as a view tag. A click reads that
 * tag back, stores it as the new selection, redraws every row so the old icon clears, and then
 * reports the id to the registered listener.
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
import com.quavovo.hsing.room.kroom.bean.MRSettingOptionBean;

import java.util.ArrayList;
import java.util.List;

public class CharmOptionAdapter extends RecyclerView.Adapter<CharmOptionAdapter.OptionHolder> implements View.OnClickListener {

    private Context context;
    private OptionSelectListener listener;
    private List<MRSettingOptionBean> options;
    /**
     * Id of the selected option, not a list index; if no option carries this id, no row shows as
     * selected.
     */
    private int selectedId;

    public CharmOptionAdapter(Context context, List<MRSettingOptionBean> options, int selectedId) {
        this.context = context;
        // The caller's list is copied, so later changes to that list do not reach the adapter.
        this.options = new ArrayList<>();
        this.options.addAll(options);
        this.selectedId = selectedId;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        MRSettingOptionBean optionBean = options.get(position);
        // Selection is matched by id, so two options sharing an id would both show as selected.
        holder.selectIcon.setSelected(selectedId == optionBean.id);
        holder.optionText.setText(optionBean.name);
        // The id is boxed into an Integer tag; onClick casts it back to int, so the tag must stay
        // an int.
        holder.itemView.setTag(optionBean.id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_kroom_multi_radio_setting_charm_option, parent, false);
        return new OptionHolder(view);
    }

    public void setListener(OptionSelectListener l) {
        listener = l;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = (int) v.getTag();
        selectedId = id;
        // A full refresh is needed because the previously selected row, wherever it is, must be
        // rebound to clear its icon.
        notifyDataSetChanged();
        // The listener is called after the local state changes, so it sees the adapter already
        // showing the new choice.
        if (listener != null) listener.onOptionSelected(id);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OptionSelectListener {
        void onOptionSelected(int optionId);
    }

    static class OptionHolder extends RecyclerView.ViewHolder {

        private final ImageView selectIcon;
        private final TextView optionText;

        OptionHolder(@NonNull View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.iv_select);
            optionText = itemView.findViewById(R.id.tv_option);
        }
    }
}
