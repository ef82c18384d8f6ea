/*
 * Limits an EditText's content to a maximum length measured by TextUtil.getGbkByteLength and can
 * also strip spaces. All the work happens in afterTextChanged, which removes one character per
 * pass. Each deletion edits the Editable and fires the watcher again, so the passes repeat until
 * the text fits.
 */
package com.quavovo.hsing.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quavovo.hsing.utils.TextUtil;

public class LengthLimitWatcher implements TextWatcher {
    private EditText editText;
    private int maxLength;
    private boolean blockSpaces;

    public LengthLimitWatcher(EditText et, int maxLength, boolean blockSpaces) {
        this.editText = et;
        this.maxLength = maxLength;
        this.blockSpaces = blockSpaces;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String editStr = s.toString();
        int length = TextUtil.getGbkByteLength(editStr);

        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();

        // Over the limit, the character just before the cursor is dropped together with any
        // selected range; with the cursor at the start, the first character goes instead. Spaces
        // are handled only once the length fits, because the two branches exclude each other.
        if (length > maxLength) {
            if (selectionStart >= 1) {
                s.delete(selectionStart - 1, selectionEnd);
            } else {
                s.delete(0, 1);
            }
        } else if (blockSpaces && editStr.contains(" ")) {
            // 去掉空格
            // Removes one space per pass, the nearest one before the cursor; the delete triggers
            // this watcher again until none is left before the cursor.
            int spaceIndex = editStr.lastIndexOf(' ', selectionStart - 1);
            if (spaceIndex >= 0) {
                s.delete(spaceIndex, spaceIndex + 1);
            }
        }
    }
}
