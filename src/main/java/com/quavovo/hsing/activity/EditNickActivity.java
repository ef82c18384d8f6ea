/*
 * Lets the signed-in user change their nickname. The field starts with the current nick, each edit
 * recomputes a byte length that enables the save item, and saving checks that length before
 * sending an UpdateBaseInfoTask. The reply arrives as event 401: a success closes the screen, and
 * a failure keeps it open with a network tip.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.async.UpdateBaseInfoTask;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.TipUtils;

public class EditNickActivity extends BasicActivity implements EventBus.EventListener, TextWatcher {

    private EditText nameInput;  //名字输入
    private MenuItem saveItem;  //保存菜单

    private View anchorView;  //tip锚点
    /**
     * Byte length of the trimmed text, from TextUtil.getGbkByteLength. It is 0 until the first
     * edit, because the initial setText runs before the watcher is attached.
     */
    private int nameLength;   //字段长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.nick, clickListener);
        initViews();
        EventBus.getInstance().register(this, 401);
    }

    //初始化view及view数据
    private void initViews() {
        anchorView = findViewById(R.id.activity_edit_nick_anchor_view);
        nameInput = (EditText) findViewById(R.id.activity_edit_nick_et);
        UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
        String nick = info.nick;
        nameInput.setText(nick);
        nameInput.setHint(ResourceHelper.getInstance().getString(R.string.edit_nick_tip));
        // Puts the cursor after the existing nick; info.nick must not be null.
        nameInput.setSelection(nick.length());
        nameInput.addTextChangedListener(this);
        setInputField(nameInput);
    }

    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Events that arrive while the screen is finishing are dropped, and onDestroy dismisses
        // the dialog instead.
        if (isFinishing()) return;
        switch (message.type) {
            case 401: {
                LoadingDialog2.dismissLoading();
                if (message.isCancelled())
                    return;
                // Only replies with id 1, the same number passed to UpdateBaseInfoTask on save,
                // are acted on; other 401 replies only dismiss the loading dialog.
                int requestType = message.id;
                if (requestType == 1) {
                    if (message.success) {
                        CustomToast.showMessageRes(this, R.string.modify_success);
                        finish();
                    } else {
                        CustomToast.showMessageRes(this, R.string.net_is_invalid_tip);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        // Closes any loading dialog left by a save that is still pending when the screen goes
        // away.
        LoadingDialog2.dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        saveItem = menu.add(Menu.NONE, R.id.done_menu_id, Menu.NONE, ResourceHelper.getInstance().getString(R.string.save));
        MenuItemCompat.setShowAsAction(saveItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Save starts disabled, and only onTextChanged enables it, so an unedited nick cannot be
        // saved.
        saveItem.setEnabled(false);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.done_menu_id:
                // The valid range is 4 to 16. Example: a length of 3 shows the too-short tip, 17
                // shows the too-long tip, and 10 shows the saving dialog and sends.
                if (nameLength > 16) {
                    TipUtils.showTip(this, anchorView, R.string.nick_too_long);
                } else if (nameLength < 4) {
                    TipUtils.showTip(this, anchorView, R.string.nick_too_short);
                } else {
                    LoadingDialog2.showLoadingRes(this, R.string.saving, false);
                    // The untrimmed text is sent, although the length was measured on the trimmed
                    // text.
                    new UpdateBaseInfoTask(1, "nick",
                            nameInput.getText().toString(), null).update();
                }
                // The save item is tracked and consumed here, so the superclass never handles it.
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            default:
                break;
        }
        boolean ret = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        nameLength = TextUtil.getGbkByteLength(s.toString().trim());
        updateSaveState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    //更新保存的状态
    private void updateSaveState() {
        // Any non-zero length enables save; the range checks wait until the tap.
        if (nameLength > 0) {
            saveItem.setEnabled(true);
        } else {
            saveItem.setEnabled(false);
        }
    }
}
