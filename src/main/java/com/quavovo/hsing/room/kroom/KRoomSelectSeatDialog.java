/*
 * A bottom-anchored dialog fragment that lets the user pick a seat for a given room user, shown as
 * a four-column grid of the radio seat list. The user and an int type travel in the argument
 * Bundle from newInstance. onActivityCreated reads them back and builds the title and grid, so
 * setUserInfo only takes effect if it is called before that. When a seat is chosen the dialog
 * dismisses and, depending on type, either invites the user to that seat or confirms their apply
 * through KRoomJNI. It then reports the boolean result to an optional OnInviteResultListener.
 */
package com.quavovo.hsing.room.kroom;

import JNI.pack.KRoomJNI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.adapter.SeatSelectAdapter;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KRoomSelectSeatDialog extends BasicFragment implements SeatSelectAdapter.SeatSelectListener {
    private static final String TAG = KRoomSelectSeatDialog.class.getSimpleName();

    /**
     * Captured in onAttach and used for the layout manager and adapter in initViews.
     */
    private Context context;
    private Unbinder unbinder;

    @BindView(R.id.title) HSingTextXView mTitle;
    @BindView(R.id.rv_seats) RecyclerView mRvSeats;
    @BindView(R.id.line) View mLine;
    @BindView(R.id.cancel) HSingTextXView mCancel;

    private KRoomUserInfo userInfo;
    /**
     * Expected to be 1 or 2; any other value makes onSeatSelected throw after dismissing.
     */
    private int type;
    /**
     * List instance handed to the adapter; initViews refills it in place, so the adapter keeps the
     * same list.
     */
    private List<KRoomRadioSeatInfo> seats = new ArrayList<>();
    private OnInviteResultListener listener;

    /**
     * The keys written here are the ones readArguments reads back; keeping them in the Bundle lets
     * them survive fragment recreation.
     */
    public static KRoomSelectSeatDialog newInstance(KRoomUserInfo userInfo, int type) {
        KRoomSelectSeatDialog fragment = new KRoomSelectSeatDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KRoomUserInfo", userInfo);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Changes only the Bundle, not the userInfo field, so it matters only before readArguments
     * runs; without arguments it does nothing.
     */
    public void setUserInfo(KRoomUserInfo userInfo) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putSerializable("KRoomUserInfo", userInfo);
        }
    }

    public void setListener(OnInviteResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog title bar, and the KRoomModeDialog theme supplies the
        // rest of the look.
        setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_layout_kroom_select_seat, container, false);
        // The @BindView fields are valid only from here until unbind in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Nulled so a repeated onDestroyView does not unbind twice, which would throw.
        unbinder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Returns early when the fragment is not shown as a dialog, leaving the window settings
        // untouched.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        // This 0 is overwritten by setDimAmount(0.2f) at the end, so the dim behind the dialog
        // ends up at 0.2.
        params.dimAmount = 0.0f;
        params.flags = window.getAttributes().flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width and content height, pinned to the bottom edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.2f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be read first, because initViews dereferences userInfo for the title.
        readArguments();
        initViews();
    }

    private void initViews() {
        // The user's name fills the format argument of the title string; Locale.US keeps
        // formatting independent of the device locale.
        mTitle.setText(String.format(Locale.US, HSingApplication.getResString(R.string.please_select_seat), userInfo.getName()));
        mCancel.setText(HSingApplication.getResString(R.string.cancel));
        // The elements are copied into the field list, so the adapter works on a snapshot taken at
        // this moment.
        List<KRoomRadioSeatInfo> seats = RoomModuleHub.getRadioSeatModule().getSeatList();
        this.seats.clear();
        this.seats.addAll(seats);
        mRvSeats.setLayoutManager(new GridLayoutManager(context, 4));
        SeatSelectAdapter seatSelectAdapter = new SeatSelectAdapter(context, this.seats);
        seatSelectAdapter.setListener(this);
        mRvSeats.setAdapter(seatSelectAdapter);
        mRvSeats.setHasFixedSize(true);
        // The last argument, 4, matches the span count of the GridLayoutManager above.
        mRvSeats.addItemDecoration(new GridSpacingDecoration(0, 0, ScreenUtil.dpToPx(19.2f), ScreenUtil.dpToPx(9.6f), 4));
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            userInfo = (KRoomUserInfo) arguments.getSerializable("KRoomUserInfo");
            type = arguments.getInt("type");
        }
    }

    @OnClick(R.id.cancel)
    public void onViewClicked() {
        dismiss();
    }

    @Override
    public void onSeatSelected(int seatId) {
        // Dismissing first closes the dialog even if the JNI call fails or an unknown type throws
        // below.
        dismiss();
        boolean success = false;
        // Type 2 invites the user to the chosen seat; type 1 confirms the user's apply with a
        // fixed 1 as the middle argument, e.g. type 1 and seat 3 call confirmApply(uid, 1, 3).
        switch (type) {
            case 2:
                success = KRoomJNI.inviteSeat(userInfo.getUid(), seatId);
                break;
            case 1:
                success = KRoomJNI.confirmApply(userInfo.getUid(), 1, seatId);
                break;
            default:
                throw new IllegalArgumentException("KRoomSelectSeatDialog -> no such type : " + type);
        }
        // The listener is told both success and failure, along with the same userInfo and type.
        if (listener != null) {
            listener.onInviteResult(success, userInfo, type);
        }
    }

    /**
     * Implemented by the caller to learn the outcome of the JNI request for the selected seat.
     */
    public interface OnInviteResultListener {
        void onInviteResult(boolean succeeded, KRoomUserInfo userInfo, int type);
    }
}
