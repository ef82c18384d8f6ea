/*
 * Full-screen dialog that searches songs by keyword and shows them page by page in a RecyclerView.
 * It also marks results that are already stored locally or in the download list. search sends the
 * current page to SongSearchApi with this fragment as the callback. onResult parses that page,
 * updates songs, hasMore and isLoading, and refreshes the adapter. Scrolling to the last row asks
 * for the next page while hasMore is true and no request is pending. searchType must be set before
 * onActivityCreated, because it selects the adapter mode, the background-music endpoint and
 * whether start and stop events are reported.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.SongSearchApi;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.HttpUtils;
import com.quavovo.hsing.utils.NetworkUtils;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchSongFragment extends DialogFragment implements View.OnClickListener, HttpUtils.ResultCallback {

    public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
            // This is the last visible position, which may be only partly on screen. With 20
            // songs, it loads more once row 19 appears. On an empty list both sides are -1
            // (RecyclerView.NO_POSITION), so only hasMore and isLoading decide.
            int lastCompletePosition = linearLayout.findLastVisibleItemPosition();
            if (lastCompletePosition == songs.size() - 1 && hasMore && !isLoading) {
                search(false);
            }
        }
    }

    private ArrayList<Song> songs;
    private Toolbar toolbar;
    private EditText searchEdit;
    /**
     * Holds the next page to request. search sends it and then increments it, so after the first
     * request of a new query it is 1.
     */
    private int page = 0;
    private RecyclerView recyclerView;
    private SongLibraryAdapter adapter;
    private NoDataView2 noDataView;
    private LoadingTextView loadingView;
    /**
     * Set in onResult: true only when the last page brought back 20 or more songs.
     */
    private boolean hasMore;
    /**
     * True from the moment a request is sent until onResult runs, which stops the scroll listener
     * from sending duplicate requests.
     */
    private boolean isLoading;
    /**
     * Type 0 also enables the start and stop event reports, and types 2, 3 and 6 select their own
     * adapter modes.
     */
    private int searchType = 0;    // 3 for bg music

    private void initToolbar() {
        toolbar = (Toolbar) getView().findViewById(R.id.real_tool_bar);
        searchEdit = ToolbarHelper.addSearchBar(toolbar, (BasicActivity) getActivity(), new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The toolbar's back click closes this dialog instead of the host activity.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard search key always starts a new query from page 0.
                    search(true);
                }
                return false;
            }
        });

        searchEdit.setHint(R.string.input_search);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Only the empty-state view is hidden; any rows already loaded stay in the list.
                noDataView.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        KeyboardUtils.showKeyboardDelayed(searchEdit);
    }

    private void initRecyclerView() {
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        noDataView.setOnClickListener(this);
        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading2);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        recyclerView.setHasFixedSize(true);
        // Item animations are removed, so the full refresh in onResult redraws rows without
        // animating them.
        recyclerView.setItemAnimator(null);
    }

    private void initAdapter() {
        // Types 2 and 3 get adapter mode 10, type 6 gets 16, and every other type, including the
        // default 0, gets 9.
        if (searchType == 2 || searchType == 3) {
            adapter = new SongLibraryAdapter(getActivity(), songs, 10);
        } else if (searchType == 6) {
            adapter = new SongLibraryAdapter(getActivity(), songs, 16);
        } else {
            adapter = new SongLibraryAdapter(getActivity(), songs, 9);
        }
        // The adapter is bound to the same songs instance that onResult clears and fills, so
        // initSongList must run before this method, and songs must not be replaced afterwards.
        recyclerView.setAdapter(adapter);
    }

    private void initSongList() {
        songs = new ArrayList<>();
    }


    private void search(boolean shouldResetPage) {
        // The page reset happens before the keyword check, so an empty keyword still resets page
        // to 0.
        if (shouldResetPage) {
            page = 0;
        }

        String keyword = searchEdit.getText().toString().trim();
        // An empty or whitespace-only keyword shows a hint and stops before any loading UI or
        // request.
        if (keyword == null || keyword.equals("")) {
            ToastUtil.showWithResources(getContext(), null, null, R.string.input_singer_tips);
            return;
        }

        if (loadingView != null) {
            loadingView.show();
        }

        // When offline, the method shows the empty state and returns with isLoading still false
        // and page unchanged.
        if (!NetworkUtils.isNetworkConnected()) {
            if (loadingView != null) {
                loadingView.hide();
            }
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
            return;
        }
        hideKeyboard(searchEdit);
        // isLoading is set only once a request is sure to be sent, so the early returns above
        // never leave further loads blocked.
        isLoading = true;

        if (searchType == 3) {
            // The post-increment sends the current page and then advances it: a new search sends 0
            // and leaves page at 1.
            SongSearchApi.searchBgMusic(page++, keyword, this);
        } else {
            SongSearchApi.searchMusic(page++, keyword, this);
        }
    }

    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setNoDataText(ResourceHelper.getInstance().getString(R.string.no_data_search_for_song));
        noDataView.showNoSearchResult();
    }

    protected void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onResult(int status, String data, int index, Object extra) {
        // This is cleared before the lifecycle check, so a late response still releases the block
        // on loading more.
        isLoading = false;
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (loadingView != null) {
            loadingView.hide();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

        // Null data is handled as no result: the list is cleared and the empty state is shown. The
        // status value is not checked.
        if (data == null) {
            songs.clear();
            showNoData();
        } else {
            ArrayList<Song> songv = SongSearchApi.parseSongList(data, searchType == 3);
            int startPage = SongSearchApi.parseStartIndex(data);
            if (songv != null && songv.size() > 0) {
                // A full page is 20 songs. For example, 20 results set hasMore to true, while 13
                // results set it to false.
                if (songv.size() < 20) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // A page value of 1 means this response answers the page-0 request of a new
                // search, so the old results are replaced rather than appended.
                if (page == 1) {
                    songs.clear();
                }

                songs.addAll(songv);
                // A total that is not a multiple of 20 means a short page arrived. For example, 47
                // songs call adapter.setNoMore(true), while 40 songs do not.
                if (songs.size() % 20 != 0) {
                    adapter.setNoMore(true);
                }
                // Marking loops over the whole list, not just the new page. A song found locally
                // gets state 1. A song in the ready-download list then gets state 2 and its
                // progress, so a song found in both ends at 2.
                ArrayList<Song> localSongList =  SongDao.getInstance().queryByBgm(searchType == 3);
                ArrayList<Song> downed = SongDownloadManager.getInstance().getReadySongs();
                // If the local query returns null, no song is marked, including those in the
                // download list.
                if (localSongList != null) {
                    for (Song song : songs) {
                        for (Song localSong : localSongList) {
                            if (song.getSongId() == localSong.getSongId()) { // 已经下载好了
                                song.setDownloadState(1);
                                break;
                            }
                        }
                        for (Song downedSong : downed) {
                            if (song.getSongId() == downedSong.getSongId()) {
                                song.setDownloadState(2);
                                song.setDownloadProgress(downedSong.getDownloadProgress());
                                break;
                            }
                        }
                    }
                }
            } else {
                // An empty page ends paging. Only a start index of 0 or 20 clears the list and
                // shows the empty state; any other value, such as 40, keeps the earlier pages on
                // screen.
                hasMore = false;
                if (startPage == 0 || startPage == 20) {
                    songs.clear();
                    showNoData();
                }
            }
        }

        // This runs on every path after the lifecycle check, including null data and empty pages.
        adapter.notifyDataSetChanged();
    }

    public void setSearchType(int type) {
        // The adapter mode is read from this once, in onActivityCreated; search, onStart and
        // onStop read it each time they run.
        searchType = type;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up first, then the list is created, and then the adapter is bound to
        // that list. getView is already set here because onCreateView has run.
        initToolbar();
        initRecyclerView();
        initSongList();
        initAdapter();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only clicks from a view with id no_data_root_layout open the music feedback screen;
            // every click is tracked.
            case R.id.no_data_root_layout:
                startActivity(new Intent(getActivity(), FeedbackMusicActivity.class));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options-menu flag is required for onCreateOptionsMenu to be called. The NoTitleBar
        // style gives the dialog a full window with no title.
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleBar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The id search_id is what onOptionsItemSelected matches to start a new search.
        MenuItem item = menu.add(0, R.id.search_id, 0, ResourceHelper.getInstance().getString(R.string.search));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_song, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.clear();
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_id) {
            search(true);
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        // Returning false lets normal menu processing continue, even after the search item starts
        // a search.
        return false;
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();

        // The dialog has its own window, so the status-bar style is applied to that window each
        // time the dialog resumes.
        ToolbarHelper.setTranslucentStatus(getDialog().getWindow());
        StatusBarUtils.setStatusBarMode(getDialog().getWindow(), true);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop events are reported only for search type 0.
        if (searchType == 0) {
            ReportUtil.reportEvent(100143);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stop caused by the whole app going to the background is not reported.
        if (!HSingApplication.getInstance().isInBackground() && searchType == 0) {
            ReportUtil.reportEvent(100144);
        }
    }

    /**
     * Shows this dialog by removing it from the manager and adding it again under the given tag.
     */
    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        // Reflection sets DialogFragment's private mDismissed and mShownByMe fields to false. If
        // either field cannot be found, the exception is printed and the transaction below still
        // runs.
        try {
            Class clazz = Class.forName("androidx.fragment.app.DialogFragment");
            Object object  = this;

            Field mDismissed = null;
            mDismissed = clazz.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(object, false);

            Field mShownByMe = null;
            mShownByMe = clazz.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(object, false);

        }  catch (Exception e) {
            e.printStackTrace();
        }
        // Removing and re-adding this fragment in one transaction re-attaches it under the given
        // tag, and commitAllowingStateLoss lets this happen even after state is saved.
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
