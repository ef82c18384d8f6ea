/*
 * A full-width popup whose height follows its content, showing one line of notice text from the
 * pop_kroom_notice layout. The constructor finds the text view once, and setNotice reuses it.
 */
package com.quavovo.hsing.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;

public class NoticePopWindow2 extends BasePopupWindow {
    private TextView noticeTv;

    public NoticePopWindow2(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.pop_kroom_notice, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(-1);
        initViews();
    }

    private void initViews() {
        noticeTv = (TextView) getContentView().findViewById(R.id.notice_tv);
    }

    /**
     * This can be called any time after construction, because the constructor has already set
     * noticeTv.
     */
    public void setNotice(String text) {
        noticeTv.setText(text);
    }
}
