/*
 * Shows a ticket count taken from the room's arena condition and lets the user enter a new value
 * in a dialog, which is passed to KRoomJNI.setArenaCondition. The activity registers itself with
 * KRoomEventDispatcher in onCreate and unregisters in onDestroy; between those calls,
 * onTicketUpdate rewrites the shown count. Entering a value in the dialog does not change the text
 * directly. The text changes only if the dispatcher later reports a ticket update.
 */
package com.quavovo.hsing.activity;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.RingSetDialog;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.PKRoundInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class KRoomRingSetActivity extends BasicUmengReportActivity implements
    RoomEventListener2 {

  /**
   * These views are looked up once in onCreate. Only ringTicketView changes afterwards.
   */
  private TextView ringTitleView1;
  private TextView ringTitleView2;
  private TextView ringTitleView3;
  private TextView ringSubView;
  private TextView ringTicketView;
  /**
   * Created on the first call to set and reused for later ones.
   */
  private RingSetDialog inputDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kroom_ring_set);
    ToolbarHelper
        .setBackTitleRes(getToolbar(), this, R.string.ring_set_title, clickListener);
    // Registration lasts until onDestroy. Without the matching removal, the dispatcher would keep
    // calling into a destroyed activity and its views.
    KRoomEventDispatcher.getInstance().addListener(this);
    ringTitleView1 = (TextView) findViewById(R.id.ring_set_title1);
    ringTitleView2 = (TextView) findViewById(R.id.ring_set_title2);
    ringTitleView3 = (TextView) findViewById(R.id.ring_set_title3);
    ringSubView = (TextView) findViewById(R.id.ring_set_sub);
    ringTicketView = (TextView) findViewById(R.id.ring_set_ticket);
    ringTitleView1.setText(HSingApplication.getResString(R.string.ring_set_title1));
    ringTitleView2.setText(HSingApplication.getResString(R.string.ring_set_title2));
    ringTitleView3.setText(HSingApplication.getResString(R.string.ring_set_title3));
    ringSubView.setText(HSingApplication.getResString(R.string.ring_set_sub));
    // The first count comes from the room propers. Later values arrive through onTicketUpdate.
    ringTicketView.setText(String
        .format(Locale.US, HSingApplication.getResString(R.string.get_tickets_d),
            RoomRouter.getRoomInfo().getPropers().getArena_condition()));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    KRoomEventDispatcher.getInstance().removeListener(this);
  }

  /**
   * The dialog's texts, input type and confirm listener are set again on every call, so each
   * opening replaces the previous listener rather than adding another.
   */
  public void set(View view) {
    if (inputDialog == null) {
      inputDialog = new RingSetDialog(this);
    }
    inputDialog.setInputType(RingSetDialog.TYPE_DELAY);
    inputDialog.setTitleText(HSingApplication.getResString(R.string.ring_set_dialog_title));
    inputDialog.setContent1Text(HSingApplication.getResString(R.string.ring_set_dialog_content1));
    inputDialog.setContent2Text(HSingApplication.getResString(R.string.ring_set_dialog_content2));
    inputDialog.setConfirmListener(new RingSetDialog.ConfirmListener() {
      @Override
      public void onConfirm(String startBand) {
        try {
          // Integer.valueOf accepts only a plain optional sign and digits. "120" sends 120, but "
          // 120", "12.5" and "3000000000" throw and nothing is sent. The catch also swallows any
          // exception thrown by the native call itself.
          KRoomJNI.setArenaCondition(Integer.valueOf(startBand));
        } catch (Exception e) {
          // input that is not a number is ignored
        }
      }
    });
    inputDialog.show();
  }


  @Override
  public void onTicketUpdate(final int uid, final int ticketCount) {
    // The update is posted to the UI thread because views may only be changed there. The callback
    // can therefore come from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ringTicketView.setText(
            String.format(Locale.US, HSingApplication.getResString(R.string.get_tickets_d), ticketCount));
      }
    });
  }

  /**
   * The listener stays registered while the page is paused, so ticket updates keep changing the
   * text in the background.
   */
  @Override
  protected void onPagePaused() {
  }

  @Override
  protected void onPageResumed() {
    // no-op
  }

  /**
   * This and the listener methods below are deliberate no-ops. This screen reacts only to
   * onTicketUpdate.
   */
  @Override
  public void onDetailedEvent(String textKey, String s2, String s3, String colorHex,
      KRoomUserInfo roomUser, List<KRoomUserInfo> list, JSONObject jsonObject) {

  }

  @Override
  public void onTripleEvent(int i, int i1, int i2) {

  }

  @Override
  public void onItemUserEvent(int i, int i1, KRoomUserInfo roomUser, JSONObject jsonObject) {

  }

  @Override
  public void onItemTime(int i, int k, JSONObject jsonObject) {

  }

  @Override
  public void onUserLeave(KRoomUserInfo roomUser) {

  }

  @Override
  public void onJsonEvent(JSONObject jsonObject) {

  }

  @Override
  public void onPropers(JSONObject jsonObject) {

  }

  /**
   * The starting count came from the propers, but a propers update does not refresh it. Only
   * onTicketUpdate does.
   */
  @Override
  public void onPropersUpdate(int proper, JSONObject propers) {

  }

  /**
   * A new room info object does not re-read the arena condition either.
   */
  @Override
  public void onRoomInfoUpdate(KRoomInfo kRoomInfo) {

  }

  @Override
  public void onMicListUpdate(List<KMicItem> list, int onlineCount, JSONObject jsonObject) {

  }

  @Override
  public void onMicItemsUpdate(List<KMicItem> list, int onlineCount, JSONObject jsonObject) {

  }

  @Override
  public void onSeatsUpdate(List<SeatInfo> list, int onlineCount, JSONObject jsonObject) {

  }

  @Override
  public void onUsersJson(List<KRoomUserInfo> list, JSONObject jsonObject) {

  }

  @Override
  public void onUsersUpdate(List<KRoomUserInfo> list) {

  }

  public void onUserListChanged(List<KRoomUserInfo> list) {

  }

  @Override
  public void onUsersPropers(List<KRoomUserInfo> list, JSONObject jsonObject) {

  }

  @Override
  public void onUserProps(KRoomUserInfo roomUser, JSONObject jsonObject) {

  }

  public void onUserInfoJson(KRoomUserInfo roomUser, JSONObject jsonObject) {

  }

  @Override
  public void onRoleChanged(KRoomUserInfo roomUser1, KRoomUserInfo roomUser2) {

  }

  @Override
  public void onUserUpdate(KRoomUserInfo roomUser) {

  }

  @Override
  public void onUserJoin(KRoomUserInfo roomUser) {

  }

  @Override
  public void onUserExchange(KRoomUserInfo roomUser1, KRoomUserInfo roomUser2, int count, JSONObject jsonObject) {

  }

  @Override
  public void onUserTotalReq(KRoomUserInfo roomUser, int count, JSONObject jsonObject) {

  }

  @Override
  public void onUserDetails(KRoomUserInfo roomUser, String s1, String s2, String s3,
      String s4, JSONObject jsonObject) {

  }

  public void onUserChallenge(KRoomUserInfo roomUser, KRoomUserInfo roomUser1, int k, String s) {

  }

  @Override
  public void onUserInteraction(int count, KRoomUserInfo roomUser, KRoomUserInfo roomUser1,
      JSONObject jsonObject) {

  }

  @Override
  public void onPlayModeChanged(KRoomUserInfo roomUser, int count) {

  }

  @Override
  public void onRoomStats(KRoomUserInfo roomUser, int k, int j, int i1, int i2,
      JSONObject jsonObject) {

  }

  @Override
  public void onRoomJoinError(int rid, int rescode, String reason) {

  }

  @Override
  public void onSeatApplied(int uid, int totalReq) {

  }

  @Override
  public void onMeleeReadyChanged(int uid, boolean ready, JSONObject propers) {

  }

  @Override
  public void onEmoticonSent(int bid, int id, KRoomUserInfo fromUser, KRoomUserInfo toUser,
      JSONObject propers) {

  }

  @Override
  public void onGiftSent(GiftBean giftBean, KRoomUserInfo roomUser, KRoomUserInfo roomUser1,
      int i, long l, ArrayList<KRoomUserInfo> arrayList, JSONObject jsonObject) {

  }

  @Override
  public void onGiftReceived(int i, String s, GiftBean giftBean, JSONObject jsonObject) {

  }

  @Override
  public void onScoreUpdate(int i, int i1, int i2, int i3) {

  }

  @Override
  public void onMeleeRoundUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> arrayList,
      JSONObject jsonObject) {

  }

  @Override
  public void onMeleeUpdate(MeleeInfo meleeInfo, JSONObject jsonObject) {

  }

  @Override
  public void onMeleeSeatsInit(MeleeInfo meleeInfo, ArrayList<SeatInfo> arrayList,
      JSONObject jsonObject) {

  }

  @Override
  public void onMeleeRound(int i, MeleeInfo meleeInfo, JSONObject jsonObject) {

  }

  @Override
  public void onMeleeSeats(MeleeInfo meleeInfo, ArrayList<SeatInfo> arrayList,
      JSONObject jsonObject) {

  }

  @Override
  public void onMicSwap(KRoomUserInfo roomUser, KMicItem kMicItem, KMicItem kMicItem1) {

  }

  @Override
  public void onMeleeSeatsUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> arrayList,
      JSONObject jsonObject) {

  }

  @Override
  public void onSingInvite(int op) {

  }

  @Override
  public void onRedEnvelope(RoomRedEnvelope envelope, JSONObject data) {

  }

  @Override
  public void onRedEnvelopeResult(int result, String nickname, RoomRedEnvelope envelope,
      JSONObject data) {

  }

  @Override
  public void onRedEnvelopeList(ArrayList<RoomRedEnvelope> envelopeList, JSONObject data) {

  }

  @Override
  public void onIntPair(int codeA, int codeB) {

  }

  @Override
  public void onPairUsers(int code, KRoomUserInfo user1, KRoomUserInfo user2) {

  }

  public void onIntString(int code, String text) {

  }

  public void onCodeMessage(int code, String text) {

  }

  @Override
  public void onTextEvent(int code, String nickname, JSONObject data) {

  }

  public void onMessageJson(int code, String text, JSONObject data) {

  }

  @Override
  public void onUserAccept(int code, boolean value) {

  }

  @Override
  public void onModeChange(int mode) {

  }

  @Override
  public void onStateChange(int state) {

  }

  @Override
  public void onUserPage(int count, int blue, List<KRoomUserInfo> userList) {

  }

  @Override
  public void onRoomTypeChanged(int type) {

  }

  @Override
  public void onUsersOrder(List<KRoomUserInfo> userList, JSONObject data) {

  }

  @Override
  public void onGiftBroadcast(int rid, int fromUid, String fromNick, int toUid,
      String toNick, int gid, int giftNum, int charm, int ts,
      int duration, String giftName, String fromAvatar, String toAvatar, String giftUrl,
      JSONObject propers) {

  }

  @Override
  public void onUserListWithPropers(List<KRoomUserInfo> userList, JSONObject data) {

  }

  @Override
  public void onFlagsChange(boolean muted, boolean banned) {

  }

  /**
   * Countdown ticks do not affect anything on this screen.
   */
  @Override
  public void onTick(int countdown) {

  }

  @Override
  public void onMicItemMoved(KRoomUserInfo opUser, int itemId, int srcPos, int newPos) {

  }

  @Override
  public void onPkOperation(int rid, int uid, int op) {

  }

  @Override
  public void onGiftMoneyList(Object objectData, JSONObject data) {

  }

  @Override
  public void onRoomChatMessage(String message, KRoomUserInfo fromUser, KRoomUserInfo toUser,
      int timestamp, JSONObject propers) {

  }

  @Override
  public void onTextJson(int code, String text, JSONObject data) {

  }

  @Override
  public void onNamedEvent(int code, String key) {

  }

  @Override
  public void onMeleeGesture(int uid, int gesture, JSONObject propers) {

  }

  @Override
  public void onPKRoundsUpdate(int flag, int teamA, int teamB, int teamAScore, int teamBScore,
      ArrayList<PKRoundInfo> roundList) {

  }

  @Override
  public void onPkModeChanged(int mode) {

  }

  @Override
  public void onCodeEvent(int event) {

  }

  @Override
  public void onRoomInfoChanged() {

  }

  @Override
  public void onTreasureBoxResult(int res, int boxcnt, int type, int val, int boxCountdown,
      JSONObject propers) {

  }

  @Override
  public void onIdEvent(int type) {

  }

  @Override
  public void onUserPropers(KRoomUserInfo user, JSONObject userProperties) {

  }

  @Override
  public void onUserPairAction(KRoomUserInfo user, KRoomUserInfo pairedUser, int actionId,
      JSONObject data) {

  }

  @Override
  public void onGiftNotice(int action, String moduleName, JSONObject data) {

  }

  @Override
  public void onMicItemPlay(KRoomUserInfo user, KMicItem micItem) {

  }

  @Override
  public void onRoomProperties(int type, JSONObject data) {

  }

  @Override
  public void onDynamicKeyEvent(String current, String target, JSONObject data) {

  }

  @Override
  public void onSeatInvited(int fromUid) {

  }

  @Override
  public void onSeatApplyAnswered(int uid, int op) {

  }

  @Override
  public void onNotice(String message) {

  }

  @Override
  public void onRoomNotice(int code, String key, String value) {

  }

  /**
   * A disconnect neither closes the screen nor clears the shown count, so the last value stays
   * visible.
   */
  @Override
  public void onDisconnected() {

  }

  /**
   * The shown count is left as it was after a clear.
   */
  @Override
  public void onClear() {

  }

  /**
   * The shown count is also left unchanged after a reset.
   */
  @Override
  public void onReset() {

  }

  public void onRefresh() {

  }

  public void onIntInt(int codeA, int codeB) {

  }

  @Override
  public void onItemOp(int rank, KRoomUserInfo user, int item, JSONObject data) {

  }

  @Override
  public void onRedEnvelopeOpen(RoomRedEnvelope envelope, int result, int state) {

  }

  @Override
  public void onMicTypeChanged(int micId, int opuid, int uid, int micType) {

  }

  @Override
  public void onStringEvent(int type, String value, JSONObject data) {

  }

  @Override
  public void onUserRemoved(int uid, String reason) {

  }

  @Override
  public void onRoomModeSwitched(int uid, int mode, JSONObject propers) {

  }

  @Override
  public void onSeatModeChanged(int uid, int mode, JSONObject propers) {

  }

  @Override
  public void onMeleeSeatLeft(int uid, JSONObject propers) {

  }

  @Override
  public void onSeatApplyRemoved(int uid, int totalReq) {

  }

  public void onIntPairC(int scoreA, int scoreB) {

  }

  public void onSpeakPermissionChanged(int uid, int op) {

  }

  @Override
  public void onIntJsonEvent(int target, JSONObject data) {

  }

  /**
   * PK match results do not change this screen, even though it is reached from a room.
   */
  @Override
  public void onPkMatchResult(int oprid, int rescode, String reason) {

  }
}
