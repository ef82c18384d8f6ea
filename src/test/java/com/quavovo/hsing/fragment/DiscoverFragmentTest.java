package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.activity.UploadWorksActivity;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private DiscoverFragment fragment;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.startFacebookSdk();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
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

    // J19: the song-circle feed lists the works of followed singers, asked for by the user's location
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

    // J19: in a signed-in session the first visit of Home → Discover loads the feed (no pull), once the location
    // prompt is answered
    @Test
    public void firstDiscoverVisitLoadsTheFeed() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2002,\"nick\":\"Bo\"}],"
                + "\"song\":[{\"id\":502,\"uid\":2002,\"name\":\"Sunny day\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("extra_is_show_ad", true);      // as StartActivity opens it once signed in
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        try {
            MainActivity main = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            homeTab(main.getWindow().getDecorView(), R.id.home_discover).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(1, asked.requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

            assertEquals("1001", AppFixtures.param(AppFixtures.takeRequest(server, "GetFocusSongList"), "uid"));
            RecyclerView list = main.findViewById(R.id.fragment_discover2_rv);
            AppFixtures.waitUntil(() -> anyRowShows(list, "Sunny day"));
        } finally {
            ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
            controller.pause().stop().destroy();
        }
    }

    // J19: a first page with no works and no rooms shows the "no friends" view
    @Test
    public void emptyFeedShowsNoFriends() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"song\":[]}}");
        openFeedAndPull();
        View noData = fragment.getView().findViewById(R.id.nodata_view);
        AppFixtures.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertTrue(AppFixtures.containsText(noData, fragment.getString(R.string.no_friends)));
    }

    // J19: a room that a followed singer is in shows in the feed as a room card with the singer and the room's note
    @Test
    public void feedShowsAFollowedSingersRoom() throws Exception {
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"song\":[],\"room_list\":[{\"friend_uid\":2001,\"desc\":\"Come sing\",\"room\":{\"rid\":8801,\"rname\":\"Night hall\"}}]}}");
        openFeedAndPull();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> anyRowShows(list, "Come sing"));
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

    // J25: "Share with full work" with Copy link, on a feed row, shares the work just published through the full-work
    // share (WaterMarkDialog2); on another work, and before any upload, it shares nothing
    @Test
    public void fullWorkShareCopiesThePublishedWorksLink() throws Exception {
        String rain = "{\"id\":902,\"uid\":2001,\"name\":\"Rain\"}";
        String moon = "{\"id\":901,\"uid\":1001,\"name\":\"Moon\",\"complete_url\":\"" + server.url("/share/901.mp4") + "\"}";
        String users = "\"user\":[{\"uid\":2001,\"nick\":\"Ann\"},{\"uid\":1001,\"nick\":\"Me\"}]";
        answers.put("UploadSong", "{\"response_status\":{},\"response_data\":" + moon + "}");
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{" + users + ",\"song\":[" + rain + "]}}");
        FileUtil.createFolders();       // as StartActivity does
        AppFixtures.forgetEventListeners();
        openFeedAndPull();
        RecyclerView list = fragment.getView().findViewById(R.id.fragment_discover2_rv);
        AppFixtures.waitUntil(() -> anyRowShows(list, "Rain"));
        ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        shareFullWorkAndCopyLink(list, "Rain");
        assertFalse(clipboard.hasPrimaryClip());

        // the user publishes a take of "Moon" (the draft's publish page), then pulls the feed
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
        Robolectric.buildActivity(UploadWorksActivity.class, publish).setup().get().findViewById(R.id.confirm_tv).performClick();
        AppFixtures.takeRequest(server, "UploadSong");
        AppFixtures.waitUntil(() -> WorkUploader.getCompleteEvent().success);
        answers.put("GetFocusSongList", "{\"response_status\":{},\"response_data\":{" + users + ",\"song\":[" + moon + "," + rain + "]}}");
        fragment.onRefresh();
        AppFixtures.waitUntil(() -> anyRowShows(list, "Moon"));

        shareFullWorkAndCopyLink(list, "Moon");
        AppFixtures.waitUntil(clipboard::hasPrimaryClip);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("sid=901&channel=ch_copy_link"));
    }
}
