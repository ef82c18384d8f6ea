package com.quavovo.hsing.room.rroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.KRoomWrapperActivity;
import com.quavovo.hsing.agora.AccompanyPlayer;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.dialog.OrderSongListDialog;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.activity.RadioLiveCreateActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.dialog.ControlScreenDialog;
import com.quavovo.hsing.dialog.RadioLiveTagDialog;
import com.quavovo.hsing.dialog.SeatApplyDialog;
import com.quavovo.hsing.dialog.SoundPickerPopWindow;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.room.gift.KRoomGiftDialog;
import com.quavovo.hsing.ui.gift.GiftInputGridView;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.views.ControlScreenView;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RadioEndAnchorDialog;
import com.quavovo.hsing.views.RadioEndAudienceDialog;
import com.quavovo.hsing.views.RoomUserCardPopup;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import JNI.pack.KRadioJNI;
import JNI.pack.RoomRouter;
import io.agora.rtc.IRtcEngineEventHandler;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadioRoomTest.RadioClient.class)
public class RadioRoomTest {
    /**
     * The radio client's native bridge for these tests: it holds what the joined client holds (the room's info,
     * the user's id, the owner, the members) and records the requests that the app hands to it; nothing is sent.
     */
    @Implements(KRadioJNI.class)
    public static class RadioClient {
        static final List<String> calls = new ArrayList<>();
        static final Map<Integer, String> users = new HashMap<>();
        static String roomInfo;
        static int owner;
        static int userNum;

        @Implementation protected static String getRoomInfo() { return roomInfo; }
        @Implementation protected static int getMyUid() { return 1001; }
        @Implementation protected static int getUserNum() { return userNum; }
        @Implementation protected static String getOwner() { return users.get(owner); }
        @Implementation protected static String getUserInfo(int uid) { return users.get(uid); }
        @Implementation public static void joinRoom(String server, int port, int uid, String device, String nick, String avatar, int rid, String password) { calls.add("joinRoom " + server + " " + rid); }
        @Implementation public static boolean createLive(int tag, String tagName, String topic) { return calls.add("createLive " + tag + " " + tagName + " " + topic); }
        @Implementation public static boolean finishLive() { return calls.add("finishLive"); }
        @Implementation public static boolean getMultiMicReqList() { return calls.add("getMultiMicReqList"); }
        @Implementation public static boolean callMultiLive() { return calls.add("callMultiLive"); }
        @Implementation
        protected static boolean sendGift(int giftId, String senderId, String senderName, int senderIdentity, String receiverIds,
                String msg, int count, int receiver, int scenario, String bizSeq, String receiverNames, String giftParams, String coinPackage,
                String redpaidPackage, String bundlePackage, String barPackage, String luckyPackage, String extra, String scheme, String textContent,
                String country, String app, String extraGifts, String price, String colorEffect, String luckyValue, String inVideoBarrage) {
            return calls.add("sendGift " + giftId + " x" + count + " to " + receiver);
        }
    }

    /** The voice engine's play counter: the bytes of the song played, and whether its data has run out. */
    @Implements(AgoraImpl.class)
    public static class Engine {
        static volatile int bytes;
        static volatile boolean noData;

        @Implementation protected static int getPlayBytesCount() { return bytes; }
        @Implementation protected static boolean isNoAccomData() { return noData; }
    }

    private static final String ME = "{\"uid\":1001,\"nick\":\"Me\"}";
    private static final String ME_ANCHOR = "{\"uid\":1001,\"nick\":\"Me\",\"propers\":{\"room_anchor\":\"1\"}}";
    private static final String HOST = "{\"uid\":2002,\"nick\":\"Host\",\"name\":\"Host\",\"propers\":{\"room_anchor\":\"1\"}}";
    /** The server's radio gift list (GetNewGiftList): a screen gift, id 77, and a rose, id 7. */
    private static final String GIFTS = "{\"response_status\":{},\"response_data\":{\"free\":[{\"id\":77,\"name\":\"Big screen\",\"price\":20,\"global\":1,\"currency\":\"coin\"}],"
            + "\"pay\":[{\"id\":7,\"name\":\"Rose\",\"price\":10,\"type\":1}]}}";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private String radioHost;
    /** The room screen that the app opened, to be put into its window where a test touches it. */
    private ActivityController<KRoomWrapperActivity> roomScreen;

