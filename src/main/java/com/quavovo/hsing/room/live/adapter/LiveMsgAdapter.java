/*
 * Binds a live room's chat messages to list rows, one row per LiveMsgItem from a shared
 * CappedList. Each message's subType is its view type: it picks one of four layouts when a holder
 * is created and one binding branch in bindItem. bindItem first resets whatever a recycled holder
 * may still show, then builds a styled text: badges, the sender's name, then the content, with
 * gift, prize and tag images filled into placeholder characters once they load. Clan and cherish
 * nameplate views are captured as bitmaps, cached per user id, and the row is bound again so the
 * badge appears. Posted callbacks pick bubble shapes and the avatar constraint from the laid-out
 * line count, and row clicks pass the bound item to an optional listener.
 */
package com.quavovo.hsing.room.live.adapter;

import JNI.pack.LiveRoomJNI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ImageSpanTarget;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.SendHongbao;
import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;
import com.quavovo.hsing.room.live.bean.LiveMsgItem;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.utils.CappedList;
import com.quavovo.hsing.utils.CenteredImageSpan;
import com.quavovo.hsing.utils.CenteredImageSpan2;
import com.quavovo.hsing.utils.ClickableSpanMovementMethod;
import com.quavovo.hsing.utils.DrawLinkSpan;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.Locale;

/**
 * RecyclerView adapter that doubles as the click listener of every row, so a single instance
 * serves all item views.
 */
public class LiveMsgAdapter extends RecyclerView.Adapter<LiveMsgAdapter.BaseViewHolder> implements View.OnClickListener {

    /**
     * Side length in pixels of gift and prize icons drawn inside message text, computed once when
     * the class loads.
     */
    private static final int giftIconSize = ScreenUtil.dpToPx(23.04f);

    static {
        ScreenUtil.dpToPx(28.8f);
    }

    /**
     * Side length in pixels of the coin icon in lucky gift messages.
     */
    private static final int coinIconSize = ScreenUtil.dpToPx(14);

    /**
     * Captured clan nameplate bitmaps, keyed by user id; the only writer is loadAliasBadge, so
     * entries are only added and live as long as the adapter.
     */
    private final SparseArray<Drawable> aliasDrawables = new SparseArray();
    /**
     * Captured cherish nameplate bitmaps, keyed by user id, filled by loadTreasureBadge in the
     * same way as the alias cache.
     */
    private final SparseArray<Drawable> treasureDrawables = new SparseArray();

    private final Context context;
    /**
     * Message list shared with the caller; the adapter only reads it, so the caller must notify
     * the adapter after changing it.
     */
    private final CappedList<LiveMsgItem> messages;

    /**
     * Text size in sp, applied to the content text on every bind; setLargeText switches it between
     * 15 and 20.
     */
    private float textSize;
    private int grayTextColor;
    private int defaultTextColor;
    private int lightTextColor;
    private int systemTextColor;

    private ForegroundColorSpan nameSpan;    // 发言人名字:金色
    /**
     * Color span for the receiver's nick in gift messages and for the whole name in subType 9
     * rows.
     */
    private ForegroundColorSpan giftSpan;
    private ForegroundColorSpan giftNameSpan;// 礼物名字:金色
    private ForegroundColorSpan luckySpan;   // @我:橘色
    private ForegroundColorSpan whiteSpan;
    /**
     * Accent color for cherish notices, subType 17 content and receiver names in assist messages.
     */
    private ForegroundColorSpan accentSpan;
    private ForegroundColorSpan yellowSpan;      // HP蛋
    private ForegroundColorSpan grayNameSpan;    // 发言人名字:灰色

    /**
     * Optional receiver of row clicks; when null, clicks are only tracked.
     */
    private OnItemClickListener listener;

    /**
     * Holder base whose fields stay null unless a subclass looks them up, so bindItem checks each
     * shared view for null before it resets it.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public ImageView roleIcon;
        public TextView contentText;
        public ImageView contentImage;
        public RoundImageView1 avatar;

        public TextView notifyText;

        public ClanNameplateView clanNameplate;
        public CherishNameplateView cherishNameplate;

        public ConstraintLayout innerContainer;
        public Group groupFrame;
        public ImageView frameImage;

        public Object boundItem; // 绑定的Item,用于异步回调时判断
        public Drawable bubbleBackground; // innerContainer的原始背景

        BaseViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holder for centered notice rows: it sets only notifyText, so every other view field stays
     * null.
     */
    private static class NotifyViewHolder extends BaseViewHolder {
        NotifyViewHolder(View v) {
            super(v);
            notifyText = (TextView) v.findViewById(R.id.list_item_notify_tv);
        }
    }

    /**
     * Holder for red envelope rows: avatar, role icon, content text and image, and the clan
     * nameplate used for badge capture, but no cherish nameplate.
     */
    private static class RedEnvelopeViewHolder extends BaseViewHolder {
        RedEnvelopeViewHolder(View v) {
            super(v);
            avatar = (RoundImageView1) v.findViewById(R.id.list_item_avatar_riv);
            roleIcon = (ImageView) v.findViewById(R.id.list_item_role_icon);
            contentText = (TextView) v.findViewById(R.id.list_item_content_tv);
            contentImage = (ImageView) v.findViewById(R.id.list_item_content_iv);
            clanNameplate = (ClanNameplateView) v.findViewById(R.id.clan_nameplate_placeholder);
            innerContainer = v.findViewById(R.id.inner_container);
            groupFrame = v.findViewById(R.id.group_frame);
            frameImage = v.findViewById(R.id.frame);
            // The layout's own bubble background is kept so bindItem can restore it after a bubble
            // style replaced it with null or a shape.
            bubbleBackground = innerContainer.getBackground();
        }
    }

    /**
     * Holder for most chat rows; it is the only holder type that sets both nameplate views, so
     * treasure badges can be captured only in these rows.
     */
    public static class ChatViewHolder extends BaseViewHolder {
        public ChatViewHolder(View v) {
            super(v);
            avatar = (RoundImageView1) v.findViewById(R.id.list_item_avatar_riv);
            roleIcon = (ImageView) v.findViewById(R.id.list_item_role_icon);
            contentText = (TextView) v.findViewById(R.id.list_item_content_tv);
            clanNameplate = (ClanNameplateView) v.findViewById(R.id.clan_nameplate_placeholder);
            innerContainer = v.findViewById(R.id.inner_container);
            groupFrame = v.findViewById(R.id.group_frame);
            frameImage = v.findViewById(R.id.frame);
            cherishNameplate = v.findViewById(R.id.cherish_nameplate_placeholder);
            bubbleBackground = innerContainer.getBackground();
        }
    }

    /**
     * Chat holder with an animated emoji view; bindEmoji casts to this type, which holds because
     * view type 13 always creates it.
     */
    public static class EmojiViewHolder extends ChatViewHolder {
        WrapSVGAImageView emojiView;

        public EmojiViewHolder(View v) {
            super(v);
            emojiView = (WrapSVGAImageView) v.findViewById(R.id.ivEmoji);
        }
    }

    /**
     * Callback for a tapped row, given the message that row was bound to.
     */
    public interface OnItemClickListener {
        void onItemClick(LiveMsgItem msgItem);
    }

    /**
     * Colors and spans are set up once here; the adapter keeps the list reference, not a copy.
     */
    public LiveMsgAdapter(Context context, CappedList<LiveMsgItem> liveMsgItems) {
        this.context = context;
        this.messages = liveMsgItems;
        initColorsAndSpans();
    }

