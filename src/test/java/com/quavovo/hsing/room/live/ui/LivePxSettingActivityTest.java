/*
 * Robolectric tests for the live resolution picker. open starts it with the saved resolution as an
 * enum ordinal under the type extra. Picking a panel sends Live.setLiveResolution; on success the
 * screen finishes with the chosen label and type as its result, and on refusal it stays with a
 * toast of the server's error text.
 */
package com.quavovo.hsing.room.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.databinding.DataBindingUtil;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.LiveSnapshotDir.SnapshotResolution;
import com.quavovo.hsing.testing.AppFixtures;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.PanelFourBinding;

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
public class LivePxSettingActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3702, "tok");
        HSingApplication.activityCount = 1;
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Live settings → resolution, opened with the saved resolution (LiveSettingActivity passes "type"). */
    private LivePxSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePxSettingActivity.class)
                .putExtra("type", SnapshotResolution.PX360.ordinal());
        return Robolectric.buildActivity(LivePxSettingActivity.class, intent).setup().get();
    }

    // Picking 540p saves it on the server and hands the label and type back to the settings screen
    @Test
    public void savesPickedResolution() throws Exception {
        answers.put("Live.setLiveResolution", "{\"response_status\":{},\"response_data\":{\"success\":true}}");
        LivePxSettingActivity activity = open();
        PanelFourBinding panels = DataBindingUtil.getBinding(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The third panel is the 540p choice, and its request carries PX540's ordinal as
        // live_resolution.
        panels.panelThree.performClick();
        assertEquals(String.valueOf(SnapshotResolution.PX540.ordinal()),
                AppFixtures.param(AppFixtures.takeRequest(server, "Live.setLiveResolution"), "live_resolution"));
        // The screen closes itself only after the server accepts, so this wait also covers the
        // response.
        AppFixtures.waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // The settings screen gets result code 1, with the px label string and the type ordinal as
        // extras.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.px_540), result.getStringExtra("px"));
        assertEquals(SnapshotResolution.PX540.ordinal(), result.getIntExtra("type", -1));
    }

    // A refused change stays on the screen with the server's words
    @Test
    public void refusedChangeStays() throws Exception {
        answers.put("Live.setLiveResolution", "{\"response_status\":{\"code\":4,\"error\":\"Not allowed\"}}");
        LivePxSettingActivity activity = open();
        PanelFourBinding panels = DataBindingUtil.getBinding(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The refusal's error text becomes the toast.
        panels.panelFour.performClick();
        AppFixtures.waitUntil(() -> "Not allowed".equals(AppFixtures.latestToast()));
        // After a refusal the screen does not finish, so no result is handed back.
        assertFalse(activity.isFinishing());
    }
}
