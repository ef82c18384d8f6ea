/*
 * Binds the rows of a red envelope record list: the sender's name, the send time with an optional
 * delay note, and a status label. The status reads look once the envelope is opened; an unopened
 * timed envelope shows a countdown until it can be received, and any other unopened one shows
 * receive. Send times come from the model in seconds and are corrected by the local time that has
 * passed since the server time was recorded.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.GiftRedEnvelopeInfoModel;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RedEnvelopeRecordAdapter3 extends ClickableListAdapter<GiftRedEnvelopeInfoModel> {

    public RedEnvelopeRecordAdapter3(Context context, List<GiftRedEnvelopeInfoModel> list) {
        super(context, list, false);
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.layout_item_red_envelope_record_dialog;
    }

    @Override
    protected void bindItem(CachedViewHolder holder, GiftRedEnvelopeInfoModel item, int position) {
        // Falls back to the model's uid name when no user info is attached.
        UserInfo userInfo = item.getUinfo();
        if (userInfo == null) {
            holder.setText2(R.id.name, item.getUidName());
        } else {
            holder.setText2(R.id.name, userInfo.nick);
        }
        // For one appName value, the name view is capped at 80dp wide.
        if(UrlConfig.appName.equals("wekara"))
            ((TextView)holder.findView(R.id.name)).setMaxWidth(ScreenUtil.dpToPx(80));
        bindDate(holder, item);
        bindLook(holder, item);
    }


    /**
     * Takes milliseconds. Same-day times show only hours and minutes, while older ones add month
     * and day; Locale.US keeps the digits in ASCII.
     */
    private String formatTime(long timestamp) {
        if (TimeFormatUtil.isSameDay(timestamp)) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(timestamp);
        }

        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(timestamp);
    }

    private void bindDate(CachedViewHolder holder, GiftRedEnvelopeInfoModel item) {
        String timeText = "";

        // seconds left, corrected by the time passed since the server time was received
        long delay = item.getBtime() - item.getSvrtime() - ((System.currentTimeMillis() - item.getLoctime()) / 1000);
        // With btime 1000, svrtime 940 and a server time received 20 s ago, delay is 1000 - 940 -
        // 20 = 40, so the delay note is appended. The second check also drops envelopes whose send
        // time had already passed when the server time was taken.
        if (delay > 0 && item.getBtime() >= item.getSvrtime()) {
            timeText = HSingApplication.getAppString(R.string.send_red_envelope_delay);
        }
        // btime is in seconds, hence the multiplication by 1000.
        holder.setText2(R.id.date, formatTime(item.getBtime() * 1000) + timeText);
    }

    private void bindLook(CachedViewHolder holder, GiftRedEnvelopeInfoModel item) {
        // Opened rows show the look label unselected; every unopened row ends up selected,
        // whatever its label.
        if (item.isOpended()) {
            holder.setText2(R.id.look, ResourceHelper.getInstance().getString(R.string.look));
            holder.findView(R.id.look).setSelected(false);
        } else {
            // Types 2 and 3 use the same remaining-time formula as bindDate, showing a countdown
            // while time remains and the receive label after that; other types show receive
            // straight away.
            switch (item.getType()) {
                case 2:
                case 3:

                    long remain = item.getBtime() - item.getSvrtime() - ((System.currentTimeMillis() - item.getLoctime()) / 1000);
                    if (remain > 0 && item.getBtime() >= item.getSvrtime()) {
                        String times[] = TimeFormatUtil.splitDurationMs(remain);

                        holder.setText2(R.id.look, String.format(Locale.US, "%s", times[0] + ":" + times[1]));
                    } else {
                        holder.setText2(R.id.look, ResourceHelper.getInstance().getString(R.string.receive));
                    }

                    break;

                default:
                    holder.setText2(R.id.look, ResourceHelper.getInstance().getString(R.string.receive));
                    break;
            }

            holder.findView(R.id.look).setSelected(true);
        }
    }
}
