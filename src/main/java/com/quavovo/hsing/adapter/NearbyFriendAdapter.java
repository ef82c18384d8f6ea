/*
 * Shows nearby users in a LoadMoreAdapter list. Each row has a distance, a nickname with VIP and
 * identity marks, and an avatar. The friend list from the constructor is kept for getItem and is
 * also passed to setItems. A row tap goes to an AdapterView.OnItemClickListener with a null parent
 * and id 0, so the receiver can identify the row only by the view and the position.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.model.NearbyFriend;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.ArrayList;
import java.util.Locale;

public class NearbyFriendAdapter extends LoadMoreAdapter {

    private ArrayList<NearbyFriend> friends;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener5;

    public NearbyFriendAdapter(ArrayList<NearbyFriend> friends, Context context) {
        LayoutInflater.from(context);

        this.friends = friends;
        this.context = context;
        setItems(friends);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        NearbyFriendHolder nearbyFriendHolder = (NearbyFriendHolder) holder;
        nearbyFriendHolder.bindPosition(position);
        final NearbyFriend nearbyFriend = getItem(position);
        // The distance is formatted into the content string with Locale.US, so number formatting
        // does not follow the device locale.
        nearbyFriendHolder.distanceView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.content),nearbyFriend.distance));
        UserInfo userInfo = nearbyFriend.userInfo;
        // When userInfo is null, the nick is cleared and the avatar falls back to the default image.
        if (userInfo != null) {
            nearbyFriendHolder.bindUser(userInfo);
        } else {
            nearbyFriendHolder.nickLayout.setNickText("", false);
            ImageLoader.getInstance().showUrlWith(nearbyFriendHolder.avatarView, null, ImageDefaults.loginOptions);
        }
        // A fresh listener on each bind captures the current position. With no listener set, the
        // tap is dropped but still tracked.
        nearbyFriendHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (itemClickListener5 != null)
                    itemClickListener5.onItemClick(null, v, position, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.adapter_nearby_frd, parent, false);
        return new NearbyFriendHolder(itemView);
    }

    @Override
    public NearbyFriend getItem(int position) {
        // Reads straight from the list kept here, so an out-of-range position throws as ArrayList
        // does.
        return this.friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its friend when the list changes.
        return position;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener5 = itemClickListener;
    }
    @Override
    protected int getItemType(int position) {
        return 0;
    }

    public class NearbyFriendHolder extends RecyclerView.ViewHolder {

        NickLayout nickLayout;
        TextView distanceView;
        RoundImageView1 avatarView;

        public NearbyFriendHolder(View view) {
            super(view);
            nickLayout = (NickLayout) view.findViewById(R.id.nick_layout);
            distanceView = (TextView) view.findViewById(R.id.nearby_frd_distance);
            avatarView = (RoundImageView1) view.findViewById(R.id.nearby_frd_head);
        }

        /**
         * The nick text size is set to 15.33dp on every bind, so recycled rows keep the same size.
         * The avatar uses the small head image with the login image defaults.
         */
        private void bindUser(UserInfo userInfo) {
            nickLayout.setNickText(userInfo.nick, userInfo.isVip());
            nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
            nickLayout.setIdentity(userInfo.mTagImg);
            ImageLoader.getInstance().showUrlWith(avatarView, userInfo.getSmallHeadImg(), ImageDefaults.loginOptions);
        }

        /**
         * Has no body; onBindItem calls it on each bind.
         */
        public void bindPosition(int position) {
        }
    }
}
