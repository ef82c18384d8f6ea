/*
 * Seeds one downloaded song for user 1001, both a database row and its file in the accompaniment
 * folder, then opens it from the song library's "downloaded" card. From that list the song is sung
 * and then deleted by a long press. Before each test, setUp starts a fresh mock server, points the
 * app at it and signs in, and tearDown shuts the server down.
 */
package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SongLibraryActivity;
import com.quavovo.hsing.db.SongDao;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest {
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

    // The "downloaded" card lists the songs on the device; one is sung, and a long press deletes it.
    @Test
    public void downloadedSongsAreSungAndDeleted() throws Exception {
        // The database outlives a test, so other downloaded rows are removed first; the two-row
        // count and the empty result at the end depend on this song being the only one.
        for (Song other : SongDao.getInstance().queryByBgm(false)) {     // songs that earlier tests downloaded
            SongDao.getInstance().deleteBySongIdAndUid(other.getSongId(), other.getBelongUid());
        }
        Song song = new Song();
        song.SongId = 88;
        song.songName = "Rain";
        song.setBelongUid(1001);
        song.setDownloadState(Song.DOWNLOADED);
        SongDao.getInstance().save(song);
        // The file is named after SongId 88 plus ".hsing". Its 16 zero bytes only need to exist,
        // so the later assertFalse can show that the delete removed it.
        File file = new File(UrlConfig.accompanyDir + "88.hsing");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }

        SongLibraryActivity library = Robolectric.buildActivity(SongLibraryActivity.class).setup().get();
        library.findViewById(R.id.rl_sing_selected).performClick();
        // The click only records the intent, so the test builds the next screen from it.
        Intent open = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_group_list_listview);
        // Without a measure and a layout pass the RecyclerView binds no rows and getChildCount
        // would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());     // the song and the list's end row

        list.getChildAt(0).findViewById(R.id.song_state_bt).performClick();
        Intent sing = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(KMusicActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals(88, ((Song) sing.getSerializableExtra("song")).getSongId());

        // The long press opens a confirmation dialog, and nothing is deleted until its OK button
        // is clicked.
        list.getChildAt(0).findViewById(R.id.cl_song_library).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertFalse(file.exists());
        assertEquals(0, SongDao.getInstance().queryByBgm(false).size());
        // Once the last song is gone, the list shows its empty-state view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_nodata).getVisibility());
    }
}
