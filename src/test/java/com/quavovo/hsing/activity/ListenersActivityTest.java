/*
 * Checks the screen of recent listeners to the user's songs against a mock server and a saved copy
 * of an earlier answer. setUp serves five listeners, uids 4001 to 4005 named Listener1 to
 * Listener5, with today_num 2 and total_num 5, and it signs user 1001 in. The first test expects a
 * user without VIP to see only the first three names, the total and the VIP tip, whose button
 * opens the join-VIP web page. The second serves an empty object and expects the name and total
 * from a file in the download folder to show instead.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ListenersActivityTest {
    /**
     * Created in setUp after the answer is built, so each test gets its own server.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        JSONArray listeners = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            // Listen times run from 599 down to 595 as the uids rise, so ordering by time, highest
            // first, matches uid order.
            listeners.put(new JSONObject().put("uid", String.valueOf(4000 + i)).put("listen_time", String.valueOf(600 - i))
                    .put("userinfo", new JSONObject().put("uid", 4000 + i).put("nick", "Listener" + i)));
        }
        // The answer nests today_num, total_num and listen_his inside response_data, with the
        // counts sent as strings.
        String answer = new JSONObject().put("response_status", new JSONObject()).put("response_data",
                new JSONObject().put("today_num", "2").put("total_num", "5").put("listen_his", listeners)).toString();
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("getMyListenHis", answer)));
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

    private static boolean listShows(RecyclerView list, String text) {
        // Exact specs give the list a 1080 by 4000 box, so many rows can be laid out at once and a
        // missing name is less likely to be merely off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return AppFixtures.containsText(list, text);
    }

    // The recent listeners of the user's songs, opened from the Messages header; a user without VIP sees the
    // first three and the join-VIP tip, whose button opens the VIP page.
    @Test
    public void nonVipSeesThreeListenersAndTheVipOffer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListenersActivity.class);
        // Both tests open the screen with the same from_activity value.
        intent.putExtra("from_activity", 1);
        ListenersActivity activity = Robolectric.buildActivity(ListenersActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listener_list_rv);
        // Waits until the third name shows before checking that the fourth stays hidden.
        AppFixtures.waitUntil(() -> listShows(list, "Listener3"));
        assertFalse(listShows(list, "Listener4"));
        // The total label takes its number from total_num.
        assertTrue(AppFixtures.containsText(activity.findViewById(R.id.total_listeners_tv), "5"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_vip_tip_llayout).getVisibility());
        // The list request carries the signed-in user's uid.
        assertEquals("1001", AppFixtures.param(AppFixtures.takeRequest(server, "getMyListenHis"), "uid"));

        activity.findViewById(R.id.open_vip_btn).performClick();
        // The shadow hands back the intent that the click started and consumes it.
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(UrlConfig.joinVipUrl, vip.getStringExtra("base_webview_url"));
    }

    // The listeners kept from the last visit show at once, while the server's answer is awaited or fails.
    @Test
    public void keptListenersShowWhenTheServerFails() throws Exception {
        // The kept copy has the shape of response_data, with one listener named Kept and a total
        // of 7, so it cannot be confused with the five-listener answer.
        JSONObject kept = new JSONObject().put("today_num", "1").put("total_num", "7").put("listen_his", new JSONArray().put(
                new JSONObject().put("uid", "4009").put("listen_time", "300").put("userinfo", new JSONObject().put("uid", 4009).put("nick", "Kept"))));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);     // the device's storage
        FileUtil.createFolders();               // as StartActivity does
        // The copy is written to a file named my_song_listener_list in the download folder, which
        // the folders created just above provide.
        FileUtil.saveStringToFile(new File(FileUtil.downloadPath(), "my_song_listener_list"), kept.toString(), false);
        // An empty object carries no response_data, so only the kept copy can fill the list.
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("getMyListenHis", "{}")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListenersActivity.class);
        intent.putExtra("from_activity", 1);
        ListenersActivity activity = Robolectric.buildActivity(ListenersActivity.class, intent).setup().get();
        // Waits for the screen to ask the server, so the checks below run after the load has
        // begun.
        AppFixtures.takeRequest(server, "getMyListenHis");
        assertTrue(listShows(activity.findViewById(R.id.listener_list_rv), "Kept"));
        // Both the name and the total of 7 come from the kept file.
        assertTrue(AppFixtures.containsText(activity.findViewById(R.id.total_listeners_tv), "7"));
    }
}
