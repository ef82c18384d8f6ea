/*
 * A frame that inflates a screen layout with a title, a back icon and a KRoomMsgView, and acts as
 * a thin front for that message view. The handler, visibility, room-message and clearing calls are
 * passed straight on to it. Back-icon clicks go to an optional OnBackClickListener and are then
 * reported to Sensors Data click tracking.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.StatusBarUtils;

public class KRoomScreenView extends FrameLayout implements View.OnClickListener {

    private OnBackClickListener callback;
    /**
     * Looked up in the inflated layout; every forwarding method dereferences it, so the layout
     * must contain screen_msg_view.
     */
    private KRoomMsgView msgView;

    public KRoomScreenView(Context context) {
        // Each shorter constructor delegates down to the three-argument one, so every path runs
        // initView.
        this(context, null);
    }

    public KRoomScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KRoomScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The top padding from StatusBarUtils.getStatusBarHeight(...) is applied only on API 19 and above. On older versions
        // the content starts at the top edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setPaddingRelative(0, StatusBarUtils.getStatusBarHeight(HSingApplication.getInstance()), 0, 0);
        }
        // attachToRoot true makes the layout's views children of this frame, which is why
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_kroom_screen_view, this, true);
        TextView title = findViewById(R.id.screen_title);
        title.setText(HSingApplication.getResString(R.string.screen_msg));
        ImageView back = findViewById(R.id.back_icon);
        back.setOnClickListener(this);
        msgView = findViewById(R.id.screen_msg_view);
    }

    public void setHandler(Handler handler) {
        msgView.setHandler(handler);
    }

    public void setMsgEnabled(boolean enabled) {
        msgView.setMessagesVisible(enabled);
    }

    public void handleMessage(Message msg) {
        msgView.handleRoomMessage(msg);
    }

    public void clearMessages() {
        msgView.clearMessages();
    }

    public void addMessage(String data) {
        msgView.removeRedEnvelope(data);
    }

    public void pauseMessages() {
        msgView.scrollToBottom();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With no callback registered, the click is still tracked but nothing else happens.
        if (callback != null) {
            callback.onBackClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns back
     * handling off.
     */
    public void setCallback(OnBackClickListener callback) {
        this.callback = callback;
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
