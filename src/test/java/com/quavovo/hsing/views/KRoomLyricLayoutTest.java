package com.quavovo.hsing.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quavovo.hsing.utils.ScreenUtil;
import com.valtemex.hsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KRoomLyricLayoutTest {

    // The lyric panel inflated straight into a room's RelativeLayout spans the screen less its two 10 dp edges.
    @Test
    public void inflatedIntoARoomItSpansTheScreenLessItsEdges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout room = new RelativeLayout(activity);
        activity.setContentView(room);
        LayoutInflater.from(activity).inflate(R.layout.layout_kroom_lyric, room, true);
        KRoomLyricLayout lyric = room.findViewById(R.id.kroom_lrc_rl);
        assertEquals(ScreenUtil.getScreenWidth() - 2 * ScreenUtil.dpToPx(10), lyric.getLayoutParams().width);
    }
}
