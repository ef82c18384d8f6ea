/*
 * Drives the closed radio room notice from request to room entry. A MockWebServer answers each API
 * method from the answers map, RoomManager asks for the notice, and the dialog it shows is found
 * by its fragment tag. Each test clicks the dialog's confirm button, then checks the make-up
 * request, the room-entry events caught on the EventBus, and whether the dialog has closed. setUp
 * signs in, starts the server and points the app at it before any request is made, and tearDown
 * unregisters the listener.
 */
package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RoomManager;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.LayoutDialogRadioRoomUpdateBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RadioRoomUpdateDialogTest {
    /**
     * Canned notice reply; the first test reads its title and text back from the dialog's binding.
     */
    private static final String NOTICE = "{\"response_status\":{},\"response_data\":{\"title\":\"Radio rooms close\",\"text\":\"Make up your room\"}}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Replies keyed by API method name; tests add entries after the dispatcher is set but before
     * the request that needs them is sent.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();
    /**
     * Every message delivered to enterListener, in order of arrival.
     */
    private final List<EventBus.EventMessage> entered = new ArrayList<>();
    /**
     * Kept in a field so that tearDown unregisters the same listener instance that setUp
     * registered.
     */
    private final EventBus.EventListener enterListener = entered::add;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Signed in as uid 3801, which the tests expect to find as the uid parameter of later
        // requests.
        AppFixtures.signIn(3801, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        // The handler is created before any test runs, because the first test later checks the
        // GetMyKTVRoom request it sends.
        KRoomHandler.getInstance();
        // Listens for event type 6601; the tests read the first such message's extra as the Bundle
        // of the entered room.
        EventBus.getInstance().register(enterListener, 6601);
        // setup() takes the activity through create, start and resume, so dialog fragments can be
        // shown on it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unregister(enterListener);
        // the room handler's loading dialog is a static one; a later test must not find it on this test's window
        LoadingDialog2.dismissLoading();
        server.shutdown();
    }

    /** MainActivity's start flow, for an owner of a radio room (hasKaroke: whether a K-room is owned too). */
    private RadioRoomUpdateDialog noticeShown(boolean hasKaroke) throws Exception {
        // The reply must be in place before the notice request below is sent.
        answers.put("KTV.getRadioRoomShutdownNotify", NOTICE);
        RoomManager.getInstance().requestRadioShutdownNotify(hasKaroke);
        AppFixtures.takeRequest(server, "KTV.getRadioRoomShutdownNotify");
        // The reply arrives asynchronously, so this polls until the fragment has been added under
        // its tag.
        AppFixtures.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("RadioRoomUpdateDialog") != null);
        RadioRoomUpdateDialog dialog = (RadioRoomUpdateDialog) activity.getSupportFragmentManager().findFragmentByTag("RadioRoomUpdateDialog");
        // The test also waits for the view, because binding() reads it and would get nothing
        // before the view is created.
        AppFixtures.waitUntil(() -> dialog.getView() != null);
        return dialog;
    }

    private static LayoutDialogRadioRoomUpdateBinding binding(RadioRoomUpdateDialog dialog) {
        // Returns the data binding attached to the dialog's root view, which gives direct access
        // to its title, content and confirm views.
        return DataBindingUtil.findBinding(dialog.getView());
    }

    // The closed radio room notice is shown; confirming makes up the room and enters the K-room the server gives
    @Test
    public void makesUpTheClosedRoomAndEntersTheNewOne() throws Exception {
        // The server hands back K-room 902, which the entry Bundle must then carry.
        answers.put("KTV.makeupForCloseRadioRoom", "{\"response_status\":{},\"response_data\":{\"kroom_id\":902}}");
        // true: this owner already has a K-room as well.
        RadioRoomUpdateDialog dialog = noticeShown(true);
        assertEquals("Radio rooms close", binding(dialog).title.getText().toString());
        assertEquals("Make up your room", binding(dialog).content.getText().toString());

        binding(dialog).confirm.performClick();

        // The make-up request carries the signed-in uid.
        assertEquals("3801", AppFixtures.param(AppFixtures.takeRequest(server, "KTV.makeupForCloseRadioRoom"), "uid"));
        AppFixtures.waitUntil(() -> !entered.isEmpty());
        // Only the first entry event is inspected; its extra holds the room id and the flag that
        // marks the room as the user's own.
        Bundle room = (Bundle) entered.get(0).extra;
        assertEquals(902, room.getInt("extra_kroom_id"));
        assertTrue(room.getBoolean("extra_kroom_my_rid"));
        // Passes whether the fragment has dropped its Dialog or only hidden it.
        AppFixtures.waitUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // the room handler, told it is the user's own room, asks for the user's K-room
        assertEquals("3801", AppFixtures.param(AppFixtures.takeRequest(server, "KTV.GetMyKTVRoom"), "uid"));
    }

    // An owner without a K-room is told one will be made; a refused make-up closes the notice and enters nothing
    @Test
    public void refusedMakeUpEntersNothing() throws Exception {
        // A non-empty response_status with code 500 is the refused make-up.
        answers.put("KTV.makeupForCloseRadioRoom", "{\"response_status\":{\"code\":500,\"error\":\"busy\"}}");
        RadioRoomUpdateDialog dialog = noticeShown(false);

        binding(dialog).confirm.performClick();
        // Checked right after the click, before the server has answered: with no K-room owned, the
        // toast says one will be created.
        assertEquals(activity.getString(R.string.radio_room_update_create_kroom), AppFixtures.latestToast());

        assertNotNull(AppFixtures.takeRequest(server, "KTV.makeupForCloseRadioRoom"));
        AppFixtures.waitUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // Checked only after the dialog has closed, so any entry event caused by the refused reply
        // would have arrived by then.
        assertTrue(entered.isEmpty());
    }
}
