package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.KRoomWrapperActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NewRecomFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private final AtomicReference<MockResponse> homeAnswer = new AtomicReference<>();
    private final AtomicBoolean homeAsked = new AtomicBoolean();
    private NewRecomFragment fragment;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        AppFixtures.startFacebookSdk();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().contains("recommend/homev2")) {
                    return new MockResponse().setBody("{}");
                }
                homeAsked.set(true);
                return homeAnswer.get();
            }
        });
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void openRecommend() {
        // MainActivity's Home tab holds the Recommend page (NewRecomFragment.newInstance) as one of its pages
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = NewRecomFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the cached modules are shown first, then the server's are asked for
        AppFixtures.waitUntil(homeAsked::get);
    }

    private static String module(int id, String name, int songId) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"perline\":3,\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"song\":[{\"id\":" + songId + ",\"uid\":2001,\"name\":\"Song " + songId + "\"}]}";
    }

    // The Recommend page gets the home modules: the K-room strip, then one tab page per module
    @Test
    public void modulesBecomeTabPages() throws Exception {
        homeAnswer.set(new MockResponse().setBody("{\"response_status\":{},\"response_data\":{"
                + "\"ktv\":{\"rooms\":[{\"room\":{\"rid\":8801,\"rname\":\"Night songs\"},\"activity_info\":{}}]},"
                + "\"board\":[" + module(1, "Hot", 601) + "," + module(2, "New", 602) + "]}}"));
        openRecommend();
        RecordedRequest request = AppFixtures.takeRequest(server, "recommend/homev2");
        assertEquals("1001", AppFixtures.param(request, "uid"));
        ViewPager pages = fragment.getView().findViewById(R.id.recycler_view_layout);
        AppFixtures.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
    }

    // On a 1080x1920 screen the K-room strip and the works list lie under each other: a touch on a room card
    // opens the room, a touch on a work's text opens the work
    @Test
    public void roomCardAndWorkOpenByTouch() throws Exception {
        homeAnswer.set(new MockResponse().setBody("{\"response_status\":{},\"response_data\":{"
                + "\"ktv\":{\"rooms\":[{\"room\":{\"rid\":8801,\"rname\":\"Night songs\"},\"activity_info\":{}}]},"
                + "\"board\":[" + module(1, "Hot", 601) + "]}}"));
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // no room handler from an earlier test
        KRoomHandler.getInstance();     // MainActivity, the page's host, starts the room handler
        openRecommend();
        View root = fragment.requireActivity().getWindow().getDecorView();
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "Song 601"));
        ViewGroup rooms = fragment.getView().findViewById(R.id.recom_kroom_layout).findViewById(R.id.recycler_view);
        AppFixtures.touch(rooms.getChildAt(0));
        assertEquals(KRoomWrapperActivity.class.getName(), shadowOf(HSingApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
        AppFixtures.touch(root.findViewById(R.id.song_desc));
        assertEquals(FriendsSongActivity.class.getName(), shadowOf(HSingApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    // A pull to refresh that turns the first card from a KTV room with an event tag into a live room drops the tag
    @Test
    public void refreshedLiveRoomCardShowsNoOldTag() throws Exception {
        homeAnswer.set(new MockResponse().setBody("{\"response_status\":{},\"response_data\":{"
                + "\"ktv\":{\"rooms\":[{\"room\":{\"rid\":8801,\"rname\":\"Night songs\",\"tag\":\"Party\"},"
                + "\"activity_info\":{\"type\":true,\"status\":1}}]},\"board\":[" + module(1, "Hot", 601) + "]}}"));
        openRecommend();
        View root = fragment.requireActivity().getWindow().getDecorView();
        View rooms = fragment.getView().findViewById(R.id.recom_kroom_layout);
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "Party"));
        homeAnswer.set(new MockResponse().setBody("{\"response_status\":{},\"response_data\":{"
                + "\"ktv\":{\"rooms\":[{\"room\":{\"rid\":8802,\"title\":\"Live now\"},\"new_live_flag\":true,"
                + "\"activity_info\":{}}]},\"board\":[" + module(1, "Hot", 601) + "]}}"));
        fragment.onRefresh();
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "Live now"));
        assertEquals(View.GONE, rooms.findViewById(R.id.tag_tv).getVisibility());
    }

    // When the server can't be reached and nothing is shown yet, the page tells so and offers the load-failed view
    @Test
    public void serverErrorShowsLoadFailed() throws Exception {
        homeAnswer.set(new MockResponse().setResponseCode(500));
        openRecommend();
        AppFixtures.takeRequest(server, "recommend/homev2");
        String tip = fragment.getString(R.string.net_is_invalid_tip);
        AppFixtures.waitUntil(() -> tip.equals(AppFixtures.latestToast()));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.new_recom_nodata).getVisibility());
    }
}
