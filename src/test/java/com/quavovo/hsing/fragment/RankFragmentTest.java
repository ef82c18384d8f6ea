/*
 * Checks that the chart page, added to a bare activity, lists the works from the server's ranking.
 * setUp signs in user 1001 and sets a dispatcher that answers each request by its action
 * parameter. Tests fill the answers map before adding the fragment. The test gives the page an
 * explicit size, waits until the list holds more than its title row, and binds row 1 by hand. It
 * then checks that row for the song name and its singer, and checks the request's action and start
 * offset.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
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

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps an action name to the JSON body that answers it; insertion order is kept.
     */
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // answered by the request's action
                String answer = answers.get(AppFixtures.param(request, "action"));
                // An action with no entry still gets a reply, an empty JSON object, so no request
                // is left hanging.
                return new MockResponse().setBody(answer == null ? "{}" : answer);
            }
        });
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The Home tab's chart page opens on the overall song chart, filled from the server's ranking
    @Test
    public void songChartIsListed() throws Exception {
        answers.put("Recommend", "{\"response_status\":{},\"response_data\":{\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],"
                + "\"song\":[{\"id\":401,\"uid\":2001,\"name\":\"Moon river\"}]}}");
        // MainActivity's Home tab holds the chart page as one of its pages
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankFragment fragment = new RankFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.getView();
        // An exact measure and layout give the page a real size, so the list can lay out its rows.
        // The 6000 px height leaves room for every row.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 6000);
        RecyclerView list = page.findViewById(R.id.fragment_recommend_recycler_view);
        // the zone title row, then the chart's works
        AppFixtures.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The row is created and bound straight from the adapter with position 1's view type, so
        // the check does not rest on which rows the list has drawn.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertTrue(AppFixtures.showsText(row.itemView, "Moon river"));
        // "Ann" is the nick of user 2001, the uid that song 401 carries, so the row shows the
        // song's singer found by uid.
        assertTrue(AppFixtures.showsText(row.itemView, "Ann"));
        RecordedRequest request = AppFixtures.takeRequest(server, "Recommend");
        assertEquals("Recommend", AppFixtures.param(request, "action"));
        // A start of "0" means the chart is asked for from its first entry.
        assertEquals("0", AppFixtures.param(request, "start"));
    }
}
