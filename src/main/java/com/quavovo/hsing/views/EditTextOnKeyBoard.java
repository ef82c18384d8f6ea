/*
 * Guesses soft keyboard changes from measure passes. When the height offered by the parent exceeds
 * this view's last measured height, a counter advances, and every fourth such pass fires a
 * callback. The first callback is onKeyboardHidden, and after that the callbacks alternate between
 * hidden and shown.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * EditText控件，监听软键盘状态
 */
public class EditTextOnKeyBoard extends EditText {
    private SoftKeyboardListener softKeyboardListener;
    /**
     * Counts measure passes that have spare height, and is reset to 0 after each callback.
     */
    private float keyboardCheckCounter = 0;
    /**
     * Chooses which callback fires next: false fires onKeyboardHidden, true fires onKeyboardShown.
     * Each callback flips it.
     */
    private boolean keyboardShown = false;
    public EditTextOnKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 测量时检测EditText控件所在界面的可视大小有没有改变，如果改变了就视为软键盘显示或隐藏了。
     * 每调用4次检查一次，所以回调会稍有延迟。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null != softKeyboardListener) {
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // Positive when the parent offers more height than the last measurement; for example,
            // 800 offered against 600 measured gives 200. Passes with no spare height leave the
            // counter unchanged.
            int keyboardH = heightSize - getMeasuredHeight();
            if ( keyboardH > 0) {
                keyboardCheckCounter++;
                // At most one of the two checks fires per pass: whichever fires resets the counter
                // to 0, so the second check then fails its non-zero test.
                if (keyboardCheckCounter % 4 == 0 && keyboardShown && keyboardCheckCounter != 0) {
                    softKeyboardListener.onKeyboardShown();
                    keyboardCheckCounter =0;
                    keyboardShown = false;
                }
                if (keyboardCheckCounter % 4 ==0 && !keyboardShown && keyboardCheckCounter !=0){
                    softKeyboardListener.onKeyboardHidden();
                    keyboardCheckCounter = 0;
                    keyboardShown = true;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public interface SoftKeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public final void setOnSoftKeyboardListener(SoftKeyboardListener l) {
        this.softKeyboardListener = l;
    }
}
