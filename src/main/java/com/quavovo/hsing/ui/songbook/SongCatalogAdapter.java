/*
 * Shows each tag category as a row: its name above a nested three-column grid of its tags. Every
 * bind gives the row's inner RecyclerView a new GridLayoutManager and a new SongTagAdapter. The
 * songType set on this adapter is passed to each of those, so tapped tags carry it. setSongType
 * reaches only rows bound after the call; rows already on screen keep the earlier value until they
 * are rebound.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.model.SongTagsBean;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.List;

/**
 * 所有歌曲目录adapter
 */

public class SongCatalogAdapter extends LoadMoreAdapter<SongTagsBean> {
    private Context context;
    private List<SongTagsBean> tags;
    /**
     * Not read here; it is only passed on to each nested SongTagAdapter.
     */
    private int songType;
    private int itemCount;

    public SongCatalogAdapter(Context context, List<SongTagsBean> tags) {
        this.context = context;
        this.tags = tags;
    }

    /**
     * Runs on every bind and replaces the inner list's layout manager and adapter, so a recycled
     * row never shows the tags of its previous category.
     */
    private void setupTagRow(RecyclerView recyclerView, List<SongTagsBean.SongTag> tags) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SongTagAdapter songTagAdapter = new SongTagAdapter(context, tags);
        songTagAdapter.setSongType(songType);
        recyclerView.setAdapter(songTagAdapter);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        SongTagsBean bean = tags.get(position);
        CatalogViewHolder catalogViewHolder = (CatalogViewHolder) holder;
        catalogViewHolder.titleView.setText(bean.getName());
        // A null tag list is allowed, because SongTagAdapter counts it as 0 items.
        setupTagRow(catalogViewHolder.listView, bean.getList());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_song_catalog, parent, false);
        return new CatalogViewHolder(layout);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getTotalCount() {
        // A null list counts as 0 rows.
        itemCount = tags == null ? 0 : tags.size();
        return itemCount;
    }

    class CatalogViewHolder extends RecyclerView.ViewHolder {

        HSingTextXView titleView;
        RecyclerView listView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            titleView = (HSingTextXView) itemView.findViewById(R.id.tv_title);
            listView = (RecyclerView) itemView.findViewById(R.id.mRecyclerView);
        }

    }

    @Override
    protected int getItemType(int position) {
        // The same constant is returned for every row, so all rows share one view type.
        return -101;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }
}
