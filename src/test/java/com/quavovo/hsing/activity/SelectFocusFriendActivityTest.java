/*
 * A single Robolectric test shares a clan to a friend through the friend-picking screen. A
 * MockWebServer answers with the friend list (uid 5801) and that user's info (nick Dee).
 * RelationManager loads the friend list first and the test waits for it, so the screen has a
 * friend to show when it opens. After a row is tapped and the dialog is confirmed, the test reads
 * the stored IM messages for 5801 and checks the started chat intent.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.RelationManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SelectFocusFriendActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("GetFriendList", "{\"response_status\":{},\"response_data\":[\"5801\"]}");
        answers.put("GetUserInfo", "{\"response_status\":{},\"response_data\":[{\"uid\":5801,\"nick\":\"Dee\"}]}");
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

    // Sharing a clan to a friend lists the user's friends; picking one and confirming sends the clan card to that
    // friend over IM (offline here: stored for a resend) and opens the chat with the friend.
    @Test
    public void clanIsSharedToAPickedFriend() throws Exception {
        // The relation list must contain 5801 before the screen is built.
        RelationManager.getInstance().requestListByType(3);
        AppFixtures.waitUntil(() -> RelationManager.getInstance().getFriendUidList().contains(5801));
        Clan clan = new Clan();
        clan.fid = 77;
        clan.familyName = "Night Owls";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFocusFriendActivity.class);
        // The screen reads select_type and the Clan extra; the clan's name is what the sent card
        // must contain.
        intent.putExtra("select_type", 7);
        intent.putExtra("extra_clan", clan);
        SelectFocusFriendActivity activity = Robolectric.buildActivity(SelectFocusFriendActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.focus_friend_recyclerview);
        AppFixtures.waitUntil(() -> AppFixtures.row(list, 0) != null && AppFixtures.containsText(AppFixtures.row(list, 0), "Dee"));

        // Tapping the row brings up a confirm dialog, and its OK button sends the card.
        AppFixtures.row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        ArrayList<IMMessage> sent = new ArrayList<>();
        // The stored messages for 5801 are read into sent; with no IM connection, the card is kept
        // there.
        IMMessageDbHelper.getInstance(HSingApplication.getInstance()).queryMessages(0, 5801, 20, 0, sent);
        assertEquals(1, sent.size());
        // The single message must have type 64, and its body must carry the clan name.
        assertEquals(64, sent.get(0).type);
        assertTrue(sent.get(0).body.contains("Night Owls"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(5801, chat.getIntExtra("opposite_uid", 0));
        // The picking screen finishes once the chat has been opened.
        assertTrue(activity.isFinishing());
    }
}
