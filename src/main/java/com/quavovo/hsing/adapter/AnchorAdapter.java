/*
 * Shows a list of users as rows with an avatar, a nick line with VIP, noble and identity styling,
 * and a one-line signature, and opens the user's space page when a row is tapped. The adapter
 * keeps the list it was given rather than a copy, so the owner fills or clears that list and then
 * calls a notify method. getItemCount and the divider rule both read that list's current size.
 * Rows whose entry has no user info are shown blank and do nothing on tap.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class AnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, read on every count and bind; it must not be null once the adapter is
     * attached.
     */
    private ArrayList<UserItem> users = null;

    private static class AnchorHolder extends RecyclerView.ViewHolder
    {
        public View itemLayout;
        public HeadPortraitView headView;
        public NickLayout nickLayout;
        public TextView descView;
        public View divider;

        public AnchorHolder(View item)
        {
            super(item);

            itemLayout = item.findViewById(R.id.user_item_layout);
            headView = (HeadPortraitView)item.findViewById(R.id.anchor_head);
            nickLayout = (NickLayout)item.findViewById(R.id.nick_layout);
            descView = (TextView)item.findViewById(R.id.anchor_desc);
            divider = item.findViewById(R.id.line);
        }
    }

    private Context context;

    public AnchorAdapter(ArrayList<UserItem> items)
    {
        super();

        users = items;
        // Application context, used both to inflate rows and to build and start the user-space
        // intent.
        context = HSingApplication.getContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_focus_live_anchor,
                parent, false);
        AnchorHolder holder = new AnchorHolder(view);

        return holder;
    }

    @Override
    public int getItemCount() { return users.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        final UserInfo userInfo = users.get(pos).mUserInfo;
        // Signature with its line breaks replaced by StringFormatter so it fits the description
        // view; null when the entry has no user info.
        String desc = userInfo != null ? StringFormatter.replaceLineBreaks(userInfo.sign) : null;
        AnchorHolder userH = (AnchorHolder)holder;

        if (userH.nickLayout != null) {
            // Cleared first because holders are recycled; the user branch sets the noble style
            // again from the current entry.
            userH.nickLayout.setNickNobleStyle(false, 0);
        }
        if(userInfo == null)
        {
            // Removing the listener keeps a recycled row from opening the user it showed before.
            userH.itemLayout.setOnClickListener(null);
            userH.headView.setUserInfo(null);
            userH.nickLayout.setNick("");
            userH.descView.setText("");
        }
        else {
            userH.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserSpaceActivity.class);
                    // The page is told which user to show through the "uid" extra, taken from the
                    // entry captured at bind time.
                    intent.putExtra("uid", userInfo.uid);
                    ActivityUtil.startActivity(context, intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            RelativeLayout.LayoutParams headLp = (RelativeLayout.LayoutParams)userH.headView.getLayoutParams();
            headLp.width = ScreenUtil.dpToPx(42);
            headLp.height = ScreenUtil.dpToPx(42);

            userH.headView.setUserInfo(userInfo);
            userH.nickLayout.setNickText(userInfo.nick,userInfo.isVip());
            userH.nickLayout.setNickNobleStyle(userInfo.isNoble(), userInfo.nb_type);
            userH.nickLayout.setIdentity(userInfo.mTagImg);

            // A signature that is null, empty or only whitespace shows the no_sign text instead.
            if ((desc == null) || desc.trim().isEmpty()) {
                userH.descView.setText(ResourceHelper.getInstance().getString(R.string.no_sign));
            } else {
                userH.descView.setText(desc);
            }

            // The last divider spans the full width, the others start at the nick
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)userH.divider.getLayoutParams();
            // With 5 users only position 4 is last and gets the full-width divider; positions 0 to
            // 3 line up with the nick.
            int last = users.size() - 1;
            if(pos == last)
            {
                // Passing 0 removes a rule; each branch removes the other branch's rule because a
                // recycled holder may still carry it from a different position.
                lp.addRule(RelativeLayout.ALIGN_START, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            else{
                lp.addRule(RelativeLayout.ALIGN_PARENT_START,0);
                lp.addRule(RelativeLayout.ALIGN_START, R.id.nick_layout);
            }
            // Setting the params back makes the divider lay out again with the changed rules.
            userH.divider.setLayoutParams(lp);
        }
    }

}
