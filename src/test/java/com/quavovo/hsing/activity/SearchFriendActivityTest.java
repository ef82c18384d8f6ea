/*
 * Robolectric tests cover three tabs of the find-friends screen: Recommended, Facebook friends and
 * Nearby. Each test fills the answers map with canned JSON per action before the activity opens,
 * and setUp hands that map to the MockWebServer's dispatcher. Tab fragments get their views only
 * after layout, so the tests repeatedly lay out the window with layOut, look the fragment up with
 * find, and poll with waitUntil until the expected rows exist. Following a user is checked in two
 * ways: the FocusExt request must carry the followed uid, and the row's button text must become
 * the private-message label.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.FindFBFragment;
import com.quavovo.hsing.fragment.FriendsRecFragment;
import com.quavovo.hsing.fragment.NearbyFriendsFragment;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.AppPrefs;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps action keys to canned JSON bodies; each test puts its own entries before opening the
     * activity.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // Started in setUp, so every test runs with the Facebook SDK started, not only the
        // Facebook test.
        AppFixtures.startFacebookSdk();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppPrefs.getInstance3().setBindFacebookName("");     // the app's preferences outlive a test
    }

    private static void layOut(View view) {
        // The exact 1080 by 4000 pixel specs give children a real size, so the RecyclerView can
        // create rows; without layout, getChildCount would stay 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        // Idling the main looper runs posted work, such as adapter updates, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <F extends Fragment> F find(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only once its view exists, so a tab that is added but not yet
            // created is treated as absent and the polling loop tries again. With no match at all,
            // null is returned.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Find friends, as the home page's "add friends" menu opens it. */
    private static SearchFriendActivity open() {
        return Robolectric.buildActivity(SearchFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class)).setup().get();
    }

    // Find friends -> Recommended: the users that the server recommends are listed; following one turns its
    // button into the private-message button
    @Test
    public void recommendedTabListsUsers() throws Exception {
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":0}}");
        // Two recommended users are answered, Ann (7301) and Bo (7302); the wait below needs the
        // adapter to report exactly 2 items.
        answers.put("friend.getRecommendUserList", "{\"response_status\":{},\"response_data\":{\"cur_page\":1,\"recomm_users\":["
                + "{\"uinfo\":{\"uid\":7301,\"nick\":\"Ann\"},\"recomm_tag\":\"\",\"recomm_type\":2},"
                + "{\"uinfo\":{\"uid\":7302,\"nick\":\"Bo\"},\"recomm_tag\":\"\",\"recomm_type\":2}]}}");
        SearchFriendActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // A one-element array lets the lambda hand the found list back to the test body.
        RecyclerView[] list = new RecyclerView[1];
        AppFixtures.waitUntil(() -> {
            layOut(root);
            FriendsRecFragment page = find(activity, FriendsRecFragment.class);
            list[0] = page == null ? null : page.getView().findViewById(R.id.recyclerview);
            // Both checks are needed: the item count shows that the response arrived, and a child
            // count above zero shows that layout produced rows.
            return list[0] != null && list[0].getAdapter().getItemCount() == 2 && list[0].getChildCount() > 0;
        });
        assertEquals("Ann", ((TextView) list[0].getChildAt(0).findViewById(R.id.nick)).getText().toString());
        list[0].getChildAt(1).findViewById(R.id.search_userinfo_item_action_tv).performClick();     // Bo's
        // Bo's uid 7302 must be sent as singerUid, which shows the click used the second row's
        // user.
        assertEquals("7302", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        AppFixtures.waitUntil(() -> {
            layOut(root);
            // Row 1's button is looked up again after each layout, because rebinding may change
            // the view.
            TextView button = list[0].getChildAt(1).findViewById(R.id.search_userinfo_item_action_tv);
            return activity.getString(R.string.private_message).equals(button.getText().toString());
        });
    }

    // Find friends -> Facebook friends: the page lists the user's Facebook friends that the server names
    @Test
    public void facebookFriendsAreListed() throws Exception {
        // A bound Facebook name is set before the screen opens; tearDown clears it again.
        AppPrefs.getInstance3().setBindFacebookName("Me on Facebook");
        answers.put("get_friend_by_fb", "{\"rescode\":200,\"total\":1,\"fb_friends\":[{\"fb_name\":\"Ann\",\"rc_user\":false}]}");
        SearchFriendActivity activity = open();
        activity.findViewById(R.id.activity_search_friend_share_fb).performClick();
        // The click only records the InviteFbFriend intent; the test builds that activity itself
        // from the same intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFbFriend.class.getName(), started.getComponent().getClassName());

        InviteFbFriend invite = Robolectric.buildActivity(InviteFbFriend.class, started).setup().get();
        FindFBFragment page = find(invite, FindFBFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.fragment_find_fb_rv);
        AppFixtures.waitUntil(() -> {
            layOut(list);
            // One friend in the answer yields two children in the list.
            return list.getChildCount() == 2;
        });
        // The second child's name text must be the label for friends who do not use the app; the
        // one friend answered has rc_user false.
        assertEquals(activity.getString(R.string.have_not_use_qsing_fb_friend),
                ((TextView) list.getChildAt(1).findViewById(R.id.list_item_contacts_name_tv)).getText().toString());
    }

    // Find friends -> Nearby: a nearby user is followed from its row, whose button then offers a private message
    @Test
    public void aFollowedNearbyUserOffersAPrivateMessage() throws Exception {
        // Location permission is granted before the screen opens, so the nearby tab can use it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answers.put("friend.getNearbyUserList", "{\"response_status\":{},\"response_data\":{\"cur_page\":1,"
                + "\"nearby_friends\":[{\"uinfo\":{\"uid\":7303,\"nick\":\"Cy\"},\"dis\":320}]}}");
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":0}}");
        SearchFriendActivity activity = open();
        View root = activity.getWindow().getDecorView();
        // The window is laid out once so the tab labels exist and can be found by their text.
        layOut(root);
        AppFixtures.textView(root, activity.getString(R.string.nearby)).performClick();
        TextView[] button = new TextView[1];
        AppFixtures.waitUntil(() -> {
            layOut(root);
            NearbyFriendsFragment page = find(activity, NearbyFriendsFragment.class);
            // row returns null until the list has a first row, so each step guards against null
            // and the poll retries.
            View row = page == null ? null : AppFixtures.row(page.getView().findViewById(R.id.nearby_listview), 0);
            button[0] = row == null ? null : row.findViewById(R.id.search_userinfo_item_action_tv);
            return button[0] != null && AppFixtures.containsText(row, "Cy");
        });
        // Before the follow, the button must show the add-focus label.
        assertEquals(activity.getString(R.string.add_focus), button[0].getText().toString());

        button[0].performClick();
        assertEquals("7303", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        // button[0] is the view found earlier, so this waits for that view's text to change.
        AppFixtures.waitUntil(() -> activity.getString(R.string.private_message).contentEquals(button[0].getText()));
    }
}
