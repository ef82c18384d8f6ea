/*
 * A lighter version of the listener list. Each row shows an avatar, a nickname and a grey line of
 * relative listen time plus a fixed phrase, with no song name and no touch handling on the text.
 * Rows are bound from the same list passed to setItems. A tap on a row reports its position
 * through the IntPairCallback set with setClickListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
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
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;

public class SimpleListenerAdapter extends LoadMoreAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<ListenerItem> listeners;
    private IntPairCallback clickListener4;
    private ForegroundColorSpan workColorSpan = new ForegroundColorSpan(0xffa3a3a3);
    private ForegroundColorSpan songColorSpan = new ForegroundColorSpan(HSingApplication.getAppColor(R.color.color_ff8022));

    public SimpleListenerAdapter(Context context, ArrayList<ListenerItem> listeners) {
        this.context = context;
        this.listeners = listeners;
        setItems(listeners);
    }

    public class SimpleListenerViewHolder extends RecyclerView.ViewHolder {
        HeadPortraitView avatarView;
        NickLayout nickLayout;
        RelativeLayout totalLayout;
        TextView descView;
        View lineView;
        public SimpleListenerViewHolder(View view) {
            super(view);
            totalLayout =  view.findViewById(R.id.total_rlayout);
            avatarView = view.findViewById(R.id.item_avatar_riv);
            nickLayout = (NickLayout) view.findViewById(R.id.nick_layout);
            descView =  view.findViewById(R.id.item_listener_desc);
            lineView = view.findViewById(R.id.line_view);
        }
    }

    @Override
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // The index is used as is into listeners, the list also given to setItems.
        ListenerItem listener = listeners.get(position);
        UserInfo user = listener.getUserinfo();
        SimpleListenerViewHolder holder = (SimpleListenerViewHolder)viewHolder;

        holder.nickLayout.setNickText(user.nick, user.isVip());
        holder.nickLayout.setNickNobleStyle(user.isNoble(), user.nb_type);
        holder.avatarView.setUserInfo(user);
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        holder.nickLayout.setIdentity(user.mTagImg);

        // The listen time is multiplied by 1000, treating it as seconds, then formatted as
        // relative time with a space added before the phrase.
        SpannableStringBuilder builder = new SpannableStringBuilder(TimeFormatUtil.formatRecentDateWithJustNow(HSingApplication.getInstance(),
                Long.valueOf(listener.getListen_time()) * 1000) + " ");
        builder.append(ResourceHelper.getInstance().getString(R.string.listener_your_work));
        int start = builder.length();
        // The grey span covers the whole text, since nothing is appended after start.
        builder.setSpan(workColorSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.descView.setText(builder);
        holder.totalLayout.setOnClickListener(this);

        // The position is stored under the R.id.total_rlayout key on every bind, so a recycled row
        // reports the row it now shows.
        holder.totalLayout.setTag(R.id.total_rlayout, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as ListenerAdapter, so the view ids found by the holder match.
        View view = LayoutInflater.from(context).inflate(
                R.layout.list_item_listeners, parent, false);
        return new SimpleListenerViewHolder(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The callback is forwarded only when the clicked view's id is R.id.total_rlayout, and the
        // tag is read with that view's own id as the key. It reports R.id.total_llayout, which the
        // listener reads as a row of this song's listeners.
        if (v.getId() == R.id.total_rlayout) {
            clickListener4.onValuesChanged(R.id.total_llayout, (Integer) v.getTag(v.getId()));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * onClick calls this callback directly when a row is tapped, so it needs to be set first.
     */
    public void setClickListener(IntPairCallback clickListener) {
        clickListener4 = clickListener;
    }


}
