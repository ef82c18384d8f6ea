/*
 * Home-page list in which each row is a recommendation module: a title, a "more" link and a nested
 * grid of songs. Built on LoadMoreAdapter, it hands the module list to setItems and binds rows
 * through onBindItem and onCreateItemViewHolder. Each nested grid gets its own
 * RecommendModuleAdapter, which reports song taps back through onItemClick; that opens
 * FriendsSongActivity with every song id of the module. Tapping the title or the "more" link opens
 * the module's rank detail URL in BaseWebViewActivity.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * Description: 首页推荐列表adapter
 */
public class RecomModuleAdapter extends LoadMoreAdapter implements RecommendModuleAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * The same list passed to setItems; positions index straight into it.
     */
    private ArrayList<RecomModule> modules;
    private Context context;

    public RecomModuleAdapter(Context context, ArrayList<RecomModule> modules, IntPairCallback callback) {
        this.context = context;
        this.modules = modules;
        setItems(modules);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        RecomModuleViewHolder moduleViewHolder = (RecomModuleViewHolder) holder;
        RecomModule module = modules.get(position);
        moduleViewHolder.titleView.setText(module.getModuleName());
        moduleViewHolder.titleView.setTag(module);
        moduleViewHolder.titleView.setOnClickListener(this);
        moduleViewHolder.moreView.setTag(module);
        moduleViewHolder.moreView.setOnClickListener(this);

        // perline sets the span count each time a module is bound, also when this holder is reused
        // for a different module.
        int spanCount = module.getPerline();

        // The layout manager and the nested adapter are created only once per holder. Later binds
        // of a reused holder change just the span count and the data.
        if (moduleViewHolder.recyclerView.getLayoutManager() == null) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            moduleViewHolder.recyclerView.setLayoutManager(layoutManager);
        } else {
            ((GridLayoutManager) moduleViewHolder.recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
        if (moduleViewHolder.recyclerView.getAdapter() == null) {
            RecommendModuleAdapter recommendModuleAdapter = new RecommendModuleAdapter(context);
            recommendModuleAdapter.setOnItemClickListener(this);
            moduleViewHolder.recyclerView.setAdapter(recommendModuleAdapter);
            // onItemClick treats its position argument as an index into modules, and setData
            // receives this outer position along with the song list.
            recommendModuleAdapter.setData(module.getSongList(), position, 3, true);
        } else {
            ((RecommendModuleAdapter) moduleViewHolder.recyclerView.getAdapter()).setData(module.getSongList(), position, 3, true);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The padding of 5.33dp is set on the start and end sides, so it mirrors in right-to-left
        // layouts.
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.include_recom_module2, parent, false);
        view.setPaddingRelative(ScreenUtil.dpToPx(5.33f), 0, ScreenUtil.dpToPx(5.33f), 0);
        return new RecomModuleViewHolder(view);
    }

    @Override
    public void onItemClick(View view, int index, int position) {
        // Collects the SongId of each song in the module, in list order. The ids go out as
        // extra_ids with index as extra_position. A null song list sends an empty list.
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<SongFriendsCircleItem> songList = modules.get(position).getSongList();
        if (songList != null) {
            for (int i = 0; i < songList.size(); i++) {
                ids.add(songList.get(i).mSong.SongId);
            }
        }

        Intent intent = new Intent(context, FriendsSongActivity.class);
        intent.putExtra("extra_ids", (ArrayList<Integer>) ids);
        intent.putExtra("extra_position", index);
        context.startActivity(intent);
        ReportUtil.reportType("home_recommned_gdv_detail", "");
        ReportUtil.setViewClickContent(view, "热门活动-好声音点击进作品页");
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The title and the "more" link share one branch, and both carry the module as the tag set
        // in onBindItem. Other ids are only tracked.
        switch (v.getId()) {
            case R.id.recom_module_more_tv:
            case R.id.recom_module_name:
                RecomModule module = (RecomModule) v.getTag();
                Intent intent = new Intent(context, BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", module.getRankItem().mDetailUrl);
                intent.putExtra("isJump2FirstPage", true);
                intent.putExtra("isNoShowBottomTool", true);
                context.startActivity(intent);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected int getItemType(int position) {
        // All rows report the one constant type, so any holder can be rebound to any module. This
        // is why onBindItem resets the span count and the data every time.
        return -101;
    }

    public class RecomModuleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView moreView;
        private RecyclerView recyclerView;

        public RecomModuleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.recom_module_name);
            moreView = (TextView) view.findViewById(R.id.recom_module_more_tv);
            recyclerView = (RecyclerView) view.findViewById(R.id.recom_module_recycler);
            // Nested scrolling is turned off so the inner grid does not take part in the outer
            // list's scrolling.
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.addItemDecoration(new RtlAwareItemDecoration() {
                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);

                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setColor(context.getResources().getColor(R.color.divider_color));
                }

                @Override
                public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    parent.getChildLayoutPosition(view);

                    // Each grid cell gets 2.67dp on its left and right sides, so neighbouring
                    // cells sit about 5.34dp apart.
                    outRect.left = ScreenUtil.dpToPx(2.67f);
                    outRect.right = ScreenUtil.dpToPx(2.67f);
                }
            });
        }
    }
}
