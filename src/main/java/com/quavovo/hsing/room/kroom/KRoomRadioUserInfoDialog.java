/*
 * Shows a three-option menu for one room user: view the profile, move the user up to a seat, or
 * cancel. The user arrives as a Serializable argument under "data" and is read back in
 * onActivityCreated. The seat option is enabled only when the radio seat module allows seating and
 * the user is not already seated. Each option dismisses the dialog first and then calls the
 * UserInfoActionListener, if one is set.
 */
package com.quavovo.hsing.room.kroom;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;

public class KRoomRadioUserInfoDialog extends BasicFragment {
    private static final String TAG = KRoomRadioUserInfoDialog.class.getSimpleName();
    private KRoomUserInfo userInfo;

    /**
     * Receives the chosen action along with the user shown in the dialog.
     */
    public interface UserInfoActionListener {
        void onUserInfo(KRoomUserInfo userInfo);
        void onUpSeat(KRoomUserInfo userInfo);
    }

    @BindView(R.id.user_info)
    HSingTextXView mUserInfo;
    @BindView(R.id.up_seat)
    HSingTextXView mUpSeat;
    @BindView(R.id.cancel)
    HSingTextXView mCancel;

    private Unbinder unbinder;
    private KRoomRadioUserInfoDialog.UserInfoActionListener listener;

    /**
     * userInfo must be non-null by now, set by newInstance or setUserInfo, because its uid is read
     * for the seat check.
     */
    private void initViews() {
        readArguments();
        mUserInfo.setText(HSingApplication.getResString(R.string.look_info));
        mUpSeat.setText(HSingApplication.getResString(R.string.kroom_radio_hold_up_seat));
        mCancel.setText(HSingApplication.getResString(R.string.cancel));

        // A disabled view gets no clicks, so onUpSeat can fire only when this check passed during
        // view setup.
        if (RoomModuleHub.getRadioSeatModule().canUpSeat() && !RoomModuleHub.getRadioSeatModule().isSeated(userInfo.getUid())) {
            mUpSeat.setTextColor(HSingApplication.getResColor(R.color.pure_black));
            mUpSeat.setEnabled(true);
        } else {
            mUpSeat.setTextColor(HSingApplication.getResColor(R.color.gray));
            mUpSeat.setEnabled(false);
        }
    }

    public static KRoomRadioUserInfoDialog newInstance(KRoomUserInfo userInfo) {
        KRoomRadioUserInfoDialog fragment = new KRoomRadioUserInfoDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overwrites the field set by setUserInfo whenever arguments exist, which is why setUserInfo
     * writes the arguments too.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            userInfo = (KRoomUserInfo) args.getSerializable("data");
        }
    }

    public void setListener(KRoomRadioUserInfoDialog.UserInfoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Updates both the field and the stored argument, so the next initViews, or a recreated
     * fragment, uses this user; without arguments only the field changes.
     */
    public void setUserInfo(KRoomUserInfo userInfo) {
        this.userInfo = userInfo;

        Bundle args = getArguments();
        if (args != null) {
            args.putSerializable("data", userInfo);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_layout_kroom_radio_user_info, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog there is no window to size, so the method returns early.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }

        WindowManager.LayoutParams attrs = window.getAttributes();
        // A zero dim amount with FLAG_DIM_BEHIND keeps the background undimmed; the window is
        // 250dp wide, wraps its height and is centred.
        attrs.dimAmount = 0.0f;
        attrs.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        attrs.width = ScreenUtil.dpToPx(250.0F);
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attrs);
        window.setGravity(Gravity.CENTER);
    }

    @OnClick
    public void onViewClicked(View v) {
        // Every branch dismisses before notifying, so the listener runs after dismiss has been
        // called.
        switch (v.getId()) {
            case R.id.user_info:
                dismiss();
                if (listener != null) {
                    listener.onUserInfo(userInfo);
                }
                break;
            case R.id.up_seat:
                dismiss();
                if (listener != null) {
                    listener.onUpSeat(userInfo);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
