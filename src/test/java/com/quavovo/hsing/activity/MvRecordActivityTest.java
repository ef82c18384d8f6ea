package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.dialog.MvFaceToolsDialog;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.recorded.KMusicActivityTest;
import com.quavovo.hsing.ui.recorded.MvEditActivity;
import com.quavovo.hsing.ui.recorded.PlaybackActivityTest;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.LyricView;
import com.valtemex.hsing.R;

import app.mv.compose.MvComposer2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KMusicActivityTest.SongDecoder.class)     // the song decodes as on a device
public class MvRecordActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse template = PlaybackActivityTest.template(request, server);
                return template != null ? template : new MockResponse().setBody("{}");
            }
        });
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        new File(UrlConfig.accompanyDir).mkdirs();  // fixed at the first test's (deleted) cache dir
        new File(UrlConfig.mySongDir).mkdirs();
        DbHelperManager.instance = null;        // the database singletons outlive a test
        MySongDao.getInstance(HSingApplication.getInstance()).clearInstance();
        PlaybackActivityTest.resetMaterials();
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);     // the next test's frames run again
        server.shutdown();
    }

    private static Object get(java.lang.reflect.Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    // The MV face tools open with nothing cached (the view model publishes the empty cache first) and then list
    // the answer's tools after the "none" entry.
    @Test
    public void faceToolsOpenWithNoCacheAndFillFromTheAnswer() throws Exception {
        server.setDispatcher(AppFixtures.answers(java.util.Collections.singletonMap("getMVFaceToolList",
                "{\"response_status\":{\"error\":\"\"},\"response_data\":[{\"id\":7,\"path\":\"/t7.zip\",\"preview_path\":\"/t7.png\"}]}")));
        Song song = new Song();
        song.SongId = 1260;
        song.songName = "Moon";
        Intent mv = new Intent(HSingApplication.getInstance(), MvRecordActivity.class);
        mv.putExtra("extra_song", song);
        ActivityController<MvRecordActivity> controller = Robolectric.buildActivity(MvRecordActivity.class, mv).setup();
        MvRecordActivity activity = controller.get();
        activity.findViewById(R.id.activity_mv_record_face_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = activity.getSupportFragmentManager().findFragmentByTag("MvFaceToolsDialog").getView().findViewById(R.id.face_tools_rv);
        AppFixtures.waitUntil(() -> tools.getAdapter().getItemCount() == 2);
        controller.pause().stop().destroy();
    }

    // By touch on a phone: the song page's "Choose song" opens the recording screen and its "MV" the MV screen,
    // where the camera leaves the lyric, title and controls on the screen: both lyric views read the song's two
    // lines whole, the MV one from below its top; "Luck face tools" opens the panel of "none" and the answer's two
    // tools, a touch on a tool picks it, "Start" records and "Finish" ends the take.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // the lyric lines are measured as a phone measures them
    public void theMvControlsAreTouchedOnThePhone() throws Exception {
        String base = server.url("/").toString();
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetMusicInfo", "{\"response_status\":{},\"response_data\":{\"id\":77,\"name\":\"Moon\",\"vip\":0}}",
                "getMVFaceToolList", "{\"response_status\":{\"error\":\"\"},\"response_data\":["
                        + "{\"id\":7,\"path\":\"" + base + "t7.zip\",\"preview_path\":\"" + base + "t7.png\"},"
                        + "{\"id\":8,\"path\":\"" + base + "t8.zip\",\"preview_path\":\"" + base + "t8.png\"}]}")));
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        try (FileOutputStream out = new FileOutputStream(UrlConfig.accompanyDir + "77.hsing")) {
            out.write(new byte[KMusicActivityTest.SongDecoder.SECOND * 60]);      // a minute-long song
        }
        try (FileOutputStream out = new FileOutputStream(UrlConfig.accompanyDir + "77")) {
            out.write("[1000,2000]<0,1000>blue <1000,1000>river\n[3000,2000]<0,1000>flows <1000,1000>on\n".getBytes("UTF-8"));
        }
        Intent page = new Intent(HSingApplication.getInstance(), SongActivity.class);
        page.putExtra("accompany_id", 77);
        SongActivity songPage = Robolectric.buildActivity(SongActivity.class, page).setup().get();
        TextView name = songPage.findViewById(R.id.activity_song_name_tv);
        AppFixtures.waitUntil(() -> "Moon".contentEquals(name.getText()));
        AppFixtures.layOut(songPage.getWindow().getDecorView());
        AppFixtures.touch(songPage.findViewById(R.id.activity_song_state_tv));
        Intent sing = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        KMusicActivity recording = Robolectric.buildActivity(KMusicActivity.class, sing).setup().get();
        assertEquals("[blue river, flows on]", sungLines(recording.findViewById(R.id.activity_kmusic_lyric)));
        AppFixtures.layOut(recording.getWindow().getDecorView());
        AppFixtures.touch(recording.findViewById(R.id.activity_kmusic_mv));
        Intent mv = shadowOf(recording).getNextStartedActivity();
        ActivityController<MvRecordActivity> controller = Robolectric.buildActivity(MvRecordActivity.class, mv).setup();
        MvRecordActivity activity = controller.get();
        View screen = AppFixtures.layOut(activity.getWindow().getDecorView());
        assertTrue(AppFixtures.showsText(screen, "Moon"));
        LyricView lyric = activity.findViewById(R.id.activity_mv_record_lyric);
        assertEquals("[blue river, flows on]", sungLines(lyric));
        assertTrue(lyric.getDrawer().getScrollOffset() > 0);      // the lead-in line's baseline, below the view's top

        AppFixtures.touch(activity.findViewById(R.id.activity_mv_record_face_tools));
        MvFaceToolsDialog faceTools = (MvFaceToolsDialog) activity.getSupportFragmentManager().findFragmentByTag("MvFaceToolsDialog");
        RecyclerView tools = faceTools.getView().findViewById(R.id.face_tools_rv);
        AppFixtures.waitUntil(() -> tools.getAdapter().getItemCount() == 3);
        View panel = faceTools.getDialog().getWindow().getDecorView();
        int panelHeight = faceTools.getDialog().getWindow().getAttributes().height;
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(panelHeight, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, panelHeight);
        View cell = tools.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(cell.getBottom() < panelHeight);       // a whole cell in the panel, its icon and name with it
        AppFixtures.touch(cell);
        assertEquals(8, faceTools.getSelectedTool().id);

        AppFixtures.waitUntil(() -> MvRecordActivity.sharedSession.isReady());     // the MV screen's decode of the song
        AppFixtures.layOut(screen);
        AppFixtures.touch(activity.findViewById(R.id.activity_mv_record_start));
        AppFixtures.waitUntil(() -> ((TextView) activity.findViewById(R.id.activity_mv_record_time)).length() > 0);
        AppFixtures.layOut(screen);
        AppFixtures.touch(activity.findViewById(R.id.activity_mv_record_finish));
        AppFixtures.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MvEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        MvRecordActivity.sharedSession.release();      // as the editor that follows does
        MvRecordActivity.sharedSession = null;
    }

    /** The MV screen that the recording screen's "MV" opens for a downloaded song of the given seconds. */
    private static ActivityController<MvRecordActivity> mvScreen(int songId, int seconds) throws Exception {
        try (FileOutputStream out = new FileOutputStream(UrlConfig.accompanyDir + songId + ".hsing")) {
            out.write(new byte[KMusicActivityTest.SongDecoder.SECOND * seconds]);
        }
        Song song = new Song();
        song.SongId = songId;
        song.songName = "Moon";
        song.setBelongUid(1001);
        Intent sing = new Intent(HSingApplication.getInstance(), KMusicActivity.class);
        sing.putExtra("song", song);            // as the song page's "sing"
        KMusicActivity recording = Robolectric.buildActivity(KMusicActivity.class, sing).setup().get();
        recording.findViewById(R.id.activity_kmusic_mv).performClick();
        Intent mv = shadowOf(recording).getNextStartedActivity();
        assertEquals(MvRecordActivity.class.getName(), mv.getComponent().getClassName());
        return Robolectric.buildActivity(MvRecordActivity.class, mv).setup();
    }

    // Backing out of one song's MV screen and opening another song's records over the other song: its 2 s
    // accompaniment plays out and the take goes to the editor.
    @Test
    public void anMvAfterLeavingAnotherSongsMvRecordsItsOwnSong() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ActivityController<MvRecordActivity> first = mvScreen(1301, 30);
        AppFixtures.waitUntil(() -> MvRecordActivity.sharedSession.isReady());
        first.get().onBackPressed();
        first.pause().stop().destroy();
        ActivityController<MvRecordActivity> controller = mvScreen(1302, 2);
        MvRecordActivity activity = controller.get();
        AppFixtures.waitUntil(() -> MvRecordActivity.sharedSession.isReady());
        activity.findViewById(R.id.activity_mv_record_start).performClick();
        AppFixtures.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MvEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        MvRecordActivity.sharedSession.release();      // as the editor that follows does
        MvRecordActivity.sharedSession = null;
    }

    /** The lines of a lyric view after its lead-in dots. */
    private static String sungLines(LyricView view) {
        return view.getDrawer().getLyrics().stream().skip(1).map(line -> line.lrc).collect(Collectors.toList()).toString();
    }

    // The recording screen's "MV" records the song with the camera: a filter picked in the beauty
    // panel is applied and kept, "finish" hands the take to the editor, and "save" keeps it as a draft MV.
    @Test
    public void anMvIsRecordedWithAChosenFilterAndSaved() throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ActivityController<MvRecordActivity> controller = mvScreen(1260, 60);      // a minute-long song
        MvRecordActivity activity = controller.get();
        assertEquals("Moon", ((TextView) activity.findViewById(R.id.activity_mv_record_title)).getText().toString());
        activity.findViewById(R.id.activity_mv_record_beauty).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(R.id.tv_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();       // the panel lays out its filter page
        RecyclerView filters = panel.findViewById(R.id.ll_free_filter);
        filters.scrollToPosition(2);
        AppFixtures.layOut(filters);
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();      // "ziran2"
        assertEquals("ziran2", SettingsStore.getInstance().getString2("key_filtre_mv2", ""));
        panel.dismiss();

        // the song's decoder is a device: its result, 6 s of decoded accompaniment, is played in its PCM file
        AppFixtures.waitUntil(() -> MvRecordActivity.sharedSession.isReady());     // the MV screen's decode of the song
        activity.findViewById(R.id.activity_mv_record_start).performClick();
        AppFixtures.waitUntil(() -> ((TextView) activity.findViewById(R.id.activity_mv_record_time)).length() > 0);
        activity.findViewById(R.id.activity_mv_record_finish).performClick();
        AppFixtures.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MvEditActivity.class.getName(), edit.getComponent().getClassName());
        controller.pause().stop().destroy();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);     // the device's storage, with room to compose
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        ShadowChoreographer.setPaused(true);    // the editor's preview renders frames without end
        ActivityController<MvEditActivity> editor = Robolectric.buildActivity(MvEditActivity.class, edit).setup();
        PlaybackActivityTest.pickTemplate(editor.get());
        editor.get().findViewById(R.id.tvSave).performClick();
        // the composer's video encoder is a device: once the take is mixed, its end is played through the composer
        java.lang.reflect.Field composer = MvEditActivity.class.getDeclaredField("templateAudioComposer");
        composer.setAccessible(true);
        PlaybackActivityTest.waitFor(() -> get(composer, editor.get()) != null);
        ((MvComposer2) get(composer, editor.get())).onFinish();
        PlaybackActivityTest.waitFor(() -> shadowOf(editor.get()).peekNextStartedActivity() != null);
        Intent saved = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(SaveSongActivity.class.getName(), saved.getComponent().getClassName());
        MySong draft = (MySong) saved.getSerializableExtra("mySong");
        assertEquals(1, draft.type);
        assertEquals(1, MySongDao.getInstance(editor.get()).queryByTimeSpan(draft.timeSpan).type);
        editor.pause().stop().destroy();
    }
}
