/*
 * Tests the clan space screen for clan 77, with a new MockWebServer for each test. The open helper
 * builds the answers for the family info, the join application and the task list. It puts the
 * requested standing and role into the family info answer, sets them on the server, and then
 * builds the activity. The tests cover joining from outside, the refusal shown to a user already
 * in another clan, the guard-task page a member sees, and which manage-menu items each role sees.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.ShouhuTaskFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ClanSpaceActivityTest {
    /**
     * A fresh server is created in setUp for each test, so recorded requests never carry over
     * between tests.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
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

    /** Opens clan 77's space for a user whose standing in it is userStatus (0 not a member, 2 a member). */
    private ClanSpaceActivity open(int userStatus) {
        // Uses role 0, the plain member.
        return open(userStatus, 0);
    }

    /** Opens it for a member whose role in the clan is type (0 member, 1 manager, 2 leader). */
    private ClanSpaceActivity open(int userStatus, int type) {
        // A new map and dispatcher on every call, so each open in the role loop answers with that
        // loop pass's role.
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("family.getFamilyInfo", "{\"response_status\":{},\"response_data\":{\"familyInfo\":{\"fid\":77,"
                + "\"familyname\":\"Night Owls\",\"member_num\":12,\"levelInfo\":{\"level\":2,\"max_member_num\":50}},"
                + "\"uinfo\":{\"user_status\":" + userStatus + ",\"type\":" + type + "}}}");
        // The application succeeds with result 1 and an empty message.
        answers.put("family.applyInFamily", "{\"response_status\":{},\"response_data\":{\"result\":1,\"msg\":\"\"}}");
        // One task with curNum 1, reqNum 3 and award 10. The member's row is therefore expected to
        // read "Sing a song (1/3)" and "+10".
        answers.put("family.getFamilyTask", "{\"response_status\":{},\"response_data\":{\"tasks\":["
                + "{\"key\":\"sing\",\"name\":\"Sing a song\",\"reqNum\":3,\"curNum\":1,\"award\":10}],"
                + "\"level\":{\"level\":1},\"uinfo\":{}}}");
        // The server was started in setUp; only its dispatcher changes here, before the activity's
        // first request.
        server.setDispatcher(AppFixtures.answers(answers));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClanSpaceActivity.class);
        intent.putExtra("extra_clan_id", 77);
        return Robolectric.buildActivity(ClanSpaceActivity.class, intent).setup().get();
    }

    // A clan's space, opened for a user in no clan, loads the clan and offers to join; applying sends the
    // application and the button turns to "waiting".
    @Test
    public void clanSpaceOffersToJoinAndApplies() throws Exception {
        ClanSpaceActivity activity = open(0);
        TextView apply = activity.findViewById(R.id.clan_page_apply_btn);
        // The button reads apply_join only after the family info has loaded for a non-member.
        AppFixtures.waitUntil(() -> activity.getString(R.string.apply_join).contentEquals(apply.getText()));
        // takeRequest finds the family info request, and the clan id sent with it must be 77.
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "family.getFamilyInfo"), "fid"));

        apply.performClick();
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "family.applyInFamily"), "fid"));
        AppFixtures.waitUntil(() -> activity.getString(R.string.wait_for_apply).contentEquals(apply.getText()));
    }

    // A user who is in another clan is told so when applying, and nothing is sent.
    @Test
    public void memberOfAnotherClanCannotApply() throws Exception {
        // The stored profile puts the user in clan 55, which differs from the opened clan 77.
        UserInfo self = new UserInfo();
        self.uid = 1001;
        self.fid = 55;
        UserInfoManager.getInstance().updateUserInfo(self);
        ClanSpaceActivity activity = open(0);
        TextView apply = activity.findViewById(R.id.clan_page_apply_btn);
        AppFixtures.waitUntil(() -> activity.getString(R.string.apply_join).contentEquals(apply.getText()));
        apply.performClick();
        // The refusal shows in the latest dialog's confirm message.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
        assertEquals(activity.getString(R.string.already_in_other_clan), tip.getText().toString());
        RecordedRequest request;
        // Drains every request that arrives within 200 ms each and fails if any is an application.
        // The loop ends when a wait times out with no request.
        while ((request = server.takeRequest(200, TimeUnit.MILLISECONDS)) != null) {
            assertNotEquals("family.applyInFamily", AppFixtures.param(request, "action"));
        }
        // The button keeps its join text because no application was made.
        assertEquals(activity.getString(R.string.apply_join), apply.getText().toString());
    }

    // A member's clan space opens on the guard-task page, which lists the clan's tasks with the member's progress
    // and award.
    @Test
    public void memberSeesTheGuardTasks() throws Exception {
        ClanSpaceActivity activity = open(2);
        // Waits for the task request before polling the page, so the task list is on its way.
        AppFixtures.takeRequest(server, "family.getFamilyTask");
        AppFixtures.waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ShouhuTaskFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                    // The list is measured and laid out by itself at 1080 by 1920 pixels, so
                    // RecyclerView binds row 0; without this, findViewHolderForAdapterPosition
                    // returns null.
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1080, 1920);
                    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
                    return row != null && AppFixtures.containsText(row.itemView, "Sing a song (1/3)") && AppFixtures.containsText(row.itemView, "+10");
                }
            }
            return false;
        });
        // A member's space hides the whole join area.
        assertEquals(View.GONE, activity.findViewById(R.id.clan_page_apply_layout).getVisibility());
    }

    // The clan's manage menu shows each role only its own items: a member may invite and quit, a manager
    // also edit the clan, the leader edit, invite, call the members and dissolve; each item opens its screen.
    @Test
    public void manageMenuShowsEachRoleItsOwnItems() throws Exception {
        int[] ids = {R.id.edit_tv, R.id.invitation_tv, R.id.one_key_tv, R.id.exit_tv, R.id.dissolve_tv};
        // One string per role type, 0 to 2. Character i is '1' when ids[i] must be visible; for
        // example, the leader's "11101" shows edit, invite, one-key and dissolve, and hides exit.
        String[] shownByRole = {"01010", "11010", "11101"};
        for (int type = 0; type < 3; type++) {
            ClanSpaceActivity activity = open(2, type);
            TextView name = activity.findViewById(R.id.clan_nick_tv);
            // Waiting for the clan name makes sure the family info, which carries the role, has
            // been applied before the menu is opened.
            AppFixtures.waitUntil(() -> "Night Owls".contentEquals(name.getText()));     // the clan and the role are loaded
            shadowOf(activity).clickMenuItem(R.id.menu_detail);
            // The manage menu is a popup window, so its items are looked up in that window's
            // content view.
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int i = 0; i < ids.length; i++) {
                assertEquals("role " + type + " item " + i, shownByRole[type].charAt(i) == '1',
                        menu.findViewById(ids[i]).getVisibility() == View.VISIBLE);
            }
            // The leader checks dissolve, which is started for a result; the other roles check
            // exit, which first asks for confirmation in a dialog.
            if (type == 2) {
                menu.findViewById(R.id.dissolve_tv).performClick();
                Intent dissolve = shadowOf(activity).getNextStartedActivityForResult().intent;
                assertEquals(ClanDissolveActivity.class.getName(), dissolve.getComponent().getClassName());
            } else {
                menu.findViewById(R.id.exit_tv).performClick();
                TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
                assertEquals(activity.getString(R.string.confirm_quit_clan_tip), ask.getText().toString());
            }
        }
    }
}
