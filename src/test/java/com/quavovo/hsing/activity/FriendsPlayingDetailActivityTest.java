/*
 * Checks the list of rooms that friends are singing in: the request it sends, what its rows show,
 * how they are laid out, and that touching a row asks through the app's event bus to enter that
 * room. setUp registers a listener for event id 6601 that collects every message into
 * roomRequests, and tearDown unregisters it so later tests don't add to that list. The server
 * answers from the answers map, which the test fills before the screen is built and sends its
 * request.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsPlayingDetailActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private final List<EventBus.EventMessage> roomRequests = new ArrayList<>();
    /**
     * The method reference appends each message in the order it arrives; the test reads the first
     * one.
     */
    private final EventBus.EventListener roomListener = roomRequests::add;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        // Without this registration the row's touch would reach no listener here, and roomRequests
        // would stay empty.
        EventBus.getInstance().register(roomListener, 6601);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unregister(roomListener);
        server.shutdown();
    }

    /**
     * getLocationInWindow fills the array with x and then y, so at[0] is the view's left edge in
     * window coordinates.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    // The rooms that friends are in, with up to three friends' avatars; a room row asks to enter that room;
    // on a 1080 x 1920 screen a row shows the room's cover, with its name, id and mode beside it, and is touched;
    // a friend in a melee room (playmode 7) is listed with the others, its row with its mode pill;
    // a room in a mode that the app has no icon for (playmode 9) is listed too
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void friendsRoomsAreListedAndOneIsEntered() throws Exception {
        // Four rooms. The first has 12 users and two friends, the first of them a host; the other
        // three have no friend list, and one of them is in playmode 9.
        answers.put("friend.getFriendRoomList", "{\"response_status\":{},\"response_data\":{\"friend_room_list\":[{\"rid\":8801,"
                + "\"rname\":\"Night songs\",\"users\":12,\"playmode\":6,\"friend_list\":[{\"avatar\":\"a\",\"is_host\":1},{\"avatar\":\"b\"}]},"
                + "{\"rid\":8802,\"rname\":\"Melee\",\"playmode\":7},{\"rid\":8803,\"rname\":\"Duets\",\"playmode\":1},"
                + "{\"rid\":8804,\"rname\":\"Newer mode\",\"playmode\":9}]}}");
        FriendsPlayingDetailActivity activity = Robolectric.buildActivity(FriendsPlayingDetailActivity.class).setup().get();
        assertEquals("1001", AppFixtures.param(AppFixtures.takeRequest(server, "friend.getFriendRoomList"), "uid"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // nodata stays visible until the answer is shown. layOut then gives the views real sizes,
        // so the widths and positions below can be read.
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.nodata).getVisibility() != View.VISIBLE);
        AppFixtures.layOut(activity.getWindow().getDecorView());
        for (String room : new String[] {"Night songs", "Melee", "Duets", "Newer mode"}) {
            assertTrue(AppFixtures.showsText(list, room));
        }
        // Rows follow the answer's order, so child 1 is the Melee room. Its mode pill needs a
        // start drawable and a width above zero.
        TextView melee = list.getChildAt(1).findViewById(R.id.room_mode_tv);
        assertTrue(melee.getCompoundDrawablesRelative()[0] != null && melee.getWidth() > 0);
        View row = list.getChildAt(0);
        View cover = row.findViewById(R.id.cover_iv);
        assertTrue(cover.getWidth() > 0 && cover.getHeight() > 0);
        // Each text starts at or past the cover's right edge. For example, a cover at x 40 that is
        // 200 wide puts every text at x 240 or beyond.
        for (int text : new int[] {R.id.room_name_tv, R.id.room_id_tv, R.id.room_mode_tv}) {
            assertTrue(left(row.findViewById(text)) >= left(cover) + cover.getWidth());
        }
        assertEquals("Night songs", ((TextView) row.findViewById(R.id.room_name_tv)).getText().toString());
        assertEquals("12", ((TextView) row.findViewById(R.id.num_tv)).getText().toString());
        // Two friends fill avatar slots 0 and 1, so slot 2 stays GONE. The first friend has
        // is_host 1 and shows the host mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.user_2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_0).findViewById(R.id.host_iv).getVisibility());

        AppFixtures.touch(row);
        AppFixtures.waitUntil(() -> !roomRequests.isEmpty());
        // The room id travels in the message's Bundle extra under extra_kroom_id.
        assertEquals(8801, ((Bundle) roomRequests.get(0).extra).getInt("extra_kroom_id"));
    }
}
