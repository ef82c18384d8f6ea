/*
 * Shows the room's gift bags in a two-column grid and lets the user pick one to buy. A
 * LiveCherishViewModel, taken from a shared store in the constructor, loads the bags for the
 * current room. This happens in onViewCreated and again in every onResume. The observer attached
 * in onCreate switches the view between the empty state and the list. It also hands the list to
 * the adapter. Taps come back through onGiftBuy, which either shows a limit toast or forwards the
 * purchase to LiveRoomResultViewModel.
 */
package com.quavovo.hsing.room.live.ui;

import JNI.pack.LiveRoomJNI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.CherishGiftFragmentBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.room.live.adapter.CherishGiftAdapter;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.bean.CherishGiftBagBean;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SpaceItemDecoration;
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LiveCherishGiftFragment extends BasicFragment implements
        CherishGiftAdapter.Callback<CherishGiftBagBean> {
    /**
     * Only ever cleared, in onDestroyView.
     */
    private HashMap viewCache;
    private CherishGiftAdapter cherishGiftAdapter;
    private CherishGiftFragmentBinding binding;
    /**
     * Fetched from the shared store rather than this fragment, so the same instance is seen by any
     * code using that store and outlives this fragment.
     */
    private final LiveCherishViewModel viewModel;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }


    /**
     * One list instance is cleared and refilled on each update and passed to the adapter every
     * time.
     */
    private List<CherishGiftBagBean> gifts;

    /**
     * Observes with the fragment as owner, as with LiveData. Values are delivered only once the
     * fragment is started, which is after onCreateView and onViewCreated have set binding and the
     * adapter.
     */
    private final void observeGifts() {
        LiveCherishViewModel liveCherishViewModel = viewModel;
        if (liveCherishViewModel != null) {
            SingleLiveEvent<List<CherishGiftBagBean>> giftBagList =
                    liveCherishViewModel.getGiftBagList();
            if (giftBagList != null) {
                giftBagList.observe(this,
                        new Observer<List<? extends CherishGiftBagBean>>() {
                            @Override
                            public void onChanged(List<? extends CherishGiftBagBean> bagBeans) {
                                binding.loadingView.dismiss();
                                // Both null and an empty list count as no data: the list is hidden
                                // and the empty view shown.
                                if (bagBeans == null || bagBeans.size() == 0) {
                                    binding.noDataView.showEmpty();
                                    RecyclerView recyclerView = binding.giftList;
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    binding.noDataView.dismiss();
                                    RecyclerView recyclerView = binding.giftList;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Copies into the fragment's own list rather than keeping the
                                    // observed one.
                                    gifts.clear();
                                    gifts.addAll(bagBeans);
                                    cherishGiftAdapter.setGifts(gifts);
                                }
                            }
                        });
            }
        }
    }


    @Override
    public void onGiftBuy(CherishGiftBagBean args) {
        // A null bag gives done null, which is not TRUE. That case reaches the else branch and
        // posts null bag id, price and done.
        Boolean done = args != null ? args.getDone() : null;

        // done TRUE means this bag can no longer be bought, so only a limit toast is shown and
        // nothing is posted.
        if (Boolean.TRUE.equals(done)) {
            ToastUtil.showPlainText(getContext(), HSingApplication.getResString(R.string.cherish_buy_gift_limit));
        } else {
            // Posts the cherish-buy type code with the bag's id, price and done flag to the result
            // view model owned by LiveRoomService, which is where the purchase is picked up.
            new ViewModelProvider(LiveRoomService.companion.getInstance().getViewModelOwner()).get(LiveRoomResultViewModel.class).postResult(LiveDialogHelper.typeCodes.getCherishBuyType(), args != null ? args.getBag_id() : null, args != null ? args.getPrice() : null, args != null ? args.getDone() : null);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing here rather than in onCreateView means the subscription is tied to the
        // fragment, not its view.
        this.observeGifts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_cherish_gift, container, false);
        // Binds the already-inflated view; onViewCreated relies on binding being set here.
        this.binding = CherishGiftFragmentBinding.bind(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning to the fragment refreshes the bags. On the first
        // show this repeats the request made in onViewCreated.
        if (viewModel != null) {
            // The room info is dereferenced directly, so a current room must exist while this
            // fragment is shown.
            LRoomInfo info = LiveRoomJNI.getCurrentRoomInfo();
            viewModel.loadPurchases(info.getRoomId());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays until the first gift list arrives, when the observer dismisses it.
        binding.loadingView.startLoading();

        if (viewModel != null) {
            LRoomInfo info = LiveRoomJNI.getCurrentRoomInfo();
            viewModel.loadPurchases(info.getRoomId());
        }

        this.cherishGiftAdapter = new CherishGiftAdapter(this);

        binding.giftList.setHasFixedSize(true);
        // Spacing values in dp are converted to pixels before being handed to the decoration.
        binding.giftList.addItemDecoration(
                new SpaceItemDecoration(ScreenUtil.dpToPx(0f), ScreenUtil.dpToPx(0f),
                        ScreenUtil.dpToPx(10f), ScreenUtil.dpToPx(10f), 2));
        RecyclerView recyclerView = binding.giftList;
        // The grid's two columns give the two-per-row layout.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        RecyclerView recyclerView2 = binding.giftList;
        recyclerView2.setAdapter(
                cherishGiftAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * The shared view model is fetched at construction, so viewModel is final and set before any
     * lifecycle callback runs.
     */
    public LiveCherishGiftFragment() {
        ViewModel model = new ViewModelProvider(SharedViewModelHolder.getInstance().getStoreHolder()).get(LiveCherishViewModel.class);
        this.viewModel = (LiveCherishViewModel) model;
        this.gifts = new ArrayList<>();
    }
}
