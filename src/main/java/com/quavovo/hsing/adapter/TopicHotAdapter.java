/*
 * Lists hot topics as "#"-prefixed labels, colours the selected ones, and passes taps to an
 * optional OnTopicClickListener. The constructor and setItems copy the given models into the
 * adapter's own list, and getItems hands that list back.
 */
package com.quavovo.hsing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.TopicHotModel;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;

public class TopicHotAdapter extends RecyclerView.Adapter<TopicHotAdapter.TopicHotViewHolder> {

    private Context context;
    private ArrayList<TopicHotModel> items = new ArrayList<>();
    private OnTopicClickListener listener;

    public interface OnTopicClickListener {
        void onTopicClick(TopicHotModel model, int position);
    }

    public TopicHotAdapter(Context context) {
        this(context, null);
    }

    public TopicHotAdapter(Context context, ArrayList<TopicHotModel> models) {
        this.context = context;
        if (models != null) {
            items.addAll(models);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it only show after the adapter is
     * notified.
     */
    public ArrayList<TopicHotModel> getItems() {
        return items;
    }

    @Override
    public TopicHotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHotViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHotViewHolder holder, int position) {
        TopicHotModel model = items.get(position);
        holder.topicText.setText("#" + model.getTopic());
        // isSelected drives both the view's selected state and the text colour.
        if (model.isSelected()) {
            holder.topicText.setSelected(true);
            holder.topicText.setTextColor(HSingApplication.getAppColor(R.color.color_ff6a3e));
        } else {
            holder.topicText.setSelected(false);
            holder.topicText.setTextColor(HSingApplication.getAppColor(R.color.dark_gray));
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.topicText.getLayoutParams();
        // Only the outer edges get a 10 dp margin: left on the first item, right on the last. A
        // single item matches position 0 first, so it gets only the left margin.
        if (position == 0) {
            layoutParams.setMargins(ScreenUtil.dpToPx(10.0F), 0, 0, 0);
        } else if (position == items.size() - 1) {
            layoutParams.setMargins(0, 0, ScreenUtil.dpToPx(10.0F), 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        // The listener gets the position captured at bind time; the listener field itself is read
        // on each tap, so one set later still receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTopicClick(model, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<TopicHotModel> models) {
        items.clear();
        if (models != null) {
            items.addAll(models);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TopicHotViewHolder extends RecyclerView.ViewHolder {
        private final TextView topicText;

        private TopicHotViewHolder(@NonNull View itemView) {
            super(itemView);
            topicText = itemView.findViewById(R.id.hot_topic);
        }
    }
}
