/*
 * Robolectric test that the fan-side fan-group settings screen shows the auto-pay title and its
 * rule text. The test builds a CherishFansInfo by parsing a server-style answer, passes it under
 * the fans_info extra, lays out the window and searches it for both strings.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.bean.CherishFansInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LiveCherishSettingFansActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(4201, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // A fan's group settings, opened with the fans info as the fan-group panel's settings icon passes it,
    // show the auto-pay title and its rule text
    @Test
    public void showsAutoPayTitleAndRule() throws Exception {
        // Built with the same parser used for the server's answer: group 31, the signed-in uid
        // 4201, auto-pay off.
        CherishFansInfo info = CherishFansInfo.Companion.parseContent(
                "{\"response_status\":{},\"response_data\":{\"gid\":31,\"uid\":4201,\"is_auto\":0}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCherishSettingFansActivity.class)
                .putExtra("fans_info", info);
        LiveCherishSettingFansActivity activity = Robolectric.buildActivity(LiveCherishSettingFansActivity.class, intent).setup().get();
        // The decor view is laid out so the text search runs over measured views.
        android.view.View screen = AppFixtures.layOut(activity.getWindow().getDecorView());
        assertTrue(AppFixtures.showsText(screen, activity.getString(R.string.cherish_auto_pay)));
        assertTrue(AppFixtures.showsText(screen, activity.getString(R.string.cherish_auto_pay_rule)));
    }
}
