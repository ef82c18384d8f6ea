/*
 * Starts the main screen as it opens after a login, against a mock server with no prepared answers
 * and with user 1001 signed in. It then checks the page the screen opens on, the bottom tab
 * switching and the Songs search menu item. The test stores its controller in a field, so tearDown
 * can dismiss every shown dialog and end the screen before the server shuts down.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.MeFragment;
import com.quavovo.hsing.fragment.NewMsgListFragment;
import com.quavovo.hsing.fragment.NewRecomFragment;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.recorded.SearchActivity;
import com.quavovo.hsing.ui.songbook.SongLibraryHomeFragment;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Each test must assign it, because tearDown ends it unconditionally.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(new HashMap<>()));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.startFacebookSdk();
    }

    @After
    public void tearDown() throws Exception {
        // the user leaves the app: the screen and the dialogs it opened (a check-in dialog is one at a time,
        // app-wide) end before the next test
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * Looks up the adapter's item for the pager's current position; the test compares only its
     * type.
     */
    private static Object currentPage(ViewPager pager) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    // After login the main screen opens on the home page (Recommend); the bottom tabs switch to Songs,
    // Messages and Me, and the Songs toolbar search opens the song search.
    @Test
    public void mainScreenStartsAndTabsSwitch() throws Exception {
        // as StartActivity opens it on event 120 (login done)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("extra_is_show_ad", true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Runs the work posted to the main looper during start-up before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        assertTrue(currentPage(pager) instanceof NewRecomFragment);

        ViewGroup tabs = activity.findViewById(R.id.activity_main_bottom_tab).findViewById(R.id.tab_layout_id);
        // The tab bar holds five children; the clicks below use indexes 4, 3 and 2 for Me,
        // Messages and Songs.
        assertEquals(5, tabs.getChildCount());
        tabs.getChildAt(4).performClick();
        // Only the first switch idles the looper; the next two are checked straight after their
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentPage(pager) instanceof MeFragment);
        tabs.getChildAt(3).performClick();
        assertTrue(currentPage(pager) instanceof NewMsgListFragment);
        tabs.getChildAt(2).performClick();
        assertTrue(currentPage(pager) instanceof SongLibraryHomeFragment);

        // The menu handler is called directly with the item id instead of through a toolbar touch,
        // and it must start SearchActivity.
        activity.onMenuItemClick(R.id.menu_main_search_song_library);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
