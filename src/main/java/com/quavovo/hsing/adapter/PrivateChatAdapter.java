/*
 * Renders a one-to-one chat conversation in a RecyclerView. Each IMMessage carries its own view
 * type in mItemViewType. onCreateViewHolder inflates a layout and holder for that type, and
 * onBindViewHolder sends the row to a bind method that fills the holder from the message body or
 * from its JSON info payload. Sent rows show the signed-in user from UserInfoManager; received
 * rows show the other party set through setCurrentUser. Clickable children use this adapter as
 * their listener, and it forwards to the ChatActionListener from setActionListener using each
 * view's tag. Emoji rows with a positive emojiId need setCallback to have been called first.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.CherishMsgItem;
import com.quavovo.hsing.model.EmojiRes;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.viewmodels.EmojiViewModel;
import com.quavovo.hsing.room.live.ui.CherishJoinedActivity;
import com.quavovo.hsing.ui.im.IMFileView;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance is the click and long-click listener for every interactive child view it
 * binds. onClick and onLongClick tell the views apart by resource id and read the row data from
 * the view tag written during binding. A new clickable child therefore needs a case in those
 * switches, and it needs its tag set in the matching bind method.
 */
public class PrivateChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Held by reference, not copied, so the list the caller passes in is the one the adapter
     * reads. The caller must call the notify methods after changing it, or getItemCount and
     * onBindViewHolder will see an inconsistent list.
     */
    private ArrayList<IMMessage> messages;
    /**
     * Receives portrait, resend, invite, share, clan, avatar and long-click events. While it is
     * null, onClick does nothing beyond tracking and onLongClick returns false.
     */
    private ChatActionListener listener;
    /**
     * The other party in the conversation. It stays null until setCurrentUser is called.
     * bindTextReceive and bindEmojiReceive check for null; the other binders hand it straight to
     * HeadPortraitView.setUserInfo.
     */
    private UserInfo currentUser;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Refreshed from currentUser in setCurrentUser. It is read when TextReceiveViewHolder is
     * created and again in bindTextReceive and bindClanShare to choose the VIP bubble.
     */
    private boolean otherIsVip = false;
    /**
     * Captured once in the constructor from the signed-in user. Later changes to that user's VIP
     * state do not reach this adapter.
     */
    private boolean selfIsVip;
    /**
     * Resolves an emoji id to its EmojiRes in the emoji bind methods. It must be set through
     * setCallback before an emoji row with a positive emojiId is bound, because it is dereferenced
     * without a null check.
     */
    private EmojiViewModel callback;
    /**
     * Created once and applied to the anchor name inside cherish message text to colour it.
     */
    private ForegroundColorSpan highlightSpan;


    /**
     * Snapshot of the signed-in user's noble state, taken at construction. bindTextSend uses it to
     * decide whether the sent-text bubble gets a noble background.
     */
    private boolean isNoble = false;
    /**
     * Selects one of the six noble bubble drawables in bindTextSend (100 through 600 in steps of
     * 100). Other values leave the bubble background unchanged.
     */
    private int nobleType = 0;

    /**
     * Reads the signed-in user through UserInfoManager several times and dereferences the result
     * each time. Construction therefore requires getSelfUserInfo to return a user.
     */
    public PrivateChatAdapter(ArrayList<IMMessage> messages, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages = messages;
        // The highlight colour is resolved once here instead of on every bind.
        highlightSpan = new ForegroundColorSpan(HSingApplication.getResColor(R.color.color_fc3a3a));
        isNoble = UserInfoManager.getInstance().getSelfUserInfo().isNoble();
        nobleType = UserInfoManager.getInstance().getSelfUserInfo().nb_type;
        UserInfoManager.getInstance().getSelfUserInfo().getSmallHeadImg();

        int identity = UserInfoManager.getInstance().getSelfUserInfo().mIdentity;
        selfIsVip = UserInfoManager.getInstance().getSelfUserInfo().isVip();
        int level = UserInfoManager.getInstance().getSelfUserInfo().mVipLevel;
        int mIdentity = UserInfoManager.getInstance().getSelfUserInfo().mIdentity;

    }

    /**
     * Several view types share one layout and holder class. For example, types 2, 9, 11, 15 and 17
     * all inflate the sent share card, and 26 to 28 all inflate the cherish card. These numbers
     * must stay in step with the switch in onBindViewHolder, which casts the holder to the class
     * chosen here. Inflating with attachToRoot false leaves attaching the view to RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_private_chat_text_send, parent, false);
                holder = new TextSendViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_private_chat_text_receive, parent, false);
                holder = new TextReceiveViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.item_private_chat_timestamp, parent, false);
                holder = new TimestampViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_private_chat_invite_send, parent, false);
                holder = new InviteSendViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.item_private_chat_invite_receive, parent, false);
                holder = new InviteReceiveViewHolder(view);
                break;
            // Type 17 uses this same holder but is filled by bindSimpleShareSend. The other four
            // types go to bindShareSend.
            case 2:
            case 9:
            case 11:
            case 15:
            case 17:
                view = inflater.inflate(R.layout.item_private_chat_share_send, parent, false);
                holder = new ShareSendViewHolder(view);
                break;
            // Types 7 and 8 are filled by bindSimpleShareReceive; types 3, 10, 12 and 16 go to
            // bindShareReceive.
            case 3:
            case 7:
            case 8:
            case 10:
            case 12:
            case 16:
                view = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
                holder = new ShareReceiveViewHolder(view);
                break;
            // The sent and received clan cards differ only in layout. Both use
            // ClanShareViewHolder, and the direction reaches bindClanShare as its isSend argument.
            case 13:
                view = inflater.inflate(R.layout.item_private_chat_share_clan_send, parent, false);
                holder = new ClanShareViewHolder(view);
                break;
            case 14:
                view = inflater.inflate(R.layout.item_private_chat_share_clan_receive, parent, false);
                holder = new ClanShareViewHolder(view);
                break;
            case 18:
                view = inflater.inflate(R.layout.item_private_chat_fb, parent, false);
                holder = new FriendCardViewHolder(view);
                break;
            case 19:
                view = inflater.inflate(R.layout.item_private_chat_avatar_send, parent, false);
                holder = new AvatarViewHolder(view);
                break;
            case 20:
                view = inflater.inflate(R.layout.item_private_chat_avatar_receive, parent, false);
                holder = new AvatarViewHolder(view);
                break;
            // The three types share one layout. bindVipOvertime receives the type so it can pick
            // the action text and decide how the action link behaves when tapped.
            case 21:
            case 22:
            case 25:
                view = inflater.inflate(R.layout.item_private_chat_vip_overtime, parent, false);
                holder = new VipOvertimeViewHolder(view);
                break;
            // Sent and received web shares share WebShareViewHolder; bindWebShare chooses the
            // portrait from its isSend flag.
            case 23:
                view = inflater.inflate(R.layout.item_private_chat_share_web_send, parent, false);
                holder = new WebShareViewHolder(view);
                break;
            case 24:
                view = inflater.inflate(R.layout.item_private_chat_share_web_receive, parent, false);
                holder = new WebShareViewHolder(view);
                break;
            case 26:
            case 27:
            case 28:
                view = inflater.inflate(R.layout.item_private_chat_cherish_receive, parent, false);
                holder = new CherishViewHolder(view);
                break;
            case 29:
                view = inflater.inflate(R.layout.item_private_chat_emoji_send, parent, false);
                holder = new EmojiSendViewHolder(view);
                break;
            case 30:
                view = inflater.inflate(R.layout.item_private_chat_emoji_receive, parent, false);
                holder = new EmojiReceiveViewHolder(view);
                break;
            // Media rows need no bind method here. onBindViewHolder sets the portrait and passes
            // the message to the holder's IMFileView.
            case 31:
            case 33:
                view = inflater.inflate(R.layout.item_private_chat_send_media, parent, false);
                holder = new MediaSendViewHolder(view);
                break;
            case 32:
            case 34:
                view = inflater.inflate(R.layout.item_private_chat_receive_media, parent, false);
                holder = new MediaReceiveViewHolder(view);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    /**
     * Replaces the view's background with a fresh GradientDrawable so BackgroundBuilder starts
     * from a shape drawable. It then adds two states with a 10dp radius: white when the view is
     * not pressed and a light grey while it is pressed. Applying the state list at the end makes
     * the press feedback take effect.
     */
    public void applyBubbleBackground(View view) {
        view.setBackground(new GradientDrawable());

        BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.from(view);
        builder.newStateList();
        int normalBackground = context.getResources().getColor(R.color.pure_white);
        // The negated attribute makes this entry match only when the view is not pressed,
        // following the StateListDrawable convention for a state that must be absent.
        builder.addState(null, null, normalBackground, ScreenUtil.dpToPx(10), 0, 0, -android.R.attr.state_pressed);
        int pressedBackground = context.getResources().getColor(R.color.color_fafafa);
        builder.addState(null, null, pressedBackground, ScreenUtil.dpToPx(10), 0, 0, android.R.attr.state_pressed);

        builder.applyStates();
    }

    /**
     * Sets up the other party's portrait. The false tag is what onClick later passes to
     * onPortraitClick as isSend, so received rows report false.
     */
    public void bindOtherPortrait(HeadPortraitView headPortraitView) {
        headPortraitView.setTag(false);
        headPortraitView.setStepToFirst(true);
        headPortraitView.setOnClickListener(this);
        headPortraitView.setUserInfo(currentUser);
    }

    /**
     * Returns a size in pixels: 17dp for the Hsing build flavor and 15dp otherwise. The text
     * holders apply it with COMPLEX_UNIT_PX, so the value must stay in pixels.
     */
    private int getBubbleTextSize() {
        int contentSize = 0;
        if (BuildFlavor.isHsing()) {
            contentSize = ScreenUtil.dpToPx(17);
        } else {
            contentSize = ScreenUtil.dpToPx(15);
        }
        return contentSize;
    }

    /**
     * Parses model.info into a CherishMsgItem and returns without touching the row when parsing
     * yields null. Subtype 11 shows the expiry time and the entry link; subtypes 13 and 14 show
     * the deduction time and coin amount and hide the link. Other subtypes leave those three views
     * as they were. Any exception, including malformed JSON, is caught and logged, and the
     * recycled holder keeps whatever it showed before.
     */
    private void bindCherishMessage(CherishViewHolder holder, IMMessage model, int position) {
        try {
            JSONObject object = new JSONObject(model.info);
            CherishMsgItem item = CherishMsgItem.parseFromJson(object);
            if (item == null) {
                return;
            }
            holder.portrait.setOnClickListener(this);
            holder.portrait.setTag(false);
            holder.portrait.setStepToFirst(true);
            holder.portrait.setUserInfo(currentUser);
            String anchorName = item.anchor_name;
            String content = item.content;
            // This locates the anchor name inside the message so only that span is coloured. For
            // content "Join Mia now" and anchor "Mia", start is 5 and end is 8. If the name is
            // absent, start is -1, setSpan throws, and the catch below leaves contentText
            // unchanged.
            int start = content.indexOf(anchorName);
            int end = start + anchorName.length();
            int trueLoveType = item.mTrueLoveSubType;
            if (trueLoveType == 11) {
                holder.timeText.setText(StringFormatter.format2(HSingApplication.getResString(R.string.cherish_expire_time), item.due_time));
                holder.moneyText.setVisibility(View.GONE);
                holder.entryText.setVisibility(View.VISIBLE);
            } else if (trueLoveType == 13 ||
                    trueLoveType == 14) {
                holder.moneyText.setVisibility(View.VISIBLE);
                holder.timeText.setText(StringFormatter.format2(HSingApplication.getResString(R.string.cherish_deduction_time), item.deduction_time));
                holder.moneyText.setText(StringFormatter.format2(HSingApplication.getResString(R.string.cherish_deduction_coin), item.deduction_coin));
                holder.entryText.setVisibility(View.GONE);
            }
            holder.typeText.setText(item.title);
            // A new listener is attached on every bind. FLAG_ACTIVITY_NEW_TASK lets startActivity
            // succeed even if the adapter's context is not an Activity.
            holder.entryText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    context.startActivity(new Intent(context,
                            CherishJoinedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
            // edge of the anchor name.
            builder.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindAvatar(AvatarViewHolder holder, IMMessage model, int position, boolean isSend) {
    }

    /**
     * Portrait and long-press wiring happen only once currentUser is set, but the emoji is loaded
     * either way. The position tag on emojiView is what onLongClick forwards to onItemLongClick.
     * An emojiId of zero or less, or no EmojiRes from the callback yet, leaves the animation view
     * untouched. notifyEmojiChanged later rebinds matching rows so this call can load it.
     */
    private void bindEmojiReceive(EmojiReceiveViewHolder holder, IMMessage model, int position) {
        if (currentUser != null) {
            holder.portrait.setTag(false);
            holder.portrait.setOnClickListener(this);
            holder.portrait.setStepToFirst(true);
            holder.portrait.setUserInfo(currentUser);
            holder.emojiView.setTag(position);
            holder.emojiView.setOnLongClickListener(this);
        }
        int emojiId = model.emojiId;
        if (emojiId > 0) {
            EmojiRes emojiRes = callback.getEmojiRes(emojiId);
            if (emojiRes != null) {
                // 加载显示svga的网络url
                holder.emojiView.loadSvgaWithPlaceholder(emojiRes.getDisplayUrl(), R.drawable.emoji_gray_big);
            }
        }
    }

    /**
     * Status 7 shows the progress spinner and status 6 shows the failed icon; any other status
     * hides both. The failed icon reuses the text-send failed id, so onClick sends a tap on it to
     * onResendClick with the position stored in its tag. The portrait tag is true because this is
     * the user's own row.
     */
    private void bindEmojiSend(EmojiSendViewHolder holder, IMMessage model, int position) {
        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        holder.emojiView.setTag(position);
        holder.emojiView.setOnLongClickListener(this);
        int status = model.status;
        if (status == 7) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.failedImage.setVisibility(View.GONE);
        } else if (status == 6) {
            holder.progress.setVisibility(View.GONE);
            holder.failedImage.setVisibility(View.VISIBLE);
            holder.failedImage.setTag(position);
            holder.failedImage.setOnClickListener(this);
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.failedImage.setVisibility(View.GONE);
        }
        int emojiId = model.emojiId;
        if (emojiId > 0) {
            EmojiRes emojiRes = callback.getEmojiRes(emojiId);
            if (emojiRes != null) {
                // 加载显示svga的网络url
                holder.emojiView.loadSvgaWithPlaceholder(emojiRes.getDisplayUrl(), R.drawable.emoji_gray_big);
            }
        }
    }

    /**
     * Reads uid, avatar and nick from model.info. The follow button is shown only when
     * RelationManager reports that uid is not yet followed. A JSONException is logged, and the
     * portrait, title and click wiring below still run. The title text goes through
     * EmojiUtil.parseSmiles with 24 as the size argument.
     */
    private void bindFriendCard(FriendCardViewHolder holder, IMMessage model) {
        try {
            JSONObject json = new JSONObject(model.info);
            if (json.has("uid")) {
                int mUid = json.optInt("uid");
                if (!RelationManager.getInstance().isFocused(mUid)) {
                    holder.focusLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.focusLayout.setVisibility(View.GONE);
                }
                //关注图标
                holder.focusLayout.setTag(mUid);
                // Both layouts carry the uid in their tags, so the click handlers below need no
                // access to the message.
                holder.cardLayout.setTag(mUid);
            }
            if (json.has("avatar")) {
                holder.icon.loadHeadUrl(json.optString("avatar"));
            }
            if (json.has("nick")) {
                holder.nameText.setText(json.optString("nick"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(currentUser);
        holder.titleText.setText(EmojiUtil.parseSmiles(context, model.body, 24));
        // Hides the follow button immediately and then asks RelationManager to follow the uid,
        // passing 3103 as the second argument. The -1 check skips the request when no valid uid
        // was tagged.
        holder.focusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                int uid = (int) v.getTag();
                if (uid != -1) {
                    RelationManager.getInstance().focusUser(uid, 3103);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Opens the card owner's user space through ActivityLauncher, passing the tagged uid as
        // the "uid" extra.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int uid = (int) v.getTag();
                if (uid != -1) {
                    Intent intent = new Intent(context, UserSpaceActivity.class);
                    intent.putExtra("uid", uid);
                    ActivityLauncher.start(context, intent);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Fills the sent room-invite card from info.room. It shows the room id next to the localized
     * label and loads the room icon into the cover. The bubble gets its position tag and click
     * listener only when parsing succeeds. On a JSONException, including a ktvid that is not an
     * int, the label is shown without a number and the cover is cleared.
     */
    private void bindInviteSend(InviteSendViewHolder holder, IMMessage model, int position) {
        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        int ktvId;
        try {
            JSONObject object = new JSONObject(model.info);
            if (object.has("room")) {
                JSONObject json = object.getJSONObject("room");
                if (json.has("ktvid")) {
                    ktvId = json.getInt("ktvid");
                    holder.roomIdText.setText(ResourceHelper.getInstance().getString(R.string.room_id) + ": " + ktvId);
                }
                if (json.has("icon")) {
                    ImageLoader.getInstance().showUrlWith(holder.cover, json.getString("icon"), ImageDefaults.loginOptions);
                }
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.roomIdText.setText(ResourceHelper.getInstance().getString(R.string.room_id) + ": ");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Same parsing as bindInviteSend, but the portrait shows the other party and reports false as
     * isSend when tapped. A tap on the bubble reaches onInviteClick with this row's position.
     */
    private void bindInviteReceive(InviteReceiveViewHolder holder, IMMessage model, int position) {
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(currentUser);
        int ktvId;
        try {
            JSONObject object = new JSONObject(model.info);
            if (object.has("room")) {
                JSONObject json = object.getJSONObject("room");
                if (json.has("ktvid")) {
                    ktvId = json.getInt("ktvid");
                    holder.roomIdText.setText(ResourceHelper.getInstance().getString(R.string.room_id) + ": " + ktvId);
                }
                if (json.has("icon")) {
                    ImageLoader.getInstance().showUrlWith(holder.cover, json.getString("icon"), ImageDefaults.loginOptions);
                }
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.roomIdText.setText(ResourceHelper.getInstance().getString(R.string.room_id) + ": ");
            holder.cover.setImageDrawable(null);
        }
    }


    /**
     * Chooses the portrait and, when that side is VIP, the VIP bubble drawable according to
     * isSend. It then formats clan_name into the share template with Locale.US and loads clan_img
     * with the clan avatar defaults. The bubble's position tag routes taps to onClanClick. A
     * JSONException only clears the cover; the title set earlier stays.
     */
    private void bindClanShare(ClanShareViewHolder holder, IMMessage model, int position, boolean isSend) {
        holder.portrait.setTag(isSend);
        holder.portrait.setOnClickListener(this);
        if (isSend) {
            if (selfIsVip) {
                holder.bubble.setBackgroundResource(R.drawable.bubble_chat_vip_my);
            }
            holder.portrait.setStepToFirst(true);
            holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        } else {
            if (otherIsVip) {
                holder.bubble.setBackgroundResource(R.drawable.bubble_chat_vip);
            }
            holder.portrait.setStepToFirst(true);
            holder.portrait.setUserInfo(currentUser);
        }

        holder.titleText.setText(ResourceHelper.getInstance().getString(R.string.clan_invite));

        try {
            JSONObject object = new JSONObject(model.info);
            if (object.has("clan")) {
                JSONObject json = object.getJSONObject("clan");
                if (json.has("clan_name")) {
                    // Locale.US keeps any number formatting in the template independent of the
                    // device locale.
                    holder.contentText.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.clan_share_content_s), json.getString("clan_name")));
                }
                String imgUrl = "";
                if (json.has("clan_img")) {
                    imgUrl = json.getString("clan_img");
                }

                ImageLoader.getInstance().showUrlWith(holder.cover, imgUrl, ImageDefaults.clanAvatarOptions);
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.cover.setImageDrawable(null);
        }


    }

    /**
     * Builds the sent share card in three stages. It first reads the sharer and song fields, then
     * room fields from the ktv, liveroom and game blocks, and finally rewrites the two text lines
     * according to model.type, which is separate from the view type. Types not handled in the
     * switch keep the sharer nick on the second line and the song name on the first. Keep this
     * method in step with bindShareReceive, which repeats the same parsing.
     */
    private void bindShareSend(ShareSendViewHolder holder, IMMessage model, int position) {
        // Hidden first so the level badge appears only when the song block has a level; a recycled
        // holder would otherwise keep an old badge.
        holder.levelImage.setVisibility(View.GONE);
        bindSelfPortrait(holder.portrait);
        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        // tagText is null-checked because findViewById returns null when the inflated layout has
        // no view with that id. The song tag set here is the default, and room, live and radio
        // types replace it below.
        if (holder.tagText != null) {
            holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_song));
        }

        String nickname = "";
        String songName = "";
        try {
            JSONObject object = new JSONObject(model.info);
            if (object.has("user")) {
                JSONObject json = object.getJSONObject("user");
                if (json.has("nick")) {
                    nickname = json.getString("nick");
                }
                if (json.has("headImg")) {
                    ImageLoader.getInstance().showUrlWith(holder.cover, json.getString("headImg"), ImageDefaults.loginOptions);
                }
            }
            String partnerName = "";
            if (object.has("song")) {
                JSONObject json = object.getJSONObject("song");
                if (json.has("name")) {
                    songName = json.getString("name");
                }
                if (json.has("partner")) {
                    JSONObject japan = json.getJSONObject("partner");
                    if (japan.has("nick")) {
                        partnerName = japan.getString("nick");
                    }
                }
                if (json.has("level")) {
                    holder.levelImage.setVisibility(View.VISIBLE);
                    // The level string selects a drawable by name. For example, level "SS" looks
                    // up level_s_ss in this package. Lowercasing lets mixed-case levels match
                    // resource names, which are lowercase.
                    int resId = context.getResources().getIdentifier("level_s_" + json.getString("level").toLowerCase(), "drawable", context.getPackageName());
                    holder.levelImage.setImageResource(resId);
                }
            }
            String ktvName = "";
            String anchorName = "";
            int ktvId = 0;
            boolean isInRoom = false;
            boolean isLive = false;
            boolean isAnchor = false;
            boolean isPk = false;
            // The opt accessors default missing keys to an empty string or 0, so a partial room
            // block gives false flags rather than throwing.
            if (object.has("ktv")) {
                JSONObject ktvObject = object.getJSONObject("ktv");
                ktvName = ktvObject.optString("rname");
                ktvId = ktvObject.optInt("rid");
                isInRoom = ktvObject.optInt("own") == 1;
                isLive = ktvObject.optInt("live") == 1;
                isAnchor = ktvObject.optInt("anchor") == 1;
                anchorName = ktvObject.optString("anchorName");
                isPk = ktvObject.optInt("pk") == 1;
                if (ktvObject.has("cover")) {
                    ImageLoader.getInstance().showUrl(holder.cover, ktvObject.getString("cover"));
                }
            }
            // 直播间
            if (object.has("liveroom")) {
                JSONObject ktvObject = object.getJSONObject("liveroom");
                ktvName = ktvObject.optString("rname");
                ktvId = ktvObject.optInt("rid");
                isInRoom = ktvObject.optInt("own") == 1;
                isLive = ktvObject.optInt("live") == 1;
                isAnchor = ktvObject.optInt("anchor") == 1;
                anchorName = ktvObject.optString("anchorName");
                if (ktvObject.has("cover")) {
                    ImageLoader.getInstance().showUrl(holder.cover, ktvObject.getString("cover"));
                }
            }
            // A game block overrides only the room name, id and cover. The live, anchor and
            // ownership flags keep their earlier values.
            if (object.has("game")) {
                JSONObject gameObject = object.getJSONObject("game");
                ktvName = gameObject.optString("rname");
                ktvId = gameObject.optInt("rid");
                if (gameObject.has("cover")) {
                    ImageLoader.getInstance().showUrl(holder.cover, gameObject.getString("cover"));
                }
            }

            // Switches on the message's own type code. Case 55 checks live first, then pk, then
            // ownership: with live 0, pk 1 and own 1 the pk template is used with the room name
            // and id. Case 68 does not check the live flag at all. Case 65 builds its text from
            // the anchor name and room id.
            int itemType = model.type;
            switch (itemType) {
                case 51:
                    songName = "【" + ResourceHelper.getInstance().getString(R.string.works_share_privacy) + "】" + songName;
                    nickname = ResourceHelper.getInstance().getString(R.string.works_share_privacy_tip);
                    break;
                case 52:
                    songName = "【" + ResourceHelper.getInstance().getString(R.string.works_share_chorus_privacy) + "】" + songName;
                    nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.works_share_chorus_privacy_tip), partnerName);
                    break;
                case 55:
                    songName = ktvName;
                    if (isLive) {
                        if (isAnchor) {
                            nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content_anchor));
                        } else {
                            nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content), anchorName);
                        }
                    } else if (isPk) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_pk_content), ktvName, ktvId);
                    } else if (isInRoom) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.invite_ktv_content_own), ktvName, ktvId);
                    } else {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.invite_ktv_content), ktvName, ktvId);
                    }
                    if (holder.tagText != null) {
                        holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_room));
                    }
                    break;
                case 68:
                    songName = ktvName;
                    if (isAnchor) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content_anchor));
                    } else {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content), anchorName);
                    }
                    if (holder.tagText != null) {
                        holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_live));
                    }
                    break;
                case 65:
                    if (isAnchor) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_kroom_radio_in_live), anchorName, ktvId);
                    } else {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_kroom_radio), anchorName, ktvId);
                    }
                    songName = ktvName;
                    if (holder.tagText != null) {
                        holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_radio));
                    }
                    break;
                case 66:
                    nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.invite_game_content), ktvId);
                    songName = ktvName;
                    break;
            }
            // singerText gets the second line (sharer or status text) and songText gets the first
            // (song or room name). The position tag on the bubble routes taps to onShareClick.
            holder.singerText.setText(nickname);
            holder.songText.setText(songName);
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.singerText.setText("");
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Sets up the other party's portrait and hands the shared card views to
     * bindSimpleShareContent. The holder's singerText goes into the parameter named song and
     * songText into the one named singer, so the label text ends up in songText.
     */
    private void bindSimpleShareReceive(ShareReceiveViewHolder holder, IMMessage model, int position) {
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(currentUser);
        bindSimpleShareContent(holder.cover, holder.singerText, holder.songText, holder.levelImage, holder.bubble, model, position);
    }

    /**
     * Mirror of bindSimpleShareReceive for the user's own row. It uses the same argument order, so
     * the label text again ends up in songText.
     */
    private void bindSimpleShareSend(ShareSendViewHolder holder, IMMessage model, int position) {
        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        bindSimpleShareContent(holder.cover, holder.singerText, holder.songText, holder.levelImage, holder.bubble, model, position);
    }

    /**
     * Renders chorus and MV share cards. The song parameter gets a per-type sentence built from
     * the sharer nick, song name or partner nick, and the singer parameter gets a bracketed label.
     * For types 58, 59, 60 and 61 the label is followed by the song name. Without a song name the
     * sentence view is left as it was. Type codes not listed fall through to the private-chorus
     * text in both chains.
     */
    private void bindSimpleShareContent(ImageView pic,
                                        TextView song, TextView singer,
                                        ImageView level, RelativeLayout container,
                                        IMMessage message, int position) {
        String nickname = "";
        String songName = "";
        // Hidden up front so the badge shows only when this message's song block includes a level.
        level.setVisibility(View.GONE);
        try {
            JSONObject object = new JSONObject(message.info);
            if (object.has("user")) {
                JSONObject json = object.getJSONObject("user");
                if (json.has("headImg")) {
                    ImageLoader.getInstance().showUrlWith(pic, json.getString("headImg"), ImageDefaults.loginOptions);
                }
                if (json.has("nick")) {
                    nickname = json.getString("nick");
                }
            }
            if (object.has("song")) {
                JSONObject json = object.getJSONObject("song");
                if (json.has("name")) {
                    songName = json.getString("name");
                    if (message.type == 57) {
                        String singTemplate = ResourceHelper.getInstance().getString(R.string.share_other_chorus_accompany_mv);
                        song.setText(String.format(Locale.US, singTemplate, nickname, songName));
                    } else if (message.type == 56) {
                        String singTemplate = ResourceHelper.getInstance().getString(R.string.share_self_chorus_accompany_mv_p);
                        song.setText(String.format(Locale.US, singTemplate, songName));
                    } else if (message.type == 60) {
                        song.setText(nickname);
                    } else if (message.type == 58) {
                        if (object.has("song")) {
                            JSONObject songObject = object.getJSONObject("song");
                            if (songObject.has("partner")) {
                                JSONObject partnerObject = songObject.getJSONObject("partner");
                                // getString throws when the partner block has no nick. The catch
                                // below then blanks both text views and the cover.
                                String partnerName = partnerObject.getString("nick");
                                String singTemplate = ResourceHelper.getInstance().getString(R.string.share_other_chorus_mv);
                                song.setText(String.format(Locale.US, singTemplate, partnerName));
                            }
                        }
                    } else if (message.type == 61) {
                        song.setText(nickname);
                    } else if (message.type == 59) {
                        song.setText(ResourceHelper.getInstance().getString(R.string.share_self_mv));
                    } else if (message.type == 50) {
                        String singTemplate = ResourceHelper.getInstance().getString(R.string.chorus_together);
                        song.setText(String.format(Locale.US, singTemplate, songName));
                    } else {
                        String singTemplate = ResourceHelper.getInstance().getString(R.string.chorus_privacy_together);
                        song.setText(String.format(Locale.US, singTemplate, songName));
                    }
                }
                if (json.has("level")) {
                    level.setVisibility(View.VISIBLE);
                    int resId = context.getResources().getIdentifier("level_s_" + json.getString("level").toLowerCase(), "drawable", context.getPackageName());
                    level.setImageResource(resId);
                }
            }
            // This second chain uses the same type codes as the one above, so a new type needs a
            // branch in both to get matching sentence and label.
            String stringTemplate = "";
            if (message.type == 57) {
                stringTemplate = "【" + ResourceHelper.getInstance().getString(R.string.chorus_invite_mv) + "】";
            } else if (message.type == 56) {
                stringTemplate = "【" + ResourceHelper.getInstance().getString(R.string.chorus_invite_mv_privacy) + "】";
            } else if (message.type == 58) {
                stringTemplate = "【" + ResourceHelper.getInstance().getString(R.string.works_share_chorus_mv_privacy2) + "】" + songName;
            } else if (message.type == 60) {
                stringTemplate = "【" + ResourceHelper.getInstance().getString(R.string.works_share_mv2_chrous) + "】" + songName;
            } else if (message.type == 61) {
                stringTemplate = "【MV】" + songName;
            } else if (message.type == 59) {
                stringTemplate = "【" + ResourceHelper.getInstance().getString(R.string.works_share_mv_privacy3) + "】" + songName;
            } else if (message.type == 50) {
                stringTemplate = "【" + ResourceHelper.getInstance().getString(R.string.chorus_invite) + "】";
            } else {
                stringTemplate = "【" + ResourceHelper.getInstance().getString(R.string.chorus_invite_privacy) + "】";
            }
            singer.setText(stringTemplate);
            // The container uses the share bubble id, so onClick forwards a tap to onShareClick
            // with this position.
            container.setTag(position);
            container.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            song.setText("");
            singer.setText("");
            pic.setImageDrawable(null);
        }
    }

    /**
     * Same parsing and type handling as bindShareSend, but the portrait shows the other party.
     * Both the explicit setup here and bindOtherPortrait give the portrait a false tag. A change
     * to the share card rules has to be made in both methods.
     */
    private void bindShareReceive(ShareReceiveViewHolder holder, IMMessage model, int position) {
        holder.levelImage.setVisibility(View.GONE);
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(currentUser);
        if (holder.tagText != null) {
            holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_song));
        }
        String nickname = "";
        String songName = "";
        try {
            JSONObject object = new JSONObject(model.info);
            if (object.has("user")) {
                JSONObject json = object.getJSONObject("user");
                if (json.has("nick")) {
                    nickname = json.getString("nick");
                }
                if (json.has("headImg")) {
                    ImageLoader.getInstance().showUrlWith(holder.cover, json.getString("headImg"), ImageDefaults.loginOptions);
                }
            }
            String partnerName = "";
            if (object.has("song")) {
                JSONObject json = object.getJSONObject("song");
                if (json.has("name")) {
                    songName = json.getString("name");
                }
                if (json.has("partner")) {
                    JSONObject japan = json.getJSONObject("partner");
                    if (japan.has("nick")) {
                        partnerName = japan.getString("nick");
                    }
                }
                if (json.has("level")) {
                    // 如果“level” 存在
                    holder.levelImage.setVisibility(View.VISIBLE);
                    int resId = context.getResources().getIdentifier("level_s_" + json.getString("level").toLowerCase(), "drawable", context.getPackageName());
                    holder.levelImage.setImageResource(resId);
                }
            }
            String ktvName = "";
            String anchorName = "";
            int ktvId = 0;
            boolean isInRoom = false;
            boolean isLive = false;
            boolean isAnchor = false;
            boolean isPk = false;
            // Missing keys in the room block default through the opt accessors, leaving the flags
            // false and the id 0.
            if (object.has("ktv")) {
                JSONObject ktvObject = object.getJSONObject("ktv");
                ktvName = ktvObject.optString("rname");
                ktvId = ktvObject.optInt("rid");
                isInRoom = ktvObject.optInt("own") == 1;
                isLive = ktvObject.optInt("live") == 1;
                isAnchor = ktvObject.optInt("anchor") == 1;
                anchorName = ktvObject.optString("anchorName");
                isPk = ktvObject.optInt("pk") == 1;
                if (ktvObject.has("cover")) {
                    ImageLoader.getInstance().showUrl(holder.cover, ktvObject.getString("cover"));
                }
            }
            // 分享直播间解析
            if (object.has("liveroom")) {
                JSONObject ktvObject = object.getJSONObject("liveroom");
                ktvName = ktvObject.optString("rname");
                ktvId = ktvObject.optInt("rid");
                isInRoom = ktvObject.optInt("own") == 1;
                isLive = ktvObject.optInt("live") == 1;
                isAnchor = ktvObject.optInt("anchor") == 1;
                anchorName = ktvObject.optString("anchorName");
                if (ktvObject.has("cover")) {
                    ImageLoader.getInstance().showUrl(holder.cover, ktvObject.getString("cover"));
                }
            }
            if (object.has("game")) {
                JSONObject gameObject = object.getJSONObject("game");
                ktvName = gameObject.optString("rname");
                ktvId = gameObject.optInt("rid");
                if (gameObject.has("cover")) {
                    ImageLoader.getInstance().showUrl(holder.cover, gameObject.getString("cover"));
                }
            }

            // The text rules match bindShareSend case for case; only the holder and portrait
            // differ.
            int itemType = model.type;
            switch (itemType) {
                case 51:
                    songName = "【" + ResourceHelper.getInstance().getString(R.string.works_share_privacy) + "】" + songName;
                    nickname = ResourceHelper.getInstance().getString(R.string.works_share_privacy_tip);
                    break;
                case 52:
                    songName = "【" + ResourceHelper.getInstance().getString(R.string.works_share_chorus_privacy) + "】" + songName;
                    nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.works_share_chorus_privacy_tip), partnerName);
                    break;
                case 55:
                    songName = ktvName;
                    if (isLive) {
                        if (isAnchor) {
                            nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content_anchor));
                        } else {
                            nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content), anchorName);
                        }
                    } else if (isPk) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_pk_content), ktvName, ktvId);
                    } else if (isInRoom) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.invite_ktv_content_own), ktvName, ktvId);
                    } else {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.invite_ktv_content), ktvName, ktvId);
                    }
                    if (holder.tagText != null) {
                        holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_room));
                    }
                    break;
                case 68:
                    songName = ktvName;
                    if (isAnchor) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content_anchor));
                    } else {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living_content), anchorName);
                    }
                    if (holder.tagText != null) {
                        holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_live));
                    }
                    break;
                case 65:
                    if (isAnchor) {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_kroom_radio_in_live), anchorName, ktvId);
                    } else {
                        nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_kroom_radio), anchorName, ktvId);
                    }
                    songName = ktvName;
                    if (holder.tagText != null) {
                        holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_radio));
                    }
                    break;
                case 66:
                    nickname = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.invite_game_content), ktvId);
                    songName = ktvName;
                    break;

            }
            holder.singerText.setText(nickname);
            holder.songText.setText(songName);
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.singerText.setText("");
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * The banner is read as a string and parsed a second time. optString also serialises an
     * embedded object, so both encodings reach Banner.parseBannerItem. A missing or malformed
     * banner throws a JSONException, which is logged, and the row stays as last bound. When
     * parsing yields null, the method returns before touching the holder. The Banner is stored on
     * the image tag for onClick.
     */
    private void bindWebShare(WebShareViewHolder holder, IMMessage message, int position, boolean isSend) {
        try {
            JSONObject msgJson = new JSONObject(message.info);
            String bannerJson = msgJson.optString("banner");
            JSONObject bannerObject = new JSONObject(bannerJson);
            Banner banner = Banner.parseBannerItem(bannerObject);
            if (banner == null) {
                return;
            }
            String tittle = banner.mShareTitle;
            String subTitle = banner.mShareContent;
            String url = banner.mImage;
            holder.portrait.setOnClickListener(this);
            if (isSend) {
                holder.portrait.setTag(true);
                holder.portrait.setStepToFirst(true);
                holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
            } else {
                holder.portrait.setTag(false);
                holder.portrait.setStepToFirst(true);
                holder.portrait.setUserInfo(currentUser);
            }

            holder.titleText.setText(tittle);
            holder.contentText.setText(subTitle);
            holder.tagText.setText(HSingApplication.getResString(R.string.share_tag_link));

            // Uses bg_banner as placeholder, error and fallback image, so the card never shows an
            // empty slot while loading or when the URL fails. The requested size is 120 by 40 dp
            // converted to pixels.
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.url(url);
            builder.fallbackRes(R.drawable.bg_banner);
            builder.errorRes(R.drawable.bg_banner);
            builder.placeholder(R.drawable.bg_banner);
            builder.size(ScreenUtil.dpToPx(120), ScreenUtil.dpToPx(40));
            ImageRequest request = builder.build();

            ImageLoader.getInstance().display(holder.image, request);
            holder.image.setTag(banner);
            holder.image.setOnClickListener(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the body as tip text and stores the type on the action link, where onClick reads it to
     * choose a destination. Type 21 shows the renew text and 22 the reactivate text. For type 25
     * the link appears only when info holds a non-empty url. onBindViewHolder passes false for
     * isSend for all three types, so these rows show the other party's portrait.
     */
    private void bindVipOvertime(VipOvertimeViewHolder holder, IMMessage model, int position, boolean isSend, int type) {
        holder.tipText.setText(model.body);
        holder.goText.setOnClickListener(this);
        holder.goText.setTag(type);
        applyBubbleBackground(holder.container);
        TextPaint paint = holder.goText.getPaint();
        // Reset on every bind because a holder recycled from a type 25 row could still have the
        // underline turned on.
        paint.setUnderlineText(false);

        switch (type) {
            case 21:
                holder.goText.setText(ResourceHelper.getInstance().getString(R.string.renew));
                break;
            case 22:
                holder.goText.setText(ResourceHelper.getInstance().getString(R.string.reactivate));
                break;
            case 25:
                // The keyed tag holds the link URL that onClick opens for type 25. It is cleared
                // first so a recycled holder cannot keep an earlier row's URL when this row has
                // none.
                holder.goText.setTag(R.id.tag_id_position, "");
                holder.goText.setText("");
                try {
                    JSONObject json = new JSONObject(model.info);
                    String url = json.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        holder.goText.setTag(R.id.tag_id_position, url);
                        holder.goText.setText(ResourceHelper.getInstance().getString(R.string.click_to_url));
                        paint.setUnderlineText(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        if (isSend) {
            holder.portrait.setTag(true);
            holder.portrait.setOnClickListener(this);
            holder.portrait.setStepToFirst(true);
            holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        } else {
            holder.portrait.setTag(false);
            holder.portrait.setOnClickListener(this);
            holder.portrait.setStepToFirst(true);
            holder.portrait.setUserInfo(currentUser);
        }
    }

    /**
     * Counterpart of bindOtherPortrait for the signed-in user. The true tag makes onPortraitClick
     * report the user's own portrait.
     */
    public void bindSelfPortrait(HeadPortraitView headPortraitView) {
        headPortraitView.setTag(true);
        headPortraitView.setStepToFirst(true);
        headPortraitView.setOnClickListener(this);
        headPortraitView.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
    }

    /**
     * Must be called before emoji rows with a positive emojiId are bound.
     */
    public void setCallback(EmojiViewModel callback) {
        this.callback = callback;
    }

    /**
     * Requires a non-null user because its VIP flag is read immediately. notifyDataSetChanged
     * rebinds every visible row so portraits and VIP bubbles pick up the new party.
     */
    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
        this.otherIsVip = currentUser.isVip();
        notifyDataSetChanged();
    }

    public void setActionListener(ChatActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts rows straight from the shared list; timestamp rows are entries in the same list.
        return messages.size();
    }

    /**
     * Returns the type already stored on the message. onBindViewHolder switches on the same value,
     * so the holder casts there match what onCreateViewHolder built.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).mItemViewType;
    }

    /**
     * For a noble user, switches the text colour and picks the noble bubble by nobleType. These
     * values are read once in the constructor, and any nobleType outside 100 to 600 keeps the
     * background the holder was created with. The body is run through EmojiUtil.parseSmiles with
     * 24 as the size argument. The position tag on the bubble feeds onItemLongClick, and the
     * send-status block works as in bindEmojiSend.
     */
    private void bindTextSend(TextSendViewHolder holder, IMMessage message, int position) {
        if (isNoble) {
            holder.bubble.setTextColor(context.getResources().getColor(R.color.black11));
            switch (nobleType) {
                case 100:
                    holder.bubble.setBackgroundResource(R.drawable.dialog_nanjue_my);
                    break;
                case 200:
                    holder.bubble.setBackgroundResource(R.drawable.dialog_zijue_my);
                    break;
                case 300:
                    holder.bubble.setBackgroundResource(R.drawable.dialog_bojue_my);
                    break;
                case 400:
                    holder.bubble.setBackgroundResource(R.drawable.dialog_houjue_my);
                    break;
                case 500:
                    holder.bubble.setBackgroundResource(R.drawable.dialog_gongjue_my);
                    break;
                case 600:
                    holder.bubble.setBackgroundResource(R.drawable.dialog_huangdi_my);
                    break;
            }
        }


        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        holder.portrait.setStepToFirst(true);
        holder.portrait.setUserInfo(UserInfoManager.getInstance().getSelfUserInfo());
        holder.bubble.setText(EmojiUtil.parseSmiles(context, message.body, 24));
        holder.bubble.setTag(position);
        holder.bubble.setOnLongClickListener(this);
        int status = message.status;
        // Status 7 shows the progress spinner, status 6 shows the failed icon, and any other
        // status hides both.
        if (status == 7) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.failedImage.setVisibility(View.GONE);
        } else if (status == 6) {
            holder.progress.setVisibility(View.GONE);
            holder.failedImage.setVisibility(View.VISIBLE);
            holder.failedImage.setTag(position);
            // The failed icon's position tag is what onClick passes to onResendClick.
            holder.failedImage.setOnClickListener(this);
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.failedImage.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is bound until currentUser is set, so a recycled holder keeps its old content until
     * then. The VIP bubble is applied first and the noble bubble after it, so a noble background
     * overrides the VIP one. Text colour and body handling match bindTextSend.
     */
    private void bindTextReceive(TextReceiveViewHolder holder, IMMessage message, int position) {
        if (currentUser != null) {
            if (otherIsVip) {
                holder.bubble.setBackgroundResource(R.drawable.bubble_chat_vip);
            }
            // 如果为贵族
            if (currentUser.isNoble()) {
                holder.bubble.setTextColor(context.getResources().getColor(R.color.black11));
                switch (currentUser.nb_type) {
                    case 100:
                        holder.bubble.setBackgroundResource(R.drawable.dialog_nanjue);
                        break;
                    case 200:
                        holder.bubble.setBackgroundResource(R.drawable.dialog_zijue);
                        break;
                    case 300:
                        holder.bubble.setBackgroundResource(R.drawable.dialog_bojue);
                        break;
                    case 400:
                        holder.bubble.setBackgroundResource(R.drawable.dialog_houjue);
                        break;
                    case 500:
                        holder.bubble.setBackgroundResource(R.drawable.dialog_gongjue);
                        break;
                    case 600:
                        holder.bubble.setBackgroundResource(R.drawable.dialog_huangdi);
                        break;
                }
            }
            bindOtherPortrait(holder.portrait);
            holder.portrait.setTag(false);
            holder.portrait.setOnClickListener(this);
            holder.portrait.setStepToFirst(true);
            holder.portrait.setUserInfo(currentUser);
            holder.bubble.setText(EmojiUtil.parseSmiles(context, message.body, 24));
            holder.bubble.setTag(position);
            holder.bubble.setOnLongClickListener(this);
        }
    }

    /**
     * The body is shown as-is; the timestamp text is formatted wherever these rows are created.
     */
    private void bindTimestamp(TimestampViewHolder holder, IMMessage message, int position) {
        holder.timestampText.setText(message.body);
    }

    /**
     * Routes each row to the bind method for its stored type. The cast in each case relies on
     * onCreateViewHolder having built the matching holder for that type. Types 7 and 8 use the
     * simple receive binder and 17 the simple send binder, while media types go straight to
     * IMFileView.bind. Types without a case are left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IMMessage message = messages.get(position);
        switch (getItemViewType(position)) {
            case 0:
                bindTextSend((TextSendViewHolder) viewHolder, message, position);
                break;
            case 1:
                bindTextReceive((TextReceiveViewHolder) viewHolder, message, position);
                break;
            case 6:
                bindTimestamp((TimestampViewHolder) viewHolder, message, position);
                break;
            case 2:
            case 9:
            case 11:
            case 15:
                bindShareSend((ShareSendViewHolder) viewHolder, message, position);
                break;
            case 3:
            case 10:
            case 12:
            case 16:
                bindShareReceive((ShareReceiveViewHolder) viewHolder, message, position);
                break;
            case 4:
                bindInviteSend((InviteSendViewHolder) viewHolder, message, position);
                break;
            case 5:
                bindInviteReceive((InviteReceiveViewHolder) viewHolder, message, position);
                break;
            case 13:
                bindClanShare((ClanShareViewHolder) viewHolder, message, position, true);
                break;
            case 14:
                bindClanShare((ClanShareViewHolder) viewHolder, message, position, false);
                break;
            case 18:
                bindFriendCard((FriendCardViewHolder) viewHolder, message);
                break;
            case 21:
                bindVipOvertime((VipOvertimeViewHolder) viewHolder, message, position, false, 21);
                break;
            case 22:
                bindVipOvertime((VipOvertimeViewHolder) viewHolder, message, position, false, 22);
                break;
            case 25:
                bindVipOvertime((VipOvertimeViewHolder) viewHolder, message, position, false, 25);
                break;
            case 7:
            case 8:
                bindSimpleShareReceive((ShareReceiveViewHolder) viewHolder, message, position);
                break;
            case 17:
                bindSimpleShareSend((ShareSendViewHolder) viewHolder, message, position);
                break;
            case 19:
                bindAvatar((AvatarViewHolder) viewHolder, message, position, true);
                break;
            case 20:
                bindAvatar((AvatarViewHolder) viewHolder, message, position, false);
                break;
            case 23:
                bindWebShare((WebShareViewHolder) viewHolder, message, position, true);
                break;
            case 24:
                bindWebShare((WebShareViewHolder) viewHolder, message, position, false);
                break;
            case 26:
            case 27:
            case 28:
                bindCherishMessage((CherishViewHolder) viewHolder, message, position);
                break;
            case 29:
                bindEmojiSend((EmojiSendViewHolder) viewHolder, message, position);
                break;
            case 30:
                bindEmojiReceive((EmojiReceiveViewHolder) viewHolder, message, position);
                break;
            case 31:
            case 33:
                // Media rows set only the portrait here; IMFileView.bind draws the file content
                // from the message and position.
                MediaSendViewHolder sendMedia = (MediaSendViewHolder) viewHolder;
                bindSelfPortrait(sendMedia.portrait);
                sendMedia.fileView.bind(message, position);
                break;
            case 32:
            case 34:
                MediaReceiveViewHolder receiveMedia = (MediaReceiveViewHolder) viewHolder;
                bindOtherPortrait(receiveMedia.portrait);
                receiveMedia.fileView.bind(message, position);
                break;
            default:
                break;
        }
    }

    /**
     * Without a listener, every tap only records the analytics click and returns. That includes
     * the VIP link and web-share image, which do not use the listener. Otherwise the view id
     * selects the handler: a portrait tag holds a boolean, and bubble and failed-icon tags hold
     * the row position written at bind time. The tracking call at the end runs on each path that
     * passes the null check.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.item_private_chat_portrait:
                // The tag is true for the user's own portrait and false for the other party's, as
                // written by the portrait setup in each bind method.
                listener.onPortraitClick((boolean) v.getTag());
                break;
            case R.id.item_private_chat_text_send_failed:
                listener.onResendClick(v, (int) v.getTag());
                break;
            case R.id.item_private_chat_invite_bubble:
                listener.onInviteClick(v, (int) v.getTag());
                break;
            case R.id.item_private_chat_share_bubble:
                listener.onShareClick(v, (int) v.getTag());
                break;
            case R.id.item_private_chat_share_clan_bubble:
                listener.onClanClick(v, (int) v.getTag());
                break;
            // The plain tag holds the view type set by bindVipOvertime. For type 25 the URL from
            // the keyed tag goes to Banner.goToAppUrl first, and a web view opens with it only
            // when that call reports it was not handled. Types 21 and 22 open the membership page
            // from UrlConfig.
            case R.id.item_private_chat_vip_go:
                int type = (int) v.getTag();
                if (type == 25) {
                    String url = (String) v.getTag(R.id.tag_id_position);
                    boolean handled = Banner.goToAppUrl(url, false);
                    if (!handled) {
                        Intent intent = new Intent(context, BaseWebViewActivity.class);
                        intent.putExtra("base_webview_url", url);
                        ActivityLauncher.start(context, intent);
                    }
                } else {
                    Intent intent = new Intent(context, BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url", UrlConfig.memberUrl);
                    ActivityLauncher.start(context, intent);
                }
                break;
            case R.id.item_private_chat_avatar_bubble:
                listener.onAvatarClick(v, (int) v.getTag());
                break;
            case R.id.item_private_chat_share_web_iv:
                // The Banner was stored on the image tag by bindWebShare. Its name becomes the
                // action bar title and its link the page URL, and the whole object is passed as an
                // extra.
                Banner b = (Banner) v.getTag();
                Intent intent = new Intent(context, ActivityWebActivity.class);
                intent.putExtra("extra_object", b);
                intent.putExtra("actionbar_title", b.mName);
                intent.putExtra("base_webview_url", b.mLink);
                ActivityLauncher.start(context, intent);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returning true consumes the long press so no click follows it. That happens only for the
     * emoji view and the text bubble when a listener is set; every other view returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (listener == null) {
            return false;
        }
        boolean result = false;
        switch (v.getId()) {
            case R.id.item_private_chat_emoji:
            case R.id.item_private_chat_text_bubble:
                listener.onItemLongClick(v, (int) v.getTag());
                result = true;
                break;
        }
        return result;
    }

    /**
     * Scans the whole list and rebinds each row whose emojiId equals the resource id, so those
     * rows retry loading the animation now that the callback can supply it. emojiRes must not be
     * null because its id is read on every pass.
     */
    public void notifyEmojiChanged(EmojiRes emojiRes) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            if (messages.get(i).emojiId == emojiRes.getId()) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Callbacks from this adapter's click handlers. Every position argument is the tag written
     * during the row's last bind, so it reflects the list as it was then.
     */
    public interface ChatActionListener {

        void onPortraitClick(boolean isSend);

        void onResendClick(View v, int position);

        void onInviteClick(View v, int position);

        void onAvatarClick(View v, int position);

        void onShareClick(View v, int position);

        void onClanClick(View v, int position);

        void onItemLongClick(View v, int position);

    }


    private static class AvatarViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView nameText;
        TextView msgText;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_avatar_bubble);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_avatar_cover);
            nameText = (TextView) itemView.findViewById(R.id.item_private_chat_avatar_name);
            msgText = (TextView) itemView.findViewById(R.id.item_private_chat_avatar_msg);
        }
    }

    /**
     * The two static labels are set once here because they do not change per row.
     */
    private static class FriendCardViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        TextView titleText;
        HeadPortraitView icon;
        TextView nameText;
        RelativeLayout focusLayout;
        RelativeLayout cardLayout;

        public FriendCardViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            titleText = (TextView) itemView.findViewById(R.id.item_private_chat_title);
            icon = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_private_chat_name);
            focusLayout = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_focus);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_rl);
            TextView tv_1 = (TextView) itemView.findViewById(R.id.tv_go_to_see);
            TextView tv_2 = (TextView) itemView.findViewById(R.id.tv_focus);
            tv_1.setText(
                    ResourceHelper.getInstance().getString(R.string.go_to_see));
            tv_2.setText(
                    ResourceHelper.getInstance().getString(R.string.focus));
        }
    }

    /**
     * Non-static so the constructor can read getBubbleTextSize and selfIsVip from the adapter. The
     * VIP background is set once when the holder is created, and bindTextSend may later replace it
     * with a noble bubble.
     */
    private class TextSendViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        TextView bubble;
        ProgressBar progress;
        ImageView failedImage;

        public TextSendViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (TextView) itemView.findViewById(R.id.item_private_chat_text_bubble);
            progress = (ProgressBar) itemView.findViewById(R.id.item_private_chat_text_send_progress);
            failedImage = (ImageView) itemView.findViewById(R.id.item_private_chat_text_send_failed);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, getBubbleTextSize());
            if (selfIsVip) {
                bubble.setBackgroundResource(R.drawable.bubble_chat_vip_my);
            }
        }
    }

    /**
     * The failed icon shares the text-send failed id, which lets onClick treat a tap on it as a
     * resend for emoji rows too.
     */
    private static class EmojiSendViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        WrapSVGAImageView emojiView;
        ProgressBar progress;
        ImageView failedImage;

        public EmojiSendViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            emojiView = (WrapSVGAImageView) itemView.findViewById(R.id.item_private_chat_emoji);
            progress = (ProgressBar) itemView.findViewById(R.id.item_private_chat_text_send_progress);
            failedImage = (ImageView) itemView.findViewById(R.id.item_private_chat_text_send_failed);
        }
    }

    private static class EmojiReceiveViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        WrapSVGAImageView emojiView;

        public EmojiReceiveViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            emojiView = (WrapSVGAImageView) itemView.findViewById(R.id.item_private_chat_emoji);
        }
    }

    /**
     * Non-static because it reads the adapter's otherIsVip when created. A holder created before
     * setCurrentUser gets the VIP bubble only later, from bindTextReceive.
     */
    private class TextReceiveViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        TextView bubble;

        public TextReceiveViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (TextView) itemView.findViewById(R.id.item_private_chat_text_bubble);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, getBubbleTextSize());
            if (otherIsVip) {
                bubble.setBackgroundResource(R.drawable.bubble_chat_vip);
            }
        }
    }

    /**
     * Holds a single text view; bindTimestamp writes the message body into it.
     */
    private static class TimestampViewHolder extends RecyclerView.ViewHolder {

        TextView timestampText;

        public TimestampViewHolder(View itemView) {
            super(itemView);
            timestampText = (TextView) itemView.findViewById(R.id.item_private_chat_timestamp_tv);
        }
    }

    /**
     * goText carries two tags: the plain tag holds the view type and the keyed tag holds the link
     * URL for type 25.
     */
    private static class VipOvertimeViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        TextView tipText;
        TextView goText;
        RelativeLayout container;

        public VipOvertimeViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            tipText = (TextView) itemView.findViewById(R.id.item_private_chat_vip_tv);
            goText = (TextView) itemView.findViewById(R.id.item_private_chat_vip_go);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_im);
        }
    }

    /**
     * The sent bubble background and the invite label are fixed per holder, so they are set once
     * here rather than on every bind.
     */
    private static class InviteSendViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView roomIdText;

        public InviteSendViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_invite_bubble);
            bubble.setBackgroundResource(R.drawable.bg_immessage_send_web);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_invite_send_cover);
            roomIdText = (TextView) itemView.findViewById(R.id.item_private_chat_invite_send_roomid);
            TextView inviteTextView = (TextView) itemView.findViewById(R.id.item_private_chat_invite_send_text);
            inviteTextView.setText(
                    ResourceHelper.getInstance().getString(R.string.i_am_in_ktv_room));
        }
    }

    /**
     * Shared by sent and received clan cards; the layouts differ but the view ids are the same.
     */
    private static class ClanShareViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView titleText;
        TextView contentText;

        public ClanShareViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_clan_bubble);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_share_clan_cover);
            titleText = (TextView) itemView.findViewById(R.id.item_private_chat_share_clan_title);
            contentText = (TextView) itemView.findViewById(R.id.item_private_chat_share_clan_content);
        }
    }

    /**
     * Same fields as InviteSendViewHolder, but with the received bubble background and the
     * receive-side cover and room id views.
     */
    private static class InviteReceiveViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView roomIdText;

        public InviteReceiveViewHolder(View itemView) {
            super(itemView);
            TextView inviteTextView = (TextView) itemView.findViewById(R.id.item_private_chat_invite_receive_text);
            inviteTextView.setText(
                    ResourceHelper.getInstance().getString(R.string.i_am_in_ktv_room));
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_invite_bubble);
            bubble.setBackgroundResource(R.drawable.bg_immessage_receive_web);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_invite_receive_cover);
            roomIdText = (TextView) itemView.findViewById(R.id.item_private_chat_invite_receive_roomid);
        }
    }

    /**
     * tagText may be null if the inflated layout lacks that id, which is why the binders check it
     * before use. The level badge is found by the generic id level.
     */
    private static class ShareSendViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView songText;
        TextView singerText;
        TextView tagText;
        ImageView levelImage;

        public ShareSendViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_bubble);
            bubble.setBackgroundResource(R.drawable.bg_immessage_send_web);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_share_send_cover);
            songText = (TextView) itemView.findViewById(R.id.item_private_chat_share_send_song);
            singerText = (TextView) itemView.findViewById(R.id.item_private_chat_share_send_singer);
            tagText = (TextView) itemView.findViewById(R.id.item_private_chat_share_tag_tv);
            levelImage = (ImageView) itemView.findViewById(R.id.level);
        }
    }


    /**
     * Gives each item 14dp at the left and right and 8dp at the top and bottom. Two adjacent
     * messages are therefore 16dp apart, since each adds 8dp. Left and right are equal, so
     * mirroring for right-to-left layouts gives the same result.
     */
    public static class SpacingDecoration extends RtlAwareItemDecoration {
        private int verticalSpacing;
        private int horizontalSpacing;

        public SpacingDecoration() {
            HSingApplication.getInstance();
            verticalSpacing = ScreenUtil.dpToPx(8);
            horizontalSpacing = ScreenUtil.dpToPx(14);
        }

        @Override
        public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Ignores the item's position, so the first and last rows get the same 8dp at their
            // outer edges as every other row.
            outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
        }
    }


    private static class ShareReceiveViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView songText;
        TextView singerText;
        TextView tagText;
        ImageView levelImage;

        public ShareReceiveViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_bubble);
            bubble.setBackgroundResource(R.drawable.bg_immessage_receive_web);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_share_receive_cover);
            songText = (TextView) itemView.findViewById(R.id.item_private_chat_share_receive_song);
            singerText = (TextView) itemView.findViewById(R.id.item_private_chat_share_receive_singer);
            tagText = (TextView) itemView.findViewById(R.id.item_private_chat_share_tag_tv);
            levelImage = (ImageView) itemView.findViewById(R.id.level);
        }
    }

    /**
     * bindWebShare fills this holder for both directions; the image view's id is the one onClick
     * matches to open the banner page.
     */
    public static class WebShareViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        TextView titleText;
        TextView contentText;
        ImageView image;
        TextView tagText;

        public WebShareViewHolder(View itemView) {
            super(itemView);
            portrait = (HeadPortraitView) itemView.findViewById(R.id.item_private_chat_portrait);
            titleText = (TextView) itemView.findViewById(R.id.item_private_chat_share_web_title_tv);
            contentText = (TextView) itemView.findViewById(R.id.item_private_chat_share_web_content_tv);
            image = (ImageView) itemView.findViewById(R.id.item_private_chat_share_web_iv);
            tagText = (TextView) itemView.findViewById(R.id.item_private_chat_share_web_tag_tv);
        }

    }

    /**
     * Fields are found without casts through the generic findViewById. entryText is shown only for
     * subtype 11 in bindCherishMessage.
     */
    public static class CherishViewHolder extends RecyclerView.ViewHolder {

        HeadPortraitView portrait;
        TextView contentText;
        TextView timeText;
        TextView moneyText;
        View line;
        TextView typeText;
        TextView entryText;

        public CherishViewHolder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.item_private_chat_portrait);
            contentText = itemView.findViewById(R.id.item_private_chat_cherish_content);
            timeText = itemView.findViewById(R.id.item_private_chat_cherish_time);
            moneyText = itemView.findViewById(R.id.item_private_chat_cherish_money);
            line = itemView.findViewById(R.id.item_private_chat_cherish_line);
            typeText = itemView.findViewById(R.id.item_private_chat_cherish_type);
            entryText = itemView.findViewById(R.id.item_private_chat_cherish_entry);
        }
    }

    /**
     * media 消息发送类型viewHolder
     */
    public static class MediaSendViewHolder extends RecyclerView.ViewHolder {
        /**
         * fileView draws the file content itself when onBindViewHolder calls its bind method.
         */
        HeadPortraitView portrait;
        IMFileView fileView;

        public MediaSendViewHolder(View itemView) {
            super(itemView);
            // 用户Logo
            portrait = itemView.findViewById(R.id.item_private_chat_portrait);
            // 图片等
            fileView = itemView.findViewById(R.id.mIMFileView);
        }
    }

    /**
     * media接受消息的类型viewHolder
     */
    public static class MediaReceiveViewHolder extends RecyclerView.ViewHolder {
        /**
         * Mirrors MediaSendViewHolder with the receive-side layout; the portrait is set through
         * bindOtherPortrait.
         */
        HeadPortraitView portrait;
        IMFileView fileView;

        public MediaReceiveViewHolder(View itemView) {
            super(itemView);
            // 用户Logo
            portrait = itemView.findViewById(R.id.item_private_chat_portrait);
            // 图片等
            fileView = itemView.findViewById(R.id.mIMFileView);
        }
    }


}
