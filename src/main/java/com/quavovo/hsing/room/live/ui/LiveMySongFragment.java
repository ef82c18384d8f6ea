/*
 * Shows the user's song queue in a live room and controls its playback through a
 * LiveMusicViewModel. The model is taken from the live room service's view model owner, so it
 * shares state with any other screen using that owner. onCreateView inflates the view, then
 * onActivityCreated builds the adapter before subscribing observers, because every observer calls
 * the adapter. The playlist, play-state and playing-flag observers redraw rows and switch the play
 * button's text and the empty view. Row taps, cancel taps and the play button all become calls on
 * the view model.
 */
package com.quavovo.hsing.room.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.FragmentLiveMySongBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.live.adapter.MySongAdapter;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.CustomToast;

public class LiveMySongFragment extends Fragment implements View.OnClickListener{
    private MySongAdapter songAdapter;
    private FragmentLiveMySongBinding binding;

    private LiveMusicViewModel viewModel;

    /**
     * Observers use the view lifecycle owner, so they stop when the view is destroyed and a
     * recreated view registers fresh ones.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner())
                .get(LiveMusicViewModel.class);
        viewModel.getPlaylist().observe(getViewLifecycleOwner(), songs -> {
            songAdapter.setSongs(songs);
            // An empty playlist hides the play button and shows the empty view; any song brings
            // both back.
            if (songs.isEmpty()) {
                binding.tvPlay.setVisibility(View.GONE);
                binding.noDataView.showEmpty();
            } else {
                binding.tvPlay.setVisibility(View.VISIBLE);
                binding.noDataView.hideEmpty();
            }
        });
        viewModel.getPlayState().observe(getViewLifecycleOwner(), state -> {
            // The first value of the pair selects the reaction; the second is read and not used.
            int what = state.getFirst().intValue();
            state.getSecond().intValue();
            switch (what) {
                // Codes 710, 711 and 713 only redraw the rows. 714 also shows the play-error
                // toast, 715 uses the narrower playing-changed refresh, and any other code is
                // ignored.
                case 710:
                case 711:
                case 713:
                    songAdapter.notifyDataChanged();
                    break;
                case 714:
                    songAdapter.notifyDataChanged();
                    CustomToast.showPlainText(getActivity(), HSingApplication.getResString(R.string.play_error));
                    break;
                case 715:
                    songAdapter.notifyPlayingChanged();
                    break;
                default:
                    break;
            }
        });
        // Playing shows the stop text and not playing shows the start text; the rows are redrawn
        // either way.
        viewModel.isPlaying().observe(getViewLifecycleOwner(), playing -> {
            if (playing) {
                binding.tvPlay.setText(HSingApplication.getResString(R.string.stop_play));
            } else {
                binding.tvPlay.setText(HSingApplication.getResString(R.string.start_play));
            }
            songAdapter.notifyDataChanged();
        });
    }

    private void initViews() {
        binding.noDataView.setNoDataText(R.string.song_list_empty);
        // Builds the play button's background from white, two dp sizes converted to pixels, and
        // the named color resource.
        BackgroundBuilder.Companion.create(binding.tvPlay).setSolidStroke(0xffffffff, ScreenUtil.dpToPx(13), ScreenUtil.dpToPx(1), HSingApplication.getResColor(R.color.color_fc3a3a));
        binding.rvMySong.setHasFixedSize(true);
        // With no item animator, the full redraws triggered by the observers don't animate each
        // change.
        binding.rvMySong.setItemAnimator(null);
        songAdapter = new MySongAdapter();
        // Only the cancel icon removes a song; other action views do nothing. Both listeners
        // return null as their required result.
        songAdapter.setSongActionListener((it, song) -> {
            if (it.getId() == R.id.ivCancel) {
                viewModel.removeSong(song);
            }
            return null;
        });
        songAdapter.setSongClickListener(song -> {
            // A row tap asks the model to toggle that song, passing true.
            viewModel.togglePlay(song, true);
            return null;
        });
        binding.rvMySong.setAdapter(songAdapter);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because it creates songAdapter, which the observers use.
        this.initViews();
        this.observeViewModel();
        this.binding.setLifecycleOwner(this);
        this.binding.setClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        binding = ((FragmentLiveMySongBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_live_my_song, container, false));
        return this.binding.getRoot();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(view.getId() == R.id.tvPlay) {
            boolean isPlaying = (boolean) viewModel.isPlaying().getValue();
            Song song = viewModel.getCurrentSong().getValue();
            // While playing, the button stops playback by clearing the current song. While
            // stopped, it resumes the current song if there is one. With no current song, it shows
            // a toast when the playlist is empty and otherwise starts the next song.
            if (isPlaying) {
                viewModel.clearCurrentSong();
            } else {
                if (song != null) {
                    viewModel.togglePlay(song, true);
                } else if (viewModel.getPlaylist().getValue().isEmpty()) {
                    CustomToast.showPlainText(getActivity(), HSingApplication.getResString(R.string.play_list_empty));
                } else {
                    viewModel.playNext();
                }
            }
        }
        // Analytics tracking runs for every click, including clicks on other views.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
