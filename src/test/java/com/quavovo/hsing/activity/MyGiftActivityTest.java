/*
 * Robolectric test that serves a canned gift-rank answer from a local mock server, opens the
 * received-gifts activity signed in as user 1001, and checks how its gift pages fill. setUp
 * installs the dispatcher before starting the server, points the app at it, signs in, clears event
 * listeners and marks one activity as counted, and tearDown shuts the server after each test. The
 * test collects the MyGiftFragment views, waits for the first grid to load, then checks the
 * request, the rendered gift cell and the empty second page.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.MyGiftFragment;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MyGiftActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // The canned answer has one gift in the song list and empty ktv and radio lists, so only
        // the first page should get a row.
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("GetUserGiftRankExt",
                "{\"response_status\":{},\"response_data\":{\"song\":[{\"id\":31,\"name\":\"Rose\",\"amount\":3}],"
                        + "\"ktv\":[],\"radio\":[]}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The received-gifts page asks for the user's gifts and shows each kind on its tab: the works tab lists the
    // gift and its count, the K-room tab, with none, shows the no-gifts tip.
    @Test
    public void receivedGiftsAreListedByKind() throws Exception {
        MyGiftActivity activity = Robolectric.buildActivity(MyGiftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyGiftActivity.class)).setup().get();
        // Only MyGiftFragment pages are kept, in the order the fragment manager returns them, and
        // the test takes index 0 as the works tab and index 1 as the K-room tab.
        List<View> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyGiftFragment) {
                pages.add(f.getView());
            }
        }
        GridView works = pages.get(0).findViewById(R.id.gridview);
        // The gift list arrives asynchronously from the mock server, so the test polls until the
        // adapter holds exactly the one row from the answer.
        AppFixtures.waitUntil(() -> works.getAdapter().getCount() == 1);
        // The rank request must carry the signed-in uid, 1001, as singerUid.
        assertEquals("1001", AppFixtures.param(AppFixtures.takeRequest(server, "GetUserGiftRankExt"), "singerUid"));
        // Passing null as the recycled view makes the adapter inflate a fresh cell to read.
        View gift = works.getAdapter().getView(0, null, works);
        assertEquals("Rose", ((TextView) gift.findViewById(R.id.gift_name)).getText().toString());
        // The amount 3 from the answer is shown with a leading sign character.
        assertEquals("\u00D73", ((TextView) gift.findViewById(R.id.gift_amount)).getText().toString());

        GridView kRoom = pages.get(1).findViewById(R.id.gridview);
        // The ktv list in the answer is empty, so the count is 0 and the no-data view is expected
        // to be visible.
        assertEquals(0, kRoom.getAdapter().getCount());
        assertEquals(View.VISIBLE, pages.get(1).findViewById(R.id.nodata).getVisibility());
    }
}
