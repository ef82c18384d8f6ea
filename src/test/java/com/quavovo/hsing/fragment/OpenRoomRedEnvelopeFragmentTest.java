/*
 * Opens another user's room red envelope in a dialog fragment, with the native room client
 * replaced by ShadowKRoomJNI and the three GiftPacket calls answered by a MockWebServer. Each test
 * first calls answer, which sets the check and open bodies and starts the server. It then calls
 * showEnvelope, which builds envelope 9 from user 2002 and shows it while user 1001 is in room
 * 5001. What follows depends on the check answer: an unfinished envelope shows the receive button
 * and, once granted, the gift and counts; a finished one offers only "later"; a refused open leads
 * to the detail view. Opened envelopes are caught from the event bus under id 6137.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The shadow stands in for the native room calls and records them in ShadowKRoomJNI.calls, which
 * the grab test reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class OpenRoomRedEnvelopeFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private final List<RoomRedEnvelope> opened = new ArrayList<>();
    /**
     * Collects each envelope posted under the registered id; msg.data has to be a RoomRedEnvelope,
     * or the cast throws.
     */
    private final EventBus.EventListener openedListener = msg -> opened.add((RoomRedEnvelope) msg.data);

    /**
     * Default grant: 10 envelopes with 3 remaining, which the grab test expects to be shown as 7
     * taken.
     */
    private static final String GRANTED = "{\"response_status\":{},\"response_data\":{\"opened\":false,\"giftid\":12,\"remain\":3,"
            + "\"gpinfo\":{\"status\":0,\"num\":10,\"type\":1},\"list\":[]}}";

    private void answer(String checkFinish) throws Exception {
        answer(checkFinish, GRANTED);
    }

    /**
     * Starts the server itself, so it has to run once per test and before showEnvelope, whose
     * check request needs the app pointed at the server. GetOpenDetail always answers with status
     * 2 and timecost 125, which the refused test expects to be shown as "2" followed by the minute
     * word.
     */
    private void answer(String checkFinish, String open) throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GiftPacket.CheckFinish", checkFinish,
                "GiftPacket.Open", open,
                "GiftPacket.GetOpenDetail", "{\"response_status\":{},\"response_data\":{\"opened\":false,\"remain\":0,"
                        + "\"gpinfo\":{\"status\":2,\"num\":10,\"timecost\":125,\"type\":1},\"list\":[]}}")));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.allowClicks();
        // Room 5001 is owned by 2002 and entered as 1001, the signed-in user, so the envelope from
        // 2002 belongs to someone else.
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":2002}", 1001);
        // The rid sent with the finish check is asserted to be this room's 5001.
        KRoomHandler.getInstance().setCurrentRoom(KRoom.parseToKRoom(new JSONObject("{\"rid\":5001,\"rname\":\"Room A\",\"owner\":2002}")));
        EventBus.getInstance().register(openedListener, 6137);
    }

    @After
    public void tearDown() throws Exception {
        AppFixtures.allowClicks();
        EventBus.getInstance().unregister(openedListener);
        // KRoomHandler is a shared singleton, so the room is cleared here to keep it out of the
        // next test.
        KRoomHandler.getInstance().setCurrentRoom(null);
        server.shutdown();
    }

    /** Shows another user's envelope the way the room shows it when its message is tapped. */
    private OpenRoomRedEnvelopeFragment showEnvelope() {
        // Id 9 is sent as the check's id, uid 2002 is the user told through sendNotify, num 10 is
        // the total in the counts, and the authtoken is sent with the open.
        RoomRedEnvelope envelope = new RoomRedEnvelope();
        envelope.setId("9");
        envelope.setUid(2002);
        envelope.setType(1);
        envelope.setNum(10);
        envelope.setAuthtoken("auth");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OpenRoomRedEnvelopeFragment fragment = OpenRoomRedEnvelopeFragment.newInstance(envelope);
        fragment.show(host.getSupportFragmentManager(), "OpenRoomRedEnvelopeFragment");
        // Runs the show transaction now, so requireView works as soon as this method returns.
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    // A room member grabs another user's red envelope and gets its gift.
    @Test
    public void grabsAnotherUsersRedEnvelope() throws Exception {
        answer("{\"response_status\":{},\"response_data\":false}");
        OpenRoomRedEnvelopeFragment fragment = showEnvelope();
        RecordedRequest check = AppFixtures.takeRequest(server, "GiftPacket.CheckFinish");
        assertEquals("9", AppFixtures.param(check, "id"));
        assertEquals("5001", AppFixtures.param(check, "rid"));
        TextView receive = fragment.requireView().findViewById(R.id.receive_hongbao);
        String receiveWord = HSingApplication.getResString(R.string.receive_hongbao);
        // The wait ends once the button shows the receive word, after the false check answer has
        // come back.
        AppFixtures.waitUntil(() -> receiveWord.equals(receive.getText().toString()));

        AppFixtures.tap(fragment.getDialog().getWindow().getDecorView(), receive);     // a finger on the card's button
        RecordedRequest open = AppFixtures.takeRequest(server, "GiftPacket.Open");
        assertEquals("auth", AppFixtures.param(open, "authtoken"));
        TextView count = fragment.requireView().findViewById(R.id.inner_gold_num);
        // The gift count text is waited for before the other fields are read, because it is set
        // once the open answer arrives.
        AppFixtures.waitUntil(() -> "×1".equals(count.getText().toString()));
        assertEquals(HSingApplication.getResString(R.string.deposited_in_wallet),
                ((TextView) fragment.requireView().findViewById(R.id.inner_status)).getText().toString());
        // 10 envelopes, 3 left: 7 taken.
        assertEquals(String.format(HSingApplication.getResString(R.string.n_red_envelope_m_reveived), 10, 7),
                ((TextView) fragment.requireView().findViewById(R.id.inner_info)).getText().toString());
        // The room learns it's opened, and the sender is told through the room client.
        assertEquals(1, opened.size());
        assertTrue(opened.get(0).getOpened());
        assertTrue(ShadowKRoomJNI.calls.contains("sendNotify 2002 4"));
    }

    // An envelope that the server reports finished offers only "later" and its details.
    @Test
    public void finishedEnvelopeOffersOnlyItsDetails() throws Exception {
        // A check answer of true marks the envelope as finished.
        answer("{\"response_status\":{},\"response_data\":true}");
        OpenRoomRedEnvelopeFragment fragment = showEnvelope();
        TextView later = fragment.requireView().findViewById(R.id.later);
        String laterWord = HSingApplication.getResString(R.string.open_hongbao_later);
        AppFixtures.waitUntil(() -> laterWord.equals(later.getText().toString()));
        assertEquals(View.VISIBLE, later.getVisibility());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.receive_hongbao).getVisibility());
        // The finished envelope is still posted once on the event bus, even though nothing was
        // opened here.
        assertEquals(1, opened.size());
    }

    // When the server refuses the open as already taken (40010), the envelope's details are
    // shown instead: here it expired, and 2 minutes passed before all 10 went.
    @Test
    public void refusedOpenShowsTheDetails() throws Exception {
        answer("{\"response_status\":{},\"response_data\":false}",
                "{\"response_status\":{\"code\":40010,\"error\":\"opened\"}}");
        OpenRoomRedEnvelopeFragment fragment = showEnvelope();
        TextView receive = fragment.requireView().findViewById(R.id.receive_hongbao);
        String receiveWord = HSingApplication.getResString(R.string.receive_hongbao);
        AppFixtures.waitUntil(() -> receiveWord.equals(receive.getText().toString()));
        // A plain performClick, unlike the touch through the dialog's window in the grab test.
        receive.performClick();
        TextView tips = fragment.requireView().findViewById(R.id.inner_tips);
        AppFixtures.waitUntil(() -> HSingApplication.getResString(R.string.red_envelope_has_expired).equals(tips.getText().toString()));
        // The refused open leads to the detail request, which is checked only after the expired
        // tip is shown.
        AppFixtures.takeRequest(server, "GiftPacket.GetOpenDetail");
        assertEquals(String.format(HSingApplication.getResString(R.string.n_red_envelope_m_reveived_empty), 10,
                        "2" + HSingApplication.getResString(R.string.minute)),
                ((TextView) fragment.requireView().findViewById(R.id.inner_info)).getText().toString());
    }
}
