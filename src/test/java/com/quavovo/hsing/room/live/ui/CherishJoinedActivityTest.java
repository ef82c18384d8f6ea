/*
 * Robolectric tests for the list of fan groups the signed-in user has joined, shown on the second
 * page of CherishJoinedActivity. joinedPage starts the activity without extras, finds the
 * joined-groups fragment and returns its binding; the fragment then asks the server for
 * TreasureGroup.inGroupList. One test checks a listed group's anchor and progress and that
 * switching auto-renew on sends the change; the other checks the empty case.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.CherishJoinedFragment;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.databinding.FragmentCherishJoinedBinding;
import com.valtemex.hsing.databinding.ItemCherishJoinedBinding;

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
public class CherishJoinedActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(4201, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Me → cherish (MeFragment starts it without extras); the joined groups are the second page. */
    private FragmentCherishJoinedBinding joinedPage() {
        CherishJoinedActivity activity = Robolectric.buildActivity(CherishJoinedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CherishJoinedActivity.class)).setup().get();
        // Scans every fragment the activity holds and keeps the last CherishJoinedFragment found;
        // the activity must have created one during setup, or the binding lookup below fails on
        // null.
        CherishJoinedFragment joined = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CherishJoinedFragment) {
                joined = (CherishJoinedFragment) fragment;
            }
        }
        return DataBindingUtil.getBinding(joined.getView());
    }

    // The fan groups the user joined are listed with their anchor and progress; turning auto-renew on asks the server
    @Test
    public void listsJoinedGroupsAndTurnsOnRenewal() throws Exception {
        // One group at level 2 with accompany 40 toward next_threshold 100, shown as "40/100";
        // is_auto 0 means auto-renew starts off, so switching it sends is_auto 1.
        answers.put("TreasureGroup.inGroupList", "{\"response_status\":{},\"response_data\":[{\"gid\":31,\"name\":\"Stars\","
                + "\"anchor_info\":{\"uid\":5001,\"nick\":\"Mia\"},\"accompany\":40,\"next_threshold\":100,\"is_auto\":0,\"level\":2,\"expire_time\":1900000000}]}");
        answers.put("TreasureGroup.modifyRenewStatus", "{\"response_status\":{},\"response_data\":true}");
        FragmentCherishJoinedBinding page = joinedPage();
        AppFixtures.takeRequest(server, "TreasureGroup.inGroupList");
        RecyclerView list = page.rvCherishJoined;
        // Waits for rows and for a visible list, since the empty case hides the list instead of
        // showing zero rows.
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE);
        // Measure and layout at 1080 by 2000 px make the RecyclerView create row views so the
        // first row can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Each row is data-bound, so its binding comes from the row view.
        ItemCherishJoinedBinding group = DataBindingUtil.getBinding(list.getChildAt(0));
        assertEquals("Mia", group.tvCherishHostNick.getText().toString());
        assertEquals("40/100", group.cherishLevelProgressTv.getText().toString());

        // Marks the switch pressed as a real touch would before the click.
        group.switchButtonAutoPay.setPressed(true);
        group.switchButtonAutoPay.performClick();
        assertEquals("1", AppFixtures.param(AppFixtures.takeRequest(server, "TreasureGroup.modifyRenewStatus"), "is_auto"));
    }

    // With no group joined the empty view shows instead of the list
    @Test
    public void noGroupShowsEmptyView() throws Exception {
        answers.put("TreasureGroup.inGroupList", "{\"response_status\":{},\"response_data\":[]}");
        FragmentCherishJoinedBinding page = joinedPage();
        AppFixtures.takeRequest(server, "TreasureGroup.inGroupList");
        // An empty array hides the list with GONE.
        AppFixtures.waitUntil(() -> page.rvCherishJoined.getVisibility() == View.GONE);
    }
}
