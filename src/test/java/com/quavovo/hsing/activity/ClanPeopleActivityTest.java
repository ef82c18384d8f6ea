package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ClanPeopleActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("family.getFamilyMember", "{\"response_status\":{},\"response_data\":[{\"uid\":1001,\"nick\":\"Sue\",\"type\":2},"
                + "{\"uid\":5902,\"nick\":\"Eve\",\"type\":0}]}");
        answers.put("family.getTransferMembers", "{\"response_status\":{},\"response_data\":{\"users\":[{\"uid\":5902,\"nick\":\"Eve\"}]}}");
        answers.put("family.searchTransferMembers", "{\"response_status\":{},\"response_data\":{\"users\":[]}}");
        answers.put("family.setFamilyAdmin", "{\"response_status\":{},\"response_data\":{\"targetUid\":5902,\"affected\":1}}");
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(answers));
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

    /** The member row of the user, once the list has laid it out. */
    private static View memberRow(RecyclerView list, int uid) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View info = list.getChildAt(i).findViewById(R.id.clan_people_info_ll);
            if (info != null && info.getTag() instanceof ClanPeople && ((ClanPeople) info.getTag()).getUid() == uid) {
                return info;
            }
        }
        return null;
    }

    /** The members page as the clan's leader opens it. */
    private static Intent leadersPage(Clan clan) {
        clan.fid = 77;
        Clan.ClanUserInfo leader = new Clan.ClanUserInfo();
        leader.type = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClanPeopleActivity.class);
        intent.putExtra(ClanPeopleActivity.EXTRA_CLAN, clan);
        intent.putExtra(ClanPeopleActivity.EXTRA_CLAN_USERINFO, leader);
        return intent;
    }

    // The leader's member page lists the clan's members; a member's menu makes the member a vice leader, which
    // the server confirms.
    @Test
    public void leaderMakesAMemberViceLeader() throws Exception {
        Clan clan = new Clan();
        clan.memberNum = 2;
        clan.adminNum = 1;
        ClanPeopleActivity activity = Robolectric.buildActivity(ClanPeopleActivity.class, leadersPage(clan)).setup().get();
        RecyclerView list = activity.findViewById(R.id.clan_people_rv);
        AppFixtures.waitUntil(() -> memberRow(list, 5902) != null);
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "family.getFamilyMember"), "fid"));

        memberRow(list, 5902).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_lv);
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        RecordedRequest request = AppFixtures.takeRequest(server, "family.setFamilyAdmin");
        assertEquals("1", AppFixtures.param(request, "operType"));
        assertEquals("5902", AppFixtures.param(request, "targetUid"));
        AppFixtures.waitUntil(() -> activity.getString(R.string.set_leader2_success).equals(AppFixtures.latestToast()));
    }

    // The leader's touch on a member's row opens the member's menu; "Remove user", once confirmed, asks the
    // server to remove the member.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void leaderRemovesAMemberByTouch() throws Exception {
        ClanPeopleActivity activity = Robolectric.buildActivity(ClanPeopleActivity.class, leadersPage(new Clan())).setup().get();
        RecyclerView list = activity.findViewById(R.id.clan_people_rv);
        AppFixtures.waitUntil(() -> AppFixtures.showsText(list, "Eve"));
        AppFixtures.tap(activity.getWindow().getDecorView(), AppFixtures.textView(list, "Eve"));
        Dialog menu = ShadowDialog.getLatestDialog();
        AppFixtures.touch(AppFixtures.textView(AppFixtures.layOut(menu.getWindow().getDecorView()), activity.getString(R.string.remove_user)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppFixtures.tap(confirm.getWindow().getDecorView(), AppFixtures.textView(confirm.getWindow().getDecorView(), activity.getString(R.string.ok)));
        assertEquals("5902", AppFixtures.param(AppFixtures.takeRequest(server, "family.delMember"), "targetUid"));
    }

    // A page of fewer than ten members is the last one; the list asks for no further page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theListAsksForNoPageAfterAShortOne() throws Exception {
        ClanPeopleActivity activity = Robolectric.buildActivity(ClanPeopleActivity.class, leadersPage(new Clan())).setup().get();
        AppFixtures.takeRequest(server, "family.getFamilyMember");
        AppFixtures.waitUntil(() -> AppFixtures.showsText(activity.findViewById(R.id.clan_people_rv), "Eve"));
        for (int i = 0; i < 30; i++) {      // three seconds of the clock, with time for a request to come
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS));
        }
    }

    // Choosing the next leader from the dissolve page, with members to hand over to, lists them without the
    // "no member to transfer" text and the transfer conditions.
    @Test
    public void chooseModeWithMembersHidesTheTransferTexts() throws Exception {
        Intent intent = leadersPage(new Clan());     // as the dissolve page opens it
        intent.putExtra("isChooseLeader", true);
        ClanPeopleActivity activity = Robolectric.buildActivity(ClanPeopleActivity.class, intent).setup().get();
        AppFixtures.waitUntil(() -> AppFixtures.showsText(activity.findViewById(R.id.clan_people_rv), "Eve"));
        assertFalse(activity.findViewById(R.id.no_data_tv).isShown());
        assertFalse(activity.findViewById(R.id.transfer_clan_condition_tv).isShown());
    }

    // Clan transfer: the leader choosing the next leader searches the members; the transfer conditions show only
    // once a search finds no member who qualifies. Back on the list, a touch on a member's row asks to hand over to them.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void leaderSearchesAMemberToHandOverTo() throws Exception {
        Intent intent = leadersPage(new Clan());     // as the dissolve page opens it
        intent.putExtra("isChooseLeader", true);
        ClanPeopleActivity activity = Robolectric.buildActivity(ClanPeopleActivity.class, intent).setup().get();
        AppFixtures.tap(activity.getWindow().getDecorView(), activity.findViewById(R.id.search_layout));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchClanPeopleActivity.class.getName(), search.getComponent().getClassName());

        SearchClanPeopleActivity page = Robolectric.buildActivity(SearchClanPeopleActivity.class, search).setup().get();
        assertFalse(page.findViewById(R.id.transfer_clan_condition_tv).isShown());
        EditText name = page.getToolbar().findViewById(R.id.editText);
        name.setText("Eve");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecordedRequest request = AppFixtures.takeRequest(server, "family.searchTransferMembers");
        assertEquals("Eve", AppFixtures.param(request, "str"));
        View conditions = page.findViewById(R.id.transfer_clan_condition_tv);
        AppFixtures.waitUntil(conditions::isShown);
        assertEquals(activity.getString(R.string.transfer_clan_condition),
                ((TextView) page.findViewById(R.id.transfer_clan_condition_tv)).getText().toString());

        AppFixtures.tap(activity.getWindow().getDecorView(), AppFixtures.textView(activity.findViewById(R.id.clan_people_rv), "Eve"));
        assertTrue(AppFixtures.containsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Eve"));
    }
}
