package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.MainActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.FileUtil;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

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
        ShadowChoreographer.setPaused(false);     // the next test's frames run again
        server.shutdown();
    }

    /** Opens the KTV tab's clan page, with the server's answer about the user's own clan. */
    private View openClanPage(MainActivity[] opened, String myClan) {
        return openClanPage(opened, Collections.singletonMap("family.getUidFamily", myClan));
    }

    private View openClanPage(MainActivity[] opened, Map<String, String> answers) {
        server.setDispatcher(AppFixtures.answers(answers));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onTabClick(1);
        activity.onTabChecked(R.id.ktv_clan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity shadow = shadowOf(activity);
        shadow.clearNextStartedActivities();     // the screens that the start opened
        opened[0] = activity;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClanFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no clan page");
    }

    // The clan home shows the user's own clan card from the server; the card opens the clan's space.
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

    // A user in no clan gets the create-clan card, whose link opens the create-clan web page.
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

    /** A touch at the view's centre on the activity's window, laid out at 1080 x 1920, with the time a tap takes. */
    private static void touch(MainActivity activity, View view) {
        AppFixtures.layOut(activity.getWindow().getDecorView());
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        assertTrue(at[1] + view.getHeight() / 2f < 1710);   // above the bottom tabs
        AppFixtures.touch(view);
    }

    // In the clan rank, a touch on a clan's name opens its space, a touch on its Apply sends the application
    // (the row then reads "Applying"), and a touch on the "Rank month" tab turns to the month's rank.
    @Test
    public void rankOpensAndJoinsAClanByTouch() throws Exception {
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("family.getUidFamily", "{\"response_status\":{},\"response_data\":{\"fid\":0}}");
        answers.put("family.getHotFamily", "{\"response_status\":{},\"response_data\":[{\"fid\":100,\"familyname\":\"Night Owls\","
                + "\"levelInfo\":{\"max_member_num\":50}},{\"fid\":101,\"familyname\":\"Larks\",\"levelInfo\":{\"max_member_num\":50}}]}");
        answers.put("family.applyInFamily", "{\"response_status\":{},\"response_data\":{\"result\":1}}");
        MainActivity[] activity = new MainActivity[1];
        View page = openClanPage(activity, answers);
        RecyclerView list = page.findViewById(R.id.clan_rank_rv);
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(activity[0].getWindow().getDecorView()), "Larks"),
                Duration.ofMillis(200));

        touch(activity[0], list.getChildAt(0).findViewById(R.id.clan_item_name));
        Intent space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClanSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(100, space.getIntExtra("extra_clan_id", 0));

        TextView join = list.getChildAt(1).findViewById(R.id.tvJoinStatus);
        touch(activity[0], join);
        assertEquals("101", AppFixtures.param(AppFixtures.takeRequest(server, "family.applyInFamily"), "fid"));
        AppFixtures.waitUntil(() -> activity[0].getString(R.string.clan_applying_member).contentEquals(
                ((TextView) list.getChildAt(1).findViewById(R.id.tvJoinStatus)).getText()), Duration.ofMillis(100));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_layout_id)).getChildAt(0);
        touch(activity[0], tabs.getChildAt(1));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.clan_view_pager)).getCurrentItem());
    }

    // The week's clan rank seen before shows from its cache when the server fails on the next start.
    @Test
    public void weeksRankShowsFromItsCacheWhenTheServerFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the cache lives on mounted storage
        new File(FileUtil.downloadPath()).mkdirs();
        Map<String, String> answers = new LinkedHashMap<>();
        answers.put("family.getUidFamily", "{\"response_status\":{},\"response_data\":{\"fid\":0}}");
        answers.put("family.getHotFamily", "{\"response_status\":{},\"response_data\":[{\"fid\":101,\"familyname\":\"Larks\","
                + "\"levelInfo\":{\"max_member_num\":50}}]}");
        MainActivity[] activity = new MainActivity[1];
        openClanPage(activity, answers);
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(activity[0].getWindow().getDecorView()), "Larks"),
                Duration.ofMillis(200));

        answers.put("family.getHotFamily", "{\"response_status\":{\"code\":500,\"error\":\"busy\"}}");
        openClanPage(activity, answers);
        AppFixtures.waitUntil(() -> AppFixtures.showsText(AppFixtures.layOut(activity[0].getWindow().getDecorView()), "Larks"),
                Duration.ofMillis(200));
    }
}
