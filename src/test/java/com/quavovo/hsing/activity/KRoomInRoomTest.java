package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.dialog.GiftChallengeDialog;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.room.kroom.KRoomModeDialog;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.views.InputDialog;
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

import java.util.Map;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.gift.KRoomGiftDialog;
import com.quavovo.hsing.utils.UserInfoManager;
import JNI.pack.KMicJNI;
import org.json.JSONArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Jobs inside a K-room, entered as a room card enters it (event 6601), with the room client's native
 * answers played through KRoomEventDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowKRoomJNI.class, KRoomInRoomTest.ShadowRoomServerNames.class, KRoomInRoomTest.ShadowMicClient.class})
public class KRoomInRoomTest {
    /** The device's name lookup: the room servers' names answer with this machine's address. */
    @Implements(SessionUtils.class)
    public static class ShadowRoomServerNames {
        @Implementation
        protected static String resolveIpv4(String host, int tag) {
            return "127.0.0.1";
        }
    }

    /** The mic client's native bridge: the queue it holds, and the songs the app asks it to queue. */
    @Implements(KMicJNI.class)
    public static class ShadowMicClient {
        static String queue;
        static final List<String> joins = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static String getItemList() {
            return queue;
        }

        @Implementation
        protected static boolean joinQueue(int songId, int seconds, String name, String lyricUrl, int type, String text, String url,
                                           String songType, String singer, String orig, String lyricId) {
            joins.add("joinQueue " + songId + " " + name + " " + type);
            return true;
        }
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of()));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        FileUtil.createFolders();               // as StartActivity does
        HSingApplication.activityCount = 1;
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        // Earlier tests' rooms: their handler, dialogs and the room clients' listeners.
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");
        AppFixtures.dropSingleton(KRoomDialogManager.class, "instance");
        AppFixtures.dropSingleton(KRoomEventDispatcher.class, "INSTANCE");
        AppFixtures.dropSingleton(KMicEventDispatcher.class, "instance");
        KRoomHandler.getInstance();
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":2002,\"propers\":{}}", 1001);
        ShadowKRoomJNI.users.put(1001, "{\"uid\":1001,\"nick\":\"me\"}");
        ShadowKRoomJNI.owner = "{\"uid\":2002,\"nick\":\"owner\"}";
        ShadowKRoomJNI.users.put(2002, ShadowKRoomJNI.owner);
        ShadowMicClient.queue = null;
        ShadowMicClient.joins.clear();
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.balance = 100;
        UserInfoManager.getInstance().updateUserInfo(me);
    }

    @After
    public void tearDown() throws Exception {
        AppFixtures.allowClicks();
        server.shutdown();
    }

    /** Taps a room card: event 6601 with the room, then the room screen the app starts for it. */
    private KRoomWrapperActivity enterRoom(String roomJson) throws Exception {
        KRoom room = KRoom.parseToKRoom(new JSONObject(roomJson));
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_kroom_info", room);
        EventBus.EventMessage msg = new EventBus.EventMessage(6601);
        msg.data = room;
        msg.extra = bundle;
        EventBus.getInstance().post(msg);
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        KRoomWrapperActivity activity = Robolectric.buildActivity(KRoomWrapperActivity.class, intent).create().start().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A message from the room client, as it hands them on. */
    private static void play(String json) throws Exception {
        KRoomEventDispatcher.getInstance().dispatchMessage(new JSONObject(json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The room client's answer that the join is done (the room's properties). */
    private static void joined() throws Exception {
        play("{\"method\":600,\"roomId\":5001,\"propers\":{}}");
    }

    /** The mic client's answer that a queue item changed; the queue it holds is then read. */
    private static void micQueue(String items) throws Exception {
        ShadowMicClient.queue = new JSONObject().put("itemlist", items).toString();
        JSONObject first = new JSONArray(items).getJSONObject(0);
        KMicEventDispatcher.getInstance().handleMessage(new JSONObject().put("method", 701).put("kMicItem", first.toString()).put("order", 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under root that shows the text (a list item's text, a button's word). */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a gift in the open gift panel (its list tells the panel by event 6501) and sends it. */
    private static void sendGift(KRoomGiftDialog panel, int giftId, int count) {
        FriendsSongMenuGiftItem gift = new FriendsSongMenuGiftItem();
        gift.mId = giftId;
        gift.mPrice = 10;
        gift.mName = "rose";
        gift.type = 1;
        EventBus.EventMessage picked = new EventBus.EventMessage(6501);
        picked.value = count;
        picked.extra = gift;
        EventBus.getInstance().post(picked);
        panel.onClick(panel.getContentView().findViewById(R.id.bottom_layout_send_gift_tv));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Issue 18 (J50): a locked room refuses the join without its password (rescode 4); the user is asked
    // for it, and the room is joined again with the typed one, which is kept for the room once joined.
    @Test
    public void aLockedRoomAsksForItsPasswordAndJoinsWithIt() throws Exception {
        enterRoom("{\"rid\":5001,\"rname\":\"Locked\",\"room_type\":\"ktv\",\"owner\":2002,\"type\":2}");
        AppFixtures.waitUntil(() -> ShadowKRoomJNI.calls.contains("joinRoom 5001 null"));

        play("{\"method\":601,\"roomId\":5001,\"rescode\":4,\"reason\":\"password\"}");
        assertEquals(HSingApplication.getResString(R.string.kroom_pwd_err_input_again), AppFixtures.latestToast());
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof InputDialog && input.isShowing());
        ((EditText) input.findViewById(R.id.input_dialog_edit)).setText("2468");
        input.findViewById(R.id.input_dialog_send).performClick();
        AppFixtures.waitUntil(() -> ShadowKRoomJNI.calls.contains("joinRoom 5001 2468"));

        play("{\"method\":600,\"roomId\":5001,\"propers\":{}}");
        assertEquals("2468", AppPrefs.getInstance().getKroomPassword(5001));
    }

    // Issue 18 (J55): once the room is joined, the chat bar's gift button opens the room's gift panel, and
    // a gift picked there goes to the singer on the mic.
    @Test
    public void theGiftButtonOpensThePanelAndAGiftGoesToTheSinger() throws Exception {
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();
        micQueue("[{\"id\":31,\"uid\":2002,\"song\":77,\"propers\":{}}]");
        ShadowKRoomJNI.calls.clear();

        activity.findViewById(R.id.gift_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomGiftDialog panel = KRoomDialogManager.getInstance().getGiftPopup();
        assertNotNull(panel);
        assertTrue(panel.isShowing());
        sendGift(panel, 7, 2);
        assertEquals(List.of("sendGift 7 x2 to 2002"), ShadowKRoomJNI.calls);
    }

    // Issue 18 (J56): "Gift challenge" on the chat bar's mode sheet opens the challenge settings, and
    // switching it on with a typed score hands the challenge (time, score) to the room client.
    @Test
    public void aGiftChallengeIsSetFromTheModeSheet() throws Exception {
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":1001}");
        joined();
        activity.findViewById(14).performClick();     // the chat bar's mode button
        shadowOf(Looper.getMainLooper()).idle();
        KRoomModeDialog modes = (KRoomModeDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof KRoomModeDialog).findFirst().get();
        // The free-mic page's row: free mic, then the gift challenge. Laid out on a phone's screen.
        View list = withText(modes.getDialog().getWindow().getDecorView(), HSingApplication.getAppString(R.string.kroom_mode_freedom_mic));
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        ((RecyclerView) list).scrollToPosition(1);      // a row that scrolls sideways
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View challengeItem = ((RecyclerView) list).findViewHolderForAdapterPosition(1).itemView;
        assertNotNull(withText(challengeItem, HSingApplication.getAppString(R.string.gift_challenge)));
        challengeItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof GiftChallengeDialog && settings.isShowing());
        ShadowKRoomJNI.calls.clear();
        ((EditText) settings.findViewById(R.id.gift_challenger_score2)).setText("500");
        settings.findViewById(R.id.gift_challenger_open_click).performClick();
        assertEquals(List.of("setGiftChallenge 1 30 500"), ShadowKRoomJNI.calls);
        assertFalse(settings.isShowing());
    }
}
