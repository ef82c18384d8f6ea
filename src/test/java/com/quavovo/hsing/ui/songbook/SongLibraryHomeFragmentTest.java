/*
 * Hosts SongLibraryHomeFragment in a bare AppCompatActivity and feeds it a home page of two
 * sections from the fake server: Hot with two songs and New with one. It checks that the sections
 * stack vertically and that a touch on Hot's second song starts SongActivity with that song. The
 * fragment is added with commitNow, so its view exists before the wait begins. Layout is forced
 * through AppFixtures.layOut while waiting for the content.
 */
package com.quavovo.hsing.ui.songbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SongLibraryHomeFragmentTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Must come after start(), once the server's port is known.
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The Songs tab (MainActivity's page SongLibraryHomeFragment) on a 1080x1920 screen lists its sections one
    // under another, and a touch on a section's second song opens that song
    @Test
    public void aSectionsSongOpensByTouch() throws Exception {
        // Song ids come as strings in the answer, while the started Intent's Song gives a numeric
        // id that the final assertion compares.
        server.setDispatcher(AppFixtures.answers(Map.of("MyMusic.getMusicHomePage", "{\"response_status\":{},\"response_data\":["
                + "{\"type\":1,\"name\":\"Hot\",\"musicList\":[{\"id\":\"77\",\"name\":\"Moon\",\"artist\":\"Ann\"},"
                + "{\"id\":\"78\",\"name\":\"Sun\",\"artist\":\"Bob\"}]},"
                + "{\"type\":2,\"name\":\"New\",\"musicList\":[{\"id\":\"81\",\"name\":\"Rain\",\"artist\":\"Ed\"}]}]}")));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once into the content frame, so its view is in place
        // before the wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SongLibraryHomeFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        // Rain is in the last section, so once it is shown both sections have been built.
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "Rain"));
        ViewGroup sections = root.findViewById(R.id.viewGroup);
        assertEquals(2, sections.getChildCount());
        // A second section whose top is at or below the first's bottom means the two sit one under
        // the other and do not overlap.
        assertTrue(sections.getChildAt(1).getTop() >= sections.getChildAt(0).getBottom());

        // rv_like inside the first section is the Hot list; its child 1 is Sun, with id 78.
        ViewGroup hot = sections.getChildAt(0).findViewById(R.id.rv_like);
        View song = hot.getChildAt(1).findViewById(R.id.tv_song_name);
        // AppFixtures.touch is used rather than performClick, so the song is opened through a
        // touch.
        AppFixtures.touch(song);
        Intent open = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), open.getComponent().getClassName());
        // 78 is Sun, the second song in Hot, so the touched row, not the first row, is what was
        // opened.
        assertEquals(78, ((Song) open.getSerializableExtra("song")).getSongId());
    }
}
