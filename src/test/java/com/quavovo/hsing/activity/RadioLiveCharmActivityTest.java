package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.FileUtil;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RadioLiveCharmActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3701, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        // the boards are cached in the download folder (the first test's, which may be gone)
        new File(FileUtil.downloadPath()).mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the board as ScrollLinearLayout's charm bar does for a radio board. */
    private static RadioLiveCharmActivity openDayBoard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadioLiveCharmActivity.class);
        intent.putExtra("select_tab", 0);
        intent.putExtra("extra_type", "radio");
        return Robolectric.buildActivity(RadioLiveCharmActivity.class, intent).setup().get();
    }

    private static void waitForRank(RadioLiveCharmActivity activity, String rank) {
        AppFixtures.waitUntil(() -> {
            TextView shown = activity.findViewById(R.id.rank_number_tv);
            return shown != null && rank.equals(shown.getText().toString());
        });
    }

    // The radio room's charm bar opens the radio charm ranking, which asks the server for the day's board and shows the
    // user's place; a touch on the fourth's row, on a 1080x1920 screen, opens that user's space
    @Test
    public void showsTheDaysRadioCharmBoard() throws Exception {
        answers.put("Radio.CharmRank", "{\"response_status\":{},\"response_data\":{\"rank\":["
                + "{\"uid\":4711,\"nick\":\"Ada\",\"charm\":900},{\"uid\":4712,\"nick\":\"Ben\",\"charm\":300},"
                + "{\"uid\":4715,\"nick\":\"Cy\",\"charm\":200},{\"uid\":4716,\"nick\":\"Di\",\"charm\":100}],"
                + "\"user_rank_precise\":\"17\",\"user_charm\":\"42\"}}");
        RadioLiveCharmActivity activity = openDayBoard();

        RecordedRequest request = AppFixtures.takeRequest(server, "Radio.CharmRank");
        assertEquals("1", AppFixtures.param(request, "type"));
        assertEquals("3701", AppFixtures.param(request, "uid"));
        waitForRank(activity, "17");
        // the server's board is shown, not asked for again
        RecordedRequest next = server.takeRequest(300, TimeUnit.MILLISECONDS);
        assertTrue(next == null || !next.getPath().contains("Radio.CharmRank"));

        AppFixtures.layOut(activity.getWindow().getDecorView());
        View row = ((RecyclerView) activity.findViewById(R.id.charm_rv)).getChildAt(0);
        assertTrue("row " + row.getHeight() + " px high", row.getHeight() < 300);
        AppFixtures.touch(row);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSpaceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4716, opened.getIntExtra("uid", 0));
    }

    // A board seen before shows from the cache at once, and the server is still asked; its error leaves the cached board
    @Test
    public void showsTheCachedBoardWhenTheServerFails() throws Exception {
        // the cache is read only from mounted storage, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        answers.put("Radio.CharmRank", "{\"response_status\":{},\"response_data\":{\"rank\":[{\"uid\":4713,\"nick\":\"Cy\",\"charm\":50}],"
                + "\"user_rank_precise\":\"8\",\"user_charm\":\"5\"}}");
        waitForRank(openDayBoard(), "8");
        AppFixtures.takeRequest(server, "Radio.CharmRank");

        answers.put("Radio.CharmRank", "{\"response_status\":{\"code\":500,\"error\":\"busy\"}}");
        RadioLiveCharmActivity again = openDayBoard();
        waitForRank(again, "8");
        AppFixtures.takeRequest(server, "Radio.CharmRank");
    }
}
