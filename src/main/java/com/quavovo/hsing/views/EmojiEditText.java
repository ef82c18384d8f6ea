/*
 * Intercepts the paste menu action so clipboard text is passed through EmojiUtil.parseSmiles and
 * inserted at the cursor as emoji-rendered text. Other menu items, and a paste with no clipboard
 * text, fall through to the default EditText handling.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quavovo.hsing.utils.EmojiUtil;

public class EmojiEditText extends EditText {
    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence pasteData = clipboard.getText();
            if (pasteData != null) {
                CharSequence spanned = EmojiUtil.parseSmiles(this.getContext(), pasteData.toString(), 24);
                int start = this.getSelectionStart();
                // Inserts at the selection start and leaves any selected text in place. Returning
                // true keeps the default paste from inserting the text a second time.
                this.getEditableText().insert(start, spanned);
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