    @Before
    public void setUp() throws Exception {
        answers.put("GetNewGiftList", GIFTS);
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.allowClicks();
        AppFixtures.forgetEventListeners();
        AppFixtures.startFacebookSdk();
        forgetRoomScreens();
        KRoomHandler.getInstance();
        RoomRouter.setMode(0);
        radioHost = UrlConfig.radioHost;
        UrlConfig.radioHost = "localhost";     // the radio server's address resolves here
        RadioClient.calls.clear();
        RadioClient.users.clear();
        RadioClient.users.put(1001, ME);
        RadioClient.users.put(2002, HOST);
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        LoadingDialog2.dismissLoading();
        ControlScreenView.giftItem = null;
        ShadowChoreographer.setPaused(false);
        UrlConfig.radioHost = radioHost;
        RoomRouter.setMode(0);
        AppFixtures.forgetEventListeners();
        forgetRoomScreens();
        server.shutdown();
    }

    /**
     * Drops the room handler and the managers and room-client dispatchers that hold screens as their listeners
     * (room screens, create screens, gift panels), and the room's dialog manager with its panels: a screen left over
     * must not take another test's answers.
     */
    private static void forgetRoomScreens() {
        AppFixtures.dropSingleton(RoomManager.class, "instance");
        AppFixtures.dropSingleton(GiftManager.class, "instance");
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");
        AppFixtures.dropSingleton(KRoomEventDispatcher.class, "INSTANCE");
        AppFixtures.dropSingleton(KMicEventDispatcher.class, "instance");
        AppFixtures.dropSingleton(KRoomDialogManager.class, "instance");
    }

    /** A picture file (a cover) as the picker leaves it. */
    private static File picture(String name) throws Exception {
        File file = new File(FileUtil.photoPath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** A radio card of the owner's room is tapped (event 6601); the room screen opens as the app starts it. */
    private KRoomWrapperActivity enterFromCard(int owner) throws Exception {
        RadioClient.owner = owner;
        RadioClient.roomInfo = "{\"roomId\":630,\"owner\":" + owner + ",\"name\":\"Talk\",\"propers\":{\"last_title\":\"Night songs\",\"last_tagId\":\"3\",\"last_tagName\":\"Music\"}}";
        answers.put("KTV.getOwnerKTVRoom", "{\"response_status\":{},\"response_data\":[{\"rid\":630,\"room_type\":\"radio\"}]}");
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_kroom_info", KRoom.parseToKRoom(new JSONObject("{\"rid\":630,\"rname\":\"Talk\",\"room_type\":\"radio\",\"owner\":" + owner + "}")));
        EventBus.EventMessage card = new EventBus.EventMessage(6601);
        card.extra = bundle;
        EventBus.getInstance().post(card);
        return openRoomScreen();
    }

