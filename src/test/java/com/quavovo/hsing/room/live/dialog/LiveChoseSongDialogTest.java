package com.quavovo.hsing.room.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveRoomJNI.class)
public class LiveChoseSongDialogTest {
    private FragmentActivity room;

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

    // J84: a song picked from the library joins "my songs" in the music panel; "play" plays the list and turns into "stop"
    @Test
    public void picksAndPlaysSong() {
        room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveRoomService.instance.init();
        new LiveDialogHelper(room);
        // the live bottom bar's music button (LiveBottomView) posts the song panel
        new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveRoomResultViewModel.class)
                .postResult(LiveDialogHelper.Companion.getChooseSongType());
        AppFixtures.waitUntil(() -> room.getSupportFragmentManager().findFragmentByTag("LiveChoseSongDialog") != null);
        LiveChoseSongDialog dialog = (LiveChoseSongDialog) room.getSupportFragmentManager().findFragmentByTag("LiveChoseSongDialog");
        LiveMySongFragment mySongs = null;
        for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (page instanceof LiveMySongFragment) {
                mySongs = (LiveMySongFragment) page;
            }
        }
        FragmentLiveMySongBinding panel = DataBindingUtil.getBinding(mySongs.getView());
        AppFixtures.waitUntil(() -> panel.tvPlay.getVisibility() == View.GONE);

        Song song = new Song();
        song.setSongId(901);
        song.setSongName("Moon River");
        // what the library's "add" does (SongbookFragment on event 6154)
        LiveMusicViewModel music = new ViewModelProvider(LiveRoomService.instance.getViewModelOwner()).get(LiveMusicViewModel.class);
        music.addSong(song, false);
        AppFixtures.waitUntil(() -> panel.tvPlay.getVisibility() == View.VISIBLE && panel.rvMySong.getAdapter().getItemCount() == 1);

        panel.tvPlay.performClick();
        assertTrue(music.isPlaying().getValue());
        assertEquals(901, music.getCurrentSong().getValue().getSongId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stop_play), panel.tvPlay.getText().toString());
    }
}
