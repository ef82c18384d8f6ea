/*
 * Tests the path from the store web page to the props centre, then to a car's details, and on to
 * the top-up page when buying. setUp serves one unowned car both in the type list and as its
 * detail. The static helpers page() and mall() are also used by PersonalityPropActivityTest to
 * open the store page and call its script bridge. The single test drives the bridge and builds
 * each activity from the intent the previous one started. It checks the request parameters along
 * the way and follows the buy button through the not-enough dialog to the payment page.
 */
package com.quavovo.hsing.activity.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.PaymentWebActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.HSingWebView;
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
public class PropsCenterActivityTest {
    /**
     * One unowned type-1 car with store_item_id 501 and a single price entry of 100 for duration
     * 7.
     */
    static final String CAR = "{\"store_item_id\":501,\"item_id\":51,\"item_type\":1,\"car_level\":1,\"name\":\"Red car\",\"price\":100,"
            + "\"has_owned\":0,\"price_list\":[{\"duration\":7,\"price\":100,"
            + "\"bean_deduction\":{\"bean_deduction_ratio\":100,\"max_deduction_percentage\":0,\"max_deduction\":0}}]}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppFixtures.allowClicks();             // ButterKnife clicks, which an earlier test may have left off
        // The car is served both inside the type list and as the itemDetail reply, so the list and
        // the details show the same name.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "store.itemListByType", "{\"response_status\":{},\"response_data\":{\"item_list\":[" + CAR + "],"
                        + "\"recommend_item_list\":[]}}",
                "store.itemDetail", "{\"response_status\":{},\"response_data\":" + CAR + "}")));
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

    /** The page of a web screen calls the app as the site's script does. */
    static HSingWebView.JsBridge page(Activity activity) {
        WebView web = activity.findViewById(R.id.base_webview_wv);
        // Reads the object registered as JSInterface from the WebView's shadow and casts it, so
        // its methods can be called directly without running any script.
        return (HSingWebView.JsBridge) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    /**
     * An intent for the web screen with the store URL. It is built on the application, so no
     * activity is needed.
     */
    static Intent mall() {
        Intent intent = new Intent(HSingApplication.getInstance(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.storeUrl);
        return intent;
    }

    // Me → mall → the store page's cars open the props centre; a car opens its details, and buying it
    // with too few coins leads to the top-up.
    @Test
    public void mallListsCarsAndBuyingWithTooFewCoinsLeadsToTopUp() throws Exception {
        BaseWebViewActivity store = Robolectric.buildActivity(BaseWebViewActivity.class, mall()).setup().get();
        // toPropCenter(1) opens the centre on type 1, which the list request then carries.
        page(store).toPropCenter(1);
        Intent centre = shadowOf(store).getNextStartedActivity();
        PropsCenterActivity props = Robolectric.buildActivity(PropsCenterActivity.class, centre).setup().get();
        RecordedRequest list = AppFixtures.takeRequest(server, "store.itemListByType");
        assertEquals("1", AppFixtures.param(list, "item_type"));

        RecyclerView cars = props.findViewById(R.id.rv_prop);
        AppFixtures.waitUntil(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 1);
        // Measuring and laying out creates the row view that is clicked next.
        cars.measure(0, 0);
        cars.layout(0, 0, 480, 800);
        cars.getChildAt(0).performClick();
        Intent details = shadowOf(props).getNextStartedActivity();
        // The details intent carries the car's store_item_id from the list reply.
        assertEquals(501, details.getIntExtra("store_item_id", 0));

        // created only: the preview's libGDX layer starts with the screen and needs the device's OpenGL ES driver
        PropDetailsActivity car = Robolectric.buildActivity(PropDetailsActivity.class, details).create().get();
        assertEquals("501", AppFixtures.param(AppFixtures.takeRequest(server, "store.itemDetail"), "store_item_id"));
        java.util.ArrayList<android.view.View> named = new java.util.ArrayList<>();     // the details came: the car's name shows
        // findViewsWithText adds matches into named on each poll. The loop ends once any view
        // shows the car's name, which means the detail reply has been bound.
        AppFixtures.waitUntil(() -> {
            car.getWindow().getDecorView().findViewsWithText(named, "Red car", android.view.View.FIND_VIEWS_WITH_TEXT);
            return !named.isEmpty();
        });
        car.findViewById(R.id.cl_buy).performClick();
        // Buying opens a not-enough dialog, and its OK button leads to the top-up.
        Dialog notEnough = ShadowDialog.getLatestDialog();
        notEnough.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        // The top-up is started through the application, so its intent is read from the
        // application's shadow rather than from the details activity's.
        Intent topUp = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(PaymentWebActivity.class.getName(), topUp.getComponent().getClassName());
        // The payment screen gets a URL containing the payment path.
        assertTrue(topUp.getStringExtra("base_webview_url").contains("/payment/index.php"));
    }
}
