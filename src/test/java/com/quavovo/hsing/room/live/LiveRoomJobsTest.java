package com.quavovo.hsing.room.live;

import static com.quavovo.hsing.room.live.LiveRoomWrapperActivityTest.roomEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.mvvm.DataBindingHolder;
import com.quavovo.hsing.room.live.bean.LiveBottomBtnBean;
import com.quavovo.hsing.room.live.bean.LiveMoreFuncBean;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.ui.LiveCherishSettingsHostActivity;
import com.quavovo.hsing.room.live.views.LiveFaceEffectDialog;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.ui.gift.GiftInputGridView;
import com.quavovo.hsing.utils.Constants;
import com.quavovo.hsing.utils.FaceUnityManager;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.popwindow.LiveMenuPopup;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.GiftCardBinding;
import com.valtemex.hsing.databinding.LayoutItemLiveBottomViewBinding;
import com.valtemex.hsing.databinding.LayoutStartLiveBinding;
import com.valtemex.hsing.databinding.LoadingListBinding;
import com.valtemex.hsing.databinding.UserProfileBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import JNI.pack.RoomCallbackType;
import okhttp3.mockwebserver.MockWebServer;
import sg.bigo.opensdk.api.IAVEngine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveRoomJobsTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(7001, "tok");
        HSingApplication.activityCount = 1;
        GdxNativesLoader.disableNativesLoading = true;
        AppFixtures.startFacebookSdk();
        ShadowLiveRoomJNI.reset();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        UrlConfig.anchorHost = server.getHostName();
        Constants.refresh();
    }

    @After
    public void tearDown() throws Exception {
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
        AppFixtures.dropSingleton(FaceUnityManager.class, "instance");     // it keeps the hand-tools panel of this test's room
        ShadowChoreographer.setPaused(false);
        server.shutdown();
    }

    /** A live card opens the anchor's room for this viewer (as LiveRoomWrapperActivityTest does); the room client joins it. */
    private LiveRoomWrapperActivity watch(int anchor) throws Exception {
        return joined(LiveRoomWrapperActivityTest.watch(anchor, 1), anchor);
    }

    /** The viewer's opened room, joined by the room client. */
    private static LiveRoomWrapperActivity joined(ActivityController<LiveRoomWrapperActivity> opened, int anchor) throws Exception {
        LiveRoomWrapperActivity room = opened.get();
        AppFixtures.waitUntil(() -> ShadowLiveRoomJNI.find("JoinRoom") != null);
        ShadowLiveRoomJNI.join(anchor, "Mia", 7001, "Tom");
        roomEvent(RoomCallbackType.OnJoinSuccess, "{\"roomId\":" + anchor + ",\"contriUInfos\":[],\"propers\":{}}");
        return room;
    }

    /** Taps the bottom bar's button with the icon. */
    private static void tapBottom(LiveRoomWrapperActivity room, int icon) {
        RecyclerView bar = room.findViewById(R.id.live_bottom_view).findViewById(R.id.recyclerview);
        bar.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 10000, 200);
        bottomButton(room, icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bottom bar's button with the icon, among the buttons laid out. */
    private static View bottomButton(LiveRoomWrapperActivity room, int icon) {
        RecyclerView bar = room.findViewById(R.id.live_bottom_view).findViewById(R.id.recyclerview);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View img = DataBindingUtil.<LayoutItemLiveBottomViewBinding>getBinding(bar.getChildAt(i)).img;
            if (((LiveBottomBtnBean) img.getTag()).getDrawableResId() == icon) {
                return img;
            }
        }
        throw new AssertionError("no such button");
    }

    /** The toolbar's live menu → "start live" → the prepare screen's start button: the anchor's room goes live. */
    private LiveRoomWrapperActivity goLive() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        answers.put("Live.getBaseInfo", "{\"response_status\":{},\"response_data\":{\"live_title\":\"Night songs\",\"status\":1,\"uid\":7001}}");
        answers.put("Live.prepare2start", "{\"response_status\":{},\"response_data\":{\"status\":1}}");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new LiveMenuPopup(main).getContentView().findViewById(R.id.lyStartLive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LiveRoomWrapperActivity room = Robolectric.buildActivity(LiveRoomWrapperActivity.class, intent).create().start().postCreate(null).get();
        AppFixtures.takeRequest(server, "Live.getBaseInfo");
        View title = room.findViewById(R.id.etLiveTitle);
        DataBindingUtil.<LayoutStartLiveBinding>findBinding(title).tvTag4.performClick();
        AppFixtures.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowLiveRoomJNI.find("createLive") != null;
        });
        ShadowLiveRoomJNI.join(7001, "Tom", 7001, "Tom");
        roomEvent(RoomCallbackType.OnJoinSuccess, "{\"roomId\":7001,\"contriUInfos\":[],\"propers\":{}}");
        return room;
    }

    /** The dialog's window laid out as a 1080 x 1920 phone lays it out (its width and height, centred or at the bottom); returns its root and checks it is on the screen. */
    public static View layDialog(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        android.view.WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        root.measure(spec(window.width, 1080), spec(window.height, 1920));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        assertTrue(root.getHeight() > 0 && root.getHeight() <= 1920 && root.getWidth() <= 1080);
        return root;
    }

    private static int spec(int size, int screen) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(screen,
                size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** A finger's tap on the window's root at the centre of the view, which must lie inside the window and not be empty. */
    public static void touch(View root, View view) {
        android.graphics.Rect at = boundsIn(root, view);
        assertTrue(at + " in " + root.getWidth() + "x" + root.getHeight(), !at.isEmpty() && at.top >= 0 && at.left >= 0 && at.bottom <= root.getHeight() && at.right <= root.getWidth());
        AppFixtures.press(root, at.exactCenterX(), at.exactCenterY());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view's bounds in the window's root. */
    private static android.graphics.Rect boundsIn(View root, View view) {
        android.graphics.Rect bounds = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) root).offsetDescendantRectToMyCoords(view, bounds);
        return bounds;
    }

    /** Touches the item with the title in the room's "more" panel. */
    private static void tapMore(LiveRoomWrapperActivity room, int title) {
        tapBottom(room, R.drawable.live_bottom_more);
        DialogFragment more = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveMoreFuncDialog");
        View panel = layDialog(more.getDialog());
        RecyclerView grid = more.getView().findViewById(R.id.rv_func);
        String text = room.getString(title);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (text.equals(((LiveMoreFuncBean) item.getTag()).getTitle())) {
                touch(panel, item);
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    /** A touch on the picture of the beauty panel's item with the name selects it: its name turns to the accent colour. */
    private static void pick(Dialog beauty, String name) {
        touch(layDialog(beauty), ((ViewGroup) AppFixtures.textView(beauty.getWindow().getDecorView(), name).getParent()).getChildAt(1));
        assertEquals(CommonExtKt.getAccentColor(), AppFixtures.textView(layDialog(beauty), name).getCurrentTextColor());
    }

    // The live anchor's beauty button opens the beauty panel; "hand tools" in the more panel opens its list;
    // a touch on "Whiten" selects it, and the "Effect filter" tab opens its filters, one of which a touch selects
    @Test
    public void anchorOpensBeautyAndHandTools() throws Exception {
        LiveRoomWrapperActivity room = goLive();
        tapBottom(room, R.drawable.live_bottom_beauty);
        Dialog beauty = ShadowDialog.getLatestDialog();
        assertTrue(beauty instanceof LiveFaceEffectDialog);
        assertTrue(beauty.isShowing());
        pick(beauty, "Whiten");
        AppFixtures.tap(beauty.getWindow().getDecorView(), AppFixtures.textView(beauty.getWindow().getDecorView(), "Effect filter"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick(beauty, "Filter name2");
        assertEquals("ziran2", SettingsStore.getInstance().getString("key_filtre_new_live2", ""));
        beauty.dismiss();

        tapMore(room, R.string.fu_hand_tools);
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("HandToolsDialog"));
    }

    // A hand-tools group that the answer gives without tools leaves the panel showing the other group's tools
    @Test
    public void handToolsPanelShowsToolsBesideAnEmptyGroup() throws Exception {
        answers.put("Props.getProps", "{\"response_status\":{\"error\":\"\"},\"response_data\":{"
                + "\"1\":{\"list\":null},\"2\":{\"list\":[{\"id\":21,\"name\":\"Wave\",\"kind\":3}]}}}");
        LiveRoomWrapperActivity room = goLive();
        tapMore(room, R.string.fu_hand_tools);
        View panel = room.getSupportFragmentManager().findFragmentByTag("HandToolsDialog").getView();
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(panel), "Wave"));
    }

    // The anchor's "Luck sticker" opens the sticker panel with nothing cached, and the answer's stickers fill it
    @Test
    public void anchorsStickerPanelFillsFromTheAnswer() throws Exception {
        answers.put("Props.getProps", "{\"response_status\":{\"error\":\"\"},\"response_data\":{"
                + "\"1\":{\"list\":[{\"id\":11,\"name\":\"Hello\",\"kind\":1}]},\"2\":{\"list\":[{\"id\":21,\"name\":\"Star\",\"kind\":1}]}}}");
        LiveRoomWrapperActivity room = goLive();
        tapMore(room, R.string.fu_sticker);
        View panel = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("StickerDialog")).getView();
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(panel), "Hello") && AppFixtures.showsText(panel, "Star"));
    }

    // The anchor's fan-group panel (the top bar's follow button) holds the anchor's avatar at its size, so
    // touches on the avatar and on Edit open the anchor's space and the group's settings
    @Test
    public void anchorsCherishPanelOpensSpaceAndSettingsByTouch() throws Exception {
        answers.put("TreasureGroup.getGroupInfo", "{\"response_status\":{},\"response_data\":{\"gid\":5,\"name\":\"Tom fans\","
                + "\"fans_num\":\"12\",\"anchor_info\":{\"uid\":7001,\"nick\":\"Tom\"}}}");
        LiveRoomWrapperActivity room = goLive();
        room.findViewById(R.id.iv_focus_host).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog cherish = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveCherishDialog")).getDialog();
        View panel = cherish.getWindow().getDecorView();
        AppFixtures.waitUntil(() -> AppFixtures.showsText(panel, "Tom fans"));
        touch(layDialog(cherish), panel.findViewById(R.id.head_cherish));
        assertEquals(UserSpaceActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        touch(layDialog(cherish), panel.findViewById(R.id.tv_cherish_edit));
        assertEquals(LiveCherishSettingsHostActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    // The anchor's more panel, touched on the screen: "red envelope" opens the packet set-up, "live manager settings" the settings screen
    @Test
    public void anchorMorePanelOpensRedEnvelopeAndSettings() throws Exception {
        LiveRoomWrapperActivity room = goLive();
        tapMore(room, R.string.red_envelope);
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("LiveAnchorRedRacketConfigDialog"));
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveAnchorRedRacketConfigDialog")).dismiss();

        tapMore(room, R.string.live_manager_settings);
        Intent settings = shadowOf(room).getNextStartedActivity();
        assertEquals(com.quavovo.hsing.room.live.ui.LiveSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(7001, settings.getIntExtra("rid", 0));
    }

    // The room's top contributors sit in the top bar as small portraits, the first the highest
    @Test
    public void topContributorsSitInTopBar() throws Exception {
        LiveRoomWrapperActivity room = LiveRoomWrapperActivityTest.watch(7101, 1).get();
        AppFixtures.waitUntil(() -> ShadowLiveRoomJNI.find("JoinRoom") != null);
        ShadowLiveRoomJNI.join(7101, "Mia", 7001, "Tom");
        String fan = ShadowLiveRoomJNI.member(6001, "Top fan", 10).replace("\"propers\":{", "\"propers\":{\"contrib_coins\":\"1200\",");
        roomEvent(RoomCallbackType.OnJoinSuccess, "{\"roomId\":7101,\"contriUInfos\":[" + fan + "," + fan.replace("6001", "6002") + "],\"propers\":{}}");
        AppFixtures.layOut(room.getWindow().getDecorView());
        ViewGroup seats = room.findViewById(R.id.ll_send_gift_seat);
        assertEquals(2, seats.getChildCount());
        View topBar = (View) room.findViewById(R.id.cl_host_info).getParent();
        View first = seats.getChildAt(0).findViewById(R.id.hpv_send_gift_seat);
        assertTrue("top bar " + topBar.getHeight(), topBar.getHeight() < 400);
        assertEquals(32 * room.getResources().getDisplayMetrics().density, first.getHeight(), 1f);
    }

    /** The first gift grid under the view that holds gifts. */
    private static GridView giftGrid(View view) {
        if (view instanceof GiftInputGridView && ((GridView) view).getCount() > 0) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = giftGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    // A viewer's bar holds send-gift, a touch on it opens the gift panel with the room's gift list; the
    // gift picked there goes to the anchor through the room client
    @Test
    public void viewerSendsGiftFromBar() throws Exception {
        answers.put("GetNewGiftList", "{\"response_status\":{},\"response_data\":{\"pay\":[{\"id\":31,\"name\":\"Rose\",\"price\":10}]}}");
        ShadowChoreographer.setPaused(true);     // the room's animations would run the clock on
        LiveRoomWrapperActivity room = joined(LiveRoomWrapperActivityTest.watch(7101, 1).visible(), 7101);
        AppFixtures.waitUntil(() -> room.findViewById(R.id.ivLoadingCancel) == null, Duration.ofMillis(50));     // the loading cover leaves after the join
        AppFixtures.takeRequest(server, "GetNewGiftList");
        AppFixtures.layOut(room.getWindow().getDecorView());
        AppFixtures.touch(room.findViewById(R.id.live_bottom_view).findViewById(R.id.send_gift));
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveSendGiftDialog") != null);
        View panel = room.getSupportFragmentManager().findFragmentByTag("LiveSendGiftDialog").getView();
        AppFixtures.waitUntil(() -> giftGrid(panel) != null);
        GridView grid = giftGrid(panel);
        int rose = grid.getCount() - 1;
        assertEquals("Rose", ((FriendsSongMenuGiftItem) grid.getAdapter().getItem(rose)).mName);

        // a user's touches on the rose and Send, the panel laid out at 1080x1920
        AppFixtures.layOut(panel.getRootView());
        AppFixtures.touch(grid.getChildAt(rose - grid.getFirstVisiblePosition()));
        AppFixtures.touch(panel.findViewById(R.id.tv_send_gift));
        assertEquals("sendGift 7101 31 1", ShadowLiveRoomJNI.find("sendGift"));
    }

    // The live anchor opens link-mic applications from the mic button; the applicants the room client lists are shown and one is accepted
    @Test
    public void anchorAcceptsLinkMicApplicant() throws Exception {
        LiveRoomWrapperActivity room = goLive();
        tapBottom(room, R.drawable.live_bottom_mic);
        Fragment dialog = room.getSupportFragmentManager().findFragmentByTag("linkStatusDialog");
        LoadingListBinding applicants = DataBindingUtil.getBinding(dialog.getView());
        applicants.switchButton.performClick();
        assertNotNull(ShadowLiveRoomJNI.find("openCallList"));

        roomEvent(RoomCallbackType.OnOpenCallListNotify, "{\"opUInfo\":" + ShadowLiveRoomJNI.member(7001, "Tom", 500) + "}");
        assertNotNull(ShadowLiveRoomJNI.find("getCallList"));
        roomEvent(RoomCallbackType.OnGetCallListRsp, "{\"list\":[" + ShadowLiveRoomJNI.member(7202, "Sam", 10) + "," + ShadowLiveRoomJNI.member(7203, "Lee", 10) + "]}");
        RecyclerView list = applicants.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        ((UserProfileBinding) ((DataBindingHolder) list.findViewHolderForAdapterPosition(1)).getBinding()).nameText.performClick();
        assertEquals("confirmApplyCall 7203", ShadowLiveRoomJNI.find("confirmApplyCall"));
    }

    // When the anchor opens applications, a viewer's bottom bar offers the mic
    @Test
    public void viewerGetsMicWhenApplicationsOpen() throws Exception {
        LiveRoomWrapperActivity room = watch(7101);
        roomEvent(RoomCallbackType.OnOpenCallListNotify, "{\"opUInfo\":" + ShadowLiveRoomJNI.member(7101, "Mia", 500) + "}");
        tapBottom(room, R.drawable.live_bottom_mic);
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("linkStatusDialog"));
    }

    /** The voice engine as the anchor's room drives it: its ear-monitor and microphone-mute calls, in order. */
    @Implements(IAVEngine.class)
    public static class ShadowVoiceEngine {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void enableInEarMonitoring(boolean enable) {
            calls.add("earMonitor " + enable);
        }

        @Implementation
        protected void muteLocalAudioStream(boolean mute) {
            calls.add("muteMic " + mute);
        }
    }

    // Joining the live's voice applies the stored ear-monitor setting to monitoring, not to the microphone; then the
    // anchor's "ear monitor" in the more panel turns in-ear monitoring on and leaves the microphone on; a second
    // touch turns monitoring off
    @Test
    @Config(shadows = ShadowVoiceEngine.class, instrumentedPackages = "sg.bigo.opensdk.api.IAVEngine")
    public void earMonitorTogglesMonitoringNotTheMicrophone() throws Exception {
        LiveRoomWrapperActivity room = goLive();
        roomEvent(RoomCallbackType.OnDynamicKeyRsp, "{\"rescode\":0,\"channelName\":\"c7001\",\"dKey\":\"k1\"}");
        assertEquals("[earMonitor false]", ShadowVoiceEngine.calls.toString());     // the join applies the stored setting
        ((android.media.AudioManager) room.getSystemService(android.content.Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);     // the item shows with a headset in
        ShadowVoiceEngine.calls.clear();
        tapMore(room, R.string.ear_mon_open);
        assertEquals("[earMonitor true]", ShadowVoiceEngine.calls.toString());
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveMoreFuncDialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        tapMore(room, R.string.ear_mon_close);
        assertEquals("[earMonitor true, earMonitor false]", ShadowVoiceEngine.calls.toString());
    }

    // A viewer who sent a red packet and opens it is offered its collection details, as its sender
    @Test
    public void ownRedPacketOffersItsDetails() throws Exception {
        LiveRoomWrapperActivity room = watch(7101);
        roomEvent(RoomCallbackType.OnRedPacketNotify, "{\"red_packet\":{\"id\":\"rp2\",\"uid\":7001,\"coin\":100,\"num\":5,\"authtoken\":\"at3\"}}");
        room.findViewById(R.id.live_red_packet_view).findViewById(R.id.red_packet_enter_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GiftCardBinding card = DataBindingUtil.getBinding(room.getSupportFragmentManager().findFragmentByTag("LiveRedPacketOpenDialog").getView());
        assertTrue(card.viewDetails.isShown());
    }

    // A red packet the room client announces shows on the viewer's screen; tapping it opens it and the gift won is shown
    @Test
    public void redPacketShowsAndOpens() throws Exception {
        answers.put("GiftPacket.CheckFinish", "{\"response_status\":{},\"response_data\":false}");
        answers.put("GiftPacket.Open", "{\"response_status\":{},\"response_data\":{\"opened\":false,\"giftid\":31,\"remain\":4,"
                + "\"gpinfo\":{\"id\":\"rp1\",\"uid\":7101,\"num\":5,\"status\":0},\"list\":[]}}");
        LiveRoomWrapperActivity room = watch(7101);
        roomEvent(RoomCallbackType.OnRedPacketNotify, "{\"red_packet\":{\"id\":\"rp1\",\"uid\":7101,\"coin\":100,\"num\":5,\"authtoken\":\"at1\"}}");
        View packet = room.findViewById(R.id.live_red_packet_view);
        assertEquals(View.VISIBLE, packet.getVisibility());

        packet.findViewById(R.id.red_packet_enter_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = room.getSupportFragmentManager().findFragmentByTag("LiveRedPacketOpenDialog");
        assertEquals("at1", AppFixtures.param(AppFixtures.takeRequest(server, "GiftPacket.CheckFinish"), "authtoken"));
        GiftCardBinding card = DataBindingUtil.getBinding(dialog.getView());
        AppFixtures.waitUntil(() -> Boolean.TRUE.equals(card.getShowBadge()));
        touch(layDialog(((DialogFragment) dialog).getDialog()), card.open);
        assertEquals("rp1", AppFixtures.param(AppFixtures.takeRequest(server, "GiftPacket.Open"), "id"));
        AppFixtures.waitUntil(() -> card.innerStatus.getVisibility() == View.VISIBLE);
        assertEquals(room.getString(R.string.deposited_in_wallet), card.innerStatus.getText().toString());
        View window = layDialog(((DialogFragment) dialog).getDialog());
        android.graphics.Rect status = boundsIn(window, card.innerInfo);
        assertTrue(status + " in " + window.getHeight(), status.height() > 0 && status.bottom <= window.getHeight());
    }

    // A viewer in a live room who opens another anchor's live (a card of the live lists) is asked before the
    // room is left
    @Test
    public void openingAnotherLiveAsksFirst() throws Exception {
        watch(7101);
        UserInfo other = new UserInfo();
        other.uid = 7102;
        other.nick = "Ivy";
        LiveRoomEntry.getInstance().enterRoomByAnchor(other, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmDialog && ask.isShowing());
        assertTrue(AppFixtures.containsText(ask.getWindow().getDecorView(), "Mia's live"));
        assertNull(ShadowLiveRoomJNI.find("LeaveRoom"));
    }

    // A red packet the anchor hands out (follow to open) shows on the room's anchor-packet entry, which opens it
    @Test
    public void anchorPacketShowsOnItsOwnEntry() throws Exception {
        LiveRoomWrapperActivity room = watch(7101);
        roomEvent(RoomCallbackType.OnAnchorGiftPacketNotify, "{\"red_packet\":{\"id\":\"ap1\",\"uid\":7101,\"ftype\":1,\"num\":3,\"authtoken\":\"at2\"}}");
        room.findViewById(R.id.live_anchor_red_packet_view).findViewById(R.id.red_packet_enter_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("LiveRedPacketOpenDialog"));
        assertEquals("ap1", AppFixtures.param(AppFixtures.takeRequest(server, "AnchorGiftPacket.CheckFinish"), "id"));
    }

    /** Whether a text view under the view shows the text. */
    // The live anchor's song button opens the song panel; its hot tab lists the songs of the song library's home page
    @Test
    public void anchorSongPanelListsHotSongs() throws Exception {
        answers.put("MyMusic.getMusicHomePage", "{\"response_status\":{},\"response_data\":[{\"type\":1,\"name\":\"Hot\","
                + "\"musicList\":[{\"id\":\"901\",\"name\":\"Moon River\",\"artist\":\"Andy\"}]}]}");
        LiveRoomWrapperActivity room = goLive();
        tapBottom(room, R.drawable.live_bottom_chose_song);
        View panel = room.getSupportFragmentManager().findFragmentByTag("LiveChoseSongDialog").getView();
        AppFixtures.waitUntil(() -> {
            panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            panel.layout(0, 0, 1080, 2000);
            return AppFixtures.showsText(panel, "Moon River");
        });
    }

    // "share" in a viewer's more panel opens the share panel with its title and share targets; without
    // the work page's full-work row
    @Test
    public void sharePanelShowsTargets() throws Exception {
        LiveRoomWrapperActivity room = watch(7101);
        tapMore(room, R.string.share);
        AppFixtures.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(room.getString(R.string.invite_friends_play), ((TextView) panel.findViewById(R.id.window_title)).getText().toString());
        assertFalse(panel.findViewById(R.id.sbShareFull).isShown());
        RecyclerView targets = panel.findViewById(R.id.friend_song_share_pop_gridview);
        targets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 1080, 2000);
        assertTrue(targets.getChildCount() > 0);
        assertTrue(((TextView) targets.getChildAt(0).findViewById(R.id.grid_item_share_tv)).getText().length() > 0);
    }

    // A line wider than the chat box takes (5000) is cut to that width as it is typed
    @Test
    public void tooLongChatLineIsCutToTheBox() throws Exception {
        LiveRoomWrapperActivity room = watch(7101);
        tapBottom(room, R.drawable.live_bottom_chat);
        EditText box = room.findViewById(R.id.live_chat_input_view).findViewById(R.id.edit_item_input);
        box.setText(new String(new char[5001]).replace('\0', 'a'));
        assertEquals(5000, box.getText().length());
    }

    // A viewer's chat line, typed in the room's chat box and sent by touch, goes to the room client as
    // typed; with a member's line that comes in a later batch, both lines stand whole in the room's chat list
    @Test
    public void chatLineAndAMembersLaterLineShowTogether() throws Exception {
        ShadowChoreographer.setPaused(true);     // the room's animations would run the clock on
        LiveRoomWrapperActivity room = joined(LiveRoomWrapperActivityTest.watch(7101, 1).visible(), 7101);     // in its window, where the chat list listens
        AppFixtures.waitUntil(() -> room.findViewById(R.id.ivLoadingCancel) == null, Duration.ofMillis(50));     // the loading cover leaves a second after the join
        View root = AppFixtures.layOut(room.getWindow().getDecorView());
        AppFixtures.touch(bottomButton(room, R.drawable.live_bottom_chat));
        View input = room.findViewById(R.id.live_chat_input_view);
        ((EditText) input.findViewById(R.id.edit_item_input)).setText("hello Mia");
        AppFixtures.layOut(root);
        AppFixtures.touch(input.findViewById(R.id.chat_action));
        assertEquals("sendText 0 hello Mia", ShadowLiveRoomJNI.find("sendText"));
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "hello Mia"), Duration.ofMillis(20));     // lines are handed on every 0.5 s
        roomEvent(RoomCallbackType.OnUserText, "{\"msg\":\"hi there Tom\",\"from\":" + ShadowLiveRoomJNI.member(6001, "Ann", 10) + ",\"to\":{\"uid\":0},\"propers\":{}}");
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "hi there Tom"), Duration.ofMillis(20));
        RecyclerView list = room.findViewById(R.id.live_msg_view);
        AppFixtures.layOut(root);     // the next frame, scrolled to the newest line
        for (String line : new String[]{"hello Mia", "hi there Tom"}) {
            View row = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                row = AppFixtures.containsText(list.getChildAt(i), line) ? list.getChildAt(i) : row;
            }
            assertTrue(line, row != null && row.getTop() >= 0 && row.getBottom() <= list.getHeight());
        }
    }
}