    private KRoomWrapperActivity openRoomScreen() throws Exception {
        Intent[] next = new Intent[1];
        AppFixtures.waitUntil(() -> (next[0] = shadowOf(HSingApplication.getInstance()).getNextStartedActivity()) != null);
        assertTrue(next[0].getBooleanExtra("extra_is_radio", false));
        int rid = ((KRoom) next[0].getSerializableExtra("extra_kroom_info")).getRid();
        roomScreen = Robolectric.buildActivity(KRoomWrapperActivity.class, next[0]).create().start();
        KRoomWrapperActivity activity = roomScreen.get();
        // the room joins its radio client at the radio server; the client reports the room's properties (600)
        AppFixtures.waitUntil(() -> !RadioClient.calls.isEmpty());
        assertEquals(List.of("joinRoom 127.0.0.1 " + rid), RadioClient.calls);
        RadioClient.calls.clear();
        client("{\"method\":600,\"roomId\":" + rid + ",\"propers\":{}}");
        // the room's gift list comes, and the room takes it
        AppFixtures.takeRequest(server, "GetNewGiftList");
        AppFixtures.waitUntil(() -> GiftManager.getInstance().findSongGift(77) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The room screen put in its window, where touches are handed on and what is shown is seen, with the room's
     *  animations held (they would run the clock on); after a frame, laid out at 1080 x 1920: its root. */
    private View inItsWindow(KRoomWrapperActivity activity) {
        ShadowChoreographer.setPaused(true);
        roomScreen.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return AppFixtures.layOut(activity.getWindow().getDecorView());
    }

    /** A message from the radio client. */
    private static void client(String json) throws Exception {
        KRoomEventDispatcher.getInstance().dispatchMessage(new JSONObject(json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radio client's message that the host (2002) is live in the room (631). */
    private static void hostIsLive() throws Exception {
        client("{\"method\":631,\"ainfo\":" + new JSONObject(HOST) + ",\"dynamicKey\":\"k\",\"tagName\":\"Music\",\"channel\":\"c630\",\"title\":\"Night songs\",\"propers\":{\"mode\":0}}");
    }

    private static Dialog shownDialog(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    // From a radio card a listener enters another's room, which takes its gift list and stays open: the bar
    // shows its owner, the start button is the anchors', the chat bar and its panels are hidden, and a VIP's entry
    // runs through the room's enter banner; then the first back leaves
    @Test
    public void listenerOpensTheRoomFromACard() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        assertEquals("Host", ((TextView) activity.findViewById(R.id.kroom_singer_nick_tv)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start_radio_live).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chat_input_box).getVisibility());

        client("{\"method\":603,\"user\":{\"uid\":3003,\"nick\":\"Vip\",\"propers\":{\"isVip\":\"1\",\"cooldown\":1}}}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kroom_enter_tv).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // The room's online count is off the room at rest; once the client has the room's users (37),
    // the audience drawer, opened from the screen's end, reads that count above its list
    @Test
    public void theAudienceDrawerReadsTheRoomsOnlineCount() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        TextView online = activity.findViewById(R.id.right_menu_online_tv);
        View panel = (View) online.getParent();     // the drawer's panel: the label above the list
        AppFixtures.layOut(activity.getWindow().getDecorView());
        assertTrue(panel.getLeft() >= 1080);     // beyond the screen's end
        RadioClient.userNum = 37;
        client("{\"method\":606,\"users\":[" + HOST + "],\"propers\":{}}");
        ((KRoomDrawerLayout) panel.getParent()).openDrawer(GravityCompat.END, false);
        AppFixtures.layOut(activity.getWindow().getDecorView());
        assertEquals(String.format(HSingApplication.getResString(R.string.online_num_d), 37), online.getText().toString());
        assertTrue(panel.getLeft() < 1080 && panel.getVisibility() == View.VISIBLE && online.getHeight() > 0
                && online.getBottom() <= activity.findViewById(R.id.right_menu_listview).getTop());
    }

    // From the main screen's create menu the user opens the radio create screen, names a room and creates
    // it; the new room opens as a radio room (its gift list comes), where the anchor starts a live with a picked tag
    // and ends it
    @Test
    public void createsARadioRoomFromTheMainScreenAndHostsALive() throws Exception {
        RadioClient.users.put(1001, ME_ANCHOR);
        answers.put("KTV.GetMyRoom2", "{\"response_status\":{},\"response_data\":{\"ktv\":{\"creator\":[],\"manager\":[]},\"radio\":{\"creator\":[],\"manager\":[]}}}");
        answers.put("Radio.CreateRoom", "{\"response_status\":{},\"response_data\":{\"rinfo\":{\"rid\":880,\"rname\":\"Night talk\",\"owner\":1001}}}");
        picture("crop_radio_live_1001");     // the cover of the last create, which the screen preselects
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        main.onMenuItemClick(R.id.menu_main_create);
        ViewGroup rows = (ViewGroup) shadowOf(HSingApplication.getInstance()).getLatestPopupWindow().getContentView();
        assertEquals(main.getString(R.string.create_radio_live), ((TextView) rows.getChildAt(4)).getText().toString());
        rows.getChildAt(4).performClick();

        Intent next = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(RadioLiveCreateActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RadioLiveCreateActivity> createScreen = Robolectric.buildActivity(RadioLiveCreateActivity.class, next).setup();
        RadioLiveCreateActivity create = createScreen.get();
        AppFixtures.waitUntil(() -> create.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        ((EditText) create.findViewById(R.id.radio_live_name_et)).setText("Night talk");
        create.findViewById(R.id.radio_live_create_tv).performClick();

        assertEquals("Night talk", AppFixtures.param(AppFixtures.takeRequest(server, "Radio.CreateRoom"), "name"));
        RadioClient.owner = 1001;
        RadioClient.roomInfo = "{\"roomId\":880,\"owner\":1001,\"name\":\"Night talk\",\"propers\":{}}";
        answers.put("KTV.getOwnerKTVRoom", "{\"response_status\":{},\"response_data\":[{\"rid\":880,\"room_type\":\"radio\"}]}");
        KRoomWrapperActivity activity = openRoomScreen();
        createScreen.pause().stop().destroy();     // the create screen finished; its tag list must not open a dialog

        activity.findViewById(R.id.start_radio_live).performClick();
        RadioLiveCreateActivity edit = Robolectric.buildActivity(RadioLiveCreateActivity.class,
                shadowOf(HSingApplication.getInstance()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.radio_live_name_et)).setText("First night");
        answers.put("Radio.LiveTag", "{\"response_status\":{},\"response_data\":[{\"id\":3,\"name\":\"Music\"},{\"id\":4,\"name\":\"Talk\"}]}");
        edit.findViewById(R.id.radio_live_bottom_layout).performClick();
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RadioLiveTagDialog);
        Dialog tagDialog = ShadowDialog.getLatestDialog();
        ViewGroup tags = tagDialog.findViewById(R.id.gridlayout);
        shadowOf(Looper.getMainLooper()).idle();
        AppFixtures.tap(tagDialog.getWindow().getDecorView(), tags.getChildAt(1));     // the user touches "Talk"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));     // the tag dialog closes after the tap
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.radio_live_create_tv).performClick();
        AppFixtures.waitUntil(() -> !RadioClient.calls.isEmpty());
        assertEquals(List.of("createLive 4 Talk First night"), RadioClient.calls);

        RadioClient.calls.clear();
        client("{\"method\":641,\"dynamicKey\":\"k\",\"channel\":\"c880\",\"propers\":{\"timelong\":3600,\"mode\":0}}");
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        activity.findViewById(R.id.kroom_min_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals(List.of("finishLive"), RadioClient.calls);
        mainScreen.pause().stop().destroy();
    }

    // The owner, an anchor, enters the room from its card and starts a live from it: the edit screen shows the
    // last topic with its count, the new cover is uploaded, and the live is created with the tag and topic
    @Test
    public void anchorOpensTheRoomAndCreatesALive() throws Exception {
        RadioClient.users.put(1001, ME_ANCHOR);
        KRoomWrapperActivity activity = enterFromCard(1001);
        assertEquals("Me", ((TextView) activity.findViewById(R.id.kroom_singer_nick_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_radio_live).getVisibility());
        activity.findViewById(R.id.start_radio_live).performClick();

        Intent next = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("extra_type", 0));
        RadioLiveCreateActivity edit = Robolectric.buildActivity(RadioLiveCreateActivity.class, next).setup().get();
        assertEquals("Night songs", ((EditText) edit.findViewById(R.id.radio_live_name_et)).getText().toString());
        assertEquals("5/140", ((TextView) edit.findViewById(R.id.radio_live_limit_tv)).getText().toString());
        EventBus.EventMessage picked = new EventBus.EventMessage(108);
        picked.data = picture("radio_live_1001.jpg");
        EventBus.getInstance().post(picked);
        answers.put("Radio.UpdateRoomPic", "{\"response_status\":{},\"response_data\":{\"rid\":\"630\",\"pic_url\":\"http://pic/630.jpg\"}}");
        edit.findViewById(R.id.radio_live_create_tv).performClick();

        assertEquals("630", AppFixtures.param(AppFixtures.takeRequest(server, "Radio.UpdateRoomPic"), "rid"));
        AppFixtures.waitUntil(() -> !RadioClient.calls.isEmpty());
        assertEquals(List.of("createLive 3 Music Night songs"), RadioClient.calls);
    }

    // The anchor is live; its close button asks to end the live and the end goes to the radio client, whose
    // report of the live's figures shows the anchor's summary
    @Test
    public void anchorEndsTheLiveWithItsSummary() throws Exception {
        RadioClient.users.put(1001, ME_ANCHOR);
        KRoomWrapperActivity activity = enterFromCard(1001);
        client("{\"method\":641,\"dynamicKey\":\"k\",\"channel\":\"c630\",\"propers\":{\"timelong\":3600,\"mode\":0}}");
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        // the voice SDK reports a failed join (110), and the engine plans a new join in 10 s
        ReflectionHelpers.<IRtcEngineEventHandler>getField(AgoraImpl.getInstance(), "engineEventHandler").onError(110);

        activity.findViewById(R.id.kroom_min_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals(List.of("finishLive"), RadioClient.calls);
        ShadowChoreographer.setPaused(true);     // the room's animations would hold the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(ReflectionHelpers.<Boolean>getField(AgoraImpl.getInstance(), "stopped"));     // its channel is not joined again

        client("{\"method\":632,\"opinfo\":" + ME_ANCHOR + ",\"charm\":120,\"timelong\":600,\"users\":35,\"maxonline\":40}");
        Dialog summary = shownDialog(RadioEndAnchorDialog.class);
        assertEquals("120", ((TextView) summary.findViewById(R.id.charm_value)).getText().toString());
        assertEquals("35", ((TextView) summary.findViewById(R.id.listen_count)).getText().toString());
    }

    // The live host touches the chat bar's warm-up button: the warm-up panel opens; a touch
    // on "Sound 1" copies its clip from the app's assets to the warm-up file, which the player then opens
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void theLiveHostsWarmUpTouchOpensItsPanelAndASoundCopiesItsClip() throws Exception {
        new File(UrlConfig.warmMp3Path).getParentFile().mkdirs();     // the app's folder, made at its start
        RadioClient.users.put(1001, ME_ANCHOR);
        KRoomWrapperActivity activity = enterFromCard(1001);
        client("{\"method\":641,\"dynamicKey\":\"k\",\"channel\":\"c630\",\"propers\":{\"timelong\":3600,\"mode\":0}}");
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        inItsWindow(activity);
        AppFixtures.touch(((RadioRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonById(9));
        android.widget.PopupWindow panel = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow();
        assertTrue(panel instanceof SoundPickerPopWindow && panel.isShowing());
        AppFixtures.touch(AppFixtures.textView(panel.getContentView(), activity.getString(R.string.sound_1)));
        byte[] clip = activity.getAssets().open("sound_1.mp3").readAllBytes();
        AppFixtures.waitUntil(() -> new File(UrlConfig.warmMp3Path).length() == clip.length);     // on the player's thread
    }

    // A listener's link-mic button answers "radio not open" until the host is live; then it opens the seat
    // applications, and applying goes to the radio client
    @Test
    public void listenerAppliesToLinkMicWhenTheHostIsLive() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        View linkMic = ((RadioRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonById(8);
        linkMic.performClick();
        assertEquals(activity.getString(R.string.radio_not_open), AppFixtures.latestToast());

        hostIsLive();
        linkMic.performClick();
        Dialog apply = shownDialog(SeatApplyDialog.class);
        // the client answers the request for the applications with an empty list
        client("{\"method\":653,\"users\":[]}");
        apply.findViewById(R.id.bottom_tv).performClick();
        assertEquals(List.of("getMultiMicReqList", "callMultiLive"), RadioClient.calls);
        assertEquals(activity.getString(R.string.applyed), ((TextView) apply.findViewById(R.id.bottom_tv)).getText().toString());
    }

    // In the host's live room with Ann on seat 2 (644), no seat shows the speaking icon at rest; Ann's
    // volume report (the voice engine's onVolumeIndication) shows her ring around her head until the reports stop
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void noSeatShowsTheSpeakingIconAtRestAndASpeakersRingIsAroundTheHead() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        client("{\"method\":644,\"title\":\"Night\",\"channelName\":\"c630\",\"tagName\":\"Music\",\"dKey\":\"k\",\"ainfo\":" + HOST
                + ",\"mlist\":[{\"uid\":3003,\"nick\":\"Ann\",\"propers\":{\"mic_position\":\"1\"}}],\"propers\":{\"mode\":1}}");
        inItsWindow(activity);
        RecyclerView seats = activity.findViewById(R.id.radio_seat);
        for (int i = 0; i < 8; i++) {
            assertFalse(seats.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_radio_seat_speak_iv).isShown());
        }
        IRtcEngineEventHandler.AudioVolumeInfo ann = new IRtcEngineEventHandler.AudioVolumeInfo();
        ann.uid = 3003;
        KRoomHandler.getInstance().getRoomFragment().onVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{ann});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));     // a frame goes by, before the report's end (0.5 s)
        AppFixtures.layOut(activity.getWindow().getDecorView());
        View seat = seats.findViewHolderForAdapterPosition(1).itemView;
        View ring = seat.findViewById(R.id.item_radio_seat_talking);
        View head = seat.findViewById(R.id.item_radio_seat_portrait);
        assertTrue(ring.isShown() && ring.getLeft() < head.getLeft() && ring.getTop() < head.getTop()
                && ring.getRight() > head.getRight() && ring.getBottom() > head.getBottom());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));     // the reports stop: the ring goes
        assertFalse(ring.isShown());
    }

    // The room client's message 655 (the room fragment's 44) gives Ann (seat 2) the mic: her seat's mic
    // state changes, and the seat of me, a listener on seat 4, shows no speaking ring; my own speaking (the voice
    // engine's mute callback) masks my head only while I speak
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void anotherUsersMicPermissionSetsHerSeatAndMineLightsOnlyWhileISpeak() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        ShadowChoreographer.setPaused(true);     // my seat's animations would run the clock on
        client("{\"method\":644,\"title\":\"Night\",\"channelName\":\"c630\",\"tagName\":\"Music\",\"dKey\":\"k\",\"ainfo\":" + HOST
                + ",\"mlist\":[{\"uid\":3003,\"nick\":\"Ann\",\"propers\":{\"mic_position\":\"1\"}},{\"uid\":1001,\"nick\":\"Me\",\"propers\":{\"mic_position\":\"3\"}}],\"propers\":{\"mode\":1}}");
        inItsWindow(activity);
        client("{\"method\":655,\"uid\":3003,\"op\":1}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));     // a frame: the fragment's handler runs 44
        RecyclerView seats = activity.findViewById(R.id.radio_seat);
        assertFalse(seats.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_radio_seat_talking).isShown());
        assertFalse(seats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_radio_seat_cantalk).isShown());
        View myMask = seats.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_radio_seat_mask_iv);
        KRoomHandler.getInstance().getRoomFragment().onRemoteMuteChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(myMask.isShown());
        KRoomHandler.getInstance().getRoomFragment().onRemoteMuteChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(myMask.isShown());
    }

