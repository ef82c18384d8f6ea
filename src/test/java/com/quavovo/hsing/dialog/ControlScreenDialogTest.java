package com.quavovo.hsing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.views.ControlScreenView;
import com.quavovo.hsing.views.LoadingDialog2;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlScreenDialogTest {
    private final List<EventBus.EventMessage> posted = new ArrayList<>();
    private final EventBus.EventListener listener = posted::add;
    private FragmentActivity activity;
    private KRoomUserInfo host;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(4101, "tok");
        HSingApplication.activityCount = 1;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KRoomHandler.getInstance().setCurrentRoom(KRoom.parseToKRoom(new JSONObject("{\"rid\":630,\"rname\":\"Talk\",\"room_type\":\"radio\"}")));
        // the global gift that the gift list names for taking the screen (GiftManager keeps it there)
        ControlScreenView.giftItem = FriendsSongMenuGiftItem.parseFriendsSongMenuGiftItemFromJson(
                new JSONObject("{\"id\":77,\"name\":\"Big screen\",\"price\":20,\"currency\":\"coin\"}"));
        host = new KRoomUserInfo();
        host.setUid(4102);
        host.setName("Zoe");
        EventBus.getInstance().register(listener, -111, 6601);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(listener);
        // "watch" has the room handler show its static loading dialog; a later test must not find it on this test's window
        LoadingDialog2.dismissLoading();
        KRoomHandler.getInstance().setCurrentRoom(null);
        ControlScreenView.giftItem = null;
    }

    /** Opens the dialog as the screen bar does once the gift list is in (state one: no one holds the screen). */
    private ControlScreenDialog openForScreen(KRoomUserInfo micUser) {
        ControlScreenDialog dialog = new ControlScreenDialog(activity);
        dialog.bindInfo(0, null, null, 0, 0, null, null, null, 2, null, micUser);
        dialog.show();
        return dialog;
    }

    // The user takes the screen for the radio host: the confirmation names the cost, the gift and the host, and confirming sends the gift
    @Test
    public void takesTheScreenForTheHost() {
        ControlScreenDialog dialog = openForScreen(host);
        assertEquals("x2", ((TextView) dialog.findViewById(R.id.control_screen_gift_tv3)).getText().toString());

        // the user touches Give on the dialog as it lies on the screen
        shadowOf(Looper.getMainLooper()).idle();
        AppFixtures.tap(dialog.getWindow().getDecorView(), dialog.findViewById(R.id.control_screen_control2));
        assertFalse(dialog.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(R.id.confirm_dialog_message)).getText().toString();
        assertTrue(message, message.contains("40") && message.contains("Big screen") && message.contains("Zoe"));

        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        EventBus.EventMessage gift = posted.get(0);
        assertEquals(-111, gift.id);
        assertEquals(2, gift.extra);
        assertSame(host, gift.data);
    }

    // Without anyone on the mic the radio room refuses to take the screen; "watch" goes to the room that holds the screen
    @Test
    public void refusesWithoutTargetAndWatchGoesToTheRoom() {
        ControlScreenDialog dialog = openForScreen(null);
        dialog.findViewById(R.id.control_screen_control).performClick();
        assertEquals(activity.getString(R.string.radio_control_fail), AppFixtures.latestToast());
        assertTrue(dialog.isShowing());
        assertTrue(posted.isEmpty());

        // state two: another room (631) holds the screen
        dialog.bindInfo(631, "Sender", "Receiver", 1, 1, null, null, null, 2, "Song", host);
        dialog.findViewById(R.id.control_screen_watch).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(631, ((Bundle) posted.get(0).extra).getInt("extra_kroom_id"));
    }
}
