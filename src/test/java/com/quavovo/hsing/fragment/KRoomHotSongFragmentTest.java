/*
 * Checks, in a bare FragmentActivity host, how the hot-song page's guide overlay follows the step
 * held by the GuideManager singleton: it shows once the page is added at step 13, hides when the
 * page's visible hint turns false, shows again when the hint turns true, and hides when its close
 * button is tapped. The server is started only so the app has an address to point at; no answers
 * are set for it.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.GuideManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class KRoomHotSongFragmentTest {
    /**
     * Each test instance gets its own server; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        HSingApplication.activityCount = 1;
        AppFixtures.dropSingleton(GuideManager.class, "instance");
    }

    @After
    public void tearDown() throws Exception {
        AppFixtures.dropSingleton(GuideManager.class, "instance");
        server.shutdown();
    }

    // At guide step 13 the hot-song page, once current, shows its guide with the hole; the guide goes when
    // the page stops being current, and when its close button is tapped.
    @Test
    public void theGuideShowsAtStep13AndGoesWhenThePageLeavesOrIsClosed() {
        GuideManager.getInstance().setGiftCounter(12);          // step 13 is the guide's current one
        KRoomHotSongFragment page = new KRoomHotSongFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Runs the work the page posted to the main looper while starting, so the guide's
        // visibility is read after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        View guide = page.getView().findViewById(R.id.guide_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.hollow_out).getVisibility());

        // No looper idle follows this call, so the guide has to be gone as soon as the hint turns
        // false.
        page.setUserVisibleHint(false);
        assertEquals(View.GONE, guide.getVisibility());

        // The counter is set to 12 again before the page becomes current a second time, so the
        // second show does not depend on the counter's value after the hide.
        GuideManager.getInstance().setGiftCounter(12);
        page.setUserVisibleHint(true);
        assertEquals(View.VISIBLE, guide.getVisibility());
        page.getView().findViewById(R.id.close_iv).performClick();
        assertEquals(View.GONE, guide.getVisibility());
    }
}
