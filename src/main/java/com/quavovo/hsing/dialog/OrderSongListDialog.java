package com.quavovo.hsing.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.adapter.SongOrderAdapter;
import com.quavovo.hsing.agora.AccompanyPlayer;
import com.quavovo.hsing.agora.PlaybackEventListener;
import com.quavovo.hsing.agora.PlayerCallback;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BaseDialog;
import com.valtemex.hsing.R;

import java.util.ArrayList;

/**
 * The radio host's song list, a bottom panel: the songs picked in the song list (SongDao.querySelectedRadio, in the
 * order picked), kept in step with the picks (6112, 6113) while shown, and an entry that opens that song list
 * (KRoomSongListFragment) to pick more. A row's touch (6114) plays its file into the voice engine, tells the room
 * (PlayerCallback) and marks the row; the engine's play time goes on to the room until its data runs out.
 */
public class OrderSongListDialog extends BaseDialog implements EventBus.EventListener, PlaybackEventListener {
    private final PlayerCallback callback;
    private final View contentView;
    private final ArrayList<Song> songs = new ArrayList<>();
    private final SongOrderAdapter adapter;
    /** The song this panel started, while it plays; its row is the marked one. */
    private Song playing;
    /** Whether the engine has given the playing song a time: before that, "no data" only means not started yet. */
    private boolean timed;

    public OrderSongListDialog(Activity activity, KRoomSongListFragment fragment, PlayerCallback callback) {
        super(activity, R.style.dialog);
        this.callback = callback;
        contentView = View.inflate(activity, R.layout.dialog_order_song_list, null);
        adapter = new SongOrderAdapter(activity, songs);
        RecyclerView list = contentView.findViewById(R.id.order_song_list_rv);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        contentView.findViewById(R.id.order_song_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof FragmentActivity && !activity.isFinishing() && !fragment.isAdded()) {
                    fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "KRoomSongListFragment");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ScreenUtil.dpToPx(320);
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.popWindow_animation;
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        reload();
        EventBus.getInstance().register(this, 6112, 6113, 6114);
        super.show();
    }

    @Override
    public void dismiss() {
        EventBus.getInstance().unregister(this);
        super.dismiss();
    }

    /** Reloads the picked songs; once the room's close button has stopped the player, the row is unmarked. */
    public void refresh() {
        if (playing != null && !AccompanyPlayer.getInstance().isPlaying()) {
            ended();
        } else {
            reload();
        }
    }

    private void reload() {
        songs.clear();
        songs.addAll(SongDao.getInstance().querySelectedRadio());
        int marked = -1;
        for (int i = 0; playing != null && i < songs.size(); i++) {
            if (songs.get(i).getSongId() == playing.getSongId()) {
                marked = i;
            }
        }
        adapter.setSelectedPosition(marked);
        adapter.setPlaying(playing != null);
    }

    private void ended() {
        VoiceEngine.getInstance().setAudioListener(null);
        playing = null;
        reload();
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (event.eventId != 6114) {
            reload();
            return;
        }
        // A song with its original track holds it beside the accompaniment, so the left channel is copied over the
        // right; a song that is not a chorus recording is a beat file for the native decoder, as the K-room's player
        // and checkSongDuration take them.
        Song song = songs.get((Integer) event.data);
        playing = song;
        timed = false;
        VoiceEngine.getInstance().setAudioListener(this);
        VoiceEngine.getInstance().prepareNewSong();
        AccompanyPlayer.getInstance().playAccompany(KRoomHandler.getInstance().getSongPath(song), song.hasOrig(), song.mChorusId == 0);
        KRoomHandler.getInstance().checkSongDuration(song);
        callback.onSongSelected(song);
        callback.onPlayStarted();
        reload();
    }

    /** The engine's time, from its own thread: it goes on to the room on the main thread. */
    @Override
    public void onPlayTimeCallBack(final int time) {
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (playing != null) {
                    timed = true;
                    callback.onPlayTimeCallBack(time);
                }
            }
        });
    }

    /** The engine has no more of the song's data: once it had played, the song ends as the room's close ends it. */
    @Override
    public void onNoAccomData(int errorCode) {
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (playing != null && timed) {
                    AccompanyPlayer.getInstance().stopPlayback();
                    callback.onSongSelected(null);
                    ended();
                }
            }
        });
    }
}
