package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.room.kroom.ShadowKRoomJNI;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.KRoomHandler;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKRoomJNI.class)
public class KRoomWrapperActivityTest {
    private static final String ROOM_A = "{\"rid\":5001,\"rname\":\"Room A\",\"room_type\":\"ktv\",\"owner\":2002}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of()));
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true;
        AppFixtures.dropSingleton(KRoomHandler.class, "instance");     // an earlier test's room handler
        KRoomHandler.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // A room card's event 6601 opens the room screen, which builds the room for that room. The room's
    // libGDX gift layer needs OpenGL (none under Robolectric), so the screen is checked once started, before resume.
    @Test
    public void enteringARoomOpensTheRoomScreenForIt() throws Exception {
        Intent intent = AppFixtures.tapRoomCard(ROOM_A);
        assertNotNull(intent);
        assertEquals(KRoomWrapperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5001, ((KRoom) intent.getSerializableExtra("extra_kroom_info")).getRid());

        KRoomWrapperActivity activity = Robolectric.buildActivity(KRoomWrapperActivity.class, intent).create().start().get();
        shadowOf(Looper.getMainLooper()).idle();
        KRoomFragment fragment = KRoomHandler.getInstance().getRoomFragment();
        assertNotNull(fragment);
        assertTrue(fragment.isAdded());
        assertNotNull(activity.findViewById(R.id.kroom_chat_bottombar));
        assertEquals(5001, KRoomHandler.getInstance().getCurrentRoom().getRid());
    }

    // Entering another room from inside one (its card, no mic held) lets the first room go and opens the next.
    @Test
    public void enteringAnotherRoomReleasesTheFirst() throws Exception {
        KRoomWrapperActivity first = Robolectric.buildActivity(KRoomWrapperActivity.class, AppFixtures.tapRoomCard(ROOM_A)).create().start().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.quavovo.hsing.utils.ActivityLauncher.setCurrentActivity(first);    // its resume, which needs OpenGL

        Intent next = AppFixtures.tapRoomCard(ROOM_A.replace("5001", "5002"));
        assertEquals(5002, ((KRoom) next.getSerializableExtra("extra_kroom_info")).getRid());
        assertEquals(null, KRoomHandler.getInstance().getRoomFragment());
    }

    // The room opens with its chat bar and panels hidden, so the first back in a K-room (no mic held) leaves the
    // room through the room client, closes the screen, and the handler lets the room and its page go
    @Test
    public void backLeavesTheRoom() throws Exception {
        KRoomWrapperActivity activity = Robolectric.buildActivity(KRoomWrapperActivity.class, AppFixtures.tapRoomCard(ROOM_A)).create().start().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chat_input_box).getVisibility());
        ShadowKRoomJNI.calls.clear();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, Collections.frequency(ShadowKRoomJNI.calls, "leaveRoom"));
        assertTrue(activity.isFinishing());
        assertEquals(null, KRoomHandler.getInstance().getRoomFragment());
        assertEquals(null, KRoomHandler.getInstance().getCurrentRoom());
    }
}
