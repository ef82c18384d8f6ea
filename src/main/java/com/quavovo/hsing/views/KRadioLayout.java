/*
 * A facade for the radio room screen that builds its parts and passes calls on to them: a chat box
 * found in this layout, a chat bar and a bottom bar inflated into containers of the drawer, a live
 * layout found in a given view, a gift view inside the bottom bar, and a return-money view. init
 * must run once before anything else, because each step hands later parts the earlier ones. Most
 * public methods forward to a single part. Those on the live layout check for null and do nothing
 * after release; many on the bottom bar and chat bar have no check.
 */
package com.quavovo.hsing.views;

import JNI.pack.RoomRouter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

public class KRadioLayout extends RelativeLayout {


    /**
     * Set first in init, because the chat bar and the live layout are both given it.
     */
    private KRoomDialogManager dialogManager;
    private KRoomRadioChatInputLayout radioChatInput;
    private KRoomRadioLiveLayout liveLayout;
    private KroomRadioBtLayout btLayout;
    private ChatInputLayout chatInputLayout;
    private ShowGift showGift;
    private ReturnMoneyView returnMoneyView;

    public KRadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the bar into the radio_bt_rlayout container, adds it and calls onResume on it at
     * once; refreshBtLayout repeats that call later.
     */
    private void addBtLayout(KRoomDrawerLayout root) {
        ViewGroup bottombarLayout = root.findViewById(R.id.radio_bt_rlayout);
        btLayout = (KroomRadioBtLayout) KroomBtLayout.inflate(true, bottombarLayout);
        bottombarLayout.addView(btLayout);
        btLayout.onResume();
    }

    /**
     * Sets up the chat box found in this layout and registers it with root as a watched view, so
     * touches outside the box go to root's watcher.
     */
    private void setupChatInput(InterceptFrameLayout root, ChatInputLayout.ChatCallback chatCallback, ChatInputLayout.DanmuCallback danmuCallback) {
        chatInputLayout = findViewById(R.id.chat_input_box);
        chatInputLayout.setIsKRoom(true);
        chatInputLayout.setChatCallback(chatCallback);
        chatInputLayout.setMaxWords(300);
        chatInputLayout.setActionType(101);
        chatInputLayout.setDanmuCallback(danmuCallback);
        chatInputLayout.editText.setHint(HSingApplication.getResString(R.string.chat_with_us));
        chatInputLayout.editText.setBackgroundColor(getResources().getColor(R.color.bg_gray_white));
        chatInputLayout.editText.setHintTextColor(getResources().getColor(R.color.gray));
        chatInputLayout.editText.setTextColor(getResources().getColor(R.color.black));
        root.setWatchView(chatInputLayout);
    }

    /**
     * Needs chatInputLayout and dialogManager already set, since the new bar is handed both.
     */
    private void setupRadioChatInput(KRoomDrawerLayout root, KRoomSongListFragment songListFragment, View.OnClickListener clickListener, ChatInputLayout.ChatCallback chatCallback, ChatInputLayout.DanmuCallback danmuCallback) {
        ViewGroup bottombarLayout = root.findViewById(R.id.radio_chat_bottombar);
        radioChatInput = KRoomRadioChatInputLayout.inflate(bottombarLayout);
        bottombarLayout.addView(radioChatInput);

        radioChatInput.setChatInput(chatInputLayout);
        radioChatInput.setKroomPresenter(dialogManager);
        radioChatInput.setOnClickProxy(clickListener);
        radioChatInput.setInputListeners(chatCallback, danmuCallback);
        radioChatInput.setKRoomSongListFragment(songListFragment);
    }

    /**
     * Runs last in init because it hands the live layout the bottom bar and chat bar built before
     * it; initViews is called only after every setter.
     */
    private void setupLiveLayout(View view, View.OnClickListener clickListener, UserInfoCallback userInfoCallback) {
        liveLayout = view.findViewById(R.id.view_stub_radio);
        liveLayout.setOnClickListener(clickListener);
        liveLayout.setBtLayout(btLayout);
        liveLayout.setChatInputLayout(radioChatInput);
        liveLayout.setPresenter(dialogManager);
        liveLayout.setIKRoomSubViewOnClickListener(userInfoCallback);
        liveLayout.initViews();
        liveLayout.setVisibility(VISIBLE);
    }

    /**
     * The gift view is looked up in the bottom bar only the first time, but its style is reset to
     * 0 on every call.
     */
    private void initGiftView() {
        if (showGift == null) {
            showGift = btLayout.findViewById(R.id.kroom_showGift);
        }
        showGift.setStyle(0);
    }

