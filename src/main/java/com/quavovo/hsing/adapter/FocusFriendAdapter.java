/*
 * Shows followed users as rows with an avatar and a nickname, and underlines and colors the first
 * match of an optional search keyword in each nickname. Rows are bound from the users list, and a
 * user without profile info gets a blanked row. One click handler, the adapter itself, serves all
 * rows: it reads the row position stored in the view's tag and forwards it to the registered
 * OnItemClickListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

/**
 * Description: 关注好友列表的适配器
 *
 */
public class FocusFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    private ArrayList<FocusUser> users;
    private String keyword;
    private OnItemClickListener listener;
    /**
     * Rows are inflated with the application context, not the host screen's context.
     */
    private Context context = HSingApplication.getInstance();
    private LayoutInflater inflater = LayoutInflater.from(context);

    public FocusFriendAdapter(ArrayList<FocusUser> users) {
        this.users = users;
    }

    /**
     * Blanks a recycled row so it shows nothing from a previous user, and makes it unclickable.
     */
    private void unbindHolder(FocusFriendViewHolder holder) {
        holder.avatarView.setAvatar(null);
        holder.nameView.setText("");
        holder.itemView.setClickable(false);
    }

    private void bindUser(FocusFriendViewHolder holder, FocusUser user,
                          int position) {
        UserInfo userInfo = user.mUserInfo;
        String nick = userInfo.nick;
        // 搜索到的关注的好有，如果含有关键字，需要高亮显示
        if (keyword != null && nick != null && nick.contains(keyword)) {
            // Only the first occurrence is marked. Example: nick "abcab" with keyword "ab" gives
            // indexof 0 and endIndex 2, so the pieces are "", the highlighted "ab", and "cab".
            // Each piece is HTML-escaped before joining, so markup inside a nickname shows as
            // text.
            int indexof = nick.indexOf(keyword);
            int keyWordsLength = keyword.length();
            int endIndex = indexof + keyWordsLength;
            Spanned text = Html.fromHtml(TextUtils.htmlEncode(nick.substring(0, indexof))
                    + "<u><" + "font color=#ec7f1e>"
                    + TextUtils.htmlEncode(nick.substring(indexof, endIndex)) + "</font></u>"
                    + TextUtils.htmlEncode(nick.substring(endIndex, nick.length())));
            // The highlighted nickname goes through plain setText, not the setNickText call used
            // in the other branch.
            holder.nameView.setText(text);
        } else {
            holder.nameView.setNickText(userInfo.nick, userInfo.isVip());
        }
        holder.avatarView.setAvatarUrl(userInfo.getSmallHeadImg());
        holder.avatarView.setVipInfo(userInfo.isVip(), userInfo.mVipLevel, userInfo.mIdentity);
        holder.avatarView.setIdentity(userInfo.mTagImg);
        // A click handler is attached only if a listener was set before this bind.
        if (listener != null) {
            // The position is captured at bind time, and onClick unboxes it from this tag.
            holder.itemView.setTag(Integer.valueOf(position));
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.focus_friend_item, parent, false);
        return new FocusFriendViewHolder(view);
    }

    /**
     * Nothing here refreshes the list, so visible rows keep their old highlighting until they are
     * bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int position =  (Integer) view.getTag();
        if (listener != null) {
            listener.onItemClick(view, position);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A user whose mUserInfo is null gets a blank, unclickable row instead of a bound one.
        FocusFriendViewHolder holder = (FocusFriendViewHolder) viewHolder;
        FocusUser user = users.get(position);
        if (user.mUserInfo != null) {
            bindUser(holder, user, position);
        } else {
            unbindHolder(holder);
        }
    }

    private static class FocusFriendViewHolder extends RecyclerView.ViewHolder {

        public GiftSenderView avatarView;
        public UserNickTextView nameView;

        public FocusFriendViewHolder(View view) {
            super(view);
            avatarView = (GiftSenderView) view
                    .findViewById(R.id.focus_friend_item_head);
            nameView = (UserNickTextView) view.findViewById(R.id.focus_friend_item_name);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

}
