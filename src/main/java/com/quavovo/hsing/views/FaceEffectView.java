/*
 * Provides a horizontal filter picker. onFinishInflate finds the RecyclerView and attaches a
 * FilterAdapter that holds a fixed list of 15 filters, five of them VIP-only. The outer view owns
 * the state (selectedFilter and hideVip), and the adapter reads it while binding rows, so the
 * setters call notifyDataSetChanged to redraw. A tapped row reports its key, plus a flag that is
 * false when that row's VIP tag is showing. applyFilter loads state from the caller and may
 * immediately report a fallback to the first filter.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜选择View
 */
public class FaceEffectView extends LinearLayout {
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    /**
     * Empty at first, so no row is highlighted. equals is called on this value, so it must stay
     * non-null.
     */
    private String selectedFilter = "";
    /**
     * Optional for row clicks, which check it for null. applyFilter calls it without a check,
     * however.
     */
    OnFilterSelectListener listener;
    /**
     * When true, VIP tags are hidden, and tapping a VIP filter is reported as allowed.
     */
    private boolean hideVip;

    public FaceEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The five keys tested match the isVipOnly entries in loadFilters. If VIP tags are shown and
     * the saved filter is one of them, the listener is told to fall back to the first item
     * ("origin") with success true. Relies on the adapter built in onFinishInflate.
     */
    public void applyFilter(boolean hideVip, String selectedFilter, OnFilterSelectListener listener) {
        this.selectedFilter = selectedFilter;
        this.listener = listener;
        this.hideVip = hideVip;
        if (!hideVip &&
                (this.selectedFilter.equals("zhiganhui1")
                        || this.selectedFilter.equals("zhiganhui2")
                        || this.selectedFilter.equals("zhiganhui3")
                        || this.selectedFilter.equals("nuansediao1")
                        || this.selectedFilter.equals("nuansediao2"))
        ) {
            this.listener.onFilterSelected(adapter.filters.get(0).key, true);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * The null guard keeps a single adapter, so the filter list is loaded only once.
     */
    public void initView() {
        recyclerView = findViewById(R.id.ll_free_filter);
        if (adapter == null) {
            adapter = new FilterAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
    }

    public void setHideVip(boolean hideVip) {
        this.hideVip = hideVip;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Skips the redraw when the filter is unchanged. The current value must be non-null because
     * equals is called on it.
     */
    public void setSelectedFilter(String filter) {
        if (this.selectedFilter.equals(filter)) {
            return;
        }
        selectedFilter = filter;
        adapter.notifyDataSetChanged();
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        public List<FilterItem> filters;

        public FilterAdapter() {
            loadFilters();
        }

        /**
         * Appends to the list rather than replacing it; the constructor is its only caller here.
         * Each label is the group name plus a digit. For example, "xiaoqingxin3" is shown with the
         * suffix "2".
         */
        public void loadFilters() {
            if (filters == null) {
                filters = new ArrayList<>();
            }
            // 如果需要更多滤镜，这里手动映射
            filters.add(new FilterItem("origin", R.drawable.filter_none, HSingApplication.getResString(R.string.orig_video), false));
            filters.add(new FilterItem("ziran1", R.drawable.demo_icon_natural_1, HSingApplication.getResString(R.string.filter_name1) + "1", false));
            filters.add(new FilterItem("ziran2", R.drawable.demo_icon_natural_2, HSingApplication.getResString(R.string.filter_name1) + "2", false));
            filters.add(new FilterItem("ziran3", R.drawable.demo_icon_natural_3, HSingApplication.getResString(R.string.filter_name1) + "3", false));

            filters.add(new FilterItem("xiaoqingxin1", R.drawable.demo_icon_xiaoqingxin1, HSingApplication.getResString(R.string.filter_name2) + "1", false));
            filters.add(new FilterItem("xiaoqingxin3", R.drawable.demo_icon_xiaoqingxin3, HSingApplication.getResString(R.string.filter_name2) + "2", false));
            filters.add(new FilterItem("bailiang1", R.drawable.demo_icon_bailiang1, HSingApplication.getResString(R.string.filter_name3) + "1", false));
            filters.add(new FilterItem("bailiang2", R.drawable.demo_icon_bailiang2, HSingApplication.getResString(R.string.filter_name3) + "2", false));

            filters.add(new FilterItem("lengsediao1", R.drawable.demo_icon_fennen1, HSingApplication.getResString(R.string.filter_name4) + "1", false));
            filters.add(new FilterItem("lengsediao2", R.drawable.demo_icon_fennen2, HSingApplication.getResString(R.string.filter_name4) + "2", false));

            filters.add(new FilterItem("zhiganhui1", R.drawable.demo_icon_texture_gray1, HSingApplication.getResString(R.string.filter_name5) + "1", true));
            filters.add(new FilterItem("zhiganhui2", R.drawable.demo_icon_texture_gray2, HSingApplication.getResString(R.string.filter_name5) + "2", true));
            filters.add(new FilterItem("zhiganhui3", R.drawable.demo_icon_texture_gray3, HSingApplication.getResString(R.string.filter_name5) + "3", true));

            filters.add(new FilterItem("nuansediao1", R.drawable.demo_icon_nuansediao1, HSingApplication.getResString(R.string.filter_name6) + "1", true));
            filters.add(new FilterItem("nuansediao2", R.drawable.demo_icon_nuansediao2, HSingApplication.getResString(R.string.filter_name6) + "2", true));
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_beauty_effect, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FilterViewHolder holder, int position) {
            final FilterItem item = filters.get(position);
            holder.nameText.setText(item.label);
            holder.iconBg.setImageResource(item.iconRes);
            // The selected row shows a 26×16 dp check icon over a stroked dark background, and its
            // name turns red. Other rows hide the icon and use a faded white name.
            if (selectedFilter.equals(item.key)) {
                Drawable checkedIcon = getContext().getResources().getDrawable(R.drawable.beauty_selected);
                checkedIcon.setBounds(0, 0, ScreenUtil.dpToPx(26.0F), ScreenUtil.dpToPx(16.0F));
                holder.icon.setVisibility(View.VISIBLE);
                BackgroundBuilder.Companion.forView(holder.icon)
                        .setSolidStroke(HSingApplication.getResColor(R.color.black_60), ScreenUtil.dpToPx(23.0F), ScreenUtil.dpToPx(1.0F), HSingApplication.getResColor(R.color.color_fc3a3a));
                holder.icon.setImageDrawable(checkedIcon);
                holder.nameText.setTextColor(HSingApplication.getResColor(R.color.color_fc3a3a));
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.nameText.setTextColor(HSingApplication.getResColor(R.color.pure_white_40));
            }

            // The tag appears only for VIP-only items while hideVip is false. This visibility is
            // what the click handler later reports.
            if (item.isVipOnly && !hideVip) {
                holder.vipTag.setVisibility(View.VISIBLE);
            } else {
                holder.vipTag.setVisibility(View.GONE);
            }

            // The listener and the tag visibility are read at click time. So success reflects the
            // row as currently drawn: false exactly when a VIP tag is visible.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFilterSelected(item.key, holder.vipTag.getVisibility() != View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }


    class FilterViewHolder extends RecyclerView.ViewHolder {
        public HSingTextXView nameText;
        public RoundImageView1 iconBg;
        public ImageView icon;
        public HSingTextXView vipTag;

        public FilterViewHolder(View view) {
            super(view);
            iconBg = view.findViewById(R.id.icon_bg);
            icon = view.findViewById(butterknife.R.id.icon);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            nameText = view.findViewById(R.id.name);
            vipTag = view.findViewById(R.id.vip);
            // Builds the tag once per holder: a left-to-right theme gradient with three 9 dp
            // corners and one 1 dp corner.
            vipTag.setText(HSingApplication.getResString(R.string.vip_tag));

            BackgroundBuilder builder = BackgroundBuilder.Companion.forView(vipTag);
            builder.setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                            HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                    GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0F, 0, 0);
            builder.setCornerRadii2(ScreenUtil.dpToPx(9.0F), ScreenUtil.dpToPx(9.0F), ScreenUtil.dpToPx(1.0F), ScreenUtil.dpToPx(9.0F));

        }
    }

    /**
     * key is passed to the listener and compared with selectedFilter. label is the text shown, and
     * isVipOnly drives the VIP tag.
     */
    public static class FilterItem {

        public String key;
        public int iconRes;
        public String label;
        public boolean isVipOnly;


        public FilterItem(String key, int iconRes, String label, boolean isVipOnly) {
            this.key = key;
            this.iconRes = iconRes;
            this.label = label;
            this.isVipOnly = isVipOnly;

        }
    }

    public interface OnFilterSelectListener {
        /**
         * success is false when the tapped filter showed a VIP tag. The filter key is reported
         * either way.
         */
        public void onFilterSelected(String key, boolean success);
    }

}
