/*
 * Shows the newbie gift dialog over the settings screen, served by a mock server that answers
 * guide.getSongPlayRedPackage with two items. The test checks the request, the item amounts shown
 * as "x3" and "x1", and that the close button dismisses the dialog.
 */
package com.quavovo.hsing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SettingActivity;
import com.quavovo.hsing.testing.AppFixtures;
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
public class GreenhandGiftDialogTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The dispatcher is set before start, so even the first request gets this reply. The two
        // items have amounts 3 and 1, in that order.
        server.setDispatcher(AppFixtures.answers(Map.of("guide.getSongPlayRedPackage",
                "{\"response_status\":{},\"response_data\":[{\"item_name\":\"Rose\",\"item_url\":\"\",\"item_amount\":3},"
                        + "{\"item_name\":\"Mic\",\"item_url\":\"\",\"item_amount\":1}]}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The newbie pack (guide busy: the song pack) shows the two gifts the server grants.
    @Test
    public void newbiePackShowsTheGrantedGifts() throws Exception {
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With 4 as the second argument, the dialog requests guide.getSongPlayRedPackage, as the
        // request taken below confirms.
        GreenhandGiftDialog dialog = new GreenhandGiftDialog(host, 4);
        dialog.show();
        AppFixtures.takeRequest(server, "guide.getSongPlayRedPackage");
        TextView first = dialog.findViewById(R.id.gift_count_tv1);
        // The reply arrives asynchronously, so the test waits for the first amount before it
        // checks the second one.
        AppFixtures.waitUntil(() -> "x3".equals(first.getText().toString()));
        assertEquals("x1", ((TextView) dialog.findViewById(R.id.gift_count_tv2)).getText().toString());

        // The close view's id comes from the com.km.wekara R class, not the app's.
        dialog.findViewById(com.km.wekara.R.id.close_iv).performClick();
        assertFalse(dialog.isShowing());
    }
}
