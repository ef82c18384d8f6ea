/*
 * Tests the fans list against a server whose dispatcher answers GetFanList from the fans field and
 * every other action from an answers map. Both the field and the map are read again on each
 * request, so they can be changed after the dispatcher is set. The tests check the listed names
 * and RelationManager's fans list. They also check a follow-back, which sends FocusExt and marks
 * the row as mutual, and the empty-state tip when there are no fans.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.RelationManager;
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

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FansListActivityTest {
    private MockWebServer server;

    /** The fans list that the server answers. */
    private String fans = "[\"5601\",\"5602\"]";

    @Before
    public void setUp() throws Exception {
        // Filled after the dispatcher is created; AppFixtures.answers is called again on every
        // request, so entries added later are still used.
        Map<String, String> answers = new LinkedHashMap<>();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // GetFanList is checked first and answered from the current fans field; any other
                // action goes to the map.
                return "GetFanList".equals(AppFixtures.param(request, "action"))
                        ? new MockResponse().setBody("{\"response_status\":{},\"response_data\":" + fans + "}")
                        : AppFixtures.answers(answers).dispatch(request);
            }
        });
        // User info for both fan uids, 5601 and 5602, which supplies the names shown in the rows.
        answers.put("GetUserInfo", "{\"response_status\":{},\"response_data\":[{\"uid\":5601,\"nick\":\"Ann\",\"fansNum\":3},"
                + "{\"uid\":5602,\"nick\":\"Ben\",\"fansNum\":1}]}");
        // The follow succeeds with result true and type 1.
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":1}}");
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

    // The fans list (Me -> fans) lists the fans from the server with their names; following one back from its row
    // sends the follow and marks the row as mutual.
    @Test
    public void fansAreListedAndFollowedBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansListActivity.class);
        intent.putExtra("extra_query_type", 2);
        FansListActivity activity = Robolectric.buildActivity(FansListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_fans_list_ptr_recyclerview);
        // Waits until row 1 shows "Ben", which means both rows have been bound with user info.
        AppFixtures.waitUntil(() -> AppFixtures.row(list, 1) != null && AppFixtures.containsText(AppFixtures.row(list, 1), "Ben"));
        assertTrue(AppFixtures.containsText(AppFixtures.row(list, 0), "Ann"));
        // Loading the list also fills RelationManager's fans uid list.
        assertTrue(RelationManager.getInstance().getFansUidList().contains(5602));

        TextView follow = AppFixtures.row(list, 0).findViewById(R.id.search_userinfo_item_action_tv);
        // Before the tap, the first fan's row offers add_focus.
        assertEquals(activity.getString(R.string.add_focus), follow.getText().toString());
        follow.performClick();
        // The follow request names the first fan, 5601, as singerUid.
        assertEquals("5601", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        String mutual = activity.getString(R.string.each_focus);
        // After the answer arrives, the row shows the each_focus text.
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.row(list, 0), mutual));
        assertTrue(RelationManager.getInstance().isFriend(5601));
    }

    // A user without fans gets the no-fans tip instead of a list.
    @Test
    public void noFansShowsTheTip() throws Exception {
        // Set before the activity is built, so its first fans request gets an empty list.
        fans = "[]";
        FansListActivity activity = Robolectric.buildActivity(FansListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansListActivity.class)).setup().get();
        View empty = activity.findViewById(R.id.activity_fans_list_emptyview);
        AppFixtures.waitUntil(() -> empty.getVisibility() == View.VISIBLE && AppFixtures.containsText(empty, activity.getString(R.string.no_fans_tip)));
        // The adapter holds no rows at all.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.activity_fans_list_ptr_recyclerview)).getAdapter().getItemCount());
        // With no fans returned, RelationManager's fans list is empty too.
        assertTrue(RelationManager.getInstance().getFansUidList().isEmpty());
    }
}
