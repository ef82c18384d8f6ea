package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.LyricObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric lines from which a range to record is chosen. A tap before the range moves its start, a tap
 * after it moves its end, a tap inside moves the nearer end. Each change is posted as event -45
 * (data and data2 the first and last line, counted from 1; value1 and value2 their start and end
 * times) and event -46 (value1 true when the range is longer than 60 seconds).
 */
public class SlideLyricView extends ListView {
    private static final long MAX_RANGE_MS = 60000;
    private final List<LyricObject> lyrics = new ArrayList<>();
    private int startLine;
    private int endLine;

    public SlideLyricView(Context context) {
        this(context, null);
    }

    public SlideLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setAdapter(new LineAdapter());
        setOnItemClickListener((parent, view, position, id) -> selectLine(position));
    }

    /** Shows the lines, with the longest range from the first line that fits in 60 seconds. */
    public void loadLyrics(List<LyricObject> lines) {
        lyrics.clear();
        if (lines != null) {
            lyrics.addAll(lines);
        }
        startLine = 0;
        endLine = 0;
        while (endLine + 1 < lyrics.size()
                && lyrics.get(endLine + 1).endtime - lyrics.get(0).begintime <= MAX_RANGE_MS) {
            endLine++;
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        postRange();
    }

    private void selectLine(int line) {
        if (line < startLine) {
            startLine = line;
        } else if (line > endLine) {
            endLine = line;
        } else if (line - startLine <= endLine - line) {
            startLine = line;
        } else {
            endLine = line;
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        postRange();
    }

    private void postRange() {
        if (lyrics.isEmpty()) {
            return;
        }
        long begin = lyrics.get(startLine).begintime;
        long end = lyrics.get(endLine).endtime;
        EventBus.EventMessage range = new EventBus.EventMessage(-45);
        range.data = startLine + 1;
        range.data2 = endLine + 1;
        range.value1 = begin;
        range.value2 = end;
        EventBus.getInstance().post(range);
        EventBus.EventMessage length = new EventBus.EventMessage(-46);
        length.value1 = end - begin > MAX_RANGE_MS;
        EventBus.getInstance().post(length);
    }

    private class LineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lyrics.size();
        }

        @Override
        public Object getItem(int position) {
            return lyrics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView line = (TextView) convertView;
            if (line == null) {
                line = new TextView(parent.getContext());
                line.setGravity(Gravity.CENTER);
                line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                int padding = (int) (10 * getResources().getDisplayMetrics().density);
                line.setPadding(padding, padding, padding, padding);
            }
            line.setText(lyrics.get(position).lrc);
            boolean selected = position >= startLine && position <= endLine;
            line.setTextColor(selected ? Color.WHITE : 0x80FFFFFF);
            return line;
        }
    }
}
