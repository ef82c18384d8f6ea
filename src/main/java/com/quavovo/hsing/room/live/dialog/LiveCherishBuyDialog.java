/*
 * Shows a purchase dialog for a gift bag: the bag id and price arrive through the arguments, the
 * view lists the bag's gifts in a three-column grid, and the buy button asks the cherish view
 * model to purchase that bag. The gift-list observer is registered in onCreate and fills the
 * adapter whenever the view model publishes a non-empty list, which follows the load request made
 * in onViewCreated. Purchase outcomes arrive on the view model's purchase result event. A success
 * or the 40100 error posts a confirm request through a second view model that is resolved lazily,
 * and other failures show a toast.
 */
package com.quavovo.hsing.room.live.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.CherishBuyDialogBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.room.live.adapter.CherishGiftDetailAdapter;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.bean.CherishGiftDetailBean;
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SpaceItemDecoration;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;

public final class LiveCherishBuyDialog extends BasicFragment implements CherishGiftDetailAdapter.GiftClickCallback<CherishGiftDetailBean>, View.OnClickListener {

    /**
     * Amount formatted into the buy button label; set only from the "price" argument, and 0 when
     * that key is absent.
     */
    private int price;

    /**
     * Bag whose gifts are loaded in onViewCreated and which onClick purchases; read from "bag_id",
     * 0 when absent.
     */
    private int bagId;

    /**
     * Assigned in onCreateView; onViewCreated dereferences it, so it relies on the framework
     * calling onCreateView first.
     */
    private CherishBuyDialogBinding binding;

    /**
     * The gift-list observer writes into this adapter, and the load request that produces that
     * list is made only after the adapter is created in onViewCreated.
     */
    private CherishGiftDetailAdapter adapter;

    private HashMap _$_findViewCache;

    /**
     * Taken from the store of the shared view model holder, so any component asking the same store
     * for this class gets the same instance and the same events.
     */
    private final LiveCherishViewModel viewModel;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same list reference across updates.
     */
    private List<CherishGiftDetailBean> giftList;

    /**
     * Nothing is created at construction; the view model is resolved from the provider singletons
     * on the first getValue call.
     */
    private final Lazy detailViewModelDelegate;

