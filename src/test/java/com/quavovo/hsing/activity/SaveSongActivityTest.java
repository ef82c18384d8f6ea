/*
 * Robolectric tests of the page shown after a recording is saved and of the local recordings list
 * it leads to. Drafts are inserted through MySongDao, and setUp resets the DbHelperManager and
 * MySongDao singletons so that each test sees only its own rows. Each built ActivityController
 * goes into opened and is paused, stopped and destroyed in tearDown. The saved page's hot songs
 * come from a MockWebServer whose dispatcher a test sets before it opens that page. One test seeds
 * the sing_hot_song cache to see it replaced by the server's first page.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.CacheStore;
import com.quavovo.hsing.utils.FileUtil;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SaveSongActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<?>> opened = new ArrayList<>();     // destroyed after: they listen on the EventBus

    @Before
    public void setUp() throws Exception {
        // Tests that open the saved page set a dispatcher first; the others open only the local
        // list.
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        // The database singletons outlive a test; each test starts on its own files.
        DbHelperManager.instance = null;
        MySongDao.getInstance(HSingApplication.getInstance()).clearInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Takes each screen down through pause, stop and destroy, so that its bus listeners are
        // gone before the next test.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    // A saved draft shows the "saved" page; a work under 60 s can't be published, and "my recordings"
    // lists the draft on the device.
    @Test
    public void aSavedDraftIsListedWithTheLocalRecordings() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("HotMusic",
                "{\"response_status\":{},\"response_data\":{\"list\":[]}}")));
        Song song = new Song();
        song.SongId = 77;
        song.songName = "Moon";
        MySong draft = new MySong();
        draft.SongName = "Moon";
        draft.mScore = "";
        draft.mMusicId = 77;
        // Each test gives its draft a different timeSpan; aStaleUploadIsResetToNotUploaded looks
        // its row up by that value.
        draft.timeSpan = 1700000000000L;
        // songTime 30000 is 30 s, under the 60 s that publishing needs.
        draft.songTime = 30000;
        MySongDao.getInstance(HSingApplication.getInstance()).insert(draft);     // as the review's save does
        Intent intent = new Intent(HSingApplication.getInstance(), SaveSongActivity.class);
        intent.putExtra("song", song);
        intent.putExtra("mySong", draft);
        ActivityController<SaveSongActivity> savedPage = Robolectric.buildActivity(SaveSongActivity.class, intent).setup();
        opened.add(savedPage);
        SaveSongActivity saved = savedPage.get();
        String start = AppFixtures.param(AppFixtures.takeRequest(server, "HotMusic"), "start");     // the empty list's load-more may come in first
        // If the first request was a load-more with another start, the next HotMusic request must
        // be the first page, with start 0.
        assertEquals("0", "0".equals(start) ? start : AppFixtures.param(AppFixtures.takeRequest(server, "HotMusic"), "start"));

        // Publishing the 30 s draft shows a tip dialog and starts no activity.
        saved.findViewById(R.id.save_song_publish).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(shadowOf(saved).getNextStartedActivity() == null);

        saved.findViewById(R.id.save_song_lookworks).performClick();
        Intent next = shadowOf(saved).getNextStartedActivity();
        assertEquals(LocalRecordActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<LocalRecordActivity> localPage = Robolectric.buildActivity(LocalRecordActivity.class, next).setup();
        opened.add(localPage);
        LocalRecordActivity local = localPage.get();
        RecyclerView list = local.findViewById(R.id.activity_local_record_rv);
        // One row, the draft inserted at the start of the test, and the empty view is hidden.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, local.findViewById(R.id.activity_local_no_record).getVisibility());
    }

    // A draft left "uploading" by an upload that is no longer running is shown as not uploaded again.
    @Test
    public void aStaleUploadIsResetToNotUploaded() throws Exception {
        MySong draft = new MySong();
        draft.SongName = "Moon";
        draft.mScore = "";
        draft.timeSpan = 1700000000001L;
        // isUpLoad 2 marks the draft as uploading, yet no upload runs in this test.
        draft.isUpLoad = 2;
        MySongDao.getInstance(HSingApplication.getInstance()).insert(draft);
        ActivityController<LocalRecordActivity> localPage = Robolectric.buildActivity(LocalRecordActivity.class).setup();
        opened.add(localPage);
        LocalRecordActivity local = localPage.get();
        assertEquals(1, ((RecyclerView) local.findViewById(R.id.activity_local_record_rv)).getAdapter().getItemCount());
        // Opening the list also wrote 0 back to the stored row, not only to the shown one.
        assertEquals(0, MySongDao.getInstance(local).queryByTimeSpan(1700000000001L).isUpLoad);
    }

    // In "my recordings" a touch on an MV draft's row opens its preview, and a long press on the row asks
    // whether to delete it, without also opening the preview when the finger is lifted.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aRecordingIsPreviewedByATouchAndALongPressAsksToDeleteIt() throws Exception {
        MySong draft = new MySong();
        draft.SongName = "Moon";
        draft.mScore = "";
        draft.timeSpan = 1700000000002L;
        draft.songTime = 20000;
        // type 1 makes this an MV draft, whose row opens MvPreviewActivity.
        draft.type = 1;
        MySongDao.getInstance(HSingApplication.getInstance()).insert(draft);
        ActivityController<LocalRecordActivity> localPage = Robolectric.buildActivity(LocalRecordActivity.class).setup();
        opened.add(localPage);
        LocalRecordActivity local = localPage.get();
        // Measures and lays out the decor view, so its views have real positions for the touch
        // events below.
        View root = AppFixtures.layOut(local.getWindow().getDecorView());
        TextView name = AppFixtures.textView(root, "Moon");

        // A short touch is a tap, so the preview opens.
        AppFixtures.touch(name);
        assertEquals(MvPreviewActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
        int[] at = new int[2];
        name.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        // ACTION_DOWN 10 px inside the name's top-left corner, in window coordinates, dispatched
        // from the root as a real finger's touch would be.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        // Holding for 600 ms passes the platform long-press timeout, so the delete question shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The lift at 700 ms must not count as a click after the long press, so no activity
        // starts.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(local).getNextStartedActivity() == null);
    }

    // The saved page's hot songs: the copy kept from the last visit is replaced by the server's first page,
    // which is asked for once.
    @Test
    public void theServersFirstPageReplacesTheKeptHotSongs() throws Exception {
        // Seeds the kept copy with one song, Rain, and turns the cache on for this key.
        CacheStore.writeCache("sing_hot_song", "{\"response_status\":{},\"response_data\":{\"list\":[{\"id\":\"8\",\"name\":\"Rain\"}]}}");
        CacheStore.enableCache("sing_hot_song");
        server.setDispatcher(AppFixtures.answers(Map.of("HotMusic",
                "{\"response_status\":{},\"response_data\":{\"list\":[{\"id\":\"9\",\"name\":\"Sun\"}]}}")));
        MySong draft = new MySong();
        draft.SongName = "Moon";
        draft.mScore = "";
        Intent intent = new Intent(HSingApplication.getInstance(), SaveSongActivity.class);
        intent.putExtra("song", new Song());
        intent.putExtra("mySong", draft);
        ActivityController<SaveSongActivity> savedPage = Robolectric.buildActivity(SaveSongActivity.class, intent).setup();
        opened.add(savedPage);
        RecyclerView list = savedPage.get().findViewById(R.id.save_song_rv);
        // The first page is asked for with start 0.
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "HotMusic"), "start"));
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(list), "Sun"));
        // No second HotMusic request arrives within half a second, so the first page is asked for
        // only once.
        assertEquals(null, server.takeRequest(500, java.util.concurrent.TimeUnit.MILLISECONDS));
        // Rain is gone: the server's page replaced the kept list instead of adding to it.
        assertTrue(!AppFixtures.containsText(AppFixtures.layOut(list), "Rain"));
        // Turns the cache for this key off again, so it stays off in other tests.
        CacheStore.disableCache("sing_hot_song");
    }
}
