/*
 * Holds the single list view of a face tools dialog layout and provides static methods that return
 * the binding attached to a view of that layout. bind uses the default component, and
 * bindWithComponent has ViewDataBinding resolve the binding for dialog_face_tools and casts the
 * result.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

public abstract class FaceToolsBaseBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * The base class takes the root view and the observable field count before the list is stored.
     */
    protected FaceToolsBaseBinding(Object component, View view, int localFieldCount, RecyclerView recyclerView) {
        super(component, view, localFieldCount);
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FaceToolsBaseBinding bind(@NonNull View view) {
        return bindWithComponent(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type {@link androidx.databinding.DataBindingComponent}.
     */
    @Deprecated
    @NonNull
    public static FaceToolsBaseBinding bindWithComponent(@NonNull View view,
            @Nullable Object component) {
        // A binding that is not a FaceToolsBaseBinding makes the cast throw ClassCastException.
        return (FaceToolsBaseBinding) ViewDataBinding.bind(component, view, R.layout.dialog_face_tools);
    }
}
