package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ApiConfig;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ClanFragmentTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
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
        server.shutdown();
    }

    /** Opens the KTV tab's clan page, with the server's answer about the user's own clan. */
    private View openClanPage(MainActivity[] opened, String myClan) {
        server.setDispatcher(AppFixtures.answers(Collections.singletonMap("family.getUidFamily", myClan)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onTabClick(1);
        activity.onTabChecked(R.id.ktv_clan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) {
            // the screens that the start opened
        }
        opened[0] = activity;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClanFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no clan page");
    }

    // J101: the clan home shows the user's own clan card from the server; the card opens the clan's space.
    @Test
    public void clanHomeShowsMyClanAndOpensIt() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        View page = openClanPage(activity, "{\"response_status\":{},\"response_data\":{\"fid\":77,\"familyname\":\"Night Owls\"}}");
        TextView name = page.findViewById(R.id.my_clan_name);
        AppFixtures.waitUntil(() -> "Night Owls".contentEquals(name.getText()), Duration.ofMillis(200));    // the start floods the request pool
        assertEquals(View.VISIBLE, page.findViewById(R.id.my_clan_layout).getVisibility());

        page.findViewById(R.id.my_clan_layout).performClick();
        Intent space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClanSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(77, space.getIntExtra("extra_clan_id", 0));
    }

    // J103: a user in no clan gets the create-clan card, whose link opens the create-clan web page.
    @Test
    public void userWithoutClanIsOfferedToCreateOne() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        View page = openClanPage(activity, "{\"response_status\":{},\"response_data\":{\"fid\":0}}");
        TextView offer = page.findViewById(R.id.tv_has_not_clan);
        // the create card shows from inflation on: the offer's link is what the server's answer brings
        AppFixtures.waitUntil(() -> offer.getText() instanceof Spanned
                && ((Spanned) offer.getText()).getSpans(0, offer.getText().length(), ClickableSpan.class).length > 0, Duration.ofMillis(200));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_live_create_clan_room).getVisibility());
        ClickableSpan[] links = ((Spanned) offer.getText()).getSpans(0, offer.getText().length(), ClickableSpan.class);
        links[0].onClick(offer);
        Intent web = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiConfig.createFamilyUrl, web.getStringExtra("base_webview_url"));
    }
}
