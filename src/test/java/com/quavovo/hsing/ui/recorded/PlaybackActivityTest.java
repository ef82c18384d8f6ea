package com.quavovo.hsing.ui.recorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MySongDao;
import com.quavovo.hsing.activity.InviteFriendChorusActivity;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.activity.SaveSongActivity;
import com.quavovo.hsing.activity.UploadWorksActivity;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.recorded.material.MaterialPhotoAdapter;
import com.quavovo.hsing.ui.recorded.material.MaterialPickerActivity;
import com.quavovo.hsing.ui.recorded.material.MaterialPreviewActivity;
import com.quavovo.hsing.ui.photopicker.views.CheckView;
import com.quavovo.hsing.ui.recorded.material.MaterialResManager;
import com.quavovo.hsing.ui.recorded.material.SharedViewModelStore;
import com.quavovo.hsing.ui.recorded.material.SelectedPhoto;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.UserNickTextView;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.MainPagerBinding;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KMusicActivityTest.SongDecoder.class)
public class PlaybackActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final List<ActivityController<?>> opened = new ArrayList<>();     // destroyed after: players and listeners
    private static final String LYRIC = "[1000,2000]<0,1000>first <1000,1000>line\n[3000,2000]<0,2000>second\n";
    private boolean templates = true;           // the server offers the review's templates
    private byte[] picture;                     // the pictures' previews the server serves, when set

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
        FileUtil.createFolders();               // as StartActivity does
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);     // the device's storage
        new File(UrlConfig.accompanyDir).mkdirs();  // fixed at the first test's (deleted) cache dir
        new File(UrlConfig.mySongDir).mkdirs();
        new File(com.quavovo.hsing.utils.Constants.DOWNLOAD_DIR).mkdirs();   // where the save packs its materials
        DbHelperManager.instance = null;        // the database singletons outlive a test
        MySongDao.getInstance(HSingApplication.getInstance()).clearInstance();
        resetMaterials();
    }

    /** The recording screens' shared material state and template lists outlive a test. */
    public static void resetMaterials() throws ReflectiveOperationException {
        SharedViewModelStore.instance.clearViewModelStore();
        for (String list : new String[]{"albumTemplates", "mvTemplates"}) {
            java.lang.reflect.Field field = MaterialResManager.class.getDeclaredField(list);
            field.setAccessible(true);
            ((List<?>) field.get(MaterialResManager.INSTANCE)).clear();
        }
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);     // the next test's frames run again
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        String text = request.getPath() + " " + request.getBody().clone().readUtf8();
        String base = "http://" + server.getHostName() + ":" + server.getPort();
        if (request.getPath().endsWith("_s.png") && picture != null) {
            return new MockResponse().setBody(new Buffer().write(picture));
        }
        if (request.getPath().startsWith("/materials/")) {
            return new MockResponse().setBody(new Buffer().write(new byte[2048]));
        }
        MockResponse template = templates ? template(request, server) : null;
        if (template != null) {
            return template;
        }
        if (text.contains("addChorusLyric")) {
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":{\"lyric_url\":\"" + base
                    + "/lyric/55\",\"lyric_id\":\"55\"}}");
        }
        if (text.contains("GetFriendList")) {
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":[\"5801\"]}");
        }
        if (text.contains("GetUserInfo")) {
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":[{\"uid\":5801,\"nick\":\"Dee\"}]}");
        }
        if (text.contains("UploadSong")) {
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":{\"id\":901}}");
        }
        if (text.contains("GetAlbumPhoto")) {
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":[{\"id\":1,\"path\":\"" + base
                    + "/materials/me_s.png\"},{\"id\":2,\"path\":\"" + base + "/materials/cat_s.png\"}]}");
        }
        if (text.contains("getSystemPictureList")) {
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":[" + (!"0".equals(AppFixtures.param(request, "start")) ? ""
                    : "{\"duration\":0,\"path\":\"" + base + "/materials/sea.png\",\"preview_path\":\"" + base + "/materials/sea_s.png\",\"type\":0}") + "]}");
        }
        return new MockResponse().setBody("{}");
    }

    /** The server's answers for the recording screens' templates (one plain template), or null. */
    public static MockResponse template(RecordedRequest request, MockWebServer server) {
        String base = "http://" + server.getHostName() + ":" + server.getPort();
        if (request.getPath().startsWith("/templates/plain.zip")) {
            return new MockResponse().setBody(new Buffer().write(zip("data.json", "{\"id\":7,\"name\":\"Plain\",\"lyric\":{\"maxWidth\":0.75}}")));
        }
        if ((request.getPath() + " " + request.getBody().clone().readUtf8()).contains("getTemplateList")) {
            return new MockResponse().setBody("{\"response_status\":{},\"response_data\":[" + (!"0".equals(AppFixtures.param(request, "start")) ? ""
                    : "{\"id\":7,\"name\":\"Plain\",\"path\":\"" + base + "/templates/plain.zip\",\"preview_path\":\"" + base + "/templates/plain.png\",\"version\":\"1\"}") + "]}");
        }
        return null;
    }

    private static byte[] zip(String name, String content) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(content.getBytes("UTF-8"));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, passing time so that frames (and the bindings they run) go on, AppFixtures.WAIT_MILLIS at most. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        AppFixtures.waitUntil(condition, Duration.ofMillis(20));
    }

    private static View row(RecyclerView list, int position) {
        AppFixtures.layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, controller);
        return controller.get();
    }

    /**
     * Sings the song for the recording screen and opens the review with the take; the microphone (a device)
     * gives a take of the given length.
     */
    private PlaybackActivity review(int songId, int seconds) throws Exception {
        return review(songId, seconds, recording -> { });
    }

    /** As above; the singer does what sing says on the recording screen before finishing. */
    private PlaybackActivity review(int songId, int seconds, java.util.function.Consumer<KMusicActivity> sing) throws Exception {
        shadowOf(HSingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try (FileOutputStream out = new FileOutputStream(UrlConfig.accompanyDir + songId + ".hsing")) {
            out.write(new byte[KMusicActivityTest.SongDecoder.SECOND * 60]);      // a minute of song, which the take plays until the singer ends it
        }
        Song song = new Song();
        song.SongId = songId;
        song.songName = "Moon";
        song.setBelongUid(1001);
        try (FileOutputStream out = new FileOutputStream(UrlConfig.accompanyDir + songId)) {
            out.write(LYRIC.getBytes("UTF-8"));
        }
        Intent intent = new Intent(HSingApplication.getInstance(), KMusicActivity.class);
        intent.putExtra("song", song);
        KMusicActivity recording = open(KMusicActivity.class, intent);
        sing.accept(recording);
        recording.findViewById(R.id.activity_kmusic_finish).performClick();
        AppFixtures.waitUntil(() -> shadowOf(recording).peekNextStartedActivity() != null);
        Intent review = shadowOf(recording).getNextStartedActivity();
        try (FileOutputStream out = new FileOutputStream(UrlConfig.recorderPcmPath)) {
            out.write(new byte[176400 * seconds]);
        }
        ShadowChoreographer.setPaused(true);    // the preview renders frames without end: frames run as waits pass time
        PlaybackActivity activity = open(PlaybackActivity.class, review);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));     // a few frames: the bindings run
        return activity;
    }

    // A finished take opens the review with the song; saving it first asks for a template.
    @Test
    public void theReviewShowsTheTakeAndSavingNeedsATemplate() throws Exception {
        templates = false;
        PlaybackActivity activity = review(1250, 1);
        assertEquals("Moon", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        activity.findViewById(R.id.tvSave).performClick();
        assertEquals(activity.getString(R.string.please_select_template), AppFixtures.latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // A tap on the review's picture hides its top bar and shade, and a second tap brings them back.
    @Test
    public void tapsOnThePictureHideAndShowTheMasks() throws Exception {
        PlaybackActivity activity = review(1255, 1);
        AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.touch(activity.findViewById(R.id.playLayout));
        assertFalse(activity.findViewById(R.id.topMask).isShown());
        AppFixtures.touch(activity.findViewById(R.id.playLayout));
        assertTrue(activity.findViewById(R.id.topMask).isShown());
    }

    // The review's "Select bg" opens the picker; there, by touch, the check of a recommended picture and then that
    // of an album photo pick them (they read 1 and 2), a touch on a picture opens its preview, and "Select photo
    // complete" brings both back to the review, downloaded. The album tab shows its photos without "Empty no photo".
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void picturesPickedByTouchReachTheReview() throws Exception {
        servePictures();
        PlaybackActivity activity = review(1251, 1);
        AppFixtures.touch(AppFixtures.layOut(activity.getWindow().getDecorView()).findViewById(R.id.tvSelectMaterial));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        MaterialPickerActivity picker = open(MaterialPickerActivity.class, pick);
        View root = picker.getWindow().getDecorView();
        assertEquals(1, touchCheck(root, list(picker, MaterialPhotoAdapter.class), 0).getCheckedNum());

        AppFixtures.touch(AppFixtures.textView(root, picker.getString(R.string.tab_material_album)));
        RecyclerView album = list(picker, com.quavovo.hsing.ui.recorded.material.PhotoAdapter.class);
        assertEquals(2, touchCheck(root, album, 1).getCheckedNum());
        assertFalse(AppFixtures.textView((View) album.getParent(), picker.getString(R.string.empty_no_photo)).isShown());
        AppFixtures.touch(album.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivThumbnail));
        Intent preview;
        do {        // the local tab, made beside the album, may ask for storage (no component) first
            waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
            preview = shadowOf(picker).getNextStartedActivity();
        } while (preview.getComponent() == null);
        assertEquals(MaterialPreviewActivity.class.getName(), preview.getComponent().getClassName());

        AppFixtures.layOut(root);
        AppFixtures.touch(((MainPagerBinding) DataBindingUtil.findBinding(picker.findViewById(R.id.viewpager))).btnComplete);
        waitFor(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        ArrayList<SelectedPhoto> photos = result.getParcelableArrayListExtra("photo");
        assertEquals(2, photos.size());
        assertTrue(new File(photos.get(1).getUri().getPath()).exists());
    }

    // A picture picked by touch stands in the picker's strip of picks; a touch on its remove button takes it out
    // of the strip, and its check clears.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPickLeavesTheStripByItsRemoveButton() throws Exception {
        servePictures();
        PlaybackActivity activity = review(1253, 1);
        AppFixtures.touch(AppFixtures.layOut(activity.getWindow().getDecorView()).findViewById(R.id.tvSelectMaterial));
        MaterialPickerActivity picker = open(MaterialPickerActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        View root = picker.getWindow().getDecorView();
        RecyclerView pictures = list(picker, MaterialPhotoAdapter.class);
        assertEquals(1, touchCheck(root, pictures, 0).getCheckedNum());
        RecyclerView strip = picker.findViewById(R.id.rv);
        AppFixtures.touch(strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCancel));
        AppFixtures.layOut(root);
        assertEquals(0, strip.getAdapter().getItemCount());
        assertEquals(Integer.MIN_VALUE, ((CheckView) pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkView)).getCheckedNum());
    }

    /** The pictures' previews are served: 300 x 300 PNGs. */
    private void servePictures() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        picture = png.toByteArray();
    }

    /** Once the picture at the position is in (at the adapters' 210 px), a touch on its check; the check. */
    private static CheckView touchCheck(View root, RecyclerView list, int position) {
        waitFor(() -> AppFixtures.layOut(root) == root && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumbnail).getWidth() == 210);
        AppFixtures.touch(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkView));
        AppFixtures.layOut(root);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkView);
    }

    /** The review's "material": a photo ticked on the picker's Recommended tab; the picker's result. */
    private Intent pickRecommendedPhoto(PlaybackActivity activity) {
        activity.findViewById(R.id.tvSelectMaterial).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MaterialPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MaterialPickerActivity picker = open(MaterialPickerActivity.class, pick);
        RecyclerView list = list(picker, MaterialPhotoAdapter.class);
        row(list, 0).findViewById(R.id.checkView).performClick();
        waitFor(() -> true);
        ((MainPagerBinding) DataBindingUtil.findBinding(picker.findViewById(R.id.viewpager))).btnComplete.performClick();
        waitFor(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        return result;
    }

    /** The template tab of the review (or the MV editor): the first template is downloaded and chosen. */
    public static void pickTemplate(Activity activity) {
        RecyclerView list = list(activity, TemplateAdapter.class);
        row(list, 0).performClick();
        waitFor(() -> row(list, 0).findViewById(R.id.ivMask).getVisibility() == View.VISIBLE);
    }

    /** The list of the screen with that adapter, once it shows its first row. */
    private static RecyclerView list(Activity activity, Class<?> adapter) {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            AppFixtures.layOut(activity.getWindow().getDecorView());
            list[0] = find(activity.getWindow().getDecorView(), adapter);
            return list[0] != null && row(list[0], 0) != null;
        });
        return list[0];
    }

    private static RecyclerView find(View root, Class<?> adapter) {
        if (root instanceof RecyclerView && adapter.isInstance(((RecyclerView) root).getAdapter())) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = find(((android.view.ViewGroup) root).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // A take saved from the review with a template and a recommended photo is a draft of "my
    // works": it plays there, and "publish" uploads it with an UploadSong request that carries the recording.
    @Test
    public void aSavedDraftPlaysFromMyWorksAndIsPublished() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> existingFile(source) ? new ShadowMediaPlayer.MediaInfo(61000, 0) : null);
        PlaybackActivity activity = review(1252, 61);
        Intent savedPage = export(activity, R.id.tvSave);
        assertEquals(SaveSongActivity.class.getName(), savedPage.getComponent().getClassName());
        long timeSpan = ((MySong) savedPage.getSerializableExtra("mySong")).timeSpan;

        SaveSongActivity saved = open(SaveSongActivity.class, savedPage);
        saved.findViewById(R.id.save_song_lookworks).performClick();
        LocalRecordActivity works = open(LocalRecordActivity.class, shadowOf(saved).getNextStartedActivity());
        RecyclerView list = works.findViewById(R.id.activity_local_record_rv);
        row(list, 0).findViewById(R.id.list_item_local_record_top_layout).performClick();
        waitFor(() -> players.stream().anyMatch(MediaPlayer::isPlaying));

        row(list, 0).findViewById(R.id.list_item_local_record_share_tv).performClick();
        UploadWorksActivity upload = open(UploadWorksActivity.class, shadowOf(works).getNextStartedActivity());
        upload.findViewById(R.id.confirm_tv).performClick();
        RecordedRequest request = AppFixtures.takeRequest(server, "UploadSong");
        assertTrue(request.getBody().clone().readUtf8().contains(timeSpan + ".hsing"));
        assertTrue(request.getBody().clone().readUtf8().contains("filename=\"" + timeSpan + ".zip\""));   // the review's materials
    }

    /**
     * With a template and a recommended photo, the review's save or publish encodes the take (the encoder, a
     * device, gives its result) and opens the next screen, whose intent is returned.
     */
    private Intent export(PlaybackActivity activity, int button) throws Exception {
        pickTemplate(activity);
        pickRecommendedPhoto(activity);
        activity.findViewById(button).performClick();
        try (FileOutputStream out = new FileOutputStream(UrlConfig.rootDir + "/music.hsing")) {
            out.write(new byte[4096]);
        }
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // On the review's adjust page the sound effects lie under the volume panel; a finger's drag up on the page
    // brings them onto the screen, and a touch on "KTV" picks it.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aDragBringsTheSoundEffectsUpAndKtvIsPicked() throws Exception {
        PlaybackActivity activity = review(1254, 1);
        touchEffect(effectsPage(activity), activity.getString(R.string.ktv));
        assertEquals(1, new ViewModelProvider(activity).get(RecordingState.class).getLyricIndex());
    }

    // Under the collapsed volume panel a drag on the effects scrolls them to their last row; a touch on a VIP
    // effect there, for a user without VIP, shows the "VIP effect" dialog and the picked effect stays.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aVipEffectsTouchShowsTheVipDialogToAUserWithoutVip() throws Exception {
        PlaybackActivity activity = review(1257, 1);
        View page = effectsPage(activity);
        dragUp(activity.getWindow().getDecorView(), page, 600);        // the effects scroll
        touchEffect(page, activity.getString(R.string.pleasant_hearded));
        assertTrue(AppFixtures.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.vip_effect_tip)));
        assertEquals(0, new ViewModelProvider(activity).get(RecordingState.class).getLyricIndex());
    }

    // On the review's adjust page a touch on the move-earlier button shows the voice moved forward by 10 ms.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void moveEarlierShowsTheNewOffset() throws Exception {
        PlaybackActivity activity = review(1258, 1);
        View page = adjustTab(activity).findViewById(R.id.lyMove);
        AppFixtures.touch(((android.view.ViewGroup) page).getChildAt(1));
        assertEquals(activity.getString(R.string.voice_forward) + "10" + activity.getString(R.string.ms),
                ((TextView) page.findViewById(R.id.tvMove)).getText().toString());
    }

    // On the adjust page a touch in the middle of the voice volume bar sets the voice to half its gain.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTouchMidwayOnTheVoiceVolumeHalvesIt() throws Exception {
        PlaybackActivity activity = review(1258, 1);
        AppFixtures.touch(adjustTab(activity).findViewById(R.id.seekHumanVolume));
        assertEquals(0.5f, new ViewModelProvider(activity).get(RecordingState.class).getMusicGain(), 0.05f);
    }

    /** The review's window, laid out after a touch on the adjust tab (the review opens on the templates). */
    private static View adjustTab(PlaybackActivity activity) {
        View root = AppFixtures.layOut(activity.getWindow().getDecorView());
        AppFixtures.touch(AppFixtures.textView(root, activity.getString(R.string.tab_playback_adjust)));
        return AppFixtures.layOut(root);
    }

    /** The review's adjust page, opened by its tab, after a drag up that takes the volume panel off the effects. */
    private static View effectsPage(PlaybackActivity activity) {
        View root = adjustTab(activity);
        View page = activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
        dragUp(root, page, 800);
        return page;
    }

    /** A touch on the icon of the effect with the name. */
    private static void touchEffect(View page, String name) {
        AppFixtures.touch(((View) AppFixtures.textView(page, name).getParent()).findViewById(R.id.sound_effect_iv));
    }

    /** A finger's drag up by that many px from near the page's bottom (down, a move each 16 ms, up), and the frames after. */
    private static void dragUp(View root, View page, int by) {
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() / 2f, y = at[1] + page.getHeight() - 20;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y - Math.min(i, 20) * by / 20f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        for (int i = 0; i < 20; i++) {      // the bar settles
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        root.getViewTreeObserver().dispatchOnPreDraw();     // a frame: the effects follow the bar (Robolectric drew none)
        AppFixtures.layOut(root);
    }

    /** The device's player plays the files that are on the device. */
    private static boolean existingFile(DataSource source) {
        try {
            java.lang.reflect.Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            return new File((String) path.get(source)).isFile();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Singing, the singer starts a chorus: marks a line as theirs (then sung in their colour), publishes the
    // take and invites a friend from the friend list. The upload is a started chorus (type 2) with the marked
    // lyric, and the home screen is handed the friend to invite once it is up.
    @Test
    public void aChorusIsStartedAndAFriendInvited() throws Exception {
        RelationManager.getInstance().requestListByType(3);     // the friend list, as after login
        AppFixtures.waitUntil(() -> RelationManager.getInstance().getFriendUidList().contains(5801));
        PlaybackActivity activity = review(1253, 61, recording -> {
            recording.findViewById(R.id.activity_kmusic_chorus).performClick();
            waitFor(() -> recording.getSupportFragmentManager().findFragmentByTag("ChooseLrcDialogFragment") != null);
            View marks = recording.getSupportFragmentManager().findFragmentByTag("ChooseLrcDialogFragment").getView();
            row(marks.findViewById(R.id.dialog_choose_lrc_rv), 0).performClick();
            marks.findViewById(R.id.activity_lyric_mark_mark_mine_btn).performClick();
            marks.findViewById(R.id.dialog_choose_lrc_confirm).performClick();
            waitFor(() -> recording.getSupportFragmentManager().findFragmentByTag("ChooseLrcDialogFragment") == null);
        });
        assertEquals(2, activity.getIntent().getIntExtra("extra_mode", -1));
        @SuppressWarnings("unchecked")
        ArrayList<LyricObject> sung = (ArrayList<LyricObject>) activity.getIntent().getSerializableExtra("extra_lyric");
        assertEquals(1, sung.get(1).mType);     // the singer's line (after the lead-in dots)
        UploadWorksActivity upload = open(UploadWorksActivity.class, export(activity, R.id.tvPublish));

        upload.findViewById(R.id.public_chorus_inner_layout).performClick();
        Intent invite = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).getNextStartedActivity();
        InviteFriendChorusActivity friends = open(InviteFriendChorusActivity.class, invite);
        RecyclerView list = friends.findViewById(R.id.invite_chorus_listview);
        waitFor(() -> row(list, 0) != null && ((UserNickTextView) row(list, 0).findViewById(R.id.invite_chorus_item_friendNick_tv))
                .getText().toString().contains("Dee"));
        row(list, 0).findViewById(R.id.invite_chorus_item_layout).performClick();
        friends.findViewById(R.id.invite_chorus_sure_btn).performClick();
        shadowOf(upload).receiveResult(invite, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        upload.findViewById(R.id.confirm_tv).performClick();

        @SuppressWarnings("unchecked")
        ArrayList<UserItem> invited = (ArrayList<UserItem>) shadowOf(upload).getNextStartedActivity().getSerializableExtra("extra_share_users");
        assertEquals(5801, invited.get(0).mUid);
        RecordedRequest request = AppFixtures.takeRequest(server, "UploadSong");
        assertEquals("2", AppFixtures.param(request, "type"));
        assertTrue(request.getBody().clone().readUtf8().contains("name=\"chorusLyric\""));
    }
}
