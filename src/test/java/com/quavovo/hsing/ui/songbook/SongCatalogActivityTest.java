/*
 * Follows the catalog page from its tag sections to a tag's songs. The fake server answers
 * MyMusic.getMusicTags with one Genres section of two tags, and MyMusic.getMusicByTag with one
 * song. The test lays the nested RecyclerViews out by hand and taps the second tag. It then takes
 * the Intent that the tap started and builds AccompaniesActivity from it. Last, it checks the
 * request's kind and tagId parameters and the listed song.
 */
package com.quavovo.hsing.ui.songbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SongCatalogActivityTest {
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

    /** Lays the list out (the paused looper runs no frames) and gives its rows. */
    private static int laidOutRows(RecyclerView list) {
        // A 4000-pixel height is tall enough for every row of these short lists, so the child
        // count equals the number of rows in the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    // The catalogs ("More catalog" on the Songs page) list their tags; a tag opens the songs the server has for it.
    @Test
    public void aCatalogTagOpensItsSongs() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "MyMusic.getMusicTags", "{\"response_status\":{},\"response_data\":[{\"name\":\"Genres\",\"list\":["
                        + "{\"id\":7,\"kind\":\"genre\",\"tagname\":\"Rock\"},{\"id\":8,\"kind\":\"genre\",\"tagname\":\"Jazz\"}]}]}",
                "MyMusic.getMusicByTag", "{\"response_status\":{},\"response_data\":{\"isEnd\":1,"
                        + "\"list\":[{\"id\":\"88\",\"name\":\"Blue Night\",\"artist\":\"Cy\"}]}}")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongCatalogActivity.class);
        intent.putExtra("songType", 1);     // as SongLibraryActivity's "More catalog" opens it
        SongCatalogActivity catalogs = Robolectric.buildActivity(SongCatalogActivity.class, intent).setup().get();
        RecyclerView sections = catalogs.findViewById(R.id.mRecyclerView);
        // A single section row is expected, since the tags answer holds one group.
        AppFixtures.waitUntil(() -> laidOutRows(sections) == 1);
        assertEquals("Genres", ((TextView) sections.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The section row has its own inner list with the same id, so the lookup starts from the
        // row, not from the activity.
        RecyclerView tags = sections.getChildAt(0).findViewById(R.id.mRecyclerView);
        // The inner list must be laid out too before its two tags, Rock and Jazz, exist as
        // children.
        assertEquals(2, laidOutRows(tags));

        // Child 1 is Jazz, with id 8 and kind genre, and the request checked below must carry both
        // values.
        tags.getChildAt(1).findViewById(R.id.tv_tags).performClick();
        // Robolectric only records the start, so the next activity is built by hand from the
        // recorded Intent.
        Intent opened = shadowOf(catalogs).getNextStartedActivity();
        assertEquals(AccompaniesActivity.class.getName(), opened.getComponent().getClassName());
        AccompaniesActivity songs = Robolectric.buildActivity(AccompaniesActivity.class, opened).setup().get();
        // The songs request goes out as AccompaniesActivity is set up, so it is taken only after
        // the build.
        RecordedRequest request = AppFixtures.takeRequest(server, "MyMusic.getMusicByTag");
        assertEquals("genre", AppFixtures.param(request, "kind"));
        assertEquals("8", AppFixtures.param(request, "tagId"));
        RecyclerView songList = songs.findViewById(R.id.mRecyclerView);
        // Waits until the one song in the answer, Blue Night, is shown in the laid-out list.
        AppFixtures.waitUntil(() -> laidOutRows(songList) > 0 && AppFixtures.showsText(songList, "Blue Night"));
    }
}
