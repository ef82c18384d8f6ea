/*
 * Checks that the clan notices screen lists join requests by user. Three join events for clan 30
 * are pushed through the IM event dispatcher, and two of them come from the same uid. The
 * activity's list is then expected to hold two rows, with the newest request first. setUp signs
 * uid 1001 in and drops the cached database and session singletons. The events are dispatched
 * before the activity is built, and the test then waits only on the adapter's row count.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.ClanMsgDbHelper;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.session.SessionManager;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionClanActivityTest {

    @Before
    public void setUp() {
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // The clan notices live in the signed-in user's database; earlier tests left handles to theirs.
        AppFixtures.dropSingleton(DbHelperManager.class, "instance");
        AppFixtures.dropSingleton(ClanMsgDbHelper.class, "instance");
        AppFixtures.dropSingleton(SessionDatabase.class, "instance");
        AppFixtures.dropSingleton(SessionManager.class, "instance");
    }

    /** A request to join clan 30 that the IM channel delivers. */
    private static void asksToJoin(int uid, String name, long time) throws Exception {
        // Every call uses clan 30 and its name, so the requests differ only by uid, name and
        // timestamp.
        IMEventDispatcher.getInstance().handleServerEvent(new JSONObject()
                .put("method", 2).put("type", 94).put("subtype", 1).put("uid", uid).put("name", name)
                .put("clan_id", 30).put("clan_name", "Stars").put("timestamp", time));
    }

    // The clan notices list the join requests of two members, also after one of them asks again.
    @Test
    public void bothMembersRequestsStayListedWhenOneAsksAgain() throws Exception {
        // Timestamps rise by 1000 ms per call, so the second request from uid 2002 is the newest
        // of the three.
        asksToJoin(2001, "Ann", 1700000000000L);
        asksToJoin(2002, "Bob", 1700000001000L);
        // The same uid asks again; it is expected to keep one row rather than add a third.
        asksToJoin(2002, "Bob", 1700000002000L);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionClanActivity.class);
        SessionClanActivity activity = Robolectric.buildActivity(SessionClanActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.ptr_recyclerview);
        // The test waits instead of asserting at once, since rows may appear after setup returns.
        // A count of 3 would mean the repeated request got its own row.
        AppFixtures.waitUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 holds the uid whose latest request (1700000002000) is newer than the other's
        // (1700000000000), so rows are expected in order of latest request time.
        assertTrue(AppFixtures.containsText(list.getAdapter().getView(0, null, list), "Bob"));
        assertTrue(AppFixtures.containsText(list.getAdapter().getView(1, null, list), "Ann"));
    }
}
