/*
 * Checks the anchor's gift record dialog under Robolectric, with the native room client replaced
 * by ShadowLiveRoomJNI and the app's HTTP calls sent to a local MockWebServer. Setup signs in as
 * 5001, joins that user's own room as anchor, starts the server, builds the host activity, starts
 * LiveRoomService with a LiveDialogHelper on it, and reports the join through the room callbacks.
 * Each test first puts an answer for the records method and only then opens the dialog, because
 * the dialog asks for its records when it opens.
 */
package com.quavovo.hsing.room.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.LiveRoomCallbacks;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.testing.AppFixtures;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import JNI.pack.RoomCallbackType;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveGiftRecordDialogTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Answer bodies keyed by API method name, which tests fill before opening the dialog.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();
    private FragmentActivity room;

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(5001, "tok");
        HSingApplication.activityCount = 1;
        ShadowLiveRoomJNI.reset();
        // Anchor and user are both 5001, so join stores one member record (role 500) and sets the
        // room id to 5001.
        ShadowLiveRoomJNI.join(5001, "Mia", 5001, "Mia");
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveRoomService.instance.init();
        new LiveDialogHelper(room);
        // the room client reports the join (proto callback OnJoinSuccess)
        LiveRoomCallbacks.getInstance().dispatchJsonEvent(new JSONObject().put("method", RoomCallbackType.OnJoinSuccess.ordinal())
                .put("roomId", 5001).put("contriUInfos", "[]").put("propers", new JSONObject()));
        // Runs what the join event posted to the main looper, so the room state is settled before
        // a test opens a dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // The service is released before the shadow is reset and the server shut down.
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
        server.shutdown();
    }

    /** The anchor's bottom bar "gift record" button (LiveBottomView) posts the records dialog. */
    private LiveGiftRecordDialog openRecords() {
        // The helper reacts to this result type posted on the service's shared view-model owner;
        // waitUntil then polls until the fragment is added under its tag.
        new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveRoomResultViewModel.class)
                .postResult(LiveDialogHelper.Companion.getGiftRecordType());
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveGiftRecordDialog") != null);
        return (LiveGiftRecordDialog) room.getSupportFragmentManager().findFragmentByTag("LiveGiftRecordDialog");
    }

    // The anchor sees this live's gift records from the server; tapping one opens the sender's card
    @Test
    public void recordsOpenSenderCard() throws Exception {
        answers.put("Live.getAnchorGiftRecords", "{\"response_status\":{},\"response_data\":{\"records\":["
                + "{\"uid\":6002,\"nick\":\"Sam\",\"headImg\":\"\",\"gift_img\":\"\",\"gift_nums\":3,\"gift_stime\":1700000000}]}}");
        // Gives the shadow a record for the sender, so getUserInfo(6002) has an answer when the
        // tapped row opens that user's card.
        ShadowLiveRoomJNI.users.put(6002, ShadowLiveRoomJNI.member(6002, "Sam", 10));
        LiveGiftRecordDialog dialog = openRecords();
        // rid is the room id, which join set to the anchor uid 5001.
        assertEquals("5001", AppFixtures.param(AppFixtures.takeRequest(server, "Live.getAnchorGiftRecords"), "rid"));
        RecyclerView list = androidx.databinding.DataBindingUtil.<com.valtemex.hsing.databinding.EmptyListBaseBinding>getBinding(dialog.getView()).rvGiftRecord;
        // Each poll measures and lays out the list by hand at exactly 1080 by 1200, so rows are
        // bound and position 0 has a view holder to click.
        AppFixtures.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1200);
            return list.getChildCount() > 0 && list.findViewHolderForAdapterPosition(0) != null;
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveUserCardDialog") != null);
        // The tap swaps the records dialog for the card, so the records tag must be gone.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("LiveGiftRecordDialog"));
    }

    // A failed records request shows the empty view
    @Test
    public void failedRecordsShowEmptyView() throws Exception {
        // A non-empty status with code 1 and an error makes the records request fail.
        answers.put("Live.getAnchorGiftRecords", "{\"response_status\":{\"code\":1,\"error\":\"busy\"}}");
        LiveGiftRecordDialog dialog = openRecords();
        // Waiting for the request means the dialog has asked and received the failing answer
        // before the empty view is polled.
        AppFixtures.takeRequest(server, "Live.getAnchorGiftRecords");
        View noData = androidx.databinding.DataBindingUtil.<com.valtemex.hsing.databinding.EmptyListBaseBinding>getBinding(dialog.getView()).noData;
        AppFixtures.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
    }
}
