/*
 * Shows the song tag catalog from SongTagsViewModel as a list, with a loading view,
 * pull-to-refresh and an empty state, and closes itself when event 6110 arrives on the app's
 * EventBus. onCreate binds the views, shows the loading view, reads the songType extra and starts
 * the first load, and a swipe refresh runs the same load again. Each tag list the LiveData emits
 * clears both indicators and either shows the empty view or rebuilds the adapter with the stored
 * songType.
 */
package com.quavovo.hsing.ui.songbook;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongTagsBean;
import com.quavovo.hsing.utils.StringManager;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.List;

public class SongCatalogActivity extends BasicActivity implements SwipeRefreshLayout.OnRefreshListener, EventBus.EventListener {

    private SongTagsViewModel viewModel;
    private HSingSwipeRefreshLayout refreshLayout;
    private LoadingDialogView loadingView;
    private int songType;

    private void loadSongTags() {
        // ViewModelProvider scoped to this activity returns the same SongTagsViewModel on every
        // call, so a refresh reloads through the same LiveData.
        SongTagsViewModel model = (SongTagsViewModel) new ViewModelProvider(this).get(SongTagsViewModel.class);
        viewModel = model;
        model.loadMusicTags();
        viewModel.getMusicTags().observe(this, new Observer<List<SongTagsBean>>() {
            @Override
            public void onChanged(List<SongTagsBean> songTagsBeans) {
                // Both indicators are cleared whatever the result, so the spinner stops even when
                // no tags come back.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (loadingView.isShowing()) {
                    loadingView.dismiss();
                }
                // A null or empty result shows the no-data view in place of the list.
                if (songTagsBeans == null || songTagsBeans.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                showSongTags(songTagsBeans);
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            }
        });
    }

    private void showSongTags(List<SongTagsBean> songTagsBeans) {
        // A fresh adapter is built for each emission and carries the songType read from the
        // intent.
        SongCatalogAdapter songCatalogAdapter = new SongCatalogAdapter(SongCatalogActivity.this, songTagsBeans);
        songCatalogAdapter.setSongType(songType);
        recyclerView.setAdapter(songCatalogAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(SongCatalogActivity.this));
    }

    private RecyclerView recyclerView;

    private NoDataView2 noDataView;

    @Override
    public void onRefresh() {
        loadSongTags();
    }

    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        // This activity is registered only for id 6110 in onCreate, and receiving it closes the
        // catalog.
        if (eventMessage.eventId == 6110){
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        ToolbarHelper.setBackTitle(getToolbar(), this, StringManager.getInstance().getString(R.string.all_catalog), clickListener);
        EventBus.getInstance().register(this,6110);
        refreshLayout = (HSingSwipeRefreshLayout) findViewById(R.id.mHSingSwipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        noDataView = (NoDataView2) findViewById(R.id.mNoDataView2);
        loadingView = (LoadingDialogView) findViewById(R.id.mLoadingDialogView);
        noDataView.setNoDataText(R.string.no_data);
        loadingView.show();
        // songType defaults to 0 when the extra is absent; it is read before loadSongTags so the
        // adapter gets it.
        songType = getIntent().getIntExtra("songType", 0);
        loadSongTags();
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregistering keeps the bus from holding or calling a destroyed activity.
        EventBus.getInstance().unregister(this);
    }
}
