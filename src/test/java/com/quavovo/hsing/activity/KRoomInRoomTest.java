package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.dialog.ClanKeyCallDialog;
import com.quavovo.hsing.dialog.GiftChallengeDialog;
import com.quavovo.hsing.dialog.RoomExitPopup;
import com.quavovo.hsing.dialog.SendHongbaoDialog;
import com.quavovo.hsing.dialog.SupportSingerDialog;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.fragment.OpenRoomRedEnvelopeFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.gift.KRoomGiftDialog;
import com.quavovo.hsing.room.kroom.KRoomChatBottomView;
import com.quavovo.hsing.room.kroom.KRoomEmojiDialog;
import com.quavovo.hsing.room.kroom.KRoomModeDialog;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.gift.GiftInputGridView;
import com.quavovo.hsing.ui.songfriends.SharePopupWindow;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.CarResourceManager;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.SingConfirmDialog;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.InputDialog;
import com.quavovo.hsing.views.KRoomBagEmojiGridView;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.MiniKroomView;
import com.quavovo.hsing.views.popwindow.KRoomMorePopup;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;
import com.valtemex.hsing.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import JNI.pack.KMicJNI;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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

    /** The mic client's native bridge: the queue it holds, and what the app asks of it (sing, remove, leave). */
    @Implements(KMicJNI.class)
    public static class ShadowMicClient {
        static String queue;
        static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static String getItemList() {
            return queue;
        }

        @Implementation
        protected static String getPKItems() {
            return "[]";
        }

        @Implementation
        protected static boolean joinQueue(int songId, int seconds, String name, String lyricUrl, int type, String text,
                                           String songUrl, String songType, String singer, String orig, String lyricId) {
            calls.add("joinQueue " + songId + " " + seconds + " " + name);
            return true;
        }

        @Implementation
        protected static boolean changeTime(int itemId, int time) {
            calls.add("changeTime " + itemId + " " + time);
            return true;
        }

        @Implementation
        protected static boolean removeItem(int itemId, int reason) {
            calls.add("removeItem " + itemId + " " + reason);
            return true;
        }

        @Implementation
        protected static boolean leaveQueue() {
            return calls.add("leaveQueue");
        }
    }

    private final MockWebServer server = new MockWebServer();
    /** The main screen, where a test needs it behind the room (the room's bubble shows over it). */
    private ActivityController<MainActivity> main;
    /** The room put in its window, whose PK bar turns a pool thread's frame loop until it leaves the window. */
    private KRoomWrapperActivity inWindow;
    /** The server's K-room gift list (GetNewGiftList): a rose, id 7. */
    private static final String GIFTS = "{\"response_status\":{},\"response_data\":{\"free\":[],\"pay\":[{\"id\":7,\"name\":\"rose\",\"price\":10,\"type\":1}]}}";

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("GetNewGiftList", GIFTS)));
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
        ShadowMicClient.calls.clear();
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.balance = 100;
        me.familyRole = 2;                      // an elder of a clan
        UserInfoManager.getInstance().updateUserInfo(me);
    }

    @After
    public void tearDown() throws Exception {
        AppFixtures.allowClicks();
        ShadowChoreographer.setPaused(false);
        if (inWindow != null) {
            inWindow.getWindowManager().removeViewImmediate(inWindow.getWindow().getDecorView());
        }
        if (main != null) {
            main.pause().stop().destroy();
            HSingApplication.miniKroomShowing = false;
        }
        server.shutdown();
    }

    /** Taps a room card: event 6601 with the room, then the room screen the app starts for it, once it has asked to join. */
    private KRoomWrapperActivity enterRoom(String roomJson) throws Exception {
        Intent intent = AppFixtures.tapRoomCard(roomJson);
        KRoomWrapperActivity activity = Robolectric.buildActivity(KRoomWrapperActivity.class, intent).create().start().get();
        AppFixtures.waitUntil(() -> ShadowKRoomJNI.calls.contains("joinRoom 5001 null"));     // on a pool thread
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

    /** Lays the view out on a phone's screen, as a frame would (the room screen isn't resumed here). */
    /** The first view under root of the type. */
    private static <T extends View> T firstOf(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The open gift panel's grid once the room's gift list has come (the list's first grid that holds gifts). */
    private static GiftInputGridView giftGrid(View root) {
        if (root instanceof GiftInputGridView && ((GiftInputGridView) root).getAdapter() != null && ((GiftInputGridView) root).getAdapter().getCount() > 0) {
            return (GiftInputGridView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            GiftInputGridView found = giftGrid(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Touches the gift with the id in the open gift panel's list (from the server's gift list), laid out at 1080x1920; returns the panel's view. */
    private static View tapGift(KRoomGiftDialog panel, int id) {
        View content = AppFixtures.layOut(panel.getContentView());
        AppFixtures.waitUntil(() -> giftGrid(content) != null);
        GiftInputGridView grid = giftGrid(content);
        int item = 0;
        while (((FriendsSongMenuGiftItem) grid.getAdapter().getItem(item)).mId != id) {
            item++;
        }
        AppFixtures.touch(grid.getChildAt(item));
        return content;
    }

    /** Touches the rose in the open gift panel's list, then the panel's "Give" button. */
    private static void sendGift(KRoomGiftDialog panel) {
        AppFixtures.touch(AppFixtures.textView(tapGift(panel, 7), HSingApplication.getResString(R.string.give)));
    }

    // A locked room refuses the join without its password (rescode 4); the user is asked
    // for it, and the room is joined again with the typed one, which is kept for the room once joined.
    @Test
    public void aLockedRoomAsksForItsPasswordAndJoinsWithIt() throws Exception {
        enterRoom("{\"rid\":5001,\"rname\":\"Locked\",\"room_type\":\"ktv\",\"owner\":2002,\"type\":2}");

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

    // Once the room is joined, the chat bar's gift button opens the room's gift panel with
    // the room's gift list, and a gift picked there goes to the singer on the mic.
    @Test
    public void theGiftButtonOpensThePanelAndAGiftGoesToTheSinger() throws Exception {
        KRoomWrapperActivity activity = enterRoomWithMicQueue("[{\"id\":31,\"uid\":2002,\"song\":77,\"propers\":{}}]");
        ShadowKRoomJNI.calls.clear();

        activity.findViewById(R.id.gift_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomGiftDialog panel = KRoomDialogManager.getInstance().getGiftPopup();
        assertNotNull(panel);
        assertTrue(panel.isShowing());
        sendGift(panel);
        assertEquals(List.of("sendGift 7 x1 to 2002"), ShadowKRoomJNI.calls);
    }

    // In a multi-radio room (propers mode 1) with Ann and Ben seated (686), the gift box's panel shows
    // the seats side by side with their numbers; seat 1, the rose and "Give" send the gift to Ann, and the panel closes
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void aGiftToASeatInAMultiRadioRoomGoesToItsUser() throws Exception {
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":2002,\"propers\":{\"mode\":1}}", 1001);
        ShadowKRoomJNI.users.put(2002, ShadowKRoomJNI.owner = "{\"uid\":2002,\"nick\":\"owner\"}");
        ShadowKRoomJNI.users.put(3003, "{\"uid\":3003,\"nick\":\"Ann\",\"name\":\"ann\"}");
        ShadowKRoomJNI.users.put(3004, "{\"uid\":3004,\"nick\":\"Ben\",\"name\":\"ben\"}");
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();
        play("{\"method\":686,\"infos\":[{\"uid\":3003,\"enable\":true},{\"uid\":3004,\"enable\":true}" + ",{\"uid\":0,\"enable\":true}".repeat(6) + "]}");
        ShadowKRoomJNI.calls.clear();
        activity.findViewById(R.id.gift_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomGiftDialog panel = KRoomDialogManager.getInstance().getGiftPopup();
        View content = tapGift(panel, 7);
        RecyclerView seats = panel.getContentView().findViewById(R.id.multi_radio_select_view).findViewById(R.id.rv);
        View first = seats.getChildAt(0);
        assertTrue(seats.getChildCount() == 3 && seats.getChildAt(1).getLeft() >= first.getRight() && seats.getChildAt(2).getRight() <= 1080);
        AppFixtures.touch(first);
        AppFixtures.touch(AppFixtures.textView(content, HSingApplication.getResString(R.string.give)));
        assertEquals(List.of("sendGift 7 x1 to 3003"), ShadowKRoomJNI.calls);
        assertFalse(panel.isShowing());
    }

    // The gift panel's "Red envelope" item (first in the list) opens the room's send screen
    // with the server's envelopes; sending one hands its type to the room client.
    @Test
    public void theRedEnvelopeItemOpensTheSendScreenAndSends() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("GetNewGiftList", GIFTS.replace("]}}",
                "],\"gplist\":[{\"id\":3,\"name\":\"Lucky\",\"cost\":50,\"glist\":[{\"giftid\":7,\"num\":5}]}]}}"))));
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();
        activity.findViewById(R.id.gift_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomGiftDialog panel = KRoomDialogManager.getInstance().getGiftPopup();
        tapGift(panel, -1);
        assertFalse(panel.isShowing());

        SendHongbaoDialog send = (SendHongbaoDialog) KRoomHandler.getInstance().getRoomFragment()
                .getChildFragmentManager().findFragmentByTag("SendRoomRedEnvelopeFragment");
        assertTrue(send.getDialog().isShowing());
        ShadowKRoomJNI.calls.clear();
        send.requireView().findViewById(R.id.send_tv).performClick();
        AppFixtures.waitUntil(() -> ShadowKRoomJNI.calls.contains("sendGiftPacket 3 0"));
        assertEquals(List.of("sendGiftPacket 3 0"), ShadowKRoomJNI.calls);
    }

    /** Room A (its cover at the server) entered from its card in a window (its animations paused), joined, its loading screen gone. */
    private KRoomWrapperActivity enterRoomInItsWindow() throws Exception {
        ShadowChoreographer.setPaused(true);     // the room's animations would run the clock on
        Intent intent = AppFixtures.tapRoomCard("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002,\"pic_url\":\"" + server.url("/cover5001.png") + "\"}");
        KRoomWrapperActivity activity = inWindow = Robolectric.buildActivity(KRoomWrapperActivity.class, intent).create().start().visible().get();
        AppFixtures.waitUntil(() -> ShadowKRoomJNI.calls.contains("joinRoom 5001 null"), Duration.ofMillis(20));     // frames put it in its window
        joined();
        View loading = activity.findViewById(R.id.loading_tatol_rlayout);
        AppFixtures.waitUntil(() -> !loading.isShown(), Duration.ofMillis(20));     // the join's answer hides it on the next turns
        return activity;
    }

    // The room client's word that the singer's gift challenge runs (692) puts the challenge's bar on the
    // cover with the target, and a touch on its gift opens the gift panel.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void aRunningGiftChallengeShowsItsBarAndItsGiftOpensThePanel() throws Exception {
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        play("{\"method\":692,\"uid\":2002,\"op\":1,\"timelong\":60,\"score\":500}");
        micQueue("[{\"id\":31,\"uid\":2002,\"song\":77,\"propers\":{}}]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));     // the mic's change reaches the room's parts
        AppFixtures.layOut(activity.getWindow().getDecorView());
        assertTrue(AppFixtures.showsText(activity.findViewById(R.id.challenge_panel), "0/500"));
        AppFixtures.touch(activity.findViewById(R.id.challenge_bubble1));
        PopupWindow panel = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
        assertTrue(panel instanceof KRoomGiftDialog && panel.isShowing());
    }

    // "Gift challenge" on the chat bar's mode sheet opens the challenge settings, and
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
        View list = AppFixtures.textView(modes.getDialog().getWindow().getDecorView(), HSingApplication.getAppString(R.string.kroom_mode_freedom_mic));
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        ((RecyclerView) list).scrollToPosition(1);      // a row that scrolls sideways
        AppFixtures.layOut(list);
        View challengeItem = ((RecyclerView) list).findViewHolderForAdapterPosition(1).itemView;
        assertNotNull(AppFixtures.textView(challengeItem, HSingApplication.getAppString(R.string.gift_challenge)));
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

    // The chat bar keeps its mode sheet. Turned to its amusement page and closed at once, it opens again on
    // that page, and its title "Freedom" turns it back to the free-mic page, which shows its modes.
    @Test
    public void theModeSheetOpensAgainAndTurnsToItsPages() throws Exception {
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":1001}");
        joined();
        activity.findViewById(14).performClick();     // the chat bar's mode button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        KRoomModeDialog modes = (KRoomModeDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof KRoomModeDialog).findFirst().get();
        View sheet = AppFixtures.layOut(modes.getDialog().getWindow().getDecorView());
        AppFixtures.textView(sheet, HSingApplication.getAppString(R.string.kroom_amusement)).performClick();
        modes.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        activity.findViewById(14).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        sheet = AppFixtures.layOut(modes.getDialog().getWindow().getDecorView());
        AppFixtures.textView(sheet, HSingApplication.getAppString(R.string.kroom_freedom)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(modes.getDialog().isShowing());
        assertNotNull(AppFixtures.textView(AppFixtures.layOut(sheet), HSingApplication.getAppString(R.string.kroom_mode_freedom_mic)));
    }

    // A red envelope sent in the room shows in the chat; tapping it opens the envelope,
    // which the user grabs (the server grants one gift).
    @Test
    public void aRedEnvelopeInTheChatIsOpenedAndGrabbed() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GiftPacket.CheckFinish", "{\"response_status\":{},\"response_data\":false}",
                "GiftPacket.Open", "{\"response_status\":{},\"response_data\":{\"opened\":false,\"giftid\":12,\"remain\":3,"
                        + "\"gpinfo\":{\"status\":0,\"num\":10,\"type\":1},\"list\":[]}}")));
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();
        play("{\"method\":901,\"red_packet\":{\"id\":\"9\",\"uid\":2002,\"type\":1,\"num\":10,\"authtoken\":\"auth\"},\"propers\":{}}");

        KRoomLayout room = firstOf(activity.getWindow().getDecorView(), KRoomLayout.class);
        RecyclerView chat = room.getMainLayout().findViewById(R.id.kroom_msg_view);     // the room's main page
        AppFixtures.layOut(chat);
        int last = chat.getAdapter().getItemCount() - 1;
        assertEquals(MsgItem.MSG_TYPE_USER_RED_ENVELOPE_MSG, chat.getAdapter().getItemViewType(last));
        chat.findViewHolderForAdapterPosition(last).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        OpenRoomRedEnvelopeFragment envelope = (OpenRoomRedEnvelopeFragment) KRoomHandler.getInstance().getRoomFragment()
                .getChildFragmentManager().findFragmentByTag("OpenRoomRedEnvelopeFragment");
        assertEquals("9", AppFixtures.param(AppFixtures.takeRequest(server, "GiftPacket.CheckFinish"), "id"));
        TextView receive = envelope.requireView().findViewById(R.id.receive_hongbao);
        AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.receive_hongbao).equals(receive.getText().toString()));
        receive.performClick();
        assertEquals("auth", AppFixtures.param(AppFixtures.takeRequest(server, "GiftPacket.Open"), "authtoken"));
        TextView count = envelope.requireView().findViewById(R.id.inner_gold_num);
        AppFixtures.waitUntil(() -> "×1".equals(count.getText().toString()));
    }

    // At rest, with the keyboard down, the room's chat list shows the user's sent line and a
    // member's line together on the screen; the online label stays in the closed audience drawer, off the room.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void atRestTheChatShowsASentAndAReceivedLineAndNoOnlineLabel() throws Exception {
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        View root = activity.getWindow().getDecorView();
        AppFixtures.layOut(root);
        AppFixtures.touch(((KRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonView(15));     // the chat button
        ChatInputLayout chat = activity.findViewById(R.id.chat_input_box);
        assertTrue(chat.isShown());
        ((EditText) chat.findViewById(R.id.edit_item_input)).setText("hello room");
        AppFixtures.layOut(root);
        AppFixtures.touch(chat.findViewById(R.id.chat_bottombar_action));
        activity.onBackPressed();     // the back key puts the keyboard and the input down
        assertFalse(chat.isShown());
        play("{\"method\":605,\"msg\":\"hi there\",\"from\":" + ShadowKRoomJNI.owner + ",\"to\":{\"uid\":0},\"timestamp\":1,\"propers\":{\"sessionId\":\"s9\"}}");

        View screen = AppFixtures.layOut(activity.getWindow().getDecorView());
        RecyclerView list = firstOf(screen, KRoomLayout.class).getMainLayout().findViewById(R.id.kroom_msg_view);
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(screen), "hi there")
                && AppFixtures.containsText(list, "hello room"), Duration.ofMillis(20));     // the chat hands on its lines every 0.5 s
        AppFixtures.layOut(screen);     // the next frame, scrolled to the newest line
        assertTrue(list.isShown());
        Rect shown = new Rect();
        list.getGlobalVisibleRect(shown);
        for (String line : new String[]{"hello room", "hi there"}) {
            View row = list.findContainingItemView(lineOf(list, line));
            Rect rowRect = new Rect();
            assertTrue(line, row.isShown() && row.getGlobalVisibleRect(rowRect) && shown.contains(rowRect));
        }
        assertFalse(activity.findViewById(R.id.right_menu_online_tv).isShown());
        assertFalse(ShadowKRoomJNI.calls.toString().contains("s9"));     // a received line's session isn't sent back as a line

        View page = firstOf(root, KRoomLayout.class).getMainLayout();
        AppFixtures.layOut(root);
        AppFixtures.touch(page.findViewById(R.id.order_mic_iv));     // the order button: the song sheet
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("KRoomSongListFragment").isAdded());
        AppFixtures.layOut(root);
        AppFixtures.touch(page.findViewById(R.id.close_iv_rl));
        assertTrue(shadowOf(HSingApplication.getInstance()).getLatestPopupWindow() instanceof RoomExitPopup);
    }

    // The chat input's Emoji button opens the emoji page at the screen's bottom, below the input row,
    // which stays at the bottom of the screen; the room's top bar stays in view above them
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void theEmojiPageOpensBelowTheInputRowAtTheBottom() throws Exception {
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        View root = AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.touch(((KRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonView(15));     // the chat button
        AppFixtures.layOut(root);
        AppFixtures.touch(activity.findViewById(R.id.chat_bottombar_emoji_btn));
        AppFixtures.layOut(root);
        Rect row = new Rect();
        Rect page = new Rect();
        Rect close = new Rect();
        assertTrue(activity.findViewById(R.id.chat_bottombar_input_rl).getGlobalVisibleRect(row));
        assertTrue(activity.findViewById(R.id.chat_bottombar_page).getGlobalVisibleRect(page));
        assertTrue(activity.findViewById(R.id.close_iv_rl).getGlobalVisibleRect(close));
        assertTrue(row + " " + page, row.top > 960 && row.bottom <= page.top && page.bottom <= 1920 && close.bottom <= row.top);
    }

    /** The first TextView under root whose text contains the words. */
    private static TextView lineOf(View root, String words) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = lineOf(((ViewGroup) root).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen (the user has let the app show over others), then Room A entered from it in its window, with a line in its chat. */
    private KRoomWrapperActivity enterRoomAFromTheMainScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppFixtures.dropSingleton(MiniKroomView.class, "instance");
        AppFixtures.startFacebookSdk();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        play("{\"method\":605,\"msg\":\"hi there\",\"from\":" + ShadowKRoomJNI.owner + ",\"to\":{\"uid\":0},\"timestamp\":1,\"propers\":{}}");
        return activity;
    }

    /** Touches the room's close button, then the exit popup's button; the popup. */
    private static PopupWindow touchExitButton(KRoomWrapperActivity activity, int button) {
        View root = AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.touch(firstOf(root, KRoomLayout.class).getMainLayout().findViewById(R.id.close_iv_rl));
        PopupWindow popup = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
        ShadowKRoomJNI.calls.clear();
        AppFixtures.touch(AppFixtures.layOut(popup.getContentView()).findViewById(button));
        return popup;
    }

    // A VIP (entrance cooldown 1) joins a song room; the join takes the entrance-banner path, and the room
    // stays open.
    @Test
    public void aVipJoinsASongRoomWithItsEntrance() throws Exception {
        ShadowKRoomJNI.users.put(1001, "{\"uid\":1001,\"nick\":\"me\",\"propers\":{\"isVip\":\"1\",\"cooldown\":1}}");
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();
        assertFalse(activity.isFinishing());
    }

    // Users with a high (level 1) and a super (level 2) car, entrance cooldown 1, come into a song room: each
    // car plays in its own layout, and the room stays open.
    @Test
    public void usersWithAHighAndASuperCarEnterWithTheirCars() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("GetNewGiftList", GIFTS, "GetActiveCars", "{\"response_status\":{},\"response_data\":{\"list\":["
                + "{\"id\":9,\"animation_url\":\"\",\"animation_type\":1,\"svga_url\":\"http://cars/car9.svga\"},"
                + "{\"id\":10,\"animation_url\":\"\",\"animation_type\":1,\"svga_url\":\"http://cars/car10.svga\"}]}}")));
        AppFixtures.dropSingleton(CarResourceManager.class, "instance");
        new File(FileUtil.commonSvgaPath()).mkdirs();
        new File(FileUtil.commonSvgaPath(), "car9.svga").createNewFile();      // both fetched at an earlier start
        new File(FileUtil.commonSvgaPath(), "car10.svga").createNewFile();
        CarResourceManager.getInstance().loadActiveCars();                     // as the main screen does at its start
        AppFixtures.waitUntil(() -> CarResourceManager.getInstance().hasCar(10));
        ShadowKRoomJNI.users.put(1001, "{\"uid\":1001,\"nick\":\"me\",\"propers\":{\"car_id\":\"9\",\"car_level\":\"1\",\"cooldown\":1}}");
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();
        play(new JSONObject().put("method", 603).put("user", "{\"uid\":3003,\"nick\":\"rider\",\"propers\":{\"car_id\":\"10\",\"car_level\":\"2\",\"cooldown\":1}}").toString());
        assertFalse(activity.isFinishing());
    }

    // Off the mic, the top bar's close button opens the exit popup with its two buttons, "Link mic mini"
    // and "Close"; Close leaves the room through the room client. No bubble follows on the main screen.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void offTheMicTheCloseButtonOffersMiniAndCloseWhichLeavesTheRoom() throws Exception {
        KRoomWrapperActivity activity = enterRoomAFromTheMainScreen();
        PopupWindow popup = touchExitButton(activity, R.id.kroom_exit_iv);
        assertTrue(popup instanceof RoomExitPopup);
        assertNotNull(AppFixtures.textView(popup.getContentView(), HSingApplication.getResString(R.string.link_mic_mini)));
        assertLeft(activity);
        assertFalse(MiniKroomView.getInstance().isShown());
    }

    /** Room A entered from the main screen, and "Link mic mini" touched in its exit popup; the room's bubble. */
    private MiniKroomView minimiseRoomA() throws Exception {
        KRoomWrapperActivity activity = enterRoomAFromTheMainScreen();
        touchExitButton(activity, R.id.kroom_out_iv);
        assertTrue(activity.isFinishing());
        return MiniKroomView.getInstance();
    }

    // "Link mic mini" closes the room's screen to the main screen, and the room runs on; its bubble shows
    // there with the room's cover, and a touch on the cover opens the same room's screen again, with its chat.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void linkMicMiniShowsTheRoomsBubbleWhoseCoverReopensTheRoom() throws Exception {
        MiniKroomView bubble = minimiseRoomA();
        KRoomFragment room = KRoomHandler.getInstance().getRoomFragment();
        assertTrue(bubble.isShown());
        AppFixtures.takeRequest(server, "cover5001.png");
        assertEquals(List.of(), ShadowKRoomJNI.calls);
        assertEquals(List.of(), ShadowMicClient.calls);

        AppFixtures.touch(bubble.findViewById(R.id.cover_riv));
        Intent reopen = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        KRoomWrapperActivity activity = Robolectric.buildActivity(KRoomWrapperActivity.class, reopen).create().start().visible().get();
        assertEquals(room, activity.getSupportFragmentManager().findFragmentByTag("KRoomFragment"));
        View screen = AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(screen), "hi there"), Duration.ofMillis(20));
        assertEquals(List.of(), ShadowKRoomJNI.calls);
    }

    // Close on the room's bubble leaves the room through the room client, and the bubble goes.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void theBubblesCloseLeavesTheRoom() throws Exception {
        MiniKroomView bubble = minimiseRoomA();
        AppFixtures.touch(bubble.findViewById(R.id.close_rl));
        assertTrue(ShadowKRoomJNI.calls.contains("leaveRoom"));
        assertEquals(null, KRoomHandler.getInstance().getCurrentRoom());
        assertFalse(bubble.isAttachedToWindow());
    }

    // The user's own mic item comes twice (as the room client calls it back) while the bubble shows: one
    // countdown runs, and the reset that ends it stops it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void theOwnMicTwiceOnTheBubbleRunsOneCountdownThatTheResetStops() throws Exception {
        minimiseRoomA();
        KMicItem mine = KMicItem.praseFromJson("{\"id\":41,\"uid\":1001,\"song\":77,\"propers\":{}}");
        KRoomHandler.getInstance().postMicItemEvent(5001, mine);
        KRoomHandler.getInstance().postMicItemEvent(5001, mine);
        Thread.sleep(300);
        KRoomHandler.getInstance().resetMaxAttempts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int left = KRoomHandler.getInstance().getPendingCount();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(left, KRoomHandler.getInstance().getPendingCount());
    }

    // On the user's own mic, the close button asks to exit first: "Think" keeps the room, OK leaves it.
    @Test
    public void onTheOwnMicTheCloseButtonAsksBeforeLeaving() throws Exception {
        KRoomWrapperActivity activity = enterRoomWithMicQueue("[{\"id\":41,\"uid\":1001,\"song\":77,\"propers\":{}}]");
        ShadowKRoomJNI.calls.clear();
        for (int button : new int[]{R.id.rc_dialog_bottom_cancel, R.id.rc_dialog_bottom_ok}) {
            tapClose(activity);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(HSingApplication.getResString(R.string.exit_mymic_kroom_tip),
                    ((TextView) ask.findViewById(R.id.confirm_dialog_message)).getText().toString());
            assertEquals(5001, KRoomHandler.getInstance().getCurrentRoom().getRid());
            ask.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertLeft(activity);
    }

    /** Taps the top bar's close button (on the room's main page): the latest popup then. */
    private static PopupWindow tapClose(KRoomWrapperActivity activity) {
        firstOf(activity.getWindow().getDecorView(), KRoomLayout.class).getMainLayout().findViewById(R.id.close_iv_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
    }

    /** The room was left through the room client: the screen closes and the handler holds no room. */
    private static void assertLeft(KRoomWrapperActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(ShadowKRoomJNI.calls.contains("leaveRoom"));
        assertTrue(activity.isFinishing());
        assertEquals(null, KRoomHandler.getInstance().getCurrentRoom());
    }

    /** Enters the room (owned by 2002) and joins it while another member (3003) sings on the mic. */
    private KRoomWrapperActivity enterRoomWhileSomeoneSings() throws Exception {
        ShadowKRoomJNI.users.put(3003, "{\"uid\":3003,\"nick\":\"singer\"}");
        return enterRoomWithMicQueue("[{\"id\":31,\"uid\":3003,\"song\":77,\"propers\":{}}]");
    }

    /** Enters the room (owned by 2002), joins it, and the mic client hands on the queue's items. */
    private KRoomWrapperActivity enterRoomWithMicQueue(String items) throws Exception {
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();
        micQueue(items);
        return activity;
    }

    /** The room's first audience avatar is tapped: the user card that it opens. */
    private static Dialog openFirstAudienceCard(KRoomWrapperActivity activity) {
        KRoomLayout room = firstOf(activity.getWindow().getDecorView(), KRoomLayout.class);
        RecyclerView audience = (RecyclerView) AppFixtures.layOut(room.getMainLayout().findViewById(R.id.ktv_room_audience_rv));
        audience.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_audience_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof KRoomUserCardPopup).findFirst().get();
    }

    /** Taps the gift button on 2002's user card: the room's gift panel opens for them, and a rose goes to them. */
    private static void sendGiftFromCard(Dialog card) {
        ShadowKRoomJNI.calls.clear();
        card.findViewById(R.id.kroom_card_send_gift_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomGiftDialog panel = KRoomDialogManager.getInstance().getGiftPopup();
        assertTrue(panel.isShowing());
        sendGift(panel);
        assertEquals(List.of("sendGift 7 x1 to 2002"), ShadowKRoomJNI.calls);
    }

    /** Opens the chat bar's "more" panel and taps its item with the title. */
    private static void tapMoreItem(KRoomWrapperActivity activity, int title) {
        activity.findViewById(2).performClick();     // the chat bar's more button
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow panel = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
        assertTrue(panel instanceof KRoomMorePopup && panel.isShowing());
        RecyclerView items = (RecyclerView) AppFixtures.layOut(panel.getContentView().findViewById(R.id.rv_btn_container));
        View item = AppFixtures.textView(items, HSingApplication.getResString(title));
        while (item.getParent() != items) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // From the room's "more" panel the user shares the room (copies its invitation
    // link) and, as an elder of a level-10 clan, calls the clan's members into the room.
    @Test
    public void theMorePanelSharesTheRoomAndCallsTheClan() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "family.getUidFamily", "{\"response_status\":{},\"response_data\":{\"fid\":88,\"familyname\":\"Clan\",\"levelInfo\":{\"level\":10}}}",
                "family.getFamilyCallNum", "{\"response_status\":{},\"response_data\":{\"callNum\":3}}",
                "family.callFamilyMember", "{\"response_status\":{},\"response_data\":{\"ret\":1,\"msg\":\"ok\"}}")));
        AppFixtures.startFacebookSdk();
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002,\"fid\":88}");
        joined();
        AppFixtures.waitUntil(() -> FamilyRequests.getInstance().getCurrentFamily() != null && FamilyRequests.getInstance().getCurrentFamily().fid == 88);

        tapMoreItem(activity, R.string.share);
        PopupWindow share = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopupWindow && share.isShowing());
        RecyclerView targets = (RecyclerView) AppFixtures.layOut(share.getContentView().findViewById(R.id.friend_song_share_pop_gridview));
        targets.findViewHolderForAdapterPosition(7).itemView.performClick();     // copy link
        ClipboardManager clipboard = (ClipboardManager) HSingApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.contains("share_ktv/index.html?rid=5001&uid=1001"));

        tapMoreItem(activity, R.string.clan_key_call);
        ClanKeyCallDialog call = (ClanKeyCallDialog) KRoomHandler.getInstance().getRoomFragment()
                .getChildFragmentManager().findFragmentByTag("ClanKeyCallDialog");
        AppFixtures.takeRequest(server, "family.getFamilyCallNum");
        TextView tip = call.requireView().findViewById(R.id.tip);
        AppFixtures.waitUntil(() -> tip.getText().toString().contains("3"));     // the calls left
        ((EditText) call.requireView().findViewById(R.id.et_content)).setText("Come and sing");
        call.requireView().findViewById(R.id.send).performClick();
        RecordedRequest called = AppFixtures.takeRequest(server, "family.callFamilyMember");
        assertEquals("88", AppFixtures.param(called, "fid"));
        assertEquals("5001", AppFixtures.param(called, "rid"));
        assertEquals("Come and sing", AppFixtures.param(called, "msg"));
    }

    // While someone sings, tapping a listener's avatar in the room's audience bar opens
    // their user card; its gift button opens the gift panel for them, and the gift goes to them.
    @Test
    public void anAvatarOpensTheUserCardAndItsGiftGoesToThatUser() throws Exception {
        // The profiles: the tapped user's, and the user's own with the wallet that pays for the gift.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!(request.getPath() + request.getBody().clone().readUtf8()).contains("GetUserInfo")) {
                    return new MockResponse().setBody((request.getPath() + request.getBody().clone().readUtf8()).contains("GetNewGiftList") ? GIFTS : "{}");
                }
                return new MockResponse().setBody("2002".equals(AppFixtures.param(request, "uid"))
                        ? "{\"response_status\":{},\"response_data\":{\"uid\":2002,\"nick\":\"owner\",\"sign\":\"Hello there\"}}"
                        : "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"me\",\"wallet\":{\"balance\":100}}}");
            }
        });
        KRoomWrapperActivity activity = enterRoomWhileSomeoneSings();
        play("{\"method\":606,\"users\":[" + ShadowKRoomJNI.owner + "],\"propers\":{}}");

        Dialog card = openFirstAudienceCard(activity);
        assertTrue(card.isShowing());
        TextView desc = card.findViewById(R.id.kroom_card_desc_tv);
        AppFixtures.waitUntil(() -> "Hello there".equals(desc.getText().toString()));

        sendGiftFromCard(card);
    }

    // On the mic (singing a chorus part), the user gives the owner a rose from their user card;
    // once the room client confirms it, the server offers a support gift (CheckDiscountGift pop=1), and
    // "Support" sends that gift to the owner with the offer's details (its sign, index and the room type).
    @Test
    public void aSupportFromTheOfferSendsTheGiftWithItsDetails() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("GetNewGiftList", GIFTS, "CheckDiscountGift",
                "{\"response_status\":{},\"response_data\":{\"pop\":1,\"gid\":7,\"give_coin\":20,\"salt\":3,\"sign\":\"s1\"}}")));
        KRoomWrapperActivity activity = enterRoomWithMicQueue("[{\"id\":31,\"uid\":1001,\"song\":77,\"propers\":{\"chorus\":1}}]");
        play("{\"method\":606,\"users\":[" + ShadowKRoomJNI.owner + "],\"propers\":{}}");
        Dialog card = openFirstAudienceCard(activity);
        sendGiftFromCard(card);
        play("{\"method\":679,\"rescode\":200,\"propers\":{\"sid\":" + ShadowKRoomJNI.lastGiftDetails.get(3) + "}}");

        AppFixtures.takeRequest(server, "CheckDiscountGift", Duration.ofMillis(200));     // the app asks 2 s later
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SupportSingerDialog);
        ShadowKRoomJNI.calls.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_support).performClick();
        assertEquals(List.of("sendGift 7 x1 to 2002"), ShadowKRoomJNI.calls);
        assertEquals(List.of("s1", "3", "ktv"), ShadowKRoomJNI.lastGiftDetails.subList(0, 3));
    }

    // In the room's info (opened from the "more" panel) the owner's card offers a
    // gift: the info screen closes and the room's gift panel opens for the owner; the gift goes to them.
    @Test
    public void theOwnersCardInRoomInfoSendsAGiftInTheRoom() throws Exception {
        KRoomWrapperActivity activity = enterRoomWhileSomeoneSings();
        tapMoreItem(activity, R.string.kroom_info1);
        Intent infoIntent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        KRoomInfoActivityNew info = Robolectric.buildActivity(KRoomInfoActivityNew.class, infoIntent).setup().get();
        AppFixtures.layOut(info.getWindow().getDecorView());
        AppFixtures.touch(info.findViewById(R.id.kri_owner));
        Dialog card = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof KRoomUserCardPopup && d.isShowing()).findFirst().get();

        sendGiftFromCard(card);
        assertTrue(info.isFinishing());
    }

    // The room's order button opens the song sheet (its song library page with the
    // ordering guide); when the user's own queued song, a downloaded one, comes to the mic, the user is
    // asked to sing, and singing hands the turn to the mic client.
    // The downloaded song, ordered from the sheet's accompaniment page, goes to the mic queue with
    // its accompaniment's length in seconds (the device's player reads 215 s).
    @Test
    public void theSongSheetOrdersASongWithItsLengthAndTheUsersOwnTurnStartsSinging() throws Exception {
        Song song = new Song();
        song.SongId = 77;
        song.songName = "Rain";
        song.setBelongUid(1001);
        song.setDownloadState(Song.DOWNLOADED);
        SongDao.getInstance().save(song);
        new File(UrlConfig.accompanyDir + "77.hsing").createNewFile();   // its downloaded accompaniment
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(215000, 0));
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowKRoomJNI.users.put(1001, "{\"uid\":1001,\"nick\":\"me\",\"role\":10}");   // a guest, whom the room lets sing
        // The phone's storage: mounted, with 1 GB free for the recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        KRoomWrapperActivity activity = enterRoom("{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}");
        joined();

        KRoomLayout room = firstOf(activity.getWindow().getDecorView(), KRoomLayout.class);
        room.getMainLayout().findViewById(R.id.order_mic_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomSongListFragment sheet = (KRoomSongListFragment) activity.getSupportFragmentManager().findFragmentByTag("KRoomSongListFragment");
        assertTrue(sheet.isAdded());
        assertNotNull(sheet.requireView().findViewById(R.id.guide_layout).findViewById(R.id.hollow_out));
        AppFixtures.textView(sheet.requireView(), HSingApplication.getResString(R.string.order_accompany)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View rain = AppFixtures.textView(sheet.requireView(), "Rain");
        while (rain.findViewById(R.id.song_state_bt) == null) {
            rain = (View) rain.getParent();                  // up to its row
        }
        View order = rain.findViewById(R.id.song_state_bt);
        assertNotNull(AppFixtures.textView(order, HSingApplication.getResString(R.string.order_microphone)));
        order.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("joinQueue 77 215 Rain"), ShadowMicClient.calls);
        ShadowMicClient.calls.clear();

        // The room's animations would run the clock on past the 10 s the user has to answer.
        ShadowChoreographer.setPaused(true);
        micQueue("[{\"id\":41,\"uid\":1001,\"song\":77,\"propers\":{\"timeLong\":200}}]");
        Dialog ask = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SingConfirmDialog && d.isShowing()).findFirst().get();
        ask.findViewById(R.id.confirm_tv).performClick();
        assertEquals(List.of("changeTime 41 200"), ShadowMicClient.calls);
    }

    /** The song sheet's ordered list, opened by a touch on the room's order-mic control. */
    private static RecyclerView orderedPage(KRoomWrapperActivity activity) {
        View root = AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.touch(firstOf(root, KRoomLayout.class).getMainLayout().findViewById(R.id.order_mic_iv));
        return activity.getSupportFragmentManager().findFragmentByTag("KRoomSongListFragment").requireView()
                .findViewById(R.id.ordered_recycler_view);
    }

    /** Whether the view lies whole inside the list's part of the screen. */
    private static boolean wholeIn(View list, View part) {
        Rect shown = new Rect();
        list.getGlobalVisibleRect(shown);
        int[] at = new int[2];
        part.getLocationOnScreen(at);
        return shown.contains(new Rect(at[0], at[1], at[0] + part.getWidth(), at[1] + part.getHeight()));
    }

    // The room's queue (1000, two songs) shows on the song sheet's ordered page under its header rows:
    // both songs with their names and singers on the screen, and a touch on the user's own song's cancel asks to delete it
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void theOrderedPageShowsTheQueuedSongsOnTheScreen() throws Exception {
        RecyclerView list = orderedPage(enterRoomInItsWindow());
        play("{\"method\":1000,\"items\":[{\"id\":41,\"uid\":1001,\"song\":77,\"userInfo\":{\"uid\":1001,\"nick\":\"me\",\"propers\":{}},"
                + "\"propers\":{\"songName\":\"Rain\"}},{\"id\":42,\"uid\":2002,\"song\":78,\"userInfo\":" + ShadowKRoomJNI.owner + ",\"propers\":{\"songName\":\"Snow\"}}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));     // the page takes the queue a moment later
        AppFixtures.layOut(list.getRootView());
        for (String words : new String[]{"Rain", "me", "Snow", "owner"}) {     // each in a row that is whole on the screen
            assertTrue(words, wholeIn(list, list.findContainingItemView(AppFixtures.textView(list, words))));
        }
        AppFixtures.touch(list.findContainingItemView(AppFixtures.textView(list, "Rain")).findViewById(R.id.cancel_layout));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.quavovo.hsing.views.ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        play("{\"method\":1000,\"items\":[]}");     // the queue emptied: the room's mic module outlives the test
    }

    // In a PK room, once the PK starts (706) its pair is one row of two compact sides, with the next
    // queued song on the screen below it, and a touch on the user's own side's cancel asks to delete
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void aStartedPksPairAndTheNextSongAreOnTheOrderedPage() throws Exception {
        ShadowKRoomJNI.roomInfo = "{\"roomId\":5001,\"owner\":2002,\"propers\":{\"pk\":1}}";
        RecyclerView list = orderedPage(enterRoomInItsWindow());
        play("{\"method\":1000,\"items\":[{\"id\":41,\"uid\":1001,\"song\":77,\"propers\":{\"songName\":\"Rain\"}},"
                + "{\"id\":42,\"uid\":2002,\"song\":78,\"propers\":{\"songName\":\"Snow\"}},{\"id\":43,\"uid\":2002,\"song\":79,\"propers\":{\"songName\":\"Wind\"}}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        KMicEventDispatcher.getInstance().handleMessage(new JSONObject("{\"method\":706,\"micId\":41}"));     // the PK starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppFixtures.layOut(list.getRootView());
        View side1 = list.findViewById(R.id.kroom_orded_pk_rl_item1);
        View side2 = list.findViewById(R.id.kroom_orded_pk_rl_item2);
        assertTrue(AppFixtures.showsText(side1, "Rain") && AppFixtures.showsText(side1, "me") && AppFixtures.showsText(side2, "Snow"));
        View next = AppFixtures.textView(list, "Wind");
        assertNotNull("the song after the pair is laid out", next);
        for (View part : new View[]{side1, side2, list.findContainingItemView(next)}) {     // each whole on the screen
            assertTrue(wholeIn(list, part));
        }
        AppFixtures.touch(side1.findViewById(R.id.cancel_order));
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.quavovo.hsing.views.ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        play("{\"method\":1000,\"items\":[]}");
    }

    // In a multi-radio room the seat event (686) puts me, the owner and 3003 on seats 1, 2 and 4 of the grid,
    // on the screen under the room's top bar; a touch on seat 4's picture (where the singer's stop button lay with nobody
    // singing) opens the gifts to its user, and a touch on my seat opens its menu, whose "Down seat" leaves the seat
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // the texts above the seats measured as on a phone
    public void theMultiRadioSeatsShowTheirUsersAndMySeatsMenuLeavesTheSeat() throws Exception {
        ShadowKRoomJNI.roomInfo = "{\"roomId\":5001,\"owner\":2002,\"propers\":{\"mode\":1}}";
        ShadowKRoomJNI.users.put(3003, "{\"uid\":3003,\"nick\":\"fourth\"}");
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        String seats = "[{\"uid\":1001,\"enable\":true,\"propers\":{\"nick\":\"me\"}},{\"uid\":2002,\"enable\":true,\"propers\":{\"nick\":\"owner\"}}"
                + ",{\"enable\":true},{\"uid\":3003,\"enable\":true,\"propers\":{\"nick\":\"fourth\"}}" + ",{\"enable\":true}".repeat(4) + "]";
        play("{\"method\":686,\"infos\":" + JSONObject.quote(seats) + ",\"propers\":{\"group\":0}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));     // the seats reach the room's handler a moment later
        AppFixtures.layOut(activity.getWindow().getDecorView());
        RecyclerView grid = activity.findViewById(R.id.rv_radio_seat);
        int[] bar = new int[2];
        activity.findViewById(R.id.kroom_bt_rlayout).getLocationOnScreen(bar);
        for (String nick : new String[]{"me", "owner", "fourth"}) {     // each seat whole on the screen, below the top bar
            View seat = grid.findContainingItemView(AppFixtures.textView(grid, nick));
            int[] at = new int[2];
            seat.getLocationOnScreen(at);
            assertTrue(nick, wholeIn(grid, seat) && seat.getHeight() > 0 && at[1] >= bar[1] + activity.findViewById(R.id.kroom_bt_rlayout).getHeight());
        }
        View face = grid.findContainingItemView(AppFixtures.textView(grid, "fourth")).findViewById(R.id.iv_add);
        int[] at = new int[2];
        face.getLocationInWindow(at);
        AppFixtures.press(activity.getWindow().getDecorView(), at[0] + face.getWidth() * 0.8f, at[1] + face.getHeight() * 0.8f);     // inside the round picture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow gifts = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
        assertTrue(gifts instanceof KRoomGiftDialog && gifts.isShowing() && AppFixtures.showsText(gifts.getContentView(), "fourth"));
        AppFixtures.touch(grid.findContainingItemView(AppFixtures.textView(grid, "me")));
        View menu = AppFixtures.layOut(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        AppFixtures.touch(AppFixtures.textView(menu, HSingApplication.getResString(R.string.down_seat)));
        assertTrue(ShadowKRoomJNI.calls.contains("quitSeat"));
        play("{\"method\":686,\"infos\":" + JSONObject.quote("[" + "{},".repeat(7) + "{}]") + "}");     // the seats emptied: the room's seat module outlives the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // From the room's first invite on, the user's turn is offered for 10 s; a turn refused for want of storage
    // is removed, the next turn's Begin sings it, and an unanswered turn is removed when its countdown ends.
    @Test
    public void theUsersTurnIsOfferedForTenSecondsAndRemovedWhenUnanswered() throws Exception {
        Song song = new Song();
        song.SongId = 77;
        song.setBelongUid(1001);
        SongDao.getInstance().save(song);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 10, 1 << 10);   // 4 MB free
        ShadowChoreographer.setPaused(true);     // the room's animations would run the clock on
        enterRoomWithMicQueue("[{\"id\":41,\"uid\":1001,\"song\":77,\"propers\":{\"timeLong\":200}}]");
        offered(1).findViewById(R.id.confirm_tv).performClick();
        assertEquals(List.of("removeItem 41 1"), ShadowMicClient.calls);
        assertTrue(AppFixtures.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), HSingApplication.getResString(R.string.no_memory_5)));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);   // 1 GB free
        ShadowMicClient.calls.clear();
        micQueue("[{\"id\":42,\"uid\":1001,\"song\":77,\"propers\":{\"timeLong\":200}}]");
        offered(2).findViewById(R.id.confirm_tv).performClick();
        assertEquals(List.of("changeTime 42 200"), ShadowMicClient.calls);

        ShadowMicClient.calls.clear();
        micQueue("[{\"id\":43,\"uid\":1001,\"song\":77,\"propers\":{\"timeLong\":200}}]");
        Dialog unanswered = offered(3);
        for (int second = 0; second < 10; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(List.of(), ShadowMicClient.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("removeItem 43 1"), ShadowMicClient.calls);
        assertFalse(unanswered.isShowing());
    }

    /** The room's nth invite to sing, once it is open (the screen drawn): it shows the 10 s the user has to answer. */
    private static Dialog offered(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog ask = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SingConfirmDialog).reduce((a, b) -> b).get();
        assertEquals(n, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SingConfirmDialog).count());
        assertTrue(ask.isShowing());
        assertEquals(String.format(HSingApplication.getResString(R.string.sing_confirm_tip), 10),
                ((TextView) ask.findViewById(R.id.tip_tv)).getText().toString());
        return ask;
    }

    // With nobody on the mic the cover reads "No sing" under the empty singer's head and, apart below
    // it, "Click to sing", whose touch opens the song sheet
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void withNobodyOnTheMicClickToSingStandsApartAndOpensTheSongSheet() throws Exception {
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        AppFixtures.layOut(activity.getWindow().getDecorView());
        Rect noSing = new Rect();
        Rect clickToSing = new Rect();
        assertTrue(activity.findViewById(R.id.singer_tv_ll).getGlobalVisibleRect(noSing));
        assertTrue(activity.findViewById(R.id.no_sing_tv).getGlobalVisibleRect(clickToSing));
        assertFalse(Rect.intersects(noSing, clickToSing));
        AppFixtures.touch(activity.findViewById(R.id.no_sing_tv));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("KRoomSongListFragment").isAdded());
    }

    // At rest no rocket banner lies over the cover; the room client's rocket text (630, op 5) shows the
    // banner with that text
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void theRoomsRocketTextShowsInTheBannerWhichIsHiddenAtRest() throws Exception {
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        View banner = activity.findViewById(R.id.include_rocket_bar_layout);
        assertFalse(banner.isShown());
        play("{\"method\":630,\"op\":5,\"msg\":\"Rocket launched by Ann\",\"propers\":{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));     // the text reaches the room's handler a moment later
        assertTrue(banner.isShown() && AppFixtures.showsText(banner, "Rocket launched by Ann"));
    }

    // Seated in a multi-radio room, the emoji button opens the user's bags (emoticon.getUserEmoticonBag)
    // in a panel over the chat bar: the first bag's emojis and the bags' tabs on the screen; the second tab shows its
    // bag, and a touch on one of its emojis sends it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void seatedInAMultiRadioRoomTheEmojiPanelShowsTheBagsAndSendsATouchedEmoji() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("emoticon.getUserEmoticonBag", "{\"response_status\":{},\"response_data\":{\"bags\":["
                + "{\"bid\":0,\"end_time\":4000000000,\"emoticon_num\":3,\"emoticons\":[{\"bid\":0,\"id\":1},{\"bid\":0,\"id\":2},{\"bid\":0,\"id\":3}]},"
                + "{\"bid\":6,\"end_time\":4000000000,\"emoticon_num\":2,\"emoticons\":[{\"bid\":6,\"id\":61},{\"bid\":6,\"id\":62}]}]}}")));
        ShadowKRoomJNI.roomInfo = "{\"roomId\":5001,\"owner\":2002,\"propers\":{\"mode\":1}}";     // multi-radio
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        AppFixtures.takeRequest(server, "emoticon.getUserEmoticonBag");
        play("{\"method\":686,\"infos\":\"[{\\\"uid\\\":1001},{\\\"uid\\\":2002}]\"}");     // the user is seated
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));     // the seats reach the chat bar
        AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.touch(activity.findViewById(18));     // the chat bar's emoji button
        KRoomEmojiDialog panel = (KRoomEmojiDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(KRoomEmojiDialog.class::isInstance).findFirst().get();
        View window = panel.getDialog().getWindow().getDecorView();     // laid out by its window: full width, its content's height
        ViewPager pages = window.findViewById(R.id.viewpager);
        ViewGroup tabs = window.findViewById(R.id.bottom_tab_content_layout);
        assertEquals(3, shownEmojis(pages).getChildCount());
        AppFixtures.touch(tabs.getChildAt(1));
        pages.computeScroll();     // as the next frame's draw: the pager scrolls to the tab's page
        assertEquals(2, shownEmojis(pages).getChildCount());
        ShadowKRoomJNI.calls.clear();
        AppFixtures.touch(shownEmojis(pages).getChildAt(1));
        assertEquals(List.of("sendEmoji 6 62 1001"), ShadowKRoomJNI.calls);
    }

    /** The emoji page that the panel's pager shows. */
    private static KRoomBagEmojiGridView shownEmojis(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return (KRoomBagEmojiGridView) pages.getChildAt(i);
            }
        }
        return null;
    }

    // In a multi-radio room with users seated (686) and two chat lines (605), the chat list stands
    // below the seat grid (in kroom_msg_top_barrier), so its rows read
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inAMultiRadioRoomTheChatStandsBelowTheSeatGrid() throws Exception {
        ShadowKRoomJNI.roomInfo = "{\"roomId\":5001,\"owner\":2002,\"propers\":{\"mode\":1}}";
        KRoomWrapperActivity activity = enterRoomInItsWindow();
        String seats = "[{\"uid\":1001,\"enable\":true,\"propers\":{\"nick\":\"me\"}},{\"uid\":2002,\"enable\":true,\"propers\":{\"nick\":\"owner\"}}" + ",{\"enable\":true}".repeat(6) + "]";
        play("{\"method\":686,\"infos\":" + JSONObject.quote(seats) + ",\"propers\":{\"group\":0}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));     // the seats reach the room's handler a moment later
        for (String line : new String[]{"first line", "second line"}) {
            play("{\"method\":605,\"msg\":\"" + line + "\",\"from\":" + ShadowKRoomJNI.owner + ",\"to\":{\"uid\":0},\"timestamp\":1,\"propers\":{}}");
        }
        View screen = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.kroom_msg_view);
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(screen), "second line"), Duration.ofMillis(20));
        AppFixtures.layOut(screen);
        Rect grid = new Rect();
        Rect row = new Rect();
        assertTrue(activity.findViewById(R.id.kroom_radio_layout).getGlobalVisibleRect(grid));
        assertTrue(list.getChildAt(0).getGlobalVisibleRect(row));
        assertTrue(row.top >= grid.bottom);
        play("{\"method\":686,\"infos\":" + JSONObject.quote("[" + "{},".repeat(7) + "{}]") + "}");     // the seats emptied: the room's seat module outlives the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // A gift picked in the room's gift panel shows the server's named bar for it (giftTitle.getGiftTitle);
    // a touch on the bar's title opens the bar's page
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGiftPanelsNamedBarOpensItsPage() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("GetNewGiftList", GIFTS, "giftTitle.getGiftTitle", "{\"response_status\":{},\"response_data\":"
                + "{\"title\":\"Named by Ann\",\"title_display_type\":1,\"extra\":{\"full_screen\":1,\"target_url\":\"https://named.example/rose\"}}}")));
        KRoomWrapperActivity activity = enterRoomWithMicQueue("[{\"id\":31,\"uid\":2002,\"song\":77,\"propers\":{}}]");
        activity.findViewById(R.id.gift_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = tapGift(KRoomDialogManager.getInstance().getGiftPopup(), 7);
        AppFixtures.takeRequest(server, "giftTitle.getGiftTitle");
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(content), "Named by Ann"));
        View title = AppFixtures.textView(content, "Named by Ann");
        while (shadowOf(HSingApplication.getInstance()).getNextStartedActivity() != null) {     // the screens started before the touch
        }
        AppFixtures.touch(title);
        Intent page = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals("https://named.example/rose", page.getStringExtra("base_webview_url"));
    }
}
