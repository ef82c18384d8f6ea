/*
 * Plays queued gift-car animations one at a time in a custom ConstraintLayout and forwards
 * room-entry users to an EnterBayManager. After inflation, onFinishInflate creates a main-thread
 * Handler and the binding, then starts a worker thread. Whenever the volatile ready flag is set,
 * the worker clears it, takes the next queued item and posts it to the Handler. handleMessage
 * loads the item's SVGA path and runs a 500 ms slide-in, then 2100 ms later a 400 ms fade-out. The
 * fade's end hides the view, sets ready again and notifies the listener. Detaching clears the
 * queue, sets stopped and interrupts the worker.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.EnterBayBinding;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.EnterBayManager;
import com.quavovo.hsing.utils.GiftAnimationPlayer;

import java.util.concurrent.LinkedBlockingQueue;

public final class NormalEnterBayAndCarView extends ConstraintLayout implements Runnable, Handler.Callback {
    private EnterBayBinding mBinding;
    private Thread thread;
    private TranslateAnimation translateAnimationEndToMiddle;
    private AlphaAnimation alphaAnimation;
    private EnterBayManager manager;
    private Object currentObject;
    private Handler mHandler;
    public interface OnAniEndListener {
        void onAniEnd();
    }

    public void setOnAniEndListener(OnAniEndListener listener) {
        this.onAniEndListener = listener;
    }

    private OnAniEndListener onAniEndListener;
    /**
     * Handshake between the worker and the main thread: the worker clears it before taking an
     * item, and the fade-out's end sets it again. It starts true, so the first queued item is
     * taken at once.
     */
    private volatile boolean ready = true;
    private volatile boolean stopped;
    /**
     * Created with no capacity argument, so put only waits if Integer.MAX_VALUE items are pending;
     * a null item is rejected with NullPointerException.
     */
    private final LinkedBlockingQueue<Object> giftQueue = new LinkedBlockingQueue<Object>();

    /**
     * Users are ignored while no manager is attached.
     */
    public void showKRoomUser(KRoomUserInfo userInfo){
        if (null != manager) {
            manager.enqueueKRoomUser(userInfo);
        }
    }

    public void showLRoomUser(LRoomUserInfo userInfo){
        if (null != manager) {
            manager.enqueueLRoomUser(userInfo);
        }
    }

    public void showUser(UserInfo userInfo){
        if (null != manager) {
            manager.enqueueMallUser(userInfo);
        }
    }

    /**
     * Callable from any thread; an interrupt during put is rethrown unchecked through sneakyThrow.
     */
    public void addGiftCar(Object giftCar) {
        try {
            this.giftQueue.put(giftCar);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses mBinding, so it must be called after onFinishInflate; passing null leaves the view with
     * no manager and skips both setup calls.
     */
    public void attachManager(EnterBayManager enterBayManager, EnterBayManager.EnterBayState state) {
        manager = enterBayManager;
        if (null != manager) {
            manager.setState(state);
        }
        if (null != manager) {
            manager.setWindow(mBinding.enterBayView);
        }
    }

    public NormalEnterBayAndCarView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public NormalEnterBayAndCarView(Context paramContext, AttributeSet paramAttributeSet, int defStyleAttr) {
        super(paramContext, paramAttributeSet, defStyleAttr);
    }

    private void createAlphaAnimation() {
        // Fades from fully opaque to fully transparent.
        this.alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        this.alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The guard makes the reset run only while an item is in flight.
                if (!ready) {
                    mBinding.liveAnimSvgaViewNormal.resetAnimation();
                    mBinding.liveAnimSvgaViewNormal.setVisibility(INVISIBLE);
                    currentObject = null;
                    // Lets the worker take the next item on its next poll, at most 500 ms later.
                    ready = true;
                    if (null != onAniEndListener) {
                        onAniEndListener.onAniEnd();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Runs on the main looper; an object of any other type shows no new source, but the view is
     * still made visible and animated.
     */
    @Override
    public boolean handleMessage(Message msg) {
        mBinding.liveAnimSvgaViewNormal.setVisibility(VISIBLE);
        if (msg.obj instanceof GiftResInfo) {
            mBinding.liveAnimSvgaViewNormal.loadLocalSvga(((GiftResInfo) msg.obj).getPath());
        } else if (msg.obj instanceof GiftAnimationPlayer.AnimationTask) {
            mBinding.liveAnimSvgaViewNormal.loadLocalSvga(((GiftAnimationPlayer.AnimationTask) msg.obj).path);
        }
        startEnterAnimation();
        return true;
    }

    private void createTranslateAnimation() {
        // Slides in from one full view width to the right of its resting place, with no vertical
        // movement.
        translateAnimationEndToMiddle = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.ABSOLUTE, 0.0F,
                Animation.ABSOLUTE, 0.0F);
        translateAnimationEndToMiddle.setDuration(500);

        translateAnimationEndToMiddle.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade starts 2100 ms after the slide ends, so each item lasts 500 + 2100 +
                // 400 = 3000 ms, plus up to 500 ms of worker sleep before the next one.
                long dTime = SystemClock.uptimeMillis();
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        mBinding.liveAnimSvgaViewNormal.startAnimation(alphaAnimation);
                    }
                }, dTime + 2100);
            }
        });
    }


    private void startEnterAnimation() {
        // Fresh animations are built for each item, each with its own listener.
        createTranslateAnimation();
        createAlphaAnimation();
        mBinding.liveAnimSvgaViewNormal.startAnimation(translateAnimationEndToMiddle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.out.print("onDetachedFromWindow");
        // Items not yet taken are dropped.
        this.giftQueue.clear();
        this.currentObject = null;
        // The worker loop ends the next time it checks this flag, or at once if it is waiting.
        this.stopped = true;
        if (this.thread != null) {
            // Wakes the worker from take or sleep, which then throws InterruptedException and
            // leaves the loop.
            this.thread.interrupt();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The Handler must exist before the worker starts, because the worker posts to it.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.enter_bay_window_and_car_normal, this, true);
        mBinding.liveAnimSvgaViewNormal.setVisibility(INVISIBLE);
        this.thread = new Thread(this, "BayWindowView");
        this.thread.start();
    }

    @Override
    public void run() {
        try {
            while (!this.stopped) {
                // While an item is playing, the loop only sleeps and checks again.
                if (this.ready) {
                    this.ready = false;
                    //尝试获取队首元素（容器为空时会进入等待队列）
                    currentObject = this.giftQueue.take();
                    if (currentObject != null) {
                        Message msg = Message.obtain();
                        msg.obj = currentObject;
                        mHandler.sendMessage(msg);
                    }
                }
                // Sets the polling interval for the ready flag.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            // Reached when the detach interrupt wakes the worker, which ends the thread.
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same as attachManager.
     */
    public void bindEnterBayManager(EnterBayManager enterBayManager, EnterBayManager.EnterBayState state) {
        attachManager(enterBayManager, state);
    }

    /**
     * Same as addGiftCar.
     */
    public void playCar(Object giftCar) {
        addGiftCar(giftCar);
    }

    /**
     * Same as showKRoomUser.
     */
    public void showEnter(KRoomUserInfo userInfo) {
        showKRoomUser(userInfo);
    }
}
