/*
 * Hosts the room screen, whose KRoomFragment is held by the KRoomHandler singleton so it can be
 * reused by a later instance of this activity. attachRoomFragment runs on create and on each new
 * intent. It takes the handler's fragment or has the handler create one, copies the current intent
 * extras into its arguments, and adds or shows it in frame_layout. While alive the activity keeps
 * the screen on, hides the toolbar, pauses media through a broadcast and closes on EventBus event
 * 6603. finish removes the fragment and unsubscribes 200 ms later, and back presses and activity
 * results go to KRoomHandler first.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventListener;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.service.MediaService;
import com.quavovo.hsing.utils.GuideManager;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.StatusBarUtils;

public class KRoomWrapperActivity extends BasicActivity implements EventListener, AndroidFragmentApplication.Callbacks {

    private KRoomFragment roomFragment;
    /**
     * Set in onDestroy and read by the delayed task in finish, so no fragment transaction is
     * started on a destroyed activity.
     */
    private boolean destroyed;

    private void attachRoomFragment() {
        // 1 means add the fragment to the frame and 0 means show one that is already added. A
        // fragment the handler still holds but that is not added, for example after an earlier
        // finish removed it, is added again.
        int flag;
        roomFragment = KRoomHandler.getInstance().getRoomFragment();
        if (roomFragment == null) {
            flag = 1;
            // A new fragment needs the launching extras, and "extra_is_radio" defaults to false
            // when absent.
            Bundle bundle = getIntent().getExtras();
            roomFragment = KRoomHandler.getInstance().createRoomFragment(bundle.getBoolean("extra_is_radio"));
        } else if (roomFragment.isAdded()) {
            flag = 0;
        } else {
            flag = 1;
        }
        Bundle bundle = roomFragment.getArguments();
        if (bundle == null) {
            roomFragment.setArguments(getIntent().getExtras());
        } else {
            // Existing arguments are cleared and refilled in place, so keys from a previous intent
            // do not linger in the Bundle the fragment already holds.
            bundle.clear();
            bundle.putAll(getIntent().getExtras());
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (flag != 0)
            transaction.add(R.id.frame_layout, roomFragment, "KRoomFragment");
        else
            transaction.show(roomFragment);
        transaction.commit();
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        // Event 6603 is the only type this activity subscribes to, and it closes the screen.
        if(eventMessage.type == 6603){
            finish();
        }
    }

    // The room fragment's animation layer (libGDX) asks its host to close.
    @Override
    public void exit() {
        finish();
    }

    @Override
    public void finish() {
        // The activity finishes at once; fragment removal, event 6605 (posted only while
        // HSingApplication.miniKroomShowing is set) and the unsubscribe follow 200 ms later on the
        // main handler.
        super.finish();
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(roomFragment);
                    fragmentTransaction.commit();
                }

                if(HSingApplication.miniKroomShowing) {
                    EventBus.getInstance().post(new EventMessage(6605));
                }
                EventBus.getInstance().unsubscribe(KRoomWrapperActivity.this);
            }
        }, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler sees each result after the superclass has delivered it to fragments.
        KRoomHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The handler gets the first chance; it returns true when it consumed the press, and only
        // otherwise does the activity go back.
        if (!KRoomHandler.getInstance().handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Changes the window's existing attribute flags directly to keep the screen on while the
        // room is open.
        window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        StatusBarUtils.setStatusBarDark(this, false);

        setContentView(R.layout.activity_base);
        findViewById(R.id.tool_bar).setVisibility(View.GONE);
        // Subscribes before the fragment is attached, so a 6603 posted from then on already
        // finishes this activity.
        EventBus.getInstance().subscribe(this, 6603);
        // Asks MediaService's receiver to pause playback before the room starts.
        sendBroadcast(new Intent(MediaService.MusicReceiver.actionPause));
        attachRoomFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // When finishing, the delayed task in finish unsubscribes instead, so this branch covers
        // destruction without finish and the listener is removed on either path.
        if (!isFinishing()) {
            EventBus.getInstance().unsubscribe(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so attachRoomFragment reads the new extras; getIntent would
        // otherwise still return the launching intent.
        setIntent(intent);
        attachRoomFragment();
    }

    @SensorsDataInstrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()){
            // Only on a real exit: a counter below 14 is set to 13, for example 5 becomes 13,
            // while 14 or more is left unchanged.
            if(GuideManager.getInstance().getGiftCounter() < 14){
                GuideManager.getInstance().setGiftCounter(13);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to the room fragment; the superclass is not called.
        if (roomFragment != null) {
            roomFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Event 6604 is posted on every resume, including the first one after onCreate.
        EventBus.getInstance().post(new EventMessage(6604));
    }
}
