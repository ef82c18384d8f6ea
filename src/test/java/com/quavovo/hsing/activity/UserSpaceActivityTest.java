/*
 * Drives UserSpaceActivity under Robolectric against a MockWebServer. Its dispatcher answers
 * GetUserInfo itself by echoing the requested uid with a fixed profile, and hands every other
 * request to a dispatcher built from canned replies. setUp starts the server, points the app at
 * it, signs in as uid 1001 and clears cached own-user state; tearDown stops the server. Each test
 * opens a space through open(), which returns only once the profile's sign text is on screen. The
 * test then acts on views, dialogs or tabs and checks the recorded requests and the started
 * activities.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserSpaceActivityTest {
    /**
     * A fresh server for each test: setUp creates and starts it, and tearDown shuts it down.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Canned reply bodies, named after the actions the tests trigger besides GetUserInfo. Each
        // uses the response_status / response_data envelope.
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("CheckBlackList", "{\"response_status\":{},\"response_data\":false}");
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":0}}");
        answers.put("AddBlackList", "{\"response_status\":{},\"response_data\":true}");
        StringBuilder photos = new StringBuilder();     // a full page of 18 photos
        for (int i = 1; i <= 18; i++) {
            // Puts a comma before every photo object except the first, so the array is valid JSON.
            // For example, i=1 gives {"id":1,"uid":5501,"url":"p1.jpg"} and i=2 appends
            // ,{"id":2,...}.
            photos.append(i == 1 ? "" : ",").append("{\"id\":").append(i).append(",\"uid\":5501,\"url\":\"p").append(i).append(".jpg\"}");
        }
        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[" + photos + "]}");
        server = new MockWebServer();
        Dispatcher others = AppFixtures.answers(answers);
        // GetUserInfo is answered here rather than from the map so that the reply's uid equals the
        // request's uid parameter. This lets one server serve spaces 5501, 5502 and 1001.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (!"GetUserInfo".equals(AppFixtures.param(request, "action"))) {
                    return others.dispatch(request);
                }
                // fansNum is 3, so the follow test can expect 4 after following.
                return new MockResponse().setBody("{\"response_status\":{},\"response_data\":{\"uid\":"
                        + AppFixtures.param(request, "uid") + ",\"nick\":\"Bob\",\"sign\":\"I sing\",\"fansNum\":3}}");
            }
        });
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        AppFixtures.dropSingleton(com.quavovo.hsing.utils.UserInfoManager.class, "instance");   // no self info kept by an earlier test,
        com.quavovo.hsing.db.DbHelperManager.instance = null;                                    // in memory or in its database
        AppFixtures.dropSingleton(com.quavovo.hsing.db.UserInfoDao.class, "instance");
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the activity with the uid extra and runs it through create, start and resume with
     * setup(). It then blocks until the sign from the GetUserInfo reply appears anywhere in the
     * window, so callers get an activity whose profile is already bound.
     */
    private UserSpaceActivity open(int uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class);
        intent.putExtra("uid", uid);
        UserSpaceActivity activity = Robolectric.buildActivity(UserSpaceActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        AppFixtures.waitUntil(() -> AppFixtures.containsText(root, "I sing"));
        return activity;
    }

    // Another user's space shows the profile from the server; follow sends the follow, the button turns to
    // "followed" and the fans count goes up; chat opens the private chat with that user.
    @Test
    public void userSpaceShowsProfileFollowsAndOpensChat() throws Exception {
        UserSpaceActivity activity = open(5501);
        // takeRequest fetches the recorded GetUserInfo request; its uid must be the one put in the
        // intent.
        assertEquals("5501", AppFixtures.param(AppFixtures.takeRequest(server, "GetUserInfo"), "uid"));
        TextView follow = activity.findViewById(R.id.tv_user_space_focus);
        // Before following, the button shows the add-follow label.
        assertEquals(activity.getString(R.string.add_focus), follow.getText().toString());

        follow.performClick();
        RecordedRequest request = AppFixtures.takeRequest(server, "FocusExt");
        assertEquals("5501", AppFixtures.param(request, "singerUid"));
        // The label changes only once the FocusExt reply has been handled, so the test polls
        // instead of asserting right after the click.
        AppFixtures.waitUntil(() -> activity.getString(R.string.has_focused).contentEquals(follow.getText()));
        assertTrue(RelationManager.getInstance().isFocused(5501));
        // The 3 fans from the profile reply plus the new follow give 4.
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_fans_num)).getText().toString());

        activity.findViewById(R.id.iv_user_space_chat).performClick();
        // Pops the intent that the chat button started from the activity's shadow; a later call
        // would return the next one.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(5501, chat.getIntExtra("opposite_uid", 0));
        // The nick comes from the GetUserInfo reply, not from the intent that opened the space.
        assertEquals("Bob", chat.getStringExtra("opposite_nick"));
    }

    // The space's "more" menu reports the user (the report page with the user's id) or, after confirming,
    // adds the user to the blacklist.
    @Test
    public void moreMenuReportsAndBlocksTheUser() throws Exception {
        UserSpaceActivity activity = open(5502);
        // Selecting this menu id opens the list dialog, whose row 0 is report and row 1 is add to
        // blacklist.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_kroom_info));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_lv);
        // getView renders row 0 on its own so that its label can be checked before clicking.
        assertTrue(AppFixtures.containsText(menu.getAdapter().getView(0, null, menu), activity.getString(R.string.report_complain_user)));
        menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), report.getComponent().getClassName());
        // The report page gets the configured report URL, with the user's id as a separate extra.
        assertEquals(UrlConfig.reportUrl, report.getStringExtra("base_webview_url"));
        assertEquals(5502, report.getIntExtra("extra_uid", 0));

        // The dialog is opened and looked up again for the second action rather than reusing the
        // earlier ListView.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_kroom_info));
        menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_lv);
        assertTrue(AppFixtures.containsText(menu.getAdapter().getView(1, null, menu), activity.getString(R.string.add_black)));
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        // Choosing row 1 brings up a confirmation dialog; its OK button is what leads to the
        // AddBlackList request.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        RecordedRequest request = AppFixtures.takeRequest(server, "AddBlackList");
        assertEquals("5502", AppFixtures.param(request, "peerUid"));
        // The blacklist flag is set only once the true reply is handled, so the test waits for it.
        AppFixtures.waitUntil(() -> RelationManager.getInstance().isBlack(5502));
        assertEquals(activity.getString(R.string.add_black_success), AppFixtures.latestToast());
        // Blocking leaves the profile in place: the sign text still shows.
        assertEquals("I sing", ((TextView) activity.findViewById(R.id.tv_user_space_desc)).getText().toString());
    }

    // A user born on 22 November is shown as a Scorpio.
    @Test
    public void birthdayOnNovember22ShowsScorpio() throws Exception {
        // Swaps out the whole dispatcher. Its single reply fixes uid 5503 and a birthday, and no
        // other action has a canned answer.
        server.setDispatcher(AppFixtures.answers(Map.of("GetUserInfo", "{\"response_status\":{},\"response_data\":"
                + "{\"uid\":5503,\"nick\":\"Bob\",\"sign\":\"I sing\",\"birthday\":\"1990-11-22\"}}")));
        UserSpaceActivity activity = open(5503);
        assertTrue(AppFixtures.containsText(activity.getWindow().getDecorView(), activity.getString(R.string.scorpio)));
    }

    // On the user's own space, each row of the Achievement tab opens its page by a touch at its centre on a
    // 1080x1920 screen (the rows below the fold after a swipe): title and level pages, host ability, admire rank,
    // gifts and medals.
    @Test
    public void achievementRowsOpenTheirPagesByTouch() throws Exception {
        // uid 1001 matches the signed-in user, so this opens the user's own space with its
        // Achievement rows.
        UserSpaceActivity activity = open(1001);
        activity.onTabSelected(1);
        View root = activity.getWindow().getDecorView();
        View pager = activity.findViewById(R.id.view_pager);
        // Polls until the pager has slid to page 1, whose left edge is one page width in, e.g.
        // scrollX 1080 on a 1080-wide screen. Layout and computeScroll advance the slide between
        // polls.
        AppFixtures.waitUntil(() -> {
            AppFixtures.layOut(root);
            pager.computeScroll(); // what each frame's drawing does while the pager slides to the tab
            return pager.getScrollX() == pager.getWidth();
        }, Duration.ofMillis(50));
        NestedScrollView scroll = activity.findViewById(R.id.main_layout);
        // rows and pages are parallel arrays: touching rows[i] must start pages[i]. The first two
        // rows both open the web page.
        int[] rows = {R.id.singer_sign_rlayout, R.id.hsing_level_rlayout, R.id.hsing_host_rlayout, R.id.admire_rlayout,
                R.id.gift_rlayout, R.id.medal_rlayout};
        Class<?>[] pages = {BaseWebViewActivity.class, BaseWebViewActivity.class, HostAbilityActivity.class,
                AdmireActivity.class, MyGiftActivity.class, MedalActivity.class};
        for (int i = 0; i < rows.length; i++) {
            View row = activity.findViewById(rows[i]);
            // Lays out before reading getTop so the row's position is current, then scrolls the
            // row's top to the top of the scroll view. It lays out again so the touch lands on the
            // row's new on-screen place.
            AppFixtures.layOut(root);
            scroll.scrollTo(0, row.getTop());
            AppFixtures.layOut(root);
            AppFixtures.touch(row);
            // Each row starts exactly one activity, which is taken here so the next iteration
            // reads only its own.
            assertEquals(pages[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // The album tab lists the user's photos; a load-more without network fails, and the retry that follows
    // lists the first page once, not appended to the photos already shown.
    @Test
    public void albumRetryAfterOfflineLoadMoreListsThePhotosOnce() throws Exception {
        UserSpaceActivity activity = open(5501);
        activity.onTabSelected(2);
        // The album tab's first load asks for photos from start 0.
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "GetAlbumPhoto"), "start"));
        View root = activity.getWindow().getDecorView();
        View pager = activity.findViewById(R.id.view_pager);
        // Page 2 begins two widths in, e.g. scrollX 2160 on a 1080-wide screen.
        AppFixtures.waitUntil(() -> {
            AppFixtures.layOut(root);
            pager.computeScroll(); // what each frame's drawing does while the pager slides to the tab
            return pager.getScrollX() == 2 * pager.getWidth();
        }, Duration.ofMillis(50));
        ((AppBarLayout) activity.findViewById(R.id.app_bar_layout)).setExpanded(false, false);     // the header, swiped up
        RecyclerView grid = activity.findViewById(R.id.fragment_user_album_album_gridView);
        // The first page's 18 photos must be in the adapter before the network is cut.
        AppFixtures.waitUntil(() -> ((LoadMoreAdapter<?>) grid.getAdapter()).getDataCount() == 18);

        // Every network the connectivity service reports is marked disconnected, so the load-more
        // finds no connection. The array is kept so the same objects can be reconnected later.
        NetworkInfo[] networks = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (NetworkInfo network : networks) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        AppFixtures.layOut(root);
        // The photos take positions 0 to 17, so position 18 is the row after them.
        grid.scrollToPosition(18);     // the load-more row, after the last photo
        AppFixtures.layOut(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the load-more row asks after 1 s
        View retry = activity.findViewById(R.id.album_no_data);
        // A failed load-more shows the album's no-data view, which carries the retry.
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The same NetworkInfo objects are reconnected before the retry so that its request can go
        // out.
        for (NetworkInfo network : networks) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        AppFixtures.tap(root, retry.findViewById(R.id.no_data_root_layout));
        // The retry asks from 0 again, not from 18.
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "GetAlbumPhoto"), "start"));
        View loading = activity.findViewById(R.id.album_loading_view);
        AppFixtures.waitUntil(() -> loading.getVisibility() != View.VISIBLE);
        // The count is still 18 after the loading view hides: the reloaded first page replaced the
        // list. Appending it would have given 36.
        assertEquals(18, ((LoadMoreAdapter<?>) grid.getAdapter()).getDataCount());
    }
}
