/*
 * Robolectric tests of the chorus partner screen. A helper builds a chorus item by hand and starts
 * the activity with it as an intent extra: song 500 "Duet", owner uid 2002 with nick "Bo", a lyric
 * URL and a chorus count. One test serves one partner work and checks the request, the owner's
 * nick, the partner row and the intent the join button starts. The other serves an empty partner
 * list and checks which empty message shows.
 */
package com.quavovo.hsing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.utils.UrlConfig;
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
public class PersonWithChorusActivityTest {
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

    /**
     * Only chorusCount varies between callers; it is set on mChorusCount, and with a count of 2
     * and no partner works the expected message is the works-deleted one.
     */
    private static PersonWithChorusActivity open(int chorusCount) {
        SongFriendsCircleItem chorus = new SongFriendsCircleItem();
        chorus.mSong = new Song();
        // SongId 500 is what the partner request must send as chorus_id and what the recording
        // intent's song must carry.
        chorus.mSong.SongId = 500;
        chorus.mSong.songName = "Duet";
        chorus.mUid = 2002;
        chorus.mUserInfo = new UserInfo();
        chorus.mUserInfo.uid = 2002;
        chorus.mUserInfo.nick = "Bo";
        // This lyric URL is expected to reach the recording intent's song as lyricUrl.
        chorus.mChorusLyric = "http://lyrics/500";
        chorus.mChorusCount = chorusCount;
        Intent intent = new Intent(HSingApplication.getInstance(), PersonWithChorusActivity.class);
        intent.putExtra("chorus_list_sign", chorus);        // as a chorus work's "sing" does
        return Robolectric.buildActivity(PersonWithChorusActivity.class, intent).setup().get();
    }

    // A chorus shows who joined it; "chorus" opens the recording screen on that chorus, in chorus mode.
    @Test
    public void partnersAreListedAndTheChorusIsJoined() throws Exception {
        // The one partner work, song 501 by uid 2003, is linked to its user "Cy" by uid.
        server.setDispatcher(AppFixtures.answers(Map.of("GetChorusPartnerList", "{\"response_status\":{},\"response_data\":{"
                + "\"user\":[{\"uid\":2003,\"nick\":\"Cy\"}],\"song\":[{\"id\":501,\"uid\":2003,\"name\":\"Duet\"}]}}")));
        PersonWithChorusActivity activity = open(1);
        assertEquals("500", AppFixtures.param(AppFixtures.takeRequest(server, "GetChorusPartnerList"), "chorus_id"));
        // The owner's nick comes from the intent's item, so it is checked without waiting on the
        // server.
        assertEquals("Bo", ((TextView) activity.findViewById(R.id.person_with_chorus_nick)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.person_with_chorus_recycler_view);
        // RecyclerView creates rows only on layout, so each poll measures and lays out the list
        // again until the first child holds the song row layout.
        AppFixtures.waitUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.song_friends_layout) != null;
        });

        activity.findViewById(R.id.person_with_chorus_join_btn).performClick();
        // The join click must start the recording screen, and the song in its extras is checked
        // against the chorus item.
        Intent sing = shadowOf(HSingApplication.getInstance()).getNextStartedActivity();
        assertEquals(KMusicActivity.class.getName(), sing.getComponent().getClassName());
        Song song = (Song) sing.getSerializableExtra("song");
        assertEquals(500, song.getSongId());
        assertEquals("http://lyrics/500", song.lyricUrl);
        // extra_mode 1 is the value expected for chorus mode; -1 is only the fallback when the
        // extra is missing.
        assertEquals(1, sing.getIntExtra("extra_mode", -1));
        // The chorus uid passed on is the owner's, 2002, not the partner's.
        assertEquals(2002, sing.getIntExtra("extra_chorus_uid", -1));
        // extra_from is the enum's ordinal, so reordering UrlConfig.SongListType changes the
        // expected number.
        assertEquals(UrlConfig.SongListType.PERSON_WITH_CHORUS.ordinal(), sing.getIntExtra("extra_from", -1));
    }

    // With no partner works, the screen tells a chorus nobody joined from one whose works were deleted.
    @Test
    public void noPartnersTellsWhy() throws Exception {
        server.setDispatcher(AppFixtures.answers(Map.of("GetChorusPartnerList",
                "{\"response_status\":{},\"response_data\":{\"user\":[],\"song\":[]}}")));
        // A count of 2 with an empty partner list is the case where joiners existed but their
        // works are gone.
        PersonWithChorusActivity activity = open(2);
        View empty = activity.findViewById(R.id.person_with_chorus_nodata);
        // the empty box shows from inflation on: the reason in it is what the server's answer brings
        AppFixtures.waitUntil(() -> AppFixtures.textView(empty, activity.getString(R.string.person_with_chorus_works_deleted)) != null);
        // Visibility is checked only after the message arrives, once the answer has been handled.
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The list must be hidden while the empty box shows.
        assertEquals(View.GONE, activity.findViewById(R.id.person_with_chorus_recycler_view).getVisibility());
        assertNotNull(AppFixtures.textView(empty, activity.getString(R.string.person_with_chorus_works_deleted)));
    }
}
