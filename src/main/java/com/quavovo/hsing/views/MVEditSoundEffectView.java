/*
 * Shows ten sound-effect choices as a four-column grid of icons with names, marking the selected
 * one and badging positions 5 to 9 as VIP. The owner sets the VIP flag, the current index and the
 * listener through setSelection. A tap on an unselected icon reports its index and whether it is
 * allowed, but the view does not change its own selection; the owner must call setSelectedIndex to
 * move the highlight. The name, icon and position data are aligned by index.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

/**
 * mv 编辑时用的音效控件
 */
public class MVEditSoundEffectView extends RecyclerView {

    /**
     * Indexed by adapter position alongside effectIcons; both must hold at least getItemCount()
     * entries.
     */
    public static  int[] EFFECT_NAME_RES_IDS = new int[]{
            R.string.record_room, R.string.ktv, R.string.concert, R.string.hall, R.string.noraml_effect,
            R.string.psychedelic,  R.string.vast,
            R.string.intangible, R.string.distant, R.string.pleasant_hearded
    };
    /**
     * -1 means nothing is selected, so no row shows the mask.
     */
    private int selectedIndex = -1;
    private boolean vipAllowed;
    private EffectAdapter adapter;
    private int[] effectIcons = {
            R.drawable.ic_effect_recordstudio,
            R.drawable.ic_effect_ktv,
            R.drawable.ic_effect_concert,
            R.drawable.ic_effect_hall,
            R.drawable.ic_effect_normal,
            R.drawable.ic_effect_vip1,
            R.drawable.ic_effect_vip2,
            R.drawable.ic_effect_vip3,
            R.drawable.ic_effect_vip4,
            R.drawable.ic_effect_vip5
    };

    public MVEditSoundEffectView(Context context) {
        super(context);
        init();
    }

    public MVEditSoundEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        adapter = new EffectAdapter();
        setLayoutManager(new GridLayoutManager(getContext(), 4));
        setAdapter(adapter);
        // The spacing decoration below is skipped in the layout editor; the grid and adapter are
        // still set up there.
        if (isInEditMode()) return;

        addItemDecoration(new ItemDecoration() {
            @Override public void getItemOffsets(final Rect outRect, final View v, final RecyclerView parent, final State state) {
                super.getItemOffsets(outRect, v, parent, state);
                int pos = parent.getChildAdapterPosition(v);
                // Example: a 1080px list with no padding and 68dp = 204px gives space 264 and
                // width 270. Columns 1 to 3 then get left offsets of 22, 44 and 66, which puts the
                // 204px icons at 0, 292, 584 and 876. That leaves even gaps of 88 (space/3), and
                // the last icon ends at the right edge.
                final int space = parent.getWidth() - ScreenUtil.dpToPx(68) * 4 - parent.getPaddingStart() - parent.getPaddingEnd();
                final int width = (parent.getWidth() - parent.getPaddingStart() - parent.getPaddingEnd()) / 4;
                int index = pos % 4;
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        // In right-to-left layouts the same amounts go on the right side,
                        // mirroring the columns.
                        if(UrlConfig.isRtlLanguage()){
                            outRect.right = space / 3 - (width - ScreenUtil.dpToPx(68));
                        }else {
                            outRect.left = space / 3 - (width - ScreenUtil.dpToPx(68));
                        }
                        break;
                    case 2:
                        if(UrlConfig.isRtlLanguage()){
                            outRect.right = (space / 3 + ScreenUtil.dpToPx(68) - width) * 2;
                        }else {
                            outRect.left = (space / 3 + ScreenUtil.dpToPx(68) - width) * 2;
                        }
                        break;
                    case 3:
                        if(UrlConfig.isRtlLanguage()){
                            outRect.right = width - ScreenUtil.dpToPx(68);
                        }else {
                            outRect.left = width - ScreenUtil.dpToPx(68);
                        }
                        break;
                    default:
                        break;
                }
                // Every item gets 14dp of space below it.
                outRect.bottom = ScreenUtil.dpToPx(14);
            }
        });

    }

    OnEffectSelectedListener listener;

    public void setSelection(boolean vipAllowed, int selectedIndex, OnEffectSelectedListener listener) {
        this.vipAllowed = vipAllowed;
        this.listener = listener;
        setSelectedIndex(selectedIndex);
    }

    /**
     * No refresh is triggered, so only rows bound after this call see the new flag.
     */
    public void setVipAllowed(boolean vipAllowed) {
        this.vipAllowed = vipAllowed;
    }

    public void setSelectedIndex(int selectedIndex) {
        // A repeated index is ignored. Otherwise every row is rebound so that the mask and name
        // color move.
        if (this.selectedIndex == selectedIndex)
            return;
        this.selectedIndex = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    public interface OnEffectSelectedListener {
        public void onEffectSelected2(int effectIndex, boolean vipAllowed);
    }

    static class EffectViewHolder extends ViewHolder {
        TextView nameView;
        ImageView iconView;
        View maskView;
        ImageView vipView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.sound_effect_tv);
            iconView = (ImageView) itemView.findViewById(R.id.sound_effect_iv);
            maskView = itemView.findViewById(R.id.ivMask);
            vipView = (ImageView) itemView.findViewById(R.id.sound_effect_vip);
        }
    }

    class EffectAdapter extends Adapter<EffectViewHolder> {
        @Override public int getItemCount() {
            return 10;
        }

        @Override public EffectViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_sound_effect_mvedit, parent, false);
            return new EffectViewHolder(view);
        }

        @Override public void onBindViewHolder(final EffectViewHolder holder, final int position) {
            // The position is stored under the icon's own id and the allowed flag under
            // tag_id_position. The click handler reads both from the tapped view, not from the
            // position captured at bind.
            holder.iconView.setTag(holder.iconView.getId(), position);
            holder.iconView.setBackgroundResource(effectIcons[position]);
            // Positions 0 to 4 are always allowed; 5 and up take vipAllowed as it was when the row
            // was bound.
            if (position < 5) {//免费
                holder.iconView.setTag(R.id.tag_id_position, true);
            } else {
                holder.iconView.setTag(R.id.tag_id_position, vipAllowed);
            }
            holder.iconView.setOnClickListener(v -> {
                int selectedIndex = (int) v.getTag(v.getId());
                boolean vipAllowed = (boolean) v.getTag(R.id.tag_id_position);
                // Tapping the current selection reports nothing; only the click tracking runs.
                if (selectedIndex != MVEditSoundEffectView.this.selectedIndex) {
                    listener.onEffectSelected2(selectedIndex, vipAllowed);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            holder.nameView.setText(ResourceHelper.getInstance().getString(EFFECT_NAME_RES_IDS[position]));
            // The selected row gets a pure_white name and a visible mask; other rows get
            // pure_white_60 and no mask.
            if (position == selectedIndex) {
                holder.nameView.setTextColor(HSingApplication.getResColor(R.color.pure_white));
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(getResources().getColor(R.color.pure_white_60));
                holder.maskView.setVisibility(View.GONE);
            }
            if (position >= 5)
                holder.vipView.setVisibility(VISIBLE);
            else
                holder.vipView.setVisibility(GONE);
        }
    }
}
