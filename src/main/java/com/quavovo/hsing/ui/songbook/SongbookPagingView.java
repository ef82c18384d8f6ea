/*
 * A LinearLayout showing a title row above a horizontally paged grid of songs, three rows high.
 * setData stores the songs, title and type, then rebuilds the list: type and from decide songType,
 * and a new GridLayoutManager, SongLibraryAdapter and PagingScrollHelper are built. The helper is
 * given a page width of the screen width minus 20dp and a page count of the song count divided by
 * three, rounded up. Tapping the title row opens ChorusRecommendActivity or AccompaniesActivity
 * with the derived songType. setFrom must come before setData, because songType is worked out only
 * inside setData.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.List;

/**
 * 分页歌单view
 */

public class SongbookPagingView extends LinearLayout implements View.OnClickListener {
    LinearLayout titleLayout;
    private List<Song> songs;
    private HSingTextXView titleView;
    private HSingTextXView allTitleView;
    private Context context;
    private String title;
    private int type;// 3:合唱，其他:独唱

    private SongLibraryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Only 0, 1 and 2 map to a song type; any other value leaves songType at its previous value.
     */
    private int from;
    /**
     * Stays 0 until updateList derives it, and keeps its value across calls.
     */
    private int songType;

    public SongbookPagingView(Context context) {
        super(context);
        this.context = context;
        // Inflated with this view as the root, so the layout's views become its children and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.fragment_songbook_paging, this);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_like);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleView = (HSingTextXView) findViewById(R.id.tv_title);
        allTitleView = (HSingTextXView) findViewById(R.id.tv_title_all);
        allTitleView.setText(ResourceHelper.getInstance().getString(R.string.all));
        titleLayout.setOnClickListener(this);
    }

    private void updateList() {
        if (titleView != null) {
            titleView.setText(title);
        }
        // With no songs only the title changes, and any earlier adapter and helper stay in place.
        if (songs == null || songs.size() == 0) {
            return;
        }
        // Examples: type 3 with from 1 gives 20; any other type with from 0 gives 1; from 2 gives
        // 14 for both.
        if (type == 3) {//合唱
            switch (from) {
                case 0:
                    songType = 2;
                    break;
                case 1:
                    songType = 20;
                    break;
                case 2:
                    songType = 14;
                    break;
            }
        } else {
            switch (from) {
                case 0:
                    songType = 1;
                    break;
                case 1:
                    songType = 7;
                    break;
                case 2:
                    songType = 14;
                    break;
            }
        }
        // In a horizontal grid the span count is the number of rows, e.g. 5 songs give 3 rows and
        // 2 columns, while 2 songs give 2 rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, songs.size() > 3 ? 3 : songs.size());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongLibraryAdapter(context, songs, songType);
        adapter.setViewType(1);
        adapter.setLayoutType(1);
        recyclerView.setAdapter(adapter);
        // The cast expects the default item animator; with change animations off, an updated item
        // is redrawn in place without a cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // A new helper is made on each update; attaching it replaces the listeners of the previous
        // one.
        PagingScrollHelper scrollHelper = new PagingScrollHelper();
        scrollHelper.setItemWidth(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(20));

        scrollHelper.attachToRecyclerView(recyclerView);
        // Rounds up: 7 songs give 7 / 3 = 2, plus 1 for the remainder, so 3 pages.
        int pageCount = songs.size() / 3;
        if (songs.size() % 3 != 0) {
            pageCount++;
        }
        scrollHelper.setPageCount(pageCount);
    }

    /**
     * 清除adapter数据
     */
    public void refreshAdapter() {
        // Clears only the adapter's data; the songs field and the paging helper stay as they were.
        if (adapter != null)
            adapter.clear();
    }

    /**
     * 设置view参数
     *
     * @param datas 歌单数据
     * @param title 标题
     * @param type  3:合唱，其他:独唱
     */
    public void setData(List<Song> datas, String title, int type) {
        this.type = type;
        this.songs = datas;
        this.title = title;
        updateList();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.ll_title) {
            Intent intentChu = null;
            if (type == 3) {//合唱
                intentChu = new Intent(context, ChorusRecommendActivity.class);
                // The flag is true for every from value above 0.
                intentChu.putExtra("isHideFriendChorus",
                        from > 0 ? true : false);
                intentChu.putExtra("from", from);
                intentChu.putExtra("title", title);
                intentChu.putExtra("songType", songType);
            } else {
                intentChu = new Intent(context, AccompaniesActivity.class);// 独唱
                intentChu.putExtra("title", title);
                intentChu.putExtra("type", type);
                intentChu.putExtra("songType", songType);
            }
            context.startActivity(intentChu);
        }
        // Runs for every click this view handles, including clicks that are not on the title row.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Affects songType the next time setData runs and the from extra on chorus clicks.
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Changes which activity a title click opens, but songType is not derived again until setData
     * runs.
     */
    public void setType(int type) {
        this.type = type;
    }
}
