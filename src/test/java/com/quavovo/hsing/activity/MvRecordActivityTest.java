package com.quavovo.hsing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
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

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MvRecordActivityTest {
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

    // J37: singing a song as an MV goes to the camera recorder; "start" asks for the camera and the
    // microphone, and once they are granted the recording opens its video files.
    @Test
    public void anMvSongIsRecordedWithTheCamera() throws Exception {
        try (FileOutputStream out = new FileOutputStream(UrlConfig.accompanyDir + "1260.hsing")) {
            out.write(new byte[4096]);
        }
        Song song = new Song();
        song.SongId = 1260;
        song.songName = "Moon";
        song.setBelongUid(1001);
        Intent sing = new Intent(HSingApplication.getInstance(), KMusicActivity.class);
        sing.putExtra("song", song);
        sing.putExtra("extra_type", 1);         // an MV, as the song page's "MV" asks
        KMusicActivity recording = Robolectric.buildActivity(KMusicActivity.class, sing).setup().get();
        Intent mv = shadowOf(recording).getNextStartedActivity();
        assertEquals(MvRecordActivity.class.getName(), mv.getComponent().getClassName());
        assertEquals(1260, ((Song) mv.getSerializableExtra("extra_song")).getSongId());

        ActivityController<MvRecordActivity> controller = Robolectric.buildActivity(MvRecordActivity.class, mv).setup();
        MvRecordActivity activity = controller.get();
        assertEquals("Moon", ((TextView) activity.findViewById(R.id.activity_mv_record_title)).getText().toString());
        activity.findViewById(R.id.activity_mv_record_start).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        File video = new File(UrlConfig.rootDir, "video.tmp");
        video.delete();
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(video.exists());
        controller.pause().stop().destroy();     // ends the recording threads before the next test
    }
}
