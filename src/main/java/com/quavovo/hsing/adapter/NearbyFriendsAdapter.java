/*
 * Lists nearby users in a RecyclerView, each row showing an avatar, a nickname, a distance label
 * and one action button that either follows the user or opens a private chat. The adapter
 * registers with the app EventBus when it is constructed and redraws every row when one of its
 * event codes arrives, so the button label follows the focus state kept by RelationManager;
 * clear() removes that registration. Each position gets its own view type, so each view holder
 * captures the position it was built for, and its click listeners read the item at that position.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsNearby;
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

public class NearbyFriendsAdapter extends LoadMoreAdapter<FriendsNearby> implements EventBus.EventListener {
    private Context mContext;
    /**
     * Pixel width given to every action button, computed once in the constructor so that all rows
     * line up.
     */
    private float buttonWidth;

    public NearbyFriendsAdapter(Context context) {
        this.mContext = context;
        // Starts with an empty list so addItems can append before any data has arrived.
        setItems(new ArrayList<>());
        // Registers for four event codes before any row is bound; the only matching unregister is
        // in clear().
        EventBus.getInstance().register(this, 3104, 3103, 3203, 3105);
        Drawable addFocus =HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
        addFocus.setBounds(new Rect(0, 0, ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f), ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f)));

        measureButtonWidth();
    }
    // the action button is as wide as the longer of its two possible labels
    private void  measureButtonWidth(){
        Paint mPaint = new Paint();
        mPaint.setTextSize(ScreenUtil.dpToPx(13f));
        float ft1 = mPaint.measureText(ResourceHelper.getInstance().getString(R.string.private_message));
        float ft2 = mPaint.measureText(ResourceHelper.getInstance().getString(R.string.add_focus));
        // Both labels are measured at a 13dp text size, and 5dp of padding is added on each side.
        // For example, labels measuring 60px and 48px at 3x density give 60 + 15 * 2 = 90px.
        buttonWidth = (ft1<ft2?ft2:ft1)+ScreenUtil.dpToPx(5f)*2;
    }
    /**
     * Sets the button's text, background and text colour in both branches, so a redraw after a
     * follow switches the button in place; the viewer's own entry has no button at all.
     */
    private void bindUserInfo(NearbyViewHolder holder, UserInfo mUserInfo){
        holder.headImg.setStepToFirst(true);
        holder.headImg.setUserInfo(mUserInfo);
        holder.nickLayout.setNickText(mUserInfo.nick, mUserInfo.isVip());
        holder.nickLayout.setIdentity(mUserInfo.mTagImg);
        holder.actionText.setWidth((int)buttonWidth);
        holder.nickLayout.setNickNobleStyle(mUserInfo.isNoble(),mUserInfo.nb_type);
        if (mUserInfo.uid != HSingApplication.getInstance().getCurrentUid()) {
            holder.actionText.setVisibility(View.VISIBLE);
            // Focus state is read from RelationManager at bind time rather than from the item,
            // which is why notifyDataSetChanged after an event is enough to update the label.
            if (RelationManager.getInstance().isFocused(mUserInfo.uid)) {
                holder.actionText.setText(ResourceHelper.getInstance().getString(R.string.private_message));
                holder.actionText.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
                holder.actionText.setTextColor(mContext.getResources().getColor(R.color.orange));
            } else {
                holder.actionText.setText(ResourceHelper.getInstance().getString(R.string.add_focus));
                BackgroundBuilder.ShapeBuilder.setView(holder.actionText).setBackground(new int[]{
                                HSingApplication.getAppColor(R.color.zhuti_jianbian_start),
                                HSingApplication.getAppColor(R.color.zhuti_jianbian_end)},
                        GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(13f)
                        , 0, 0);
                holder.actionText.setTextColor(mContext.getResources().getColor(R.color.pure_white));
            }
        }else {
            holder.actionText.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        NearbyViewHolder mHolder = (NearbyViewHolder) holder;
        bindUserInfo(mHolder,getItem(position).getUserInfo());
        // Distance is in metres. A value of 50 or less, including zero or a negative value, shows
        // a floor of 50m; 51 to 999 shows whole metres, so 850 gives 850m; 1000 or more is divided
        // by 1000 and formatted with one decimal, so 1234 is passed on as 1.234.
        int dis = getItem(position).getDis();
        String distanceText = "50m";
        if(dis> 50&&dis<1000){
            distanceText =dis+"m";
        }else if(dis>=1000){
            distanceText = CommonExtKt.formatFloat(((float)dis/1000),1)+"km";
        }
        mHolder.zoneText.setText(distanceText);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_rec, parent, false);
        // The view type, which equals the position, is stored in the root view's tag before the
        // holder is built, because the NearbyViewHolder constructor reads it back to wire its
        // click listeners.
        convertView.setTag(Integer.valueOf(viewType));
        return new NearbyViewHolder(convertView);
    }

    @Override
    public void clear() {
        // Only detaches from the EventBus; the item list is left as it is.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // The context must be a BasicActivity, or this cast throws; events that arrive once the
        // activity is finishing are ignored.
        if (((BasicActivity)mContext).isFinishing()) {
            return;
        }
        // every event except a failed focus request (3104) refreshes the list
        if (msg.what != 3104 || msg.isSuccess()) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getItemType(int position) {
        // Because the type is the position, RecyclerView only reuses a holder for that same
        // position, which keeps the position captured in each NearbyViewHolder pointing at the
        // right item.
        return position;
    }



    public void addItems(List<FriendsNearby> items) {
        // Appends to the current list and redraws the whole list rather than only the inserted
        // range.
        getItems().addAll(items);
        notifyDataSetChanged();
    }




    public List<FriendsNearby> getItems2() {
        // Delegates to getItems.
        return getItems();
    }

    public class NearbyViewHolder extends RecyclerView.ViewHolder  {
        private RelativeLayout itemLayout;
        private HeadPortraitView headImg;
        private NickLayout nickLayout;
        private TextView zoneText;
        private TextView actionText;
        public NearbyViewHolder(View pView) {
            super(pView);
            itemLayout = (RelativeLayout) pView.findViewById(R.id.search_userinfo_item_layout);
            headImg = (HeadPortraitView) pView.findViewById(R.id.search_userinfo_item_head_img);
            nickLayout = (NickLayout) pView.findViewById(R.id.nick_layout);
            zoneText = (TextView) pView.findViewById(R.id.search_userinfo_item_zone);
            actionText = (TextView) pView.findViewById(R.id.search_userinfo_item_action_tv);
            // the view type equals the position, see getItemType
            int position = (Integer)pView.getTag();

                // Opens the user's space page with the uid as an extra, then reports the click
                // with a fixed click_content label to both trackers.
                itemLayout.setOnClickListener(clickedView -> {
                        UserInfo item = getItem(position).getUserInfo();
                     Intent intent = new Intent(mContext, UserSpaceActivity.class);

                     intent.putExtra("uid", item.uid);
                    ActivityLauncher.start(mContext, intent);
                    HashMap<String,String> map= new HashMap<>();
                    map.put("click_content","找歌友-点击附近的人进入主页");
                   ReportUtil.trackAppClick(map);
                    SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);

                });

                // Focus state is checked again at click time. A user who is already followed gets
                // a private chat; otherwise a follow request is sent with event code 3104, one of
                // the codes this adapter registered for, so its outcome can reach onEvent.
                actionText.setOnClickListener(clickedView -> {
                        UserInfo item = getItem(position).getUserInfo();
                         if (RelationManager.getInstance().isFocused(item.uid)) {
                             openPrivateChat(item);
                         } else {

                             RelationManager.getInstance().focusUser(item.uid, 3104);
                           HashMap<String,String> map= new HashMap<>();
                           map.put("click_content","找歌友-关注附近的人");
                           ReportUtil.trackAppClick(map);

                         }

                    SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);

                });
        }

        private void openPrivateChat(UserInfo item) {
            // A null user opens nothing; otherwise the chat screen receives the other side's uid
            // and nickname as extras.
            if (item != null) {
                Intent intent = new Intent(mContext, PrivateChatActivity.class);
                intent.putExtra("opposite_uid", item.uid);
                intent.putExtra("opposite_nick", item.nick);
                ActivityLauncher.start(mContext,intent);
            }

        }
    }
}
