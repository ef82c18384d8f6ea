package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.LyricView;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import JNI.pack.AudioJNI;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KMusicActivityTest.SongDecoder.class)
public class KMusicActivityTest {
    private static final String LYRIC = "[1000,2000]<0,1000>first <1000,1000>line\n[3000,2000]<0,2000>second\n";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        new File(UrlConfig.accompanyDir).mkdirs();  // fixed at the first test's (deleted) cache dir
        // the app's pools as at its start: earlier tests' players and recorders may still hold the old pool's threads
        AppFixtures.dropSingleton(com.quavovo.hsing.async.ThreadPoolManager.class, "instance");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static Song song(int id) {
        Song song = new Song();
        song.SongId = id;
        song.songName = "Moon";
        song.setBelongUid(1001);
        return song;
    }

    private static void write(String path, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    private static KMusicActivity open(Song song) {
        return recording(song).get();
    }

    private static ActivityController<KMusicActivity> recording(Song song) {
        Intent intent = new Intent(HSingApplication.getInstance(), KMusicActivity.class);
        intent.putExtra("song", song);
        intent.putExtra("extra_from", UrlConfig.SongListType.SONG_INFO.ordinal());
        return Robolectric.buildActivity(KMusicActivity.class, intent).setup();
    }

    /** Finishes the take and returns the review screen's intent. */
    private static Intent finishTake(KMusicActivity activity) {
        activity.findViewById(R.id.activity_kmusic_finish).performClick();
        AppFixtures.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // A downloaded song is sung: the lyrics are read, the take is kept and the review opens with it.
    @Test
    public void singsADownloadedSongAndOpensTheReview() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        write(UrlConfig.accompanyDir + "1234.hsing", new byte[4096]);
        write(UrlConfig.accompanyDir + "1234", LYRIC.getBytes("UTF-8"));

        KMusicActivity activity = open(song(1234));
        Intent review = finishTake(activity);

        assertEquals(PlaybackActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(1234, ((Song) review.getSerializableExtra("song")).getSongId());
        assertEquals(1234, ((MySong) review.getSerializableExtra("mySong")).mMusicId);
        assertEquals(0, review.getIntExtra("extra_mode", -1));
        assertEquals(UrlConfig.SongListType.SONG_INFO.ordinal(), review.getIntExtra("extra_from", -1));
        @SuppressWarnings("unchecked")
        ArrayList<LyricObject> lyrics = (ArrayList<LyricObject>) review.getSerializableExtra("extra_lyric");
        assertEquals(3, lyrics.size());     // the lead-in dots and the two lines
        assertTrue(new File(UrlConfig.recorderPcmPath).exists());
        assertTrue(activity.isFinishing());
    }

    // Lyrics with a timed line that holds no words (a break in the song) are read past it to their end.
    @Test
    @SuppressWarnings("unchecked")
    public void lyricsAreReadPastALineWithoutWords() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        write(UrlConfig.accompanyDir + "1236.hsing", new byte[4096]);
        write(UrlConfig.accompanyDir + "1236", "[1000,2000]<0,1000>first <1000,1000>line\n[3000,2000]\n[5000,2000]<0,2000>third\n"
                .getBytes("UTF-8"));

        Intent review = finishTake(open(song(1236)));
        ArrayList<LyricObject> lyrics = (ArrayList<LyricObject>) review.getSerializableExtra("extra_lyric");
        assertEquals(4, lyrics.size());     // the lead-in dots, the two lines and the break between them
    }

    // A one-word line too wide for the screen (320 px here) is shown on two lines that keep every letter.
    @Test
    @SuppressWarnings("unchecked")
    public void aWideLineWithoutSpacesKeepsAllItsLetters() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String word = new String(new char[400]).replace('\0', 'a') + "z";
        write(UrlConfig.accompanyDir + "1240.hsing", new byte[4096]);
        write(UrlConfig.accompanyDir + "1240", ("[1000,2000]<0,2000,0>" + word + "\n").getBytes("UTF-8"));

        ArrayList<LyricObject> lyrics = (ArrayList<LyricObject>) finishTake(open(song(1240))).getSerializableExtra("extra_lyric");
        assertEquals(3, lyrics.size());     // the lead-in dots and the two halves
        assertEquals(word, lyrics.get(1).lrc + lyrics.get(2).lrc);
    }

    // The second half of a wide line starts when its first word is sung, after the pause before it.
    @Test
    @SuppressWarnings("unchecked")
    public void aWideLineSecondHalfStartsWithItsFirstWord() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String half = new String(new char[200]).replace('\0', 'a');
        write(UrlConfig.accompanyDir + "1241.hsing", new byte[4096]);
        write(UrlConfig.accompanyDir + "1241", ("[5000,4000]<0,300,0>" + half + " <1000,300,0>" + half + "\n").getBytes("UTF-8"));

