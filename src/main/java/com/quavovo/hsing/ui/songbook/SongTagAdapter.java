/*
 * Shows song tags as fixed 117x42dp chips with a solid background colour. Tapping a chip opens
 * AccompaniesActivity with the tag's kind, id and name plus the adapter's songType.
 * SongCatalogAdapter creates one of these adapters for each category row and calls setSongType
 * right after construction.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.model.SongTagsBean;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.List;

/**
 * 所有歌曲目录中标签的adapter
 */

public class SongTagAdapter extends LoadMoreAdapter<SongTagsBean.SongTag> {
    private Context context;

    /**
     * Read when a chip is tapped, not when it is bound, so calling setSongType after binding still
     * changes what later taps send.
     */
    private int songType;
    private int itemCount;

    private List<SongTagsBean.SongTag> tags;

    public SongTagAdapter(Context context, List<SongTagsBean.SongTag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener sends the tag bound here; a rebind installs a new
        // listener.
        final SongTagsBean.SongTag tag = tags.get(position);
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        tagViewHolder.tagView.setText(tag.getTagname());
        // The background is applied on every bind, so recycled chips get it as well.
        BackgroundBuilder.factory.setView(tagViewHolder.tagView)
                .setSolidColor(context.getResources().getColor(R.color.color_f4f4f4), ScreenUtil.dpToPx(4));
        tagViewHolder.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(context, AccompaniesActivity.class);
                intent.putExtra("kind", tag.getKind());
                intent.putExtra("tagId", tag.getId());
                intent.putExtra("title", tag.getTagname());
                intent.putExtra("songType", songType);
                // Started without FLAG_ACTIVITY_NEW_TASK, so the context given to the constructor
                // must be an Activity; the click is recorded after the launch call.
                context.startActivity(intent);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_song_tag, parent, false);
        // The fixed size replaces the inflated root's own layout params; the nested grid places
        // these chips three per row.
        ViewGroup.LayoutParams param =
                new ViewGroup.LayoutParams(ScreenUtil.dpToPx(117.0f),
                        ScreenUtil.dpToPx(42.0f));
        layout.setLayoutParams(param);
        return new TagViewHolder(layout);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getTotalCount() {
        // A null list counts as 0 chips.
        itemCount = tags == null ? 0 : tags.size();
        return itemCount;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        HSingTextXView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = (HSingTextXView) itemView.findViewById(R.id.tv_tags);
        }

    }

    @Override
    protected int getItemType(int position) {
        // The same constant is returned for every chip, so all chips share one view type.
        return -101;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

}
