/*
 * RecyclerView adapter for recommended users, where each row shows an avatar, name, tag line and a
 * follow or message button. Every position gets its own view type, so each holder is made for one
 * position, which it reads from the item view's tag and captures in its click listeners. The
 * adapter registers with EventBus for four event types and rebinds all rows when they arrive, so
 * button states follow RelationManager. setFriends replaces the whole list, and the owner must
 * call unregisterEvents.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsRec;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsRecAdapter extends RecyclerView.Adapter<FriendsRecAdapter.FriendViewHolder> implements EventBus.EventListener {

    private Context context;
    private ArrayList<FriendsRec> friends;
    private Drawable addIcon;

    public FriendsRecAdapter(Context context) {
        this.context = context;
        friends = new ArrayList<>();
        // Listens for 3104, 3103, 3203 and 3105; 3104 is also the code passed to
        // RelationManager.focusUser below.
        EventBus.getInstance().register(this,
                3104,
                3103, 3203, 3105);

        // The drawable's bounds are fixed to an 11.67dp square, converted with the application
        // context.
        addIcon = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
        addIcon.setBounds(new Rect(0, 0, ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f),
                ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f)));
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means a holder is never recycled to another
        // position, giving up view reuse for a fixed position per holder.
        return position;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend_rec, parent, false);
        // each position has its own view type, so the holder keeps its position in the tag
        view.setTag(viewType);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        FriendsRec friendsRec = friends.get(position);
        bindItem(holder, friendsRec.getUserInfo(), friendsRec.getRecomm_type());
        String tag = friendsRec.getRecomm_tag();
        // A null or empty recommendation tag falls back to the user's sign.
        if (TextUtils.isEmpty(tag)) {
            tag = friendsRec.getUserInfo().sign;
        }
        holder.zoneText.setText(tag);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private HeadPortraitView headView;
        private NickLayout nickLayout;
        private TextView zoneText;
        private TextView actionButton;

        public FriendViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.search_userinfo_item_layout);
            headView = itemView.findViewById(R.id.search_userinfo_item_head_img);
            nickLayout = itemView.findViewById(R.id.nick_layout);
            zoneText = itemView.findViewById(R.id.search_userinfo_item_zone);
            actionButton = itemView.findViewById(R.id.search_userinfo_item_action_tv);

            // Captured once; this holds because RecyclerView reuses a holder only for items of the
            // same view type, which here means this same position. friends must keep its order for
            // a click to reach the user shown.
            final int position = (int) itemView.getTag();

            itemLayout.setOnClickListener(v -> {
                UserInfo userInfo = friends.get(position).getUserInfo();
                Intent intent = new Intent(context, UserSpaceActivity.class);
                intent.putExtra("uid", userInfo.uid);
                ActivityLauncher.startActivity(context, intent);

                HashMap<String, String> customDatas = new HashMap<>();
                customDatas.put("click_content", "\u627e\u6b4c\u53cb-\u70b9\u51fb\u611f\u5174\u8da3\u7684\u4eba\u8fdb\u5165\u4e3b\u9875");
                ReportUtil.trackAppClick(customDatas);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            actionButton.setOnClickListener(v -> {
                UserInfo userInfo = friends.get(position).getUserInfo();
                // For a user already followed the button opens a private chat; otherwise it sends
                // a follow request with code 3104, and the label changes only when a rebind runs,
                // as in onEvent.
                if (RelationManager.getInstance().isFocused(userInfo.uid)) {
                    openPrivateChat(userInfo);
                } else {
                    RelationManager.getInstance().focusUser(userInfo.uid, 3104);

                    HashMap<String, String> customDatas = new HashMap<>();
                    customDatas.put("click_content", "\u627e\u6b4c\u53cb-\u5173\u6ce8\u611f\u5174\u8da3\u7684\u4eba");
                    ReportUtil.trackAppClick(customDatas);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }

        /**
         * Does nothing for a null user; otherwise it starts PrivateChatActivity with the other
         * user's uid and nick.
         */
        private void openPrivateChat(UserInfo userInfo) {
            if (userInfo != null) {
                Intent intent = new Intent(context, PrivateChatActivity.class);
                intent.putExtra("opposite_uid", userInfo.uid);
                intent.putExtra("opposite_nick", userInfo.nick);
                ActivityLauncher.startActivity(context, intent);
            }
        }
    }

    private void bindItem(FriendViewHolder holder, UserInfo userInfo, int recommType) {
        holder.headView.setUserInfoWithUrlType(userInfo, 3);
        // Recommendation type 1 shows the fbName, and any other type shows the nick.
        holder.nickLayout.setNickText(recommType == 1 ? userInfo.fbName : userInfo.nick , userInfo.isVip());
        holder.nickLayout.setIdentity(userInfo.mTagImg);
        holder.nickLayout.setNickNobleStyle(userInfo.isNoble(), userInfo.nb_type);

        // The signed-in user's own row has no action button.
        if (userInfo.uid != HSingApplication.getInstance().getUid()) {
            holder.actionButton.setVisibility(View.VISIBLE);
            // Followed users get an orange outlined private-message button; others get an
            // add-follow button with a left-to-right theme gradient and white text.
            if (RelationManager.getInstance().isFocused(userInfo.uid)) {
                holder.actionButton.setText(ResourceHelper.getInstance().getString(R.string.private_message));
                holder.actionButton.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                holder.actionButton.setText(ResourceHelper.getInstance().getString(R.string.add_focus));
                BackgroundBuilder.ShapeBuilder.of(holder.actionButton)
                        .setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                                HSingApplication.getResColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT,
                                0, ScreenUtil.dpToPxFloat(13), 0, 0);
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.pure_white));
            }
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs with the registration in the constructor; nothing in this adapter calls it.
     */
    public void unregisterEvents() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * Copies the given items into the existing list and redraws every row; since each position is
     * its own view type, a holder for a new position is created fresh.
     */
    public void setFriends(List<FriendsRec> friendsRecs) {
        friends.clear();
        friends.addAll(friendsRecs);
        notifyDataSetChanged();
    }


    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        // context must be a BasicActivity or this cast throws; events that arrive while the
        // activity is finishing are ignored.
        if (((BasicActivity) context).isFinishing()) {
            return;
        }
        // A failed 3104 is the only event that skips the rebind. A successful 3104 and every other
        // registered type redraw all rows.
        if (eventMessage.eventType != 3104 || eventMessage.isSuccess()) {
            notifyDataSetChanged();
        }
    }

}
