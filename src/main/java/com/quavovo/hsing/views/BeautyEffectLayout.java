package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.BeautyEffectItem;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;

import java.util.ArrayList;

/**
 * Shows a horizontal RecyclerView of beauty effects, one item per EFFECT_TYPE value, built from
 * the resource arrays of names and paired icons. The item at selectedIndex gets a red stroke, the
 * second icon and red text. Every other item uses the first icon and dim text. An item shows a
 * small dot when its stored strength, read under smoothKey plus its position, is non-zero. A click
 * only reports the effect to the listener; the selection moves when the caller calls setChoose.
 * onFinishInflate creates the adapter, so refresh and setChoose must come after inflation, while
 * setHideVip checks for null.
 */
public class BeautyEffectLayout extends LinearLayout {

    private RecyclerView recyclerView;
    private EffectAdapter adapter;
    private EffectChangeListener listener;

    /**
     * Compared against adapter positions, and those positions equal the effect ordinals.
     */
    private int selectedIndex = 0;
    private boolean hideVip = false;
    private String smoothKey;

    public BeautyEffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Re-binds every item, which re-reads the stored strengths, so the dots reflect values changed
     * elsewhere.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setHideVip(boolean hideVip) {
        this.hideVip = hideVip;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRecycler();
    }

    public void initRecycler() {
        adapter = new EffectAdapter();
        // The inflated layout must contain a RecyclerView with id effect_layout.
        recyclerView = findViewById(R.id.effect_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only moves the highlight. No listener is called.
     */
    public void setChoose(int typeIndex) {
        this.selectedIndex = typeIndex;
        adapter.notifyDataSetChanged();
    }

    public void setOnBeautyEffectChangeListener(EffectChangeListener listener) {
        this.listener = listener;
    }

    class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {

        private ArrayList<BeautyEffectItem> items = new ArrayList<>();

        public EffectAdapter() {
            super();
            // The three arrays are indexed by effect ordinal and need at least as many entries as
            // EFFECT_TYPE has values. A missing drawable entry resolves to resource id 0.
            TypedArray drawables1 = getResources().obtainTypedArray(R.array.beauty_drawable1);
            TypedArray drawables2 = getResources().obtainTypedArray(R.array.beauty_drawable2);
            String[] names = getResources().getStringArray(R.array.beauty_name);
            for (int i = 0; i < BeautyEffectItem.EFFECT_TYPE.values().length; i++) {
                // values()[i].ordinal() equals i, so each item's type matches its list position.
                // Items at index 8 and above are flagged VIP.
                items.add(new BeautyEffectItem(BeautyEffectItem.EFFECT_TYPE.values()[i].ordinal(),
                        names[i],
                        drawables1.getResourceId(i, 0),
                        drawables2.getResourceId(i, 0),
                        i >= 8));
            }
            // TypedArrays are recycled after their ids are copied out.
            drawables1.recycle();
            drawables2.recycle();
        }

        @Override
        public void onBindViewHolder(EffectViewHolder holder, int position) {
            final BeautyEffectItem item = items.get(position);
            holder.nameView.setText(item.name);

            // Both branches set the background, icon and text color, so a recycled holder never
            // keeps the look of its previous item.
            if (selectedIndex == position) {
                BackgroundBuilder.factory.setView(holder.iconBg).setSolidStroke(HSingApplication.getResColor(R.color.black_30),
                        ScreenUtil.dpToPx(23),
                        ScreenUtil.dpToPx(1),
                        HSingApplication.getResColor(R.color.color_fc3a3a));
                holder.icon.setImageResource(item.iconId2);
                holder.nameView.setTextColor(HSingApplication.getResColor(R.color.color_fc3a3a));
            } else {
                BackgroundBuilder.factory.setView(holder.iconBg).setSolidColor(HSingApplication.getResColor(R.color.black_30),
                        ScreenUtil.dpToPx(23));
                holder.icon.setImageResource(item.iconId1);
                holder.nameView.setTextColor(HSingApplication.getResColor(R.color.pure_white_40));
            }

            // The VIP tag shows only for VIP items while hideVip is false. The click handler reads
            // this same visibility.
            if (item.isVip && !hideVip) {
                holder.vipView.setVisibility(VISIBLE);
            } else {
                holder.vipView.setVisibility(GONE);
            }
            boolean isEffective;
            // Each effect is checked under the key smoothKey + position, with its own default for
            // when nothing is stored. For example, an unset whitening value defaults to 0.5, which
            // is non-zero, so its dot shows, while an unset red value defaults to 0 and hides the
            // dot. A null smoothKey concatenates as "null" followed by the position.
            if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_WHITE.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0.5f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_SMOOTH.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0.5f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE1.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0.45f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_BIG_EYE.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0.3f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE2.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_FACE3.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0.1f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_RED.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_TOOTH.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_LIGHT_EYE.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_JAW.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_NOSE.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0f) != 0;
            } else if (position == BeautyEffectItem.EFFECT_TYPE.TYPE_MOUTH.ordinal()) {
                isEffective = SettingsStore.getInstance().getFloat2(smoothKey + position, 0f) != 0;
            } else {
                isEffective = false;
            }
            if (isEffective) {
                holder.pointView.setVisibility(VISIBLE);
                // The dot is red for the selected item and translucent white otherwise.
                if (selectedIndex == position) {
                    BackgroundBuilder.factory.setView(holder.pointView).setSolidColor(HSingApplication.getResColor(R.color.color_fc3a3a), ScreenUtil.dpToPx(1));
                } else {
                    BackgroundBuilder.factory.setView(holder.pointView).setSolidColor(HSingApplication.getResColor(R.color.pure_white_60), ScreenUtil.dpToPx(1));
                }
            } else {
                holder.pointView.setVisibility(GONE);
            }
            // A new listener is set on every bind and captures this binding's item, so a recycled
            // view reports the effect it currently shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        // The second argument is true whenever the VIP tag is not visible.
                        // That covers non-VIP items and the hideVip case.
                        listener.onEffectSelected(item.type, holder.vipView.getVisibility() != View.VISIBLE);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_beauty_effect, parent, false);
            return new EffectViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {

        public RoundImageView1 iconBg;
        public ImageView icon;
        public HSingTextXView nameView;
        public HSingTextXView vipView;
        public ImageView pointView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            iconBg = itemView.findViewById(R.id.icon_bg);
            icon = itemView.findViewById(R.id.icon);
            // Forces the icon to a 27dp square, whatever size the item layout gives it.
            icon.getLayoutParams().height = icon.getLayoutParams().width = ScreenUtil.dpToPx(27);
            nameView = itemView.findViewById(R.id.name);
            vipView = itemView.findViewById(R.id.vip);
            pointView = itemView.findViewById(R.id.point);
            // The VIP tag text and gradient background do not depend on position, so they are set
            // once per holder instead of on every bind.
            vipView.setText(HSingApplication.getResString(R.string.vip_tag));
            BackgroundBuilder builder = BackgroundBuilder.factory.setView(vipView);
            builder.setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                    HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                    GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0f,
                    0, 0);
            builder.setCornerRadii2(ScreenUtil.dpToPx(9), ScreenUtil.dpToPx(9), ScreenUtil.dpToPx(1), ScreenUtil.dpToPx(9));
        }
    }

    public void setSmoothKey(String smoothKey) {
        this.smoothKey = smoothKey;
    }

    public interface EffectChangeListener {
        /**
         * index receives the item's type, which is its effect ordinal.
         */
        void onEffectSelected(int index, boolean cancel);
    }
}
