/*
 * Tests the clan check-in and clan billboard screens under Robolectric, with a MockWebServer that
 * answers the app's API actions from a map each test fills. Setup points the app at the server,
 * signs in user 1001 and stores that user's profile in UserInfoManager before any activity is
 * built. Each test follows the user's path: it acts on a starting screen, takes the start intent
 * that action produced, and builds the started activity from that intent. It then waits for the
 * asynchronous answers to appear as the member's own rank and the list rows.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.ClanBillboardFragment;
import com.quavovo.hsing.fragment.ClanSpaceRankFragment;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ClanSignActivityTest {
    /**
     * Shared rank answer for both sign and guard rank requests. It has two list entries ranked 1
     * and 2, and a userRankInfo for uid 1001 with rank 7, so the own-rank row is expected to show
     * "7".
     */
    private static final String RANK = "{\"response_status\":{},\"response_data\":{\"list\":["
            + "{\"uid\":7401,\"nick\":\"Ann\",\"value\":30,\"rank\":1},{\"uid\":7402,\"nick\":\"Bo\",\"value\":20,\"rank\":2}],"
            + "\"userRankInfo\":{\"uid\":1001,\"nick\":\"Me\",\"value\":3,\"rank\":7}}}";
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps an action name to its response body. The tests put their entries here after setUp has
     * already passed the map to the dispatcher.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        // The dispatcher is set before start so the first request the app sends is already routed.
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // The signed-in user's profile is stored before any activity is built, so the screens read
        // the member's clan from it.
        UserInfo self = new UserInfo();
        self.uid = 1001;
        self.fid = 77;      // a member of clan 77
        UserInfoManager.getInstance().updateUserInfo(self);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The rank shown in the own-rank row under a laid-out billboard page, once that row shows. */
    private static TextView ownRank(FragmentActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Gives the window an exact 1080 by 4000 pixel size and lays it out, so the list and the
        // row under it get real bounds and bound views; the height leaves room for both.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // Runs the work posted to the main looper, such as fragment transactions and adapter
        // updates, before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Collects the top-level fragments and their direct children, one level deep, because the
        // billboard page may sit inside a host fragment.
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            pages.add(f);
            pages.addAll(f.getChildFragmentManager().getFragments());
        }
        for (Fragment page : pages) {
            if (page instanceof ClanBillboardFragment && page.getView() != null) {
                ViewGroup board = (ViewGroup) page.getView();
                View own = board.getChildAt(board.getChildCount() - 1);     // the row under the list
                // Both the id and VISIBLE must match, so this returns null until the own-rank
                // answer has arrived and the row is shown; waitUntil polls on that.
                if (own.getId() == R.id.item_clan_billboard && own.getVisibility() == View.VISIBLE) {
                    return own.findViewById(R.id.rank_position_tv);
                }
            }
        }
        // Null when no billboard page with a visible own-rank row exists yet.
        return null;
    }

    // Clan check-in: a member opens it from the clan space's menu; the sign-in board lists the members and the
    // member's own rank under it
    @Test
    public void checkInShowsTheBoardAndOwnRank() throws Exception {
        answers.put("family.getFamilyInfo", "{\"response_status\":{},\"response_data\":{\"familyInfo\":{\"fid\":77,"
                + "\"familyname\":\"Night Owls\",\"member_num\":12,\"levelInfo\":{\"level\":2,\"max_member_num\":50}},"
                + "\"uinfo\":{\"user_status\":2}}}");
        answers.put("family.getSignRank", RANK);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClanSpaceActivity.class);
        // Clan 77 matches the fid in the family info answer and in the stored profile.
        intent.putExtra("extra_clan_id", 77);
        ClanSpaceActivity space = Robolectric.buildActivity(ClanSpaceActivity.class, intent).setup().get();
        // The menu click only records the start intent; Robolectric does not launch the activity,
        // so the test builds it from that intent.
        shadowOf(space).clickMenuItem(R.id.menu_sign);
        Intent started = shadowOf(space).getNextStartedActivity();
        assertEquals(ClanSignActivity.class.getName(), started.getComponent().getClassName());

        // Built from the captured intent so the extras the clan space put in it reach the sign
        // screen.
        ClanSignActivity sign = Robolectric.buildActivity(ClanSignActivity.class, started).setup().get();
        RecyclerView list = sign.findViewById(R.id.recycler_view);
        // Waits for both the own rank and row 1, because they fill in asynchronously.
        AppFixtures.waitUntil(() -> ownRank(sign) != null && AppFixtures.row(list, 1) != null);
        assertEquals("7", ownRank(sign).getText().toString());
        // Row 1 is the second list entry, "Bo", which checks that the list went past its first
        // row.
        assertEquals("Bo", ((TextView) AppFixtures.row(list, 1).findViewById(R.id.nick)).getText().toString());
    }

    // Clan billboard: "all" of the clan space's guard board opens the whole board, with the member's own rank
    @Test
    public void billboardShowsTheBoardAndOwnRank() throws Exception {
        // Only the guard rank is answered, because the rank fragment is hosted alone and is handed
        // its clan as an argument.
        answers.put("family.getGuardRank", RANK);
        Clan clan = new Clan();
        clan.fid = 77;
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("extra_clan", clan);
        ClanSpaceRankFragment ranks = new ClanSpaceRankFragment();
        ranks.setArguments(args);
        // A plain FragmentActivity stands in as the host, and the fragment goes into its content
        // view.
        FragmentActivity space = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist before the tap below looks it up.
        space.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranks).commitNow();
        // The "all" title inside the guard board's include is tapped through the window's decor
        // view.
        AppFixtures.tap(space.getWindow().getDecorView(), ranks.getView().findViewById(R.id.shouhu_include).findViewById(R.id.title_all));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClanBillboardActivity.class.getName(), started.getComponent().getClassName());

        ClanBillboardActivity board = Robolectric.buildActivity(ClanBillboardActivity.class, started).setup().get();
        AppFixtures.waitUntil(() -> ownRank(board) != null);
        assertEquals("7", ownRank(board).getText().toString());
    }
}
