/*
 * Robolectric tests that drive app screens against a MockWebServer, whose dispatcher builds
 * GetUserInfo answers from the requested uid and hands every other request to the `answers` map
 * through AppFixtures.answers. setUp resets the live-room JNI shadow, points the app at the
 * server, signs in user 1001, clears event listeners and the thread-pool singleton, and sets the
 * activity count. Each test first fills `answers` for the actions its screens will call, then
 * builds each screen itself with Robolectric and clicks through it. It then takes the recorded
 * request to check its parameters, and polls with waitUntil for the change another screen makes
 * once the event arrives. tearDown releases the live room service, resets the shadow again and
 * stops the server.
 */
package com.quavovo.hsing.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.activity.AccountBindingActivity;
import com.quavovo.hsing.activity.ClanDissolveActivity;
import com.quavovo.hsing.activity.ClanPeopleActivity;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.ClanThemeActivity;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.activity.EditClanActivity;
import com.quavovo.hsing.activity.FansListActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.ClanPeople;
import com.quavovo.hsing.room.live.LiveRoomWrapperActivity;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.RelationManager;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import JNI.pack.RoomCallbackType;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The runs here: each reaches its result only when the listener reads the field its poster writes
 * (and, for the clan rename, when the screen on top gets the event before the clan space under it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class EventFieldJobsTest {
    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Canned JSON bodies keyed by the action or script name a request carries; tests fill it
     * before starting the screen that asks.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Clears calls the shadow recorded, so a `find("sendNotify")` left by an earlier test
        // cannot satisfy this test's wait.
        ShadowLiveRoomJNI.reset();
        // The map-backed dispatcher is wrapped below rather than installed directly, so user
        // lookups need no entry in `answers`.
        Dispatcher byKey = AppFixtures.answers(answers);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Any action other than GetUserInfo is answered from the `answers` map.
                if (!"GetUserInfo".equals(AppFixtures.param(request, "action"))) {
                    return byKey.dispatch(request);
                }
                // The reply echoes the asked uid, so uid 5691 from the fan list yields
                // {"uid":5691,"nick":"Ann",...} without a per-test entry.
                String uid = AppFixtures.param(request, "uid");
                String user = "{\"uid\":" + uid + ",\"nick\":\"Ann\",\"sign\":\"I sing\",\"fansNum\":3}";
                // the fans list asks for several users at once (multi=1), a user space for one
                return new MockResponse().setBody("{\"response_status\":{},\"response_data\":"
                        + ("1".equals(AppFixtures.param(request, "multi")) ? "[" + user + "]" : user) + "}");
            }
        });
        server.start();
        // The app's requests go to this local server from here on; it must be started first, as
        // the line above does.
        AppFixtures.pointAppAt(server);
        // Signs in as uid 1001 with token "tok"; the live test joins the room with this same uid
        // as its own user.
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        AppFixtures.dropSingleton(ThreadPoolManager.class, "instance");     // pools that earlier tests may have kept busy
        AppFixtures.allowClicks();
        // Set to 1 here as in the other tests of this package, before any screen is built.
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        // Releases the room joined in the live test, so the next test's room service does not keep
        // its state.
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
        // Stops the server started in setUp; each test gets a fresh instance.
        server.shutdown();
    }

    /**
     * Builds an intent for `page` that carries a clan with fid 77, name "Night Owls" and 5
     * members, plus a ClanUserInfo of `userType`. The extra keys are parameters because the pages
     * read different keys ("extra_clan_uinfo" for the edit page, "extra_clan_user_info" for the
     * dissolve page). Both callers pass 2.
     */
    private static Intent clanIntent(Class<?> page, String clanKey, String userKey, int userType) {
        Clan clan = new Clan();
        // The clan's fid reaches the server: the theme test checks fid "77" on
        // family.setFamilyBackground.
        clan.fid = 77;
        clan.familyName = "Night Owls";
        clan.memberNum = 5;
        Clan.ClanUserInfo leader = new Clan.ClanUserInfo();
        leader.type = userType;
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra(clanKey, clan).putExtra(userKey, leader);
    }

    // Following the anchor from the live room's top bar sends the follow, tells the room (notice 0)
    // and turns the follow icon into the fan-group icon.
    @Test
    public void followFromTheLiveTopBar() throws Exception {
        // This follow answer has type 0; the fans-list test answers type 1 and then expects the
        // mutual label.
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":0}}");
        // The shadow puts anchor 5101 and the signed-in user 1001 in the room, so the join
        // callback below has a room to report.
        ShadowLiveRoomJNI.join(5101, "Mia", 1001, "Me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomWrapperActivity.class)
                .putExtra("extra_start_live", false).putExtra("extra_anchor_uid", 5101).putExtra("extra_from", 1);
        // as LiveRoomWrapperActivityTest: libGDX's layer needs OpenGL before the room may resume, so it is started
        LiveRoomWrapperActivity room = Robolectric.buildActivity(LiveRoomWrapperActivity.class, intent).create().start().postCreate(null).get();
        // the room client reports the join (proto callback), which fills the top bar with the anchor
        LiveRoomCallbacks.getInstance().dispatchJsonEvent(new JSONObject().put("method", RoomCallbackType.OnJoinSuccess.ordinal())
                .put("roomId", 5101).put("contriUInfos", "[]").put("propers", new JSONObject()));
        // The anchor's follow icon in the top bar; it stays hidden until the join fills the bar.
        ImageView follow = room.findViewById(R.id.iv_focus_host);
        AppFixtures.waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        // Before the follow the icon is still drawn from ic_focus_host, so the change checked
        // below comes from the click.
        assertEquals(R.drawable.ic_focus_host, shadowOf(follow.getDrawable()).getCreatedFromResId());

        follow.performClick();
        // The follow request names the anchor (5101) as its singerUid.
        assertEquals("5101", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        // The notice reaches the room client after the follow answer arrives, so the test polls
        // for it instead of reading at once.
        AppFixtures.waitUntil(() -> ShadowLiveRoomJNI.find("sendNotify") != null);
        // The shadow records each native call as its name and arguments, here notice 0 with no
        // extra data.
        assertEquals("sendNotify 0 0 null", ShadowLiveRoomJNI.find("sendNotify"));
        AppFixtures.waitUntil(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.ic_cherish_group);
        // The relation cache records the follow, so other screens asking about 5101 see it as
        // followed.
        assertTrue(RelationManager.getInstance().isFocused(5101));
    }

    // A Facebook account already bound elsewhere is refused by the server, and the binding page says so.
    @Test
    public void refusedFacebookBindShowsWhy() throws Exception {
        // The bind call is answered with rescode 302, the refusal the toast below reports.
        answers.put("bind_facebook.php", "{\"rescode\":302}");
        // The binding page's Facebook button needs the SDK initialised before it is clicked.
        AppFixtures.startFacebookSdk();
        AccountBindingActivity binding = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
        binding.findViewById(R.id.activity_account_binding_facebook_btn).performClick();
        binding.onLoginSuccess("fb77", "Ann", "fb-token");     // Facebook's sign-in, as FacebookLoginHelper hands it on
        // The bind request carries the Facebook id handed to onLoginSuccess.
        assertEquals("fb77", AppFixtures.param(AppFixtures.takeRequest(server, "bind_facebook.php"), "fb_id"));
        String bound = HSingApplication.getResString(R.string.this_facebook_had_binded);
        // The toast is posted once the answer is parsed, so the test polls the latest toast for
        // the refusal string.
        AppFixtures.waitUntil(() -> bound.equals(AppFixtures.latestToast()));
        // After a refusal the button must not switch to the already-bound label.
        assertFalse(binding.getString(R.string.already_binding).contentEquals(
                ((TextView) binding.findViewById(R.id.activity_account_binding_facebook_btn)).getText()));
    }

    // A fan's space, opened from the fans list, follows the fan; the fans list under it marks the
    // fan's row as mutual.
    @Test
    public void followInAUserSpaceOverTheFansList() throws Exception {
        // The fan list holds one uid, 5691; its row's name comes from the dispatcher's GetUserInfo
        // reply.
        answers.put("GetFanList", "{\"response_status\":{},\"response_data\":[\"5691\"]}");
        // The user space checks the blacklist before offering a follow; false keeps the follow
        // button usable.
        answers.put("CheckBlackList", "{\"response_status\":{},\"response_data\":false}");
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":1}}");
        FansListActivity fans = Robolectric.buildActivity(FansListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansListActivity.class).putExtra("extra_query_type", 2)).setup().get();
        RecyclerView list = fans.findViewById(R.id.activity_fans_list_ptr_recyclerview);
        // The row exists only after both the fan list and the multi-user lookup answer, hence the
        // wait for the nickname.
        AppFixtures.waitUntil(() -> AppFixtures.row(list, 0) != null && AppFixtures.containsText(AppFixtures.row(list, 0), "Ann"));

        AppFixtures.row(list, 0).performClick();
        // Robolectric records the started intent but does not build the screen, so the test builds
        // the user space from that intent.
        Intent space = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
        UserSpaceActivity user = Robolectric.buildActivity(UserSpaceActivity.class, space).setup().get();
        AppFixtures.waitUntil(() -> AppFixtures.containsText(user.getWindow().getDecorView(), "I sing"));
        user.findViewById(R.id.tv_user_space_focus).performClick();
        // The follow is sent for the fan's uid, 5691, taken from the row that opened the space.
        assertEquals("5691", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        String mutual = fans.getString(R.string.each_focus);
        // The fans list is still alive under the user space and relabels row 0 with the
        // mutual-follow string when the event reaches it.
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.row(list, 0), mutual));
        // The fans list must stay open, so the update comes from the event, not from the list
        // being reopened.
        assertFalse(fans.isFinishing());
    }

    // The leader picks a clan background; the server applies it and the clan's edit page shows it.
    @Test
    public void clanThemeIsApplied() throws Exception {
        // One unlocked background, id 31 named "Starry", not yet used; its name is what the edit
        // page must show at the end.
        answers.put("family.getFamilyBackgrounds", "{\"response_status\":{},\"response_data\":{\"backgrounds\":["
                + "{\"id\":31,\"name\":\"Starry\",\"url\":\"\",\"unlocked\":1,\"used\":0,\"level\":1}]}}");
        // ret 0 is the success answer for applying the background.
        answers.put("family.setFamilyBackground", "{\"response_status\":{},\"response_data\":{\"ret\":0,\"msg\":\"\"}}");
        EditClanActivity edit = Robolectric.buildActivity(EditClanActivity.class,
                clanIntent(EditClanActivity.class, "extra_clan", "extra_clan_uinfo", 2)).setup().get();
        edit.findViewById(R.id.rl_theme).performClick();
        // The theme row starts ClanThemeActivity, which the test builds from the recorded intent.
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ClanThemeActivity.class.getName(), next.getComponent().getClassName());
        ClanThemeActivity themes = Robolectric.buildActivity(ClanThemeActivity.class, next).setup().get();
        RecyclerView grid = themes.findViewById(R.id.rv_clan_bg);
        // The grid fills only after family.getFamilyBackgrounds answers.
        AppFixtures.waitUntil(() -> AppFixtures.row(grid, 0) != null);

        AppFixtures.row(grid, 0).findViewById(R.id.tv_use_clan_bg).performClick();
        RecordedRequest apply = AppFixtures.takeRequest(server, "family.setFamilyBackground");
        // The apply request names the clan passed in by clanIntent, fid 77.
        assertEquals("77", AppFixtures.param(apply, "fid"));
        TextView theme = edit.findViewById(R.id.tv_theme_style);
        // The edit page, still open under the theme page, updates its theme label from the event
        // once the server accepts.
        AppFixtures.waitUntil(() -> "Starry".contentEquals(theme.getText()));
    }

    // The leader hands the clan over to a member picked on the member page; once the server accepts,
    // the dissolve page shows the hand-over in progress to that member.
    @Test
    public void clanIsHandedOver() throws Exception {
        // Only transfer is allowed here, so the transfer button turns enabled while dismiss stays
        // off.
        answers.put("family.showDismissAndTransferStatus",
                "{\"response_status\":{},\"response_data\":{\"fid\":77,\"can_dismiss\":false,\"can_transfer\":true}}");
        // A single candidate, uid 5902, which the scan below looks for by uid.
        answers.put("family.getTransferMembers", "{\"response_status\":{},\"response_data\":{\"users\":["
                + "{\"uid\":5902,\"nick\":\"Eve\",\"type\":0}]}}");
        answers.put("family.createTransferApply", "{\"response_status\":{},\"response_data\":true}");
        ClanDissolveActivity page = Robolectric.buildActivity(ClanDissolveActivity.class,
                clanIntent(ClanDissolveActivity.class, "extra_clan", "extra_clan_user_info", 2)).setup().get();
        View transfer = page.findViewById(R.id.transfer_clan_btn);
        // The button is enabled only after the status answer arrives.
        AppFixtures.waitUntil(transfer::isEnabled);

        transfer.performClick();
        // The dissolve page opens the member chooser for a result; the test builds it from that
        // intent.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        ClanPeopleActivity people = Robolectric.buildActivity(ClanPeopleActivity.class, chooser).setup().get();
        RecyclerView list = people.findViewById(R.id.clan_people_rv);
        // A one-slot array lets the polling lambda hand the found row out, since a lambda may only
        // capture effectively final locals.
        View[] eve = new View[1];
        AppFixtures.waitUntil(() -> {
            // Called for its effect on the list only; its return value is not used.
            AppFixtures.row(list, 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                View info = list.getChildAt(i).findViewById(R.id.clan_people_info_ll);
                // Each row's info view is tagged with its ClanPeople, so the candidate is found by
                // uid 5902 rather than by row position.
                if (info != null && info.getTag() instanceof ClanPeople && ((ClanPeople) info.getTag()).getUid() == 5902) {
                    eve[0] = info;
                }
            }
            return eve[0] != null;
        });
        eve[0].performClick();
        // Picking a member opens a confirm dialog; its OK button returns the pick and closes the
        // chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertTrue(people.isFinishing());
        // Robolectric does not pass results between screens built separately, so the chooser's
        // result code and intent are handed to the dissolve page here.
        shadowOf(page).receiveResult(chooser, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());

        // The transfer apply names the picked member as to_uid.
        assertEquals("5902", AppFixtures.param(AppFixtures.takeRequest(server, "family.createTransferApply"), "to_uid"));
        String sent = page.getString(R.string.send_transfer_apply_success);
        AppFixtures.waitUntil(() -> sent.equals(AppFixtures.latestToast()));
        assertTrue(AppFixtures.containsText(page.findViewById(R.id.transfer_clan_progress_tv), "Eve"));
        // Once an apply is sent, the transfer button is disabled again.
        assertFalse(transfer.isEnabled());
    }

    // Renaming the clan from its space: the editor opened over the clan space says "modify success"
    // and closes, though the clan space under it marks every event handled.
    @Test
    public void renamedClansEditorSaysSoAndCloses() throws Exception {
        // The clan info carries fid 77 and name "Night Owls", and a user type of 2, the value the
        // other clan tests give the leader.
        answers.put("family.getFamilyInfo", "{\"response_status\":{},\"response_data\":{\"familyInfo\":{\"fid\":77,"
                + "\"familyname\":\"Night Owls\",\"member_num\":12,\"levelInfo\":{\"level\":2,\"max_member_num\":50}},"
                + "\"uinfo\":{\"user_status\":2,\"type\":2}}}");
        answers.put("family.updateBaseInfo", "{\"response_status\":{},\"response_data\":true}");
        ClanSpaceActivity space = Robolectric.buildActivity(ClanSpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClanSpaceActivity.class).putExtra("extra_clan_id", 77)).setup().get();
        // Consumes the info request, confirming the space asked for clan 77 before the name is
        // awaited.
        AppFixtures.takeRequest(server, "family.getFamilyInfo");
        AppFixtures.waitUntil(() -> AppFixtures.containsText(space.getWindow().getDecorView(), "Night Owls"));

        // Opening the detail menu first, as the space's action bar would, before the popup item is
        // chosen.
        space.onOptionsItemSelected(new RoboMenuItem(R.id.menu_detail));
        space.onPopupItemClick(null, 4);     // the manage menu's "edit clan", as ClanMenuPopup hands it on
        Intent next = shadowOf(space).getNextStartedActivity();
        assertEquals(EditClanActivity.class.getName(), next.getComponent().getClassName());
        EditClanActivity edit = Robolectric.buildActivity(EditClanActivity.class, next).setup().get();
        // The name row starts EditActivity, built next from the recorded intent.
        edit.findViewById(R.id.name_rl).performClick();
        Intent editor = shadowOf(edit).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        EditActivity name = Robolectric.buildActivity(EditActivity.class, editor).setup().get();
        ((EditText) name.findViewById(R.id.edit_activity_et)).setText("Early Birds");
        // The done item sends family.updateBaseInfo with the text typed above.
        name.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));

        assertEquals("Early Birds", AppFixtures.param(AppFixtures.takeRequest(server, "family.updateBaseInfo"), "familyname"));
        // The editor closes only after the update succeeds, so the test polls for it.
        AppFixtures.waitUntil(name::isFinishing);
        assertTrue(AppFixtures.toastShown(name.getString(R.string.modify_success)));
        // The edit page between the space and the editor also shows the new name.
        assertEquals("Early Birds", ((TextView) edit.findViewById(R.id.clan_name)).getText().toString());
    }
}
