/*
 * Live-room song panel that inflates its layout, embeds an AccompanyFragment and opens a
 * SearchSongFragment from the search button. It listens on the app EventBus for types 6153 and
 * 6154 and passes each carried Song to a LiveMusicViewModel owned by the live room service. It
 * registers when the activity is created and unregisters in onDestroyView. Clicks are locked for
 * one second after each accepted click.
 */
package com.quavovo.hsing.room.live.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.ActionButtonBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.activity.SearchSongFragment;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.AccompanyFragment;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.ToastUtil;

public class LiveHotSongFragment extends Fragment implements View.OnClickListener, EventBus.EventListener {

    /**
     * Set in onCreateView; onActivityCreated depends on it being non-null.
     */
    private ActionButtonBinding binding;

    /**
     * Created lazily on the first search click and reused afterwards, with its search type reset
     * each time.
     */
    private SearchSongFragment searchFragment;
    /**
     * ViewModel shared through the live room's owner.
     */
    private LiveMusicViewModel viewModel = new ViewModelProvider(
            LiveRoomService.Companion.getInstance().getViewModelOwner())
            .get(LiveMusicViewModel.class);

    /**
     * Also styles the centre view with a 16 dp rounded light-grey fill before adding the child
     * fragment into rootLayout.
     */
    private void addAccompanyFragment() {
        BackgroundBuilder.factory.create(binding.tvCenterDrawable)
                .setSolidColor(Color.parseColor("#FFF0F0F0"), ScreenUtil.dpToPx(16.0F));
        AccompanyFragment fragment = new AccompanyFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("extra_from_type", 6);
        fragment.setArguments(bundle);

        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(binding.rootLayout.getId(), fragment);
        // commitAllowingStateLoss lets the add go through even after state is saved, at the cost
        // of the add being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        int eventId = event.type;
        // 6153 adds the song and shows a toast; 6154 is handled without one
        if (eventId == 6153 || eventId == 6154) {
            // Assumes the event data is a Song; any other payload throws ClassCastException.
            Song song = (Song) event.data;
            // The flag is true only for 6153, the same case that shows the toast.
            viewModel.addSong(song, eventId == 6153);
            if (eventId == 6153) {
                ToastUtil.showStringById(getActivity(), R.string.already_add);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Routes the layout's data-binding click handlers to onClick.
        binding.setClickListener(this);
        addAccompanyFragment();

        // Pairs with unregister in onDestroyView, so each recreated view registers again.
        EventBus.getInstance().register(this, 6153, 6154);
    }

    // Blocks repeated clicks until the reset task runs
    private boolean canClick = true;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // While locked, a click is only tracked and does nothing else.
        if (!canClick) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        canClick = false;
        int id = v.getId();
        // Only the search button acts, but any accepted click still starts the one-second lockout.
        if (id == R.id.tv_kroom_search_songlist) {
            if (searchFragment == null) {
                searchFragment = new SearchSongFragment();
            }
            searchFragment.setSearchType(6);
            searchFragment.show(getChildFragmentManager(), "SearchSongFragment");
        }
        // With a click at 0 ms, a second click at 500 ms is ignored and clicks work again from
        // 1000 ms.
        getView().postDelayed(clickResetTask, 1000L);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    Runnable clickResetTask = () -> canClick = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_live_room_hot_song,
                container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
