/*
 * Lists HotTopic entries through data binding. A tap opens TopicActivity for that topic, passing
 * its topic string as the "topic" extra, and the list is read by reference on each bind and each
 * tap.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.HotTopicLayoutBase;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.TopicActivity;
import com.quavovo.hsing.model.HotTopic;
import com.quavovo.hsing.room.live.base.BindingViewHolder;

import java.util.List;

public final class HotTopicAdapter extends RecyclerView.Adapter<BindingViewHolder<HotTopicLayoutBase>> {
    private final List<HotTopic> topics;

    public HotTopicAdapter(List<HotTopic> dataList) {
        super();
        this.topics = dataList;
    }

    public final List<HotTopic> getTopics() {
        return this.topics;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(final BindingViewHolder<HotTopicLayoutBase> holder, final int position) {
        HotTopicLayoutBase binding = holder.getBinding();
        binding.setTopic(this.topics.get(position));
        // The listener is replaced on every bind and reads the topic by the position captured at
        // this bind.
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            @SensorsDataInstrumented
            public final void onClick(View clickedView) {
                View rootView = holder.getBinding().getRoot();
                // context and launchContext both come from the same binding root, so the intent is
                // built and started with the row's own context.
                Context context = rootView.getContext();
                View bindingRoot = holder.getBinding().getRoot();
                Context launchContext = bindingRoot.getContext();
                Intent intent = new Intent(launchContext, TopicActivity.class);
                intent.putExtra("topic", ((HotTopic) HotTopicAdapter.this.getTopics().get(position)).getTopic());
                context.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
            }
        });
        // Applies the new topic to the views now rather than on the next frame, so the row is
        // correct before it is measured.
        holder.getBinding().executePendingBindings();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public BindingViewHolder<HotTopicLayoutBase> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated through DataBindingUtil so that the returned binding can be cast to this
        // layout's HotTopicLayoutBase class.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_search_hot_topic_list, parent, false);
        return new BindingViewHolder<>((HotTopicLayoutBase) binding);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.topics.size();
    }
}
