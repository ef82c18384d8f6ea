/*
 * Turns live-room callbacks and the user's own chat input into LiveMsgItem objects and routes them
 * to observable streams for the room UI. Most items pass through addMsgItem, which cleans their
 * text and then either posts them at once on the single-message stream or appends them to two
 * buffers. A 500 ms timer started in the constructor drains one buffer into a list update, while
 * the other buffer is itself the value of the pending-list stream. Repeated gifts of one session
 * from one sender are folded into a single entry with a rising count. Server JSON arriving through
 * onLiveCommMsg is parsed by notifyPlayMsg and sent by msg_type to the chat, high-priority, award
 * or special streams or to the event bus.
 */
package com.quavovo.hsing.room.live.viewmodel;

import JNI.pack.LiveRoomJNI;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelLazy;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.mvvm.viewmodels.EmojiViewModel;
import com.quavovo.hsing.model.EmojiRes;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.TreasureResultBean;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.LiveRoomListener;
import com.quavovo.hsing.room.live.base.SchedulerTransformers;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.bean.LiveMsgItem;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.utils.CappedList;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.NetworkUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.views.CustomToast;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.text.Regex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most listener callbacks here only forward to the listener's DefaultImpls; the ones that build
 * messages carry their own logic on top of, or instead of, the default.
 */
public final class LiveMsgViewModel extends ViewModel implements LiveRoomListener {
    /**
     * Resolves LiveRoomResultViewModel through the shared store and factory providers on first
     * getValue, so the lookup happens only when an emoji error tip needs it.
     */
    private final Lazy viewModelLazy;
    /**
     * Items posted one at a time, outside the 500 ms batching: subtypes 5 and 9 from addMsgItem;
     * singleMsgLive is the same object typed as read-only LiveData.
     */
    private final MutableLiveData<LiveMsgItem> singleMsgData;
    private final LiveData<LiveMsgItem> singleMsgLive;
    /**
     * Receives a fresh copy of bufferList on each timer tick that found it non-empty.
     */
    private final MutableLiveData<List<LiveMsgItem>> listMsgData;
    private final LiveData<List<LiveMsgItem>> listMsgLive;
    /**
     * Its value is msgBuffer itself, set once in the constructor; later additions mutate that list
     * without a new setValue, so observers see the growth only when they read the list again.
     */
    private final MutableLiveData<List<LiveMsgItem>> pendingListData;
    private final LiveData<List<LiveMsgItem>> pendingListLive;
    /**
     * Written within this class only by setEnabled, but the getter hands out the mutable object.
     */
    private final MutableLiveData<Boolean> enabledData;
    /**
     * High-priority gift broadcasts (TYPE_GIFT_HIGH) skip the chat buffers and are posted straight
     * here.
     */
    private MutableLiveData<LiveMsgItem> highPriorityData;
    private final LiveData<LiveMsgItem> highPriorityLive;
    /**
     * Set only for treasure messages with award_type 500 whose uid is the current user.
     */
    private MutableLiveData<LiveMsgItem> awardData;
    private final LiveData<LiveMsgItem> awardLive;
    /**
     * Shared by special gifts, tarot wins, gift-value and treasure-result items, each posted
     * directly; being LiveData, it keeps only the latest, so an inactive observer sees just the
     * last of several posts.
     */
    private MutableLiveData<LiveMsgItem> specialData;
    private final LiveData<LiveMsgItem> specialLive;
    /**
     * Chat history created with the argument 101; it receives every buffered item and is the value
     * of pendingListData.
     */
    private final CappedList<LiveMsgItem> msgBuffer;
    /**
     * Items added since the last timer tick; the interval subscriber drains and clears it.
     */
    private final ArrayList<LiveMsgItem> bufferList;
    /**
     * Gift messages that mergeGiftMsg may fold later items into; searched newest first and emptied
     * only by clearMsgLists.
     */
    private final ArrayList<LiveMsgItem> giftMsgList;
    /**
     * msg_type codes recognized by notifyPlayMsg, assigned in the constructor; any other code is
     * parsed but matches no branch.
     */
    private final int TYPE_TOAST;
    private final int TYPE_MSG;
    private final int TYPE_SLOGAN;
    private final int TYPE_GIFT;
    private final int TYPE_GIFT_HIGH;
    private final int TYPE_GIFT_SPECIAL;
    private final int TYPE_GUARD;
    private final int TYPE_TAROT;
    private final int TYPE_EMOJI;
    private final int TYPE_GIFT_NAME;
    private final int TYPE_GIFT_VALUE;
    private final int TYPE_TREASURE;
    private final int TYPE_GIFT_IDS;
    private final int TYPE_TREASURE_RESULT;
    /**
     * Subscription to the 500 ms drain timer, disposed in onCleared.
     */
    private Disposable timerDisposable;

    /**
     * Returns the mutable LiveData, so callers can set the flag directly as well as through
     * setEnabled.
     */
    public final MutableLiveData<Boolean> getEnabledData() {
        return this.enabledData;
    }

    public final LiveData<List<LiveMsgItem>> getListLive() {
        return this.listMsgLive;
    }

    public final LiveData<List<LiveMsgItem>> getPendingListLive() {
        return this.pendingListLive;
    }

    public final LiveData<LiveMsgItem> getSingleMsgLive() {
        return this.singleMsgLive;
    }

