/*
 * Tests publishing a video of the user's own. The card on SongLibraryActivity opens
 * UploadCustomMVActivity, which starts the system picker for a video. Once the picked file is
 * copied, the test writes its cover frame and presses publish. Two mock servers play the app's API
 * server and the cloud storage, the storage one over TLS. The storage dispatcher forwards to
 * whatever dispatcher the API server holds at that moment, so answer() serves both. Each test
 * installs that dispatcher itself after setUp has started both servers.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadCustomMVActivityTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Serves the storage hosts named in the token answer; its port goes into each file's host.
     */
    private final MockWebServer storage = new MockWebServer();
    /**
     * Returned by serveOverTls and run last in tearDown, after both servers are shut down.
     */
    private Runnable untrustStorage;
    /**
     * Written on the mock server's dispatch thread and read by a waitUntil lambda on the test
     * thread. volatile makes that write visible to the test thread.
     */
    private volatile boolean completed;

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        playStorage();
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        // The database singletons outlive a test; each test starts on its own files.
        DbHelperManager.instance = null;
        MySongDao.getInstance(HSingApplication.getInstance()).clearInstance();
        // The signed-in uid 1001, with zone "1", is stored as the self user's info before any
        // activity reads it.
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.zone = "1";
        UserInfoManager.getInstance().updateUserInfo(me);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        storage.shutdown();
        untrustStorage.run();
    }

    /**
     * Starts the cloud storage (TLS, for "localhost", trusted by the app's clients), which answers as the test's
     * server does.
     */
    private void playStorage() throws Exception {
        untrustStorage = AppFixtures.serveOverTls(storage);
        storage.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Looks up the server's dispatcher on each request rather than once. The
                // dispatcher a test installs after setUp therefore answers storage requests too,
                // including an override like the Bad gateway one.
                return server.getDispatcher().dispatch(request);
            }
        });
        // Started only after TLS and the dispatcher are in place.
        storage.start();
    }

    /**
     * The server and the cloud storage it hands out: a token for the video and its cover (both stored in the
     * cloud storage, over https), each file's init, parts and finish, then the completion of the video.
     */
    private MockResponse answer(RecordedRequest request) {
        // Path and body together. The body is read from a clone, so the recorded request keeps its
        // body for the later takeRequest and param checks.
        String text = request.getPath() + " " + request.getBody().clone().readUtf8();
        // The start of one file's JSON, left open after "key": so each use appends a quoted key
        // and a closing brace. Its host is localhost plus the storage port, so every file goes to
        // the storage server. For key "v/3.mv" it becomes {"host":"localhost:" plus the port,
        // "init":"i","part":"p","fin":"f","key":"v/3.mv"}.
        String file = "{\"host\":\"localhost:" + storage.getPort() + "\",\"init\":\"i\",\"part\":\"p\",\"fin\":\"f\",\"key\":";
        if (text.contains("GetUploadMvToken")) {
            // seqId 3 is what the completion request must send back. The video, audio and cover
            // each get their own key under the storage host.
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":{\"seqId\":3,\"ucloud_mv_File\":" + file
                    + "\"v/3.mv\"},\"ucloud_mv_audio_File\":" + file + "\"v/3.hsing\"},\"ucloud_mv_cover_File\":" + file + "\"v/3.jpg\"}}}");
        }
        if (request.getPath().contains("?uploads")) {
            // Init answer: upload id u3 and a BlkSize of 4194304, far above the 1024-byte test
            // video.
            return new MockResponse().setBody("{\"UploadId\":\"u3\",\"BlkSize\":4194304}");
        }
        // Checked before the ?uploadId= case, so any PUT, whatever its path, gets the part answer
        // with ETag e3.
        if (request.getMethod().equals("PUT")) {
            return new MockResponse().setHeader("ETag", "\"e3\"").setBody("{\"PartNumber\":0}");
        }
        if (request.getPath().contains("?uploadId=")) {
            // Finish answer, reporting FileSize 1024, the size written into clip.mp4.
            return new MockResponse().setHeader("ETag", "\"f3\"").setBody("{\"FileSize\":1024}");
        }
        // OR-ing keeps the flag true once the completion call has been seen. That call and every
        // other unmatched request get an empty success status.
        completed |= text.contains("uploadVideo.completeUploadVideo");
        return new MockResponse().setBody("{\"response_status\":{}}");
    }

    // The "publish video" card picks a video of the user's own, and "publish" uploads the video and its
    // cover to the cloud storage and completes it as the user's video.
    @Test
    public void aPickedVideoIsPublished() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        File video = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 1024 zero bytes, matching the FileSize the finish answer reports.
            out.write(new byte[1024]);
        }
        SongLibraryActivity library = Robolectric.buildActivity(SongLibraryActivity.class).setup().get();
        // The publish-video card must start UploadCustomMVActivity. The test then builds that
        // activity from the very intent that was started.
        library.findViewById(R.id.rl_public_video).performClick();
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(UploadCustomMVActivity.class.getName(), open.getComponent().getClassName());

        UploadCustomMVActivity activity = Robolectric.buildActivity(UploadCustomMVActivity.class, open).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("video/*", pick.getType());
        // Hands back a file URI for clip.mp4, as if the user picked it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The test waits for publish to become enabled before looking for the copied .mv file to
        // give it a cover.
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.activity_upload_custom_mv_publish).isEnabled());
        coverOfTheCopiedVideo();

        ((EditText) activity.findViewById(R.id.activity_upload_custom_mv_desc)).setText("my clip");
        activity.findViewById(R.id.activity_upload_custom_mv_publish).performClick();
        // Publishing sends the user home and finishes at once. The upload goes on afterwards, so
        // the test waits for completed before reading the requests.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        AppFixtures.waitUntil(() -> completed);
        // The token request carries the typed description with type 3 and source 1. The completion
        // must send the seqId 3 that the token answer gave.
        RecordedRequest token = AppFixtures.takeRequest(server, "GetUploadMvToken");
        assertEquals("my clip", AppFixtures.param(token, "desc"));
        assertEquals("3", AppFixtures.param(token, "type"));
        assertEquals("1", AppFixtures.param(token, "source"));
        RecordedRequest done = AppFixtures.takeRequest(server, "uploadVideo.completeUploadVideo");
        assertEquals("3", AppFixtures.param(done, "seqId"));
    }

    // A cloud answer that isn't JSON (the init here) fails the upload: the video is no longer "uploading".
    @Test
    public void aBrokenCloudAnswerFailsTheUpload() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The storage server reaches this dispatcher through forwarding. The init at the
                // storage host therefore gets plain text instead of JSON, while every other
                // request is answered as usual.
                return request.getPath().contains("?uploads") ? new MockResponse().setBody("Bad gateway") : answer(request);
            }
        });
        File video = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        UploadCustomMVActivity activity = Robolectric.buildActivity(UploadCustomMVActivity.class).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.activity_upload_custom_mv_publish).isEnabled());
        coverOfTheCopiedVideo();
        // A one-element array, since the lambda can't assign a captured local.
        boolean[] failed = {false};
        EventBus.EventListener homeUploadBar = event -> failed[0] |= event.failed;     // as UploadLayout hears it
        // Registered just before publishing, on 204, and unregistered at the end so it hears
        // nothing after this test.
        EventBus.getInstance().register(homeUploadBar, 204);
        activity.findViewById(R.id.activity_upload_custom_mv_publish).performClick();
        // Confirms the init reached the storage server before the test waits for the failure
        // event.
        AppFixtures.takeRequest(storage, "?uploads");
        AppFixtures.waitUntil(() -> failed[0]);
        EventBus.getInstance().unregister(homeUploadBar);
    }

    /** The first frame of the copied video, as the device's media retriever gives it, is the cover. */
    private static void coverOfTheCopiedVideo() throws Exception {
        // Picks the newest .mv file in mySongDir; with >= a tie goes to whichever file comes later
        // in the listing. The copy made from clip.mp4 is expected to be that file.
        File copied = null;
        for (File file : new File(UrlConfig.mySongDir).listFiles()) {
            if (file.getName().endsWith(".mv") && (copied == null || file.lastModified() >= copied.lastModified())) {
                copied = file;
            }
        }
        // Writes 512 bytes as the cover in converPath() under the same base name with .jpg, so a
        // copy named 5.mv gets 5.jpg.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.converPath(), copied.getName().replace(".mv", ".jpg")))) {
            out.write(new byte[512]);
        }
    }

    // Closing the video picker without a video leaves the screen.
    @Test
    public void noPickedVideoLeavesTheScreen() throws Exception {
        UploadCustomMVActivity activity = Robolectric.buildActivity(UploadCustomMVActivity.class).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick that comes with no data Intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
