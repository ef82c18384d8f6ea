/*
 * Checks the medal wall screen against a mock server: the count of owned and not-owned medals, and
 * wearing timed medals through the choose dialog. The answers map is handed to the dispatcher in
 * setUp. The second test replaces the list answer after setUp but before the screen asks for it.
 * Each test opens the wall for the signed-in user 1001.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MedalActivityTest {
    private MockWebServer server;
    /**
     * Insertion-ordered map of answers keyed by request name, kept as a field so that a test can
     * change an entry after setUp.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Three medals: Star (4), owned and worn with 3 days left; Moon (9), owned with 5 days
        // left; and Sun (12), not owned.
        answers.put("GetMedalList", "{\"response_status\":{},\"response_data\":["
                + "{\"id\":4,\"name\":\"Star\",\"hasOwn\":true,\"adorn\":true,\"remain_time\":\"3 days\"},"
                + "{\"id\":9,\"name\":\"Moon\",\"hasOwn\":true,\"remain_time\":\"5 days\"},"
                + "{\"id\":12,\"name\":\"Sun\",\"hasOwn\":false}]}");
        // Wearing is answered with success.
        answers.put("adornMultiMedal", "{\"response_status\":{},\"response_data\":true}");
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The own medal wall lists the owned and not-owned medals from the server; the wear button offers the timed
    // medals with the worn one chosen, and saving a second one sends both ids and updates the wall.
    @Test
    public void medalWallListsMedalsAndWearsTheChosen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedalActivity.class);
        // The wall's owner uid, which the list request sends as peerUid.
        intent.putExtra("extra_uid", 1001);
        MedalActivity activity = Robolectric.buildActivity(MedalActivity.class, intent).setup().get();
        View pager = activity.findViewById(R.id.activity_medal_vp);
        // The owned count is 2, for Star and Moon, and it shows in the pager as the string
        // resource followed by ": 2".
        AppFixtures.waitUntil(() -> AppFixtures.containsText(pager, activity.getString(R.string.medals_have2) + ": 2"));
        assertEquals("1001", AppFixtures.param(AppFixtures.takeRequest(server, "GetMedalList"), "peerUid"));
        // Sun is the one medal not owned.
        assertEquals(true, AppFixtures.containsText(pager, activity.getString(R.string.medals_not_have2) + ": 1"));

        activity.findViewById(R.id.activity_medal_save).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_medal_choose_gv);
        // The choose dialog offers the two owned medals that have a remain time; Sun, not owned,
        // is left out.
        assertEquals(2, grid.getAdapter().getCount());
        // the timed medals, the longest left first: Moon (9), then Star (4), which is worn already
        grid.getAdapter().getView(0, null, grid).performClick();
        // Saves the choice: Moon, just picked, and Star, already worn.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_medal_choose_save).performClick();
        RecordedRequest save = AppFixtures.takeRequest(server, "adornMultiMedal");
        // Both ids go out together, comma-separated, as 4 then 9.
        assertEquals("4,9", AppFixtures.param(save, "mids"));
        // Success is reported by a toast with the save_succ text.
        AppFixtures.waitUntil(() -> activity.getString(R.string.save_succ).equals(AppFixtures.latestToast()));
        // Saving keeps the wall open.
        assertEquals(false, activity.isFinishing());
    }

    // A permanent medal (no remain time) owned beside a timed one: the wall loads and counts both.
    @Test
    public void aPermanentMedalBesideATimedOneIsListed() throws Exception {
        // Crown has no remain_time and no adorn flag; Star keeps its 3 days.
        answers.put("GetMedalList", "{\"response_status\":{},\"response_data\":["
                + "{\"id\":4,\"name\":\"Star\",\"hasOwn\":true,\"remain_time\":\"3 days\"},"
                + "{\"id\":7,\"name\":\"Crown\",\"hasOwn\":true}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedalActivity.class);
        intent.putExtra("extra_uid", 1001);
        MedalActivity activity = Robolectric.buildActivity(MedalActivity.class, intent).setup().get();
        View pager = activity.findViewById(R.id.activity_medal_vp);
        // Both owned medals count, so the test passes only once the owned label reads ": 2" after
        // the list loads.
        AppFixtures.waitUntil(() -> AppFixtures.containsText(pager, activity.getString(R.string.medals_have2) + ": 2"));
    }
}
