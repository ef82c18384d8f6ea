/*
 * Opens a live room by the id in the launching intent through LiveRoomEntry, then closes at once.
 */
package com.quavovo.hsing.room.live;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.utils.KeyboardResizer;

public final class LiveRoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_live_room);
        KeyboardResizer.enableResizeMode(this, true);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // A missing extras bundle gives room id 0.
        int roomId = extras != null?extras.getInt("extra_live_room_id"):0;
        LiveRoomEntry.companion.getInstance().enterRoomById(roomId, 5);
        // Finished right after the request, so this activity does not stay on screen.
        this.finish();
    }
}
