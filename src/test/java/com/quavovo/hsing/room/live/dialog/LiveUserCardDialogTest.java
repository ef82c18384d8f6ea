/*
 * Covers the member card dialog from both sides of a live room: a viewer who gets the member's
 * live gift counts from a MockWebServer and reports the member, and the anchor who mutes the
 * member through the manage menu. openCard signs in, joins the room through ShadowLiveRoomJNI,
 * adds the member's record, builds the activity, starts LiveRoomService and a LiveDialogHelper,
 * then posts the card type with the member's info and waits for the dialog. tearDown closes the
 * activity before releasing the service and resetting the shadow and server.
 */
package com.quavovo.hsing.room.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LiveRoomUserBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import JNI.pack.LiveRoomJNI;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveUserCardDialogTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    /**
     * Kept past openCard so tearDown can pause, stop and destroy the activity; stays null if a
     * test never opened a card.
     */
    private org.robolectric.android.controller.ActivityController<FragmentActivity> host;
    private FragmentActivity room;

    @Before
    public void setUp() throws Exception {
        // Sign-in happens in openCard instead, because each test signs in as a different user.
        ShadowLiveRoomJNI.reset();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        // closing the room closes its dialogs, so the card stops listening for follow results
        if (host != null) {
            host.pause().stop().destroy();
        }
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
        server.shutdown();
    }

    /** Taps a member in the room: the room posts the member's card (as LiveTopView does) and its dialog helper shows it. */
    private LiveRoomUserBinding openCard(int me, int anchor, int member) {
        AppFixtures.signIn(me, "tok");
        HSingApplication.activityCount = 1;
        // When me equals anchor only the anchor record (role 500) is stored; otherwise me is also
        // stored with role 10.
        ShadowLiveRoomJNI.join(anchor, "Mia", me, "Me");
        ShadowLiveRoomJNI.users.put(member, ShadowLiveRoomJNI.member(member, "Sam", 10));
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        room = host.get();
        LiveRoomService.instance.init();
        new LiveDialogHelper(room);
        new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveRoomResultViewModel.class)
                .postResult(LiveDialogHelper.userCardType, LiveRoomJNI.getRoomUserInfo(member));
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveUserCardDialog") != null);
        LiveUserCardDialog card = (LiveUserCardDialog) room.getSupportFragmentManager().findFragmentByTag("LiveUserCardDialog");
        return DataBindingUtil.getBinding(card.getView());
    }

    // A viewer opens a member's card: the live gift counts come from the server, and the card's button reports the member
    @Test
    public void viewerReportsMember() throws Exception {
        // The ext block gives the member's live gift counts, 12 sent and 7 received, which the
        // card shows.
        answers.put("Live.getUserInfo", "{\"response_status\":{},\"response_data\":{\"uinfo\":{\"uid\":6002,\"nick\":\"Sam\"},"
                + "\"ext\":{\"live_send_gift\":12,\"live_recv_gift\":7}}}");
        // User 3902 is neither the anchor 5001 nor the member, so the card opens for a viewer.
        LiveRoomUserBinding card = openCard(3902, 5001, 6002);

        assertEquals("6002", AppFixtures.param(AppFixtures.takeRequest(server, "Live.getUserInfo"), "uid"));
        // Polls until the server's answer has reached the sent counter; the received counter is
        // set by then.
        AppFixtures.waitUntil(() -> "12".equals(card.sendHoneyTv.getText().toString()));
        assertEquals("7", card.receiveHoneyTv.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.report), card.kroomCardManagerTv.getText().toString());

        card.kroomCardManagerTv.performClick();
        // The report button starts the web view activity; its intent carries the report URL and
        // the member uid 6002.
        Intent report = shadowOf(room).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(UrlConfig.reportUrl, report.getStringExtra("base_webview_url"));
        assertEquals(6002, report.getIntExtra("extra_uid", 0));
    }

    // The anchor manages a member from the card: the member menu's "ban to post" mutes the member (role 2000)
    @Test
    public void anchorMutesMember() throws Exception {
        // Signed in as the anchor 5001, the same button reads "manager" instead of "report".
        LiveRoomUserBinding card = openCard(5001, 5001, 6002);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.manager), card.kroomCardManagerTv.getText().toString());

        card.kroomCardManagerTv.performClick();
        // The member menu is a plain Dialog, so it is found as the latest one ShadowDialog saw
        // showing.
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = findList(menu.getWindow().getDecorView());
        String ban = RuntimeEnvironment.getApplication().getString(R.string.ban_to_post);
        // Each row is built fresh with a null convert view, and every row whose text contains the
        // ban label is clicked; the loop doesn't stop at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (textOf(list.getAdapter().getView(i, null, list)).contains(ban)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // Muting is recorded as setRole with member 6002 and role 2000.
        assertEquals("setRole 6002 2000", ShadowLiveRoomJNI.find("setRole"));
    }

    /**
     * Flattens a view's text: a TextView gives its own text, a ViewGroup joins its children's text
     * each followed by '|', and any other view gives an empty string, so an icon then a TextView
     * "Ban" yields "|Ban|".
     */
    private static String textOf(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((android.view.ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return text.toString();
    }

    /**
     * Depth-first search in child order for the first ListView under the view; returns null when
     * there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
