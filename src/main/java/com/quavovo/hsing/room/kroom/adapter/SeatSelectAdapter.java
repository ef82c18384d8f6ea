/*
 * Draws a fixed grid of eight numbered seat buttons and reports the zero-based index of a clicked
 * seat. Each button's enabled state comes from the seat list given at construction. A seat is
 * enabled only if it is marked enabled and nobody holds it, while indices past the end of that
 * list are shown enabled.
 */
package com.quavovo.hsing.room.kroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;

import java.util.ArrayList;
import java.util.List;

public class SeatSelectAdapter extends RecyclerView.Adapter<SeatSelectAdapter.SeatSelectHolder> implements View.OnClickListener {

    private Context context;
    private SeatSelectListener listener;
    /**
     * Copy of the caller's seats, fixed after construction; it may hold fewer than eight entries.
     */
    private final List<KRoomRadioSeatInfo> seats;

    public SeatSelectAdapter(Context context, List<KRoomRadioSeatInfo> seats) {
        this.context = context;
        this.seats = new ArrayList<>();
        this.seats.addAll(seats);
    }

    @Override
    public void onBindViewHolder(@NonNull SeatSelectHolder holder, int p) {
        // The tag is the row index; onClick reads it back and passes it on unchanged.
        holder.seatText.setTag(p);
        holder.seatText.setOnClickListener(this);
        // The label is one-based: index 0 shows "1" and index 7 shows "8".
        holder.seatText.setText(String.valueOf(p + 1));
        // Rows beyond the seat list have no info, so they are shown enabled; with five seats,
        // indices 5 to 7 are enabled.
        if (p >= seats.size()) {
            holder.seatText.setEnabled(true);
            return;
        }

        KRoomRadioSeatInfo info = seats.get(p);
        // isHold is true for any uid above 0, so a seat that is occupied or not enabled is shown
        // disabled.
        if (info.enable && !info.isHold()) {
            holder.seatText.setEnabled(true);
        } else {
            holder.seatText.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at eight, whatever the size of the seat list.
        return 8;
    }

    @NonNull
    @Override
    public SeatSelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_kroom_multi_radio_select_seat, parent, false);
        return new SeatSelectHolder(view);
    }

    public void setListener(SeatSelectListener l) {
        listener = l;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int seat = (int) v.getTag();
        if (listener != null) listener.onSeatSelected(seat);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface SeatSelectListener {
        void onSeatSelected(int seat);
    }

    static class SeatSelectHolder extends RecyclerView.ViewHolder {

        private final TextView seatText;

        SeatSelectHolder(@NonNull View itemView) {
            super(itemView);
            seatText = itemView.findViewById(R.id.seat);
        }
    }
}