        ArrayList<LyricObject> lyrics = (ArrayList<LyricObject>) finishTake(open(song(1241))).getSerializableExtra("extra_lyric");
        assertEquals(3, lyrics.size());
        assertEquals(6000, lyrics.get(2).begintime);
    }

    // A song not on the device has its lyrics and accompaniment downloaded before singing.
    @Test
    public void downloadsAMissingSongBeforeSinging() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().startsWith("/lyric") ? LYRIC : "ID3accompaniment");
            }
        });
        Song song = song(1235);
        song.lyricUrl = server.url("/lyric/1235").toString();
        song.setSongUrl(server.url("/song/1235.mp3").toString());

        KMusicActivity activity = open(song);
        // each stage's result reaches the chain on the main looper, which AppFixtures.takeRequest runs while it waits;
        // the app's other requests (its reports) may come between
        assertEquals("/lyric/1235", AppFixtures.takeRequest(server, "/lyric/").getPath());
        assertEquals("/song/1235.mp3", AppFixtures.takeRequest(server, "/song/").getPath());
        Intent review = finishTakeWhenReady(activity);

        assertEquals(PlaybackActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(new File(UrlConfig.accompanyDir + "1235.hsing").exists());
        @SuppressWarnings("unchecked")
        ArrayList<LyricObject> lyrics = (ArrayList<LyricObject>) review.getSerializableExtra("extra_lyric");
        assertEquals(3, lyrics.size());
    }

    private static Intent finishTakeWhenReady(KMusicActivity activity) {
        AppFixtures.waitUntil(() -> {
            activity.findViewById(R.id.activity_kmusic_finish).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The song's decoder is a device: each 64-byte packet of a song file decodes to 10 ms of 44.1 kHz stereo PCM. */
    @Implements(AudioJNI.class)
    public static class SongDecoder {
        /** The bytes of a song file that decode to a second of accompaniment. */
        public static final int SECOND = 6400;

        @Implementation
        protected static int lameDecoding(long id, byte[] mp3Buffer, byte[] pcmBuffer, int channel) {
            return 1764;
        }

        @Implementation
        protected static int getSampleRate(long id) {
            return 44100;
        }
    }

    /** A downloaded song whose file decodes to the given seconds of accompaniment. */
    private static Song downloaded(int id, int seconds) throws Exception {
        write(UrlConfig.accompanyDir + id + ".hsing", new byte[SongDecoder.SECOND * seconds]);
        write(UrlConfig.accompanyDir + id, LYRIC.getBytes("UTF-8"));
        return song(id);
    }

    // "Restart" mid-take sings the song again from its start on the same screen; no review opens.
    @Test
    public void restartMidTakeStartsANewTake() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<KMusicActivity> controller = recording(downloaded(1237, 60));
        KMusicActivity activity = controller.get();
        TextView time = activity.findViewById(R.id.activity_kmusic_time);
        AppFixtures.waitUntil(() -> time.getText().toString().compareTo("00:03") >= 0);

        activity.findViewById(R.id.activity_kmusic_restart).performClick();
        AppFixtures.waitUntil(() -> time.getText().toString().compareTo("00:01") <= 0 || shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();      // the minute-long take ends here
    }

    // A touch on the lyrics lifted on a line of the song's first 3 s sings on from that line; the take goes on.
    @Test
    public void aTouchOnAnEarlyLineSingsOnFromIt() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<KMusicActivity> controller = recording(downloaded(1239, 60));
        KMusicActivity activity = controller.get();
        TextView time = activity.findViewById(R.id.activity_kmusic_time);
        View screen = AppFixtures.layOut(activity.getWindow().getDecorView());
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        LyricView lyric = activity.findViewById(R.id.activity_kmusic_lyric);
        AppFixtures.waitUntil(() -> {
            screen.draw(frame);     // the frames the phone draws as the song plays
            return lyric.getDrawer().isHighlightActive() && time.getText().toString().compareTo("00:04") >= 0;
        });
        AppFixtures.touch(lyric);     // lifted on "second", which starts at 3 s
        AppFixtures.waitUntil(() -> time.getText().toString().compareTo("00:03") <= 0);
        AppFixtures.waitUntil(() -> time.getText().toString().compareTo("00:05") >= 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    // The take ends where the accompaniment runs out, and the review opens with it.
    @Test
    public void theAccompanimentRunningOutOpensTheReview() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KMusicActivity activity = open(downloaded(1238, 2));
        AppFixtures.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(0, review.getIntExtra("extra_mode", -1));
        assertEquals(2000, ((MySong) review.getSerializableExtra("mySong")).songTime, 50);
    }

    // Refusing the microphone leaves the recording screen.
    @Test
    public void aRefusedMicrophoneEndsTheScreen() throws Exception {
        write(UrlConfig.accompanyDir + "1236.hsing", new byte[16]);
        KMusicActivity activity = open(song(1236));
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
