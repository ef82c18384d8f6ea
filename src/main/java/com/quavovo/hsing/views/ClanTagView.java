/*
 * Shows a clan name as orange clickable text that opens that clan's space screen. setClanInfo
 * stores the clan id and report source that onClick reads. The click listener and the background
 * selector are attached in onFinishInflate, and the only constructor is the XML one, so the view
 * is built by inflation.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ReportUtil;

public class ClanTagView extends HSingTextXView implements View.OnClickListener {

    /**
     * Zero means no clan has been set; while it stays zero, a click only runs the tracking call.
     */
    private int clanId = 0;
    private int reportSource;

    public ClanTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClanInfo(String clanName, int clanLevel, int clanId, int reportSource) {
        setTextColor(Color.parseColor("#FFB307"));
        setText(clanName);
        this.clanId = clanId;
        this.reportSource = reportSource;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Navigation needs both a nonzero id and non-empty shown text, so a tag whose text was
        // cleared stays inert even with an id set.
        if (clanId != 0 && !TextUtils.isEmpty(getText())) {
            Intent intent = new Intent(getContext(), ClanSpaceActivity.class);
            intent.putExtra("extra_clan_id", clanId);
            ActivityUtil.startActivity(getContext(), intent);
            //点击作品页家族按钮上报
            if (reportSource == 0) {
                // Only source 0 sends this click report; other sources just navigate.
                ReportUtil.setViewClickContent(view, "作品页-点进家族");
            }
        }
        // Runs on every click, whether or not the clan screen was opened.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        setBackgroundResource(R.drawable.selector_list_item_transparent);
    }
}
