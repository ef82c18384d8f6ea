/*
 * Shows room users in a RecyclerView, each row with an avatar, identity tag, nickname, a
 * song-count badge and, in pk mode, accept and decline controls. onBindViewHolder reads each
 * KRoomUserInfo and its propers to fill the row. The two controls call KRoomJNI.arenaConfirm with
 * the user's uid and 1 for the pk view or 0 for the cancel view. One pkMode flag applies to every
 * row.
 */
package com.quavovo.hsing.adapter;

import JNI.pack.KRoomJNI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.Locale;

public class JoinRingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * The caller's list is stored as given, so the caller must notify the adapter after changing
     * it for the rows to match.
     */
    private ArrayList<KRoomUserInfo> users = null;

    private boolean pkMode;

    public JoinRingAdapter(Context context, ArrayList<KRoomUserInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_join_ring_list, parent, false);
        return new JoinRingViewHolder(view);
    }

    /**
     * Only rows bound after this call see the new mode; the caller has to trigger a rebind, such
     * as notifyDataSetChanged, for visible rows to show or hide the pk controls.
     */
    public void setPkMode(boolean pkMode) {
        this.pkMode = pkMode;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds JoinRingViewHolder instances.
        final JoinRingViewHolder viewHolder = (JoinRingViewHolder) holder;
        final KRoomUserInfo user = users.get(position);
        viewHolder.avatarView.setAvatarUrl(user.getSmallHeadImg());
        viewHolder.nameLayout.setIdentity(user.getPropers().getTag_img());
        viewHolder.nameLayout.setNickText(user.getName(), user.isVip());
        // Both controls are shown or hidden together on every bind, so a recycled holder never
        // keeps the visibility from its earlier row.
        if(pkMode) {
            viewHolder.pkView.setVisibility(View.VISIBLE);
            viewHolder.cancelView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pkView.setVisibility(View.GONE);
            viewHolder.cancelView.setVisibility(View.GONE);
        }
        viewHolder.pkView.setText(HSingApplication.getResString(R.string.pk));
        // New listeners are set on every bind so a recycled holder's buttons confirm for the user
        // now at this position, not the one it showed before.
        viewHolder.pkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KRoomJNI.arenaConfirm(user.getUid(), 1);
            }
        });
        viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KRoomJNI.arenaConfirm(user.getUid(), 0);
            }
        });
        // A count of 0 or less shows the no-song text; 1 or 2 show the formatted count on the same
        // fill as the empty case; 3 or more switch to a second fill colour. For example, a count
        // of 4 shows the formatted 4 on the second colour.
        int orderNumber = user.getPropers().getArena_num();
        if(orderNumber > 0) {
            viewHolder.numView.setText(String.format(Locale.US, HSingApplication.getResString(R.string.choose_song_d), orderNumber));
            if(orderNumber >= 3) {
                BackgroundBuilder.ShapeBuilder.of(viewHolder.numView).setSolidColor(Color.parseColor("#FF7E7E"),
                        ScreenUtil.dpToPx(7.0F));
            }else {
                BackgroundBuilder.ShapeBuilder.of(viewHolder.numView).setSolidColor(Color.parseColor("#E3E3E3"),
                        ScreenUtil.dpToPx(7.0F));
            }
        }else{
            viewHolder.numView.setText(HSingApplication.getResString(R.string.no_choose_song));
            BackgroundBuilder.ShapeBuilder.of(viewHolder.numView).setSolidColor(Color.parseColor("#E3E3E3"),
                    ScreenUtil.dpToPx(7.0F));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * An inner, non-static class because it reads the adapter's context for the nickname text
     * colour.
     */
    private class JoinRingViewHolder extends RecyclerView.ViewHolder {

        public GiftSenderView avatarView;
        public NickLayout nameLayout;
        public TextView numView;
        public TextView pkView;
        public ImageView cancelView;

        public JoinRingViewHolder(View view) {
            super(view);
            this.avatarView = view.findViewById(R.id.ring_list_portrait);
            this.nameLayout = view.findViewById(R.id.ring_list_name);
            // Nickname styling is applied once per holder here, since it does not vary per user;
            // binding only changes the text and identity.
            this.nameLayout.getNickTextView().setMaxLines(1);
            this.nameLayout.getNickTextView().setEllipsize(TextUtils.TruncateAt.END);
            this.nameLayout.getNickTextView().setTextColor(context.getResources().getColor(R.color.black));
            this.nameLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            this.numView = (TextView) view.findViewById(R.id.ring_list_num);
            this.pkView = (TextView) view.findViewById(R.id.ring_list_pk);
            // The pk view's gradient background depends on no user data, so it is built once when
            // the holder is created rather than on each bind.
            BackgroundBuilder.ShapeBuilder.of(this.pkView).setBackground(new int[]
                            {HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                    GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(13.5f), 0, 0);
            this.cancelView = (ImageView) view.findViewById(R.id.ring_list_cancel);
        }

    }

}
