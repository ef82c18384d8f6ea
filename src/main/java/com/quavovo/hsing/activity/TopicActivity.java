/*
 * Shows one topic's songs, named by the topic extra, in a three-column grid under a header with
 * the topic's image, background, title, listen count and song count. onCreate binds the views,
 * sets up the grid and loads page 1 through the songTopic.getTopicPage request; each further page
 * is requested when the adapter's load-more callback calls onAction. Responses are parsed into
 * song items joined with their users, filtered against songs already shown, and appended to
 * songList, which the adapter displays. Tapping a song opens FriendsSongActivity with every loaded
 * song id.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.SongCircleAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.TopicModel;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.HttpUtils;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BasicActivity implements SongCircleAdapter.OnItemClickListener, ActionCallback {
    
    /**
     * Backing list handed to the adapter in initRecyclerView; bindTopicData appends to it and then
     * notifies the adapter, and onItemClick reads ids from it.
     */
    private ArrayList<SongFriendsCircleItem> songList = new ArrayList<>();
    private Unbinder unbinder;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.background)
    ImageView mBackground;
    @BindView(R.id.head_img)
    RoundImageView1 mHeadImg;
    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.amount)
    TextView mAmount;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.song_num)
    TextView tvSongNum;
    
    private SongCircleAdapter adapter;
    /**
     * Page to request next: starts at 1 and is replaced by nextPage from each response.
     */
    private int currentPage = 1;
    /**
     * Read from the topic extra in initRecyclerView and reused for every page request.
     */
    private String topicName;

    /**
     * Ends paging: load-more is turned off and its row stays visible, showing "no more".
     */
    private void stopLoading () {
        adapter.setLoadMoreEnabled(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the new page and refreshes the grid. The header is filled only when topicModel is
     * non-null, and an empty image URL leaves that image unchanged. Counts are formatted with
     * Locale.US so digits do not follow the device locale.
     */
    private void bindTopicData (ArrayList<SongFriendsCircleItem> items, TopicModel topicModel) {
        songList.addAll(items);
        adapter.notifyDataSetChanged();
        if (topicModel != null) {
            String imgUrl = topicModel.getImg();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().showUrl(mHeadImg, imgUrl);
            }
            String bgImgUrl = topicModel.getBgImg();
            if (!TextUtils.isEmpty(bgImgUrl)) {
                ImageLoader.getInstance().showUrl(mBackground, bgImgUrl);
            }
            mTitle.setText(topicModel.getTopic());
            mAmount.setText(String.format(Locale.US, HSingApplication.getResString(R.string.topic_song_listen_amount), topicModel.getListenNum()));
            tvSongNum.setText(String.format(Locale.US, HSingApplication.getResString(R.string.topic_song_num), topicModel.getSongNum()));
        }

    }

    private void initRecyclerView() {
        topicName = getIntent().getStringExtra("topic");
        // Three columns; this must match the spanCount given to GridSpacingItemDecoration below.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The load-more row (type -100), which shows "no more" once paging ends, is always
                // the last adapter position.
                if (adapter.getItemViewType(position) == -100) {
                    return 3;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(7), 3));
        adapter = new SongCircleAdapter(this, songList);
        adapter.setOnItemClickListener(this);
        adapter.setLoadMoreListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Compares against songs already in songList only, so two items with the same id in one
     * response are both kept.
     */
    private boolean isNewSong(int songId) {
        for (SongFriendsCircleItem songFriendsCircleItem : songList) {
            if (songFriendsCircleItem.mSong.getSongId() == songId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the request with uid, token, topic and currentPage. The callback drops the result if
     * the screen is finishing, if action is not 200, if the response carries an error message, or
     * if data is missing. A JSONException, for example from a missing nextPage, drops the whole
     * page after logging it.
     */
    private void loadTopicPage(String topic) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "songTopic.getTopicPage");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("topic", topic);
        params.put("page", currentPage);
        HttpUtils.request(UrlConfig.webIndexUrl, "songTopic.getTopicPage", HttpUtils.HttpMethod.POST, params,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int action, String response, int httpStatusCode, Object tag) {
                        if (isFinishing()) {
                            return;
                        }
                        if (action == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String errorMessage = ResponseParser.getErrorMessage(jsonObject);
                                if (TextUtils.isEmpty(errorMessage)) {
                                    JSONObject data = ResponseParser.getData(jsonObject);
                                    if (data != null) {
                                        JSONArray array = data.optJSONArray("song");
                                        JSONArray userArray = data.optJSONArray("user");
                                        JSONObject pageInfo = data.optJSONObject("songPageInfo");
                                        if (pageInfo != null) {
                                            // Example: songPageInfo with currentPage 2, nextPage 3
                                            // and pageCount 20 sets currentPage to 3 and keeps
                                            // paging; a pageCount of 12 would call stopLoading.
                                            currentPage = pageInfo.getInt("nextPage");
                                            if (pageInfo.getInt("pageCount") < 20 || pageInfo.getInt("currentPage") > currentPage) {
                                                stopLoading();
                                            }
                                        }
                                        // Users are keyed by uid so each song item can find its
                                        // author; a song whose uid is not in the user array gets a
                                        // null mUserInfo.
                                        SparseArray<UserInfo> userMap = new SparseArray<>();
                                        for (int i = 0; userArray != null && i < userArray.length(); i++) {
                                            UserInfo userInfo = UserInfo.parseFromJson((JSONObject) userArray.get(i));
                                            userMap.put(userInfo.uid, userInfo);
                                        }
                                        ArrayList<SongFriendsCircleItem> songFriendsItems = new ArrayList<>();
                                        for (int i = 0; array != null && i < array.length(); i++) {
                                            SongFriendsCircleItem songFriendsItem = SongFriendsCircleItem.parseSongFriendsItemFromJson((JSONObject) array.get(i));
                                            // Null parse results and songs whose id is already
                                            // listed are skipped.
                                            if (songFriendsItem != null && isNewSong(songFriendsItem.mSong.getSongId())) {
                                                songFriendsItem.mUserInfo = userMap.get(songFriendsItem.mUid);
                                                songFriendsItems.add(songFriendsItem);
                                            }
                                        }
                                        // optString gives an empty string when topic is absent;
                                        // bindTopicData updates the header only if Gson yields a
                                        // non-null model.
                                        String topicJson = data.optString("topic");
                                        TopicModel topicModel = new Gson().fromJson(topicJson, TopicModel.class);
                                        bindTopicData(songFriendsItems, topicModel);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0, null);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StatusBarUtils.isDarkFontSupported()) {
            StatusBarUtils.setStatusBarDarkFont(this, false);
        } else {
            StatusBarUtils.setStatusBarDefault(this);
        }
        setContentView(R.layout.activity_topic);
        unbinder = ButterKnife.bind(this);
        initRecyclerView();
        // Must follow initRecyclerView, which sets topicName and the adapter that the callback
        // uses.
        loadTopicPage(topicName);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder = null;
    }
    
    /**
     * Collects the ids of all loaded songs in list order and passes them with the tapped position
     * and extra_type 0.
     */
    @Override
    public void onItemClick(SongFriendsCircleItem songFriendsCircleItem, int position) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (songList != null) {
            for (int i = 0; i < songList.size(); i++) {
                ids.add(songList.get(i).mSong.SongId);
            }
        }
        Intent intent = new Intent(this, FriendsSongActivity.class);
        intent.putExtra("extra_ids", ids);
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_type", 0);
        ActivityLauncher.startActivity(this, intent);
    }

    /**
     * Load-more callback from the adapter; requests the page stored in currentPage.
     */
    @Override
    public void onAction() {
        loadTopicPage(topicName);
    }
    
    /**
     * Spreads horizontal spacing so every column gets the same width and adjacent items are
     * horizontalSpacing apart, with no outer margin at the grid's left and right edges.
     */
    private static class GridSpacingItemDecoration extends RtlAwareItemDecoration {
        
        private int topSpacing;
        private int horizontalSpacing;
        private int spanCount;
        
        GridSpacingItemDecoration(int topSpacing, int horizontalSpacing, int spanCount) {
            this.topSpacing = topSpacing;
            this.horizontalSpacing = horizontalSpacing;
            this.spanCount = spanCount;
        }
        
        @Override
        public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = topSpacing;
            outRect.bottom = 0;
            int position = parent.getChildLayoutPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            
            // The first row gets 20 dp on top instead of topSpacing, and the last row gets 20 dp
            // at the bottom.
            if (isFirstRow(position)) {
                outRect.top = ScreenUtil.dpToPx(20);
            }
            if (isLastRow(position, itemCount)) {
                outRect.bottom = ScreenUtil.dpToPx(20);
            }
            
            // Each item gives up spaceForView in total, and the column is position % spanCount.
            // With spanCount 3 and horizontalSpacing 21 px, spaceForView is 14. Column 0 gets left
            // 0 and right 14, column 1 gets 7 and 7, column 2 gets 14 and 0, so every gap is 14 +
            // 7 = 21.
            float spaceForView = (spanCount - 1) * horizontalSpacing * 1.0f / spanCount;
            outRect.left = (int) (position % spanCount * (horizontalSpacing - spaceForView));
            outRect.right = (int) (spaceForView - position % spanCount * (horizontalSpacing - spaceForView));
        }
        
        boolean isFirstRow(int position) {
            return position < spanCount;
        }
        
        /**
         * itemCount is the adapter total, which includes the load-more row. Example: 7 items leave
         * a last row of 7 % 3 = 1, so only position 6 counts; 9 items make positions 6 to 8 the
         * last row.
         */
        boolean isLastRow(int position, int itemCount) {
            return itemCount % spanCount == 0 ? itemCount - position <= spanCount : itemCount - position <= itemCount % spanCount;
        }
    }
    
    @OnClick(R.id.back)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }
}
