package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.UserInfoManager;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineRecordActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;     // the launcher ran (StartActivity counts itself)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // J46: Me → collection lists the collected songs; "cancel collect" on one removes it from the collection.
    @Test
    public void collectedSongsAreListedAndOneIsRemoved() throws Exception {
        UserInfo singer = new UserInfo();
        singer.uid = 2002;
        singer.nick = "Bo";
        UserInfoManager.getInstance().updateUserInfo(singer);
        server.setDispatcher(AppFixtures.answers(Map.of(
                "getMyCollectSongs", "{\"response_status\":{},\"response_data\":{\"total\":1,"
                        + "\"list\":[{\"id\":301,\"uid\":2002,\"name\":\"Moon\"}]}}",
                "delCollectSong", "{\"response_status\":{},\"response_data\":true}")));
        OnlineRecordActivity activity = Robolectric.buildActivity(OnlineRecordActivity.class).setup().get();
        assertEquals("0", AppFixtures.param(AppFixtures.takeRequest(server, "getMyCollectSongs"), "page"));

        RecyclerView list = activity.findViewById(R.id.activity_online_record_lv);
        AppFixtures.waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.song_friends_other) != null;
        });
        list.getChildAt(0).findViewById(R.id.song_friends_other).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_dialog_bottom_ok).performClick();
        assertEquals("301", AppFixtures.param(AppFixtures.takeRequest(server, "delCollectSong"), "songId"));
        View noData = activity.findViewById(R.id.no_data_view);
        AppFixtures.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
    }
}
