/*
 * Lists lyric lines in a ListView and highlights a contiguous range chosen through selectRange.
 * Selection lives on each LyricObject's mIsSelected flag, which selectRange rewrites and getView
 * reads to pick a text color. getView also aligns each line's text toward the top or bottom edge,
 * based on its own mIsPart and that of the next line.
 */
package com.quavovo.hsing.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;

public class LyricSelectAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Last selected index, inclusive, updated by each selectRange call.
     */
    private int rangeEnd = 1;
    ArrayList<LyricObject> lyrics;

    public LyricSelectAdapter(ArrayList<LyricObject> lyrics) {
        inflater = LayoutInflater.from(HSingApplication.getAppContext());
        this.lyrics = lyrics;
    }

    /**
     * Start and end are indices, both inclusive. An empty list returns at once, and indices
     * outside the list throw from get.
     */
    public void selectRange(int start, int end) {
        int count = lyrics.size();
        if (count == 0)
            return;
        long startTime = lyrics.get(start).begintime;
        LyricObject selectedItem = lyrics.get(end);
        long endTime = selectedItem.begintime;
        selectedItem.getTimeLine();
        rangeEnd = end;

        // 清空掉之前的标记
        for (LyricObject item : lyrics) {
            // Every flag is reset first, so a range that shrinks leaves no stale highlights.
            item.mIsSelected = false;
        }
        // 为该范围内的句子标记为背景色
        for (int i = 0; i < count; i++) {
            // For start 2 and end 4 in six lines, indices 2, 3 and 4 are marked while 0, 1 and 5
            // stay cleared; a start after end marks nothing.
            if (i >= start && i <= rangeEnd) {
                lyrics.get(i).mIsSelected = true;
            }
        }

        // Redraws the list so getView applies the new colors.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lyrics.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the LyricObject, so callers that need the line read it from
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LyricObject lyricObject = lyrics.get(position);
        LyricViewHolder viewHolder;
        // Views are looked up only when a row is first inflated, then cached in the tag holder for
        // recycled rows.
        if (convertView == null) {
            viewHolder = new LyricViewHolder();
            convertView = inflater.inflate(R.layout.list_item_select_lyric, parent, false);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_content_tv);
            viewHolder.limitTv = (TextView) convertView.findViewById(R.id.item_limit_tv);
            viewHolder.secondLimitTv = (TextView) convertView.findViewById(R.id.item_limit_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LyricViewHolder) convertView.getTag();
        }

        // The params are changed in place, so each branch below both adds and clears rules to undo
        // what a recycled row set for another line.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentTv.getLayoutParams();
        // The next line's mIsPart decides bottom alignment. The last row has no next line and
        // clears it.
        if ((position + 1) < lyrics.size()) {
            LyricObject next = lyrics.get(position + 1);
            if (next.mIsPart) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            }
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
        // Runs after the next-line block, so this line's own mIsPart decides CENTER_VERTICAL last.
        if (lyricObject.mIsPart) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        viewHolder.contentTv.setLayoutParams(lp);

        // The selected color depends on UrlConfig.appName, with a fixed color literal for any
        // other name; unselected lines are white for one name and gray otherwise.
        if (lyricObject.mIsSelected) {
            if (UrlConfig.appName.equals("oksing")) {
                viewHolder.contentTv.setTextColor(HSingApplication.getAppContext().getResources().getColor(R.color.orange));
            } else if (UrlConfig.appName.equals("gosing")) {
                viewHolder.contentTv.setTextColor(HSingApplication.getAppContext().getResources().getColor(R.color.orange_yellow0));
            } else {
                viewHolder.contentTv.setTextColor(Color.parseColor("#ffaf38"));
            }
        } else {
            if (UrlConfig.appName.equals("hsing")) {
                viewHolder.contentTv.setTextColor(HSingApplication.getResColor(R.color.pure_white));
            } else {
                viewHolder.contentTv.setTextColor(HSingApplication.getAppContext().getResources().getColor(R.color.gray));
            }
        }
        viewHolder.contentTv.setText(lyricObject.lrc);
        return convertView;
    }

    /**
     * Holds a row's views so getView avoids repeated findViewById calls.
     */
    static class LyricViewHolder {
        TextView contentTv;
        TextView secondLimitTv;
        TextView limitTv;
    }
}
