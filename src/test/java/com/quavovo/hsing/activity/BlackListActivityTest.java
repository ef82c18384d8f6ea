/*
 * Robolectric tests of the blacklist screen as reached from settings, each run against its own
 * MockWebServer fed canned JSON by request name. openFromSettings clicks the settings row, checks
 * the intent the app started and builds the blacklist activity from that same intent. The list
 * first fetches a page of blocked uids, then each row fetches that user's info. Unblocking sends
 * the uid and removes the row, and the empty text appears when no row is left.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server; setUp
     * starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppFixtures.allowClicks();             // ButterKnife clicks, which an earlier test may have left off
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Opens the blacklist the way a user does. Building the activity from the recorded intent,
     * rather than a new one, carries over any extras the settings screen put in.
     */
    private BlackListActivity openFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_black_layout).performClick();
        // Reads the intent recorded by the application's shadow and checks that it targets the
        // blacklist screen.
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(BlackListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BlackListActivity.class, intent).setup().get();
    }

    // Settings → blacklist lists the blocked users; unblocking one removes it and the list shows empty.
    @Test
    public void blacklistShowsBlockedUsersAndUnblocks() throws Exception {
        // One blocked uid, 2712, whose user info carries the nick Noisy; unblocking answers with
        // an empty status.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetBlackList", "{\"response_status\":{},\"response_data\":[\"2712\"]}",
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":2712,\"nick\":\"Noisy\"}}",
                "DelBlackList", "{\"response_status\":{}}")));
        BlackListActivity activity = openFromSettings();
        RecordedRequest page = AppFixtures.takeRequest(server, "GetBlackList");
        // The first page starts at offset 0 and asks for 20 entries.
        assertEquals("0", AppFixtures.param(page, "start"));
        assertEquals("20", AppFixtures.param(page, "qty"));

        RecyclerView list = activity.findViewById(R.id.activity_black_list_recycler);
        // Each poll measures and lays the list out again at 480 by 800, since rows bind only
        // during layout. The poll passes once row 0 shows the nick from GetUserInfo.
        AppFixtures.waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            View row = list.getChildCount() > 0 ? list.getChildAt(0) : null;
            return row != null && "Noisy".equals(((TextView) row.findViewById(R.id.item_black_list_name)).getText().toString());
        });
        list.getChildAt(0).findViewById(R.id.item_black_list_del).performClick();
        // The unblock request names the row's user, 2712.
        assertEquals("2712", AppFixtures.param(AppFixtures.takeRequest(server, "DelBlackList"), "peerUid"));
        // With the only blocked user gone, the empty text must show.
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.activity_black_list_empty).getVisibility() == View.VISIBLE);
    }

    // After one user is unblocked, the row that now holds the next one, whose info hasn't come, shows nothing
    // of the unblocked user.
    @Test
    public void aRowReusedForAUserWithoutInfoKeepsNothingOfTheUnblockedOne() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        // A LinkedHashMap keeps the put order, so this user-specific entry sits ahead of the
        // general GetUserInfo entry.
        answers.put("2713", "{}");     // no info for the second user
        answers.put("GetBlackList", "{\"response_status\":{},\"response_data\":[\"2712\",\"2713\"]}");
        answers.put("GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":2712,\"nick\":\"Noisy\"}}");
        answers.put("DelBlackList", "{\"response_status\":{}}");
        server.setDispatcher(AppFixtures.answers(answers));
        BlackListActivity activity = openFromSettings();
        RecyclerView list = activity.findViewById(R.id.activity_black_list_recycler);
        AppFixtures.waitUntil(() -> "Noisy".equals(nameIn(AppFixtures.row(list, 0))));
        // Records the row count before unblocking, so the wait below can expect exactly one row
        // fewer.
        int rows = list.getAdapter().getItemCount();
        AppFixtures.row(list, 0).findViewById(R.id.item_black_list_del).performClick();
        AppFixtures.takeRequest(server, "DelBlackList");
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() == rows - 1);
        // The name is an empty string, not null: row 0 exists and now holds user 2713, and its
        // name view was cleared instead of still showing Noisy.
        assertEquals("", nameIn(AppFixtures.row(list, 0)));
    }

    /**
     * Returns null when the row isn't laid out yet, which keeps a waitUntil polling instead of
     * failing.
     */
    private static String nameIn(View row) {
        return row == null ? null : ((TextView) row.findViewById(R.id.item_black_list_name)).getText().toString();
    }

    // An empty blacklist says so.
    @Test
    public void anEmptyBlacklistShowsTheEmptyText() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetBlackList", "{\"response_status\":{},\"response_data\":[]}")));
        BlackListActivity activity = openFromSettings();
        AppFixtures.takeRequest(server, "GetBlackList");
        // Only the page request is consumed; the empty text must appear once its empty answer
        // arrives.
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.activity_black_list_empty).getVisibility() == View.VISIBLE);
    }
}
