/*
 * Tests room creation on the edit room screen, with the server answering KTV.CreateRoom
 * differently in each test. setUp replaces the room handler singleton with a new instance before
 * any activity uses it. pickCover imitates the image picker: it taps the add-cover view, writes a
 * real JPEG at the crop path and delivers the crop result. The confirm button enables only once a
 * name and a cover are set. On success the request carries the name, access type, password and
 * cover file, the form finishes, and the room screen starts with the new room.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EditKRoomActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // an earlier test's room handler
        // Creates the new handler right after the old one is dropped.
        KRoomHandler.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Picks a cover as the image picker hands it back: the cropped file, then the crop's result. */
    private static void pickCover(EditKRoomActivity activity) throws Exception {
        activity.findViewById(R.id.edit_kroom_add_cover).performClick();
        // The cover must be written under FileUtil.photoPath with this file name; the creation
        // test later looks for this name in the request body.
        File crop = new File(FileUtil.photoPath(), "crop_room_cover.jpg");
        // Creates the photo directory if it does not exist yet, so the write below does not fail.
        crop.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crop)) {
            // A 4 by 4 bitmap compressed as JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 3 with null data: the activity reads the cover from the crop file, not from
        // the result intent.
        activity.onActivityResult(3, Activity.RESULT_OK, null);
    }

    // A named room with a cover and a password is created on the server, and the new room is entered.
    @Test
    public void aNamedRoomWithCoverAndPasswordIsCreatedAndEntered() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("KTV.CreateRoom",
                "{\"response_status\":{},\"response_data\":{\"rinfo\":{\"rid\":7001,\"rname\":\"My Room\",\"room_type\":\"ktv\"}}}")));
        EditKRoomActivity activity = Robolectric.buildActivity(EditKRoomActivity.class).setup().get();
        TextView confirm = activity.findViewById(R.id.edit_kroom_confirm_tv);
        ((EditText) activity.findViewById(R.id.edit_kroom_name_et)).setText("My Room");
        assertFalse(confirm.isEnabled());     // no cover yet
        pickCover(activity);
        assertTrue(confirm.isEnabled());

        // Tapping the password row sets a password, and the text shown for it ends in four digits.
        activity.findViewById(R.id.edit_kroom_pwd_rlayout).performClick();
        String shown = ((TextView) activity.findViewById(R.id.edit_kroom_pwd_tv)).getText().toString();
        // Takes the last four characters as the password that the request must carry.
        String password = shown.substring(shown.length() - 4);
        assertTrue(password.matches("\\d{4}"));
        confirm.performClick();

        RecordedRequest request = AppFixtures.takeRequest(server, "KTV.CreateRoom");
        assertEquals("My Room", AppFixtures.param(request, "name"));
        // With a password set, the request carries access_type 2.
        assertEquals("2", AppFixtures.param(request, "access_type"));
        assertEquals(password, AppFixtures.param(request, "passwd"));
        // The body is cloned before reading, so reading it does not empty the recorded buffer.
        assertTrue(request.getBody().clone().readUtf8().contains("crop_room_cover.jpg"));
        AppFixtures.waitUntil(activity::isFinishing);
        Intent room = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        // Skips any other activities started along the way until the room screen is found; the
        // loop ends at null if none was started.
        while (room != null && !KRoomWrapperActivity.class.getName().equals(room.getComponent().getClassName())) {
            room = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        }
        assertNotNull(room);
        // The room handed to the room screen has rid 7001, taken from the answer.
        assertEquals(7001, ((KRoom) room.getSerializableExtra("extra_kroom_info")).getRid());
    }

    // A refused creation shows the server's reason and keeps the form open.
    @Test
    public void aRefusedCreationShowsTheReason() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("KTV.CreateRoom",
                "{\"response_status\":{\"code\":3001,\"error\":\"Not enough coins\"}}")));
        EditKRoomActivity activity = Robolectric.buildActivity(EditKRoomActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_kroom_name_et)).setText("My Room");
        pickCover(activity);
        activity.findViewById(R.id.edit_kroom_confirm_tv).performClick();
        AppFixtures.takeRequest(server, "KTV.CreateRoom");
        AppFixtures.waitUntil(() -> "Not enough coins".equals(AppFixtures.latestToast()));
        // The form stays open after a refusal.
        assertFalse(activity.isFinishing());
    }
}