    // A mic permission (655, the room fragment's 44) that comes while no one hosts a live leaves the room open
    @Test
    public void aMicPermissionBeforeAnyLiveKeepsTheRoomOpen() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        client("{\"method\":655,\"uid\":3003,\"op\":1}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(activity.isFinishing());
    }

    // The room's song controls are hidden with its lyric area until a song plays: in the host's
    // live room before a song, a listener sees no key button (which opens the key and volume panel)
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void withNoSongTheRoomShowsNoKeyButton() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        hostIsLive();
        inItsWindow(activity);
        assertFalse(activity.findViewById(R.id.change_key).isShown());
    }

    // The live host's song button opens the songs picked on the song list's Downloaded page; a touch
    // on a row plays that song's file and the room shows its name, time, close and key buttons; once the
    // engine has no more of its data, the song stops and they hide; a second song plays, and the room's close button
    // stops it and hides them
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Engine.class)     // a 1080 x 1920 phone
    public void theLiveHostPlaysAPickedSongAndTheRoomsCloseStopsIt() throws Exception {
        new File(UrlConfig.accompanyDir).mkdirs();     // the app's folder, made at its start
        for (Song other : SongDao.getInstance().querySelectedRadio()) {     // songs that earlier tests picked
            SongDao.getInstance().deleteBySongIdAndUid(other.getSongId(), other.getBelongUid());
        }
        for (int id = 71; id <= 72; id++) {     // two downloaded background songs with their files, the first picked
            Song song = new Song();
            song.SongId = id;
            song.songName = id == 71 ? "Moon River" : "Blue Hour";
            song.isBgm = true;
            song.isSelectedRadio = id == 71;
            song.setBelongUid(1001);
            song.setDownloadState(Song.DOWNLOADED);
            SongDao.getInstance().save(song);
            new File(UrlConfig.accompanyDir + id + ".hsing").createNewFile();
        }
        RadioClient.users.put(1001, ME_ANCHOR);
        KRoomWrapperActivity activity = enterFromCard(1001);
        client("{\"method\":641,\"dynamicKey\":\"k\",\"channel\":\"c630\",\"propers\":{\"timelong\":3600,\"mode\":0}}");
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        View root = inItsWindow(activity);
        AppFixtures.touch(((RadioRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonById(10));
        Dialog list = shownDialog(OrderSongListDialog.class);
        AppFixtures.layOut(list.getWindow().getDecorView());
        RecyclerView rows = list.findViewById(R.id.order_song_list_rv);
        assertEquals(1, rows.getChildCount());
        assertTrue(AppFixtures.showsText(rows.getChildAt(0), "Moon River"));
        AppFixtures.touch(rows.getChildAt(0));
        assertTrue(AccompanyPlayer.getInstance().isPlaying());
        AppFixtures.layOut(list.getWindow().getDecorView());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.sing_anim_iv).getVisibility());     // the row is marked

        AppFixtures.layOut(root);
        TextView name = activity.findViewById(R.id.radio_live_lrc_bgm);
        View close = activity.findViewById(R.id.kroom_close);
        assertTrue(name.isShown() && "Moon River".contentEquals(name.getText()) && close.isShown()
                && activity.findViewById(R.id.kroom_time).isShown() && activity.findViewById(R.id.change_key).isShown());
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);     // the song list and the key panel are closed
        Engine.bytes = 352800;     // the engine plays 2 s of the song, then has no more of its data
        AppFixtures.waitUntil(() -> "00:00".contentEquals(((TextView) activity.findViewById(R.id.kroom_time)).getText()), Duration.ofMillis(20));
        Engine.noData = true;     // the song's row is unmarked; the room's song controls go and the player stops
        AppFixtures.waitUntil(() -> AppFixtures.layOut(list.getWindow().getDecorView()) != null
                && rows.getChildAt(0).findViewById(R.id.sing_anim_iv).getVisibility() != View.VISIBLE, Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(AccompanyPlayer.getInstance().isPlaying() || name.isShown() || close.isShown()
                || activity.findViewById(R.id.kroom_time).isShown() || activity.findViewById(R.id.change_key).isShown());
        Engine.noData = false;     // a second song plays, and the room's close button stops it
        AppFixtures.touch(((RadioRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonById(10));
        AppFixtures.layOut(list.getWindow().getDecorView());
        AppFixtures.touch(rows.getChildAt(0));
        AppFixtures.layOut(root);
        assertTrue(AccompanyPlayer.getInstance().isPlaying() && name.isShown() && close.isShown());
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        AppFixtures.touch(close);
        assertFalse(AccompanyPlayer.getInstance().isPlaying());
        assertFalse(name.isShown() || close.isShown());
        AppFixtures.layOut(list.getWindow().getDecorView());
        assertNotEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.sing_anim_iv).getVisibility());     // and unmarked
    }

    // When the host ends the live, the listener sees the host's end card and follows the host; the close
    // button then offers the radio room's exit, and exit leaves the room
    @Test
    public void listenerSeesTheEndCardFollowsTheHostAndLeaves() throws Exception {
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true}}");
        KRoomWrapperActivity activity = enterFromCard(2002);
        hostIsLive();
        client("{\"method\":632,\"opinfo\":" + HOST + ",\"charm\":120,\"timelong\":600,\"users\":35,\"maxonline\":40}");
        Dialog card = shownDialog(RadioEndAudienceDialog.class);
        assertEquals("Host", ((TextView) card.findViewById(R.id.dialog_nick)).getText().toString());
        card.findViewById(R.id.focus_btn).findViewById(R.id.focus_total_rl).performClick();
        assertEquals("2002", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        card.dismiss();

        activity.findViewById(R.id.kroom_min_close).performClick();
        View exit = shadowOf(HSingApplication.getInstance()).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.confirm_exit_kroom_radio),
                ((TextView) exit.findViewById(R.id.pop_kroom_radio_exit_hint)).getText().toString());
        exit.findViewById(R.id.pop_kroom_radio_exit_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    // The radio room's screen bar loads the gift list and opens the screen-control dialog for the live host
    @Test
    public void screenBarOpensTheScreenControlDialog() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        hostIsLive();
        activity.findViewById(R.id.control_screen_state1).performClick();

        assertEquals("2", AppFixtures.param(AppFixtures.takeRequest(server, "GetNewGiftList"), "gtype"));
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ControlScreenDialog);
        Dialog control = ShadowDialog.getLatestDialog();
        assertTrue(control.isShowing());
        assertEquals(String.format(java.util.Locale.US, activity.getString(R.string.give2_s), "Host"),
                ((TextView) control.findViewById(R.id.control_screen_gift_send3)).getText().toString());
    }

    // A listener in the host's live room where someone holds the screen with 2 gifts taps the screen
    // bar: the dialog asks for 3 screen gifts for the host, and "Give" with its confirm sends them through the client
    @Test
    public void screenBarsGiveSendsTheScreenGiftsToTheHost() throws Exception {
        answers.put("GetMyselfInfo", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"Me\",\"wallet\":{\"balance\":100}}}");
        KRoomWrapperActivity activity = enterFromCard(2002);
        hostIsLive();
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

    // A listener's close button offers the radio exit popup: "Do exit" leaves the room through the radio client
    // and the handler lets it go; in the room entered again, "Link mic mini" closes the screen and keeps the room
    @Test
    @Config(shadows = LeavingRadioClient.class)
    public void listenerLeavesThenMinimisesTheRoom() throws Exception {
        KRoomWrapperActivity activity = enterFromCard(2002);
        activity.findViewById(R.id.kroom_min_close).performClick();
        shadowOf(HSingApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_kroom_radio_exit_exit).performClick();
        assertEquals(List.of("leaveRoom"), RadioClient.calls);
        assertEquals(null, KRoomHandler.getInstance().getCurrentRoom());
        assertEquals(null, KRoomHandler.getInstance().getRoomFragment());
        assertTrue(activity.isFinishing());

        RadioClient.calls.clear();
        shadowOf(HSingApplication.getInstance()).clearNextStartedActivities();     // the first room's request of the system's permission dialog
        activity = enterFromCard(2002);
        activity.findViewById(R.id.kroom_min_close).performClick();
        shadowOf(HSingApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_kroom_radio_exit_mini).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), RadioClient.calls);
        assertEquals(630, KRoomHandler.getInstance().getCurrentRoom().getRid());
    }

    // A listener in the host's live room taps the gift button: the radio gift panel opens with the server's
    // gifts, and the rose picked there with "Give" goes to the radio client for the host
    @Test
    public void listenerSendsTheHostAGiftFromTheRadioPanel() throws Exception {
        answers.put("GetMyselfInfo", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"Me\",\"wallet\":{\"balance\":100}}}");
        KRoomWrapperActivity activity = enterFromCard(2002);
        hostIsLive();
        ((RadioRoomChatBottomView) activity.findViewById(R.id.bottom_rl)).findButtonById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomGiftDialog panel = KRoomDialogManager.getInstance().getGiftPopup();
        assertTrue(panel.isShowing());
        View content = AppFixtures.layOut(panel.getContentView());
        GiftInputGridView[] grid = new GiftInputGridView[1];
        AppFixtures.waitUntil(() -> (grid[0] = find(content, v -> v instanceof GiftInputGridView && ((GiftInputGridView) v).getCount() == 2)) != null);
        int rose = ((FriendsSongMenuGiftItem) grid[0].getItemAtPosition(0)).mId == 7 ? 0 : 1;
        grid[0].performItemClick(grid[0].getChildAt(rose), rose, rose);
        find(content, v -> v instanceof TextView && activity.getString(R.string.give).contentEquals(((TextView) v).getText())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sendGift 7 x1 to 2002"), RadioClient.calls);
    }

    // In the host's live room the charm figure opens the room's charm ranking for the host, which lists the
    // server's rows
    @Test
    public void listenerOpensTheRoomsCharmRanking() throws Exception {
        answers.put("Radio.CharmRank", "{\"response_status\":{},\"response_data\":{\"rank\":[{\"uid\":4711,\"nick\":\"Ada\",\"charm\":900},"
                + "{\"uid\":4712,\"nick\":\"Ben\",\"charm\":300}],\"user_rank_precise\":\"17\",\"user_charm\":\"42\"}}");
        KRoomWrapperActivity activity = enterFromCard(2002);
        hostIsLive();
        activity.findViewById(R.id.kroom_admire).performClick();

        RecyclerView[] list = new RecyclerView[1];
        AppFixtures.waitUntil(() -> (list[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() == 2)) != null);
        assertEquals("2002", AppFixtures.param(AppFixtures.takeRequest(server, "Radio.CharmRank"), "queryUid"));
        View top = AppFixtures.row(list[0], 0);
        assertTrue(AppFixtures.containsText(top, "Ada") && AppFixtures.containsText(top, "Ben"));
    }

    // Once the client has the room's users (606), the top bar's audience row shows the viewers' heads
    // side by side at the row's height, and a finger on the second viewer's head opens that viewer's card
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void aTouchOnAViewersHeadInTheTopBarOpensTheirCard() throws Exception {
        RadioClient.users.put(3003, "{\"uid\":3003,\"nick\":\"Ann\"}");
        KRoomWrapperActivity activity = enterFromCard(2002);
        client("{\"method\":606,\"users\":[" + HOST + "," + RadioClient.users.get(3003) + "],\"propers\":{}}");
        inItsWindow(activity);
        RecyclerView audience = activity.findViewById(R.id.ktv_room_audience_rv);
        View head = audience.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_audience_img);
        assertTrue(head.getHeight() == audience.getHeight() && head.getWidth() == head.getHeight());
        AppFixtures.touch(head);
        assertTrue(shownDialog(RoomUserCardPopup.class).isShowing());
        assertEquals("3003", AppFixtures.param(AppFixtures.takeRequest(server, "GetUserInfo"), "uid"));
    }

    /** The first view under root (itself included) that passes the test. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // A finger's swipe in from the screen's end opens the audience drawer with the client's count and
    // users (606); a tap beside the open drawer, on the room, closes it
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void aSwipeFromTheEndOpensTheAudienceDrawerAndATapBesideItClosesIt() throws Exception {
        RadioClient.users.put(3003, "{\"uid\":3003,\"nick\":\"Ann\"}");
        KRoomWrapperActivity activity = enterFromCard(2002);
        RadioClient.userNum = 37;
        client("{\"method\":606,\"users\":[" + HOST + "," + RadioClient.users.get(3003) + "],\"propers\":{}}");
        View root = inItsWindow(activity);
        TextView online = activity.findViewById(R.id.right_menu_online_tv);
        KRoomDrawerLayout drawer = (KRoomDrawerLayout) online.getParent().getParent();
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1075, 1200, 0));
        for (int x = 1040; x >= 0; x -= 80) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now += 16, android.view.MotionEvent.ACTION_MOVE, x, 1200, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 16, android.view.MotionEvent.ACTION_UP, 0, 1200, 0));
        drawFrames(root);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(String.format(HSingApplication.getResString(R.string.online_num_d), 37), online.getText().toString());
        assertTrue(AppFixtures.containsText(activity.findViewById(R.id.right_menu_listview), "Ann"));

        AppFixtures.press(root, 100, 1200);     // beside the drawer
        drawFrames(root);
        assertFalse(drawer.isDrawerVisible(GravityCompat.END));
    }

    /** Frames go by, each drawing the screen, for as long as a drawer's slide may take (at most 0.6 s). */
    private static void drawFrames(View root) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
