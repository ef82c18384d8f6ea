/*
 * Binds star ranking rows on LoadMoreAdapter, each showing a rank, an avatar, a name and a star
 * count. The top three rows replace the number with a drawable looked up by name. Type 1 sets
 * avatar type 1 with a 2.0 border radius, and every other type sets avatar type 0.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.model.StarRanking;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;

public class StarRankingAdapter extends LoadMoreAdapter<StarRanking> {


    private int type;
    public StarRankingAdapter(ArrayList<StarRanking> starRankings, int type) {

        this.type = type;
        setItems(starRankings);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        StarRankingHolder starRankingHolder = (StarRankingHolder) holder;
        StarRanking starRanking = getItem(position);
        // Positions are zero-based. Position 3 and later show their number (position 3 shows "4")
        // and clear any background a recycled top-three row may have left.
        if(position >= 3) {
            starRankingHolder.rankText.setText(String.valueOf(position + 1));
            starRankingHolder.rankText.setBackground(null);
        }
        else {
            starRankingHolder.rankText.setText("");
            // The drawable name is built from the 1-based rank, so position 0 looks up
            // "gift_list_1".
            starRankingHolder.rankText.setBackgroundResource(ResourceLookup.getDrawableId("gift_list_" + (position + 1)));
        }
        // Both branches set the avatar type on every bind, so a recycled holder never keeps
        // another row's type. The radius is only set for type 1.
        if(type == 1){
            starRankingHolder.avatarView.setType(1);
            starRankingHolder.avatarView.setBorderRadius(2.0F);
        }else{
            starRankingHolder.avatarView.setType(0);
        }

        ImageLoader.getInstance().showUrl(starRankingHolder.avatarView, starRanking.mHeadImg);
        starRankingHolder.nameText.setText(starRanking.mName);
        // String.valueOf shows the star count without grouping or locale formatting.
        String value = String.valueOf(starRanking.mStar);
        starRankingHolder.valueText.setText(value);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.list_item_star_ranking, parent, false);
        return new StarRankingHolder(view);
    }
    @Override
    protected int getItemType(int position) {
        // Returns the same fixed value for every position.
        return -101;
    }

    class StarRankingHolder extends RecyclerView.ViewHolder {

        TextView rankText;
        RoundImageView1 avatarView;
        TextView nameText;
        TextView valueText;
        public StarRankingHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.star_ranking_num_tv);
            avatarView = (RoundImageView1) itemView.findViewById(R.id.star_ranking_head_iv);
            nameText = (TextView) itemView.findViewById(R.id.star_ranking_name_tv);
            valueText = (TextView) itemView.findViewById(R.id.star_ranking_value_tv);
        }
    }
}
