package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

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

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ActivityActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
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

    // J29: the events page (Messages -> activities) lists the current events; one without an in-app target opens
    // its web page
    @Test
    public void eventsAreListedAndOneOpensItsPage() throws Exception {
        answers.put("GetActivityList", "{\"response_status\":{},\"response_data\":[{\"name\":\"Duet week\","
                + "\"image\":\"http://img/1.png\",\"link\":\"http://act.localhost/duet.html\"}]}");
        ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        RecordedRequest request = AppFixtures.takeRequest(server, "GetActivityList");
        assertEquals("1", AppFixtures.param(request, "kind"));
        ListView list = activity.findViewById(R.id.activity_activity_lv);
        AppFixtures.waitUntil(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://act.localhost/duet.html", page.getStringExtra("base_webview_url"));
        assertEquals("Duet week", page.getStringExtra("actionbar_title"));
    }
}
