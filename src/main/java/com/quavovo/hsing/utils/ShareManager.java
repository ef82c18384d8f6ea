/*
 * Shares app content from a host Activity to several destinations. These are the Facebook share
 * dialog, WeChat through its SDK, other apps through explicit ACTION_SEND intents, the clipboard,
 * and the in-app friend picker; a static helper also sends chorus invite messages. The constructor
 * registers the WeChat app and builds the Facebook dialog with its callback, so the host must
 * forward onActivityResult for that callback to fire, and must call release when finished. Most
 * link shares first add a lang parameter and swap ApiConfig.domain for the configured HTTP host.
 * After a share the code logs events, calls the optional ShareReporter with a per-target code, and
 * posts event 6908; WeChat shares instead pass their reporting state to WXEntryActivity through
 * its static fields.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.valtemex.hsing.wxapi.WXEntryActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SelectFocusFriendActivity;
import com.quavovo.hsing.dialog.ToastDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.CustomToast;

import java.io.File;

import org.json.JSONObject;

public class ShareManager {

    /**
     * Used to start intents and show dialogs; release() sets it to null.
     */
    private Activity activity;
    /**
     * Optional; told which target was shared to through share(code), and handed to WXEntryActivity
     * for WeChat shares.
     */
    private ShareReporter listener;
    /**
     * Optional event that is reposted on the EventBus after some shares, sent as an id extra to
     * the friend picker, and handed to WXEntryActivity.
     */
    private EventBus.EventMessage shareEvent;
    /**
     * Starts empty; only a non-empty value together with fromAct triggers a ShareActivityRequester
     * report, and WeChat web shares copy it into WXEntryActivity.shareLink.
     */
    private String shareId = "";
    /**
     * Chooses between the "act_" prefixed event names and the plain names that also post event
     * 10103.
     */
    public boolean fromAct;

    /**
     * Only receives dialog results when the host passes them in through onActivityResult.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private IWXAPI wxApi;
    private ShareToFriendsUtil friendSelectHelper;

    public ShareManager(Activity act) {
        this(act, null);
    }

    public ShareManager(Activity act, ShareReporter listener) {
        this(act, listener, null);
    }

    public ShareManager(Activity act, ShareReporter listener, EventBus.EventMessage eventMessage) {
        this.listener = listener;
        this.shareEvent = eventMessage;
        activity = act;
        // Built on the application context and registered under the configured app id; release()
        // unregisters it.
        wxApi = WXAPIFactory.createWXAPI(HSingApplication.getInstance(), ApiConfig.wxAppId, false);
        wxApi.registerApp(ApiConfig.wxAppId);
        friendSelectHelper = new ShareToFriendsUtil();
        initFacebook(act);
    }

    /**
     * Prefix plus current millis, e.g. type "music" at millis 12345 gives "music12345"; a null
     * type gives just "12345".
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void initFacebook(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        // Success runs the full reporting chain, cancel does nothing, and error shows a toast and
        // reports the exception text.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                new ToastDialog(ShareManager.this.activity, R.drawable.toast_success, R.string.share_success).show();
                // The server report needs both a non-empty shareId and fromAct; the listener is
                // told code 1 in any case.
                if(!TextUtils.isEmpty(shareId) && fromAct) {
                    ShareActivityRequester.getInstance().shareActivity(shareId, 1);
                }
                if (listener != null) {
                    listener.share(1);
                }
                // Reporting runs in a fixed order: a Facebook event ("act_fb", or "fb" plus event
                // 10103), then reportShare, then the Firebase event, and finally the optional
                // shareEvent.
                if (fromAct) {
                    ReportUtil.logFacebookEvent(activity, "act_fb");
                } else {
                    EventBus.getInstance().post(new EventBus.EventMessage(10103));
                    ReportUtil.logFacebookEvent(activity, "fb");
                }
                ReportUtil.reportShare(R.string.FB_friend);
                FirebaseEvents.Companion.logEvent("Successfully_share_the_link_outside_the_APP");
                if (shareEvent != null) {
                    EventBus.getInstance().post(shareEvent);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                CustomToast.showPlainText(ShareManager.this.activity, ResourceProvider.getInstance().getString(R.string.share_fail));
                String mark = "";
                // A null exception leaves the report suffix empty, e.g. "<share_fail text>:".
                if (e != null) {
                    mark = e.toString();
                }
                ReportUtil.reportType("share_fail", ResourceProvider.getInstance().getString(R.string.share_fail) + ":" + mark);
            }
        });
    }

    public void onShareStarted(int shareTarget) {

    }

    /**
     * Generic WeChat send used by the web-page shares; the caller picks the media object and the
     * scene (session or timeline). If WeChat is missing or too old, the only effect is the toast
     * from isWxAvailable.
     */
    public void shareToWeChat(WXMediaMessage.IMediaObject mediaObject, String title, String desc, Bitmap thumb, String transationId, int scene) {
        if (!isWxAvailable()) {
            return;
        }

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = desc;
        // The SDK carries the thumbnail as bytes, so the bitmap is turned into PNG data here.
        msg.thumbData = BitmapUtil.bitmapToPng(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId(transationId);
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * Sends a chorus invite as a chat message. The extra JSON is
     * {"song":{"id","name"},"user":{"nick","headImg"}}. The label text uses the invitee's cached
     * language, or "" when that user is not cached. The body is the label in 【】 followed by the
     * song name.
     */
    public static void sendChorusInvite(int songId, String songName, int otherUid, String otherNickname, String otherHeadImg, boolean fromFriendFollow, boolean stageVersion) {
        JSONObject extraObj = new JSONObject();
        JSONObject songObj = new JSONObject();
        JSONObject userObj = new JSONObject();
        try {
            songObj.put("id", songId);
            songObj.put("name", songName);
            userObj.put("nick", otherNickname);
            userObj.put("headImg", otherHeadImg);
            extraObj.put("song", songObj);
            extraObj.put("user", userObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfo otherUser = UserInfoManager.getInstance().getCachedUserInfo(otherUid);
        String lang = "";
        if (otherUser != null) {
            lang = otherUser.lang;
        }
        // The privacy branch replaces both the type and the body. Traced types: normal 50, stage
        // 57, private 53, private stage 56.
        boolean privacy = fromFriendFollow;
        int msgType = stageVersion ? 57 : 50;
        String body = stageVersion ? ("【" + ResourceProvider.getInstance().getStringForLang(R.string.chorus_invite_mv, lang) + "】") : ("【" + ResourceProvider.getInstance().getStringForLang(R.string.chorus_invite, lang) + "】");
        body += songName;
        if (privacy) {
            msgType = stageVersion ? 56 : 53;
            body = stageVersion ? ("【" + ResourceProvider.getInstance().getStringForLang(R.string.chorus_invite_mv_privacy, lang) + "】") : ("【" + ResourceProvider.getInstance().getStringForLang(R.string.chorus_invite_privacy, lang) + "】");
            body += songName;
        }
        // The stage version uses the longer sendMessage overload that takes the sender's own nick
        // and the JSON object; the other path sends the JSON as a string.
        if (stageVersion) {
            ProtoInterface.getInstance().getDataManager().sendMessage(0, 0, otherUid,
                    msgType, body, 0L, UserInfoManager.getInstance().getSelfUserInfo().nick, otherNickname, extraObj);
        } else {
            ProtoInterface.getInstance().getDataManager().sendMessage(otherUid,
                    msgType, body, extraObj.toString());
        }
    }

    /**
     * Select type 7 with the clan as extra. With no target user, SelectFocusFriendActivity is
     * opened so one can be picked; with a user, the helper reads the intent's extras and shows its
     * share UI for that uid and nick directly.
     */
    public void shareClan(UserInfo info, final Clan clan) {
        Intent intent = new Intent(HSingApplication.getInstance(), SelectFocusFriendActivity.class);
        intent.putExtra("select_type",7);
        intent.putExtra("extra_clan", clan);
        if (info == null) {
            activity.startActivity(intent);
        } else {
            friendSelectHelper.parseIntent(intent);
            friendSelectHelper.show(activity, info.uid, info.nick);
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    public void shareLinkToFacebook(String shareTitle, String shareContent, String link, String shareCover, int shareType) {
        // Adds "lang=<current language>" and then replaces the API domain with the report host;
        // replaceAll reads ApiConfig.domain as a regular expression. The same step is repeated in
        // most share methods below.
        String replaceLink = HttpUtils.appendParam(link, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        onShareStarted(shareType);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(shareTitle)
                .setContentUrl(Uri.parse(replaceLink))
                .setContentDescription(shareContent)
                .build();
        // The builder is rebuilt with an image only when a cover URL is present; otherwise the
        // link shares without an image.
        if (!TextUtils.isEmpty(shareCover)) {
            content = new ShareLinkContent.Builder()
                    .setContentTitle(shareTitle)
                    .setContentUrl(Uri.parse(replaceLink))
                    .setContentDescription(shareContent)
                    .setImageUrl(Uri.parse(shareCover))
                    .build();
        }
        // The outcome comes back through callbackManager, so reporting waits for the host's
        // onActivityResult.
        shareDialog.show(content);
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * Select type 3, carrying the room and its live, anchor, anchor-name and PK flags; only
     * shareEvent's id travels in the intent. The intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public void shareKtvRoom(UserInfo info, final KRoom ktvRoom, boolean isLiving, boolean isAnchor, String anchorName, boolean isPkMode) {
        Intent intent = new Intent(activity, SelectFocusFriendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("select_type",3);
        intent.putExtra("ktv_room", ktvRoom);
        intent.putExtra("extra_ktv_is_living", isLiving);
        intent.putExtra("extra_ktv_is_anchor", isAnchor);
        intent.putExtra("extra_ktv_anchor_name", anchorName);
        intent.putExtra("extra_ktv_is_pk_mode", isPkMode);
        if (shareEvent != null) {
            intent.putExtra("extra_share_event_id", shareEvent.eventId);
        }
        if (info == null) {
            activity.startActivity(intent);
        } else {
            friendSelectHelper.parseIntent(intent);
            friendSelectHelper.show(activity, info.uid, info.nick);
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * Same pattern as shareKtvRoom with select type 10 and the live room; the anchor extras reuse
     * the ktv key names.
     */
    public void shareLiveRoom(UserInfo info, final LRoomInfo room, boolean isAnchor, String anchorName) {
        Intent intent = new Intent(activity, SelectFocusFriendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("select_type", 10);
        intent.putExtra("live_room", room);
        intent.putExtra("extra_ktv_is_anchor", isAnchor);
        intent.putExtra("extra_ktv_anchor_name", anchorName);
        if (shareEvent != null) {
            intent.putExtra("extra_share_event_id", shareEvent.eventId);
        }
        if (info == null) {
            activity.startActivity(intent);
        } else {
            friendSelectHelper.parseIntent(intent);
            friendSelectHelper.show(activity, info.uid, info.nick);
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * Unregisters WeChat, closes the friend helper and drops the activity. The sharing methods
     * dereference these fields, so this instance is not meant for sharing after release().
     */
    public void release() {
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
        if (friendSelectHelper != null) {
            friendSelectHelper.close();
            friendSelectHelper = null;
        }
        activity = null;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setFromAct(boolean fromAct) {
        this.fromAct = fromAct;
    }

    /**
     * Uses the fixed caption string as the description and share type 1.
     */
    public void shareFacebook(String shareTitle, String link, String shareCover) {
        shareLinkToFacebook(shareTitle, ResourceProvider.getInstance().getString(R.string.fb_caption_content), link, shareCover, 1);
    }

    /**
     * The normalized URL, not shareId, is what gets copied and reported with code 5, and that
     * report does not depend on fromAct.
     */
    public void copyToClipboard(String shareUrl) {
        shareUrl = HttpUtils.appendParam(shareUrl, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        ClipboardManager clipboard = (ClipboardManager) HSingApplication.getInstance().getSystemService(HSingApplication.getInstance().CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, shareUrl);
        clipboard.setPrimaryClip(clip);
        new ToastDialog(activity, R.drawable.toast_copied, R.string.copied).show();
        if(!TextUtils.isEmpty(shareUrl)) {
            ShareActivityRequester.getInstance().shareActivity(shareUrl, 5);
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * Needs WeChat installed with an API level at least the SDK minimum; on failure it shows a
     * toast itself, so callers just return.
     */
    public boolean isWxAvailable() {
        boolean isInstalled = wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
        if (!isInstalled) {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.open_wx_fail));
        }
        return isInstalled;
    }

    /**
     * Must be called from the host activity's own onActivityResult, or the Facebook callback in
     * initFacebook never runs.
     */
    public void onActivityResult(int requestCode, int v, Intent data) {
        callbackManager.onActivityResult(requestCode, v, data);
    }

    /**
     * Builds its own request instead of using shareToWeChat, with transaction prefix "music" and
     * the session scene. It tells WXEntryActivity the share mode (1) and listener first;
     * shareTarget (2 for session) and shareEvent are assigned after sendReq.
     */
    public void shareMusicToWeChat(String url, String dataUrl, String title, String desc, Bitmap thumb) {
        if (!isWxAvailable()) {
            return;
        }
        url = HttpUtils.appendParam(url, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        WXEntryActivity.shareMode = 1;
        WXEntryActivity.shareCallback = listener;
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;
        music.musicDataUrl = dataUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = desc;
        msg.thumbData = BitmapUtil.bitmapToPng(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("music");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        WXEntryActivity.shareTarget = 2;
        WXEntryActivity.shareEvent = shareEvent;
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * Timeline twin of shareMusicToWeChat; it differs only in using the timeline scene and
     * shareTarget 1.
     */
    public void shareMusicToWeChatTimeline(String url, String dataUrl, String title, String desc, Bitmap thumb) {
        if (!isWxAvailable()) {
            return;
        }
        url = HttpUtils.appendParam(url, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        WXEntryActivity.shareMode = 1;
        WXEntryActivity.shareCallback = listener;
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = url;
        music.musicDataUrl = dataUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = desc;
        msg.thumbData = BitmapUtil.bitmapToPng(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("music");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
        WXEntryActivity.shareTarget = 1;
        WXEntryActivity.shareEvent = shareEvent;
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * The caller supplies the select type; song id, name, owner nick and image, item, score and
     * level all travel as extras. The picker is chosen the same way as in shareClan.
     */
    public void shareSongToFriends(UserInfo info, int songId, String songName, String songUserNick, String songUserImage, int selectType, SongFriendsCircleItem item, int score, String level) {
        Intent intent = new Intent(activity, SelectFocusFriendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("select_type", selectType);
        intent.putExtra("song_id", songId);
        intent.putExtra("extra_song_name", songName);
        intent.putExtra("extra_song_user_nick", songUserNick);
        intent.putExtra("extra_song_user_image", songUserImage);
        intent.putExtra("extra_song_item", item);
        intent.putExtra("extra_score", score);
        intent.putExtra("extra_level", level);
        if (info == null) {
            activity.startActivity(intent);
        } else {
            friendSelectHelper.parseIntent(intent);
            friendSelectHelper.show(activity, info.uid, info.nick);
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    // Only normalizes the link; nothing is shared
    public void shareTextPlaceholder(String shareTitle, String shareContent, String link, String shareCover, int shareType) {
        String replaceLink = HttpUtils.appendParam(link, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
    }

    /**
     * Select type 8 carrying a text body and a web banner; unlike the room shares, this intent
     * gets no NEW_TASK flag.
     */
    public void shareToFriendsList(UserInfo info, String body, String webBanner) {
        Intent intent = new Intent(activity, SelectFocusFriendActivity.class);
        intent.putExtra("select_type", 8);
        intent.putExtra("extra_body", body);
        intent.putExtra("extra_web_banner", webBanner);
        if (info == null) {
            activity.startActivity(intent);
        } else {
            friendSelectHelper.parseIntent(intent);
            friendSelectHelper.show(activity, info.uid, info.nick);
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    public void shareToInstagram(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.saving_to_file));
            return;
        }

        if (AppInfoUtil.isPackageInstalled(activity, "com.instagram.android")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = HSingFileProvider.toShareableUri(file);

            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(shareIntent);
            // Reporting follows right after startActivity and uses code 11; unlike the Line and
            // Messenger paths, shareEvent is not reposted.
            if (fromAct) {
                ReportUtil.logFacebookEvent(activity, "act_instagram");
            } else {
                EventBus.getInstance().post(new EventBus.EventMessage(10103));
                ReportUtil.logFacebookEvent(activity, "instagram");
            }
            ReportUtil.reportShare(R.string.instagram);
            FirebaseEvents.Companion.logEvent("Successfully_share_the_link_outside_the_APP");
            if (!TextUtils.isEmpty(shareId) && fromAct) {
                ShareActivityRequester.getInstance().shareActivity(shareId, 11);
            }
            if (listener != null) {
                listener.share(11);
            }
            EventBus.getInstance().post(new EventBus.EventMessage(6908));
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.ins_uninstalled));
        }
    }

    /**
     * Sends the normalized URL as plain text to the Line package. Both an uninstalled app and an
     * ActivityNotFoundException end in the same toast, and only a started intent leads to
     * reporting.
     */
    public void shareToLine(String url) {
        url = HttpUtils.appendParam(url, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        String LINE_PACKAGE = "jp.naver.line.android";
        if (AppInfoUtil.isPackageInstalled(activity, LINE_PACKAGE)) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage(LINE_PACKAGE);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareIntent);
                if (fromAct) {
                    ReportUtil.logFacebookEvent(activity, "act_line");
                } else {
                    EventBus.getInstance().post(new EventBus.EventMessage(10103));
                    ReportUtil.logFacebookEvent(activity, "line");
                }
                ReportUtil.reportShare(R.string.line);
                FirebaseEvents.Companion.logEvent("Successfully_share_the_link_outside_the_APP");
                // Line reports under code 4 and, like Messenger, reposts shareEvent.
                if (!TextUtils.isEmpty(shareId) && fromAct) {
                    ShareActivityRequester.getInstance().shareActivity(shareId, 4);
                }
                if(listener != null) {
                    listener.share(4);
                }
                if (shareEvent != null) {
                    EventBus.getInstance().post(shareEvent);
                }
                EventBus.getInstance().post(new EventBus.EventMessage(6908));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.line_uninstalled));
            }
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.line_uninstalled));
        }
    }

    /**
     * Only the normalized link goes into the intent as plain text. Any exception from starting or
     * reporting ends in the messenger_uninstalled toast.
     */
    public void shareToMessenger(String shareTitle, String shareContent, String link, String shareCover) {
        link = HttpUtils.appendParam(link, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        String MESSENGER_PACKAGE = "com.facebook.orca";
        if (AppInfoUtil.isPackageInstalled(activity, MESSENGER_PACKAGE)) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage(MESSENGER_PACKAGE);
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareIntent);
                if (fromAct) {
                    ReportUtil.logFacebookEvent(activity, "act_messenger");
                } else {
                    EventBus.getInstance().post(new EventBus.EventMessage(10103));
                    ReportUtil.logFacebookEvent(activity, "messenger");
                }
                ReportUtil.reportShare(R.string.messenger);
                FirebaseEvents.Companion.logEvent("Successfully_share_the_link_outside_the_APP");
                // Messenger reports under code 8.
                if (!TextUtils.isEmpty(shareId) && fromAct) {
                    ShareActivityRequester.getInstance().shareActivity(shareId, 8);
                }
                if(listener != null) {
                    listener.share(8);
                }
                if (shareEvent != null) {
                    EventBus.getInstance().post(shareEvent);
                }
                EventBus.getInstance().post(new EventBus.EventMessage(6908));
            } catch (Exception e) {
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.messenger_uninstalled));
            }
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.messenger_uninstalled));
        }
    }

    /**
     * Same flow as shareToLine with code 10; shareEvent is not reposted.
     */
    public void shareToTwitter(String url) {
        url = HttpUtils.appendParam(url, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        String TWITTER_PACKAGE = "com.twitter.android";
        if (AppInfoUtil.isPackageInstalled(activity, TWITTER_PACKAGE)) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage(TWITTER_PACKAGE);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareIntent);
                if (fromAct) {
                    ReportUtil.logFacebookEvent(activity, "act_twitter");
                } else {
                    EventBus.getInstance().post(new EventBus.EventMessage(10103));
                    ReportUtil.logFacebookEvent(activity, "twitter");
                }
                ReportUtil.reportShare(R.string.twitter);
                FirebaseEvents.Companion.logEvent("Successfully_share_the_link_outside_the_APP");
                if (!TextUtils.isEmpty(shareId) && fromAct) {
                    ShareActivityRequester.getInstance().shareActivity(shareId, 10);
                }
                if (listener != null) {
                    listener.share(10);
                }
                EventBus.getInstance().post(new EventBus.EventMessage(6908));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.twitter_uninstalled));
            }
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.twitter_uninstalled));
        }
    }

    /**
     * Same flow as shareToTwitter with code 9 and no shareEvent repost.
     */
    public void shareToWhatsApp(String url) {
        url = HttpUtils.appendParam(url, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        String WHATSAPP_PACKAGE = "com.whatsapp";
        if (AppInfoUtil.isPackageInstalled(activity, WHATSAPP_PACKAGE)) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage(WHATSAPP_PACKAGE);
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareIntent);
                if (fromAct) {
                    ReportUtil.logFacebookEvent(activity, "act_whatsapp");
                } else {
                    EventBus.getInstance().post(new EventBus.EventMessage(10103));
                    ReportUtil.logFacebookEvent(activity, "whatsapp");
                }
                ReportUtil.reportShare(R.string.whatsapp);
                FirebaseEvents.Companion.logEvent("Successfully_share_the_link_outside_the_APP");
                if (!TextUtils.isEmpty(shareId) && fromAct) {
                    ShareActivityRequester.getInstance().shareActivity(shareId, 9);
                }
                if (listener != null) {
                    listener.share(9);
                }
                EventBus.getInstance().post(new EventBus.EventMessage(6908));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.what_uninstalled));
            }
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.what_uninstalled));
        }
    }

    /**
     * Checks WeChat, normalizes the URL, then sets WXEntryActivity's statics: link from shareId,
     * mode 3, the listener, target 2 and the event. It then sends a web page with prefix "webpage"
     * to the session scene through shareToWeChat.
     */
    public void shareWebToWeChat(String url, String title, String desc, Bitmap thumb) {
        if (!isWxAvailable()) {
            return;
        }
        url = HttpUtils.appendParam(url, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        WXEntryActivity.shareLink = shareId;
        WXEntryActivity.shareMode = 3;
        WXEntryActivity.shareCallback = listener;
        WXWebpageObject webpage = new WXWebpageObject();
        WXEntryActivity.shareTarget = 2;
        WXEntryActivity.shareEvent = shareEvent;
        webpage.webpageUrl = url;
        shareToWeChat(webpage, title, desc, thumb, "webpage", SendMessageToWX.Req.WXSceneSession);
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

    /**
     * Timeline twin of shareWebToWeChat; it differs only in shareTarget 1 and the timeline scene.
     */
    public void shareWebToWeChatTimeline(String url, String title, String desc, Bitmap thumb) {
        if (!isWxAvailable()) {
            return;
        }
        url = HttpUtils.appendParam(url, "lang=" + LocaleUtils.getCurrentLanguage()).replaceAll(ApiConfig.domain, ReportUtil.getConfig().httpHost);
        WXEntryActivity.shareLink = shareId;
        WXEntryActivity.shareMode = 3;
        WXEntryActivity.shareCallback = listener;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXEntryActivity.shareTarget = 1;
        WXEntryActivity.shareEvent = shareEvent;
        shareToWeChat(webpage, title, desc, thumb, "webpage", SendMessageToWX.Req.WXSceneTimeline);
        EventBus.getInstance().post(new EventBus.EventMessage(6908));
    }

}
