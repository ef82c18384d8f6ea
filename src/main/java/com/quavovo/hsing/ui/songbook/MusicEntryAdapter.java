/*
 * Shows music entry configurations as fixed-size cards, each with the entry's name and an icon
 * loaded from its URL. It extends LoadMoreAdapter, which takes the row count from getTotalCount
 * and a single item type from getItemType. Each view holder sizes its card once, when it is
 * created, so that four cards share the screen width. Tapping a card opens ActivityWebActivity
 * with the entry's name as the title and the entry's URL, then records the click for analytics.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.model.GetMusicEntryConfBean;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.List;

/**
 * 目录入口adapter
 */

public class MusicEntryAdapter extends
        LoadMoreAdapter<GetMusicEntryConfBean.MusicEntryConfig> {
    /**
     * Set to the list size each time getTotalCount runs.
     */
    private int itemCount;
    private Context context;

    /**
     * Held by reference, not copied; onBindItem indexes it directly, so every bound position must
     * be below its size.
     */
    private List<GetMusicEntryConfBean.MusicEntryConfig> entries;

    public MusicEntryAdapter(Context context,
            List<GetMusicEntryConfBean.MusicEntryConfig> tags) {
        this.context = context;
        this.entries = tags;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener opens the entry bound here; a later rebind of this
        // holder installs a new listener for its new entry.
        final GetMusicEntryConfBean.MusicEntryConfig entry = entries
                .get(position);
        EntryViewHolder entryViewHolder = (EntryViewHolder) holder;
        entryViewHolder.titleView.setText(entry.getName());
        ImageLoader.getInstance().showUrlWith(entryViewHolder.imageView,
                entry.getIcon(), ImageDefaults.defaultOptions );
        // A new listener is set on every bind, which replaces the old one, so a recycled card
        // never opens the entry it showed before.
        entryViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityWebActivity.class);
                intent.putExtra("actionbar_title",
                        entry.getName());
                intent.putExtra("base_webview_url",
                        entry.getUrl());
                intent.putExtra("isNoShowBottomTool", true);
                // The intent carries the entry's title, its URL and the isNoShowBottomTool flag
                // set to true; the click is recorded only after the launch call.
                ActivityLauncher.startActivity(context, intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(
            ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.item_songbook_config, parent, false);
        return new EntryViewHolder(layout);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same constant from getItemType, so all rows share one view
        // holder pool.
        return getItemType(position);
    }

    @Override
    public int getTotalCount() {
        // A null list counts as 0 rows, so no position is ever bound.
        itemCount = entries == null ? 0 : entries.size();
        return itemCount;
    }

    class EntryViewHolder extends RecyclerView.ViewHolder {

        HSingTextXView titleView;
        CardView cardView;
        RoundImageView1 imageView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            titleView = (HSingTextXView) itemView.findViewById(R.id.tv_title);
            cardView = (CardView) itemView
                    .findViewById(R.id.mRelativeLayout);
            imageView = (RoundImageView1) itemView
                    .findViewById(R.id.mRoundImageView1);
            // Sizing runs once per holder rather than on every bind, because the width depends
            // only on the screen.
            applyCardLayout(cardView);
        }

        private void applyCardLayout(CardView cardView) {
            // Four cards fill the width left after 14dp padding on each side and three 8dp gaps;
            // e.g. at 1080px with 3px per dp: (1080 - 42*2 - 24*3) / 4 = 924 / 4 = 231px, and
            // integer division drops any remainder.
            int cardWidth = (ScreenUtil.getScreenWidth()
                    - ScreenUtil.dpToPx(14.0f) * 2
                    - ScreenUtil.dpToPx(8.0f) * 3) / 4;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    cardWidth, ScreenUtil.dpToPx(72.0f));
            // Each card gets an 8dp end margin, the same size as the gap that was subtracted from
            // the width.
            param.setMarginEnd(ScreenUtil.dpToPx(8.0f));
            cardView.setLayoutParams(param);
        }

    }

    @Override
    protected int getItemType(int position) {
        // The same constant is returned for every position, so there is only one row type.
        return -101;
    }

}
