/*
 * Robolectric tests of the album grid screen, run against a MockWebServer whose dispatcher is
 * built from a map of request names to canned JSON. setUp starts the server, points the app at it
 * and signs in user 1001, so each screen opened in a test loads from it. The first test drives the
 * edit path: load the album, switch to edit mode with the done menu item, pick a photo, delete it
 * and watch the grid shrink. The second test swaps in an empty answer before the screen opens.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PhotoGridAdapter;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AlbumGridActivityTest {
    /**
     * Each test gets a fresh server: setUp creates and starts it, and tearDown shuts it down.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        // The album holds two photos, ids 71 and 72, both owned by the signed-in user 1001; the
        // delete call answers true.
        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[{\"id\":71,\"uid\":1001},{\"id\":72,\"uid\":1001}]}");
        answers.put("DeleteAlbumPhoto", "{\"response_status\":{},\"response_data\":true}");
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        // Sets the app's activity counter as if one screen were already open before this one.
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Measures the grid at exactly 1080 by 4000 pixels and lays it out so RecyclerView binds
     * holders for the visible rows; returns null when no holder is bound at that adapter position
     * yet.
     */
    private static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    // The own album lists the photos from the server behind the add-photo tile; in edit mode a picked photo is
    // deleted on the server and leaves the grid.
    @Test
    public void albumListsPhotosAndDeletesAPickedOne() throws Exception {
        ActivityController<AlbumGridActivity> controller = Robolectric.buildActivity(AlbumGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumGridActivity.class)).setup();
        AlbumGridActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.activity_album_rv);
        // The data rows: the add-photo tile and the photos (the adapter adds its "no more" footer row).
        PhotoGridAdapter photos = (PhotoGridAdapter) grid.getAdapter();
        // Waits for the asynchronous load: 3 is the add-photo tile plus photos 71 and 72.
        AppFixtures.waitUntil(() -> photos.getDataCount() == 3);
        // The album request names the signed-in user, 1001.
        assertEquals("1001", AppFixtures.param(AppFixtures.takeRequest(server, "GetAlbumPhoto"), "uid"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));
        // In edit mode the count falls from 3 to 2, so the add-photo tile is gone and positions 0
        // and 1 hold photos 71 and 72.
        assertEquals(2, photos.getDataCount());
        // Position 1 is therefore photo 72, the id the delete request must carry below.
        row(grid, 1).performClick();
        View delete = activity.findViewById(R.id.iv_delete_pic);
        // Delete is enabled once a photo is picked.
        assertTrue(delete.isEnabled());
        delete.performClick();

        RecordedRequest request = AppFixtures.takeRequest(server, "DeleteAlbumPhoto");
        assertEquals("72", AppFixtures.param(request, "pid"));
        // After the server confirms, only photo 71 remains, and with no photo picked the delete
        // button turns off again.
        AppFixtures.waitUntil(() -> photos.getDataCount() == 1);
        assertTrue(!delete.isEnabled());
    }

    // An empty album says so below the add-photo tile.
    @Test
    public void anEmptyAlbumShowsTheEmptyText() throws Exception {
        // Replaces the dispatcher on the already running server so the album comes back with no
        // photos.
        server.setDispatcher(AppFixtures.answers(Map.of("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[]}")));
        AlbumGridActivity activity = Robolectric.buildActivity(AlbumGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumGridActivity.class)).setup().get();
        // Consumes the load request so that the wait below starts after the page has asked for the
        // album.
        AppFixtures.takeRequest(server, "GetAlbumPhoto");
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.activity_album_no_data).getVisibility() == View.VISIBLE);
        // With no photos, the single remaining data row is the add-photo tile.
        assertEquals(1, ((PhotoGridAdapter) ((RecyclerView) activity.findViewById(R.id.activity_album_rv)).getAdapter()).getDataCount());
    }
}
