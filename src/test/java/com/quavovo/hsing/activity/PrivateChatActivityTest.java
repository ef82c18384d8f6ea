/*
 * Robolectric tests drive the private chat screen and the screens it opens against a MockWebServer
 * whose answers each test sets. A typical test saves messages through IMMessageManager, opens
 * PrivateChatActivity for the partner uid in the "opposite_uid" extra, acts through its views,
 * then checks the list, the stored rows, the recorded requests or the next started activity.
 * Before each test the server is started, the app is pointed at it and user 1001 is signed in.
 * Nested classes replace the native IM send and the media store. The validation tests also build
 * MainActivity to load the validation config, and they reset the PendingValidator singleton
 * afterwards.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.IMMessageDbHelper;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.im.MediaPickerActivity;
import com.quavovo.hsing.ui.im.VideoPreviewActivity;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.IMMessageManager;
import com.quavovo.hsing.utils.PendingValidator;
import com.quavovo.hsing.views.ValidateCodeDialog;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import JNI.pack.IMInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest {
    /**
     * A new server is made in each setUp and shut down in tearDown, so no answers or recorded
     * requests carry over from one test to the next.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Answers are keyed by request method name, with the JSON body to reply. The user info
        // reply gives uid 5201, which matches the partner the chat tests open.
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":5201,\"nick\":\"Bob\"}}");
        answers.put("checkImWhiteUser", "{\"response_status\":{},\"response_data\":false}");
        server = new MockWebServer();
        // The dispatcher is set before start, so the very first request already gets these
        // answers; tests swap it later with setDispatcher.
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        // The server must be running before the app is pointed at it, because its address and port
        // are known only after start.
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Whether a row of the list shows the text (each row bound as the list binds it; the list stands on the screen). */
    private static boolean listShows(RecyclerView list, String text) {
        // A fresh holder is created and bound for every position, so rows that are not laid out on
        // screen are also checked.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The holder is created for the view type of position i, so rows with different
            // layouts are each bound through the layout that fits them.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (AppFixtures.showsText(row.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    // The chat shows the stored history, stores a typed message and hands it to the IM channel (offline here:
    // it is kept as failed for a resend), and shows a message that the IM listeners deliver.
    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        HSingApplication app = HSingApplication.getInstance();
        IMMessageManager messages = new IMMessageManager(app);
        // The history message is dated 60 s back, so it sorts before the message typed later in
        // this test.
        messages.saveMessage(messages.createMessage(0, 5201, 5201, 2, 35, "hello from bob", 0, System.currentTimeMillis() - 60000, "Bob"), false, false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class);
        intent.putExtra("opposite_uid", 5201);
        // setup() runs the activity through create, start, resume and visible, so the history load
        // and the user info request start here.
        PrivateChatActivity activity = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_private_chat_recyclerview);
        // The list fills asynchronously; waitUntil polls until a bound row shows the saved text.
        AppFixtures.waitUntil(() -> listShows(list, "hello from bob"));
        RecordedRequest userInfo = AppFixtures.takeRequest(server, "GetUserInfo");
        // The user info request must name the partner uid that the intent extra passed in, not the
        // signed-in user 1001.
        assertEquals("5201", AppFixtures.param(userInfo, "uid"));

        EditText input = activity.findViewById(R.id.edit_item_input);
        input.setText("hi bob");
        activity.findViewById(R.id.chat_bottombar_action).performClick();
        AppFixtures.waitUntil(() -> listShows(list, "hi bob"));
        // After a send the input box is expected to be empty.
        assertEquals("", input.getText().toString());
        ArrayList<IMMessage> stored = new ArrayList<>();
        IMMessageDbHelper.getInstance(app).queryMessages(0, 5201, 20, 0, stored);
        // Two rows are expected: the saved history message and the one just typed.
        assertEquals(2, stored.size());
        // Index 1 relies on the query returning the older history message first.
        IMMessage sent = stored.get(1);
        assertEquals("hi bob", sent.body);
        assertEquals(1001, sent.speakerId);
        assertEquals(35, sent.type);
        // Status 6 is what a send records while the IM link is down. The shadowed test below, with
        // the link up, asserts the opposite.
        assertEquals(6, sent.status);

        // The incoming event mirrors a server push: method 2, the partner's uid, and the sender's
        // info carried as a nested JSON string.
        JSONObject incoming = new JSONObject()
                .put("method", 2).put("type", 35).put("uid", 5201).put("body", "are you there")
                .put("info", new JSONObject().put("name", "Bob").toString());
        IMEventDispatcher.getInstance().handleServerEvent(incoming);
        AppFixtures.waitUntil(() -> listShows(list, "are you there"));
        // Receiving the message must also move the partner's session to the top, with its body set
        // to the new text.
        SessionItem session = SessionDatabase.getInstance(app).getLatestSession(false);
        assertEquals(5201, session.mUid);
        assertEquals("are you there", session.mBody);
        assertFalse(activity.isFinishing());
        // At least the three messages must be in the list; further rows are allowed.
        assertTrue(list.getAdapter().getItemCount() >= 3);
    }

    /** The proto library's private-chat channel as it answers a device: it takes each message and gives its sent id. */
    @Implements(IMInterface.class)
    public static class ImChannel {
        /**
         * Static because the shadowed send is static. The list therefore lives across tests, and
         * the test that uses it clears it first.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static int send(int toUid, int type, String body, String extra) {
            // Each entry records uid, type and body separated by spaces, which is the form the
            // test compares against.
            sent.add(toUid + " " + type + " " + body);
            // The returned id is the running count: 1 for the first send, 2 for the next, and so
            // on.
            return sent.size();
        }
    }

    // With the chat link up, a typed message is handed to the native private-chat send and is not marked failed.
    @Test
    @Config(shadows = ImChannel.class)
    public void typedMessageIsHandedToTheNativeSend() throws Exception {
        // Clearing here drops sends left over from an earlier test in the same process.
        ImChannel.sent.clear();
        FileUtil.createFolders();               // as StartActivity does
        server.setDispatcher(AppFixtures.answers(Map.of(      // another partner (Bob's info stays uncached for the other test)
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":5302,\"nick\":\"Cy\"}}",
                "checkImWhiteUser", "{\"response_status\":{},\"response_data\":false}")));
        // The link-up event is handled before the chat opens, so the typed send goes out on a live
        // link.
        IMEventDispatcher.getInstance().handleServerEvent(new JSONObject().put("method", 1).put("sub_type", 1));   // link up
        IMMessageManager messages = new IMMessageManager(HSingApplication.getInstance());
        messages.saveMessage(messages.createMessage(0, 5302, 5302, 2, 35, "are you coming?", 0, System.currentTimeMillis() - 60000, "Cy"), false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class);
        intent.putExtra("opposite_uid", 5302);
        PrivateChatActivity activity = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        AppFixtures.waitUntil(() -> listShows(activity.findViewById(R.id.activity_private_chat_recyclerview), "are you coming?"));
        ((EditText) activity.findViewById(R.id.edit_item_input)).setText("see you at eight");
        activity.findViewById(R.id.chat_bottombar_action).performClick();
        AppFixtures.waitUntil(() -> listShows(activity.findViewById(R.id.activity_private_chat_recyclerview), "see you at eight"));

        // Exactly one send is expected: the saved history message is not sent again, only the
        // typed one to 5302 with type 35.
        assertEquals(List.of("5302 35 see you at eight"), ImChannel.sent);
        ArrayList<IMMessage> stored = new ArrayList<>();
        IMMessageDbHelper.getInstance(HSingApplication.getInstance()).queryMessages(0, 5302, 20, 0, stored);
        assertEquals("see you at eight", stored.get(stored.size() - 1).body);
        // The last stored row is the typed one. Its status must differ from the failed value 6
        // seen in the offline test.
        assertTrue(stored.get(stored.size() - 1).status != 6);
    }

    /** The device's media store as the album picker queries it: two photos, and an mp4 of 75.5 s between them in time. */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A row carries id, path, size, date_added and duration, the columns the picker reads.
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_size", "date_added", "duration"});
            // Any path containing "images" gets the two photos; every other query gets the single
            // video row.
            if (uri.getPath().contains("images")) {
                // The photos' date_added values are 3000 and 1000 and the video's is 2000, so
                // newest first the order is a.jpg, c.mp4, b.jpg, which puts the video in the
                // second cell.
                rows.addRow(new Object[]{11, "/sdcard/DCIM/a.jpg", 120000L, 3000L, 0L});
                rows.addRow(new Object[]{12, "/sdcard/DCIM/b.jpg", 220000L, 1000L, 0L});
            } else {
                // 75500 ms is 75.5 s, which the picker shows as 00:01:15: 1 min 15 s, with the
                // half second dropped.
                rows.addRow(new Object[]{21, "/sdcard/DCIM/c.mp4", 2000000L, 2000L, 75500L});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Insert returns null, so anything written to this store gets no new row. The photo save
         * test relies on this.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // "+" -> "Take album" opens the picker; it lays out the store's photos and video as cells (the video with its
    // time) and a touch on a cell's select area picks it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void albumPickerListsCellsAndPicksByTouch() throws Exception {
        // Here checkImWhiteUser answers true, which the chat needs before its "+" panel opens.
        server.setDispatcher(AppFixtures.answers(Map.of("checkImWhiteUser", "{\"response_status\":{},\"response_data\":true}")));
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        // The picker reads the store only with this permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra("opposite_uid", 5201);
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        View chatRoot = chat.getWindow().getDecorView();
        // Each poll taps "+" again, because the allowing answer arrives asynchronously and earlier
        // taps may do nothing.
        AppFixtures.waitUntil(() -> {     // "+" opens the panel once the server allows functions
            AppFixtures.tap(chatRoot, chat.findViewById(R.id.chat_bottombar_action));
            return chat.findViewById(R.id.mIMFunsInputView).isShown();
        });
        AppFixtures.tap(chatRoot, AppFixtures.textView(chatRoot, "Take album"));

        // Robolectric only records a started activity, so the picker is built by hand from the
        // intent the chat started for a result.
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView cells = picker.findViewById(R.id.rv_media);
        AppFixtures.waitUntil(() -> cells.getAdapter() != null);
        // Cells exist as children only after a layout pass at the configured 360x640 dp screen.
        AppFixtures.layOut(picker.getWindow().getDecorView());
        assertEquals("00:01:15", ((TextView) cells.getChildAt(1).findViewById(R.id.tv_video_time)).getText().toString());
        // Touching the first cell's select area, the newest photo, should raise the confirm count
        // to 1.
        AppFixtures.touch(cells.getChildAt(0).findViewById(R.id.v_select_area));
        assertEquals("Media selected confirm: 1", ((TextView) picker.findViewById(R.id.tv_confirm)).getText().toString());
    }

    /** The same store with the video older than both photos. */
    public static class OlderVideoRows extends MediaStoreRows {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().contains("images")) {
                return super.query(uri, projection, selection, args, sort);
            }
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "_size", "date_added", "duration"});
            // The video's date_added of 500 is below both photos' 3000 and 1000, so newest first
            // it lands in the third cell, index 2.
            rows.addRow(new Object[]{21, "/sdcard/DCIM/c.mp4", 2000000L, 500L, 75500L});
            return rows;
        }
    }

    // The album picker (opened by "Take album" with a plain intent) lists a video older than every photo last.
    @Test
    public void albumPickerListsAVideoOlderThanThePhotos() throws Exception {
        // This test opens the picker directly, so no chat or "+" panel is needed.
        Robolectric.setupContentProvider(OlderVideoRows.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class)).setup().get();
        RecyclerView cells = picker.findViewById(R.id.rv_media);
        AppFixtures.waitUntil(() -> cells.getAdapter() != null);
        AppFixtures.layOut(picker.getWindow().getDecorView());
        assertEquals("00:01:15", ((TextView) cells.getChildAt(2).findViewById(R.id.tv_video_time)).getText().toString());
    }

    // A received video of under a second opens from the chat by a touch, and its preview plays it (the player,
    // a device, says it is ready) and shows its length.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aReceivedShortVideoOpensFromTheChatAndPlays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source reports a duration of 600 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));     // 0.6 s
        FileUtil.createFolders();               // as StartActivity does
        IMMessageManager messages = new IMMessageManager(HSingApplication.getInstance());
        // A message of type 108 with an empty body and time 0. Its media details travel in info
        // instead.
        IMMessage video = messages.createMessage(0, 5201, 5201, 2, 108, "", 0, 0, "Bob");
        // Both URLs point at the mock server, so the card's loads go there and not to the network.
        video.info = new JSONObject().put("url", server.url("/v.mp4").toString())
                .put("preview_url", server.url("/v.jpg").toString()).put("ratio", "720*1280").toString();
        messages.saveMessage(video, false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra("opposite_uid", 5201);
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.activity_private_chat_recyclerview);
        View chatRoot = chat.getWindow().getDecorView();
        // The card must be laid out with a nonzero width before it can be tapped, so layout is
        // repeated on every poll.
        AppFixtures.waitUntil(() -> AppFixtures.layOut(chatRoot) != null && list.findViewById(R.id.mImageView) != null
                && list.findViewById(R.id.mImageView).getWidth() > 0);     // the video's card, laid out
        AppFixtures.tap(chatRoot, list.findViewById(R.id.mImageView));

        // Like the picker, the preview is built from the intent the chat started for a result.
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        // The VideoView's prepared listener needs a prepared MediaPlayer, so one is made and
        // prepared against the same URL and handed to it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(server.url("/v.mp4").toString());
        player.prepare();
        shadowOf((VideoView) preview.findViewById(R.id.mVideoView)).getOnPreparedListener().onPrepared(player);
        // Advancing the main looper by 1 s lets the preview's timed updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the preview's clock runs
        // 600 ms is under one second, so the length shows as 00:00.
        assertEquals("00:00", ((TextView) preview.findViewById(R.id.tv_time)).getText().toString());
    }

    /** The preview of a received photo (from url) that the user opens from Di's chat (the others' stay as left). */
    private View photoPreview(String url) throws Exception {
        // The answers name uid 5204, the partner whose chat this helper opens.
        server.setDispatcher(AppFixtures.answers(Map.of("GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":5204,\"nick\":\"Di\"}}",
                "checkImWhiteUser", "{\"response_status\":{},\"response_data\":false}")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileUtil.createFolders();               // as StartActivity does
        IMMessageManager messages = new IMMessageManager(HSingApplication.getInstance());
        // Type 107 with an empty body. Its url comes from the caller, so each test decides whether
        // the download can succeed.
        IMMessage photo = messages.createMessage(0, 5204, 5204, 2, 107, "", 0, 0, "Di");
        photo.info = new JSONObject().put("url", url)
                .put("preview_url", server.url("/p.jpg").toString()).put("ratio", "720*1280").toString();
        messages.saveMessage(photo, false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra("opposite_uid", 5204);
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.activity_private_chat_recyclerview);
        View chatRoot = chat.getWindow().getDecorView();
        // The card is looked up again on every call, because layout passes can replace the row
        // views.
        java.util.function.Supplier<View> card = () -> {     // the newest photo's card
            // The last child is the newest row, the photo saved just above.
            View row = list.getChildAt(list.getChildCount() - 1);
            return row == null ? null : row.findViewById(R.id.mImageView);
        };
        AppFixtures.waitUntil(() -> AppFixtures.layOut(chatRoot) != null && card.get() != null && card.get().getWidth() > 0);
        AppFixtures.tap(chatRoot, card.get());
        // The photo preview opens as a popup window. Its content view is what the caller taps.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // A received photo that the user saves from its preview is reported as not downloaded when the network fails,
    // and as not saved when the gallery takes no new photo; neither as saved.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPhotoThatFailsToSaveIsNotReportedSaved() throws Exception {
        // Port 1 on localhost has no listener, so the connection fails at once.
        View preview = photoPreview("http://localhost:1/p.jpg");      // no server there: the download fails
        AppFixtures.tap(preview.getRootView(), preview.findViewById(R.id.iv_download));
        AppFixtures.waitUntil(() -> AppFixtures.latestToast() != null);
        assertEquals(HSingApplication.getResString(R.string.download_failed), AppFixtures.latestToast());

        // Registered before the second preview is opened, so the save goes into a store whose
        // insert returns null.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");     // a gallery that takes no new photo
        preview = photoPreview(server.url("/p.jpg").toString());
        AppFixtures.tap(preview.getRootView(), preview.findViewById(R.id.iv_download));
        // latestToast still holds the first toast, so the wait is for any other text before the
        // new one is checked.
        AppFixtures.waitUntil(() -> !HSingApplication.getResString(R.string.download_failed).equals(AppFixtures.latestToast()));
        assertEquals(HSingApplication.getResString(R.string.save_failed), AppFixtures.latestToast());
    }

    // The app's start (the main screen, after login) asks for the validation config; with "chat" in it, a chat send
    // first asks validate.query, and on ret 1 the code dialog shows.
    @Test
    public void chatSendWithValidationConfigAsksValidateQuery() throws Exception {
        // The config enables validation with "chat" listed among its actions. The query answers
        // ret 1 with a code URL on the mock server.
        server.setDispatcher(AppFixtures.answers(Map.of(
                "validate.config", "{\"response_status\":{},\"response_data\":{\"validate\":1,\"action\":[\"chat\"]}}",
                "validate.query", "{\"response_status\":{},\"response_data\":{\"ret\":1,\"url\":\"" + server.url("/code?a=1") + "\"}}")));
        // Started before MainActivity is built, which that screen's start needs.
        AppFixtures.startFacebookSdk();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Checks poll every 200 ms while the main screen's requests are under way.
        Duration step = Duration.ofMillis(200);     // the main screen's start floods the request pool
        // The chat must not open until the validator has loaded a config that covers "chat";
        // otherwise the send would go out unchecked.
        AppFixtures.waitUntil(() -> PendingValidator.Companion.getInstance().matchesAction("chat"), step);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra("opposite_uid", 5201);
            PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
            ((EditText) chat.findViewById(R.id.edit_item_input)).setText("hi bob");
            chat.findViewById(R.id.chat_bottombar_action).performClick();
            // The send must first produce a validate.query request.
            AppFixtures.takeRequest(server, "validate.query", step);
            AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ValidateCodeDialog, step);
        } finally {
            // Cleanup sits in finally so that, even after a failed assertion, shown dialogs are
            // closed, MainActivity is destroyed and the validator singleton is dropped; otherwise
            // the loaded config would reach later tests.
            ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
            main.pause().stop().destroy();
            AppFixtures.dropSingleton(PendingValidator.class, "instance");
        }
    }

    // A code check that the server answers with a body that is no JSON neither crashes the app nor lets the held
    // message out: the code dialog closes and the message is not stored for sending (in a chat of its own, so that
    // no other test's messages are in it).
    @Test
    public void garbledCodeCheckAnswerKeepsTheMessageBack() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "validate.config", "{\"response_status\":{},\"response_data\":{\"validate\":1,\"action\":[\"chat\"]}}",
                "validate.query", "{\"response_status\":{},\"response_data\":{\"ret\":1,\"url\":\"" + server.url("/code?a=1") + "\"}}",
                "validate.check", "<html>busy</html>")));
        AppFixtures.startFacebookSdk();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Duration step = Duration.ofMillis(200);
        AppFixtures.waitUntil(() -> PendingValidator.Companion.getInstance().matchesAction("chat"), step);
        try {
            // Partner 5203 is used nowhere else, so an empty store for it proves the held message
            // was not saved.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra("opposite_uid", 5203);
            PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
            ((EditText) chat.findViewById(R.id.edit_item_input)).setText("hi bob");
            chat.findViewById(R.id.chat_bottombar_action).performClick();
            AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ValidateCodeDialog, step);
            ValidateCodeDialog dialog = (ValidateCodeDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.layout_validate_code_et)).setText("1234");
            dialog.findViewById(R.id.layout_validate_commit_tv).performClick();
            AppFixtures.takeRequest(server, "validate.check", step);
            // The dialog has to close even though the check answer cannot be parsed.
            AppFixtures.waitUntil(() -> !dialog.isShowing(), step);
            ArrayList<IMMessage> stored = new ArrayList<>();
            IMMessageDbHelper.getInstance(HSingApplication.getInstance()).queryMessages(0, 5203, 20, 0, stored);
            assertTrue(stored.isEmpty());
        } finally {
            ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
            main.pause().stop().destroy();
            AppFixtures.dropSingleton(PendingValidator.class, "instance");
        }
    }
}
