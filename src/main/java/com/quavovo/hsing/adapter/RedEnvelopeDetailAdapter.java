/*
 * Lists who claimed a red envelope in a RecyclerView. For each claim it shows the claimer's avatar
 * with VIP info and nick, the claim time as hour and minute, and the coins received. A claim
 * without user info shows an empty avatar and nick but keeps its time and coin count.
 */
package com.quavovo.hsing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.RedEnvelopeDetailItem;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.List;

public class RedEnvelopeDetailAdapter extends RecyclerView.Adapter<RedEnvelopeDetailAdapter.RedEnvelopeDetailViewHolder> {

    private List<RedEnvelopeDetailItem.ResponseDataBean.ListBean> items;

    public RedEnvelopeDetailAdapter(List<RedEnvelopeDetailItem.ResponseDataBean.ListBean> items) {

        this.items = items;
    }

    @Override
    public void onBindViewHolder(RedEnvelopeDetailViewHolder holder, int position) {
        RedEnvelopeDetailItem.ResponseDataBean.ListBean itemBean = items.get(position);
        // When uinfo is null, the avatar and nick are cleared and only time and coins are shown.
        if (itemBean.getUinfo()!=null) {
            holder.avatarView.setAvatarUrl(itemBean.getUinfo().getHeadImg());
            // The identity string is parsed as an int, so a non-numeric value throws
            // NumberFormatException during binding.
            holder.avatarView.setVipInfo(itemBean.getUinfo().getIsVip() == 1, itemBean.getUinfo().getVipLevel(), Integer.parseInt(itemBean.getUinfo().getIdentity()));
            holder.nickView.setNickText(itemBean.getUinfo().getNick(), itemBean.getUinfo().getIsVip() == 1);
        } else {
            holder.avatarView.setAvatarUrl("");
            holder.avatarView.setVipInfo(false, 0, 0);
            holder.nickView.setNickText("", false);
        }
        // Appending "000" turns a timestamp in seconds into milliseconds before formatting. For
        // example, ts 90 becomes 90000.
        holder.timeTv.setText(TimeFormatUtil.formatHourMinute(Long.parseLong(itemBean.getTs() + "000")));
        // Concatenating with an empty string turns the coin value into text for setText.
        holder.numTv.setText("" + itemBean.getCoin());
    }

    @Override
    public RedEnvelopeDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the application context rather than the parent's context.
        View mView = LayoutInflater.from(HSingApplication.getInstance()).inflate(R.layout.item_hongbao_detail, parent, false);
        return new RedEnvelopeDetailViewHolder(mView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    public class RedEnvelopeDetailViewHolder extends RecyclerView.ViewHolder {
        View root;
        /**
         * 头像
         */
        GiftSenderView avatarView;
        /**
         * 领取者昵称
         */
        UserNickTextView nickView;
        /**
         * 领取时间
         */
        TextView timeTv;
        /**
         * 领取金币数
         */
        TextView numTv;

        public RedEnvelopeDetailViewHolder(View v) {
            super(v);
            root = v;
            avatarView = v.findViewById(R.id.riv_avatar);
            nickView = v.findViewById(R.id.tv_hongbao_name);
            timeTv = v.findViewById(R.id.tv_hongbao_tiem);
            numTv = v.findViewById(R.id.tv_num);
        }
    }
}
