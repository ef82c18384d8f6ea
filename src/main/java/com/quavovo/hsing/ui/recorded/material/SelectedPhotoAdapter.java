/*
 * Binds SelectedPhoto items to a layout with an IconPairBinding and loads one image into its
 * iconTwo view. Every request uses 6dp rounded corners, thumbnail mode and the photo_holder
 * fallback. Only the image source changes, picked from the first non-null of originalPath, uri and
 * dataPath.
 */
package com.quavovo.hsing.ui.recorded.material;

import android.widget.ImageView;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.IconPairBinding;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.mvvm.BindingAdapter;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

public final class SelectedPhotoAdapter extends BindingAdapter<SelectedPhoto> {
    public SelectedPhotoAdapter() {
        super(R.layout.item_selected_photo);
    }

    @Override
    protected void bindItem(SelectedPhoto item, DataBindingHolder holder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        IconPairBinding binding = (IconPairBinding) holder.getBinding();

        // Source precedence is originalPath, then uri, then dataPath. For example, an item with a
        // uri and a dataPath but no originalPath loads the uri. If all three are null, no request
        // is made and this method leaves the view as it was.
        if (item.getOriginalPath() != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageView view = binding.iconTwo;
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.radius(CommonExtKt.dpToPx(6));
            builder.thumbnail(true);
            builder.fallbackRes(R.drawable.photo_holder);
            builder.url(item.getOriginalPath());
            imageLoader.display(view, builder.build());
        } else if (item.getUri() != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageView view = binding.iconTwo;
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.radius(CommonExtKt.dpToPx(6));
            builder.thumbnail(true);
            builder.fallbackRes(R.drawable.photo_holder);
            // The uri branch is the only one that uses builder.uri; the two path branches pass
            // strings through builder.url.
            builder.uri(item.getUri());
            imageLoader.display(view, builder.build());
        } else if (item.getDataPath() != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageView view = binding.iconTwo;
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.radius(CommonExtKt.dpToPx(6));
            builder.thumbnail(true);
            builder.fallbackRes(R.drawable.photo_holder);
            builder.url(item.getDataPath());
            imageLoader.display(view, builder.build());
        }
    }
}
