/*
 * Lets the user choose a range of lyric lines to record and then starts recording with it. The
 * lyrics come from the intent and are shown in a SlideLyricView. Event -45 updates the chosen line
 * range and its millisecond bounds, and event -46 sets whether the range is too long. The start
 * button either shows a toast when the range is too long or posts event -44 with the stored range
 * and closes the screen.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.SlideLyricView;

import java.util.ArrayList;

public class SelectLyricActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener {
    private ArrayList<LyricObject> lyrics;
    private SlideLyricView lyricView;
    private TextView startRecordText;
    private RelativeLayout rootLayout;
    private Bitmap backgroundBitmap;
    /**
     * Millisecond bounds of the chosen range, taken from event -45 and sent back in event -44.
     */
    private long recordStartMs, recordEndMs;
    /**
     * Zero-based line indexes; event -45 carries them one-based.
     */
    private int startLine, endLine;
    /**
     * Latest value from event -46; it blocks the start button while true.
     */
    private boolean tooLong;

    private void readIntent() {
        Intent intent = getIntent();
        Song song = (Song) intent.getSerializableExtra("extra_song");
        lyrics = (ArrayList<LyricObject>) intent.getSerializableExtra("extra_lyric");
    }

    private void initBackground() {
        rootLayout = (RelativeLayout) findViewById(R.id.total_rl);
        // The decoded bitmap is kept in a field and set as the root layout's background.
        backgroundBitmap = BitmapUtil.decodeResource(getResources(), R.drawable.bg_record, null);
        rootLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
    }

    private void initStartButton() {
        startRecordText = (TextView) findViewById(R.id.start_record_tv);
        startRecordText.setText(ResourceHelper.getInstance().getString(R.string.start_recording));
        startRecordText.setOnClickListener(this);
        BackgroundBuilder.factory.setView(startRecordText).setBackground(new int[]{
                        HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                        HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(19.0F), 0, 0);
    }

    private void initLyricView() {
        lyricView = (SlideLyricView) findViewById(R.id.slide_lyric);
        lyricView.loadLyrics(lyrics);
    }

    private void initTitleBar() {
        ToolbarHelper.setTitleWithIcon(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.choose_lyric),
                getResources().getDrawable(R.drawable.back3), clickListener, R.style.WhiteTitleStyle);
        // Zero alpha makes the toolbar transparent, so the background image shows through.
        getToolbar().setBackgroundColor(0x00ffffff);
        hideToolbarLine();
    }

    private void initViews() {
        initTitleBar();
        initBackground();
        initLyricView();
        initStartButton();

        TextView tip = (TextView) findViewById(R.id.tip_tv);
        tip.setText(ResourceHelper.getInstance().getString(R.string.select_lyric_tip));
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        switch (msg.type) {
            case -45:
                if (msg.data != null) {
                    // A 1-based line number becomes 0-based: data 5 gives startLine 4. When data
                    // is null, the previous line is kept.
                    startLine = (Integer) msg.data - 1;
                }

                if (msg.data2 != null) {
                    endLine = (Integer) msg.data2 - 1;
                }

                // Unlike the line numbers, both times are always read from the message.
                recordStartMs = (Long) msg.value1;
                recordEndMs = (Long) msg.value2;
                break;
            case -46:
                if (msg.value1 != null) {
                    // When value1 is null, the previous flag is kept.
                    tooLong = (Boolean) msg.value1;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lyric);
        // Registered before the views are built, and unregistered in onDestroy.
        EventBus.getInstance().register(this, -46, -45);
        readIntent();
        initViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.start_record_tv) {
            if (tooLong) {
                CustomToast.showPlainText(HSingApplication.getInstance(),
                        ResourceHelper.getInstance().getString(R.string.lyric_cant_over_60_second));
            } else {
                // Posts the last values received from event -45; if none arrived, the lines and
                // times are still 0.
                EventBus.EventMessage msgObj = new EventBus.EventMessage(-44);
                msgObj.value1 = recordStartMs;
                msgObj.value2 = recordEndMs;
                msgObj.data = startLine;
                msgObj.data2 = endLine;
                EventBus.getInstance().post(msgObj);
                // The screen closes right after posting, so the range is only delivered through
                // the event.
                finish();

                ReportUtil.setViewClickContent(v, "录制片段选择歌词-点开始录制");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }
}
