/*
 * Checks the song list's queue page inside a room that a shadowed native client has entered. setUp
 * signs in user 1001, points the app at a MockWebServer, clears the room handler's singleton and
 * starts the room modules, then enters room 5001 as that user with a profile. The test adds the
 * page to a bare activity and runs the main looper. It then checks the one native call, the
 * failure toast and the rank request's parameters, and checks that the sing button reaches the
 * listener. tearDown closes any loading dialog and stops the server.
 */
package com.quavovo.hsing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.views.LoadingDialog2;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class OrderedSongFragmentTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppFixtures.forgetEventListeners();
        AppFixtures.allowClicks();
        HSingApplication.activityCount = 1;
        AppFixtures.signIn(1001, "tok");
        server = new MockWebServer();
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // no room state from an earlier test
        RoomModuleHub.getInstance().initModules();     // as the room screen does on entering
        ShadowKRoomJNI.enter("{\"roomId\":5001,\"owner\":2002}", 1001);
        // The profile must be stored after enter, for the uid passed to enter.
        ShadowKRoomJNI.users.put(1001, "{\"uid\":1001,\"nick\":\"me\",\"propers\":{\"room_anchor\":\"0\"}}");
    }

    @After
    public void tearDown() throws Exception {
        AppFixtures.allowClicks();
        // Dismissed through the static call, so a loading dialog left showing by the test does not
        // outlive it.
        LoadingDialog2.dismissLoading();
        server.shutdown();
    }

    // The song list's queue page, opened as the room's song sheet opens it, asks the room client
    // for the mic queue and the server for the top challengers; the native side sends nothing here,
    // so the user is told; its sing button hands the click to the sheet.
    @Test
    public void queuePageSyncsTheQueueAndOpensSinging() throws Exception {
        // A one-slot array lets the lambda count clicks while the local variable stays effectively
        // final.
        int[] singClicks = {0};
        OrderedSongFragment page = new OrderedSongFragment();
        page.setListener(() -> singClicks[0]++);
        Bundle args = new Bundle();
        args.putInt("extra_mic_control", 0);
        args.putInt("extra_live_type", 0);
        args.putInt("extra_my_role", 10);
        args.putInt("EXTRA_PK_MODE", 0);
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Runs the work the page posted while starting, so its native call, request and toast
        // happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The queue sync is the only native call made on opening; equality with a one-element list
        // rules out extra calls.
        assertEquals(List.of("syncMicQueue"), ShadowKRoomJNI.calls);
        assertEquals(HSingApplication.getAppString(R.string.hsing_net_fail), AppFixtures.latestToast());
        RecordedRequest rank = AppFixtures.takeRequest(server, "RoomRank.ChallengeSinger");
        // The room id comes from the roomId 5001 entered in setUp, sent as a string.
        assertEquals("5001", AppFixtures.param(rank, "rid"));
        assertEquals("3", AppFixtures.param(rank, "num"));

        page.getView().findViewById(R.id.order_sing_layout).performClick();
        assertEquals(1, singClicks[0]);
        // The click is only handed on, so the page stays added to its host.
        assertTrue(page.isAdded());
    }
}
