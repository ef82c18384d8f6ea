/*
 * Binds a list of FriendsSongGoodItem entries to RecyclerView rows, each showing the user's head
 * portrait, a nickname styled for VIP, noble and identity tags, and recent medals. The constructor
 * hands the list to LoadMoreAdapter, onCreateItemViewHolder inflates one row layout and caches its
 * child views in GoodViewHolder, and onBindItem fills those views from the item's mUserInfo.
 */
package com.quavovo.hsing.ui.songfriends;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.model.FriendsSongGoodItem;
import com.quavovo.hsing.utils.MedalUtils;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class FriendsSongGoodAdapter extends LoadMoreAdapter<FriendsSongGoodItem> {
    /**
     * The list passed in becomes the adapter's items, and setLoadMoreEnabled is given false.
     */
    public FriendsSongGoodAdapter(ArrayList<FriendsSongGoodItem> friendsSongGoodItems) {
        setItems(friendsSongGoodItems);
        setLoadMoreEnabled(false);
    }
    
    /**
     * Every value is set again on each bind, because RecyclerView reuses holders and would
     * otherwise show the previous user's nick style, identity tag or medals.
     */
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        GoodViewHolder goodViewHolder = (GoodViewHolder) holder;
        FriendsSongGoodItem item = getItem(position);
        goodViewHolder.nickLayout.getNickTextView().setNickText(item.mUserInfo.nick,
                item.mUserInfo.isVip());
        goodViewHolder.nickLayout.setNickNobleStyle(item.mUserInfo.isNoble(), item.mUserInfo.nb_type);
        goodViewHolder.headView.setStepToFirst(true);
        goodViewHolder.headView.setUserInfo(item.mUserInfo);
        goodViewHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
        goodViewHolder.nickLayout.setIdentity(item.mUserInfo.mTagImg);
        LinearLayout medalsLayout = goodViewHolder.medalsLayout;
        MedalUtils.showRecentMedals(medalsLayout, item.mUserInfo, 1);
    }
    
    @Override
    protected int getItemType(int position) {
        // Every row uses the same view type, 0, so all holders come from the one layout below.
        return 0;
    }
    
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.friends_song_good_item, parent, false);
        return new GoodViewHolder(view);
    }
    
    /**
     * Looks up the three child views once per created row, so binding never has to search the view
     * tree.
     */
    private static final class GoodViewHolder extends RecyclerView.ViewHolder {
        HeadPortraitView headView;
        NickLayout nickLayout;
        LinearLayout medalsLayout;
        
        public GoodViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }
        
        private void bindViews(View view) {
            headView = view.findViewById(R.id.friends_song_good_head);
            nickLayout = view.findViewById(R.id.nick_layout);
            medalsLayout = view.findViewById(R.id.friends_song_good_medals_layout);
        }
    }
}
