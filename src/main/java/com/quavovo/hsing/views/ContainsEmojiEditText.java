/*
 * A text field that undoes any edit which inserts characters outside the set accepted by
 * isSupportedChar. beforeTextChanged saves the text and the cursor. onTextChanged checks the
 * inserted range and, on a hit, puts the saved text back with setText. The restoringText flag
 * keeps that restore from being saved or checked in turn. The static containsEmoji can also be
 * used on any string.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 拦截emoji
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    private Context context;
    private String lastText;
    private int selectionIndex;
    private boolean restoringText;

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addEmojiFilter();
    }

    /**
     * A char is at most 0xFFFF, so characters above the basic plane, such as most emoji, arrive as
     * surrogate halves in 0xD800–0xDFFF, and no range accepts those. The values 0xFFFE and 0xFFFF
     * are refused as well.
     */
    private static boolean isSupportedChar(char c) {
        return c == 0 ||
                c == 0x9 ||
                c == 0xA ||
                c == 0xD ||
                (c >= 0x20 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * 判断String中是否包含emoji,返回true表示包含Emoji
     */
    public static boolean containsEmoji(String source) {
        // Returns false for an empty string; a null source throws NullPointerException when
        // length() is called.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            if (!isSupportedChar(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void addEmojiFilter() {
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!restoringText) {
                        if (count >= 2) {//表情符号的字符长度最小为2
                            String str = s.subSequence(start, start + count).toString();
                            if (containsEmoji(str)) {
                                // setText fires this watcher again at once. With the flag set, the
                                // nested beforeTextChanged keeps the saved copy, and the nested
                                // onTextChanged only clears the flag, so the restored text is not
                                // checked again.
                                restoringText = true;
                                setText(lastText);

                                Editable text = getText();
                                if (text instanceof Spannable) {
                                    // Puts the cursor back where it was before the rejected edit;
                                    // the saved index came from the saved text, so it lies within
                                    // its length.
                                    Selection.setSelection(text, selectionIndex);
                                }
                            }
                        }
                    } else {
                        restoringText = false;
                    }
                } catch (Exception e) {
                    // On an exception the trace is printed and the edit is kept.
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!restoringText) {
                    // A fresh copy is saved before every edit that is not a restore, so a
                    // rejection undoes only the latest edit.
                    selectionIndex = getSelectionEnd();
                    lastText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        addEmojiFilter();
    }
}
