/*
 * Renders a room's chat messages from a capped list in a RecyclerView. Each message's subType is
 * its view type: onCreateViewHolder maps it to one of four row layouts, and bind dispatches on the
 * same value to helpers. These helpers build spannable text from badge icons, a coloured sender
 * name and the message body, with gift and coin icons placed inline. The colour spans built by
 * initColors are shared by every binding. frameDrawableCache holds nameplate bitmaps, keyed by
 * user uid, that are captured from a holder's nameplate view; after a capture, the row is rebound
 * if it still shows the same message. Row clicks go through the adapter itself, which reads the
 * MsgItem from the item view's tag and passes it to the registered listener.
 */
package com.quavovo.hsing.adapter;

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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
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
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.EmojiMsgItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.SendHongbao;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ApiConfig;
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
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.Locale;

import JNI.pack.RoomRouter;

/**
 * Acts as the click listener for every row, so one instance serves all holders; the clicked
 * message travels in the item view's tag.
 */
public class KRoomChatMsgAdapter extends RecyclerView.Adapter<KRoomChatMsgAdapter.BaseViewHolder> implements View.OnClickListener {

    /**
     * Static, so the pixel size comes from the screen density when the class is first loaded and
     * is shared by all adapters.
     */
    private static final int giftIconSize = ScreenUtil.dpToPx(23.04f);
    private static final int redEnvelopeIconSize = ScreenUtil.dpToPx(28.8f);

    /**
     * Square bounds for the coin drawable that bindLuckyGiftMessage places after the coin count.
     */
    private static final int coinIconSize = ScreenUtil.dpToPx(14);

    /**
     * Read directly by getItemCount, getItemViewType and onBindViewHolder, so whoever changes the
     * list must also send the matching RecyclerView notify call.
     */
    private CappedList<MsgItem> messages;
    private Context context;

    /**
     * Applied through TextView.setTextSize(float), which treats the value as sp; subTypes 28 and
     * 29 override it with an explicit pixel size.
     */
    private float textSize;

    private int mutedTextColor;
    private int normalTextColor;
    private int lightTextColor;
    private int highlightTextColor;

    /**
     * These span objects are shared across all rows; within one builder, each object may cover
     * only one range, which is why some call sites wrap them.
     */
    private ForegroundColorSpan nickSpan;
    private ForegroundColorSpan highlightSpan;
    private ForegroundColorSpan ownNickSpan;
    private ForegroundColorSpan whiteSpan;

    private ForegroundColorSpan grayNameSpan;

    private ForegroundColorSpan eggSpan;

    private OnItemClickListener itemClickListener;

    /**
     * Nameplate bitmaps captured by cacheFrameDrawable, keyed by user uid, so every later message
     * from that user reuses the capture without rendering the nameplate view again.
     */
    private SparseArray<Drawable> frameDrawableCache = new SparseArray<>();

    /**
     * When false, onBindViewHolder leaves row padding as the layout inflated it; when true, the
     * row at position 0 gets a larger top padding than the others.
     */
    private boolean firstItemPaddingEnabled;

    /**
     * Keeps the caller's list reference instead of copying it, so changes the caller makes later
     * show up here. initColors runs here because bind reads the spans and colours it sets.
     */
    public KRoomChatMsgAdapter(Context context, CappedList<MsgItem> messages) {
        this.context = context;
        this.messages = messages;

        initColors();
    }


