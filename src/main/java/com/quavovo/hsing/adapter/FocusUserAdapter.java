/*
 * Shows a list of followed users in a RecyclerView on top of LoadMoreAdapter, whose hooks it
 * fills: one item type, one holder layout, and a bind step. A FocusUser whose mUserInfo is present
 * becomes a full row with avatar, nick, zone, fans count and a follow button; one without it
 * becomes a blank placeholder row. The follow button has three looks, chosen by isFocus and
 * isEachFocus. Row and button clicks both go to the adapter's own onClick. It reads the position
 * from the view's tag and forwards it to whichever of the two optional listeners matches the
 * clicked view.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class FocusUserAdapter extends LoadMoreAdapter<FocusUser> implements View.OnClickListener {

    /**
     * Application context used by the inflater below and by bindUser for colors and drawables;
     * field initialisers run before the constructor body, so both are ready before setItems is
     * called.
     */
    private Context context = HSingApplication.getContext();
    private LayoutInflater inflater = LayoutInflater.from(context);

    /**
     * Passed to every holder at creation; only the value 2 changes anything, shrinking the action
     * button to a 24dp square.
     */
    private int viewType;

    private ActionClickListener actionClickListener;
    /**
     * Row-click listener; like actionClickListener it is only read in bindUser, so a listener set
     * after rows are bound takes effect only once those rows are rebound.
     */
    private ItemClickListener itemClickListener6;

    public FocusUserAdapter(ArrayList<FocusUser> list, int type) {
        this.viewType = type;
        setItems(list);
    }

    /**
     * Clears every field a user row may have set, including the button's drawable, handler and the
     * row's clickability, so a recycled holder shows nothing of a previous user.
     */
    private void resetHolder(UserViewHolder holder) {
        holder.avatarView.setUserInfo(null);
        holder.nickLayout.setNick("");
        holder.zoneText.setText("");
        holder.fansText.setText("");
        holder.actionButton.setBackgroundColor(Color.TRANSPARENT);
        holder.actionButton.setCompoundDrawablesRelative(null, null, null, null);
        holder.actionButton.setOnClickListener(null);
        holder.actionButton.setText("");
        holder.itemView.setClickable(false);
    }

    private void bindUser(UserViewHolder holder, FocusUser focusUser, int position) {
        UserInfo userInfo = focusUser.mUserInfo;
        holder.avatarView.setStepToFirst(true);
        holder.avatarView.setUserInfo(userInfo);
        holder.nickLayout.setNickText(userInfo.nick, userInfo.isVip());
        holder.nickLayout.setNickNobleStyle(userInfo.isNoble(),userInfo.nb_type);
        holder.nickLayout.setIdentity(userInfo.mTagImg);
        // Both an empty zone and the literal text "null" fall back to the taibei_city string
        // resource.
        if (TextUtils.isEmpty(userInfo.zone) || userInfo.zone.equals("null")) {
            holder.zoneText.setText(ResourceHelper.getInstance().getString(R.string.taibei_city));
        } else {
            holder.zoneText.setText(userInfo.zone);
        }
        int num = userInfo.fansNum;
        // Negative counts are shown as 0: fansNum -3 gives the fans_num prefix followed by 0.
        holder.fansText.setText(ResourceHelper.getInstance().getString(R.string.fans_num) + (num > 0 ? num : 0));
        // Followed users get a plain outlined button with no icon, with different text for mutual
        // and one-way follows; anyone not followed gets the add icon on an orange selector.
        if (focusUser.isFocus) {
            holder.actionButton.setCompoundDrawablesRelative(null, null, null, null);
            if (focusUser.isEachFocus) {
                ///相互关注
                holder.actionButton.setText(ResourceHelper.getInstance().getString(R.string.each_focus));
                BackgroundBuilder.ShapeBuilder.with(holder.actionButton).setStroke(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPx(21f),
                        ScreenUtil.dpToPx(0.5f),
                        HSingApplication.getResColor(R.color.font_gray));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                ///仅自己关注对方
                holder.actionButton.setText(ResourceHelper.getInstance().getString(R.string.already_focus));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray));
                BackgroundBuilder.ShapeBuilder.with(holder.actionButton).setStroke(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPx(21f),
                        ScreenUtil.dpToPx(0.5f),
                        HSingApplication.getResColor(R.color.font_gray));
            }
        } else {
            Drawable d = context.getResources().getDrawable(R.drawable.add_focus_white);
            // setCompoundDrawablesRelative does not size the drawable, so its bounds are set here
            // from its natural minimum size.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.actionButton.setCompoundDrawablesRelative(d, null, null, null);
            holder.actionButton.setText(ResourceHelper.getInstance().getString(R.string.add_focus));
            holder.actionButton.setBackgroundResource(R.drawable.selector_orange_click_btn);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.pure_white));
        }
        // The tag carries the adapter position that onClick reads back; handlers are attached only
        // when a listener exists at bind time.
        if (actionClickListener != null) {
            holder.actionButton.setTag(position);
            holder.actionButton.setOnClickListener(this);
        }
        if (itemClickListener6 != null) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

    }

    @Override
    protected int getItemType(int position) {
        // Every item reports this same type, so onCreateItemViewHolder always inflates the one
        // user-row layout.
        return -101;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        // Cleared before either branch, so placeholder rows never keep a previous user's noble
        // styling; bindUser sets it again for real users.
        if (holder.nickLayout != null) {
            holder.nickLayout.setNickNobleStyle(false, 0);
        }

        FocusUser focusUser = getItem(position);
        // 有数据
        if (focusUser.mUserInfo != null) {
            bindUser(holder, focusUser, position);
        } else {
            // 占位项
            resetHolder(holder);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int i) {
        View itemView = inflater.inflate(R.layout.search_userinfo_item, parent, false);
        return new UserViewHolder(itemView, viewType);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // The action button is a TextView, and any other clicked view is treated as the row
        // itself. This split holds only while the row's root view is not a TextView.
        if (view instanceof TextView) {
            // The tag must be the Integer position set in bindUser. Tapping the button on the row
            // at position 3 calls onActionClick(view, 3).
            int position = (int) view.getTag();
            if (null != actionClickListener) {
                actionClickListener.onActionClick(view, position);
            }
        } else {
            int position = (int) view.getTag();
            if (null != itemClickListener6) {
                itemClickListener6.onItemClick(view, position);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        HeadPortraitView avatarView;  //头像
        NickLayout nickLayout;        //昵称
        TextView zoneText;      //地区
        TextView fansText;      //粉丝


        TextView actionButton;      //关注、已关注、相互关注

        UserViewHolder(View itemView, int viewType) {
            super(itemView);
            avatarView = (HeadPortraitView) itemView.findViewById(R.id.search_userinfo_item_head_img);
            nickLayout = (NickLayout) itemView.findViewById(R.id.nick_layout);
            zoneText = (TextView) itemView.findViewById(R.id.search_userinfo_item_zone);
            fansText = (TextView) itemView.findViewById(R.id.search_userinfo_item_fans);
            actionButton = (TextView) itemView.findViewById(R.id.search_userinfo_item_action_tv);

            // Resizes the action button through its RelativeLayout params once, when the holder is
            // created, not on each bind.
            if (viewType == 2) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
                layoutParams.width = ScreenUtil.dpToPx(24f);
                layoutParams.height = ScreenUtil.dpToPx(24f);
                actionButton.setLayoutParams(layoutParams);
            }

        }
    }

    // ///////////////////////////////////////// set listener ////////////////////////////////////////////

    public void setActionClickListener(ActionClickListener listener) {
        this.actionClickListener = listener;
    }


    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener6 = listener;
    }

    public interface ActionClickListener {
        void onActionClick(View view, int position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
