/*
 * Hosts a NewMsgListFragment, configured with mSessionType 1, inside main_layout under a say-hi
 * toolbar, and resets the session's unread count each time the screen pauses. The fragment does
 * the list work; this activity only supplies the container and the session id.
 */
package com.quavovo.hsing.ui.session;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.fragment.NewMsgListFragment;
import com.quavovo.hsing.utils.ToolbarHelper;

public class SessionHiActivity extends BasicActivity {

    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;

    private int sessionId = 0;

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putInt("mSessionType", 1);

        NewMsgListFragment fragment = new NewMsgListFragment();
        fragment.setArguments(bundle);

        fragmentTransaction.add(R.id.main_layout, fragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of it not being kept on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void readSessionId() {
        sessionId = getIntent().getIntExtra("extra_session_id", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_hi);

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.say_hi, clickListener);
        initFragment();
        // onPause depends on this value; an absent extra gives 0.
        readSessionId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, so the unread count drops to 0 each time the user leaves or
        // backgrounds the screen.
        SessionDatabase.getInstance(getApplicationContext()).updateUnreadCount(sessionId, 0);
    }
}
