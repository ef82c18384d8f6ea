package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.PaymentWebFragment;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PaymentWebActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "productList.php", "{\"coins_200\":{\"coins\":200},\"coins_50\":{\"coins\":50}}",
                "getOrder.php", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"tradeId\":77}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        ReportUtil.reloadConfig();              // the main screen's start sets the config's defaults
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** app://walletConfig: StartWalletActivity hands on to the web recharge centre and closes. */
    private PaymentWebActivity openRechargeCentre() {
        Banner.goToAppUrl("app://walletConfig", false);
        Intent start = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        StartWalletActivity forwarder = Robolectric.buildActivity(StartWalletActivity.class, start).setup().get();
        assertTrue(forwarder.isFinishing());
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(PaymentWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentWebActivity.class, intent).setup().get();
    }

    private static PaymentWebFragment.JsBridge page(Activity activity) {
        WebView web = activity.findViewById(R.id.base_webview_wv);
        return (PaymentWebFragment.JsBridge) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    // The web recharge centre loads the payment page for this user; the page's product request goes to
    // the Google Play list, and without a Play Store the page gets an empty list and the error dialog shows.
    @Test
    public void rechargeCentreLoadsThePaymentPageAndAnswersItsProductRequest() throws Exception {
        PaymentWebActivity activity = openRechargeCentre();
        WebView web = activity.findViewById(R.id.base_webview_wv);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/payment/index.php?uid=1001&token=tok"));

        page(activity).onGetProductList();
        RecordedRequest products = AppFixtures.takeRequest(server, "productList.php");
        assertEquals("1001", AppFixtures.param(products, "uid"));
        AppFixtures.waitUntil(() -> "javascript:finishProductList('[]')".equals(shadowOf(web).getLastLoadedUrl()));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    // Buying a product with no Google account on the device asks for one first; once chosen the
    // order is requested for it, and the Play purchase flow can't start without the product's Play details.
    @Test
    public void buyingAsksForAGoogleAccountThenRequestsTheOrder() throws Exception {
        PaymentWebActivity activity = openRechargeCentre();
        page(activity).onPayProduct("coins_50");
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(chooser);

        shadowOf(AccountManager.get(activity)).addAccount(new Account("a.b@gmail.com", "com.google"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Dialog loading = ShadowDialog.getLatestDialog();     // the order's loading: up until the server's answer is handled
        assertTrue(loading != ask && loading.isShowing());
        RecordedRequest order = AppFixtures.takeRequest(server, "getOrder.php");
        assertEquals("coins_50", AppFixtures.param(order, "product_id"));
        assertEquals("a.b@gmail.com", AppFixtures.param(order, "account"));
        AppFixtures.waitUntil(() -> !loading.isShowing());
        assertTrue(!activity.isFinishing());
    }

    // An order request that the server refuses shows the network error and starts no purchase.
    @Test
    public void anOrderErrorShowsTheNetworkError() throws Exception {
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(RecordedRequest request) {
                return new okhttp3.mockwebserver.MockResponse().setResponseCode(500);
            }
        });
        shadowOf(AccountManager.get(HSingApplication.getInstance())).addAccount(new Account("a@gmail.com", "com.google"));
        PaymentWebActivity activity = openRechargeCentre();
        page(activity).onPayProduct("coins_50");
        AppFixtures.takeRequest(server, "getOrder.php");
        AppFixtures.waitUntil(() -> "net error(500)".equals(AppFixtures.latestToast()));
    }
}
