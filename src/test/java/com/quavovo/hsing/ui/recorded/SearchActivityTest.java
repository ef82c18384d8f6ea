/*
 * Robolectric tests drive SearchActivity against a local MockWebServer that answers the hot-word
 * and music-search calls with canned JSON. setUp starts the server, points the app at it and signs
 * in, in that order, before any test builds the activity. Each test then waits for the screen to
 * reflect the asynchronous responses. It checks the parameters of the recorded MusicSearch request
 * and what the page shows or starts next. tearDown shuts the server down.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.FeedbackMusicActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own server, started
     * in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The hot words show as chips; tapping one searches it and lists the songs found.
    @Test
    public void aHotWordSearchesAndListsSongs() throws Exception {
        // The dispatcher answers by request name: one hot word, "love", and a search that returns
        // two songs (ids 77 and 78) from start 0.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetHotSearchWord", "{\"response_status\":{\"error\":\"\"},\"response_data\":{\"count\":1,"
                        + "\"keywords\":[{\"text\":\"love\"}]}}",
                "MusicSearch", "{\"response_status\":{},\"response_data\":{\"start\":0,\"list\":["
                        + "{\"id\":77,\"name\":\"Love song\",\"artist\":\"Ann\"},{\"id\":78,\"name\":\"Lovely\",\"artist\":\"Bo\"}]}}")));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = activity.findViewById(R.id.hot_search_fb);
        // Hot words arrive asynchronously; the keyword count of 1 should yield exactly one chip.
        AppFixtures.waitUntil(() -> hot.getChildCount() == 1);

        // Tapping the chip is expected to search for its text from the first page, hence query
        // "love" and start "0".
        hot.getChildAt(0).performClick();
        RecordedRequest search = AppFixtures.takeRequest(server, "MusicSearch");
        assertEquals("love", AppFixtures.param(search, "query"));
        assertEquals("0", AppFixtures.param(search, "start"));
        RecyclerView list = activity.findViewById(R.id.search_rv);
        // Waits for the two returned songs to reach the adapter; with results present, the no-data
        // panel must stay hidden.
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_rl).getVisibility());
    }

    // A search that finds nothing offers to request the song.
    @Test
    public void nothingFoundOffersToRequestTheSong() throws Exception {
        // Both answers are empty: no hot words and no songs.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetHotSearchWord", "{\"response_status\":{\"error\":\"\"},\"response_data\":{\"count\":0,\"keywords\":[]}}",
                "MusicSearch", "{\"response_status\":{},\"response_data\":{\"start\":0,\"list\":[]}}")));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.editText);
        box.setText("nosuchsong");
        // The cancel_id menu item is what submits the typed text as the query here.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.cancel_id));
        assertEquals("nosuchsong", AppFixtures.param(AppFixtures.takeRequest(server, "MusicSearch"), "query"));
        // An empty song list should bring up the no-data panel, which holds the request button.
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.no_data_rl).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.feedback_action_btn).performClick();
        // Robolectric records the started intent instead of launching it, so the target class can
        // be read directly.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackMusicActivity.class.getName(), next.getComponent().getClassName());
    }
}
