/*
 * An empty ConstraintLayout subclass that only passes its XML inflation arguments to the parent
 * constructors and adds no behaviour of its own.
 */
package com.quavovo.hsing.room.live.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class LiveAudioView extends ConstraintLayout {

    public LiveAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
