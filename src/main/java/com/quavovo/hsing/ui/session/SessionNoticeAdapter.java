/*
 * Binds notice messages to list rows. Each MessageItem gets its time, and once sender info is at
 * hand it also gets the sender's avatar and nickname and a content text that may carry a song
 * link. Subtype 1032 also shows a follow button that reflects the current relation. Sender info
 * comes from UserInfoManager either at once or later through UserInfoLoadCallback. The holder's
 * boundItem lets a late callback skip a row that has since been recycled for another item. Taps on
 * the row, content and button carry the adapter position as their tag and go to the click
 * callback, and long presses go to OnItemLongClickListener, while a touch listener on the content
 * text fires link spans itself and can report them for analytics.
 */
package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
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
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.model.MessageItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.FriendsSongLinkSpan;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.GiftSenderView;
import com.quavovo.hsing.views.NickLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own click and long-click listener for every row, so it tells rows apart by the view
 * id and the Integer position tag set in onBindItem.
 */
public class SessionNoticeAdapter extends LoadMoreAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private ArrayList<MessageItem> items;
    private IntPairCallback itemClickListener;//点击事件监听
    private OnItemLongClickListener itemLongClickListener;//长按事件监听
    /**
     * Value sent as "click_content" when a link span in the content is tapped; while null, span
     * taps are not reported.
     */
    private String clickContent;

    /**
     * Receives the pressed view's id and the adapter position stored in its tag.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int id, int position);
    }

    /**
     * The same list is both kept here, where onBindItem reads it by position, and handed to
     * LoadMoreAdapter through setItems.
     */
    public SessionNoticeAdapter(Context context, ArrayList<MessageItem> items, IntPairCallback listener, OnItemLongClickListener listener1) {
        this.context = context;
        this.items = items;
        this.itemClickListener = listener;
        itemLongClickListener = listener1;
        setItems(items);
    }

    /**
     * Every row uses the same layout, so a single view type is enough.
     */
    @Override
    protected int getItemType(int position) {
        return 0;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.session_notice_item2, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder2, int position) {
        final NoticeViewHolder holder = (NoticeViewHolder) holder2;
        final MessageItem item = items.get(position);

        holder.noticeLayout.setOnClickListener(this);
        // The position tag is what onClick and onLongClick read back; a stale tag would report the
        // wrong row.
        holder.noticeLayout.setTag(position);
        holder.noticeLayout.setOnLongClickListener(this);

        // Fires link spans by hand. On a tap over a span, DOWN and UP are both consumed so the
        // content's own click listener does not also fire; elsewhere false is returned and normal
        // click handling goes on.
        holder.contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                int action = event.getAction();
                TextView textView = ((TextView) v);
                CharSequence text = textView.getText();
                // The text is wrapped as a Spannable only so its ClickableSpans can be queried by
                // offset.
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // These steps map the touch point into text-layout coordinates: remove
                    // padding, then add scroll. For example, a tap at x=50 with 10px start padding
                    // and no scroll becomes x=40.
                    x -= textView.getTotalPaddingStart();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    // Finds the line under y, then the character offset nearest x on that line.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    result = true;
                    // Spans covering the touched offset; only the first one is fired.
                    ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        // The span runs only on UP, and DOWN must also return true so that the UP
                        // event reaches this listener.
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(textView);
                            if (clickContent != null) {
                                HashMap<String, String> argMap = new HashMap<>();
                                argMap.put("click_content", clickContent);
                                ReportUtil.trackAppClick(argMap);
                            }
                        }

                    } else {
                        // No span under the finger: the event is left to the TextView, which leads
                        // to onClick for the content.
                        result = false;
                    }
                }
                return result;
            }
        });
        holder.timeView.setText(TimeFormatUtil.formatChatDate(context, item.mTime));
        // Marks which item this holder shows now; UserInfoLoadCallback compares against it before
        // binding.
        holder.boundItem = item;
        UserInfoManager.UserInfoCallback2 cb = new UserInfoLoadCallback(holder, item);
        // A non-null result is bound at once. Otherwise the row is blanked so a recycled holder
        // does not show the previous sender, and cb fills it in later if the holder is still bound
        // to this item.
        UserInfo u = UserInfoManager.getInstance().getUserInfoAsync(item.mUid, cb, null);
        if (u != null) {
            bindHolder(holder, item, u);
        } else {
            holder.portraitView.setAvatarUrl(null);
            holder.nickLayout.setNickText("", false);
            holder.contentView.setText("");
        }

        holder.contentView.setOnClickListener(this);
        holder.contentView.setTag(position);

        // Only subtype 1032 rows show the follow button; it reflects RelationManager at bind time.
        if (item.mSubType == 1032) {
            holder.actionView.setVisibility(View.VISIBLE);
            // Already followed: gray outline, no icon, and text chosen by whether the relation is
            // mutual.
            if (RelationManager.getInstance().isFocused(item.mUid)) {
                holder.actionView.setBackgroundResource(R.drawable.shape_gray_stroke_4dp);
                holder.actionView.setCompoundDrawablesRelative(null, null, null, null);
                holder.actionView.setTextColor(context.getResources().getColor(R.color.gray));
                if (RelationManager.getInstance().isFriend(item.mUid)) {
                    holder.actionView.setText(ResourceHelper.getInstance().getString(R.string.each_focus));
                } else {
                    holder.actionView.setText(ResourceHelper.getInstance().getString(R.string.already_focus));
                }
            } else {
                holder.actionView.setBackgroundResource(R.drawable.selector_orange_click_btn);
                Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
                // The plus icon gets fixed 11.67dp square bounds, which relative compound
                // drawables need to be drawn.
                drawable.setBounds(new Rect(0, 0, ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f), ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 11.67f)));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    holder.actionView.setCompoundDrawablesRelative(drawable, null, null, null);
                } else {
                    holder.actionView.setCompoundDrawablesRelative(drawable, null, null, null);
                }
                holder.actionView.setCompoundDrawablePadding(ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 4));
                holder.actionView.setTextColor(context.getResources().getColor(R.color.pure_white));
                holder.actionView.setText(ResourceHelper.getInstance().getString(R.string.focus));
            }
            holder.actionView.setTag(position);
            holder.actionView.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the
            // same whether or not it shows.
            holder.actionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delivers user info that arrives after binding. It keeps the holder and item so the result is
     * applied only to the row that asked for it.
     */
    private final class UserInfoLoadCallback implements UserInfoManager.UserInfoCallback2 {
        private NoticeViewHolder holder;
        private MessageItem item;

        public UserInfoLoadCallback(NoticeViewHolder holder, MessageItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onGetUserInfoCallback(boolean success, UserInfo userInfo, Object data) {
            // Identity comparison: if the holder was rebound to another item meanwhile, the result
            // is dropped.
            if (success && holder.boundItem == item) {
                bindHolder(holder, item, userInfo);
            }
        }
    }

    /**
     * Fills avatar, nickname and content text. Types 102, 96 and 103 get a FriendsSongLinkSpan
     * over the quoted song name; any other type shows its body as plain text.
     */
    private void bindHolder(NoticeViewHolder holder, MessageItem item, UserInfo user) {
        holder.portraitView.setAvatarUrl(user.headImg);
        holder.portraitView.setIdentity(user.mTagImg);
        holder.portraitView.setVipInfo(user.isVip(), user.mVipLevel, user.mIdentity);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The span covers the first place the quoted name appears in the formatted text; for
        // example, a 7-character name found at index 12 links characters 12 to 19.
        if (item.mType == 102) {
            String songName = String.format(Locale.US, HSingApplication.getResString(R.string.quotes_s), item.mSong);
            String content = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.in_your_song), songName, item.mGift);
            sb.append(content);
            int start = content.indexOf(songName);
            sb.setSpan(new FriendsSongLinkSpan(context, item.mSongId), start, start + songName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (item.mType == 96) {
            // Here mBody acts as a format pattern, filled with the localized word for "me".
            String text = String.format(Locale.US, item.mBody, ResourceHelper.getInstance().getString(R.string.me));
            String songName = String.format(Locale.US, HSingApplication.getResString(R.string.quotes_s), item.mSong);
            String content = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.chorus_you_msg), text, songName);
            sb.append(content);
            // The link starts right after the formatted body text
            sb.setSpan(new FriendsSongLinkSpan(context, item.mSongId), text.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (item.mType == 103) {
            sb.append(item.mBody);
            // bodyEnd marks the end of the body, so the link covers only the appended song name.
            int bodyEnd = sb.length();
            String songName = String.format(Locale.US, HSingApplication.getResString(R.string.quotes_s), item.mSong);
            sb.append(songName);
            sb.setSpan(new FriendsSongLinkSpan(context, item.mSongId), bodyEnd, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sb.append(item.mBody);
        }
        // Replaces the blank text set in onBindItem when user info was not yet available.
        holder.contentView.setText(sb);

        holder.nickLayout.setNickText(user.nick, user.isVip());
        // Nick size is set on every bind, so it overrides whatever setNickText applied.
        holder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
        holder.nickLayout.setIdentity(user.mTagImg);
    }

    //点击事件
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag must hold an Integer; noticeLayout, contentView and actionView all get their
            // position in onBindItem.
            itemClickListener.onValuesChanged(view.getId(), (Integer) view.getTag());
        }
        // Analytics tracking runs after the callback and also when no listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    //长按事件
    @Override
    public boolean onLongClick(View view) {
        if (itemLongClickListener != null) {
            // Reports the press with the same id-and-position pair as onClick.
            itemLongClickListener.onItemLongClick(view.getId(), (Integer) view.getTag());
        }
        // Returns false, so the long press is reported as not consumed even after the listener has
        // run.
        return false;
    }


    /**
     * Looks up its child views once; boundItem is set per bind and read by UserInfoLoadCallback.
     */
    class NoticeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout noticeLayout;
        public GiftSenderView portraitView;
        public NickLayout nickLayout;
        public DrawableCenterTextView actionView;
        public TextView timeView;
        public TextView contentView;
        public MessageItem boundItem;

        public NoticeViewHolder(View v) {
            super(v);
            noticeLayout = (RelativeLayout) v.findViewById(R.id.notice_rlayout);
            portraitView = (GiftSenderView) v.findViewById(R.id.msg_list_item_portrait);
            nickLayout = (NickLayout) v.findViewById(R.id.nick_layout);
            actionView = (DrawableCenterTextView) v.findViewById(R.id.msg_list_item_action);
            timeView = (TextView) v.findViewById(R.id.msg_list_item_time);
            contentView = (TextView) v.findViewById(R.id.msg_list_item_work);
        }
    }

    @Override
    public long getItemId(int pos) {
        // The position itself serves as the id, so an item's id changes when items before it are
        // added or removed.
        return pos;
    }

    /**
     * Affects only span taps made after this call, because the touch listener reads the field at
     * tap time.
     */
    public void setClickContent(String content) {
        clickContent = content;
    }
}
