/*
 * Shows one family ranking list in a RecyclerView, where the whole adapter uses a single row kind
 * fixed by the constructor's viewType. The same number picks a BillboardViewHolder subclass at
 * creation, in onCreateItemViewHolder or createHolder, and the matching cast in onBindItem, so the
 * three switches must keep the same mapping. The shared base bind draws the rank, avatar, nickname
 * and family nameplate. Each subclass then sets its own value icon and text from mValue. Tapping a
 * bound row opens that user's space page.
 */
package com.quavovo.hsing.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.ClanBillboardItem;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.Locale;

public class ClanBillboardAdapter extends LoadMoreAdapter<ClanBillboardItem> {
    /**
     * Row kind for every row: 1 guard heart, 2 contribution, 3 hot, 4 family sign, and any other
     * value sign days.
     */
    private int viewType = 0;
    /**
     * Read by FamilySignViewHolder at bind time, so a change through setFamilyMode shows only on
     * rows bound afterward.
     */
    private boolean familyMode;
    /**
     * Passed to getFamilyAlias so the nameplate shows the alias tied to this family.
     */
    private int familyId;
    /**
     * Medal backgrounds for ranks 1 to 3, indexed by rank minus one.
     */
    private int[] giftIcons = new int[]{R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3};
    // 是否隐藏分割线
    private boolean hideDivider;

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        ClanBillboardItem item = getItem(position);
        int itemType = getItemType(position);
        BillboardViewHolder billboardViewHolder = null;
        // The cast must match the class created for the same type in onCreateItemViewHolder,
        // otherwise it throws ClassCastException.
        switch (itemType) {
            case 4:
                billboardViewHolder = (FamilySignViewHolder) holder;
                break;
            case 3:
                billboardViewHolder = (HotViewHolder) holder;
                break;
            case 2:
                billboardViewHolder = (ContributionViewHolder) holder;
                break;
            case 1:
                billboardViewHolder = (GuardHeartViewHolder) holder;
                break;
            default:
                billboardViewHolder = (SignDayViewHolder) holder;
                break;
        }
        // Ranks are one-based: position 0 becomes rank 1 and gets the first medal, while position
        // 3 becomes rank 4 and shows the text 4.
        billboardViewHolder.bind(position + 1, item);
    }

    public ClanBillboardAdapter(int viewType, int familyId, ArrayList<ClanBillboardItem> items) {
        this.viewType = viewType;
        this.familyId = familyId;
        this.setItems(items);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every row kind inflates the same layout, and only the holder class differs; the
        // application context is used rather than the parent's.
        View contentView = LayoutInflater.from(HSingApplication.getAppContext()).inflate(R.layout.item_clan_billboard, parent, false);
        switch (viewType) {
            case 4:
                return new FamilySignViewHolder(contentView);
            case 3:
                return new HotViewHolder(contentView);
            case 2:
                return new ContributionViewHolder(contentView);
            case 1:
                return new GuardHeartViewHolder(contentView);
            default:
                break;
        }
        return new SignDayViewHolder(contentView);
    }

    @Override
    protected int getItemType(int position) {
        // Every position gets the same type, so RecyclerView never mixes holder classes within
        // this list.
        return viewType;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Builds a holder for a view the caller has already inflated, using the same mapping as
     * onCreateItemViewHolder, so a row can be shown outside the list by calling bind with a rank
     * and item.
     */
    public BillboardViewHolder createHolder(View contentView) {
        switch (viewType) {
            case 4:
                return new FamilySignViewHolder(contentView);
            case 3:
                return new HotViewHolder(contentView);
            case 2:
                return new ContributionViewHolder(contentView);
            case 1:
                return new GuardHeartViewHolder(contentView);
            default:
                break;
        }
        return new SignDayViewHolder(contentView);
    }

    private class GuardHeartViewHolder extends BillboardViewHolder {

        public GuardHeartViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int rank, ClanBillboardItem item) {
            super.bind(rank, item);
            valueIcon.setBackgroundResource(R.drawable.heart_shouhu);
            String value = String.valueOf(item.mValue);
            valueTv.setText(value);
        }
    }

    public class SignDayViewHolder extends BillboardViewHolder {

        public SignDayViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int rank, ClanBillboardItem item) {
            super.bind(rank, item);
            valueIcon.setBackgroundResource(R.drawable.sign_day);
            // The day_d format string receives mValue with Locale.US, so the number is formatted
            // the same way whatever the device locale.
            String value = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.day_d), item.mValue);
            valueTv.setText(value);
        }
    }

    public class ContributionViewHolder extends BillboardViewHolder {

        public ContributionViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int rank, ClanBillboardItem item) {
            super.bind(rank, item);
            valueIcon.setBackgroundResource(R.drawable.contribution_m);
            String value = String.valueOf(item.mValue);
            valueTv.setText(value);
        }
    }

    public class HotViewHolder extends BillboardViewHolder {

        public HotViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int rank, ClanBillboardItem item) {
            super.bind(rank, item);
            valueIcon.setBackgroundResource(R.drawable.hot3);
            String value = String.valueOf(item.mValue);
            valueTv.setText(value);
        }
    }

    public class FamilySignViewHolder extends BillboardViewHolder {
        public FamilySignViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int rank, ClanBillboardItem item) {
            super.bind(rank, item);
            // Only the icon depends on familyMode; the day-count text is the same in both modes.
            if (familyMode) {
                valueIcon.setBackgroundResource(R.drawable.family_sign);
            } else {
                valueIcon.setBackgroundResource(R.drawable.sign_day);
            }
            String value = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.day_d), item.mValue);
            valueTv.setText(value);
        }
    }

    public class BillboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView rankTv;
        private GiftSenderView avatarView;
        private NickLayout nickLayout;
        protected ImageView valueIcon;
        protected TextView valueTv;
        private ClanNameplateView nameplate;
        private View divider;

        public BillboardViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View contentView) {
            rankTv = contentView.findViewById(R.id.rank_position_tv);
            avatarView = contentView.findViewById(R.id.rank_portrait_iv);
            nickLayout = contentView.findViewById(R.id.nick_layout);
            valueIcon = contentView.findViewById(R.id.value_iv);
            valueTv = contentView.findViewById(R.id.value_tv);
            nameplate = contentView.findViewById(R.id.name_plate);
            divider = contentView.findViewById(R.id.v_divider);
            // hideDivider is checked only when the holder is built, so it must be set before rows
            // are created to affect them.
            if (hideDivider) {
                divider.setVisibility(View.INVISIBLE);
            }
        }

        public void bind(int rank, ClanBillboardItem item) {
            // Without user info the method returns before any view, listener or tag is set.
            if (item.mUserInfo == null) {
                return;
            }
            // A rank of zero or less shows dashes, 1 to 3 show a medal image with no text, and
            // higher ranks show the number. Each branch sets both text and background because
            // holders are recycled.
            if (rank <= 0) {
                rankTv.setText("--");
                rankTv.setBackgroundDrawable(null);
            } else if (rank <= 3) {
                rankTv.setText("");
                rankTv.setBackgroundResource(giftIcons[rank - 1]);
            } else {
                rankTv.setText(String.valueOf(rank));
                rankTv.setBackgroundDrawable(null);
            }
            avatarView.setAvatarUrl(item.mUserInfo.headImg);
            avatarView.setVipInfo(item.mUserInfo.isVip(), item.mUserInfo.mVipLevel, item.mUserInfo.mIdentity);
            nickLayout.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
            // An empty alias hides the nameplate; otherwise it is shown with the guard level and
            // family id.
            String name = item.mUserInfo.getFamilyAlias(true, familyId);
            if (TextUtils.isEmpty(name)) {
                nameplate.setVisibility(View.GONE);
            } else {
                nameplate.setVisibility(View.VISIBLE);
                nameplate.bind(item.mUserInfo.fGuardLv, name, item.mUserInfo.fid);
            }
            // The item is stored on the row so onClick can read it back without a position lookup.
            itemView.setOnClickListener(this);
            itemView.setTag(item);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The user page opens only when the clicked view has the row layout's id, while the
            // click is tracked in either case.
            if (v.getId() == R.id.item_clan_billboard) {
                ClanBillboardItem item = (ClanBillboardItem) v.getTag();
                // ClanBillboardItem is a UserItem, so its mUid is the uid handed to the user space
                // activity.
                UserItem userItem = item;
                Intent intent = new Intent(HSingApplication.getAppContext(), UserSpaceActivity.class);
                intent.putExtra("uid", userItem.mUid);
                ActivityLauncher.startActivity(HSingApplication.getAppContext(), intent);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    }

    public void setFamilyMode(boolean familyMode) {
        this.familyMode = familyMode;
    }
}
