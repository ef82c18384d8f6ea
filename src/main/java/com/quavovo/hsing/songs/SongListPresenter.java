/*
 * Loads the songs for a bgm flag from SongDao inside an RxJava Observable and hands them, with a
 * position supplied by the caller, to the view. The query runs in subscribeActual once
 * BasePresenter.subscribe subscribes the observable, and the ResponseObserver's onSuccess passes
 * the response data on to showSongs.
 */
package com.quavovo.hsing.songs;

import com.quavovo.hsing.base.BasePresenter;
import com.quavovo.hsing.base.ResponseObserver;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.model.Song;

import java.util.ArrayList;

import io.reactivex.rxjava3.core.Observer;

public class SongListPresenter extends BasePresenter {
    /**
     * The same view the base class gets, kept with its SongListView type for showSongs.
     */
    private SongListView view;

    public SongListPresenter(SongListView view){
        super(view);
        this.view = view;
    }

    public void loadSongs(final boolean bgm, final int position){
        // Emits one response and completes on success, or only onError.
        subscribe(new io.reactivex.rxjava3.core.Observable() {
            @Override
            protected void subscribeActual(Observer emitter) {
                // An exception from the query skips the remaining lines and is reported through
                // onError.
                try {
                    ArrayList<Song> songs =  SongDao.getInstance().queryByBgm(bgm);
                    SongListResponse response = new SongListResponse();
                    response.setResponse_data(songs);
                    emitter.onNext(response);
                    emitter.onComplete();
                }
                catch (Exception ex){
                    emitter.onError(ex);
                }
            }
        }, new ResponseObserver<SongListResponse>(baseView) {
            @Override
            public void onSuccess(SongListResponse response) {
                try {
                    // Any exception thrown by showSongs is swallowed.
                    SongListPresenter.this.view.showSongs(response.getResponse_data(), position);
                }
                catch (Exception e){
                }
            }
        });
    }
}