    /**
     * Rank, time and send flag go to the bottom bar with no null check.
     */
    public void updateBtLayout(int user, long totalTime, boolean send) {
        btLayout.updateRank(user, totalTime, send);
    }

    public void updateLiveLevel(int mode,int userCount) {
        if (liveLayout != null){
            liveLayout.updateSeatState(mode,userCount);
        }
    }

    public void setBtLabels(String label1, String label2) {
        if (btLayout != null){
            btLayout.onNoticeChanged(label1,label2);
        }
    }
    public void resetBtLayout(){
        btLayout.onStart();
    }
    public void updateLiveState(int flag){
        if (liveLayout != null){
            liveLayout.showTipDialog(flag);
        }
    }
    public void showGiftInLive(GiftBean gift, int count,  KRoomUserInfo sender, KRoomUserInfo receiver, int orientation) {
        if (liveLayout != null){
            liveLayout.showGift(gift,count,sender,receiver,orientation);
        }
    }
    /**
     * Unlike showGiftInLive, this has no null check and needs init to have found showGift.
     */
    public void showGiftInGiftView(GiftBean gift, int count,  KRoomUserInfo sender, KRoomUserInfo receiver, boolean isKaraoke) {
        showGift.addGift(gift,count,sender,receiver,isKaraoke,false);
    }
    public void clearLive(){
        if (liveLayout != null){
            liveLayout.showGuideIfNeeded();
        }
    }

    public void setAdmire(int admireCount) {
    }
    /**
     * The reward is placed using the left edge of the gift tab that the chat bar reports.
     */
    public void showReturnMoney(int amount){
        returnMoneyView.showReward(amount,getGiftTabLeft());
    }

    public void hideLiveOverlay(){
        if (liveLayout != null){
            liveLayout.switchToRadioMode();
        }
    }


    public void onLiveUserChanged(KRoomUserInfo user,int isOnMic) {
        if (liveLayout != null){
            liveLayout.refreshSeat(user,isOnMic);
        }
    }

    public void clearChatInput(){
        radioChatInput.resetMicIcon();
    }

    public void resetLive(){
        if (liveLayout != null){
            liveLayout.resetRoom();
        }
    }
    public void addChatUser(KRoomUserInfo user){
        radioChatInput.onUserAdded(user);
    }

    public void setChatUsers(ArrayList<KRoomUserInfo> users){
        radioChatInput.replaceUsers(users);
    }
    public void setBtUsers(List<KRoomUserInfo> users){
        btLayout.setAudienceList(users);
    }
    public void setBtTime(long second){
        btLayout.setTotalSeconds(second);
    }
    public void setTopicText(String text){
        btLayout.setTopicText(text);
    }

    public void setBtStatus(boolean isPlaying,int gender){
        btLayout.updateSingerInfo(isPlaying,gender);
    }

    public void addLiveUser(KRoomUserInfo user){
        if (liveLayout != null){
            liveLayout.addUserToSeat(user);
        }
    }
    /**
     * Passes the state on to the chat bar's onUserRemoved.
     */
    public void setChatMode(int state) {
        radioChatInput.onUserRemoved(state);
    }
    public void setBtEnabled(boolean enable){
        btLayout.onVisibilityChanged(enable);
    }

    public void refreshChatInput(){
        radioChatInput.dismissCallDialogs();
    }
    public void startLive(){
        if (liveLayout != null){
            liveLayout.switchToLyricMode();
        }
    }
    public void stopLive(){
        if (liveLayout != null){
            liveLayout.hideCallingView();
        }
    }
    public void refreshBtLayout(){
        if (btLayout != null){
            btLayout.onResume();
        }
    }
    /**
     * The calling state, the height and the tab position all come from the chat bar, so these
     * calls need init and must not follow release.
     */
    public int getCallingState(){
        return radioChatInput.getCallingState();
    }
    public int getChatInputLayoutHeight(){
        return radioChatInput.getHeight();
    }
    public int getGiftTabLeft() {
        return radioChatInput.getGiftTabLeft();
    }
    public View getRadioLiveLayout(){
        return liveLayout;
    }

