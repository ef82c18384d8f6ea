/*
 * Holds the four views of a task list layout and provides static lookup methods that return the
 * binding attached to a view of that layout. bind forwards to bindWithComponent with the default
 * component, and bindWithComponent lets ViewDataBinding resolve the binding for the
 * fragment_live_cherish_task layout. The result is cast to this class.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class CherishTaskBaseBinding extends ViewDataBinding {

    @NonNull
    public final LoadingDialogView loadingView;
    @NonNull
    public final NoDataView2 noDataView;
    @NonNull
    public final RecyclerView rvTasks;
    @NonNull
    public final HSingTextXView tvTaskTitle;

    /**
     * Stores the four views after the base class has taken the root view and the observable field
     * count.
     */
    protected CherishTaskBaseBinding(Object component, View view, int localFieldCount, LoadingDialogView loadingView, NoDataView2 noDataView, RecyclerView rvTasks, HSingTextXView tvTaskTitle) {
        super(component, view, localFieldCount);
        this.loadingView = loadingView;
        this.noDataView = noDataView;
        this.rvTasks = rvTasks;
        this.tvTaskTitle = tvTaskTitle;
    }

    /**
     * Uses the default DataBindingComponent set through DataBindingUtil, which may be null if none
     * was set.
     */
    @NonNull
    public static CherishTaskBaseBinding bind(@NonNull View view) {
        return bindWithComponent(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type {@link androidx.databinding.DataBindingComponent}.
     */
    @Deprecated
    @NonNull
    public static CherishTaskBaseBinding bindWithComponent(@NonNull View view,
            @Nullable Object component) {
        // The layout id decides which binding the library builds or returns for the view. If the
        // object it returns is not a CherishTaskBaseBinding, the cast throws ClassCastException.
        return (CherishTaskBaseBinding) ViewDataBinding.bind(component, view, R.layout.fragment_live_cherish_task);
    }
}
