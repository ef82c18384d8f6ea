/*
 * Shows a one-time guide overlay that invites the user into a guide KTV room. initViews runs once
 * inflation finishes: it wires the click listeners, sets gradient backgrounds and texts, and
 * starts a looping Lottie animation. show clears the key_guide_ktv flag, makes the overlay
 * visible, reports a screen view and starts the KGuideDisplay timer. dismiss hides the overlay,
 * stops the animation and ends that timer. dismiss is reached from the close button, the join
 * button, or a down press outside the guide's main views. Joining posts the guide room to the
 * EventBus as message 6601.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.km.wekara.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ViewHitTest;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class GuideKTVLayout extends ConstraintLayout implements View.OnClickListener {
    /**
     * Maps a view id to the view found under this layout. It is created lazily on the first lookup
     * and is filled only by findViewCached.
     */
    private HashMap viewCache;

    /**
     * Assigned only in initViews, so dismiss relies on onFinishInflate having run first.
     */
    private LottieAnimationView mYinpinIv;

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public GuideKTVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends the KGuideDisplay timer started in show(). Hiding through onInterceptTouchEvent
     * also goes through this method.
     */
    private final void dismiss() {
        setVisibility(View.GONE);

        // Stops the endless animation that initViews started.
        mYinpinIv.cancelAnimation();

        // Pairs with the trackTimerStart call in show. The empty map adds no extra properties.
        ReportUtil.trackTimerEnd("KGuideDisplay", new HashMap<>());
    }

    private final void initViews() {
        // The layout itself is a click source too. Its clicks match neither id in onClick, so they
        // reach only the auto-track call.
        setOnClickListener(this);
        this.findViewById(R.id.close_iv).setOnClickListener(this);
        View ivView = this.findViewById(R.id.iv_2);
        Intrinsics.checkNotNullExpressionValue(ivView, "findViewById(R.id.iv_2)");
        ImageView iv2 = (ImageView) ivView;

        // Color.parseColor throws IllegalArgumentException on a malformed color string, which
        // would abort initViews during inflation.
        final int[] ll_color = {Color.parseColor("#FFDCE6"), Color.parseColor("#FFFFFF")};

        BackgroundBuilder.factory.of(iv2)
                .setGradientBackground(ll_color, GradientDrawable.Orientation.TOP_BOTTOM, 0, ScreenUtil.dp2px(10.0F), 0, 0);

        View view = findViewById(com.valtemex.hsing.R.id.join_in_tv);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.join_in_tv)");
        TextView joinInText = (TextView) view;
        joinInText.setText(HSingApplication.getResString(com.valtemex.hsing.R.string.join_immediately));
        final int[] btn_color = {Color.parseColor("#FFA4FF"), Color.parseColor("#6065FF")};
        BackgroundBuilder.factory.of(joinInText)
                .setGradientBackground(btn_color, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dp2px(19.0F), 0, 0);
        joinInText.setOnClickListener(this);
        view = findViewById(com.valtemex.hsing.R.id.ktv_tv);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.ktv_tv)");
        ((TextView) view).setText(HSingApplication.getResString(com.valtemex.hsing.R.string.new_users_ktv));
        view = findViewById(com.valtemex.hsing.R.id.ktv_yinpin_iv);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.ktv_yinpin_iv)");
        mYinpinIv = (LottieAnimationView) view;
        // Animation.INFINITE is -1, which Lottie also reads as endless looping. The animation
        // keeps running until dismiss cancels it.
        mYinpinIv.setRepeatCount(Animation.INFINITE);
        mYinpinIv.setRenderMode(RenderMode.HARDWARE);
        mYinpinIv.setAnimation("yinpin.json");
        mYinpinIv.playAnimation();

        ((HSingTextXView)findViewById(butterknife.R.id.text2)).setText(HSingApplication.getResString(com.valtemex.hsing.R.string.welcome_ktv));
        ((HSingTextXView)findViewById(com.valtemex.hsing.R.id.ktv_title)).setText(HSingApplication.getResString(com.valtemex.hsing.R.string.welcome_ktv_title));
    }

    public void show() {
        AppPrefs settingHelper = AppPrefs.getInstance();
        // The flag is written before the overlay becomes visible, so it is stored even if the user
        // never taps anything.
        settingHelper.putBoolean("key_guide_ktv", false );
        setVisibility(View.VISIBLE);


        final HashMap map = new HashMap();
        map.put("$screen_name", "弹出K房引导");
        ReportUtil.trackScreenView(map);
        // Starts the timer that dismiss ends. The timer is closed on each of the three dismiss
        // paths.
        ReportUtil.trackTimerStart("KGuideDisplay");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        final HashMap params = new HashMap();

        if (viewId == R.id.close_iv) {
            dismiss();
            params.put("click_content", "点击K房引导关闭");
            ReportUtil.trackAppClick(params);
        } else if (viewId == com.valtemex.hsing.R.id.join_in_tv) {
            // Join path: builds the guide room and sends it in a Bundle, with extra_kroom_guide
            // set to true, as EventBus message 6601. It then sets the gift counter to 10 and hides
            // the guide.
            KRoomHandler.micUserInfo();
            KRoom room = GuideManager.getInstance().createGuideRoom();
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_kroom_info", room);
            bundle.putBoolean("extra_kroom_guide", true);
            EventBus.EventMessage message = new EventBus.EventMessage(6601);
            message.extra = bundle;
            EventBus.getInstance().post(message);
            GuideManager.getInstance().setGiftCounter(10);
            dismiss();
            params.put("click_content", "点击K房引导-进入虚拟K房");
            ReportUtil.trackAppClick(params);
        }

        // A second analytics event for the same two buttons. It creates a guide room again only to
        // read its rid, and KTV_type takes the close or join label by id.
        if (v.getId() == R.id.close_iv || v.getId() == com.valtemex.hsing.R.id.join_in_tv) {
            Map<String, Object> map = new HashMap<>();
            KRoom kroom = GuideManager.getInstance().createGuideRoom();
            map.put("kroom_id", String.valueOf(kroom.getRid()));
            map.put("KTV_type", v.getId() == R.id.close_iv ? "关闭" : "进入K房");
            ReportUtil.trackSensors("KGuideClick", map);
        }

        // Runs for every click, including clicks on the layout itself that matched no branch
        // above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * A down press outside all four tested views dismisses the guide and consumes the event. Children
     * then never see it, and no click report follows. Raw screen coordinates are
     * passed to the hit test.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only the initial down press is tested. Moves and ups, and presses that land on one of
        // the four views, go to the default ViewGroup handling.
        if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();
            ViewHitTest.Companion companion = ViewHitTest.companion;

            // Each check stops at the first view that contains the point. Lookups go through
            // findViewCached, so later down presses reuse the views found on the first one.
            if (!companion.isPointInView((View) findViewCached(com.valtemex.hsing.R.id.ktv_iv), x, y)) {
                companion = ViewHitTest.companion;
                if (!companion.isPointInView((View) findViewCached(com.valtemex.hsing.R.id.text2), x, y)) {
                    companion = ViewHitTest.companion;
                    if (!companion.isPointInView((View) findViewCached(com.valtemex.hsing.R.id.iv_2), x, y)) {
                        companion = ViewHitTest.companion;
                        if (!companion.isPointInView((View) findViewCached(com.valtemex.hsing.R.id.close_iv), x, y)) {
                            dismiss();
                            return true;
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

}
