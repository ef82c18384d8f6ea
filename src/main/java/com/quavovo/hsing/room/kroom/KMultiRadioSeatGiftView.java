/*
 * Shows a horizontal, selectable list of seat holders who can receive a gift, plus a toggle that
 * switches the adapter into select-all mode. Incoming seat lists are filtered in place, and the
 * view hides itself when nothing remains. getSendUids turns the adapter's selection into one
 * pipe-separated string.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.kroom.adapter.GiftSeatAdapter;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;

import java.util.ArrayList;
import java.util.List;

public class KMultiRadioSeatGiftView extends FrameLayout implements View.OnClickListener{

	private GiftSeatAdapter adapter;

	/**
	 * Mirrors the toggle's selected state. Each click flips it and setDatas resets it to false.
	 */
	private boolean selectAll;
	private TextView toggleView;

	public KMultiRadioSeatGiftView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Mutates the caller's list. It drops null seats, seats not held and the current user's own
	 * seat. Unless the current user is the owner, it then appends the owner converted to a seat
	 * entry. Decrementing i after a removal makes the loop re-read the index that the next element
	 * moved into.
	 */
	private void filterSeats(ArrayList<KRoomRadioSeatInfo> list) {
		if(list==null){return;}
		for (int i = 0; i < list.size(); i++) {
			KRoomRadioSeatInfo seat = list.get(i);
			if (seat == null || !seat.isHold() || seat.uid == HSingApplication.getInstance().getUserId()) {
				list.remove(seat);
				i--;
			}
		}
		if(!RoomModuleHub.getGiftModule().isOwner()){
			KRoomRadioSeatInfo audience = KRoomRadioSeatInfo.transformKUserInfo(RoomModuleHub.getGiftModule().getOwnerInfo());
			if(audience!=null){
				list.add(audience);
			}
		}
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_kroom_radio_gift_pop_select_view, this, true);
		toggleView = findViewById(R.id.toggle);
		toggleView.setText(HSingApplication.getResString(R.string.all_mic));
		toggleView.setSelected(false);
		toggleView.setOnClickListener(this);
		RecyclerView rv = findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		adapter = new GiftSeatAdapter(context);
		rv.setAdapter(adapter);

	}

	/**
	 * Reads the adapter, so it reflects the last list that reached setSeats. A later list that
	 * filtered down to empty is not counted.
	 */
	public boolean isSeatListEmpty(){
		List<KRoomRadioSeatInfo> seats = adapter.getSeats();
		return seats == null || seats.size() == 0;
	}

	/**
	 * Unlike setDatas, this keeps the current select-all state and mode. An empty or null list
	 * only hides the view and leaves the adapter's old seats in place.
	 */
	public void showSeats(ArrayList<KRoomRadioSeatInfo> seats){
		filterSeats(seats);
		// 设置数据
		if (seats != null && seats.size() != 0) {
			setVisibility(View.VISIBLE);
			adapter.setSeats(seats);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Example: selected uids 12 and 34 give "12|34"; no selection gives an empty string.
	 */
	public String getSendUids() {
		List<Integer> uids = adapter.getSelectedUids();
		if (uids.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Integer uid : uids) {
			sb.append(uid);
			sb.append("|");
		}
		// 删除末尾多余的 |
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Each click flips select-all and passes the new mode to the adapter.
		selectAll = !selectAll;

		toggleView.setSelected(selectAll);

		if (adapter != null) {
			adapter.setMultiSelectMode(selectAll);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	public void setCallback(GiftSeatAdapter.SelectionListener listener){
		if(adapter!=null){
			adapter.setListener(listener);
		}
	}

	public void setDatas(ArrayList<KRoomRadioSeatInfo> seats) {
		filterSeats(seats);
		// 设置数据
		if (seats != null && seats.size() != 0) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
			return;
		}
		selectAll = false;

		toggleView.setSelected(selectAll);

		adapter.setSeats(seats);
		adapter.setMultiSelectMode(selectAll);

	}

	/**
	 * The two-argument constructor delegates here, so the layout is inflated and the adapter
	 * exists before any setter runs.
	 */
	public KMultiRadioSeatGiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


}