    public final LiveData<LiveMsgItem> getHighPriorityLive() {
        return this.highPriorityLive;
    }

    public final LiveData<LiveMsgItem> getAwardLive() {
        return this.awardLive;
    }

    public final LiveData<LiveMsgItem> getSpecialLive() {
        return this.specialLive;
    }

    /**
     * Casts the lazily resolved value; the first call triggers the lookup.
     */
    private final LiveRoomResultViewModel getDialogViewModel() {
        return (LiveRoomResultViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Shows a toast and stops when offline or when the current user's role is 2000; if the current
     * user is not found through LiveRoomJNI, nothing is shown or sent. A null toUser sends with
     * target uid 0.
     */
    public final void sendMessage(LRoomUserInfo toUser, String content) {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(HSingApplication.getContext(),
                    ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }
        LRoomUserInfo self = LiveRoomJNI.findLRoomUserInfo(HSingApplication.getContext().getUid());
        if (self != null) {
            if (self.role == 2000) {
                CustomToast.showPlainText(HSingApplication.getContext(),
                        ResourceHelper.getInstance().getString(R.string.you_ban_to_post));
                return;
            }
            int toUid = toUser != null ? toUser.uid : 0;
            // Only a truly empty string stops here; whitespace-only input passes, is trimmed to
            // empty below, and then addMsgItem drops the local copy because subtype 0 with empty
            // content returns early.
            if (content.length() == 0) {
                return;
            }

            // Line breaks become spaces in three passes: CR followed by one or more LFs, then runs
            // of CR, then runs of LF. For example a\r\n\nb becomes "a b", while a\n\r\nb becomes
            // "a  b" with two spaces, because the LF before the CR is replaced in a separate pass.
            String singleLine = new Regex("\r\n+").replace(content, " ");
            singleLine = new Regex("\r+").replace(singleLine, " ");
            CharSequence text = new Regex("\n+").replace(singleLine, " ");

            // trim characters <= ' ' from both ends
            boolean startFound = false;
            int end = text.length() - 1;
            int start = 0;

            while (start <= end) {
                int index;
                // Until the first non-blank character is found the loop moves start forward; after
                // that it only moves end backward, so each pass looks at one end.
                if (!startFound) {
                    index = start;
                } else {
                    index = end;
                }

                boolean isBlank = text.charAt(index) <= ' ';

                if (!startFound) {
                    if (!isBlank) {
                        startFound = true;
                    } else {
                        ++start;
                    }
                } else {
                    if (!isBlank) {
                        break;
                    }

                    --end;
                }
            }

            // For "  hi " start stops at 2 and end at 3, giving "hi"; if every character is blank,
            // start passes end and exits equal to end + 1, giving an empty string.
            String trimmed = text.subSequence(start, end + 1).toString();
            // The sender's own copy is added as subtype 0 before the same trimmed text is handed
            // to LiveRoomJNI.sendText.
            this.addMsgItem(new LiveMsgItem(self, toUser, trimmed, 0, 0, null, null, 0, null, null, null, null, 0,
                    null, 0, 0, null, 131056, null));
            LiveRoomJNI.sendText(toUid, trimmed);
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public final void setEnabled(boolean enabled) {
        this.enabledData.setValue(enabled);
    }

    /**
     * Cleans content and routes the item: subtypes 0, 2 and 6 are dropped when empty, 5 is merged
     * with an earlier gift, 5 and 9 are posted singly, and every other subtype is buffered even
     * with null content. Posting uses setValue, so every caller must run on the main thread.
     */
    public final void addMsgItem(LiveMsgItem msgItem) {
        String content = msgItem.content;
        String cleaned = null;
        if (content != null) {
            // strip direction marks and wide spaces
            String stripped = new Regex("\\u200E").replace(content, "");
            stripped = new Regex("\\u202E").replace(stripped, "");
            stripped = new Regex("\\u3000").replace(stripped, "");
            cleaned = new Regex("\\u2003").replace(stripped, "");
        }

        // A null content stays null; the emptiness check below treats null and empty alike.
        msgItem.content = cleaned;
        boolean buffered;
        switch (msgItem.subType) {
            case 0:
            case 2:
            case 6:
                if (TextUtils.isEmpty(msgItem.content)) {
                    return;
                }
                buffered = true;
                break;
            case 5:
                // The result may be an earlier item with its count raised; that same object is
                // posted again so observers can refresh the entry already shown.
                msgItem = this.mergeGiftMsg(msgItem);
                buffered = false;
                break;
            case 9:
                buffered = false;
                break;
            default:
                buffered = true;
                break;
        }

        // Buffered items go to both lists: msgBuffer keeps the running history and bufferList
        // holds only what the next timer tick will publish.
        if (buffered) {
            this.msgBuffer.add(msgItem);
            this.bufferList.add(msgItem);
        } else {
            this.singleMsgData.setValue(msgItem);
        }
    }

    /**
     * Returns the item to display: a new gift is recorded and returned as is, while a repeat from
     * the same sender in the same session updates the newest matching earlier item and returns
     * that instead. Sessions that are empty or equal to "1" never merge and are always recorded as
     * new.
     */
    private final LiveMsgItem mergeGiftMsg(LiveMsgItem item) {
        if (TextUtils.isEmpty(item.giftSession)) {
            this.giftMsgList.add(item);
            return item;
        } else if (TextUtils.equals("1", item.giftSession)) {
            this.giftMsgList.add(item);
            return item;
        } else {
            // search from the newest gift message for one of the same session and sender
            int index = this.giftMsgList.size();

            int current;
            // current is index - 1, so the walk runs from the last element down to 0; for a list
            // of three it checks 2, 1, then 0 and stops.
            while ((current = index - 1) >= 0) {
                LiveMsgItem existing = this.giftMsgList.get(current);
                // Items enter giftMsgList only from the subtype 5 branch of addMsgItem, so this
                // check passes unless an item's subtype was changed later.
                if (existing.subType == 5) {
                    String session = existing.giftSession;
                    LRoomUserInfo sender = existing.fromUser;
                    if (TextUtils.equals(item.giftSession, session)) {
                        if (sender != null && item.fromUser != null && item.fromUser.uid == sender.uid) {
                            // The count grows by one per repeat, not by the repeat's own giftNum;
                            // an item at 1 followed by two repeats from the same uid in its
                            // session ends at 3, and its content is rebuilt with that number.
                            existing.giftNum += 1;
                            String format = HSingApplication.getResString(R.string.send_gift_to);
                            Object[] args = new Object[]{item.fromUser.nick,
                                    item.toUser != null ? item.toUser.nick : "", item.giftName,
                                    existing.giftNum};
                            existing.content = TextUtil.format2(format, args);
                            return existing;
                        }
                    }
                }

                index = current;
            }

            // No match in the whole list, so this item starts its own entry that later repeats can
            // merge into.
            this.giftMsgList.add(item);
            return item;
        }
    }

    /**
     * Called from onCleared; empties both buffers and the gift merge history.
     */
    private final void clearMsgLists() {
        this.bufferList.clear();
        this.msgBuffer.clear();
        this.giftMsgList.clear();
    }

    /**
     * Parses a JSON envelope with msg_type, msg_body and an optional msg_area, then dispatches the
     * body by type. A JSONException in the envelope or in a branch's body ends handling of that
     * message with a printed stack trace.
     */
    private final void notifyPlayMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            LogUtil.logInfo("LiveMsgViewModel", "notifyPlayMsg -> " + msg);
            JSONObject msgJson = new JSONObject(msg);
            int msgType = msgJson.optInt("msg_type");
            String msgBody = msgJson.optString("msg_body");
            boolean hasArea = !TextUtils.isEmpty(msgJson.optString("msg_area"));
            Log.e("LiveMsgViewModel", msg);
            if (hasArea) {
                // area messages carry one body per language
                try {
                    // An area body is an object keyed by language code; if the current language
                    // has no entry, or the body is not a JSON object, the original msg_body is
                    // kept.
                    String localized = new JSONObject(msgBody).optString(LocaleUtils.getCurrentLanguage());
                    if (!TextUtils.isEmpty(localized)) {
                        msgBody = localized;
                    }
                } catch (JSONException ignored) {
                }
            }

            // An unknown msg_type falls through every branch, so the message is logged and
            // otherwise dropped.
            if (msgType == this.TYPE_TOAST) {
                String toast = new JSONObject(msgBody).optString("toast");
                if (!TextUtils.isEmpty(toast)) {
                    CustomToast.showPlainText(HSingApplication.getContext(), toast);
                }
            } else if (msgType == this.TYPE_MSG) {
                String text = new JSONObject(msgBody).optString("msg");
                // Subtype 6 is buffered, or dropped if msg is missing or empty.
                this.addMsgItem(new LiveMsgItem(null, null, text, 6, 0, null, null, 0, null, null, null, null, 0, null,
                        0, 0, null, 131056, null));
            } else if (msgType == this.TYPE_SLOGAN) {
                JSONObject body = new JSONObject(msgBody);
                body.optInt("uid");
                int rid = body.optInt("rid");
                // Slogan and system text are joined by a newline that stays in place, since only
                // sendMessage collapses line breaks; the user shown is whatever LiveRoomJNI
                // returns for rid.
                String text = body.optString("slogan") + "\n" + body.optString("system_msg");
                LRoomUserInfo user = LiveRoomJNI.getLRoomUserInfo(rid);
                this.addMsgItem(new LiveMsgItem(user, null, text, 17, 0, null, null, 0, null, null, null, null, 0, null,
                        0, 0, null, 131056, null));
            } else if (msgType == this.TYPE_GIFT || msgType == this.TYPE_GIFT_HIGH
                    || msgType == this.TYPE_GIFT_SPECIAL) {
                JSONObject body = new JSONObject(msgBody);
                body.optInt("gift_id");
                String giftName = body.optString("gift_name");
                String giftImg = body.optString("gift_img");
                int giftNum = body.optInt("gift_num");
                int sendUid = body.optInt("send_uid");
                int rewardCoins = body.optInt("reward_coins");
                LRoomUserInfo sender = LiveRoomJNI.getLRoomUserInfo(sendUid);
                // One item, three destinations: TYPE_GIFT joins the chat buffer as subtype 18,
                // while TYPE_GIFT_HIGH and TYPE_GIFT_SPECIAL are posted directly and skip
                // addMsgItem's text cleanup.
                LiveMsgItem item = new LiveMsgItem(sender, null, null, 18, 0, giftName, giftImg, giftNum, null, null,
                        null, null, rewardCoins, null, 0, 0, null, 126736, null);
                if (msgType == this.TYPE_GIFT) {
                    this.addMsgItem(item);
                } else if (msgType == this.TYPE_GIFT_HIGH) {
                    this.highPriorityData.setValue(item);
                } else if (msgType == this.TYPE_GIFT_SPECIAL) {
                    this.specialData.setValue(item);
                }
            } else if (msgType == this.TYPE_GUARD) {
                JSONObject body = new JSONObject(msgBody);
                body.optInt("uid");
                int rid = body.optInt("rid");
                String guardMsg = body.optString("guard_msg");
                LRoomUserInfo user = LiveRoomJNI.getLRoomUserInfo(rid);
                // Subtype 23 is buffered through the default case of addMsgItem.
                this.addMsgItem(new LiveMsgItem(user, null, guardMsg, 23, 0, null, null, 0, null, null, null, null, 0,
                        null, 0, 0, null, 131056, null));
            } else if (msgType == this.TYPE_TAROT) {
                JSONObject body = new JSONObject(msgBody);
                int uid = body.optInt("uid");
                String nick = body.optString("nick");
                int coinsWon = body.optInt("coins_won");
                int luckyCardId = body.optInt("lucky_card_id");
                // The user is built from the message's uid and nick rather than looked up through
                // LiveRoomJNI.
                LRoomUserInfo user = new LRoomUserInfo();
                user.nick = nick;
                user.uid = uid;
                // The card image is found by name; lucky_card_id 3, for instance, resolves the
                // resource named tarot_3.
                int cardRes = ResourceLookup.getResId("tarot_" + luckyCardId);
                LiveMsgItem item = new LiveMsgItem(user, null, null, 22, 0, null, null, 0, null, null, null, null,
                        coinsWon, null, cardRes, 0, null, 110576, null);
                this.specialData.setValue(item);
            } else if (msgType == this.TYPE_EMOJI) {
                // Carries no text; subtype 25 reaches the default case of addMsgItem, so it is
                // buffered despite null content.
                this.addMsgItem(new LiveMsgItem(null, null, null, 25, 0, null, null, 0, null, null, null, null, 0, null,
                        0, 0, null, 131056, null));
            } else if (msgType == this.TYPE_GIFT_NAME) {
                JSONObject body = new JSONObject(msgBody);
                int uid = body.optInt("uid");
                body.optString("nick");
                String giftName = body.optString("gift_name");
                LRoomUserInfo user = LiveRoomJNI.getLRoomUserInfo(uid);
                // Subtype 24 also carries no text and is buffered; only the gift name and
                // looked-up user travel with it.
                this.addMsgItem(new LiveMsgItem(user, null, null, 24, 0, giftName, null, 0, null, null, null, null, 0,
                        null, 0, 0, null, 131024, null));
            } else if (msgType == this.TYPE_GIFT_VALUE) {
                JSONObject body = new JSONObject(msgBody);
                int uid = body.optInt("uid");
                String nick = body.optString("nick");
                String giftName = body.optString("gift_name");
                int giftNum = body.optInt("gift_num");
                String giftImg = body.optString("gift_img");
                int giftValue = body.optInt("gift_value");
                LRoomUserInfo user = LiveRoomJNI.getLRoomUserInfo(uid);
                // The nick from the message travels beside the looked-up user, and gift_value
                // takes the constructor position the gift branches use for reward_coins.
                LiveMsgItem item = new LiveMsgItem(user, null, null, 26, 0, giftName, giftImg, giftNum, null, null,
                        null, null, giftValue, null, 0, 0, nick, 61200, null);
                this.specialData.setValue(item);
            } else if (msgType == this.TYPE_TREASURE) {
                JSONObject body = new JSONObject(msgBody);
                int type = body.optInt("type");
                body.optInt("rid");
                int uid = body.optInt("uid");
                String userName = body.optString("user_name");
                int awardType = body.optInt("award_type");
                int countAward = body.optInt("count_award");
                int num = body.optInt("num");
                int giftId = body.optInt("gift_id");
                String giftTitle = body.optString("gift_title");
                String text = body.optString("text");
                LRoomUserInfo user = LiveRoomJNI.getLRoomUserInfo(uid);
                LiveMsgItem item = new LiveMsgItem(user, null, text, 27, type, giftTitle, null, num, null, null, null,
                        null, awardType, null, giftId, countAward, userName, 12096, null);
                LogUtil.logDebug("treasure_live", "msgBody:" + msgBody);
                // type 1 is shown only to the user named by uid and type 2 only to everyone else;
                // award_type 500 for the current user also posts to awardData independently of
                // type, so one message can reach both.
                if (type == 1) {
                    HSingApplication application = HSingApplication.getContext();
                    if (uid == application.getUid()) {
                        this.addMsgItem(item);
                    }
                }

                if (type == 2) {
                    HSingApplication application = HSingApplication.getContext();
                    if (uid != application.getUid()) {
                        this.addMsgItem(item);
                    }
                }

                if (awardType == 500) {
                    HSingApplication application = HSingApplication.getContext();
                    if (uid == application.getUid()) {
                        this.awardData.setValue(item);
                    }
                }
            } else if (msgType == this.TYPE_GIFT_IDS) {
                LogUtil.logDebug("treasure_live", "msgBody:" + msgBody);
                // When gift_ids is absent optJSONArray yields null, and the event carries null.
                JSONArray giftIds = new JSONObject(msgBody).optJSONArray("gift_ids");
                EventBus.EventMessage event = new EventBus.EventMessage(6165);
                event.data = giftIds;
                EventBus.getInstance().post(event);
            } else if (msgType == this.TYPE_TREASURE_RESULT) {
                LogUtil.logDebug("treasure_live", "msgBody:" + msgBody);
                // The same TreasureResultBean goes to the event bus as event 6166 and inside the
                // subtype 28 item posted on specialData.
                TreasureResultBean result = new Gson().fromJson(msgBody, TreasureResultBean.class);
                EventBus.EventMessage event = new EventBus.EventMessage(6166);
                event.data = result;
                EventBus.getInstance().post(event);
                LiveMsgItem item = new LiveMsgItem(null, null, null, 28, 0, null, null, 0, null, result, null, null, 0,
                        null, 0, 0, null, 130544, null);
                this.specialData.setValue(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtype 9 skips the buffers and is posted singly through singleMsgData.
     */
    private final void addEnterRoomMsg(LRoomUserInfo user) {
        String text = ResourceHelper.getInstance().getString(R.string.who_enter_room);
        this.addMsgItem(new LiveMsgItem(user, null, text, 9, 0, null, null, 0, null, null, null, null, 0, null, 0, 0,
                null, 131056, null));
    }

    /**
     * Adds a subtype 16 item only when the fans level is above zero and the group name is
     * non-empty; a null user or null propers leaves fansLevel null, so user is never dereferenced
     * in that case.
     */
    private final void addCherishJoinMsg(LRoomUserInfo user) {
        System.out.println("addCherishJoinMsg");
        LRoomUserInfo.KProperty propers;
        Integer fansLevel;
        if (user != null && (propers = user.propers) != null) {
            fansLevel = propers.treasure_group_fans_level;
        } else {
            fansLevel = null;
        }

        if (fansLevel != null && fansLevel.intValue() > 0 && !TextUtils.isEmpty(user.propers.treasure_group_name)) {
            this.addMsgItem(new LiveMsgItem(user, null, null, 16, 0, null, null, 0, null, null, null, null, 0, null,
                    0, 0, null, 131056, null));
        }
    }

    /**
     * Forwarding overrides like this one keep the listener's default behavior unchanged.
     */
    @Override
    public void onLiveCloseCallList(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCloseCallList(this, user, json);
    }

    @Override
    public void onLiveApplyCall(LRoomUserInfo user) {
        LiveRoomListener.DefaultImpls.onLiveApplyCall(this, user);
    }

    /**
     * Each arrival yields an enter message and possibly a join message; an owner welcome is added
     * when on_welcome_join is 1 and the user is neither the owner nor the current user, whose
     * welcome comes from onLiveRoomJoined.
     */
    @Override
    public void onLiveUserAdd(LRoomUserInfo user, JSONObject json) {
        this.addEnterRoomMsg(user);
        this.addCherishJoinMsg(user);
        LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
        if (user != null && roomInfo != null && user.uid != roomInfo.getOwner()) {
            LRoomInfo.KProperty propers = roomInfo.getPropers();
            if (propers.getOn_welcome_join() == 1) {
                int uid = user.uid;
                HSingApplication application = HSingApplication.getContext();
                if (uid != application.getUid()) {
                    LRoomUserInfo owner = LiveRoomJNI.getLRoomUserInfo((int) roomInfo.getOwner());
                    // The empty content is not dropped because subtype 19 is not 0, 2 or 6; the
                    // welcome text rides in stageAssistMsg.
                    LiveMsgItem item = new LiveMsgItem(owner, user, "", 19, 0, null, null, 0, null, null, null, null,
                            0, null, 0, 0, null, 131056, null);
                    String welcomeJoin = roomInfo.getPropers().getWelcome_join();
                    item.stageAssistMsg = welcomeJoin;
                    this.addMsgItem(item);
                }
            }
        }
    }

    @Override
    public void onLiveRedPacketFinish(LiveRoomRedPacket redPacket, int value1, int value2) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketFinish(this, redPacket, value1, value2);
    }

    @Override
    public void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket redPacket, int value1, int value2) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketFinish(this, redPacket, value1, value2);
    }

    @Override
    public void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketNotify(this, redPacket, json);
    }

    @Override
    public void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> redPackets, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketList(this, redPackets, json);
    }

    @Override
    public void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> redPackets, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketsUpdate(this, redPackets, json);
    }

