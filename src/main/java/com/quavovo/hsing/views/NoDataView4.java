/*
 * Shows two lines of tip text, a title and a content line, inflated in the constructor so the
 * setters work right after construction.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ScreenUtil;

/**
 * 显示标题和内容两行提示文字
 */
public class NoDataView4 extends LinearLayout {

	private TextView titleText; //提示文字
	private TextView contentText; //提示文字
	public NoDataView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_no_data_view4, this);
		titleText = findViewById(R.id.text_tip_1);
		contentText = findViewById(R.id.text_tip_2);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setContentText(String content) {
		contentText.setText(content);
	}

	public void hideContentText() {
		contentText.setVisibility(GONE);
		// Hiding the content line pushes the title down by a 54dp top margin, edited in place on
		// its existing params.
		LayoutParams params = (LayoutParams) titleText.getLayoutParams();
		params.topMargin = ScreenUtil.dpToPxWithContext(getContext(), 54);

	}
}
