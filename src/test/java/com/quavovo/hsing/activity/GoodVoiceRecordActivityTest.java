/*
 * Tests the competition's my-entries screen: the first page request it sends, how it lists the
 * entries the server returns, and the tip it shows in place of the list when the server refuses.
 * Each test puts its answer for GoodVoice.GetMySongList in the answers map before building the
 * screen, which sends the request when it is set up. A tapped entry starts the player screen with
 * the entry's id in an extra.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GoodVoiceRecordActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // "my entries" of the singing competition lists the user's entered works; an entry opens the player
    @Test
    public void myEntriesAreListedAndOneIsPlayed() throws Exception {
        answers.put("GoodVoice.GetMySongList", "{\"response_status\":{},\"response_data\":[{\"id\":701,\"uid\":1001,"
                + "\"name\":\"Duet\",\"game_status\":{\"ranking\":3,\"rate\":88,\"status\":1,\"total\":40}}]}");
        GoodVoiceRecordActivity activity = Robolectric.buildActivity(GoodVoiceRecordActivity.class).setup().get();
        RecordedRequest request = AppFixtures.takeRequest(server, "GoodVoice.GetMySongList");
        // The first page starts at offset 0 and asks for 20 entries.
        assertEquals("0", AppFixtures.param(request, "offset"));
        assertEquals("20", AppFixtures.param(request, "length"));
        RecyclerView list = activity.findViewById(R.id.rcl_view);
        // The rows appear only once the answer has been handled, so the item count is awaited
        // instead of read at once.
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_view).getVisibility());

        // Without a measure and layout pass the RecyclerView has no child views to click. A 1080
        // by 2000 pixel area is enough to lay out the single entry.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).findViewById(R.id.list_item_good_voice_competition_applyed_top_layout).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendsSongActivity.class.getName(), play.getComponent().getClassName());
        // The player gets a list of ids, with the tapped entry's 701 first. The cast is unchecked
        // and relies on the extra being an ArrayList of Integer.
        assertEquals(701, (int) ((ArrayList<Integer>) play.getSerializableExtra("extra_ids")).get(0));
    }

    // A refused answer shows the network tip instead of the list
    @Test
    public void refusedAnswerShowsTheTip() throws Exception {
        // A nonzero code in response_status is a refusal. The error text is not shown here; only
        // the tip is.
        answers.put("GoodVoice.GetMySongList", "{\"response_status\":{\"code\":1,\"error\":\"token\"}}");
        GoodVoiceRecordActivity activity = Robolectric.buildActivity(GoodVoiceRecordActivity.class).setup().get();
        View list = activity.findViewById(R.id.rcl_view);
        // On a refusal the list is hidden and the no-data tip is shown in its place.
        AppFixtures.waitUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_view).getVisibility());
    }
}
