/*
 * Shows the user's current total charm and a three-column grid of cars taken from the store reply,
 * with a loading view until that reply arrives. onCreate registers for event 8011 first, and then
 * initViews shows the loader and calls getStoreCars, so the listener exists before the request
 * goes out. onEvent hides the loader and takes the list of the store entry whose id is 1. It shows
 * the grid when that list has items and the no-data view otherwise or on failure. The charm panel
 * gets a white background through BackgroundBuilder.
 */
package com.quavovo.hsing.activity.mall;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicUmengReportActivity;
import com.quavovo.hsing.adapter.mall.MoreCarAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.StoreCars;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SpaceItemDecoration;
import com.quavovo.hsing.utils.StoreApi;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多座驾
 * 页面没有上报
 */
public class MoreCarActivity extends BasicUmengReportActivity implements EventBus.EventListener {

    // 标题1
    @BindView(R.id.tv_super_car)
    HSingTextXView tvSuperCar;
    // 超级座驾的定义和描述
    @BindView(R.id.tv_super_car_desc)
    HSingTextXView tvSuperCarDesc;
    // 当前总魅力值
    @BindView(R.id.tv_charm_vale)
    HSingTextXView tvCharmValue;
    // 当前总魅力标题
    @BindView(R.id.tv_charm_title)
    HSingTextXView tvCharmTitle;
    // 座驾 recyclerView
    @BindView(R.id.rv_super_car)
    RecyclerView rvSuperCar;
    // 无数据 view
    @BindView(R.id.ndv_super_car)
    NoDataView2 ndvSuperCar;
    // 加载 view
    @BindView(R.id.ldv_super_car)
    LoadingDialogView ldvSuperCar;
    // 魅力值区域
    @BindView(R.id.cl_charm)
    ConstraintLayout mClCharm;
    private Unbinder unbinder;
    private MoreCarAdapter adapter;
    /**
     * Starts empty in initViews and is replaced by the list of the store entry with id 1; it stays
     * empty when no entry has that id.
     */
    private List<StoreCars.StoreEntity.ListEntity> carList;


    /**
     * 注册座驾列表事件
     */
    private void loadCars() {
        // Only registers for 8011. The request itself is sent from initViews, which onCreate calls
        // afterwards.
        EventBus.getInstance().register(this, 8011);
    }

    private void initViews() {
        carList = new ArrayList<>();
        adapter = new MoreCarAdapter(this);
        tvSuperCar.setText(HSingApplication.getResString(R.string.super_car));
        tvSuperCarDesc.setText(HSingApplication.getResString(R.string.super_car_desc));
        tvCharmTitle.setText(HSingApplication.getResString(R.string.current_total_charm));
        // Shown before the request goes out; onEvent hides it on any delivered event.
        ldvSuperCar.show();
        StoreApi.getInstance().getStoreCars();
    }

    private void initToolBar() {
        ToolbarHelper.setBackTitleStyled(getToolbar(), this,
                HSingApplication.getResString(R.string.more_car), clickListener, R.style.BlackTitleStyle3);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Hidden before the event id is checked, so any event delivered to this listener ends the
        // loading state.
        ldvSuperCar.hide();
        if (event.eventId == 8011) {
            if (event.success) {
                StoreCars cars = (StoreCars) event.data;
                tvCharmValue.setText(String.valueOf(cars.getCharm()));
                // Scans the store entries and stops at the first one with id 1. For example,
                // entries with ids 2 and then 1 take the second entry's list.
                if (cars != null && cars.getStore() != null && cars.getStore().size() > 0) {
                    int size = cars.getStore().size();
                    for (int i = 0; i < size; i++) {
                        StoreCars.StoreEntity entity = cars.getStore().get(i);
                        if (entity.getId() == 1) {
                            carList = entity.getList();
                            break;
                        }
                    }
                }
                // The layout manager, decoration and adapter are attached only here, on a
                // non-empty reply; an empty or failed reply never sets up the grid.
                if (carList.size() > 0) {
                    rvSuperCar.setVisibility(View.VISIBLE);
                    ndvSuperCar.setVisibility(View.GONE);
                    adapter.setEntities(carList);
                    // The last argument, 3, is the same span count as the GridLayoutManager below;
                    // the four spacings are converted from dp first.
                    rvSuperCar.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0.0F), ScreenUtil.dpToPx(12.0F),
                            ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(10.0F), 3));
                    rvSuperCar.setHasFixedSize(true);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                    rvSuperCar.setLayoutManager(layoutManager);
                    rvSuperCar.setAdapter(adapter);
                } else {
                    rvSuperCar.setVisibility(View.GONE);
                    ndvSuperCar.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed call shows the no-data view in its current state, without an error
                // message.
                rvSuperCar.setVisibility(View.GONE);
                ndvSuperCar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Overrides the base class's page resume and pause hooks with empty bodies, so this page
     * reports nothing on either.
     */
    @Override
    protected void onPageResumed() {

    }

    @Override
    protected void onPagePaused() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_car);
        unbinder = ButterKnife.bind(this);
        loadCars();
        initToolBar();
        initViews();
        // Runs after binding because mClCharm must already be assigned.
        BackgroundBuilder.ShapeBuilder.with(mClCharm).setSolidColor(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPx(13.0F));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before the views are unbound so that a late 8011 reply does not touch
        // cleared fields.
        EventBus.getInstance().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;
    }
}
