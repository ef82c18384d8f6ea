/*
 * GridView subclass that holds a list of EmojiUtil.SmileCode entries and gives it out through
 * getEmojis, with no layout or drawing behavior of its own.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.quavovo.hsing.utils.EmojiUtil;

import java.util.ArrayList;

public class KRoomEmojiGridView extends GridView {

    private ArrayList<EmojiUtil.SmileCode> emojis;

    public KRoomEmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<EmojiUtil.SmileCode> getEmojis() {
        return emojis;
    }

}
