package com.quavovo.hsing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.utils.SongInfoManager;
import com.valtemex.hsing.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    private static SongFriendsCircleItem work(int id) throws Exception {
        // a work as the feeds load it (they put each work in SongInfoManager's cache)
        SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(
                new JSONObject("{\"id\":" + id + ",\"uid\":2001,\"name\":\"Song " + id + "\"}"));
        SongInfoManager.getInstance().cacheSong(item);
        return item;
    }

    // The player steps through a playlist of works (next / previous) and tells its listeners which work
    // plays; before the first work it says there is no previous song
    @Test
    public void playlistStepsThroughWorks() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        work(1101);
        SongFriendsCircleItem second = work(1102);
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        List<SongFriendsCircleItem> playing = new ArrayList<>();
        service.addPlayerListener(new MediaService.PlayerListener() {
            @Override
            public void onItemPlaying(SongFriendsCircleItem item) {
                playing.add(item);
            }

            @Override
            public void onItemPreparing(SongFriendsCircleItem item) {
            }

            @Override
            public void onItemStopped(SongFriendsCircleItem item) {
            }

            @Override
            public void onPlayStateChanged(boolean paused) {
            }

            @Override
            public void onPlaybackCompleted() {
            }

            @Override
            public void onPlaybackReset() {
            }

            @Override
            public void onPositionUpdate(int position) {
            }

            @Override
            public void onVideoSizeChanged2(int width, int height, int sarNum, int sarDen) {
            }
        });
        service.setPlaylist(new ArrayList<>(Arrays.asList(1101, 1102)));
        service.setPlaylistIndex(0);

        service.playNext(true);
        assertEquals(1, service.getPlaylistIndex());
        assertEquals(second, playing.get(playing.size() - 1));
        assertEquals(second, service.getCurrentItem());

        service.playPrevious();
        assertEquals(0, service.getPlaylistIndex());
        service.playPrevious();
        assertEquals(0, service.getPlaylistIndex());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_pre_song), AppFixtures.latestToast());
    }

    // When the player fails before any of a work has played, a rebuilt player loads the same work again
    @Test
    public void errorAtTheStartLoadsTheWorkIntoTheRebuiltPlayer() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        MediaService service = serviceLoadingWork1101(players);
        ShadowMediaPlayer failed = players.get(players.size() - 1);
        assertNotNull(failed.getDataSource());

        failed.invokeErrorListener(1, 0);
        ShadowMediaPlayer rebuilt = players.get(players.size() - 1);
        assertNotSame(failed, rebuilt);
        assertEquals(failed.getDataSource(), rebuilt.getDataSource());
    }

    // A work paused while it loads and then resumed is heard: the player it starts plays at full volume
    @Test
    public void workPausedWhileLoadingPlaysAloudOnResume() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        MediaService service = serviceLoadingWork1101(players);
        service.setPaused(true);
        shadowOf(Looper.getMainLooper()).idle();     // the player says it is ready
        service.setPaused(false);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isReallyPlaying());
        assertEquals(1.0f, player.getLeftVolume(), 0f);
    }

    // A work whose song the player refuses (an unsupported address) is given up without a crash, and the
    // next work the user picks plays
    @Test
    public void refusedSongLeavesThePlayerForTheNextWork() throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        DataSource good = DataSource.toDataSource("http://localhost/good.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(good)
                ? new ShadowMediaPlayer.MediaInfo(180000, 0) : null);     // the device refuses the other source
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MediaService service = Robolectric.buildService(MediaService.class).create().startCommand(0, 1).get();
        service.setCurrentItem(SongFriendsCircleItem.parseSongFriendsItemFromJson(new JSONObject(
                "{\"id\":1101,\"uid\":2001,\"name\":\"Song 1101\",\"path\":\"ftp://localhost/1101.mp3\"}")));
        service.setCurrentItem(SongFriendsCircleItem.parseSongFriendsItemFromJson(new JSONObject(
                "{\"id\":1102,\"uid\":2001,\"name\":\"Song 1102\",\"path\":\"http://localhost/good.mp3\"}")));
        assertEquals(good, players.get(players.size() - 1).getDataSource());
    }

    // A work played to its end and then dragged to 1:00 is loaded again and plays on from 1:00, not from the start
    @Test
    public void workDraggedAfterItsEndPlaysFromThere() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        MediaService service = serviceLoadingWork1101(players);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));     // loaded, started, played to its end
        service.seekTo(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isReallyPlaying());
        assertEquals(60000, player.getCurrentPositionRaw(), 1000);
    }

    /** A signed-in user's media service loading work 1101 (3 min), with each player it makes added to players. */
    private static MediaService serviceLoadingWork1101(List<ShadowMediaPlayer> players) throws Exception {
        AppFixtures.signIn(1001, "tok");
        HSingApplication.activityCount = 1;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(new JSONObject(
                "{\"id\":1101,\"uid\":2001,\"name\":\"Song 1101\",\"path\":\"http://localhost/1101.mp3\"}"));
        MediaService service = Robolectric.buildService(MediaService.class).create().startCommand(0, 1).get();
        service.setCurrentItem(item);
        return service;
    }
}
