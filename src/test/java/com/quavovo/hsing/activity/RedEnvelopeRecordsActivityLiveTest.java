/*
 * Robolectric tests of the sent red-packet records as opened from a live room's packet panel.
 * open() starts the LiveRoomService singleton before it builds the screen, and tearDown releases
 * it. GiftPacket.UserSend is answered from the answers map through a MockWebServer. One test
 * traces the totals and the first row from a reply with two packets and opens that packet's
 * dialog. The other shows that an error reply leaves the totals at zero.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.dialog.LiveRedPacketOpenDialog;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeRecordsActivityLiveTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(4101, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        // Releases the service that open() started, so its state does not carry into the next
        // test.
        LiveRoomService.instance.release();
        server.shutdown();
    }

    /**
     * The record button of the live room's red packet panel (SendHongbaoDialog, type 1) opens the
     * sent-packet records, over the open live room.
     */
    private RedEnvelopeRecordsActivity open() {
        // init comes before the screen is built, so the live room is already open when the screen
        // starts.
        LiveRoomService.instance.init();
        // type_from 1 comes back as the request's type parameter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedEnvelopeRecordsActivity.class).putExtra("type_from", 1);
        return Robolectric.buildActivity(RedEnvelopeRecordsActivity.class, intent).setup().get();
    }

    // The live red packets the user sent are listed with their totals; "look" opens the live packet
    @Test
    public void listsSentLivePacketsAndOpensOne() throws Exception {
        // Two packets cost 300 and 50 with different currency values; the reply's totals are
        // send_bean_total 300 and send_coin_total 50.
        answers.put("GiftPacket.UserSend", "{\"response_status\":{},\"response_data\":{\"send_bean_total\":300,\"send_coin_total\":50,\"list\":["
                + "{\"id\":71,\"uid\":4101,\"type\":1,\"num\":5,\"btime\":1700000000,\"etime\":1700000600,\"cost\":300,\"currency\":1},"
                + "{\"id\":72,\"uid\":4101,\"type\":1,\"num\":2,\"btime\":1700000000,\"etime\":1700000600,\"cost\":50,\"currency\":0}]}}");
        RedEnvelopeRecordsActivity activity = open();
        assertEquals("1", AppFixtures.param(AppFixtures.takeRequest(server, "GiftPacket.UserSend"), "type"));
        TextView beans = activity.findViewById(R.id.bean_value);
        // The totals are filled in only when the reply is handled, so the test waits on the bean
        // text.
        AppFixtures.waitUntil(() -> "300".equals(beans.getText().toString()));
        assertEquals("50", ((TextView) activity.findViewById(R.id.gold_value)).getText().toString());
        assertEquals("2" + activity.getString(R.string.number), ((TextView) activity.findViewById(R.id.send_num)).getText().toString());

        RecyclerView records = activity.findViewById(R.id.records);
        // A RecyclerView creates no rows until it is measured and laid out; a fixed 1080 by 2000
        // size is enough to bind the first row.
        records.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        records.layout(0, 0, 1080, 2000);
        // The first row's name view shows the first entry's cost, 300.
        assertEquals("300", ((TextView) records.getChildAt(0).findViewById(R.id.name)).getText().toString());
        records.getChildAt(0).findViewById(R.id.look).performClick();
        // The fragment manager adds the dialog after the click, so the test waits for its tag.
        AppFixtures.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("LiveRedPacketOpenDialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("LiveRedPacketOpenDialog");
        assertEquals(LiveRedPacketOpenDialog.class, dialog.getClass());
    }

    // A refused request leaves the zero totals
    @Test
    public void refusedRequestKeepsZeroTotals() throws Exception {
        // A response_status with code 3 and an error refuses the request.
        answers.put("GiftPacket.UserSend", "{\"response_status\":{\"code\":3,\"error\":\"token\"}}");
        RedEnvelopeRecordsActivity activity = open();
        AppFixtures.takeRequest(server, "GiftPacket.UserSend");
        // Waits for the latest dialog shown to close, so that the reply has been handled before
        // the totals are read.
        AppFixtures.waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", ((TextView) activity.findViewById(R.id.bean_value)).getText().toString());
    }
}
