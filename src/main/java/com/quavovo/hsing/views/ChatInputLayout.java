/*
 * Runs a chat input bar with a text field, an action button, an emoji panel, a function panel and
 * an optional danmu checkbox. Child views are looked up in onFinishInflate, so every method that
 * touches them needs inflation to have finished. The show and hide methods keep the panels, the
 * keyboard and the optional panelView apart by closing the others before opening one. Sending and
 * the action button's enabled state depend on actionType 101 and functionEnabled, and a
 * ChatCallback receives the sent text and the show events. In a K room the bar also follows the
 * top activity's visible frame and lifts itself by the keyboard height.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.ui.im.IMFunsInputView;
import com.quavovo.hsing.utils.Destroyable;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SensitiveWordFilter;
import com.quavovo.hsing.utils.TextUtil;

import java.util.Locale;

public class ChatInputLayout extends LinearLayout implements
        View.OnClickListener, View.OnTouchListener, EditItem.TextChangeListener, CompoundButton.OnCheckedChangeListener,

        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Optional extra panel set from outside; every use here checks it for null.
     */
    public View panelView;
    private IMFunsInputView funsInputView;
    public EmojiLayout emojiLayout;
    public View emojiLine;
    public ImageView actionButton;
    public Button emojiButton;
    public EditItem editItem;
    public RelativeLayout inputRow;
    public EmojiEditText editText;
    private boolean hasText;
    private ChatCallback chatCallback;
    private boolean functionEnabled;
    /**
     * Only type 101 runs sending and the text watcher's button logic; other types skip both.
     */
    private int actionType = 101;
    private CheckBox danmuCheck;
    private DanmuCallback danmuCallback;
    private KRoomUserInfo replyUser;
    /**
     * Upper limit compared with TextUtil.getDisplayWidth in afterTextChanged, not with a character
     * count.
     */
    private int maxWords = 5000;
    private boolean emojiShown = false;

    private boolean isKRoom;
    /**
     * Text before the latest edit, captured in beforeTextChanged and restored when an edit makes
     * the text too long.
     */
    private String lastText = "";

    private Rect visibleFrame = new Rect();
    private int screenHeight;
    /**
     * Bottom margin last applied in onGlobalLayout; an unchanged height skips the relayout.
     */
    private int keyboardOffset;
    private View keyboardRootView;

    private Context context;

    public ChatInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void sendMessage() {
        if (actionType == 101) {
            String inputText = editItem.getText();
            // With functions enabled, empty text still reaches the send path.
            if (!TextUtils.isEmpty(inputText) || functionEnabled) {
                // Danmu goes to danmuCallback only when the box is checked and a callback exists.
                // Otherwise the text passes through SensitiveWordFilter and goes to
                // ChatCallback.onSend with the current reply target.
                boolean isDanmuEnable = danmuCheck.isChecked() && danmuCallback != null;
                if (isDanmuEnable) {
                    if (danmuCallback != null) {
                        danmuCallback.onDanmuSend(inputText);
                    }
                } else {
                    String filterText = SensitiveWordFilter.Companion.getInstance().filterSensitiveWords(inputText);
                    chatCallback.onSend(replyUser, filterText);
                }
                //发送后清除弹幕状态
                danmuCheck.setChecked(false);
                editItem.setText("");
            } else {
                // Empty text with functions off only disables the button.
                actionButton.setEnabled(false);
            }
        }
    }

    private void bindViews() {
        editItem = findViewById(R.id.chat_bottombar_edit);
        funsInputView = findViewById(R.id.mIMFunsInputView);

        // Touching the field closes the panels and raises the keyboard through onTouch.
        editItem.getEditText().setOnTouchListener(this);
        editItem.setTextChangeListener(this);

        inputRow = findViewById(R.id.chat_bottombar_input_rl);
        inputRow.setOnClickListener(this);
        editText = findViewById(R.id.edit_item_input);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(14));
        editText.setTextColor(getResources().getColor(R.color.font_black));
        editText.setHint(HSingApplication.getResString(R.string.im_send_msg));
        editText.setBackground(getResources().getDrawable(R.drawable.shape_input_bg_new));
        actionButton = findViewById(R.id.chat_bottombar_action);
        actionButton.setOnClickListener(this);
        emojiButton = findViewById(R.id.chat_bottombar_emoji_btn);
        emojiButton.setOnClickListener(this);
        emojiLayout = findViewById(R.id.chat_bottombar_emoji_layout);
        emojiLayout.setEditText(editItem.getEditText());
        emojiLayout.setSendMode(1, null);
        emojiLine = findViewById(R.id.emoji_layout_line);
        danmuCheck = findViewById(R.id.chat_bottombar_tanmu_cb);
        danmuCheck.setOnCheckedChangeListener(this);
    }

    private void registerKeyboardListener() {
        // Only K rooms track the keyboard, so setIsKRoom(true) must come before the view is
        // attached.
        if (!isKRoom) {
            return;
        }

        Activity activity = RoomModuleHub.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        View rootView = activity.getWindow().getDecorView();
        // Removing the listener first keeps a single registration if the view is attached again.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        keyboardRootView = rootView;

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (actionType == 101) {
            String inputText = editItem.getText();
            // Trimmed, so text of only whitespace counts as empty and disables the button when
            // functions are off.
            hasText = !inputText.trim().isEmpty();
            //有内容
            if (hasText) {
                actionButton.setEnabled(true);
                if (functionEnabled) {
                    showSendButtonNormal();
                }
            } else {
                if (!functionEnabled) {
                    actionButton.setEnabled(false);
                } else {
                    showSendButtonFunction();
                }
            }
        }

        // Example: with maxWords 10, an edit that raises the display width to 11 is reverted to
        // lastText.
        boolean isTooLong = s != null && TextUtil.getDisplayWidth(s.toString()) > maxWords;

        if (isTooLong) {
            // Restores the previous text with its emoji parsed at size 24, then moves the cursor
            // to the end.
            editItem.setText(EmojiUtil.parseSmiles(getContext(), lastText, 24));
            if (lastText.length() > 0) {
                CharSequence text = editItem.getEditText().getText();
                if (text instanceof Spannable) {
                    Selection.setSelection((Spannable) text, text.length());
                }
            }
            ToastUtil.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.input_too_long_basic));
        }
    }

    /*
     * if there is any visible panel or input,hide them and return if handled
     * */
    public boolean handleBackPress() {
        // Closes only the first visible one, in the order: function panel, emoji panel, panelView.
        if (funsInputView.getVisibility() == View.VISIBLE) {
            hideFunsInput();
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
        } else if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
            hidePanel();
        } else {
            return false;
        }
        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public boolean hideKeyboard() {
        return KeyboardUtils.hideKeyboard(editItem.getEditText());
    }

    public void hideEmojiPanel() {
        emojiShown = false;
        emojiButton.setSelected(false);
        emojiButton.setBackground(getResources().getDrawable(R.drawable.selector_send_emoji));
        emojiLayout.setVisibility(GONE);
        emojiLine.setVisibility(GONE);
    }

    public void resetInput() {
        // INVISIBLE keeps the bar's space in the layout, unlike hideInput, which uses GONE.
        setVisibility(View.INVISIBLE);
        hideFunsInput();
        hidePanel();
        hideKeyboard();
        hideEmojiPanel();
    }

    public void hidePanel() {
        if (panelView != null) {
            panelView.setVisibility(GONE);
        }
    }

    public void hideFunsInput() {
        actionButton.setSelected(false);
        funsInputView.setVisibility(GONE);
    }

    public IMFunsInputView getIMFunsInputView() {
        return funsInputView;
    }

    public boolean dismissPanels() {
        // Hides the function panel directly and leaves actionButton's selected state as it is.
        // Otherwise hides the emoji panel, or falls back to hideInput, which returns false when
        // the bar is not visible.
        if (funsInputView.getVisibility() == VISIBLE) {
            funsInputView.setVisibility(GONE);
            return true;
        }
        if (emojiLayout.getVisibility() == VISIBLE) {
            hideEmojiPanel();
            return true;
        }
        return getVisibility() == View.VISIBLE && hideInput();

    }

    public void destroyPanel() {
        if (panelView instanceof Destroyable) {
            ((Destroyable) panelView).onDestroy();
        }
    }

    public boolean hideInput() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(GONE);
            // Resets the hint, the danmu box and the reply target, closes one open panel through
            // handleBackPress, then the keyboard and the function panel.
            editText.setHint(HSingApplication.getResString(R.string.chat_with_us));
            uncheckDanmu();
            replyUser = null;
            handleBackPress();
            hideKeyboard();
            hideFunsInput();
            return true;
        }
        return false;
    }

    public void uncheckDanmu() {
        danmuCheck.setChecked(false);
    }

    //有输入内容时显示的发送按钮
    public void showSendButtonNormal() {
        actionButton.setBackground(context.getResources().getDrawable(R.drawable.selector_send_btn));
        emojiButton.setSelected(false);
    }

    //可以展开功能面板时显示的发送按钮
    public void showSendButtonFunction() {
        actionButton.setEnabled(true);
        actionButton.setBackground(context.getResources().getDrawable(R.drawable.selector_send_fun));
        emojiButton.setBackgroundResource(R.drawable.selector_send_emoji);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerKeyboardListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from the decor view saved at attach time, so the listener does not stay on
        // that view after this one is detached.
        if (keyboardRootView != null) {
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            keyboardRootView = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText editText = this.editText;
        // Checked shows the free danmu count when KRoomHandler.danmuFreeCount is above zero, or
        // else the plain danmu hint; unchecked restores the chat hint. Locale.US formats the count
        // with ASCII digits.
        String danMuCount = isChecked ?
                (KRoomHandler.danmuFreeCount > 0 ? String.format(Locale.US, HSingApplication.getResString(R.string.danmu_free_count), KRoomHandler.danmuFreeCount) : HSingApplication.getResString(R.string.danmu_hint)) :
                HSingApplication.getResString(R.string.chat_with_us);
        editText.setHint(danMuCount);
        this.editText.requestLayout();
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_bottombar_action) {
            // With functions enabled and no text, the button opens the function panel instead of
            // sending.
            if (functionEnabled && !hasText) {
                showFunsInput();
                chatCallback.onInputShown();
            } else {
                sendMessage();
            }
        } else if (id == R.id.chat_bottombar_emoji_btn) {
            // The emoji button toggles, so a second tap returns to the keyboard.
            if (emojiShown) {
                hideEmojiPanel();
                showInput();
            } else {
                showEmojiPanel();
            }
            chatCallback.onInputShown();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onGlobalLayout() {
        Activity activity = RoomModuleHub.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        View rootView = activity.getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        // Cached once as the real screen height minus the navigation bar height.
        if (screenHeight == 0) {
            screenHeight = ScreenUtil.getRealScreenHeight() - ScreenUtil.getNavigationBarHeight(HSingApplication.getInstance());
        }

        int keyboardHeight = screenHeight - visibleFrame.bottom;

        if (keyboardOffset == keyboardHeight) {
            return;
        }

        // A gap over a fifth of the screen height counts as the keyboard. Example: screenHeight
        // 2000 and visible bottom 1200 give 800 > 400, so the bar moves up 800 px; a bottom of
        // 1950 gives 50 and resets the margin to 0. The cast needs a RelativeLayout parent.
        if (Math.abs(keyboardHeight) > screenHeight / 5) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.bottomMargin = keyboardHeight;
            keyboardOffset = keyboardHeight;

            setLayoutParams(params);
        } else {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.bottomMargin = 0;
            keyboardOffset = 0;

            setLayoutParams(params);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideEmojiPanel();
            hideFunsInput();
            showInput();
            if (chatCallback != null) {
                chatCallback.onInputShown();
            }
        }
        // Returns false so the EditText still gets the touch and takes focus.
        return false;
    }

    public void showInput() {
        setVisibility(VISIBLE);
        hideEmojiPanel();
        hidePanel();
        hideFunsInput();
        KeyboardUtils.showKeyboardDelayed(editItem.getEditText(), 100);
    }

    public void showEmojiPanel() {
        hideKeyboard();
        hidePanel();
        hideFunsInput();
        emojiShown = true;
        emojiButton.setSelected(true);
        // The panel appears 100 ms after the keyboard hide request, but emojiShown is set at once,
        // so a second tap within that time still hides it.
        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiLayout.setVisibility(VISIBLE);
                emojiLine.setVisibility(VISIBLE);
            }
        }, 100);
    }

    public void showFunsInput() {
        handleBackPress(); // hide any other visible panel
        // handleBackPress closes only one panel, so the emoji panel and the keyboard are closed
        // explicitly as well.
        hideEmojiPanel();
        hideKeyboard();
        actionButton.setSelected(true);
        funsInputView.setVisibility(VISIBLE);
    }

    public void showInputBar(boolean showKeyboard, boolean delay) {
        setVisibility(VISIBLE);
        // The button stays disabled only for empty text with functions off.
        if (TextUtils.isEmpty(editItem.getText()) && !functionEnabled) {
            actionButton.setEnabled(false);
        } else {
            actionButton.setEnabled(true);
        }
        if (showKeyboard) {
            if (!delay) {
                KeyboardUtils.showKeyboard(editItem.getEditText());
            } else {
                KeyboardUtils.showKeyboardDelayed(editItem.getEditText());
            }
        }
    }

    public void setActionType(int type) {
        actionType = type;
        // For type 101 with functions off, the button is disabled whatever the text;
        // afterTextChanged enables it at the next edit that leaves text.
        if (type == 101 && !functionEnabled) {
            actionButton.setEnabled(false);
        } else {
            actionButton.setEnabled(true);
        }
    }

    public void setChatCallback(ChatCallback callback) {
        this.chatCallback = callback;
    }

    public void setDanmuCallback(DanmuCallback callback) {
        // Setting a callback also reveals the danmu checkbox; nothing here hides it again.
        danmuCheck.setVisibility(VISIBLE);
        this.danmuCallback = callback;
    }

    /**
     * Also switches the action button drawable between its function form and its send form.
     */
    public void setEnableFunction(boolean enable) {
        functionEnabled = enable;
        funsInputView.setFunctionEnable(enable);
        if (enable) {
            showSendButtonFunction();
        } else {
            showSendButtonNormal();
        }
    }

    public void setIsKRoom(boolean isKRoom) {
        this.isKRoom = isKRoom;
    }

    public void setMaxWords(int maxWords) {
        this.maxWords = maxWords;
    }

    public void setReply(KRoomUserInfo info) {
        replyUser = info;
        // info must be non-null. The @nick text goes only into the hint, not the field, and
        // replyUser is passed to onSend until hideInput clears it.
        String nick = replyUser.getNick();
        String content = "@" + nick + " ";
        editText.setHint(content);
        editText.setSelection(editText.getText().toString().length());
        KeyboardUtils.showKeyboardDelayed(editText, 100);
        setVisibility(VISIBLE);
    }

    public interface ChatCallback {
        void onSend(KRoomUserInfo replyUser, String str);

        void onInputShown();
    }

    public interface DanmuCallback {
        void onDanmuSend(String danmuStr);
    }

    public void hideFunctionPanel() {
        hideFunsInput();
    }

    public void hideVoicePanel() {
        hidePanel();
    }

    /** Whether the function, emoji or voice panel is open. */
    public boolean isPanelShown() {
        return funsInputView.getVisibility() == VISIBLE || emojiLayout.getVisibility() == VISIBLE
                || (panelView != null && panelView.getVisibility() == VISIBLE);
    }
}
