/*
 * Handles the WeChat SDK's reply to a share or invite started elsewhere in the app. onCreate
 * creates and registers the SDK client and passes it the launching intent, after which the SDK
 * calls onReq or onResp here. The static fields entryMode, shareTarget, pendingLink, shareLink and
 * shareCallback must be set by the caller before the share starts, because each new instance reads
 * them only when the response arrives. onResp dispatches on entryMode to the invite or share
 * handler and finishes the activity in every case.
 */
package com.km.wekara.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.km.wekara.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.ToastDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ShareActivityRequester;
import com.quavovo.hsing.utils.ShareReporter;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.CustomToast;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * shareTarget is tested against these values. The codes forwarded to shareActivity and
     * shareCallback differ from them: 2 means friend and 3 means circle.
     */
    public static final int SHARE_WECHAT_FRIEND = 2;
    public static final int SHARE_WECHAT_CIRCLE = 1;

    /**
     * 1 = share
     * 2 = invite
     * 3 = act share
     */
    public static int entryMode = 1;
    /**
     * Used only on a successful friend or circle share, then reset to empty so the same link is
     * not sent twice. Failures and cancels keep it.
     */
    public static String pendingLink = "";
    /**
     * Posted after each successful share regardless of target. Nothing here clears it, so it
     * repeats on later successes unless a caller changes it.
     */
    public static EventBus.EventMessage shareLink;

    public static ShareReporter shareCallback;
    public static int shareTarget;

    private IWXAPI api;

    /**
     * Codes other than OK, cancel and denied fall through with the invite_fail text.
     */
    private void showInviteResult(BaseResp resp) {
        int resourceId = R.string.invite_fail;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            resourceId = R.string.invite_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            resourceId = R.string.invite_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            resourceId = R.string.invite_denied;
            break;
        default:
            break;
        }
        CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(resourceId));
    }

    /**
     * isActivity switches the analytics names to the act_ variants and suppresses event 10103. A
     * shareTarget equal to neither constant makes a success do nothing but post shareLink and show
     * the toast.
     */
    private void handleShareResult(BaseResp resp, boolean isActivity) {
        int resourceId = R.string.share_fail;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            resourceId = R.string.share_success;
            if (shareLink != null) {
                EventBus.getInstance().post(shareLink);
            }
            if (shareTarget == SHARE_WECHAT_FRIEND) {
                if (!TextUtils.isEmpty(pendingLink)) {
                    ShareActivityRequester.getInstance().shareActivity(pendingLink, 2);
                    pendingLink = "";
                }

                if (shareCallback != null) {
                    shareCallback.share(2);
                }

                if (isActivity) {
                    ReportUtil.logFacebookEvent(this, "act_wechat");
                } else {
                    EventBus.getInstance().post(new EventBus.EventMessage(10103));
                    ReportUtil.logFacebookEvent(this, "wechat");
                }

                ReportUtil.reportShare(R.string.weixin_friends);

                FirebaseEvents.company.logEvent("Successfully_share_the_link_outside_the_APP");
            } else if (shareTarget == SHARE_WECHAT_CIRCLE) {
                if (!TextUtils.isEmpty(pendingLink)) {
                    ShareActivityRequester.getInstance().shareActivity(pendingLink, 3);
                    pendingLink = "";
                }

                if (shareCallback != null) {
                    shareCallback.share(3);
                }

                if (isActivity) {
                    ReportUtil.logFacebookEvent(this, "act_wechatcircle");
                } else {
                    EventBus.getInstance().post(new EventBus.EventMessage(10103));
                    ReportUtil.logFacebookEvent(this, "wechatcircle");
                }

                ReportUtil.reportShare(R.string.weixin_circle);
            }

            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            resourceId = R.string.share_cancel;
            break;
        // Denied, and every other code except cancel, sends a share_fail report made of the
        // failure text followed by the numeric code. Cancel is not reported.
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            resourceId = R.string.share_denied;
            ReportUtil.reportType("share_fail",
                    ResourceHelper.getInstance().getString(R.string.wechat_share_fail)
                            + resp.errCode);
            break;
        default:
            ReportUtil.reportType("share_fail",
                    ResourceHelper.getInstance().getString(R.string.wechat_share_fail)
                            + resp.errCode);
            break;
        }

        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The success dialog goes to ActivityLauncher's current activity, not to this one,
            // since onResp finishes this activity immediately afterwards.
            new ToastDialog(ActivityLauncher.getCurrentActivity(), R.drawable.toast_success, R.string.share_success).show();
        } else {
            CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(resourceId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(HSingApplication.getInstance(), UrlConfig.wxAppId,
                false);
        api.registerApp(UrlConfig.wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.unregisterApp();
            api = null;
        }
    }

    /**
     * Incoming requests are dropped without finishing the activity; only onResp finishes it.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Values of entryMode other than 1, 2 or 3 produce no message, though finish still runs.
        switch (entryMode) {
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
        finish();
    }
}
