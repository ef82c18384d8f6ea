/*
 * Builds the share title, content text and link for one clan once, in the constructor, and then
 * answers each button of a share popup by passing those strings to a ShareManager. The constructor
 * registers this object as the popup's share callback, so presses arrive at the share methods
 * below. The clan avatar loads asynchronously into shareIcon, which only the two WeChat targets
 * use. That field is null until a load callback fires, and on start or on error it holds the
 * launcher icon. The host activity forwards onActivityResult and calls release when done.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;

import java.util.Locale;

public class ClanShareController implements ShareItem.IShareCallback {
    private Activity activity;
    private Clan clan;

    private SharePopupWindow songFriendsView;
    private ShareManager shareHelper;
    private Bitmap shareIcon;

    private String shareLink;
    private String shareTitle;
    private String shareContent;

    public ClanShareController(Activity activity, Clan clan, SharePopupWindow shareView) {
        this.activity = activity;
        this.songFriendsView = shareView;
        shareView.setShareCallback(this);
        this.clan = clan;
        shareHelper = new ShareManager(activity, null);
        shareTitle = ResourceHelper.getInstance().getString(R.string.clan_share_web_title);
        // Locale.US keeps number and text formatting in the content template the same on every
        // device locale. The clan's family name is the single format argument.
        shareContent = String.format(Locale.US,ResourceHelper.getInstance().getString(R.string.clan_share_web_content_s), clan.familyName);
        // Every #FID# token in the configured family share URL becomes the clan id. replaceAll
        // reads the token as a regex, and it matches literally because it holds no special
        // characters.
        shareLink = UrlConfig.shareFamilyUrl.replaceAll("#FID#", String.valueOf(clan.fid));
        loadShareIcon();
    }

    private void loadShareIcon() {
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(clan.avatar);
        // The avatar request skips the memory cache and asks for a 72 by 72 bitmap.
        builder.skipMemoryCache(true);
        builder.localSource(false);
        builder.size(72, 72);
        ImageRequest request = builder.build();
        ImageLoader.getInstance().loadInto(request, new ImageStrategy.UrlCallback() {
            @Override
            public void onStart(String path) {
                // The launcher icon is set as soon as loading starts, so a WeChat share made
                // before the avatar arrives still has an icon. onSuccess later overwrites it with
                // the avatar.
                shareIcon = BitmapFactory.decodeResource(HSingApplication.getInstance().getResources(), R.drawable.ic_launcher);
            }

            @Override
            public void onSuccess(Bitmap bitmap, String path) {
                shareIcon = bitmap;
            }

            @Override
            public void onLoadError(String path) {
                shareIcon = BitmapFactory.decodeResource(HSingApplication.getInstance().getResources(), R.drawable.ic_launcher);
            }
        });
    }

    /**
     * The host activity must call this from its own onActivityResult so the ShareManager receives
     * results for the flows it started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void copyLink() {
        shareHelper.copyToClipboard(shareLink);
    }

    @Override
    public void downloadWork() {

    }

    public void release(){
        shareHelper.release();
    }

    @Override
    public void shareToFb() {
        // The Facebook call receives the avatar URL rather than the loaded bitmap, plus a final
        // argument of 1.
        shareHelper.shareLinkToFacebook(shareTitle,
                shareContent,
                shareLink,
                clan.avatar,
                1);
    }

    @Override
    public void shareToFriend(UserInfo user) {
        shareHelper.shareClan(user, clan);
    }

    @Override
    public void shareToFriends() {
        // Passing null instead of a chosen user is the only difference from shareToFriend.
        shareHelper.shareClan(null, clan);
    }

    @Override
    public void shareToIns() {

    }

    @Override
    public void shareToLine() {
        // Line, Twitter and WhatsApp each take one text: the content and the link joined by a CRLF
        // line break.
        String args = shareContent+"\r\n"+shareLink;
        shareHelper.shareToLine(args);
    }

    @Override
    public void shareToMessenger() {
        shareHelper.shareToMessenger(shareTitle,
                shareContent,
                shareLink,
                clan.avatar);
    }

    @Override
    public void shareToTwitter() {
        String args = shareContent+"\r\n"+shareLink;
        shareHelper.shareToTwitter(args);
    }

    @Override
    public void shareToWX() {
        shareHelper.shareWebToWeChat(
                shareLink,
                shareTitle,
                shareContent,
                shareIcon);
    }

    @Override
    public void shareToWXCircle() {
        // Unlike shareToWX, this passes content before title.
        shareHelper.shareWebToWeChatTimeline(
                shareLink,
                shareContent,
                shareTitle,
                shareIcon);
    }

    @Override
    public void shareToWhat() {
        String args = shareContent+"\r\n"+shareLink;
        shareHelper.shareToWhatsApp(args);
    }

    @Override
    public void shareToZaloCircle() {
        shareHelper.shareTextPlaceholder(
                shareTitle,
                shareContent,
                shareLink,
                clan.avatar,
                1);
    }

    @Override
    public void shareToZaloFriend() {
        // Same arguments as shareToZaloCircle except that the final argument is 0 instead of 1.
        shareHelper.shareTextPlaceholder(
                shareTitle,
                shareContent,
                shareLink,
                clan.avatar,
                0);
    }
}