    /**
     * Order matters: dialogManager first, the chat box before the chat bar, the bottom bar before
     * the gift view, and the live layout last, since each step uses what earlier ones set.
     */
    public void init(View stubView, InterceptFrameLayout root, KRoomDrawerLayout bottombarLayout, KRoomDialogManager dialogManager, KRoomSongListFragment songListFragment, View.OnClickListener clickListener, UserInfoCallback userInfoCallback, ChatInputLayout.ChatCallback chatCallback, ChatInputLayout.DanmuCallback danmuCallback) {
        this.dialogManager = dialogManager;
        setupChatInput(root, chatCallback, danmuCallback);
        setupRadioChatInput(bottombarLayout, songListFragment, clickListener, chatCallback, danmuCallback);
        addBtLayout(bottombarLayout);
        initGiftView();
        setupLiveLayout(stubView, clickListener, userInfoCallback);


        returnMoneyView = findViewById(R.id.return_money);
    }
    /**
     * Returns what dismissPanels reports for the chat box, or false when there is no box.
     */
    public boolean isChatInputVisible() {
        return chatInputLayout != null && chatInputLayout.dismissPanels();
    }
    /**
     * Same pattern with hideInput.
     */
    public boolean isChatKeyboardShown() {
        return chatInputLayout != null && chatInputLayout.hideInput();
    }
    /**
     * Only the bottom bar, chat bar and live layout are released and cleared; the chat box, gift
     * view and return-money view keep their references. Afterwards the null-checked forwards do
     * nothing, and the unchecked ones must not be called.
     */
    public void release() {
        if (btLayout != null) {
            btLayout.release();
            btLayout = null;
        }
        if (radioChatInput != null) {
            radioChatInput.release();
            radioChatInput = null;
        }
        if (liveLayout != null) {
            liveLayout.release();
            liveLayout = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Handed to the live layout's handleLiveEnd; handleMessage below also routes here.
     */
    public void handleLiveMessage(Message msg) {
        if (liveLayout != null){
            liveLayout.handleLiveEnd(msg);
        }
    }

    /**
     * Calls the chat bar's startCall, and only while the chat bar still exists.
     */
    public void stopRadioChat() {
        if (radioChatInput != null){
            radioChatInput.startCall();
        }
    }

    public void pauseLive() {
        if (liveLayout != null) {
            liveLayout.onCreateLiveClick();
        }
    }

    public void pauseChatInput() {
        radioChatInput.switchToRadioMode();
    }

    public void setCallingState(int state) {
        radioChatInput.setCallingState(state);
    }

    public void setControlData(Bundle data) {
        btLayout.setControlData(data);
    }

    public void setControlNeed(int state) {
        btLayout.setControlNeed(state);
    }

    public void setErrorToastText(String s) {
        if (liveLayout != null) {
            liveLayout.setErrorToastText(s);
        }
    }

    public void setErrorToastVisiable(int visibility) {
        if (liveLayout != null) {
            liveLayout.setErrorToastVisiable(visibility);
        }
    }

    /**
     * No null check, so this must follow init and come before release.
     */
    public void setKRoom(KRoom kRoom) {
        liveLayout.setKRoom(kRoom);
    }

    /**
     * Volume info from the Agora RTC callback passes straight to the live layout.
     */
    public void setOtherSpeak(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        if (liveLayout != null) {
            liveLayout.setOtherSpeak(speakers);
        }
    }

    public void setReply(KRoomUserInfo user) {
        chatInputLayout.setReply(user);
    }

    public void setSelfSpeak(boolean speaking) {
        if (liveLayout != null) {
            liveLayout.setSelfSpeak(speaking);
        }
    }

    public void setSpeakEnable(boolean enable) {
        radioChatInput.setSpeakEnable(enable);
    }

    public void setStartRadioLiveVisiable(int visibility) {
        if (liveLayout != null) {
            liveLayout.setStartRadioLiveVisiable(visibility);
        }
    }

    public void setUserNum(int num) {
        btLayout.setUserNum(num);
    }

    public void removeLiveUser(KRoomUserInfo user) {
        if (liveLayout != null) {
            liveLayout.onSeatUserChanged(user);
        }
    }

    public void restartLive() {
        if (liveLayout != null) {
            liveLayout.refreshSeats();
        }
    }

    /**
     * Calls the chat bar's refreshConnectCount.
     */
    public void clearChatInputFocus() {
        radioChatInput.refreshConnectCount();
    }

    public void resetChatInput() {
        radioChatInput.stopSpeaking();
    }

    /**
     * Binds the room, then overwrites the bottom bar's user count with the router's current
     * number, replacing any value an earlier setUserNum set.
     */
    public void setRoomInfo(KRoom kRoom, KRoomInfo kRoomInfo) {
        btLayout.bindRoom(kRoom,kRoomInfo);
        btLayout.setUserNum(RoomRouter.getUserNum());
    }
    public void updateLiveCounts(int levelNums, int userPerLevel) {
        if (liveLayout != null){
            liveLayout.updateLevelCounts(levelNums,userPerLevel);
        }
    }

    /**
     * The title goes to the bottom bar as its topic text.
     */
    public void setLiveTitle(String title) {
        setTopicText(title);
    }

    /** Message 31, the end of a live with its figures, goes on to the live layout. */
    public void handleMessage(Message msg) {
        handleLiveMessage(msg);
    }
}
