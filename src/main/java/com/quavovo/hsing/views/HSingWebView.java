/*
 * Hosts a WebView inside a RelativeLayout and connects page script to native screens, room state
 * and the photo picker. initFromArguments reads the launch Bundle, fills placeholders in the start
 * URL, rewrites its host, adds a language parameter and then runs initWebView, which wires the
 * view clients and the JsBridge. Links the page opens go through handleUrl, which either starts a
 * native screen or loads the link in place through loadUrl. Page script calls JsBridge methods on
 * a thread the WebView owns, and native results go back through runScript, which calls named page
 * functions on the main thread. fileChooserMode, the two ValueCallback fields, uploadCallback and
 * cropOptions are shared by the chrome client, uploadPhoto, onPermissionResult and
 * handleActivityResult, so each picker request must be answered in handleActivityResult before the
 * next one starts.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.LiveRoomJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountBindingActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.BindPhoneActivity2;
import com.quavovo.hsing.activity.BindPhoneResultActivity;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.CreateClanActivity;
import com.quavovo.hsing.activity.DialogWebActivity;
import com.quavovo.hsing.activity.EditKRoomActivity;
import com.quavovo.hsing.activity.FeedbackIdeaActivity;
import com.quavovo.hsing.activity.GoodVoiceRateActivity;
import com.quavovo.hsing.activity.PrivateChatActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.activity.SongLibraryActivity;
import com.quavovo.hsing.activity.StartWalletActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.activity.WalletActivity;
import com.quavovo.hsing.activity.mall.PersonalityPropActivity;
import com.quavovo.hsing.activity.mall.PropDetailsActivity;
import com.quavovo.hsing.activity.mall.PropsCenterActivity;
import com.quavovo.hsing.callback.CancelCallback;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.WebFragment;
import com.quavovo.hsing.image.ImageCompressor;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.CarResourceManager;
import com.quavovo.hsing.utils.DeviceIdUtil;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.FileBase64Encoder;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.Md5Util;
import com.quavovo.hsing.utils.PhotoPicker;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RocketManager;
import com.quavovo.hsing.utils.SignKeyUtil;
import com.quavovo.hsing.utils.SmsLoginLauncher;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.image.UriUtils;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.http.HttpHelper;
import com.quavovo.hsing.views.popwindow.WebDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the app EventBus only while attached to a window, so events posted while it is
 * detached never reach it.
 */
public class HSingWebView extends RelativeLayout implements EventBus.EventListener {

    /**
     * The WebView's own user agent, saved before initWebView replaces it, so loadUrl can switch
     * back to it for hosts outside the app host.
     */
    private String defaultUserAgent;

    /**
     * Callback name that the page passed to showMobiChecker. Request 98 in handleActivityResult
     * sends it back inside the onMobiChecker payload.
     */
    private String mobiCallback;

    private NoDataView2 noDataView;

    /**
     * 1 means a single-Uri chooser, 2 a multi-Uri chooser and 3 an uploadPhoto request.
     * handleActivityResult uses this value to decide which pending reply receives the picked
     * photo.
     */
    private int fileChooserMode;
    /**
     * Pending reply for the single-Uri chooser. Every path that answers it sets it to null
     * afterwards, so a later result cannot answer twice.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending reply for the multi-Uri chooser. A cancel answers it with an empty array instead of
     * null.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Script callback name from uploadPhoto. While it is non-null an upload is waiting, and
     * sendUploadResult clears it once it has sent a result.
     */
    private String uploadCallback;
    /**
     * Size bundle built by uploadPhoto. Request codes 4 and 5 read outputX and outputY from it as
     * the compression bounds, and use 1080 when it is null.
     */
    private Bundle cropOptions;

    /**
     * Launch Bundle kept after init, so getMicUids and sendLuckyBox can read the lucky-box source
     * and the song bundle from it later.
     */
    private Bundle launchArgs;

    private Activity activity;

    private LoadingDialogView loadingView;

    private ImageView bannerView;
    /**
     * When true, the banner image is shown instead of the loading text, and sendAppData and event
     * 6404 send data to the page. When false, both do nothing.
     */
    private boolean showBanner;
    /**
     * Passed to the page once, from pageInited, through onDialogData.
     */
    private String webData = "";
    /**
     * Defaults to true. When true, handleBackAction finishes the host activity. When false, it
     * reports onPageError to webCallback instead.
     */
    private boolean handleBack;
    /**
     * When true, onInterceptTouchEvent takes every touch, so the WebView itself never receives
     * one.
     */
    private boolean handleTouch;
    /**
     * When true, back returns to the start URL instead of stepping through the WebView history.
     */
    private boolean backToTop;

    /**
     * Set by closeMusic. destroyWebView posts event 6605 only if this is set and the mini room is
     * showing.
     */
    private boolean musicClosed = false;
    /**
     * A non-zero value makes showPage report a banner click for this id.
     */
    private int bannerId = 0;

    /**
     * Null when the view is set up through setupWithArguments. In that case getJSInterface falls
     * back to the default bridge and loadUrl has no fragment to update.
     */
    private WebFragment fragment;
    private WebView webView;
    private ConfirmDialog permissionDialog = null;

    /**
     * Start URL after placeholder substitution, host rewrite and language parameter. Back-to-top
     * navigation and isCurrentPage compare against it.
     */
    private String url;
    /**
     * Set only by setupWithArguments, after initFromArguments has run. On the first initWebView
     * pass it is still false, so initWebView starts no load by itself.
     */
    private boolean pendingLoad;

    /**
     * Receives onPageStart from pageInited, onPageFinish from the WebViewClient, and onPageError
     * when back is not handled by finishing the activity.
     */
    private WebFragment.WebCallback webCallback;

    /**
     * Layout-inflation constructor. Child views are looked up only later, in initWebView.
     */
    public HSingWebView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sends the user's current room context to the page's onAppData. A KTV room is checked before
     * a live room. When the user is in neither, uid, rid, fid and mic_uid stay 0 and public stays
     * 1.
     */
    private void sendAppData() {
        if (!showBanner) {
            return;
        }

        JSONArray uids = new JSONArray();

        int rid = 0;
        int micUid = 0;
        int uid = 0;
        int fid = 0;

        // a room counts as public unless its type says otherwise
        boolean isPublicRoom = true;

        // A non-zero current KTV room id takes priority, so a live room is read only when there is
        // no KTV room.
        boolean isKtvRoom = KRoomHandler.getInstance().getCurrentRoomId() != 0;
        boolean isLRoom = LiveRoomEntry.Companion.getInstance().isInLiveRoom();

        if (isKtvRoom) {
            KRoomUserInfo roomUserInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
            KMicItem micItem = KRoomHandler.getInstance().getCurrentMic();

            KRoomInfo roomInfo = RoomRouter.getRoomInfo();
            uid = RoomRouter.getMyUid();
            if (roomInfo != null) {
                rid = roomInfo.getRoomId();
                // Only room type 1 counts as public. For example, type 2 sends "public":0, and a
                // null room info leaves it at 1.
                if (roomInfo.getType() != 1) {
                    isPublicRoom = false;
                }
            }

            if (roomUserInfo != null) {
                // getPropers() is dereferenced without a check whenever the room user info is
                // present.
                fid = roomUserInfo.getPropers().getFid();
            }

            if (micItem != null) {
                micUid = micItem.getUid();
            }
        } else if (isLRoom) {
            LRoomInfo roomInfo = LiveRoomEntry.Companion.getInstance().getCurrentRoomInfo();
            LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid());

            uid = LiveRoomJNI.getMyUid();

            if (roomInfo != null) {
                rid = roomInfo.getRoomId();
                if (roomInfo.getType() != 1L) {
                    isPublicRoom = false;
                }
            }

            if (roomUserInfo != null) {
                fid = roomUserInfo.getPropers().getFid();
            }
        }

        int state = (isPublicRoom ? 1 : 0);
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("rid", rid);
            json.put("public", state);
            json.put("fid", fid);
            json.put("mic_uid", micUid);

            // The mic list comes from the KTV layer whatever kind of room was detected above, and
            // stays empty if the call returns null.
            List<KMicItem> micUids = KMicJNI.getMicItemList();
            if (micUids != null) {
                for (KMicItem item : micUids) {
                    uids.put(item.getUid());
                }
            }
            json.put("mic_uids", uids);

