package com.quavovo.hsing.room.live.viewmodel;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

public final class LiveRoomResultViewModel extends ViewModel {
    private final MutableLiveData<Pair<Integer, List<Object>>> resultLiveData = new MutableLiveData<>();
    /**
     * The same object as resultLiveData, typed as LiveData so readers of the getter get no
     * setters.
     */
    private final LiveData<Pair<Integer, List<Object>>> publicResult = this.resultLiveData;

    private final boolean isMainThread() {
        // A thread with no Looper yields null here, so it takes the postValue branch.
        return Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper());
    }

    public final LiveData<Pair<Integer, List<Object>>> getPublicResult() {
        return this.publicResult;
    }

    public final void postResult(int code, Object... params) {
        List<Object> list = new ArrayList<>();
        for (Object obj : params) {
            list.add(obj);
        }
        // setValue is only allowed on the main thread; other threads post instead
        if (isMainThread()) {
            this.resultLiveData.setValue(TuplesKt.to(Integer.valueOf(code), list));
        } else {
            // Posts made before the main thread runs collapse into one, and observers get only the
            // last pair.
            this.resultLiveData.postValue(TuplesKt.to(Integer.valueOf(code), list));
        }
    }

    /**
     * A web page dialog for the room: url at the given width ratio, with data handed to the page.
     */
    public final void showWebDialog(int code, String url, float ratio, String data) {
        postResult(code, url, ratio, data);
    }
}
