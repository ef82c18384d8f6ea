/*
 * Robolectric tests of the clan dissolve page as a clan leader sees it, run against a
 * MockWebServer whose canned answers come from a map the tests can change. open() starts the page
 * for clan 77 and waits for its status request. The status answer decides which of the dissolve
 * and hand-over buttons are enabled and whether hand-over progress shows. One test dissolves the
 * clan after the confirmation dialog and checks the page's result; the other shows a pending
 * hand-over, cancels it through the link in its progress text, and checks the buttons against the
 * next status answer.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.testing.AppFixtures;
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

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ClanDissolveActivityTest {
    private MockWebServer server;
    /**
     * Kept as a field so a test can put a new answer for a method before opening the page or
     * between steps, as the hand-over test does twice.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Default status: the clan may be dissolved but not handed over.
        answers.put("family.showDismissAndTransferStatus",
                "{\"response_status\":{},\"response_data\":{\"fid\":77,\"can_dismiss\":true,\"can_transfer\":false}}");
        answers.put("family.dismissFamily", "{\"response_status\":{},\"response_data\":true}");
        answers.put("family.cancelTransfer", "{\"response_status\":{},\"response_data\":true}");
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The clan leader's dissolve page asks the server what the clan may do (here: dissolve, not hand over);
    // dissolving after the confirmation sends it, and the page closes with the dissolved result for the clan space.
    private ClanDissolveActivity open() throws Exception {
        // Clan fid 77 is the value that the status, dissolve and cancel requests must carry; the
        // user info keeps its defaults.
        Clan clan = new Clan();
        clan.fid = 77;
        clan.memberNum = 5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClanDissolveActivity.class);
        intent.putExtra("extra_clan", clan);
        intent.putExtra("extra_clan_user_info", new Clan.ClanUserInfo());
        ClanDissolveActivity activity = Robolectric.buildActivity(ClanDissolveActivity.class, intent).setup().get();
        // Returns only after the page has sent its first status request, so each test starts from
        // a known point.
        AppFixtures.takeRequest(server, "family.showDismissAndTransferStatus");
        return activity;
    }

    @Test
    public void leaderDissolvesTheClan() throws Exception {
        ClanDissolveActivity activity = open();
        View transfer = activity.findViewById(R.id.transfer_clan_btn);
        // The hand-over button is off because can_transfer is false, and a request count of 1
        // means only the status request has reached the server so far.
        AppFixtures.waitUntil(() -> !transfer.isEnabled() && server.getRequestCount() == 1);
        View dissolve = activity.findViewById(R.id.dissolve_clan_btn);
        assertTrue(dissolve.isEnabled());
        // no hand-over is pending, so its progress is not shown
        assertEquals(View.GONE, activity.findViewById(R.id.transfer_clan_progress_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.transfer_clan_progress_tip_tv).getVisibility());

        dissolve.performClick();
        // Confirms in the bottom dialog that the dissolve click opened; only then does the dismiss
        // request go out.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "family.dismissFamily"), "fid"));
        AppFixtures.waitUntil(activity::isFinishing);
        // The page finishes with result code 6 set for its caller.
        assertEquals(6, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.dissolve_clan_success), AppFixtures.latestToast());
    }

    // While a hand-over waits for the new leader, the page shows its progress with that member's name, ending
    // with the cancel link; tapping it asks first, then cancels the hand-over on the server, and the buttons follow
    // what the server then allows.
    @Test
    public void pendingHandOverShowsItsProgress() throws Exception {
        // Replaces the default before open() with a transfer_log whose status is "2" and the new
        // leader's nick Mia, and with no can_dismiss or can_transfer flags.
        answers.put("family.showDismissAndTransferStatus", "{\"response_status\":{},\"response_data\":{\"fid\":77,"
                + "\"transfer_log\":{\"status\":\"2\"},\"uinfo\":{\"nick\":\"Mia\"}}}");
        ClanDissolveActivity activity = open();
        TextView progress = activity.findViewById(R.id.transfer_clan_progress_tv);
        AppFixtures.waitUntil(() -> progress.getVisibility() == View.VISIBLE);
        assertTrue(progress.getText().toString().contains("Mia"));
        // No raw %s left in the text means the nick was formatted into the progress message.
        assertFalse(progress.getText().toString().contains("%s"));
        assertTrue(progress.getText().toString().endsWith(activity.getString(R.string.cancel_transfer_clan)));

        Spanned text = (Spanned) progress.getText();
        // Takes the clickable span over the last character, which is the cancel link the text ends
        // with, and calls it as a tap would.
        text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(progress);
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
        // The first step is a confirmation dialog, not the cancel request.
        assertEquals(activity.getString(R.string.cancel_transfer_clan_dialog_tip), ask.getText().toString());
        // once cancelled, the server reports no pending hand-over and what the clan may do now
        answers.put("family.showDismissAndTransferStatus", "{\"response_status\":{},\"response_data\":{\"fid\":77,"
                + "\"can_dismiss\":false,\"can_transfer\":true,\"transfer_log\":{\"status\":\"3\"}}}");
        // Confirming sends the cancel request; the status fetched afterwards gets the answer put
        // just above.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "family.cancelTransfer"), "fid"));
        // The progress text hides, and the buttons follow the new answer: can_transfer true
        // enables hand-over, can_dismiss false disables dissolve.
        AppFixtures.waitUntil(() -> progress.getVisibility() == View.GONE);
        View transfer = activity.findViewById(R.id.transfer_clan_btn);
        AppFixtures.waitUntil(transfer::isEnabled);
        assertFalse(activity.findViewById(R.id.dissolve_clan_btn).isEnabled());
    }
}
