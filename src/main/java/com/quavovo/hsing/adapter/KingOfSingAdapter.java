/*
 * Shows a singing ranking as a RecyclerView list in which each row has a rank marker, the user's
 * avatar and nick, and a line built from that entry's wins and coins. setRanks copies the given
 * entries into the adapter's own list and redraws everything, so later changes to the caller's
 * list are not seen. Tapping an avatar opens the user space page for the entry at that row's bound
 * position.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.OrderSongRank;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KingOfSingAdapter extends RecyclerView.Adapter {

    class KingOfSingHolder extends RecyclerView.ViewHolder{

        public HeadPortraitView headView;
        public HSingTextXView numView;
        public HSingTextXView contentView;
        public HSingTextXView nameView;
        public ImageView divider;

        public KingOfSingHolder(View view) {
            super(view);
            headView = (HeadPortraitView)view.findViewById(R.id.king_of_sing_icon);
            numView = (HSingTextXView)view.findViewById(R.id.king_of_sing_num);
            contentView = (HSingTextXView)view.findViewById(R.id.king_of_sing_content);
            nameView = (HSingTextXView)view.findViewById(R.id.king_of_sing_name);
            divider = (ImageView)view.findViewById(R.id.line);
        }
    }

    Context context;
    List<OrderSongRank> ranks;
    public KingOfSingAdapter(Context context) {
        this.context = context;
        ranks = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_king_of_sing2, parent, false);

        return new KingOfSingHolder(view);
    }

    /**
     * Clearing first makes this a replace rather than an append; an empty list leaves the ranking
     * empty.
     */
    public void setRanks(List<OrderSongRank> ranks) {
        this.ranks.clear();
        this.ranks.addAll(ranks);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return ranks.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {

        KingOfSingHolder kingHolder = (KingOfSingHolder)holder;

        // The top three positions show a medal image with no text; position 0 uses rank1, 1 uses
        // rank2, 2 uses rank3.
        if(pos == 0) {
            kingHolder.numView.setText("");
            kingHolder.numView.setBackgroundResource(R.drawable.rank1);
        }
        else if(pos == 1) {
            kingHolder.numView.setText("");
            kingHolder.numView.setBackgroundResource(R.drawable.rank2);
        }
        else if(pos == 2) {
            kingHolder.numView.setText("");
            kingHolder.numView.setBackgroundResource(R.drawable.rank3);
        }
        else {
            // Other rows drop any medal a recycled holder had and show a 1-based rank, so position
            // 3 reads "4".
            kingHolder.numView.setBackgroundDrawable(null);
            kingHolder.numView.setText(pos + 1 + "");
        }

        kingHolder.nameView.setText(ranks.get(pos).getUinfo().nick);
        // The format string takes the win count then the coin count; Locale.US keeps the digits
        // ASCII whatever the device locale.
        kingHolder.contentView.setText(String.format(Locale.US,HSingApplication.getResString(R.string.rank_content_d),
                ranks.get(pos).getWin(),
                ranks.get(pos).getCoin()));
        kingHolder.headView.setStepToFirst(true);
        kingHolder.headView.setUserInfo(ranks.get(pos).getUinfo());

        // Only the last row, for example position 9 of 10, hides its divider.
        if (pos == ranks.size() - 1) {
            kingHolder.divider.setVisibility(View.GONE);
        } else {
            kingHolder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind and reads the entry at pos when the tap
        // happens.
        kingHolder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(context, UserSpaceActivity.class);
                intent.putExtra("uid", ranks.get(pos).getUid());
                context.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
