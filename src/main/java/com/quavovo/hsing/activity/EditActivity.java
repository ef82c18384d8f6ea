/*
 * A generic text editor configured by a serialized EditParam from the intent, which supplies the
 * title, hint, initial content, GBK byte-length bounds and an event id. Every text change
 * recomputes the byte length. Save is enabled only when that length is in range and the text
 * differs from the original. Saving calls the param's listener. With event id 0 the screen closes
 * at once; otherwise it shows a loading dialog and waits for an EventBus event with that id to
 * report success or failure. Views are set up in onCreateOptionsMenu because updateLimitHint needs
 * saveMenuItem to exist.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.valtemex.hsing.R;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.KeyboardResizer;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LengthLimitWatcher;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.TopicView;

import java.io.Serializable;
import java.util.Locale;

public class EditActivity extends BasicActivity implements EventBus.EventListener {

    /**
     * The base onSave throws, so a usable callback must override it.
     */
    public static class SaveCallback implements Serializable {
        private static final long serialVersionUID = 3736112823683181450L;

        public void onSave(String value) {
            throw null;
        }
    }

    private EditText editText;
    private FlexboxLayout topicLayout;
    private View contentView2;

    /**
     * Set by any text change and cleared when in-range text matches the original. It decides
     * whether back shows the quit dialog.
     */
    private boolean changed;
    /**
     * Set only when a save waits for an event. onEvent ignores matching events while it is false.
     */
    private boolean waitingSave;
    private EditParam param;

    private MenuItem saveMenuItem;
    private TextView limitText;
    /**
     * The GBK byte length of the trimmed text, written by updateLimitHint and checked again by
     * save.
     */
    private int byteCount;
    /**
     * Starts true so the too-long toast is shown at most once per activity.
     */
    private boolean notifiedTooLong = true;
    private ConfirmDialog quitDialog;
    private SongFriendsCircleItem songItem;
    private boolean allowEnter;
    private boolean fullScreen;

    // 话题tag
    private void addTopic(String topic) {
        // The layout becomes visible on the first topic. Topic views are read-only, and focus is
        // posted so it runs after the view is attached.
        topicLayout.setVisibility(View.VISIBLE);
        TopicView topicView = new TopicView(this);
        topicView.setTopic(topic);
        topicView.setEditable(false);
        topicLayout.addView(topicView);
        topicLayout.post(topicView::requestFocus);
    }

    private ConfirmDialog createQuitDialog() {
        quitDialog = new ConfirmDialog(this);
        quitDialog.setMessageGravity(Gravity.CENTER);
        quitDialog.setMessage(ResourceHelper.getInstance().getString(R.string.quit_notify));
        quitDialog.setPositiveButton(
                ResourceHelper.getInstance().getString(R.string.confirm),
                new OnItemSelectListener() {

                    @Override
                    public void onItemSelect(DialogHandle d, int pos) {
                        d.cancel();
                        EditActivity.this.finish();
                    }
                });
        quitDialog.setNegativeButton(
                ResourceHelper.getInstance().getString(R.string.cancel),
                new OnItemSelectListener() {

                    @Override
                    public void onItemSelect(DialogHandle d, int pos) {
                        d.cancel();
                    }
                });
        return quitDialog;
    }

    private void initViews() {
        editText = findViewById(R.id.edit_activity_et);
        editText.setHint(ResourceHelper.getInstance().getString(R.string.please_500_word));
        limitText = findViewById(R.id.edit_activity_limit_tv);
        // A value of 0 keeps the layout's default minimum lines.
        if (param.mMinLines != 0) {
            editText.setMinLines(param.mMinLines);
        }
        editText.setHint(param.mHint);
        editText.setText(param.mContent);
        if (!allowEnter) {
            editText.setSingleLine();
        }
        // The cursor goes to the end of the initial content, so mContent must be non-null.
        editText.setSelection(param.mContent.length());
        // This runs before the watcher is attached, so the initial state is computed without
        // setting changed.
        updateLimitHint(param.mContent);
        editText.addTextChangedListener(
                new LengthLimitWatcher(editText, Integer.MAX_VALUE, param.mFilterSpace) {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changed = true;
                        updateLimitHint(s.toString());
                    }
                });

        setInputField(editText);

        // 话题tag
        topicLayout = findViewById(R.id.flexbox);
        if (songItem != null) {
            if (songItem.mSongTopics != null) {
                for (int i = 0; i < songItem.mSongTopics.size(); i++) {
                    addTopic(songItem.mSongTopics.get(i));
                }
            }
        }
    }

    private void save() {
        // This check repeats the range test because save can be reached by the menu id. For
        // example, with a maximum of 20 and byteCount 22, it shows a toast and saves nothing.
        if (byteCount > param.mMaxByteLength || byteCount < param.mMinByteLength) {
            CustomToast.showPlainText(
                    getApplicationContext(), ResourceHelper.getInstance().getString(R.string.char_number_illegal));
            return;
        }

        String text = editText.getText().toString().trim();
        // The comparison uses trimmed text. For example, "abc " against an original "abc" enables
        // save in updateLimitHint, but here it just closes.
        if (param.mContent.equals(text)) {
            finish();
        } else {
            if (NetworkUtils.isNetworkConnected()) {
                // An event id of 0 means no completion event, so the screen closes right after the
                // listener returns.
                if (param.mEventId == 0) {
                    param.mOnSaveListener.onSave(text);
                    finish();
                } else {
                    // The flag is set before onSave so that a matching event delivered during or
                    // after the call is accepted.
                    waitingSave = true;
                    LoadingDialog2.showLoading(this, ResourceHelper.getInstance().getString(R.string.saving), false);
                    param.mOnSaveListener.onSave(text);
                }
            } else {
                CustomToast.showPlainText(
                        HSingApplication.getAppContext(),
                        ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            }
        }
    }

    private void updateLimitHint(String content) {
        // GBK counts ASCII as 1 byte and Chinese characters as 2. The hints below halve the byte
        // counts and round up to words. For example, a maximum of 20 and a byteCount of 15 show
        // ceil(2.5) = 3 remaining.
        byteCount = TextUtil.getGbkByteLength(content.trim());
        if (byteCount < param.mMinByteLength) {
            saveMenuItem.setEnabled(false);
            limitText.setTextColor(getResources().getColor(R.color.font_red));
            limitText.setText(
                    String.format(
                            Locale.US,
                            ResourceHelper.getInstance().getString(R.string.not_enough_word),
                            (int) Math.ceil(param.mMinByteLength / 2.0)));
        } else if (byteCount > param.mMaxByteLength) {
            saveMenuItem.setEnabled(false);
            limitText.setTextColor(getResources().getColor(R.color.font_red));
            limitText.setText(
                    String.format(
                            Locale.US,
                            ResourceHelper.getInstance().getString(R.string.more_than_word),
                            (int) Math.ceil((byteCount - param.mMaxByteLength) / 2.0)));
            if (notifiedTooLong) {
                // The title picks which too-long toast to show, nickname or signature.
                if (param.mTitle.equals(ResourceHelper.getInstance().getString(R.string.nick))) {
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.nick_too_long));
                } else {
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.sign_too_long));
                }
                notifiedTooLong = false;
            }
        } else {
            // Compares untrimmed text. When it matches, save is disabled and the limit text keeps
            // whatever it last showed.
            if (editText.getText().toString().equals(param.mContent)) {
                saveMenuItem.setEnabled(false);
                changed = false;
            } else {
                saveMenuItem.setEnabled(true);
                limitText.setTextColor(getResources().getColor(R.color.gray));
                limitText.setText(
                        String.format(
                                Locale.US,
                                ResourceHelper.getInstance().getString(R.string.can_input_word),
                                (int) Math.ceil((param.mMaxByteLength - byteCount) / 2.0)));
            }
        }
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Events arriving after finish has started are dropped.
        if (isFinishing()) {
            return;
        }

        if (event.eventId == param.mEventId) {
            if (!waitingSave) {
                return;
            }

            LoadingDialog2.dismissLoading();
            // The loading dialog is already dismissed here. If another receiver handled the event,
            // the screen stays open without a toast.
            if (event.isHandled()) {
                return;
            }
            if (event.success) {
                CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.modify_success));
                finish();
            } else {
                // On failure with unchanged text, the screen closes anyway instead of offering a
                // retry.
                if (editText.getText().toString().equals(param.mContent)) {
                    finish();
                } else {
                    CustomToast.showPlainText(
                            this, ResourceHelper.getInstance().getString(R.string.modify_fail_retry));
                }
            }
        }
    }

    public void showQuitDialog() {
        // A fresh dialog is built on each call.
        quitDialog = createQuitDialog();
        if (!quitDialog.isShowing()) {
            quitDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            // we don't want to display quit dialog when edit not changed.
            showQuitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This flag chooses between the two edit layouts.
        fullScreen = getIntent().getBooleanExtra("extra_show_full_screen", false);
        if (fullScreen) {
            setContentView(R.layout.edit_activity2);
        } else {
            setContentView(R.layout.edit_activity);
        }

        KeyboardResizer.enableResize(this);
        // The param is used without null checks from here on, so the intent must carry it.
        param = (EditParam) getIntent().getSerializableExtra("edit_param");
        allowEnter = getIntent().getBooleanExtra("extra_allow_enter", true);
        songItem = (SongFriendsCircleItem) getIntent().getSerializableExtra("extra_friend_song_item");
        ToolbarHelper.setBackTitle(getToolbar(), this, param.mTitle, clickListener);
        contentView2 = findViewById(R.id.rl_et);
        // Only a layout that contains rl_et gets the white background, which is sized with 5 dp.
        if (contentView2 != null) {
            BackgroundBuilder.factory
                    .setView(contentView2)
                    .setSolidColor(HSingApplication.getResColor(R.color.white), ScreenUtil.dpToPx(5.0f));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        saveMenuItem = menu.add(Menu.NONE, R.id.done_menu_id, Menu.NONE, ResourceHelper.getInstance().getString(R.string.save));
        MenuItemCompat.setShowAsAction(saveMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Stays disabled until updateLimitHint finds the text changed and in range.
        saveMenuItem.setEnabled(false);

        // initViews must run after saveMenuItem is assigned, because updateLimitHint enables and
        // disables it.
        initViews();
        // Registers only for the param's event id, which onEvent checks again.
        EventBus.getInstance().register(this, param.mEventId);
        return true;
    }

    @Override
    protected void onDestroy() {

        // Unregistering and dismissing here stop late events from touching a destroyed activity
        // and leave no loading dialog behind.
        EventBus.getInstance().unregister(this);
        LoadingDialog2.dismissLoading();
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();
        // The home button closes directly without the quit dialog that back shows for changed
        // text.
        if (id == android.R.id.home) {
            finish();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        } else if (id == R.id.done_menu_id) {
            save();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }

        boolean b = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return b;
    }
}
