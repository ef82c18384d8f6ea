/*
 * Tests UploadWorksActivity, the publish page for a recorded work. open() writes a 256-byte .hsing
 * file and inserts a MySong row under the given timeSpan. It then starts the activity with that
 * work as the "song" extra. The server answers UploadSong with id 901 unless a test swaps in a
 * refusal. The tests check the upload request's fields, the stored state after a refused upload, a
 * description-length refusal and the chorus singer line. tearDown destroys every opened activity
 * before shutting the server down.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadWorksActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<?>> opened = new ArrayList<>();     // destroyed after: they listen on the EventBus

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        // The database singletons outlive a test; each test starts on its own files.
        DbHelperManager.instance = null;
        MySongDao.getInstance(HSingApplication.getInstance()).clearInstance();
        // Self info, uid 1001 with nick Me; Me is the first name in the chorus line.
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.nick = "Me";
        UserInfoManager.getInstance().updateUserInfo(me);
        // Default answer: UploadSong succeeds with id 901. anUploadTheServerRefusesFails installs
        // its own answer instead.
        server.setDispatcher(AppFixtures.answers(Map.of("UploadSong", "{\"response_status\":{},\"response_data\":{\"id\":901}}")));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Pause, stop, then destroy, in lifecycle order, since setup() left each activity
            // resumed.
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private UploadWorksActivity open(long timeSpan) throws Exception {
        // A solo work: mode 0 and no chorus partner.
        return open(timeSpan, 0, 0);
    }

    private UploadWorksActivity open(long timeSpan, int mode, int chorusUid) throws Exception {
        new File(UrlConfig.mySongDir).mkdirs();     // fixed at the first test's (deleted) cache dir
        // The audio file is named by timeSpan, for example 1700000000100.hsing. Each test passes
        // its own timeSpan, so files left in the shared directory by other tests don't clash with
        // it.
        try (FileOutputStream out = new FileOutputStream(new File(UrlConfig.mySongDir, timeSpan + ".hsing"))) {
            out.write(new byte[256]);
        }
        // Filled with the fields the checks rely on: musicId 77, the cover URL, and mode with
        // mChorusUid for the chorus case.
        MySong work = new MySong();
        work.SongName = "Moon";
        work.mMusicId = 77;
        work.setSongID(77);
        work.timeSpan = timeSpan;
        work.songTime = 90000;
        work.mScore = "80";
        work.mMusicCover = "http://covers/77.jpg";
        work.mode = mode;
        work.mChorusUid = chorusUid;
        // Stored before the activity opens, so the row can be read back by queryByTimeSpan after a
        // refused upload.
        MySongDao.getInstance(HSingApplication.getInstance()).insert(work);
        Intent intent = new Intent(HSingApplication.getInstance(), UploadWorksActivity.class);
        intent.putExtra("song", work);          // as the draft page's "publish" does
        ActivityController<UploadWorksActivity> controller = Robolectric.buildActivity(UploadWorksActivity.class, intent).setup();
        // Kept so tearDown can take the activity down.
        opened.add(controller);
        return controller.get();
    }

    // A work is published with its description: the app goes home and uploads the song.
    @Test
    public void aWorkIsPublishedWithItsDescription() throws Exception {
        UploadWorksActivity activity = open(1700000000100L);
        ((EditText) activity.findViewById(R.id.share_song_edit)).setText("my song");
        activity.findViewById(R.id.confirm_tv).performClick();
        // Publishing goes home and finishes at once; takeRequest then waits for the upload
        // request.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        RecordedRequest upload = AppFixtures.takeRequest(server, "UploadSong");
        assertEquals("my song", AppFixtures.param(upload, "desc"));
        // musicId 77 and song_cover come from the MySong fields set in open().
        assertEquals("77", AppFixtures.param(upload, "musicId"));
        assertEquals("http://covers/77.jpg", AppFixtures.param(upload, "song_cover"));
    }

    // A server that answers the upload with an error code fails it: the work is no longer marked uploading.
    @Test
    public void anUploadTheServerRefusesFails() throws Exception {
        // Error code 10005 in response_status, with no response_data.
        server.setDispatcher(AppFixtures.answers(Map.of("UploadSong", "{\"response_status\":{\"code\":10005,\"error\":\"busy\"}}")));
        UploadWorksActivity activity = open(1700000000103L);
        activity.findViewById(R.id.confirm_tv).performClick();
        // getCompleteEvent is read through the class. The wait therefore also checks errorCode
        // 10005 so that it ends on this refusal's event.
        AppFixtures.waitUntil(() -> WorkUploader.getCompleteEvent() != null && WorkUploader.getCompleteEvent().errorCode == 10005);
        assertTrue(WorkUploader.getCompleteEvent().failed);
        // The stored row's isUpLoad is back to 0.
        assertEquals(0, MySongDao.getInstance(HSingApplication.getInstance()).queryByTimeSpan(1700000000103L).isUpLoad);
    }

    // A description over 400 bytes is refused and nothing is uploaded.
    @Test
    public void aTooLongDescriptionIsRefused() throws Exception {
        UploadWorksActivity activity = open(1700000000101L);
        ((EditText) activity.findViewById(R.id.share_song_edit)).setText(new String(new char[401]).replace('\0', 'a'));
        activity.findViewById(R.id.confirm_tv).performClick();
        assertEquals(activity.getString(R.string.share_too_long), AppFixtures.latestToast());
        // Nothing was started, so the page stayed open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        RecordedRequest request;
        // Drains requests until none arrives within 300 ms; none of them may name UploadSong.
        while ((request = server.takeRequest(300, TimeUnit.MILLISECONDS)) != null) {
            assertTrue(!request.getBody().clone().readUtf8().contains("UploadSong"));
        }
    }

    // A work that joins a chorus names both singers.
    @Test
    public void aChorusJoinNamesBothSingers() throws Exception {
        UserInfo partner = new UserInfo();
        partner.uid = 1002;
        partner.nick = "Ann";
        // The partner's info is stored so the activity can find the nick for uid 1002.
        UserInfoManager.getInstance().updateUserInfo(partner);
        // mode 1 with chorusUid 1002 makes the work join a chorus with that partner.
        UploadWorksActivity activity = open(1700000000102L, 1, 1002);
        // The expected singers are the self nick Me, a space, then the partner nick Ann.
        assertEquals(String.format(activity.getString(R.string.chorus_singer_s), "Me Ann"),
                ((TextView) activity.findViewById(R.id.upload_mv_file_singer)).getText().toString());
    }
}
