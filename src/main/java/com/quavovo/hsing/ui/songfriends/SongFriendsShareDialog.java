/*
 * Builds and runs a share sheet for one song-circle work. The constructor turns the work's mode,
 * privacy, type and owner into a share title, nickname, cover and share mode. Each share target
 * then builds a song link and hands it to ShareManager, which was created with a ShareReporter
 * built from the room type and the work. A switch sets fullWorkShare. While it is on, every target
 * except shareToIns and downloadWork wraps its share in a Runnable posted through EventCenter
 * instead of running it at once. A tip dialog, remembered in PreferenceStore, appears when the
 * switch is turned on until it has been confirmed once.
 */
package com.quavovo.hsing.ui.songfriends;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ShareAdapter;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.event.EventCenter;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.PreferenceStore;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShareItemProvider;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.ShareReporter;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.ImageStrategy;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Share dialog for a song friends circle work. When full work sharing is switched on,
 * every share action is posted as an event (-114) that runs the share callback later.
 */
public class SongFriendsShareDialog extends SharePopupWindow implements View.OnTouchListener,
        View.OnClickListener,ShareItem.IShareCallback, ShareAdapter.OnShareItemClickListener {
    /**
     * Root view from getMenuView(); initViews uses it only to find the sheet's widgets.
     */
    private View contentView;

    /**
     * Row for the send-to-a-user section; setShareToVisible toggles it and initViews gives it
     * rounded top corners.
     */
    private ConstraintLayout shareToLayout;
    /**
     * Performs every share and clipboard copy, and receives the activity results forwarded by
     * onActivityResult.
     */
    private ShareManager shareHelper;
    /**
     * The work being shared; every share method reads its song id from mSong.
     */
    private SongFriendsCircleItem shareItem;
    private String songName;
    /**
     * Audio URL of the song, passed only to the two music shares along with the page link.
     */
    private String songUrl;
    /**
     * Holds the owner's head image, or an empty string when there is no user info, or mMVCover for
     * works with mType 1; most targets send it as the preview image.
     */
    private String coverUrl;
    /**
     * Activity given to the constructor; used for resources, for ShareManager and for the package
     * check.
     */
    private Activity activity2;
    /**
     * Starts as the launcher icon and is replaced by the 72x72 cover when loading succeeds; the
     * music-share runnables read it when they run, not when they are created.
     */
    private Bitmap songIcon;

    /**
     * Set in the constructor to 4, 5, 6 or 2 from mode and privacy; passed to shareSongToFriends.
     */
    private int shareMode;
    /**
     * Localised title with the song name filled in; the text-only targets put it in front of the
     * link, and the others pass it as a title.
     */
    private String shareTitle;
    /**
     * Nickname for the music shares; stays null in mode 1 unless both user and partner info exist.
     */
    private String shareNick;
    /**
     * True when the work's uid equals the signed-in uid; selects the self or other title strings.
     */
    private boolean isSelfShare;
    private ShareReporter shareConfig;

    /**
     * Written only by the switch listener; while true, share actions are posted as -114 events
     * instead of running directly.
     */
    private boolean fullWorkShare = false;//分享完整作品

    private HSingTextXView shareToText;
    private HSingTextXView shareTitleText;
    private HSingTextXView shareCompleteText;
    /**
     * Mirrors the stored "had_shown_share_pop_before" flag and becomes true only when the tip's OK
     * button is pressed.
     */
    private  boolean hadShownSharePop;

    /**
     * Single-button tip dialog. The flag stays false until OK is pressed, so every switch-on
     * before that shows the tip again.
     */
    private void showFullWorkTip() {
        ConfirmDialog alert = new ConfirmDialog(context);
        alert.setMessage(HSingApplication.getResString(R.string.share_with_full_work_tip));
        alert.setTitle(ResourceHelper.getInstance().getString(R.string.tip));
        alert.setSingleButton();
        alert.setConfirmButton(HSingApplication.getResString(R.string.ok), new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialogHandle, int which) {
                hadShownSharePop = true;
                // Persisting the flag lets later dialogs, which read it in initViews, skip the
                // tip.
                PreferenceStore.getInstance().putBoolean2("had_shown_share_pop_before"
                        , hadShownSharePop);
                dialogHandle.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Delegates with room type 0.
     */
    public SongFriendsShareDialog(Activity activity, SongFriendsCircleItem shareItem) {
        this(activity,shareItem,0);
    }

    /**
     * Derives all share text from the work before any view exists; initViews runs last, after the
     * cover load has been started.
     */
    public SongFriendsShareDialog(Activity activity, SongFriendsCircleItem shareItem, int roomType) {
        super(activity, null, null, false,roomType);
        // With no work, the sheet is dismissed and no fields, share items or views are set up.
        if (shareItem == null) {
            dismiss();
            return;
        }

        setShareCallback(this);
        activity2 = activity;
        this.shareItem = shareItem;
        // Goes through the setShareItems override below; works with mType 1 request provider list
        // 5, all others list 1.
        setShareItems(ShareItemProvider.create().getShareItems(this.shareItem.mType == 1 ? 5 : 1));
        isSelfShare = (shareItem.mUid == HSingApplication.getInstance().getUid());
        songName = shareItem.mSong.songName;
        songUrl = shareItem.mSong.getSongUrl();
        coverUrl = shareItem.mUserInfo == null? "": shareItem.mUserInfo.headImg;
        if (this.shareItem.mType == 1) {
            coverUrl = this.shareItem.mMVCover;
        }
        // For example, a private mode-2 work shared by its owner gets 4, but shared by someone
        // else it matches no private branch and gets 2, as does any non-private work.
        if (shareItem.mMode == 2
                && shareItem.isPrivacy() && isSelfShare) {
            shareMode = 4;
        } else if (shareItem.mMode == 0
                && shareItem.isPrivacy()) {
            shareMode = 6;
        } else  if (shareItem.mMode == 1
                && shareItem.isPrivacy()) {
            shareMode = 5;
        } else {
            shareMode = 2;
        }

        // Modes 1 and 0 have their own strings; every other mode uses the share_*_chorus_accompany
        // strings.
        if (shareItem.mMode == 1) {
            if (isSelfShare)
                shareTitle = String.format(Locale.US,
                        ResourceHelper.getInstance().getString(R.string.share_self_chorus),
                        songName);
            else
                shareTitle = String.format(Locale.US,
                    ResourceHelper.getInstance().getString(R.string.share_other_chorus),
                    songName);
            // Joins both nicks as "A & B"; if either user info is missing, shareNick stays null.
            if(this.shareItem.mUserInfo != null && this.shareItem.mPartnerUserInfo != null) {
                shareNick = shareItem.mUserInfo.nick + " & " + shareItem.mPartnerUserInfo.nick;
            }
        } else if (shareItem.mMode == 0){
            if (isSelfShare)
                shareTitle = String.format(Locale.US,
                        ResourceHelper.getInstance().getString(R.string.share_self),
                        songName);
            else
                shareTitle = String.format(Locale.US,
                        ResourceHelper.getInstance().getString(R.string.share_other),
                        songName);

            if (this.shareItem.mUserInfo!=null){
                shareNick = shareItem.mUserInfo.nick;
            }
        }else {
            if (isSelfShare)
                shareTitle = String.format(Locale.US,
                        ResourceHelper.getInstance().getString(R.string.share_self_chorus_accompany),
                        songName);
            else
                shareTitle = String.format(Locale.US,
                        ResourceHelper.getInstance().getString(R.string.share_other_chorus_accompany),
                        songName);

            if (this.shareItem.mUserInfo!=null){
                shareNick = shareItem.mUserInfo.nick ;
            }
        }

        shareConfig = new ShareReporter(roomType,this.shareItem);
        // ShareManager takes the reporter, so the reporter must be built first.
        shareHelper = new ShareManager(activity2, shareConfig);
        // Default icon that the music shares use until the cover load succeeds.
        songIcon = BitmapFactory.decodeResource(activity2.getResources(), R.drawable.ic_launcher);
        // The cover is only needed as a 72x72 thumbnail.
        ImageRequest request = new ImageRequest.Builder()
                .url(coverUrl)
                .size(72, 72)
                .build();

        // Loads asynchronously. Only onSuccess changes state, so after a load error the launcher
        // icon stays in songIcon.
        ImageLoader.getInstance().loadInto(request, new ImageStrategy.UrlCallback() {

            @Override
            public void onLoadError(String url) {
            }

            @Override
            public void onStart(String arg0) {
            }

            @Override
            public void onSuccess(Bitmap bitmap, String arg1) {
                songIcon = bitmap;
            }

        });
        initViews();
    }

    /**
     * Finds and labels the widgets in the base class's menu view, reads the stored tip flag and
     * wires the full-work switch.
     */
    private void initViews() {

        contentView = getMenuView();

        shareToLayout = contentView.findViewById(R.id.llShareTo);
        shareToLayout.setVisibility(View.VISIBLE);

        shareTitleText = contentView.findViewById(R.id.tv_title2);
        shareToText = contentView.findViewById(R.id.tvShareTo);
        shareCompleteText = contentView.findViewById(R.id.tv_share_complete);
        shareToText.setText(HSingApplication.getResString(R.string.share_to_a_user));
        shareTitleText.setText(HSingApplication.getResString(R.string.private_chat_to));
        // Making the label's parent visible shows the whole full-work switch row.
        shareCompleteText.setText(HSingApplication.getResString(R.string.share_with_full_work));
        ((View) shareCompleteText.getParent()).setVisibility(View.VISIBLE);

        // The stored flag is read here. The switch listener below shows the tip on switch-on
        // only until it has been confirmed.
        hadShownSharePop = PreferenceStore.getInstance().getBoolean2("had_shown_share_pop_before",false);
        SwitchButton shareSwitchButton = contentView.findViewById(R.id.sbShareFull);
        // Every toggle rewrites fullWorkShare, so turning the switch off makes later taps share
        // directly again.
        shareSwitchButton.setOnCheckedChangeListener((view, isChecked)->{
            fullWorkShare = isChecked;
            if (isChecked && !hadShownSharePop) {
                showFullWorkTip();
            }
            // Reports the toggle as a click to the analytics SDK.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#fafafa"));
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so 14dp
        // on the first four values rounds only the top corners.
        shape.setCornerRadii(new float[] { ScreenUtil.dpToPx(14.0F), ScreenUtil.dpToPx(14.0F),
                ScreenUtil.dpToPx(14.0F), ScreenUtil.dpToPx(14.0F), 0, 0, 0, 0 });
        shareToLayout.setBackground(shape);
    }

    /**
     * The host activity has to forward its results here so ShareManager can finish shares that
     * return through an activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * GONE also frees the row's space in the layout, unlike INVISIBLE.
     */
    public void setShareToVisible(boolean visible) {
        if (visible) {
            shareToLayout.setVisibility(View.VISIBLE);
        } else {
            shareToLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void downloadWork() {

    }

    @Override
    public void copyLink() {
        // The link is shareSongUrl, then the song id, then the channel tag; for example, id 42
        // gives shareSongUrl + "42&channel=ch_copy_link".
        Runnable runnable = () -> {
            String url = UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&channel=ch_copy_link";
            shareHelper.copyToClipboard(url);
        };
        // The targets below repeat this pattern. With the switch off the runnable runs now; with
        // it on, a -114 event carries the song as data and the runnable as callback, and the code
        // handling the event decides when the runnable runs.
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }

    }

    @Override
    protected void setShareItems(ArrayList<ShareItem> items) {
        // Unless the share position is 123, the first item with mType 11 is removed; the break
        // stops the search, so only that one is removed. The removal edits the list passed in.
        if (getSharePosition() != 123) {
            ShareItem item = null;
            for (ShareItem shareItem : items) {
                if (shareItem.mType == 11) {
                    item = shareItem;
                    break;
                }
            }

            if (item != null) {
                items.remove(item);
            }
        }
        super.setShareItems(items);
    }

    @Override
    public void shareToFb() {
        Runnable runnable = () -> {
            String url = UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&channel=ch_facebook";
            // Passes the title, the page link and the cover URL.
            shareHelper.shareFacebook(shareTitle, url, coverUrl);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }

    }

    @Override
    public void shareToFriend(UserInfo fuser) {
        // Captures fuser, so a deferred run still shares to the user chosen at tap time.
        Runnable runnable = () -> {
            // Like the constructor, this falls back to an empty nick when there is no user info.
            shareHelper.shareSongToFriends(fuser,
                    shareItem.mSong.getSongId(),
                    songName,
                    shareItem.mUserInfo == null ? "" : shareItem.mUserInfo.nick,
                     coverUrl,
                    shareMode,shareItem,shareItem.mScore,shareItem.mScoreLevel);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }

    }

    @Override
    public void shareToFriends() {
        Runnable runnable = ()->{
            // Same call as shareToFriend, with null as the user.
            shareHelper.shareSongToFriends(null,
                    shareItem.mSong.getSongId(),
                    songName,
                    shareItem.mUserInfo == null ? "" : shareItem.mUserInfo.nick,
                     coverUrl,
                     shareMode,shareItem,shareItem.mScore,shareItem.mScoreLevel);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }

    }

    @Override
    public void shareToIns() {
        // Only the package is checked here. Unlike the other targets, this one ignores the
        // full-work switch and always posts -113 with the song and no callback.
        if (!AppInfoUtil.isPackageInstalled(activity2, "com.instagram.android")) {
            ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.ins_uninstalled));
        } else {
            EventCenter.Event msg = new EventCenter.Event(-113);
            msg.data = shareItem.mSong;
            EventCenter.getInstance().post(msg);
        }
    }

    @Override
    public void shareToLine() {
        Runnable runnable = () -> {
            // The text-only targets take one string, so the title, two spaces and the link are
            // joined, e.g. shareTitle + "  " + link + "&channel=ch_line".
            String url = shareTitle + "  " + UrlConfig.shareSongUrl + shareItem.mSong
                    .getSongId() + "&channel=ch_line";
            shareHelper.shareToLine(url);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }
    }

    @Override
    public void shareToMessenger() {
        Runnable runnable = ()->{
            String url = UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&channel=ch_fb_messager";
            // When isNotHsing() is false, the song name and shareTitle are sent as title and
            // description. Otherwise a self or other invite string is formatted with the song name
            // and paired with a fixed description.
            if (!UrlConfig.isNotHsing()) {
                shareHelper.shareToMessenger(songName,shareTitle, url, coverUrl);
            } else {
                if (isSelfShare) {
                    shareHelper.shareToMessenger(String.format(Locale.US,ResourceHelper.getInstance()
                            .getString(R.string.invite_song_to_messenger_self), songName), ResourceHelper.getInstance()
                            .getString(R.string.invite_kroom_to_messenger_desc),url, coverUrl);
                } else {
                    shareHelper.shareToMessenger(String.format(Locale.US, ResourceHelper.getInstance()
                            .getString(R.string.invite_song_to_messenger_other), songName), ResourceHelper.getInstance()
                            .getString(R.string.invite_kroom_to_messenger_desc),url, coverUrl);
                }
            }
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }

    }

    @Override
    public void shareToTwitter() {
        Runnable runnable = () -> {
            String url = shareTitle + "  " + UrlConfig.shareSongUrl + shareItem.mSong
                    .getSongId() + "&channel=ch_twitter";
            shareHelper.shareToTwitter(url);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }
    }

    @Override
    public void shareToWX() {//ch_wechat
        Runnable runnable = ()->{
            String url = UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&channel=ch_wechat";
            // Sends the page link and the audio URL separately, together with shareNick and
            // whatever songIcon holds at run time.
            shareHelper.shareMusicToWeChat(url,
                    songUrl,
                    songName,
                    shareNick,
                     songIcon);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }

    }

    @Override
    public void shareToWXCircle() {
        Runnable runnable = ()-> {
            // Same arguments as shareToWX with its own channel tag, sent through the timeline
            // method.
            String url = UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&channel=ch_wx_circle";
            shareHelper.shareMusicToWeChatTimeline(url,
                    songUrl,
                    songName,
                    shareNick,
                    songIcon);
        };
        if (!fullWorkShare) {

            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }
    }

    @Override
    public void shareToWhat() {//同推特
        Runnable runnable = () -> {
            // Built like the shareToLine and shareToTwitter texts, with its own channel tag.
            String url = shareTitle + "  " + UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&channel=ch_whatapp";
            shareHelper.shareToWhatsApp(url);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }
    }

    @Override
    public void shareToZaloCircle() {
        Runnable runnable = ()-> {
            // Puts the signed-in uid as selfUid and a from tag before the channel; the last
            // argument is 1 here and 0 in shareToZaloFriend.
            String url = UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&selfUid=" + HSingApplication.getInstance().getUid() + "&from=zalo_cycle&channel=ch_zalo_circle";
            shareHelper.shareTextPlaceholder(songName, shareTitle, url, coverUrl, 1);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }
    }

    @Override
    public void shareToZaloFriend() {
        Runnable runnable = ()->{
            // Differs from shareToZaloCircle only in the from and channel tags and the final 0.
            String url = UrlConfig.shareSongUrl + shareItem.mSong.getSongId() + "&selfUid=" + HSingApplication.getInstance().getUid() + "&from=zalo_msg&channel=ch_zalo";
            shareHelper.shareTextPlaceholder(songName, shareTitle, url, coverUrl, 0);
        };
        if (!fullWorkShare) {
            runnable.run();
        }else {
            EventCenter.Event message = new EventCenter.Event(-114);
            message.data = shareItem.mSong;
            message.callback = runnable;
            EventCenter.getInstance().post(message);
        }
    }


}
