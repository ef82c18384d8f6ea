/*
 * Robolectric tests for the page an audience member sees when an anchor's live ends. The activity
 * is started with a LiveEndInfo under the liveInfo extra, shows the anchor, asks the server for
 * recommended rooms, and offers a follow button. The first test follows the anchor and opens a
 * recommended room. The second checks that a refused recommend list still leaves the page up.
 * Answers come from a MockWebServer keyed by API method name, filled in before the activity is
 * built because the recommend request starts during setup.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.LiveRoomWrapperActivity;
import com.quavovo.hsing.room.live.bean.LiveEndInfo;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomRecommendViewModel;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.ListPanelBinding;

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
public class AudienceLiveEndActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3601, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The end page names the anchor, offers other live rooms (not the ended one) and follows the anchor
    @Test
    public void followsAnchorAndOffersOtherRooms() throws Exception {
        // Two rooms: 4901 is the anchor whose live just ended and 4902 is another one; the page
        // drops 4901, so the first row shown is "Still on".
        answers.put("Live.getRecommendList", "{\"response_status\":{},\"response_data\":["
                + "{\"uid\":4901,\"nick\":\"Ended\",\"anchor_info\":{\"live_title\":\"Gone\"}},"
                + "{\"uid\":4902,\"nick\":\"Next\",\"anchor_info\":{\"live_title\":\"Still on\"}}]}");
        // Follow answer; result true is what hides the follow button below.
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true}}");
        LRoomUserInfo anchor = new LRoomUserInfo();
        anchor.uid = 4901;
        anchor.nick = "Ended";
        // what LiveRoomMainController hands over when the room reports the end of the live
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudienceLiveEndActivity.class);
        // Ended anchor 4901 goes in under the liveInfo extra, and the activity shows its nick on
        // create.
        intent.putExtra("liveInfo", LiveEndInfo.Companion.newInstance(anchor, null, false, ""));
        AudienceLiveEndActivity activity = Robolectric.buildActivity(AudienceLiveEndActivity.class, intent).setup().get();
        // The content view's first child is the data-bound root, so the binding is found from that
        // view.
        ListPanelBinding binding = DataBindingUtil.findBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        assertEquals("Ended", binding.tvAnchorName.getText().toString());
        AppFixtures.takeRequest(server, "Live.getRecommendList");
        // Rows arrive asynchronously after the answer is parsed, hence the wait before laying out.
        AppFixtures.waitUntil(() -> binding.rvRecommend.getAdapter().getItemCount() > 0);
        // Measured and laid out at 1080 by 4000 px so the RecyclerView creates its row views;
        // before that getChildAt(0) has no row to return.
        binding.rvRecommend.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        binding.rvRecommend.layout(0, 0, 1080, 4000);
        View room = binding.rvRecommend.getChildAt(0);
        assertEquals("Still on", ((android.widget.TextView) room.findViewById(R.id.tv_live_room_desc)).getText().toString());

        assertEquals(View.VISIBLE, binding.lyFocus.getVisibility());
        binding.lyFocus.performClick();
        // The follow click sends FocusExt with the ended anchor's uid as singerUid.
        assertEquals("4901", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        // INVISIBLE rather than GONE, so the follow area keeps its space once followed.
        AppFixtures.waitUntil(() -> binding.lyFocus.getVisibility() == View.INVISIBLE);

        // Tapping the recommended row opens the live wrapper for anchor 4902 and finishes the end
        // page, so back does not return to it.
        room.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4902, next.getIntExtra("extra_anchor_uid", 0));
        assertTrue(activity.isFinishing());
    }

    // A recommend list the server refuses leaves the end page up with the anchor and no rooms
    @Test
    public void refusedRecommendListKeepsPage() throws Exception {
        // A nonzero code marks the recommend answer as refused.
        answers.put("Live.getRecommendList", "{\"response_status\":{\"code\":1,\"error\":\"busy\"}}");
        LRoomUserInfo anchor = new LRoomUserInfo();
        anchor.uid = 4901;
        anchor.nick = "Ended";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudienceLiveEndActivity.class);
        intent.putExtra("liveInfo", LiveEndInfo.Companion.newInstance(anchor, null, false, ""));
        AudienceLiveEndActivity activity = Robolectric.buildActivity(AudienceLiveEndActivity.class, intent).setup().get();
        ListPanelBinding binding = DataBindingUtil.findBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The provider is scoped to the activity, so this is the same view model instance the page
        // uses.
        LiveRoomRecommendViewModel rooms = new ViewModelProvider(activity).get(LiveRoomRecommendViewModel.class);

        AppFixtures.takeRequest(server, "Live.getRecommendList");
        // The view model still publishes a value after the refusal, so waiting on it marks the
        // moment the answer was handled.
        AppFixtures.waitUntil(() -> rooms.getAnchorList().getValue() != null);
        assertEquals("Ended", binding.tvAnchorName.getText().toString());
        // No rows were added, while the anchor name taken from the intent stays shown.
        assertEquals(0, binding.rvRecommend.getAdapter().getItemCount());
    }
}
