/*
 * Builds one page of a paged emoji picker. loadEmojis fills a list of SmileCode entries for the
 * given page index, and the inner adapter shows each entry as a fixed-size ImageView whose
 * background is the drawable named "emoji_" plus the entry id. Clicks go to the listener passed
 * in, which reads entries back through getEmojis and uses the public pageSize to tell emoji cells
 * from the extra cell at the end.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quavovo.hsing.utils.EmojiUtil.SmileCode;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;

public class EmojiGridView extends GridView {

    private final class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem checks bounds and returns null past the end, while getCount and getView
            // index the list directly.
            if(emojis != null && emojis.size() > position)
                return emojis.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // Recycled cells are reused through the ViewHolder tag; new cells get a fixed 28.33 dp
            // square size.
            if (convertView == null) {
                view = new ImageView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.dpToPx(28.33f), ScreenUtil.dpToPx(28.33f)));
                viewHolder = new ViewHolder();
                viewHolder.imageView = view;
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            SmileCode emojiCode = emojis.get(position);
            // The drawable is resolved by name at runtime; a name with no match yields 0, which
            // leaves the cell without a background.
            int resId = getContext().getResources().getIdentifier("emoji_" + emojiCode.id,
                    "drawable", getContext().getPackageName());
            viewHolder.imageView.setBackgroundResource(resId);
            return view;
        }

        private class ViewHolder {
            View imageView;
        }
    }

    private ArrayList<SmileCode> emojis;
    public int pageSize = 0;
    private int pageIndex;

    public EmojiGridView(Context context, int pageIndex, AdapterView.OnItemClickListener clickListener) {
        super(context);
        this.pageIndex = pageIndex;
        // Page 5 holds 6 emoji cells and every other page holds 27; the list capacity leaves room
        // for the one extra entry that loadEmojis appends.
        pageSize = (pageIndex == 5) ? 6 : 27;
        emojis = new ArrayList<>(pageSize + 1);
        loadEmojis();
        this.setPadding(ScreenUtil.dpToPx(14.67f), 0, ScreenUtil.dpToPx(14.67f), 0);
        // Seven columns with STRETCH_SPACING keep each icon at 28.33 dp and spread the leftover
        // width into the gaps; 27 cells plus 1 extra fill exactly four rows.
        this.setNumColumns(7);
        this.setColumnWidth(ScreenUtil.dpToPx(28.33f));
        this.setVerticalSpacing(ScreenUtil.dpToPx(17.67f));
        this.setHorizontalSpacing(ScreenUtil.dpToPx(22));
        this.setStretchMode(GridView.STRETCH_SPACING);
        this.setAdapter(new EmojiAdapter());
        this.setOnItemClickListener(clickListener);
    }



    private void loadEmojis() {
        // Page n covers ids n*27 through n*27+26, so page 1 gives 27 to 53. On page 5 the loop
        // stops at 141, so that page holds ids 135 to 140, six entries that match its pageSize.
        for (int i = pageIndex * 27; i < ((pageIndex + 1) * 27) && !(pageIndex == 5 && i >= 141); i++) {
            SmileCode emojicode = new SmileCode(i);
            emojis.add(emojicode);
        }
        // Every page then ends with the entry of id 141 at index pageSize, and
        // EmojiLayout.onItemClick treats a click on that position as a delete key.
        SmileCode emojicode = new SmileCode(141);
        emojis.add(emojicode);
    }

    public ArrayList<SmileCode> getEmojis() {
        return emojis;
    }
}
