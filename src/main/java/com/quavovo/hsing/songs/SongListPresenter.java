package com.quavovo.hsing.songs;

import com.quavovo.hsing.base.BasePresenter;
import com.quavovo.hsing.base.ResponseObserver;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

import l.b.a.a.e;

public class SongListPresenter extends BasePresenter {
    private SongListView view;

    public SongListPresenter(SongListView view){
        super(view);
        this.view = view;
    }

    /**
     * position is not used for the query. It is handed back unchanged to showSongs.
     */
    public void loadSongs(final boolean bgm, final int position){
        subscribe(new l.b.a.a.b() {
            @Override
            protected void q(e emitter) {
                // An exception from the query skips the remaining lines and is swallowed. Nothing
                // else reports it.
                try {
                    ArrayList<Song> songs =  SongDao.getInstance().queryByBgm(bgm);
                    SongListResponse response = new SongListResponse();
                    response.setResponse_data(songs);
                    emitter.c(response);
                    emitter.onComplete();
                }
                catch (Exception ex){
                }
            }
        }, new ResponseObserver<SongListResponse>(baseView) {
            @Override
            public void onSuccess(SongListResponse response) {
                // Exceptions thrown by the view are swallowed too.
                try {
                    SongListPresenter.this.view.showSongs(response.getResponse_data(), position);
                }
                catch (Exception e){
                }
            }
        });
    }
}
