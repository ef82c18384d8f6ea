/*
 * Shows a songbook as a vertical stack of SongbookPagingView sections, one for each album entry in
 * the server's home-page response. refreshData asks MusicRequestManager for the page, and the 9006
 * event brings the JSON that parseSongbookJson splits into sections. Each section's song list is
 * parsed with Gson and checked against SongDao to mark downloaded songs. songbookType, taken from
 * the fragment tag when not set, chooses the request, the catalog type code and whether search is
 * offered. Types 1 and 2 get a search dialog and a RoomManager listener, and type 2 also forwards
 * added songs to the live room's music view model.
 */
package com.quavovo.hsing.ui.songbook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.SearchSongFragment;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.BasicKRoomFragment;
import com.quavovo.hsing.model.ChorusMusicList;
import com.quavovo.hsing.model.SingleMusicList;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.room.live.viewmodel.LiveMusicViewModel;
import com.quavovo.hsing.utils.MusicRequestManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongbookFragment extends BasicKRoomFragment implements EventBus.EventListener, View.OnClickListener {
    RelativeLayout dataLayout;
    HSingTextXView moreCatalogText;
    RelativeLayout moreCatalogLayout;
    LinearLayout pagingContainer;
    DrawableCenterTextView searchSingerText;
    LoadingDialogView loadingView;
    NoDataView2 noDataView;
    private Gson gson;
    /**
     * -1 means not yet set; refreshData then parses the type from the fragment tag.
     */
    private int songbookType = -1;
    /**
     * Debounce flag for the search button, set back to true two seconds after the dialog opens.
     */
    private boolean searchEnabled = true;
    private SearchSongFragment searchFragment;
    /**
     * Section type to open automatically once its paging view is added; -1 by default.
     */
    private int selectedType = -1;
    /**
     * Set when loading or parsing fails, so that onResume retries; cleared on a successful 9006
     * event.
     */
    private boolean needRefresh = false;
    private List<SongbookPagingView> pagingViews;
    private LiveMusicViewModel liveViewModel;
    private View rootView;
    private Runnable enableSearchRunnable;

    /**
     * Adds views in response order and keeps them in a list, so onDestroy can call refreshAdapter
     * on each. When type equals selectedType, a click on the section title is simulated, so the
     * section opens as if the user had tapped it.
     */
    private void addPagingView(List<Song> songs, String name, int type) {
        if(pagingViews == null) {
            pagingViews = new ArrayList<>();
        }
        SongbookPagingView pagingView = new SongbookPagingView(getActivity());
        pagingView.setType(type);
        pagingView.setFrom(songbookType);
        pagingView.setData(songs, name, type);
        pagingContainer.addView(pagingView);
        pagingViews.add(pagingView);
        //select from home page
        if(selectedType == type){
            pagingView.titleLayout.performClick();
        }
    }

    /**
     * When songbookType is unset, the tag must hold an integer string, or Integer.valueOf throws
     * NumberFormatException. Every positive type requests page 1, so types 1 and 2 share one
     * request; 0 and negative values are passed unchanged.
     */
    private void refreshData() {
        if (songbookType == -1) {
            songbookType = Integer.valueOf(getTag());
        }
        loadingView.show();
        MusicRequestManager.getInstance().requestMusicHomePage(songbookType > 0 ? 1 : songbookType);
    }

    /**
     * Type 3 lists are parsed as chorus entries, and every other type as single entries. Returns
     * null when Gson yields no list or throws; otherwise returns a new ArrayList holding the
     * converted songs.
     */
    private List<Song> parseSongList(String json, int t) {
        List<Song> songs = null;
        ArrayList<Song> downSongs = SongDao.getInstance().queryByBgm(false);
        try {
            if (t == 3) {
                Type type = new TypeToken<List<ChorusMusicList.SongEntity>>() {
                }.getType();
                List<ChorusMusicList.SongEntity> list = gson.fromJson(json, type);
                if (list != null) {
                    songs = ChorusMusicList.toSongList(list);
                }
            } else {
                Type type = new TypeToken<List<SingleMusicList.ListEntity>>() {
                }.getType();
                List<SingleMusicList.ListEntity> list = gson.fromJson(json, type);
                if (list != null) {
                    songs = SingleMusicList.toSongList(list);
                }
            }
        } catch (Exception e) {
            songs = null;
        }

        if (songs == null) {
            return null;
        }

        int size1 = songs.size();
        int size2 = downSongs.size();

        // mark songs that are already downloaded
        for (int i = 0; i < size1; i++) {
            // The nested scan costs songs × downloaded entries. The first downloaded entry with a
            // matching id and download state 1 marks the song and ends the inner loop. Example:
            // songs [5, 7] and downloaded [(7, state 1)] mark only song 7.
            for (int j = 0; j < size2; j++) {
                if (songs.get(i).getSongId() == downSongs.get(j).getSongId() &&
                        downSongs.get(j).getDownloadState() == 1) {
                    songs.get(i).setDownloadState(1);
                    break;
                }
            }
        }

        List<Song> songList = new ArrayList<>();
        songList.addAll(songs);
        return songList;
    }

    /**
     * Maps songbookType to the songType extra for SongCatalogActivity: 0 gives 1, 1 gives 7, 2
     * gives 14, and any other value gives 0.
     */
    private int getSongTypeCode() {
        switch (songbookType) {
            case 0:
                return 1;
            case 1:
                return 7;
            case 2:
                return 14;
            default:
                return 0;
        }
    }

    private void showSearchButton() {
        searchSingerText.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        searchSingerText = rootView.findViewById(R.id.tv_search_song_singer);
        pagingContainer = rootView.findViewById(R.id.viewGroup);
        dataLayout = rootView.findViewById(R.id.rl_data);
        moreCatalogText = rootView.findViewById(R.id.tv_more_catalog);
        moreCatalogLayout = rootView.findViewById(R.id.rl_more_catalog);
        loadingView = rootView.findViewById(R.id.mLoadingDialogView);
        noDataView = rootView.findViewById(R.id.mNoDataView2);
        moreCatalogLayout.setOnClickListener(this);
        searchSingerText.setOnClickListener(this);
        searchSingerText.setText(ResourceHelper.getInstance().getString(R.string.kroom_search_songlist));
        moreCatalogText.setText(ResourceHelper.getInstance().getString(R.string.more_catalog));
        // The more-catalog link starts hidden and appears only after at least one section is
        // built.
        moreCatalogText.setVisibility(View.GONE);
    }

    /**
     * Clears the existing sections before rebuilding, so each successful load replaces them rather
     * than appending. Type 3 albums read their songs from songList and the others from musicList.
     * A section whose list fails to parse still appears, with no songs. A JSONException, for
     * example from a missing response_data, name or type key, shows the load-failed view and sets
     * needRefresh. Sections added before the failing item stay on screen.
     */
    private void parseSongbookJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray response_data = jsonObject.getJSONArray("response_data");
            if(pagingContainer != null) {
                pagingContainer.removeAllViews();
            }
            for (int i = 0; i < response_data.length(); i++) {
                JSONObject albumItem = (JSONObject) response_data.get(i);
                List<Song> songs;

                if (albumItem.getInt("type") == 3) {
                    songs = parseSongList(albumItem.getString("songList"), albumItem.getInt("type"));
                } else {
                    songs = parseSongList(albumItem.getString("musicList"), albumItem.getInt("type"));
                }
                if (songs == null) {
                    songs = new ArrayList<>();
                }
                Log.e("parseSongs", "list.size:" + songs.size());
                addPagingView(songs, albumItem.getString("name"), albumItem.getInt("type"));
            }
            // A response with zero albums shows the no-data text; otherwise the catalog link
            // appears.
            if (pagingContainer.getChildCount() == 0) {
                noDataView.showNoDataText();
            } else {
                moreCatalogText.setVisibility(View.VISIBLE);
                noDataView.hide();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            needRefresh = true;
            noDataView.showLoadFailed();
        }
    }

    /**
     * Only types 1 and 2 call this. For type 2, the search uses type 6, and the view model comes
     * from the live room service's owner, so it is the same instance the live room uses. The
     * runnable is kept in a field, so one instance is posted on every search click.
     */
    private void setupSearch() {
        RoomManager.getInstance().addListener(this);
        searchFragment = new SearchSongFragment();
        if(songbookType == 2) {
            searchFragment.setSearchType(6);
            liveViewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveMusicViewModel.class);
        }
        enableSearchRunnable = new Runnable() {
            @Override
            public void run() {
                searchEnabled = true;
            }
        };
    }

    public void setSongbookType(int type) {
        songbookType = type;
    }

    /**
     * Takes effect only if called before the 9006 result builds the sections;
     * SongLibraryHomeFragment calls it from its own onCreateView.
     */
    public void setSelectedType(int type) {
        selectedType = type;
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        switch (event.what) {
            // songbook home page result
            case 9006:
                // The loading indicator hides whether the load succeeded or failed.
                loadingView.hide();
                if (event.success) {
                    needRefresh = false;
                    parseSongbookJson((String) event.data);
                } else {
                    needRefresh = true;
                    noDataView.showLoadFailed();
                }
                break;
            // song added results
            case 6153:
            case 6154:
                // Both codes carry the added song. liveViewModel is set only for type 2, and
                // addSong gets true only for 6153, which is also the only code that shows the
                // already-added toast.
                Song song = (Song) event.data;
                if(liveViewModel != null) {
                    liveViewModel.addSong(song, event.what == 6153);
                }
                if (event.what == 6153){
                    CustomToast.showStringById(getActivity(), R.string.already_add);
                }
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_more_catalog:
                Intent intent = new Intent(HSingApplication.getAppContext(), SongCatalogActivity.class);
                intent.putExtra("songType", getSongTypeCode());
                startActivity(intent);
                break;
            case R.id.tv_search_song_singer:
                // While disabled, the click is tracked and otherwise ignored; the early return
                // skips the tracking call at the end, so it is made here.
                if(!searchEnabled) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                searchEnabled = false;
                searchFragment.show(getChildFragmentManager(), "mFragment");
                // Re-enables search 2000 ms later through the root view's message queue.
                getView().postDelayed(enableSearchRunnable, 2000);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching to it.
        rootView = inflater.inflate(R.layout.fragment_songbook, container, false);
        bindViews();
        gson = new Gson();
        EventBus.getInstance().register(this, 9006, 6153, 6154);
        // Requests data before the type checks below, so an unset type is first resolved from the
        // tag.
        refreshData();
        if (songbookType == 1) {
            showSearchButton();
            setupSearch();
        } else if (songbookType == 2) {
            showSearchButton();
            setupSearch();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        // Removal mirrors setupSearch, which registers the RoomManager listener only for types 1
        // and 2.
        if(songbookType == 1 || songbookType == 2) {
            RoomManager.getInstance().removeListener(this);
        }
        if (pagingViews != null) {
            // Calls refreshAdapter on each paging view before the list is cleared.
            for (SongbookPagingView pv : pagingViews) {
                pv.refreshAdapter();
            }
            pagingViews.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries only after a failed load; a successful load is not repeated on resume.
        if(needRefresh) {
            refreshData();
        }
    }
}