    @Override
    public void onLiveSendAnchorGiftPacketResult(int code, String msg, LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendAnchorGiftPacketResult(this, code, msg, redPacket, json);
    }

    @Override
    public void onLiveSendRedPacketResult(int code, String msg, LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendRedPacketResult(this, code, msg, redPacket, json);
    }

    @Override
    public void onLiveRedPacket(LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRedPacket(this, redPacket, json);
    }

    @Override
    public void onLiveContribUsers(int value1, int value2, List<LRoomUserInfo> users) {
        LiveRoomListener.DefaultImpls.onLiveContribUsers(this, value1, value2, users);
    }

    @Override
    public void onLiveContribTop(List<LRoomUserInfo> users, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveContribTop(this, users, json);
    }

    @Override
    public void onLiveCallList(List<LRoomUserInfo> users, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCallList(this, users, json);
    }

    /**
     * After the default handler, a current user who is not the owner gets the owner's welcome item
     * when on_welcome_join is 1.
     */
    @Override
    public void onLiveRoomJoined(int code, JSONObject json, List<LRoomUserInfo> users) {
        LiveRoomListener.DefaultImpls.onLiveRoomJoined(this, code, json, users);
        LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
        HSingApplication application = HSingApplication.getContext();
        LRoomUserInfo self = LiveRoomJNI.getLRoomUserInfo(application.getUid());
        if (self != null && roomInfo != null && self.uid != roomInfo.getOwner()) {
            LRoomInfo.KProperty propers = roomInfo.getPropers();
            if (propers.getOn_welcome_join() == 1) {
                LRoomUserInfo owner = LiveRoomJNI.getLRoomUserInfo((int) roomInfo.getOwner());
                LiveMsgItem item = new LiveMsgItem(owner, self, "", 19, 0, null, null, 0, null, null, null, null, 0,
                        null, 0, 0, null, 131056, null);
                String welcomeJoin = roomInfo.getPropers().getWelcome_join();
                item.stageAssistMsg = welcomeJoin;
                this.addMsgItem(item);
            }
        }

        // An empty object has no "content" key. This call only runs the listener's default
        // onLiveCommMsg and then stops.
        this.onLiveCommMsg(0, new JSONObject());
    }

