/*
 * Horizontally scrolling tab strip. setTitles inflates one container for each TitleLayoutModel
 * into the content_layout row, tags the container, title, underline icon and unread badge with the
 * tab id, and keeps them in four parallel lists indexed by tab position. setTab and setSelectedTab
 * restyle the titles by id and, after layout, move the shared indicatorLine under the chosen tab
 * and scroll to it. While the caller reports a swipe fraction, updateTextColors and
 * moveIndicatorForward/Backward interpolate colour, position and width. The lists are created in
 * onFinishInflate and the indicator is looked up in setTitles, so setTitles must run before
 * initIndicator, setLineDrawable, hideIndicator or any move call.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;

public class SegmentedTitleLayout extends HorizontalScrollView implements View.OnClickListener{

    /**
     * The four lists are filled together in setTitles, so index i in each refers to the same tab;
     * the indicator code relies on tabContainers and lineIcons lining up.
     */
    private ArrayList<ViewGroup> tabContainers;
    public ArrayList<TextView> tabTitles;
    private ArrayList<ImageView> lineIcons;
    private ArrayList<ImageView> unreadIcons;

    private LinearLayout contentLayout;
    private ImageView indicatorLine;

    /**
     * Colours and sp sizes are read by setSelectedTab and updateTextColors; changing them only
     * affects the next restyle, not titles already drawn.
     */
    private int selectedColor = HSingApplication.getColorById(R.color.font_black);
    private int normalColor = HSingApplication.getColorById(R.color.font_gray);
    private int normalTextSize = 18;
    private int selectedTextSize = 17;
    /**
     * When false, a selected title keeps its current size; the bold typeface is applied either
     * way.
     */
    private boolean selectedBold = true;

    /**
     * Only read in setTitles, so setIsCenter must be called before it to take effect.
     */
    private boolean isCenter = false;

    public void setIsCenter(boolean center) {
        isCenter = center;
    }

    /**
     * 设置选中tab是否使用选中时的文本大小
     * @param isBold
     */
    public void setIsSelectedBold(boolean isBold) {
        selectedBold = isBold;
    }

    public SegmentedTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initLists() {
        tabContainers = new ArrayList<>();
        tabTitles = new ArrayList<>();
        lineIcons = new ArrayList<>();
        unreadIcons = new ArrayList<>();
    }

    /**
     * INVISIBLE hides the indicator but keeps its layout space.
     */
    private void setHideLine(boolean isHide) {
        indicatorLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Compares each title's tab-id tag with tabId: the match gets selected state, bold,
     * selectedColor and, if selectedBold, selectedTextSize in sp; every other title gets normal
     * style. An id that matches no tab leaves all titles unselected and the indicator where it
     * was.
     */
    private void setSelectedTab(int tabId) {
        for(int i=0;i<tabTitles.size();i++) {
            TextView textView = tabTitles.get(i);
            int tag = (Integer)textView.getTag(R.id.title_tab_Id);
            if(tag == tabId) {
                textView.setSelected(true);
                textView.setTypeface(null, Typeface.BOLD);
                if (selectedBold) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize);
                }
                textView.setTextColor(selectedColor);
            } else {
                textView.setSelected(false);
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalTextSize);
                textView.setTextColor(normalColor);

            }
        }

        for(int i=0;i<lineIcons.size();i++) {
            ImageView icon = lineIcons.get(i);
            int tag = (Integer)icon.getTag(R.id.title_tab_Id);
            if(tag == tabId) {
                final int index = i;
                // Posted to the container so the getLeft values are read after the new tabs have
                // been laid out; before that they may still be zero.
                tabContainers.get(index).post(new Runnable() {
                    @Override
                    public void run() {
                        // Indicator x is the container's left within the row plus the underline
                        // icon's left within the container, shifted 20dp in RTL; e.g. container at
                        // 200px and icon at 30px gives 230px.
                        int x = tabContainers.get(index).getLeft() + lineIcons.get(index).getLeft() + (UrlConfig.isRtlLanguage() ? ScreenUtil.dpToPx(20) : 0);
                        indicatorLine.setX(x);
                        SegmentedTitleLayout.this.scrollTo(tabContainers.get(index).getLeft(), 0);
                    }
                });
                break;
            }
        }
    }

    /**
     * Hides only the first badge whose tag equals tabId; GONE also removes its space.
     */
    public void hideUnreadBadge(int tabId) {
        for(int i=0;i<unreadIcons.size();i++) {
            ImageView icon = unreadIcons.get(i);
            int tag = (Integer)icon.getTag(R.id.title_tab_Id);
            if(tag == tabId) {
                icon.setVisibility(View.GONE);
                break;
            }
        }
    }


    public View getChildView(int index) {
        return contentLayout.getChildAt(index);
    }

    /**
     * Rebuilds the strip from scratch: the lists and the row are cleared, so repeated calls
     * replace tabs rather than append. A null list leaves an empty strip. Requires onFinishInflate
     * to have created the lists.
     */
    public void setTitles(ArrayList<TitleLayoutModel> titles, int width, int selectTabId) {
        tabContainers.clear();
        tabTitles.clear();
        lineIcons.clear();
        unreadIcons.clear();

        contentLayout = (LinearLayout)this.findViewById(R.id.content_layout);
        indicatorLine = (ImageView)this.findViewById(R.id.segmented_title_line);

        contentLayout.removeAllViews();

        // Centres the row of tabs and line inside its FrameLayout parent by editing the existing
        // params.
        if (isCenter){
            FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams)findViewById(R.id.ll_title_and_line).getLayoutParams();
            params.gravity = Gravity.CENTER;

        }

        if(titles != null) {
            for (int i=0;i<titles.size();i++) {
                TitleLayoutModel title = titles.get(i);

                ViewGroup container = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.include_seg_title_layout, contentLayout, false);
                LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams)container.getLayoutParams();
                // Every tab but the first gets a start margin of 19.33dp minus 10dp, about 9.33dp
                // of gap.
                if (i > 0){
                    containerLayoutParams.setMarginStart(ScreenUtil.dpToPx(19.33f) - ScreenUtil.dpToPx(10));
                }
                // This tab-id tag is what setSelectedTab, setTab, the badge methods and onClick
                // match against; their (Integer) casts depend on it being set here.
                container.setTag(R.id.title_tab_Id, title.mTitleTabId);
                container.setOnClickListener(this);
                // A width of 0 means no minimum, so tabs wrap their content.
                if (width != 0){
                    container.setMinimumWidth(width);
                }
                TextView text = (TextView) container.findViewById(R.id.segmented_title_tv);
                text.setText(title.mTitleText);
                text.setTag(R.id.title_tab_Id, title.mTitleTabId);
                tabTitles.add(text);

                ImageView line = (ImageView) container.findViewById(R.id.segmented_title_line_iv);
                line.setTag(R.id.title_tab_Id, title.mTitleTabId);
                lineIcons.add(line);

                ImageView unread = (ImageView) container.findViewById(R.id.segmented_title_unread);
                unread.setTag(R.id.title_tab_Id, title.mTitleTabId);
                unreadIcons.add(unread);

                contentLayout.addView(container);
                tabContainers.add(container);
            }
        }

        // Applies the initial selection, which also posts the indicator move.
        setTab(selectTabId);
    }
    
    /**
     * Replaces the indicator's params with 15dp by 4dp and a 2dp top margin, and draws it as an
     * orange rounded rectangle; call after setTitles, which finds indicatorLine.
     */
    public void initIndicator(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(4));
        
        params.topMargin = ScreenUtil.dpToPx(2);
        indicatorLine.setLayoutParams(params);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(HSingApplication.getColorById(R.color.orange));
        drawable.setCornerRadius(ScreenUtil.dpToPx(2));
        indicatorLine.setBackground(drawable);
    }


    public void resetPadding() {
        this.setPadding(0, 0, 0, 0);
    }

    /**
     * Cross-fades titles during a swipe, with fromX in 0..1: offset = 0.45 * fromX, toIndex gets
     * alpha (1 - offset) * 255 and fromIndex gets (0.55 + offset) * 255, both in selectedColor. At
     * fromX 1, toIndex is at 140 and fromIndex at 255; at 0 it is the reverse. Only toIndex is
     * marked selected; the others take normalColor.
     */
    public void updateTextColors(int fromIndex, int toIndex, float fromX)
    {
        // Only toIndex is range-checked; an out-of-range fromIndex simply matches no title.
        if (toIndex >= tabTitles.size()){
            return;
        }

        float offset = 0.45f * fromX;

        for(int i=0;i<tabTitles.size();i++) {
            TextView textView = tabTitles.get(i);
            textView.setSelected(false);
            if (toIndex == i) {
                textView.setTextColor( Color.argb( (int)((1- offset) * 255), Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor) ) );
                textView.setSelected(true);
            } else if (fromIndex == i) {
                textView.setTextColor( Color.argb( (int)((0.55f + offset) * 255), Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor) ) );
            } else{
                textView.setTextColor(normalColor);
            }
        }
        
    }

    public void setTextColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
    }

    public void hideIndicator()
    {
        setHideLine(true);
        resetPadding();
    }

    /**
     * Places the indicator between two tabs: x = nextX + (nowX - nextX) * fromX, so 0 puts it
     * under nextIndex and 1 under fromIndex. The width grows from the 17.33dp base towards twice
     * that near the middle, e.g. fromX 0.25 or 0.75 gives 1.5 times the base; exactly 0.5, 0 and
     * negative values leave the width field unchanged.
     */
    public void moveIndicatorForward(int fromIndex, int nextIndex, float fromX)
    {
        // Both indices must be valid tab positions, or nothing moves.
        if (fromIndex + 1 > tabTitles.size() || nextIndex + 1 > tabTitles.size() || fromIndex < 0 || nextIndex < 0) {
            return;
        }

        float offset = fromX;

        int nextX = tabContainers.get(nextIndex).getLeft() + lineIcons.get(nextIndex).getLeft() + (UrlConfig.isRtlLanguage() ? ScreenUtil.dpToPx(20) : 0);
        int nowX = tabContainers.get(fromIndex).getLeft() + lineIcons.get(fromIndex).getLeft() + (UrlConfig.isRtlLanguage() ? ScreenUtil.dpToPx(20) : 0);
        float x = nextX + (nowX - nextX) * offset;
        indicatorLine.setX(x);

        if(offset > 0.5 && offset > 0) {
            ((LinearLayout.LayoutParams)indicatorLine.getLayoutParams()).width = (int) (ScreenUtil.dpToPx(17.33f) * (1 + 2 * (1 - offset)));
        } else if(offset < 0.5 && offset > 0) {
            ((LinearLayout.LayoutParams)indicatorLine.getLayoutParams()).width = (int) (ScreenUtil.dpToPx(17.33f) * (1 + 2 * offset));
        }
    }

    /**
     * Mirror of moveIndicatorForward: x = nowX + (nextX - nowX) * fromX, so 0 stays at fromIndex
     * and 1 reaches nextIndex, with the same width bulge around the middle.
     */
    public void moveIndicatorBackward(int fromIndex, int nextIndex, float fromX)
    {
        if (nextIndex + 1 > tabTitles.size() || fromIndex + 1 > tabTitles.size() || nextIndex < 0 || fromIndex < 0) {
            return;
        }

        float offset = fromX;

        int nextX = tabContainers.get(nextIndex).getLeft() + lineIcons.get(nextIndex).getLeft() + (UrlConfig.isRtlLanguage() ? ScreenUtil.dpToPx(20) : 0);
        int nowX = tabContainers.get(fromIndex).getLeft() + lineIcons.get(fromIndex).getLeft() + (UrlConfig.isRtlLanguage() ? ScreenUtil.dpToPx(20) : 0);

        float x = nowX + (nextX - nowX) * offset;

        if(offset < 0.5 && offset > 0) {
            ((LinearLayout.LayoutParams)indicatorLine.getLayoutParams()).width = (int) (ScreenUtil.dpToPx(17.33f) * (1 + 2 * offset));
        } else if(offset > 0.5&& offset > 0) {
            ((LinearLayout.LayoutParams)indicatorLine.getLayoutParams()).width = (int) (ScreenUtil.dpToPx(17.33f) * (1 + 2 * (1 - offset)));
        }

        indicatorLine.setX(x);
    }



    /**
     * Creates the lists once the XML children exist; setTitles clears them and needs this to have
     * run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLists();
    }

    public void showUnreadBadge(int tabId) {
        for(int i=0;i<unreadIcons.size();i++) {
            ImageView icon = unreadIcons.get(i);
            int tag = (Integer)icon.getTag(R.id.title_tab_Id);
            if(tag == tabId) {
                icon.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Invoked on every tab click before the callback; empty here, and a subclass can override it.
     */
    public void onTabClick(int tabId) {

    }

    /**
     * Must be set before a tab is clicked, since onClick calls it without a null check.
     */
    private CheckedChangedCallback checkedCallback;

    public void setCheckedChangedCallback(CheckedChangedCallback callback) {
        checkedCallback = callback;
    }

    public interface CheckedChangedCallback {
        void onTabChecked(int checkedId);
    }

    public void setLineDrawable(int drawId){
        indicatorLine.setBackgroundResource(drawId);
    }

    /**
     * Finds the current and target positions only for the debug log, both defaulting to 0 when
     * nothing matches, then leaves the restyle and indicator move to setSelectedTab.
     */
    public void setTab(int tabId) {
        int nextIndex = 0;
        int nowIndex = 0;
        for(int i=0;i<tabTitles.size();i++) {
            if (tabTitles.get(i).isSelected()){
                nowIndex = i;
            }
            int tag = (Integer)tabTitles.get(i).getTag(R.id.title_tab_Id);
            if(tag == tabId) {
                nextIndex = i;
            }
        }

        LogUtil.logDebug("nextIndex:", nextIndex + "===nowIndex:"+nowIndex);
        UrlConfig.isRtlLanguage();

        setSelectedTab(tabId);
    }

    /**
     * 设置未选中tab的文本大小
     * @param normalTextSize
     */
    public void setTextSizeNormal(int normalTextSize) {
        this.normalTextSize = normalTextSize;
    }

    /**
     * 设置选中tab的文本大小
     * @param selectedTextSize
     */
    public void setTextSizeSelected(int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
    }

    /**
     * Only clicks on a view with the tab container id notify onTabClick and checkedCallback with
     * its tab-id tag; every click is then passed to the analytics tracker.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        if (v.getId() == R.id.segmented_title_content_layout) {
            this.onTabClick((Integer)v.getTag(R.id.title_tab_Id));

            checkedCallback.onTabChecked((Integer)v.getTag(R.id.title_tab_Id));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void showRedDot(int tabId) {
        showUnreadBadge(tabId);
    }

    public void hideRedDot(int tabId) {
        hideUnreadBadge(tabId);
    }
}
