/*
 * Tests the song library screen against a MockWebServer. MyMusic.getMusicHomePage fills the
 * sections, MyMusic.getMusicEntryConf fills the config list and the video card, and GetMusicInfo
 * supplies the song that the sing-alone card starts. The first test follows data from these
 * replies into views and then into intents for KMusicActivity and SongCatalogActivity. The second
 * answers every call with HTTP 500 and expects the no-data view, then a new home page request
 * after pause and resume. The third lays out the window with native graphics at a fixed size and
 * touches a card by its text.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songbook.SongCatalogActivity;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SongLibraryActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // app://songLibrary shows the home page's sections and the entry config's video card; the
    // "sing without accompaniment" card sings song 52794, "more" opens the catalogs.
    @Test
    public void songLibraryShowsSectionsAndStartsSinging() throws Exception {
        // One home section holding one song means exactly one child view is expected. uploadVideo
        // 1 goes with the video card being shown, and the two list entries go with two config
        // rows.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "MyMusic.getMusicHomePage", "{\"response_status\":{},\"response_data\":[{\"type\":1,\"name\":\"Hot\","
                        + "\"musicList\":[{\"id\":\"77\",\"name\":\"Moon\",\"artist\":\"Ann\"}]}]}",
                "MyMusic.getMusicEntryConf", "{\"response_status\":{},\"response_data\":{\"uploadVideo\":1,\"list\":["
                        + "{\"name\":\"Top\",\"url\":\"http://localhost/top\"},{\"name\":\"New\",\"url\":\"http://localhost/new\"}]}}",
                "GetMusicInfo", "{\"response_status\":{},\"response_data\":{\"id\":52794,\"name\":\"Free\"}}")));
        SongLibraryActivity activity = Robolectric.buildActivity(SongLibraryActivity.class).setup().get();
        // The home page request is expected to carry from=0.
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "MyMusic.getMusicHomePage"), "from"));

        ViewGroup sections = activity.findViewById(R.id.viewGroup);
        // Both conditions are awaited together, because the two replies may be handled in either
        // order.
        AppFixtures.waitUntil(() -> sections.getChildCount() == 1
                && activity.findViewById(R.id.rl_public_video).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_more_catalog).getVisibility());
        AppFixtures.waitUntil(() -> {
            RecyclerView.Adapter<?> config = ((RecyclerView) activity.findViewById(R.id.rv_config)).getAdapter();
            return config != null && config.getItemCount() == 2;
        });

        // The click is repeated inside the wait, so an early click that starts nothing is retried
        // until an intent is queued.
        AppFixtures.waitUntil(() -> {
            activity.findViewById(R.id.rl_sing_single).performClick();
            return shadowOf(HSingApplication.getInstance()).peekNextStartedActivity() != null;
        });
        Intent sing = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(KMusicActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals(52794, ((Song) sing.getSerializableExtra("song")).getSongId());
        // extra_from holds the ordinal of SongListType.JSUT_SING.
        assertEquals(UrlConfig.SongListType.JSUT_SING.ordinal(), sing.getIntExtra("extra_from", -1));

        activity.findViewById(R.id.rl_more_catalog).performClick();
        Intent catalogs = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(SongCatalogActivity.class.getName(), catalogs.getComponent().getClassName());
        // The catalogs open with songType 1, the same value as the type of the one home section in
        // the reply.
        assertEquals(1, catalogs.getIntExtra("songType", -1));
    }

    // A failed home page request shows the load-failed view and is asked again on resume.
    @Test
    public void aFailedHomePageIsRequestedAgainOnResume() throws Exception {
        // Each request gets status 500, so the entry config call fails as well.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new okhttp3.mockwebserver.MockResponse().setResponseCode(500);
            }
        });
        org.robolectric.android.controller.ActivityController<SongLibraryActivity> controller =
                Robolectric.buildActivity(SongLibraryActivity.class).setup();
        AppFixtures.takeRequest(server, "MyMusic.getMusicHomePage");
        View noData = controller.get().findViewById(R.id.mNoDataView2);
        AppFixtures.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        controller.pause().resume();
        // The first home page request was already taken above, so this one must come from the
        // resume.
        assertTrue(AppFixtures.takeRequest(server, "MyMusic.getMusicHomePage") != null);
    }

    // The song library's cards show their names, and a touch on "Local record" opens the recordings.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theLocalRecordCardIsTouched() throws Exception {
        // No replies are set; the test relies only on the card's text, which it looks up from
        // resources.
        server.setDispatcher(AppFixtures.answers(Map.of()));
        SongLibraryActivity activity = Robolectric.buildActivity(SongLibraryActivity.class).setup().get();
        // layOut returns the measured root, which is then searched for the card's text view.
        View root = AppFixtures.layOut(activity.getWindow().getDecorView());
        // The card is found by its visible string and touched at its position, not clicked by id.
        AppFixtures.touch(AppFixtures.textView(root, activity.getString(R.string.local_record)));
        assertEquals(LocalRecordActivity.class.getName(),
                shadowOf(HSingApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
