/*
 * Robolectric tests of the room info screen, run against a local MockWebServer and a shadowed
 * native room client. setUp answers the two KTV focus calls, signs in user 1001 and has the shadow
 * hold room 5001 owned by user 2002, so by default the signed-in user is a visitor. Each test
 * opens the screen through open(), reads the requests it sends with takeRequest, and waits for
 * views to change once the answers arrive. tearDown takes an opened screen through the rest of its
 * lifecycle and then shuts the server down.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class KRoomInfoActivityNewTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh server.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Stays null unless a test calls open(); tearDown checks for that.
     */
    private ActivityController<KRoomInfoActivityNew> screen;

    @Before
    public void setUp() throws Exception {
        // The focus check answers false, so the screen starts in the not-yet-collected state and
        // the collect call answers true.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "KTV.checkRoomFocus", "{\"response_status\":{},\"response_data\":false}",
                "KTV.focusRoom", "{\"response_status\":{},\"response_data\":true}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        // Tests in this package set this static count before opening a screen.
        HSingApplication.activityCount = 1;
        // The room's owner, 2002, differs from the signed-in user, 1001, which is what makes this
        // user a visitor.
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":2002,\"name\":\"Room A\",\"type\":1}", 1001);
        ShadowKRoomJNI.owner = "{\"uid\":2002,\"name\":\"Owner B\"}";
        RoomModuleHub.getInstance().initModules();
    }

    @After
    public void tearDown() throws Exception {
        // The screen leaves the event bus when it goes.
        if (screen != null) {
            // Runs the remaining lifecycle steps in order so that the screen's teardown code runs
            // before the next test.
            screen.pause().stop().destroy();
        }
        server.shutdown();
    }

    private KRoomInfoActivityNew open() {
        // setup() creates, starts, resumes and shows the activity; the controller is kept for
        // tearDown.
        screen = Robolectric.buildActivity(KRoomInfoActivityNew.class).setup();
        return screen.get();
    }

    // A visitor opens another user's room info and collects the room.
    @Test
    public void visitorCollectsTheRoom() throws Exception {
        KRoomInfoActivityNew activity = open();
        // The rid sent must be 5001, the roomId in the shadow's room JSON.
        assertEquals("5001", AppFixtures.param(AppFixtures.takeRequest(server, "KTV.checkRoomFocus"), "rid"));
        TextView collect = activity.findViewById(R.id.tv_kroom_info_collect);
        // The focus answer arrives off the main thread, so the button's state is polled rather
        // than read at once.
        AppFixtures.waitUntil(() -> collect.getVisibility() == View.VISIBLE);
        assertEquals(HSingApplication.getResString(R.string.collects), collect.getText().toString());

        // The click sends KTV.focusRoom; its answer of true changes the label to collected and
        // shows the success toast.
        collect.performClick();
        assertEquals("5001", AppFixtures.param(AppFixtures.takeRequest(server, "KTV.focusRoom"), "rid"));
        AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.collected).equals(collect.getText().toString()));
        assertEquals(HSingApplication.getResString(R.string.collect_success), AppFixtures.latestToast());
    }

    // In one's own room there is nothing to collect: the button stays hidden and inert.
    @Test
    public void ownerHasNoCollectButton() {
        // Overrides setUp: owner 1001 equals the signed-in user.
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":1001,\"name\":\"Room A\",\"type\":1}", 1001);
        ShadowKRoomJNI.owner = "{\"uid\":1001,\"name\":\"Me\"}";
        KRoomInfoActivityNew activity = open();
        TextView collect = activity.findViewById(R.id.tv_kroom_info_collect);
        assertEquals(View.GONE, collect.getVisibility());
        assertFalse(collect.hasOnClickListeners());
    }

    // The room's server info lists its admins; a visitor sees their portraits in the admin row, and a
    // touch on that row (on a 1080x1920 screen) opens the admin list
    @Test
    public void theAdminRowShowsTheAdminsAndOpensTheirList() throws Exception {
        // Replaces setUp's dispatcher before the screen opens, so every request the screen sends
        // gets these answers, including the room info with two admins.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "KTV.checkRoomFocus", "{\"response_status\":{},\"response_data\":false}",
                "KTV.RoomInfo", "{\"response_status\":{},\"response_data\":{\"rinfo\":{},"
                        + "\"admin_list\":[{\"uid\":3003,\"nick\":\"Cy\"},{\"uid\":3004,\"nick\":\"Di\"}]}}")));
        KRoomInfoActivityNew activity = open();
        ViewGroup admins = activity.findViewById(R.id.kri_admin).findViewById(R.id.portrait_layout);
        // Two children means one portrait for each admin in the list.
        AppFixtures.waitUntil(() -> admins.getChildCount() == 2);
        // Without a layout pass the views keep zero sizes, so the width check below would fail.
        AppFixtures.layOut(activity.getWindow().getDecorView());
        assertTrue(admins.isShown() && admins.getChildAt(1).getWidth() > 0);

        AppFixtures.touch(activity.findViewById(R.id.kri_admin));
        // Returns the intent that the touch started, or null if it started none.
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(KRoomSettingActivity.class.getName(), list.getComponent().getClassName());
        // Default 0 means a missing extra fails the check.
        assertEquals(10, list.getIntExtra("extra_setting_type", 0));
    }
}
