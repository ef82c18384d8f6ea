/*
 * Shows templates in a list. Each row has a rounded preview image, a highlight when it is the
 * template currently chosen in the shared MaterialViewModel, and a download badge that spins while
 * that template downloads. DiffUtil treats rows with equal ids as the same item and compares name
 * plus preview path for content. The view model comes from SharedViewModelStore through a lazy
 * lookup, so this adapter reads the same selection and download state that the material screens
 * write. The first bind triggers that lookup.
 */
package com.quavovo.hsing.ui.recorded;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.DiffUtil;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.TemplateItemBinding;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.Template;
import com.quavovo.hsing.mvvm.BindingListAdapter;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.ui.recorded.material.MaterialViewModel;
import com.quavovo.hsing.ui.recorded.material.ViewModelFactorySupplier;
import com.quavovo.hsing.ui.recorded.material.ViewModelStoreSupplier;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.Set;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class TemplateAdapter extends BindingListAdapter<Template> {

    private final Context context;
    private final Lazy<MaterialViewModel> viewModelLazy;
    private final Animation rotateAnimation;

    public TemplateAdapter(@org.jetbrains.annotations.NotNull Context context) {
        // Only name and preview path count as content, so a change limited to other fields, such
        // as the downloaded template or download state, does not by itself make DiffUtil rebind
        // the row.
        super(R.layout.item_template, new DiffUtil.ItemCallback<Template>() {
            @Override
            public boolean areContentsTheSame(Template oldItem, Template newItem) {
                Intrinsics.checkNotNullParameter(oldItem, "oldItem");
                Intrinsics.checkNotNullParameter(newItem, "newItem");
                return Intrinsics.areEqual(oldItem.getName(), newItem.getName()) && Intrinsics.areEqual(oldItem.getPreview_path(), newItem.getPreview_path());
            }

            @Override
            public boolean areItemsTheSame(Template oldItem, Template newItem) {
                Intrinsics.checkNotNullParameter(oldItem, "oldItem");
                Intrinsics.checkNotNullParameter(newItem, "newItem");
                // Rows match on id alone, so two items with the same id are one row even when
                // their other fields differ.
                return oldItem.getId() == newItem.getId();
            }
        });
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Nothing is resolved yet: the store and factory suppliers run on the first getViewModel
        // call, and ViewModelLazy caches that instance for the life of this adapter.
        this.viewModelLazy = new ViewModelLazy<MaterialViewModel>(Reflection.getOrCreateKotlinClass(MaterialViewModel.class), ViewModelStoreSupplier.viewModelStoreSupplier, ViewModelFactorySupplier.viewModelFactorySupplier);
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite);
        // A linear interpolator keeps the spin at a constant speed, with no easing at the ends of
        // each turn. This single Animation instance is shared by every downloading row.
        rotateAnim.setInterpolator(new LinearInterpolator());
        Intrinsics.checkNotNullExpressionValue(rotateAnim, "AnimationUtils.loadAnima\u2026   fillAfter = true\n    }");
        this.rotateAnimation = rotateAnim;
    }

    @Override
    protected void bindItem(Template item, @org.jetbrains.annotations.NotNull DataBindingHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        TemplateItemBinding binding = (TemplateItemBinding) holder.getBinding();
        // A null item shows the fallback background and hides the badge. The mask and label colour
        // keep whatever state the recycled view already had.
        if (item == null) {
            binding.imageEnd.setImageResource(R.drawable.hsing_list_bg);
            ImageView imageView = binding.ivDownload;
            Intrinsics.checkNotNullExpressionValue(imageView, "binding.ivDownload");
            CommonExtKt.gone(imageView);
        } else {
            final Template selectedTemplate = getViewModel().getCurrentTemplate().getValue();
            final Set<Template> downloadTemplates = getViewModel().getDownloadingTemplate().getValue();

            // Selection is compared by id, so a row stays highlighted even if the current template
            // is a different object. No row is selected while the current template value is null.
            boolean selected = selectedTemplate != null && selectedTemplate.getId() == item.getId();
            ImageLoader imageLoader = ImageLoader.getInstance();

            ImageView imageView = binding.imageEnd;

            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.radius(CommonExtKt.dpToPx(6));
            builder.thumbnail(true);
            // A null preview path is passed to the loader as an empty string, and fallbackRes is
            // set for the case where no image can be shown.
            String string = item.getPreview_path();
            if (null == string) {
                string = "";
            }
            builder.url(string);
            builder.fallbackRes(R.drawable.hsing_list_bg);
            builder.scaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.display(imageView, builder.build());

            if (selected) {
                ImageView imageView2 = binding.ivMask;
                Intrinsics.checkNotNullExpressionValue(imageView2, "binding.ivMask");
                CommonExtKt.visible(imageView2);
            } else {
                ImageView imageView3 = binding.ivMask;
                Intrinsics.checkNotNullExpressionValue(imageView3, "binding.ivMask");
                CommonExtKt.gone(imageView3);
            }
            binding.textLabel.setTextColor(CommonExtKt.getColorRes(selected ? R.color.pure_white : R.color.pure_white_50));

            // The badge has three states, checked in order. While downloading, it shows the
            // spinning icon. Otherwise, a template whose getMvTemplate is null shows the static
            // download icon. Otherwise the badge is hidden. Both non-downloading branches clear
            // the animation, so a recycled view does not keep spinning.
            if (getViewModel().isDownloading(item.getId())) {
                binding.ivDownload.setImageResource(R.drawable.template_downloading);
                binding.ivDownload.startAnimation(this.rotateAnimation);
                ImageView imageView2 = binding.ivDownload;
                Intrinsics.checkNotNullExpressionValue(imageView2, "binding.ivDownload");
                CommonExtKt.visible(imageView2);
            } else {
                binding.ivDownload.clearAnimation();
                if (item.getMvTemplate() == null) {
                    binding.ivDownload.setImageResource(R.drawable.template_download);
                    ImageView imageView2 = binding.ivDownload;
                    Intrinsics.checkNotNullExpressionValue(imageView2, "binding.ivDownload");
                    CommonExtKt.visible(imageView2);
                } else {
                    ImageView imageView2 = binding.ivDownload;
                    Intrinsics.checkNotNullExpressionValue(imageView2, "binding.ivDownload");
                    CommonExtKt.gone(imageView2);
                }
            }
        }
    }

    /**
     * Forces the lazy lookup; every call after the first returns the same MaterialViewModel.
     */
    private MaterialViewModel getViewModel() {
        return (MaterialViewModel) this.viewModelLazy.getValue();
    }
}
