/*
 * Turns a share-popup tap into a ShareManager call carrying this K-room's link, title, text and
 * icon. The constructor registers the handler as the popup's callback, builds the ShareManager,
 * loads the title and launcher icon, then fills the link through initShareData. Each share target
 * first runs prepareShareContent, so the text names whoever is on the mic at that moment, then
 * passes link and text to one ShareManager method. onActivityResult and release only pass through
 * to that same ShareManager.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;
import com.valtemex.hsing.R;

import java.util.Locale;

/**
 * Shares the current K-room: the share popup's targets go to ShareManager with the room's link
 * and text. create() picks the radio-room helper for a radio room.
 */
public class RoomShareHandler implements ShareItem.IShareCallback {

    protected final Activity activity;
    protected final KRoom room;
    /**
     * Built once in the constructor; every share method and both pass-throughs use it.
     */
    protected ShareManager shareHelper;
    /**
     * Set by initShareData; read by copyLink and every target that sends a link.
     */
    protected String shareLink;
    protected String shareTitle;
    protected String shareContent;
    /**
     * These three are recomputed by prepareShareContent before each share, so they hold values
     * only after a first share call.
     */
    protected String userName;
    protected boolean isLiveShow;
    protected boolean isMyMic;
    /**
     * Decoded once from the launcher drawable; only the two WeChat targets pass it on.
     */
    private Bitmap shareIcon;

    public RoomShareHandler(Activity activity, KRoom room, SharePopupWindow popupWindow) {
        this.activity = activity;
        this.room = room;
        if (popupWindow != null) {
            // A null popup is allowed; the share methods can still be called directly.
            popupWindow.setShareCallback(this);
        }
        shareHelper = new ShareManager(activity, new ShareReporter(0, room.getRid()), new EventBus.EventMessage(6907));
        shareTitle = ResourceHelper.getInstance().getString(io.agora.rtc.R.string.app_name);
        shareIcon = BitmapFactory.decodeResource(HSingApplication.getInstance().getResources(), R.drawable.ic_launcher);
        // Runs last so activity and room are already set; because the method is protected, a
        // subclass override runs before that subclass's own field initializers.
        initShareData();
    }

    /** The handler for the current room, or null when there is none. */
    public static RoomShareHandler create(Activity activity, SharePopupWindow popupWindow) {
        KRoom room = KRoomHandler.getInstance().getCurrentRoom();
        // With no current room there is nothing to share, so callers must check the result for
        // null.
        if (room == null) {
            return null;
        }
        // Radio rooms get RadioShareHelper; every other room uses this class.
        return room.isRadio() ? new RadioShareHelper(activity, room, popupWindow)
                : new RoomShareHandler(activity, room, popupWindow);
    }

    protected void initShareData() {
        // Fills the template's #RID# and #UID# tokens: a template with rid=#RID#&uid=#UID#, room
        // 123 and user 45 gives rid=123&uid=45. replaceAll takes regexes, and these tokens match
        // literally.
        shareLink = UrlConfig.shareKtvUrl.replaceAll("#RID#", String.valueOf(room.getRid()))
                .replaceAll("#UID#", String.valueOf(HSingApplication.getInstance().getUid()));
    }

    /** The text names the singer on the mic, else the room owner. */
    protected void prepareShareContent() {
        // Read at share time, not at construction, because the singer on the mic changes while the
        // room is open.
        KRoomUserInfo singer = KRoomHandler.getInstance().getLiveUser();
        isLiveShow = singer != null;
        // True only when someone is singing and it is the current user; with nobody on the mic
        // both flags are false.
        isMyMic = singer != null && singer.getUid() == HSingApplication.getInstance().getUid();
        userName = singer != null ? singer.getName() : room.getOwner_nick();
        // Locale.US keeps number formatting fixed whatever the device language; the string takes
        // the user name, then the room name.
        shareContent = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.share_ktv_living),
                userName, room.getRname());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        shareHelper.release();
    }

    @Override
    public void copyLink() {
        shareHelper.copyToClipboard(shareLink);
    }

    @Override
    public void downloadWork() {
    }

    @Override
    public void shareToFriends() {
        prepareShareContent();
        // Same call as shareToFriend, but with no target user.
        shareHelper.shareKtvRoom(null, room, isLiveShow, isMyMic, userName, false);
    }

    @Override
    public void shareToFriend(UserInfo userInfo) {
        prepareShareContent();
        shareHelper.shareKtvRoom(userInfo, room, isLiveShow, isMyMic, userName, false);
    }

    @Override
    public void shareToFb() {
        prepareShareContent();
        shareHelper.shareLinkToFacebook(shareTitle, shareContent, shareLink, room.getPic_url(), 1);
    }

    @Override
    public void shareToLine() {
        prepareShareContent();
        // LINE, WhatsApp and Twitter each get one text: the content, a CRLF, then the link.
        shareHelper.shareToLine(shareContent + "\r\n" + shareLink);
    }

    @Override
    public void shareToWX() {
        prepareShareContent();
        shareHelper.shareWebToWeChat(shareLink, shareTitle, shareContent, shareIcon);
    }

    @Override
    public void shareToWXCircle() {
        prepareShareContent();
        shareHelper.shareWebToWeChatTimeline(shareLink, shareContent, shareTitle, shareIcon);
    }

    @Override
    public void shareToZaloFriend() {
        prepareShareContent();
        // The Zalo friend and circle targets differ only in the last argument, 0 here and 1 below.
        shareHelper.shareTextPlaceholder(shareTitle, shareContent, shareLink, room.getPic_url(), 0);
    }

    @Override
    public void shareToZaloCircle() {
        prepareShareContent();
        shareHelper.shareTextPlaceholder(shareTitle, shareContent, shareLink, room.getPic_url(), 1);
    }

    @Override
    public void shareToMessenger() {
        prepareShareContent();
        shareHelper.shareToMessenger(shareTitle, shareContent, shareLink, room.getPic_url());
    }

    @Override
    public void shareToWhat() {
        prepareShareContent();
        shareHelper.shareToWhatsApp(shareContent + "\r\n" + shareLink);
    }

    @Override
    public void shareToTwitter() {
        prepareShareContent();
        shareHelper.shareToTwitter(shareContent + "\r\n" + shareLink);
    }

    @Override
    public void shareToIns() {
    }
}
