/*
 * Receives share and invite results from the WeChat OpenSDK. onCreate builds an API object for the
 * configured app id and hands it the launching intent, which dispatches the result to onResp.
 * onResp picks share, invite or act-share handling from the static shareMode, then always
 * finishes. The static fields are shared state that other code must set before starting a share,
 * and handleShareResult reads them and clears shareLink after use.
 */
package com.valtemex.hsing.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.ToastDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ShareActivityRequester;
import com.quavovo.hsing.utils.ShareReporter;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.CustomToast;

/**
 * 微信分享/邀请结果回调页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Told 2 after a successful friends-target share and 3 after a circle-target share. It is not
     * cleared afterwards.
     */
    public static ShareReporter shareCallback;
    public static int shareTarget;//1-朋友圈，2-SNS好友
    public static String shareLink = "";//微信分享需要分享链接
    public static int shareMode = 1;//1-分享模式，2-邀请模式,3-act分享
    public static EventBus.EventMessage shareEvent;//分享成功后发送的事件
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;

    /**
     * Only shows a toast. Any code other than OK, cancel or denied keeps the invite_fail message.
     */
    private void showInviteResult(BaseResp resp) {
        int resMsg = R.string.invite_fail;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resMsg = R.string.invite_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resMsg = R.string.invite_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resMsg = R.string.invite_denied;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            default:
                break;
        }
        CustomToast.showStringById(this, resMsg);
    }

    //处理分享结果
    private void handleShareResult(BaseResp resp, boolean isAct) {
        int resMsg = R.string.share_fail;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resMsg = R.string.share_success;
                // Posted on every successful share whatever the target. It is not cleared, so
                // later successes post it again.
                if (shareEvent != null) {
                    EventBus.getInstance().post(shareEvent);
                }
                if (shareTarget == 2) {
                    // The link is reported once and then reset to "", so a later share without a
                    // new link does not report it again.
                    if (!TextUtils.isEmpty(shareLink)) {
                        ShareActivityRequester.getInstance().shareActivity(shareLink, 2);
                        shareLink = "";
                    }
                    if (shareCallback != null) {
                        shareCallback.share(2);
                    }
                    if (isAct) {
                        ReportUtil.logFacebookEvent(this, "act_wechat");
                    } else {
                        // Only non-act successes post message 10103.
                        EventBus.getInstance().post(new EventBus.EventMessage(10103));
                        ReportUtil.logFacebookEvent(this, "wechat");
                    }
                    ReportUtil.reportShare(R.string.weixin_friends);
                    // This event is logged only for target 2. Targets other than 1 or 2 get just
                    // the toast and shareEvent.
                    FirebaseEvents.Companion.logEvent("Successfully_share_the_link_outside_the_APP");
                } else if (shareTarget == 1) {
                    if (!TextUtils.isEmpty(shareLink)) {
                        ShareActivityRequester.getInstance().shareActivity(shareLink, 3);
                        shareLink = "";
                    }
                    if (shareCallback != null) {
                        shareCallback.share(3);
                    }
                    if (isAct) {
                        ReportUtil.logFacebookEvent(this, "act_wechatcircle");
                    } else {
                        EventBus.getInstance().post(new EventBus.EventMessage(10103));
                        ReportUtil.logFacebookEvent(this, "wechatcircle");
                    }
                    ReportUtil.reportShare(R.string.weixin_circle);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resMsg = R.string.share_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resMsg = R.string.share_denied;
                // A denied share is reported with its errCode appended, and a cancel is not
                // reported.
                ReportUtil.reportType("share_fail", ResourceHelper.getInstance().getString(R.string.wechat_share_fail) + resp.errCode);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            default:
                ReportUtil.reportType("share_fail", ResourceHelper.getInstance().getString(R.string.wechat_share_fail) + resp.errCode);
                break;
        }
        // Success shows a dialog with an icon, and every other code shows a plain toast with the
        // message chosen above.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastDialog toastDialog = new ToastDialog(this, R.drawable.toast_success, R.string.share_success);
            toastDialog.show();
        } else {
            CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(resMsg));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application instance rather than this activity.
        wxApi = WXAPIFactory.createWXAPI(HSingApplication.getInstance(), ApiConfig.wxAppId, false);
        wxApi.registerApp(ApiConfig.wxAppId);
        // Passes the launching intent to the SDK, which delivers the request or response to this
        // handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 1 means a plain share and 3 an act share, which differ only in the isAct flag. Any value
        // other than 1, 2 or 3 skips handling but still finishes.
        switch (shareMode) {
            case 1:
                handleShareResult(resp, false);
                break;
            case 2:
                showInviteResult(resp);
                break;
            case 3:
                handleShareResult(resp, true);
                break;
        }
        // The activity shows no UI of its own, so it closes once the result is handled.
        finish();
    }
}
