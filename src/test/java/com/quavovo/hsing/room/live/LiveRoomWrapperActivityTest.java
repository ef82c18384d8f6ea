package com.quavovo.hsing.room.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.LiveRoomCallbacks;
import com.quavovo.hsing.room.live.bean.LiveEndInfo;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.ui.AudienceLiveEndActivity;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.Constants;
import com.quavovo.hsing.utils.UrlConfig;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import JNI.pack.RoomCallbackType;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveRoomWrapperActivityTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppFixtures.signIn(3501, "tok");
        HSingApplication.activityCount = 1;
        // libGDX's own natives, like the app's, are a device that Robolectric doesn't have
        GdxNativesLoader.disableNativesLoading = true;
        ShadowLiveRoomJNI.calls.clear();
        server.setDispatcher(AppFixtures.answers(answers));
        server.start();
        AppFixtures.pointAppAt(server);
        UrlConfig.anchorHost = server.getHostName();
        Constants.refresh();
    }

    @After
    public void tearDown() throws Exception {
        LiveRoomService.instance.release();
        server.shutdown();
    }

    /** Hands a room client callback to the app as the native layer does (proto callback type 20). */
    static void roomEvent(RoomCallbackType type, String fields) throws Exception {
        JSONObject event = new JSONObject(fields);
        event.put("method", type.ordinal());
        LiveRoomCallbacks.getInstance().dispatchJsonEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the room as LiveRoomEntry does for a viewer. The gift-animation layer is libGDX, which
     * needs an OpenGL ES context before the fragment may resume, so the screen is started, not resumed.
     */
    static ActivityController<LiveRoomWrapperActivity> watch(int anchorUid, int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomWrapperActivity.class);
        intent.putExtra("extra_anchor_info", (java.io.Serializable) null);
        intent.putExtra("extra_start_live", false);
        intent.putExtra("extra_anchor_uid", anchorUid);
        intent.putExtra("extra_from", from);
        ActivityController<LiveRoomWrapperActivity> controller = Robolectric.buildActivity(LiveRoomWrapperActivity.class, intent);
        controller.create().start().postCreate(null);
        return controller;
    }

    // A viewer's join is handed to the room client, the video token is fetched, and the end of the live opens the audience end page
    @Test
    public void watchesLiveUntilItEnds() throws Exception {
        answers.put("Live.getLiveToken", "{\"response_status\":{},\"response_data\":{\"token\":\"t1\",\"channelName\":\"c4801\"}}");
        LiveRoomWrapperActivity activity = watch(4801, 1).get();

        AppFixtures.waitUntil(() -> ShadowLiveRoomJNI.find("JoinRoom") != null);
        assertEquals("JoinRoom 4801 1", ShadowLiveRoomJNI.find("JoinRoom"));
        assertEquals("4801", AppFixtures.param(AppFixtures.takeRequest(server, "Live.getLiveToken"), "anchor"));
        assertNotNull(activity.findViewById(R.id.live_bottom_view));
        assertEquals(View.GONE, activity.findViewById(R.id.lyric).getVisibility());     // no song, no lyric tip

        roomEvent(RoomCallbackType.OnFinishLiveNotify, "{\"opinfo\":{\"uid\":4801,\"nick\":\"Lin\"},\"propers\":{}}");
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudienceLiveEndActivity.class.getName(), end.getComponent().getClassName());
        LiveEndInfo info = end.getParcelableExtra("liveInfo");
        assertEquals("Lin", info.getAnchorNick());
        assertEquals(4801, info.getAnchorUid());
        assertFalse(info.isLiveEnd());
    }

    // A join the room client refuses leaves the viewer outside the room
    @Test
    public void refusedJoinKeepsViewerOut() throws Exception {
        watch(4802, 0);
        AppFixtures.waitUntil(() -> ShadowLiveRoomJNI.find("JoinRoom") != null);

        roomEvent(RoomCallbackType.OnJoinFailed, "{\"roomId\":4802,\"rescode\":404,\"reason\":\"closed\"}");
        assertFalse(LiveRoomEntry.getInstance().isInLiveRoom());
        assertFalse(LiveRoomService.instance.isJoined());
    }
}
