/*
 * Drives the feedback screen as a user reaches it from settings, against a local mock server, and
 * checks what it sends and how it reacts to an accepted, an empty or a refused submission. setUp
 * starts the server, points the app at it and signs in, so every request the screen makes lands
 * there. tearDown shuts the server down. openFromSettings clicks the feedback row on a real
 * settings screen and builds the feedback screen from the intent that click started, so the screen
 * gets whatever extras settings puts there. Each test sets its own answer for feedback.addIdea
 * before opening the screen.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FeedbackIdeaActivityTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own server,
     * started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private FeedbackIdeaActivity openFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.activity_setting_feedback_layout).performClick();
        // The click only records the start on the application's shadow. The feedback screen exists
        // only once the next line builds it from this intent.
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackIdeaActivity.class, intent).setup().get();
    }

    // Feedback with a contact goes to the server and the screen closes once it was taken.
    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        // An empty response_status, with no code, is the accepted answer: the test expects the
        // screen to close on it.
        server.setDispatcher(AppFixtures.answers(Map.of("feedback.addIdea", "{\"response_status\":{}}")));
        FeedbackIdeaActivity activity = openFromSettings();
        ((EditText) activity.findViewById(R.id.activity_feedback_idea_content)).setText(" The echo is too loud ");
        ((EditText) activity.findViewById(R.id.activity_feedback_idea_contact)).setText("me@example.com");
        activity.findViewById(R.id.activity_feedback_idea_submit).performClick();
        // The content arrives without the spaces typed around it, so the screen trims the text
        // before sending it.
        RecordedRequest sent = AppFixtures.takeRequest(server, "feedback.addIdea");
        assertEquals("The echo is too loud", AppFixtures.param(sent, "content"));
        assertEquals("me@example.com", AppFixtures.param(sent, "contact"));
        // The answer is handled after the click returns, so the test waits for the screen to close
        // rather than asserting it at once. The toast is read only after that.
        AppFixtures.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback_sent), AppFixtures.latestToast());
    }

    // Empty feedback isn't sent; a refused one shows the server's words and stays open.
    @Test
    public void emptyOrRefusedFeedbackStays() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("feedback.addIdea",
                "{\"response_status\":{\"code\":3,\"error\":\"Too often\"}}")));
        FeedbackIdeaActivity activity = openFromSettings();
        // With no content typed, the click only shows the hint toast and sends nothing; otherwise
        // the request taken below would not be the one carrying More songs.
        activity.findViewById(R.id.activity_feedback_idea_submit).performClick();
        assertEquals(activity.getString(R.string.feedback_content_hint), AppFixtures.latestToast());

        ((EditText) activity.findViewById(R.id.activity_feedback_idea_content)).setText("More songs");
        activity.findViewById(R.id.activity_feedback_idea_submit).performClick();
        assertEquals("More songs", AppFixtures.param(AppFixtures.takeRequest(server, "feedback.addIdea"), "content"));
        // The refusal's error text is shown as the toast word for word. Waiting for it also makes
        // sure the answer was handled before the test checks that the screen stayed open.
        AppFixtures.waitUntil(() -> "Too often".equals(AppFixtures.latestToast()));
        assertFalse(activity.isFinishing());
    }
}
