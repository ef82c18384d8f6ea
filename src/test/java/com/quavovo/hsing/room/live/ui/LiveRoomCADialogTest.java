/*
 * Robolectric tests for the live room's audience panel, a dialog with a tab strip and a pager of
 * two lists: contribution ranking first, viewers second. openPanel joins room 5001 through the
 * shadow native layer, attaches the dialog helper to a bare activity and posts the audience type
 * on the service's result view model, which the helper answers by showing the panel. The main test
 * reads the ranking, touches the Audience tab, waits for the pager to settle, then touches a
 * viewer row to open a user card. The second test checks the empty view after a failed ranking
 * request.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.LiveRoomJobsTest;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.FragmentLiveAudienceBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The qualifiers fix a 360 by 640 dp screen at xxhdpi, three pixels per dp, so the window is 1080
 * by 1920 px, the same 1080 px width used when laying out lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveRoomCADialogTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3901, "tok");
        HSingApplication.activityCount = 1;
        ShadowLiveRoomJNI.reset();
        ShadowLiveRoomJNI.join(5001, "Mia", 3901, "Me");
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        // The service is a shared instance and the shadow keeps static state; both are released so
        // the next test starts outside the room.
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
        server.shutdown();
    }

    /** The live room's top bar asks for the audience panel as LiveTopView does; the room's dialog helper opens it. */
    private LiveRoomCADialog openPanel() {
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The service must be initialised before its view model owner is used below.
        LiveRoomService.instance.init();
        new LiveDialogHelper(room);
        // Posting the audience type on the service-scoped result view model is the request the
        // helper observes; the panel then appears under the tag LiveRoomAudienceDialog in the
        // room's fragment manager.
        new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveRoomResultViewModel.class)
                .postResult(LiveDialogHelper.Companion.getAudienceType());
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveRoomAudienceDialog") != null);
        return (LiveRoomCADialog) room.getSupportFragmentManager().findFragmentByTag("LiveRoomAudienceDialog");
    }

    private static FragmentLiveAudienceBinding page(LiveRoomCADialog panel, int index) {
        // Pages are taken by position among the panel's child fragments; the tests use 0 for the
        // ranking and 1 for the audience.
        Fragment page = panel.getChildFragmentManager().getFragments().get(index);
        return DataBindingUtil.getBinding(page.getView());
    }

    /** The tab strip's view that shows the title. */
    private static View tab(View strip, String title) {
        // Depth-first search: a TextView matches only if its text equals the title and it has a
        // nonzero width, which skips labels that were never laid out; returns null when nothing
        // matches.
        if (strip instanceof android.widget.TextView && strip.getWidth() > 0 && title.equals(((android.widget.TextView) strip).getText().toString())) {
            return strip;
        }
        for (int i = 0; strip instanceof ViewGroup && i < ((ViewGroup) strip).getChildCount(); i++) {
            View found = tab(((ViewGroup) strip).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The panel opens on this live's contribution ranking of the current room, then the audience tab lists the viewers
    @Test
    public void showsRankingThenAudience() throws Exception {
        // Ranking for room 5001: the signed-in user 3901 is not on the rank, and one fan with 1200
        // coins fills the list.
        answers.put("Live.getContributeRank", "{\"response_status\":{},\"response_data\":{\"rid\":5001,"
                + "\"user\":{\"uid\":3901,\"nick\":\"Me\",\"user_on_rank\":false,\"user_rank_mission\":300,\"contrib_coins\":0},"
                + "\"ulist\":[{\"uid\":6001,\"nick\":\"Top fan\",\"contrib_coins\":1200}]}}");
        answers.put("Live.getUserList", "{\"response_status\":{},\"response_data\":{\"rid\":5001,\"ulist\":["
                + "{\"uid\":6002,\"nick\":\"Viewer\"},{\"uid\":6003,\"nick\":\"Other\"}]}}");
        LiveRoomCADialog panel = openPanel();

        // The ranking request names the current room as rid.
        assertEquals("5001", AppFixtures.param(AppFixtures.takeRequest(server, "Live.getContributeRank"), "rid"));
        FragmentLiveAudienceBinding rank = page(panel, 0);
        AppFixtures.waitUntil(() -> rank.messageList.getAdapter() != null && rank.messageList.getAdapter().getItemCount() > 0);
        // Measure and layout create the ranking's row views so the first row can be read.
        rank.messageList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rank.messageList.layout(0, 0, 1080, 2000);
        com.valtemex.hsing.databinding.ItemLiveRoomContributeAudienceBinding first = DataBindingUtil.getBinding(rank.messageList.getChildAt(0));
        // The first row's nameText shows the contributed coins, 1200.
        assertEquals("1200", first.nameText.getText().toString());
        assertEquals(View.VISIBLE, rank.priceText.getVisibility());

        // a finger on the "Audience" tab of the panel's window turns the pager to the audience; a finger on a row opens its user card
        View window = LiveRoomJobsTest.layDialog(panel.getDialog());
        LiveRoomJobsTest.touch(window, tab(LiveRoomCADialog.getBinding(panel).spaceTabLiveAudience, panel.getString(R.string.audience)));
        // The touch moved the pager to index 1, which triggers the viewer list request for the
        // same room.
        assertEquals(1, LiveRoomCADialog.getBinding(panel).vpLiveAudience.getCurrentItem());
        assertEquals("5001", AppFixtures.param(AppFixtures.takeRequest(server, "Live.getUserList"), "rid"));
        FragmentLiveAudienceBinding audience = page(panel, 1);
        AppFixtures.waitUntil(() -> audience.messageList.getAdapter().getItemCount() >= 2);
        // The shadow room now holds viewer 6002, the uid of the first audience row tapped below.
        ShadowLiveRoomJNI.users.put(6002, ShadowLiveRoomJNI.member(6002, "Viewer", 10));
        View pager = LiveRoomCADialog.getBinding(panel).vpLiveAudience;
        // Polls every 50 ms until scrollX equals one page width, meaning page 1 is fully in view;
        // at 1080 px wide the pager rests at scrollX 1080.
        AppFixtures.waitUntil(() -> {
            pager.computeScroll(); // what each frame's drawing does while the pager slides to the page
            return pager.getScrollX() == pager.getWidth();
        }, java.time.Duration.ofMillis(50));
        // Laid out again and the decor view re-read because the rows moved as the pager slid, and
        // the touch needs their settled positions.
        LiveRoomJobsTest.layDialog(panel.getDialog());
        window = panel.getDialog().getWindow().getDecorView();
        // The user card opens in the room activity's fragment manager, not among the panel's
        // children.
        FragmentActivity room = panel.requireActivity();
        LiveRoomJobsTest.touch(window, audience.messageList.getChildAt(0));
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveUserCardDialog") != null);
    }

    // A failed ranking request with nothing shown yet leaves the empty view
    @Test
    public void failedRankingShowsEmptyView() throws Exception {
        // Code 500 with an error text is a failed ranking answer.
        answers.put("Live.getContributeRank", "{\"response_status\":{\"code\":500,\"error\":\"busy\"}}");
        LiveRoomCADialog panel = openPanel();
        AppFixtures.takeRequest(server, "Live.getContributeRank");
        FragmentLiveAudienceBinding rank = page(panel, 0);
        AppFixtures.waitUntil(() -> rank.noDataView.getVisibility() == View.VISIBLE);
        // The adapter is set even though the request failed, so the empty view shows over an empty
        // list rather than in place of one.
        assertNotNull(rank.messageList.getAdapter());
    }
}
