/*
 * Follows an app link into the singing competition's rating screen and checks that the song the
 * screen fetches is played by the media service. The DeviceMediaPlayer shadow, together with the
 * media info provider set in setUp, gives every source a length of 180000 ms, so the player can
 * prepare the work served by the mock server. The test builds a page in front, starts the media
 * service, follows the link, builds the started screen from the recorded intent, and then waits
 * for the service's current item.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.testing.DeviceMediaPlayer;
import com.valtemex.hsing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaPlayer.class)
public class GoodVoiceRateActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppFixtures.pointAppAt(server);
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));   // each work: 3 minutes
        // Drops the event listeners that earlier tests' screens left behind.
        AppFixtures.forgetEventListeners();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // app://goodvoicerate opens the competition's rating, which asks for the current game and a song to rate, and
    // plays that song through the player service.
    @Test
    public void ratingPlaysTheCompetitionSong() throws Exception {
        // The song's path points back at the mock server, so the player fetches the work from
        // there.
        String song = "http://" + server.getHostName() + ":" + server.getPort() + "/works/901.mp3";
        server.setDispatcher(AppFixtures.answers(Map.of(
                "GoodVoice.GetCurrentGameInfo", "{\"response_status\":{},\"response_data\":{\"id\":31,\"title\":\"Spring\",\"num_players\":12}}",
                "GoodVoice.ListenSong", "{\"response_status\":{},\"response_data\":{\"song_info\":"
                        + "{\"id\":901,\"uid\":2001,\"name\":\"River\",\"path\":\"" + song + "\"}}}")));
        Robolectric.buildActivity(AppCompatActivity.class).setup();     // the app is in front: a page with the link
        // The service runs before the link is followed, because the test reads its current item
        // once the screen has asked for the song.
        MediaService service = AppFixtures.runStartedMediaService();
        Banner.goToAppUrl("app://goodvoicerate", false);
        Intent intent = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(GoodVoiceRateActivity.class.getName(), intent.getComponent().getClassName());
        GoodVoiceRateActivity rating = Robolectric.buildActivity(GoodVoiceRateActivity.class, intent).setup().get();

        // The game id 31 from GetCurrentGameInfo comes back as game_id, so that answer is used
        // before ListenSong goes out.
        assertEquals("31", AppFixtures.param(AppFixtures.takeRequest(server, "GoodVoice.ListenSong"), "game_id"));
        AppFixtures.waitUntil(() -> service.getCurrentItem() != null);
        assertEquals(901, service.getCurrentItem().mSong.getSongId());
        assertEquals("River", ((TextView) rating.findViewById(R.id.activity_good_voice_rate_song_tv)).getText().toString());
        // The song plays on its own, and the playlist stays empty.
        assertTrue(service.getPlaylistRef().isEmpty());
    }
}
