/*
 * Carries out the share menu's actions for a live room. The constructor builds the share link,
 * picks an anchor or audience title depending on whether the anchor is the signed-in user, creates
 * a ShareManager, starts loading a 72x72 cover bitmap, and releases the ShareManager when the
 * activity is destroyed. Each share target then adds its own channel query parameters to shareUrl
 * and hands text, link, names or cover to the ShareManager. The owning activity must pass its
 * activity results through handleActivityResult so the ShareManager receives them.
 */
package com.quavovo.hsing.utils;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;

public final class LiveRoomShareHandler implements ShareItem.IShareCallback {

  private final FragmentActivity activity;
  private final LRoomInfo roomInfo;
  private final boolean isAnchor;
  private final ShareManager shareDispatcher;
  private final int roomId;
  /**
   * roomCover is never null: it falls back to an empty string when the room has no cover.
   */
  private final String roomName, roomCover, shareTitle, anchorNick;
  /**
   * Filled in asynchronously; the WeChat shares use whatever bitmap is present when they are
   * tapped, which can still be null.
   */
  private Bitmap coverBitmap;
  private String shareUrl;

  public LiveRoomShareHandler(FragmentActivity activity, LRoomInfo liveRoomInfo,
                              LRoomUserInfo anchorUserInfo) {
    this.activity = activity;
    this.roomInfo = liveRoomInfo;
    // Every "#UID#" in the configured template is replaced with the room id; the channel suffixes
    // added later begin with '&'.
    this.shareUrl = new kotlin.text.Regex("#UID#")
        .replace(UrlConfig.shareLiveUrl, String.valueOf(roomInfo.getRoomId()));
    // True when the anchor is the signed-in user; it chooses the title below and is passed on for
    // in-app friend shares.
    this.isAnchor = anchorUserInfo.uid == HSingApplication.getContext().getCurrentUid();

    this.anchorNick = anchorUserInfo.nick;
    this.roomName = roomInfo.getName();
    this.roomId = roomInfo.getRoomId();
    String cv = roomInfo.getRoomCover();
    this.roomCover = cv != null ? cv : "";
    // The anchor's title formats only the room name; the audience title formats the anchor's
    // nickname and the room name.
    this.shareTitle = isAnchor
        ? TextUtil.format2(ResourceHelper.getInstance().getString(R.string.share_ktv_living_anchor), roomInfo.getName())
        : TextUtil.format2(ResourceHelper.getInstance().getString(R.string.share_ktv_living), anchorUserInfo.nick,
        roomInfo.getName());

    // The reporter gets the room id, so share reports from this ShareManager are tied to this
    // room.
    this.shareDispatcher = new ShareManager(this.activity, new ShareReporter(3,
        liveRoomInfo.getRoomId()));

    // Loading starts right away so a bitmap is likely ready before a WeChat share is chosen.
    this.loadCoverBitmap();

    this.activity.getLifecycle().addObserver(new LifecycleEventObserver() {
      @Override
      public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Releasing on ON_DESTROY ties the ShareManager's lifetime to the activity.
        if (event == Lifecycle.Event.ON_DESTROY) {
          (LiveRoomShareHandler.this).shareDispatcher.release();
        }
      }
    });
  }

  private void loadCoverBitmap() {
    ImageRequest.Builder builder = new ImageRequest.Builder();
    builder.url(roomInfo.getRoomCover());
    // The cover is requested at 72x72 and skips the memory cache.
    builder.skipMemoryCache(true);
    builder.size(72, 72);
    ImageRequest request = builder.build();
    ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
      @Override
      public void onStart(String url) {
        Application ctx = HSingApplication.getContext();
        Resources res = ctx.getResources();
        // When loading starts, the launcher icon scaled to 72x72 becomes a placeholder cover;
        // decodeResource can return null, hence the check before scaling.
        coverBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
        if (coverBitmap != null) {
          Bitmap tmpBmp = coverBitmap;
          coverBitmap = Bitmap.createScaledBitmap(tmpBmp, 72, 72, false);
        }
      }

      @Override
      public void onSuccess(Bitmap bitmap, String url) {
        // The loaded image replaces the placeholder.
        coverBitmap = bitmap;
      }
    });
  }

  @Override
  public void shareToWhat() {
    // Text-only targets get the title, a CRLF, then the link tagged with the channel.
    String tmp = shareTitle + "\r\n" + shareUrl + "&channel=ch_whatapp";
    shareDispatcher.shareToWhatsApp(tmp);
  }

  // share to line
  @Override
  public void shareToLine() {
    String tmp = shareTitle + "\r\n" + shareUrl + "&channel=ch_line";
    shareDispatcher.shareToLine(tmp);
  }

  // share to messenger
  @Override
  public void shareToMessenger() {
    String tmp = shareUrl + "&channel=ch_fb_messager";
    // isNotHsing selects fixed invite strings with the room id formatted in; otherwise the room
    // name and share title are used.
    if (UrlConfig.isNotHsing()) {
      shareDispatcher.shareToMessenger(TextUtil.format2(ResourceHelper.getInstance()
              .getString(R.string.invite_kroom_live_to_messenger_d), roomId),
          ResourceHelper.getInstance().getString(R.string.invite_kroom_to_messenger_desc), tmp, roomCover);
    } else {
      shareDispatcher.shareToMessenger(roomName, shareTitle, tmp, roomCover);
    }
  }

  // share to facebook
  @Override
  public void shareToFb() {
    String tmp = shareUrl + "&channel=ch_facebook";
    shareDispatcher.shareLinkToFacebook(shareTitle, roomName, tmp, roomCover,
        1);
  }

  // share to twitter
  @Override
  public void shareToTwitter() {
    String tmp = shareTitle + "\r\n" + shareUrl + "&channel=ch_twitter";
    shareDispatcher.shareToTwitter(tmp);
  }

  // share to instagram
  @Override
  public void shareToIns() {
  }

  @Override
  public void downloadWork() {
  }

  @Override
  public void shareToWX() {
    String tmp = shareUrl + "&channel=ch_wechat";
    shareDispatcher.shareWebToWeChat(tmp, roomName, shareTitle, coverBitmap);
  }

  @Override
  public void shareToWXCircle() {
    String tmp = shareUrl + "&channel=ch_wx_circle";
    shareDispatcher.shareWebToWeChatTimeline(tmp, shareTitle, roomName, coverBitmap);
  }

  // share to zalo friend
  @Override
  public void shareToZaloFriend() {
    String tmp = shareUrl + "&type=1&from=zalo_msg&channel=ch_zalo";
    // The friend and circle Zalo shares differ only in their query parameters and in the last
    // argument, 0 here and 1 in shareToZaloCircle.
    shareDispatcher.shareTextPlaceholder(shareTitle, roomName, tmp, roomCover,
        0);
  }

  // share to zalo circle
  @Override
  public void shareToZaloCircle() {
    String tmp = shareUrl + "&type=1&from=zalo_cycle&channel=ch_zalo_circle";
    shareDispatcher.shareTextPlaceholder(shareTitle, roomName, tmp, roomCover,
        1);
  }

  // share to friends
  @Override
  public void shareToFriends() {
    // A null target, unlike the UserInfo passed in shareToFriend, is handed to shareLiveRoom as
    // is.
    shareDispatcher.shareLiveRoom(null, roomInfo, isAnchor, anchorNick);
  }

  @Override
  public void shareToFriend(UserInfo targetUser) {
    shareDispatcher.shareLiveRoom(targetUser, roomInfo, isAnchor, anchorNick);
  }

  @Override
  public void copyLink() {
    // Copied links get their own channel tag like every other target.
    String copyUrl = shareUrl + "&channel=ch_copy_link";
    shareDispatcher.copyToClipboard(copyUrl);
  }

  public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Passes results on unchanged so the ShareManager can finish a share that returned through an
    // activity result.
    shareDispatcher.onActivityResult(requestCode, resultCode, data);
  }
}
