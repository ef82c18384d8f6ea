/*
 * Supplies a radio room's share text and link to the inherited RoomShareHandler flow and logs
 * which channel was used. The constructor wires a ShareManager with a ShareReporter for room type
 * 1 and this room's id, plus an EventBus message with id 6907. prepareShareContent reads the
 * room's current live user and uses it to pick between two localized templates; it also sets the
 * inherited flags and user name. initShareData fills the radio share URL template with the room
 * and user ids. Each channel method runs the base class's share, then reports the
 * 'radio_update_share' type with that channel's localized label.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;

import java.util.Locale;

public class RadioShareHelper extends RoomShareHandler {
    /**
     * Set by buildShareContent; prepareShareContent reads it right after that call, so the order
     * matters.
     */
    private KRoomUserInfo roomUser;

    public RadioShareHelper(Activity activity, KRoom room, SharePopupWindow popupWindow) {
        super(activity, room, popupWindow);
        // Using the two-argument constructor leaves the reporter's song id at 0, so it sends its
        // room share request with room_type 1 and this room's rid.
        shareHelper = new ShareManager(activity, new ShareReporter(1, room.getRid()),
                new EventBus.EventMessage(6907));
    }

    private void buildShareContent() {
        // Both branches join an app-name line, filled with the app_name string, to a room message
        // formatted with a name and the room id.
        roomUser = KRoomHandler.getInstance().getLiveUser();
        // With a live user, the in-live template names that user; otherwise the plain radio
        // template names the room owner.
        if (roomUser != null) {
            shareContent = String.format(Locale.US,
                    ResourceHelper.getInstance().getString(R.string.include_app_name),
                    ResourceHelper.getInstance().getString(io.agora.rtc.R.string.app_name)) +
                    String.format(Locale.US,
                            ResourceHelper.getInstance().getString(R.string.share_kroom_radio_in_live),
                            roomUser.getName(), room.getRid());
        } else {
            shareContent = String.format(Locale.US,
                    ResourceHelper.getInstance().getString(R.string.include_app_name),
                    ResourceHelper.getInstance().getString(io.agora.rtc.R.string.app_name)) +
                    String.format(Locale.US,
                            ResourceHelper.getInstance().getString(R.string.share_kroom_radio),
                            room.getOwner_nick(), room.getRid());
        }
    }

    @Override
    protected void prepareShareContent() {
        buildShareContent();
        isLiveShow = false;
        // isMyMic is true whenever any live user exists, and userName then follows the same choice
        // as the share text.
        isMyMic = roomUser != null;
        userName = isMyMic ? roomUser.getName() : room.getOwner_nick();
    }

    @Override
    public void copyLink() {
        // Adds nothing to the base copy, and copying a link is not reported, unlike the channel
        // methods below.
        super.copyLink();
    }

    @Override
    protected void initShareData() {
        // replaceAll treats '#RID#' as a regex, but it has no special characters. The replacements
        // are number strings without '$' or '\\', so both calls act as literal substitutions.
        shareLink = UrlConfig.shareRadioUrl.replaceAll("#RID#", String.valueOf(room.getRid()));
        shareLink = shareLink.replaceAll("#UID#",
                String.valueOf(HSingApplication.getInstance().getUid()));
    }

    @Override
    public void shareToFb() {
        super.shareToFb();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.FB_friend));
    }

    @Override
    public void shareToFriend(UserInfo userInfo) {
        super.shareToFriend(userInfo);
        // Sharing to a single friend and to the friends list both report under the same
        // qsing_friends label.
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.qsing_friends));
    }

    @Override
    public void shareToFriends() {
        super.shareToFriends();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.qsing_friends));
    }

    @Override
    public void shareToLine() {
        super.shareToLine();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.line));
    }

    @Override
    public void shareToMessenger() {
        super.shareToMessenger();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.messenger));
    }

    @Override
    public void shareToTwitter() {
        super.shareToTwitter();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.twitter));
    }

    @Override
    public void shareToWX() {
        super.shareToWX();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.weixin_friends));
    }

    @Override
    public void shareToWXCircle() {
        super.shareToWXCircle();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.weixin_circle));
    }

    @Override
    public void shareToWhat() {
        super.shareToWhat();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.whatsapp));
    }

    @Override
    public void shareToZaloCircle() {
        super.shareToZaloCircle();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.zalo_circle));
    }

    @Override
    public void shareToZaloFriend() {
        super.shareToZaloFriend();
        ReportUtil.reportType("radio_update_share", ResourceHelper.getInstance().getString(R.string.zalo));
    }
}
