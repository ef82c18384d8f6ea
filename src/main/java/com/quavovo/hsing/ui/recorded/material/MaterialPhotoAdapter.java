/*
 * Binds RecMaterial items into photo grid cells, each with a thumbnail and a CheckView showing the
 * item's 1-based place in the view model's temporary selection. The DiffUtil callback passed to
 * the base adapter decides identity and content from type, path and preview path. bindItem loads
 * the preview through ImageLoader at a cached thumbnail size, then scans MaterialViewModel's
 * tempSelectedPhoto list for a matching entry. The view model is resolved lazily, on the first
 * bind that needs it. A null item shows a placeholder with the check hidden.
 */
package com.quavovo.hsing.ui.recorded.material;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.DiffUtil;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.PhotoCheckItemBinding;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.RecMaterial;
import com.quavovo.hsing.mvvm.BindingListAdapter;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.ui.photopicker.views.CheckView;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.ArrayList;

import kotlin.jvm.internal.Reflection;

public final class MaterialPhotoAdapter extends BindingListAdapter<RecMaterial> {

    /**
     * ViewModelLazy creates or fetches the MaterialViewModel on the first getValue call, so
     * nothing is resolved while the constructor runs.
     */
    private final kotlin.Lazy viewModel;
    private final Context context;
    /**
     * Zero means not yet computed; getThumbnailSize fills it on first use and reuses it
     * afterwards.
     */
    private int thumbnailSize;

    public MaterialPhotoAdapter(Context context) {

        // Both callbacks compare the same three fields, so any pair judged the same item is also
        // judged unchanged, and a changed preview path makes DiffUtil treat the entry as a
        // different item.
        super(R.layout.item_material_photo, new DiffUtil.ItemCallback<RecMaterial>() {
            @Override
            public boolean areItemsTheSame(RecMaterial oldItem, RecMaterial newItem) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldItem, "oldItem");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newItem, "newItem");
                return (
                        oldItem.getType() == newItem.getType()

                                && kotlin.jvm.internal.Intrinsics.areEqual(oldItem.getPath(), newItem.getPath())
                                && kotlin.jvm.internal.Intrinsics.areEqual(oldItem.getPreview_path(), newItem.getPreview_path())
                );
            }


            @Override
            public boolean areContentsTheSame(RecMaterial oldItem, RecMaterial newItem) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldItem, "oldItem");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newItem, "newItem");

                return (
                        oldItem.getType() == newItem.getType()
                                && kotlin.jvm.internal.Intrinsics.areEqual(oldItem.getPath(), newItem.getPath())
                                && kotlin.jvm.internal.Intrinsics.areEqual(oldItem.getPreview_path(), newItem.getPreview_path())
                );

            }
        });
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(MaterialViewModel.class), ViewModelStoreSupplier.viewModelStoreSupplier,
                ViewModelFactorySupplier.viewModelFactorySupplier);
    }

    private final int getThumbnailSize() {
        if (this.thumbnailSize == 0) {
            Resources resources = this.context.getResources();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
            // Four columns share the screen width minus three 3dp gaps, then the size is cut to
            // 80%. Example, assuming dpToPx(3) returns 9 on a 1080px-wide screen: (1080 - 27) / 4
            // = 263, then 263 * 0.8 = 210.4, truncated to 210. If the result is 0 the cache never
            // holds and it is recomputed on every call.
            this.thumbnailSize = (resources.getDisplayMetrics().widthPixels - CommonExtKt.dpToPx(3) * 3) / 4;

            this.thumbnailSize = (int) (this.thumbnailSize * 0.8F);
        }
        return thumbnailSize;
    }

    @Override
    protected void bindItem(RecMaterial item, DataBindingHolder holder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");

        PhotoCheckItemBinding binding = (PhotoCheckItemBinding) holder.getBinding();

        if (item == null) {
            binding.photoImage.setImageResource(R.drawable.photo_holder);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(binding.checkView, "binding.checkView");
            CommonExtKt.gone(binding.checkView);
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageView view = binding.photoImage;
            ImageRequest.Builder builder = new ImageRequest.Builder();

            // The cell shows preview_path, while the selection lookup below matches on the item's
            // path.
            builder.url(item.getPreview_path());
            builder.fallbackRes(R.drawable.photo_holder);
            builder.size(getThumbnailSize(), getThumbnailSize());
            builder.scaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.display(view, builder.build());

            CheckView checkView = binding.checkView;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(checkView, "binding.checkView");
            CommonExtKt.visible(checkView);
            // checkNotNull throws if the LiveData has no value yet, so tempSelectedPhoto must be
            // set before any non-null item is bound.
            ArrayList<SelectedPhoto> photos = getViewModel().getTempSelectedPhoto().getValue();
            kotlin.jvm.internal.Intrinsics.checkNotNull(photos);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(photos, "viewModel.tempSelectedPhoto.value!!");
            // Integer.MIN_VALUE marks "not selected"; it is passed on to the CheckView unchanged.
            int index = Integer.MIN_VALUE;
            int pos = 0;
            ArrayList<SelectedPhoto> arrayList = photos;
            for (SelectedPhoto photo : arrayList) {
                int i = pos + 1;
                // Guards the counter against int overflow past Integer.MAX_VALUE entries, as
                // Kotlin's indexed iteration does.
                if (pos < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                // Only type 1 entries whose dataPath equals the item's path count. There is no
                // break, so if several match, the last position wins.
                if (photo.getType() == 1 && kotlin.jvm.internal.Intrinsics.areEqual(photo.getDataPath(), item.getPath()))
                    index = pos;
                pos = i;
            }
            if (index == Integer.MIN_VALUE) {
                CheckView checkView2 = binding.checkView;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(checkView2, "binding.checkView");
                checkView2.setCheckedNum(Integer.MIN_VALUE);
            } else {
                CheckView checkView3 = binding.checkView;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(checkView3, "binding.checkView");
                // Converts the 0-based list position to the shown number, so the first selected
                // photo displays 1.
                checkView3.setCheckedNum(index + 1);
            }
        }
    }

    private MaterialViewModel getViewModel() {
        return (MaterialViewModel) this.viewModel.getValue();
    }


}
