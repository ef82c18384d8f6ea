/*
 * Robolectric tests of two room lists. The first seeds the recent-room store directly, opens the
 * recent-room screen, counts the rows in its RecyclerView, and clears them through the menu and
 * the confirm dialog. The second starts its own MockWebServer, hosts the live K-room list fragment
 * in a bare FragmentActivity, and waits for the server's second room to show.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.RecentRoomStore;
import com.quavovo.hsing.fragment.LiveKRoomFragment;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class KRoomVisitActivityTest {

    @Before
    public void setUp() {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        DbHelperManager.instance = null;     // the signed-in user's database of this test
    }

    /**
     * A RecyclerView only creates row views during layout, so the list is measured and laid out at
     * 480x800 before counting. measure(0, 0) passes an unspecified spec. The count is rows laid
     * out, not adapter items.
     */
    private static int rowCount(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    // The recently visited song rooms (radio rooms aside) are listed; "clear all", confirmed, empties the list.
    @Test
    public void recentRoomsAreListedAndClearAllEmptiesThem() throws Exception {
        // Called with a null type before seeding, so earlier contents don't change the row count
        // checked below.
        RecentRoomStore.getInstance().deleteByType(null);
        RecentRoomStore.getInstance().saveRoom(KRoom.parseToKRoom(new JSONObject("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\"}")));
        // A radio room is saved so the test can check that the list leaves it out: two rooms
        // saved, one row expected.
        RecentRoomStore.getInstance().saveRoom(KRoom.parseToKRoom(new JSONObject("{\"rid\":6001,\"rname\":\"Radio B\",\"room_type\":\"radio\"}")));

        KRoomVisitActivity activity = Robolectric.buildActivity(KRoomVisitActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.kroom_rv);
        // The rows load asynchronously, so the count is polled.
        AppFixtures.waitUntil(() -> rowCount(list) == 1);
        assertEquals("Room A", ((TextView) list.getChildAt(0).findViewById(R.id.item_kroom_name_tv)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        View empty = activity.findViewById(R.id.no_data_view);
        // Both must hold: the empty view shows and no rows remain laid out.
        AppFixtures.waitUntil(() -> empty.getVisibility() == View.VISIBLE && rowCount(list) == 0);
        // Checks the store as well as the screen, so the clear did more than hide the rows.
        assertEquals(0, RecentRoomStore.getInstance().queryRecent(20, null).size());
    }

    // The K-room list shows the rooms that the server lists, one of a play mode that the app has no icon for too.
    @Test
    public void roomsOfEveryPlayModeAreListed() throws Exception {
        // A local server, not a field: only this test needs it, and it is shut down in the finally
        // block.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("KTV.getLiveTagRooms",
                "{\"response_status\":{},\"response_data\":{\"finish\":0,\"rlist\":["
                        + "{\"rid\":5101,\"rname\":\"Duets\",\"playmode\":3},{\"rid\":5102,\"rname\":\"Newmode\",\"playmode\":9}]}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        try {
            // MainActivity's KTV tab holds the K-room list as one of its pages
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            LiveKRoomFragment fragment = LiveKRoomFragment.Companion.createFragment(1);
            // commitNow attaches the fragment synchronously, so its view exists and its list
            // request goes out before takeRequest waits.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // Blocks until the fragment has asked for the room list.
            AppFixtures.takeRequest(server, "KTV.getLiveTagRooms");
            RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
            // Row 1 is the second room, the one with playmode 9; its name must show even though it
            // is not the first mode.
            AppFixtures.waitUntil(() -> AppFixtures.row(list, 1) != null && AppFixtures.containsText(AppFixtures.row(list, 1), "Newmode"));
        } finally {
            server.shutdown();
        }
    }
}