    @Override
    public void onLiveCloseCall(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCloseCall(this, user1, user2, json);
    }

    @Override
    public void onLiveCurrentCallInfo(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCurrentCallInfo(this, user1, user2, json);
    }

    @Override
    public void onLiveConfirmApplyCall(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveConfirmApplyCall(this, user1, user2, json);
    }

    @Override
    public void onLiveCancelApplyCall(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCancelApplyCall(this, user1, user2, json);
    }

    @Override
    public void onLiveUserLeft(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserLeft(this, user, json);
    }

    @Override
    public void onLiveFinishNotify(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveFinishNotify(this, user, json);
    }

    @Override
    public void onLiveClearCallList(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveClearCallList(this, user, json);
    }

    @Override
    public void onLiveOpenCallList(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveAnchorOpenLink(this, user, json);
        // A subtype 2 system line built from the anchor_open_link_msg string; it would be dropped
        // only if that string were empty.
        LiveMsgItem item = new LiveMsgItem(null, null, CommonExtKt.getStringRes(R.string.anchor_open_link_msg), 2, 0,
                null, null, 0, null, null, null, null, 0, null, 0, 0, null, 131056, null);
        this.addMsgItem(item);
    }

    @Override
    public void onLiveLuckyBoxResult(int code, String msg, JSONObject json1, JSONObject json2) {
        LiveRoomListener.DefaultImpls.onLiveLuckyBoxResult(this, code, msg, json1, json2);
    }

