package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.TopicActivity;
import com.quavovo.hsing.service.MediaService;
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
public class FriendsSongActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private MediaService service;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // the app's start binds its player service; here the bind hands over the service itself, as a device does
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaService.class).create().get();
        Intent bind = new Intent(app, MediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MediaService.class), service.onBind(bind));
        HSingApplication.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The work page of "Sky", opened from a topic page's list of works as a user taps it. */
    private FriendsSongActivity openWork() {
        String work = "{\"id\":302,\"uid\":2001,\"name\":\"Sky\"}";
        answers.put("GetSongInfo", "{\"response_status\":{},\"response_data\":" + work + "}");
        answers.put("songTopic.getTopicPage", "{\"response_status\":{},\"response_data\":{\"song\":["
                + work + "],\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"songPageInfo\":{\"currentPage\":1,\"nextPage\":1,\"pageCount\":1},\"topic\":{\"topic\":\"Summer\"}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class);
        intent.putExtra("topic", "Summer");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        RecyclerView works = topic.findViewById(R.id.recycler_view);
        AppFixtures.waitUntil(() -> {
            works.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            works.layout(0, 0, 1080, 4000);
            return works.getChildCount() > 0;
        });
        works.getChildAt(0).performClick();
        Intent started = shadowOf(topic).getNextStartedActivity();
        return Robolectric.buildActivity(FriendsSongActivity.class, started).setup().get();
    }

    /** The next request for the server action (the ones before it are skipped). */
    private static RecordedRequest action(MockWebServer server, String action) throws InterruptedException {
        RecordedRequest request;
        do {
            request = AppFixtures.takeRequest(server, action);
        } while (!action.equals(AppFixtures.param(request, "action")));
        return request;
    }

    // J23: the work page shows the tapped work and hands it to the player
    @Test
    public void workPageShowsAndPlaysTheWork() throws Exception {
        FriendsSongActivity page = openWork();
        TextView title = page.findViewById(R.id.activity_friends_song_title);
        AppFixtures.waitUntil(() -> "Sky".contentEquals(title.getText()));
        assertEquals(302, service.getCurrentItem().mSong.getSongId());
    }

    // J24: from the work page the user likes the work, comments on it and opens the gift panel
    @Test
    public void workCanBeLikedCommentedAndGifted() throws Exception {
        answers.put("Praise", "{\"response_status\":{},\"response_data\":1}");
        FriendsSongActivity page = openWork();
        TextView like = page.findViewById(R.id.activity_friends_song_like);
        AppFixtures.waitUntil(() -> "0".contentEquals(like.getText()));
        like.performClick();
        assertEquals("302", AppFixtures.param(action(server, "Praise"), "sid"));
        AppFixtures.waitUntil(() -> "1".contentEquals(like.getText()));

        ((EditText) page.findViewById(R.id.activity_friends_song_comment_edit)).setText("Lovely");
        page.findViewById(R.id.activity_friends_song_comment_send).performClick();
        assertEquals("Lovely", AppFixtures.param(action(server, "PostComment"), "comment"));

        page.findViewById(R.id.activity_friends_song_gift).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
