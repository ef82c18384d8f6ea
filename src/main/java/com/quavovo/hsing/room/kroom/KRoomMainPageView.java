/*
 * Inflates its layout into itself and keeps the top content area and the bottom message area, so
 * callers can read where each one sits after layout.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;

public class KRoomMainPageView extends FrameLayout {

    /**
     * 上方内容区域
     */
    private ConstraintLayout topContainer;
    /**
     * 底部消息区域
     */
    private ConstraintLayout msgContainer;

    public KRoomMainPageView(Context context) {
        this(context, null);
    }

    public KRoomMainPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KRoomMainPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 消息区域顶部的位置
     */
    public int getBottomViewMarginTop(){
        // The value is in the parent's coordinates, and it is 0 before the first layout pass.
        return msgContainer.getTop();
    }

    /**
     * 上方区域底部到本视图底部的距离
     */
    public int getTopViewMarginBottom() {
        // A view 1800 px tall whose top area ends at 600 px gives 1200. Before layout, both values
        // are 0.
        return getHeight() - topContainer.getBottom();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_kroom_main_page_view, this, true);

        topContainer = findViewById(R.id.top_container);
        msgContainer = findViewById(R.id.kroom_msg_rl);
    }
}
