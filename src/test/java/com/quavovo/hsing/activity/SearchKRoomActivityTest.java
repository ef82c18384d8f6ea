/*
 * Robolectric tests drive the room search screen: text is put in its search box and the toolbar's
 * search item is clicked. The tests then check the request sent to the MockWebServer and the list,
 * toast or view that follows. Each test sets its own dispatcher from a map of canned answers
 * before building the activity. One test follows a found room into the room screen through its
 * intent extra; the other checks that a blank keyword is stopped before sending and that an empty
 * result shows the no-data view.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchKRoomActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The server starts without a dispatcher; each test sets one before any request is made.
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static View firstRow(RecyclerView list) {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 480 by 800 layout then lets the
        // list create its first child. This runs on every call, so a freshly bound row is seen.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    // A room id searched from the toolbar is asked of the server; the found room is listed and a tap enters it.
    @Test
    public void searchListsTheFoundRoomAndATapEntersIt() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("SearchRoom2",
                "{\"response_status\":{},\"response_data\":[{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}]}")));
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // an earlier test's room handler
        // getInstance() right after the drop creates a fresh handler before the activity starts.
        KRoomHandler.getInstance();
        SearchKRoomActivity activity = Robolectric.buildActivity(SearchKRoomActivity.class).setup().get();
        // The spaces around the id test trimming: the request below must carry 5001 alone.
        activity.getSearchEdit().setText(" 5001 ");
        shadowOf(activity).clickMenuItem(R.id.menu_search);

        RecordedRequest request = AppFixtures.takeRequest(server, "KTV.SearchRoom2");
        assertEquals("5001", AppFixtures.param(request, "query"));
        // A toolbar search must send the type "all".
        assertEquals("all", AppFixtures.param(request, "type"));
        RecyclerView list = activity.findViewById(R.id.kroom_rv);
        AppFixtures.waitUntil(() -> firstRow(list) != null
                && "Room A".equals(((TextView) firstRow(list).findViewById(R.id.item_kroom_name_tv)).getText().toString()));

        firstRow(list).findViewById(R.id.item_kroom_total_layout).performClick();
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(KRoomWrapperActivity.class.getName(), intent.getComponent().getClassName());
        // The room in the extra must be the rid 5001 from the answer, passed as a serialized
        // KRoom.
        assertEquals(5001, ((KRoom) intent.getSerializableExtra("extra_kroom_info")).getRid());
    }

    // A blank keyword only asks for one (no request); a search that finds nothing shows the no-result view.
    @Test
    public void blankKeywordAsksForOneAndNoResultShowsTheEmptyView() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("SearchRoom2", "{\"response_status\":{},\"response_data\":[]}")));
        SearchKRoomActivity activity = Robolectric.buildActivity(SearchKRoomActivity.class).setup().get();
        activity.getSearchEdit().setText("   ");
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        assertEquals(HSingApplication.getInstance().getString(R.string.input_kroom_id_or_name), AppFixtures.latestToast());
        // takeRequest returns null when nothing arrives within 300 ms, which proves the blank
        // search was not sent.
        assertEquals(null, server.takeRequest(300, TimeUnit.MILLISECONDS));

        activity.getSearchEdit().setText("nobody");
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // The second search must reach the server; its empty response_data array leads to the
        // no-data view.
        AppFixtures.takeRequest(server, "KTV.SearchRoom2");
        View empty = activity.findViewById(R.id.no_data_view);
        AppFixtures.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
