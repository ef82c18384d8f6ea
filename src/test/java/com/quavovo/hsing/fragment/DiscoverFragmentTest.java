package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.FriendsPlayingDetailActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.UploadWorksActivity;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.db.UserAlbumDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.ui.songfriends.FriendSongMusicViewModel;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private DiscoverFragment fragment;
    private ActivityController<MainActivity> mainScreen;
    private final MockWebServer storage = new MockWebServer();
    private Runnable untrustStorage;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.startFacebookSdk();
        // the feed's loader holds the earlier tests' screens as its listeners, and hands each of them the answers
        AppFixtures.dropSingleton(SongFriendsManager.class, "instance");
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        if (mainScreen != null) {
            ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
            mainScreen.pause().stop().destroy();
        }
        server.shutdown();
        if (untrustStorage != null) {      // the storage was played: its trust goes
            storage.shutdown();
            untrustStorage.run();
        }
    }

    private void openFeedAndPull() {
        // MainActivity's Home tab holds the feed as one of its pages; the user pulls it to refresh
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new DiscoverFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onRefresh();
    }

    private static boolean anyRowShows(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (AppFixtures.containsText(row.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    // The song-circle feed lists the works of followed singers, asked for by the user's location
    @Test
    public void feedListsFollowedSingersWorks() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"song\":[{\"id\":501,\"uid\":2001,\"name\":\"Moon river\",\"desc\":\"first try\"}]}}");
        openFeedAndPull();
        RecordedRequest request = AppFixtures.takeRequest(server, "GetFocusSongList");
        assertEquals("1001", AppFixtures.param(request, "uid"));
        assertEquals("0", AppFixtures.param(request, "id"));
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> fragment.getView().findViewById(R.id.nodata_view).getVisibility() != View.VISIBLE
                && anyRowShows(list, "Moon river"));
    }

    /** The Home title's tab with the id (the segmented title tags each tab with it). */
    private static View homeTab(View view, int tabId) {
        if (Integer.valueOf(tabId).equals(view.getTag(R.id.title_tab_Id)) && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = homeTab(((ViewGroup) view).getChildAt(i), tabId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Home → Discover on the main screen of a signed-in session (as StartActivity opens it), the location prompt allowed. */
    private MainActivity openDiscover() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("extra_is_show_ad", true);      // as StartActivity opens it once signed in
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = mainScreen.get();
        shadowOf(Looper.getMainLooper()).idle();
        homeTab(main.getWindow().getDecorView(), R.id.home_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return main;
    }

    // In a signed-in session the first visit of Home → Discover loads the feed (no pull), once the location
    // prompt is answered
    @Test
    public void firstDiscoverVisitLoadsTheFeed() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2002,\"nick\":\"Bo\"}],"
                + "\"song\":[{\"id\":502,\"uid\":2002,\"name\":\"Sunny day\"}]}}");
        MainActivity main = openDiscover();
        assertEquals("1001", AppFixtures.param(AppFixtures.takeRequest(server, "GetFocusSongList", Duration.ofMillis(200)), "uid"));
        RecyclerView list = main.findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> anyRowShows(list, "Sunny day"));
    }

    // Discover shows no upload bar until a work is published; publishing shows the bar uploading, then done
    @Test
    public void publishingShowsTheUploadBarUploadingThenDone() throws Exception {
        FileUtil.createFolders();       // as StartActivity does
        AppFixtures.forgetEventListeners();
        View bar = openDiscover().findViewById(R.id.chorus_upload_rl);
        assertFalse(bar.isShown());
        // the publish page starts the main screen, which is below it: the screen takes the page's intent (onNewIntent)
        mainScreen.newIntent(shadowOf(publishMoon("{\"id\":901,\"uid\":1001,\"name\":\"Moon\"}")).getNextStartedActivity());
        assertTrue(bar.findViewById(R.id.uploading_tv).isShown());
        assertFalse(bar.findViewById(R.id.upload_success_tv).isShown());
        AppFixtures.waitUntil(() -> bar.findViewById(R.id.upload_success_tv).isShown(), Duration.ofMillis(200));
        assertFalse(bar.findViewById(R.id.uploading_tv).isShown());
    }

    // A first page with no works and no rooms shows the "no friends" view
    @Test
    public void emptyFeedShowsNoFriends() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"song\":[]}}");
        openFeedAndPull();
        View noData = fragment.getView().findViewById(R.id.nodata_view);
        AppFixtures.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertTrue(AppFixtures.containsText(noData, fragment.getString(R.string.no_friends)));
    }

    // A room that a followed singer is in shows in the feed as a room card with the singer and the room's note;
    // two such cards fit a 1080x1920 screen, and a touch on the second asks to enter its room (event 6601)
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone, the window its frames lay out too
    public void feedShowsAFollowedSingersRoom() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2001,\"nick\":\"Ann\"},{\"uid\":2002,\"nick\":\"Bo\"}],"
                + "\"song\":[],\"room_list\":[{\"friend_uid\":2001,\"desc\":\"Come sing\",\"room\":{\"rid\":8801,\"rname\":\"Night hall\"}},"
                + "{\"friend_uid\":2002,\"desc\":\"Duet time\",\"room\":{\"rid\":8802,\"rname\":\"Day hall\"}}]}}");
        openFeedAndPull();
        View screen = fragment.requireActivity().getWindow().getDecorView();
        RecyclerView list = screen.findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(screen), "Come sing") && AppFixtures.showsText(screen, "Day hall"));
        // the answer scrolls the list to its top; a touch while it still moves only stops it, as a finger does
        AppFixtures.waitUntil(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, Duration.ofMillis(20));
        View second = null;
        for (int i = 0; second == null; i++) {
            second = AppFixtures.containsText(list.getChildAt(i), "Duet time") ? list.getChildAt(i) : null;
        }
        List<EventBus.EventMessage> entered = new ArrayList<>();
        EventBus.EventListener listener = entered::add;
        EventBus.getInstance().register(listener, 6601);
        AppFixtures.touch(second.findViewById(R.id.work_kroom_layout));
        EventBus.getInstance().unregister(listener);
        assertEquals(8802, ((Bundle) entered.get(0).extra).getInt("extra_kroom_id"));
    }

    // Two friends' rooms in the feed's answer fill the header's friends-playing card above the works,
    // and a touch on "Show more" opens the page of friends' rooms
    @Test
    public void friendsRoomsFillThePlayingCardAndShowMoreOpensTheirPage() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"song\":[{\"id\":501,\"uid\":2001,\"name\":\"Moon river\"}],\"friend_room_list\":[{\"rid\":8801,"
                + "\"desc\":\"Ann and Bo sing\",\"friend_list\":[{\"avatar\":\"a\"},{\"avatar\":\"b\"}]},{\"rid\":8802,\"desc\":\"Cy sings\"}]}}");
        openFeedAndPull();
        View screen = fragment.requireActivity().getWindow().getDecorView();
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(screen), "Cy sings") && AppFixtures.showsText(screen, "Moon river"));
        assertTrue(AppFixtures.showsText(screen, "Ann and Bo sing"));
        AppFixtures.touch(screen.findViewById(R.id.more_tv));
        assertEquals(FriendsPlayingDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the share button of the feed's row that shows the text, switches "Share with full work" on and taps Copy link. */
    private void shareFullWorkAndCopyLink(RecyclerView list, String text) {
        View row = null;
        for (int i = 0; row == null || !AppFixtures.containsText(row, text); i++) {
            row = AppFixtures.row(list, i);
        }
        row.findViewById(R.id.song_share_tv).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.findViewById(R.id.sbShareFull).performClick();
        ShadowDialog.getLatestDialog().dismiss();       // the tip about full-work sharing
        RecyclerView targets = (RecyclerView) AppFixtures.layOut(panel).findViewById(R.id.friend_song_share_pop_gridview);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (AppFixtures.showsText(targets.getChildAt(i), fragment.getString(R.string.copy_link))) {
                targets.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user publishes a take of "Moon" on its draft's publish page (the server answers UploadSong with the work). */
    private UploadWorksActivity publishMoon(String moon) throws Exception {
        answers.put("UploadSong", "{\"response_status\":{},\"response_data\":" + moon + "}");
        DbHelperManager.instance = null;
        MySongDao.getInstance(HSingApplication.getInstance()).clearInstance();
        MySong take = new MySong();
        take.SongName = "Moon";
        take.setSongID(77);
        take.timeSpan = 1700000000300L;
        take.mScore = "80";
        new File(UrlConfig.mySongDir).mkdirs();
        Files.write(new File(UrlConfig.mySongDir, take.timeSpan + ".hsing").toPath(), new byte[256]);
        MySongDao.getInstance(HSingApplication.getInstance()).insert(take);
        Intent publish = new Intent(HSingApplication.getInstance(), UploadWorksActivity.class).putExtra("song", take);
        UploadWorksActivity page = Robolectric.buildActivity(UploadWorksActivity.class, publish).setup().get();
        page.findViewById(R.id.confirm_tv).performClick();
        // the main screen's start, when it is open, floods the request pool: a turned-away request goes again 2 s later
        AppFixtures.takeRequest(server, "UploadSong", mainScreen == null ? Duration.ZERO : Duration.ofMillis(200));
        return page;
    }

    // "Share with full work" with Copy link, on a feed row, shares the work just published through the full-work
    // share (WaterMarkDialog2); on another work, and before any upload, it shares nothing
    @Test
    public void fullWorkShareCopiesThePublishedWorksLink() throws Exception {
        String rain = "{\"id\":902,\"uid\":2001,\"name\":\"Rain\"}";
        String moon = "{\"id\":901,\"uid\":1001,\"name\":\"Moon\",\"complete_url\":\"" + server.url("/share/901.mp4") + "\"}";
        String users = "\"user\":[{\"uid\":2001,\"nick\":\"Ann\"},{\"uid\":1001,\"nick\":\"Me\"}]";
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{" + users + ",\"song\":[" + rain + "]}}");
        FileUtil.createFolders();       // as StartActivity does
        AppFixtures.forgetEventListeners();
        openFeedAndPull();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> anyRowShows(list, "Rain"));
        ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        shareFullWorkAndCopyLink(list, "Rain");
        assertFalse(clipboard.hasPrimaryClip());

        // the user publishes a take of "Moon", then pulls the feed
        publishMoon(moon);
        AppFixtures.waitUntil(() -> WorkUploader.getCompleteEvent().success);
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{" + users + ",\"song\":[" + moon + "," + rain + "]}}");
        fragment.onRefresh();
        AppFixtures.waitUntil(() -> anyRowShows(list, "Moon"));

        shareFullWorkAndCopyLink(list, "Moon");
        AppFixtures.waitUntil(clipboard::hasPrimaryClip);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("sid=901&channel=ch_copy_link"));
    }

    // The full-work share of a just published audio work that the server has no share video of composes one
    // from its singer's album photos, uploads it to the cloud storage that the server's ticket names (over https, part
    // by part), and copies the link
    @Test
    public void fullWorkShareComposesAPublishedAudioWorkFromTheSingersPhotos() throws Exception {
        String host = shareComposedMoon(new MockResponse().setBody("{\"PartNumber\":0}").setHeader("ETag", "\"e-0\""));
        FriendSongMusicViewModel composition = new ViewModelProvider(fragment.getActivity()).get(FriendSongMusicViewModel.class);
        AppFixtures.waitUntil(() -> composition.getPicturesWithDuration().size() == 2);
        Dialog composing = ShadowDialog.getLatestDialog();
        assertTrue(AppFixtures.showsText(composing.getWindow().getDecorView(), HSingApplication.getResString(R.string.composing)));
        assertEquals(List.of(host + "/a1.jpg", host + "/a2.jpg"), composition.getPicturesWithDuration().stream().map(p -> p.getFirst()).sorted().toList());
        AppFixtures.waitUntil(() -> !composing.isShowing());
        assertEquals("901", AppFixtures.param(AppFixtures.takeRequest(server, "uploadFile.getUploadComSongInfo"), "sid"));
        String upload = "/share/901.mp4";      // each of its three requests, in turn
        RecordedRequest init = AppFixtures.takeRequest(storage, upload), part = AppFixtures.takeRequest(storage, upload),
                finish = AppFixtures.takeRequest(storage, upload);
        assertEquals("POST /share/901.mp4?uploads i-sig", init.getMethod() + " " + init.getPath().split("&")[0] + " " + init.getHeader("Authorization"));
        assertTrue(part.getPath().startsWith("/share/901.mp4?uploadId=u-1&partNumber=0"));
        File composed = new File(FileUtil.templateSharePath()).listFiles((dir, name) -> name.endsWith(".mp4"))[0];
        assertArrayEquals(Files.readAllBytes(composed.toPath()), part.getBody().readByteArray());
        assertEquals("POST /share/901.mp4?uploadId=u-1 f-sig e-0", finish.getMethod() + " " + finish.getPath().split("&")[0] + " "
                + finish.getHeader("Authorization") + " " + finish.getBody().readUtf8());
        assertEquals("901", AppFixtures.param(AppFixtures.takeRequest(server, "uploadFile.informComSong"), "sid"));
        ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        AppFixtures.waitUntil(clipboard::hasPrimaryClip);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("sid=901&channel=ch_copy_link"));
        assertNotEquals(HSingApplication.getResString(R.string.download_failed), AppFixtures.latestToast());
    }

    // A part that the cloud storage refuses (an error status, and no PartNumber) fails the full-work share: the
    // upload is not finished and the user is told it failed
    @Test
    public void fullWorkShareWhoseUploadPartIsRefusedSaysItFailed() throws Exception {
        shareComposedMoon(new MockResponse().setResponseCode(503).setBody("{\"Error\":\"busy\"}"));
        FriendSongMusicViewModel composition = new ViewModelProvider(fragment.getActivity()).get(FriendSongMusicViewModel.class);
        AppFixtures.waitUntil(() -> composition.getPicturesWithDuration().size() == 2);
        Dialog composing = ShadowDialog.getLatestDialog();
        AppFixtures.waitUntil(() -> !composing.isShowing());
        assertEquals(HSingApplication.getResString(R.string.download_failed), AppFixtures.latestToast());
        assertEquals(2, storage.getRequestCount());     // init and the part: no finish
    }

    // Two audio works published and shared with the full work one after the other on the same main screen are
    // each composed from the album photos handed for that share (none at first: the default album; then b1 and b2)
    @Test
    public void aSecondFullWorkShareIsComposedFromTheAlbumPhotosHandedForIt() throws Exception {
        String host = "http://" + server.getHostName() + ":" + server.getPort();
        String moon = "{\"id\":901,\"uid\":1001,\"name\":\"Moon\",\"path\":\"" + host + "/works/901.hsing\"}";
        String star = "{\"id\":903,\"uid\":1001,\"name\":\"Star\",\"path\":\"" + host + "/works/903.hsing\"}";
        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[]}");
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":1001,\"nick\":\"Me\"}],\"song\":[" + moon + "]}}");
        FileUtil.createFolders();       // as StartActivity does
        AppFixtures.forgetEventListeners();
        AppFixtures.dropSingleton(UserAlbumDao.class, "instance");     // it holds an earlier test's album store
        publishMoon(moon);
        AppFixtures.waitUntil(() -> WorkUploader.getCompleteEvent().success);
        openFeedAndPull();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> anyRowShows(list, "Moon"));
        shareFullWorkAndCopyLink(list, "Moon");
        FriendSongMusicViewModel composition = new ViewModelProvider(fragment.getActivity()).get(FriendSongMusicViewModel.class);
        AppFixtures.waitUntil(() -> composition.getPicturesWithDuration().size() > 0);
        assertTrue(composition.getPicturesWithDuration().get(0).getFirst().contains("default_album"));
        Dialog composing = ShadowDialog.getLatestDialog();
        AppFixtures.waitUntil(() -> !composing.isShowing());

        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[{\"id\":1,\"uid\":1001,\"url\":\"" + host
                + "/b1.jpg\"},{\"id\":2,\"uid\":1001,\"url\":\"" + host + "/b2.jpg\"}]}");
        publishMoon(star);      // a second take, which the server publishes as "Star"
        AppFixtures.waitUntil(() -> HSingApplication.getInstance().getUploadHelper().getUploadedItem() != null
                && HSingApplication.getInstance().getUploadHelper().getUploadedItem().mSong.getSongId() == 903);
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":1001,\"nick\":\"Me\"}],\"song\":[" + star + "," + moon + "]}}");
        fragment.onRefresh();
        AppFixtures.waitUntil(() -> anyRowShows(list, "Star"));
        shareFullWorkAndCopyLink(list, "Star");
        AppFixtures.waitUntil(() -> composition.getPicturesWithDuration().stream().anyMatch(p -> p.getFirst().startsWith(host)));
        assertEquals(List.of(host + "/b1.jpg", host + "/b2.jpg"), composition.getPicturesWithDuration().stream().map(p -> p.getFirst()).sorted().toList());
    }

    /**
     * The user publishes an audio take of "Moon" that the server has no share video of, and shares it with the full
     * work: the app composes it from the album photos a1 and a2 and uploads it to the cloud storage, which answers the
     * part with the given answer. Returns the server's address.
     */
    private String shareComposedMoon(MockResponse partAnswer) throws Exception {
        String host = "http://" + server.getHostName() + ":" + server.getPort();
        String moon = "{\"id\":901,\"uid\":1001,\"name\":\"Moon\",\"path\":\"" + host + "/works/901.hsing\"}";
        answers.put("GetAlbumPhoto", "{\"response_status\":{},\"response_data\":[{\"id\":1,\"uid\":1001,\"url\":\"" + host
                + "/a1.jpg\"},{\"id\":2,\"uid\":1001,\"url\":\"" + host + "/a2.jpg\"}]}");
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":1001,\"nick\":\"Me\"}],\"song\":[" + moon + "]}}");
        String storageHost = "localhost:" + playStorage(partAnswer);
        String ticket = "{\"host\":\"" + storageHost + "\",\"key\":\"share/901.mp4\",\"init\":\"i-sig\",\"part\":\"p-sig\",\"fin\":\"f-sig\"}";
        StringBuilder xored = new StringBuilder();        // the ticket's encoding: XOR with the key the app holds, then Base64
        for (int i = 0; i < ticket.length(); i++) {
            xored.append((char) (ticket.charAt(i) ^ "YOUR_XOR_KEY".charAt(i % 12)));
        }
        answers.put("uploadFile.getUploadComSongInfo", "{\"response_status\":{},\"response_data\":\""
                + Base64.getEncoder().encodeToString(xored.toString().getBytes(StandardCharsets.UTF_8)) + "\"}");
        answers.put("uploadFile.informComSong", "{\"response_status\":{},\"response_data\":{\"complete_url\":\"https://" + storageHost + "/share/901.mp4\"}}");
        FileUtil.createFolders();       // as StartActivity does
        AppFixtures.forgetEventListeners();
        publishMoon(moon);
        AppFixtures.waitUntil(() -> WorkUploader.getCompleteEvent().success);
        AppFixtures.dropSingleton(UserAlbumDao.class, "instance");     // it holds an earlier test's album store
        openFeedAndPull();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> anyRowShows(list, "Moon"));
        shareFullWorkAndCopyLink(list, "Moon");
        return host;
    }

    /**
     * Starts the cloud storage (TLS, for "localhost", trusted by the app's clients) with its answers to an upload's
     * init, one part (the given answer) and finish.
     */
    private int playStorage(MockResponse partAnswer) throws Exception {
        untrustStorage = AppFixtures.serveOverTls(storage);
        storage.enqueue(new MockResponse().setBody("{\"UploadId\":\"u-1\",\"BlkSize\":4194304}"));
        storage.enqueue(partAnswer);
        storage.enqueue(new MockResponse().setBody("{\"FileSize\":1}"));
        storage.start();
        return storage.getPort();
    }
}
