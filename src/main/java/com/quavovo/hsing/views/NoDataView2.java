/*
 * Shows an icon, a message and an optional refresh line for empty, failed and no-result states.
 * Its views are built by initViews, from onFinishInflate when created from XML or directly in the
 * code constructor, and the view starts hidden. The show methods make it visible and set the icon,
 * message and click handler; most of them reuse the message last stored by setNoDataText. The
 * click listener lives on the inner root layout, and the last non-null one is remembered so the
 * error states can restore it after the empty states cleared it.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;

/**
 * 用于显示无数据或加载失败时的提示
 */
public class NoDataView2 extends RelativeLayout {

	private TextView messageText; //提示文字
	private ImageView iconView; // 提示图片
	private TextView refreshText; // 刷新文字
	private LinearLayout rootLayout; // 根布局
	private OnClickListener clickListener; // 点击事件

	/**
	 * Building the views is left to onFinishInflate, which runs once XML inflation is done.
	 */
	public NoDataView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoDataView2(Context context) {
		super(context);
		initViews();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_no_data_view, this);
		rootLayout = findViewById(R.id.no_data_root_layout);
		messageText = findViewById(R.id.layout_no_data_text);
		// Must come after messageText is found; it also seeds lastNoDataText with the default
		// text.
		setNoDataText(ResourceHelper.getInstance().getString(R.string.no_data));
		iconView = findViewById(R.id.layout_no_data_iv);
		refreshText = findViewById(R.id.layout_no_data_text_refresh);

