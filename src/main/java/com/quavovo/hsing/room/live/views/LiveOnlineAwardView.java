/*
 * Shows an online-award countdown badge: an image with a stroked time label along its bottom edge,
 * both built in code once XML inflation finishes. It observes a (status, remaining milliseconds)
 * pair from the OnlineAwardViewModel held by the live room service's view-model owner, scoped to
 * this view's lifecycle owner. A positive status makes the image fully opaque and shows either the
 * formatted time left or the get-treasure string once time reaches zero. Any other status dims the
 * image to half opacity and clears the label. Because setup happens only in onFinishInflate, the
 * view has no children when created directly in code.
 */
package com.quavovo.hsing.room.live.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.base.ViewExtKt;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.OnlineAwardViewModel;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.StrokeTextView;

import kotlin.Pair;

public final class LiveOnlineAwardView extends FrameLayout {
    private ImageView bgView;
    private StrokeTextView timeView;

    public LiveOnlineAwardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveOnlineAwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The observer writes straight into bgView and timeView, so it may only be registered after
     * setupViews has created them.
     */
    private void observeTreasure() {
        new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner())
                .get(OnlineAwardViewModel.class)
                .getCountdownLiveData()
                .observe(ViewExtKt.getLifecycleOwner(this), new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        // The cast is unchecked; a value that is not a Pair would fail here with a
                        // ClassCastException.
                        Pair<Integer, Long> pair = (Pair<Integer, Long>) o;
                        int status = pair.getFirst();
                        long duration = pair.getSecond();
                        // Example: (1, 90000) shows the first two parts returned by
                        // splitDurationMs for 90000 ms, joined by a colon; (1, 0) shows the reward
                        // string; (0, 90000) dims the image and shows no text.
                        if (status > 0) {
                            if (duration > 0L) {
                                bgView.setAlpha(1f);
                                String[] t = TimeFormatUtil.splitDurationMs(duration);
                                timeView.setText(String.format("%s:%s", t[0], t[1]));
                            } else {
                                bgView.setAlpha(1f);
                                timeView.setText(HSingApplication.getResString(R.string.get_treasure));
                            }
                        } else {
                            bgView.setAlpha(0.5f);
                            timeView.setText("");
                        }
                    }
                });
    }

    private void setupViews() {
        //背景
        LayoutParams bgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bgParams.gravity = Gravity.CENTER;
        bgView = new ImageView(getContext());
        bgView.setBackgroundResource(R.drawable.kroom_treasure2);
        bgView.setLayoutParams(bgParams);
        // Starts dimmed with an empty label, matching the inactive state until the first value
        // arrives.
        bgView.setAlpha(0.5f);
        //时间
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The 3 dp bottom margin keeps the label clear of the badge's lower edge.
        timeParams.bottomMargin = ScreenUtil.dpToPx(3.0F);
        timeView = new StrokeTextView(getContext());
        timeView.setTextColor(getResources().getColor(R.color.pure_white));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeView.setStrokeColor(getResources().getColor(R.color.treasure_txt2));
        // The outline is drawn at the same 10 dp size as the fill text.
        timeView.setStrokeTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeView.setStrokeWidth(ScreenUtil.dpToPx(1.0F));
        timeView.setGravity(Gravity.CENTER);
        timeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        timeView.setLayoutParams(timeParams);
        timeView.setText("");
        //添加至容器
        addView(bgView);
        addView(timeView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are built here because XML children are attached by this point; the observer
        // must come second, since it dereferences those children.
        setupViews();
        observeTreasure();
    }
}
