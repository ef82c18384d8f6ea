package com.quavovo.hsing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.PaymentWebActivity;
import com.quavovo.hsing.activity.SettingActivity;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.testing.AppFixtures;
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
public class PayGuideDialogTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The reply has ret 0, a description and two items, which appear as item_0 and item_1 in
        // that order.
        server.setDispatcher(AppFixtures.answers(Map.of("guide.getNewPayPannel",
                "{\"response_status\":{},\"response_data\":{\"ret\":0,\"panel\":{\"desc\":\"First top-up gifts\","
                        + "\"items\":[{\"name\":\"Sports car\",\"url\":\"\"},{\"name\":\"VIP 3 days\",\"url\":\"\"}]}}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // app://payPannel shows the pay panel over the open screen, filled from the server's panel; its
    // button opens the web recharge centre.
    @Test
    public void payPanelShowsTheOfferAndLeadsToTheRechargeCentre() throws Exception {
        // An open screen is needed for the panel to be shown over.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Banner.goToAppUrl("app://payPannel", false);
        RecordedRequest request = AppFixtures.takeRequest(server, "guide.getNewPayPannel");
        // The panel request sends type "0".
        assertEquals("0", AppFixtures.param(request, "type"));

        // Other dialogs may also be showing, so the panel is picked out by its type; get() throws
        // if none is found.
        Dialog panel = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PayGuideDialog).findFirst().get();
        // The panel appears before the reply arrives, so the test waits until the description is
        // filled in.
        AppFixtures.waitUntil(() -> "First top-up gifts".equals(((TextView) panel.findViewById(R.id.desc_tv)).getText().toString()));
        assertEquals("Sports car", ((TextView) panel.findViewById(R.id.item_0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("VIP 3 days", ((TextView) panel.findViewById(R.id.item_1).findViewById(R.id.name_tv)).getText().toString());

        panel.findViewById(R.id.pay_tv).performClick();
        assertFalse(panel.isShowing());
        // The launch may come from the application context or from the screen, so both shadows are
        // checked.
        Intent next = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(PaymentWebActivity.class.getName(), next.getComponent().getClassName());
        // The recharge centre opens with extra_full_web set to true.
        assertTrue(next.getBooleanExtra("extra_full_web", false));
    }
}