    /**
     * Builds the shared colors and span objects. A span object can be attached only once per text,
     * so the same span is either used once per builder or wrapped with CharacterStyle.wrap for a
     * second use.
     */
    public void initColorsAndSpans() {
        textSize = 15;
        grayTextColor = Color.parseColor("#9B9B9B");
        defaultTextColor = Color.parseColor("#EFEFEF");

        lightTextColor = HSingApplication.getResColor(R.color.light_color);
        systemTextColor = HSingApplication.getResColor(R.color.color_ffda97);

        nameSpan = new ForegroundColorSpan(Color.parseColor("#FFFFDA97"));
        giftSpan = new ForegroundColorSpan(Color.parseColor("#FFFFDA97"));
        luckySpan = new ForegroundColorSpan(Color.parseColor("#FFF2A336"));
        whiteSpan = new ForegroundColorSpan(HSingApplication.getResColor(R.color.pure_white));
        accentSpan = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_feda97));
        yellowSpan = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_f9f817));
        giftNameSpan = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_feda97));
        grayNameSpan = new ForegroundColorSpan(Color.parseColor("#FF9B9B9B"));
    }

    /**
     * Reflects the live size of the shared list.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The id is the position, so it follows the row index rather than the message.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The message's subType is used unchanged as the view type, so onCreateViewHolder must know
     * every subType that can reach the list.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).subType;
    }

    /**
     * Only changes the stored size; notifyDataSetChanged then rebinds every row, and the reset in
     * bindItem applies the new size.
     */
    public void setLargeText(boolean largeText) {
        if (largeText) {
            textSize = 20.0f;
        } else {
            textSize = 15.0f;
        }
        notifyDataSetChanged();
    }

    /**
     * The first row gets 32.8dp of top padding, every other row 2.8dp; both branches set all four
     * sides because a recycled holder can move between first and later positions.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position == 0) {
            holder.itemView.setPadding(ScreenUtil.dpToPx(10f), ScreenUtil.dpToPx(32.8f), ScreenUtil.dpToPx(10f), ScreenUtil.dpToPx(2.8f));
        } else {
            holder.itemView.setPadding(ScreenUtil.dpToPx(10f), ScreenUtil.dpToPx(2.8f), ScreenUtil.dpToPx(10f), ScreenUtil.dpToPx(2.8f));
        }
        LiveMsgItem msgItem = messages.get(position);
        bindItem(holder, msgItem);
    }

    /**
     * Groups subTypes by layout: chat bubbles, centered notices, red envelopes and emoji. Each
     * case label must agree with what the matching branch in bindItem touches, for example case 10
     * needs contentImage, which only the red envelope layout has.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            case 2:
            case 5:
            case 7:
            case 9:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
            case 27:
            case 28:
                View v = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_chat_new, parent, false);
                return new ChatViewHolder(v);
            case 1:
            case 3:
            case 4:
            case 6:
            case 12:
            case 15:
                View notifyView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_chat_notify_new, parent, false);
                return new NotifyViewHolder(notifyView);
            case 10:
            case 11:
                View redEnvelopeView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_red_envelope_new, parent, false);
                return new RedEnvelopeViewHolder(redEnvelopeView);
            case 13:
                View emojiView = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_emoji, parent, false);
                return new EmojiViewHolder(emojiView);
            // Any subType not listed here fails as soon as its row is created, so a new subType
            // must be added here and in bindItem.
            default:
                throw new IllegalArgumentException("no such viewType:" + viewType);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The tag is the message set in bindItem, so the click always reports the item the row
        // currently shows.
        LiveMsgItem msgItem = (LiveMsgItem) view.getTag();
        if (listener != null) {
            listener.onItemClick(msgItem);
        }
        // Click tracking runs whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Replaces any earlier listener; null turns click delivery off.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    /**
     * 绘制item消息的主要逻辑
     * 1、绑定头像
     * 2、绑定消息气泡和边框
     * 3、绑定昵称
     * 4、绑定身份标识
     */
    public void bindItem(BaseViewHolder holder, LiveMsgItem msgItem) {
        // boundItem is what the nameplate capture callbacks compare against, so it must be set
        // before anything that starts a capture.
        holder.boundItem = msgItem;
        // Tag and listener are set again on every bind because the holder may have shown another
        // message before.
        holder.itemView.setTag(msgItem);
        holder.itemView.setOnClickListener(this);
        final LRoomUserInfo fromUser = msgItem.fromUser;
        final LRoomUserInfo toUser = msgItem.toUser;
        final int subType = msgItem.subType;

        //--清空公共项--
        if (holder.avatar != null) { // notify类型没有avatar
            // Holders are recycled across subTypes, so everything a case may change is reset
            // before the switch: avatar visibility, role icon, content tags, text color and size,
            // bubble background and padding and the frame. A case that changes anything else must
            // reset it here as well.
            holder.avatar.setVisibility(View.VISIBLE);
        }
        // The role icon is hidden and cleared; only bindRoleIcon shows it again, for the roles it
        // knows.
        if (holder.roleIcon != null) {
            holder.roleIcon.setVisibility(View.GONE);
            holder.roleIcon.setImageDrawable(null);
        }
        if (holder.contentText != null) {
            // Both tags are cleared: the plain tag gets a text-plus-URL value from the gift,
            // lottery and lucky branches, and tag_id_position holds the tag image URL that a
            // pending load callback compares against before it changes the text.
            holder.contentText.setTag(null);
            holder.contentText.setTag(R.id.tag_id_position, null);
            // Cases 2, 7, 10, 19 to 21, 25, 27 and 28 change the text color, so it goes back to
            // the default first.
            holder.contentText.setTextColor(defaultTextColor);
            holder.contentText.setTextSize(textSize);
        }
        if (holder.notifyText != null) {
            holder.notifyText.setTextColor(lightTextColor);
        }
        if (holder.innerContainer != null) {
            // Restores the layout's bubble and default padding; bindBubbleStyle and case 25 may
            // replace both.
            holder.innerContainer.setBackground(holder.bubbleBackground);
            holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f));

        }
        // groupFrame and frameImage exist together in the chat and red envelope layouts, so
        // checking the group is enough before clearing the image.
        if (holder.groupFrame != null) {
            holder.groupFrame.setVisibility(View.GONE);
            holder.frameImage.setImageDrawable(null);
        }

        //--构建消息--
        switch (subType) {
            // Plain chat rows, the cherish join notice (16) and accent-colored chat (17): bubble,
            // role icon, name with colon, then content.
            case 0:
            case 16:
            case 17:
                bindBubbleStyle(holder, fromUser, subType);
                bindRoleIcon(holder, fromUser);
                // buildNameText may start nameplate captures that later call bindItem again for
                // this holder.
                SpannableStringBuilder spannableStringBuilder = buildNameText(holder, fromUser, msgItem, subType, holder.contentText, true);
                bindMessageContent(holder, toUser, msgItem, spannableStringBuilder);
                adjustContentMargin(holder);
                break;
            // Role change notice; the text depends on the receiver's new role.
            case 1: // 身份改变
                bindRoleText(holder, toUser);
                break;
            // System notice without avatar or bubble style: a localized prefix and the content,
            // with runs of blank lines collapsed and smileys parsed.
            case 2: {
                holder.avatar.setVisibility(View.GONE);
                String sysContent = ResourceProvider.getInstance().getString(R.string.system_notice) + "：" + msgItem.content;
                sysContent = StringFormatter.collapseBlankLines(sysContent);
                holder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), sysContent, 15));
                holder.contentText.setTextColor(systemTextColor);

            }
            break;
            // Song request notice built from the sender's nick and the content.
            case 3: // 点歌
                holder.notifyText.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.kroom_i_order_song_s), msgItem.fromUser.nick, msgItem.content));
                break;
            case 4:
                holder.notifyText.setText(String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.kroom_i_order_live_s), msgItem.fromUser.nick));
                break;
            case 6:
                holder.notifyText.setText(msgItem.content);
                break;
            // Same shape as case 2 with a different prefix string.
            case 7: {
                holder.avatar.setVisibility(View.GONE);
                String sysContent = ResourceProvider.getInstance().getString(R.string.sys_msg) + "：" + msgItem.content;
                sysContent = StringFormatter.collapseBlankLines(sysContent);
                holder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), sysContent, 15));
                holder.contentText.setTextColor(systemTextColor);
            }
            break;
            // Lottery win: name with colon, then the prize sentence from bindLottery.
            case 14:
                bindBubbleStyle(holder, fromUser, subType);
                bindRoleIcon(holder, fromUser);
                bindLottery(holder, fromUser, msgItem, buildNameText(holder, fromUser, msgItem, subType, holder.contentText, true));
                adjustContentMargin(holder);
                break;
            // Gift message: the name is built without the colon because the gift sentence follows
            // it directly.
            case 5:
                bindBubbleStyle(holder, fromUser, subType);
                bindRoleIcon(holder, fromUser);
                bindSendGift(holder, fromUser, toUser, msgItem, buildNameText(holder, fromUser, msgItem, subType, holder.contentText, false));
                adjustContentMargin(holder);
                break; /*送礼信息*/
            // Name and content on one line without avatar; buildNameText skips the badges for
            // subType 9 and uses giftSpan for the name.
            case 9: {
                holder.roleIcon.setVisibility(View.GONE);
                holder.roleIcon.setImageDrawable(null);
                holder.avatar.setVisibility(View.GONE);
                spannableStringBuilder = buildNameText(holder, fromUser, msgItem, subType, holder.contentText, true);
                // 名字后的冒号尾部替换为空格
                spannableStringBuilder.replace(spannableStringBuilder.length() - 1, spannableStringBuilder.length(), " ");
                spannableStringBuilder.append(EmojiUtil.parseSmiles(context, msgItem.content, 15));
                holder.contentText.setText(spannableStringBuilder);
                adjustContentMargin(holder);
            }
            break;
            // Red envelope notice that uses the envelope layout with a fixed image and gray prefix
            // text, and no bubble style.
            case 10:
                holder.avatar.setVisibility(View.GONE);
                holder.contentText.setTextColor(grayTextColor);
                holder.contentText.setText(String.format(Locale.US, "%s：", HSingApplication.getResString(R.string.sys_msg)));
                holder.contentImage.setImageResource(R.drawable.hongbao_notice);
                break;
            // Red envelope row for the user stored in the packet, not in fromUser.
            case 11:
                bindRedEnvelope(holder, msgItem);
                break;
            // Red envelope result notice, centered.
            case 12:
                bindRedPacketText(holder, fromUser, msgItem);
                break;
            // Emoji message: only the name is set as text, and the emoji plays in its own view; no
            // avatar margin is adjusted.
            case 13:
                bindBubbleStyle(holder, fromUser, subType);
                bindRoleIcon(holder, fromUser);
                spannableStringBuilder = buildNameText(holder, fromUser, msgItem, subType, holder.contentText, true);
                holder.contentText.setText(spannableStringBuilder);
                bindEmoji(holder, msgItem, spannableStringBuilder);
                break;
            // Egg break notice: bindBubbleStyle's egg branch hides the avatar and shows the egg
            // frame, and no role icon or avatar image is loaded.
            case 24: {
                bindBubbleStyle(holder, fromUser, subType);
                String eggText = HSingApplication.getResString(R.string.egg_break_common);
                // The sender may have left the room, so the name falls back to empty.
                String eggNick = msgItem.fromUser == null || msgItem.fromUser.nick == null ? "" : msgItem.fromUser.nick;
                eggText = StringFormatter.format2(eggText, eggNick, msgItem.giftName);
                // Both highlight ranges come from indexOf on the formatted text; an empty nick is
                // found at 0, which yields an empty range there.
                int start1 = eggText.indexOf(eggNick);
                int end1 = eggNick.length() + start1;
                int start2 = eggText.indexOf(msgItem.giftName);
                int end2 = msgItem.giftName.length() + start2;
                SpannableStringBuilder eggBuilder = new SpannableStringBuilder();
                eggBuilder.append(eggText);
                // yellowSpan is wrapped for each range because one span object set twice would
                // only move, leaving just the second range colored.
                eggBuilder.setSpan(CharacterStyle.wrap(yellowSpan), start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                eggBuilder.setSpan(CharacterStyle.wrap(yellowSpan), start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(eggBuilder);
            }
            break;
            // Super time notice: fixed white text framed by the egg image; the bubble background
            // is removed so only the frame shows.
            case 25: {
                holder.avatar.setVisibility(View.GONE);
                String eggText = HSingApplication.getResString(R.string.egg_break_super_time);
                holder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), eggText, 15));
                holder.contentText.setTextColor(HSingApplication.getResColor(R.color.pure_white));

                holder.groupFrame.setVisibility(View.VISIBLE);
                holder.innerContainer.setBackground(null);
                holder.frameImage.setImageResource(R.drawable.ic_bg_egg_break_noti);
            }
            break;
            // Same binding as plain chat, kept as its own case.
            case 23:
                bindBubbleStyle(holder, fromUser, subType);
                bindRoleIcon(holder, fromUser);
                bindMessageContent(holder, toUser, msgItem, buildNameText(holder, fromUser, msgItem, subType, holder.contentText, true));
                adjustContentMargin(holder);
                break;
            // Lucky gift: name with colon, then the sent gift icon and count and the won coins.
            case 18:
                bindBubbleStyle(holder, fromUser, subType);
                bindRoleIcon(holder, fromUser);
                bindLuckyGift(holder, fromUser, msgItem, buildNameText(holder, fromUser, msgItem, subType, holder.contentText, true));
                adjustContentMargin(holder);
                break;
            // Assist messages; bindAssistText picks the sentence by subType.
            case 19:
            case 20:
            case 21:
                bindBubbleStyle(holder, fromUser, subType);
                bindRoleIcon(holder, fromUser);
                bindAssistText(holder, toUser, msgItem, buildNameText(holder, fromUser, msgItem, subType, holder.contentText, true));
                adjustContentMargin(holder);
                break;
            // The size is given in pixels equal to 13dp, so it ignores setLargeText; the reset on
            // the next bind restores the sp size.
            case 27:
                holder.avatar.setVisibility(View.GONE);
                holder.contentText.setTextColor(Color.parseColor("#EFC622"));
                holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(13));
                holder.contentText.setText(buildTreasureText(msgItem));
                break;
            // Same style as 27 with the raw content as text.
            case 28:
                holder.avatar.setVisibility(View.GONE);
                holder.contentText.setTextColor(Color.parseColor("#EFC622"));
                holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(13));
                holder.contentText.setText(msgItem.content);
                break;
            // Subtypes that reach here keep only the reset state.
            default:
                break;
        }
        if (holder.notifyText != null) {
            // The background depends on the laid-out line count, so it is chosen in a post after
            // the layout of this bind.
            holder.notifyText.post(() -> {
                Layout layout = holder.notifyText.getLayout();
                // A layout of several lines gets the smaller corner radius shape, a single line or
                // no layout yet the pill shape; a null layout falls to the else branch.
                if (layout != null && layout.getLineCount() > 1) {
                    holder.notifyText.setBackgroundResource(R.drawable.shape_30_000000_round_8);
                } else {
                    holder.notifyText.setBackgroundResource(R.drawable.shape_30_000000_round_17);
                }
            });
        }
    }

    /**
     * Loads the sender's avatar and shows a role icon for roles 500, 400 and 300; any other role
     * hides and clears it.
     */
    private void bindRoleIcon(BaseViewHolder holder, LRoomUserInfo fromUser) {
        // Called for every bubble row, so the avatar image always matches the current sender on a
        // recycled holder.
        ImageLoader.getInstance().showUrlWith(holder.avatar, fromUser.getSmallHeadImg(), ImageDefaults.loginOptions);
        switch (fromUser.getRole()) {
            case 500:
                holder.roleIcon.setVisibility(View.VISIBLE);
                holder.roleIcon.setImageResource(R.drawable.kroom_msg_role_owner);
                break;
            case 400:
                holder.roleIcon.setVisibility(View.VISIBLE);
                holder.roleIcon.setImageResource(R.drawable.kroom_msg_role_admin);
                break;
            case 300:
                holder.roleIcon.setVisibility(View.VISIBLE);
                holder.roleIcon.setImageResource(R.drawable.kroom_msg_role_vip);
                break;
            default:
                holder.roleIcon.setVisibility(View.GONE);
                holder.roleIcon.setImageDrawable(null);
                break;
        }
    }

    /**
     * Picks a notice format by the receiver's role and fills in the receiver's nick; roles 400,
     * 300, 2000 and 3000 have texts.
     */
    private void bindRoleText(BaseViewHolder holder, LRoomUserInfo toUser) {
        String notice;
        switch (toUser.getRole()) {
            case 400:
                notice = ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_manager_s);
                notice = String.format(Locale.US, notice, toUser.getNick());
                break;
            case 300:
                notice = ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_vip_s);
                notice = String.format(Locale.US, notice, toUser.getNick());
                break;
            case 2000:
                notice = ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_mute_s);
                notice = String.format(Locale.US, notice, toUser.getNick());
                break;
            case 3000:
                notice = ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_lock_s);
                notice = String.format(Locale.US, notice, toUser.getNick());
                break;
            // Any other role shows an empty notice rather than stale text.
            default:
                notice = "";
                break;
        }
        holder.notifyText.setText(notice);
    }

    /**
     * Appends the content to the name text and colors it, then sets the whole text. The branch
     * depends on a named receiver, then on subType 16 or 17.
     */
    private void bindMessageContent(BaseViewHolder holder, LRoomUserInfo toUser,
                                    LiveMsgItem msgItem, SpannableStringBuilder spannableStringBuilder) {
        // sp marks where the name text ends, so spans set here start after the badges and name.
        int sp = spannableStringBuilder.length();
        if (toUser != null && !TextUtils.isEmpty(toUser.getNick())) {
            // The mention is "@" plus the receiver's nick, Bidi-wrapped so an RTL nick does not
            // reorder the text around it.
            spannableStringBuilder.append("@").append(BidiFormatter.getInstance(UrlConfig.isRtlLanguage()).unicodeWrap(toUser.getNick()));
            int ep = spannableStringBuilder.length();
            if (toUser.getUid() == HSingApplication.getInstance().getMyUid()) {
                // A mention of the current user is colored with luckySpan, and any other mention
                // with whiteSpan.
                spannableStringBuilder.setSpan(luckySpan, sp, ep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableStringBuilder.setSpan(whiteSpan, sp, ep, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Example: with sp at 8 and nick "Bob", "@Bob" ends at ep = 12, the space sits at 12,
            // and the content span starts at 13 = ep + 1.
            spannableStringBuilder.append(" ").append(EmojiUtil.parseSmiles(context, msgItem.content, 15));
            // whiteSpan may already be attached as the mention color, so a wrapped copy colors the
            // content.
            spannableStringBuilder.setSpan(CharacterStyle.wrap(whiteSpan), ep + 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Cherish join notice: an accent part, a space, then a white part, each from string
            // resources, with no message content.
            if (msgItem.subType == 16) {
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(HSingApplication.getResString(R.string.cherish_user_add_tips));
                int end = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(accentSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableStringBuilder.append(" ");
                start = spannableStringBuilder.length();
                spannableStringBuilder.append(HSingApplication.getResString(R.string.cherish_user_add_tips_1));
                end = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(whiteSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (msgItem.subType == 17) {
                spannableStringBuilder.append(EmojiUtil.parseSmiles(context, msgItem.content, 15));
                spannableStringBuilder.setSpan(accentSpan, sp, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Default chat: smiley-parsed content in white.
                spannableStringBuilder.append(EmojiUtil.parseSmiles(context, msgItem.content, 15));
                spannableStringBuilder.setSpan(whiteSpan, sp, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.contentText.setText(spannableStringBuilder);
    }

    /**
     * Picks the bubble frame by the first rule that matches: egg subtypes, guard type 1, guard
     * type 2, treasure group membership, noble, VIP, and otherwise the plain shape. Framed styles
     * drop the background and widen the end padding to fit the frame.
     */
    private void bindBubbleStyle(BaseViewHolder holder, LRoomUserInfo fromUser, int subType) {
        // Egg notices hide the avatar and use the egg frame whatever the sender's properties are.
        if (24 == subType || 25 == subType) {
            holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f));
            holder.innerContainer.setBackground(null);

            holder.avatar.setVisibility(View.GONE);
            holder.groupFrame.setVisibility(View.VISIBLE);
            holder.frameImage.setImageResource(R.drawable.ic_bg_egg_break_noti);
        } else {
            // Guard types 1 and 2 use their own frames.
            if (fromUser.getPropers().getGuard_type() == 1) {
                holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(25f), ScreenUtil.dpToPx(9.6f));
                holder.innerContainer.setBackground(null);
                holder.groupFrame.setVisibility(View.VISIBLE);
                holder.frameImage.setImageResource(R.drawable.ic_guard_star_platium_bub);
            } else if (fromUser.getPropers().getGuard_type() == 2) {
                holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(25f), ScreenUtil.dpToPx(9.6f));
                holder.innerContainer.setBackground(null);
                holder.groupFrame.setVisibility(View.VISIBLE);
                holder.frameImage.setImageResource(R.drawable.ic_guard_star_sliver_bub);
            } else if (fromUser.getPropers().getTreasure_group_fans_level() > 0 && !TextUtils.isEmpty(fromUser.getPropers().getTreasure_group_name())) {
                holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(25f), ScreenUtil.dpToPx(9.6f));
                holder.innerContainer.setBackground(null);
                holder.groupFrame.setVisibility(View.VISIBLE);
                holder.frameImage.setImageResource(R.drawable.ic_live_room_cherish_chat_bg);
            } else if (fromUser.getPropers().getIs_noble()) {
                holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(19.6f), ScreenUtil.dpToPx(9.6f));
                holder.innerContainer.setBackground(null);
                holder.groupFrame.setVisibility(View.VISIBLE);
                // nbType 100 to 600 map to frame images; any other value keeps the image that
                // bindItem's reset cleared, so the frame group shows empty.
                int level = fromUser.getPropers().getNbType();
                switch (level) {
                    case 100:
                        holder.frameImage.setImageResource(R.drawable.kroom_dialog_nanjue);
                        break;
                    case 200:
                        holder.frameImage.setImageResource(R.drawable.kroom_dialog_zijue);
                        break;
                    case 300:
                        holder.frameImage.setImageResource(R.drawable.kroom_dialog_bojue);
                        break;
                    case 400:
                        holder.frameImage.setImageResource(R.drawable.kroom_dialog_houjue);
                        break;
                    case 500:
                        holder.frameImage.setImageResource(R.drawable.kroom_dialog_gongjue);
                        break;
                    case 600:
                        holder.frameImage.setImageResource(R.drawable.kroom_dialog_huangdi);
                        break;
                }
            } else if (fromUser.isVip()) {
                holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(25f), ScreenUtil.dpToPx(9.6f));
                holder.innerContainer.setBackground(null);
                holder.groupFrame.setVisibility(View.VISIBLE);
                holder.frameImage.setImageResource(R.drawable.kroom_dialog_vip);
            } else {
                // Plain bubble: rounded shape background and no frame; groupFrame and frameImage
                // are cleared here too, although the reset already did so.
                holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(9.6f));
                holder.innerContainer.setBackgroundResource(R.drawable.shape_30_000000_round_8);
                holder.groupFrame.setVisibility(View.GONE);
                holder.frameImage.setImageDrawable(null);

                // Red envelope (11) and emoji (13) rows keep the shape set above; other rows get a
                // posted check of the line count.
                if (subType != 11 && subType != 13) {
                    holder.contentText.post(() -> {
                        Layout layout = holder.contentText.getLayout();
                        // One line or fewer gives the pill shape, several lines the smaller
                        // radius; a null layout keeps the smaller radius.
                        if (layout != null && layout.getLineCount() <= 1) {
                            holder.innerContainer.setBackgroundResource(R.drawable.shape_30_000000_round_17);
                        } else {
                            holder.innerContainer.setBackgroundResource(R.drawable.shape_30_000000_round_8);
                        }
                    });
                }
            }
        }
    }

    /**
     * Appends the gift sentence after the name and fills its "#" placeholder with the gift icon
     * once it loads. This method itself never calls setText on the content view.
     */
    private void bindSendGift(BaseViewHolder holder, LRoomUserInfo fromUser, LRoomUserInfo toUser, LiveMsgItem giftItem, SpannableStringBuilder spannableStringBuilder) {
        final int spanStart = spannableStringBuilder.length();
        // The resource string is formatted with the receiver's nick and the gift count; it must
        // contain "#" for the icon placeholder.
        final String content = StringFormatter.format2(HSingApplication.getResString(R.string.live_send_gift), toUser.nick, giftItem.giftNum);
        spannableStringBuilder.append(content);
        int userStart;
        int userEnd;
        // The nick is found in the sentence and shifted by spanStart to get builder positions.
        userStart = spanStart + content.indexOf(toUser.nick);
        userEnd = userStart + toUser.nick.length();
        spannableStringBuilder.setSpan(giftSpan, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Builder position of the first "#" in the sentence; the icon covers that single
        // character.
        int start = spanStart + content.indexOf("#");
        // The tag records which text and gift URL this row was bound for; bindItem clears it on
        // the next bind.
        holder.contentText.setTag(spannableStringBuilder + giftItem.giftUrl);
        ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
        requestBuilder.url(giftItem.giftUrl);
        requestBuilder.size(giftIconSize, giftIconSize);
        ImageRequest request = requestBuilder.build();
        // The target gets the content view, the builder, the placeholder range, the icon size and
        // a default gift drawable.
        ImageSpanTarget imageGetterTarget = new ImageSpanTarget(holder.contentText, spannableStringBuilder, start, start + 1, giftIconSize, R.drawable.ic_default_gift);
        ImageLoader.getInstance().loadInto(request, imageGetterTarget);
    }

    /**
     * Appends a prize sentence with an icon placeholder, the prize text and a clickable draw link,
     * then loads the prize picture into the placeholder.
     */
    private void bindLottery(BaseViewHolder holder, LRoomUserInfo fromUser, LiveMsgItem giftItem, SpannableStringBuilder spannableStringBuilder) {
        // The item's obj must be a KRoomPlayInfo for lottery messages.
        KRoomPlayInfo playInfo = (KRoomPlayInfo) giftItem.obj;
        spannableStringBuilder.append(HSingApplication.getResString(R.string.msg_lottery_1)).
                append(playInfo.prise_type_name).
                append(" ").append("#");
        // The placeholder is the "#" just appended, so the range is its one character: for a
        // builder of length 20, start is 19 and end 20.
        int start = spannableStringBuilder.length() - 1;
        int end = spannableStringBuilder.length();

        spannableStringBuilder.append(" ").append(playInfo.prise_str);

        // The link span starts one character after the start of the appended link text and runs to
        // its end.
        int linkStart = spannableStringBuilder.length() + 1;
        spannableStringBuilder.append(HSingApplication.getResString(R.string.msg_lottery_2));
        int linkEnd = spannableStringBuilder.length();
        // DrawLinkSpan carries the play id.
        spannableStringBuilder.setSpan(new DrawLinkSpan(playInfo.id), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.contentText.setTag(spannableStringBuilder + playInfo.prise_pic);
        // A clickable-span movement method is needed for the link span to receive taps.
        holder.contentText.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
        requestBuilder.url(playInfo.prise_pic);
        requestBuilder.size(giftIconSize, giftIconSize);
        ImageRequest request = requestBuilder.build();
        ImageSpanTarget imageGetterTarget = new ImageSpanTarget(holder.contentText, spannableStringBuilder, start, end, giftIconSize, R.drawable.ic_default_gift);
        ImageLoader.getInstance().loadInto(request, imageGetterTarget);
    }

    /**
     * Appends the sent gift with its icon and count, then the won coin icon and amount, and sets
     * the text. The gift icon loads later, the coin icon is set right away.
     */
    private void bindLuckyGift(BaseViewHolder holder, LRoomUserInfo fromUser, LiveMsgItem giftItem, SpannableStringBuilder spannableStringBuilder) {
        spannableStringBuilder.append(HSingApplication.getResString(R.string.lucky_gift_send));
        spannableStringBuilder.append("  ");
        // The second of the two appended spaces is the gift icon placeholder: after a builder of
        // length 10, "  " makes it 12, so start is 11 and end 12.
        int start = spannableStringBuilder.length() - 1;
        int end = spannableStringBuilder.length();
        spannableStringBuilder.append(" ").append("×").append(String.valueOf(giftItem.giftNum));

        // Same tag rule as bindSendGift, with the gift URL.
        holder.contentText.setTag(spannableStringBuilder + giftItem.giftUrl);
        ImageRequest.Builder requestBuilder = new ImageRequest.Builder();
        requestBuilder.url(giftItem.giftUrl);
        requestBuilder.size(giftIconSize, giftIconSize);
        ImageRequest request = requestBuilder.build();
        ImageSpanTarget imageGetterTarget = new ImageSpanTarget(holder.contentText, spannableStringBuilder, start, end, giftIconSize, R.drawable.ic_default_gift);
        ImageLoader.getInstance().loadInto(request, imageGetterTarget);

        spannableStringBuilder.append(HSingApplication.getResString(R.string.lucky_gift_get));
        spannableStringBuilder.append("  ");
        // Same placeholder scheme for the coin, again on the second of two spaces.
        start = spannableStringBuilder.length() - 1;
        end = spannableStringBuilder.length();
        spannableStringBuilder.append("  ").append("×").append(String.valueOf(giftItem.coinNum));

        // The coin drawable is scaled to coinIconSize on both sides.
        Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.rt_coin_small);
        drawable.setBounds(0, 0, coinIconSize, coinIconSize);
        // CenteredImageSpan replaces the placeholder space with the coin.
        spannableStringBuilder.setSpan(new CenteredImageSpan(drawable), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.contentText.setText(spannableStringBuilder);
    }

    /**
     * Plays the message's SVGA emoji with a gray placeholder; with no emoticon the emoji view is
     * left unchanged.
     */
    private void bindEmoji(BaseViewHolder holder, LiveMsgItem giftItem, SpannableStringBuilder spannableStringBuilder) {
        EmojiUtil.Emoticon emoticon = giftItem.emoji;
        if (emoticon != null) {
            ((EmojiViewHolder) holder).emojiView.loadSvgaWithPlaceholder(emoticon.getUrl(), R.drawable.emoji_gray_big);
        }
    }

    /**
     * Builds badges and the sender's name as the start of a row's text. Missing nameplate badges
     * start a capture, and the row is bound again once the capture is cached, so the first bind of
     * a user shows the name without those badges.
     */
    private SpannableStringBuilder buildNameText(BaseViewHolder holder, LRoomUserInfo fromUser, LiveMsgItem msgItem, int subType, TextView view, boolean isNeedColon) {
        Drawable aliasDrawable = null;
        // A clan alias badge needs a positive clan id and a non-empty alias; it is looked up in
        // the per-user cache first.
        if (fromUser.getPropers().getFid() > 0 && !TextUtils.isEmpty(fromUser.getPropers().falias)) {
            aliasDrawable = aliasDrawables.get(fromUser.getUid());
            if (aliasDrawable == null) {
                // On a cache miss the capture starts now; the badge appears on the rebind the
                // capture triggers.
                loadAliasBadge(holder, fromUser, msgItem);
            }
        }

        Drawable treasureDrawable = null;
        if (fromUser.getPropers().getTreasure_group_fans_level() > 0
                && !TextUtils.isEmpty(fromUser.getPropers().getTreasure_group_name())) {
            treasureDrawable = treasureDrawables.get(fromUser.getUid());
            if (treasureDrawable == null) {
                loadTreasureBadge(holder, fromUser, msgItem);
            }
        }

        SpannableStringBuilder spannableStringBuilder;
        // subType 9 rows carry no badges, so they start from an empty builder.
        if (subType == 9) {
            spannableStringBuilder = new SpannableStringBuilder();
        } else {
            spannableStringBuilder = buildNameBadges(fromUser, aliasDrawable, treasureDrawable, view);
        }
        int start = spannableStringBuilder.length();
        // The nick is Bidi-wrapped so names in another script direction stay in place; the name
        // span starts after any badges.
        spannableStringBuilder.append(BidiFormatter.getInstance(UrlConfig.isRtlLanguage()).unicodeWrap(fromUser.nick));
        if (isNeedColon) {
            // The colon is part of the colored name range because the span is set after it.
            spannableStringBuilder.append(" : ");
        }
        // subType 9 names use giftSpan, all others nameSpan.
        if (subType == 9) {
            spannableStringBuilder.setSpan(giftSpan, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.setSpan(nameSpan, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        onNameBuilt();
        return spannableStringBuilder;
    }

    private void onNameBuilt() {

    }

    /**
     * Builds a run of badge images in front of the name. Each badge is a "." placeholder covered
     * by an image span; most are followed by a space, and end tracks where the next placeholder
     * starts.
     */
    private SpannableStringBuilder buildNameBadges(LRoomUserInfo user, Drawable aliasDrawable, Drawable treasureDrawable, TextView view) {
        final int family = user.getPropers().getFamilyRole();
        final int role = user.getRole();
        final boolean vip = user.isVip();
        final int level = user.getVipLevel();
        final String noble = user.getPropers().getNb_type();
        final int guardType = user.getPropers().guard_type;
        final int cert = user.getPropers().getIdentity();

        // -1 means no badge of that kind; guardIconRes starts at 0 because it is only used when
        // guardType is non-zero.
        int nobleIconRes = -1;
        int guardIconRes = 0;
        int familyIconRes = -1;
        int identityIconRes = -1;
        // end must match the builder length before each placeholder, since spans are set at
        // end..end+1.
        int end = 0;

        SpannableStringBuilder badgesBuilder = new SpannableStringBuilder();
        try {
            // The noble type arrives as a string; 100 to 600 select an icon.
            switch (Integer.parseInt(noble)) {
                case 100:
                    nobleIconRes = R.drawable.nanjue;
                    break;
                case 200:
                    nobleIconRes = R.drawable.zijue;
                    break;
                case 300:
                    nobleIconRes = R.drawable.bojue;
                    break;
                case 400:
                    nobleIconRes = R.drawable.houjue;
                    break;
                case 500:
                    nobleIconRes = R.drawable.gongjue;
                    break;
                case 600:
                    nobleIconRes = R.drawable.huangdi;
                    break;
                default:
                    break;
            }
            if (nobleIconRes != -1) {
                // Example: with a noble icon, the builder is "." then " ", the span covers 0..1
                // and end becomes 2.
                badgesBuilder.append(".");
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), nobleIconRes, null);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                badgesBuilder.setSpan(new CenteredImageSpan2(drawable, DynamicDrawableSpan.ALIGN_BASELINE), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                badgesBuilder.append(" ");
                // Badges followed by a space advance end by 2.
                end += 2;
            }

            // Guard types 1 and 2 pick a medal.
            if (guardType != 0) {
                switch (guardType) {
                    case 1:
                        guardIconRes = R.drawable.ic_guard_star_medal_platinum;
                        break;
                    case 2:
                        guardIconRes = R.drawable.ic_guard_star_medal_silver;
                        break;
                    default:
                        break;
                }

                badgesBuilder.append(".");
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), guardIconRes, null);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                badgesBuilder.setSpan(new CenteredImageSpan2(drawable, DynamicDrawableSpan.ALIGN_BASELINE), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                badgesBuilder.append(" ");
                end += 2;
            }

            // The alias and treasure drawables come from the capture caches and already have
            // bounds set.
            if (aliasDrawable != null) {
                badgesBuilder.append(".");
                badgesBuilder.setSpan(new CenteredImageSpan2(aliasDrawable, DynamicDrawableSpan.ALIGN_BASELINE), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                badgesBuilder.append(" ");
                end += 2;
            }

            // Treasure badge follows the alias badge.
            if (treasureDrawable != null) {
                badgesBuilder.append(".");
                badgesBuilder.setSpan(new CenteredImageSpan2(treasureDrawable, DynamicDrawableSpan.ALIGN_BASELINE), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                badgesBuilder.append(" ");
                end += 2;
            }

            switch (family) {
                case 1:
                    familyIconRes = R.drawable.clan_01;
                    break;
                case 2:
                    familyIconRes = R.drawable.clan_02;
                    break;
                default:
                    break;
            }

            // The family badge has no trailing space, so end moves by 1.
            if (familyIconRes != -1) {
                badgesBuilder.append(".");
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), familyIconRes, null);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                badgesBuilder.setSpan(new CenteredImageSpan2(drawable, DynamicDrawableSpan.ALIGN_BASELINE), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A VIP badge right after would sit directly against the family badge.
                end += 1;
            }

            // VIP levels 1 to 9 look up "vip_0" plus the digit, levels 10 to 15 "vip_" plus the
            // number; level 7 gives vip_07, level 12 gives vip_12.
            if (vip) {
                int vipRes = -1;
                // getIdentifier returns 0 for an unknown name, and getDrawable then throws
                // Resources.NotFoundException, which the catch below takes, keeping what was built
                // so far.
                if (level > 0 && level <= 9)
                    vipRes = context.getResources().getIdentifier("vip" + "_" + "0" + level, "drawable", context.getPackageName());
                else if (level >= 10 && level <= 15)
                    vipRes = context.getResources().getIdentifier("vip" + "_" + level, "drawable", context.getPackageName());
                // The VIP badge is drawn at a fixed 28 by 12.67dp.
                if (vipRes != -1) {
                    badgesBuilder.append(".");
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), vipRes, null);
                    drawable.setBounds(0, 0, ScreenUtil.dpToPx(28f), ScreenUtil.dpToPx(12.67f));
                    badgesBuilder.setSpan(new CenteredImageSpan2(drawable, DynamicDrawableSpan.ALIGN_BASELINE), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    end += 1;
                }
            }

            // An identity icon is drawn only when there is no tag image URL; otherwise the remote
            // image takes that place.
            String tagImgUrl = user.getPropers().getTag_img();
            if (TextUtils.isEmpty(tagImgUrl)) {
                switch (cert) {
                    case 1:
                        identityIconRes = R.drawable.identity_icon_official;
                        break;
                    case 2:
                        identityIconRes = R.drawable.identity_icon_volunter;
                        break;
                    case 3:
                        identityIconRes = R.drawable.identity_icon_singer;
                        break;
                }

                // Identity types 1 to 3 have icons, capped to 14dp by appendDrawableSpan.
                if (identityIconRes != -1) {
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), identityIconRes, null);
                    badgesBuilder.append(".");
                    appendDrawableSpan(badgesBuilder, end, drawable);
                    badgesBuilder.append(" ");
                }
            } else {
                // Placeholder and space are appended now so later text positions do not move when
                // the image arrives.
                badgesBuilder.append(".");
                badgesBuilder.append(" ");
                int start = end;
                // The URL is stored on the view so a late callback can tell whether the view still
                // expects this image; bindItem clears it on every bind.
                view.setTag(R.id.tag_id_position, tagImgUrl);
                ImageLoader.getInstance().loadUrl(tagImgUrl, new ImageStrategy.UrlCallback() {
                    @Override
                    public void onStart(String url) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        // A stale callback whose URL no longer matches the view's tag leaves the
                        // text alone.
                        if (url.equals(view.getTag(R.id.tag_id_position))) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(HSingApplication.getInstance().getResources(), bitmap);
                            // The builder is the one buildNameText extended with the name and
                            // content, so setting it again shows the whole row text with the tag
                            // image.
                            appendDrawableSpan(badgesBuilder, start, bitmapDrawable);
                            view.setText(badgesBuilder);
                        }
                    }

                    @Override
                    public void onLoadError(String url) {

                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            // A missing drawable stops badge building at that point; the builder is still returned
            // and the name follows.
            e.printStackTrace();
        }
        // Callers append the name and message to this same builder.
        return badgesBuilder;
    }

    /**
     * After layout, a single-line message constrains the avatar's bottom to the parent with no top
     * margin; a longer one drops that constraint and adds a 2.5dp top margin.
     */
    private void adjustContentMargin(BaseViewHolder holder) {
        holder.contentText.post(() -> {
            Layout layout = holder.contentText.getLayout();
            if (layout != null) {
                int lines = layout.getLineCount();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.avatar.getLayoutParams();
                // A null layout changes nothing, so the avatar keeps whatever constraint a
                // previous bind left.
                if (lines <= 1) {
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    params.topMargin = 0;
                } else {
                    // The params object is edited in place and set again so the change is applied.
                    params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    params.topMargin = ScreenUtil.dpToPx(2.5f);
                }
                holder.avatar.setLayoutParams(params);
            }
        });
    }

    /**
     * Appends an assist sentence after the name in white, with the receiver's nick in accent
     * color; subType 21 also colors the gift name.
     */
    private void bindAssistText(BaseViewHolder holder, LRoomUserInfo toUser, LiveMsgItem msgItem, SpannableStringBuilder spannableStringBuilder) {
        holder.contentText.setTextColor(Color.WHITE);
        switch (msgItem.subType) {
            // Formatted with the receiver's nick and the assist text; the nick range is its first
            // occurrence in the whole text, name included.
            case 19: // 分享直播间
                spannableStringBuilder.append(StringFormatter.format2(HSingApplication.getResString(R.string.come_to_my_live_room),
                        toUser.nick, msgItem.stageAssistMsg));
                String ss = spannableStringBuilder.toString();
                // indexOf is called twice on the same string, giving start and end of the nick
                // range.
                spannableStringBuilder.setSpan(accentSpan, ss.indexOf(toUser.nick),
                        ss.indexOf(toUser.nick) + toUser.nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(spannableStringBuilder);
                break;
            case 20: // 感谢主播关注
                spannableStringBuilder.append(StringFormatter.format2(HSingApplication.getResString(R.string.thanks_his_focus),
                        toUser.nick, msgItem.stageAssistMsg));
                String s = spannableStringBuilder.toString();
                spannableStringBuilder.setSpan(accentSpan, s.indexOf(toUser.nick),
                        s.indexOf(toUser.nick) + toUser.nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(spannableStringBuilder);
                break;
            // Subtype 21 formats nick, gift name and assist text, and colors the first occurrence
            // of each of the first two.
            case 21: // 感谢送出礼物
                spannableStringBuilder.append(StringFormatter.format2(HSingApplication.getResString(R.string.thanks_sent_out),
                        toUser.nick, msgItem.giftName, msgItem.stageAssistMsg));
                String s2 = spannableStringBuilder.toString();
                spannableStringBuilder.setSpan(accentSpan, s2.indexOf(toUser.nick),
                        s2.indexOf(toUser.nick) + toUser.nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // giftNameSpan is a different span object from accentSpan, so both ranges can be
                // set on one builder.
                spannableStringBuilder.setSpan(giftNameSpan, s2.indexOf(msgItem.giftName),
                        s2.indexOf(msgItem.giftName) + msgItem.giftName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(spannableStringBuilder);
                break;
        }
    }

    // 绘制红包
    private void bindRedEnvelope(BaseViewHolder holder, LiveMsgItem msgItem) {
        // The packet's user drives bubble, role icon and name; the envelope image is picked
        // afterwards.
        LiveRoomRedPacket redPacket = msgItem.redPacket;
        LRoomUserInfo userInfo = redPacket.getUserInfo();

        bindBubbleStyle(holder, userInfo, msgItem.subType);
        bindRoleIcon(holder, userInfo);

        // Name text with colon, set as is; the envelope image stands for the content.
        SpannableStringBuilder ssb = buildNameText(holder, userInfo, msgItem, msgItem.subType, holder.contentText, true);
        holder.contentText.setText(ssb);
        // The image depends on the packet type and whether it is an anchor packet.
        bindRedEnvelopeIcon(holder, redPacket);
    }

    /**
     * Shows the receive style image of the matching envelope config, or a default image when none
     * is found or it has no style URL.
     */
    private void bindRedEnvelopeIcon(BaseViewHolder holder, LiveRoomRedPacket redPacket) {
        int gptype = redPacket.getGptype();
        // The config is looked up by packet type and anchor flag.
        SendHongbao hongbao = GiftManager.getInstance().findHongbao(gptype, redPacket.isAnchorType());
        if (hongbao != null && !TextUtils.isEmpty(hongbao.getRecvStyle())) {
            ImageLoader.getInstance().showUrl(holder.contentImage, hongbao.getRecvStyle());
        } else {
            holder.contentImage.setImageResource(R.drawable.hongbao_notice4);
        }
    }

    // 红包拼字
    private void bindRedPacketText(BaseViewHolder holder, LRoomUserInfo fromUser, LiveMsgItem giftItem) {
        // Content "receive" means someone took a packet: the taker's nick in gray, then a fixed
        // text.
        if ("receive".equals(giftItem.content)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(fromUser.nick);
            ssb.setSpan(grayNameSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String receiveText = HSingApplication.getResString(R.string.red_envelope_receive);
            ssb.append(receiveText);
            holder.notifyText.setText(ssb);
        } else {
            // For other results obj must be a Bundle holding the packet, status and lucky user id.
            Bundle bundle = (Bundle) giftItem.obj;
            LiveRoomRedPacket redPacket = (LiveRoomRedPacket) bundle.getSerializable("redPacket");
            int status = bundle.getInt("status");
            int luckyUid = bundle.getInt("luckyUid");
            int timecost = bundle.getInt("timecost");

            if (redPacket != null) {
                // Status 1 shows the finish text; any other status shows the expired-and-returned
                // text.
                if (status == 1) {
                    SpannableStringBuilder ssb = buildRedPacketText(redPacket, luckyUid);
                    holder.notifyText.setText(ssb);
                } else {
                    String text = ResourceProvider.getInstance().getString(R.string.red_envelope_has_expired_return);
                    holder.notifyText.setText(text);
                }
            }
        }
    }

    /**
     * Builds "sender nick + finish text", and for a lucky draw also the lucky user's nick and a
     * congratulation, with both nicks colored.
     */
    private SpannableStringBuilder buildRedPacketText(LiveRoomRedPacket redPacket, int luckyUid) {
        String userNick = redPacket.getUserNick();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(userNick);
        ForegroundColorSpan span = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_ffda97));
        ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A lucky uid of 0 means there is no lucky user.
        if (luckyUid == 0) {
            String finishText = HSingApplication.getResString(R.string.red_envelope_receive_finish_normal);
            ssb.append(finishText);
        } else {
            String finishText = HSingApplication.getResString(R.string.red_envelope_receive_finish_lucky);
            ssb.append(finishText);

            int start = ssb.length();
            // The lucky user's nick is looked up in the room's user list.
            LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(luckyUid);
            String luckyNick;
            if (roomUserInfo == null) {
                // Without a room entry the id is shown instead, for example uid 1234 gives
                // "UID1234".
                luckyNick = "UID" + luckyUid;
            } else {
                luckyNick = roomUserInfo.getNick();
            }
            ssb.append(luckyNick);

            int end = ssb.length();
            // A new span object is needed because the first one is already attached to this
            // builder.
            span = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_ffda97));
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String congratulation = HSingApplication.getResString(R.string.red_envelope_congratulation);
            ssb.append(congratulation);
        }
        return ssb;
    }

    /**
     * Formats the treasure message with a name, the gift name and the content.
     */
    private String buildTreasureText(LiveMsgItem msgItem) {
        String name;
        // When the current user is the sender, a fixed resource string replaces the name;
        // otherwise userName is shown in corner brackets.
        if (HSingApplication.getInstance().getMyUid() == msgItem.fromUser.uid) {
            name = HSingApplication.getResString(R.string.little_lord);
        } else {
            name = "「" + msgItem.userName + "」";
        }
        int actionRes;
        // count_award 500 selects the candidate message, any other value the plain win message.
        if (msgItem.count_award == 500) {
            actionRes = R.string.room_random_win_treasure_become_candidate_msg;
        } else {
            actionRes = R.string.room_random_win_treasure_msg;
        }
        return StringFormatter.format2(ResourceProvider.getInstance().getString(actionRes), name, msgItem.giftName, msgItem.content);
    }

    /**
     * Captures the cherish nameplate of this row as a bitmap: a one-shot pre-draw listener is
     * added, then the nameplate is bound to the user's treasure group, so the next draw pass sees
     * it filled.
     */
    private void loadTreasureBadge(BaseViewHolder holder, LRoomUserInfo fromUser, LiveMsgItem msgItem) {
        if (holder.cherishNameplate != null) {
            // Rows whose holder has no cherish nameplate never load this badge.
            holder.cherishNameplate.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so it runs at most once per bind.
                    holder.cherishNameplate.getViewTreeObserver().removeOnPreDrawListener(this);
                    holder.cherishNameplate.buildDrawingCache();
                    Bitmap bitmap = holder.cherishNameplate.getDrawingCache();
                    // While this listener waited for a draw, the holder may have been rebound to
                    // another message, and the nameplate then shows that message's user. So the
                    // capture is cached and the row rebound only when it still shows this message.
                    if (bitmap != null && holder.boundItem == msgItem) {
                        // The drawing cache belongs to the view and changes with its next draw, so
                        // a copy is kept.
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap.copy(bitmap.getConfig(), true));
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        treasureDrawables.put(fromUser.getUid(), drawable);
                        // Rebinding now finds the cached drawable, so buildNameText does not start
                        // another capture for this user.
                        bindItem(holder, msgItem);
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
            // The drawing cache must be on before the draw for getDrawingCache to return a bitmap.
            holder.cherishNameplate.setDrawingCacheEnabled(true);
            // Binding the nameplate is what the captured bitmap will show.
            holder.cherishNameplate.bindNameplate(fromUser.getPropers().getTreasure_group_name(), fromUser.getPropers().getTreasure_group_fans_level(), true, fromUser.getPropers().getTreasure_group_winner_rank(), 1);
        }
    }

    /**
     * Same capture scheme as loadTreasureBadge, for the clan nameplate and the alias cache.
     */
    private void loadAliasBadge(BaseViewHolder holder, LRoomUserInfo fromUser, LiveMsgItem msgItem) {
        if (holder.clanNameplate != null) {
            holder.clanNameplate.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.clanNameplate.getViewTreeObserver().removeOnPreDrawListener(this);
                    holder.clanNameplate.buildDrawingCache();
                    Bitmap bitmap = holder.clanNameplate.getDrawingCache();
                    // Same guard as the treasure badge: only a capture for the message the holder
                    // still shows is cached.
                    if (bitmap != null && holder.boundItem == msgItem) {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap.copy(bitmap.getConfig(), true));
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        aliasDrawables.put(fromUser.getUid(), drawable);
                        bindItem(holder, msgItem);
                    }
                    return true;
                }
            });
            holder.clanNameplate.setDrawingCacheEnabled(true);
            // Bound with the clan guard level, alias and clan id.
            holder.clanNameplate.bind(fromUser.getPropers().getfGuardLv(), fromUser.getPropers().getFalias(), fromUser.getPropers().getFid());
        }
    }

    /**
     * Scales a drawable to at most 14dp on each side and puts it over the one character at start.
     */
    private void appendDrawableSpan(SpannableStringBuilder spannableStringBuilder, int start, Drawable drawable) {
        // Each side is capped on its own: at 3x density 14dp is 42px, so a 60 by 30 image becomes
        // 42 by 30 and a 20 by 10 image stays as is.
        drawable.setBounds(0, 0, Math.min(ScreenUtil.dpToPx(14), drawable.getIntrinsicWidth()), Math.min(ScreenUtil.dpToPx(14), drawable.getIntrinsicHeight()));
        spannableStringBuilder.setSpan(new CenteredImageSpan2(drawable, DynamicDrawableSpan.ALIGN_BASELINE), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
