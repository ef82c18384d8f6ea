/*
 * Robolectric tests feed a comment notice into IMEventDispatcher as if the IM channel had
 * delivered it, then open SessionCommentActivity and inspect the listed row. setUp drops cached
 * singletons for the database helper, message store and session manager and installs the profile
 * of the signed-in user 1001. This makes notices land in state that belongs to this test. The
 * notice is dispatched before the activity is built, so the page finds it when it loads. Replies
 * are checked against a MockWebServer that answers PostComment with an empty response_status.
 */
package com.quavovo.hsing.ui.session;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.db.MessageStore;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ChatInputLayout;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SessionCommentActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // The dispatcher is set before start so the server can answer from the first request on.
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("PostComment", "{\"response_status\":{}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        HSingApplication.activityCount = 1;
        // The notices live in the signed-in user's database; earlier tests left handles to theirs.
        AppFixtures.dropSingleton(DbHelperManager.class, "instance");
        AppFixtures.dropSingleton(MessageStore.class, "instance");
        AppFixtures.dropSingleton(SessionManager.class, "instance");
        // The profile uid matches the uid passed to signIn.
        UserInfoManager.getInstance().updateUserInfo(UserInfo.parseFromJson(new JSONObject("{\"uid\":1001,\"nick\":\"Sue\"}")));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Forces a measure and layout at a fixed 1080x1920 so the RecyclerView creates child views;
     * returns null while nothing is laid out, which is the condition the tests poll on.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    // A comment on the user's work that the IM channel delivers is listed on the comments page; its answer
    // button opens the input bar naming the author, and sending posts the reply to the work (PostComment).
    @Test
    public void commentNoticeIsListedAndAnswered() throws Exception {
        // The notice comes from user 5402 about song 77 and carries answer_id 9. The reply test
        // expects these ids echoed back as toUid, songId and answer_id in PostComment.
        IMEventDispatcher.getInstance().handleServerEvent(new JSONObject()
                .put("method", 2).put("type", 101).put("uid", 5402).put("timestamp", 1700000000000L)
                .put("info", new JSONObject().put("name", "Ann").put("body", "commented").put("song", "Moon")
                        .put("song_id", 77).put("comment", "lovely").put("answer_id", 9).toString()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionCommentActivity.class);
        SessionCommentActivity activity = Robolectric.buildActivity(SessionCommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        AppFixtures.waitUntil(() -> firstRow(list) != null);

        // The answer button on the row opens the input bar aimed at that comment's author.
        firstRow(list).findViewById(R.id.msg_list_item_answer).performClick();
        ChatInputLayout input = activity.findViewById(R.id.chat_bottombar);
        TextView edit = input.editItem.getEditText();
        // The hint combines the answer label with the author name from the notice's info, giving
        // "<label> @Ann:".
        assertEquals(activity.getString(R.string.friends_song_comment_layout_answer) + " @Ann:", edit.getHint().toString());
        edit.setText("thanks");
        input.findViewById(R.id.chat_bottombar_action).performClick();

        // Each asserted parameter traces to the notice: songId from song_id, answer_id unchanged,
        // and toUid from the event's uid rather than its info.
        RecordedRequest request = AppFixtures.takeRequest(server, "PostComment");
        assertEquals("77", AppFixtures.param(request, "songId"));
        assertEquals("thanks", AppFixtures.param(request, "comment"));
        assertEquals("9", AppFixtures.param(request, "answer_id"));
        assertEquals("5402", AppFixtures.param(request, "toUid"));
        // A successful post should show the comment-success toast.
        AppFixtures.waitUntil(() -> activity.getString(R.string.friends_song_operator_comment_success).equals(AppFixtures.latestToast()));
    }

    // A comment whose smiley code lost its closing bracket is listed as written, with nothing repeated.
    @Test
    public void commentWithAnUnclosedSmileyIsListedAsWritten() throws Exception {
        // Same notice as above except the comment ends in an unclosed "[smile=12".
        IMEventDispatcher.getInstance().handleServerEvent(new JSONObject()
                .put("method", 2).put("type", 101).put("uid", 5402).put("timestamp", 1700000000000L)
                .put("info", new JSONObject().put("name", "Ann").put("body", "commented").put("song", "Moon")
                        .put("song_id", 77).put("comment", "so good [smile=12").put("answer_id", 9).toString()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionCommentActivity.class);
        SessionCommentActivity activity = Robolectric.buildActivity(SessionCommentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        AppFixtures.waitUntil(() -> firstRow(list) != null);
        TextView comment = firstRow(list).findViewById(R.id.msg_list_item_comment);
        // Exact equality proves the unclosed code was neither replaced by a smiley nor repeated in
        // the text.
        assertEquals("so good [smile=12", comment.getText().toString());
    }
}
