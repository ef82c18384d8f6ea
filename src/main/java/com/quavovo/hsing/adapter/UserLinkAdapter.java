/*
 * Lists users waiting to link mic and shows the linked user's running mic time. Tapping an
 * unlinked row starts a link when none is active. It calls KRadioJNI.confirmLive with 1 and starts
 * a one-second Handler tick that adds to mic_timelong and refreshes the row. Tapping the linked
 * row hangs up: it calls confirmLive with 0 and removes the user. The static linkedUid marks the
 * active link for every instance, and the tick reschedules itself only while that value is
 * non-zero.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.KRadioJNI;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.Locale;

public class UserLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<KRoomUserInfo> users = null;
    private Handler timerHandler;
    /**
     * Position of the linked row, which each tick refreshes. It is set on bind and on link, and
     * reset to 0 on hangup.
     */
    private int linkedPosition = 0;
    /**
     * Static, so every adapter instance shares it. A value of 0 means no active link, and it gates
     * both new links and further ticks.
     */
    public static int linkedUid;

    public UserLinkAdapter(Context context, ArrayList<KRoomUserInfo> users) {
        this.context = context;
        this.users = users;
        // increments the linked user's mic time once per second while a link is active
        timerHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                KRoomUserInfo user = (KRoomUserInfo) msg.obj;
                user.getPropers().setMic_timelong(String.valueOf(user.getPropers().getMic_timelong() + 1));
                // After a hangup linkedUid is 0. A tick already under way still adds one, but it
                // neither refreshes the row nor reschedules.
                if(linkedUid != 0){
                    notifyItemChanged(linkedPosition);
                    scheduleTick(user);
                }
            }
        };
    }

    private void scheduleTick(KRoomUserInfo user){
        if(timerHandler!= null) {
            // Clearing every pending message first keeps at most one tick queued, so repeated
            // binds of the linked row do not stack timers.
            timerHandler.removeCallbacksAndMessages(null);
            Message msg = timerHandler.obtainMessage(0, user);
            timerHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.friends_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final UserViewHolder userViewHolder = (UserViewHolder)holder;
        final KRoomUserInfo user = users.get(position);

        userViewHolder.headPortrait.setUserInfoFromKRoom(user);
        // A connected user's row shows the first two pieces of splitDurationMs joined by a colon.
        // Binding it also records its position and restarts the tick.
        if(user.getPropers().isMic_connected()) {
            String[] timePieces = TimeFormatUtil.splitDurationMs(user.getPropers().getMic_timelong());
            userViewHolder.signText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.link_in_s), timePieces[0] + ":" + timePieces[1]));
            userViewHolder.signText.setTextColor(context.getResources().getColor(R.color.orange));
            userViewHolder.actionText.setBackgroundResource(R.drawable.shape_orange_btn_normal);
            userViewHolder.actionText.setTextColor(context.getResources().getColor(R.color.pure_white));
            userViewHolder.actionText.setText(ResourceHelper.getInstance().getString(R.string.hangup));
            linkedPosition = position;
            scheduleTick(user);
        } else {
            userViewHolder.signText.setText(ResourceHelper.getInstance().getString(R.string.wait_for_link));
            userViewHolder.signText.setTextColor(context.getResources().getColor(R.color.gray));
            userViewHolder.actionText.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
            userViewHolder.actionText.setTextColor(context.getResources().getColor(R.color.orange));
            userViewHolder.actionText.setText(ResourceHelper.getInstance().getString(R.string.link));
        }
        userViewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hangup removes the user and rebinds the whole list. It then clears the shared
                // link state and cancels the tick.
                if(user.getPropers().isMic_connected()) {
                    KRadioJNI.confirmLive(0, user.getUid());
                    users.remove(user);
                    notifyDataSetChanged();
                    linkedUid = 0;
                    linkedPosition = 0;
                    timerHandler.removeCallbacksAndMessages(null);
                } else {
                    // Only one link is allowed at a time. A tap on another user is refused with a
                    // toast until the current link is hung up.
                    if(linkedUid == 0){
                        KRadioJNI.confirmLive(1, user.getUid());
                        linkedUid = user.getUid();
                        // The row is updated in place rather than rebound. The user's fields are
                        // set to connected with a time of "0", so the next bind and tick count
                        // from zero.
                        userViewHolder.signText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.link_in_s), "00:00"));
                        userViewHolder.signText.setTextColor(context.getResources().getColor(R.color.orange));
                        userViewHolder.actionText.setBackgroundResource(R.drawable.shape_orange_btn_normal);
                        userViewHolder.actionText.setTextColor(context.getResources().getColor(R.color.pure_white));
                        userViewHolder.actionText.setText(ResourceHelper.getInstance().getString(R.string.hangup));
                        user.getPropers().setMic_connected("1");
                        user.getPropers().setMic_timelong("0");
                        linkedPosition = position;
                        scheduleTick(user);
                    }else {
                        CustomToast.showPlainText(context, ResourceHelper.getInstance().getString(R.string.error_is_linking));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        userViewHolder.nickLayout.setIdentity(user.getPropers().getTag_img());
        userViewHolder.nickLayout.setNickText(user.getName(), user.isVip());

    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public HeadPortraitView headPortrait;
        public TextView signText;
        public TextView actionText;
        public NickLayout nickLayout;

        UserViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.user_item_layout);
            headPortrait = (HeadPortraitView) view.findViewById(R.id.user_item_head);
            nickLayout = (NickLayout) view.findViewById(R.id.nick_layout);
            signText = (TextView) view.findViewById(R.id.user_sign);
            actionText = (TextView) view.findViewById(R.id.user_item_action_tv);
            // Placeholder text. onBindViewHolder always replaces it with the link or hang-up
            // label.
            actionText.setText(ResourceHelper.getInstance().getString(R.string.private_message_space));
        }
    }
}
