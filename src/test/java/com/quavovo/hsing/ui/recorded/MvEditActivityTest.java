package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LyricObject;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MvEditActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        new File(UrlConfig.accompanyDir).mkdirs();  // fixed at the first test's (deleted) cache dir
        new File(UrlConfig.mySongDir).mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);     // the next test's frames run again
        server.shutdown();
    }

    // A recorded MV opens in the editor with its song; leaving asks first, and "yes" closes the editor.
    @Test
    public void theEditorShowsTheMvAndAsksBeforeLeaving() throws Exception {
        ShadowChoreographer.setPaused(true);    // the preview renders frames without end
        Song song = new Song();
        song.SongId = 1270;
        song.songName = "Moon";
        song.setBelongUid(1001);
        Intent edit = new Intent(HSingApplication.getInstance(), MvEditActivity.class);
        edit.putExtra("extra_song", song);      // as the MV recorder hands a kept take on
        edit.putExtra("extra_type", 1);
        edit.putExtra("extra_lyric", new ArrayList<LyricObject>());
        edit.putExtra("extra_end_time", 20000L);
        edit.putExtra("extra_start_position", 0);
        edit.putExtra("extra_end_position", 0);
        ActivityController<MvEditActivity> controller = Robolectric.buildActivity(MvEditActivity.class, edit).setup();
        MvEditActivity activity = controller.get();
        assertEquals("Moon", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();     // ends the preview before the next test
    }
}