    @Override
    public void onLiveAddMicQueueItem(LRoomUserInfo user, LMicItem micItem) {
        LiveRoomListener.DefaultImpls.onLiveAddMicQueueItem(this, user, micItem);
    }

    @Override
    public void onLiveMicListUpdate(List<LMicItem> micItems, int value, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveMicListUpdate(this, micItems, value, json);
    }

    @Override
    public void onLiveTurnMicQueueItem(LRoomUserInfo user, int value, LMicItem micItem) {
        LiveRoomListener.DefaultImpls.onLiveTurnMicQueueItem(this, user, value, micItem);
    }

    @Override
    public void onLivePlayMicQueueItem(LRoomUserInfo user, LMicItem micItem1, LMicItem micItem2) {
        LiveRoomListener.DefaultImpls.onLivePlayMicQueueItem(this, user, micItem1, micItem2);
    }

    @Override
    public void onLiveRemoveMicQueueItem(int value1, LRoomUserInfo user, int value2, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRemoveMicQueueItem(this, value1, user, value2, json);
    }

    @Override
    public void onLiveGiftList(int value1, int value2, List<LGiftInfo> gifts) {
        LiveRoomListener.DefaultImpls.onLiveGiftList(this, value1, value2, gifts);
    }

    /**
     * Builds the gift line once and uses it twice: as a subtype 5 item that may merge into an
     * earlier gift of the same session, and, when on_gift_thanks is 1 and the sender is not the
     * owner, as a subtype 21 thanks item from the owner to the sender. A null gift adds nothing.
     */
    @Override
    public void onLiveGiftSent(LGiftInfo gift, LRoomUserInfo fromUser, LRoomUserInfo toUser, int count,
            List<LRoomUserInfo> users, JSONObject json) {
        if (gift != null) {
            String format = HSingApplication.getResString(R.string.send_gift_to);
            Object[] args = new Object[4];
            String toNick = "";
            String fromNick;
            if (fromUser == null || (fromNick = fromUser.nick) == null) {
                fromNick = "";
            }
            args[0] = fromNick;
            if (toUser != null) {
                String nick = toUser.nick;
                if (nick != null) {
                    toNick = nick;
                }
            }
            args[1] = toNick;
            args[2] = gift.getName();
            args[3] = count;
            // Arguments go in order sender nick, receiver nick, gift name, count; a missing user
            // or nick becomes an empty string, so a null toUser gives an empty second argument.
            String content = TextUtil.format2(format, args);
            String session = gift.getSession();
            String name = gift.getName();
            String url = gift.getUrl();
            this.addMsgItem(new LiveMsgItem(fromUser, toUser, content, 5, 0, name, url, count, session, null, null,
                    null, 0, null, 0, 0, null, 130576, null));
            LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
            if (fromUser != null && roomInfo != null && fromUser.uid != roomInfo.getOwner()) {
                LRoomInfo.KProperty propers = roomInfo.getPropers();
                if (propers.getOn_gift_thanks() == 1) {
                    LRoomUserInfo owner = LiveRoomJNI.getLRoomUserInfo((int) roomInfo.getOwner());
                    String thanksSession = gift.getSession();
                    String thanksName = gift.getName();
                    String thanksUrl = gift.getUrl();
                    LiveMsgItem item = new LiveMsgItem(owner, fromUser, content, 21, 0, thanksName, thanksUrl, count,
                            thanksSession, null, null, null, 0, null, 0, 0, null, 130576, null);
                    String giftThanks = roomInfo.getPropers().getGift_thanks();
                    item.stageAssistMsg = giftThanks;
                    this.addMsgItem(item);
                }
            }
        }
    }

