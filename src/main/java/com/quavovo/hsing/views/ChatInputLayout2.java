/*
 * Chat input bar view that joins a text field, an emoji panel, a danmu checkbox and a send icon,
 * and reports sends and panel swaps to a ChatCallback. Each edit passes through beforeTextChanged,
 * which snapshots the text, and afterTextChanged, which enables the send icon and rolls back input
 * over the limit. The emoji button and presses on the text field swap between the soft keyboard
 * and the emoji panel. panelState and the cached bottomPanel layout params are shared by
 * lockPanelHeight, the panel switches and onGlobalLayout, so the bottom panel keeps a fixed pixel
 * height during a swap and returns to weighted sizing once both are closed.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SensitiveWordFilter;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.TextUtil;

import java.util.Locale;

public class ChatInputLayout2 extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
        EditItem.TextChangeListener, CompoundButton.OnCheckedChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Compared with TextUtil.getDisplayWidth of the text rather than its character count; changed
     * through setMaxWords.
     */
    private int maxWords = 5000;
    public EditItem editItem;
    /**
     * Text as it was before the latest edit, restored by afterTextChanged when an edit goes past
     * maxWords.
     */
    private String lastText = "";
    public Button emojiButton;
    public ImageView actionIcon;
    public RelativeLayout inputLayout;
    public EmojiEditText inputEditText;
    /**
     * Passed with every sent message; stays null until setReply is called.
     */
    private KRoomUserInfo replyUser;
    // 101: the action button sends the typed content
    private int actionType = 101;
    public EmojiLayout emojiLayout;
    private ChatCallback chatCallback;
    private View rootView;
    private View bottomPanel;
    /**
     * Pixel height measured in isKeyboardShowing; it also sizes the emoji panel so that swapping
     * the two does not shift the layout.
     */
    private int keyboardHeight;
    // 0: idle, 1: panel height locked, 2: panel height restored
    private int panelState;
    private CheckBox danmuCheckBox;
    /**
     * Cached layout params of bottomPanel, reused by lockPanelHeight and onGlobalLayout so that
     * both edit the same object.
     */
    private LinearLayout.LayoutParams panelLayoutParams;

    public interface ChatCallback {
        void onSendMessage(KRoomUserInfo user, String message);

        void onPanelToggled();
    }

    public ChatInputLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts only for action type 101. Empty text just disables the icon. With the danmu box checked
     * no message reaches the callback, but the box is still unchecked and the field cleared.
     */
    private void sendMessage() {
        if (actionType == 101) {
            String content = editItem.getText();
            if (TextUtils.isEmpty(content)) {
                actionIcon.setEnabled(false);
                return;
            }
            if (!danmuCheckBox.isChecked()) {
                chatCallback.onSendMessage(replyUser,
                        SensitiveWordFilter.Companion.getInstance().filterSensitiveWords(content));
            }
            // Unchecking fires onCheckedChanged, which puts back the plain chat hint.
            danmuCheckBox.setChecked(false);
            editItem.setText("");
        }
    }

    private void initViews() {
        editItem = findViewById(R.id.chat_bottombar_edit);
        // A press on the field swaps the emoji panel for the keyboard; see onTouch.
        editItem.getEditText().setOnTouchListener(this);
        editItem.setTextChangeListener(this);

        inputLayout = findViewById(R.id.chat_bottombar_input_rl);
        inputLayout.setOnClickListener(this);
        inputEditText = findViewById(R.id.edit_item_input);

        actionIcon = findViewById(R.id.chat_bottombar_action);
        actionIcon.setOnClickListener(this);

        emojiButton = findViewById(R.id.chat_bottombar_emoji_btn);
        emojiButton.setOnClickListener(this);

        emojiLayout = findViewById(R.id.chat_bottombar_emoji_layout);
        // Emoji picked in the panel are inserted into this same edit text.
        emojiLayout.setEditText(editItem.getEditText());
        emojiLayout.setSendMode(1, null);
        danmuCheckBox = findViewById(R.id.chat_bottombar_tanmu_cb);
        danmuCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Matches the emoji panel to the keyboard and shrinks bottomPanel by the same amount. Example:
     * keyboard 800 px, bottomPanel 1500 px, so the emoji panel becomes 800 px and bottomPanel 700
     * px; the pager gets 800 px minus 45 dp for the row below it.
     */
    private void resizeEmojiPanel() {
        LinearLayout.LayoutParams lp = (LayoutParams) emojiLayout.getLayoutParams();
        lp.height = keyboardHeight;
        emojiLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams params = (LayoutParams) bottomPanel.getLayoutParams();
        params.height = bottomPanel.getHeight() - keyboardHeight;
        bottomPanel.setLayoutParams(params);
        emojiLayout.setViewPagerHeight(keyboardHeight - ScreenUtil.dpToPx(45));
    }

    /**
     * Keyboard height is the root height minus the bottom of the visible frame. Example: root 2000
     * px, visible bottom 1200 px gives 800 px, above the 100 dp cutoff, so the keyboard counts as
     * shown. A new height is also stored and applied to the panels, so this call changes layout as
     * well as answering.
     */
    private boolean isKeyboardShowing() {
        int rootHeight = rootView.getHeight();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int heightDiff = rootHeight - rect.bottom;
        boolean isKeyboardShowing = heightDiff > ScreenUtil.dpToPx(100.0F);
        if (isKeyboardShowing && (keyboardHeight == 0 || keyboardHeight != heightDiff)) {
            keyboardHeight = heightDiff;
            SettingsStore.getInstance().putInt("key_borad_height", keyboardHeight);
            resizeEmojiPanel();
            Log.e("ChatInputLayout2", "isSoftShowing:" + keyboardHeight);
        }
        return isKeyboardShowing;
    }

    /**
     * Freezes bottomPanel at its current pixel height with weight 0, so it does not grow into the
     * space left while the keyboard and emoji panel swap.
     */
    private void lockPanelHeight() {
        if (panelLayoutParams == null) {
            panelLayoutParams = (LayoutParams) bottomPanel.getLayoutParams();
        }
        panelLayoutParams.height = bottomPanel.getHeight();
        panelLayoutParams.weight = 0;
        bottomPanel.setLayoutParams(panelLayoutParams);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming keeps whitespace-only input from enabling the send icon.
        if (actionType == 101) {
            String content = editItem.getText().trim();
            actionIcon.setEnabled(!content.isEmpty());
        }
        if (s != null) {
            // Over the limit, the previous text is put back (emoji parsed again at size 24) and
            // the caret moves to the end, so the rejected edit is undone as a whole.
            if (TextUtil.getDisplayWidth(s.toString()) > maxWords) {
                editItem.setText(EmojiUtil.parseSmiles(getContext(), lastText, 24));
                if (lastText.length() > 0) {
                    CharSequence et = editItem.getEditText().getText();
                    if (et instanceof Spannable) {
                        Selection.setSelection((Spannable) et, et.length());
                    }
                }
                CustomToast.showPlainText(getContext(),
                        ResourceHelper.getInstance().getString(R.string.input_too_long_basic));
            }
        }
    }

    /**
     * Resetting panelState to 0 lets the next onGlobalLayout with the keyboard closed return
     * bottomPanel to weighted sizing.
     */
    public void hideEmojiPanel() {
        panelState = 0;
        emojiLayout.setVisibility(GONE);
        emojiButton.setBackgroundResource(R.drawable.kroom_emoji);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * State 1 stops onGlobalLayout from restoring the panel. The height is locked before the emoji
     * panel hides so bottomPanel does not stretch before the keyboard opens.
     */
    public void switchToKeyboard() {
        panelState = 1;
        if (emojiLayout.getVisibility() == VISIBLE) {
            lockPanelHeight();
            emojiLayout.setVisibility(GONE);
        }
        emojiButton.setBackgroundResource(R.drawable.kroom_emoji);
        KeyboardUtils.showKeyboard(editItem.getEditText());
    }

    /**
     * With the keyboard open, the height is locked before hiding it (state 1). Otherwise the state
     * stays 0 and the emoji panel just appears.
     */
    public void showEmojiPanel() {
        panelState = 0;
        if (isKeyboardShowing()) {
            panelState = 1;
            lockPanelHeight();
            KeyboardUtils.hideKeyboard(editItem.getEditText());
        }
        emojiButton.setBackgroundResource(R.drawable.news_ic_kb);
        emojiLayout.setVisibility(VISIBLE);
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        String hint;
        if (checked) {
            // Checked with free uses left shows the remaining count; checked without any shows the
            // plain danmu hint; unchecked shows the normal chat hint.
            if (KRoomHandler.danmuFreeCount > 0) {
                hint = String.format(Locale.US, HSingApplication.getResString(R.string.danmu_free_count),
                        KRoomHandler.danmuFreeCount);
            } else {
                hint = HSingApplication.getResString(R.string.danmu_hint);
            }
        } else {
            hint = HSingApplication.getResString(R.string.chat_with_us);
        }
        inputEditText.setHint(hint);
        inputEditText.requestLayout();
        SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_bottombar_action:
                sendMessage();
                break;
            case R.id.chat_bottombar_emoji_btn:
                // Toggles on the panel's visibility. chatCallback must be set before this, since
                // it is called with no null check.
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    switchToKeyboard();
                    chatCallback.onPanelToggled();
                } else {
                    showEmojiPanel();
                    chatCallback.onPanelToggled();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onGlobalLayout() {
        // Runs only while the emoji panel is gone and the keyboard is closed, and only in state 0.
        // It restores wrap_content with weight 1 and sets state 2, so it acts once until
        // hideEmojiPanel resets the state. States 1 and 2 leave the locked height in place.
        if (emojiLayout.getVisibility() == View.GONE && !isKeyboardShowing()) {
            if (panelState == 0) {
                if (panelLayoutParams == null) {
                    panelLayoutParams = (LayoutParams) bottomPanel.getLayoutParams();
                }
                panelLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                panelLayoutParams.weight = 1f;
                bottomPanel.setLayoutParams(panelLayoutParams);
                panelState = 2;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Reacts to the press only; returning false lets the edit text still take focus and place
        // the caret.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switchToKeyboard();
            if (chatCallback != null) {
                chatCallback.onPanelToggled();
            }
        }
        return false;
    }

    /**
     * Type 101 starts disabled until text is typed. Any other type is always enabled, though
     * sendMessage does nothing for it.
     */
    public void setActionType(int type) {
        actionType = type;
        if (type == 101) {
            actionIcon.setEnabled(false);
        } else {
            actionIcon.setEnabled(true);
        }
    }

    public void setChatCallback(ChatCallback callback) {
        chatCallback = callback;
    }

    public void setMaxWords(int max) {
        maxWords = max;
    }

    public void setReply(KRoomUserInfo userInfo) {
        replyUser = userInfo;
        String name = userInfo.getNick();
        inputEditText.setHint("@" + name + " ");
        inputEditText.setSelection(inputEditText.getText().toString().length());
        KeyboardUtils.showKeyboardDelayed(inputEditText);
    }
}
