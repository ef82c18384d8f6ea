/*
 * Hosts LiveRoomFragment and forwards back presses, photo results and camera permission results to
 * it or to ImagePicker. On create it sends a pause to the music service, switches KRoomHandler
 * into live mode, keeps the screen on and adds a fresh fragment built from the intent extras.
 */
package com.quavovo.hsing.room.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.ImagePicker;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.StatusBarUtils;

public final class LiveRoomWrapperActivity extends BasicActivity implements AndroidFragmentApplication.Callbacks {
    private LiveRoomFragment liveRoomFragment;

    public LiveRoomWrapperActivity() {
    }

    /** The room fragment's libGDX side closes its host. */
    @Override
    public void exit() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.onPhotoResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is not passed to super, so closing is left to the fragment.
        LiveRoomFragment fragment = this.liveRoomFragment;
        if(fragment != null) {
            fragment.handleBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarStyle(this.getWindow(), false);

        // Sends MediaService's pause action as a broadcast before the room is shown.
        Intent pauseIntent = new Intent(MediaService.MusicReceiver.actionPause);
        HSingApplication.getContext().sendBroadcast(pauseIntent);
        KRoomHandler.getInstance().setLiveMode(true);
        Window window = this.getWindow();
        int flags = window.getAttributes().flags;
        Window window1 = this.getWindow();
        WindowManager.LayoutParams attributes = window1.getAttributes();

        // 128 = FLAG_KEEP_SCREEN_ON
        attributes.flags = flags | 128;
        this.setContentView(R.layout.activity_live);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only set when this instance already made a fragment; the old room is left and its
        // fragment removed in the same transaction that adds the new one.
        if(this.liveRoomFragment != null) {
            LiveRoomEntry.companion.getInstance().leaveCurrentRoom();
            LiveRoomFragment oldFragment = this.liveRoomFragment;
            if (oldFragment.isAdded()) {
                transaction.remove(this.liveRoomFragment);
            }
        }

        this.liveRoomFragment = new LiveRoomFragment();
        LiveRoomFragment fragment = this.liveRoomFragment;
        Intent intent = this.getIntent();
        // The intent extras become the fragment's arguments, so room parameters reach it this way.
        fragment.setArguments(intent.getExtras());
        fragment = this.liveRoomFragment;
        transaction.add(R.id.frame_layout, fragment, "LiveRoomFragment");
        // Lets the commit go through even after state was saved, at the cost of losing the
        // transaction if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent; the shown fragment is not rebuilt, so new extras reach
        // only code that calls getIntent later.
        this.setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for request 101 go to ImagePicker's camera handler; other codes are ignored
        // here.
        if(requestCode == 101) {
            ImagePicker.handleCameraPermission(grantResults, this);
        }

    }
}
