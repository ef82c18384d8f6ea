/*
 * Full-width popup of warm-up sound buttons laid out as two swipeable pages of four-column grids,
 * with one dot per page. The grids and dots are built once in initViews and kept in pages and
 * pointerLayout at matching indexes. The pager adapter only attaches and detaches those grids, and
 * onPageSelected moves the highlight between dots. Tapping a cell reads the SoundItem stored on
 * its view and hands it to playSound, which starts the matching mp3 on AccompanyPlayer and reports
 * the choice.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AccompanyPlayer;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

import java.util.ArrayList;

public class SoundPickerPopWindow extends BasePopupWindow implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private ViewPager viewPager;
    /**
     * One grid per page; each index matches both the page and its dot in pointerLayout.
     */
    private ArrayList<GridView> pages;
    /**
     * Index of the highlighted dot; it starts at 0 to match the dot given the selected image in
     * initViews.
     */
    private int currentPage = 0;

    private LinearLayout pointerLayout;
    private Context context3;

    public SoundPickerPopWindow(Context context) {
        super(context);

        context3 = context;
        setContentView(LayoutInflater.from(context).inflate(R.layout.pop_kroom_radio_warm_up, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtil.dpToPx(98f));
        setAnimationStyle(R.style.pop_style);
        setDimBackground(false);

        initViews();
    }

    private void initViews() {
        pointerLayout = (LinearLayout) getContentView().findViewById(R.id.pointer_layout);
        pages = new ArrayList<GridView>();
        // Two passes, each building one grid and its dot, so dot i belongs to page i.
        for (int i = 0; i < 2; i++) {
            ViewGroup.LayoutParams pageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            SoundGridAdapter adapter = new SoundGridAdapter(buildSoundItems(i));
            GridView gridView = new GridView(context3);
            gridView.setSelector(R.color.transparent);
            gridView.setAdapter(adapter);
            gridView.setVerticalSpacing(ScreenUtil.dpToPx(17.33f));
            gridView.setNumColumns(4);
            gridView.setLayoutParams(pageParams);
            pages.add(gridView);

            ImageView pointer = new ImageView(context3);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginStart(ScreenUtil.dpToPx(2.67f));
            layoutParams.setMarginEnd(ScreenUtil.dpToPx(2.67f));
            pointer.setLayoutParams(layoutParams);
            if (i == 0) {
                pointer.setBackgroundResource(R.drawable.voice_selected);
            } else {
                pointer.setBackgroundResource(R.drawable.voice_unselected);
            }
            pointerLayout.addView(pointer);
        }
        viewPager = (ViewPager) getContentView().findViewById(R.id.viewpager);
        SoundPagerAdapter adapter = new SoundPagerAdapter();
        viewPager.setAdapter(adapter);
        // Registered after the adapter is set; page changes drive the dot highlight.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Page 0 gets items 0 to 3 and page 1 gets items 4 to 6; any other page yields an empty list.
     */
    private ArrayList<SoundItem> buildSoundItems(int page) {
        ArrayList<SoundItem> items = new ArrayList<>();
        if (page == 0) {
            items.add(new SoundItem(0, R.drawable.sound_0, R.string.sound_0));
            items.add(new SoundItem(1, R.drawable.sound_1, R.string.sound_1));
            items.add(new SoundItem(2, R.drawable.sound_2, R.string.sound_2));
            items.add(new SoundItem(3, R.drawable.sound_3, R.string.sound_3));
        } else if (page == 1) {
            items.add(new SoundItem(4, R.drawable.sound_4, R.string.sound_4));
            items.add(new SoundItem(5, R.drawable.sound_5, R.string.sound_5));
            items.add(new SoundItem(6, R.drawable.sound_6, R.string.sound_6));
        }

        return items;
    }

    @Override
    public void onPageSelected(int i) {
        // Clears the previous dot before lighting the new one, so currentPage must still name the
        // old page here and is updated last. Swiping from page 0 to page 1 clears dot 0, lights
        // dot 1, then stores 1.
        ImageView pointer = (ImageView) pointerLayout.getChildAt(currentPage);
        pointer.setBackgroundResource(R.drawable.voice_unselected);
        pointer = (ImageView) pointerLayout.getChildAt(i);
        pointer.setBackgroundResource(R.drawable.voice_selected);
        currentPage = i;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private class SoundPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Page keys are the grid views themselves, so identity is the match.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the prebuilt grid instead of inflating a new one, and the same object is
            // returned as the page key.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the grid from the container but keeps it in pages, so a later
            // instantiateItem can attach it again.
            container.removeView(pages.get(position));
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // The item is read from the keyed tag; the default tag slot holds the view holder that
        // getView set.
        SoundItem soundItem = (SoundItem) view.getTag(R.layout.grid_item_kroom_radio_warm_up);

        playSound(soundItem);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Does nothing until the player reports ready. Ids 0 to 6 each map to the mp3 with the same
     * number; an id outside that range plays nothing, but the report below still runs.
     */
    public void playSound(SoundItem soundItem) {
        if (!AccompanyPlayer.getInstance().isReady()) {
            return;
        }
        AccompanyPlayer.getInstance().setEnded(false);
        switch (soundItem.id) {
            case 0:
                AccompanyPlayer.getInstance().playWarmUp("sound_0.mp3");
                break;
            case 1:
                AccompanyPlayer.getInstance().playWarmUp("sound_1.mp3");
                break;
            case 2:
                AccompanyPlayer.getInstance().playWarmUp("sound_2.mp3");
                break;
            case 3:
                AccompanyPlayer.getInstance().playWarmUp("sound_3.mp3");
                break;
            case 4:
                AccompanyPlayer.getInstance().playWarmUp("sound_4.mp3");
                break;
            case 5:
                AccompanyPlayer.getInstance().playWarmUp("sound_5.mp3");
                break;
            case 6:
                AccompanyPlayer.getInstance().playWarmUp("sound_6.mp3");
                break;
        }
        // Reports the resolved display name rather than the id.
        ReportUtil.reportType("radio_update_warm_up", soundItem.name);
    }
    public static final class SoundItem {
        public int id;
        public int iconRes;
        public int nameRes;
        public String name;

        public SoundItem(int id, int iconRes, int nameRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            // The name is resolved once at construction, so it follows the resources in effect
            // when the item was built.
            name = ResourceHelper.getInstance().getString(nameRes);
        }
    }

    private final class SoundGridAdapter extends BaseAdapter {

        private ArrayList<SoundItem> items;

        public SoundGridAdapter(ArrayList<SoundItem> items) {
            this.items = items;
        }

        @Override
        public SoundItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SoundItemViewHolder viewHolder;
            View view;
            // New cells are inflated and set up once; recycled cells reuse the holder kept in
            // their default tag.
            if (convertView == null) {
                viewHolder = new SoundItemViewHolder();
                view = LayoutInflater.from(HSingApplication.getAppContext())
                        .inflate(R.layout.grid_item_kroom_radio_warm_up, parent, false);
                viewHolder.icon = (ImageView) view.findViewById(R.id.grid_item_kroom_radio_warm_up_iv);
                viewHolder.titleText = (TextView) view.findViewById(R.id.grid_item_kroom_radio_warm_up_tv);
                viewHolder.thumbImage = (ImageView) view.findViewById(R.id.grid_item_kroom_radio_warm_up_iv);
                viewHolder.loadingLayout = view.findViewById(R.id.grid_item_kroom_radio_warm_up_loading_layout);
                // The loading and download views are hidden only when a cell is created; recycled
                // cells keep that state because nothing here shows them again.
                viewHolder.loadingLayout.setVisibility(View.GONE);
                viewHolder.loadingIcon = (ImageView) view.findViewById(R.id.grid_item_kroom_radio_warm_up_loading_iv);

                view.findViewById(R.id.grid_item_kroom_radio_warm_up_download_iv).setVisibility(View.GONE);


                view.setTag(viewHolder);

                // four items share the screen width minus the side paddings
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Example: if dpToPx gives 34 for the padding, a 1080-pixel-wide screen gives
                // (1080 - 68) / 4 = 253 pixels per cell, with any remainder dropped.
                params.width = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(11.33f) * 2)/4;
                view.setLayoutParams(params);
            } else {
                view = convertView;
                viewHolder = (SoundItemViewHolder) view.getTag();
            }
            SoundItem item = getItem(position);
            // Binds the icon and label, makes the popup the click handler, and stores the item
            // under the layout id key so it does not overwrite the holder in the default tag.
            if (item != null) {
                viewHolder.icon.setBackgroundResource(item.iconRes);
                viewHolder.titleText.setText(item.nameRes);

                view.setOnClickListener(SoundPickerPopWindow.this);

                view.setTag(R.layout.grid_item_kroom_radio_warm_up, item);
            }
            return view;
        }

        /**
         * Cached child views of one grid cell, kept in that cell's default tag.
         */
        private final class SoundItemViewHolder {
            private ImageView icon;
            private TextView titleText;
            private ImageView thumbImage;
            private View loadingLayout;
            private ImageView loadingIcon;

        }
    }
}
