/*
 * Shows the current user's entries in the singing competition as a paged list, and opens the song
 * player at a tapped entry. onCreate registers the activity with the GoodVoiceApi singleton,
 * builds the list and asks for the first 20 items. The answers come back through onSongList, which
 * appends them to songItems and moves loadOffset forward by 20; the adapter holds that same list.
 * onIndexChanged asks for further pages, and onDestroy removes the listener and empties the list.
 * Of the listener callbacks, only onSongList does any work.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.GoodVoiceApplyAdapter;
import com.quavovo.hsing.callback.IndexChangeCallback;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.GoodVoicePastRankItem;
import com.quavovo.hsing.model.GoodVoiceRankItem;
import com.quavovo.hsing.model.GoodVoiceSongItem;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.GoodVoiceApi;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public class GoodVoiceRecordActivity extends BasicActivity implements IntPairCallback, IndexChangeCallback,
        GoodVoiceApi.GoodVoiceListener {
    /**
     * Holds the same songItems list by reference, so the adds and clears in onSongList become
     * visible through notifyDataSetChanged.
     */
    private GoodVoiceApplyAdapter adapter;
    private RecyclerView recyclerView;
    private NoDataView2 noDataView;
    private ArrayList<GoodVoiceSongItem> songItems;
    /**
     * Offset of the next page to request. While it is 0, the next successful answer replaces the
     * list instead of extending it. After two successful answers it is 40.
     */
    private int loadOffset = 0;

    private void initViews() {
        songItems = new ArrayList<>();
        // The activity is passed for both callback parameters. It implements IntPairCallback and
        // IndexChangeCallback, so item taps come back to onValuesChanged and page requests to
        // onIndexChanged.
        adapter = new GoodVoiceApplyAdapter(songItems, this, this);

        recyclerView = (RecyclerView) this.findViewById(R.id.rcl_view);
        // Tells RecyclerView that content changes do not alter its own size, so a
        // notifyDataSetChanged does not force the parent to re-measure it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        noDataView = (NoDataView2) this.findViewById(R.id.no_data_view);
        // This is the empty-list text; onSongList switches it to the network error text when a
        // request fails.
        noDataView.setNoDataText(R.string.no_works_in_competition);
    }

    private void requestRecords() {
        // The same arguments as in onIndexChanged, with a page size of 20 that matches the step
        // added to loadOffset in onSongList.
        GoodVoiceApi.getInstance().getMySongList(1, loadOffset, 20);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_voice_record);
        ToolbarHelper.setBackTitleRes(getToolbar(), this,
                R.string.my_play_record, clickListener);
        // Registered before the first request so the answer reaches onSongList. onDestroy removes
        // it so the singleton stops referring to this activity.
        GoodVoiceApi.getInstance().addListener(this);

        initViews();
        requestRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GoodVoiceApi.getInstance().removeListener(this);
        // songItems is set to null after clearing, so the check keeps a second pass from
        // dereferencing null.
        if (songItems != null) {
            songItems.clear();
            songItems = null;
        }
    }

    @Override
    public void onValuesChanged(int viewId, int i) {
        // Only taps on an item's top layout open the player; every other view id is ignored.
        if (viewId == R.id.list_item_good_voice_competition_applyed_top_layout) {
            // The ids are collected in list order so the position passed along indexes the same
            // song in FriendsSongActivity. For example, entries with song ids 7, 9 and 4 and i = 1
            // open at the song with id 9.
            ArrayList<SongFriendsCircleItem> tmpItems = new ArrayList<>();
            for (GoodVoiceSongItem item : songItems) {
                tmpItems.add(item.mSongItem);
            }

            ArrayList<Integer> songIds = new ArrayList<>();
            for (int index = 0;index < tmpItems.size();index++) {
                songIds.add(tmpItems.get(index).mSong.SongId);
            }

            Intent intent = new Intent(this, FriendsSongActivity.class);
            intent.putExtra("extra_ids", songIds);
            intent.putExtra("extra_position", i);
            startActivity(intent);
        }
    }

    @Override
    public void onIndexChanged(int page) {
        // Asks for the next 20 items, starting after those already loaded, by using loadOffset.
        GoodVoiceApi.getInstance().getMySongList(1, loadOffset, 20);
    }

    @Override
    public void onRankList(boolean b, int i, String s, GoodVoicePastRankItem maSelfRankingItem, ArrayList<GoodVoiceRankItem> arrayList, int i1) {

    }

    @Override
    public void onGameRankResult(boolean b, int i, String s, int i1, int i2) {

    }

    @Override
    public void onSongFriendsCircle(boolean b, int i, String s, SongFriendsCircleItem songFriendsCircleItem) {

    }

    @Override
    public void onSongList(boolean b, int i, String s, ArrayList<GoodVoiceSongItem> arrayList, int i1) {
        if (b) {
            // An offset of 0 marks the first answer, so any leftover items are dropped before the
            // new ones are added.
            if (loadOffset == 0) {
                songItems.clear();
            }

            songItems.addAll(arrayList);

            adapter.notifyDataSetChanged();
            // After the first answer the offset is 20, so the next request starts at item 20.
            loadOffset += 20;

            // The choice depends on the whole accumulated list, not on this page alone. An empty
            // later page still keeps the list visible.
            if (songItems.size() != 0) {
                noDataView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            // On failure the list is hidden, even if earlier pages loaded, and the empty view
            // shows the network error text.
            noDataView.setNoDataText(R.string.net_is_invalid_tip);
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSongCheck(boolean b, int i, String s) {

    }

    @Override
    public void onRateSong(boolean b, int rateScore, String s, int i2, int i3) {

    }

    @Override
    public void onRecomModules(boolean b, int i, String s, ArrayList<RecomModule> arrayList, GoodVoicePastRankItem maSelfRankingItem) {

    }

    @Override
    public void onIntResult(boolean b, int i, String s, int i2) {

    }

    @Override
    public void onPastRank(boolean b, int i, String s, GoodVoicePastRankItem maSelfRankingItem) {

    }
}
