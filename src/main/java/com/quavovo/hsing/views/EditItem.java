/*
 * Wraps the EditText child found by id after inflation and forwards its text-change callbacks to
 * one optional listener. It also offers shortcuts for the hint, the text and the text size.
 * editText is null until onFinishInflate runs, so getText and every setter need inflation to have
 * happened first.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

public class EditItem extends RelativeLayout {

    public interface TextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    /**
     * Holds a single listener: setting a new one replaces the old, and null stops forwarding. The
     * watcher reads this field on every event, so it can be set before or after inflation.
     */
    private TextChangeListener textChangeListener;

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public EditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText editText;

    public EditText getEditText() {
        return this.editText;
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup can only happen after inflation because the child comes from the layout XML;
        // the cast fails if that id belongs to a view that is not an EditText.
        this.editText = (EditText) this.findViewById(R.id.edit_item_input);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // One watcher is added per inflation and checks the listener only at call time, so edits
        // made while no listener is set are not reported later.
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * A zero resource id clears the hint instead of being resolved. Other ids are resolved through
     * ResourceHelper rather than through the view's own resources.
     */
    public void setHint(int resid) {
        if (resid == 0) {
            this.setHint((CharSequence) null);
        } else {
            this.setHint(ResourceHelper.getInstance().getString(resid));
        }
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * Unlike setHint, this passes the id straight to the EditText, so 0 gets no special handling
     * here.
     */
    public void setText(int resid) {
        editText.setText(resid);
    }

    public void setTextScaleX(float size) {
        this.editText.setTextScaleX(size);
    }

    public void setTextSize(float size) {
        this.editText.setTextSize(size);
    }

}
