/*
 * Shows a list of recommended friends loaded through a view model. The view model is scoped to
 * this fragment and created lazily on first use. onCreateView inflates the binding, and
 * onActivityCreated attaches the adapter, observes the view model's live data and starts the first
 * load. Each load shows the binding's loading dialog, which the observer dismisses before either
 * passing the friend list to the adapter or toasting the error message.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LoadingListBinding2;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.FriendsRecAdapter;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.mvvm.viewmodels.FriendsRecViewModel;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * A simple {@link Fragment} subclass.
 */
public final class FriendsRecFragment extends BasicFragment {


    private LoadingListBinding2 mBinding;
    private FriendsRecAdapter mAdapter;

    /**
     * Resolves the view model from this fragment's own ViewModelStore with the default factory;
     * nothing is created until getValue is first called.
     */
    private final Lazy viewModel$delegate;

    private HashMap _$_findViewCache;

    public FriendsRecFragment() {
        final FragmentProvider ownerProducer = new FragmentProvider(this);
        viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(FriendsRecViewModel.class),
                new ViewModelStoreProvider(ownerProducer), (Function0) null);
    }

    /**
     * Static accessors used by the observer; each throws an uninitialized-property exception while
     * its field is still null, for example before onCreateView or onActivityCreated has run.
     */
    public static final FriendsRecAdapter requireAdapter(FriendsRecFragment friendsRecFragment) {
        FriendsRecAdapter friendsRecAdapter = friendsRecFragment.mAdapter;

        if (friendsRecAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        return friendsRecAdapter;
    }

    public static final LoadingListBinding2 requireBinding(FriendsRecFragment friendsRecFragment) {
        LoadingListBinding2 loadingListBinding = friendsRecFragment.mBinding;

        if (loadingListBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }
        return loadingListBinding;
    }


    /**
     * Without a network connection only a toast appears and no request starts; otherwise the
     * dialog is shown first so the observer can dismiss it on any result.
     */
    public final void loadRecommendations() {
        if (NetworkUtils.isNetworkConnected()) {
            LoadingListBinding2 loadingListBinding = this.mBinding;
            if (loadingListBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            loadingListBinding.loadingDialog.show();
            FriendsRecViewModel viewModel = getViewModel();
            viewModel.loadUser();
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.mAdapter = new FriendsRecAdapter(requireContext());
        LoadingListBinding2 loadingListBinding = this.mBinding;
        if (loadingListBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }
        RecyclerView recyclerView = loadingListBinding.recyclerView;
        Intrinsics.checkNotNullExpressionValue(recyclerView, "mBinding.recyclerview");
        FriendsRecAdapter adapter = this.mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        recyclerView.setAdapter(adapter);
        LoadingListBinding2 binding2 = this.mBinding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }
        binding2.recyclerView.setHasFixedSize(true);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so the
        // observer never touches a binding from an old view.
        getViewModel().getFriendsRecLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                Resource resource = (Resource) o;
                FriendsRecFragment.requireBinding(FriendsRecFragment.this).loadingDialog.dismiss();
                // Null data means failure, and the error info's message is shown instead; a
                // non-null list replaces the adapter's friends.
                if (resource.data != null) {
                    FriendsRecFragment.requireAdapter(FriendsRecFragment.this).setFriends((List) resource.data);
                } else {
                    CustomToast.showPlainText(FriendsRecFragment.this.requireActivity(), resource.errorInfo.message);
                }
            }
        });
        loadRecommendations();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the fragment embedded in its layout rather than shown as a dialog.
        setShowsDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        ViewDataBinding inflate = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_friends_rec, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "DataBindingUtil.inflate(\u2026ds_rec, container, false)");
        LoadingListBinding2 loadingListBinding = (LoadingListBinding2) inflate;
        this.mBinding = loadingListBinding;
        if (loadingListBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }
        return loadingListBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Requires onActivityCreated to have set mAdapter; the adapter's event registrations are
        // dropped together with the view.
        super.onDestroyView();
        FriendsRecAdapter adapter = this.mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }
        adapter.unregisterEvents();
        clearCache();
    }

    private final FriendsRecViewModel getViewModel() {
        Lazy lazy = this.viewModel$delegate;
        return (FriendsRecViewModel) lazy.getValue();
    }

    /**
     * Empties the cache map only if it was ever created.
     */
    public void clearCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

}
