package com.quavovo.hsing.ui.songfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.EditActivity;
import com.quavovo.hsing.activity.SearchWorksActivity;
import com.quavovo.hsing.dialog.SaveWorksDialog2;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.LiveRoomJobsTest;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.testing.DeviceMediaPlayer;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaPlayer.class)
public class FriendsSongMoreMenuTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private SongFriendsCircleItem work;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));   // each work: 3 minutes
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.nick = "Me";
        me.mIsVip = 1;      // saving a work needs VIP
        UserInfoManager.getInstance().updateUserInfo(me);
    }

    @After
    public void tearDown() throws Exception {
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        server.shutdown();
    }

    /**
     * The device's media store, which takes a video into its Download folder (Robolectric's refuses video/mp4 there):
     * what the app writes to the inserted entry lands in that folder.
     */
    public static class DeviceDownloads extends ContentProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri entry = Uri.withAppendedPath(uri, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), entry.getLastPathSegment());
            file.getParentFile().mkdirs();
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(entry, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return entry;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The copy of the work "Moon" by "Me" that a save puts in the download folder, or null. */
    private static File savedCopy() {
        File[] copies = new File(FileUtil.downloadPath()).listFiles((dir, name) -> name.startsWith("Moon-Me-") && name.endsWith(".mp3"));
        return copies == null || copies.length == 0 ? null : copies[0];
    }

    /** Picks the entry with the id in the work's more menu. */
    public static void pick(int id) {
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_lv);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == id) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, id);
                return;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    /** The page of the singer's own private work "Moon", opened from the search of their works, with the device's downloads. */
    private FriendsSongActivity openOwnWork() throws Exception {
        String file = "http://" + server.getHostName() + ":" + server.getPort() + "/works/401.hsing";
        answers.put("song.searchSong", "{\"response_status\":{},\"response_data\":[{\"id\":401,\"uid\":1001,\"name\":\"Moon\","
                + "\"desc\":\"first take\",\"privacy\":1,\"path\":\"" + file + "\"}]}");
        answers.put("/works/401.hsing", "song bytes");
        Intent intent = new Intent(HSingApplication.getInstance(), SearchWorksActivity.class);
        intent.putExtra("uid", 1001);
        SearchWorksActivity search = Robolectric.buildActivity(SearchWorksActivity.class, intent).setup().get();
        MediaService service = AppFixtures.runStartedMediaService();
        ((EditText) search.findViewById(R.id.editText)).setText("Moon");
        search.onOptionsItemSelected(new RoboMenuItem(R.id.cancel_id));
        RecyclerView found = search.findViewById(R.id.search_rv);
        AppFixtures.waitUntil(() -> {
            found.measure(0, 0);
            found.layout(0, 0, 480, 1600);
            return found.getChildCount() > 0;
        });
        found.getChildAt(0).findViewById(R.id.song_friends_layout).performClick();
        FriendsSongActivity page = Robolectric.buildActivity(FriendsSongActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        TextView title = page.findViewById(R.id.activity_friends_song_title);
        AppFixtures.waitUntil(() -> "Moon".contentEquals(title.getText()));
        work = service.getCurrentItem();
        Robolectric.setupContentProvider(DeviceDownloads.class, "media");
        return page;
    }

    /** Waits until the save dialog says the exported video is saved. */
    private static void waitForSave(Dialog saving) {
        TextView hint = saving.findViewById(R.id.save_works_hint);
        AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.download_succ_hint).contentEquals(hint.getText()));
    }

    // The work page's "more" opens its menu as a panel whose rows have a width on the screen, and a finger's touch
    // on "Save to DCIM" goes on to the save dialog.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void moreMenuShowsItsRowsAndSavesByTouch() throws Exception {
        FriendsSongActivity page = openOwnWork();
        AppFixtures.tap(page.getWindow().getDecorView(), page.findViewById(R.id.activity_friends_song_more));
        Dialog menu = ShadowDialog.getLatestDialog();
        View window = LiveRoomJobsTest.layDialog(menu);     // measured as the window manager measures it
        ListView list = menu.findViewById(R.id.list_dialog_lv);
        View save = (View) AppFixtures.textView(list, page.getString(R.string.download_work_to_dcim)).getParent();
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        assertTrue(save.getWidth() > 0 && save.getWidth() <= window.getWidth());
        int[] at = new int[2];
        save.getLocationInWindow(at);
        AppFixtures.press(window, at[0] + save.getWidth() / 2f, at[1] + save.getHeight() / 2f);
        AppFixtures.waitUntil(() -> !menu.isShowing(), Duration.ofMillis(20));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveWorksDialog2);
        waitForSave(ShadowDialog.getLatestDialog());
    }

    // On the page of their own private work (opened from the search of their works) the singer saves it, edits its
    // description and makes it public, all through the page's "more" menu.
    @Test
    public void ownWorkIsSavedEditedAndMadePublicFromItsPage() throws Exception {
        answers.put("ModifySong", "{\"response_status\":{},\"response_data\":true}");
        FriendsSongActivity page = openOwnWork();
        page.findViewById(R.id.activity_friends_song_more).performClick();
        pick(R.id.dialog_share);
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving instanceof SaveWorksDialog2);
        // the work's file comes down into the save folder, named by the work and its singer, for the video export
        AppFixtures.waitUntil(() -> savedCopy() != null && savedCopy().length() == "song bytes".length());
        // the exported video is saved to the device's Download folder and the dialog says so
        waitForSave(saving);
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .list((dir, name) -> name.startsWith("Moon-Me-") && name.endsWith(".mp4")).length);

        page.findViewById(R.id.activity_friends_song_more).performClick();
        pick(R.id.dialog_modify_desc);
        Intent editing = shadowOf(page).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editing.getComponent().getClassName());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editing).setup().get();
        ((EditText) edit.findViewById(R.id.edit_activity_et)).setText("second take");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.done_menu_id));
        RecordedRequest described = AppFixtures.takeRequest(server, "ModifySong");
        assertEquals("401", AppFixtures.param(described, "sid"));
        assertEquals("second take", AppFixtures.param(described, "desc"));
        AppFixtures.waitUntil(() -> edit.isFinishing() && "second take".equals(work.mDesc));

        page.findViewById(R.id.activity_friends_song_more).performClick();
        pick(R.id.dialog_set_public_work);
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "ModifySong"), "privacy"));
        AppFixtures.waitUntil(() -> work.mPrivacy == 0);
    }

    /** More -> Delete -> Confirm on the page, with the server's answer; waits until the "Deleting" dialog is gone. */
    private void deleteFrom(FriendsSongActivity page, boolean done) throws Exception {
        answers.put("DeleteSong", "{\"response_status\":{},\"response_data\":" + done + "}");
        page.findViewById(R.id.activity_friends_song_more).performClick();
        pick(R.id.dialog_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertEquals("401", AppFixtures.param(AppFixtures.takeRequest(server, "DeleteSong"), "sid"));
        AppFixtures.waitUntil(() -> !deleting.isShowing());
    }

    // The singer deletes their own work from its page: a failed delete keeps the page on it, playing; a done one
    // stops it and the page leaves it.
    @Test
    public void deletedWorkLeavesItsPage() throws Exception {
        FriendsSongActivity page = openOwnWork();
        MediaService service = HSingApplication.getInstance().getMediaService();
        deleteFrom(page, false);
        assertFalse(page.isFinishing());
        assertSame(work, service.getCurrentItem());
        deleteFrom(page, true);
        AppFixtures.waitUntil(page::isFinishing);
        assertNull(service.getCurrentItem());
    }
}
