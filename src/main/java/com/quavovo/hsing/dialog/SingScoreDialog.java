/*
 * Shows a singing score: showWithScore opens the dialog with a loading view and asks the server
 * for the score's level, message and share of singers beaten. When the reply arrives, or fails,
 * the level image and texts are filled (the level derived locally on failure) and the score view
 * starts its own animation with this dialog as listener. Its onFinished callback shrinks and moves
 * the score view toward the top while the level badge and rotating light play in, and schedules
 * closing after 4.5 s. onDismiss cancels pending work, detaches the score view and tells the
 * supplied dismiss listener.
 */
package com.quavovo.hsing.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.BaseDialog;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.views.ScoreCalView;

import java.util.ArrayList;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class SingScoreDialog extends BaseDialog implements DialogInterface.OnDismissListener, ScoreCalView.ScoreListener {

    /**
     * May be supplied by the caller; onDismiss removes it from the container so it has no parent
     * afterwards.
     */
    private ScoreCalView scoreView;
    private ConstraintLayout container;
    private ImageView lightView;
    private ImageView levelView;
    private HSingTextXView titleView;
    private HSingTextXView defeatView;

    private ValueAnimator scoreAnimator;
    private DialogInterface.OnDismissListener dismissListener;
    private LoadingDialogView loadingView;
    // Not the container's handler: onDismiss runs after the window is gone, when the container can
    // no longer reach what it posted.
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onFinished and removed in onDismiss, so a dialog closed by hand is not dismissed
     * again later.
     */
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /** A dialog with its own score view that tells no one of its dismissal. */
    public SingScoreDialog(Context context) {
        this(context, new ScoreCalView(context), dialog -> {
        });
    }

    /**
     * Registers itself as its own dismiss listener and forwards to the given one from onDismiss,
     * so the given listener must not be null. The score view is added centered in the container at
     * a fixed 35 dp height; startScoreAnimation later changes that height and width through its
     * layout params.
     */
    public SingScoreDialog(Context context, ScoreCalView scoreCal , DialogInterface.OnDismissListener dismissListener) {
        super(context, R.style.dialog);
        setOnDismissListener(this);
        this.dismissListener = dismissListener;
        container = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.dialog_sing_score, null);
        scoreView = scoreCal;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dpToPx(35));
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        container.addView(scoreView, params);

        container.findViewById(R.id.dialog_sing_socre_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        lightView = container.findViewById(R.id.dialog_sing_socre_light);
        levelView = container.findViewById(R.id.dialog_sing_socre_level);
        titleView = container.findViewById(R.id.dialog_sing_socre_title);
        defeatView = container.findViewById(R.id.dialog_sing_socre_defeat);
        loadingView = container.findViewById(R.id.dialog_sing_score_loading);
    }

    /**
     * The callback hides the loading view first, so it is hidden even when the dialog has
     * meanwhile closed, then returns if the dialog is no longer showing. A 200 reply with a
     * success body fills title, defeat text and level image; any other status, a failed body, a
     * missing field or a parse error leaves success false and falls through to the local table.
     */
    private void loadScoreLevel(final int score) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("action", "song.getSongScoreLevelInfo");
        data.put("uid", HSingApplication.getInstance().getUid());
        data.put("token", HSingApplication.getInstance().getToken());
        data.put("score", score);
        HttpUtils.request(UrlConfig.webIndexUrl, "song.getSongScoreLevelInfo",
                HttpUtils.HttpMethod.GET, data, new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int status, String result, int what, Object o) {
                        loadingView.hide();
                        if (!isShowing()) {
                            return;
                        }
                        boolean success = false;
                        if (status == 200) {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (ResponseParser.isSuccess(json)) {
                                    JSONObject msg = ResponseParser.getData(json);
                                    // getString throws JSONException when a key is missing, which
                                    // the catch below turns into the local fallback.
                                    String level = msg.getString("level");
                                    String content = msg.getString("msg");
                                    String beat = msg.getString("beat");
                                    success = true;

                                    titleView.setText(content);
                                    defeatView.setText(String.format(Locale.US, HSingApplication.getResString(R.string.defeat_s), beat));
                                    // The level picks a drawable named level_ plus the lower-cased
                                    // level; getIdentifier returns 0 when no such drawable exists.
                                    int resId = getContext().getResources().getIdentifier("level_" + level.toLowerCase(), "drawable", HSingApplication.getInstance().getPackageName());
                                    levelView.setImageResource(resId);
                                    scoreView.setVisibility(View.VISIBLE);
                                    scoreView.startAnimation(score, SingScoreDialog.this);
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Derive the level locally from the score when the server gave none
                        if (!success) {
                            String level = "";
                            // Thresholds are checked from the top and the first one met wins: 7500
                            // fails 9000 and 8000 but meets 7000, giving s and drawable level_s;
                            // anything below 1000 gives e.
                            if (score >= 9000) {
                                level = "sss";
                            }else if (score >= 8000) {
                                level = "ss";
                            }else if (score >= 7000) {
                                level = "s";
                            }else if (score >= 6000) {
                                level = "a";
                            }else if (score >= 5000) {
                                level = "b";
                            }else if (score >= 2500) {
                                level = "c";
                            }else if (score >= 1000) {
                                level = "d";
                            }else {
                                level = "e";
                            }
                            // Unlike the server path, this leaves titleView and defeatView with
                            // whatever text they already had.
                            int resId = getContext().getResources().getIdentifier("level_" + level.toLowerCase(), "drawable", HSingApplication.getInstance().getPackageName());
                            levelView.setImageResource(resId);
                            scoreView.setVisibility(View.VISIBLE);
                            scoreView.startAnimation(score, SingScoreDialog.this);
                        }
                    }
                }, 0, null);
    }

    /**
     * Shrinks the score view from 35 dp to 14 dp tall, scaling its width by the same ratio, while
     * moving it from where it sits to a spot 36 dp from the top and 15 dp from the right edge of
     * the 221 dp window. With 35 dp = 105 px, 14 dp = 42 px and a width of 300 px, finalWidth =
     * 300 * 42 / 105 = 120 px; integer division drops any remainder.
     */
    private void startScoreAnimation() {
        final int finalTop = ScreenUtil.dpToPx(36);
        final int height = ScreenUtil.dpToPx(35);
        final int finalHeight = ScreenUtil.dpToPx(14);
        // Width, top and left are read at call time, so the score view must already be laid out
        // when onFinished calls this.
        final int width = scoreView.getWidth();
        final int finalWidth = width * finalHeight / height;

        final int top = scoreView.getTop();
        final int left = scoreView.getLeft();
        // 221 dp is the window width set in onCreate, so this puts the shrunken view's right edge
        // 15 dp inside the window.
        final int finalLeft = ScreenUtil.dpToPx(221) - ScreenUtil.dpToPx(15) - finalWidth;

        scoreAnimator = ValueAnimator.ofInt(height, finalHeight);
        scoreAnimator.setDuration(400);
        scoreAnimator.setStartDelay(1000);
        scoreAnimator.setInterpolator(new LinearInterpolator());
        scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // per is progress from 0 to 1 derived from the animated height: at val 105 it is
                // 0, at 42 it is 1, and at 73 it is (105 - 73) / 63, about 0.51; width, x and y
                // are all interpolated with it.
                float per = (height - val) * 1.0f / (height - finalHeight);
                ViewGroup.LayoutParams layoutParams = scoreView.getLayoutParams();
                layoutParams.height = val;
                layoutParams.width = (int) (width - (width - finalWidth) * per);
                scoreView.setLayoutParams(layoutParams);
                scoreView.setX(left + (finalLeft - left) * per);
                scoreView.setY(top - (top - finalTop) * per);
            }
        });
        scoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                playResultAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scoreAnimator.start();
    }

    /**
     * Reveals the hidden result views, spins the light a full turn every 5 s without end, and
     * plays the level badge in: it scales from 3x down to 0.75x over 300 ms, then up to 1x over
     * the next 100 ms, while fading in across all 400 ms.
     */
    public void playResultAnimation() {
        lightView.setVisibility(View.VISIBLE);
        levelView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        defeatView.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        lightView.startAnimation(rotateAnimation);

        // true makes every child share the set's linear interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        ScaleAnimation s1 = new ScaleAnimation(3.0f, 0.75f, 3.0f, 0.75f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        s1.setDuration(300);
        s1.setFillAfter(true);
        animationSet.addAnimation(s1);
        ScaleAnimation s2 = new ScaleAnimation(0.75f, 1.0f, 0.75f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        s2.setStartOffset(300);
        s2.setDuration(100);
        s2.setFillAfter(true);
        animationSet.addAnimation(s2);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        animationSet.addAnimation(alphaAnimation);
        levelView.startAnimation(animationSet);
    }

    /**
     * A 221 by 192 dp centered window with no dim behind it and its own enter and exit animation
     * style.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(container);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtil.dpToPx(221);
        params.height = ScreenUtil.dpToPx(192);
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.f;
        params.windowAnimations = R.style.SingScoreAni;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Runs for every dismissal, whether by the close button, the auto-dismiss timer or any other
     * path. Cancelling the animator stops its update listener from moving a view that is about to
     * be detached, and removing the score view frees it of its parent so it can be added to
     * another one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.removeCallbacks(autoDismiss);
        if (scoreAnimator != null) {
            scoreAnimator.cancel();
            scoreAnimator = null;
        }
        scoreView.updateSize();
        container.removeView(scoreView);
        dismissListener.onDismiss(this);
    }

    /**
     * show comes first so onCreate has set the container as content; the request then starts, and
     * the result views stay hidden with the loading view showing until its callback fills them.
     */
    public void showWithScore(int score) {
        super.show();
        loadScoreLevel(score);
        scoreView.setVisibility(View.GONE);
        lightView.setVisibility(View.GONE);
        levelView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.GONE);
        defeatView.setVisibility(View.GONE);
        loadingView.show();
    }

    @Override
    public void onFinished() {
        startScoreAnimation();
        handler.postDelayed(autoDismiss, 4500);
    }

    /** Shows the dialog for this score unless it is already showing one. */
    public void updateScore(int score) {
        if (!isShowing()) {
            showWithScore(score);
        }
    }

    /** The song that was sung, as the title until the score's level arrives. */
    public void setMicItem(KMicItem item) {
        if (item != null) {
            titleView.setText(item.getSongName());
        }
    }

    /** The singer, named under the title. */
    public void setUserInfo(KRoomUserInfo info) {
        if (info != null) {
            defeatView.setText(info.getNick());
        }
    }

    /** The singers of a chorus: the first one is named. */
    public void setUsers(ArrayList<KRoomUserInfo> users) {
        if (users != null && !users.isEmpty()) {
            setUserInfo(users.get(0));
        }
    }
}
