/*
 * Shows one room red envelope as an avatar, a name and a tip line, and switches between a
 * counting-down state and a claimable state. bind picks the state from the envelope type and the
 * remaining time. For types 2 and 3 with time left, it posts a message to countdownHandler. The
 * handler redraws the tip once a second and re-posts itself until the time runs out, then switches
 * to the claimable layout. The tip's tag (0 counting, 1 claimable) is read by onClick to decide
 * whether a tip tap reaches the callback.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.Locale;

/**
 * 房间红包信息View
 */
public class RedEnvelopeMessageView extends LinearLayout implements View.OnClickListener {
    private HeadPortraitView headImage;
    private TextView nameText;
    private TextView tipsText;
    private TextView allEnvelopeText;
    private boolean isOwner;
    private RoomRedEnvelope envelope;
    private MessageCallback callback;

    private String sendTip, receiveTip;

    // 倒计时界面更新
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null after cancelCountdown; the check stops a tick from updating the views or
            // posting the next one.
            if (countdownHandler != null) {
                RoomRedEnvelope envelope = (RoomRedEnvelope) msg.obj;
                boolean owner = msg.arg1 == 1;
                // Remaining time is btime minus svrtime, less the local milliseconds since loctime
                // divided by 1000; e.g. btime 1000, svrtime 940 and 15000 ms elapsed give 1000 -
                // 940 - 15 = 45.
                long countdown = envelope.getBtime() - envelope.getSvrtime() - (System.currentTimeMillis() - envelope.getLoctime()) / 1000;

                // Keeps counting only while time remains and btime is not before svrtime;
                // otherwise it falls through to the claimable state.
                if (countdown > 0 && envelope.getBtime() >= envelope.getSvrtime()) {
                    String[] times = TimeFormatUtil.splitDurationMs(countdown);

                    allEnvelopeText.setVisibility(GONE);
                    // 还处于倒计时过程中
                    tipsText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.send_red_envelope_s), times[0] + ":" + times[1]));
                    // Tag 0 makes onClick ignore taps on the tip while the countdown runs.
                    tipsText.setTag(0);

                    // A new message is built because the looper recycles the one being handled
                    // once this method returns.
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = owner ? 1 : 0;
                    message.obj = envelope;
                    countdownHandler.sendMessageDelayed(message, 1000);

                } else {
                    // 倒计时结束
                    allEnvelopeText.setVisibility(VISIBLE);
                    allEnvelopeText.setText(HSingApplication.getResString(owner ? R.string.all_red_envelope : R.string.receive));
                    nameText.setTextColor(HSingApplication.getResColor(R.color.pure_white));
                    tipsText.setText(owner ? sendTip : receiveTip);
                    // Tag 1 lets a tap on the tip claim the envelope.
                    tipsText.setTag(1);
                }
            }
        }
    };

    public RedEnvelopeMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initTexts() {
        sendTip = ResourceHelper.getInstance().getString(R.string.send_red_envelope_in_the_room);
        receiveTip = ResourceHelper.getInstance().getString(R.string.send_red_envelope_in_the_room);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_red_envelope_message_tips, this, true);
        headImage = view.findViewById(R.id.re_head_img);
        nameText = view.findViewById(R.id.re_name);
        tipsText = view.findViewById(R.id.re_tips);
        allEnvelopeText = view.findViewById(R.id.re_all_red_envelope);
        allEnvelopeText.setText(ResourceHelper.getInstance().getString(R.string.all_red_envelope));

        tipsText.setOnClickListener(this);
        allEnvelopeText.setOnClickListener(this);

        // Uses smaller text for one app build, chosen by its configured app name.
        if (UrlConfig.appName.equals("wekara")) {
            nameText.setTextSize(11f);
            tipsText.setTextSize(11f);
        }

        initTexts();
    }

    /**
     * Removes pending ticks and nulls the handler, so later bind calls still set the views but
     * start no new countdown.
     */
    public void cancelCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    /**
     * Sets the tip tag on every path, and onClick casts that tag to int, so bind has to run before
     * the tip can be tapped.
     */
    public void bind(RoomRedEnvelope envelope, boolean isOwner) {
        this.envelope = envelope;
        this.isOwner = isOwner;
        // Types 2 and 3 may still be before their start time; every other type is shown as
        // claimable at once.
        if (envelope.getType() == 2 || envelope.getType() == 3) {
            // 类型2、3：开抢前显示倒计时
            allEnvelopeText.setVisibility(GONE);

            KRoomUserInfo userInfo = envelope.getUserInfo();
            if (userInfo == null) {
                // 未加载用户信息，先使用用户ID展示界面
                headImage.setUserInfoFromKRoom(null);
                nameText.setText(envelope.getUidName());
            } else {
                headImage.setUserInfoFromKRoom(userInfo);
                nameText.setText(userInfo.getNick());
            }

            // Uses the same remaining-time formula as the handler, so the first frame matches the
            // ticks that follow.
            long countdown = envelope.getBtime() - envelope.getSvrtime() - (System.currentTimeMillis() - envelope.getLoctime()) / 1000;
            if (countdown > 0 && envelope.getBtime() >= envelope.getSvrtime()) {
                // The yellow name marks the counting state; the end of the countdown turns it
                // white again.
                nameText.setTextColor(HSingApplication.getResColor(R.color.yellow));
                String[] times = TimeFormatUtil.splitDurationMs(countdown);
                tipsText.setText(String.format(Locale.US, HSingApplication.getResString(R.string.send_red_envelope_s), times[0] + ":" + times[1]));
                tipsText.setTag(0);

                if (countdownHandler != null) {
                    // Clears ticks left by a previous bind so only one countdown chain runs for
                    // this view.
                    countdownHandler.removeCallbacksAndMessages(null);

                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = isOwner ? 1 : 0;
                    message.obj = envelope;
                    countdownHandler.sendMessageDelayed(message, 1000);
                }

            } else {
                allEnvelopeText.setVisibility(VISIBLE);
                allEnvelopeText.setText(HSingApplication.getResString(isOwner ? R.string.all_red_envelope : R.string.receive));
                nameText.setTextColor(HSingApplication.getResColor(R.color.pure_white));
                tipsText.setText(isOwner ? sendTip : receiveTip);
                tipsText.setTag(1);
            }

        } else {
            // 其他类型：直接显示为可领取
            if (countdownHandler != null) {
                // Stops a countdown left by an earlier type 2 or 3 envelope, which would otherwise
                // overwrite this claimable state.
                countdownHandler.removeCallbacksAndMessages(null);
            }

            allEnvelopeText.setVisibility(VISIBLE);
            allEnvelopeText.setText(HSingApplication.getResString(isOwner ? R.string.all_red_envelope : R.string.receive));

            KRoomUserInfo userInfo = envelope.getUserInfo();
            nameText.setTextColor(HSingApplication.getResColor(R.color.pure_white));
            if (userInfo == null) {
                // 未加载用户信息，先使用用户ID展示界面
                headImage.setUserInfoFromKRoom(null);
                nameText.setText(envelope.getUidName());
            } else {
                headImage.setUserInfoFromKRoom(userInfo);
                nameText.setText(userInfo.getNick());
            }

            tipsText.setText(isOwner ? sendTip : receiveTip);
            tipsText.setTag(1);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.re_tips:
                if (null != callback) {
                    // Tip taps reach the callback only once the countdown is over (tag 1).
                    if ((int) view.getTag() == 1) {
                        callback.onEnvelopeClick(envelope);
                    }
                }
                break;

            case R.id.re_all_red_envelope:
                if (null != callback) {
                    // Owners open the full list; others claim this envelope, the same as a tap on
                    // a claimable tip.
                    if (isOwner) {
                        callback.onAllEnvelopeClick();
                    } else {
                        callback.onEnvelopeClick(envelope);
                    }
                }
                break;
        }

        // Reports every tap to the analytics SDK, even when no callback is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setOnMessageCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public interface MessageCallback {
        void onAllEnvelopeClick();

        void onEnvelopeClick(RoomRedEnvelope envelope);
    }
}
