/*
 * Shows one page of selectable room modes as a horizontal list. The view inflates a RecyclerView
 * and gives it a ModeAdapter that reads the view's own items list. setDatas clears and refills
 * that list, and refresh redraws it after callers change the selected flags. Each row shows an
 * icon, a title and, for the selected item, a mark and a select icon. A tap passes the row's
 * ModeItem to the listener set through setCallback.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class KRoomModeView extends FrameLayout {
    private ModeAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so setDatas changes what the adapter shows
     * without rebuilding it.
     */
    private List<ModeItem> items = new ArrayList<>();

    public KRoomModeView(Context context) {
        this(context, null);
    }

    public KRoomModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KRoomModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_kroom_mode_recy_view, this, true);
        final RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        adapter = new ModeAdapter(context, items);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new RtlAwareItemDecoration() {
            @Override
            public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // No left gap before the first item. Each later item gets half of the width left
                // after two margins of 14.4dp and three 96dp items. For example, if those convert
                // to 43 px and 288 px on a 1080 px screen, the gap is (1080 - 86 - 864) / 2 = 65
                // px.
                int pos = parent.getChildLayoutPosition(view);
                if (pos > 0){
                    outRect.left = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(14.4f) * 2 - ScreenUtil.dpToPx(96.0f) * 3) / 2;
                }
            }
        });
    }

    public void setCallback(ModeAdapter.ModeClickListener listener) {
        adapter.setListener(listener);
    }

    /**
     * The caller's ModeItem objects are kept by reference, so later changes to their selected
     * flags appear after refresh. A null argument leaves the list empty.
     */
    public void setDatas(List<ModeItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Mode id, title, icon resource and selected flag for one row. The flag is read on each bind,
     * so callers change it and then call refresh.
     */
    public static class ModeItem {
        public ModeItem(int mode, String title, int iconRes, boolean selected) {
            this.mode = mode;
            this.title = title;
            this.iconRes = iconRes;
            this.selected = selected;
        }

        public int mode;
        public String title;
        public int iconRes;
        public boolean selected;
    }

    public static class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ModeViewHolder> {
        private Context context;
        private List<ModeItem> items;
        private ModeClickListener listener;

        ModeAdapter(Context context, List<ModeItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final ModeViewHolder holder, int position) {
            final ModeItem item = items.get(position);
            holder.iconView.setImageResource(item.iconRes);
            holder.nameView.setText(item.title);
            // The selected flag controls both the mark and the select icon, and they are hidden
            // with GONE rather than INVISIBLE.
            holder.markView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            holder.selectIconView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onModeClick(item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        @Override
        public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_recycle_item_kroom_mode, parent, false);
            return new ModeViewHolder(view);
        }

        public void setListener(ModeClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list was given.
            return items == null ? 0 : items.size();
        }

        private class ModeViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;

            private final TextView nameView;

            private final View markView;

            private final ImageView selectIconView;

            ModeViewHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(butterknife.R.id.icon);
                nameView = (TextView) view.findViewById(R.id.name);
                markView = view.findViewById(R.id.mark);
                selectIconView = (ImageView) view.findViewById(R.id.select_icon);
            }
        }

        public interface ModeClickListener {
            void onModeClick(ModeItem mode);
        }
    }
}