            // The JSON text is wrapped as a single-quoted string argument, and the page parses it.
            runScript("javascript:onAppData('" + json.toString() + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field only when the dialog is showing. A dialog that exists but is hidden keeps
     * its reference.
     */
    private void dismissPermissionDialog() {
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Returns "" for an empty path, a missing file or any failure while encoding. Callers pass the
     * result to sendUploadResult, which ignores "".
     */
    private String readFileAsBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        try {
            File file = new File(path);
            if (file.exists()) {
                return FileBase64Encoder.encodeFileToBase64(file);
            }
        } catch (Exception ignored) {}

        return "";
    }

    /**
     * Needs a layout with the loading_banner_iv, loading_text, no_data and base_webview_wv ids. It
     * is called only from the end of initFromArguments, so url is already final here.
     */
    private void initWebView() {

        bannerView = findViewById(R.id.loading_banner_iv);
        loadingView = findViewById(R.id.loading_text);

        // The banner and the loading text are alternatives. Only the text is hidden again by
        // onPageFinished, and the banner is hidden by pageInited.
        if (showBanner) {
            bannerView.setVisibility(VISIBLE);
        } else {
            loadingView.show();
        }

        noDataView = findViewById(R.id.no_data);
        noDataView.setNoDataText(HSingApplication.getResString(R.string.net_is_invalid_tip));
        // Connectivity is checked once, at setup. The no-data view is not updated when the network
        // changes later.
        if (NetworkUtils.isNetworkConnected()) {
            noDataView.hide();
        } else {
            noDataView.showNoDataText();
        }

        webView = findViewById(R.id.base_webview_wv);
        webView.requestDisallowInterceptTouchEvent(true);
        // A transparent background lets the parent layout show through before the page has
        // painted.
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }

        // The default agent must be read before the app agent replaces it, or loadUrl would have
        // nothing to restore for outside hosts.
        defaultUserAgent = settings.getUserAgentString();
        settings.setUserAgentString(HttpHelper.getUserAgent());

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Text autosizing is used from KitKat on, and single-column layout on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, including in-page navigation, so onPageFinish
                // can fire more than once for one view.
                loadingView.hide();
                if (webCallback != null) {
                    webCallback.onPageFinish();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Without a top activity, the load is cancelled with no dialog. Both dialog
                // buttons also cancel, so a page with a certificate error never continues to load.
                Activity topActivity = ActivityLauncher.getTopActivity();
                if(topActivity == null) {
                    handler.cancel();
                    return;
                }

                final ConfirmDialog dialog = new ConfirmDialog(topActivity);
                dialog.setMessageRes(R.string.notification_error_ssl_cert_invalid);
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setPositiveButton(HSingApplication.getResString(R.string.confirm), new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle y, int action) {
                        handler.cancel();
                    }
                });
                dialog.setNegativeButton(HSingApplication.getResString(R.string.cancel), new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle y, int action) {
                        handler.cancel();
                    }
                });
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    handleUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are skipped entirely, super included. Other titles are broadcast as
                // event 6401 with the host activity and the title text.
                if (!TextUtils.isEmpty(title)) {
                    super.onReceivedTitle(view, title);
                    EventBus.EventMessage fMsg = new EventBus.EventMessage(6401);
                    fMsg.obj = activity;
                    fMsg.text = title;
                    EventBus.getInstance().post(fMsg);
                }
            }

            // Records mode 2 and keeps the callback for handleActivityResult. If the picker is
            // cancelled, the callback gets an empty array at once.
            private void startMultiChooser(ValueCallback<Uri[]> filePathsCallback) {
                fileChooserMode = 2;
                HSingWebView.this.filePathsCallback = filePathsCallback;
                PhotoPicker.showPicker(activity, new CancelCallback() {
                    @Override
                    public void cancel() {
                        if (HSingWebView.this.filePathsCallback != null) {
                            HSingWebView.this.filePathsCallback.onReceiveValue(new Uri[0]);
                            HSingWebView.this.filePathsCallback = null;
                        }
                    }
                });
            }

            // Records mode 1 and keeps the callback. If the picker is cancelled, the callback gets
            // null, which is how the single-Uri form signals no file.
            private void startSingleChooser(ValueCallback<Uri> valueCallback) {
                fileChooserMode = 1;
                HSingWebView.this.filePathCallback = valueCallback;
                PhotoPicker.showPicker(activity, new CancelCallback() {
                    @Override
                    public void cancel() {
                        if (HSingWebView.this.filePathCallback != null) {
                            HSingWebView.this.filePathCallback.onReceiveValue(null);
                            HSingWebView.this.filePathCallback = null;
                        }
                    }
                });
            }

            // Returning true takes on the duty of calling filePathCallback later. The chooser
            // params, such as accept types, are not used.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                startMultiChooser(filePathCallback);
                return true;
            }

            // All three openFileChooser overloads lead to the single-Uri picker and ignore the
            // accept type and capture hints.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                startSingleChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                startSingleChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                startSingleChooser(valueCallback);
            }
        });

        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is handled. The result of handleBackPress decides
                // whether the key is consumed or passed on to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    return handleBackPress();
                }
                return false;
            }
        });

        // The page reaches the bridge under the script name JSInterface. getJSInterface reads
        // fragment, so fragment must be set before this line runs.
        webView.addJavascriptInterface(getJSInterface(), "JSInterface");
        webView.setDrawingCacheEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are enabled on this WebView only, and only from Lollipop on,
            // where the call exists.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Loads at this point only if setupWithArguments has already marked a load as pending.
        loadIfPending(pendingLoad);
    }


    /**
     * Sends nothing when no upload is waiting or base64 is empty. For example, base64 "QUJD" with
     * callback "cb" calls onUploadPhoto with
     * {"callback":"cb","code":0,"base64":"data:image/jpg;base64,QUJD"}. After that, both upload
     * fields are cleared, even if building the JSON failed.
     */
    private void sendUploadResult(String base64) {
        if (null != uploadCallback && !TextUtils.isEmpty(base64)) {
            JSONObject json = new JSONObject();
            try {
                json.put("callback", uploadCallback);
                json.put("code", 0);
                json.put("base64", "data:image/jpg;base64," + base64);
                runScript("javascript:onUploadPhoto('" + json.toString() + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uploadCallback = null;
            cropOptions = null;
        }
    }

    /**
     * Runs for every URL handleUrl receives. Only the two family_explain pages get a screen name,
     * and any other URL is tracked with an empty map.
     */
    private void trackPageVisit(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (url.contains("family_explain/rank.html")) {
            params.put("$screen_name", "家族守護度等級頁面訪問");
        } else if (url.contains("family_explain/recession.html")) {
            params.put("$screen_name", "家族守護衰減說明頁面訪問");
        }
        ReportUtil.trackScreenView(params);
    }

    /**
     * Splits off a hash route at the last "#/", adds the parameter to the part before it, and puts
     * the route back. For example, "h/p?a=1#/x" is split into "h/p?a=1" and "#/x". A "#/" at index
     * 0 is not split, because start must be greater than 0.
     */
    private void appendLangParam(String lang) {
        String newUrl = url;
        String lastPart = "";
        int start = newUrl.lastIndexOf("#/");
        if (start > 0) {
            newUrl = url.substring(0, start);
            lastPart = url.substring(start);
        }

        newUrl = HttpUtils.appendParam(newUrl, lang);
        url = newUrl + lastPart;
    }

    /**
     * A thin guard, so callers can pass the pending flag straight through without checking it
     * first.
     */
    public void loadIfPending(boolean wait) {
        if (wait) {
            loadUrl(url);
        }
    }

    /**
     * Expects at least one entry. 0 is PackageManager.PERMISSION_GRANTED, and in that case the
     * camera starts. Otherwise a dialog offers the app settings. Only cancelling that dialog
     * answers the waiting chooser callbacks. The settings button leaves them pending.
     */
    public void onPermissionResult(int[] grantResults, final Activity hostActivity) {
        if (grantResults[0] == 0) {
            PhotoPicker.startCamera(hostActivity);
        } else {
            // Any earlier dialog is dismissed first, so repeated denials never stack two dialogs.
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
            permissionDialog = new ConfirmDialog(hostActivity);
            permissionDialog.setMessageGravity(Gravity.CENTER);
            permissionDialog.setMessage(ResourceHelper.getInstance().getString(R.string.permission_camera_tip));
            permissionDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle y, int action) {
                    y.cancel();
                }
            });
            permissionDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.go_to_settings), new OnItemSelectListener() {
                @Override
                public void onItemSelect(DialogHandle y, int action) {
                    ActivityLauncher.openAppSettings(hostActivity.getApplicationContext(), hostActivity.getPackageName());
                }
            });
            permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathsCallback != null) {
                        filePathsCallback.onReceiveValue(new Uri[0]);
                        filePathsCallback = null;
                    }
                }
            });
            permissionDialog.show();
        }
    }

    public void hideLoading() {
        loadingView.hide();
    }

    /**
     * Must run before anything loads. url must be non-null here, because contains is called on it
     * directly. Placeholders are filled first, then http is upgraded, then the host is rewritten,
     * then the language is added, and initWebView runs last, on the finished URL.
     */
    public void initFromArguments(Activity activity, WebFragment parent, Bundle args) {
        this.activity = activity;
        fragment = parent;

        launchArgs = args;
        url = args.getString("base_webview_url");

        int uid = args.getInt("extra_uid", 0);
        int sid = args.getInt("extra_sid", 0);
        int fid = args.getInt("extra_fid", 0);
        int gid = args.getInt("extra_gid", 0);
        String clanName = args.getString("extra_clan_name");
        int clanIntegral = args.getInt("extra_clan_integral", 0);
        int clanGrade = args.getInt("extra_clan_grade", 0);
        backToTop = args.getBoolean("extra_back_to_top", false);

        handleBack = args.getBoolean("extra_handle_back", true);
        handleTouch = args.getBoolean("extra_handle_touch", false);
        showBanner = args.getBoolean("extra_banner", false);
        webData = args.getString("extra_web_data");
        bannerId = args.getInt("extra_banner_id");
        int voteId = args.getInt("extra_vote_id", 0);
        int roomId = args.getInt("extra_room_id", 0);


        // #ID# is the logged-in user, while #UID# below comes from the extra_uid launch argument.
        if (url.contains("#ID#")) {
            url = url.replaceAll("#ID#", String.valueOf(HSingApplication.getInstance().getUid()));
        }

        if (url.contains("#TOKEN#")) {
            url = url.replaceAll("#TOKEN#", HSingApplication.getInstance().getToken());
        }

        if (url.contains("#ISVIP#")) {
            url = url.replaceAll("#ISVIP#", String.valueOf(UserInfoManager.getInstance().getSelfUserInfo().mIsVip));
        }

        if (url.contains("#SID#")) {
            url = url.replaceAll("#SID#", String.valueOf(sid));
        }

        if (url.contains("#UID#")) {
            url = url.replaceAll("#UID#", String.valueOf(uid));
        }

        if (url.contains("#FID#")) {
            url = url.replaceAll("#FID#", String.valueOf(fid));
        }

        if (url.contains("#GID#")) {
            url = url.replaceAll("#GID#", String.valueOf(gid));
        }

        // An explicit room id above 0 wins. Otherwise the current KTV room is used, then the live
        // room. When neither exists, #RID# stays in the URL unchanged.
        if (url.contains("#RID#")) {
            if (roomId > 0) {
                url = url.replaceAll("#RID#", String.valueOf(roomId));
            } else {
                KRoom room = KRoomHandler.getInstance().getCurrentRoom();
                LRoomInfo lRoom = LiveRoomEntry.Companion.getInstance().getCurrentRoomInfo();

                if (room != null) {
                    url = url.replaceAll("#RID#", String.valueOf(room.getRid()));
                } else if (lRoom != null) {
                    url = url.replaceAll("#RID#", String.valueOf(lRoom.getRoomId()));
                }
            }
        }

        if (url.contains("#CLAN_NAME#")) {
            url = url.replaceAll("#CLAN_NAME#", clanName);
        }

        if (url.contains("#CLAN_INTEGRAL#")) {
            url = url.replaceAll("#CLAN_INTEGRAL#", String.valueOf(clanIntegral));
        }

        if (url.contains("#CLAN_GRADE#")) {
            url = url.replaceAll("#CLAN_GRADE#", String.valueOf(clanGrade));
        }

        if (url.contains("#TIMESTAMP#")) {
            // Filled at the moment of setup, so a page reopened from the same arguments gets a
            // fresh value.
            url = url.replaceAll("#TIMESTAMP#", String.valueOf(System.currentTimeMillis()));
        }

        if (url.contains("#VOTE_ID#")) {
            url = url.replaceAll("#VOTE_ID#", String.valueOf(voteId));
        }

        if (url.contains("#HOST#")) {
            // 1 when the gift module reports host, otherwise 0.
            url = url.replaceAll("#HOST#", RoomModuleHub.getGiftModule().isHost() ? "1" : "0");
        }

        if (url.contains("#ROLE#")) {
            KRoomUserInfo userInfo = RoomRouter.getUserInfo(RoomRouter.getMyUid());
            // Falls back to role 0 when there is no KTV room user entry for the current uid.
            int role = userInfo != null ? userInfo.getRole() : 0;
            url = url.replaceAll("#ROLE#", String.valueOf(role));
        }

        if (BuildFlavor.isWekaraBuild() && !UrlConfig.testMode) {
            url = url.replaceAll("http://", "https://");
        }

        // Every occurrence of the configured domain is replaced with the host from the report
        // config. loadUrl repeats this for URLs loaded later.
        url = url.replaceAll(UrlConfig.domain, ReportUtil.getConfig().httpHost);

        String param1 = LocaleUtils.getCurrentLanguage();
        appendLangParam("lang=" + param1);
        initWebView();
    }

    /**
     * Setup path for hosts with no fragment. Because initWebView has already run with pendingLoad
     * false, the loadIfPending call here starts the only load.
     */
    public void setupWithArguments(Activity activity, Bundle args) {
        initFromArguments(activity, null, args);
        pendingLoad = true;
        if (webView != null) {
            loadIfPending(true);
        }
    }

    /**
     * Script is always posted to the main thread, because bridge calls arrive on a WebView-owned
     * thread and the WebView must be touched on the main thread. It is dropped only when
     * initWebView has not yet set webView.
     */
    public void runScript(String script) {
        ThreadPoolManager.getInstance().getMainHandler().post(() -> {
            if (webView != null) {
                SensorsDataAutoTrackHelper.loadUrl(webView, script);
            }
        });
    }

    /**
     * Empty URLs are ignored. The host match uses indexOf, so any host containing the configured
     * host gets the app user agent. For example, with the configured host a.example, the host
     * x.a.example gets the app agent and the host b.example gets the saved default.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        url = url.replaceAll(UrlConfig.domain, ReportUtil.getConfig().httpHost);

        Uri check = Uri.parse(url);
        String host = check.getHost();
        if (host != null && host.indexOf(ReportUtil.getConfig().httpHost) >= 0) {
            webView.getSettings().setUserAgentString(HttpHelper.getUserAgent());
        } else {
            webView.getSettings().setUserAgentString(defaultUserAgent);
        }
        SensorsDataAutoTrackHelper.loadUrl(webView, url);
        // Keeps the fragment's copy of the current URL in step with every load started here.
        if (fragment != null) {
            fragment.setUrl(url);
        }

        LogUtil.logWarn("TEST", "web : " + (url == null ? "null" : url));
    }

    /**
     * Dispatches on request code. Codes 0 and 3 answer the chooser selected by fileChooserMode, 4
     * and 5 compress an image for uploadPhoto, 99 and 98 form the phone-binding chain, and any
     * other code goes to PhotoPicker.
     */
    public void handleActivityResult (final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Replies with "no file" for the current mode. In mode 3, sendUploadResult("") sends
            // nothing to the page because the string is empty.
            case 0:
                if (fileChooserMode == 1) {
                    if (filePathCallback == null) {
                        return;
                    }
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                } else if (fileChooserMode == 2) {
                    if (filePathsCallback == null) {
                        return;
                    }
                    filePathsCallback.onReceiveValue(new Uri[0]);
                    filePathsCallback = null;
                } else if (fileChooserMode == 3) {
                    sendUploadResult("");
                }
                break;
            case 3: {
                // A result other than OK answers both pending callbacks at once. The mode branches
                // below then find them null and return early.
                if (resultCode != Activity.RESULT_OK) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathsCallback != null) {
                        filePathsCallback.onReceiveValue(new Uri[0]);
                        filePathsCallback = null;
                    }
                }
                if (fileChooserMode == 1) {
                    if (filePathCallback == null) {
                        return;
                    }
                    // On success, the picker's saved photo path becomes a Uri through UriUtils.
                    Uri result = resultCode == Activity.RESULT_OK
                            ? UriUtils.fromPath(getContext(), PhotoPicker.getPhotoPath()) : null;
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                } else if (fileChooserMode == 2) {
                    if (filePathsCallback == null) {
                        return;
                    }
                    Uri result;
                    if (resultCode == Activity.RESULT_OK) {
                        result = UriUtils.fromPath(getContext(), PhotoPicker.getPhotoPath());
                    } else {
                        result = null;
                    }
                    // A null Uri is replaced with an empty array, because the multi-Uri callback
                    // is always given an array.
                    if (result != null) {
                        filePathsCallback.onReceiveValue(new Uri[]{result});
                    } else {
                        filePathsCallback.onReceiveValue(new Uri[0]);
                    }
                    filePathsCallback = null;
                } else if (fileChooserMode == 3) {
                    sendUploadResult(readFileAsBase64(PhotoPicker.getPhotoPath()));
                }
                break;
            }
            case 4:
            case 5:
                // Decoding and compressing run on a worker thread. sendUploadResult is safe to
                // call from here only because runScript posts the script back to the main thread.
                ThreadPoolManager.getInstance().executeShort(new Runnable() {
                    @Override
                    public void run() {
                        File file;
                        // Code 5 takes the file from the returned content Uri, and code 4 takes
                        // the picker's own photo file. A code 5 result with no data gives a null
                        // file and an empty reply.
                        if (requestCode == 5) {
                            if (data != null) {
                                file = new File(PhotoPicker.getPathFromUri(activity, data.getData()));
                            } else {
                                file = null;
                            }
                        } else {
                            file = PhotoPicker.getPhotoFile();
                        }

                        if (file != null && file.exists()) {
                            ImageCompressor.Builder builder = new ImageCompressor.Builder();
                            // Bounds come from uploadPhoto. For example, maxWidth 600 and lwRatio
                            // 1.5 give 600 by 900. Without crop options the bounds are 1080 by
                            // 1080, with a size limit of 500 KB written to the cache's compress
                            // folder.
                            builder.setMaxWidth(cropOptions == null ? 1080.0F : cropOptions.getInt("outputX"));
                            builder.setMaxHeight(cropOptions != null ? cropOptions.getInt("outputY") : 1080.0F);
                            builder.setMaxSizeKb(500);
                            builder.setFileName("crop_" + System.currentTimeMillis());
                            builder.setDirectory(new File(HSingApplication.getInstance().getCacheDir(), "compress").getAbsolutePath());

                            File compressFile = builder.build().compress(HSingApplication.getInstance(), file);

                            String base64 = compressFile == null ? "" : readFileAsBase64(compressFile.getAbsolutePath());
                            sendUploadResult(base64);
                        } else {
                            sendUploadResult("");
                        }
                    }
                });
                break;
            case 98: {
                // A null result leaves the page without any onMobiChecker reply.
                if (data == null) {
                    return;
                }

                String mobile = data.getStringExtra("phone_num");
                String token = data.getStringExtra("token");
                String country = data.getStringExtra("code");
                String message = data.getStringExtra("message");
                int status = data.getIntExtra("status", 0);

                // Status 1 also opens the bind-result screen. The page receives every field
                // whatever the status is.
                if (status == 1) {
                    Intent tipIntent = new Intent(activity, BindPhoneResultActivity.class);
                    tipIntent.putExtra("phone_num", mobile);
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), tipIntent);
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("callback", mobiCallback);
                    json.put("status", status);
                    json.put("message", message);
                    json.put("mobile", mobile);
                    json.put("country", country);
                    json.put("token", token);
                    runScript("javascript:onMobiChecker('" + json.toString() + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 99: {
                // Only an OK result continues. The SMS token, mobile and zone code are passed to
                // the bind screen, whose result comes back here under code 98.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                String token = data.getStringExtra("result_sms_token");
                String mobile = data.getStringExtra("result_sms_mobile");
                String country = data.getStringExtra("result_sms_zone_code");

                Intent bindIntent = new Intent(getContext(), BindPhoneActivity2.class);
                bindIntent.putExtra("phone_num", mobile);
                bindIntent.putExtra("token", token);
                bindIntent.putExtra("code", country);
                activity.startActivityForResult(bindIntent, 98);
                break;
            }
            default:
                // Codes this switch does not handle are left to PhotoPicker, which receives the
                // host activity.
                PhotoPicker.onPhotoResult(activity, requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Detaches the view from its parent before destroying it. The field keeps pointing at the
     * destroyed view afterwards. It then posts event 6605 when music was paused by this page and
     * the mini room is showing, and finally drops the permission dialog and the temporary photo.
     */
    public void destroyWebView() {
        try {
            if(webView != null){
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.removeAllViews();
                webView.clearCache(false);
                webView.destroy();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if(musicClosed && HSingApplication.miniKroomShowing) {
            EventBus.getInstance().post(new EventBus.EventMessage(6605));
        }

        dismissPermissionDialog();
        PhotoPicker.deleteTempPhoto();
    }

    /**
     * Calls the page's own reLoad function instead of a native reload. webviewReload does the
     * native one.
     */
    public void reloadPage() {
        runScript("javascript:reLoad()");
    }

    protected void handleUrl(String url) {
        LogUtil.logWarn("TEST", "web over " + (url == null ? "null" : url));
        if (url == null) {
            return;
        }

        trackPageVisit(url);

        if (url.startsWith("uid:")) {
            // Surrounding spaces are trimmed, so "uid: 123" opens user 123. A value that fails to
            // parse stays 0 and opens nothing.
            String uidStr = url.substring(4).trim();
            int uid = 0;
            try {
                uid = Integer.parseInt(uidStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uid != 0) {
                Intent intent = new Intent(activity, UserSpaceActivity.class);
                intent.putExtra("uid", uid);
                ActivityLauncher.startActivity(activity, intent);
            }
        } else if (url.startsWith("songid:")) {
            // Expects {"songlist":[ids],"index":n}. Each list entry must already be an integer for
            // the cast to Integer to succeed.
            String jsonStr = url.substring(7).trim();
            try {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray idsJson = json.getJSONArray("songlist");
                ArrayList<Integer> ids = new ArrayList<Integer>();
                if(idsJson != null) {
                    for (int i = 0; i < idsJson.length(); i++) {
                        ids.add((Integer) idsJson.get(i));
                    }
                }

                int position = json.getInt("index");

                Intent intent = new Intent(activity, FriendsSongActivity.class);
                intent.putExtra("extra_ids", ids);
                intent.putExtra("extra_position", position);
                ActivityLauncher.startActivity(activity, intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("bind://")) {
            Intent intent = new Intent(activity, AccountBindingActivity.class);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        } else if (url.startsWith("goto:songLibrary")) {
            Intent intent = new Intent(activity, SongLibraryActivity.class);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        } else if (url.startsWith("goto:goodvoicerate")) {
            Intent intent = new Intent(activity, GoodVoiceRateActivity.class);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        } else if (url.startsWith("wallet://")) {
            Intent intent = new Intent(activity, WalletActivity.class);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
            // After the wallet opens, this page is closed, or reports an error, through the back
            // action.
            handleBackAction();
        }else if (url.startsWith("walletConfig://".toLowerCase())) {
            String[] parts = url.split("\\?");
            String params = null;
            if (parts.length > 1) {
               params = "&" + parts[1];
            }
            Intent intent = new Intent(activity, StartWalletActivity.class);
            intent.putExtra("extra_entrance", "会员中心");
            intent.putExtra("extra_params", params);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        } else if (url.startsWith("lid:")) {
            String lStr = url.substring(4).trim();
            int lid = 0;
            try {
                lid = Integer.parseInt(lStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (lid != 0) {
                // Enters the live room with the id. Non-numeric ids are logged and ignored.
                LiveRoomEntry.Companion.getInstance().enterRoomById(lid, 0);
            }
        } else if (url.startsWith("rid:")) {
            String ridStr = url.substring(4).trim();
            int rid = 0;
            try {
                rid = Integer.parseInt(ridStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rid != 0) {
                Bundle args = new Bundle();
                args.putInt("extra_kroom_id", rid);
                args.putString("extra_kroom_name", "");
                args.putBoolean("extra_kroom_notify", true);
                // KTV room entry is requested through event 6601 with a Bundle, not by starting an
                // activity here.
                EventBus.EventMessage eMsg = new EventBus.EventMessage(6601);
                eMsg.extra = args;
                EventBus.getInstance().post(eMsg);
            }
        } else if (url.startsWith("myrid:")) {
            String ridStr = url.substring(6).trim();
            int rid = 0;
            try {
                rid = Integer.parseInt(ridStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rid != 0) {
                Bundle args = new Bundle();
                args.putInt("extra_kroom_id", rid);
                args.putString("extra_kroom_name", "");
                args.putBoolean("extra_kroom_notify", true);
                // Same as rid: but flags the room as the user's own.
                args.putBoolean("extra_kroom_my_rid", true);
                EventBus.EventMessage eMsg = new EventBus.EventMessage(6601);
                eMsg.extra = args;
                EventBus.getInstance().post(eMsg);
            }
        } else if (url.startsWith("kcismyson://")) {
            Intent intent = new Intent(activity, FeedbackIdeaActivity.class);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        } else if (url.startsWith("fid:")) {
            String fidStr = url.substring(4).trim();
            int fid = 0;
            try {
                // Unlike uid:, a parse failure here returns at once instead of carrying on with 0.
                fid = Integer.parseInt(fidStr);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(activity, ClanSpaceActivity.class);
            intent.putExtra("extra_clan_id", fid);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        } else if (url.startsWith("record:")) {
            String accompanyStr = url.substring(7).trim();
            int accompanyId = 0;
            try {
                accompanyId = Integer.parseInt(accompanyStr);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(activity, KMusicActivity.class);
            intent.putExtra("key_accompany_id", accompanyId);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        } else if (url.startsWith("mvrecord:")) {
            String songIdStr = url.substring(9).trim();
            int songId = 0;
            try {
                songId = Integer.parseInt(songIdStr);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Shows a loading dialog while the song info is fetched. The callback dismisses it
            // first, before checking whether the fetch succeeded.
            LoadingDialog2.show(activity);
            SongInfoManager.getInstance().getSongInfo(songId, new SongInfoManager.SongInfoCallback() {
                @Override
                public void onSongInfo(boolean success, int accompanyId, int hashId, SongFriendsCircleItem songInfo, Object errorInfo) {
                    LoadingDialog2.dismiss();

                    if (!success || songInfo == null) {
                        return;
                    }

                    UserInfo userinfo = UserInfoManager.getInstance().getUserInfoAsync(songInfo.mUid, null, null);
                    // A clone is edited, so the fetched item's song keeps its own lyric URL and
                    // singer.
                    Song tmpSong = (Song) songInfo.mSong.clone();
                    tmpSong.lyricUrl = songInfo.mChorusLyric;
                    // The singer nick is set only when the user info call returns a value
                    // immediately. Otherwise the cloned song keeps its original singer.
                    if (userinfo != null) {
                        tmpSong.setSinger(userinfo.nick);
                    }

                    Intent intent = new Intent(HSingApplication.getInstance(), KMusicActivity.class);
                    intent.putExtra("song", tmpSong);
                    intent.putExtra("extra_mode", 1);
                    intent.putExtra("extra_type", songInfo.mType);
                    ActivityLauncher.startActivityWithUid(intent, songInfo.mUid);
                }
            }, null);
        } else if (url.startsWith("focusuid:")) {
            String uidStr = url.substring(9).trim();
            int uid = 0;
            try {
                uid = Integer.parseInt(uidStr);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The success toast is shown right after the follow request is issued, without waiting
            // for its result. The request is tagged 3103, the same code onEvent listens for.
            RelationManager.getInstance().focusUser(uid, 3103);
            CustomToast.showPlainText(HSingApplication.getInstance(), HSingApplication.getResString(R.string.focus_success));
        } else if (url.startsWith("chat:")) {
            String uidStr = url.substring(5).trim();
            int uid = 0;
            try {
                uid = Integer.parseInt(uidStr);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Intent chatIntent = new Intent(HSingApplication.getInstance(), PrivateChatActivity.class);
            chatIntent.putExtra("opposite_uid", uid);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), chatIntent);
        } else if (url.startsWith("accid:")) {
            String accidStr = url.substring(6).trim();
            int accid = 0;
            try {
                accid = Integer.parseInt(accidStr);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
           Intent songIntent = new Intent(HSingApplication.getInstance(), SongActivity.class);
            songIntent.putExtra("accompany_id", accid);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), songIntent);
        } else if (url.startsWith("goto:")) {
            String target = url.substring(5).trim();
            // Any other goto target is handed to ActivityLauncher as the trimmed text after
            // "goto:".
            ActivityLauncher.handleGoto(target);
        } else if (url.startsWith("intent://")) {
            // open the target app if installed, otherwise the fallback url in the store or a browser
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Clearing the component and selector, and adding the browsable category, limits
                // resolution to activities that accept links from a browser.
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                PackageManager packMgr = getContext().getPackageManager();
                List<ResolveInfo> appList = packMgr.queryIntentActivities(intent, 0);
                // If any activity resolves, it is started with request code -1, so no result comes
                // back. Otherwise the browser_fallback_url extra is used, and nothing happens if
                // it is empty.
                if (appList.size() > 0) {
                    activity.startActivityIfNeeded(intent, -1);
                } else {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (TextUtils.isEmpty(fallbackUrl)) {
                        return;
                    }
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The fallback is first tried in the store package. If starting that throws,
                    // it opens as a plain VIEW intent in whatever app handles it.
                    marketIntent.setPackage("com.android.vending");
                    marketIntent.setData(Uri.parse(fallbackUrl));
                    try {
                        ActivityLauncher.startActivity(HSingApplication.getInstance(), marketIntent);
                    } catch (Exception e) {
                        marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        marketIntent.setData(Uri.parse(fallbackUrl));
                        ActivityLauncher.startActivity(HSingApplication.getInstance(), marketIntent);
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if(!url.startsWith("http")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loadUrl(url);
        }
    }

    public void showLoading() {
        loadingView.show();
    }

    /**
     * Returns true whenever it has navigated. With backToTop, leaving a deeper page reloads the
     * start URL instead of stepping back. It returns false only when handleBackAction does, which
     * lets the back key reach the activity.
     */
    public boolean handleBackPress() {
        if (backToTop) {
            if (isCurrentPage() || !webView.canGoBack()) {
                return handleBackAction();
            } else {
                loadUrl(url);
            }
        } else {
            if (!webView.canGoBack()) {
                return handleBackAction();
            } else {
                webView.goBack();
            }
        }
        return true;
    }

    /**
     * Each case turns a posted event into a call to a page function. Other event codes registered
     * or not are ignored.
     */
    @Override
    public void onEvent(EventBus.EventMessage eMsg) {
        switch (eMsg.what) {
            case 3103: {
                if(eMsg.isCancelled()) {
                    return;
                }

                if (eMsg.success) {
                    // extra must be a String here. Only successful results are sent, and a failure
                    // gives the page no reply.
                    runScript("javascript:onCallApp('" + (String) eMsg.extra + "')");
                }
                break;
            }
            case 6403: {
                sendAppData();
                break;
            }

            case 6404: {
                // The banner view is hidden by pageInited, so this forwards data only after the
                // page has said it is ready. The posting instance receives its own 6404 as well.
                if (showBanner && bannerView.getVisibility() != VISIBLE) {
                    // JSONObject.quote makes a complete script string literal, so this call does
                    // not add its own quotes.
                    runScript("javascript:onAppData(" + JSONObject.quote((String) eMsg.obj) + ")");
                }
                break;
            }

            case 6405: {
                int rescode = eMsg.intArg;
                String reason = eMsg.strArg;

                try {
                    JSONObject resObject = new JSONObject();
                    resObject.put("rescode", rescode);
                    resObject.put("reason", reason);
                    runScript("javascript:onLuckyBoxRsp('" + resObject.toString() + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 6148: {
                // The mode number is passed as a quoted string, for example changeMode('2').
                runScript("javascript:changeMode('" + eMsg.intArg + "')");
                break;
            }

            default:
                break;
        }
    }

    /**
     * The fragment may supply its own bridge subclass. A null fragment, or a null returned by it,
     * gives the default bridge.
     */
    protected JsBridge getJSInterface() {
        if(null != fragment) {
            JsBridge jsBridge = fragment.createWebClient(this);
            if (null != jsBridge) {
                return jsBridge;
            }
        }

        return new JsBridge();
    }

    /**
     * Returns false only when handleBack is off and no webCallback is set. That is the one case
     * where the back key is not consumed.
     */
    private boolean handleBackAction() {
        if(handleBack) {
            activity.finish();
            return true;
        } else {
            if(webCallback != null) {
                webCallback.onPageError();
                return true;
            }
        }
        return false;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events 6403, 6404, 6148, 6405 and 3103 are the ones onEvent handles. Unregistering on
        // detach stops delivery to a view that is off screen.
        EventBus.getInstance().register(this, 6403, 6404, 6148, 6405, 3103);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the saved locale to the application once the layout is inflated, before the URL
        // is built with its language parameter.
        LocaleUtils.applyLocale(HSingApplication.getInstance(), LocaleUtils.getLocale());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this layout's own onTouchEvent, so the page cannot
        // be scrolled or tapped.
        if(handleTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Changes only the stored start URL used by back-to-top and isCurrentPage. It does not load
     * anything.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebCallback(WebFragment.WebCallback webCallback) {
        this.webCallback = webCallback;
    }

    /**
     * A WebView with no URL yet counts as the start page. Otherwise the current URL is decoded as
     * UTF-8 and compared exactly. For example, "p?n=a%20b" matches a start URL of "p?n=a b".
     * URLDecoder also turns '+' into a space.
     */
    public boolean isCurrentPage() {
        try {
            String currentUrl = webView.getUrl();
            if (currentUrl == null) {
                return true;
            }
            return url.equals(URLDecoder.decode(currentUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    public class JsBridge {

        @JavascriptInterface
        public void onPostComplete() {
            // Reads the text of the first clip item. An empty clipboard, or a clip without text,
            // falls back to "".
            ClipboardManager cmb = (ClipboardManager) HSingApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            String text;
            try {
                text = cmb.getPrimaryClip().getItemAt(0).getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
                text = "";
            }
            // clipboard text is passed as a quoted JS string literal
            runScript("javascript:post(" + JSONObject.quote(text) + ")");
        }

        @JavascriptInterface
        public void onOpenComplete(final boolean success) {
            // A false result is ignored. On success, the user becomes VIP at level 1 in the user
            // manager and in the KTV and live-room copies, so badges in an open room match, and
            // event 10104 is posted.
            if (success) {
                UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();

                userInfo.mIsVip = (success ? 1 : 0);
                userInfo.mVipLevel = 1;
                UserInfoManager.getInstance().updateUserInfo(userInfo);
                EventBus.getInstance().post(new EventBus.EventMessage(10104));

                KRoomUserInfo userInfo2 = RoomRouter.getUserInfo(userInfo.uid);
                if(userInfo2 != null) {
                    userInfo2.getPropers().setIsVip((success ? "1" : "0"));
                }

                LRoomUserInfo userInfo3 = LiveRoomJNI.getRoomUserInfo(userInfo.uid);
                if(userInfo3 != null) {
                    userInfo3.getPropers().setIsVip((success ? "1" : "0"));
                }

                FirebaseEvents.Companion.logEvent("Buy_membership");
            }
        }

        @JavascriptInterface
        public void onRenewComplete(final boolean success) {
            if (success) {
                UserInfo userInfo = UserInfoManager.getInstance().getSelfUserInfo();

                // Unlike onOpenComplete, the VIP level is left as it was, and only the VIP flag is
                // set.
                userInfo.mIsVip = (success ? 1 : 0);
                UserInfoManager.getInstance().updateUserInfo(userInfo);
                EventBus.getInstance().post(new EventBus.EventMessage(10104));

                KRoomUserInfo userInfo2 = RoomRouter.getUserInfo(userInfo.uid);
                if(userInfo2 != null) {
                    userInfo2.getPropers().setIsVip((success ? "1" : "0"));
                }

                LRoomUserInfo userInfo3 = LiveRoomJNI.getRoomUserInfo(userInfo.uid);
                if(userInfo3 != null) {
                    userInfo3.getPropers().setIsVip((success ? "1" : "0"));
                }

                FirebaseEvents.Companion.logEvent("Buy_membership");
            }
        }

        @JavascriptInterface
        public void onTransComplete(boolean success) {
            if (!success) {
                return;
            }

            // The wallet entry label depends on whether the start URL is the member page. Any
            // other start URL gets the default label.
            String startType = "其他";
            if (url.contains("/html/member_new/index.html")) {
                startType = "会员中心";
            }
            ActivityLauncher.startWallet(activity, 0, startType, null);
        }

        @JavascriptInterface
        public void onNobilityChange(int nobilityType) {
            // Type 0 is ignored. Any other type marks the user as noble in the user manager and in
            // both room user copies.
            if (nobilityType == 0) {
                return;
            }

            UserInfoManager manager = UserInfoManager.getInstance();
            UserInfo self = manager.getSelfUserInfo();
            self.isNoble = 1;
            self.nb_type = nobilityType;

            manager.updateUserInfo(self);

            KRoomUserInfo roomUserInfo = RoomRouter.getUserInfo(self.uid);
            if (roomUserInfo != null) {
                roomUserInfo.getPropers().setIs_noble("1");
                roomUserInfo.getPropers().setNb_type(String.valueOf(nobilityType));
            }

            LRoomUserInfo lUserInfo = LiveRoomJNI.getRoomUserInfo(self.uid);
            if (lUserInfo != null) {
                lUserInfo.getPropers().setIs_noble("1");
                lUserInfo.getPropers().setNb_type(String.valueOf(nobilityType));
            }
        }

        @JavascriptInterface
        public void callApp(String parameterString) {
            try {
                JSONObject parameterJson = new JSONObject(parameterString);
                int uid;
                // Only the "focus" method with a data.uid is handled. The raw parameter string
                // goes with the 3103 request, which onEvent later sends back to onCallApp. Any
                // parsing error is only logged at debug level.
                if (parameterJson.has("method")) {
                    switch (parameterJson.getString("method")) {
                        case "focus":
                            if (parameterJson.has("data")) {
                                parameterJson = parameterJson.getJSONObject("data");
                                uid = parameterJson.getInt("uid");
                                RelationManager.getInstance().focusUserAsync(uid, 3103, 0, parameterString, null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtil.logDebug("callApp", e.getMessage());
            }
        }

        @JavascriptInterface
        public void adjustReport(String tag){
            // Only the "startPay" tag is reported. Other tags are ignored.
            if("startPay".equals(tag)){//支付埋点
               ReportUtil.trackPayView(R.string.se_see_pay,R.string.sec_see_pay,R.string.fir_see_pay);
            }
        }


        @JavascriptInterface
        public void setAppData(String data) {
            // Broadcasts the page data as event 6404, so every attached instance with a banner,
            // this one included, forwards it to its page.
            EventBus.EventMessage eMsg = new EventBus.EventMessage(6404);
            eMsg.obj = data;
            EventBus.getInstance().post(eMsg);
        }

        @JavascriptInterface
        public void showDialog(String pageInfo) {
            try {
                JSONObject pageJson = new JSONObject(pageInfo);
                final String url = pageJson.optString("url");
                final String data = pageJson.optString("data");

                try {
                    // When data is JSON with callback "packet" or "prize", the rocket dialog is
                    // shown and the method returns. Data that is not JSON is only logged, and the
                    // web-dialog path below runs.
                    final JSONObject dataJson = new JSONObject(data);
                    String callback = dataJson.optString("callback");
                    switch (callback) {
                        case "packet":
                            ThreadPoolManager.getInstance().getMainHandler().post(() -> RocketManager.getInstance().showPacketDialog(dataJson));
                            ReportUtil.trackWebEvent(0, callback);
                            return;
                        case "prize":
                            ThreadPoolManager.getInstance().getMainHandler().post(() -> RocketManager.getInstance().showPrizeDialog(dataJson));
                            ReportUtil.trackWebEvent(0, callback);
                            return;
                        default:
                            break;
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                // A KTV room opens the dialog with ratio 0. A live room posts it through the room
                // view model instead. Outside both rooms nothing is shown.
                if (KRoomHandler.getInstance().isRoomActive()) {
                    WebDialog dialog = WebDialog.Factory.create(url, 0.0f);
                    Bundle args = dialog.getArguments();
                    args.putString("extra_web_data", data);
                    dialog.setArguments(args);
                    KRoomHandler.getInstance().showWebDialog(dialog);
                } else if (LiveRoomEntry.Companion.getInstance().isInLiveRoom()) {
                    LiveRoomResultViewModel viewModel =
                            new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveRoomResultViewModel.class);
                    if (viewModel != null) {
                        ThreadPoolManager.getInstance().getMainHandler().post(() -> viewModel.showWebDialog(LiveDialogHelper.typeCodes.getWebDialogType(), url, 0.0f, data));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showPage(String pageInfo) {
            try {
                JSONObject pageJson = new JSONObject(pageInfo);
                String url = pageJson.optString("url");
                // A missing lwRatio is read as NaN, because optDouble returns NaN when the key is
                // absent.
                float lwRatio = (float) pageJson.optDouble("lwRatio");
                int fullPage = pageJson.optInt("fullPage");
                int titleBar = pageJson.optInt("showTitle");
                String data = pageJson.optString("data");

                // fullPage 1 opens a separate web activity, and showTitle 0 asks it for a
                // full-screen page. Otherwise the page is shown as a dialog in the current KTV or
                // live room, and nothing is shown outside them.
                if (fullPage == 1) {
                    Intent intent = new Intent(HSingApplication.getInstance(), BaseWebViewActivity.class);
                    intent.putExtra("base_webview_url", url);
                    intent.putExtra("extra_web_data", data);
                    intent.putExtra("extra_full_web", (titleBar == 0));
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
                } else if (KRoomHandler.getInstance().isRoomActive()) {
                    WebDialog dialog = WebDialog.Factory.create(url, lwRatio);
                    Bundle args = dialog.getArguments();
                    args.putString("extra_web_data", data);
                    dialog.setArguments(args);
                    KRoomHandler.getInstance().showWebDialog(dialog);
                } else if(LiveRoomEntry.Companion.getInstance().isInLiveRoom()) {
                    LiveRoomResultViewModel viewModel =
                            new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveRoomResultViewModel.class);
                    if(viewModel != null) {
                        ThreadPoolManager.getInstance().getMainHandler().post(() -> viewModel.showWebDialog(LiveDialogHelper.typeCodes.getWebDialogType(), url, lwRatio, data));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The banner click is reported whenever bannerId is set, even when the page info
            // failed to parse or nothing was shown.
            if (bannerId != 0) {
                ReportUtil.trackBannerClick(bannerId);
            }
        }

        @JavascriptInterface
        public void toPropCenter(int propsType) {
            // This and the next three bridge methods start their screens with the view's context
            // directly, without posting to the main thread.
            getContext().startActivity(new Intent(getContext(), PropsCenterActivity.class)
                    .putExtra("prop_type", propsType));
        }

        @JavascriptInterface
        public void toPropDetails(int storeItemId) {
            getContext().startActivity(new Intent(getContext(), PropDetailsActivity.class)
                    .putExtra("store_item_id", storeItemId));
        }

        @JavascriptInterface
        public void toCreateFamily() {
            getContext().startActivity(new Intent(getContext(), CreateClanActivity.class));
        }

        @JavascriptInterface
        public void toMyProps(int propsType) {
            getContext().startActivity(new Intent(getContext(), PersonalityPropActivity.class)
                    .putExtra("prop_type", propsType));
        }

        @JavascriptInterface
        public void onWebMethodCallback(String data) {
            LogUtil.logWarn("WebFragment", "onWebMethodCallback : " + data);
            try {
                JSONObject json = new JSONObject(data);
                String key = json.optString("key");

                String value = json.optString("value");
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                dispatchWebMethod(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onWindowSizeChanged(float hwRatio) {
            // Only a dialog-style host activity can change its height ratio. Other hosts ignore
            // the call.
            if(activity instanceof DialogWebActivity) {
                ((DialogWebActivity) activity).setHwRatio(hwRatio);
            }
        }

        @JavascriptInterface
        public void toast(String text) {
            CustomToast.showPlainText(HSingApplication.getInstance(), text);
        }

        @JavascriptInterface
        public void showGiftPanel(int currency) {
            EventBus.EventMessage eMsg = new EventBus.EventMessage(6115);
            // The currency value goes out as event 6115, and then this page closes through the
            // back action.
            eMsg.obj = currency;
            EventBus.getInstance().post(eMsg);

            closeWeb();
        }

        @JavascriptInterface
        public void closeWeb() {
            // The result of the back action is not used, so with handleBack off and no callback,
            // nothing happens.
            handleBackAction();
        }

        @JavascriptInterface
        public void webviewReload() {
            // Runs a native reload on the main thread. Page state is lost, unlike reloadPage,
            // which calls the page's own reLoad.
            ThreadPoolManager.getInstance().getMainHandler().post(() -> { if(webView != null) { webView.reload(); }});
        }

        @JavascriptInterface
        public void getMicUids() {
            if (launchArgs == null) {
                return;
            }

            // Without launch args nothing is sent. A lucky box opened from a song sends that
            // song's author, and any other source sends the room's mic users.
            boolean isFromSong = TextUtils.equals(launchArgs.getString("extra_lucky_box_from"), "song");
            if (isFromSong) {
                sendSongMicUids();
            } else {
                sendMicUids();
            }
        }

        @JavascriptInterface
        public void sendLuckyBox(String args) {
            if (launchArgs == null) {
                return;
            }

            try {
                JSONObject json = new JSONObject(args);
                int uid = json.optInt("toUid");
                int boxType = json.optInt("boxType");

                // The song path reads songId from the song bundle and ignores toUid. The room path
                // sends to toUid with the user's own uid as text and the session token.
                boolean isFromSong = TextUtils.equals(launchArgs.getString("extra_lucky_box_from"), "song");
                if (isFromSong) {
                    Bundle songBundle = launchArgs.getBundle("extra_lucky_box_song_bundle");
                    if (songBundle != null) {
                        GiftManager.getInstance().openLuckyBox(songBundle.getInt("songId"), boxType, songBundle);
                    }
                } else {
                    int myUid = HSingApplication.getInstance().getUid();
                    String token = HSingApplication.getInstance().getToken();
                    KRoomJNI.sendLuckyBox(uid, boxType, String.valueOf(myUid), token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void notifyEmoticon() {
            // Asks for emoji bags, with the flag true only when the router mode is 1.
            EmojiUtil.requestEmojiBags(RoomRouter.getMode() == 1);
        }

        @JavascriptInterface
        public void showMobiChecker(String checker) {
            try {
                JSONObject json = new JSONObject(checker);
                // Keeps the callback name and starts SMS login. The reply reaches the page only
                // after request 98 completes in handleActivityResult.
                mobiCallback = json.optString("callback");
                SmsLoginLauncher.startSmsLogin(activity, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void uploadPhoto(String options) {
            try {
                JSONObject json = new JSONObject(options);
                // callback, lwRatio and maxWidth are required, and if any is missing, no state is
                // set. crop defaults to on when absent.
                String callback = json.getString("callback");
                double lwRatio = json.getDouble("lwRatio");
                int maxWidth = json.getInt("maxWidth");
                boolean crop = json.optInt("crop", 1) == 1;

                uploadCallback = callback;
                fileChooserMode = 3;

                final int requestWidth = maxWidth;
                // Height is maxWidth times lwRatio, cut to an int. For example, 600 times 1.5
                // gives 900, and 500 times 0.333 gives 166.
                final int requestHeight = (int) (maxWidth * lwRatio);
                Bundle map = new Bundle();
                map.putInt("aspectX", requestWidth);
                map.putInt("aspectY", requestHeight);
                map.putInt("outputX", requestWidth);
                map.putInt("outputY", requestHeight);
                cropOptions = map;

                // A picker cancel calls sendUploadResult(""), which sends nothing to the page,
                // because empty data is skipped.
                PhotoPicker.showPickerWithOptions(activity, () -> sendUploadResult(""), crop, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void rocketFire(String objectJson) {
            try {
                JSONObject json = new JSONObject(objectJson);
                int rocketType = json.optInt("rocket_type");

                // The rocket type goes out as event 6402 and is also reported as a web event.
                EventBus.EventMessage eMsg = new EventBus.EventMessage(6402);
                eMsg.value = rocketType;
                EventBus.getInstance().post(eMsg);

                ReportUtil.trackWebEvent(rocketType, "rocketFire");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getDeviceId() {
            // The only bridge method that returns a value to the page, synchronously, on the
            // bridge thread.
            return DeviceIdUtil.getDeviceId(HSingApplication.getInstance());
        }

        @JavascriptInterface
        public void onOpenAppComplete(String url) {
            Context context = HSingApplication.getInstance();

            // If the companion package is installed, its scheme is opened. A non-empty url is
            // appended as JSON naming the target controller and a base_webview_url property.
            // Otherwise the store is tried, and if starting it throws, a web fallback opens.
            if (AppInfoUtil.isPackageInstalled(context, "com.quavovo.kushow")) {
                String appurl = "kushow://portal.example/";
                String controller = "com.quavovo.kushow.activity.BaseWebViewActivity";
                if (!TextUtils.isEmpty(url)) {
                    try {
                        JSONObject property = new JSONObject();
                        property.put("base_webview_url", url);
                        JSONObject json = new JSONObject();
                        json.put("controller", controller);
                        json.put("property", property);
                        appurl = "kushow://portal.example/" + json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appurl));
                ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setPackage("com.android.vending");
                marketIntent.setData(Uri.parse("market://details?id=" + "com.quavovo.kushow"));
                try {
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), marketIntent);
                } catch (Exception e) {
                    marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("http://portal.example"));
                    ActivityLauncher.startActivity(HSingApplication.getInstance(), marketIntent);
                }
            }
        }

        @JavascriptInterface
        public void newUrl(String gameUrl) {
            // Opens the URL in a new full web activity, instead of navigating this view.
            Intent intent = new Intent(HSingApplication.getInstance(), BaseWebViewActivity.class);
            intent.putExtra("base_webview_url", gameUrl);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        }

        @JavascriptInterface
        public void coinsChanged() {
            // Refreshes the user's own info from the server with no callback, then records the
            // payment events.
            UserInfoManager.getInstance().fetchMyselfInfo(null);
            ReportUtil.trackCoinsChanged();
            FirebaseEvents.Companion.logEvent("Successful_payment");

        }

        /**
         * 前端选择座驾特效 <br>
         */
        @JavascriptInterface
        public void onCarChange(int carCode) {
            CarResourceManager.getInstance().getCarFile(carCode);
        }

        @JavascriptInterface
        public void onGotoSafari(String uri) {
            // Hands the URI to the system as a VIEW intent, so it opens outside this WebView.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
        }

        @JavascriptInterface
        public void onCopyComplete(String text) {
            ClipboardManager cmb = (ClipboardManager) HSingApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has no label. The toast confirms the copy.
            ClipData textCd = ClipData.newPlainText(null, text);
            cmb.setPrimaryClip(textCd);
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.copied);
        }

        @JavascriptInterface
        public void onReportComplete(boolean success) {
            // A successful report closes the page before the thank-you toast. A failure shows the
            // network tip instead.
            if (success) {
                closeWeb();
                CustomToast.showStringById(HSingApplication.getInstance(), R.string.thx_for_report_complain);
            } else {
                CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            }
        }

        @JavascriptInterface
        public void closeMusic() {
            // Broadcasts the pause action to the media service and marks musicClosed, so
            // destroyWebView later posts event 6605 when the mini room is showing.
            Intent intent = new Intent(MediaService.MusicReceiver.actionPause);
            getContext().sendBroadcast(intent);
            musicClosed = true;

            EventBus.getInstance().post(new EventBus.EventMessage(6604));
            EventBus.getInstance().post(new EventBus.EventMessage(6111));
        }

        @JavascriptInterface
        public void onCreatektvComplete() {
            // Opens the room editor and then closes this page through the back action.
            Intent intent = new Intent(activity, EditKRoomActivity.class);
            ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
            closeWeb();
        }

        @JavascriptInterface
        public void onSignParams(String params) {
            try {
                // Signs the params by sorting keys in String order and joining each key with its
                // text value, then adding the sign key and taking an MD5. For example,
                // {"b":2,"a":"1"} becomes "a1b2" plus the key. Upper-case keys sort before
                // lower-case ones.
                JSONObject json = new JSONObject(params);
                Iterator<String> itKey = json.keys();
                if (itKey == null) {
                    return;
                }

                String keyStr = "";
                String valStr = "";
                ArrayList<String> keyList = new ArrayList<>();
                HashMap<String, String> valMap = new HashMap<>();
                while (itKey.hasNext()) {
                    keyStr = itKey.next();
                    valStr = json.getString(keyStr);
                    valMap.put(keyStr, valStr);
                    keyList.add(keyStr);
                }

                Collections.sort(keyList);
                String value = "";
                for (String key : keyList) {
                    value += key + valMap.get(key);
                }
                value += SignKeyUtil.getSignKey();
                final String sign = Md5Util.md5(value);
                // The signature is sent only when the page currently shown is on an app or pay
                // host, as checked by isAppHost on the main thread.
                ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                    if (webView != null && isAppHost(webView.getUrl())) {
                        runScript("javascript:finishSign('" + sign + "')");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @JavascriptInterface
        public void pageInited() {
            ThreadPoolManager.getInstance().getMainHandler().post(() -> {
                bannerView.setVisibility(GONE);
                if (webCallback != null) {
                    webCallback.onPageStart();
                }
            });

            // String.valueOf turns a null webData into the text "null" before it is quoted.
            runScript("javascript:onDialogData(" + JSONObject.quote(String.valueOf(webData)) + ")");
            sendAppData();
        }
    }

    /**
     * Sends at most one user: the author of the item currently playing in the media service. It
     * sends an empty list when nothing is playing.
     */
    private void sendSongMicUids() {
        JSONArray uids = new JSONArray();

        MediaService mediaService = HSingApplication.getInstance().getMediaService();
        if (mediaService != null) {
            SongFriendsCircleItem item = mediaService.getCurrentItem();
            if (item != null && item.mUserInfo != null) {
                JSONObject tmp = new JSONObject();
                try {
                    tmp.put("uid", item.mUserInfo.uid);
                    tmp.put("avatar", item.mUserInfo.getSmallHeadImg());
                    tmp.put("nick", item.mUserInfo.nick);
                    uids.put(tmp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            JSONObject data = new JSONObject();
            data.put("uids", uids);
            runScript("javascript:setMicUids('" + data.toString() + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In radio mode, every seated user with room info is listed. Otherwise only the current mic
     * user is. A viewer who is not the host also gets the top coin-rank user unless already
     * listed. For example, seats 11 and 12 with rank-first 13 give [11,12,13], and with rank-first
     * 12 give [11,12].
     */
    private void sendMicUids() {
        JSONArray uids = new JSONArray();
        List<Integer> coinRankUserList = new ArrayList<>();

        int mode = RoomModuleHub.getGiftModule().getMode();
        if (RoomModuleHub.getGiftModule().isRadioMode()) {
            List<KRoomRadioSeatInfo> radioUsers = RoomModuleHub.getRadioSeatModule().getSeatList();
            if (radioUsers != null) {
                for (KRoomRadioSeatInfo item : radioUsers) {
                    KRoomUserInfo micUser = RoomRouter.getUserInfo(item.uid);
                    if (micUser == null) {
                        continue;
                    }

                    appendUserInfo(uids, micUser);

                    coinRankUserList.add(micUser.getUid());
                }
            }
        } else{
            KMicItem micItem = KRoomHandler.getInstance().getCurrentMic();
            if (micItem != null) {
                KRoomUserInfo micUser = RoomRouter.getUserInfo(micItem.getUid());
                if (micUser != null) {
                    appendUserInfo(uids, micUser);
                    coinRankUserList.add(micUser.getUid());
                }

            }
        }

        if (!RoomModuleHub.getGiftModule().isHost()) {
            KRoomUserInfo rankFirst = RoomModuleHub.getGiftModule().getRankFirstUser();
            if (rankFirst != null && !coinRankUserList.contains(rankFirst.getUid())) {
                appendUserInfo(uids, rankFirst);
            }
        }

        try {
            JSONObject data = new JSONObject();
            data.put("uids", uids);
            data.put("mode", mode);
            runScript("javascript:setMicUids('" + data.toString() + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one uid, avatar and nick entry. A JSON failure skips only this user.
     */
    private void appendUserInfo(JSONArray uids, KRoomUserInfo micUser) {
        try {
            JSONObject user = new JSONObject();
            user.put("uid", micUser.getUid());
            user.put("avatar", micUser.getAvatar());
            user.put("nick", micUser.getNick());
            uids.put(user);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only onSelectSeatFrame is handled, and it applies the frame's resource_url. A value that is
     * not JSON throws, and onWebMethodCallback catches it.
     */
    private void dispatchWebMethod(String key, String value) throws JSONException {
        switch (key) {
            case "onSelectSeatFrame": {
                JSONObject dataJson = new JSONObject(value);
                String imgUrl = dataJson.optString("resource_url");
                AvatarFrameManager.getInstance().applyFrameUrl(imgUrl);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void resumeWebView() {
        // Needs initWebView to have run, because webView is used without a null check.
        webView.onResume();
    }

    /**
     * Matches the configured host exactly or any subdomain of it, and only subdomains of the pay
     * domain. For example, with a.example configured, "a.example" and "x.a.example" match and
     * "ba.example" does not. A null page URL gives false.
     */
    private boolean isAppHost(String pageUrl) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        String appHost = ReportUtil.getConfig().httpHost;
        String payDomain = ResourceHelper.getInstance().getString(R.string.pay_domain);
        return host != null && (host.equals(appHost) || host.endsWith("." + appHost) || host.endsWith("." + payDomain));
    }
}