    /**
     * Places the drawable on the single placeholder character at start. Each axis is capped
     * separately at 14dp, so aspect ratio is not kept: with a 14dp cap of 42px, a 60x20 image gets
     * 42x20 bounds.
     */
    private void setIconSpan(SpannableStringBuilder builder, int start, Drawable drawable) {
        drawable.setBounds(0, 0,
                Math.min(ScreenUtil.dpToPx(14), drawable.getIntrinsicWidth()), Math.min(ScreenUtil.dpToPx(14), drawable.getIntrinsicHeight()));
        builder.setSpan(new CenteredImageSpan2(drawable, 1), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds the finished-envelope line: the sender's name, coloured, then one of two templates. A
     * nonzero status is treated as the uid of the lucky receiver; the caller passes luckyUid in
     * this parameter.
     */
    private SpannableStringBuilder buildRedEnvelopeText(RoomRedEnvelope packet, int status) {
        KRoomUserInfo userInfo = packet.getUserInfo();
        // Without user info, the packet's own uid name is shown.
        String name = userInfo == null ? packet.getUidName() : userInfo.getNick();

        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(name);
        text.setSpan(new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_ffda97)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(status == 0) {
            text.append(HSingApplication.getResString(R.string.red_envelope_receive_finish_normal));
        } else {
            text.append(HSingApplication.getResString(R.string.red_envelope_receive_finish_lucky));
            int start = text.length();
            KRoomUserInfo luckyMan = RoomRouter.getUserInfo(status);
            // If RoomRouter has no record of the lucky uid, the raw uid is shown; for status 1234
            // that gives "UID1234".
            text.append(luckyMan == null ? "UID" + status : luckyMan.getNick());
            text.setSpan(new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_ffda97)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(HSingApplication.getResString(R.string.red_envelope_congratulation));
        }
        return text;
    }

    /**
     * Fills one of two treasure templates with three values: the display name, the gift name and
     * the message content. The template is chosen by awardType 500.
     */
    private String buildTreasureText(MsgItem msgItem) {
        String name;
        int resId;

        // When the treasure winner is the current user, the little_lord string replaces the
        // nickname.
        if (HSingApplication.getInstance().getUid() == msgItem.uid) {
            name = HSingApplication.getResString(R.string.little_lord);
        } else {
            // For other users, fromUser must be set, because its nick is read without a null
            // check.
            name = "「" + msgItem.fromUser.getNick() + "」";
        }

        if (msgItem.awardType == 500) {
            resId = R.string.room_random_win_treasure_become_candidate_msg;
        } else {
            resId = R.string.room_random_win_treasure_msg;
        }

        // format2 receives the arguments in a fixed order (name, gift name, content), and both
        // templates must expect that order.
        return StringFormatter.format2(ResourceProvider.getInstance().getString(resId), name, msgItem.giftName, msgItem.content);
    }

    /**
     * Casts both arguments. This works because onCreateViewHolder gives subType 13 an
     * EmojiViewHolder, and subType 13 items are expected to be EmojiMsgItem instances.
     */
    private void bindEmoji(BaseViewHolder holder, MsgItem item, SpannableStringBuilder builder){
        EmojiUtil.Emoticon emoticon = ((EmojiMsgItem) item).getEmoji();
        if (emoticon != null) {
            EmojiViewHolder vh = (EmojiViewHolder) holder;
            // The gray placeholder stays visible until the SVGA animation has loaded.
            vh.emojiView.loadSvgaWithPlaceholder(emoticon.getUrl(), R.drawable.emoji_gray_big);
        }
    }


    private void bindAtMessage(BaseViewHolder holder, KRoomUserInfo toUser, MsgItem item, SpannableStringBuilder builder){
        int nameSpanStartPtr = builder.length();
        if (toUser != null && !android.text.TextUtils.isEmpty(toUser.getNick())) {
            builder.append("@");
            // Wrapping the nickname isolates its text direction, so right-to-left or left-to-right
            // characters in it cannot reorder the surrounding message text.
            String nickName = androidx.core.text.BidiFormatter.getInstance(ApiConfig.isRtlLanguage()).unicodeWrap(toUser.getNick());
            builder.append(nickName);
            int nameSpanEndPtr = builder.length();
            //添加高亮显示
            int uid = HSingApplication.getInstance().getUid();
            if(toUser.getUid() == uid){
                builder.setSpan(ownNickSpan, nameSpanStartPtr, nameSpanEndPtr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                builder.setSpan(whiteSpan, nameSpanStartPtr, nameSpanEndPtr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The pre-increment skips the space appended next, so the content span starts at the
            // body's first character: if the nickname ends at 10, the space sits at 10 and the
            // span starts at 11.
            int contentSpanStartPtr = ++nameSpanEndPtr;
            builder.append(" ").append(EmojiUtil.parseSmiles(this.context, item.getContent(), 15));
            // wrap makes a distinct span object. Setting whiteSpan again in the same builder would
            // move its earlier range instead of adding a second one.
            builder.setSpan(CharacterStyle.wrap(whiteSpan), contentSpanStartPtr, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(builder);
        }else{
            builder.append(EmojiUtil.parseSmiles(this.context, item.getContent(), 15));
            // Without a target, everything from the end of the sender name onward is white.
            builder.setSpan(whiteSpan, nameSpanStartPtr, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(builder);
        }
    }

    /**
     * Picks padding, background and an overlay frame for the bubble, in priority order: subType 24
     * or 25 (which also hides the avatar), then noble users by nbType, then VIP users, then a
     * plain background with no frame. Noble and VIP rows get wider end padding: 19.6dp and 25dp,
     * against 9.6dp.
     */
    private void bindFrame(BaseViewHolder holder, KRoomUserInfo userInfo, int subType) {
        if (subType == 24
                || subType == 25) {
            holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f));
            holder.innerContainer.setBackground(null);
            holder.avatarView.setVisibility(View.GONE);
            holder.frameGroup.setVisibility(View.VISIBLE);
            holder.frameImage.setImageResource(R.drawable.ic_bg_egg_break_noti);

        } else if (userInfo != null && userInfo.getPropers().getIs_noble()) {
            holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(19.6f), ScreenUtil.dpToPx(6.8f));
            holder.innerContainer.setBackground(null);
            holder.frameGroup.setVisibility(View.VISIBLE);
            switch (userInfo.getPropers().getNbType()) {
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
        } else if (userInfo != null && userInfo.isVip()) {
            holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(25), ScreenUtil.dpToPx(6.8f));
            holder.innerContainer.setBackground(null);
            holder.frameGroup.setVisibility(View.VISIBLE);
            holder.frameImage.setImageResource(R.drawable.kroom_dialog_vip);

        } else {
            holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f));
            holder.innerContainer.setBackgroundResource(R.drawable.shape_30_131313_round_17);
            holder.frameGroup.setVisibility(View.GONE);
            holder.frameImage.setImageDrawable(null);
            // Line count exists only after layout, so the check is posted. When the text wraps to
            // more than one line, the background switches to the round_8 shape.
            holder.contentText.post(() -> {
                Layout layout = holder.contentText.getLayout();
                if (layout != null && layout.getLineCount() > 1) {
                    holder.innerContainer.setBackgroundResource(R.drawable.shape_30_131313_round_8);
                }
            });
        }
    }

    /**
     * Appends the recipient part and a gift icon slot, then hands the builder to an image target.
     * sendType 1 and 2 use fixed wording. Any other value names the single receiver, who must be
     * non-null; the host label replaces the name when the gift module reports that uid as host.
     */
    private void bindGiftMessage(BaseViewHolder holder, KRoomUserInfo fromUser, KRoomUserInfo toUser, MsgItem item, SpannableStringBuilder builder){
        if (item.sendType == 1) {
            builder.append(HSingApplication.getResString(R.string.send_gift_multi_mic));
        } else if (item.sendType == 2) {
            builder.append(HSingApplication.getResString(R.string.send_gift_all_mic));
        } else {
            builder.append(HSingApplication.getResString(R.string.send_to2));
            builder.append(" ");
            int start = builder.length();
            boolean byHost = RoomModuleHub.getGiftModule().isHost(toUser.getUid());
            builder.append(byHost ? HSingApplication.getResString(R.string.kroom_host) : toUser.getName());
            builder.setSpan(highlightSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // The "#" is a placeholder character for the icon. If the builder holds 20 characters
        // before this line, the space lands at 20 and the "#" at 21, so giftSpanPtr is 21 and
        // countPtr is 22.
        builder.append(" ").append("#");

        int giftSpanPtr = builder.length() - 1;
        int countPtr = builder.length();
        builder.append(" ").append("×").append(String.valueOf(item.giftNum));


        String url = item.giftUrl;

        // bind cleared this tag earlier. The new value joins the current text with the icon url,
        // which ties the TextView to this particular binding.
        holder.contentText.setTag(builder + url);

        ImageRequest.Builder req = new ImageRequest.Builder();
        req.url(url);
        req.size(giftIconSize, giftIconSize);
        ImageRequest request = req.build();

        // setText is not called in this method; the builder, the icon slot range, the icon size
        // and a fallback drawable all go to the target.
        ImageSpanTarget target = new ImageSpanTarget(holder.contentText,
                builder, giftSpanPtr, countPtr, giftIconSize, R.drawable.ic_default_gift);
        ImageLoader.getInstance().loadInto(request, target);
    }

    /**
     * Builds the lottery announcement from the KRoomPlayInfo in item.obj: the prize type, an icon
     * slot, the prize text, and a tappable tail. The DrawLinkSpan on that tail carries the draw's
     * id.
     */
    private void bindLotteryMessage(BaseViewHolder holder, KRoomUserInfo fromUser, MsgItem item, SpannableStringBuilder builder){
        KRoomPlayInfo info = (KRoomPlayInfo) item.obj;

        builder.append(HSingApplication.getResString(R.string.msg_lottery_1))
                .append(info.prise_type_name)
                .append(" ").append("#");

        int giftSpanPtr = builder.length() - 1;
        int countPtr = builder.length();
        builder.append(" ").append(info.prise_str);

        // The +1 starts the link one character into the msg_lottery_2 text: if the builder holds
        // 30 characters, the span covers 31 to the end.
        int lotteryClickablePtr = builder.length() + 1;
        builder.append(HSingApplication.getResString(R.string.msg_lottery_2));
        builder.setSpan(new DrawLinkSpan(info.id), lotteryClickablePtr, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String url = info.prise_pic;

        holder.contentText.setTag(builder + url);
        // ClickableSpan taps on a TextView are delivered only through a movement method such as
        // this one.
        holder.contentText.setMovementMethod(ClickableSpanMovementMethod.getInstance());

        ImageRequest.Builder req = new ImageRequest.Builder();
        req.url(url);
        req.size(giftIconSize, giftIconSize);
        ImageRequest request = req.build();

        ImageSpanTarget target = new ImageSpanTarget(holder.contentText,
                builder, giftSpanPtr, countPtr, giftIconSize, R.drawable.ic_default_gift);
        ImageLoader.getInstance().loadInto(request, target);
    }

    /**
     * Builds two icon slots. The gift icon is loaded asynchronously into the second of two spaces,
     * and the coin icon is attached at once after the reward text. The text is set on contentText
     * at the end of the method.
     */
    private void bindLuckyGiftMessage(BaseViewHolder holder, KRoomUserInfo fromUser, MsgItem item, SpannableStringBuilder builder){
        builder.append(HSingApplication.getResString(R.string.lucky_gift_send));
        builder.append("  ");
        int giftSpanPtr = builder.length() - 1;
        int countPtr = builder.length();
        builder.append(" ").append("×").append(String.valueOf(item.giftNum));
        String url = item.giftUrl;
        holder.contentText.setTag(builder + url);

        ImageRequest.Builder req = new ImageRequest.Builder();
        req.url(url);
        req.size(giftIconSize, giftIconSize);
        ImageRequest request = req.build();

        ImageSpanTarget target = new ImageSpanTarget(holder.contentText,
                builder, giftSpanPtr, countPtr, giftIconSize, R.drawable.ic_default_gift);
        ImageLoader.getInstance().loadInto(request, target);
        // The target received this same builder object, so these later appends are part of the
        // text it holds.
        builder.append(HSingApplication.getResString(R.string.lucky_gift_get));
        builder.append(" ");
        // giftSpanPtr is reused here for the coin: it now points at the single space appended
        // above, and countPtr points just past it.
        giftSpanPtr = builder.length() - 1;
        countPtr = builder.length();
        builder.append(" ").append("×").append(String.valueOf(item.coinNum));

        // coin image
        Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.rt_coin_small);
        drawable.setBounds(0, 0, coinIconSize, coinIconSize);
        // The span covers exactly that one space, so the coin is drawn in its place, followed by "
        // ×" and the coin count.
        builder.setSpan(new CenteredImageSpan(drawable), giftSpanPtr, countPtr, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.contentText.setText(builder);
    }

    /**
     * Returns one builder holding the badge prefix, the sender's name wrapped for text direction,
     * and a separator, with the name and separator coloured. A user with a positive fid and a
     * non-empty falias gets a nameplate frame badge. On the first message from that uid,
     * cacheFrameDrawable only starts the capture, and this pass renders without the frame.
     */
    private SpannableStringBuilder buildNameText(BaseViewHolder holder, KRoomUserInfo fromUser, MsgItem item, int subType, TextView contentText, boolean isBefore){
        Drawable fnRawbd = null;
        if(fromUser.getPropers().getFid() > 0 &&
                !TextUtils.isEmpty(fromUser.getPropers().falias)){
            fnRawbd = frameDrawableCache.get(fromUser.getUid());
            if (fnRawbd == null) {
                cacheFrameDrawable(holder, fromUser, item);
            }
        }
        SpannableStringBuilder builder;
        // subType 9 skips badges entirely and colours the name with highlightSpan instead of
        // nickSpan.
        if(subType == 9){
            builder = new SpannableStringBuilder();
        }else{
            builder = buildBadgeText(fromUser, fnRawbd, contentText);
        }
        int nameSpanStartPtr = builder.length();

        builder.append(androidx.core.text.BidiFormatter.getInstance(ApiConfig.isRtlLanguage()).unicodeWrap(fromUser.getNameOrNick()));

        if(isBefore){
            // isBefore selects " : " when the message body follows the name, and a single space
            // when an action phrase follows.
            builder.append(" : ");
        }else{
            builder.append(" ");
        }
        // The colour span covers the separator as well as the name.
        int nameSpanEndPtr = builder.length();
        //添加高亮显示
        if (subType == 9) {
            builder.setSpan(highlightSpan, nameSpanStartPtr, nameSpanEndPtr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            builder.setSpan(nickSpan, nameSpanStartPtr, nameSpanEndPtr, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Formats one of four templates with the target's nickname, chosen by role code. Any other
     * role leaves the text empty, which clears the notice left from the holder's previous binding.
     */
    private void bindRoleText(BaseViewHolder holder, KRoomUserInfo toUser) {
        String text = "";
        switch (toUser.getRole()) {
            case 400:
                text = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_manager_s),
                        toUser.getNick());
                break;
            case 3000:
                text = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_lock_s),
                        toUser.getNick());
                break;
            case 2000:
                text = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_mute_s),
                        toUser.getNick());
                break;
            case 300:
                text = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.kroom_set_who_to_vip_s),
                        toUser.getNick());
                break;
        }
        holder.statusText.setText(text);
    }
    /**
     * Loads the sender's small avatar and shows an icon for roles 400, 500 and 300. For any other
     * role, the icon is hidden and its drawable cleared, so a recycled holder drops the previous
     * row's icon.
     */
    private void bindAvatarAndRole(BaseViewHolder holder, KRoomUserInfo fromUser){
        // avatar
        String smallUrl = fromUser.getSmallHeadImg();
        ImageLoader.getInstance().showUrlWith(holder.avatarView, smallUrl, ImageDefaults.loginOptions);

        // role icon
        switch (fromUser.getRole()) {
            case 400:
                holder.roleIcon.setVisibility(View.VISIBLE);
                holder.roleIcon.setImageResource(R.drawable.kroom_msg_role_admin);
                break;
            case 500:
                holder.roleIcon.setVisibility(View.VISIBLE);
                holder.roleIcon.setImageResource(R.drawable.kroom_msg_role_owner);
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
     * Builds a prefix of image spans, each sitting on a "." placeholder, in fixed order: noble,
     * nameplate frame, clan role, VIP level, then either identity or a remote tag image. preLen is
     * the index of the next placeholder. Noble and frame badges add a trailing space (+2); clan
     * and VIP badges do not (+1). So noble plus VIP gives ". ." with the VIP span at index 2.
     */
    private SpannableStringBuilder buildBadgeText(KRoomUserInfo fromUser, Drawable frameDrawable, TextView contentTexTview) {
        final int fRole = fromUser.getPropers().getFamilyRole();
        final int role = fromUser.getRole();
        final boolean isVip = fromUser.isVip();
        final int vipLevel = fromUser.getVipLevel();
        final String was_noble = fromUser.getPropers().getNb_type() ;
        final int identity = fromUser.getPropers().getIdentity();
        Drawable identityRawbd = null;
        Drawable vipRawbd = null;
        Drawable nobleRawbd = null;
        Drawable fRoleRawbd = null;
        SpannableStringBuilder text = new SpannableStringBuilder();
        int preLen=0;

        try {

            // nb_type arrives as a String and must parse as an int; only
            // Resources.NotFoundException is caught below.
            int typeNum = Integer.parseInt(was_noble);
            int resId = -1;
            switch (typeNum) {
                case 100:
                    resId = R.drawable.nanjue;
                    break;
                case 200:
                    resId = R.drawable.zijue;
                    break;
                case 300:
                    resId = R.drawable.bojue;
                    break;
                case 400:
                    resId = R.drawable.houjue;
                    break;
                case 500:
                    resId = R.drawable.gongjue;
                    break;
                case 600:
                    resId = R.drawable.huangdi;
                    break;
            }


            if (resId != -1) {
                text.append(".");
                nobleRawbd = context.getResources().getDrawable(resId);
                // Noble badges keep their intrinsic size, unlike the identity icon, which
                // setIconSpan caps at 14dp.
                nobleRawbd.setBounds(0, 0, nobleRawbd.getIntrinsicWidth(), nobleRawbd.getIntrinsicHeight());
                text.setSpan(new CenteredImageSpan2(nobleRawbd, 1), preLen, preLen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text.append(" ");
                preLen += 2;
            }

            //帧
            if (frameDrawable != null) {
                text.append(".");
                // The frame drawable already has bounds, set when cacheFrameDrawable stored it.
                text.setSpan(new CenteredImageSpan2(frameDrawable, 1), preLen, preLen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text.append(" ");
                preLen += 2;
            }

            // 家族
            if (fRole > 0) {
                int fResId = -1;
                switch (fRole) {
                    case 1:
                        fResId = R.drawable.clan_01;
                        break;
                    case 2:
                        fResId = R.drawable.clan_02;
                        break;
                }

                if (fResId != -1) {
                    text.append(".");
                    fRoleRawbd = context.getResources().getDrawable(fResId);
                    fRoleRawbd.setBounds(0, 0, fRoleRawbd.getIntrinsicWidth(), fRoleRawbd.getIntrinsicHeight());
                    text.setSpan(new CenteredImageSpan2(fRoleRawbd, 1), preLen, preLen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    preLen++;
                }
            }

            //vip
            if (isVip) {
                int viRes = -1;
                // Levels 1 to 9 are zero-padded and 10 to 15 are not, so 7 looks up "vip_07" and
                // 12 looks up "vip_12"; 0 or 16 adds no VIP badge.
                if(vipLevel > 0 && vipLevel <= 9) {
                    viRes = context.getResources().getIdentifier("vip_" + "0" + vipLevel, "drawable", context.getPackageName());
                } else if(vipLevel>=10 && vipLevel <=15) {
                    viRes = context.getResources().getIdentifier("vip_" + vipLevel, "drawable", context.getPackageName());
                }
                if (viRes != -1){
                    text.append(".");
                    vipRawbd = context.getResources().getDrawable(viRes);
                    // VIP badges are forced to 30x12dp whatever their intrinsic size.
                    vipRawbd.setBounds(0,0, ScreenUtil.dpToPx(30), ScreenUtil.dpToPx(12));
                    text.setSpan(new CenteredImageSpan2(vipRawbd, 1), preLen, preLen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    preLen++;
                }
            }

            // A non-empty tag image takes the slot instead of the identity icon.
            String tagIMg = fromUser.getPropers().getTag_img();
            if (TextUtils.isEmpty(tagIMg)) {
                resId = -1;
                switch (identity){
                    case 1:
                        resId = R.drawable.identity_icon_official;
                        break;
                    case 2:
                        resId = R.drawable.identity_icon_volunter;
                        break;
                    case 3:
                        resId = R.drawable.identity_icon_singer;
                        break;
                }

                if (resId != -1) {
                    identityRawbd = context.getResources().getDrawable(resId);

                    text.append(".");
                    // preLen is not advanced after this, because this is the last badge in the
                    // prefix.
                    setIconSpan(text, preLen, identityRawbd);
                    text.append(" ");
                }

            } else {

                // The placeholder and space are reserved now, so the image can be spliced in later
                // without shifting the name and body that callers append after it.
                text.append(".").append(" ");
                // This keyed tag records which url the TextView expects. bind's setTag(null)
                // clears only the default tag, not this one.
                contentTexTview.setTag(R.id.tag_id_position, tagIMg);
                final int start = preLen;
                ImageLoader.getInstance().loadUrl(tagIMg, new ImageStrategy.UrlCallback() {
                    @Override
                    public void onStart(String url) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap, String url) {
                        // The url comparison stops an image from a slower load being drawn onto a
                        // TextView that has since been rebound to another user's tag.
                        if (url.equals(contentTexTview.getTag(R.id.tag_id_position))) {
                            // By the time the bitmap arrives, callers have appended the name and
                            // body to this same builder, so setText here re-sets the whole message
                            // with the tag icon added.
                            setIconSpan(text, start,
                                    new BitmapDrawable(HSingApplication.getInstance().getResources(), bitmap));
                            contentTexTview.setText(text);
                        }
                    }

                    @Override
                    public void onLoadError(String url) {
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Shows the receive style image of the envelope type found by gptype; if there is none, or its
     * url is empty, the bundled envelope drawable is shown instead.
     */
    private void bindRedEnvelopeIcon(BaseViewHolder holder, RoomRedEnvelope item){
        String url = "";
        int gptype = item.getGptype();
        SendHongbao hongbao = GiftManager.getInstance().findHongbao(gptype, false);
        if(hongbao != null && !TextUtils.isEmpty(hongbao.getRecvStyle())){
            url = hongbao.getRecvStyle();
            ImageLoader.getInstance().showUrl(holder.contentImage, url);
        }else{
            holder.contentImage.setImageResource(R.drawable.hongbao_notice4);
        }
    }

    /**
     * "receive" and "delay" content produce the grayed sender name followed by a fixed phrase. Any
     * other content expects item.obj to be a Bundle with redPacket, status and luckyUid. Status 1
     * shows the finish text, and other statuses show the expired-and-returned text. When packet is
     * null, no text is set.
     */
    private void bindRedEnvelopeNotice(BaseViewHolder holder, KRoomUserInfo fromUser, MsgItem item){
        if("receive".equals(item.content)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String name = fromUser.getNameOrNick();
            builder.append(name);
            builder.setSpan(grayNameSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(HSingApplication.getResString(R.string.red_envelope_receive));
            holder.statusText.setText(builder);
        }else if("delay".equals(item.content)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String name = fromUser.getNameOrNick();
            builder.append(name);
            builder.setSpan(grayNameSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(HSingApplication.getResString(R.string.send_red_envelope_delay_msg));
            holder.statusText.setText(builder);
        }else{
            Bundle bundle = (Bundle)item.obj;
            RoomRedEnvelope packet = (RoomRedEnvelope) bundle.getSerializable("redPacket");
            int status = bundle.getInt("status");
            int uid = bundle.getInt("luckyUid");
            int timecost = bundle.getInt("timecost");
            if(packet != null){
                if(status == 1) {
                    // uid here is luckyUid, which buildRedEnvelopeText reads as its status
                    // argument; 0 selects the normal-finish wording.
                    holder.statusText.setText(buildRedEnvelopeText(packet, uid));
                }else{
                    holder.statusText.setText(ResourceProvider.getInstance().getString(R.string.red_envelope_has_expired_return));
                }
            }
        }
    }

    /**
     * Posted so the line count is known. On one line, the avatar's bottom is constrained to the
     * parent with no top margin. On more lines, that bottom constraint is removed and a 2.5dp top
     * margin is applied.
     */
    private void adjustNameLayout(BaseViewHolder holder){
        holder.contentText.post(() -> {
            Layout layout = holder.contentText.getLayout();
            if (layout != null) {
                if (layout.getLineCount() == 1) {
                    ConstraintLayout.LayoutParams avatarParams =
                            (ConstraintLayout.LayoutParams) holder.avatarView.getLayoutParams();
                    avatarParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    avatarParams.topMargin = 0;
                    holder.avatarView.setLayoutParams(avatarParams);
                } else {
                    ConstraintLayout.LayoutParams avatarParams =
                            (ConstraintLayout.LayoutParams) holder.avatarView.getLayoutParams();
                    avatarParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    avatarParams.topMargin = ScreenUtil.dpToPx(2.5f);
                    holder.avatarView.setLayoutParams(avatarParams);
                }
            }
        });
    }

    /**
     * Captures the sender's clan nameplate as a bitmap. The nameplate view is bound with guard
     * level, alias and fid, and a one-shot pre-draw listener grabs its drawing cache. The listener
     * is registered before the bind so the next pre-draw after the bind triggers it. Holders
     * without a nameplate view get no capture.
     */
    private void cacheFrameDrawable(BaseViewHolder holder, KRoomUserInfo fromUser, MsgItem item) {
        if (holder.nameplateView != null) {
            holder.nameplateView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so it runs only once.
                    holder.nameplateView.getViewTreeObserver().removeOnPreDrawListener(this);
                    holder.nameplateView.buildDrawingCache();
                    Bitmap bitmap = holder.nameplateView.getDrawingCache();
                    if (bitmap != null) {
                        // The drawing cache bitmap belongs to the view and can be replaced on a
                        // later redraw, so a mutable copy is stored instead.
                        BitmapDrawable frameDrawable = new BitmapDrawable(context.getResources(), bitmap.copy(bitmap.getConfig(), true));
                        frameDrawable.setBounds(0, 0, frameDrawable.getIntrinsicWidth(), frameDrawable.getIntrinsicHeight());
                        frameDrawableCache.put(fromUser.getUid(), frameDrawable);
                        // Checking identity against boundItem keeps a recycled holder now showing
                        // a different message from being rebound with stale data.
                        if (holder.boundItem == item) {
                            // The rebind finds the cached drawable for this uid, so buildNameText
                            // does not start a second capture.
                            bind(holder, item);
                        }
                    }
                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });
            holder.nameplateView.setDrawingCacheEnabled(true);
            holder.nameplateView.bind(fromUser.getPropers().getfGuardLv(), fromUser.getPropers().getFalias(),
                    fromUser.getPropers().getFid());
        }
    }

    /**
     * Resets the holder state that different messages set differently, then dispatches on subType.
     * Holders are recycled only within one subType, but every helper assumes it starts from these
     * defaults. An unlisted subType gets only the reset.
     */
    public void bind(BaseViewHolder holder, MsgItem item) {
        holder.boundItem = item;
        // onClick reads the message back from this tag.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
        KRoomUserInfo fromUser = item.getFromUser();
        KRoomUserInfo toUser = item.getToUser();
        int subType = item.subType;
        if(holder.avatarView != null){
            holder.avatarView.setVisibility(View.VISIBLE);
        }
        if(holder.contentText != null){
            // Clearing the tag drops the key that gift and lottery binds set on an earlier pass.
            holder.contentText.setTag(null);
            holder.contentText.setTextColor(normalTextColor);
            holder.contentText.setTextSize(textSize);
        }
        if(holder.statusText != null){
            holder.statusText.setTextColor(lightTextColor);
            holder.statusText.setBackgroundResource(R.drawable.shape_30_131313_round_17);
        }
        if(holder.innerContainer != null){
            holder.innerContainer.setPaddingRelative(ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f), ScreenUtil.dpToPx(9.6f), ScreenUtil.dpToPx(6.8f));
            holder.innerContainer.setBackgroundResource(R.drawable.shape_30_131313_round_17);
        }
        if (holder.frameGroup != null) {
            holder.frameGroup.setVisibility(View.GONE);
            holder.frameImage.setImageDrawable(null);
        }

        switch (subType) {
            case 1:
                bindRoleText(holder, toUser);
                break;
            // Notice rows use statusText with a template of sender name and content, formatted
            // under Locale.US.
            case 3:
                String splayText = String.format(Locale.US,
                        ResourceProvider.getInstance().getString(R.string.kroom_i_order_song_s),
                        item.getFromUser().getName(),
                        item.getContent());
                holder.statusText.setText(splayText);
                break;
            case 4:
                holder.statusText.setText(String.format(
                        Locale.US, ResourceProvider.getInstance().getString(R.string.kroom_i_order_live_s), item.getFromUser().getName()));
                break;
            case 6:
                holder.statusText.setText(item.content);
                break;
            case 2: {
                holder.avatarView.setVisibility(View.GONE);
                // The localized system-notice label and the content are joined before emoji
                // parsing, so emoji codes in the content become images.
                String noticeTxt = StringFormatter.toDisplayText(ResourceProvider.getInstance().getString(R.string.system_notice) + "：" + item.getContent());
                holder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), noticeTxt, 15));
                holder.contentText.setTextColor(highlightTextColor);
                break;
            }
            case 7:
                holder.avatarView.setVisibility(View.GONE);
                String systemTxt = StringFormatter.toDisplayText(ResourceProvider.getInstance().getString(R.string.sys_msg) + "：" + item.getContent()) ;
                holder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), systemTxt,15));
                holder.contentText.setTextColor(highlightTextColor);
                break;
            case 28:
                holder.avatarView.setVisibility(View.GONE);
                holder.contentText.setTextColor(Color.parseColor("#EFC622"));
                // Explicit pixel units here, unlike the sp value that bind applied above.
                holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(13));
                holder.contentText.setText(buildTreasureText(item));
                break;
            case 29:

                holder.avatarView.setVisibility(View.GONE);
                holder.contentText.setTextColor(Color.parseColor("#EFC622"));
                holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(13));
                holder.contentText.setText(item.content);
                break;
            case 5:
                bindFrame(holder, fromUser, subType);
                bindAvatarAndRole(holder, fromUser);
                bindGiftMessage(holder, fromUser, toUser, item, buildNameText(holder, fromUser, item, subType, holder.contentText, false));
                adjustNameLayout(holder);
                break;
            case 24:
                bindFrame(holder, fromUser, subType);
                String name = item.getNick();
                if (fromUser != null) {
                    name = fromUser.getNick();
                }
                if (name == null) {
                    name = "";
                }
                String breakItem = StringFormatter.format2(
                        HSingApplication.getResString(R.string.egg_break_common), name, item.giftName);
                // Name and gift name are found by indexOf in the formatted text; an empty name
                // gives index 0 and a zero-length span. giftName must be non-null because its
                // length is read.
                int nameStart = breakItem.indexOf(name);
                int nameEnd = nameStart + name.length();
                int stepsStart = breakItem.indexOf(item.giftName);
                int stepsEnd = stepsStart + item.giftName.length();

                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(breakItem);
                // Each range gets its own wrapped copy, because one span object set twice in the
                // same builder would keep only the last range.
                sb.setSpan(CharacterStyle.wrap(eggSpan), nameStart, nameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.setSpan(CharacterStyle.wrap(eggSpan), stepsStart, stepsEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(sb);
                break;
            case 25: {
                holder.avatarView.setVisibility(View.GONE);
                String text = HSingApplication.getResString(R.string.egg_break_super_time);
                holder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), text, 15));
                holder.contentText.setTextColor(HSingApplication.getResColor(R.color.pure_white));
                holder.frameGroup.setVisibility(View.VISIBLE);
                holder.innerContainer.setBackground(null);
                holder.frameImage.setBackgroundResource(R.drawable.ic_bg_egg_break_noti);
                break;
            }
            case 14:
                bindFrame(holder, fromUser, subType);
                bindAvatarAndRole(holder, fromUser);
                bindLotteryMessage(holder, fromUser, item, buildNameText(holder, fromUser, item, subType, holder.contentText, true));
                adjustNameLayout(holder);
                break;
            case 15: {
                // The lottery result wording depends on whether the current user won: the winner's
                // version adds a second sentence. The creator's nickname gets a no-underline
                // coloured ClickableSpan whose tap reports only to the analytics helper.
                KRoomPlayInfo info = (KRoomPlayInfo) item.obj;
                SpannableStringBuilder b0 = new SpannableStringBuilder();
                UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();
                if (info.winner_id == userInfo.uid) {
                    b0.append(String.format(Locale.US,
                            HSingApplication.getResString(R.string.msg_lottery_finished_1),
                            info.creator_nick, info.prise_type_name, info.prise_name, info.prise_str))
                            .append(HSingApplication.getResString(R.string.msg_lottery_finished_2));
                } else {
                    b0.append(String.format(Locale.US,
                            HSingApplication.getResString(R.string.msg_lottery_finished),
                            info.creator_nick, info.winner_nick, info.prise_type_name, info.prise_name, info.prise_str));
                }

                String summary = b0.toString();
                // indexOf takes the first occurrence, which assumes the creator's nickname is the
                // first name in the formatted text.
                int creatorIndex = summary.indexOf(info.creator_nick);
                b0.setSpan(new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#FFFFDA97"));
                    }
                }, creatorIndex, creatorIndex + info.creator_nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (info.winner_id == userInfo.uid) {
                    String advanceText = HSingApplication.getResString(R.string.msg_lottery_finished_2);
                    // lastIndexOf finds the text appended last, at the end.
                    int start0 = summary.lastIndexOf(advanceText);
                    b0.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFDA97")),
                            start0, start0 + advanceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // lastIndexOf keeps the winner's span off the creator's name when both
                    // nicknames are the same string.
                    int start0 = summary.lastIndexOf(info.winner_nick);
                    b0.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFDA97")),
                            start0, start0 + info.winner_nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.statusText.setText(b0);
                break;
            }
            case 18:

                bindFrame(holder, fromUser, subType);
                bindAvatarAndRole(holder, fromUser);
                bindLuckyGiftMessage(holder, fromUser, item, buildNameText(holder, fromUser, item, subType, holder.contentText, true));
                adjustNameLayout(holder);
                break;
            case 0:
                bindFrame(holder, fromUser, subType);
                bindAvatarAndRole(holder, fromUser);
                bindAtMessage(holder, toUser, item, buildNameText(holder, fromUser, item, subType, holder.contentText, true));
                adjustNameLayout(holder);
                break;
            case 9: {
                // Name-only rows drop the avatar and role icon; buildNameText skips badges for
                // this subType.
                holder.roleIcon.setVisibility(View.GONE);
                holder.roleIcon.setImageDrawable(null);
                holder.avatarView.setVisibility(View.GONE);
                SpannableStringBuilder nameText = buildNameText(holder, fromUser, item, subType, holder.contentText, false);
                nameText.append(EmojiUtil.parseSmiles(context, item.getContent(), 15));
                holder.contentText.setText(nameText);
                adjustNameLayout(holder);
                break;
            }
            case 11:
                // For subType 11, the item itself is the envelope, and the user shown is the
                // envelope's own user info rather than getFromUser().
                RoomRedEnvelope packet11 = (RoomRedEnvelope)item;
                KRoomUserInfo fromUser11 = packet11.getUserInfo();
                bindFrame(holder,fromUser11, subType);
                bindAvatarAndRole(holder, fromUser11);
                SpannableStringBuilder text = buildNameText(holder, fromUser11, item, subType, holder.contentText, true);
                holder.contentText.setText(text);
                bindRedEnvelopeIcon(holder, packet11);
                break;
            case 10:
                holder.avatarView.setVisibility(View.GONE);
                holder.contentText.setTextColor(mutedTextColor);
                // Shows only the system-message label and a colon, with the fixed envelope notice
                // image beside it.
                holder.contentText.setText(String.format(Locale.US, "%s：", HSingApplication.getResString(R.string.sys_msg)));
                holder.contentImage.setImageResource(R.drawable.hongbao_notice);
                break;
            case 12:
                bindRedEnvelopeNotice(holder, fromUser, item);
                break;
            case 13: {
                bindFrame(holder, fromUser, subType);
                bindAvatarAndRole(holder, fromUser);
                // The name prefix is set as the text, and the animated emoji is shown in its own
                // view.
                SpannableStringBuilder builder0 = buildNameText(holder, fromUser, item, subType, holder.contentText, true);
                holder.contentText.setText(builder0);
                bindEmoji(holder, item, builder0);
                break;
            }
            case 27:
                holder.avatarView.setVisibility(View.GONE);
                String systemMsg = StringFormatter.toDisplayText(item.getContent()) ;
                holder.contentText.setText(EmojiUtil.parseSmiles(HSingApplication.getInstance(), systemMsg,15));
                holder.contentText.setTextColor(highlightTextColor);
                break;
        }
    }

    /**
     * Returns the list size directly, so the count is only as current as the caller's last notify.
     */
    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Position 0 gets 12.5dp top padding and every other row 2.5dp, with 10dp on both sides
        // and 2.5dp at the bottom throughout.
        if (firstItemPaddingEnabled) {
            if (position == 0) {
                holder.itemView.setPadding(
                        ScreenUtil.dpToPx(10),
                        ScreenUtil.dpToPx(12.5f),
                        ScreenUtil.dpToPx(10),
                        ScreenUtil.dpToPx(2.5f));
            } else {
                holder.itemView.setPadding(
                        ScreenUtil.dpToPx(10),
                        ScreenUtil.dpToPx(2.5f),
                        ScreenUtil.dpToPx(10),
                        ScreenUtil.dpToPx(2.5f));
            }
        }
        bind(holder, messages.get(position));
    }

    /**
     * The subType doubles as the view type, so holders are pooled per subType even when several
     * subTypes share a layout. Any subType that can appear must be listed in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).subType;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Four layouts serve all listed subTypes. The holder class decides which fields are
        // non-null, and bind dereferences some of them without checks.
        switch (viewType) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 12:
            case 15:
                return new NotifyViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_chat_notify_new, parent, false));
            case 0:
            case 2:
            case 5:
            case 7:
            case 9:
            case 14:
            case 18:
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
                return new ChatViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_chat_new, parent, false));
            case 13: {
                return new EmojiViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_emoji, parent, false));
            }
            case 10:
            case 11:
                return new RedEnvelopeViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.list_item_kroom_msg_red_envelope_new, parent, false));
            default:
                // Reached for any subType not listed above, for example 8 or 16.
                throw new IllegalArgumentException("no such viewType");
        }
    }

    public void setFirstItemPaddingEnabled(boolean firstItemPaddingEnabled) {
        this.firstItemPaddingEnabled = firstItemPaddingEnabled;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Public so the owner can rebuild colours and spans. Each span is a new object, so rows
     * already on screen keep the old ones until they are rebound.
     */
    public void initColors() {
        this.textSize = 16;
        this.mutedTextColor = Color.parseColor("#9B9B9B");
        this.normalTextColor = Color.parseColor("#EFEFEF");
        this.lightTextColor = HSingApplication.getResColor(R.color.light_color);
        this.highlightTextColor = HSingApplication.getResColor(R.color.color_ffda97);
        this.nickSpan = new ForegroundColorSpan(Color.parseColor("#FFFFDA97"));
        this.highlightSpan = new ForegroundColorSpan(Color.parseColor("#FFFFDA97"));
        this.ownNickSpan = new ForegroundColorSpan(Color.parseColor("#FFF2A336"));
        this.whiteSpan = new ForegroundColorSpan(HSingApplication.getResColor(R.color.pure_white));
        this.grayNameSpan = new ForegroundColorSpan(Color.parseColor("#FF9B9B9B"));
        this.eggSpan = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_feda97));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The tag is the MsgItem that bind stored on this item view.
        MsgItem item = (MsgItem) v.getTag();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
        // Reported to analytics after the listener has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Fields a layout does not contain stay null. bind null-checks only some of them, so each
     * subType must be routed to a layout that has the views its branch uses.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView1 avatarView;
        public ImageView roleIcon;
        public TextView contentText;
        public ImageView contentImage;
        public TextView statusText;
        public ClanNameplateView nameplateView;
        public ConstraintLayout innerContainer;
        public Group frameGroup;
        public ImageView frameImage;
        /**
         * The message last passed to bind; the nameplate capture callback compares against it
         * before rebinding.
         */
        public Object boundItem;

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Has no statusText, so only subTypes 10 and 11, which write to contentText and contentImage,
     * use it.
     */
    private static class RedEnvelopeViewHolder extends KRoomChatMsgAdapter.BaseViewHolder {
        RedEnvelopeViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.list_item_avatar_riv);
            roleIcon = v.findViewById(R.id.list_item_role_icon);
            contentText = v.findViewById(R.id.list_item_content_tv);
            contentImage = v.findViewById(R.id.list_item_content_iv);
            nameplateView = v.findViewById(R.id.clan_nameplate_placeholder);
            innerContainer = v.findViewById(R.id.inner_container);
            frameGroup = v.findViewById(R.id.group_frame);
            frameImage = v.findViewById(R.id.frame);
        }
    }

    public static class ChatViewHolder extends KRoomChatMsgAdapter.BaseViewHolder {
        public ChatViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.list_item_avatar_riv);
            roleIcon = v.findViewById(R.id.list_item_role_icon);
            contentText = v.findViewById(R.id.list_item_content_tv);
            nameplateView = v.findViewById(R.id.clan_nameplate_placeholder);
            innerContainer = v.findViewById(R.id.inner_container);
            frameGroup = v.findViewById(R.id.group_frame);
            frameImage = v.findViewById(R.id.frame);
        }
    }

    /**
     * Inherits every chat field, so subType 13 can call bindFrame and buildNameText before it
     * shows the emoji.
     */
    public static class EmojiViewHolder extends KRoomChatMsgAdapter.ChatViewHolder {

        WrapSVGAImageView emojiView;

        public EmojiViewHolder(View v) {
            super(v);
            emojiView = v.findViewById(R.id.ivEmoji);
        }
    }

    /**
     * Sets only statusText. The posted line-count check runs once, after the holder's first
     * layout, not on each bind.
     */
    private static class NotifyViewHolder extends KRoomChatMsgAdapter.BaseViewHolder {
        NotifyViewHolder(View v) {
            super(v);
            statusText = v.findViewById(R.id.list_item_notify_tv);
            statusText.post(() -> {
                Layout layout = statusText.getLayout();
                if (layout != null && layout.getLineCount() > 1) {
                    statusText.setBackgroundResource(R.drawable.shape_30_131313_round_8);
                }
            });
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the MsgItem of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(MsgItem item);
    }

}
