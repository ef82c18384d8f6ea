/*
 * Robolectric tests that the generic web page screen builds its URL from the signed-in session and
 * wires up its menu. No server runs, because only the URL handed to the WebView is checked.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityVipTest {

    @Before
    public void setUp() {
        // Signs in user 1001 with token tok; both values reappear below as the uid and token query
        // parameters.
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        ReportUtil.reloadConfig();              // the main screen's start sets the config's defaults
    }

    /**
     * Reads the last URL that the Robolectric WebView shadow recorded.
     */
    private static String loadedUrl(BaseWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.base_webview_wv)).getLastLoadedUrl();
    }

    // Me → nobility opens the nobility page with its rules menu; the menu opens the rules page.
    @Test
    public void nobilityPageOpensItsRulesFromTheMenu() {
        Intent intent = new Intent(HSingApplication.getInstance(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.nobilityUrl);
        // Menu type 1 is the menu that carries the rules item clicked below.
        intent.putExtra("extra_menu_type", 1);
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // The loaded URL also serves as the assertion message, so a failure prints what was
        // actually loaded.
        assertTrue(loadedUrl(page), loadedUrl(page).contains("/html/new_nobility/index.html?token=tok&uid=1001"));

        // clickMenuItem returns true only if the activity handled the item; the intent that the
        // click started is then read from the activity's shadow.
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_question));
        Intent rules = shadowOf(page).getNextStartedActivity();
        assertEquals(UrlConfig.nobilityRuleUrl, rules.getStringExtra("base_webview_url"));
    }

    // The music ticket page is told that the user isn't VIP.
    @Test
    public void musicTicketPageCarriesTheNonVipFlag() {
        Intent intent = new Intent(HSingApplication.getInstance(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.musicTicketUrl);
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // The test signs the user in without VIP status, and the page URL must say so with
        // isVip=0.
        assertTrue(loadedUrl(page), loadedUrl(page).contains("/html/musicticket/index.html?token=tok&uid=1001&isVip=0"));
    }
}
