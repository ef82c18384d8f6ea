package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.TopicActivity;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.DiscoverFragment;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.testing.DeviceMediaPlayer;
import com.quavovo.hsing.ui.gift.GiftInputWindow;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaPlayer.class)
public class FriendsSongActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private MediaService service;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // the app's start binds its player service; here the bind hands over the service itself, as a device does
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaService.class).create().get();
        Intent bind = new Intent(app, MediaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MediaService.class), service.onBind(bind));
        HSingApplication.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        server.shutdown();
    }

    /** The work page of "Sky", opened from a topic page's list of works as a user taps it. */
    private FriendsSongActivity openWork() {
        String work = "{\"id\":302,\"uid\":2001,\"name\":\"Sky\"}";
        answers.put("GetSongInfo", "{\"response_status\":{},\"response_data\":" + work + "}");
        answers.put("songTopic.getTopicPage", "{\"response_status\":{},\"response_data\":{\"song\":["
                + work + "],\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"songPageInfo\":{\"currentPage\":1,\"nextPage\":1,\"pageCount\":1},\"topic\":{\"topic\":\"Summer\"}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class);
        intent.putExtra("topic", "Summer");
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        RecyclerView works = topic.findViewById(R.id.recycler_view);
        AppFixtures.waitUntil(() -> {
            works.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            works.layout(0, 0, 1080, 4000);
            return works.getChildCount() > 0;
        });
        works.getChildAt(0).performClick();
        Intent started = shadowOf(topic).getNextStartedActivity();
        return Robolectric.buildActivity(FriendsSongActivity.class, started).setup().get();
    }

    /** The Discover feed of the works (JSON objects of the server's, by Ann and Bo), as the user opens it. */
    private RecyclerView openFeed(String works) {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2001,\"nick\":\"Ann\"},"
                + "{\"uid\":2002,\"nick\":\"Bo\"}],\"song\":[" + works + "]}}");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));   // a 3-minute work
        AppFixtures.startFacebookSdk();
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        service = AppFixtures.runStartedMediaService();
        DiscoverFragment feed = new DiscoverFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        feed.onRefresh();
        RecyclerView list = feed.getView().findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        ShadowChoreographer.setPaused(true);    // a work page's preview renders frames without end
        return list;
    }

    /** The page that a tap on the work's row in the feed opens (the server answers the work's JSON for it). */
    private ActivityController<FriendsSongActivity> tapWork(RecyclerView feed, String name, String work) {
        answers.put("GetSongInfo", "{\"response_status\":{},\"response_data\":" + work + "}");
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            View row = AppFixtures.row(feed, i);
            if (row != null && AppFixtures.containsText(row, name)) {
                row.findViewById(R.id.song_friends_layout).performClick();
            }
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(FriendsSongActivity.class, started).setup();
    }

    /** Runs the app's clock in small steps until the condition holds (the page's frames come as the clock moves). */
    private static void waitOnPage(java.util.function.BooleanSupplier condition) {
        AppFixtures.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The next request for the server action (the ones before it are skipped). */
    private static RecordedRequest action(MockWebServer server, String action) throws InterruptedException {
        RecordedRequest request;
        do {
            request = AppFixtures.takeRequest(server, action);
        } while (!action.equals(AppFixtures.param(request, "action")));
        return request;
    }

    // The work page shows the tapped work and hands it to the player
    @Test
    public void workPageShowsAndPlaysTheWork() throws Exception {
        FriendsSongActivity page = openWork();
        TextView title = page.findViewById(R.id.activity_friends_song_title);
        AppFixtures.waitUntil(() -> "Sky".contentEquals(title.getText()));
        assertEquals(302, service.getCurrentItem().mSong.getSongId());
    }

    // From the work page the user likes the work, comments on it and opens the gift panel
    @Test
    public void workCanBeLikedCommentedAndGifted() throws Exception {
        answers.put("Praise", "{\"response_status\":{},\"response_data\":1}");
        FriendsSongActivity page = openWork();
        TextView like = page.findViewById(R.id.activity_friends_song_like);
        AppFixtures.waitUntil(() -> "0".contentEquals(like.getText()));
        like.performClick();
        assertEquals("302", AppFixtures.param(action(server, "Praise"), "sid"));
        AppFixtures.waitUntil(() -> "1".contentEquals(like.getText()));

        ((EditText) page.findViewById(R.id.activity_friends_song_comment_edit)).setText("Lovely");
        page.findViewById(R.id.activity_friends_song_comment_send).performClick();
        assertEquals("Lovely", AppFixtures.param(action(server, "PostComment"), "comment"));

        page.findViewById(R.id.activity_friends_song_gift).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // A work the user has liked opens with its like button on, as the server's CheckPraise answers
    @Test
    public void aLikedWorkOpensWithItsLikeButtonOn() throws Exception {
        AppFixtures.dropSingleton(SongFriendsPraiseManager.class, "instance");
        answers.put("CheckPraise", "{\"response_status\":{},\"response_data\":true}");
        FriendsSongActivity page = openWork();
        assertEquals("302", AppFixtures.param(action(server, "CheckPraise"), "sid"));
        TextView like = page.findViewById(R.id.activity_friends_song_like);
        AppFixtures.waitUntil(like::isActivated);
    }

    // The work page's collect button collects the shown work and, tapped again, uncollects it; the button
    // follows the server's answers
    @Test
    public void collectButtonCollectsAndUncollectsTheWork() throws Exception {
        AppFixtures.dropSingleton(CollectSongManager.class, "instance");    // the collection of earlier tests' user
        answers.put("addCollectSong", "{\"response_status\":{},\"response_data\":true}");
        answers.put("delCollectSong", "{\"response_status\":{},\"response_data\":true}");
        FriendsSongActivity page = openWork();
        TextView title = page.findViewById(R.id.activity_friends_song_title);
        AppFixtures.waitUntil(() -> "Sky".contentEquals(title.getText()));
        View collect = page.findViewById(R.id.frd_img_collect);
        collect.performClick();
        assertEquals("302", AppFixtures.param(action(server, "addCollectSong"), "songId"));
        AppFixtures.waitUntil(collect::isActivated);
        assertEquals(HSingApplication.getResString(R.string.success_collected), AppFixtures.latestToast());

        Thread.sleep(1000);     // the player takes one tap a second
        collect.performClick();
        assertEquals("302", AppFixtures.param(action(server, "delCollectSong"), "songId"));
        AppFixtures.waitUntil(() -> !collect.isActivated());
        assertEquals(HSingApplication.getResString(R.string.cancel_collected), AppFixtures.latestToast());
    }

    // An audio work's page previews its singer's album photos with the work's lyrics; a singer with no photos
    // gets the default album
    @Test
    public void audioWorkPreviewsItsSingersPhotosWithLyrics() throws Exception {
        String host = "http://" + server.getHostName() + ":" + server.getPort();
        String rain = "{\"id\":303,\"uid\":2002,\"name\":\"Rain\"}";
        String sky = "{\"id\":302,\"uid\":2001,\"name\":\"Sky\",\"path\":\"" + host + "/works/302.hsing\",\"lyric\":\"" + host + "/lyrics/302\"}";
        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[]}");
        ActivityController<FriendsSongActivity> page = tapWork(openFeed(rain + "," + sky), "Rain", rain);
        FriendSongMusicViewModel preview = new ViewModelProvider(page.get()).get(FriendSongMusicViewModel.class);
        waitOnPage(() -> preview.getPicturesWithDuration().size() == 1);
        assertTrue(preview.getPicturesWithDuration().get(0).getFirst().endsWith("default_album/album_1.png"));

        answers.put("GetSongInfo", "{\"response_status\":{},\"response_data\":" + sky + "}");
        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[{\"id\":1,\"uid\":2001,\"url\":\"" + host
                + "/a1.jpg\"},{\"id\":2,\"uid\":2001,\"url\":\"" + host + "/a2.jpg\"}]}");
        answers.put("/lyrics/302", "[1000,2000]<1000,2000,0>Blue sky");
        page.get().findViewById(R.id.frd_img_next).performClick();
        Field lyrics = FriendSongMusicViewModel.class.getDeclaredField("lyrics");
        lyrics.setAccessible(true);
        // the mask may be gone from Rain's preview already: Sky's photos and lyrics are what come with Sky's answers
        waitOnPage(() -> page.get().findViewById(R.id.mask).getVisibility() == View.GONE    // the preview's first frame is drawn
                && preview.getPicturesWithDuration().size() == 2 && lyricLines(lyrics, preview).size() > 1);
        assertEquals(List.of(host + "/a1.jpg", host + "/a2.jpg"), preview.getPicturesWithDuration().stream().map(p -> p.getFirst()).sorted().toList());
        assertEquals("Blue sky", lyricLines(lyrics, preview).get(1).lrc);
    }

    // An audio work's page shows its pictures with the video hidden; the next work, an MV, shows its video
    // view over the pictures' mask
    @Test
    public void mvWorkShowsItsVideoAndAudioWorkItsPictures() throws Exception {
        String rain = "{\"id\":303,\"uid\":2002,\"name\":\"Rain\"}";
        String moon = "{\"id\":304,\"uid\":2001,\"name\":\"Moon\",\"type\":3,\"mv_cover\":\"/c.jpg\"}";
        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[]}");
        FriendsSongActivity page = tapWork(openFeed(rain + "," + moon), "Rain", rain).get();
        FriendSongMusicViewModel preview = new ViewModelProvider(page).get(FriendSongMusicViewModel.class);
        View video = page.findViewById(R.id.video_view);
        waitOnPage(() -> preview.getPicturesWithDuration().size() == 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.surfaceView).getVisibility());
        assertEquals(View.GONE, video.getVisibility());

        answers.put("GetSongInfo", "{\"response_status\":{},\"response_data\":" + moon + "}");
        page.findViewById(R.id.frd_img_next).performClick();
        TextView title = page.findViewById(R.id.activity_friends_song_title);
        waitOnPage(() -> "Moon".contentEquals(title.getText()));
        assertEquals(View.VISIBLE, video.getVisibility());
        ViewGroup player = page.findViewById(R.id.activity_friends_song_player);
        assertTrue(player.indexOfChild(video) > player.indexOfChild(page.findViewById(R.id.mask)));
    }

    /** The preview's lyric lines (its field lyrics), empty while it has none. */
    private static List<LyricObject> lyricLines(Field lyrics, FriendSongMusicViewModel preview) {
        try {
            List<LyricObject> lines = (List<LyricObject>) lyrics.get(preview);
            return lines == null ? List.of() : lines;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The gift panels that GiftManager and EventBus hold. */
    private static Set<GiftInputWindow> giftWindows() throws Exception {
        Field managed = GiftManager.class.getDeclaredField("listeners");
        Field posted = EventBus.class.getDeclaredField("listeners");
        managed.setAccessible(true);
        posted.setAccessible(true);
        List<Object> held = new ArrayList<>();
        if (managed.get(GiftManager.getInstance()) != null) {
            held.addAll((List<?>) managed.get(GiftManager.getInstance()));
        }
        ((Map<?, List<?>>) posted.get(EventBus.getInstance())).values().forEach(held::addAll);
        return held.stream().filter(l -> l instanceof GiftInputWindow).map(l -> (GiftInputWindow) l).collect(Collectors.toSet());
    }

    /** The open gift panel. */
    private static View giftPanel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** In the open gift panel the user picks a rose (the panel's list tells it by event 6501) and taps "Give". */
    private static void giveRose() {
        FriendsSongMenuGiftItem rose = new FriendsSongMenuGiftItem();
        rose.mId = 7;
        rose.mPrice = 10;
        rose.mName = "rose";
        EventBus.EventMessage picked = new EventBus.EventMessage(6501);
        picked.value = 1;
        picked.extra = rose;
        EventBus.getInstance().post(picked);
        giftPanel().findViewById(R.id.bottom_layout_send_gift_tv).performClick();
    }

    /** The shown dialogs that ask the user to pay. */
    private static long payDialogs() {
        String text = HSingApplication.getResString(R.string.error_10022);
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && AppFixtures.containsText(d.getWindow().getDecorView(), text)).count();
    }

    // The work page's gift panel, opened three times, is one panel: a refused gift asks once to pay and a
    // sent one is thanked once; the panel goes with the page
    @Test
    public void giftPanelOpenedThriceSendsAsOnePanel() throws Exception {
        answers.put("GetMyselfInfo", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"coin\":0,\"wallet\":{\"balance\":100}}}");
        answers.put("SendGift", "{\"response_status\":{\"code\":10022}}");
        giftWindows().forEach(GiftInputWindow::release);    // the panels of earlier tests' pages, which were never left
        String sky = "{\"id\":302,\"uid\":2001,\"name\":\"Sky\"}";
        ActivityController<FriendsSongActivity> controller = tapWork(openFeed(sky), "Sky", sky);
        FriendsSongActivity page = controller.get();
        TextView title = page.findViewById(R.id.activity_friends_song_title);
        waitOnPage(() -> "Sky".contentEquals(title.getText()));
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.activity_friends_song_gift).performClick();
            giftPanel().findViewById(R.id.cl_gift_input_layout).performClick();     // a tap beside the panel closes it
        }
        waitOnPage(() -> UserInfoManager.getInstance().getSelfUserInfo().balance == 100);
        page.findViewById(R.id.activity_friends_song_gift).performClick();
        giveRose();
        waitOnPage(() -> payDialogs() > 0);
        assertEquals(1, payDialogs());

        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);      // the user closes the dialog
        answers.put("SendGift", "{\"response_status\":{},\"response_data\":{\"coin\":\"0\",\"walletBalance\":90}}");
        int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.activity_friends_song_gift).performClick();
        giveRose();
        waitOnPage(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(HSingApplication.getResString(R.string.friends_song_operator_gift_success), AppFixtures.latestToast());

        controller.pause().stop().destroy();
        assertTrue(giftWindows().isEmpty());
    }
}
