/*
 * Countdown dialog offering topic tags in a three-column grid. Tapping a tag records it as the
 * selected tag and closes the dialog 300 ms later. onCreate inflates the layout, finds the grid
 * and creates the empty tag list, so setTags can fill it only after that has run. Each setTags
 * call rebuilds all tag views from scratch, and getSelectedTag stays null until a tag is tapped.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.RadioLiveTag;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.CountdownDialog;

import java.util.ArrayList;

public class RadioLiveTagDialog extends CountdownDialog implements View.OnClickListener{

    private GridLayout gridLayout;
    private ArrayList<RadioLiveTag> tags;
    private static final int GRID_MAX = 3;
    private static final int verticalMargin = ScreenUtil.dpToPx(32);
    private static final int horizontalMargin = ScreenUtil.dpToPx(80);
    private RadioLiveTag selectedTag;

    public RadioLiveTagDialog(@NonNull Context context) {
        super(context);
    }

    private TextView createTagView(RadioLiveTag tag){
        // The tag object is stored as the view's tag, so onClick can get it back.
        TextView tagView = (TextView) LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.grid_item_radio_live_tag, gridLayout,false);
        tagView.setText(tag.mName);
        tagView.setTag(tag);
        tagView.setOnClickListener(this);
        return tagView;
    }

    /**
     * Starts with an empty list, so the grid shows nothing until setTags is called.
     */
    private void setupTags(){
        tags = new ArrayList<>();
        gridLayout.setColumnCount(GRID_MAX);
        layoutTagViews();
        ((TextView) findViewById(R.id.tv_please_select_topic_tag)).setText(ResourceHelper.getInstance().getString(R.string.please_select_topic_tag));
    }

    /**
     * Margins make gaps only between cells. Items 2, 5 and 8 get no end gap, and items 0 to 2 no
     * top gap; item 3 starts the second row with a 17.33dp top gap. In right-to-left languages the
     * end gap goes on the left.
     */
    private void layoutTagViews(){
        gridLayout.removeAllViews();
        int size = tags.size();
        int columnGap = ScreenUtil.dpToPx(13.33f);//40/3
        int rowGap = ScreenUtil.dpToPx(17.33f);//52/3
        for (int i=0;i<size;i++){
            TextView tagView = createTagView(tags.get(i));
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) tagView.getLayoutParams();
            int marginEnd = (i+1)%GRID_MAX==0 ? 0:columnGap;
            int marginTop = i<GRID_MAX ? 0:rowGap;
            if (UrlConfig.isRtlLanguage()) {
                layoutParams.setMargins(marginEnd, marginTop, 0, 0);
            } else {
                layoutParams.setMargins(0, marginTop, marginEnd, 0);
            }
            gridLayout.addView(tagView, layoutParams);
        }
    }

    public RadioLiveTag getSelectedTag() {
        return selectedTag;
    }

    /**
     * Refills the list made by setupTags, so this needs onCreate to have run first.
     */
    public void setTags(ArrayList<RadioLiveTag> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        layoutTagViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){

        }
        // Keeps the tapped tag and marks only its view activated, clearing all the others.
        selectedTag = (RadioLiveTag) v.getTag();
        for (int i=0;i<gridLayout.getChildCount();i++){
            View view = gridLayout.getChildAt(i);
            if(view==v){
                v.setActivated(true);
            }else {
                view.setActivated(false);
            }
        }
        // The 300 ms delay leaves the activated state visible briefly before the dialog closes.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_radio_live_tag,null);
        view.setMinimumWidth(ScreenUtil.dpToPx(308));//924/3
        setContentView(view);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        setupTags();
        afterInflate();
    }

    private void afterInflate(){

    }
}
