/*
 * A BaseDialog inflated from dialog_confirm, with its window centred and 4/5 of the screen wide.
 * Its title, message, buttons, close mark and check box are set through many alias methods that
 * all lead to a few core setters. All three clickable views share one onClick, which maps the view
 * to its stored listener, and button listeners receive the dialog itself as the DialogHandle.
 * reset restores the defaults and is also run by the constructor, so a reused dialog can be
 * cleared between uses. The countdown runs in the base class and reaches this class only through
 * onTick.
 */
package com.quavovo.hsing.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

/**
 * The app's yes/no dialog: a title, a message and a negative (left) and positive (right) button.
 * A button calls its listener with this dialog and the button's view id, then dismisses the
 * dialog unless auto-dismiss is off. The close mark cancels it. An optional countdown reports each
 * second to its listener and dismisses the dialog at 0.
 */
public class ConfirmDialog extends BaseDialog implements DialogHandle, View.OnClickListener {
    /**
     * Kept so getActivity can tell whether the dialog was built from an Activity.
     */
    private final Context context;
    private final View contentView;
    private final TextView titleView;
    private final TextView messageView;
    private final View closeView;
    private final CheckBox checkBox;
    private final TextView negativeButton;
    private final TextView positiveButton;
    private DialogHandle.OnDialogClickListener negativeListener;
    private DialogHandle.OnDialogClickListener positiveListener;
    private DialogHandle.OnCountDownListener countDownListener;
    private boolean autoDismiss = true;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        titleView = (TextView) contentView.findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) contentView.findViewById(R.id.confirm_dialog_message);
        closeView = contentView.findViewById(R.id.confirm_dialog_close);
        checkBox = (CheckBox) contentView.findViewById(R.id.confirm_dialog_checkbox);
        negativeButton = (TextView) contentView.findViewById(R.id.rc_dialog_bottom_cancel);
        positiveButton = (TextView) contentView.findViewById(R.id.rc_dialog_bottom_ok);
        closeView.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // E.g. a 1080 px wide screen gives an 864 px wide dialog; the multiply comes before
            // the integer divide, so no fraction is lost early.
            params.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        // Must run after the views are found, since it writes to all of them.
        reset();
    }

    public ConfirmDialog(Context context, String title) {
        this(context);
        // Runs after the constructor's reset, so this title replaces the default one.
        setTitle(title);
    }

    /** withCheckBox shows the check box row below the message. */
    public ConfirmDialog(Context context, boolean withCheckBox) {
        this(context);
        if (withCheckBox) {
            // Shown after reset hid it; a later reset hides it again and unchecks it.
            showCheckBox();
        }
    }

    /** Back to a fresh dialog: default title and button texts, no message, no listeners. */
    public void reset() {
        // Goes through setTitle so the window title and the title view both change.
        setTitle(ResourceHelper.getInstance().getString(R.string.tip));
        titleView.setVisibility(View.VISIBLE);
        titleView.setGravity(Gravity.CENTER);
        messageView.setText("");
        messageView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Zeros remove any icon set by setIcon.
        messageView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), null);
        setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), null);
        showNegativeButton();
        closeView.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        checkBox.setChecked(false);
        autoDismiss = true;
    }

    public Activity getActivity() {
        // Null for any context that is not itself an Activity, including a wrapper around one.
        return context instanceof Activity ? (Activity) context : null;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the window's own title in step with the visible title view.
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the id through ResourceHelper rather than the dialog's context, then takes the
        // text path.
        setTitle(ResourceHelper.getInstance().getString(titleId));
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideTitle() {
        setTitleVisible(false);
    }

    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Returns the text view's current text, which reset sets to empty.
     */
    public CharSequence getMessage() {
        return messageView.getText();
    }

    public void setMessageRes(int resId) {
        setMessage(ResourceHelper.getInstance().getString(resId));
    }

    public void setContent(CharSequence message) {
        setMessage(message);
    }

    public void setContentText(CharSequence message) {
        setMessage(message);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /** Gravity of the message text. */
    public void setGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public int getGravity() {
        return messageView.getGravity();
    }

    public void setContentGravity(int gravity) {
        setGravity(gravity);
    }

    public void setMessageGravity(int gravity) {
        setGravity(gravity);
    }

    /** Shows the drawable before the message. */
    public void setIcon(int drawableRes) {
        // Start side, so the icon sits left of the text in left-to-right layouts and right of it
        // in right-to-left ones.
        messageView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setPositiveButton(CharSequence text, DialogHandle.OnDialogClickListener listener) {
        positiveButton.setText(text);
        // A null listener is allowed; the button then only dismisses the dialog.
        positiveListener = listener;
    }

    public void setPositiveButton(CharSequence text) {
        setPositiveButton(text, null);
    }

    public void setConfirmButton(CharSequence text, DialogHandle.OnDialogClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setRightButton(CharSequence text, DialogHandle.OnDialogClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setNegativeButton(CharSequence text, DialogHandle.OnDialogClickListener listener) {
        negativeButton.setText(text);
        negativeListener = listener;
    }

    public void setCancelButton(CharSequence text, DialogHandle.OnDialogClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void setLeftButton(CharSequence text, DialogHandle.OnDialogClickListener listener) {
        setNegativeButton(text, listener);
    }

    /**
     * Changes the text only; the stored negative listener stays.
     */
    public void setNegativeText(CharSequence text) {
        negativeButton.setText(text);
    }

    /** One button only: the positive one with this text and listener. */
    public void setButton(CharSequence text, DialogHandle.OnDialogClickListener listener) {
        setPositiveButton(text, listener);
        // Only hides the negative button; its listener stays stored, but a hidden view gets no
        // clicks.
        hideNegativeButton();
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }

    public void hideCancelButton() {
        hideNegativeButton();
    }

    public void showCancelButton() {
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setSingleButton() {
        hideNegativeButton();
    }

    public void setSingleButtonMode() {
        hideNegativeButton();
    }

    /** The callers of init, initViews and build set up a one-button (positive only) dialog. */
    public void init() {
        hideNegativeButton();
    }

    public void initViews() {
        hideNegativeButton();
    }

    public void build() {
        hideNegativeButton();
    }

    public void showNegativeButton() {
        negativeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes any of the hide calls above.
     */
    public void finishButtons() {
        showNegativeButton();
    }

    public void setShowClose(boolean show) {
        closeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCloseEnabled(boolean enabled) {
        setShowClose(enabled);
    }

    public void showCheckBox() {
        checkBox.setVisibility(View.VISIBLE);
    }

    /**
     * Exposes the box so its checked state can be read in a button listener; reset unchecks and
     * hides it.
     */
    public CheckBox getCheckBox() {
        return checkBox;
    }

    /** With auto-dismiss off, a button leaves the dialog open unless its listener closes it. */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** Counts seconds down to 0 from the next show; the dialog dismisses itself at 0. */
    public void setCountDown(int seconds) {
        // The countdown calls onTick with seconds + 1 down to 1, reported here as seconds down to 0.
        setCountdown(seconds + 1, contentView);
    }

    public void setCountDownListener(DialogHandle.OnCountDownListener listener) {
        countDownListener = listener;
    }

    @Override
    protected void onTick(int remainingSeconds) {
        // E.g. after setCountDown(3), a tick of 4 reports 3 and a tick of 1 reports 0, which then
        // dismisses; the listener hears 0 before the dismiss.
        int left = remainingSeconds - 1;
        if (countDownListener != null) {
            countDownListener.onCountDown(left);
        }
        if (left <= 0) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The close mark skips both button listeners and goes through cancel, so only a cancel
        // listener and the dismiss follow.
        if (v == closeView) {
            cancel();
            return;
        }
        // Any view other than the positive button and the close mark is treated as the negative
        // button.
        DialogHandle.OnDialogClickListener listener = v == positiveButton ? positiveListener : negativeListener;
        if (listener != null) {
            // The id passed is the clicked button's view id, rc_dialog_bottom_ok or
            // rc_dialog_bottom_cancel.
            listener.onDialogClick(this, v.getId());
        }
        // A button without a listener always dismisses, even with auto-dismiss off, so the dialog
        // is never left with a button that does nothing.
        if (autoDismiss || listener == null) {
            dismiss();
        }
    }
}
