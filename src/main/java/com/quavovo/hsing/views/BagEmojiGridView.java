/*
 * The constructor copies this page's slice of the emoji list into pageItems, then gives the
 * four-column grid an adapter that reads only that slice. Each cell is built in code as a vertical
 * LinearLayout of icon and label, reused through a ViewHolder tag. Its icon shows a placeholder
 * drawable until ImageLoader loads the emoji's picture. Clicks go to the caller's listener, which
 * can turn a position back into an emoji through getEmoji.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;

import java.util.ArrayList;

// Grid showing one page of up to eight emojis from the bag.
public class BagEmojiGridView extends GridView {
   private int itemCount;
   private int pageCount;
   private ArrayList<EmojiUtil.Emoticon> pageItems;
   private int page;

   public BagEmojiGridView(Context context, int page, ArrayList<EmojiUtil.Emoticon> emojiList, AdapterView.OnItemClickListener clickListener) {
      super(context);
      this.page = page;
      this.pageItems = new ArrayList<>();
      this.itemCount = emojiList.size();
      // pageCount = size / 8 + 1, so 16 emojis give 3 pages with the last one empty, 17 give 3
      // with one item on the last, and 0 give one empty page.
      this.pageCount = this.itemCount / 8 + 1;
      int lastPage = this.pageCount - 1;
      this.addPageItems(emojiList);
      this.setPadding(ScreenUtil.dpToPx(20.33F), 0, ScreenUtil.dpToPx(20.33F), 0);
      this.setNumColumns(4);
      this.setColumnWidth(ScreenUtil.dpToPx(57.67F));
      this.setVerticalSpacing(ScreenUtil.dpToPx(13.0F));
      this.setHorizontalSpacing(ScreenUtil.dpToPx(29.67F));
      // STRETCH_SPACING: extra width goes into the gaps, and columns stay 57.67dp wide.
      this.setStretchMode(STRETCH_SPACING);
      this.setAdapter(new BagEmojiGridView.EmojiAdapter());
      this.setOnItemClickListener(clickListener);
   }

   private void addPageItems(ArrayList<EmojiUtil.Emoticon> emojiList) {
      // Page 1 of 20 emojis copies indices 8-15; on the last page the i < itemCount test stops at
      // the list end, so page 2 copies 16-19. A page of pageCount or more has no end check and
      // reads past the list, which throws IndexOutOfBoundsException, so page must lie in
      // 0..pageCount-1.
      for(int i = this.page * 8; i < (this.page + 1) * 8 && (this.page != this.pageCount - 1 || i < this.itemCount); ++i) {
         this.pageItems.add(emojiList.get(i));
      }

   }

   public EmojiUtil.Emoticon getEmoji(int position) {
      // position indexes this page's slice, not the full list; a position at or past the slice
      // size throws.
      return this.pageItems.get(position);
   }

   private final class EmojiAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         return BagEmojiGridView.this.pageItems.size();
      }

      @Override
      public Object getItem(int position) {
         // Unlike getView and getEmoji, this returns null instead of throwing for an out-of-range
         // position.
         return BagEmojiGridView.this.pageItems != null && BagEmojiGridView.this.pageItems.size() > position ? BagEmojiGridView.this.pageItems.get(position) : null;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         BagEmojiGridView.EmojiAdapter.ViewHolder viewHolder;
         // A cell is built only when the grid offers no recycled view; a recycled cell keeps its
         // children and only gets new content below.
         if (convertView == null) {
            LinearLayout layout = new LinearLayout(BagEmojiGridView.this.getContext());
            convertView = layout;
            // WRAP_CONTENT, so each cell is as tall as the icon, the margin and the label.
            LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(57.67F), LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setOrientation(LinearLayout.VERTICAL);
            linearparams.gravity = Gravity.CENTER;
            convertView.setLayoutParams(linearparams);
            viewHolder = new BagEmojiGridView.EmojiAdapter.ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.icon = new ImageView(convertView.getContext());
            viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((LinearLayout) convertView).addView(viewHolder.icon, new LinearLayout.LayoutParams(ScreenUtil.dpToPx(57.67F), ScreenUtil.dpToPx(57.33F)));
            viewHolder.label = new HSingTextXView(convertView.getContext());
            viewHolder.label.setTextColor(HSingApplication.getResColor(R.color.dark_gray));
            viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
            viewHolder.label.setGravity(Gravity.CENTER);
            // MATCH_PARENT, so the centred label spans the cell width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtil.dpToPx(3.0F);
            ((LinearLayout) convertView).addView(viewHolder.label, params);
         } else {
            viewHolder = (BagEmojiGridView.EmojiAdapter.ViewHolder)convertView.getTag();
         }

         EmojiUtil.Emoticon em = (EmojiUtil.Emoticon)BagEmojiGridView.this.pageItems.get(position);
         // The placeholder is set first, so a recycled cell drops the previous emoji's image
         // before showUrl is asked for the new one.
         viewHolder.icon.setImageResource(R.drawable.emoji_gray_big);
         ImageLoader.getInstance().showUrl(viewHolder.icon, em.picUrl);
         // String.valueOf turns a null name into the text "null".
         viewHolder.label.setText(String.valueOf(em.name));
         return convertView;
      }

      private class ViewHolder {
         ImageView icon;
         TextView label;

      }
   }
}
