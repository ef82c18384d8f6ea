/*
 * Shows a list of clan messages as rows in a list view. Each row has an avatar, a time, a title
 * and an action line, and the wording and links of that line depend on the item's sub type.
 * getView inflates a row or reuses one, caches its child views in a ViewHolder, and shows the
 * agree and reject area only for sub type 1. It then calls bindItem to fill in the text. Every tap
 * on a row, an agree button or a reject button goes to this adapter's onClick, which passes the
 * tapped view's id and the position stored in its tag to the IntPairCallback.
 */
package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.utils.ClanLinkSpan;
import com.quavovo.hsing.utils.ClickableSpanMovementMethod;
import com.quavovo.hsing.utils.FriendsSongLinkSpan;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.GiftSenderView;

import java.util.ArrayList;
import java.util.Locale;

public class ClanMsgAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, to format times and to build the clickable link spans.
     */
    private Context context;
    /**
     * Held by reference. getCount and getItem treat null as an empty list.
     */
    private ArrayList<ClanMsgItem> clanMsgItems;
    /**
     * May be null. onClick then only records the analytics click.
     */
    private IntPairCallback listener;

    private ForegroundColorSpan grayTextSpan = new ForegroundColorSpan(HSingApplication.getAppColor(R.color.gray));

    private ForegroundColorSpan orangeNickSpan = new ForegroundColorSpan(HSingApplication.getAppColor(R.color.orange));

    public ClanMsgAdapter(Context context, ArrayList<ClanMsgItem> clanMsgItems, IntPairCallback l) {
        this.context = context;
        this.clanMsgItems = clanMsgItems;
        listener = l;
    }

    /**
     * Fills the row by mSubType. A sub type outside 1 to 11 matches no case, so the title and
     * action text are cleared.
     */
    private void bindItem(final ViewHolder viewHolder, ClanMsgItem item, int position) {
        // Rows are recycled, so the listener and the position tag are set again on every bind.
        // onClick reads the tag back as the row index.
        viewHolder.root.setOnClickListener(this);
        viewHolder.root.setTag(position);

        viewHolder.avatar.setAvatarUrl(item.mHeadImg);
        viewHolder.time.setText(TimeFormatUtil.formatChatDate(context, item.mTime));

        // Start offset of the clickable part. For example, with a 10-char base string and the clan
        // name "Abc", ssb becomes 14 chars and the ClanLinkSpan covers 10 to 14, which includes
        // the leading space.
        int start = 0; // 开始位置
        SpannableStringBuilder ssb = null;

        // title and action text depend on the message sub type
        switch (item.mSubType) {
            case 1:
                viewHolder.title.setText(item.mName);
                ssb = new SpannableStringBuilder(ResourceProvider.getInstance().getString(R.string.clan_apply_for));
                // When there is no clan name, the action line is just the base string with no
                // link.
                if (item.mClanName != null) {
                    start = ssb.length();
                    ssb.append(" ").append(item.mClanName);
                    ssb.setSpan(new ClanLinkSpan(context, item.mClanId), start, ssb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The movement method lets the TextView pass taps to the ClickableSpan. It is set
                // only in the cases that attach a span.
                viewHolder.action.setMovementMethod(ClickableSpanMovementMethod.getInstance());
                viewHolder.action.setText(ssb);
                break;
            case 2:
                viewHolder.title.setText(item.mName);
                ssb = new SpannableStringBuilder(ResourceProvider.getInstance().getString(R.string.clan_quit));
                if (item.mClanName != null) {
                    start = ssb.length();
                    ssb.append(" ").append(item.mClanName);
                    ssb.setSpan(new ClanLinkSpan(context, item.mClanId), start, ssb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.action.setMovementMethod(ClickableSpanMovementMethod.getInstance());
                viewHolder.action.setText(ssb);
                break;
            // Sub types 3 to 8 all use the clan name as the title and a fixed string as the action
            // line.
            case 3:
                viewHolder.title.setText(item.mClanName);
                viewHolder.action.setText(ResourceProvider.getInstance().getString(R.string.clan_dissolve));
                break;
            case 4:
                viewHolder.title.setText(item.mClanName);
                viewHolder.action.setText(ResourceProvider.getInstance().getString(R.string.clan_upgrade));
                break;
            case 5:
                viewHolder.title.setText(item.mClanName);
                viewHolder.action.setText(ResourceProvider.getInstance().getString(R.string.clan_demotion));
                break;
            case 6:
                viewHolder.title.setText(item.mClanName);
                viewHolder.action.setText(ResourceProvider.getInstance().getString(R.string.clan_rejected));
                break;
            case 7:
                viewHolder.title.setText(item.mClanName);
                viewHolder.action.setText(ResourceProvider.getInstance().getString(R.string.clan_accepted));
                break;
            case 8:
                viewHolder.title.setText(item.mClanName);
                viewHolder.action.setText(ResourceProvider.getInstance().getString(R.string.clan_remove));
                break;
            case 9:
                viewHolder.title.setText(item.mClanName);
                ssb = new SpannableStringBuilder(
                        ResourceProvider.getInstance().getString(R.string.congratulation_your_work));
                // The song name is passed through the quotes_s format string with Locale.US. Only
                // that formatted part gets the FriendsSongLinkSpan.
                if (item.mSongName != null) {
                    start = ssb.length();
                    ssb.append(String.format(Locale.US, HSingApplication.getAppString(R.string.quotes_s),
                            item.mSongName));
                    ssb.setSpan(new FriendsSongLinkSpan(context, item.mSongId), start, ssb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The suffix goes after the span's end. An EXCLUSIVE_EXCLUSIVE span does not grow
                // to cover text appended at its end, so the suffix is not clickable.
                ssb.append(ResourceProvider.getInstance().getString(R.string.clan_top));
                viewHolder.action.setMovementMethod(ClickableSpanMovementMethod.getInstance());
                viewHolder.action.setText(ssb);
                break;
            case 10:
                viewHolder.title.setText(item.mClanName);
                ssb = new SpannableStringBuilder(
                        ResourceProvider.getInstance().getString(R.string.congratulation_your_work));
                if (item.mSongName != null) {
                    start = ssb.length();
                    ssb.append(String.format(Locale.US, HSingApplication.getAppString(R.string.quotes_s),
                            item.mSongName));
                    ssb.setSpan(new FriendsSongLinkSpan(context, item.mSongId), start, ssb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Same as sub type 9 except that the sentence ends with the clan_best text instead
                // of clan_top.
                ssb.append(ResourceProvider.getInstance().getString(R.string.clan_best));
                viewHolder.action.setMovementMethod(ClickableSpanMovementMethod.getInstance());
                viewHolder.action.setText(ssb);
                break;
            case 11:
            	viewHolder.title.setText(item.mClanName);
                // Sub type 11 shows the message body as sent, with no extra wording.
                viewHolder.action.setText(item.mBody);
                break;
            default:
                // Both views are cleared so that a recycled row does not keep the previous item's
                // text.
                viewHolder.title.setText(null);
                viewHolder.action.setText(null);
                break;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return clanMsgItems != null ? clanMsgItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        if (clanMsgItems != null && clanMsgItems.size() > position) {
            return clanMsgItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.session_clan_item, null);
            viewHolder.root = view.findViewById(R.id.session_clan_item);
            viewHolder.avatar = (GiftSenderView) view.findViewById(R.id.msg_list_item_portrait);
            viewHolder.title = (TextView) view.findViewById(R.id.msg_list_item_title);
            viewHolder.action = (TextView) view.findViewById(R.id.msg_list_item_action);
            viewHolder.time = (TextView) view.findViewById(R.id.msg_list_item_time);
            viewHolder.divider = view.findViewById(R.id.msg_list_item_line1);
            viewHolder.answerLayout = (RelativeLayout) view.findViewById(R.id.msg_list_item_answer_layout);
            viewHolder.agreeButton = (TextView) view.findViewById(R.id.msg_list_item_answer_agree_btn);
            // The button labels are the same on every row, so they are set once at inflation and
            // not on each bind.
            viewHolder.agreeButton.setText(ResourceProvider.getInstance().getString(R.string.agree));
            viewHolder.rejectButton = (TextView) view.findViewById(R.id.msg_list_item_answer_reject_btn);
            viewHolder.rejectButton.setText(ResourceProvider.getInstance().getString(R.string.reject));
            viewHolder.answerResult = (TextView) view.findViewById(R.id.msg_list_item_answer_result);
            // The holder is stored under a keyed tag so it stays separate from the plain tag,
            // which bindItem sets to the position on root.
            view.setTag(R.id.session_clan_item, viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag(R.id.session_clan_item);
        }
        ClanMsgItem clanMsgItem = clanMsgItems.get(position);
        // Every branch sets every visibility, because a reused row may come from an item of
        // another sub type or answer state.
        if (clanMsgItem.mSubType != 1) {
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.answerLayout.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.answerLayout.setVisibility(View.VISIBLE);
            // Once mAnswer is set, the buttons are hidden and the answer text is shown. Otherwise
            // the buttons get this position as their tag for onClick.
            if (clanMsgItem.mAnswer != null) {
                viewHolder.agreeButton.setVisibility(View.GONE);
                viewHolder.rejectButton.setVisibility(View.GONE);
                viewHolder.answerResult.setVisibility(View.VISIBLE);
                viewHolder.answerResult.setText(clanMsgItem.mAnswer);
            } else {
                viewHolder.agreeButton.setVisibility(View.VISIBLE);
                viewHolder.rejectButton.setVisibility(View.VISIBLE);
                viewHolder.answerResult.setVisibility(View.GONE);
                viewHolder.agreeButton.setOnClickListener(this);
                viewHolder.agreeButton.setTag(position);
                viewHolder.rejectButton.setOnClickListener(this);
                viewHolder.rejectButton.setTag(position);
            }
        }
        bindItem(viewHolder, clanMsgItem, position);
        return view;
    }

    /**
     * Caches the findViewById lookups so they are done once per inflated row.
     */
    final class ViewHolder {
        View root;
        GiftSenderView avatar;
        TextView title;
        TextView action;
        TextView time;
        View divider;
        RelativeLayout answerLayout;
        TextView agreeButton;
        TextView rejectButton;
        TextView answerResult;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Each view wired to this listener has an Integer position tag set during binding. The
        // view id tells the callback whether the row, agree or reject was tapped.
        if (listener != null) listener.onValuesChanged(view.getId(), (int) view.getTag());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
