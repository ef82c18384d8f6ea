package com.quavovo.hsing.room.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.live.ShadowLiveRoomJNI;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.ui.LiveMySongFragment;
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.testing.AppFixtures;
import com.quavovo.hsing.ui.songbook.SongLibraryFragment;
import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.FragmentLiveMySongBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveChoseSongDialogTest {
    private FragmentActivity room;
    private LiveChoseSongDialog dialog;

    @Before
    public void setUp() {
        AppFixtures.signIn(5001, "tok");
        HSingApplication.activityCount = 1;
        ShadowLiveRoomJNI.reset();
        ShadowLiveRoomJNI.join(5001, "Mia", 5001, "Mia");
    }

    @After
    public void tearDown() {
        LiveRoomService.instance.release();
        ShadowLiveRoomJNI.reset();
    }

    // A song picked from the library joins "my songs" in the music panel; "play" plays the list and turns into "stop"
    @Test
    public void picksAndPlaysSong() {
        FragmentLiveMySongBinding panel = openMySongs();
        // what the library's "add" does (SongbookFragment on event 6154)
        LiveMusicViewModel music = music();
        music.addSong(song(901, "Moon River"), false);
        AppFixtures.waitUntil(() -> panel.tvPlay.getVisibility() == View.VISIBLE && panel.rvMySong.getAdapter().getItemCount() == 1);

        panel.tvPlay.performClick();
        assertTrue(music.isPlaying().getValue());
        assertEquals(901, music.getCurrentSong().getValue().getSongId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stop_play), panel.tvPlay.getText().toString());
    }

    // Two songs ordered from "Hot recommend" (a downloaded song's order plays it, event 6153) are both rows of
    // "Live my song list"; a touch on the second plays it and a touch on the first's cancel takes it off the list.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void orderedSongsAreRowsThatPlayAndCancel() throws Exception {
        FragmentLiveMySongBinding panel = openMySongs();
        music().addSong(song(901, "Moon River"), true);
        music().addSong(song(902, "Blue Sky"), true);
        View root = dialog.getDialog().getWindow().getDecorView();
        AppFixtures.tap(root, AppFixtures.textView(root, RuntimeEnvironment.getApplication().getString(R.string.live_my_song_list)));
        Canvas screen = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        AppFixtures.waitUntil(() -> {       // frames drawn until the pager has slid to the page: both rows on it
            AppFixtures.layOut(root).draw(screen);
            return panel.rvMySong.getChildCount() == 2 && panel.getRoot().getLeft() == ((View) panel.getRoot().getParent()).getScrollX();
        });
        AppFixtures.tap(root, AppFixtures.textView(panel.getRoot(), "Blue Sky"));
        assertEquals(902, music().getCurrentSong().getValue().getSongId());
        AppFixtures.tap(root, panel.rvMySong.getChildAt(0).findViewById(R.id.ivCancel));
        assertEquals(1, music().getPlaylist().getValue().size());
        assertEquals(902, music().getPlaylist().getValue().get(0).getSongId());
    }

    // The song library page keeps one songbook when its view is made again (as when it comes back from a back stack)
    @Test
    public void theLibraryKeepsOneSongbookWhenItsViewIsMadeAgain() {
        openMySongs();
        Fragment library = null;
        for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (page instanceof SongLibraryFragment) {
                library = page;
            }
        }
        dialog.getChildFragmentManager().beginTransaction().detach(library).commitNow();
        dialog.getChildFragmentManager().beginTransaction().attach(library).commitNow();
        assertEquals(1, library.getChildFragmentManager().getFragments().size());
    }

    /** The live bottom bar's music button (LiveBottomView) posts the song panel; its "my songs" page, once empty. */
    private FragmentLiveMySongBinding openMySongs() {
        room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveRoomService.instance.init();
        new LiveDialogHelper(room);
        new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveRoomResultViewModel.class)
                .postResult(LiveDialogHelper.Companion.getChooseSongType());
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveChoseSongDialog") != null);
        dialog = (LiveChoseSongDialog) room.getSupportFragmentManager().findFragmentByTag("LiveChoseSongDialog");
        LiveMySongFragment mySongs = null;
        for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (page instanceof LiveMySongFragment) {
                mySongs = (LiveMySongFragment) page;
            }
        }
        FragmentLiveMySongBinding panel = DataBindingUtil.getBinding(mySongs.getView());
        AppFixtures.waitUntil(() -> panel.tvPlay.getVisibility() == View.GONE);
        return panel;
    }

    private static LiveMusicViewModel music() {
        return new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveMusicViewModel.class);
    }

    private static Song song(int id, String name) {
        Song song = new Song();
        song.setSongId(id);
        song.setSongName(name);
        return song;
    }
}
