/*
 * Drives the live settings screen through Robolectric, with a MockWebServer that answers the app's
 * requests by API method name from the answers map. setUp signs in user 3701, starts the server
 * and points the app at it, and tearDown shuts it down. Each test opens the screen with a role and
 * room id, taps one entry and checks which screen is started and with which extras. The owner's
 * entries open only after the server's Live.getBaseInfo answer, while a manager's entry starts its
 * screen at once.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavovo.hsing.HSingApplication;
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
public class LiveSettingActivityTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server and its
     * own answers.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps an API method name to the JSON body that is sent back for it; a test fills it before
     * the request is made.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3701, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        // This has to come after start(), because MockWebServer only has an address and port once
        // it is started.
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the settings as the toolbar's live menu does (LiveMenuPopup: role 500, the current room id). */
    private LiveSettingActivity open(int role) {
        // The room id 3701 equals the signed-in uid, so with role 500 the user opens their own
        // room.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSettingActivity.class)
                .putExtra("role", role).putExtra("rid", 3701);
        // setup() takes the activity through create, start and resume, so its first request goes
        // out here.
        return Robolectric.buildActivity(LiveSettingActivity.class, intent).setup().get();
    }

    // The owner's entry opens only after the server's live status check says 1; the saved resolution is shown
    @Test
    public void ownerOpensManagersAfterStatusCheck() throws Exception {
        answers.put("Live.getLiveResolution", "{\"response_status\":{},\"response_data\":{\"live_resolution\":2}}");
        answers.put("Live.getBaseInfo", "{\"response_status\":{},\"response_data\":{\"status\":1,\"uid\":3701}}");
        LiveSettingActivity activity = open(500);
        // The label is only checked after the resolution request has reached the server, so the
        // answer of 2 is what fills it.
        AppFixtures.takeRequest(server, "Live.getLiveResolution");
        android.widget.TextView px = activity.findViewById(R.id.livePx);
        AppFixtures.waitUntil(() -> px.getText().length() > 0);

        activity.findViewById(R.id.ly_manager).performClick();
        AppFixtures.takeRequest(server, "Live.getBaseInfo");
        // peek leaves the intent in place, so the get on the next line still returns it.
        AppFixtures.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(500, next.getIntExtra("role", 0));
        assertEquals(3701, next.getIntExtra("rid", 0));
    }

    // A banned anchor is told so and nothing opens; a manager (role 400) opens the block list without the check
    @Test
    public void bannedAnchorStaysAndManagerSkipsCheck() throws Exception {
        // A status of 2 instead of the 1 in the other test is the only thing that changes the
        // owner's outcome.
        answers.put("Live.getBaseInfo", "{\"response_status\":{},\"response_data\":{\"status\":2,\"uid\":3701}}");
        LiveSettingActivity owner = open(500);
        owner.findViewById(R.id.ly_cover).performClick();
        AppFixtures.takeRequest(server, "Live.getBaseInfo");
        String banned = RuntimeEnvironment.getApplication().getString(R.string.live_anchor_ban);
        AppFixtures.waitUntil(() -> banned.equals(AppFixtures.latestToast()));
        // The wait for the toast comes first, so a null here means the answer was handled and no
        // screen was started.
        assertNull(shadowOf(owner).getNextStartedActivity());

        // No getBaseInfo answer is consumed for role 400, so the started intent is read at once
        // with no wait.
        LiveSettingActivity manager = open(400);
        manager.findViewById(R.id.ly_black_block).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(BlackBlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3701, next.getIntExtra("rid", 0));
    }
}
