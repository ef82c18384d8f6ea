/*
 * Drives the new-fans page under Robolectric against a fake server that answers only the FocusExt
 * action. A fan notice is pushed straight into the IM event dispatcher. The test then reads the
 * stored message-centre row, opens SessionFansActivity on that row's id, and taps the first row's
 * follow button. State passes through app-wide singletons (the session database and
 * RelationManager), so setUp must start the server, point the app at it and sign in before any
 * step runs.
 */
package com.quavovo.hsing.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.RelationManager;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SessionFansActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // The canned FocusExt answer reports result true, and the follow at the end of the test
        // waits on that answer.
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("FocusExt",
                "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":0}}")));
        server.start();
        // Comes after start(), since the server's host and port are known only once it is running.
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        // Listeners kept in app-wide singletons outlive a test, so earlier tests' listeners are
        // dropped before this test's notice is dispatched.
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static View firstRow(RecyclerView list) {
        // Measures and lays the list out by hand at a fixed 1080x1920 size so the RecyclerView
        // creates its child views; the method gives null while no row exists yet, which is what
        // the wait below polls.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    /** The message centre's row of the new-fans notices (type 97). */
    private static SessionItem fansRow() {
        // Takes the first normal session of type 97; throwing instead of returning null makes a
        // missing row fail with a plain message.
        for (SessionItem row : SessionDatabase.getInstance(HSingApplication.getInstance()).getNormalSessions()) {
            if (row.mType == 97) {
                return row;
            }
        }
        throw new AssertionError("no fans row");
    }

    // A "new fan" notice that the IM channel delivers is stored under its row in the message centre and listed
    // on the new-fans page, whose follow button follows the fan back.
    @Test
    public void newFanNoticeIsListedAndFollowedBack() throws Exception {
        // The info field is sent as a JSON string, not a nested object, so it is serialised with
        // toString() before it goes in.
        IMEventDispatcher.getInstance().handleServerEvent(new JSONObject()
                .put("method", 2).put("type", 97).put("uid", 5402).put("timestamp", 1700000000000L)
                .put("info", new JSONObject().put("name", "Ann").put("body", "followed you").put("subtype", "focus").toString()));
        SessionItem row = fansRow();
        // Joining name and body with two spaces checks both fields in one assertion: "Ann" comes
        // from info.name and "followed you" from info.body.
        assertEquals("Ann  followed you", row.mName + "  " + row.mBody);
        assertEquals(1, row.mUnReadCount);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionFansActivity.class);
        // The page finds its notices by this id, so it must be the id of the stored row.
        intent.putExtra("extra_session_id", row.mId);
        SessionFansActivity activity = Robolectric.buildActivity(SessionFansActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.notice_recyclerview);
        AppFixtures.waitUntil(() -> firstRow(list) != null);
        // Once the page lists the notice, the row's unread count has gone from 1 to 0.
        assertEquals(0, fansRow().mUnReadCount);
        TextView follow = firstRow(list).findViewById(R.id.msg_list_item_action);
        // Before the click the action reads the focus string, so the fan is not yet followed.
        assertEquals(activity.getString(R.string.focus), follow.getText().toString());

        follow.performClick();
        RecordedRequest request = AppFixtures.takeRequest(server, "FocusExt");
        // The uid 5402 of the notice is what the follow request carries as singerUid.
        assertEquals("5402", AppFixtures.param(request, "singerUid"));
        // The relation changes only after the server's answer, not within the click itself, so the
        // test waits before asserting.
        AppFixtures.waitUntil(() -> RelationManager.getInstance().isFocused(5402));
        assertTrue(RelationManager.getInstance().isFocused(5402));
    }
}
