package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        new File(UrlConfig.accompanyDir).mkdirs();  // fixed at the first test's (deleted) cache dir
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // J38: a finished take opens the review with the song; saving it first asks for a template.
    @Test
    public void theReviewShowsTheTakeAndSavingNeedsATemplate() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (FileOutputStream out = new FileOutputStream(UrlConfig.accompanyDir + "1250.hsing")) {
            out.write(new byte[4096]);
        }
        Song song = new Song();
        song.SongId = 1250;
        song.songName = "Moon";
        song.setBelongUid(1001);
        Intent sing = new Intent(HSingApplication.getInstance(), KMusicActivity.class);
        sing.putExtra("song", song);
        KMusicActivity recording = Robolectric.buildActivity(KMusicActivity.class, sing).setup().get();
        recording.findViewById(R.id.activity_kmusic_finish).performClick();
        AppFixtures.waitUntil(() -> shadowOf(recording).peekNextStartedActivity() != null);
        Intent review = shadowOf(recording).getNextStartedActivity();

        ShadowChoreographer.setPaused(true);    // the preview renders frames without end
        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class, review).setup();
        PlaybackActivity activity = controller.get();
        assertEquals("Moon", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));     // a few frames: the bindings run
        activity.findViewById(R.id.tvSave).performClick();
        assertEquals(activity.getString(R.string.please_select_template), AppFixtures.latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();     // ends the player threads before the next test
    }
}