		// The view starts GONE until one of the show methods is called.
		hide();
	}
	@Deprecated
	public void setIconVisible(boolean show) {
		iconView.setVisibility(show ? VISIBLE : GONE);
	}
	/**
	 * 显示加载失败：点击重新加载的界面
	 */
	public void showErrorText(int errorTxtID) {
		setVisibility(VISIBLE);
		iconView.setBackgroundResource(R.drawable.ic_connect_failed);
		// The error text is shown but not stored, so a later show method displays the previously
		// stored message again.
		messageText.setText(ResourceHelper.getInstance().getString(errorTxtID));
		messageText.setTextColor(getContext().getResources().getColor(R.color.light_color));
		// Re-attaches the remembered listener, which is still null if none was ever set.
		setOnClickListener(clickListener);
		rootLayout.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		// Goes through the overridden setBackgroundColor, so this call also paints the root
		// layout.
		this.setBackgroundColor(getResources().getColor(R.color.transparent));
	}

    public void showNoDataText() {
        setVisibility(VISIBLE);
        iconView.setBackgroundResource(R.drawable.ic_no_data);
        // lastNoDataText holds the default text from initViews until setNoDataText is called.
        messageText.setText(lastNoDataText);
		setOnClickListener(null);
    }

	/**
	 * 显示暂无用户
	 */
	public void showNoUser() {
		setVisibility(VISIBLE);
		iconView.setBackgroundResource(R.drawable.ic_no_user);
		messageText.setText(lastNoDataText);
		setOnClickListener(null);
	}
	/**
	 * 显示没有搜索到结果
	 */
	public void showNoSearchResult() {
		setVisibility(VISIBLE);
		iconView.setBackgroundResource(R.drawable.load_no_search);
		messageText.setText(lastNoDataText);
		setOnClickListener(null);
	}
	/**
	 * 只显示文字，不显示图片
	 */
	public void showTextOnly() {
		setVisibility(VISIBLE);
		// None of the other methods here make the icon visible again; only setIconVisible does.
		iconView.setVisibility(GONE);
		messageText.setText(lastNoDataText);
		messageText.setPaddingRelative(0, 0, 0, 0);
		setOnClickListener(null);
	}

	/**
	 * 显示加载失败：点击重新加载的界面
	 */
	public void showLoadFailed() {
		setVisibility(VISIBLE);
		iconView.setBackgroundResource(R.drawable.ic_connect_failed);
		// The load-failed text is not stored in lastNoDataText.
		messageText.setText(ResourceHelper.getInstance().getString(R.string.load_fail));
		setOnClickListener(clickListener);
	}
	
	/**
	 * 隐藏
	 */
	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * 显示
	 */
	public void show() {
		setVisibility(VISIBLE);
	}

	/**
	 * 设置提示文字
	 */
	public void setNoDataText(String error) {
		lastNoDataText = error;
		messageText.setText(error);
	}
	/**
	 * 设置提示文字
	 */
	public void setNoDataText(int errorId) {
		setNoDataText(ResourceHelper.getInstance().getString(errorId));
	}

	private String lastNoDataText;

	public void setRootBackgroundColor(int colorResId) {
		rootLayout.setBackgroundColor(getContext().getResources().getColor(colorResId));
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Clicks are handled on the inner root layout, not on this view.
		rootLayout.setOnClickListener(listener);
		
		// Only a non-null listener is remembered, so clearing it with null keeps the old one for
		// the error states and just makes the root unclickable.
		if(listener != null)
			clickListener = listener;
		else
			rootLayout.setClickable(false);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Paints the inner root layout; this view's own background is left untouched.
		rootLayout.setBackgroundColor(color);
	}
	
	public void setBackgroundImg(int id) {
		iconView.setBackgroundResource(id);
	}


	public void setLayoutMarginTop(float y) {
		// Despite the name, this sets top padding on the root, with y converted from dp to pixels,
		// and centers its content horizontally.
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		int top = ScreenUtil.dpToPxWithContext(getContext(), y);
		rootLayout.setPaddingRelative(0, top, 0, 0);
	}

	public void showConnectFailed() {
		// These preset methods change the icon, refresh line and stored message but not the
		// visibility, so show() must still be called to display them.
		setBackgroundImg(R.drawable.ic_connect_failed);
		setRefreshTextVisiable(View.VISIBLE);
		setNoDataText(HSingApplication.getResString(R.string.connect_failed_1));
		setRefreshText(HSingApplication.getResString(R.string.click_to_refresh));
	}
	public void setErrorMsg(String msg) {
		setBackgroundImg(R.drawable.ic_connect_failed);
		setRefreshTextVisiable(View.VISIBLE);
		setNoDataText(msg);
		setRefreshText(HSingApplication.getResString(R.string.click_to_refresh));
	}

	public void showNoDataDefault() {
		setBackgroundImg(R.drawable.ic_no_data);
		setRefreshTextVisiable(View.GONE);
		setNoDataText(HSingApplication.getResString(R.string.no_data));
	}

	public void showNoProps() {
		setBackgroundImg(R.drawable.ic_no_data);
		setRefreshTextVisiable(View.GONE);
		setNoDataText(HSingApplication.getResString(R.string.mall_no_props));
	}

	public void showNoDataFallback() {
		setBackgroundImg(R.drawable.ic_no_data);
		setRefreshTextVisiable(View.GONE);
		setNoDataText(HSingApplication.getResString(R.string.no_data));
	}

	public void showNoDataEmpty() {
		setBackgroundImg(R.drawable.ic_no_data);
		setRefreshTextVisiable(View.GONE);
		setNoDataText(HSingApplication.getResString(R.string.no_data));
	}

	public void showCherishEmpty() {
		setBackgroundImg(R.drawable.ic_cherish_empty);
		setRefreshTextVisiable(View.GONE);
		setNoDataText("");
	}

	public void setRefreshText(String text) {
		refreshText.setText(text);
	}
	
	public void setRefreshTextVisiable(int visiable) {
		refreshText.setVisibility(visiable);
	}

	public void setTextSize(int dp){
		// The size is read as dp, not sp.
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,dp);
	}

	public void setTextColor(int color){
		messageText.setTextColor(color);
	}

	@Deprecated
	public void setBtnText(int res){

	}

	/**
	 * These short methods only forward to the show and hide methods above.
	 */
	public void showEmpty() {
		showNoDataText();
	}

	public void showNoData() {
		showNoDataText();
	}

	public void showEmptySearch() {
		showNoSearchResult();
	}

	public void showError() {
		showLoadFailed();
	}

	public void showNetError() {
		showLoadFailed();
	}

	public void hideEmpty() {
		hide();
	}

	public void dismiss() {
		hide();
	}

	public void reset() {
		hide();
	}

	/** Shows or hides the refresh text under the message. */
	public void setActionVisible(boolean visible) {
		setRefreshTextVisiable(visible ? View.VISIBLE : View.GONE);
	}
}
