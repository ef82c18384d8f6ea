/*
 * Shows lyric lines in a RecyclerView, colouring each line by its type, highlighting selected
 * lines and applying a shared text size and weight. Each row's root view carries its position as a
 * tag. The adapter itself is the click listener and hands that position to the ViewClickCallback.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.ViewClickCallback;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.List;

public class LyricMarkAdapter extends RecyclerView.Adapter<LyricMarkAdapter.LyricMarkViewHolder>
        implements View.OnClickListener{
    private Context context;
    private List<LyricObject> lyrics;
    private ViewClickCallback markListener;
    private float textSize = 15.33f;
    private boolean boldText;

    public LyricMarkAdapter(Context context, List<LyricObject> lyrics, ViewClickCallback listener) {
        this.context = context;
        this.lyrics = lyrics;
        this.markListener = listener;
    }

    @Override
    public LyricMarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lyric_mark, viewGroup, false);
        return new LyricMarkViewHolder(view, markListener);
    }

    @Override
    public void onBindViewHolder(LyricMarkViewHolder lyricMarkViewHolder, int pos) {
        LyricObject lrcObj = lyrics.get(pos);
        int color;
        // Every branch sets a colour, so a recycled row never keeps the previous line's colour.
        // Type 1 is red, type 3 is green or purple depending on UrlConfig.appName, and anything
        // else is -1, which as an ARGB int is opaque white.
        switch(lrcObj.mType) {
            case 1:
                color = HSingApplication.getResColor(R.color.red);
                lyricMarkViewHolder.lyricText.setTextColor(color);
                break;

            case 3:
                if(UrlConfig.appName.equals("oksing")) {
					color = HSingApplication.getResColor(R.color.green);
					lyricMarkViewHolder.lyricText.setTextColor(color);
				} else {
					color = HSingApplication.getResColor(R.color.purple);
					lyricMarkViewHolder.lyricText.setTextColor(color);
				}
                
                break;

            default:
                lyricMarkViewHolder.lyricText.setTextColor(-1);
                break;
        }
        lyricMarkViewHolder.lyricText.setText(lrcObj.lrc);
        // Typeface and size are reapplied on every bind from the values stored by setTextStyle.
        if(boldText) {
            lyricMarkViewHolder.lyricText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            lyricMarkViewHolder.lyricText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        lyricMarkViewHolder.lyricText.setTextSize(textSize);
        lyricMarkViewHolder.rootView.setTag(pos);
        lyricMarkViewHolder.rootView.setOnClickListener(this);
        // Selected lines get a fixed ARGB background. Other lines clear it, since a recycled row
        // may still hold the highlight.
        if(lrcObj.mIsSelected) {
            lyricMarkViewHolder.rootView.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
        } else {
            lyricMarkViewHolder.rootView.setBackgroundDrawable(null);
        }
    }

    public static class LyricMarkViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView lyricText;

        public LyricMarkViewHolder(View itemView, ViewClickCallback listener) {
            super(itemView);
            rootView = itemView;
            lyricText = itemView.findViewById(R.id.item_lyric_mark_tv);
        }
    }

    /**
     * Only stores the style. Rows already bound keep their old look until they are bound again.
     */
    public void setTextStyle(float size, boolean bold) {
        textSize = size;
        boldText = bold;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound against it.
        return lyrics == null ? 0 : lyrics.size();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The tag holds the adapter position from the row's last bind and is unboxed from Integer
        // here.
        int pos = (int) v.getTag();
        markListener.onViewClick(v, pos);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
