/*
 * Shows a bottom sheet that lets a viewer apply for a link with the speaker, cancel a pending
 * application or hang up an active link, and lets the host hang up the link. The state is an int
 * from 0 to 2 that resolveLinkState derives from the room view model's speaker uid and last call
 * time and from the host flag. applyLinkState turns that int into view visibility, button text,
 * avatars, the animation and the countdown. Clicks on textTwo move the state along through
 * LiveRoomJNI calls, and LiveData observers re-derive the state and dismiss the sheet when the
 * call list turns off or the mic state reaches its closing value. The room view model's
 * lastCallTime is the shared marker of a pending application: it is set on apply and cleared on
 * cancel, on expiry and on hangup.
 */
package com.quavovo.hsing.room.live.views;

import JNI.pack.LiveRoomJNI;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.SvgaGiftBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.agora.bigo.VideoImpl;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * 连麦状态弹窗，可以是：连麦成功，取消呼叫，申请呼叫
 */
public final class LiveLinkStateDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Only cleared, in clearCachedViews; nothing in this class ever puts entries into it.
     */
    private HashMap cachedViews;

    /**
     * Set in onCreateView and read by every view update, so no method that touches binding may run
     * before onCreateView.
     */
    private SvgaGiftBinding binding;

    /**
     * At most one countdown runs at a time: startCountdown cancels the previous timer before it
     * creates a new one, and states 0 and 1 and onDestroyView cancel it too.
     */
    private CountDownTimer countDownTimer;

    /**
     * All three lazies resolve through the same shared ViewModelStoreProvider, so this dialog sees
     * the same view model instances as the rest of the room.
     */
    private final Lazy roomViewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveRoomViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);

    private final LiveRoomViewModel getRoomViewModel() {
        return (LiveRoomViewModel)roomViewModelDelegate.getValue();
    }

    private final Lazy linkViewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);

    private final LiveViewModel getLinkViewModel() {
        return (LiveViewModel)linkViewModelDelegate.getValue();
    }

    private final Lazy dialogHelperDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LiveRoomResultViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);

    private final LiveRoomResultViewModel getDialogHelper() {
        return (LiveRoomResultViewModel)dialogHelperDelegate.getValue();
    }

    /**
     * Called from onActivityCreated after initView, so the first render comes from
     * resolveLinkState and the observers only handle later changes.
     */
    private final void observeViewModels() {
        // Each observer is bound to the view lifecycle owner, so it stops firing once
        // onDestroyView runs and can't touch a binding that no longer exists.
        getRoomViewModel().getTurnCallList().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                LiveLinkStateDialog.this.applyLinkState(LiveLinkStateDialog.this.resolveLinkState());
                // The state is refreshed first and the sheet is dismissed afterwards, so a false
                // value still leaves the views consistent before they close.
                if (!it) {
                    LiveLinkStateDialog.this.dismiss();
                }

            }
        });
        getRoomViewModel().getSpeakerUid().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public final void onChanged(Integer it) {
                int myUid = LiveRoomJNI.getMyUid();
                // Forces the linked layout as soon as this user becomes the speaker, without going
                // through resolveLinkState.
                if (it != null && it.intValue() == myUid) {
                    LiveLinkStateDialog.this.applyLinkState(1);
                }

            }
        });
        SingleLiveEvent micStateEvent = getRoomViewModel().getMicStateEvent();
        LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
        // A SingleLiveEvent, so each mic state change reaches this observer only once.
        micStateEvent.observe(viewLifecycleOwner, new Observer<Integer>() {
            @Override
            public final void onChanged(Integer state) {
                LiveLinkStateDialog.this.applyLinkState(LiveLinkStateDialog.this.resolveLinkState());
                // The closing value depends on the role: the host closes on mic state 0 and a
                // viewer closes on mic state 1, and any other value only refreshes the layout.
                if (LiveLinkStateDialog.this.getLinkViewModel().isHost()) {
                    if (state != null && state.intValue() == 0) {
                        LiveLinkStateDialog.this.dismiss();
                    }
                } else if (state != null && state.intValue() == 1) {
                    LiveLinkStateDialog.this.dismiss();
                }

            }
        });
    }

    /**
     * @param status 0: not linked, 1: linked, 2: waiting for the application to be accepted
     */
    private final void applyLinkState(int status) {
        // Both infos may be null; each avatar URL below then falls back to an empty string.
        LRoomUserInfo selfInfo = LiveRoomJNI.getCurrentRoomUserInfo();
        LRoomUserInfo speakerInfo = this.getRoomViewModel().getSpeakerInfo();
        switch (status) {
            // Not linked: stops any countdown and the animation, hides both avatars, and turns the
            // button into "apply link".
            case 0:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                CommonExtKt.gone(binding.textThree);
                CommonExtKt.visible(binding.textFour);
                CommonExtKt.gone(binding.textFive);
                CommonExtKt.gone(binding.textOne);
                CommonExtKt.gone(binding.imageBadge);
                CommonExtKt.gone(binding.imageIcon);
                binding.textTwo.setSelected(true);
                binding.textTwo.setText(CommonExtKt.getStringRes(R.string.live_apply_link));
                CommonExtKt.gone(binding.svgaView);
                binding.svgaView.stopAnimation();
                break;
            // Linked: shows both avatars and the animation, and turns the button into "close
            // link"; the countdown is cancelled because no application is pending any more.
            case 1:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                CommonExtKt.visible(binding.textThree);
                CommonExtKt.gone(binding.textFour);
                CommonExtKt.gone(binding.textFive);
                CommonExtKt.gone(binding.textOne);
                CommonExtKt.visible(binding.imageBadge);
                CommonExtKt.visible(binding.imageIcon);
                binding.textTwo.setSelected(true);
                binding.textTwo.setText(CommonExtKt.getStringRes(R.string.live_close_link));
                CommonExtKt.visible(binding.svgaView);
                binding.svgaView.startAnimation();
                ImageLoader linkedLoader = ImageLoader.getInstance();
                ImageView linkedTarget = binding.imageBadge;
                ImageRequest.Builder linkedRequest = new ImageRequest.Builder();
                linkedRequest.fallbackRes(R.drawable.login_ic_hp_nor);
                linkedRequest.enableRoundCorners();
                // Our own avatar goes in imageBadge and the speaker's goes in imageIcon; the same
                // pair is loaded again in state 2.
                linkedRequest.url(selfInfo != null && selfInfo.avatar != null ? selfInfo.avatar : "");
                linkedLoader.display(linkedTarget, linkedRequest.build());
                linkedLoader = ImageLoader.getInstance();
                linkedTarget = binding.imageIcon;
                linkedRequest = new ImageRequest.Builder();
                linkedRequest.fallbackRes(R.drawable.login_ic_hp_nor);
                linkedRequest.enableRoundCorners();
                linkedRequest.url(speakerInfo != null && speakerInfo.avatar != null ? speakerInfo.avatar : "");
                linkedLoader.display(linkedTarget, linkedRequest.build());
                break;
            // Waiting: starts the countdown in textOne and turns the button into "cancel apply";
            // only here is textTwo deselected.
            case 2:
                this.startCountdown();
                CommonExtKt.gone(binding.textThree);
                CommonExtKt.gone(binding.textFour);
                CommonExtKt.visible(binding.textFive);
                CommonExtKt.visible(binding.textOne);
                CommonExtKt.visible(binding.imageBadge);
                binding.textTwo.setText(CommonExtKt.getStringRes(R.string.live_cancel_apply));
                CommonExtKt.visible(binding.imageIcon);
                binding.textTwo.setSelected(false);
                CommonExtKt.visible(binding.svgaView);
                binding.svgaView.startAnimation();
                ImageLoader waitingLoader = ImageLoader.getInstance();
                ImageView waitingTarget = binding.imageBadge;
                ImageRequest.Builder waitingRequest = new ImageRequest.Builder();
                waitingRequest.fallbackRes(R.drawable.login_ic_hp_nor);
                waitingRequest.enableRoundCorners();
                waitingRequest.url(selfInfo != null && selfInfo.avatar != null ? selfInfo.avatar : "");
                waitingLoader.display(waitingTarget, waitingRequest.build());
                waitingLoader = ImageLoader.getInstance();
                waitingTarget = binding.imageIcon;
                waitingRequest = new ImageRequest.Builder();
                waitingRequest.fallbackRes(R.drawable.login_ic_hp_nor);
                waitingRequest.enableRoundCorners();
                waitingRequest.url(speakerInfo != null && speakerInfo.avatar != null ? speakerInfo.avatar : "");
                waitingLoader.display(waitingTarget, waitingRequest.build());
        }

    }

    /**
     * Returns 1 for the host every time. For a viewer it returns 1 when the speaker uid equals
     * their own uid, otherwise 2 when lastCallTime is non-zero, otherwise 0. For example, a viewer
     * with uid 42, speaker uid 0 and a recorded call time gets 2.
     */
    private final int resolveLinkState() {
        // A speaker uid that is not set is read as 0.
        Integer speakerUid = CommonExtKt.getValueOrDefault(getRoomViewModel().getSpeakerUid(), 0);
        int state;
        if (!this.getLinkViewModel().isHost()) {
            int myUid = LiveRoomJNI.getMyUid();
            if (speakerUid != null && speakerUid.intValue() == myUid) {
                state = 1;
                return state;
            }

            // a pending application is marked by a non-zero call time
            if (this.getRoomViewModel().getLastCallTime() != 0L) {
                state = 2;
            } else {
                state = 0;
            }
        } else {
            // The host is always treated as linked, so the host's button always offers a hangup.
            state = 1;
        }

        return state;
    }

    /**
     * Renders the current state first, then styles the root with a dark fill and 14 dp rounding on
     * the top two corners only, to match the bottom placement set in onStart.
     */
    private final void initView() {
        this.applyLinkState(this.resolveLinkState());
        View root = this.binding.getRoot();

        BackgroundBuilder background = BackgroundBuilder.Companion.create(root);
        background.setSolidColor(Color.parseColor("#F219161F"), 0.0F);
        background.setCornerRadii2(ScreenUtil.dpToPxFloat(14.0F), ScreenUtil.dpToPxFloat(14.0F), 0.0F, 0.0F);
    }

    /**
     * The time left is measured from the stored lastCallTime and not from now, so reopening the
     * dialog resumes the same deadline. For example, an application made 90 s ago gives 600000 −
     * 90000 = 510000 ms, and textOne shows 510.
     */
    private final void startCountdown() {
        // an application expires 10 minutes after it was made
        long remainTime = 600000L - (System.currentTimeMillis() - this.getRoomViewModel().getLastCallTime());
        TextView countdownView = this.binding.textOne;
        // The first text is raw seconds; every tick after that replaces it with the TimeFormatUtil
        // format.
        countdownView.setText(String.valueOf(remainTime / 1000));
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // The duration can be zero or negative once more than 10 minutes have passed; Android's
        // CountDownTimer then calls onFinish at once when started, which resets the state to 0.
        countDownTimer = new CountDownTimer(remainTime, 1000L) {
            @Override
            public void onFinish() {
                // On expiry the pending marker is cleared before the layout is reset, so that a
                // later resolveLinkState returns 0 and not 2.
                LiveLinkStateDialog.this.getRoomViewModel().setLastCallTime(0L);
                LiveLinkStateDialog.this.applyLinkState(0);
                LiveRoomJNI.cancelApplyCall();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Recomputed from the wall clock on each tick rather than taken from
                // millisUntilFinished, so the text stays tied to lastCallTime.
                long remainTime = 600000L - (System.currentTimeMillis() - LiveLinkStateDialog.this.getRoomViewModel().getLastCallTime());
                TextView countdownView = LiveLinkStateDialog.this.binding.textOne;
                countdownView.setText(TimeFormatUtil.formatDuration(remainTime / 1000));
            }
        };
        if (this.countDownTimer != null) {
            this.countDownTimer.start();
        }

    }

    /**
     * Runs after onCreateView, so binding is set by now. The click listener, the first render and
     * the observers are wired in that order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.binding.setClickListener(this);
        this.initView();
        this.observeViewModels();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only textTwo acts on the state; every click, textTwo or not, is still passed to the
        // analytics tracker at the end.
        if (Objects.equals(v, this.binding.textTwo)) {
            // The state is re-derived on each click rather than cached, so it reflects LiveData
            // changes made since the last render.
            int linkStatus = this.resolveLinkState();
            switch (linkStatus) {
                case 1:
                    if (this.getLinkViewModel().isHost()) {
                        LRoomUserInfo speakerInfo = this.getRoomViewModel().getSpeakerInfo();
                        String nick = speakerInfo != null && speakerInfo.nick != null ? speakerInfo.nick : "";
                        // The speaker nickname, or an empty string, is put into the host's confirm
                        // text. The confirm dialog is shown through the shared result view model,
                        // and the callback runs with the user's choice.
                        String message = String.format(Locale.US, CommonExtKt.getStringRes(R.string.anchor_hangup_link_confirm), Arrays.copyOf(new Object[]{nick}, 1));
                        String confirmText = CommonExtKt.getStringRes(R.string.confirm);
                        HangupConfirmCallback callback = new HangupConfirmCallback();
                        this.getDialogHelper().postResult(LiveDialogHelper.typeCodes.getConfirmType(), message, confirmText, true, null, callback);
                    } else {
                        CallerHangupCallback callback = new CallerHangupCallback();
                        this.getDialogHelper().postResult(LiveDialogHelper.typeCodes.getConfirmType(), CommonExtKt.getStringRes(R.string.caller_hangup_link_confirm), CommonExtKt.getStringRes(R.string.confirm), true, null, callback);
                    }
                    break;
                case 2:
                    // The marker is cleared before the native cancel and the layout reset, so that
                    // a re-derived state is already 0.
                    this.getRoomViewModel().setLastCallTime(0L);
                    LiveRoomJNI.cancelApplyCall();
                    this.applyLinkState(0);
                    break;
                case 0:
                    // Records the apply time before the native call; state 2 below reads it to
                    // start the 10-minute countdown.
                    this.getRoomViewModel().setLastCallTime(System.currentTimeMillis());
                    LiveRoomJNI.applyCall();
                    this.applyLinkState(2);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, with the room's dialog theme.
        this.setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the DialogFragment attaches the returned
        // root itself.
        ViewDataBinding inflated = DataBindingUtil.inflate(inflater, R.layout.dialog_live_link_state, container, false);
        this.binding = (SvgaGiftBinding)inflated;
        View root = this.binding.getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled here so that a running timer won't call onTick or onFinish against a view that
        // has been destroyed.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        this.countDownTimer = null;
        this.clearCachedViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Sets the window to full width and 155 dp high, anchored to the bottom, and dims
                // what lies behind it to 0.2. This runs on each onStart because the dialog window
                // only exists once the dialog is created.
                attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = ScreenUtil.dpToPx(155.0F);
                attributes.dimAmount = 0.2F;
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
            }
        }

    }

    /**
     * Does nothing when the map was never created.
     */
    public void clearCachedViews() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Handles the host's hangup confirmation: it runs only when the user confirms, and then it
     * ends the native call, resets the speaker uid and the pending marker, and closes the sheet.
     */
    public final class HangupConfirmCallback extends Lambda implements Function1 {
        public final void onConfirm(boolean confirm) {
            if (confirm) {
                LiveRoomJNI.hangup();
                // Setting the speaker uid to 0 also triggers the speaker uid observer, which only
                // reacts to our own uid, so it leaves the layout alone.
                LiveLinkStateDialog.this.getRoomViewModel().getSpeakerUid().setValue(0);
                LiveLinkStateDialog.this.getRoomViewModel().setLastCallTime(0L);
                LiveLinkStateDialog.this.dismiss();
            }
        }

        @Override
        public Object invoke(Object p1) {
            // The argument is unboxed directly; anything other than a non-null Boolean would throw
            // here.
            this.onConfirm(((Boolean)p1).booleanValue());
            return Unit.INSTANCE;
        }

        HangupConfirmCallback() {
            super(1);
        }
    }

    /**
     * Handles a viewer's hangup confirmation. Unlike the host path, it also sets the video mode to
     * 0 and keeps the sheet open, in state 0, so the viewer can apply again.
     */
    public final class CallerHangupCallback extends Lambda implements Function1 {
        public final void onConfirm(boolean confirm) {
            if (confirm) {
                LiveRoomJNI.hangup();
                VideoImpl.Companion.getInstanceLazy().setMode(0);
                LiveLinkStateDialog.this.getRoomViewModel().getSpeakerUid().setValue(0);
                LiveLinkStateDialog.this.getRoomViewModel().setLastCallTime(0L);
                LiveLinkStateDialog.this.applyLinkState(0);
            }
        }

        @Override
        public Object invoke(Object p1) {
            this.onConfirm(((Boolean)p1).booleanValue());
            return Unit.INSTANCE;
        }

        CallerHangupCallback() {
            super(1);
        }
    }
}
