/*
 * Robolectric tests for the anchor search screen that the live tab's search menu opens without
 * extras. setUp builds a fresh activity for each test; search types the words and fires the
 * keyboard's search action, which sends Live.searchAnchor with the words as keyword. A hit lists
 * the anchor and a tap opens the live wrapper as a viewer; no match or a server error hides the
 * list and shows the empty view.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.LiveRoomWrapperActivity;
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
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomSearchActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    /**
     * Created afresh in setUp for each test.
     */
    private LiveRoomSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3201, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        // MainActivity's live tab search menu starts it without extras
        activity = Robolectric.buildActivity(LiveRoomSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRoomSearchActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void search(String words) {
        EditText input = activity.findViewById(R.id.editText);
        input.setText(words);
        // Calling onEditorAction with IME_ACTION_SEARCH runs the field's editor action listener as
        // the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    // Search an anchor by name, see the result and go to the anchor's live room
    @Test
    public void findsAnchorAndOpensLiveRoom() throws Exception {
        // One anchor, 4501 named Lily, who is live with 12 viewers.
        answers.put("Live.searchAnchor", "{\"response_status\":{},\"response_data\":[{\"uid\":4501,\"nick\":\"Lily\","
                + "\"anchor_info\":{\"is_live\":1,\"live_title\":\"Evening songs\",\"live_onlines\":12}}]}");
        search("Lily");

        RecordedRequest request = AppFixtures.takeRequest(server, "Live.searchAnchor");
        assertEquals("Lily", AppFixtures.param(request, "keyword"));
        RecyclerView list = activity.findViewById(R.id.rv_live_room_search);
        AppFixtures.waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the list sizes to its content
        // before the 1080 by 1920 layout creates the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Lily", ((TextView) row.findViewById(R.id.tv_live_room_name)).getText().toString());

        // The row's status area is the tap target that opens the room.
        row.findViewById(R.id.cl_live_room_status).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LiveRoomWrapperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4501, started.getIntExtra("extra_anchor_uid", 0));
        // The read defaults to true, so false here proves the extra was set: the user enters to
        // watch, not to start a live.
        assertFalse(started.getBooleanExtra("extra_start_live", true));
        assertEquals(6, started.getIntExtra("extra_from", 0));
    }

    // An unknown name or a server error leaves the empty view
    @Test
    public void showsEmptyViewForNoMatchAndForError() throws Exception {
        // Entries are tried in insertion order, so this match on the Nobody keyword comes before
        // the general Live.searchAnchor entry, and every other search gets the error.
        answers.put("keyword=Nobody", "{\"response_status\":{},\"response_data\":[]}");
        answers.put("Live.searchAnchor", "{\"response_status\":{\"code\":500,\"error\":\"busy\"}}");
        search("Nobody");
        AppFixtures.takeRequest(server, "Live.searchAnchor");
        View list = activity.findViewById(R.id.rv_live_room_search);
        View empty = activity.findViewById(R.id.no_data_view);
        // The loading view going away marks the answer as handled; then the list is GONE and the
        // empty view VISIBLE.
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The second search misses the keyword entry and gets the 500 error, with the same empty
        // outcome.
        search("Busy");
        AppFixtures.takeRequest(server, "Live.searchAnchor");
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