    @Override
    public void onLiveOpFailed(int code, String name) {
        LiveRoomListener.DefaultImpls.onLiveOpFailed(this, code, name);
    }

    @Override
    public void onLiveDynamicKey(int code, String msg1, String msg2) {
        LiveRoomListener.DefaultImpls.onLiveMessage(this, code, msg1, msg2);
    }

    @Override
    public void onLiveRoleChanged(LRoomUserInfo user1, int value, LRoomUserInfo user2) {
        LiveRoomListener.DefaultImpls.onLiveRoleChanged(this, user1, value, user2);
    }

    /**
     * Only code 0 adds the owner's follow-thanks item (subtype 20), after the default handler, for
     * a non-owner user and only when on_follow_thanks is 1.
     */
    @Override
    public void onLiveRoomNotify(int code, LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRoomNotify(this, code, user, target, json);
        if (code == 0) {
            LRoomInfo roomInfo = LiveRoomJNI.getLRoomInfo();
            if (user != null && roomInfo != null && user.uid != roomInfo.getOwner()) {
                LRoomInfo.KProperty propers = roomInfo.getPropers();
                if (propers.getOn_follow_thanks() == 1) {
                    LRoomUserInfo owner = LiveRoomJNI.getLRoomUserInfo((int) roomInfo.getOwner());
                    LiveMsgItem item = new LiveMsgItem(owner, user, "", 20, 0, null, null, 0, null, null, null, null,
                            0, null, 0, 0, null, 131056, null);
                    String followThanks = roomInfo.getPropers().getFollow_thanks();
                    item.stageAssistMsg = followThanks;
                    this.addMsgItem(item);
                }
            }
        }
    }

