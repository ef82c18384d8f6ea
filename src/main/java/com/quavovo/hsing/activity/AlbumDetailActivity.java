/*
 * A full-screen photo viewer that pages through a serialized photo list from the intent. The
 * toolbar title shows the current page as "n/total". Clicks toggle low-profile system UI, and a
 * visibility listener keeps the toolbar and its divider line in step with that flag. The start
 * position comes from the intent, and for RTL languages the list is reversed before the pager
 * jumps to it.
 */
package com.quavovo.hsing.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.AlbumPagerAdapter;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ViewPagerFixed;

import java.util.ArrayList;
import java.util.Collections;

public class AlbumDetailActivity extends BasicActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{


    private ViewPagerFixed viewPager;
    private AlbumPagerAdapter photoAdapter;

    private View toolBarLine;
    private ArrayList<Photo> photos;
    private LinearLayout toolBar;

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int i) {
        // The pager index is zero-based, so page 0 of 5 shows "1/5".
        ToolbarHelper.setBackTitle(getToolbar(), this, (i + 1) + "/" + photos.size(),clickListener);
        hideToolbarLine();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {

        // Each click flips between low-profile and visible system UI; the toolbar becomes
        // invisible rather than gone, so it keeps its space in the layout.
        if ((viewPager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getToolbar().setVisibility(View.VISIBLE);
        } else {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getToolbar().setVisibility(View.INVISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_detail_pager);

        toolBarLine = findViewById(R.id.tool_bar_line);

        // A wrong extra type is caught and printed, which leaves photos null, and the next check
        // then finishes the activity.
        try {
            photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photo_list");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (photos == null) {
            finish();
            return;
        }

        toolBar = (LinearLayout) findViewById(R.id.tool_bar);
        photoAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), photos);

        viewPager = (ViewPagerFixed) findViewById(R.id.pager);
        viewPager.setAdapter(photoAdapter);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
        // Keeps two pages on each side of the current one loaded.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);


        viewPager.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Driven by the system UI flag rather than by the click itself, so the toolbar and
                // divider also follow flag changes made outside onClick.
                if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                    setToolbarVisible(false);
                    toolBarLine.setVisibility(View.GONE);
                } else {
                    setToolbarVisible(true);
                    toolBarLine.setVisibility(View.VISIBLE);
                }
            }
        });

        viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // -1 means no start position was given; the title is then not set here.
        int position = getIntent().getIntExtra("photo_position", -1);
        if (position != -1) {
            if(UrlConfig.isRtlLanguage()){
                // Reverses the photo list in place before the pager jumps to the given position.
                Collections.reverse(photos);
            }
            viewPager.setCurrentItem(position);
            ToolbarHelper.setBackTitle(getToolbar(), this, (1 + position) + "/" + photos.size(),clickListener);
            hideToolbarLine();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
