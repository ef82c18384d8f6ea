/*
 * Robolectric test of the song-collection screen against a mock server that answers the list and
 * delete calls. The activity opens, and its first request must ask for page 0. Once a row is laid
 * out, the test checks the singer's nick, clicks the row's action button, confirms the bottom
 * dialog, and checks that the delete request carries the song id. With the only song removed, it
 * waits for the no-data view to show.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineRecordActivityTest {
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

    // Me → collection lists the collected songs with their singers (who come with the list, none cached before);
    // "cancel collect" on one removes it from the collection.
    @Test
    public void collectedSongsAreListedAndOneIsRemoved() throws Exception {
        // The list answer ties song 301 to uid 2461, whose nick "Dora" comes only from the user
        // array in the same answer.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "getMyCollectSongs", "{\"response_status\":{},\"response_data\":{\"total\":1,"
                        + "\"list\":[{\"id\":301,\"uid\":2461,\"name\":\"Moon\"}],\"user\":[{\"uid\":2461,\"nick\":\"Dora\"}]}}",
                "delCollectSong", "{\"response_status\":{},\"response_data\":true}")));
        OnlineRecordActivity activity = Robolectric.buildActivity(OnlineRecordActivity.class).setup().get();
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "getMyCollectSongs"), "page"));

        RecyclerView list = activity.findViewById(R.id.activity_online_record_lv);
        // Each poll measures and lays out the list again, since rows become children only after
        // layout, and it requires the first child to contain the action button.
        AppFixtures.waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.song_friends_other) != null;
        });
        assertTrue(AppFixtures.showsText(list.getChildAt(0), "Dora"));
        list.getChildAt(0).findViewById(R.id.song_friends_other).performClick();
        // The confirm button is looked up in the most recently shown dialog, the one opened by the
        // click above.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        // songId must be 301, the id from the list answer.
        assertEquals("301", AppFixtures.param(AppFixtures.takeRequest(server, "delCollectSong"), "songId"));
        View noData = activity.findViewById(R.id.no_data_view);
        // Polls because the view shows only after the delete answer has been handled.
        AppFixtures.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
    }
}
