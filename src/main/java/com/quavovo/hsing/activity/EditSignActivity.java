/*
 * Lets the signed-in user edit their signature, with a live byte counter shown against 60. The
 * field is prefilled from the user's info, and each change recomputes the trimmed byte length and
 * the counter. Saving sends an UpdateBaseInfoTask unless the length exceeds 60. The reply arrives
 * as event 401: success closes the screen, and failure keeps it open with a network tip.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class EditSignActivity extends BasicActivity implements EventBus.EventListener, TextWatcher {

    private LinearLayout signLayout;  //输入框布局
    private EditText signInput;      //输入框
    private TextView limitText;      //限制显示
    private MenuItem saveItem;       //保存

    /**
     * Byte length of the trimmed text, from TextUtil.getGbkByteLength; initViews sets it first and
     * onTextChanged keeps it current.
     */
    private int signLength;  //签名长度
    private View anchorView;  // tip锚点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.sign, clickListener);
        initViews();
        EventBus.getInstance().register(this, 401);
    }

    //初始化主要view并设置view数据
    private void initViews() {
        anchorView = findViewById(R.id.activity_edit_sign_anchor_view);
        signLayout = (LinearLayout) findViewById(R.id.activity_edit_sign_view_1);  //布局
        signInput = (EditText) signLayout.findViewById(R.id.layout_edit_content_et); //输入框
        UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
        String sign = info.sign;
        // Null, empty and the literal text "null" all start as an empty field; only a real
        // signature gets the cursor placed after it.
        if (TextUtils.isEmpty(sign)) {
            signInput.setText("");
        } else {
            if (sign.equals("null")) {
                signInput.setText("");
            } else {
                signInput.setText(sign);
                signInput.setSelection(sign.length());
            }
        }
        limitText = (TextView) signLayout.findViewById(R.id.layout_edit_limit_tv); // 限制
        // Computed here because the text was set before the watcher is attached below, so
        // onTextChanged did not run for it. Example: a stored signature measuring 12 shows 12/60.
        signLength = TextUtil.getGbkByteLength(signInput.getText().toString().trim());
        limitText.setText(signLength + "/60");
        signInput.addTextChangedListener(this);
        setInputField(signInput);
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
                int requestType = message.id;
                // Only replies with id 4, the same number passed to UpdateBaseInfoTask on save,
                // are acted on.
                if (requestType == 4) {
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
        // Unlike the nick screen, save is never disabled here, so an empty signature can be sent.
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
                // Only the upper bound is checked. Example: 61 shows the too-long tip, while 0 and
                // 60 are both sent.
                if (signLength > 60) {
                    TipUtils.showTip(this, anchorView, R.string.sign_too_long);
                } else {
                    LoadingDialog2.showLoadingRes(this, R.string.saving, false);
                    // The untrimmed text is sent, although the counter measures the trimmed text.
                    new UpdateBaseInfoTask(4, "sign",
                            signInput.getText().toString(), null).update();
                }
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
        signLength = TextUtil.getGbkByteLength(s.toString().trim());
        // Typing is not blocked, so the counter can read above the limit, such as 75/60; the limit
        // is enforced only on save.
        limitText.setText(signLength + "/60");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
