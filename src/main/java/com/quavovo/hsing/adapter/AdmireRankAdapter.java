/*
 * Feeds a ranked list of users and their charm values into a RecyclerView through LoadMoreAdapter,
 * with a header row on top showing the total. Adapter position 0 is the header, and position n (n
 * ≥ 1) shows charmUsers[n - 1], so row data, rank badges and click indices are all offset by one.
 * getItemType returns the position itself, so each position gets its own view type.
 * onCreateItemViewHolder builds the header only for type 0 and stores each row's list index in its
 * click listener. Clicks go to the IntPairCallback given to the constructor.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.Locale;

public class AdmireRankAdapter extends LoadMoreAdapter {

    /**
     * The list the constructor receives, kept by reference; onBindItem reads adapter position n
     * from index n - 1.
     */
    private ArrayList<CharmUserItem> charmUsers;
    private Context context;
    private IntPairCallback listener;
    /**
     * Total charm value shown in the header row; set only in the constructor.
     */
    private int total;

    private Drawable admireIcon;

    /**
     * Medal backgrounds for ranks 1 to 3, indexed by position - 1 in onBindItem.
     */
    private int[] giftIcons = {
            R.drawable.gift_list_1,
            R.drawable.gift_list_2,
            R.drawable.gift_list_3,
    };

    public AdmireRankAdapter(Context context, ArrayList<CharmUserItem> users, IntPairCallback listener, int total) {
        this.context = context;
        charmUsers = users;
        this.listener = listener;

        // Bounds must be set because setCompoundDrawablesRelative draws a drawable at its existing
        // bounds; here they are the drawable's minimum size.
        admireIcon = context.getResources().getDrawable(R.drawable.icn_admire);
        admireIcon.setBounds(0, 0, admireIcon.getMinimumWidth(), admireIcon.getMinimumHeight());

        this.total = total;

        setItems(users);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Type 0 is position 0, the header: a 49dp grey strip with the admire icon before centred
        // text, built in code rather than inflated.
        if (viewType == 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(49));
            view = new LinearLayout(context);
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(HSingApplication.getAppColor(R.color.color_f2f2f2));
            HSingTextXView textView = new HSingTextXView(context);
            textView.setTextColor(0xff333333);
            textView.setTextSize(18f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelative(admireIcon, null, null, null);
            } else {
                textView.setCompoundDrawablesRelative(admireIcon, null, null, null);
            }
            textView.setCompoundDrawablePadding(ScreenUtil.dpToPxWithContext(context, 4));

            ((LinearLayout) view).setGravity(Gravity.CENTER);
            ((LinearLayout) view).addView(textView);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_user_admire_rank, parent, false);
            // The view type equals the adapter position, so viewType - 1 is the charmUsers index
            // of the user this row shows; for example, the row at position 4 reports index 3.
            view.setOnClickListener(new RankItemClickListener(viewType - 1));
        }
        view.setTag(viewType);
        return new RankViewHolder(view);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        RankViewHolder viewHolder = (RankViewHolder) holder;
        if (position == 0) {//header with the total charm value
            TextView textView = (TextView) ((LinearLayout) viewHolder.itemView).getChildAt(0);
            // Formats the total into the charm-total string with the US locale, so the number does
            // not follow the device locale's formatting.
            textView.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.gift_list_charm_total), total));
            // Replaces the size of 18 set at creation with 16dp, given in pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(16));
        } else if (position <= charmUsers.size()) {
            CharmUserItem user = charmUsers.get(position - 1);
            UserInfo info = user.mUserInfo;
            // Ranks 1 to 3 show a medal background with empty text; from rank 4 on, the position
            // itself is the rank, e.g. position 5 shows "5" for charmUsers[4].
            if (position < 4) {//前三
                viewHolder.rankNum.setText("");
                viewHolder.rankNum.setBackgroundResource(giftIcons[position - 1]);
            } else {//其他
                viewHolder.rankNum.setText(String.valueOf(position));
                viewHolder.rankNum.setBackgroundDrawable(null);
            }

            // Forces a 48dp square avatar by editing the existing layout params in place.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
            params.width = ScreenUtil.dpToPx(48);
            params.height = ScreenUtil.dpToPx(48);

            viewHolder.icon.setUserInfoWithUrlType(info, 1);
            viewHolder.nickLayout.setNickText(info.nick, info.isVip());
            viewHolder.nickLayout.setNickNobleStyle(info.isNoble(), info.nb_type);
            viewHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            viewHolder.nickLayout.setIdentity(info.mTagImg);

            // Shows this user's own charm value, formatted with the US locale like the header.
            viewHolder.admireText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.gift_list_charm_value), user.mValue));
        }
    }

    @Override
    protected int getItemType(int position) {
        return position;
    }

    /**
     * Holds the row widgets; the header is built without these ids, so its lookups find nothing
     * and only itemView is used for it.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        private TextView rankNum;
        private TextView admireText;
        private HeadPortraitView icon;
        private NickLayout nickLayout;

        public RankViewHolder(View itemView) {
            super(itemView);

            rankNum = (TextView) itemView.findViewById(R.id.item_user_admire_rank_num);
            icon = (HeadPortraitView) itemView.findViewById(R.id.item_user_admire_rank_icon);
            nickLayout = (NickLayout) itemView.findViewById(R.id.nick_layout);
            admireText = (TextView) itemView.findViewById(R.id.item_user_admire_rank_admire);
        }
    }

    @Override
    public Object getItem(int i) {
        // Indexes charmUsers directly, with no header offset; returns null for a null list or an
        // index past its end.
        if (charmUsers == null || i >= charmUsers.size())
            return null;
        return charmUsers.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Created once per row in onCreateItemViewHolder and holds that row's charmUsers index.
     */
    private class RankItemClickListener implements View.OnClickListener {
        private int position;

        public RankItemClickListener(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // Passes the clicked row view's id with the list index; with no callback, nothing
                // is passed, but the click is still tracked.
                listener.onValuesChanged(v.getId(), position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
