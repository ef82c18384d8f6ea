/*
 * Asks the user to accept a seat invite within ten seconds and sends the answer through
 * KRoomJNI.answerSeatInvite: 1 on confirm, 0 on any other dismissal. show resets countDown and
 * starts a chain of one-second handler ticks, which refresh the label and dismiss at zero.
 * onDismiss stops the ticks and sends the decline unless the confirm button set confirmed first.
 * The inviter uid travels in the fragment arguments and is read back in onActivityCreated.
 */
package com.quavovo.hsing.room.kroom;

import JNI.pack.KRoomJNI;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;

import java.util.Locale;

public class KRoomRadioUpSeatDialog extends BasicFragment {
    private static final String TAG = KRoomRadioUpSeatDialog.class.getSimpleName();
    private int inviteUid;

    @BindView(R.id.title)
    HSingTextXView mTitle;
    @BindView(R.id.cancel)
    HSingTextXView mCancel;
    @BindView(R.id.count_down)
    HSingTextXView mCountDown;
    @BindView(R.id.confirm)
    HSingTextXView mConfirm;

    private Unbinder unbinder;
    /**
     * Created with the no-argument constructor, so ticks run on the looper of the thread that
     * builds the dialog; onDismiss removes every pending tick.
     */
    private Handler handler = new Handler();
    private int countDown = 10;
    private KRoomRadioUpSeatDialog.ConfirmListener listener;
    /**
     * Set only by the confirm button, before dismiss, so that onDismiss can tell an accept from a
     * cancel or a timeout.
     */
    private boolean confirmed;

    /**
     * Runs after the views are bound; resetting confirmed makes a reused instance start as
     * unanswered.
     */
    private void initViews() {
        readArguments();
        mTitle.setText(HSingApplication.getResString(R.string.kroom_radio_up_seat_dialog_title));
        mCancel.setText(HSingApplication.getResString(R.string.kroom_radio_up_seat_dialog_cancel));
        mConfirm.setText(HSingApplication.getResString(R.string.kroom_radio_up_seat_dialog_confirm));
        mCountDown.setText(String.format(Locale.US,
                HSingApplication.getResString(R.string.kroom_radio_up_seat_dialog_count_down), countDown));
        confirmed = false;
    }

    public static KRoomRadioUpSeatDialog newInstance(int inviteUid) {
        KRoomRadioUpSeatDialog fragment = new KRoomRadioUpSeatDialog();
        Bundle args = new Bundle();
        args.putInt("invite_uid", inviteUid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, inviteUid stays 0.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            inviteUid = args.getInt("invite_uid");
        }
    }

    /**
     * Each tick reposts itself one second later. Starting from 10, the label reads 9 after one
     * second; on the tenth tick countDown reaches 0 and the dialog closes. mCountDown is
     * null-checked because unbind clears it once the view is destroyed.
     */
    private void startCountDown() {
        handler.postDelayed(() -> {
            countDown--;
            if (countDown <= 0) {
                if (isShowing()) {
                    dismissAllowingStateLoss();
                }
                return;
            }

            if (mCountDown != null) {
                mCountDown.setText(String.format(Locale.US,
                        HSingApplication.getResString(R.string.kroom_radio_up_seat_dialog_count_down), countDown));
            }
            startCountDown();
        }, 1000);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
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
            rootView = inflater.inflate(R.layout.dialog_layout_kroom_radio_up_seat, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Zeroing countDown and removing callbacks keeps a tick that is already posted from
        // reposting or dismissing again.
        countDown = 0;
        handler.removeCallbacksAndMessages(null);
        // Covers cancel, a tap on the countdown, the timeout and any other dismissal.
        if (!confirmed) {
            KRoomJNI.answerSeatInvite(inviteUid, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            LogUtil.logDebug(TAG, "window can not be null.");
            return;
        }

        WindowManager.LayoutParams attrs = window.getAttributes();
        // A zero dim amount with FLAG_DIM_BEHIND leaves the background undimmed.
        attrs.dimAmount = 0.0f;
        attrs.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity can not be null.");
            return;
        }

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The window is fixed at 250dp wide, its height follows the content, and it is centred.
        attrs.width = ScreenUtil.dpToPx(250.0F);
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attrs);
        window.setGravity(Gravity.CENTER);
    }

    @OnClick({R.id.cancel, R.id.count_down, R.id.confirm})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.count_down:
                confirmed = false;
                dismiss();
                break;
            case R.id.confirm:
                // confirmed must be set before dismiss; otherwise onDismiss would send a decline
                // as well.
                confirmed = true;
                KRoomJNI.answerSeatInvite(inviteUid, 1);
                dismiss();
                // The listener runs after the accept has been sent and dismiss has been called.
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Every show restarts the count at 10, so a reused instance gets the full ten seconds.
        super.show(manager, tag);
        countDown = 10;
        startCountDown();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
