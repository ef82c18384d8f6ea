package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quavovo.hsing.utils.ScreenUtil;
import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KRoomLyricLayoutTest {

    // The lyric panel inflated straight into a room's RelativeLayout spans the screen less its two 10 dp edges,
    // and follows a drag.
    @Test
    public void inflatedIntoARoomItSpansTheScreenLessItsEdgesAndFollowsADrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout room = new RelativeLayout(activity);
        activity.setContentView(room);
        LayoutInflater.from(activity).inflate(R.layout.layout_kroom_lyric, room, true);
        KRoomLyricLayout lyric = room.findViewById(R.id.kroom_lrc_rl);
        assertEquals(ScreenUtil.getScreenWidth() - 2 * ScreenUtil.dpToPx(10), lyric.getLayoutParams().width);

        // A drag 60 px down moves the panel with the finger.
        shadowOf(Looper.getMainLooper()).idle();
        lyric.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 70, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, lyric.getTop());
    }
}
