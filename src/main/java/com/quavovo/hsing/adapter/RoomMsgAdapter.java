/*
 * Builds the rows of a room chat list from a CappedList of MsgItem, using each message's subtype
 * as the ListView view type. getView inflates one of two layouts: a chat bubble with avatar,
 * nickname, role and VIP tags, or a single notification line. It keeps the row's views in a
 * MsgViewHolder on the row's tag, resets the bubble styling a reused row may carry, and then fills
 * the row according to the subtype. The three colour span fields are shared by all rows. Clicking
 * an avatar opens the sender's profile through KRoomDialogManager, but only while the network is
 * connected.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.utils.CappedList;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RoundImageView1;

import java.util.Locale;

public class RoomMsgAdapter extends BaseAdapter implements OnClickListener {


    /**
     * One span object per colour, shared by every row. A Spannable holds a given span object only
     * once, and setting it again moves it, which is why the message body uses CharacterStyle.wrap
     * copies.
     */
    private ForegroundColorSpan orangeSpan = new ForegroundColorSpan(HSingApplication.getAppColor(R.color.orange));
    private ForegroundColorSpan blackSpan = new ForegroundColorSpan(HSingApplication.getAppColor(R.color.black11));
    private ForegroundColorSpan whiteSpan = new ForegroundColorSpan(HSingApplication.getAppColor(R.color.pure_white));

    private Context mContext;
    /**
     * Held by reference as passed in; getCount and getView read it directly on every call.
     */
    private CappedList<MsgItem> msgList;


    public RoomMsgAdapter(Context pContext, CappedList<MsgItem> pList) {
        mContext = pContext;
        msgList = pList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public MsgItem getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The subtype drives both the layout choice and the binding. ListView needs it to lie
        // between 0 and getViewTypeCount() - 1, so subtype values must stay below
        // MsgItem.typeList.length.
        return msgList.get(position).subType;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per entry of MsgItem.typeList.
        return MsgItem.typeList.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgViewHolder mHolder=null;

        // Types 0, 5 and 8 dereference fromUserInfo, and types 3 and 4 read the sender's name, so
        // those messages need a sender.
        MsgItem mItem = msgList.get(position);
        KRoomUserInfo fromUserInfo = mItem.getFromUser();
        KRoomUserInfo toUserInfo = mItem.getToUser();
        int type = getItemViewType(position);
        // ListView only hands back a convertView from a row of the same view type, so a reused
        // holder already has the fields this type needs.
        if (convertView == null) {
            mHolder = new MsgViewHolder();
            switch (type) {
                // chat bubble layout
                case 0:
                case 1:
                case 2:
                case 5:
                case 7:
                case 8:
                    // Only this layout fills the avatar, nick, content, role, VIP and noble views;
                    // notifyText stays null here.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_kroom_radio_msg_chat, parent, false);
                    mHolder.avatar = (RoundImageView1) convertView.findViewById(R.id.list_item_avatar_riv);
                    mHolder.nickLayout = (NickLayout) convertView.findViewById(R.id.nick_layout);
                    mHolder.contentText = (TextView) convertView.findViewById(R.id.list_item_content_tv);
                    mHolder.roleText = (TextView) convertView.findViewById(R.id.list_item_raido_kroom_role_tv);
                    mHolder.vipText = (TextView) convertView.findViewById(R.id.list_item_vip_tv);
                    mHolder.nobleIcon = (ImageView)convertView.findViewById(R.id.iv_radio_kroom_noble);
                    break;

                // single-line notification layout
                case 3:
                case 4:
                case 6:

                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_kroom_msg_notify, parent, false);
                    // Only notifyText is found here; every other holder field stays null, which
                    // the null checks below rely on.
                    mHolder.notifyText = (TextView) convertView.findViewById(R.id.list_item_notify_tv);
                    break;
            }

            convertView.setTag(mHolder);
        }else {
            mHolder = (MsgViewHolder) convertView.getTag();
        }
        // A reused bubble may carry noble styling from an earlier message, so the noble icon is
        // hidden and the background, padding and top margin are reset before binding. Notification
        // holders skip this because those fields are null.
        if(mHolder.nobleIcon!=null)
            mHolder.nobleIcon.setVisibility(View.GONE);
        if (mHolder.contentText != null) {
            mHolder.contentText.setBackgroundResource(R.drawable.shape_bg_white_p14_r12);
            // Padding is set after the background because a background drawable with its own
            // padding can replace the view's padding.
            mHolder.contentText.setPaddingRelative(ScreenUtil.dpToPx(11.33f),ScreenUtil.dpToPx(9f),ScreenUtil.dpToPx(11.33f),ScreenUtil.dpToPx(9f));
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mHolder.contentText.getLayoutParams();
            param.topMargin  =ScreenUtil.dpToPx(4f);
        }

        switch (type) {
            case 0:
            case 5:
            case 8:
                // The role tag starts hidden and is shown below only for roles 300, 400 and 500.
                mHolder.roleText.setVisibility(View.GONE);
                String headUrl = fromUserInfo.getSmallHeadImg();
                // Cleared before loading so a reused avatar does not keep the previous sender's
                // image; the position tag lets onClick find the message.
                mHolder.avatar.setImageDrawable(null);
                mHolder.avatar.setOnClickListener(this);
                mHolder.avatar.setTag(position);
                ImageLoader.getInstance().showUrlWith(mHolder.avatar, headUrl, ImageDefaults.loginOptions);
                // VIP senders get a red nickname and a level tag built from vip_tag_s; everyone
                // else gets a gray name and no tag.
                if(fromUserInfo.isVip()){

                    mHolder.nickLayout.getNickTextView().setTextColor(mContext.getResources().getColor(R.color.red));
                    mHolder.vipText.setVisibility(View.VISIBLE);

                    mHolder.vipText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.vip_tag_s),fromUserInfo.getVipLevel()));
                }else {
                    mHolder.nickLayout.getNickTextView().setTextColor(mContext.getResources().getColor(R.color.gray));
                    mHolder.vipText.setVisibility(View.GONE);
                }
                // White is the default body colour; the noble styling below may switch it to
                // black11 on a coloured bubble.
                mHolder.contentText.setTextColor(mContext.getResources().getColor(R.color.pure_white));
                if (fromUserInfo.getPropers().getIs_noble()){

                    // nb_type must be numeric or parseInt throws. Values other than 100 to 600
                    // keep the default bubble and white text, and hide the icon again.
                    mHolder.nobleIcon.setVisibility(View.VISIBLE);
                    switch (Integer.parseInt(fromUserInfo.getPropers().getNb_type())) {
                        case 100:
                            mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.black11));
                            mHolder.contentText.setBackgroundResource(R.drawable.dialog_nanjue);
                            mHolder.nobleIcon.setImageResource(R.drawable.nanjue);
                            break;
                        case 200:
                            mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.black11));
                            mHolder.contentText.setBackgroundResource(R.drawable.dialog_zijue);
                            mHolder.nobleIcon.setImageResource(R.drawable.zijue);
                            break;
                        case 300:
                            mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.black11));
                            mHolder.contentText.setBackgroundResource(R.drawable.dialog_bojue);
                            mHolder.nobleIcon.setImageResource(R.drawable.bojue);
                            break;
                        case 400:
                            mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.black11));
                            mHolder.contentText.setBackgroundResource(R.drawable.dialog_houjue);
                            mHolder.nobleIcon.setImageResource(R.drawable.houjue);
                            break;
                        case 500:
                            mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.black11));
                            mHolder.contentText.setBackgroundResource(R.drawable.dialog_gongjue);
                            mHolder.nobleIcon.setImageResource(R.drawable.gongjue);
                            break;
                        case 600:
                            mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.black11));
                            mHolder.contentText.setBackgroundResource(R.drawable.dialog_huangdi);
                            mHolder.nobleIcon.setImageResource(R.drawable.huangdi);
                            break;
                        default:
                            mHolder.nobleIcon.setVisibility(View.GONE);
                            break;
                    }
                }
                mHolder.nickLayout.setNick(fromUserInfo.getNick());
                // This parseInt runs for every message of these types, noble or not, so nb_type
                // must be numeric for all of them.
                mHolder.nickLayout.setNickNobleStyle(fromUserInfo.getPropers().getIs_noble(), Integer.parseInt(fromUserInfo.getPropers().getNb_type()));
                mHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.33f);
                mHolder.nickLayout.setIdentity(fromUserInfo.getPropers().getTag_img());
                // Roles 300, 400 and 500 map to the VIP, admin and owner tags, each with its own
                // background; any other role keeps the tag hidden.
                switch (fromUserInfo.getRole()) {
                    case 300:
                        mHolder.roleText.setText(ResourceHelper.getInstance().getString(R.string.kroom_vip));
                        mHolder.roleText.setBackgroundResource(R.drawable.shape_round_kroom_vip);
                        mHolder.roleText.setVisibility(View.VISIBLE);
                        break;

                    case 400:
                        mHolder.roleText.setText(ResourceHelper.getInstance().getString(R.string.kroom_admin));
                        mHolder.roleText.setBackgroundResource(R.drawable.shape_round_kroom_admin);
                        mHolder.roleText.setVisibility(View.VISIBLE);
                        break;

                    case 500:
                        mHolder.roleText.setText(ResourceHelper.getInstance().getString(R.string.kroom_owner));
                        mHolder.roleText.setBackgroundResource(R.drawable.shape_round_kroom_owner);
                        mHolder.roleText.setVisibility(View.VISIBLE);
                        break;

                    default:

                        break;
                }

                // Type 0 is a chat message. A reply gets a prefix from reply_to_who, coloured
                // orange when it is addressed to the viewer and otherwise black for noble senders
                // or white. For example, a 12-character prefix is spanned from 0 to 12, and the
                // body span then runs from 13 to the end.
                if (type == 0) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    if (toUserInfo != null && !TextUtils.isEmpty(toUserInfo.getNick())) {
                        ssb.append(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.reply_to_who), toUserInfo.getNick()));
                        int fromStrEnd = ssb.length();

                        if (toUserInfo.getUid() == HSingApplication.getInstance().getCurrentUid()) {
                            ssb.setSpan(orangeSpan, 0, fromStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            if(fromUserInfo.getPropers().getIs_noble()){
                                ssb.setSpan(blackSpan, 0, fromStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else {
                                ssb.setSpan(whiteSpan, 0, fromStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        // parseSmiles turns the body into emoji-aware text at size 18; the single
                        // space before it at index fromStrEnd gets no span.
                        ssb.append(" ").append(EmojiUtil.parseSmiles(mContext, mItem.getContent(), 18));
                        int content_end = ssb.length();
                        if(fromUserInfo.getPropers().getIs_noble()){
                            // wrap creates a separate span object; reusing blackSpan itself would
                            // move it off the prefix set just above.
                            ssb.setSpan(CharacterStyle.wrap(blackSpan), fromStrEnd + 1, content_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else {
                            ssb.setSpan(CharacterStyle.wrap(whiteSpan), fromStrEnd + 1, content_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // Without a reply target the body carries no span and takes the text
                        // colour set earlier.
                        ssb.append(EmojiUtil.parseSmiles(mContext, mItem.getContent(), 18));
                    }
                    mHolder.contentText.setText(ssb);
                } else if (type == 5) {
                    // Type 5 is a gift. The item's content field is rewritten on every bind,
                    // naming the anchor by the generic anchor label when the recipient is the
                    // current anchor and by the recipient's name otherwise; toUserInfo must not be
                    // null for this type.
                    if (KRoomHandler.getInstance().getAnchor() != null
                            && toUserInfo.getUid() == KRoomHandler.getInstance().getAnchor().getUid()) {
                        mItem.content = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send_gift_to_radio), ResourceHelper.getInstance().getString(R.string.anchor), mItem.giftName, mItem.giftNum);
                    } else {
                        mItem.content = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send_gift_to_radio), toUserInfo.getName(), mItem.giftName, mItem.giftNum);
                    }

                    // Orange overrides any noble text colour chosen above.
                    mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.orange));
                    mHolder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), mItem.getContent(), 18));
                } else if (type == 8) {
                    // Type 8 shows the body in the colour already set above.
                    mHolder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), mItem.getContent(), 18));
                }
                break;

            case 3:
                mHolder.notifyText.setBackgroundResource(R.drawable.shape_round_white);

                // Song order notice, built from the sender's name and the message content.
                mHolder.notifyText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.kroom_i_order_song_s), mItem.getFromUser().getName(), mItem.getContent()));
                break;
            case 4:
                mHolder.notifyText.setBackgroundResource(R.drawable.shape_round_white);

                // Live order notice, which needs only the sender's name.
                mHolder.notifyText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.kroom_i_order_live_s), mItem.getFromUser().getName()));
                break;

            case 7:
                // System message with a fixed avatar and label; blank lines are collapsed before
                // emoji parsing, and the text is shown in gold.
                mHolder.roleText.setVisibility(View.GONE);
                mHolder.avatar.setImageResource(R.drawable.gf_notic);
                mHolder.nickLayout.setNick(ResourceHelper.getInstance().getString(R.string.sys_msg));
                mHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.33f);
                mHolder.nickLayout.getNickTextView().setTextColor(mContext.getResources().getColor(R.color.gray));

                String content = mItem.getContent();
                content = StringFormatter.collapseBlankLines(content);

                mHolder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), content, 18));
                mHolder.contentText.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.gold_yellow));
                break;

            case 6:
                mHolder.notifyText.setBackgroundResource(R.drawable.shape_round_white);

                // Shows the raw content field with no further formatting.
                mHolder.notifyText.setText(mItem.content);
                break;
            case 1:
                // Role change notice. Its text depends on toUserInfo's role, so toUserInfo must
                // not be null for this type.
                mHolder.roleText.setVisibility(View.GONE);
                mHolder.avatar.setImageResource(R.drawable.other_notice);
                mHolder.nickLayout.setNick(ResourceHelper.getInstance().getString(R.string.r_notice));
                mHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.33f);
                mHolder.nickLayout.getNickTextView().setTextColor(mContext.getResources().getColor(R.color.gray));

                mHolder.contentText.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.gold_yellow));
                // The text depends on the target's new role: 3000 lock, 300 VIP, 400 manager, 2000
                // mute. Any other role clears the text.
                switch (toUserInfo.getRole()) {
                    case 3000:

                        mHolder.contentText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.kroom_set_who_to_lock_s), toUserInfo.getNick()));
                        break;
                    case 300:

                        mHolder.contentText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.kroom_set_who_to_vip_s), toUserInfo.getNick()));
                        break;

                    case 400:

                        mHolder.contentText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.kroom_set_who_to_manager_s), toUserInfo.getNick()));
                        break;

                    case 2000:

                        mHolder.contentText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.kroom_set_who_to_mute_s), toUserInfo.getNick()));
                        break;

                    default:
                        mHolder.contentText.setText("");
                        break;
                }

                break;

            case 2:
                // Room notice, laid out like type 7 but with its own avatar and label and no emoji
                // parsing; the builder carries no spans.
                mHolder.roleText.setVisibility(View.GONE);

                mHolder.avatar.setImageResource(R.drawable.room_notice);
                mHolder.nickLayout.setNick(ResourceHelper.getInstance().getString(R.string.room_notice));
                mHolder.nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.33f);
                mHolder.nickLayout.getNickTextView().setTextColor(mContext.getResources().getColor(R.color.gray));

                String upcontent = mItem.getContent();

                upcontent = StringFormatter.collapseBlankLines(upcontent);


                SpannableStringBuilder upssb = new SpannableStringBuilder();
                upssb.append(upcontent);
                mHolder.contentText.setText(upssb);
                mHolder.contentText.setTextColor(HSingApplication.getAppColor(R.color.gold_yellow));
                break;
        }
        return convertView;
    }

    /**
     * Each return path reports the click exactly once through trackViewOnClick, so any new early
     * return needs the same call.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.list_item_avatar_riv) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // The tag is the position stored in getView. Since the list holds MsgItem, the instanceof
        // check only turns away a null entry.
        Object pObj = msgList.get((Integer) v.getTag());
        if (!(pObj instanceof MsgItem)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        MsgItem mItem = (MsgItem) pObj;
        KRoomUserInfo kRoomUserInfo = mItem.getFromUser();
        // When offline, any loading dialog is dismissed and a toast is shown instead of opening
        // the profile.
        if (!NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.dismiss();
            CustomToast.showPlainText(HSingApplication.getInstance(),ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Only the avatar id gets this far, so the switch has a single case.
        switch (v.getId()) {
            case R.id.list_item_avatar_riv:
                KRoomDialogManager.getInstance().openUserProfile(kRoomUserInfo);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Holds one row's views; which fields are set depends on the inflated layout, and the rest
     * stay null.
     */
    public class MsgViewHolder {
        RoundImageView1 avatar;
        NickLayout nickLayout;
        TextView contentText;
        TextView roleText;
        TextView vipText;
        TextView notifyText;
        ImageView nobleIcon;
    }
}
