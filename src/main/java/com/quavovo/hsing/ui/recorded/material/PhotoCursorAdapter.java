/*
 * Binds a grid of photos read row by row from a cursor. Each is shown as a thumbnail and marked
 * with its 1-based position in the shared MaterialViewModel's temporary selection. Matching uses
 * type-2 SelectedPhoto entries and compares content uris, the uri counterpart of PhotoAdapter's
 * path matching. Column count, size ratio and fallback image come from the PhotoPickerConfig
 * singleton. A click handler is attached only to holders created after setOnItemClickListener has
 * been called. On a click, the cursor moves to the row and the item read there is passed to the
 * listener.
 */
package com.quavovo.hsing.ui.recorded.material;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.PhotoCheckItemBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.media.picker.PhotoPickerConfig;
import com.quavovo.hsing.media.picker.adapter.RecyclerViewCursorAdapter;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.ui.photopicker.entity.Item;
import com.quavovo.hsing.ui.photopicker.views.CheckView;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class PhotoCursorAdapter extends RecyclerViewCursorAdapter<DataBindingHolder> {

    private final Context context;
    private final PhotoPickerConfig gridConfig;
    private final Lazy<MaterialViewModel> viewModelLazy;

    public PhotoCursorAdapter(@org.jetbrains.annotations.NotNull Context context, Cursor cursor) {
        super(cursor);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.gridConfig = PhotoPickerConfig.getInstance();
        this.viewModelLazy = new ViewModelLazy<MaterialViewModel>(Reflection.getOrCreateKotlinClass(MaterialViewModel.class), ViewModelStoreSupplier.viewModelStoreSupplier, ViewModelFactorySupplier.viewModelFactorySupplier);
    }

    private int thumbnailSize;

    /**
     * The size is computed once and cached, with 0 meaning not yet computed. The width left after
     * (columnCount - 1) gaps of 3dp is split evenly, then scaled by ratio, and the compound *=
     * converts the product back to int. With a 1080 px screen, 9 px gaps and 4 columns, (1080 -
     * 27) / 4 = 263, and a ratio of 0.8 gives 210. A columnCount of 0 throws ArithmeticException
     * from the integer division.
     */
    private final int getThumbnailSize() {
        if (thumbnailSize == 0) {
            int columnCount = this.gridConfig.columnCount;
            int padding = CommonExtKt.dpToPx(3);
            Resources resources = this.context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            thumbnailSize = (screenWidth - padding * (columnCount - 1)) / columnCount;

            thumbnailSize *= this.gridConfig.ratio;
        }
        return thumbnailSize;
    }

    // 绑定Cursor
    @Override
    protected void onBindViewHolder(DataBindingHolder holder, @org.jetbrains.annotations.NotNull Cursor cursor) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        PhotoCheckItemBinding binding = (PhotoCheckItemBinding) holder.getBinding();

        // Reads the row at the cursor's current position, so the cursor must already sit on the
        // row being bound.
        Item item = Item.valueOf(cursor);
        @SuppressWarnings("unchecked")
        ArrayList<SelectedPhoto> arrayList = (ArrayList<SelectedPhoto>) getViewModel().getTempSelectedPhoto().getValue();
        // The temporary selection must already hold a list; these checks throw if its value is
        // null.
        Intrinsics.checkNotNull(arrayList);
        Intrinsics.checkNotNullExpressionValue(arrayList, "viewModel.tempSelectedPhoto.value!!");

        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView imageView = binding.photoImage;
        ImageRequest.Builder builder = new ImageRequest.Builder();
        Intrinsics.checkNotNullExpressionValue(item, "item");
        builder.uri(item.getContentUri());
        builder.fallbackDrawable(this.gridConfig.fallbackDrawable);
        builder.size(getThumbnailSize(), getThumbnailSize());
        builder.scaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.display(imageView, builder.build());

        // Same scan as in PhotoAdapter, but over type-2 entries compared by uri. Integer.MIN_VALUE
        // means unselected, the index counts entries of every type, the last match wins and the
        // number shown is 1-based.
        int selectedIndex = Integer.MIN_VALUE;
        int index = 0;
        for (Iterator<SelectedPhoto> iterator = arrayList.iterator(); iterator.hasNext(); ++index) {
            SelectedPhoto photo = iterator.next();
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            SelectedPhoto selectedPhoto = photo;
            if (selectedPhoto.getType() == 2 && Intrinsics.areEqual(selectedPhoto.getUri(), item.uri)) {
                selectedIndex = index;
            }
        }

        if (selectedIndex == Integer.MIN_VALUE) {
            CheckView checkView = binding.checkView;
            Intrinsics.checkNotNullExpressionValue(checkView, "binding.checkView");
            checkView.setCheckedNum(Integer.MIN_VALUE);
        } else {
            CheckView checkView2 = binding.checkView;
            Intrinsics.checkNotNullExpressionValue(checkView2, "binding.checkView");
            checkView2.setCheckedNum(selectedIndex + 1);
        }
    }

    private Function3<? super Item, ? super View, ? super Integer, Unit> clickListener;

    @Override
    public DataBindingHolder onCreateViewHolder(@org.jetbrains.annotations.NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with the application context rather than the parent's, so the row's theme
        // attributes come from the application.
        ViewDataBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(HSingApplication.getContext()),
                R.layout.item_material_photo, parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "DataBindingUtil.inflate(\u2026ial_photo, parent, false)");
        PhotoCheckItemBinding itemBinding = (PhotoCheckItemBinding) binding;

        DataBindingHolder holder = new DataBindingHolder(itemBinding);

        // Checked once, when the holder is created. Holders made while clickListener is null never
        // get a click handler, so setOnItemClickListener must be called before the grid first
        // creates its rows.
        if (clickListener != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    // The position is read at click time, so it reflects moves since binding. If
                    // the cursor cannot move there, for example with the -1 NO_POSITION value
                    // after a removal, the click is dropped: the listener is not called and
                    // nothing is tracked.
                    int position = holder.getAdapterPosition();

                    if (!((Cursor) PhotoCursorAdapter.this.cursor).moveToPosition(position)) {
                        return;
                    }
                    // Built from the cursor row just moved to, not from a value captured at bind
                    // time.
                    Item item = Item.valueOf(PhotoCursorAdapter.this.getCursor());

                    // The listener is read again here, so a later setOnItemClickListener takes
                    // effect for existing handlers. A null listener skips the call, but the click
                    // is still tracked.
                    Function3<? super Item, ? super View, ? super Integer, Unit> listener = PhotoCursorAdapter.this.clickListener;
                    if (listener != null) {
                        Intrinsics.checkNotNullExpressionValue(view, "it");
                        listener.invoke(item, view, position);
                    }

                    // Reports the click to the analytics auto-track helper after the listener has
                    // run.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            };
            // Hands the listener to the row binding under variable id 2; the layout's binding
            // expressions decide which view receives it.
            holder.getBinding().setVariable(2, onClickListener);
        }

        return holder;
    }

    public final void setOnItemClickListener(Function3<? super Item, ? super View, ? super Integer, Unit> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected int getItemViewType(int position, Cursor cursor) {
        return 1;
    }

    private MaterialViewModel getViewModel() {
        return (MaterialViewModel) this.viewModelLazy.getValue();
    }
}
