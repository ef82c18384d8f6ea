/*
 * Shows a song's state in one of two modes: a labelled text button with a download progress bar,
 * or, for fromType 10, 11 and 12, an icon with a spinner. setFromType picks the mode and hides the
 * other mode's views. setState then routes each state number to applyFromTypeState or applyState.
 * Child views are looked up in onFinishInflate, so both setters need inflation finished, and
 * fromType should be set before setState because the routing reads it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.HotMusicRecomFragment;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShapeBuilder;

public class SongStateBtView extends RelativeLayout {
    private ProgressBar downloadProgressBar;
    private TextView stateText;
    private ProgressBar stateProgressBar;
    private ImageView stateIcon;
    /**
     * Set by enableAltStyle. It changes the progress drawable and text colour on the next setState
     * call, not the current look.
     */
    private boolean altStyle;
    private int fromType;

    public SongStateBtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text mode. States 3 and 1 are clickable labels, and state 2 is a non-clickable download
     * display; any other state leaves the view unchanged.
     */
    private void applyState(int state, Song song) {
        switch (state) {
            case 3:
                setClickable(true);
                downloadProgressBar.setVisibility(View.GONE);
                if (altStyle) {
                    stateText.setBackgroundResource(R.drawable.selector_orange_click_btn2);
                } else {
                    stateText.setBackgroundResource(R.drawable.selector_orange_click_btn2);
                }

                // The label is first chosen from the song: plain when mChorusId is 0, otherwise a
                // chorus label, using the MV variant for song type 5.
                if (song.mChorusId==0) {
                   stateText.setText(ResourceHelper.getInstance().getString(R.string.k_song));
                } else {
                    if (song.getSongType()==5){
                        stateText.setText(ResourceHelper.getInstance().getString(R.string.i_want_mv_chorus));
                    }else {
                        stateText.setText(ResourceHelper.getInstance().getString(R.string.i_want_chorus));
                    }
                }

                // These checks run after the song-based label and overwrite it. So for a chorus or
                // accompany source, or fromType 18, the label depends only on fromType.
                if (HotMusicRecomFragment.isChorusSource(fromType)) {
                    stateText.setText(ResourceHelper.getInstance().getString(R.string.order_microphone));
                } else if (HotMusicRecomFragment.isAccompanySource(fromType)) {
                    stateText.setText(ResourceHelper.getInstance().getString(R.string.order_song));
                } else if (fromType == 18){
                    stateText.setText(ResourceHelper.getInstance().getString(R.string.connect_song));
                }
                stateText.setTextColor(getContext().getResources().getColor(R.color.pure_white));

                break;

            case 2:
                setClickable(false);
                // The progress drawable is set only while the bar is hidden, that is on entering
                // this state, so repeated progress updates do not replace it.
                if (downloadProgressBar.getVisibility() == View.GONE) {
                    if (altStyle) {
                        downloadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_style4_2));
                    } else {
                        downloadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_style4));
                    }
                }
                downloadProgressBar.setVisibility(View.VISIBLE);
                // getDownloadProgress is applied as is, against the bar's maximum from the layout.
                downloadProgressBar.setProgress(song.getDownloadProgress());
                stateText.setBackgroundColor(HSingApplication.getInstance().getResources().getColor(R.color.transparent));
                stateText.setText(ResourceHelper.getInstance().getString(R.string.downloading));
                stateText.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.downloading));
                break;
            case 1:
                setClickable(true);
                downloadProgressBar.setVisibility(View.GONE);
                if (altStyle) {
                    // White rounded background with a 13.33 dp corner radius; alt style only
                    // changes the text colour.
                    ShapeBuilder.ofView(stateText).setSolidColor(Color.WHITE,ScreenUtil.dpToPx(13.33f));
                    stateText.setTextColor(HSingApplication.getAppColor(R.color.color_ff6a3e));
                } else {
                    ShapeBuilder.ofView(stateText).setSolidColor(Color.WHITE,ScreenUtil.dpToPx(13.33f));
                    stateText.setTextColor(HSingApplication.getAppColor(R.color.color_fc3a3a));
                }
                if (song.mChorusId==0) {
                    stateText.setText(ResourceHelper.getInstance().getString(R.string.choose_song));
                } else {
                    if (song.getSongType()==5){
                        stateText.setText(ResourceHelper.getInstance().getString(R.string.i_want_mv_chorus));
                    }else {
                        stateText.setText(ResourceHelper.getInstance().getString(R.string.i_want_chorus));
                    }
                }

                // As in state 3, fromType overrides the song-based label; both source kinds show
                // order_song here.
                if (HotMusicRecomFragment.isChorusSource(fromType)) {
                    stateText.setText(ResourceHelper.getInstance().getString(R.string.order_song));
                } else if (HotMusicRecomFragment.isAccompanySource(fromType)) {
                    stateText.setText(ResourceHelper.getInstance().getString(R.string.order_song));
                }
                break;
        }
    }

    /**
     * Icon mode for fromType 10 to 12; other state values are ignored. States 1, 4 and 5 show
     * clickable icons, state 2 shows the spinner and blocks clicks, and state 3 depends on
     * fromType.
     */
    private void applyFromTypeState(int state) {
        switch (state) {
            case 5:
                setClickable(true);
                stateIcon.setBackgroundResource(R.drawable.bt_state_ok);
                stateIcon.setVisibility(View.VISIBLE);
                stateProgressBar.setVisibility(View.GONE);

                break;
            case 2:
                setClickable(false);
                stateIcon.setVisibility(View.GONE);
                stateProgressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                setClickable(true);
                stateIcon.setBackgroundResource(R.drawable.bt_state_no);
                stateIcon.setVisibility(View.VISIBLE);
                stateProgressBar.setVisibility(View.GONE);
                break;
            case 3:
                // Only fromType 12 shows state 3 as a clickable add icon; 10 and 11 show it as a
                // non-clickable ok icon.
                if (fromType==12){
                    setClickable(true);
                    stateIcon.setBackgroundResource(R.drawable.bt_state_add);
                }else {
                    setClickable(false);
                    stateIcon.setBackgroundResource(R.drawable.bt_state_ok);
                }
                stateIcon.setVisibility(View.VISIBLE);
                stateProgressBar.setVisibility(View.GONE);
                break;
            case 4:
                setClickable(true);
                stateIcon.setBackgroundResource(R.drawable.bt_state_add);
                stateIcon.setVisibility(View.VISIBLE);
                stateProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    public void enableAltStyle() {
        this.altStyle = true;
    }

    public void setState(int state, Song song) {
        // This routing must match setFromType, which hid the other mode's views.
        if (fromType == 10 || fromType == 11 || fromType == 12) {
            applyFromTypeState(state);
        } else {
            applyState(state, song);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        downloadProgressBar = (ProgressBar) findViewById(R.id.downloadProBar);
        stateText = (TextView) findViewById(R.id.song_state_tv);
        stateProgressBar = (ProgressBar) findViewById(R.id.state_pb);
        stateIcon = (ImageView) findViewById(R.id.state_iv);
    }

    /**
     * Needs onFinishInflate to have run, since it changes child visibility. Views of the chosen
     * mode keep their current visibility.
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
        if (fromType == 10 || fromType == 11 || fromType == 12) {
            downloadProgressBar.setVisibility(GONE);
            stateText.setVisibility(GONE);
        } else {
            stateProgressBar.setVisibility(View.GONE);
            stateIcon.setVisibility(View.GONE);
        }
    }

    public void setStateTextWidth(int width) {
        stateText.setWidth(width);
    }

    /**
     * Same effect as enableAltStyle.
     */
    public void setDraftStyle() {
        enableAltStyle();
    }
}
