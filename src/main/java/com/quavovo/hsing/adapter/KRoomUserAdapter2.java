/*
 * Lists the users of the current karaoke room. Each row shows the user's avatar, nick (red for VIP
 * users), noble style, identity tag, room-role badge, clan-role badge and popularity count with an
 * icon. The icon is picked once from the current room's type through KRoomHandler, then cached and
 * reused for every row for the adapter's lifetime. Row clicks go to an optional
 * AdapterView.OnItemClickListener with a null parent and id 0.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class KRoomUserAdapter2 extends LoadMoreAdapter<KRoomUserInfo> {

    private ArrayList<KRoomUserInfo> users;
    /**
     * The application context is used for inflating rows and for resources, not the hosting
     * activity.
     */
    private Context context = HSingApplication.getAppContext();
    private AdapterView.OnItemClickListener itemClickListener7;
    /**
     * Created lazily on the first bind that finds a current room, then shared by all rows.
     */
    private Drawable heartDrawable;

    public KRoomUserAdapter2(ArrayList<KRoomUserInfo> users) {
        this.users = users;
        setItems(users);
    }

    @Override
    protected int getItemType(int position) {
        // All user rows use the single view type 0.
        return 0;
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder h, final int position) {
        KRoomUserViewHolder holder = (KRoomUserViewHolder) h;
        final KRoomUserInfo item = users.get(position);
        // Each bind installs a new lambda that captures this row's position. The listener is
        // checked when the click happens, so it can be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener7 != null) {
                itemClickListener7.onItemClick(null, v, position, 0);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        holder.avatarView.setStepToFirst(true);
        holder.avatarView.setUserInfoFromKRoom(item);
        if (item.isVip()) {
            holder.nickLayout.getNickTextView().setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.nickLayout.getNickTextView().setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.nickLayout.setNick(item.getNick());
        // The nb_type value must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException on anything else, including null.
        holder.nickLayout.setNickNobleStyle(item.getPropers().getIs_noble(), Integer.parseInt(item.getPropers().getNb_type()));
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33F);
        holder.nickLayout.setIdentity(item.getPropers().getTag_img());
        // Role codes 500, 400 and 300 get the owner, admin and vip badges respectively, and any
        // other code hides the badge.
        switch (item.getRole()) {
            default:
                holder.roleView.setVisibility(View.GONE);
                break;
            case 400:
                holder.roleView.setText(ResourceHelper.getInstance().getString(R.string.kroom_admin));
                holder.roleView.setBackgroundResource(R.drawable.shape_round_kroom_admin);
                holder.roleView.setVisibility(View.VISIBLE);
                break;
            case 500:
                holder.roleView.setText(ResourceHelper.getInstance().getString(R.string.kroom_owner));
                holder.roleView.setBackgroundResource(R.drawable.shape_round_kroom_owner);
                holder.roleView.setVisibility(View.VISIBLE);
                break;
            case 300:
                holder.roleView.setText(ResourceHelper.getInstance().getString(R.string.kroom_vip));
                holder.roleView.setBackgroundResource(R.drawable.shape_round_kroom_vip);
                holder.roleView.setVisibility(View.VISIBLE);
                break;
        }
        // Clan role 1 shows shaikh2_short in red and role 2 shows shaikh_short in orange-red; any
        // other value hides the badge.
        switch (item.getPropers().getFamilyRole()) {
            default:
                holder.clanRoleView.setVisibility(View.GONE);
                break;
            case 1:
                holder.clanRoleView.setText(ResourceHelper.getInstance().getString(R.string.shaikh2_short));
                holder.clanRoleView.setVisibility(View.VISIBLE);
                holder.clanRoleView.setTextColor(Color.parseColor("#FF0000"));
                holder.clanRoleView.setBackgroundResource(R.drawable.shape_round_second_shaikh);
                break;
            case 2:
                holder.clanRoleView.setText(ResourceHelper.getInstance().getString(R.string.shaikh_short));
                holder.clanRoleView.setVisibility(View.VISIBLE);
                holder.clanRoleView.setTextColor(Color.parseColor("#F7471D"));
                holder.clanRoleView.setBackgroundResource(R.drawable.shape_round_shaikh);
                break;
        }
        int ticket = item.getPropers().getTicket();
        holder.popularityView.setText(String.valueOf(ticket));
        // If no room is current at this point, the drawable stays null and is retried on the next
        // bind, and rows bound meanwhile show no icon. Radio rooms get a 10.67dp square icon;
        // other rooms get a 12 by 15dp icon.
        if (heartDrawable == null) {
            KRoom kroom = KRoomHandler.getInstance().getCurrentRoom();
            if (kroom != null) {
                if (kroom.isRadio()) {
                    heartDrawable = context.getResources().getDrawable(R.drawable.heart_s_radio);
                    heartDrawable.setBounds(new Rect(0, 0, ScreenUtil.dpToPx(10.67f), ScreenUtil.dpToPx(10.67f)));
                } else {
                    heartDrawable = context.getResources().getDrawable(R.drawable.hot1);
                    heartDrawable.setBounds(new Rect(0, 0, ScreenUtil.dpToPx(12f), ScreenUtil.dpToPx(15f)));
                }
            }
        }
        // setCompoundDrawablesRelative does not size the drawable itself, which is why bounds are
        // set when the drawable is created. It places the icon on the start side.
        if (heartDrawable != null) {
            holder.popularityView.setCompoundDrawablesRelative(heartDrawable, null, null, null);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ktv_right_menu_item, parent, false);
        // The tag on the row view records its view type, which is always 0 here.
        v.setTag(viewType);
        return new KRoomUserViewHolder(v);
    }

    @Override
    public KRoomUserInfo getItem(int position) {
        // Reads from the same list passed to setItems, so the two views of the data stay in step.
        return users.get(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener7 = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a user when rows are inserted or removed.
        return position;
    }

    public class KRoomUserViewHolder extends RecyclerView.ViewHolder {
        HeadPortraitView avatarView;
        NickLayout nickLayout;
        TextView roleView;
        TextView clanRoleView;
        TextView popularityView;

        public KRoomUserViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.kroom_right_avatar_riv);
            nickLayout = view.findViewById(R.id.nick_layout);
            roleView = view.findViewById(R.id.kroom_right_kroom_role);
            clanRoleView = view.findViewById(R.id.kroom_right_clan_role);
            popularityView = view.findViewById(R.id.poplarity_tv);
        }
    }
}
