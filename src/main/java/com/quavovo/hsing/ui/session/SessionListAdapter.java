package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the session list. It keeps a reference to the caller's list, not a copy, so changes
 * to that list show up after notifyDataSetChanged. Rows are recycled through ViewHolder.
 */
public class SessionListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SessionItem> items;

    public SessionListAdapter(Context context, ArrayList<SessionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (this.items != null && this.items.size() > position) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * Applies user info that arrives after binding. It draws only if the holder is still bound to
     * the same session, because a recycled row could otherwise show one user's avatar and nick on
     * another session.
     */
    private void refreshUserRow(ViewHolder holder, SessionItem item, UserInfo info) {
        if (info == null) return;
        int sType =item.mType;
        if (sType == 101 || sType == 106 || sType == 102 || sType == 103) {
            if (!String.valueOf(item.mType).equals(holder.getTag())) return;
            // these session types keep their row as it is
            return;
        } else {
            // getView's default branch tags the holder with the uid string. A mismatch means the
            // row was rebound while the lookup was pending.
            if (!String.valueOf(item.mUid).equals(holder.getTag())) return;
        }
        holder.icon.setStepToFirst(true);
        holder.icon.setUserInfo(info);
        holder.nick.setNickText(info.nick, info.isVip());
        holder.nick.setNickNobleStyle(info.isNoble(), info.nb_type);
        holder.nick.setIdentity(info.mTagImg);
    }

    /**
     * Types 107 and 108 show a fixed photo or video label in place of the body. All other types
     * render mBody with smileys at size 18.
     */
    private void setBodyText(TextView tvBody, SessionItem item) {
        tvBody.setVisibility(View.VISIBLE);
        switch (item.mType) {
            case 107:
                tvBody.setText(HSingApplication.getResString(R.string.im_photo));
                break;
            case 108:
                tvBody.setText(HSingApplication.getResString(R.string.im_video));
                break;
            default:
                tvBody.setText(EmojiUtil.parseSmiles(context, item.mBody, 18));
                break;
        }
    }

    /**
     * Captures the holder and item at bind time, so refreshUserRow can compare them with whatever
     * the holder shows when the answer arrives. A failed lookup leaves the row as it was bound.
     */
    private final class SessionUserInfoCallback implements UserInfoManager.UserInfoCallback2 {
        private SessionItem item;
        private ViewHolder holder;

        public SessionUserInfoCallback(ViewHolder holder, SessionItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onGetUserInfoCallback(boolean success, UserInfo info, Object tag) {
            if (success) {
                refreshUserRow(holder, item, info);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated. Recycled rows get their
        // cached holder back from the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item, parent, false);
            holder.icon = (HeadPortraitView) convertView.findViewById(R.id.msg_list_item_icon);
            holder.unread = (TextView) convertView.findViewById(R.id.msg_list_item_unread);
            holder.nick = (NickLayout) convertView.findViewById(R.id.nick_layout);
            holder.action = (TextView) convertView.findViewById(R.id.msg_list_item_action);
            holder.time = (TextView) convertView.findViewById(R.id.msg_list_item_time);
            holder.arrow = (ImageView) convertView.findViewById(R.id.msg_list_item_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The unread badge is restyled on every bind: a left-to-right gradient with all four
        // corners at 22dp.
        BackgroundBuilder builder = BackgroundBuilder.factory.setView(holder.unread);
        builder.setBackground(new int[]{Color.parseColor("#FC5228"), Color.parseColor("#FC0274")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0F, 0, 0);
        builder.setCornerRadii2(ScreenUtil.dpToPxFloat(22.0F), ScreenUtil.dpToPxFloat(22.0F), ScreenUtil.dpToPxFloat(22.0F), ScreenUtil.dpToPxFloat(22.0F));
        // Clears the avatar first so a recycled row does not keep the previous user's head while a
        // new lookup is pending.
        holder.icon.setUserInfo(null);
        SessionItem item = items.get(position);
        // Fixed session types (99, 104, 94, 95, 96, 97, 105) get a built-in title and icon and tag
        // the holder with the type. Any other type is a user conversation and is tagged with the
        // uid.
        switch (item.mType) {
            case 99:
                holder.setTag(String.valueOf(item.mType));
                holder.nick.setNickRes(R.string.say_hi, false);
                holder.nick.setIdentity(null);
                holder.arrow.setVisibility(View.GONE);
                holder.icon.loadDefaultHead(R.drawable.news_ic_sayhi);
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText(EmojiUtil.parseSmiles(context, item.mBody, 18));
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(TimeFormatUtil.formatListDate(context, item.mTime));
                break;
            case 104:
                holder.setTag(String.valueOf(item.mType));
                holder.nick.setNickRes(R.string.hot_event, false);
                holder.nick.setIdentity(null);
                holder.icon.loadDefaultHead(R.drawable.news_ic_event);
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText(EmojiUtil.parseSmiles(context, HSingApplication.getInstance().getHotEventTip(), 18));
                holder.time.setVisibility(View.GONE);
                // For 104 and 105 the arrow stands in for the badge: it shows only when the unread
                // count is zero.
                if (item.mUnReadCount == 0){
                    holder.arrow.setVisibility(View.VISIBLE);
                }else{
                    holder.arrow.setVisibility(View.GONE);
                }
                break;
            case 94:
                holder.setTag(String.valueOf(item.mType));
                holder.nick.setNickRes(R.string.clan_notice, false);
                holder.nick.setIdentity(null);
                holder.arrow.setVisibility(View.GONE);
                holder.icon.loadDefaultHead(R.drawable.news_ic_clan);
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText(EmojiUtil.parseSmiles(context, item.mBody, 18));
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(TimeFormatUtil.formatListDate(context, item.mTime));
                break;
            case 95:
                holder.setTag(String.valueOf(item.mType));
                holder.nick.setNickRes(R.string.announcement, false);
                holder.nick.setIdentity(null);
                holder.arrow.setVisibility(View.GONE);
                holder.icon.loadDefaultHead(R.drawable.announcement);
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText(item.mBody);
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(TimeFormatUtil.formatListDate(context, item.mTime));
                break;
            case 96:
                holder.setTag(String.valueOf(item.mType));
                holder.nick.setNickRes(R.string.chorus_notice, false);
                holder.nick.setIdentity(null);
                holder.arrow.setVisibility(View.GONE);
                holder.icon.loadDefaultHead(R.drawable.chorus_rank);
                holder.action.setVisibility(View.VISIBLE);
                // mBody is used as a format pattern with one empty-string argument. A malformed
                // pattern throws, and the catch keeps one bad item from breaking the whole list.
                // In that case setText is skipped.
                try {
                   holder.action.setText(item.mName + " " + String.format(Locale.US, item.mBody, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(TimeFormatUtil.formatListDate(context, item.mTime));
                break;
            case 97:
                holder.setTag(String.valueOf(item.mType));
                holder.nick.setNickRes(R.string.new_fans, false);
                holder.nick.setIdentity(null);
                holder.arrow.setVisibility(View.GONE);
                holder.icon.loadDefaultHead(R.drawable.news_ic_fans);
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText(item.mName + "  " + item.mBody);
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(TimeFormatUtil.formatListDate(context, item.mTime));
                break;
            case 105:
                holder.setTag(String.valueOf(item.mType));
                holder.nick.setNickRes(R.string.nearby_user, false);
                holder.nick.setIdentity(null);
                holder.icon.loadDefaultHead(R.drawable.news_ic_nearby);
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText(EmojiUtil.parseSmiles(context, HSingApplication.getResString(R.string.news_nearby_user_tip), 18));
                holder.time.setVisibility(View.GONE);
                if (item.mUnReadCount == 0){
                    holder.arrow.setVisibility(View.VISIBLE);
                }else{
                    holder.arrow.setVisibility(View.GONE);
                }
                break;
            default:
                holder.setTag(String.valueOf(item.mUid));
                holder.nick.setNickText(item.mName, false);
                setBodyText(holder.action, item);
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(TimeFormatUtil.formatListDate(context, item.mTime));
                holder.arrow.setVisibility(View.GONE);
                // A non-null return is applied at once, and the callback covers an answer that
                // comes later. Both paths go through refreshUserRow's tag check.
                UserInfo info = UserInfoManager.getInstance().getUserInfo(item.mUid, new SessionUserInfoCallback(holder, item), null, false, false);
                if (info != null) {
                    refreshUserRow(holder, item, info);
                }
                break;
        }
        // Counts of zero or below hide the badge. Counts above 99 are capped, so 150 shows "99+"
        // while 42 shows "42".
        if (item.mUnReadCount <= 0) {
            holder.unread.setVisibility(View.GONE);
        } else {
            if (item.mUnReadCount > 99) {
                holder.unread.setText("99+");
            } else {
                holder.unread.setText(String.valueOf(item.mUnReadCount));
            }
            holder.unread.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Its own tag holds what the row was last bound for: the type string for fixed rows, the uid
     * string otherwise. This is separate from the View tag, which holds the holder.
     */
    static class ViewHolder {
        HeadPortraitView icon;
        TextView unread;
        NickLayout nick;
        TextView action;
        ImageView arrow;
        TextView time;
        private Object tag;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }
}
