/*
 * Opens ChorusRecommendActivity with its friends tab shown, against a fake server that answers
 * MyMusic.getFriendChorusSong. It checks what the tab shows for an answer with three songs and for
 * one with no song list. Each test sets the dispatcher before building the activity, so the
 * request the page sends on creation already finds its answer. setUp signs in, clears the
 * SongFriendsManager singleton, then starts the server and points the app at it.
 */
package com.quavovo.hsing.ui.songbook;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ChorusRecommendActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        AppFixtures.dropSingleton(SongFriendsManager.class, "instance");     // it holds earlier tests' screens
        server.start();
        // Follows start(), since the server's port is known only once it is running.
        AppFixtures.pointAppAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The chorus section's title (SongbookPagingView) opens the chorus page; its friends tab lists every chorus
    // song of the server's last page.
    @Test
    public void theFriendsTabListsEveryChorusSong() throws Exception {
        // All three songs carry uid 2001, the one user in the answer, and the test expects each of
        // them to be listed.
        server.setDispatcher(AppFixtures.answers(Map.of("MyMusic.getFriendChorusSong", "{\"response_status\":{},\"response_data\":{"
                + "\"user\":[{\"uid\":2001,\"nick\":\"Ann\"}],\"flag\":0,\"song\":[{\"id\":601,\"uid\":2001,\"name\":\"Song A\"},"
                + "{\"id\":602,\"uid\":2001,\"name\":\"Song B\"},{\"id\":603,\"uid\":2001,\"name\":\"Song C\"}]}}")));
        Intent intent = new Intent(HSingApplication.getInstance(), ChorusRecommendActivity.class)
                .putExtra("isHideFriendChorus", false).putExtra("from", 0);
        // visible() attaches the window, so the decor view holds the page's views and can be laid
        // out and searched for text.
        View root = Robolectric.buildActivity(ChorusRecommendActivity.class, intent).setup().visible().get()
                .getWindow().getDecorView();
        // Blocks until the page has asked for the friends' songs, so the wait below starts only
        // once the answer is on its way.
        AppFixtures.takeRequest(server, "MyMusic.getFriendChorusSong");
        // layOut forces a layout pass before each check, since list rows are only created during
        // layout; Song C, the last of the three, is the one waited on.
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), "Song C"));
        // Once Song C is shown, the first two must be there as well, so all three songs of the
        // answer are listed.
        assertTrue(AppFixtures.containsText(root, "Song A") && AppFixtures.containsText(root, "Song B"));
    }

    // The friends tab of a user whose friends have sung no chorus (the answer carries no song list) says so.
    @Test
    public void theFriendsTabWithoutChorusSongsSaysSo() throws Exception {
        // The answer has a flag but no song key, which is the empty case.
        server.setDispatcher(AppFixtures.answers(Map.of("MyMusic.getFriendChorusSong",
                "{\"response_status\":{},\"response_data\":{\"flag\":0}}")));
        Intent intent = new Intent(HSingApplication.getInstance(), ChorusRecommendActivity.class)
                .putExtra("isHideFriendChorus", false).putExtra("from", 0);
        View root = Robolectric.buildActivity(ChorusRecommendActivity.class, intent).setup().visible().get()
                .getWindow().getDecorView();
        AppFixtures.takeRequest(server, "MyMusic.getFriendChorusSong");
        // Read from the app's resources so the check follows the app's own wording.
        String none = HSingApplication.getInstance().getString(R.string.no_friends);
        AppFixtures.waitUntil(() -> AppFixtures.containsText(AppFixtures.layOut(root), none));
    }
}
