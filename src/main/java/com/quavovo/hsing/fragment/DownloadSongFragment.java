/*
 * Lists locally stored songs of one kind, chosen by the "extra_from_type" argument, and lets the
 * user delete them. onActivityCreated reads the type, builds views and the adapter, then loadSongs
 * fills songs from the database. It drops songs of type 1, and songs in download state 2 that the
 * download manager no longer reports. songs is the adapter's backing list, so it is cleared and
 * refilled, never replaced. Deletion goes through confirmDelete, which removes the database row
 * and files and posts an event.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.SongLibraryAdapter;
import com.quavovo.hsing.callback.IntPairCallback;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadSongFragment extends BasicLazyLoadFragment implements IntPairCallback, AdapterView.OnItemLongClickListener {

    private RecyclerView recyclerView;
    private SongLibraryAdapter adapter;
    private NoDataView2 noDataView;
    private LoadingTextView loadingView;

    private ArrayList<Song> songs;
    private int fromType;

    /**
     * Returns early when called before initViews has found the view.
     */
    private void updateEmptyView() {
        if (noDataView == null) {
            return;
        }
        if (songs.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.showNoDataText();
        }
    }
    public void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        noDataView = (NoDataView2) getView().findViewById(R.id.noDataView);
        int resId;
        // Type 4 shows the no-accompaniment text, 5 the no-BGM text, and any other value the
        // no-ordered-song text.
        switch (fromType) {
            case 4:
                resId = R.string.no_accompany;
                break;
            case 5:
                resId = R.string.no_bgm;
                break;
            default:
                resId = R.string.no_order_song;
                break;
        }
        noDataView.setNoDataText(ResourceHelper.getInstance().getString(resId));

        loadingView = (LoadingTextView) getView().findViewById(R.id.loading_text);
        loadingView.setImageSrc(R.drawable.loading2);
    }

    /**
     * Merges the database list with the download manager's list. A state-2 song keeps the matching
     * entry's progress when one exists; otherwise it is dropped. Songs of type 1 are always
     * dropped.
     */
    public void loadSongs() {
        if (loadingView != null) {
            loadingView.show();
        }
        ArrayList<Song> downloadingSongs = SongDownloadManager.getInstance().getReadySongs();
        // Type 5 queries BGM rows; every other type queries non-BGM rows.
        ArrayList<Song> songList = SongDao.getInstance().queryByBgm(fromType == 5);
        ArrayList<Song> invalidSongs = new ArrayList<>();
        Song song;
        boolean removed = false;
        for (int i = 0, size = songList.size(); i < size; i++) {
            song = songList.get(i);
            if (song.getSongType() == 1) {
                invalidSongs.add(song);
                continue;
            }
            if (song.getDownloadState() == 2) {
                removed = true;
                for (int j = 0, jsize = downloadingSongs.size(); j < jsize; j++) {
                    Song downloading = downloadingSongs.get(j);
                    if (downloading.getSongId() == song.getSongId()) {
                        song.setDownloadProgress(downloading.getDownloadProgress());
                        removed = false;
                        break;
                    }
                }
                if (removed) {
                    invalidSongs.add(song);
                }
            }
        }
        songList.removeAll(invalidSongs);
        for (int i = 0, size = invalidSongs.size(); i < size; i++) {
        }
        // Null-guarded because onVisibleChanged can call this before initAdapter has created the
        // list and adapter.
        if (songs != null) {
            songs.clear();
            songs.addAll(songList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
        if (loadingView != null) {
            loadingView.hide();
        }
    }
    /**
     * Types 4 and 5 use adapter mode 11, all others mode 8; both register long-click deletion. No
     * item animator is set, so notifyDataSetChanged redraws without animations.
     */
    public void initAdapter() {
        songs = new ArrayList<>();
        if (fromType == 4 || fromType == 5) {
            adapter = new SongLibraryAdapter(getActivity(), songs, 11);
            adapter.setOnItemLongClickListener(this);
        } else {
            adapter = new SongLibraryAdapter(getActivity(), songs, 8);
            adapter.setOnItemLongClickListener(this);
        }
        adapter.setViewType(3);
        adapter.setNoMore(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }
    /**
     * On OK, the database row matching both song id and owner uid is deleted. Only if at least one
     * row went is the download cancelled, the two files named by the song id (plain and ".hsing")
     * removed, and event 6102 posted with the id as data and the song as payload.
     */
    public void confirmDelete(final Song song) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setGravity(Gravity.CENTER);
        dialog.setMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.delete_song_name_s), song.getSongName()));
        dialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int position) {
                handle.cancel();
            }
        });
        dialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int position) {
                if (SongDao.getInstance().deleteBySongIdAndUid(song.getSongId(), song.getBelongUid()) > 0) {
                    SongDownloadManager.getInstance().cancelDownload(song);
                    FileUtil.deleteFile(UrlConfig.accompanyDir + song.getSongId());
                    FileUtil.deleteFile(UrlConfig.accompanyDir + song.getSongId() + ".hsing");
                    CustomToast.showStringById(getActivity(), R.string.delete_success);
                    EventBus.EventMessage message = new EventBus.EventMessage(6102);
                    message.data = song.getSongId();
                    message.payload = song;
                    EventBus.getInstance().post(message);
                } else {
                    CustomToast.showStringById(getActivity(), R.string.delete_fail);
                }
                // The song leaves the visible list whether or not the database delete succeeded.
                songs.remove(song);
                updateEmptyView();
                adapter.notifyDataSetChanged();
                handle.cancel();
            }
        });
        dialog.show();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fromType must be read before initViews and initAdapter, which both branch on it; without
        // arguments it stays 0.
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("extra_from_type", 0);
        }
        initViews();
        initAdapter();
        loadSongs();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_song, container, false);
    }

    @Override
    public void onValuesChanged(int actionId, int position) {
        // Position indexes songs directly; only the total_rlayout action opens the delete dialog.
        Song song = songs.get(position);
        if (actionId == R.id.total_rlayout) {
            confirmDelete(song);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.clear();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returns true so the long press is consumed after opening the delete dialog.
        Song song = songs.get(i);
        confirmDelete(song);
        return true;
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // Reloads every time the page becomes visible, so songs downloaded or removed elsewhere
        // are picked up.
        if (isVisible) {
            loadSongs();
        }
    }
}
