package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.LaunchChorusActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UserWorksFragmentTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Issue 41: in the user's own space, the works tab's launched-chorus entry (with the count of launched choruses)
    // opens the launched choruses when touched at its centre on a 1080x1920 screen
    @Test
    public void launchedChorusEntryOpensTheLaunchedChoruses() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GetUserInfo", "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"Me\"}}",
                "GetMySong", "{\"response_status\":{},\"response_data\":[{\"id\":301,\"uid\":1001,\"name\":\"Moon\"}]}",
                "GetSongCount", "{\"response_status\":{},\"response_data\":4}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class);
        intent.putExtra("uid", 1001);
        UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class, intent).setup().visible().get();
        View root = space.getWindow().getDecorView();
        RecyclerView works = root.findViewById(R.id.fragment_user_works_lv);
        AppFixtures.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppFixtures.layOut(root);
            return works.getChildCount() > 1 && AppFixtures.showsText(works.getChildAt(0), "4");
        });
        View entry = root.findViewById(R.id.launch_chorus_layout);
        int[] at = new int[2];
        entry.getLocationOnScreen(at);
        float x = at[0] + entry.getWidth() / 2f, y = at[1] + entry.getHeight() / 2f;
        AppFixtures.press(root, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LaunchChorusActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
    }
}
