/*
 * Shows a web page for an activity banner and lets the user share it through a popup of channels.
 * The share fields (title, text, link, image) come from the banner in the arguments, and the page
 * can replace them by sending JSON through the WebShareBridge JavaScript methods. applyBanner
 * fills these fields and starts loading the share icon. Most channel callbacks from the popup turn
 * the stored link template into a link for that channel by replacing #SHARE_TYPE#, then hand it to
 * ShareManager. shareHelper is created in onActivityCreated and released in onDestroy, and the
 * share callbacks depend on it in between.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;
import com.quavovo.hsing.views.HSingWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebFragment extends WebFragment implements ShareItem.IShareCallback {
    private Banner banner;
    private SharePopupWindow familyPopup;
    private SharePopupWindow outsidePopup;
    private ShareManager shareHelper;
    /**
     * Link given to the share channels; each channel method that uses the template overwrites it
     * with its own #SHARE_TYPE# value.
     */
    private String shareUrl;
    /**
     * The link after #ID# substitution, with #SHARE_TYPE# still in place. Every channel starts
     * from this same base, so channel values never stack up.
     */
    private String shareUrlTemplate;
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    /**
     * Read when the options menu is built. It is also false when the banner has no link at all.
     */
    private boolean shareEnabled;
    /**
     * Image for the WeChat shares: the launcher icon when loading starts or fails, and the loaded
     * image on success.
     */
    private Bitmap shareBitmap;

    /**
     * WebView calls JavaScript interface methods off the UI thread, so each method passes its work
     * to runOnUiThread before it touches any popup.
     */
    public class WebShareBridge extends HSingWebView.JsBridge {
        public WebShareBridge(HSingWebView webView) {
            // JsBridge is an inner class of HSingWebView, so its constructor needs an enclosing
            // instance. This qualified super call makes the passed webView that instance.
            webView.super();
        }

        @JavascriptInterface
        public void share(final String webData) {
            // webData is JSON that showSharePopup parses; false keeps the friends row visible.
            ActivityWebFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityWebFragment.this.showSharePopup(webData, false);
                }
            });
        }

        @JavascriptInterface
        public void shareOutside(final String webData) {
            // Same as share, but the popup's friends row is hidden.
            ActivityWebFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityWebFragment.this.showSharePopup(webData, true);
                }
            });
        }

        @JavascriptInterface
        public void shareFamily(final String url) {
            // Here the page passes a plain URL, not JSON, and it becomes both the share link and
            // the template.
            ActivityWebFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityWebFragment.this.showFamilyPopup(url);
                }
            });
        }

        @JavascriptInterface
        public void shareLink(String webData) {
        }
    }

    private void loadShareIcon() {
        // Requests the image at 72 by 72, with the memory cache skipped for this request.
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(this.shareImageUrl);
        builder.size(72, 72);
        builder.skipMemoryCache(true);
        ImageLoader.getInstance().loadInto(builder.build(), new SimpleUrlCallback() {
            @Override
            public void onStart(String url) {
                // Each callback first checks that the activity exists and is not finishing and
                // that the fragment is not detached, because getResources needs an attached
                // fragment.
                if (ActivityWebFragment.this.getActivity() == null || ActivityWebFragment.this.getActivity().isFinishing() || ActivityWebFragment.this.isDetached()) {
                    return;
                }
                // The launcher icon stands in until the real image arrives, so a WeChat share
                // started during loading still has a bitmap.
                ActivityWebFragment.this.shareBitmap = BitmapFactory.decodeResource(ActivityWebFragment.this.getResources(), R.drawable.ic_launcher);
            }

            @Override
            public void onLoadError(String url) {
                if (ActivityWebFragment.this.getActivity() == null || ActivityWebFragment.this.getActivity().isFinishing() || ActivityWebFragment.this.isDetached()) {
                    return;
                }
                // On failure the launcher icon stays as the share image.
                ActivityWebFragment.this.shareBitmap = BitmapFactory.decodeResource(ActivityWebFragment.this.getResources(), R.drawable.ic_launcher);
            }

            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                if (ActivityWebFragment.this.getActivity() == null || ActivityWebFragment.this.getActivity().isFinishing() || ActivityWebFragment.this.isDetached()) {
                    return;
                }
                ActivityWebFragment.this.shareBitmap = bitmap;
            }
        });
    }

    /**
     * A null webData, as the menu passes, keeps the current share link. The popup is built once
     * with outside set to false and then reused.
     */
    protected void showFamilyPopup(String webData) {
        if (webData != null) {
            this.shareUrl = webData;
            this.shareUrlTemplate = webData;
        }
        if (this.familyPopup == null) {
            SharePopupWindow sharePopupWindow = new SharePopupWindow(getActivity(), this, null, false, 0);
            this.familyPopup = sharePopupWindow;
        }
        // 81 is Gravity.BOTTOM (80) combined with CENTER_HORIZONTAL (1), so the popup sits at the
        // bottom centre of the web view.
        this.familyPopup.showAtLocation(this.webView, 81, 0, 0);
    }

    /**
     * Invalid JSON from the page is only logged. The previous share fields are kept and the popup
     * still opens, unless there is no link to share.
     */
    protected void showSharePopup(String webData, boolean outside) {
        try {
            // The parsed banner only updates the share fields. this.banner keeps the argument
            // banner, whose mShareJson the friend shares send.
            applyBanner(Banner.parseBannerItem(new JSONObject(webData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If neither the page nor the argument banner gave a link, there is nothing to share and
        // no popup opens.
        if (this.shareUrl == null) {
            return;
        }
        // Built on first use with that call's flag; later calls reuse it and only toggle the
        // friends row.
        if (this.outsidePopup == null) {
            this.outsidePopup = new SharePopupWindow(getActivity(), this, null, outside, 0);
            // The refresh action restores the share fields from the stored banner, dropping any
            // fields the page supplied.
            this.outsidePopup.setRefreshAction(() -> applyBanner(this.banner));
        }
        // The reused popup follows this call's flag: an outside share hides the friends row.
        this.outsidePopup.getContentView().findViewById(R.id.friends_main_layout).setVisibility(outside ? View.GONE : View.VISIBLE);
        this.outsidePopup.showAtLocation(this.webView, 81, 0, 0);
    }

    /**
     * Stores the banner for the friend shares and the refresh action, then copies its share
     * fields.
     */
    public void setBanner(Banner banner) {
        this.banner = banner;
        applyBanner(banner);
    }

    // Copies the share fields from the banner without changing the stored banner
    private void applyBanner(Banner banner) {
        if (banner == null) {
            return;
        }
        this.shareEnabled = banner.isShareEnable();
        this.shareTitle = banner.mShareTitle;
        this.shareContent = banner.mShareContent;
        this.shareUrl = banner.mShareUrl;
        // The share link falls back to the banner link. Example: mShareUrl is null and mLink ends
        // in ?uid=#ID#; with user ID 42 the link becomes ?uid=42.
        if (this.shareUrl == null) {
            this.shareUrl = banner.mLink;
        }
        String str = this.shareUrl;
        if (str != null) {
            if (str.contains("#ID#")) {
                // replaceAll takes a regular expression, but #ID# holds no special characters, so
                // it matches literally.
                this.shareUrl = this.shareUrl.replaceAll("#ID#", String.valueOf(HSingApplication.getInstance().getUserId()));
            }
        } else {
            // With no link, sharing is turned off, and the share menu item is left out the next
            // time the menu is built.
            this.shareEnabled = false;
        }
        // The template keeps any #SHARE_TYPE#, so the channel methods can fill it in later.
        this.shareUrlTemplate = this.shareUrl;
        this.shareImageUrl = banner.mShareImage;
        if (this.shareImageUrl == null) {
            this.shareImageUrl = banner.mImage;
        }
        // Runs on every applyBanner, so a banner sent by the page also replaces the share icon.
        loadShareIcon();
    }

    @Override
    public HSingWebView.JsBridge createWebClient(HSingWebView webView) {
        return new WebShareBridge(webView);
    }

    @Override
    public void copyLink() {
        // Example: a template ending in from=#SHARE_TYPE# gives from=copy. Without the
        // placeholder, the current shareUrl is copied as it is.
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "copy");
        }
        this.shareHelper.copyToClipboard(this.shareUrl);
    }

    @Override
    public void downloadWork() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner argument is applied before shareHelper exists; this order works because
        // applyBanner does not use shareHelper.
        Banner banner = (Banner) getArguments().getSerializable("banner");
        setBanner(banner);
        this.shareHelper = new ShareManager(getActivity());
        this.shareHelper.setFromAct(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so ShareManager can finish share flows that return through an activity result.
        this.shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item appears only if sharing was enabled when the menu was built; otherwise
        // the parent's menu is used.
        if (this.shareEnabled) {
            inflater.inflate(R.menu.menu_share, menu);
            menu.findItem(R.id.menu_share).setTitle(ResourceHelper.getInstance().getString(R.string.share));
            menu.findItem(R.id.menu_share).setIcon(R.drawable.menu_share_web);
            return;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both popups are dismissed so no popup window stays open after the fragment is destroyed.
        if (this.familyPopup != null) {
            this.familyPopup.dismiss();
        }
        if (this.outsidePopup != null) {
            this.outsidePopup.dismiss();
        }
        ShareManager shareManager = this.shareHelper;
        if (shareManager != null) {
            // setFromAct is reset before release. After this shareHelper is null, and the share
            // callbacks need it set.
            shareManager.setFromAct(false);
            this.shareHelper.release();
            this.shareHelper = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_share) {
            boolean result = super.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return result;
        }
        // null keeps the current share fields. The menu opens the family popup, not the outside
        // one.
        showFamilyPopup(null);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }

    @Override
    public void shareToFb() {
        // Each channel rebuilds shareUrl from the template, so the fb link never carries a value
        // left by an earlier channel.
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "fb");
        }
        // The share ID is set to the same link that is then shared.
        this.shareHelper.setShareId(this.shareUrl);
        this.shareHelper.shareLinkToFacebook(this.shareTitle, this.shareContent, this.shareUrl, this.shareImageUrl, 3);
    }

    @Override
    public void shareToFriend(UserInfo info) {
        // The friend shares join title, content and the current shareUrl with the line separator,
        // with no #SHARE_TYPE# substitution, so the link is whatever the last step left in
        // shareUrl.
        String content = this.shareTitle + System.getProperty("line.separator") + this.shareContent + System.getProperty("line.separator") + this.shareUrl;
        this.shareHelper.shareToFriendsList(info, content, this.banner != null ? this.banner.mShareJson : null);
    }

    @Override
    public void shareToFriends() {
        String banner = this.shareTitle + System.getProperty("line.separator") + this.shareContent + System.getProperty("line.separator") + this.shareUrl;
        // Same text as shareToFriend but with no target user; the banner's mShareJson is sent when
        // a banner is stored.
        this.shareHelper.shareToFriendsList(null, banner, this.banner != null ? this.banner.mShareJson : null);
    }

    @Override
    public void shareToIns() {
    }

    @Override
    public void shareToLine() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "line");
        }
        this.shareHelper.setShareId(this.shareUrl);
        // Text-only channels get one string with title, content and link on separate lines.
        String url = this.shareTitle + System.getProperty("line.separator") + this.shareContent + System.getProperty("line.separator") + this.shareUrl;
        this.shareHelper.shareToLine(url);
    }

    @Override
    public void shareToMessenger() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "messenger");
        }
        this.shareHelper.setShareId(this.shareUrl);
        // Messenger gets the fields and the image URL separately rather than one joined string.
        this.shareHelper.shareToMessenger(this.shareTitle, this.shareContent, this.shareUrl, this.shareImageUrl);
    }

    @Override
    public void shareToTwitter() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "twitter");
        }
        this.shareHelper.setShareId(this.shareUrl);
        String url = this.shareTitle + System.getProperty("line.separator") + this.shareContent + System.getProperty("line.separator") + this.shareUrl;
        this.shareHelper.shareToTwitter(url);
    }

    @Override
    public void shareToWX() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "wechat");
        }
        this.shareHelper.setShareId(this.shareUrl);
        // The WeChat shares send shareBitmap rather than the image URL, so they carry the launcher
        // icon until loading finishes.
        this.shareHelper.shareWebToWeChat(this.shareUrl, this.shareTitle, this.shareContent, this.shareBitmap);
    }

    @Override
    public void shareToWXCircle() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "wechat_time_line");
        }
        this.shareHelper.setShareId(this.shareUrl);
        this.shareHelper.shareWebToWeChatTimeline(this.shareUrl, this.shareTitle, this.shareContent, this.shareBitmap);
    }

    @Override
    public void shareToWhat() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "whatsapp");
        }
        this.shareHelper.setShareId(this.shareUrl);
        // Same joined three-line text as the Line and Twitter shares, here with the whatsapp link.
        String banner = this.shareTitle + System.getProperty("line.separator") + this.shareContent + System.getProperty("line.separator") + this.shareUrl;
        this.shareHelper.shareToWhatsApp(banner);
    }

    @Override
    public void shareToZaloCircle() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "zalo_circle");
        }
        this.shareHelper.setShareId(this.shareUrl);
        // Both Zalo methods make this same call and differ only in the placeholder value and the
        // last argument.
        this.shareHelper.shareTextPlaceholder(this.shareTitle, this.shareContent, this.shareUrl, this.shareImageUrl, 1);
    }

    @Override
    public void shareToZaloFriend() {
        if (this.shareUrlTemplate != null && this.shareUrlTemplate.contains("#SHARE_TYPE#")) {
            this.shareUrl = this.shareUrlTemplate.replaceAll("#SHARE_TYPE#", "zalo");
        }
        this.shareHelper.setShareId(this.shareUrl);
        this.shareHelper.shareTextPlaceholder(this.shareTitle, this.shareContent, this.shareUrl, this.shareImageUrl, 0);
    }
}