    @Override
    public void onLiveUserKick(LRoomUserInfo user1, LRoomUserInfo user2, int value, String msg, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserKick(this, user1, user2, value, msg, json);
    }

    @Override
    public void onLiveSendGiftResult(int code, String msg, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendGiftResult(this, code, msg, json);
    }

    /**
     * With json present, optString returns an empty string for missing keys, so gifUrl is null
     * only when json is null and the cache entry is written only for a non-empty gif_url.
     */
    @Override
    public void onLiveEmojiNotify(int bid, int emojiId, LRoomUserInfo fromUser, LRoomUserInfo toUser, JSONObject json) {
        EmojiUtil.Emoticon emoticon = new EmojiUtil.Emoticon();
        emoticon.bid = bid;
        emoticon.id = emojiId;
        String gifUrl = null;
        emoticon.name = json != null ? json.optString("name") : null;
        emoticon.picUrl = json != null ? json.optString("pic_url") : null;
        emoticon.resourceUrl = json != null ? json.optString("resource_url") : null;
        if (json != null) {
            gifUrl = json.optString("gif_url");
        }
        emoticon.localUrl = gifUrl;

        if (gifUrl != null && gifUrl.length() != 0) {
            EmojiViewModel.Companion.cacheEmojiRes(new EmojiRes(emojiId, emoticon.name, emoticon.localUrl,
                    emoticon.resourceUrl, emoticon.picUrl));
        }

        // Subtype 13 has no content and is buffered through the default case.
        LiveMsgItem item = new LiveMsgItem(fromUser, toUser, null, 13, 0, null, null, 0, null, null, emoticon, null, 0,
                null, 0, 0, null, 130032, null);
        this.addMsgItem(item);
    }

    @Override
    public void onLiveRoomJoinFailed(int value1, int value2, String text) {
        LiveRoomListener.DefaultImpls.onLiveRoomJoinFailed(this, value1, value2, text);
    }

    /**
     * Only a non-200 code with a non-empty message produces a tip; the first such call also
     * resolves the lazy dialog view model.
     */
    @Override
    public void onLiveEmojiResult(int code, String msg, JSONObject json) {
        if (msg != null && code != 200 && msg.length() > 0) {
            this.getDialogViewModel().postResult(LiveDialogHelper.typeCodes.getTipType(), msg);
        }
    }

