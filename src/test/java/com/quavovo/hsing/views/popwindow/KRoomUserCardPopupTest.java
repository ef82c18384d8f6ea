/*
 * Opens a KRoomUserCardPopup for a singer in a room the signed-in user does not own, with a
 * MockWebServer answering the profile and follow calls. It wires the load and action listeners the
 * way the room does, then follows the profile request, the displayed fields, the follow request
 * and the text of the follow button. Finally it checks that the comment action is passed to the
 * listener.
 */
package com.quavovo.hsing.views.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ResourceHelper;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class KRoomUserCardPopupTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // One fixed reply per method name, so every GetUserInfo request gets the singer's profile,
        // including the card's lookup of the user's own profile.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":7301,\"nick\":\"Singer B\",\"sign\":\"Hello there\",\"fansNum\":12}}",
                "FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":0}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        // User 1001 enters room 5001, which user 2002 owns, so the card is seen from a guest's
        // side.
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":2002}", 1001);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Tapping a singer in the room opens their card, loads their profile, and follows them;
    // the reply action goes back to the room.
    @Test
    public void opensASingersCardAndFollows() throws Exception {
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KRoomUserCardPopup card = new KRoomUserCardPopup(room);
        List<Integer> actions = new ArrayList<>();
        // As the room wires it: the card shows once loading starts, and actions go to the room.
        card.setLoadListener(card::show);
        card.setActionListener((id, user) -> actions.add(id));
        // Only uid and nick are given, and the rest of the profile must come from the server.
        card.loadUserInfo(new Gson().fromJson("{\"uid\":7301,\"nick\":\"Singer B\"}", KRoomUserInfo.class));
        // Checked at once after loadUserInfo: the load listener has already shown the card.
        assertTrue(card.isShowing());

        // The singer's full profile is asked for (the card also looks up the user's own).
        while (!"7301".equals(AppFixtures.param(AppFixtures.takeRequest(server, "GetUserInfo"), "uid"))) {
        }
        TextView desc = card.findViewById(R.id.kroom_card_desc_tv);
        // The sign text arrives with the asynchronous reply, so the test polls for it.
        AppFixtures.waitUntil(() -> "Hello there".equals(desc.getText().toString()));
        // fansNum 12 from the reply is shown as plain text.
        assertEquals("12", ((TextView) card.findViewById(R.id.kroom_card_fans_tv)).getText().toString());

        TextView focus = card.findViewById(R.id.kroom_card_focus_tv);
        focus.performClick();
        // The follow request names the singer through singerUid.
        assertEquals("7301", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        String followed = ResourceHelper.getInstance().getString(R.string.already_focus);
        // After FocusExt answers with result true, the button's text changes to the
        // already-followed string.
        AppFixtures.waitUntil(() -> followed.equals(focus.getText().toString()));

        card.findViewById(R.id.kroom_card_comment_tv).performClick();
        // The listener receives the id of the tapped view, and exactly one action has been
        // recorded.
        assertEquals(List.of(R.id.kroom_card_comment_tv), actions);
    }
}
