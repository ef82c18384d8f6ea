package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.LaunchChorusActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.views.LoadingDialog;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserWorksFragmentTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // the works kept on the phone stay with the test that kept them
        com.quavovo.hsing.db.DbHelperManager.instance = null;
        AppFixtures.dropSingleton(com.quavovo.hsing.db.UserWorksCache.class, "instance");
    }

    /** One's own user space (uid 1001) as the Me tab opens it, with the works that the server lists; its works tab. */
    private UserSpaceActivity openOwnSpace(String works) throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"Me\"}}",
                "GetMySong", "{\"response_status\":{},\"response_data\":[" + works + "]}",
                "GetSongCount", "{\"response_status\":{},\"response_data\":4}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class);
        intent.putExtra("uid", 1001);
        UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class, intent).setup().visible().get();
        View root = space.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.fragment_user_works_lv);
        AppFixtures.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppFixtures.layOut(root);
            return list.getChildCount() > 1 && AppFixtures.showsText(list.getChildAt(0), "4");
        });
        return space;
    }

    // When the server can't be reached, one's own space lists the works that the last visit kept on the phone
    @Test
    public void ownWorksListFromTheKeptCopyWhenTheServerFails() throws Exception {
        com.quavovo.hsing.db.DbHelperManager.instance = null;     // this test's database
        AppFixtures.dropSingleton(com.quavovo.hsing.db.UserWorksCache.class, "instance");
        openOwnSpace("{\"id\":301,\"uid\":1001,\"name\":\"Moon\"},{\"id\":302,\"uid\":1001,\"name\":\"River\"}");
        Dispatcher others = AppFixtures.answers(Map.of(
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"Me\"}}",
                "GetSongCount", "{\"response_status\":{},\"response_data\":4}"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return "GetMySong".equals(AppFixtures.param(request, "action")) ? new MockResponse().setResponseCode(500)
                        : others.dispatch(request);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class);
        intent.putExtra("uid", 1001);
        View root = Robolectric.buildActivity(UserSpaceActivity.class, intent).setup().visible().get().getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.fragment_user_works_lv);
        AppFixtures.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppFixtures.layOut(root);
            return AppFixtures.containsText(list, "Moon") && AppFixtures.containsText(list, "River");
        });
    }

    // In the user's own space, the works tab's launched-chorus entry (with the count of launched choruses)
    // opens the launched choruses when touched at its centre on a 1080x1920 screen
    @Test
    public void launchedChorusEntryOpensTheLaunchedChoruses() throws Exception {
        UserSpaceActivity space = openOwnSpace("{\"id\":301,\"uid\":1001,\"name\":\"Moon\"}");
        AppFixtures.touch(space.findViewById(R.id.launch_chorus_layout));
        assertEquals(LaunchChorusActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
    }

    // On one's own space a finger that drags the works up first folds the header away, so the list gets the
    // screen below the tabs, where a work row is a row: the first work's words open its page and the second work's
    // play button plays it, both touched at their centres on one 1080x1920 screen
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")     // a 1080 x 1920 phone
    public void ownWorksOpenAndPlayByTouch() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));   // a 3-minute work
        // a device's player tells a duration before it has a source (Robolectric's has none to tell)
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
        Robolectric.buildActivity(AppCompatActivity.class).setup();     // the app is in front and starts its player
        MediaService service = AppFixtures.runStartedMediaService();
        UserSpaceActivity space = openOwnSpace("{\"id\":301,\"uid\":1001,\"name\":\"Moon\"},"
                + "{\"id\":302,\"uid\":1001,\"name\":\"River\"},{\"id\":303,\"uid\":1001,\"name\":\"Rain\"}");
        View root = space.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 540, 1800, 0));
        for (int i = 1; i <= 20; i++) {     // a slow drag of 800 px, held still before the finger lifts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 540, 1800 - 40 * i, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, 540, 1000, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 620, MotionEvent.ACTION_UP, 540, 1000, 0));
        RecyclerView works = root.findViewById(R.id.fragment_user_works_lv);
        AppFixtures.layOut(root);

        AppFixtures.touch(works.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_desc));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FriendsSongActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Arrays.asList(301, 302, 303), page.getIntegerArrayListExtra("extra_ids"));
        assertEquals(0, page.getIntExtra("extra_position", -1));
        AppFixtures.touch(works.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.control_iv));
        assertEquals(Arrays.asList(301, 302, 303), service.getPlaylist());
        assertEquals(1, service.getPlaylistIndex());
    }

    // The user asks to delete a work, the list is reloaded empty while the question stands, and the user says yes:
    // nothing is left to delete, so no loading dialog that no answer would close is shown
    @Test
    public void deleteConfirmedAfterTheListEmptiedLeavesNoLoadingDialog() throws Exception {
        UserSpaceActivity space = openOwnSpace("{\"id\":301,\"uid\":1001,\"name\":\"Moon\"}");
        View root = space.getWindow().getDecorView();
        RecyclerView works = root.findViewById(R.id.fragment_user_works_lv);
        works.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.song_friends_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"Me\"}}",
                "GetMySong", "{\"response_status\":{},\"response_data\":[]}",
                "GetSongCount", "{\"response_status\":{},\"response_data\":0}")));
        space.sendBroadcast(new Intent(UserWorksFragment.UPDATE_DATA_ACTION));
        AppFixtures.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppFixtures.layOut(root);
            return !AppFixtures.containsText(works, "Moon");
        });
        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof LoadingDialog && shown.isShowing());
        }
    }
}
