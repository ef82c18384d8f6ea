package com.quavovo.hsing.views.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class KRoomMorePopupTest {
    private final List<Integer> events = new ArrayList<>();
    private final EventBus.EventListener listener = msg -> events.add(msg.eventType);
    private KRoomMorePopup popup;

    @Before
    public void setUp() {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":1001}", 1001);
        RoomModuleHub.getInstance().initModules();
        EventBus.getInstance().register(listener, 608);
        // The room's more panel, as the room's dialog manager builds it.
        popup = new KRoomMorePopup(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        popup.unregisterEvents();
        EventBus.getInstance().unregister(listener);
        RoomModuleHub.getBoxModule().setBoxState(0, 0);
    }

    // With a treasure box ready (the room's state message set it), tapping it asks the room
    // client to open it.
    @Test
    public void opensAReadyTreasureBox() {
        RoomModuleHub.getBoxModule().setBoxState(1, 0);
        popup.getContentView().findViewById(R.id.iv_treasure).performClick();
        AppFixtures.waitUntil(() -> ShadowKRoomJNI.calls.contains("openBox"));
        assertTrue(events.contains(608));
    }

    // A box still counting down tells the wait; with no boxes left it says so; neither asks the client.
    @Test
    public void treasureBoxWaitOrNoneLeft() {
        RoomModuleHub.getBoxModule().setBoxState(1, 90);
        popup.getContentView().findViewById(R.id.iv_treasure).performClick();
        assertEquals(String.format(HSingApplication.getResString(R.string.get_treasure_after_time), "01:30"), AppFixtures.latestToast());

        RoomModuleHub.getBoxModule().setBoxState(0, 0);
        popup.getContentView().findViewById(R.id.iv_treasure).performClick();
        assertEquals(HSingApplication.getResString(R.string.get_treasure_over), AppFixtures.latestToast());
        assertTrue(ShadowKRoomJNI.calls.isEmpty());
        assertTrue(events.isEmpty());
    }

    // In another user's room, before the focus check answers, the collect entry offers to
    // collect the room, as its tap does.
    @Test
    public void collectEntryOffersToCollectAnotherUsersRoom() {
        popup.unregisterEvents();
        ShadowKRoomJNI.enter("{\"roomId\":5002,\"owner\":2002}", 1001);
        popup = new KRoomMorePopup(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        popup.refreshItems(true);
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        assertTrue(AppFixtures.showsText(content, HSingApplication.getResString(R.string.collects)));
        assertFalse(AppFixtures.showsText(content, HSingApplication.getResString(R.string.collected)));
    }
}
