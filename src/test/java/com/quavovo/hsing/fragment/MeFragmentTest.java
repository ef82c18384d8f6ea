package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.FansListActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("GetMyselfInfo",
                "{\"response_status\":{},\"response_data\":{\"uid\":1001,\"nick\":\"Sue\",\"focusNum\":7,\"fansNum\":12,"
                        + "\"isVip\":0,\"vipLevel\":2,\"vipExp\":600}}")));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        AppFixtures.forgetEventListeners();
        HSingApplication.activityCount = 1;
        // What the process start does on a device: the Facebook SDK's init provider (MainActivity's pages share).
        FacebookSdk.setApplicationId("000000");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.valtemex.hsing.FacebookInitProvider");
        // Frames run only when a test lets time pass: the home page's guide bubble bounces forever, and idling
        // through its frames would never end.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);     // the next test's frames run again
        server.shutdown();
    }

    private static Intent clicked(MainActivity activity, View row) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.clearNextStartedActivities();     // the screens that the start opened
        row.performClick();
        return shadow.getNextStartedActivity();
    }

    // The Me tab shows the user's own info from the server (nick, follow and fan counts, VIP level and the points to
    // the next); a user without VIP gets the VIP centre row, which opens the member page; the fans row opens the fans list.
    @Test
    public void meTabShowsOwnInfoAndOpensItsRows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onTabClick(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MeFragment me = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = (MeFragment) f;
            }
        }
        View page = me.getView();
        TextView fans = page.findViewById(R.id.fragment_me_fans);
        // The start floods the request pool; a request that it turns away is handed in again 2 s later on the main
        // looper, so the clock has to move while the answers come in.
        AppFixtures.waitUntil(() -> "12".contentEquals(fans.getText()), Duration.ofMillis(200));
        AppFixtures.takeRequest(server, "GetMyselfInfo");
        assertEquals("12", fans.getText().toString());
        assertEquals("7", ((TextView) page.findViewById(R.id.fragment_me_focus)).getText().toString());
        assertEquals("V2", ((TextView) page.findViewById(R.id.tvCurLevel)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tvNeedPoint)).getText().toString().contains("300"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_vip_center).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.cl_vip_member_center).getVisibility());

        Intent vip = clicked(activity, page.findViewById(R.id.cl_vip_center));
        assertEquals(BaseWebViewActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(UrlConfig.memberUrl, vip.getStringExtra("base_webview_url"));
        Intent fansList = clicked(activity, page.findViewById(R.id.fragment_me_fans_ll));
        assertEquals(FansListActivity.class.getName(), fansList.getComponent().getClassName());
        assertEquals(2, fansList.getIntExtra("extra_query_type", 0));
    }
}
