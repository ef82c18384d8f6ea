/*
 * Builds a message header cell from layout_msg_top_item_view with a picture, a title and a numeric
 * tips badge that is hidden while the count is zero. Callers fill the three parts through the
 * setters, and each setter stores its value and pushes it to the matching child view.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShapeBuilder;

public class FrameLayoutMsgView extends FrameLayout {

    private View rootView;

    private ImageView picView;
    private HSingTextXView tipsView;
    private HSingTextXView titleView;
    private int picId;
    private String tips;
    private String title;

    public FrameLayoutMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated, so the child views stay null and the setters
        // would fail there.
        if (isInEditMode()) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.layout_msg_top_item_view, this);

        picView = (ImageView) rootView.findViewById(R.id.iv_pic);
        tipsView = (HSingTextXView) rootView.findViewById(R.id.tv_tips);
        titleView = (HSingTextXView) rootView.findViewById(R.id.tv_title);

        tipsView.setVisibility(GONE);
        // The badge is styled once here, so setTips only has to change its visibility and text.
        ShapeBuilder.setView(tipsView).setSolidStroke(
                HSingApplication.getResColor(R.color.color_ff3838),
                ScreenUtil.dpToPx(100.0f),
                2,
                0xFFFFFFFF
        );
    }

    public void setPicId(int picId) {
        this.picId = picId;
        // The resource is set as the background, not the image source, so it is stretched to the
        // view's size.
        picView.setBackgroundResource(picId);
    }

    public void setTips(int tipsInt) {
        // Zero hides the badge but still sets its text to 0; any other value, negative ones
        // included, is shown as its decimal string, so 12 gives 12.
        if (tipsInt == 0) {
            tipsView.setVisibility(GONE);
        }else {
            tipsView.setVisibility(VISIBLE);
        }
        this.tips = String.valueOf(tipsInt);
        tipsView.setText(tips);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }



}
