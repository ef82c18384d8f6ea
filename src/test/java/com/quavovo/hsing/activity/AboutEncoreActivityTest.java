/*
 * Drives the settings screen's about and help rows against a MockWebServer. The about page fetches
 * its ping hosts, its privacy row opens the policy page, and five logo taps open a ping test that
 * times a connection to each host. Each test starts a fresh server and passes it to the fixtures,
 * signs in, and sets the activity count before any screen is built; tearDown shuts the server
 * down.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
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

@RunWith(RobolectricTestRunner.class)
public class AboutEncoreActivityTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Settings → about fetches the ping hosts; the privacy row opens the policy page, and five quick taps
    // on the logo open the ping test, which times a connection to each host.
    @Test
    public void aboutOpensThePolicyAndThePingTest() throws Exception {
        // Host and port of this same server, e.g. "localhost:40123"; listing it as the one ping
        // host gives the ping test a host that answers.
        String host = server.getHostName() + ":" + server.getPort();
        server.setDispatcher(AppFixtures.answers(Map.of("pinghosts.json", "{\"hosts\":[\"" + host + "\"]}")));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_about_layout).performClick();
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        AboutEncoreActivity about = Robolectric.buildActivity(AboutEncoreActivity.class, intent).setup().get();
        // Waits for the fetch the about page makes as it opens, before its rows are used.
        AppFixtures.takeRequest(server, "pinghosts.json");

        about.findViewById(R.id.clAboutPrivacy).performClick();
        Intent policy = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(UrlConfig.privacyUrl, policy.getStringExtra("base_webview_url"));
        assertEquals(about.getString(R.string.privacy_policy), policy.getStringExtra("actionbar_title"));

        // the ping test times the hosts of the about page's answer
        AppFixtures.waitUntil(() -> com.quavovo.hsing.utils.ReportUtil.reportArray != null
                && com.quavovo.hsing.utils.ReportUtil.reportArray.toString().contains(host));
        // These run only once reportArray holds the host, so the ping test has its host list; the
        // five taps follow one another with nothing in between.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.activity_about_hsing_logo_iv).performClick();
        }
        Intent ping = shadowOf(about).getNextStartedActivity();
        assertEquals(PingTestActivity.class.getName(), ping.getComponent().getClassName());
        PingTestActivity test = Robolectric.buildActivity(PingTestActivity.class, ping).setup().get();
        TextView result = test.findViewById(R.id.activity_ping_test_result);
        // Pattern.quote keeps the host's dots and colon literal; the text must be the host, two
        // spaces, a time in ms and a newline, e.g. "localhost:40123  12 ms\n".
        AppFixtures.waitUntil(() -> result.getText().toString().matches(java.util.regex.Pattern.quote(host) + "  \\d+ ms\\n"));
        // The start button must be enabled once the result is shown.
        assertTrue(test.findViewById(R.id.activity_ping_test_start).isEnabled());
    }

    // Settings → help opens the support page.
    @Test
    public void helpOpensTheSupportPage() {
        // Sets no server answer and waits for no request.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_help_layout).performClick();
        Intent help = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(UrlConfig.supportUrl, help.getStringExtra("base_webview_url"));
    }
}
