/*
 * After inflation, fills the layout with four rank entries and sets the inherited selected and
 * normal drawables to orange and gray circles.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.TripleIntHolder;

import java.util.ArrayList;

public class RankIconLayout extends BaseViewPage {

    private ArrayList<TripleIntHolder> rankItems;

    public RankIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initItems() {
        selectedRes = R.drawable.shape_circle_orange;
        normalRes = R.drawable.shape_circle_gray;

        // Each entry gets an int key, a string resource and a drawable resource. The list order is
        // activity, voice, new songs, nearby, which does not follow the keys 5, 1, 3, 7.
        TripleIntHolder activity = new TripleIntHolder(5, R.string.activity, R.drawable.icn_activity);
        TripleIntHolder voice = new TripleIntHolder(1, R.string.hsing_good_voice, R.drawable.icn_goodvoice);
        TripleIntHolder newSong = new TripleIntHolder(3, R.string.new_song_list, R.drawable.new_song_rank);
        TripleIntHolder nearby = new TripleIntHolder(7, R.string.nearby, R.drawable.home_nearby);
        // A new list is made on each call, so calling initItems() again replaces the entries
        // rather than appending to them.
        rankItems = new ArrayList<>();
        rankItems.add(activity);
        rankItems.add(voice);
        rankItems.add(newSong);
        rankItems.add(nearby);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItems();
    }
}
