/*
 * Exercises the clan call dialog against a local mock server. setUp starts the server, points the
 * app at it and signs in. Each test scripts the two endpoint replies with answerCall, opens the
 * dialog for a clan at a chosen level, and then checks the request params and the dialog's state.
 * Showing the dialog always triggers a family.getFamilyCallNum request for the clan's fid, so each
 * test takes that request before it looks at the dialog.
 */
package com.quavovo.hsing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ClanKeyCallDialogTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        // Counts one running activity, as if the launcher had already started.
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The dispatcher answers by method name. The call-count request always reports callNum 2,
     * while the call reply varies per test.
     */
    private void answerCall(String callReply) {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "family.getFamilyCallNum", "{\"response_status\":{},\"response_data\":{\"callNum\":2}}",
                "family.callFamilyMember", callReply)));
    }

    private ClanKeyCallDialog show(int level) throws Exception {
        // The clan JSON carries fid 77 and the given level. Level 10 enables sending and level 9
        // does not, as the tests below show.
        Clan clan = Clan.parseFromJson(new JSONObject("{\"fid\":77,\"levelInfo\":{\"level\":" + level + "}}"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As the room's more menu shows it: the room's id, its field hidden, from 1.
        ClanKeyCallDialog dialog = ClanKeyCallDialog.Companion.newInstance(clan, 5001, false, 1);
        dialog.show(host.getSupportFragmentManager(), "ClanKeyCallDialog");
        // DialogFragment.show only schedules the fragment transaction, so it is run now; without
        // this, requireView would fail in the test body.
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    // A level-10 clan's leader calls the members into the room with a message.
    @Test
    public void callsClanMembersIntoTheRoom() throws Exception {
        answerCall("{\"response_status\":{},\"response_data\":{\"ret\":1,\"msg\":\"ok\"}}");
        ClanKeyCallDialog dialog = show(10);
        // The count request names the clan by its fid, 77 in this case.
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "family.getFamilyCallNum"), "fid"));
        TextView tip = dialog.requireView().findViewById(R.id.tip);
        // Waits until the tip shows the callNum of 2 from the reply, which means the count request
        // has been handled.
        AppFixtures.waitUntil(() -> tip.getText().toString().contains("2"));

        ((EditText) dialog.requireView().findViewById(R.id.et_content)).setText("Sing with us");
        TextView send = dialog.requireView().findViewById(R.id.send);
        // A level-10 clan with a non-empty message has an enabled send button.
        assertTrue(send.isEnabled());
        send.performClick();
        RecordedRequest call = AppFixtures.takeRequest(server, "family.callFamilyMember");
        assertEquals("Sing with us", AppFixtures.param(call, "msg"));
        // rid is the room id 5001 that was passed to newInstance.
        assertEquals("5001", AppFixtures.param(call, "rid"));
        assertEquals("77", AppFixtures.param(call, "fid"));
        // A reply with ret 1 dismisses the fragment, after which getDialog returns null.
        AppFixtures.waitUntil(() -> dialog.getDialog() == null);
        assertEquals(HSingApplication.getStringById(R.string.clan_key_call_tip3), AppFixtures.latestToast());
    }

    // Below clan level 10 the call can't be sent, whatever is typed.
    @Test
    public void lowLevelClanCannotCall() throws Exception {
        // This test never sends a call, so the reply is a bare object.
        answerCall("{}");
        ClanKeyCallDialog dialog = show(9);
        // The count request is made even for a level-9 clan.
        AppFixtures.takeRequest(server, "family.getFamilyCallNum");
        ((EditText) dialog.requireView().findViewById(R.id.et_content)).setText("Sing with us");
        // Send stays disabled even with text entered, because the clan's level is below 10.
        assertFalse(dialog.requireView().findViewById(R.id.send).isEnabled());
        assertEquals(HSingApplication.getStringById(R.string.clan_key_call_tip1),
                ((TextView) dialog.requireView().findViewById(R.id.tip)).getText().toString());
    }

    // A call the server doesn't confirm leaves the dialog open, with no success toast.
    @Test
    public void unconfirmedCallKeepsTheDialogOpen() throws Exception {
        // ret 0 marks the call as not confirmed; the "limit" msg is the server's reason.
        answerCall("{\"response_status\":{},\"response_data\":{\"ret\":0,\"msg\":\"limit\"}}");
        ClanKeyCallDialog dialog = show(10);
        AppFixtures.takeRequest(server, "family.getFamilyCallNum");
        TextView tip = dialog.requireView().findViewById(R.id.tip);
        AppFixtures.waitUntil(() -> tip.getText().toString().contains("2"));
        ((EditText) dialog.requireView().findViewById(R.id.et_content)).setText("Sing with us");
        dialog.requireView().findViewById(R.id.send).performClick();
        AppFixtures.takeRequest(server, "family.callFamilyMember");
        View loading = dialog.requireView().findViewById(R.id.loading_view);
        // The loading view hides once the reply has been handled, so waiting for that is enough to
        // test what follows.
        AppFixtures.waitUntil(() -> loading.getVisibility() != View.VISIBLE);
        assertTrue(dialog.getDialog().isShowing());
        // The latest toast may hold the server's msg, but it must not be the success text.
        assertNotEquals(HSingApplication.getStringById(R.string.clan_key_call_tip3), AppFixtures.latestToast());
    }

    // The open dialog comes back when its screen is recreated (a rotation), with the clan it was opened for.
    @Test
    public void dialogSurvivesTheScreenBeingRecreated() throws Exception {
        answerCall("{}");
        Clan clan = Clan.parseFromJson(new JSONObject("{\"fid\":77,\"levelInfo\":{\"level\":10}}"));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ClanKeyCallDialog.Companion.newInstance(clan, 5001, false, 1).show(host.get().getSupportFragmentManager(), "ClanKeyCallDialog");
        host.get().getSupportFragmentManager().executePendingTransactions();
        AppFixtures.takeRequest(server, "family.getFamilyCallNum");

        // recreate tears the activity down and rebuilds it, and the fragment manager restores the
        // dialog under its tag.
        host.recreate();
        ClanKeyCallDialog restored = (ClanKeyCallDialog) host.get().getSupportFragmentManager().findFragmentByTag("ClanKeyCallDialog");
        assertTrue(restored.getDialog().isShowing());
        // The restored dialog asks for the count again with fid 77, which shows the clan survived
        // the recreation.
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "family.getFamilyCallNum"), "fid"));
    }
}
