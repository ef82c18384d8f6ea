/*
 * Checks that the song recommendation fragment, opened for friends' chorus songs, pages through a
 * mock server. Set-up serves a page of twenty songs, points the app at the server and signs in.
 * The test then adds the fragment, checks that the first request starts from id 0, scrolls to the
 * last row and checks that the next request carries the last song's id.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HotMusicRecomFragmentTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        StringBuilder songs = new StringBuilder();
        // Builds ids 601 through 620, twenty entries; the comma goes before every entry but the
        // first, so the JSON array stays well formed.
        for (int id = 601; id <= 620; id++) {
            songs.append(id > 601 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"Song ").append(id).append("\"}");
        }
        // The dispatcher gives this same answer to every request for the method, the first page
        // and the next alike.
        server.setDispatcher(AppFixtures.answers(Map.of("MyMusic.getFriendChorusSong",
                "{\"response_status\":{},\"response_data\":{\"isEnd\":0,\"list\":[" + songs + "]}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The friends' chorus songs (source 17) page on: scrolling to the end asks for the page after the last song shown, as the friends' chorus tab does.
    @Test
    public void friendChorusSongsLoadThePageAfterTheLastSong() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        HotMusicRecomFragment fragment = new HotMusicRecomFragment();
        Bundle args = new Bundle();
        args.putInt("extra_from_type", 17);
        args.putInt("adapter_mode", 2);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The first page is asked for from id 0.
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "MyMusic.getFriendChorusSong"), "id"));
        View root = activity.getWindow().getDecorView();
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "Song 601"));

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Position 19 is the last of the twenty rows; the layout pass that follows lets the list
        // reach its end and ask for more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppFixtures.layOut(root);
        // The 200 ms wait gives the next request time to arrive; its id is that of the last song
        // shown, 620.
        assertEquals("620", AppFixtures.param(AppFixtures.takeRequest(server, "MyMusic.getFriendChorusSong", Duration.ofMillis(200)), "id"));
    }
}
