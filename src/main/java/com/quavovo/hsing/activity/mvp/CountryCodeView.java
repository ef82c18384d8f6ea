/*
 * Delegate view for the country picker: it inflates act_country_code, finds the list, no-data
 * view, close button and title, and gives CountryCodeAct methods to attach its adapter and click
 * listeners and to toggle the no-data view.
 */
package com.quavovo.hsing.activity.mvp;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.NoDataView2;

public class CountryCodeView extends com.kymjs.frame.view.AppDelegate {

    private ListView listView;
    private NoDataView2 noDataView;
    private ImageView closeButton;
    private HSingTextXView titleView;
    private RelativeLayout titleLayout;

    @Override
    public int getRootLayoutId() {
        return R.layout.act_country_code;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        listView = (ListView) get(R.id.listview);
        noDataView = (NoDataView2) get(R.id.load_fail_view);
        closeButton = (ImageView) get(R.id.iv_close);
        titleView = (HSingTextXView) get(R.id.tv_title);
        titleView.setText(HSingApplication.getResString(R.string.select_country_zone));
        titleLayout = (RelativeLayout) get(R.id.rl_title);
        // Paints the title bar white, with the first two corner radii at 15dp and the last two at
        // 0.
        BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.of(titleLayout);
        builder.setSolidColor(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPx(0));
        builder.setCornerRadii2(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(0), ScreenUtil.dpToPx(0));
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) get(R.id.real_tool_bar);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setNoDataListener(View.OnClickListener listener) {
        noDataView.setOnClickListener(listener);
    }

    /**
     * The null check covers calls made before initWidget has found the view.
     */
    public void hideNoData() {
        if (noDataView != null) {
            if (noDataView.getVisibility() != View.GONE) {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    public void showNoData() {
        if (noDataView != null) {
            // showLoadFailed runs only on the change to visible, so repeated failures while the
            // view is already shown do not call it again.
            if (noDataView.getVisibility() != View.VISIBLE) {
                noDataView.setVisibility(View.VISIBLE);
                noDataView.showLoadFailed();
            }
        }
    }
}
