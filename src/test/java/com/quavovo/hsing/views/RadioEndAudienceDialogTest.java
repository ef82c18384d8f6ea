package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RadioEndAudienceDialogTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();
    private final List<EventBus.EventMessage> entered = new ArrayList<>();
    private final EventBus.EventListener enterListener = entered::add;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3901, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        KRoomHandler.getInstance();
        EventBus.getInstance().register(enterListener, 6601);
        Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unregister(enterListener);
        // the room handler's loading dialog is a static one; a later test must not find it on this test's window
        LoadingDialog2.dismissLoading();
        server.shutdown();
    }

    // When the host ends the broadcast a listener sees the host's card, follows the host and goes on to another radio room
    @Test
    public void listenerFollowsHostAndGoesToAnotherRoom() throws Exception {
        answers.put("Radio.GetRecom", "{\"response_status\":{},\"response_data\":[{\"rid\":611,\"rname\":\"Late talk\",\"room_type\":\"radio\"}]}");
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true}}");
        KRoomUserInfo host = new KRoomUserInfo();
        host.setUid(4951);
        host.setNick("Mia");
        // what the radio layout hands on when the room reports that another user ended the live
        KRoomDialogManager.getInstance().showCardDialog(host, 610);
        RadioEndAudienceDialog dialog = (RadioEndAudienceDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("610", AppFixtures.param(AppFixtures.takeRequest(server, "Radio.GetRecom"), "rid"));

        View follow = dialog.findViewById(R.id.focus_btn).findViewById(R.id.focus_total_rl);
        follow.performClick();
        assertEquals("4951", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        TextView label = dialog.findViewById(R.id.focus_btn).findViewById(R.id.focus_text);
        String followed = dialog.getContext().getString(R.string.has_focused);
        AppFixtures.waitUntil(() -> followed.equals(label.getText().toString()));
        // one copy of the button's layout, so no stale copy is drawn over the followed state
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.focus_btn)).getChildCount());

        RecyclerView rooms = dialog.findViewById(R.id.dialog_rv);
        AppFixtures.waitUntil(() -> rooms.getAdapter().getItemCount() == 1);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 1080, 1000);
        rooms.getChildAt(0).performClick();
        Bundle room = (Bundle) entered.get(0).extra;
        assertEquals(611, room.getInt("extra_kroom_id"));
        assertFalse(dialog.isShowing());
        // the room handler looks the chosen room up by its id
        assertEquals("611", AppFixtures.param(AppFixtures.takeRequest(server, "KTV.SearchRoom2"), "query"));
    }
}
