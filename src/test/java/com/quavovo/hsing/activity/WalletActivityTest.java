package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.views.SpaceTabLayout2;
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
public class WalletActivityTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own server, started
     * in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Map.of fixes exactly two replies: the product list, and the GetMyselfInfo profile, whose
        // coin is 30 and wallet balance is 12.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "productList.php", "{\"coins_200\":{\"coins\":200},\"coins_50\":{\"coins\":50}}",
                "GetMyselfInfo", "{\"response_status\":{},\"response_data\":"
                        + "{\"uid\":1001,\"coin\":30,\"wallet\":{\"balance\":12}}}")));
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

    private WalletActivity openWallet() {
        // Opens the link the way a banner does. The started intent is recorded on the
        // application's shadow, not on an activity's.
        Banner.goToAppUrl("app://wallet", false);
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
    }

    // app://wallet opens the wallet; with no Play Store the billing setup fails, the coin list shows
    // "load failed" and the error dialog's button closes the wallet. Nothing is bought.
    @Test
    public void walletLoadsProductsAndFallsBackToTheBillingErrorWithoutPlayStore() throws Exception {
        WalletActivity activity = openWallet();
        // The products request carries the signed-in uid and token.
        RecordedRequest products = AppFixtures.takeRequest(server, "productList.php");
        assertEquals("1001", AppFixtures.param(products, "uid"));
        assertEquals("tok", AppFixtures.param(products, "token"));

        // The error dialog appears after the billing setup fails, so the test waits for it first.
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // wallet_coin_count shows wallet.balance, 12, while wallet_bean_count shows coin, 30.
        AppFixtures.waitUntil(() -> "12".equals(((TextView) activity.findViewById(R.id.wallet_coin_count)).getText().toString()));
        assertEquals("30", ((TextView) activity.findViewById(R.id.wallet_bean_count)).getText().toString());
        // The visible no-data view is the coin list's load-failed state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_view).getVisibility());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        // The dialog's OK button finishes the wallet.
        assertEquals(true, activity.isFinishing());
    }

    // The wallet's second tab tells how to earn free beans; its button opens the daily task page.
    @Test
    public void beanTabOpensTheTaskPage() {
        WalletActivity activity = openWallet();
        SpaceTabLayout2 tabs = activity.findViewById(R.id.wallet_space_tab);
        ((ViewGroup) tabs.getScrollView().getChildAt(0)).getChildAt(1).performClick();
        // Clicking the second tab view moves the pager to item 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        activity.findViewById(R.id.bean_button).performClick();
        Intent task = shadowOf(activity).getNextStartedActivity();
        // The task intent is turned into a real web activity so that the URL it loads can be read
        // from the WebView's shadow.
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, task).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.base_webview_wv)).getLastLoadedUrl();
        // The loaded URL must carry the signed-in token and uid as query parameters; the URL
        // itself is the failure message.
        assertTrue(url, url.contains("/html/task_new/index.html?token=tok&uid=1001"));
    }
}