    @Override
    public void onLiveUserText(String text, LRoomUserInfo fromUser, LRoomUserInfo toUser, JSONObject json) {
        // Subtype 0, so text that is null or empty after cleanup is dropped.
        this.addMsgItem(new LiveMsgItem(fromUser, toUser, text, 0, 0, null, null, 0, null, null, null, null, 0, null,
                0, 0, null, 131056, null));
    }

    @Override
    public void onLiveSystemMsg(int code, String msg) {
        // Codes other than 1 are ignored.
        if (code == 1) {
            this.addMsgItem(new LiveMsgItem(null, null, msg, 2, 0, null, null, 0, null, null, null, null, 0, null, 0,
                    0, null, 131056, null));
        }
    }

    @Override
    public void onLiveInviteJoin(JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveInviteJoin(this, json);
    }

    @Override
    public void onLiveOpTimeout(int id) {
        LiveRoomListener.DefaultImpls.onLiveOpTimeout(this, id);
    }

    /**
     * Runs the default handler first, then forwards a present content string to notifyPlayMsg. A
     * JSONException here is rethrown unchecked, unlike those inside notifyPlayMsg, which are
     * printed and swallowed.
     */
    @Override
    public void onLiveCommMsg(int id, JSONObject json) {
        try {
            LiveRoomListener.DefaultImpls.onLiveCommMsg(this, id, json);
            Boolean hasContent;
            if (json != null) {
                hasContent = json.has("content");
            } else {
                hasContent = null;
            }

            // hasContent is null only for a null json, which returns here along with a json
            // lacking the key.
            if (hasContent == null || !hasContent) {
                return;
            }
            String content = null;
            if (json != null) {
                content = json.getString("content");
            }

            this.notifyPlayMsg(content);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onLiveOpenBoxResult(int value1, int value2, int value3, int value4, int value5, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveOpenBoxResult(this, value1, value2, value3, value4, value5, json);
    }

    @Override
    public void onLiveRoomInfoChanged() {
        LiveRoomListener.DefaultImpls.onLiveRoomInfoChanged(this);
    }

    @Override
    public void onLiveRoomError() {
        LiveRoomListener.DefaultImpls.onLiveRoomError(this);
    }

    @Override
    protected void onCleared() {
        this.clearMsgLists();
        // Disposing stops the interval, so no drain runs once the view model is cleared.
        this.timerDisposable.dispose();
    }

    /**
     * Wires each read-only LiveData to its mutable source, sets the msg_type codes, publishes
     * msgBuffer as the pending list and starts the drain timer, which runs until onCleared
     * disposes it.
     */
    public LiveMsgViewModel() {
        this.viewModelLazy = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(LiveRoomResultViewModel.class),
                ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
        this.singleMsgData = new MutableLiveData<>();
        this.singleMsgLive = this.singleMsgData;
        this.listMsgData = new MutableLiveData<>();
        this.listMsgLive = this.listMsgData;
        this.pendingListData = new MutableLiveData<>();
        this.pendingListLive = this.pendingListData;
        this.enabledData = new MutableLiveData<>();
        this.highPriorityData = new MutableLiveData<>();
        this.highPriorityLive = this.highPriorityData;
        this.awardData = new MutableLiveData<>();
        this.awardLive = this.awardData;
        this.specialData = new MutableLiveData<>();
        this.specialLive = this.specialData;
        this.msgBuffer = new CappedList<>(101);
        this.bufferList = new ArrayList<>();
        this.giftMsgList = new ArrayList<>();
        this.TYPE_TOAST = 1;
        this.TYPE_MSG = 5;
        this.TYPE_SLOGAN = 6;
        this.TYPE_GIFT = 7;
        this.TYPE_GIFT_HIGH = 8;
        this.TYPE_GIFT_SPECIAL = 9;
        this.TYPE_GUARD = 10;
        this.TYPE_TAROT = 12;
        this.TYPE_EMOJI = 13;
        this.TYPE_GIFT_NAME = 14;
        this.TYPE_GIFT_VALUE = 15;
        this.TYPE_TREASURE = 16;
        this.TYPE_GIFT_IDS = 17;
        this.TYPE_TREASURE_RESULT = 18;
        // The list object itself becomes the value; this is the only setValue made on
        // pendingListData in this class.
        this.pendingListData.setValue(this.msgBuffer);
        // every 500 ms hand the buffered messages over as one list
        Disposable disposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .compose(SchedulerTransformers.INSTANCE.<Long>ioToMainTransformer())
                .filter(new Predicate<Long>() {
                    @Override
                    public final boolean test(Long tick) {
                        // Ticks with nothing buffered are skipped, so listMsgData changes only
                        // when new items exist.
                        return !LiveMsgViewModel.this.bufferList.isEmpty();
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long tick) {
                        // A copy is posted because bufferList is cleared on the next line; posting
                        // the original would hand observers a list emptied at once. Three items
                        // arriving within one 500 ms window come out as one list of three.
                        ArrayList<LiveMsgItem> list = new ArrayList<>(LiveMsgViewModel.this.bufferList);
                        LiveMsgViewModel.this.bufferList.clear();
                        LiveMsgViewModel.this.listMsgData.setValue(list);
                    }
                });
        // Kept so onCleared can dispose the subscription.
        this.timerDisposable = disposable;
    }
}
