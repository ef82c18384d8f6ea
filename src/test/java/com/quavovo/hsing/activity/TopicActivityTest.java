/*
 * Drives TopicActivity under Robolectric against a MockWebServer. Each test stores the JSON answer
 * for the songTopic.getTopicPage call and opens the activity with a "topic" extra. It then checks
 * the recorded request and what the screen shows. page() and song() build those answers, and
 * layOut() forces the list through a layout pass so its rows can be read and clicked. setUp points
 * the app at the server and signs in before any activity is built.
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
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Answers keyed by API method name. A test puts one in before the call it answers, and the
     * paging test replaces it before the second load.
     */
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

    /**
     * Builds a getTopicPage answer: the given songs inside the song array, one user 2001 named
     * Ann, the paging fields as given, and a topic titled Summer with songNum "2". For example,
     * page(song(301, "Blue"), 1, 2, 20) is page 1 of 20 whose next page is 2.
     */
    private static String page(String songs, int currentPage, int nextPage, int pageCount) {
        return "{\"response_status\":{},\"response_data\":{\"song\":[" + songs + "],"
                + "\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"songPageInfo\":{\"currentPage\":" + currentPage + ",\"nextPage\":" + nextPage + ",\"pageCount\":" + pageCount + "},"
                + "\"topic\":{\"topic\":\"Summer\",\"listenNum\":\"1200\",\"songNum\":\"2\"}}}";
    }

    /**
     * Each song carries uid 2001, the one user that page() lists, and the tests expect its row's
     * author to read Ann.
     */
    private static String song(int id, String name) {
        return "{\"id\":" + id + ",\"uid\":2001,\"name\":\"" + name + "\"}";
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private static TopicActivity open() {
        // as HotTopicAdapter opens it from a topic tag
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class);
        intent.putExtra("topic", "Summer");
        return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
    }

    /**
     * Gives the view an exact 1080 by 4000 pixel size and lays it out. Without a layout pass the
     * RecyclerView has no child views, so getChildAt(1) would return null.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    // A topic page shows its title and counts and the topic's works; a work opens the player with the page's ids
    @Test
    public void topicPageListsWorksAndOpensOne() throws Exception {
        answers.put("songTopic.getTopicPage", page(song(301, "Blue") + "," + song(302, "Sky"), 1, 2, 2));
        TopicActivity activity = open();
        // The first load must ask for page 1 of the topic named in the extra.
        RecordedRequest request = AppFixtures.takeRequest(server, "songTopic.getTopicPage");
        assertEquals("Summer", AppFixtures.param(request, "topic"));
        assertEquals("1", AppFixtures.param(request, "page"));
        TextView title = activity.findViewById(R.id.title);
        // The title is filled only once the response has been handled, so the test waits for it
        // rather than asserting at once.
        AppFixtures.waitUntil(() -> "Summer".contentEquals(title.getText()));
        // songNum "2" from the topic object is formatted into topic_song_num.
        assertEquals(String.format(activity.getString(R.string.topic_song_num), "2"),
                ((TextView) activity.findViewById(R.id.tvSongNum)).getText().toString());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        layOut(list);
        // With the list laid out, child 1 is expected to be the second work, Sky by Ann.
        View second = list.getChildAt(1);
        assertEquals("Sky", ((TextView) second.findViewById(R.id.name)).getText().toString());
        assertEquals("Ann", ((TextView) second.findViewById(R.id.author)).getText().toString());
        second.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendsSongActivity.class.getName(), started.getComponent().getClassName());
        // The player gets the clicked position, 1, and the ids in list order, so ids.get(1) is
        // 302, the clicked work's id.
        assertEquals(1, started.getIntExtra("extra_position", -1));
        ArrayList<Integer> ids = (ArrayList<Integer>) started.getSerializableExtra("extra_ids");
        assertEquals(302, (int) ids.get(1));
    }

    // Loading more asks for the server's next page and drops a work that is already shown
    @Test
    public void nextPageSkipsWorksAlreadyShown() throws Exception {
        // The first page holds only 301; pageCount 20 with nextPage 2 leaves more to load.
        answers.put("songTopic.getTopicPage", page(song(301, "Blue"), 1, 2, 20));
        TopicActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        AppFixtures.takeRequest(server, "songTopic.getTopicPage");
        AppFixtures.waitUntil(() -> "Summer".contentEquals(((TextView) activity.findViewById(R.id.title)).getText()));
        // The item count after page 1 is the base for the later check, rather than an assumed
        // number.
        int shown = list.getAdapter().getItemCount();

        // Page 2 repeats 301 and adds 303. Only 303 may join the list, so the count must grow by
        // exactly one.
        answers.put("songTopic.getTopicPage", page(song(301, "Blue") + "," + song(303, "Rain"), 2, 3, 20));
        // onAction is called directly to load more. The request must ask for page 2, which is both
        // the first answer's nextPage and the page after its currentPage 1.
        activity.onAction();
        assertEquals("2", AppFixtures.param(AppFixtures.takeRequest(server, "songTopic.getTopicPage"), "page"));
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() == shown + 1);
    }

    // A topic that has no works yet comes without song and user lists; its page still shows the topic
    @Test
    public void topicWithoutWorksShowsTheTopic() throws Exception {
        // No song or user array at all, and pageCount 0. The test passes once the title is still
        // set from the topic object.
        answers.put("songTopic.getTopicPage", "{\"response_status\":{},\"response_data\":{"
                + "\"songPageInfo\":{\"currentPage\":1,\"nextPage\":1,\"pageCount\":0},"
                + "\"topic\":{\"topic\":\"Summer\",\"listenNum\":\"0\",\"songNum\":\"0\"}}}");
        TopicActivity activity = open();
        AppFixtures.takeRequest(server, "songTopic.getTopicPage");
        AppFixtures.waitUntil(() -> "Summer".contentEquals(((TextView) activity.findViewById(R.id.title)).getText()));
    }
}
