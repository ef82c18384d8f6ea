/*
 * Lists recent listeners of the user's works. Each row shows the listener's avatar and nickname
 * and a line of text built from the relative listen time, a fixed phrase and the song name. The
 * song name carries a LinkSpan made from the song id. A touch listener on the text view works out
 * which span was touched, so only the name reacts to taps. Row taps go to this adapter's onClick,
 * which passes the row id and the position stored as a tag to the IntPairCallback set through
 * setClickListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.LinkSpan;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ListenerAdapter extends LoadMoreAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<ListenerItem> listeners;
    private IntPairCallback clickListener3;
    /**
     * Grey colour applied to the time and phrase prefix of each description.
     */
    private ForegroundColorSpan workColorSpan = new ForegroundColorSpan(0xffa3a3a3);
    private ForegroundColorSpan songColorSpan = new ForegroundColorSpan(0xff35a2e7);

    public ListenerAdapter(Context context, ArrayList<ListenerItem> listeners) {
        this.context = context;
        this.listeners = listeners;
        setItems(listeners);
    }

    public class ListenerItemViewHolder extends RecyclerView.ViewHolder {
        HeadPortraitView avatarView;
        NickLayout nickLayout;
        RelativeLayout totalLayout;
        TextView descView;
        View lineView;
        public ListenerItemViewHolder(View view) {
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
        // position is used directly as the index into listeners, the same list given to setItems.
        ListenerItem listener = listeners.get(position);
        UserInfo user = listener.getUserinfo();
        ListenerItemViewHolder holder = (ListenerItemViewHolder)viewHolder;

        holder.nickLayout.setNickText(user.nick, user.isVip());
        holder.nickLayout.setNickNobleStyle(user.isNoble(), user.nb_type);
        holder.avatarView.setStepToFirst(true);
        holder.avatarView.setUserInfo(user);
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        holder.nickLayout.setIdentity(user.mTagImg);

        // The listen time is multiplied by 1000, treating it as seconds, before it is turned into
        // relative text; the trailing space separates it from the phrase.
        SpannableStringBuilder builder = new SpannableStringBuilder(TimeFormatUtil.formatRecentDateWithJustNow(HSingApplication.getInstance(),
                Long.valueOf(listener.getListen_time()) * 1000) + " ");
        builder.append(ResourceHelper.getInstance().getString(R.string.listener_your_work));
        // start marks where the song name begins: the grey span covers everything before it, and
        // the link span covers everything appended after it.
        int start = builder.length();
        builder.setSpan(workColorSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String song = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.song_called_s),
                listener.getSongname());
        builder.append(song);
        // The link span is made with the song id and coloured separately from the grey prefix.
        LinkSpan span = new LinkSpan(context, listener.getSongid());
        span.setTextColor(HSingApplication.getAppColor(R.color.color_fc3a3a));
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.descView.setText(builder);
        holder.totalLayout.setOnClickListener(this);
        // The tag under the R.id.total_rlayout key holds the row position that onClick forwards;
        // it is set again on every bind, so recycled rows report their current position.
        holder.totalLayout.setTag(R.id.total_rlayout,position);
        // Handles taps on the song name span without making the whole text view clickable
        holder.descView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                boolean ret = false;
                TextView widget = (TextView) v;
                CharSequence text = widget.getText();
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
                // Only down and up are handled; any other action returns false and gets the view's
                // normal handling.
                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Converts the touch point into text layout coordinates by removing padding
                    // and adding scroll; for example, x of 50 with 12 of start padding and no
                    // scroll becomes 38.
                    x -= widget.getTotalPaddingStart();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Querying from off to off returns the spans covering that character; an empty
                    // result means the touch missed the song name.
                    ClickableSpan[] links = spannable.getSpans(off, off,
                            ClickableSpan.class);
                    if (links.length != 0) {
                        // Down is also claimed by returning true, so the up of the same gesture
                        // reaches this listener; only up fires the span and reports the click.
                        if (action == MotionEvent.ACTION_UP) {
                            links[0].onClick(widget);
                            HashMap<String,String> prop = new HashMap<>();
                            prop.put("click_content","最近听众-点击作品名");
                            ReportUtil.trackAppClick(prop);
                        }
                        ret = true;
                    }
                }
                return ret;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.list_item_listeners, parent, false);
        return new ListenerItemViewHolder(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.total_rlayout) {
            // Forwards the view id and the bound row position; the tag is read with the same key
            // that onBindItem used.
            clickListener3.onValuesChanged(v.getId(), (Integer) v.getTag(v.getId()));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * onClick calls this callback directly, so it needs to be set before any row is tapped.
     */
    public void setClickListener(IntPairCallback clickListener) {
        clickListener3 = clickListener;
    }
}
