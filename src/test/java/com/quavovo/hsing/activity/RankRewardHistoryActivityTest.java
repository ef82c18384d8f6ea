/*
 * Robolectric tests of the list of past rewards for the charm ranking. Each test opens the screen
 * with extra_type 1 and extra_index 0, as the ranking's row does. Bang.GetAwardHistory is answered
 * from the answers map through a MockWebServer. The reply's monthly, weekly and daily periods
 * decide whether the RecyclerView shows rows or whether the no-data view replaces it.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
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
public class RankRewardHistoryActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps API method name to reply body; each test fills it before it opens the screen.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        // The dispatcher is set before the server starts, and the app is pointed at the server
        // before any screen opens.
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static RankRewardHistoryActivity open() {
        // as the charm ranking's "last rewards" row opens it (K-room charm ranking)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankRewardHistoryActivity.class);
        // extra_type reaches the request as bang_type, which pastRewardsAreListedByPeriod checks
        // as "1".
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_index", 0);
        return Robolectric.buildActivity(RankRewardHistoryActivity.class, intent).setup().get();
    }

    // The past rewards of the charm ranking: monthly, weekly and daily winners
    @Test
    public void pastRewardsAreListedByPeriod() throws Exception {
        answers.put("Bang.GetAwardHistory", "{\"response_status\":{},\"response_data\":{"
                + "\"monthly\":{\"title\":\"May\",\"list\":[{\"uid\":51,\"charm\":900,\"award\":30}]},"
                + "\"weekly\":{\"title\":\"W20\",\"list\":[{\"uid\":52,\"charm\":300,\"award\":10}]},"
                + "\"daily\":{\"title\":\"Today\",\"list\":[]}}}");
        RankRewardHistoryActivity activity = open();
        assertEquals("1", AppFixtures.param(AppFixtures.takeRequest(server, "Bang.GetAwardHistory"), "bang_type"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three periods give three items here, even though the daily list is empty; the wait
        // covers the reply arriving after setup.
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
    }

    // Periods without any winner show the no-data view instead of the list
    @Test
    public void noWinnersShowsNoData() throws Exception {
        // Each period is an empty object, with no title and no list.
        answers.put("Bang.GetAwardHistory", "{\"response_status\":{},\"response_data\":{\"monthly\":{},\"weekly\":{},\"daily\":{}}}");
        RankRewardHistoryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list turning GONE shows that the reply has been handled; the no-data view is read
        // only after that.
        AppFixtures.waitUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
    }
}
