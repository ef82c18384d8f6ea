/*
 * Shows IM input function items, each as an icon with a text label taken from the item's resource
 * ids. Tapping either the icon or the label sends the same item to the IMFunClickListener set
 * through setOnFunClickListener, if there is one, and then records the click for analytics. The
 * item list is held by reference, and a null list counts as empty.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.IMFunItem;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.List;

public class IMFunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<IMFunItem> items;
    private IMFunClickListener listener;

    public IMFunAdapter(Context context, List<IMFunItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with a null parent, so the layout_ attributes on the item layout's root are not
        // turned into layout params here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_im_input_fun, null);
        return new IMFunHolder(itemView);
    }

    /**
     * Can be called before or after binding. The click handlers read the listener field at click
     * time, so a listener set later still takes effect.
     */
    public void setOnFunClickListener(IMFunClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 :items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((IMFunHolder)holder).bind(items.get(position));
    }

    private class IMFunHolder extends RecyclerView.ViewHolder {

        HSingTextXView textView;
        ImageView iconView;

        public IMFunHolder(View itemView) {
            super(itemView);
            textView = (HSingTextXView) itemView.findViewById(R.id.mHSingTextXView);
            iconView = (ImageView) itemView.findViewById(R.id.mImageView);
        }

        /**
         * New click listeners are set on every bind, so a recycled holder always reports the item
         * currently bound rather than the one it showed before.
         */
        public void bind(final IMFunItem item) {
            textView.setText(HSingApplication.getResString(item.getTextRes()));
            iconView.setBackgroundResource(item.getImageRes());
            iconView.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFunClick(item);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFunClick(item);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Receives the bound item itself when its icon or label is tapped.
     */
    public interface IMFunClickListener {
        void onFunClick(IMFunItem item);
    }
}