    public LiveCherishBuyDialog() {
        viewModel = new ViewModelProvider(SharedViewModelHolder.getInstance().getStoreHolder()).get(LiveCherishViewModel.class);
        giftList = new ArrayList<>();
        detailViewModelDelegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(LiveRoomResultViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
    }

    /**
     * The first call resolves the view model through the lazy delegate, and later calls return
     * that same instance; only purchase results reach this.
     */
    private final LiveRoomResultViewModel getDetailViewModel() {
        Lazy lazy = this.detailViewModelDelegate;
        return (LiveRoomResultViewModel) lazy.getValue();
    }

    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    private final void observeGiftList() {
        SingleLiveEvent<List<CherishGiftDetailBean>> giftDetailList;
        LiveCherishViewModel liveCherishViewModel = this.viewModel;
        if (liveCherishViewModel != null && (giftDetailList = liveCherishViewModel.getGiftDetailList()) != null) {
            giftDetailList.observe(this, new Observer<List<CherishGiftDetailBean>>() {

                @Override
                public final void onChanged(List<CherishGiftDetailBean> list) {
                    // A null or empty list is ignored, so the grid keeps whatever items it showed
                    // before instead of being emptied.
                    if (list != null && list.size() != 0) {
                        giftList.clear();
                        giftList.addAll(list);
                        adapter.setItems(giftList);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog);
        // The observer uses the fragment itself as lifecycle owner, so it is registered once per
        // instance and stays across view recreation.
        observeGiftList();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_dialog_live_cherish_buy, viewGroup, true);
        CherishBuyDialogBinding bind = CherishBuyDialogBinding.bind(view);
        this.binding = bind;
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SingleLiveEvent<Resource<Boolean>> purchaseResult;
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        // Only the view with id btn_cherish_gift_detail_buy triggers a purchase; a null view
        // yields a null id and falls through to tracking.
        if (valueOf != null && valueOf.intValue() == R.id.btn_cherish_gift_detail_buy) {
            LiveCherishViewModel liveCherishViewModel = this.viewModel;
            if (liveCherishViewModel != null) {
                liveCherishViewModel.purchaseBag(this.bagId);
            }
            LiveCherishViewModel liveCherishViewModel2 = this.viewModel;
            if (!(liveCherishViewModel2 == null || (purchaseResult = liveCherishViewModel2.getPurchaseResult()) == null)) {
                purchaseResult.observe(this, new Observer<Resource<Boolean>>() {

                    @Override
                    public final void onChanged(Resource<Boolean> resource) {
                        if (resource != null) {
                            // A non-empty error message takes precedence over the data flag: code
                            // 40100 leads to the confirm dialog, and any other error code shows
                            // its message as a toast.
                            if (!TextUtils.isEmpty(resource.errorInfo.message)) {
                                // insufficient balance: offer to go to the payment page
                                if (resource.errorInfo.code == 40100) {
                                    LiveRoomResultViewModel detailViewModel = getDetailViewModel();
                                    String message = ResourceHelper.getInstance().getString(R.string.error_10022);
                                    String buttonText = ResourceHelper.getInstance().getString(R.string.go_to_pay);
                                    // The callback receives the user's choice, and only a true
                                    // value opens the recharge page; both false and true return
                                    // Unit.
                                    detailViewModel.postResult(LiveDialogHelper.typeCodes.getConfirmType(), message, buttonText, Boolean.TRUE, null, new Function1<Boolean, Unit>() {

                                        @Override
                                        public Unit invoke(Boolean confirmed) {
                                            if (confirmed) {
                                                ActivityUtil.startRecharge(LiveCherishBuyDialog.this.getContext(), "\u4f59\u989d\u4e0d\u8db3\u5f39\u7a97");
                                            }
                                            return Unit.INSTANCE;
                                        }
                                    });
                                    return;
                                }
                                ToastUtil.showPlainText(LiveCherishBuyDialog.this.getContext(), resource.errorInfo.message);
                                return;
                            }
                            // With no error message, data true posts a success confirmation
                            // without a callback and dismisses the dialog, and data false shows
                            // the retry toast.
                            Boolean bool = resource.data;
                            if (bool.booleanValue()) {
                                getDetailViewModel().postResult(LiveDialogHelper.typeCodes.getConfirmType(), ResourceHelper.getInstance().getString(R.string.cherish_buy_gift_success), ResourceHelper.getInstance().getString(R.string.confirm), Boolean.FALSE, null, null);
                                LiveCherishBuyDialog.this.dismiss();
                                return;
                            }
                            ToastUtil.showPlainText(LiveCherishBuyDialog.this.getContext(), HSingApplication.getStringById(R.string.buy_in_failure_retry));
                            return;
                        }
                        // A null resource is treated like a failed purchase and shows the same
                        // retry toast.
                        ToastUtil.showPlainText(LiveCherishBuyDialog.this.getContext(), HSingApplication.getStringById(R.string.buy_in_failure_retry));
                    }
                });
            }
        }
        // Click tracking runs for every click, including views other than the buy button.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Selecting a single gift does nothing, because the purchase always covers the whole bag
     * identified by bagId.
     */
    @Override
    public void onGiftSelected(CherishGiftDetailBean cherishGiftDetailBean) {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Button button = this.binding.buttonBuy;
        // The price is substituted into the cherish_gift_buy template, so with a price argument of
        // 30 the label carries 30, and with no argument it carries 0.
        button.setText(StringFormatter.format2(HSingApplication.getStringById(R.string.cherish_gift_buy), Integer.valueOf(this.price)));
        this.adapter = new CherishGiftDetailAdapter(this);
        this.binding.listItems.setHasFixedSize(true);
        // Spacing is zero on all four sides; the trailing 3 matches the grid's span count below.
        this.binding.listItems.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(0.0f), ScreenUtil.dpToPx(0.0f), ScreenUtil.dpToPx(0.0f), ScreenUtil.dpToPx(0.0f), 3));
        this.binding.listItems.setLayoutManager(new GridLayoutManager(getContext(), 3));
        this.binding.listItems.setAdapter(this.adapter);
        LiveCherishViewModel liveCherishViewModel = this.viewModel;
        if (liveCherishViewModel != null) {
            // The loaded gifts come back through the observer registered in onCreate, not through
            // a return value.
            liveCherishViewModel.loadGiftFromBag(this.bagId);
        }
        this.binding.buttonBuy.setOnClickListener(this);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            this.bagId = bundle.getInt("bag_id");
            this.price = bundle.getInt("price");
            bundle.getBoolean("done");
        }
    }
}
