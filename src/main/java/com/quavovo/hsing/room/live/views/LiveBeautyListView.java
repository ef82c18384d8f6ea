/*
 * A horizontal strip that lists either beauty effects (mode 0) or colour filters (any other mode,
 * though only mode 1 gets items) and reports taps. The constructor picks the item layout from the
 * mode, builds the adapter and its click handler, then fills the list. A tap moves the adapter's
 * single selected type and passes the mode and the item's type to the callback given to
 * setCallback. The adapter redraws every row on each selection. Each row is highlighted when its
 * type string equals the selected one. Beauty rows also read stored effect strengths from
 * SettingsStore to decide whether to show their dot.
 */
package com.quavovo.hsing.room.live.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.IconPointItemBinding;
import com.valtemex.hsing.databinding.IconTextItemBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.mvvm.BindingAdapter;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.model.BeautyEffectItem;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * The only constructor takes the mode, so the view cannot be inflated from XML and must be built
 * in code.
 */
@SuppressLint("ViewConstructor")
public final class LiveBeautyListView extends RecyclerView {
    private final BeautyListAdapter adapter;
    /**
     * Gets (mode, tapped type); while null, taps only change the highlight.
     */
    private Function2<? super Integer, ? super String, Unit> callback;

    public LiveBeautyListView(int mode, Context context) {
        super(context);
        // Any mode other than 0 gets the filter layout, and bindItem compares this same layout id
        // to choose which binding class to cast to.
        int layoutRes = mode == 0 ? R.layout.item_live_beauty : R.layout.item_live_filter;
        adapter = new BeautyListAdapter(layoutRes);
        adapter.setChildClickListener(new Function3<BeautyItem, View, Integer, Unit>() {
            @Override
            public Unit invoke(BeautyItem data, View view, Integer pos) {
                if(mode == 0){
                    Intrinsics.checkNotNull(data);
                    // The entry whose type is the ordinal of TYPE_RESET does not become the
                    // highlighted one, but the callback below still fires for it.
                    if(Intrinsics.areEqual(((BeautyItem) data).getType(), String.valueOf(BeautyEffectItem.EFFECT_TYPE.TYPE_RESET.ordinal()))){
                        //点击重置
                    } else {
                        adapter.selectType(data.getType());
                    }
                } else{
                    Intrinsics.checkNotNull(data);
                    adapter.selectType(data.getType());
                }
                // The field is read once into a local so the null check and the call use the same
                // reference.
                Function2<? super Integer, ? super String, Unit> callback = LiveBeautyListView.this.callback;
                if(callback != null){
                    Unit result = callback.invoke(mode, data.getType());
                }
                return Unit.INSTANCE;
            }
        });
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new BeautySpaceDecoration());
        ArrayList<BeautyItem> list = new ArrayList<>();
        // Mode 0 never calls selectType, so selectedType stays "" and no beauty row starts
        // highlighted.
        if(mode == 0){
            // One item per EFFECT_TYPE constant in declaration order. Index i is used in both
            // drawable arrays and the name array, so they must list entries in the same order.
            // name[i] throws if beauty_name is shorter than the enum.
            BeautyEffectItem.EFFECT_TYPE[] types = BeautyEffectItem.EFFECT_TYPE.values();
            // By constructor argument order, beauty_drawable2 gives the selected icons and
            // beauty_drawable1 the unselected ones.
            TypedArray drawable = getResources().obtainTypedArray(R.array.beauty_drawable2);
            TypedArray unselectedDrawable = getResources().obtainTypedArray(R.array.beauty_drawable1);
            int length = types.length;
            for(int i = 0; i < length; i++){
                BeautyEffectItem.EFFECT_TYPE type = types[i];
                String[] name = ResourceProvider.getInstance().getStringArray(R.array.beauty_name);
                // The type is the ordinal as a decimal string, e.g. the third constant gives "2".
                // bindIconItem parses it back into an int. A missing icon id falls back to 0.
                list.add(new BeautyItem(String.valueOf(type.ordinal()), drawable.getResourceId(i, 0),
                        unselectedDrawable.getResourceId(i, 0), name[i]));
            }
            // Both TypedArrays are recycled only after the loop, since no value may be read from
            // them once they are recycled.
            drawable.recycle();
            unselectedDrawable.recycle();
        } else if(mode == 1){
            // Each filter keeps the same icon for both states; its type string is a fixed key,
            // with "origin" first.
            String origDesc = CommonExtKt.getStringRes(R.string.orig_video);
            list.add(new BeautyItem("origin", R.drawable.filter_none, R.drawable.filter_none, origDesc));
            // Labels are a shared name plus a numeric suffix, e.g. the filter_name1 text followed
            // by "1".
            String name1 = CommonExtKt.getStringRes(R.string.filter_name1) + "1";
            list.add(new BeautyItem("ziran1", R.drawable.demo_icon_natural_1, R.drawable.demo_icon_natural_1, name1));
            String name2 = CommonExtKt.getStringRes(R.string.filter_name1) + "2";
            list.add(new BeautyItem("ziran2", R.drawable.demo_icon_natural_2, R.drawable.demo_icon_natural_2, name2));
            String name3 = CommonExtKt.getStringRes(R.string.filter_name1) + "3";
            list.add(new BeautyItem("ziran3", R.drawable.demo_icon_natural_3, R.drawable.demo_icon_natural_3, name3));
            String name4 = CommonExtKt.getStringRes(R.string.filter_name2) + "1";
            list.add(new BeautyItem("xiaoqingxin1", R.drawable.demo_icon_xiaoqingxin1, R.drawable.demo_icon_xiaoqingxin1, name4));
            String name5 = CommonExtKt.getStringRes(R.string.filter_name2) + "2";
            list.add(new BeautyItem("xiaoqingxin3", R.drawable.demo_icon_xiaoqingxin3, R.drawable.demo_icon_xiaoqingxin3, name5));
            String name6 = CommonExtKt.getStringRes(R.string.filter_name3) + "1";
            list.add(new BeautyItem("bailiang1", R.drawable.demo_icon_bailiang1, R.drawable.demo_icon_bailiang1, name6));
            String name7 = CommonExtKt.getStringRes(R.string.filter_name3) + "2";
            list.add(new BeautyItem("bailiang2", R.drawable.demo_icon_bailiang2, R.drawable.demo_icon_bailiang2, name7));
            String name8 = CommonExtKt.getStringRes(R.string.filter_name4) + "1";
            list.add(new BeautyItem("lengsediao1", R.drawable.demo_icon_fennen1, R.drawable.demo_icon_fennen1, name8));
            String name9 = CommonExtKt.getStringRes(R.string.filter_name4) + "2";
            list.add(new BeautyItem("lengsediao2", R.drawable.demo_icon_fennen2, R.drawable.demo_icon_fennen2, name9));
            String name10 = CommonExtKt.getStringRes(R.string.filter_name5) + "1";
            list.add(new BeautyItem("zhiganhui1", R.drawable.demo_icon_texture_gray1, R.drawable.demo_icon_texture_gray1, name10));
            String name11 = CommonExtKt.getStringRes(R.string.filter_name5) + "2";
            list.add(new BeautyItem("zhiganhui2", R.drawable.demo_icon_texture_gray2, R.drawable.demo_icon_texture_gray2, name11));
            String name12 = CommonExtKt.getStringRes(R.string.filter_name5) + "3";
            list.add(new BeautyItem("zhiganhui3", R.drawable.demo_icon_texture_gray3, R.drawable.demo_icon_texture_gray3, name12));
            String name13 = CommonExtKt.getStringRes(R.string.filter_name6) + "1";
            list.add(new BeautyItem("nuansediao1", R.drawable.demo_icon_nuansediao1, R.drawable.demo_icon_nuansediao1, name13));
            String name14 = CommonExtKt.getStringRes(R.string.filter_name6) + "2";
            list.add(new BeautyItem("nuansediao2", R.drawable.demo_icon_nuansediao2, R.drawable.demo_icon_nuansediao2, name14));
            // The initial highlight comes from the stored filter key, defaulting to "origin". A
            // stored key that matches no item leaves nothing highlighted. Selecting before
            // setItems is harmless because rows are bound from selectedType whenever they are
            // drawn.
            String selectType = SettingsStore.getInstance().getString("key_filtre_new_live2", "origin");
            adapter.selectType(selectType);
        }
        // A mode other than 0 or 1 ends up with an empty list.
        adapter.setItems(list);
    }

    public final void setCallback(Function2<? super Integer, ? super String, Unit> callback) {
        this.callback = callback;
    }

    /**
     * Binds both row layouts and tracks one selected type string shared by all rows.
     */
    public static final class BeautyListAdapter extends BindingAdapter<BeautyItem> {
        private final int layoutRes;
        /**
         * Starts as "", which equals no item type.
         */
        private String selectedType;

        public BeautyListAdapter(int layoutRes) {
            super(layoutRes);
            this.layoutRes = layoutRes;
            this.selectedType = "";
        }

        @Override
        protected void bindItem(BeautyItem item, DataBindingHolder holder) {
            // Relies on the constructor's mapping from mode to layout: beauty rows use
            // item_live_beauty, everything else uses the filter binding.
            if(layoutRes == R.layout.item_live_beauty) {
                bindIconItem(item, (IconPointItemBinding) holder.getBinding());
            } else {
                bindFilterItem(item, (IconTextItemBinding) holder.getBinding());
            }
            // Applies the changes now, so a recycled row does not briefly show its previous item's
            // state.
            holder.getBinding().executePendingBindings();
        }

        private void bindFilterItem(BeautyItem item, IconTextItemBinding binding) {
            // Selection is a string comparison on the item type; areEqual also tolerates nulls.
            boolean isSelected = Intrinsics.areEqual(selectedType, item.getType());
            TextView textName = binding.textLabel;
            textName.setText(item.getName());
            // When selected, the centre and start overlays are shown, and the label and the 1 dp
            // rounded frame on imageStart use the accent colour.
            if(isSelected){
                ImageView imageSelected = binding.imageCenter;
                CommonExtKt.visible(imageSelected);
                ImageView imageBg = binding.imageStart;
                CommonExtKt.visible(imageBg);
                binding.textLabel.setTextColor(CommonExtKt.getAccentColor());
                ImageLoader imgLoader = ImageLoader.getInstance();
                ImageView imageEnd = binding.imageEnd;
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.resourceId(item.getSelectedIcon());
                builder.enableRoundCorners();
                imgLoader.display(imageEnd, builder.build());

                ImageLoader imgLoader2 = ImageLoader.getInstance();
                ImageRequest.Builder builder2 = new ImageRequest.Builder();
                builder2.resourceId(R.drawable.color_black99);
                builder2.roundCornersWith(ScreenUtil.dpToPx(1.0F), CommonExtKt.getAccentColor());
                imgLoader2.display(imageBg, builder2.build());
            } else {
                // ARGB hex: white at alpha 0x66 (about 40 % opacity).
                binding.textLabel.setTextColor(Color.parseColor("#66FFFFFF"));
                ImageView imageCen = binding.imageCenter;
                CommonExtKt.gone(imageCen);
                ImageView imageBg = binding.imageStart;
                CommonExtKt.gone(imageBg);
                ImageLoader imgLoader = ImageLoader.getInstance();
                ImageView imageEnd = binding.imageEnd;
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.resourceId(item.getUnselectedIcon());
                builder.enableRoundCorners();
                imgLoader.display(imageEnd, builder.build());
            }
        }

        private void bindIconItem(BeautyItem item, IconPointItemBinding binding) {
            boolean isSelected = Intrinsics.areEqual(selectedType, item.getType());
            // Only mode 0 items reach this method, and their types are numeric ordinals. A
            // non-numeric type such as "origin" would throw NumberFormatException here.
            int type = Integer.parseInt(item.getType());
            boolean effectEnabled = isEffectEnabled(type);
            TextView textView = binding.nameText;
            textView.setText(item.getName());
            // Only this ImageView switches icon with selection.
            binding.iconImage.setImageResource(isSelected ? item.getSelectedIcon() : item.getUnselectedIcon());
            if (isSelected) {
                binding.nameText.setTextColor(CommonExtKt.getAccentColor());
                BackgroundBuilder.BuilderFactory factory = BackgroundBuilder.factory;
                ImageView pointImage = binding.pointImage;
                // The dot takes the accent colour when selected and 60 % white otherwise. Its
                // visibility is decided separately below.
                factory.create(pointImage).setSolidColor(CommonExtKt.getAccentColor(), ScreenUtil.dpToPxFloat(1.0F));

                ImageLoader imgLoader = ImageLoader.getInstance();
                ImageView actionImage = binding.actionImage;
                ImageRequest.Builder builder2 = new ImageRequest.Builder();
                builder2.resourceId(R.drawable.color_black4d);
                builder2.roundCornersWith(ScreenUtil.dpToPx(1.0F), CommonExtKt.getAccentColor());
                imgLoader.display(actionImage, builder2.build());

            } else {
                binding.nameText.setTextColor(Color.parseColor("#66FFFFFF"));
                BackgroundBuilder.BuilderFactory factory = BackgroundBuilder.factory;
                ImageView pointImage = binding.pointImage;
                factory.create(pointImage).setSolidColor(HSingApplication.getResColor(R.color.pure_white_60), ScreenUtil.dpToPxFloat(1.0F));

                ImageLoader imgLoader = ImageLoader.getInstance();
                ImageView actionImage = binding.actionImage;
                ImageRequest.Builder builder2 = new ImageRequest.Builder();
                // The unselected frame uses a transparent corner colour, so no coloured border
                // shows.
                builder2.resourceId(R.drawable.shape_bg_black7);
                builder2.roundCornersWith(ScreenUtil.dpToPx(1.0F), Color.TRANSPARENT);
                imgLoader.display(actionImage, builder2.build());
            }
            // The dot does not depend on selection: it appears only while the effect's stored
            // strength is non-zero.
            if (effectEnabled) {
                ImageView pointImage = binding.pointImage;
                pointImage.setVisibility(View.VISIBLE);
            }else{
                ImageView pointImage = binding.pointImage;
                pointImage.setVisibility(View.GONE);
            }
        }

        // An effect counts as enabled when its stored strength is not zero
        private boolean isEffectEnabled(int type) {
            // The key is the prefix plus the numeric type, e.g. type 3 reads
            // "key_beauty_new_live3". When nothing is stored, the effect's default value is used,
            // and the test is an exact float comparison with 0.
            return (SettingsStore.getInstance().getFloat("key_beauty_new_live" + type, BeautyEffectItem.getBeautyDefaultValue(type)) != 0.0F);
        }

        /**
         * Every row is rebound, because both the old and the new highlighted rows must change. The
         * type is not checked against the list, so an unknown one simply clears the highlight.
         */
        public final void selectType(String type) {
            selectedType = type;
            notifyDataSetChanged();
        }
    }

    /**
     * Immutable row data: the selection key, the icon for each state and the label.
     */
    public static final class BeautyItem {
        /**
         * Either an EFFECT_TYPE ordinal as a string or a filter key. It is matched against the
         * selected type and passed to the callback.
         */
        private final String type;
        private final int selectedIcon;
        private final int unselectedIcon;
        private final String name;

        public BeautyItem(String type, int selectedIcon, int unselectedIcon, String name) {
            this.type = type;
            this.selectedIcon = selectedIcon;
            this.unselectedIcon = unselectedIcon;
            this.name = name;
        }

        public final String getName() {
            return name;
        }

        public final int getUnselectedIcon() {
            return unselectedIcon;
        }

        public final int getSelectedIcon() {
            return selectedIcon;
        }

        public final String getType() {
            return type;
        }
    }
}
