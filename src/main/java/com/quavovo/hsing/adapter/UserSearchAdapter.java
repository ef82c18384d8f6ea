/*
 * Shows user search results with avatar, nickname, zone, fan count and a button that follows the
 * user or, once followed, opens a private chat. Each tap records the row position in pendingQueue.
 * When a relation event arrives from EventBus, the head position is taken to update that user's
 * fan count and redraw. In waiting mode the head is only read, and clearWaiting removes it later.
 * The adapter registers with EventBus in its constructor and stays registered until
 * unregisterEvents is called.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

public class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> implements EventBus.EventListener {
    /**
     * Must be a BasicActivity, since onEvent casts it to check isFinishing.
     */
    private Context context;
    private Drawable addFocusIcon;
    private int lastClickPosition;
    /**
     * Positions of tapped rows in tap order, matched to incoming events first in, first out.
     */
    private Queue<Integer> pendingQueue;
    /**
     * While true, onEvent peeks instead of polling, leaving the position for clearWaiting to
     * remove.
     */
    private boolean waiting = false;
    private ArrayList<UserInfo> users;

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private HeadPortraitView avatarView;

        private TextView fansView;

        private RelativeLayout itemLayout;

        private NickLayout nickLayout;

        private TextView zoneView;

        private TextView followButton;

        private void openPrivateChat(UserInfo user) {
            if (user != null) {
                Intent intent = new Intent(UserSearchAdapter.this.context, PrivateChatActivity.class);
                intent.putExtra("opposite_uid", user.uid);
                intent.putExtra("opposite_nick", user.nick);
                ActivityLauncher.startActivity(UserSearchAdapter.this.context, intent);
            }
        }

        public UserViewHolder(View itemView) {
            super(itemView);
            // The view type equals the adapter position, stored as the view's tag.
            final int position = (Integer) itemView.getTag();
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.search_userinfo_item_layout);
            this.avatarView = (HeadPortraitView) itemView.findViewById(R.id.search_userinfo_item_head_img);
            this.nickLayout = (NickLayout) itemView.findViewById(R.id.nick_layout);
            this.zoneView = (TextView) itemView.findViewById(R.id.search_userinfo_item_zone);
            this.fansView = (TextView) itemView.findViewById(R.id.search_userinfo_item_fans);
            this.followButton = (TextView) itemView.findViewById(R.id.search_userinfo_item_action_tv);
            this.followButton.setText(ResourceHelper.getInstance().getString(R.string.add_focus));
            // Each position is its own view type, so this holder is only reused for the same
            // position, and the position fixed above stays right for every bind.
            this.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The user is looked up at tap time, so the row opens whoever currently sits
                    // at this position.
                    UserInfo user = (UserInfo) UserSearchAdapter.this.users.get(position);
                    // Queued before opening the profile, so a relation event that arrives
                    // afterwards updates this row's fan count.
                    UserSearchAdapter.this.pendingQueue.add(Integer.valueOf(position));
                    UserSearchAdapter.this.lastClickPosition = position;
                    Intent intent = new Intent(UserSearchAdapter.this.context, UserSpaceActivity.class);
                    intent.putExtra("uid", user.uid);
                    ActivityLauncher.startActivity(UserSearchAdapter.this.context, intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            this.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UserInfo user = (UserInfo) UserSearchAdapter.this.users.get(position);
                    UserSearchAdapter.this.pendingQueue.add(Integer.valueOf(position));
                    UserSearchAdapter.this.lastClickPosition = position;
                    // A followed user gets a chat. Otherwise a follow request is tagged 3104, one
                    // of the event types this adapter listens for.
                    if (RelationManager.getInstance().isFocused(user.uid)) {
                        UserViewHolder.this.openPrivateChat(user);
                    } else {
                        RelationManager.getInstance().focusUser(user.uid, 3104);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public UserSearchAdapter(Context context) {
        this.context = context;
        this.users = new ArrayList<>();
        this.pendingQueue = new ArrayDeque<>();
        // Registers for four event types, all of which onEvent handles.
        EventBus.getInstance().addListener(this, 3104, 3103, 3203, 3105);
        this.addFocusIcon = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
        // A Drawable draws nothing with empty bounds, so the icon gets an 11.67 dp square
        // converted to pixels.
        this.addFocusIcon.setBounds(new Rect(0, 0, ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f), ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f)));
    }

    private void bindUser(UserViewHolder holder, UserInfo user) {
        holder.avatarView.setStepToFirst(true);
        holder.avatarView.setUserInfo(user);
        holder.nickLayout.setNickText(user.nick, user.isVip());
        holder.nickLayout.setIdentity(user.mTagImg);
        holder.nickLayout.setNickNobleStyle(user.isNoble(), user.nb_type);
        // An empty zone and the literal text "null" both show the default zone label.
        if (TextUtils.isEmpty(user.zone) || user.zone.equals("null")) {
            holder.zoneView.setText(ResourceHelper.getInstance().getString(R.string.default_zone));
        } else {
            holder.zoneView.setText(user.zone);
        }
        holder.fansView.setText(ResourceHelper.getInstance().getString(R.string.fans_num) + user.fansNum);
        // Hidden on the signed-in user's own row, where the early return skips the button styling
        // below.
        if (user.uid != HSingApplication.getInstance().getUid()) {
            holder.followButton.setVisibility(View.VISIBLE);
        } else {
            holder.followButton.setVisibility(View.GONE);
            return;
        }
        // Both branches set text, background and color, so a recycled row never keeps the other
        // state's look.
        if (RelationManager.getInstance().isFocused(user.uid)) {
            holder.followButton.setText(ResourceHelper.getInstance().getString(R.string.send_message));
            holder.followButton.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
            holder.followButton.setTextColor(this.context.getResources().getColor(R.color.orange));
            return;
        }
        holder.followButton.setText(ResourceHelper.getInstance().getString(R.string.add_focus));
        holder.followButton.setBackgroundResource(R.drawable.selector_orange_click_btn);
        holder.followButton.setTextColor(this.context.getResources().getColor(R.color.pure_white));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserInfo user = this.users.get(position);
        bindUser(holder, user);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.search_userinfo_item, parent, false);
        // The view type, equal to the position, reaches the holder constructor as the tag.
        view.setTag(viewType);
        return new UserViewHolder(view);
    }

    public void unregisterEvents() {
        // Undoes the constructor's registration; until then onEvent keeps running.
        EventBus.getInstance().removeListener(this);
    }

    public void markWaiting() {
        this.waiting = true;
    }

    public void clearWaiting() {
        // Drops the position that onEvent only peeked at while waiting, then redraws.
        if (this.waiting && this.pendingQueue != null && this.pendingQueue.peek() != null) {
            this.pendingQueue.poll();
        }
        this.waiting = false;
        notifyDataSetChanged();
    }

    public void setUsers(ArrayList<UserInfo> users) {
        // Old positions are cleared so they are never matched against the new list.
        this.pendingQueue.clear();
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Nothing happens once the activity is finishing or when no tap is queued.
        if (!((BasicActivity) this.context).isFinishing() && this.pendingQueue.size() >= 1) {
            int position;
            if (this.waiting) {
                position = this.pendingQueue.peek().intValue();
            } else {
                position = this.pendingQueue.poll().intValue();
            }
            // Positions beyond the current list are ignored.
            if (position >= this.users.size()) {
                return;
            }
            UserInfo user = this.users.get(position);
            // Example: a follow tap on row 2 queues 2, and a successful 3104 event polls 2 and
            // adds one to that user's fansNum.
            int eventType = msg.eventType;
            switch (eventType) {
                case 3103:
                    if (msg.success) {
                        user.fansNum++;
                    }
                    break;
                case 3104:
                    // A consumed 3104 event skips both the update and the redraw; outside waiting
                    // mode, its position has already been polled.
                    if (msg.isConsumed()) {
                        return;
                    }
                    if (msg.success) {
                        user.fansNum++;
                    }
                    break;
                case 3203:
                    if (msg.success) {
                        user.fansNum++;
                    }
                    // falls through to take the fan count carried by the event
                case 3105:
                    if (msg.success) {
                        // msg.result must hold an Integer whenever success is set.
                        user.fansNum = (Integer) msg.result;
                    }
                    break;
                default:
                    break;
            }
            // Every event that reaches here redraws the whole list, including types the switch
            // ignores.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own type keeps holders from being shared between rows, which
        // the position captured in UserViewHolder relies on.
        return position;
    }
}
