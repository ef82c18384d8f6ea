package com.quavovo.hsing.room.kroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.KRoomWrapperActivity;
import com.quavovo.hsing.dialog.ControlScreenDialog;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ControlScreenView;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import JNI.pack.KRadioJNI;
import JNI.pack.RoomRouter;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Taking a radio room's screen, entered as a room card enters it (event 6601), with the radio client's answers
 * played through KRoomEventDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadioScreenControlTest.RadioClient.class)
public class RadioScreenControlTest {
    private static final String HOST = "{\"uid\":2002,\"nick\":\"Host\",\"name\":\"Host\",\"propers\":{\"room_anchor\":\"1\"}}";

    /** The radio client's native bridge: what the joined client holds (the room, the members), and the gifts it is handed. */
    @Implements(KRadioJNI.class)
    public static class RadioClient {
        static final List<String> calls = new ArrayList<>();

        @Implementation protected static String getRoomInfo() { return "{\"roomId\":630,\"owner\":2002,\"name\":\"Talk\",\"propers\":{}}"; }
        @Implementation protected static int getMyUid() { return 1001; }
        @Implementation protected static String getOwner() { return HOST; }
        @Implementation protected static String getUserInfo(int uid) { return uid == 2002 ? HOST : "{\"uid\":1001,\"nick\":\"Me\"}"; }
        @Implementation public static void joinRoom(String server, int port, int uid, String device, String nick, String avatar, int rid, String password) { calls.add("joinRoom " + rid); }

        /** Records the gift's id, its count and its receiver, in the places where RoomRouter hands them on. */
        @Implementation
        protected static boolean sendGift(int giftId, String sender_id, String sender_name, int sender_identity, String receiver_ids,
                                          String msg, int msg_type, int quantity, int scenario, String biz_seq, String receiver_snames, String gift_params, String coin_package,
                                          String redpaid_package, String bundle_package, String bar_package, String lucky_package, String extra, String scheme, String text_content,
                                          String country, String app, String extra_gifts, String price, String color_effect, String luckyValue, String inVideoBarrage) {
            return calls.add("sendGift " + giftId + " x" + msg_type + " to " + quantity);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private String radioHost;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("GetNewGiftList",
                "{\"response_status\":{},\"response_data\":{\"free\":[{\"id\":77,\"name\":\"Big screen\",\"price\":20,\"global\":1,\"currency\":\"coin\"}],\"pay\":[]}}",
                "KTV.getOwnerKTVRoom", "{\"response_status\":{},\"response_data\":[{\"rid\":630,\"room_type\":\"radio\"}]}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.allowClicks();
        AppFixtures.forgetEventListeners();
        AppFixtures.startFacebookSdk();
        // Earlier tests' rooms: their handler, managers and the room clients' listeners.
        AppFixtures.dropSingleton(RoomManager.class, "instance");
        AppFixtures.dropSingleton(GiftManager.class, "instance");
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");
        AppFixtures.dropSingleton(KRoomDialogManager.class, "instance");
        AppFixtures.dropSingleton(KRoomEventDispatcher.class, "INSTANCE");
        AppFixtures.dropSingleton(KMicEventDispatcher.class, "instance");
        KRoomHandler.getInstance();
        RoomRouter.setMode(0);
        radioHost = UrlConfig.radioHost;
        UrlConfig.radioHost = "localhost";     // the radio server's address resolves here
        RadioClient.calls.clear();
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.balance = 100;
        UserInfoManager.getInstance().updateUserInfo(me);
    }

    @After
    public void tearDown() throws Exception {
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        ControlScreenView.giftItem = null;
        UrlConfig.radioHost = radioHost;
        RoomRouter.setMode(0);
        AppFixtures.forgetEventListeners();
        server.shutdown();
    }

    /** A message from the radio client. */
    private static void client(String json) throws Exception {
        KRoomEventDispatcher.getInstance().dispatchMessage(new JSONObject(json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Issue 26 (J71): a listener in a radio room where the host is live and someone holds the screen with 2 gifts
    // taps the screen bar: the dialog asks for 3 screen gifts for the host, and "Give" with its confirm sends them.
    @Test
    public void theScreenBarsGiveSendsTheScreenGiftsToTheHost() throws Exception {
        Intent[] next = {AppFixtures.tapRoomCard("{\"rid\":630,\"rname\":\"Talk\",\"room_type\":\"radio\",\"owner\":2002}")};
        AppFixtures.waitUntil(() -> next[0] != null || (next[0] = shadowOf(HSingApplication.getInstance()).getNextStartedActivity()) != null);
        KRoomWrapperActivity activity = Robolectric.buildActivity(KRoomWrapperActivity.class, next[0]).create().start().get();
        AppFixtures.waitUntil(() -> RadioClient.calls.contains("joinRoom 630"));
        client("{\"method\":600,\"roomId\":630,\"propers\":{}}");
        client("{\"method\":631,\"ainfo\":" + HOST + ",\"dynamicKey\":\"k\",\"tagName\":\"Music\",\"channel\":\"c630\",\"title\":\"Night songs\",\"propers\":{\"mode\":0}}");
        client("{\"method\":657,\"rid\":631,\"from\":3003,\"fromNick\":\"Ann\",\"to\":4004,\"toNick\":\"Bo\",\"gid\":77,\"gnum\":2,\"charm\":40,"
                + "\"ts\":0,\"duration\":60,\"gname\":\"Big screen\",\"fromAvatar\":\"\",\"toAvatar\":\"\",\"gurl\":\"\"}");

        activity.findViewById(R.id.control_screen_state2).performClick();
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ControlScreenDialog);
        Dialog control = ShadowDialog.getLatestDialog();
        assertEquals("x3", ((TextView) control.findViewById(R.id.control_screen_gift_tv3)).getText().toString());
        RadioClient.calls.clear();
        control.findViewById(R.id.control_screen_control).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sendGift 77 x3 to 2002"), RadioClient.calls);
    }
}
