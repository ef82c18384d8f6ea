/*
 * Search screen for songs that shows hot-search keywords, the local search history and a hot-topic
 * list until a search is run, then replaces them with a paged song result list. Typing and
 * pressing the keyboard search action, tapping the toolbar menu item or tapping a keyword chip all
 * go through doSearch, which sends a paged request and records the keyword in a history file under
 * the download path. Responses come back through onResult, keyed by request tag, which fills
 * either the hot-search chips or the song list. Download progress from SongDownloadManager is
 * merged into the listed songs through onSongChanged. The listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.quavovo.hsing.ui.recorded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicUmengReportActivity;
import com.quavovo.hsing.activity.FeedbackMusicActivity;
import com.quavovo.hsing.adapter.HotTopicAdapter;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.SongEventListener;
import com.quavovo.hsing.model.HotTopic;
import com.quavovo.hsing.model.HotTopicPage;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.mvvm.viewmodels.SearchHotTopicViewModel;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.KeyboardResizer;
import com.quavovo.hsing.utils.SongSearchApi;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.ListDialogs.ListItem;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BasicUmengReportActivity implements SongEventListener, HttpUtils.ResultCallback, View.OnClickListener, ActionCallback {
    /**
     * Used both as the number of history entries kept on disk and shown; the hot-search chips are
     * not limited by it.
     */
    private final static int HOT_SEARCH_COUNT = 5;

    private EditText searchEditText;
    private MenuItem searchMenuItem;
    /**
     * Shared loading dialog, created lazily by onCreate or doSearch; onResult dismisses it for any
     * response tag.
     */
    LoadingDialog loadingDialog21 = null;
    private RecyclerView searchRecyclerView;
    private SongLibraryAdapter songAdapter;
    private String[] hotSearchKeywords;
    private FlexboxLayout hotSearchFlexbox;
    private FlexboxLayout historyFlexbox1;
    private FlexboxLayout historyFlexbox2;
    private String[] historyKeywords;
    private TextView hotSearchTitle;
    private TextView searchHistoryTitle;
    private CheckBox historyMoreCheckBox;
    private ImageView historyClearIcon;
    /**
     * Backing list handed to SongLibraryAdapter; it is cleared on the first page of a new search
     * and appended to for later pages.
     */
    private ArrayList<Song> songs = null;
    /**
     * Page to request next; doSearch posts the current value and then increments it, so after the
     * first request it holds 1.
     */
    private int pageIndex = 0;
    private NoDataView2 noDataView;

    /**
     * Read from the launching intent in onCreate, defaulting to 6; the value 18 switches the list
     * into a pick-and-return mode.
     */
    private int fromType;

    private HotTopicAdapter hotTopicAdapter;
    private SearchHotTopicViewModel hotTopicViewModel;
    private TextView hotTopicTitle;
    private RecyclerView hotTopicRecyclerView;
    private List<HotTopic> hotTopics = new ArrayList<>();
    private ScrollView scrollView;

    private CountdownDialog listPopupDialog;

    /**
     * Besides hiding the history widgets, drops the top padding that initSearchHistory adds to the
     * hot-search title when history is shown.
     */
    private void hideSearchHistory() {
        hotSearchTitle.setPaddingRelative(0, 0, 0, 0);
        searchHistoryTitle.setVisibility(View.GONE);
        historyFlexbox1.setVisibility(View.GONE);
        historyFlexbox2.setVisibility(View.GONE);
        historyMoreCheckBox.setVisibility(View.GONE);
        historyClearIcon.setVisibility(View.GONE);
    }

    /**
     * Must run before initSearchHistory, which sets padding on hotSearchTitle and would otherwise
     * hit a null field.
     */
    private void initHotSearchViews() {
        hotSearchTitle = findViewById(R.id.hot_search_tv);
        hotSearchTitle.setText(ResourceProvider.getInstance().getString(R.string.hot_search));
        hotSearchFlexbox  = findViewById(R.id.hot_search_fb);
    }

    private void initHotTopicViews() {
        scrollView = findViewById(R.id.scroll_view);
        hotTopicTitle = findViewById(R.id.tvHotTopic);
        hotTopicTitle.setText(HSingApplication.getResString(R.string.hot_topic));
        hotTopicRecyclerView = findViewById(R.id.rvHotTopic);
        // The anonymous manager disables the list's own vertical scrolling.
        hotTopicRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //列表自身不纵向滚动，由外层ScrollView滚动
                return false;
            }
        });
        hotTopicRecyclerView.setItemAnimator(null);
        hotTopicRecyclerView.setHasFixedSize(true);
        // Replaces the list created at field declaration so the adapter and the observer below
        // share this exact instance.
        hotTopics = new ArrayList<>();
        hotTopicAdapter = new HotTopicAdapter(hotTopics);
        hotTopicRecyclerView.setAdapter(hotTopicAdapter);

        // The view model is scoped to this activity; the request is issued first and the observer
        // then receives the resulting HotTopicPage.
        hotTopicViewModel = new ViewModelProvider(this).get(SearchHotTopicViewModel.class);
        hotTopicViewModel.requestHotTopicList();
        hotTopicViewModel.getHotTopicResult().observe(this, new Observer<HotTopicPage>() {
            @Override
            public void onChanged(HotTopicPage hotTopicPage) {
                // A null page, a null list or an empty list only hides the title; the RecyclerView
                // itself is left as it is.
                if (hotTopicPage != null && hotTopicPage.getList() != null && hotTopicPage.getList().size() > 0) {
                    hotTopics.clear();
                    for (int i = 0; i < hotTopicPage.getList().size(); i++) {
                        HotTopic hotTopic = hotTopicPage.getList().get(i);
                        // Ranks are 1-based positions in the returned order, e.g. the third topic
                        // gets rank 3.
                        hotTopic.setRank(i + 1);
                        hotTopics.add(hotTopic);
                    }
                    hotTopicAdapter.notifyDataSetChanged();
                } else {
                    hotTopicTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the history file, trims it to the last HOT_SEARCH_COUNT entries, and lays the entries
     * out as chips across two flexbox rows.
     */
    private void initSearchHistory() {
        searchHistoryTitle = findViewById(R.id.search_history_tv);
        searchHistoryTitle.setText(ResourceProvider.getInstance().getString(R.string.search_history));
        historyFlexbox1 = findViewById(R.id.search_history_fb1);
        historyFlexbox2 = findViewById(R.id.search_history_fb2);
        historyMoreCheckBox = findViewById(R.id.search_history_more);
        historyClearIcon = findViewById(R.id.search_history_clear);

        // The checkbox only toggles the second row, which holds the chips that did not fit the
        // first row.
        historyMoreCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    historyFlexbox2.setVisibility(View.VISIBLE);
                } else {
                    historyFlexbox2.setVisibility(View.GONE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });

        historyClearIcon.setOnClickListener(this);

        // Same file path that doSearch writes and the clear action in onClick empties; entries are
        // joined by the split_symbol string resource.
        String filePath = FileUtil.downloadPath() + "/local_search_history";
        File file = new File(filePath);
        String hsistory = FileUtil.readFile(file, false);
        // An empty file splits into a single empty string, which the check further down treats as
        // having no history.
        historyKeywords = hsistory.split(ResourceProvider.getInstance().getString(R.string.split_symbol));

        //只保存最后5个数据
        if (historyKeywords.length > HOT_SEARCH_COUNT) {
            // The oldest entries are dropped. For example, with 7 entries a..g, index is 2 and the
            // rewritten file holds c..g joined by the separator, five entries in all.
            int index = historyKeywords.length - HOT_SEARCH_COUNT;
            String historyValue = "";
            for (int i = index; i < historyKeywords.length; i++) {
                if (i == historyKeywords.length - HOT_SEARCH_COUNT) {
                    historyValue += historyKeywords[i];
                } else {
                    historyValue += (ResourceProvider.getInstance().getString(R.string.split_symbol) + historyKeywords[i]);
                }
            }
            // The trimmed list overwrites the file rather than appending to it, so the file itself
            // stays at five entries after each screen open.
            FileUtil.saveStringToFileNoEnter(file, historyValue, false);
            historyKeywords = historyValue.split(ResourceProvider.getInstance().getString(R.string.split_symbol));
        }


        if (historyKeywords != null && historyKeywords.length > 0 && !historyKeywords[0].isEmpty()) {
            hotSearchTitle.setPaddingRelative(0, ScreenUtil.dpToPx(24), 0, 0);
            searchHistoryTitle.setVisibility(View.VISIBLE);
            historyFlexbox1.setVisibility(View.VISIBLE);
            historyMoreCheckBox.setVisibility(View.VISIBLE);
            historyClearIcon.setVisibility(View.VISIBLE);
            // Row width left for chips: the screen width minus fixed insets of 16+17, 14 and 19
            // dp.
            int availableWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(16 + 17) - ScreenUtil.dpToPx(14) - ScreenUtil.dpToPx(19);
            // Horizontal cost of one chip beyond its text: 16 dp of padding on each side from
            // createKeywordView plus the 14 dp end margin.
            int itemPadding = ScreenUtil.dpToPx(16) * 2 + ScreenUtil.dpToPx(14);
            int totalWidth = 0;

            for (String item : historyKeywords) {
                ViewGroup.MarginLayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(33));
                params.setMarginEnd(ScreenUtil.dpToPx(14));
                HSingTextXView textView = createKeywordView(item, false);
                float itemWidth = textView.getPaint().measureText(item);
                // totalWidth only grows, so once one chip overflows the first row, every later
                // chip also goes to the second row; the order is kept and no later short chip
                // fills the gap.
                if ((totalWidth + itemWidth + itemPadding) < availableWidth) {
                    historyFlexbox1.addView(textView, params);
                } else {
                    // Only second-row chips get a top margin, to space them below the first row.
                    params.topMargin = ScreenUtil.dpToPx(10);
                    historyFlexbox2.addView(textView, params);
                }
                totalWidth += (itemWidth + itemPadding);
            }


        } else {
            hideSearchHistory();
        }
    }

    private void initSearchInput() {
        // The search bar is built into the toolbar by ToolbarHelper; clickListener is not declared
        // in this class.
        searchEditText = ToolbarHelper.addSearchBar(getToolbar(), this, clickListener);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a search; returning false lets the editor
                // carry out its default handling of the action as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //event_id:100056 事件描述:搜索歌曲_点击搜索
                    ReportUtil.reportEvent(100056);
                    // An empty keyword tells doSearch to read the query from this field.
                    doSearch(true, "");

                    HashMap<String, String> properties5 = new HashMap<>();
                    properties5.put("click_content", "\u641c\u7d22\u6b4c\u66f2-\u70b9\u51fb\u641c\u7d22");
                    ReportUtil.trackAppClick(properties5);
                }
                return false;
            }

        });
        searchEditText.setCompoundDrawablePadding(ScreenUtil.dpToPx(8));
        searchEditText.setHint(ResourceProvider.getInstance().getString(R.string.input_search));
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setTextAppearance(this, R.style.search_edit_text);
        // The keyboard is opened on entry so the user can type right away.
        KeyboardUtils.showKeyboardDelayed(searchEditText);
    }

    private void initSongList() {
        searchRecyclerView = findViewById(R.id.search_rv);
        songs = new ArrayList<>();
        // Implements the load-more callback through onAction, which requests the next page of the
        // current query.
        songAdapter = new SongLibraryAdapter(this, songs, fromType);
        songAdapter.setLoadMoreListener(this);
        // In mode 18 a tapped song is returned to the caller as the "song" extra with RESULT_OK,
        // and the screen closes.
        if (fromType == 18) {
            songAdapter.setItemSelectListener(song -> {
                Intent intent = new Intent();
                intent.putExtra("song", song);
                setResult(Activity.RESULT_OK, intent);
                finish();
            });
        }
        searchRecyclerView.setAdapter(songAdapter);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.setItemAnimator(null);
        searchRecyclerView.setHasFixedSize(true);
        feedbackButton = findViewById(R.id.feedback_action_btn);
        feedbackButton.setText(ResourceProvider.getInstance().getString(R.string.i_want_feedback));
        noDataLayout = findViewById(R.id.no_data_rl);
        feedbackButton.setOnClickListener(this);
        noDataView = findViewById(R.id.search_no_data);
        noDataView.setNoDataText(R.string.no_data_search_for_song);
        noDataView.setBackgroundImg(R.drawable.load_no_search);
    }

    /**
     * Runs one search request and updates the history. resetIndex true starts over at page 0 for a
     * new query; false continues paging. A non-empty keyword is used as given; otherwise the
     * trimmed text of the search field is used.
     */
    private void doSearch(boolean resetIndex, String keyword) {
        if (isFinishing()) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtil.showStringById(HSingApplication.getContext(), R.string.net_is_invalid_tip);
            return;
        }

        // The reset happens before the empty-input check, so an empty query still resets paging to
        // 0.
        if (resetIndex) {
            pageIndex = 0;
        }

        String input = keyword;

        if (input.isEmpty()) {
            input = searchEditText.getText().toString().trim();
        }

        // A blank query shows a hint toast and sends no request, so the history is not touched.
        if (input == null || input.equals("")) {
            ToastUtil.showWithResources(this, null, null, R.string.input_singer_tips);
            return;
        }
        hideKeyboard(searchEditText);

        if (loadingDialog21 == null) {
            loadingDialog21 = new LoadingDialog(this);
        }

        loadingDialog21.show();
        // Posts with the current index and then advances it; onResult compares pageIndex with 1 to
        // detect the first page.
        SongSearchApi.searchMusic(pageIndex++, input, this);
        //保存搜索历史
        String filePath = FileUtil.downloadPath() + "/local_search_history";
        File file = new File(filePath);
        String hsistory = FileUtil.readFile(file, false);
        // History is re-read from disk on each search, so it reflects the trimming in
        // initSearchHistory and any clear done earlier.
        String historySaveKeywords [] = hsistory.split(ResourceProvider.getInstance().getString(R.string.split_symbol));
        // An empty first element means an empty file; in that case the query is appended without a
        // leading separator.
        if (!historySaveKeywords[0].isEmpty()) {
            int index = -1;
            boolean has = false;
            int count = historySaveKeywords.length;
            for (int i = 0; i < count; i ++) {
                if (historySaveKeywords[i].equals(input)) {
                    index = i;
                    has = true;
                    break;
                }
            }

            // A repeated query moves to the end as the most recent entry and the count stays the
            // same. For example, [a, b, c] with input b gives index 1 and then [a, c, b].
            if (has) {
                String [] newKeywords = new String [count];
                for (int i = 0; i < count; i++) {
                    if (i < index) {
                        newKeywords[i] = historySaveKeywords[i];
                    } else if (i >= index) {
                        if (i == (count - 1)) {
                            newKeywords[i] = input;
                        } else {
                            newKeywords[i] = historySaveKeywords[i + 1];
                        }
                    }
                }
                StringBuilder contentString = new StringBuilder();
                for(int i = 0; i < count; i++) {
                    contentString.append(newKeywords[i]);
                    if (i != (count - 1)) {
                        contentString.append(ResourceProvider.getInstance().getString(R.string.split_symbol));
                    }
                }
                // The reordered list overwrites the file (append false), while the new-keyword
                // branch below appends.
                FileUtil.saveStringToFileNoEnter(file, contentString.toString(), false);
            } else {
                // A new query is appended with a leading separator; the count is not capped here,
                // and the trim happens the next time the screen opens.
                FileUtil.saveStringToFileNoEnter(file, ResourceProvider.getInstance().getString(R.string.split_symbol) + input, true);
            }

        } else {
            FileUtil.saveStringToFileNoEnter(file, input, true);
        }
    }

    /**
     * Same steps as the IME search action: report, run a fresh search from the field text, then
     * track the click.
     */
    private void onSearchMenuClick() {
        //event_id:100056 事件描述:搜索歌曲_点击搜索
        ReportUtil.reportEvent(100056);
        doSearch(true, "");

        HashMap<String, String> properties5 = new HashMap<>();
        properties5.put("click_content", "\u641c\u7d22\u6b4c\u66f2-\u70b9\u51fb\u641c\u7d22");
        ReportUtil.trackAppClick(properties5);
    }

    private TextView feedbackButton;
    private RelativeLayout noDataLayout;

    /**
     * Builds one rounded white chip for a hot-search or history keyword. The tag stores which kind
     * it is, and that choice also selects the click-tracking content.
     */
    private HSingTextXView createKeywordView(String keyword, boolean isHotSearch) {
        HSingTextXView textView = new HSingTextXView(this);
        textView.setText(keyword);
        textView.setTextColor(Color.parseColor("#2A2A2A"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setPaddingRelative(ScreenUtil.dpToPx(16), 0, ScreenUtil.dpToPx(16), 0);
        BackgroundBuilder.factory.setView(textView).setSolidColor(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dpToPx(16));
        textView.setTag(isHotSearch);
        textView.setOnClickListener((v) -> {
            // The search uses the chip's keyword directly; the field is filled afterwards, so
            // later load-more pages read this same keyword.
            doSearch(true, keyword);
            searchEditText.setText(keyword);
            if (isHotSearch) {
                ReportUtil.reportType("singsong_search_keyword", "");
                //热搜关键词-响应点击
                ReportUtil.reportEvent(100057);
                ReportUtil.setViewClickContent(v, "\u641c\u7d22\u6b4c\u66f2-\u70b9\u51fb\u70ed\u641c\u5173\u952e\u8bcd");
            } else {
                ReportUtil.setViewClickContent(v, "\u641c\u7d22\u6b4c\u66f2-\u70b9\u51fb\u641c\u7d22\u5386\u53f2");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        return textView;
    }

    /**
     * Called when no hot words are available and after each song result arrives.
     */
    private void hideHotSearch() {
        hotSearchTitle.setVisibility(View.GONE);
        hotSearchFlexbox.setVisibility(View.GONE);
    }

    /**
     * Hides the scroll view that holds the hot topics, so the result list has the screen.
     */
    private void hideSearchResult() {
        scrollView.setVisibility(View.GONE);
        hotTopicTitle.setVisibility(View.GONE);
        hotTopicRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(int resultCode, String result, int requestTag, Object object) {
        if (loadingDialog21 != null) {
            loadingDialog21.dismiss();
        }

        switch (requestTag) {
            case 1:
                if (result != null) {
                    // On a null result the earlier hotSearchKeywords value, if there is one, is
                    // still checked and shown below.
                    hotSearchKeywords = SongSearchApi.parseHotWords(result);
                }
                if (hotSearchKeywords != null && hotSearchKeywords.length > 0) {
                    // The raw response is cached; onCreate parses this cached value on later opens
                    // and does not request hot words again while it is present.
                    PreferenceStore.getInstance().putString2("save_hot_search", result);
                    for (String item : hotSearchKeywords) {
                        ViewGroup.MarginLayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(33));
                        params.setMarginEnd(ScreenUtil.dpToPx(14));
                        params.topMargin = ScreenUtil.dpToPx(10);
                        HSingTextXView textView = createKeywordView(item, true);
                        hotSearchFlexbox.addView(textView, params);
                    }
                } else {
                    hideHotSearch();
                }
                break;
            case 2:
                if (result != null) {
                    ArrayList<Song> searchResult = SongSearchApi.parseSongList(result, false);

                    // pageIndex has already been advanced by doSearch, so 1 means this is the
                    // first page and earlier results are discarded.
                    if (pageIndex == 1) {
                        songs.clear();
                    }

                    HashMap<String, String> properties = new HashMap<>();
                    // Result flag for tracking: "1" when the page is empty, "0" otherwise; a null
                    // response reports "2" in the else branch.
                    properties.put("search_result", searchResult.isEmpty() ? "1" : "0");
                    properties.put("$screen_name", "\u641c\u7d22\u6b4c\u66f2-\u641c\u7d22\u7ed3\u679c");
                    ReportUtil.trackScreenView(properties);
                    songs.addAll(searchResult);

                    // In mode 18 every song is marked with download state 1, so no local lookup is
                    // done.
                    if (fromType == 18) {
                        for (Song song : songs) {
                            song.setDownloadState(1);
                        }
                    } else {
                        // Songs stored in the local database get state 1; songs still in the
                        // download manager's ready list get state 2 with their current progress.
                        ArrayList<Song> locals = SongDao.getInstance().queryByBgm(false);
                        ArrayList<Song> temp = SongDownloadManager.getInstance().getReadySongs();
                        // When the database query returns null, songs keep the state from parsing,
                        // and the ready-list check is skipped too.
                        if (locals != null) {
                            for (Song song : songs) {

                                for (Song songTemp : locals) {
                                    if (song.getSongId() == songTemp.getSongId()) {
                                        song.setDownloadState(1);
                                        break;
                                    }
                                }

                                for (Song songTemp : temp) {
                                    if (song.getSongId() == songTemp.getSongId()) {
                                        song.setDownloadState(2);
                                        song.setDownloadProgress(songTemp.getDownloadProgress());
                                        // Removing the matched entry stops one ready download from
                                        // matching a second song; the loop breaks right away, so
                                        // the removal does not disturb the iteration.
                                        temp.remove(songTemp);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Any song response, empty or not, switches the screen from the start views to
                    // the results area.
                    hideHotSearch();
                    hideSearchHistory();
                    hideSearchResult();
                    // Emptiness is checked on the accumulated list, so an empty later page still
                    // keeps the earlier results.
                    if (songs == null || songs.size() == 0) {
                        songAdapter.notifyDataSetChanged();
                        noDataView.showNoSearchResult();
                        feedbackButton.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.hide();
                        feedbackButton.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        // A full page of 20 or more songs suggests more may follow, so load-more
                        // stays on; a shorter page turns it off.
                        if (searchResult != null && searchResult.size() >= 20) {
                            songAdapter.setLoadMoreEnabled(true);
                        } else {
                            songAdapter.setLoadMoreEnabled(false);
                        }

                        songAdapter.notifyDataSetChanged();
                    }
                } else {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("search_result", "2");
                    properties.put("$screen_name", "\u641c\u7d22\u6b4c\u66f2-\u641c\u7d22\u7ed3\u679c");
                    ReportUtil.trackScreenView(properties);
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onAction() {
        doSearch(false, "");
    }

    @Override
    public void onSongChanged(final Song song, boolean isFinished) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (Song item : songs) {
                    if (item.getSongId() == song.getSongId()) {
                        item.setDownloadProgress(song.getDownloadProgress());
                        item.setDownloadState(song.getDownloadState());

                        if (songAdapter != null) {
                            // The whole list is refreshed once for each matching song.
                            songAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onMicStateChanged(int micIndex, int status) {

    }

    @Override
    protected void onPageResumed() {
        // The start and end reports are paired through the base class's resume and pause hooks.
        ReportUtil.reportType("singsong_search_access", "");
        //页面出现-搜索歌曲页面
        ReportUtil.reportEvent(100054);
    }

    @Override
    protected void onPagePaused() {
        ReportUtil.reportType("singsong_search_out", "");
        //页面消失-搜索歌曲页面
        ReportUtil.reportEvent(100055);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //搜索歌曲_返回歌曲列表按钮
        ReportUtil.reportEvent(100060);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // The feedback button appears only with an empty result, in the no-data layout.
        if (id == R.id.feedback_action_btn) {
            Intent intent = new Intent(this, FeedbackMusicActivity.class);
            startActivity(intent);
        } else if (id == R.id.search_history_clear) {
            ArrayList<ListItem> listItems = new ArrayList<>();
            // Two-item dialog: position 0 clears the history and position 1 only cancels. The
            // numeric arguments of ListItem are passed as they are.
            ListItem clearItem = new ListItem(HSingApplication.getResString(R.string.clear_search_history), false, 2, 15.33f, null);
            listItems.add(clearItem);

            ListItem cancelItem = new ListItem(HSingApplication.getResString(R.string.cancel), false, 0, 15.33f, null);
            listItems.add(cancelItem);

            listPopupDialog = ListDialogs.showList(this, listItems, (parent, view, position, id1) -> {
                switch (position) {
                    case 0:
                        // The widgets are hidden and the file is emptied, but chips already added
                        // to the flexboxes stay until the screen is rebuilt.
                        hideSearchHistory();
                        String filePath = FileUtil.downloadPath() + "/local_search_history";
                        FileUtil.saveStringToFileNoEnter(new File(filePath), "", false);
                        listPopupDialog.dismiss();
                        break;
                    case 1:
                        listPopupDialog.dismiss();
                        break;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            });
            listPopupDialog.show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        KeyboardResizer.enableResize(this);

        // Read before initSongList, which passes fromType to the adapter and checks it for pick
        // mode.
        fromType = getIntent().getIntExtra("extar_from", 6);

        initSearchInput();
        initHotSearchViews();
        initSearchHistory();
        initHotTopicViews();
        initSongList();
        // Registered here and removed in onDestroy, so onSongChanged only runs while the screen
        // exists.
        SongDownloadManager.getInstance().addListener(this);
        String saveHotSearch = PreferenceStore.getInstance().getString2("save_hot_search", null);
        // With no cache the words are fetched and arrive in onResult with tag 1; with a cache the
        // chips are built here with the same layout parameters.
        if (saveHotSearch == null) {
            if (loadingDialog21 == null) {
                loadingDialog21 = new LoadingDialog(this);
            }

            loadingDialog21.show();
            SongSearchApi.getHotSearchWords(this);
        } else {
            hotSearchKeywords = SongSearchApi.parseHotWords(saveHotSearch);
            if (hotSearchKeywords != null && hotSearchKeywords.length > 0) {
                for (String item : hotSearchKeywords) {
                    ViewGroup.MarginLayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(33));
                    params.setMarginEnd(ScreenUtil.dpToPx(14));
                    params.topMargin = ScreenUtil.dpToPx(10);
                    HSingTextXView textView = createKeywordView(item, true);
                    hotSearchFlexbox.addView(textView, params);
                }
            } else {
                hideHotSearch();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item takes the cancel_id id but shows the search label; onOptionsItemSelected maps
        // that id to a search.
        searchMenuItem = menu.add(0, R.id.cancel_id, 0, ResourceProvider.getInstance().getString(R.string.search));
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchMenuItem.setEnabled(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog21 != null) {
            loadingDialog21.dismiss();
        }

        if (listPopupDialog != null) {
            listPopupDialog.dismiss();
            listPopupDialog = null;
        }

        if (songAdapter != null) {
            songAdapter.clear();
        }

        SongDownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item selection returns true, including items other than the search one, after
        // tracking.
        if (item.getItemId() == R.id.cancel_id) {
            onSearchMenuClick();
        }

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }

    /**
     * A null field is ignored; otherwise the keyboard is hidden using the field's window token.
     */
    protected void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
