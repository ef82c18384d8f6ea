/*
 * Shows one page of up to eight emoticons in a four-column grid, taken from a longer list that the
 * caller passes together with the page index. The constructor copies that page's slice into items,
 * styles the grid and attaches an adapter and the caller's click listener. The adapter builds each
 * cell from items, showing a placeholder before loading the emoticon's picture URL.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

public class KRoomBagEmojiGridView extends GridView {

    /**
     * itemCount is the size of the full list; pageCount is derived from it as itemCount / 8 + 1.
     */
    private int itemCount;
    private int pageCount;
    private int page;
    /**
     * Holds only this page's emoticons, so adapter positions and getEmojiItem positions are
     * relative to the page.
     */
    private ArrayList<EmojiUtil.Emoticon> items;

    /**
     * Copies indexes page*8 up to (page+1)*8 - 1; on the last page it stops at itemCount. With 20
     * items pageCount is 3, so page 2 takes indexes 16 to 19 and breaks at 20, while page 0 takes
     * 0 to 7.
     */
    private void addPageItems(ArrayList<EmojiUtil.Emoticon> adapterItems) {
        int size = 8;
        int start = page * size;
        for (int index = start; index < (page + 1) * size; ++index) {
            if (page == pageCount - 1 && index >= itemCount) {
                break;
            }
            EmojiUtil.Emoticon item = adapterItems.get(index);
            items.add(item);
        }
    }

    /**
     * Position is the grid position within this page, not the index in the full list.
     */
    public EmojiUtil.Emoticon getEmojiItem(int position) {
        return items.get(position);
    }

    private final class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (null == items || items.size() <= position) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the recycled view's tag, otherwise inflates a new cell and
         * stores one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.item_kroom_bag_emoji, parent, false);
                holder = new EmojiViewHolder();
                holder.icon = convertView.findViewById(R.id.emoji_iv);
                convertView.setTag(holder);
            } else {
                holder = (EmojiViewHolder) convertView.getTag();
            }
            EmojiUtil.Emoticon emoticon = items.get(position);
            // Resetting to the placeholder first means a recycled cell does not keep the earlier
            // emoticon's image while the new URL is requested.
            holder.icon.setImageResource(R.drawable.emoji_gray_big);
            ImageLoader.getInstance().showUrl(holder.icon, emoticon.picUrl);
            return convertView;
        }

        private class EmojiViewHolder {
            ImageView icon;
        }
    }

    public KRoomBagEmojiGridView(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

    /**
     * Fields must be set before addPageItems runs, since it reads page, pageCount, itemCount and
     * items.
     */
    public KRoomBagEmojiGridView(Context context, int page, ArrayList<EmojiUtil.Emoticon> adapterItems, AdapterView.OnItemClickListener onItemClickListener) {
        this(context, null);
        this.page = page;
        items = new ArrayList<>();
        itemCount = adapterItems.size();
        int pageSize = 8;
        this.pageCount = itemCount / pageSize + 1;
        addPageItems(adapterItems);
        int paddingLeft = ScreenUtil.dpToPx(18.72f);
        int paddingTop = ScreenUtil.dpToPx(9.6f);
        int paddingRight = ScreenUtil.dpToPx(18.72f);
        setPadding(paddingLeft, paddingTop, paddingRight, 0);
        setNumColumns(4);
        setColumnWidth(ScreenUtil.dpToPx(57.6f));
        setVerticalSpacing(ScreenUtil.dpToPx(19.2f));
        setHorizontalSpacing(ScreenUtil.dpToPx(21.12f));
        // Extra width goes into the gaps between the four fixed-width columns instead of widening
        // the columns.
        setStretchMode(GridView.STRETCH_SPACING);
        setAdapter(new EmojiAdapter());
        setOnItemClickListener(onItemClickListener);
    }
}
