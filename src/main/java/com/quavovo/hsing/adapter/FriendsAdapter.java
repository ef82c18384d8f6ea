/*
 * Binds a shared list of UserItem rows into a friends list, where each row shows an avatar, a
 * nickname, a signature and an action button, and reports taps through an IntPairCallback. The
 * constructor passes the caller's list to LoadMoreAdapter through setItems, and onBindItem reads
 * from that same list by position, so any change the caller makes to it is seen on the next bind.
 * setKeyword only changes how later binds draw nicknames: the first match is underlined and
 * colored. It does not refresh any rows.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class FriendsAdapter extends LoadMoreAdapter<UserItem> {
    private ArrayList<UserItem> users;
    private Context context;
    private String keyword;
    private IntPairCallback listener;

    public FriendsAdapter(ArrayList<UserItem> data, IntPairCallback listener) {
        users = data;
        this.listener = listener;
        // The application context is used for inflation, so the adapter holds no reference to an
        // Activity.
        context = HSingApplication.getInstance();
        // The same list object is kept in users and handed to the base class, so both read the
        // same rows.
        setItems(users);
    }

    @Override
    protected int getItemType(int position) {
        // Position 0 reports type 1 and every other position reports type 2.
        // onCreateItemViewHolder ignores viewType and inflates friends_item for both.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.friends_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        UserInfo user = users.get(position).mUserInfo;
        UserViewHolder userholder = (UserViewHolder) holder;
        // Holders are recycled, so the noble style is reset before each bind. The non-keyword
        // branch applies it again for the current user.
        if(userholder.nickLayout != null ){
            userholder.nickLayout.setNickNobleStyle(false,0);
        }
        // A row with no UserInfo clears both click listeners and the button background, so a
        // recycled row cannot keep acting for the previous user.
        if (user == null) {
            userholder.itemLayout.setOnClickListener(null);
            userholder.headView.setUserInfoFromKRoom(null);
            userholder.nickLayout.setNick("");
            userholder.signText.setText("");
            userholder.actionText.setBackgroundDrawable(null);
            userholder.actionText.setOnClickListener(null);
        }else {
            // The whole row and the action button share one callback. The receiver tells them
            // apart by the view id passed to onValuesChanged.
            userholder.itemLayout.setOnClickListener(new ItemClickListener(position, listener));
            userholder.headView.setUserInfo(user);
            if (user.sign != null && !user.sign.isEmpty()) {
                userholder.signText.setText(user.sign.trim());
            } else {
                userholder.signText.setText(ResourceHelper.getInstance().getString(R.string.no_sign));
            }
            userholder.actionText.setOnClickListener(new ItemClickListener(position, listener));
            // The stroke is drawn again only when it is missing, which is the case after a
            // null-user bind cleared it with setBackgroundDrawable(null).
            if (userholder.actionText.getBackground() == null) {
                BackgroundBuilder.ShapeBuilder.with(userholder.actionText).setSolidStroke(0, ScreenUtil.dpToPx(13),
                        ScreenUtil.dpToPx(1), HSingApplication.getResColor(R.color.color_fc3a3a));
            }
            userholder.nickLayout.setIdentity(user.mTagImg);
            // Example: nick "abcab" with keyword "ca" gives cursor 2, first "ab", second "ca" and
            // third "b". Only the first match is marked. An empty keyword matches at 0, so the
            // underline wraps an empty string and nothing is marked.
            if (keyword != null && user.nick != null && user.nick.contains(keyword)) {
                int cursor = user.nick.indexOf(keyword);
                int keylen = keyword.length();
                String first = user.nick.substring(0,cursor);
                String second =  user.nick.substring(cursor, cursor + keylen);
                String third =  user.nick.substring(cursor + keylen);
                // 昵称转义后再拼接高亮标签
                Spanned name = Html.fromHtml(TextUtils.htmlEncode(first) + "<u><font color=#ec7f1e>"
                        + TextUtils.htmlEncode(second) + "</font></u>" + TextUtils.htmlEncode(third));
                // This branch sets the text directly and skips setNickText and the noble style, so
                // highlighted rows keep the style reset to (false, 0) above.
                userholder.nickLayout.getNickTextView().setText(name);
            } else {
                userholder.nickLayout.setNickText(user.nick, user.isVip());
                userholder.nickLayout.setNickNobleStyle(user.isNoble(), user.nb_type);
            }

        }
    }

    /**
     * The new keyword takes effect only when the caller rebinds the rows.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        public HeadPortraitView headView;
        public NickLayout nickLayout;
        public TextView signText;
        public TextView actionText;
        public View itemLayout;

        public UserViewHolder(View itemview) {
            super(itemview);
            itemLayout = itemview.findViewById(R.id.user_item_layout);
            headView = (HeadPortraitView) itemview.findViewById(R.id.user_item_head);
            nickLayout = (NickLayout) itemview.findViewById(R.id.nick_layout);
            // The color and size are set once per holder, not on every bind.
            nickLayout.getNickTextView().setTextColor(Color.parseColor("#111111"));
            nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP ,15);
            signText = (TextView) itemview.findViewById(R.id.user_sign);
            actionText = (TextView) itemview.findViewById(R.id.user_item_action_tv);
            // The button label is fixed when the holder is created and is never changed during
            // binding.
            actionText.setText(ResourceHelper.getInstance().getString(R.string.private_message_space));
            //按钮
            BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.with(actionText);
            builder.setSolidStroke(0, ScreenUtil.dpToPx(13), ScreenUtil.dpToPx(1),
                    HSingApplication.getResColor(R.color.color_fc3a3a));
        }
    }

    private static class ItemClickListener implements View.OnClickListener {
        private int position;
        private IntPairCallback listener;
        private ItemClickListener(int pos, IntPairCallback listener) {
            this.position = pos;
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The callback receives the clicked view's id and the position captured when the row
            // was bound.
            listener.onValuesChanged(v.getId(), position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }
}
