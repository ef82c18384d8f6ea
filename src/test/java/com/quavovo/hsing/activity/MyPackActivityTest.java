/*
 * Robolectric test of the backpack screen against a mock server that answers only the knapsack
 * gift call, with one gift. After signing in as 1001 with token "tok", the test opens the
 * activity, checks that its gift request asks for type 0, and waits for the grid to show the one
 * gift. It then reads the URL loaded into the ticket web view and clicks the help menu item to
 * check the page it starts.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MyPackActivityTest {
    /**
     * JUnit makes a new test instance per test method, so each run gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("knapsack.getKnapsackGift",
                "{\"response_status\":{},\"response_data\":[{\"gid\":11,\"name\":\"Rose\",\"num\":3,\"days\":7}]}")));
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

    // Me → backpack shows the pack gifts of the open page and the gift ticket page; the menu opens the
    // ticket rules.
    @Test
    public void backpackShowsPackGiftsAndGiftTickets() throws Exception {
        Intent intent = new Intent(HSingApplication.getInstance(), MyPackActivity.class);
        MyPackActivity pack = Robolectric.buildActivity(MyPackActivity.class, intent).setup().get();
        // The gift request is found by its method name, and type 0 is expected for the page that
        // opens first.
        RecordedRequest request = AppFixtures.takeRequest(server, "knapsack.getKnapsackGift");
        assertEquals("0", AppFixtures.param(request, "type"));
        GridView gifts = pack.findViewById(R.id.gridview);
        // Polls because the grid fills only after the single-gift answer is handled.
        AppFixtures.waitUntil(() -> gifts.getAdapter().getCount() == 1);

        WebView tickets = pack.findViewById(R.id.base_webview_wv);
        // Robolectric's WebView shadow records the last URL passed to loadUrl; the ticket page URL
        // must carry the signed-in token and uid.
        String url = shadowOf(tickets).getLastLoadedUrl();
        assertTrue(url, url.contains("/html/gift_certificate/index.html?token=tok&uid=1001"));

        // clickMenuItem returns true only when the item is found and handled, so a missing
        // question item fails here.
        assertTrue(shadowOf(pack).clickMenuItem(R.id.menu_question));
        // The help click starts a web page activity whose base_webview_url extra must equal the
        // configured gift-certificate rule URL.
        assertEquals(UrlConfig.giftCertificateRuleUrl,
                shadowOf(pack).getNextStartedActivity().getStringExtra("base_webview_url"));
    }
}
