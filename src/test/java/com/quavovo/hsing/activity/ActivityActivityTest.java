/*
 * Drives the events screen and an event web page against a MockWebServer whose answers each test
 * puts into a shared map before the screen asks. The list tab requests the events and opens one's
 * link in a web page; the past-ranks tab shows each competition's top works; and a page opened
 * without a banner shares links its script posts, first to a friend chosen on the share panel,
 * then outside the app. setUp passes user 1001 and token "tok" to signIn, and the shared page's
 * URL carries the same pair.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.ActivityWebFragment;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ActivityActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Request keys mapped to JSON bodies; each test fills it after setUp has built the dispatcher
     * from this same map.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        // Counts one activity as already running before any screen is built.
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The events page (Messages -> activities) lists the current events; one without an in-app target opens
    // its web page
    @Test
    public void eventsAreListedAndOneOpensItsPage() throws Exception {
        answers.put("GetActivityList", "{\"response_status\":{},\"response_data\":[{\"name\":\"Duet week\","
                + "\"image\":\"http://img/1.png\",\"link\":\"http://act.localhost/duet.html\"}]}");
        ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        RecordedRequest request = AppFixtures.takeRequest(server, "GetActivityList");
        // The list tab asks for events of kind 1.
        assertEquals("1", AppFixtures.param(request, "kind"));
        ListView list = activity.findViewById(R.id.activity_activity_lv);
        AppFixtures.waitUntil(() -> list.getAdapter().getCount() == 1);

        // A tap on row 0, passing the view the adapter makes for that row and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebActivity.class.getName(), page.getComponent().getClassName());
        // The event's link has no in-app target, so the web page opens on that link, titled with
        // the event's name.
        assertEquals("http://act.localhost/duet.html", page.getStringExtra("base_webview_url"));
        assertEquals("Duet week", page.getStringExtra("actionbar_title"));
    }

    // The events page's past-ranks tab lists each past competition with its top works
    @Test
    public void pastRanksListTheTopWorks() throws Exception {
        // One past competition, id 31, whose top rank is the song "Blue" by user 2001.
        answers.put("GoodVoice.GetGameList", "{\"response_status\":{},\"response_data\":[{\"id\":31,\"status\":5,\"period\":\"Spring\","
                + "\"toprank\":[{\"user_info\":{\"uid\":2001,\"nick\":\"Ann\"},\"song_info\":{\"id\":701,\"uid\":2001,\"name\":\"Blue\"}}]}]}");
        ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        AppFixtures.waitUntil(() -> {
            // Measured and laid out anew on each poll at 1080 x 4000, so rows that arrived since
            // the last poll have views to search.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, "Blue", View.FIND_VIEWS_WITH_TEXT);
            // The first view showing "Blue" must be the song-name field of a row.
            return !found.isEmpty() && found.get(0).getId() == R.id.item_in_module_songname;
        });
    }

    // An event page opened without a banner (as the room gift panel's treasure link opens it) shares the link
    // that the page posts; the user picks a friend on the share panel and is asked to send it to them
    @Test
    public void aPageOpenedWithoutABannerSharesItsLinkToAFriend() throws Exception {
        answers.put("GetFriendList", "{\"response_status\":{},\"response_data\":[\"5801\"]}");
        answers.put("GetUserInfo", "{\"response_status\":{},\"response_data\":[{\"uid\":5801,\"nick\":\"Dee\"}]}");
        // RelationManager is a singleton; dropping it clears friends loaded by an earlier test.
        AppFixtures.dropSingleton(RelationManager.class, "instance");     // an earlier test's friends
        // Type 3 loads the friend list, which here is uid 5801 named "Dee".
        RelationManager.getInstance().requestListByType(3);     // the friend list, as after login
        AppFixtures.waitUntil(() -> RelationManager.getInstance().getFriendUidList().contains(5801));
        AppFixtures.startFacebookSdk();
        // The page gets a title, the treasure URL followed by "7&uid=1001&token=tok", and
        // isNoShowBottomTool set.
        Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class).putExtra("actionbar_title", "Treasure")
                .putExtra("base_webview_url", UrlConfig.nationalTreasureUrl + "7&uid=1001&token=tok").putExtra("isNoShowBottomTool", true);
        ActivityWebActivity page = Robolectric.buildActivity(ActivityWebActivity.class, intent).setup().get();

        // the page's script calls its share bridge
        WebView web = page.findViewById(R.id.base_webview_wv);
        ((ActivityWebFragment.WebShareBridge) shadowOf(web).getJavascriptInterface("JSInterface")).share(
                "{\"share_title\":\"Check in with me\",\"share_content\":\"Gold cards\",\"share_url\":\"http://act.localhost/invite.html\"}");
        // The share call has shown the share panel as the latest popup window.
        PopupWindow panel = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
        // The first friend slot; the wait lasts until the friend's nick has loaded into it.
        View friend = panel.getContentView().findViewById(R.id.friends_layout_0);
        AppFixtures.waitUntil(() -> AppFixtures.showsText(friend, "Dee"));
        friend.findViewById(R.id.friends_iv).performClick();
        // Tapping the friend's avatar shows a dialog asking to send the link to them.
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // later the page shares outside the app: the panel shows no friends
        ((ActivityWebFragment.WebShareBridge) shadowOf(web).getJavascriptInterface("JSInterface")).shareOutside(
                "{\"share_title\":\"Check in with me\",\"share_url\":\"http://act.localhost/invite.html\"}");
        // Sharing outside the app opens a new panel whose friends row is gone.
        assertEquals(View.GONE, shadowOf(HSingApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.friends_main_layout).getVisibility());
    }
}
