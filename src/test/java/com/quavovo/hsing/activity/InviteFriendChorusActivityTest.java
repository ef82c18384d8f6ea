/*
 * Tests the friend picker that the publish screen of a started chorus opens to invite a friend.
 * openFromThePublishScreen builds the publish screen for a chorus song, clicks its invite row and
 * builds the picker from the intent started for a result, so the pick comes back as the picker's
 * result intent. The picker's list comes from RelationManager's shared instance, which setUp
 * clears and the first test fills before opening the picker. Native graphics and a fixed 360 by
 * 640 dp screen give views real sizes, so rows can be laid out and touched.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.RelationManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class InviteFriendChorusActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.dropSingleton(RelationManager.class, "instance");     // an earlier test's friends
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Publishing a started chorus, the singer opens the friend list and picks a friend by a touch on their row;
    // "sure" hands the pick back to the publish screen.
    @Test
    public void aFriendIsPickedByATouchOnTheirRow() throws Exception {
        // GetFriendList answers the uids as strings, and GetUserInfo gives their nicks.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetFriendList", "{\"response_status\":{},\"response_data\":[\"5801\",\"5802\"]}",
                "GetUserInfo", "{\"response_status\":{},\"response_data\":[{\"uid\":5801,\"nick\":\"Dee\"},{\"uid\":5802,\"nick\":\"Ray\"}]}")));
        RelationManager.getInstance().requestListByType(3);     // the friend list, as after login
        // Waiting for uid 5802 makes sure the friends are in RelationManager before the picker
        // reads them.
        AppFixtures.waitUntil(() -> RelationManager.getInstance().getFriendUidList().contains(5802));
        InviteFriendChorusActivity friends = openFromThePublishScreen();
        View root = friends.getWindow().getDecorView();
        // layOut runs on each check, so Ray's row is measured and placed once the picker has built
        // its list.
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(root), "Ray"));

        // A touch on the row itself selects Ray. The touch goes to the row's text view.
        AppFixtures.touch(AppFixtures.textView(root, "Ray"));
        friends.findViewById(R.id.invite_chorus_sure_btn).performClick();
        @SuppressWarnings("unchecked")
        ArrayList<UserItem> picked = (ArrayList<UserItem>) shadowOf(friends).getResultIntent().getSerializableExtra("invite_friend_list");
        assertEquals(5802, picked.get(0).mUid);
    }

    // With no friends the screen shows only the "no friends" page, without the search field or the empty list.
    @Test
    public void withNoFriendsOnlyTheNoFriendsPageShows() throws Exception {
        // No answers are set and setUp cleared RelationManager, so the picker has no friends to
        // list.
        server.setDispatcher(AppFixtures.answers(Map.of()));
        InviteFriendChorusActivity friends = openFromThePublishScreen();
        AppFixtures.waitUntil(() -> friends.findViewById(R.id.emptyview).isShown());
        assertTrue(AppFixtures.showsText(friends.findViewById(R.id.emptyview), friends.getString(R.string.no_friends)));
        // The search field stays hidden along with the empty list.
        assertFalse(friends.findViewById(R.id.invite_chorus_search_et).isShown());
    }

    /** The publish screen of a started chorus, and the friend list its "invite" opens. */
    private static InviteFriendChorusActivity openFromThePublishScreen() {
        // The song the publish screen is opened with, set up as a started chorus. That is the
        // publish screen whose invite row is clicked below.
        MySong chorus = new MySong();
        chorus.SongName = "Moon";
        chorus.timeSpan = 1700000000000L;
        chorus.songTime = 70000;
        chorus.mode = 2;
        Intent publish = new Intent(HSingApplication.getInstance(), UploadWorksActivity.class).putExtra("song", chorus);
        UploadWorksActivity upload = Robolectric.buildActivity(UploadWorksActivity.class, publish).setup().get();
        upload.findViewById(R.id.public_chorus_inner_layout).performClick();
        // The invite row starts the picker for a result, so its intent is read from
        // getNextStartedActivityForResult.
        return Robolectric.buildActivity(InviteFriendChorusActivity.class, shadowOf(upload).getNextStartedActivityForResult().intent)
                .setup().get();
    }
}
