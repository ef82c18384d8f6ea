/*
 * Shows a mixed list of section headers, friend rows with a follow button and contact rows with an
 * invite button. The `type` field of each `ContactsUser` picks which of the three it is.
 * `getItemViewType` passes that type to `onCreateViewHolder`, which inflates the matching layout,
 * and `onBindViewHolder` then fills the holder from the same list entry. The adapter is the one
 * `OnClickListener` for every clickable view: binding stores the row position in the view's tag,
 * and `onClick` reads it back and sends it by view id to one of three optional listener
 * interfaces.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private FocusClickListener focusClickListener;
    private InviteClickListener inviteClickListener;
    /**
     * Kept by reference and read again on every count, type and bind call, so the adapter sees any
     * change made to this list.
     */
    private ArrayList<ContactsUser> contacts;
    private ItemClickListener itemClickListener;
    /**
     * Application context, used both to inflate rows and to load drawables, colors and dp sizes.
     */
    private Context context = HSingApplication.getInstance();
    private LayoutInflater inflater = LayoutInflater.from(context);

    public ContactsAdapter(ArrayList<ContactsUser> contacts) {
        this.contacts = contacts;
    }

    public interface FocusClickListener {
        void onFocusClick(View v, int position);
    }

    public interface InviteClickListener {
        void onInviteClick(View v, int position);
    }

    public interface ItemClickListener {
        void onItemClick2(View v, int position);
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public SectionViewHolder(@NonNull View view) {
            super(view);
            titleText = view.findViewById(R.id.section_tv);
        }
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        UserNickTextView nameText;
        TextView fbNameText;
        DrawableCenterTextView actionText;
        RoundImageView1 headImage;

        public FriendViewHolder(View view) {
            super(view);
            headImage = view.findViewById(R.id.fb_friend_item_head);
            nameText = view.findViewById(R.id.fb_friend_item_name);
            fbNameText = view.findViewById(R.id.fb_friend_fbname_tv);
            actionText = view.findViewById(R.id.fb_friend_item_action_tv);
        }
    }

    /**
     * The invite label is set once here rather than at bind time, because every invite row shows
     * the same text and recycled holders keep it.
     */
    static class InviteViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView actionText;

        public InviteViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.list_item_contacts_name_tv);
            actionText = view.findViewById(R.id.list_item_contacts_action_tv);
            actionText.setText(ResourceHelper.getInstance().getString(R.string.invite));
        }
    }

    /**
     * Used for friend rows that have no `userInfo`. It resets every field that `bindFriendItem`
     * sets, so a recycled holder does not keep the previous user's name, icon or button.
     * `setClickable(false)` stops row clicks even if a listener was attached in an earlier bind.
     */
    private void bindEmptyHolder(FriendViewHolder holder) {
        holder.headImage.setImageResource(R.drawable.ic_no_back);
        holder.nameText.setText("");
        holder.nameText.setCompoundDrawablesRelative(null, null, null, null);
        holder.fbNameText.setText("");
        holder.actionText.setVisibility(View.GONE);
        holder.itemView.setClickable(false);
    }

    /**
     * Fills a friend row: nick with VIP styling, a gender icon after the nick, a label built from
     * the `fb_friend` string plus the user's name, and a follow button styled by `isFocus`. It
     * then wires the click handlers.
     */
    private void bindFriendItem(FriendViewHolder holder, ContactsUser user, final int position) {
        UserInfo userInfo = user.userInfo;
        holder.nameText.setNickText(userInfo.nick, userInfo.isVip());
        Drawable drawable;
        // A `sex` of 0 gets the man icon; any other value, including unexpected ones, gets the
        // woman icon.
        if (userInfo.sex == 0) {
            drawable = context.getResources().getDrawable(R.drawable.ic_man_42);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_woman_42);
        }
        // `setCompoundDrawablesRelative` draws drawables at the bounds they already have, so
        // without this the icon would have no size. It is 14dp square.
        drawable.setBounds(0, 0, ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 14f), ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 14f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            holder.nameText.setCompoundDrawablesRelative(null, null, drawable, null);
        } else {
            holder.nameText.setCompoundDrawablesRelative(null, null, drawable, null);
        }
        holder.nameText.setCompoundDrawablePadding(ScreenUtil.dpToPxWithContext(context, 4f));
        holder.fbNameText.setText(ResourceHelper.getInstance().getString(R.string.fb_friend) + user.name);

        holder.actionText.setVisibility(View.VISIBLE);

        // Already followed: a centered gray label on a gray outline with no icon. Not followed: an
        // orange button with a white add icon at its start. The icon is cleared in the first
        // branch so a recycled view does not keep it.
        if (user.isFocus) {
            holder.actionText.setGravity(Gravity.CENTER);
            holder.actionText.setCompoundDrawablesRelative(null, null, null, null);
            holder.actionText.setText(ResourceHelper.getInstance().getString(R.string.already_focus));
            holder.actionText.setBackgroundResource(R.drawable.shape_gray_stroke_4dp);
            holder.actionText.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.actionText.setGravity(Gravity.CENTER_VERTICAL);
            Drawable drawableF = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
            drawableF.setBounds(new Rect(0, 0, ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f), ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.actionText.setCompoundDrawablesRelative(drawableF, null, null, null);
            } else {
                holder.actionText.setCompoundDrawablesRelative(drawableF, null, null, null);
            }
            holder.actionText.setCompoundDrawablePadding(ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 4f));
            holder.actionText.setText(ResourceHelper.getInstance().getString(R.string.add_focus));
            holder.actionText.setBackgroundResource(R.drawable.selector_orange_click_btn);
            holder.actionText.setTextColor(context.getResources().getColor(R.color.pure_white));
        }

        ImageLoader.getInstance().showUrlWith(holder.headImage, userInfo.headImg, ImageDefaults.loginOptions);
        // Handlers are attached only if a listener is set when the row binds, so listeners should
        // be registered before the list is shown. The tag holds the position that `onClick`
        // reports.
        if (itemClickListener != null) {
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }
        if (focusClickListener != null) {
            holder.actionText.setTag(position);
            holder.actionText.setOnClickListener(this);
        }
    }

    /**
     * The `viewType` values must match those stored in `ContactsUser.type`. Any value other than
     * 1, 2 or 3 reaches the final `return null`.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types: 1 = section header, 2 = friend item, 3 = contact to invite
        switch (viewType) {
            case 1:
                View sectionView = inflater.inflate(R.layout.section, parent, false);
                return new SectionViewHolder(sectionView);
            case 2:
                View item = inflater.inflate(R.layout.fb_friend_item, parent, false);
                return new FriendViewHolder(item);
            case 3:
                View view = inflater.inflate(R.layout.list_item_contacts, parent, false);
                return new InviteViewHolder(view);
            default:
                break;
        }
        return null;
    }

    public void setOnFocusClickListener(FocusClickListener listener) {
        focusClickListener = listener;
    }

    public void setOnInviteClickListener(InviteClickListener listener) {
        inviteClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own `type` is returned unchanged, so it must be 1, 2 or 3 for
        // `onCreateViewHolder` and `onBindViewHolder` to handle the row.
        return contacts.get(position).type;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The position comes from the tag written when the view was last bound, not from the
        // holder, so it is the position at that bind.
        int position = (Integer) v.getTag();
        // The friend follow button goes to the focus listener and the contact invite button goes
        // to the invite listener. Any other tagged view, which here is a friend row's `itemView`,
        // goes to the item listener, even though the `default` case is listed first.
        switch (v.getId()) {
            default:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick2(v, position);
                }
                break;
            case R.id.fb_friend_item_action_tv:
                if (focusClickListener != null) {
                    focusClickListener.onFocusClick(v, position);
                }
                break;
            case R.id.list_item_contacts_action_tv:
                if (inviteClickListener != null) {
                    inviteClickListener.onInviteClick(v, position);
                }
                break;
        }
        // Reports the click to the Sensors Data analytics SDK after the listener has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ContactsUser user = contacts.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                // Section rows only show their title and are made non-clickable.
                sectionHolder.titleText.setText(user.section);
                holder.itemView.setClickable(false);
                break;
            case 2:
                FriendViewHolder holder2 = (FriendViewHolder) holder;
                // A friend entry without `userInfo` is drawn as a blank placeholder row rather
                // than being skipped.
                if (user.userInfo != null) {
                    bindFriendItem(holder2, user, position);
                } else {
                    bindEmptyHolder(holder2);
                }
                break;
            case 3:
                InviteViewHolder holder3 = (InviteViewHolder) holder;
                holder3.nameText.setText(user.name);
                // Invite rows react only through their button. The row itself is made
                // non-clickable below, so the item listener is never called for them.
                if (inviteClickListener != null) {
                    holder3.actionText.setTag(position);
                    holder3.actionText.setOnClickListener(this);
                }
                holder.itemView.setClickable(false);
                break;
            default:
                break;
        }
    }
}
