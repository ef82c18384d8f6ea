/*
 * Shows a full-height gift picker over a works page or a K room, checks whether the user may send
 * the chosen gift, and sends it to the owner of the item the MediaService is currently playing.
 * The chosen gift and count arrive through EventBus event 6501 and are held in selectedGift and
 * giftCount. checkAndSendGift runs a chain of gates, and only when all of them pass does sendGift
 * hand a Bundle of gift details to GiftManager. GiftManager reports the outcome to onGiftSent,
 * which refreshes balances, shows a toast and posts event 6502. The constructor registers with
 * GiftManager and EventBus, and release undoes that and drops the dialogs and the activity.
 */
package com.quavovo.hsing.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.MyPackActivity;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanGiftItem;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.LuckyBoxGiftItem;
import com.quavovo.hsing.model.PackGiftItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.GiftPollView;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.popwindow.BasePopupWindow;
import com.quavovo.hsing.views.popwindow.WebDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener, the EventBus listener, the GiftManager listener, and the callback
 * for the GiftInputLayout and GiftPollView it contains, so all of their results come back to this
 * one instance.
 */
public class GiftInputWindow
        extends BasePopupWindow
        implements View.OnClickListener, EventBus.EventListener, GiftManager.GiftListListener,
        GiftInputLayout.GiftInputCallback, GiftPollView.PollCallback {

    /**
     * Shown when a send starts and dismissed in onGiftSent or release; release sets it to null.
     */
    protected LoadingDialog loadingDialog;
    protected ConstraintLayout sendContainer;
    protected GiftInputLayout giftInputLayout;
    protected TextView sendGiftTv;
    protected ConstraintLayout rootLayout;

    private ConstraintLayout inputContainer;
    /**
     * Built lazily by getPayDialog and then reused for every later insufficient-balance prompt.
     */
    private ConfirmDialog payDialog;
    /**
     * Created the first time a VIP-only gift is blocked, then reused.
     */
    private ConfirmDialog vipDialog;
    private GiftPollView giftPollView;

    /**
     * 0 for the works page and 1 for the K room, judging by the report labels; it is also passed
     * to GiftInputLayout.setType. Other values send no click reports.
     */
    private int pageType = 0;

    /**
     * Written by event 6501 and cleared by clearSelection; dismissing the popup leaves both values
     * as they are.
     */
    public int giftCount;
    public FriendsSongMenuGiftItem selectedGift;

    /**
     * The order matters here: inflateContentView must set rootLayout before bindViews looks up its
     * children, and the input container lookup also relies on rootLayout.
     */
    public GiftInputWindow(Activity act, int type) {
        super(act);

        pageType = type;
        setDimBackground(false);
        setBackgroundDrawable(null);

        GiftManager.getInstance().addListener(this);
        // Subscribes to three event types, but onEvent only acts on 6501.
        EventBus.getInstance().register(this, 6501, 10112, 10008);

        inflateContentView();
        bindViews();

        rootLayout.setOnTouchListener(this);
        anchorView = giftInputLayout;
        // The outer container handles clicks through onClick, which dismisses the popup, so a tap
        // outside the panel closes it.
        inputContainer = rootLayout.findViewById(R.id.cl_gift_input_layout);
        inputContainer.setOnClickListener(this);

        // MATCH_PARENT height with no background lets the transparent outer container cover the
        // screen and catch those outside taps.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Protected so subclasses can extend it. It needs rootLayout and activity already set, and it
     * wires the input layout to report back to this window.
     */
    protected void bindViews() {
        loadingDialog = new LoadingDialog(activity);
        giftInputLayout = rootLayout.findViewById(R.id.main_layout);
        giftInputLayout.initGiftSession();
        giftInputLayout.setActivity(activity);
        giftInputLayout.setType(pageType);
        giftInputLayout.setCallback(this);

        sendGiftTv = rootLayout.findViewById(R.id.bottom_layout_send_gift_tv);
        sendGiftTv.setText(ResourceHelper.getInstance().getString(R.string.give));
        sendGiftTv.setOnClickListener(this);
        sendGiftTv.setTag(0);

        sendContainer = rootLayout.findViewById(R.id.send_container);
        rootLayout.findViewById(R.id.gift_input_pack_iv).setOnClickListener(this);

        giftPollView = rootLayout.findViewById(R.id.gift_named_view);
        giftPollView.setFrom(2);
        giftPollView.setCallback(this);
    }

    private void inflateContentView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with no parent, so its root layout params come from the popup it
        // is placed in.
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.gift_input_layout, null);
        setContentView(rootLayout);
    }

    /**
     * Fetches the user's own info asynchronously. The reply can arrive after release has set
     * activity to null or after the activity has started finishing, so the callback checks both
     * before it updates the coin and balance display.
     */
    private void observeBalance() {
        UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoManager.MyselfInfoCallback() {
            @Override
            public void onResult(UserInfo info) {
                Activity act = activity;
                if (act == null || act.isFinishing()) {
                    return;
                }

                GiftInputLayout layout = giftInputLayout;
                if (layout != null && info != null) {
                    layout.updateBalances(info.coin, info.balance);
                }
            }
        });
    }

    /**
     * Gift list results from GiftManager are ignored by this window.
     */
    @Override
    public void onGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> common, ArrayList<FriendsSongMenuGiftItem> bundle, ArrayList<FriendsSongMenuGiftItem> newly, ArrayList<FriendsSongMenuGiftItem> group, int songId) {

    }

    @Override
    public void onTypedGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> vip, ArrayList<FriendsSongMenuGiftItem> clan, ArrayList<FriendsSongMenuGiftItem> family, ArrayList<FriendsSongMenuGiftItem> lucky, ArrayList<FriendsSongMenuGiftItem> pack, ArrayList<FriendsSongMenuGiftItem> globe, int mediaId, boolean success) {

    }

    /**
     * Every time the popup is shown, the balance is refetched and the current tab is tracked
     * again.
     */
    @Override
    public void showAtLocation(android.view.View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        observeBalance();
        loadGiftData();
    }

    /**
     * Resets the input layout and hides the poll view. The selected gift survives, so onGiftSent
     * can still compare against it after the dismiss in sendGift.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        giftInputLayout.resetState();
        giftPollView.hideAll();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bottom_layout_send_gift_tv) {
            checkAndSendGift();
        } else if (id == R.id.cl_gift_input_layout) {
            dismiss();
        } else if (id == R.id.gift_input_pack_iv) {
            // Uses the application context, so the pack screen starts no matter which activity
            // hosts the popup.
            Intent intent = new Intent(HSingApplication.getInstance(), MyPackActivity.class);
            ActivityLauncher.launch(HSingApplication.getInstance(), intent);
            if (pageType == 0) {
                ReportUtil.setViewClickContent(v, "作品页-送礼浮层-点进背包页");
            } else if (pageType == 1) {
                ReportUtil.setViewClickContent(v, "K房页面-送礼浮层-点进背包页");
            }
        }
        // Runs for every click, including ids that no branch handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * The gates run in order: network, selection, pack stock, clan level, affordability, VIP, then
     * noble rank. The first gate that fails shows a message or dialog and returns, and only a gift
     * that passes all of them reaches sendGift. Example: a pack item with mNum 3 and giftCount 5
     * stops at the stock check with gift_not_enough.
     */
    public void checkAndSendGift() {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.showPlainText(activity, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }

        if (selectedGift == null) {
            CustomToast.showPlainText(activity, ResourceHelper.getInstance().getString(R.string.please_select_gift));
            return;
        }

        if (selectedGift instanceof PackGiftItem) {
            if (((PackGiftItem) selectedGift).mNum < giftCount) {
                CustomToast.showPlainText(activity, ResourceHelper.getInstance().getString(R.string.gift_not_enough));
                return;
            }
        }

        // Blocks the gift only when a current family is known and either the gift's level is above
        // the family level or the family has no clan. When getCurrentFamily returns null, this
        // check is skipped. Example: mFamilyLevel 4 against family level 3 shows the tip formatted
        // with 4.
        if (selectedGift instanceof ClanGiftItem) {
            Clan family = FamilyRequests.getInstance().getCurrentFamily();

            if (family != null && (((ClanGiftItem) selectedGift).mFamilyLevel > family.levelInfo.level || !family.hasClan())) {
                String message = String.format(Locale.US, HSingApplication.getResString(R.string.clan_level_send_gift_tip), ((ClanGiftItem) selectedGift).mFamilyLevel);
                CustomToast.showPlainText(activity, message);
                return;
            }
        }

        GiftManager.BuyCheckResult checkResult;
        // Pack items are already owned, so the price check is skipped and they are treated as
        // affordable.
        if (selectedGift instanceof PackGiftItem) {
            checkResult = GiftManager.BuyCheckResult.BOTH_ENOUGH;
        } else {
            checkResult = GiftManager.getInstance().checkItemAffordable(selectedGift, giftCount);
        }

        // COIN_NOT_ENOUGH only shows a toast and BALANCE_NOT_ENOUGH opens the pay dialog. Any
        // other result sends nothing.
        if (checkResult == GiftManager.BuyCheckResult.COIN_NOT_ENOUGH) {
            CustomToast.showPlainText(activity, ResourceHelper.getInstance().getString(R.string.error_10004));
        } else if (checkResult == GiftManager.BuyCheckResult.BALANCE_NOT_ENOUGH) {
            showBalanceDialog();
        } else if (checkResult == GiftManager.BuyCheckResult.BOTH_ENOUGH) {
            if (selectedGift.isVip == 1
                    && !UserInfoManager.getInstance().getSelfUserInfo().isVip()) {
                if (vipDialog == null) {
                    vipDialog = createVipDialog();
                }
                vipDialog.show();
                return;
            }
            // A nobleType of 0 means the gift has no noble requirement. Otherwise the user must be
            // a noble whose nb_type is at least the gift's value. Example: a gift needing 300 and
            // a user at 200 leads to showNobleLevelTips(300).
            if (selectedGift.nobleType != 0) {
                if (!UserInfoManager.getInstance().getSelfUserInfo().isNoble()) {
                    showNobleJoinTips();
                    return;
                }
                int myType = UserInfoManager.getInstance().getSelfUserInfo().nb_type;

                if (myType < selectedGift.nobleType) {
                    showNobleLevelTips(selectedGift.nobleType);
                    return;
                }
            }
            sendGift();
        }
    }

    /**
     * Runs from the pay dialog's positive button. The body shown here only records the popup and
     * reports a click, with a label chosen by pageType.
     */
    protected void showBalanceInsufficient() {
        ActivityLauncher.logPopup(activity, "余额不足弹窗");
        ReportUtil.reportKeyValue("work_nobean_topay", "work_nobean_topay_1", "");
        if (pageType == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "作品页-送礼金币不足弹窗-点去储值");
            ReportUtil.trackAppClick(map);
        } else if (pageType == 1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "K房页面-送礼金币不足弹窗-点去储值");
            ReportUtil.trackAppClick(map);
        }
    }

    /**
     * Reuses the cached dialog that getPayDialog builds once.
     */
    public void showBalanceDialog() {
        ReportUtil.reportType("work_nobean_topay", "");
        payDialog = getPayDialog();
        payDialog.show();
    }

    private void loadGiftData() {
        giftInputLayout.trackTabClick();
    }

    /**
     * The next send attempt stops at the "please select gift" check until event 6501 sets a gift
     * again.
     */
    public void clearSelection() {
        selectedGift = null;
        giftCount = 0;
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Event 6501 carries the count in value and the gift in extra. If either is null, the
        // previous selection is kept.
        if (event.type == 6501) {
            // The casts unbox to int and cast to the gift type, so a payload of any other type
            // throws ClassCastException.
            Object countObj = event.value;
            Object giftObj = event.extra;
            if (countObj != null && giftObj != null) {
                giftCount = (int) countObj;
                selectedGift = (FriendsSongMenuGiftItem) giftObj;
            }
        }
    }

    /**
     * Returns silently when there is no media service or no current item. It also refuses to send
     * when the app's uid matches the owner of the current item.
     */
    public void sendGift() {
        MediaService service = HSingApplication.getInstance().getMediaService();
        SongFriendsCircleItem currentItem = null;
        if (service != null) {
            currentItem = service.getCurrentItem();
        }
        if (currentItem == null) {
            return;
        }

        if (HSingApplication.getInstance().getUid() == currentItem.mUserInfo.uid) {
            Toast.makeText(activity, ResourceHelper.getInstance().getString(R.string.cannot_post_gift_to_self), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays visible until onGiftSent dismisses it, because this method only starts the
        // request.
        loadingDialog.show();

        // The Bundle goes to GiftManager along with the request and holds the receiver, the song,
        // and the gift's id, name, price, VIP flag and count.
        Bundle extras = new Bundle();
        extras.putInt("uid", currentItem.mUid);
        extras.putInt("songId", currentItem.mSong.SongId);
        extras.putString("songName", currentItem.mSong.songName);
        extras.putInt("gid", selectedGift.mId);
        extras.putString("name", selectedGift.mName);
        extras.putInt("price", selectedGift.mPrice);
        extras.putInt("isVip", selectedGift.isVip);
        extras.putInt("sendGiftCount", giftCount);

        // Routing works as follows: a gift id of 0 goes to sendFlower with the count. A lucky box
        // goes to openLuckyBox with its box type and no count. Every other gift goes to sendGift,
        // with the pack bid for pack items and 0 otherwise.
        if (selectedGift.mId == 0) {
            GiftManager.getInstance().sendFlower(currentItem.mSong.SongId, giftCount, extras);
        } else if (selectedGift instanceof LuckyBoxGiftItem) {
            GiftManager.getInstance().openLuckyBox(currentItem.mSong.SongId, ((LuckyBoxGiftItem) selectedGift).mLuckyBoxType, extras);
        } else {
            int bid = 0;
            if (selectedGift instanceof PackGiftItem) {
                bid = ((PackGiftItem) selectedGift).mBid;
            }
            GiftManager.getInstance().sendGift(currentItem.mSong.SongId, giftCount, selectedGift.mId, extras, bid);
        }
        // The popup closes right after the request is issued, before any result arrives; the
        // outcome comes later through onGiftSent.
        dismiss();
        if (selectedGift instanceof ClanGiftItem) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "点击选中作品家族礼物并赠送");
            map.put("send_gift_id", String.valueOf(selectedGift.mId));
            map.put("send_gift_count", String.valueOf(giftCount));
            ReportUtil.trackAppClick(map);
        }
    }

    /**
     * errCode 0 means success. A wallet type of 0 refreshes the coin count, parsed from a string,
     * and the wallet balance. The toast shows the charm gained when the response has charmAdd, or
     * a generic success text when it does not.
     */
    @Override
    public void onGiftSent(int errCode, JSONObject jsonObject, int giftId, int count, int sumPrice, int walletType) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (errCode == 0) {
            // Carries walletType in extra1 and the charm gained in extra2. The charm stays 0 when
            // charmAdd is absent or parsing fails, and the event is posted even after a
            // JSONException.
            EventBus.EventMessage message = new EventBus.EventMessage(6502);
            int charm = 0;
            try {
                if (giftInputLayout != null && walletType == 0) {
                    giftInputLayout.updateBalances(Integer.parseInt(jsonObject.getString("coin")), jsonObject.getInt("walletBalance"));
                }
                if (jsonObject.has("charmAdd")) {
                    charm = jsonObject.getInt("charmAdd");
                    Drawable charmIcon = activity.getResources().getDrawable(R.drawable.ic_);
                    CustomToast.showFull(activity, charmIcon, null, String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.send_contribution_value), charm));
                } else {
                    Drawable charmIcon = activity.getResources().getDrawable(R.drawable.ic_);
                    CustomToast.showFull(activity, charmIcon, null, ResourceHelper.getInstance().getString(R.string.friends_song_operator_gift_success));
                }
                // track 埋点
                ReportUtil.reportGiftEvent(R.string.se_send_gift_works, R.string.sec_send_gift_works, R.string.fir_send_gift_works);
                FirebaseEvents.INSTANCE.logEvent("Gave_gifts_on_Works_page");
                // The report fires only when the gift still selected matches the gift the result
                // is for.
                if (selectedGift instanceof ClanGiftItem && selectedGift.mId == giftId) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("click_content", "成功赠送作品家族礼物");
                    map.put("send_gift_id", String.valueOf(giftId));
                    map.put("send_gift_count", String.valueOf(count));
                    map.put("send_gift_price", String.valueOf(sumPrice));
                    ReportUtil.trackAppClick(map);
                }

                HashMap<String, String> tmp = new HashMap<>();
                tmp.put("click_content", "给作品送礼成功");
                ReportUtil.trackAppClick(tmp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            message.extra1 = walletType;
            message.extra2 = charm;
            EventBus.getInstance().post(message);
        } else {
            // 10022 opens the pay dialog and 20000 is handled silently. Any other code shows the
            // error text that HttpUtils maps from it.
            if (errCode == 10022) {
                showBalanceDialog();
            } else if (errCode != 20000) {
                String errorText = HttpUtils.getErrorText(errCode);
                CustomToast.showPlainText(activity, errorText);
            }
        }
    }


    /**
     * Unregisters from both GiftManager and EventBus, dismisses and drops the dialogs, destroys
     * the input layout, and clears activity. After this, a late balance callback returns early,
     * and the window should not be shown again.
     */
    public void release() {
        GiftManager.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
        if (vipDialog != null) {
            vipDialog.dismiss();
            vipDialog = null;
        }
        if (giftInputLayout != null) {
            giftInputLayout.onDestroy();
        }
        activity = null;
    }

    /**
     * VIP弹出框
     */
    private ConfirmDialog createVipDialog() {
        // Assigns the field as well as returning it, so the caller's assignment stores the same
        // object.
        vipDialog = new ConfirmDialog(activity);
        vipDialog.setContentGravity(Gravity.CENTER);
        vipDialog.setMessage(ResourceHelper.getInstance().getString(R.string.error_10023));
        vipDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.join_after),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        handle.cancel();
                    }
                });
        vipDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.join_vip),
                new OnItemSelectListener() {

                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        handle.cancel();
                        // Opens the VIP join page in a web view after closing the dialog.
                        Intent intent = new Intent(activity, BaseWebViewActivity.class);
                        intent.putExtra("base_webview_url", UrlConfig.joinVipUrl);
                        activity.startActivity(intent);
                    }
                });
        return vipDialog;
    }

    /**
     * 余额不足弹出框
     */
    private ConfirmDialog getPayDialog() {
        // Built only once. Its button handlers use no per-call state, so reusing the dialog is
        // sound.
        if (payDialog == null) {
            payDialog = new ConfirmDialog(activity);
            payDialog.setContentGravity(Gravity.CENTER);
            payDialog.setMessage(ResourceHelper.getInstance().getString(R.string.error_10022));
            payDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel),
                    new OnItemSelectListener() {
                        @Override
                        public void onItemSelect(DialogHandle handle, int which) {
                            handle.cancel();
                        }
                    });
            payDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.go_to_pay),
                    new OnItemSelectListener() {

                        @Override
                        public void onItemSelect(DialogHandle handle, int which) {
                            handle.cancel();
                            showBalanceInsufficient();
                        }
                    });
        }
        return payDialog;
    }

    /**
     * 所点击礼物需要该等级以上的贵族权益时，显示提示:升级/续费贵族
     */
    private void showNobleLevelTips(int noblenum) {
        // A new dialog is made on each call. The noble name for the required level is passed twice
        // to fill the message's two placeholders.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(String.format(Locale.US, HSingApplication.getResString(R.string.open_noble_tips1), getNobleName(noblenum), getNobleName(noblenum)));
        dialog.setPositiveButton(HSingApplication.getResString(R.string.open_noble),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        // Opens the nobility page in a web view. The dialog is not closed here
                        // before the page starts.
                        Intent intent = new Intent(activity, BaseWebViewActivity.class);
                        intent.putExtra("base_webview_url", UrlConfig.nobilityUrl);
                        intent.putExtra("extra_menu_type", 1);
                        activity.startActivity(intent);
                    }
                });
        dialog.setNegativeButton(HSingApplication.getResString(R.string.i_know),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        handle.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 所点击礼物需要贵族身份才能赠送时，提示开通贵族
     */
    private void showNobleJoinTips() {
        // Works like showNobleLevelTips, but the message asks the user to become a noble rather
        // than naming a level.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setContentGravity(Gravity.CENTER);
        dialog.setMessage(HSingApplication.getResString(R.string.open_noble_tips2));
        dialog.setPositiveButton(HSingApplication.getResString(R.string.open_noble),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        Intent intent = new Intent(activity, BaseWebViewActivity.class);
                        intent.putExtra("base_webview_url", UrlConfig.nobilityUrl);
                        intent.putExtra("extra_menu_type", 1);
                        activity.startActivity(intent);
                    }
                });
        dialog.setNegativeButton(HSingApplication.getResString(R.string.i_know),
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle handle, int which) {
                        handle.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Maps 100 through 600, in steps of 100, to the matching noble name resource; any other value
     * yields an empty name. Example: 300 returns the text of noble_300.
     */
    private String getNobleName(int nb_type) {
        String result = "";
        switch (nb_type) {
            case 100:
                result = HSingApplication.getResString(R.string.noble_100);
                break;
            case 200:
                result = HSingApplication.getResString(R.string.noble_200);
                break;
            case 300:
                result = HSingApplication.getResString(R.string.noble_300);
                break;
            case 400:
                result = HSingApplication.getResString(R.string.noble_400);
                break;
            case 500:
                result = HSingApplication.getResString(R.string.noble_500);
                break;
            case 600:
                result = HSingApplication.getResString(R.string.noble_600);
                break;
        }
        return result;
    }

    /**
     * Called by GiftInputLayout: when show is true it asks the poll view for the gift's title, and
     * when show is false it hides the poll view.
     */
    @Override
    public void onGiftSelected(FriendsSongMenuGiftItem gift, boolean show) {
        if (show) {
            giftPollView.requestGiftTitle(gift);
        } else {
            giftPollView.hideAll();
        }
    }

    /**
     * Lucky box clicks need no action in this window.
     */
    @Override
    public void onLuckyBoxClicked() {

    }

    /**
     * Banner.goToAppUrl gets the first chance to handle the URL, and a true return ends the
     * method. Otherwise the page opens in a full web activity or in a WebDialog sized by
     * heightRatio. The WebDialog appears only when activity is a FragmentActivity; in any other
     * case nothing opens.
     */
    @Override
    public void openTargetUrl(String url, boolean openWebActivity, float heightRatio) {
        if (Banner.goToAppUrl(url, true)) {
            return;
        }
        if (openWebActivity) {
            Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
            intent.putExtra("base_webview_url", url);
            ActivityLauncher.launch(HSingApplication.getInstance(), intent);
        } else {
            if (activity instanceof FragmentActivity) {
                WebDialog dialog = WebDialog.Factory.create(url, heightRatio);
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "WebDialog");
            }
        }
    }
}
