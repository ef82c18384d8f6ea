/*
 * Base activity for the app's screens. In onCreate it applies the saved locale and layout
 * direction and makes the status bar translucent. If HSingApplication.activityCount is zero, it
 * broadcasts a restart action and kills its own process instead of starting. Otherwise it
 * registers with ActivityUtil and listens for logout, kicked and quit broadcasts; SessionReceiver
 * turns each into a message code that ActivityHandler handles on the looper onCreate ran on,
 * finishing the activity. The same handler delays keyboard display and back presses, and the class
 * also owns one reusable loading dialog and fits the toolbar under the status bar in
 * setContentView.
 */
package com.quavovo.hsing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.callback.BooleanCallback;
import com.quavovo.hsing.db.DbHelperManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.LoadingDialog2;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class BasicActivity extends AppCompatActivity {
    /**
     * Shared click listener for back buttons; it goes through handleBackClick, so it honours
     * backEnabled and the keyboard-hide delay.
     */
    public BackClickListener clickListener;

    private SessionReceiver sessionReceiver;

    private Toolbar toolbar;
    private View toolbarLine;

    private LoadingDialog loadingDialog;
    private View contentView;
    /**
     * Told true on each onResume and false on each onPause; while null, nobody is told.
     */
    private BooleanCallback lifecycleListener;

    /**
     * Stays null if onCreate takes the restart path and returns early, so later code checks it
     * before use.
     */
    private ActivityHandler handler = null;
    /**
     * Field that gets the soft keyboard on the next window focus; cleared once the keyboard is
     * requested, so each setInputField pops the keyboard only once.
     */
    private EditText inputField = null;

    /**
     * When false, handleBackClick ignores clicks, but onBackPressed and the toolbar home item
     * still finish the activity.
     */
    public boolean backEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applyLocale(this, LocaleUtils.getLocale());
        if (ApiConfig.isRtlLanguage()) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        ToolbarHelper.setTranslucentStatus(getWindow());
        StatusBarUtils.setStatusBarMode(getWindow(), true);
        // With a zero activity count the screen does not start: it broadcasts the app-specific
        // restart action, runs kill -9 on its own pid through a shell, and finishes; finish and
        // return only run if exec throws or the kill has not yet taken effect.
        if (HSingApplication.activityCount == 0) {
            Intent broadcastIntent = new Intent(ApiConfig.appName + ".com.quavovo.hsing.restart");
            sendBroadcast(broadcastIntent);
            try {
                Runtime.getRuntime().exec("kill -9 " + android.os.Process.myPid());
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
            // Returning here leaves clickListener, handler and sessionReceiver null; onDestroy and
            // unregisterSessionReceiver check for null, so teardown still runs.
            return;
        }
        clickListener = new BackClickListener();

        DbHelperManager.getInstance(getApplicationContext()).checkPublicDb();

        handler = new ActivityHandler(this);

        ActivityUtil.registerActivity(this, this.getClass().getCanonicalName());
        registerSessionReceiver();
        // An activity that ActivityUtil does not list right after registering triggers event code
        // 5005 on the app EventBus.
        if (!ActivityUtil.isActivityRegistered(this)) {
            EventBus.getInstance().post(new EventBus.CIBasicEvent(5005));
        }
    }

    /**
     * The receiver lives until onPause while finishing or onDestroy, whichever comes first,
     * unregisters it.
     */
    private void registerSessionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavovo.hsing.android.action.LOGOUT");
        filter.addAction("com.quavovo.hsing.android.action.KICKED");
        filter.addAction("com.quavovo.hsing.android.action.QUIT");
        sessionReceiver = new SessionReceiver();
        // On Android 13 and later, RECEIVER_NOT_EXPORTED is passed so broadcasts from other apps
        // are not delivered to this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sessionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sessionReceiver, filter);
        }
    }

    /**
     * Guards each finish the handler triggers: an embedded child activity, or one that is already
     * finishing, is left alone, so duplicate session messages don't call finish twice.
     */
    private boolean canFinishActivity() {
        return !isChild() && !isFinishing();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logWarn("BasicActivity", "----------" + this + "------onNewIntent---------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters only when leaving for good; a plain stop keeps the activity listed in
        // ActivityUtil.
        if (isFinishing()) {
            LogUtil.logWarn("BasicActivity", "----------" + this + "----Finishing--onStop---------");
            ActivityUtil.unregisterActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        unregisterSessionReceiver();
        ActivityUtil.unregisterActivity(this);
        if (handler != null && handler.activityRef != null) {
            handler.activityRef.clear();
        }
    }

    /**
     * Runs from both onPause and onDestroy: the null check plus the reset to null make a second
     * call a no-op, and an exception from unregisterReceiver is logged instead of thrown.
     */
    private void unregisterSessionReceiver() {
        LogUtil.logWarn("BasicActivity", "準備解除註冊closeRCReceiver");
        try {
            if (sessionReceiver != null) {
                unregisterReceiver(sessionReceiver);
                sessionReceiver = null;
                LogUtil.logWarn("BasicActivity", "成功解除註冊closeRCReceiver");
            }
        } catch (Exception e) {
            LogUtil.logWarn("BasicActivity", "解除註冊closeRCReceiver時異常");
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes straight to onBackPressed, bypassing backEnabled and the
        // 200 ms delay; both branches report the item to the analytics helper before returning.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return false;
    }

    protected void setInputField(EditText field) {
        inputField = field;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing is also handled here, before onStop, so the activity leaves ActivityUtil and
        // stops getting session broadcasts as soon as it starts closing.
        if(this.isFinishing()){
            LogUtil.logWarn("BasicActivity","----------"+this+"----Finishing--onPause---------");
            ActivityUtil.unregisterActivity(this);
            this.unregisterSessionReceiver();
        }
        if (lifecycleListener != null) {
            lifecycleListener.onToggle(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.logWarn("BasicActivity","----------"+this+"------ Focus="+hasFocus+" ---------");
        // The keyboard is requested 50 ms after focus arrives, through the handler; nothing is
        // queued without a pending field or without a handler from onCreate.
        if (hasFocus && inputField != null && handler != null) {
            handler.sendEmptyMessageDelayed(ActivityHandler.SHOW_VIRTUAL_KEYPAD, 50);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onToggle(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.logWarn("BasicActivity","----------"+this+"------onRestart---------");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is kept for restoring the activity
        outState.clear();
    }

    public void setLifecycleListener(BooleanCallback callback) {
        this.lifecycleListener = callback;
    }


    /**
     * Uses the wait_a_moment string and is not cancelable.
     */
    protected void showWaitingDialog() {
        showWaitingDialog(false);
    }

    protected void showWaitingDialog(boolean cancellable) {
        showLoadingDialogWithCancel(ResourceHelper.getInstance().getString(R.string.wait_a_moment), cancellable);
    }

    protected void showLoadingDialog(String text) {
        showLoadingDialogWithCancel(text, false);
    }

    protected void showLoadingDialog() {
        showLoadingDialogWithCancel(null, false);
    }

    /**
     * One dialog is reused per activity: it is created on first use, dismissed if already showing,
     * then shown again with the new text. cancelCallback sets both back-key and outside-touch
     * cancellation. Nothing happens while the activity is finishing.
     */
    protected void showLoadingDialogWithCancel(String text, boolean cancelCallback) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(cancelCallback);
        loadingDialog.setCanceledOnTouchOutside(cancelCallback);
        loadingDialog.show();
    }

    /**
     * Does nothing while finishing; onDestroy dismisses the dialog in that case.
     */
    protected void dismissLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            handleBackClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Reads the toolbar field directly, so getToolbar must have run first; setContentView calls it
     * when the layout has a tool_bar view. Height 0 hides the toolbar but keeps it in the layout.
     */
    public void setToolbarVisible(boolean isVisible) {
        if (isVisible) {
            toolbar.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.action_bar_height));
        } else {
            toolbar.getLayoutParams().height = 0;
        }
        toolbar.requestLayout();
    }

    /**
     * Back always finishes this activity instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * tool_bar_line is looked up once and cached, and setToolbarLineColor shares that cache.
     */
    public void hideToolbarLine() {
        if (toolbarLine == null) {
            toolbarLine = findViewById(R.id.tool_bar_line);
        }
        toolbarLine.setVisibility(View.GONE);
    }

    public void setToolbarLineColor(int color) {
        if (toolbarLine == null) {
            toolbarLine = findViewById(R.id.tool_bar_line);
        }
        toolbarLine.setBackgroundColor(color);
    }

    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.real_tool_bar);
        }
        return toolbar;
    }

    protected void moveToBack() {
        LogUtil.logWarn("BasicActivity", "----------" + this + "------moveRcToBack---------");
        // Passing true moves the whole task back even when this is not the task's root activity.
        moveTaskToBack(true);
    }

    /**
     * Hides the keyboard first, then calls onBackPressed 200 ms later through the handler; with
     * backEnabled false, nothing happens.
     */
    protected void handleBackClick() {
        if (backEnabled) {
            if (contentView != null) {
                KeyboardUtils.hideKeyboard(contentView);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 200);
        }
    }

    @Override
    public void setContentView(int layout) {
        // Inflated with no parent so the root view is kept in contentView for hiding the keyboard;
        // the View overload below does the toolbar sizing.
        contentView = getLayoutInflater().inflate(layout, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Worked example: with action_bar_padding_top at 80 px and a 63 px status bar,
            // paddingTop is 17, so the tool_bar container shrinks by 17 px and the toolbar inside
            // gets 63 px of top padding; the int cast drops any fraction.
            float paddingTop = getResources().getDimension(R.dimen.action_bar_padding_top) -
                    StatusBarUtils.getStatusBarHeight(getApplicationContext());
            View appBar = findViewById(R.id.tool_bar);
            // Layouts without a tool_bar view skip both the resize and the toolbar padding.
            if (appBar == null) return;
            ViewGroup.LayoutParams vlp = appBar.getLayoutParams();
            vlp.height -= (int) paddingTop;
            appBar.setLayoutParams(vlp);
            Toolbar rtt = getToolbar();
            rtt.setPaddingRelative(0, StatusBarUtils.getStatusBarHeight(getApplicationContext()), 0, 0);
        }
    }

    /**
     * Static with a weak reference so queued messages don't hold a destroyed activity in memory;
     * onDestroy also clears the reference, after which handleMessage drops every message.
     */
    private static class ActivityHandler extends Handler {
        static final int QUIT_HR = 3,
                LOGOUT = 1,
                KICKED = 2,
                DISMISS_LOADING = 20,
                FINISH_BASIC = 4,
                SHOW_VIRTUAL_KEYPAD = 21;
        WeakReference<BasicActivity> activityRef;

        ActivityHandler(BasicActivity fullscreenActivity) {
            this.activityRef = new WeakReference<>(fullscreenActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BasicActivity activity = activityRef.get();
            if (activity == null) return;
            // LOGOUT, KICKED, QUIT_HR and FINISH_BASIC all end the same way: finish, if
            // canFinishActivity allows it.
            switch (msg.what) {
                case FINISH_BASIC:
                    if (activity.canFinishActivity()) {
                        activity.finish();
                    }
                    break;
                case LOGOUT:
                    if (activity.canFinishActivity()) {
                        activity.finish();
                    }
                    break;
                case KICKED:
                    if (activity.canFinishActivity()) {
                        activity.finish();
                    }
                    break;
                case QUIT_HR:
                    if (activity.canFinishActivity()) {
                        activity.finish();
                    }
                    break;
                case DISMISS_LOADING:
                    LoadingDialog2.dismissAll();
                    break;
                case SHOW_VIRTUAL_KEYPAD:
                    KeyboardUtils.showKeyboard(activity.inputField);
                    activity.inputField = null;
            }
        }
    }

    /**
     * Maps each session action to a handler code; 0 marks an unmatched action and sends nothing.
     */
    private class SessionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int message = 0;
            boolean hasDelay = false;
            if ("com.quavovo.hsing.android.action.LOGOUT".equals(action)) {
                message = ActivityHandler.LOGOUT;
            } else if ("com.quavovo.hsing.android.action.KICKED".equals(action)) {
                message = ActivityHandler.KICKED;
            } else if ("com.quavovo.hsing.android.action.QUIT".equals(action)) {
                message = ActivityHandler.QUIT_HR;
                // Only QUIT reads close_delay. Example: QUIT with close_delay true posts QUIT_HR
                // (3) after 2000 ms, while LOGOUT posts 1 at once.
                if (intent.hasExtra("close_delay")) {
                    hasDelay = intent.getBooleanExtra("close_delay", false);
                }
            }
            if (message != 0 && handler != null) {
                handler.sendEmptyMessageDelayed(message, hasDelay ? 2000 : 0);
            }
        }
    }
}
