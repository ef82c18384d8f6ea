/*
 * Exercises the song page opened by accompaniment id 77 against a MockWebServer. GetMusicInfo
 * loads the song, and the sing button either starts KMusicActivity directly or, for a VIP song,
 * goes through MyMusic.checkPermission, a VipDialog and a coin purchase. SONG is a reply template
 * whose vip field is filled by String.format: 0 for a free song, 1 for a VIP one.
 * openByAccompanyId installs the answers, builds the page, checks the request and waits until the
 * song name shows, so each test starts from a loaded page. setSelf sets the signed-in user's coin
 * balance.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.VipDialog;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {
    private static final String SONG = "{\"response_status\":{},\"response_data\":{\"id\":77,\"name\":\"Moon\","
            + "\"artist\":\"Ann\",\"music\":\"http://songs/77.mp3\",\"vip\":%d}}";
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

    private SongActivity openByAccompanyId(Map<String, String> answers) throws Exception {
        server.setDispatcher(AppFixtures.answers(answers));
        Intent intent = new Intent(HSingApplication.getInstance(), SongActivity.class);
        intent.putExtra("accompany_id", 77);        // as app://accid and the web page's songid: do
        SongActivity activity = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        // The int extra is expected to arrive at the server as the musicId parameter "77".
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "GetMusicInfo"), "musicId"));
        TextView name = activity.findViewById(R.id.activity_song_name_tv);
        // contentEquals compares straight against the TextView's CharSequence.
        AppFixtures.waitUntil(() -> "Moon".contentEquals(name.getText()));
        return activity;
    }

    private static void setSelf(int balance) {
        // Only uid and balance are set; the other fields keep the defaults of a new UserInfo.
        UserInfo me = new UserInfo();
        me.uid = 1001;
        me.balance = balance;
        UserInfoManager.getInstance().updateUserInfo(me);
    }

    // A song page loaded by its id shows the song; "sing" opens the recording screen with it.
    @Test
    public void songPageLoadsTheSongAndSings() throws Exception {
        SongActivity activity = openByAccompanyId(Map.of("GetMusicInfo", String.format(SONG, 0)));
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.activity_song_singer_tv)).getText().toString());

        activity.findViewById(R.id.activity_song_state_tv).performClick();
        Intent sing = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(KMusicActivity.class.getName(), sing.getComponent().getClassName());
        // The intent carries the loaded Song as a serializable extra, whose id must match the
        // reply.
        assertEquals(77, ((Song) sing.getSerializableExtra("song")).getSongId());
        // extra_from holds the ordinal of SongListType.SONG_INFO, so reordering that enum changes
        // the expected value.
        assertEquals(UrlConfig.SongListType.SONG_INFO.ordinal(), sing.getIntExtra("extra_from", -1));
    }

    // A VIP song the user may not sing offers the VIP dialog; paying with coins buys it and sings.
    @Test
    public void aVipSongIsBoughtWithCoinsThenSung() throws Exception {
        setSelf(50);
        Map<String, String> answers = new HashMap<>();
        answers.put("GetMusicInfo", String.format(SONG, 1));
        // permission 0 is the reply under which the VIP dialog is expected to appear.
        answers.put("MyMusic.checkPermission", "{\"response_status\":{},\"response_data\":{\"permission\":0}}");
        // remain 40 is the balance after buying; the last assertion expects it to replace the 50
        // set above.
        answers.put("MyMusic.buyMusic", "{\"response_status\":{},\"response_data\":{\"msg\":\"success\",\"remain\":40}}");
        SongActivity activity = openByAccompanyId(answers);

        activity.findViewById(R.id.activity_song_state_tv).performClick();
        assertEquals("77", AppFixtures.param(AppFixtures.takeRequest(server, "MyMusic.checkPermission"), "musicid"));
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VipDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_accompany_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.rc_dialog_bottom_ok).performClick();
        RecordedRequest buy = AppFixtures.takeRequest(server, "MyMusic.buyMusic");
        // A purchase made from the confirm dialog is expected to send type 1.
        assertEquals("1", AppFixtures.param(buy, "type"));

        // The recording screen starts after the buy reply is handled, so the test polls until an
        // intent is queued.
        AppFixtures.waitUntil(() -> shadowOf(HSingApplication.getInstance()).peekNextStartedActivity() != null);
        Intent sing = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(KMusicActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals(40, UserInfoManager.getInstance().getSelfUserInfo().balance);
    }

    // With 10 coins or fewer the paywall stays: the user is sent to top up, nothing is bought.
    @Test
    public void tooFewCoinsLeadToTheTopUpDialog() throws Exception {
        // A balance of 10 must still count as too few coins for buying.
        setSelf(10);
        Map<String, String> answers = new HashMap<>();
        answers.put("GetMusicInfo", String.format(SONG, 1));
        answers.put("MyMusic.checkPermission", "{\"response_status\":{},\"response_data\":{\"permission\":0}}");
        // No buyMusic answer is installed here; the flow must stop at the notice before any
        // purchase.
        SongActivity activity = openByAccompanyId(answers);

        activity.findViewById(R.id.activity_song_state_tv).performClick();
        AppFixtures.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VipDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_accompany_tv).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
        assertEquals(activity.getString(R.string.coin_not_enough), message.getText().toString());
        // No activity may have been started, neither the recording screen nor anything else.
        assertTrue(shadowOf(HSingApplication.getInstance()).peekNextStartedActivity() == null);
    }
}
