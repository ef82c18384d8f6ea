/*
 * Robolectric tests of the radio-room create screen, run against a MockWebServer that answers each
 * API method from the answers map. setUp signs in user 3101, points the app at the server, creates
 * the room handler and registers enterListener, which collects code 6601 bus messages into
 * entered. Each test fills answers before it opens the screen, because the screen sends
 * KTV.GetMyRoom2 right after setup. The tests then read the room handed on from entered and the
 * requests that the room handler makes afterwards. tearDown removes the listener and the static
 * loading dialog before the server stops.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.views.LoadingDialog2;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RadioLiveCreateActivityTest {
    /**
     * Reply to KTV.GetMyRoom2 with empty creator and manager lists for both ktv and radio, so the
     * screen finds no room and keeps the create form, with the has-room layout GONE.
     */
    private static final String NO_ROOMS = "{\"response_status\":{},\"response_data\":{\"ktv\":{\"creator\":[],\"manager\":[]},\"radio\":{\"creator\":[],\"manager\":[]}}}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Maps API method name to JSON body. Tests put entries after setUp has built the dispatcher,
     * so the dispatcher must read the map when each request arrives.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();
    /**
     * Every message delivered to enterListener, in arrival order; the tests read index 0 as the
     * request to enter a room.
     */
    private final List<EventBus.EventMessage> entered = new ArrayList<>();
    /**
     * Kept in a field so that the same instance registered in setUp can be unregistered in
     * tearDown; a second method reference would be a different object.
     */
    private final EventBus.EventListener enterListener = entered::add;

    @Before
    public void setUp() throws Exception {
        // The uid 3101 also ends the cover file name that keepLastCover writes.
        AppFixtures.signIn(3101, "tok");
        // A nonzero activity count, as when the launcher has already run.
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        // Builds the room handler singleton up front; the tests later check the requests it sends
        // once a room is handed to it.
        KRoomHandler.getInstance();
        // Listens on code 6601, the code of the messages that the tests read as room-entry
        // requests.
        EventBus.getInstance().register(enterListener, 6601);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unregister(enterListener);
        // the room handler's loading dialog is a static one; a later test must not find it on this test's window
        LoadingDialog2.dismissLoading();
        server.shutdown();
    }

    private RadioLiveCreateActivity openFromToolbar() {
        // MainActivity's toolbar menu "radio" starts the screen without extras (create mode)
        return Robolectric.buildActivity(RadioLiveCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RadioLiveCreateActivity.class)).setup().get();
    }

    /**
     * Writes three arbitrary bytes to crop_radio_live_3101 under the photo path and creates the
     * folders first; the screen needs the file to exist, not any particular content.
     */
    private void keepLastCover() throws Exception {
        // the cover from the last create, which the screen preselects
        File cover = new File(FileUtil.photoPath(), "crop_radio_live_3101");
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    // Create a radio room; the new room is handed to the room handler, which looks up its owner's rooms
    @Test
    public void createsRoomAndEntersIt() throws Exception {
        answers.put("KTV.GetMyRoom2", NO_ROOMS);
        answers.put("Radio.CreateRoom", "{\"response_status\":{},\"response_data\":{\"rinfo\":{\"rid\":880,\"rname\":\"Night talk\",\"owner\":3101}}}");
        keepLastCover();
        RadioLiveCreateActivity activity = openFromToolbar();
        // The screen's own-room check goes out with type radio.
        RecordedRequest check = AppFixtures.takeRequest(server, "KTV.GetMyRoom2");
        assertEquals("radio", AppFixtures.param(check, "type"));
        // Waiting for the loading view to leave ensures the room check has been answered before
        // the form is used.
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.radio_live_has_room_layout).getVisibility());

        ((EditText) activity.findViewById(R.id.radio_live_name_et)).setText("Night talk");
        activity.findViewById(R.id.radio_live_create_tv).performClick();

        // Besides the typed name, the create request carries access_type 1.
        RecordedRequest create = AppFixtures.takeRequest(server, "Radio.CreateRoom");
        assertEquals("Night talk", AppFixtures.param(create, "name"));
        assertEquals("1", AppFixtures.param(create, "access_type"));
        // The entry message arrives only after the create reply is handled, hence the wait.
        AppFixtures.waitUntil(() -> !entered.isEmpty());
        // On this path the message carries a whole KRoom under extra_kroom_info, built from rinfo
        // in the reply: rid 880 and owner 3101.
        KRoom room = (KRoom) ((Bundle) entered.get(0).extra).getSerializable("extra_kroom_info");
        assertEquals(880, room.getRid());
        assertTrue(room.isRadio());
        // The screen closes itself once it has handed the room on.
        assertTrue(activity.isFinishing());
        // the handler takes the room and, a radio room, asks for its owner's rooms
        assertEquals("3101", AppFixtures.param(AppFixtures.takeRequest(server, "KTV.getOwnerKTVRoom"), "owner"));
    }

    // A user who has a radio room already gets "enter my room" instead of the form
    @Test
    public void ownerOfARoomIsSentToIt() throws Exception {
        // One radio room, rid 771, that this user created; this makes the screen switch to the
        // has-room layout and hide both the form and the create button.
        answers.put("KTV.GetMyRoom2", "{\"response_status\":{},\"response_data\":{\"ktv\":{\"creator\":[],\"manager\":[]},"
                + "\"radio\":{\"creator\":[{\"rid\":771,\"rname\":\"Mine\",\"room_type\":\"radio\"}],\"manager\":[]}}}");
        RadioLiveCreateActivity activity = openFromToolbar();
        AppFixtures.waitUntil(() -> activity.findViewById(R.id.radio_live_has_room_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.radio_live_content_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radio_live_create_tv).getVisibility());

        activity.findViewById(R.id.radio_live_has_room_enter_tv).performClick();
        // The click's work is posted to the main looper; idling runs it before entered is read.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle extras = (Bundle) entered.get(0).extra;
        // Unlike the create path, this message carries only the room id and a notify flag, not a
        // KRoom.
        assertEquals(771, extras.getInt("extra_kroom_id"));
        assertTrue(extras.getBoolean("extra_kroom_notify"));
        assertTrue(activity.isFinishing());
        // the handler looks the room up by its id
        assertEquals("771", AppFixtures.param(AppFixtures.takeRequest(server, "KTV.SearchRoom2"), "query"));
    }

    // The screen's close, touched where it lies at the top of the screen, leaves the screen
    @Test
    public void closeLeavesTheScreen() {
        answers.put("KTV.GetMyRoom2", NO_ROOMS);
        RadioLiveCreateActivity activity = openFromToolbar();
        // Taps at the close button's position through the decor view instead of calling
        // performClick, so the touch goes through the window's normal dispatch.
        AppFixtures.tap(activity.getWindow().getDecorView(), activity.findViewById(R.id.radio_live_close_rl));
        assertTrue(activity.isFinishing());
    }

    // The form's checks (cover, then name) and a refused creation
    @Test
    public void refusesIncompleteFormAndShowsServerError() throws Exception {
        answers.put("KTV.GetMyRoom2", NO_ROOMS);
        answers.put("Radio.CreateRoom", "{\"response_status\":{\"code\":3005,\"error\":\"Name taken\"}}");
        // Deletes any kept cover, so the first click fails on the cover.
        File cover = new File(FileUtil.photoPath(), "crop_radio_live_3101");
        cover.delete();
        RadioLiveCreateActivity activity = openFromToolbar();
        View create = activity.findViewById(R.id.radio_live_create_tv);

        // With no cover and no name, the cover check answers first.
        create.performClick();
        assertEquals(activity.getString(R.string.please_select_cover), AppFixtures.latestToast());

        keepLastCover();
        // Posts the cover file as the data of a code 108 bus message, the way the screen receives
        // a picked cover.
        EventBus.EventMessage picked = new EventBus.EventMessage(108);
        picked.data = cover;
        EventBus.getInstance().post(picked);
        // The cover is now set but the name is still empty, so the name check refuses.
        create.performClick();
        assertEquals(activity.getString(R.string.please_fill_radio_live_name), AppFixtures.latestToast());

        ((EditText) activity.findViewById(R.id.radio_live_name_et)).setText("Taken");
        create.performClick();
        // A response_status with a code and an error makes the screen toast the error text; it
        // stays open and posts no entry message.
        AppFixtures.waitUntil(() -> "Name taken".equals(AppFixtures.latestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(entered.isEmpty());
        // The refused creation did reach the server.
        assertNotNull(AppFixtures.takeRequest(server, "Radio.CreateRoom"));
    }
}
