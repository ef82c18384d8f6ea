/*
 * Robolectric tests of the user search screen run against a MockWebServer that answers SearchUser
 * with one user, Cara (uid 5701), and answers FocusExt with success. search() builds the activity,
 * types into its editText and fires the keyboard search action. The first test then checks the
 * keyword sent, the row shown, the follow request and the user-space intent. The other two tests
 * stay local: a blank keyword must give a tip and send nothing, and the clear button must appear
 * with text, fit inside the toolbar and empty the field when touched.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.RelationManager;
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
public class SearchUserActivity2Test {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("SearchUser", "{\"response_status\":{\"error\":\"\"},\"response_data\":[{\"uid\":5701,\"nick\":\"Cara\",\"fansNum\":8}]}");
        answers.put("FocusExt", "{\"response_status\":{},\"response_data\":{\"result\":true,\"type\":0}}");
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(answers));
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

    private SearchUserActivity2 search(String keyword) {
        SearchUserActivity2 activity = Robolectric.buildActivity(SearchUserActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity2.class)).setup().get();
        // The box is found by its id under the decor view rather than through an activity getter.
        EditText box = activity.getWindow().getDecorView().findViewById(R.id.editText);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    // Searching users by nick or id (find friends -> search) lists the matches; a row's button follows the user and
    // the row opens the user's space.
    @Test
    public void searchListsUsersToFollowAndVisit() throws Exception {
        SearchUserActivity2 activity = search("Cara");
        // The keyword must be sent exactly as typed.
        assertEquals("Cara", AppFixtures.param(AppFixtures.takeRequest(server, "SearchUser"), "keyword"));
        RecyclerView list = activity.findViewById(R.id.activity_search_user2_rv);
        AppFixtures.waitUntil(() -> AppFixtures.row(list, 0) != null && AppFixtures.containsText(AppFixtures.row(list, 0), "Cara"));

        AppFixtures.row(list, 0).findViewById(R.id.search_userinfo_item_action_tv).performClick();
        assertEquals("5701", AppFixtures.param(AppFixtures.takeRequest(server, "FocusExt"), "singerUid"));
        // Success is read from RelationManager rather than from the button: uid 5701 must end up
        // marked as focused.
        AppFixtures.waitUntil(() -> RelationManager.getInstance().isFocused(5701));

        // The whole-row layout, not the action button, opens the user's space.
        AppFixtures.row(list, 0).findViewById(R.id.search_userinfo_item_layout).performClick();
        Intent space = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(5701, space.getIntExtra("uid", 0));
    }

    // An empty keyword is refused with a tip and sends nothing.
    @Test
    public void emptyKeywordSendsNothing() throws Exception {
        // Two spaces count as empty, so the keyword is trimmed before the check.
        search("  ");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_input_nick_or_id), AppFixtures.latestToast());
        // getRequestCount counts every request the server has received, so zero also rules out
        // other calls made while the screen was set up.
        assertTrue(server.getRequestCount() == 0);
    }

    // The search bar's clear button: none at rest; with text typed it shows whole inside the toolbar, and a touch on it
    // empties the field and hides it.
    @Test
    public void clearButtonShowsWithTextAndEmptiesTheField() throws Exception {
        SearchUserActivity2 activity = Robolectric.buildActivity(SearchUserActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity2.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        EditText box = root.findViewById(R.id.editText);
        View clear = root.findViewById(R.id.delete_btn);
        assertEquals(View.GONE, clear.getVisibility());

        box.setText("Cara");
        // Layout runs after the text change so the now-visible button has a size and a position.
        AppFixtures.layOut(root);
        // getLocationInWindow fills x at index 0 and y at index 1; only y is compared below.
        int[] bar = new int[2], at = new int[2];
        activity.getToolbar().getLocationInWindow(bar);
        clear.getLocationInWindow(at);
        // The button's height must be at least its minimum height.
        assertTrue(clear.getHeight() >= clear.getMinimumHeight());     // not squeezed
        // The button's top must be at or below the toolbar's top, and its bottom at or above the
        // toolbar's bottom.
        assertTrue(at[1] >= bar[1] && at[1] + clear.getHeight() <= bar[1] + activity.getToolbar().getHeight());
        // The button gets a touch through the fixture rather than performClick.
        AppFixtures.touch(clear);
        assertEquals("", box.getText().toString());
        // Emptying the field hides the button again.
        assertEquals(View.GONE, clear.getVisibility());
    }
}
