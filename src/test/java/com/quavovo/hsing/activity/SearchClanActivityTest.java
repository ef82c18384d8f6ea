/*
 * Robolectric tests drive the clan search screen against a MockWebServer whose dispatcher fakes
 * the clan-search action and answers by the searched words. It pages "Owl" results, returns one
 * clan for "Owls", and refuses any other word with an error status. Each test opens the activity
 * through search(), which types the words and fires the search action, then waits for the list,
 * toast or started intent that the response produces. Set-up points the app at the server and
 * signs in before any activity is built, so the first request already reaches the fake.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.ClanSearchAdapter;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchClanActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // The dispatcher is called once per request; any action other than family.searchFamily
        // gets an empty JSON object, so other calls the screen makes still get an answer.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"family.searchFamily".equals(AppFixtures.param(request, "action"))) {
                    return new MockResponse().setBody("{}");
                }
                if ("Owl".equals(AppFixtures.param(request, "str"))) {       // 20 clans a page, 41 in all
                    StringBuilder rows = new StringBuilder();
                    int from = Integer.parseInt(AppFixtures.param(request, "from"));
                    // Rows run from the requested offset for at most 20, capped below 41. For
                    // example, from=0 gives Owl 0..19, from=20 gives Owl 20..39, and from=40 gives
                    // only Owl 40, a short page. Each fid is 100 plus the index.
                    for (int i = from; i < Math.min(from + 20, 41); i++) {
                        rows.append(i == from ? "" : ",").append("{\"fid\":").append(100 + i)
                                .append(",\"familyname\":\"Owl ").append(i).append("\"}");
                    }
                    return new MockResponse().setBody("{\"response_status\":{},\"response_data\":[" + rows + "]}");
                }
                if ("Owls".equals(AppFixtures.param(request, "str"))) {
                    return new MockResponse().setBody("{\"response_status\":{},\"response_data\":[{\"fid\":77,"
                            + "\"familyname\":\"Night Owls\",\"member_num\":12}]}");
                }
                // Any other word gets a status with a code and error text, which the refusal test
                // expects to see as a toast.
                return new MockResponse().setBody("{\"response_status\":{\"code\":3,\"error\":\"Search too often\"}}");
            }
        });
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private SearchClanActivity search(String words) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // text is typed.
        SearchClanActivity activity = Robolectric.buildActivity(SearchClanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchClanActivity.class)).setup().get();
        EditText box = activity.getSearchEdit();
        box.setText(words);
        // Fires the editor action with the search IME code, the same route as the keyboard's
        // search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    // Searching clans by name or id lists the matches; a match opens its clan space.
    @Test
    public void searchListsClansAndOpensOne() throws Exception {
        SearchClanActivity activity = search("Owls");
        // The first request must start at offset 0.
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "family.searchFamily"), "from"));
        RecyclerView list = activity.findViewById(R.id.kroom_rv);
        AppFixtures.waitUntil(() -> AppFixtures.row(list, 0) != null && AppFixtures.containsText(AppFixtures.row(list, 0), "Night Owls"));

        // The first row's total_rl view is the part that opens the clan.
        AppFixtures.tap(activity.getWindow().getDecorView(), AppFixtures.row(list, 0).findViewById(R.id.total_rl));
        Intent space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClanSpaceActivity.class.getName(), space.getComponent().getClassName());
        // 77 is the fid from the "Owls" answer, so the id must travel from the response into the
        // intent extra.
        assertEquals(77, space.getIntExtra("extra_clan_id", 0));
    }

    // A search that the server refuses shows the server's words and takes the loading dialog away.
    @Test
    public void refusedSearchShowsTheServersError() throws Exception {
        search("x");
        AppFixtures.waitUntil(() -> "Search too often".equals(AppFixtures.latestToast()));
        // The latest dialog is the loading dialog; after the error it must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // A full page of results lets the list load more: each next page is asked from where the one before
    // ended, and its rows come after those already listed.
    @Test
    public void loadMoreAddsTheNextPages() throws Exception {
        SearchClanActivity activity = search("Owl");
        RecyclerView list = activity.findViewById(R.id.kroom_rv);
        // There are three rounds, at offsets 0, 20 and 40, to match the fake's 41 clans; the third
        // page holds a single row.
        for (int from = 0; from <= 40; from += 20) {
            assertEquals(String.valueOf(from), AppFixtures.param(AppFixtures.takeRequest(server, "family.searchFamily"), "from"));
            // shown is the running total of rows: 20, then 40, then 41.
            int shown = Math.min(from + 20, 41);
            AppFixtures.waitUntil(() -> ((ClanSearchAdapter) list.getAdapter()).getDataCount() == shown);
            list.scrollToPosition(shown - 1);
            assertTrue(AppFixtures.containsText(AppFixtures.row(list, shown - 1), "Owl " + (shown - 1)));
            list.scrollToPosition(shown);     // the load-more row, after the last clan
            // Fetching the row makes the list create the load-more row.
            AppFixtures.row(list, shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the load-more row asks after 1 s
        }
        // Back at the top, the first row is still Owl 0, so later pages were appended rather than
        // swapped in.
        list.scrollToPosition(0);
        assertTrue(AppFixtures.containsText(AppFixtures.row(list, 0), "Owl 0"));
    }
}
