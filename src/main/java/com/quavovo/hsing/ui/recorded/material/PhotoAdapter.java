/*
 * Binds a grid of gallery Photo items. Each is loaded as a square thumbnail and marked with its
 * 1-based position in the shared view model's temporary selection. Only type-1 SelectedPhoto
 * entries whose dataPath equals the photo's path count as matches, so a photo selected by content
 * uri is not marked here. The thumbnail size is worked out once from the screen width and then
 * cached.
 */
package com.quavovo.hsing.ui.recorded.material;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.PhotoCheckItemBinding;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.Photo;
import com.quavovo.hsing.mvvm.BindingAdapter;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.ui.photopicker.views.CheckView;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class PhotoAdapter extends BindingAdapter<Photo> {

    private final Context context;
    private final Lazy<MaterialViewModel> viewModelLazy;

    public PhotoAdapter(Context context) {
        super(R.layout.item_material_photo);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(MaterialViewModel.class), ViewModelStoreSupplier.viewModelStoreSupplier, ViewModelFactorySupplier.viewModelFactorySupplier);
    }

    private int thumbnailSize;

    /**
     * A value of 0 means not yet computed. The size is a quarter of the width left after three 3dp
     * gaps, scaled by 0.8 and truncated. On a 1080 px screen where 3dp is 9 px, (1080 - 27) / 4 =
     * 263, and 263 * 0.8 = 210.4 gives 210. A result of 0 would be recomputed on every call.
     */
    private final int getThumbnailSize() {
        if (thumbnailSize == 0) {
            int padding = CommonExtKt.dpToPx(3);
            Resources resources = this.context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
            int screenWidth = resources.getDisplayMetrics().widthPixels;
            thumbnailSize = (int) ((thumbnailSize = (screenWidth - padding * 3) / 4) * 0.8f);
        }
        return this.thumbnailSize;
    }

    @Override
    protected void bindItem(Photo item, @org.jetbrains.annotations.NotNull DataBindingHolder holder) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(holder, "holder");
        PhotoCheckItemBinding binding = (PhotoCheckItemBinding) holder.getBinding();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView imageView = binding.photoImage;
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(item.path);
        builder.fallbackRes(R.drawable.photo_holder);
        builder.size(getThumbnailSize(), getThumbnailSize());
        builder.scaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.display(imageView, builder.build());

        @SuppressWarnings("unchecked")
        ArrayList<SelectedPhoto> arrayList = (ArrayList<SelectedPhoto>) getViewModel().getTempSelectedPhoto().getValue();
        Intrinsics.checkNotNull(arrayList);
        Intrinsics.checkNotNullExpressionValue(arrayList, "viewModel.tempSelectedPhoto.value!!");

        // Integer.MIN_VALUE marks no match. The index counts every entry of any type, so the
        // numbers shown match positions in the full selection. If the same path appears twice, the
        // last match wins.
        int selectedIndex = Integer.MIN_VALUE;
        int index = 0;
        for (Iterator<SelectedPhoto> iterator = arrayList.iterator(); iterator.hasNext(); ++index) {
            SelectedPhoto photo = iterator.next();
            // Throws if the counter has wrapped past Integer.MAX_VALUE into a negative value.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            SelectedPhoto selectedPhoto = photo;
            if (selectedPhoto.getType() == 1 && Intrinsics.areEqual(selectedPhoto.getDataPath(), item.path)) {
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
            // Shifted to 1-based, so the first selected photo shows 1 and the third shows 3.
            int index1 = selectedIndex + 1;
            checkView2.setCheckedNum(index1);
        }
    }

    private MaterialViewModel getViewModel() {
        return (MaterialViewModel) this.viewModelLazy.getValue();
    }
}
