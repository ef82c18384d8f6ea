/*
 * Floating red-packet entry button for a live room. An XML attribute selects anchor mode, which
 * picks the icon and decides whether the view follows the received or the sent packet list of the
 * shared LiveRedPacketViewModel. Each list update replaces the local copy and shows or hides the
 * view. When the count first rises from zero, an intro is scheduled once the view is both attached
 * and has data. Later increases trigger a pulse immediately. After the intro ends, a pulse repeats
 * every 10 s. A tap posts either a record-list request or an open request for the single packet to
 * LiveRoomResultViewModel. Detaching resets the view-model state and drops all pending handler
 * work.
 */
package com.quavovo.hsing.room.live.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LayoutLiveRedPacketBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.ViewExtKt;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.room.live.viewmodel.LiveRedPacketViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

public final class LiveRedPacketView extends FrameLayout {
    /**
     * Package-private so that RedPacketAnimatorListener can hide the badge and clear the animating
     * flag.
     */
    LayoutLiveRedPacketBinding binding;
    boolean animating;

    private boolean anchor;
    private boolean attached;
    /**
     * Set when packets first arrive and never cleared in this class, so a later reattach schedules
     * the intro again through onAttachedToWindow.
     */
    private boolean readyToShow;

    /**
     * Both view models are resolved on first access, using the store from ViewModelStoreProvider
     * and the factory from ViewModelFactoryProvider.
     */
    private final Lazy redPacketViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(LiveRedPacketViewModel.class),
            ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);

    private final Lazy liveDialogViewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(LiveRoomResultViewModel.class),
            ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);

    /**
     * Runs on the main looper and carries both the delayed intro and the pulse chain;
     * onDetachedFromWindow cancels both at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable pulseRunnable = new Runnable() {
        @Override
        public final void run() {
            pulseAnimation();
        }
    };

    private final List<LiveRoomRedPacket> redPackets = new ArrayList<>();

    public LiveRedPacketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LiveRedPacketView, defStyleAttr, 0);
            // Only the exact value "anchor" enables anchor mode; any other value or a missing
            // attribute means audience mode.
            anchor = "anchor".equals(typedArray.getString(0));
            typedArray.recycle();
        }
    }

    private void updateCountBadge() {
        int count = redPackets.size();
        if (count > 0) {
            binding.redPacketNum.setText(String.valueOf(count));
            binding.redPacketNum.setVisibility(VISIBLE);
        } else {
            binding.redPacketNum.setText("");
            binding.redPacketNum.setVisibility(GONE);
        }
    }

    private void initObservers() {
        // Clipping is turned off so the icon's scale and rotation can draw beyond the view's
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);

        binding.redPacketIcon.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                openPacketDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        binding.redPacketIcon.setImageResource(anchor ? R.drawable.live_anchor_red_packet_icon : R.drawable.live_red_packet_icon);

        if (anchor) {
            getLiveRedPacketViewModel().getReceivePacketsData().observe(ViewExtKt.getLifecycleOwner(this), new Observer() {
                @Override
                public final void onChanged(Object o) {
                    List<LiveRoomRedPacket> it = (List<LiveRoomRedPacket>) o;
                    updatePackets(it);
                }
            });
        } else {
            getLiveRedPacketViewModel().getSendPacketsData().observe(ViewExtKt.getLifecycleOwner(this), new Observer() {
                @Override
                public final void onChanged(Object o) {
                    List<LiveRoomRedPacket> it = (List<LiveRoomRedPacket>) o;
                    updatePackets(it);
                }
            });
        }
    }

    /**
     * Examples: 0 to 2 shows the view and schedules the intro, leaving the badge to be set by the
     * pulse that follows; 2 to 3 pulses at once, which also updates the badge; 3 to 3 or 3 to 1
     * only updates the badge; 1 to 0 hides the view and clears the badge.
     */
    private void updatePackets(List<LiveRoomRedPacket> it) {
        int previousSize = redPackets.size();
        redPackets.clear();
        redPackets.addAll(it);
        int nowSize = redPackets.size();

        setVisibility(nowSize > 0 ? VISIBLE : GONE);

        if (nowSize > previousSize) {
            if (previousSize > 0) {
                pulseAnimation();
            } else {
                readyToShow = true;
                tryStartIntro();
            }
        } else {
            updateCountBadge();
        }
    }

    private void tryStartIntro() {
        // Called both from the data path and on attach; whichever of the two conditions becomes
        // true last starts the intro.
        if (attached && readyToShow) {
            // The badge stays hidden until the intro ends and the resulting pulse calls
            // updateCountBadge.
            binding.redPacketNum.setVisibility(GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    playIntroAnimation();
                }
            }, 1000L);
        }
    }

    private void openPacketDialog() {
        // More than one packet opens the record list, passing the anchor flag; exactly one packet
        // opens that packet; an empty list does nothing.
        if (redPackets.size() > 1) {
            getLiveDialogViewModel().postResult(LiveDialogHelper.typeCodes.getRedPacketRecordType(), anchor);
        } else if (redPackets.size() == 1) {
            //打开红包逻辑
            getLiveDialogViewModel().postResult(LiveDialogHelper.typeCodes.getRedPacketOpenType(), redPackets.get(0));
        }
    }

    private void playIntroAnimation() {
        // Stops a second scheduled intro from overlapping one already running; the flag is cleared
        // by the listener on end or cancel.
        if (animating) {
            return;
        }
        animating = true;

        ImageView it = binding.redPacketIcon;
        it.setScaleX(1f);
        it.setScaleY(1f);
        it.setAlpha(0f);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(it, "scaleX", 1f, 1.1f, 1f);
        scaleX.setDuration(200L);
        scaleX.setStartDelay(0L);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(it, "scaleY", 1f, 1.1f, 1f);
        scaleY.setDuration(200L);
        scaleY.setStartDelay(0L);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f);
        alpha.setStartDelay(0L);
        alpha.setDuration(200L);

        animatorSet.addListener(new RedPacketAnimatorListener(it, this));
        animatorSet.playTogether(scaleX, scaleY);
        // play(alpha) adds the fade with no ordering link to the scale animators, so all three run
        // together over 200 ms.
        animatorSet.play(alpha);
        animatorSet.start();
    }

    /**
     * Each call restarts the single chain that re-posts itself every 10 s. Only the callback removal
     * on detach stops the chain.
     */
    final void pulseAnimation() {
        // The rotation in playScaleRotate runs for 10 ms and repeats 10 times, giving 11 swings
        // between -5 and 5 degrees (about 110 ms) alongside the 100 ms scale.
        playScaleRotate(binding.redPacketIcon, 0.95f, 1.05f, 5f, 100L);
        updateCountBadge();
        handler.removeCallbacks(pulseRunnable);
        handler.postDelayed(pulseRunnable, 10 * 1000L);
    }

    private void playScaleRotate(View it, float scaleMin, float scaleMax, float angle, long duration) {
        if (null == it) {
            return;
        }
        // This constructor scales around the view's top-left corner, while the rotation pivots on
        // the center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleMin, scaleMax, scaleMin, scaleMax);
        RotateAnimation rotateAnimation = new RotateAnimation(
                -angle, angle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        rotateAnimation.setDuration(duration / 10);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(10);
        // false lets each child keep its own interpolator and timing.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(rotateAnimation);
        it.startAnimation(set);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached
        attached = true;
        tryStartIntro();
    }

    @Override
    protected void onDetachedFromWindow() {
        // detached
        super.onDetachedFromWindow();
        // Clears the view model's state when the view leaves the window, and the next line drops
        // any queued intro or pulse.
        getLiveRedPacketViewModel().resetState();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The binding exists only after XML inflation, and initObservers needs it, so the call
        // order here is required.
        ViewDataBinding bind = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.layout_live_red_packet, this, true);
        binding = (LayoutLiveRedPacketBinding) bind;
        initObservers();
    }

    private LiveRoomResultViewModel getLiveDialogViewModel() {
        return (LiveRoomResultViewModel) liveDialogViewModel.getValue();
    }

    private LiveRedPacketViewModel getLiveRedPacketViewModel() {
        return (LiveRedPacketViewModel) redPacketViewModel.getValue();
    }
}
